// Stand-in for the host server's adapter runtime: what an adapter type offers, written for this project's callers; not the original.
package com.wm.adk.info;

import java.util.ArrayList;
import java.util.List;

public class AdapterTypeInfo {
    public final List<String> connectionFactories = new ArrayList<>();
    public final List<String> listenerTypes = new ArrayList<>();
    public final List<String> notificationTypes = new ArrayList<>();

    public void addConnectionFactory(String className) { connectionFactories.add(className); }
    public void addListenerType(String className) { listenerTypes.add(className); }
    public void addNotificationType(String className) { if (!notificationTypes.contains(className)) notificationTypes.add(className); }
}
