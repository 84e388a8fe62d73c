// Stand-in for the host server's adapter runtime: a registered adapter type, written for this project's callers; not the original.
package com.wm.pkg.art.deployment;

import com.wm.adk.WmAdapter;
import com.wm.adk.info.AdapterTypeInfo;

public class WmAdapterType {
    private final WmAdapter adapter;
    private final AdapterTypeInfo info;

    public WmAdapterType(WmAdapter adapter, AdapterTypeInfo info) { this.adapter = adapter; this.info = info; }

    public WmAdapter getAdapter() { return adapter; }
    public AdapterTypeInfo getInfo() { return info; }
    public String getName() { return adapter.getAdapterName(); }
    public boolean supportsNotificationType(String className) { return info.notificationTypes.contains(className); }
    public boolean offers(String className) {
        return info.connectionFactories.contains(className) || info.listenerTypes.contains(className) || info.notificationTypes.contains(className);
    }
}
