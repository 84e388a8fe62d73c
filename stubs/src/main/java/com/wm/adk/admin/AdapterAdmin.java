// Stand-in for the host server's adapter runtime: registers an adapter and loads its nodes, written for this project's callers; not the original.
package com.wm.adk.admin;

import com.wm.adk.WmAdapter;
import com.wm.adk.info.AdapterTypeInfo;
import com.wm.adk.util.AdapterUtil;
import com.wm.pkg.art.deployment.AdapterTypeManager;
import com.wm.pkg.art.deployment.WmAdapterType;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.ns.NodeServices;
import java.util.List;

public class AdapterAdmin {
    public static void registerAdapter(WmAdapter adapter) throws Exception {
        adapter.initialize();
        AdapterTypeInfo info = new AdapterTypeInfo();
        adapter.fillAdapterTypeInfo(info, AdapterUtil.getServerLocale());
        AdapterTypeManager.register(new WmAdapterType(adapter, info));
        List<String> failed = NodeServices.load(adapter.getAdapterName());
        if (!failed.isEmpty()) throw new DetailedException("nodes not enabled: " + String.join("; ", failed));
    }

    public static void unregisterAdapter(WmAdapter adapter) throws Exception {
        NodeServices.unload(adapter.getAdapterName());
        adapter.cleanup();
        AdapterTypeManager.unregister(adapter.getAdapterName());
    }
}
