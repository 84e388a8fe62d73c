// Stand-in for the host server's adapter runtime: holds the listener nodes, written for this project's callers; not the original.
package com.wm.pkg.art.ns;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.pkg.art.error.DetailedException;
import com.wm.util.Values;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ListenerManager {
    static final Map<String, ListenerNode> NODES = new LinkedHashMap<>();
    private static final ListenerManager MANAGER = new ListenerManager();

    public static ListenerManager getManager() { return MANAGER; }

    public ListenerNode getListener(String name) { synchronized (ListenerManager.class) { return NODES.get(name); } }

    static synchronized List<ListenerNode> nodes() { return new ArrayList<>(NODES.values()); }

    static ListenerNode get(String name) throws DetailedException {
        ListenerNode n = MANAGER.getListener(name);
        if (n == null) throw new DetailedException("listener node not found: " + name);
        return n;
    }

    // the listener nodes of an adapter type whose listener takes the given notification type
    public static IData[] queryAllListeners(String adapterType, String notificationType) {
        List<IData> out = new ArrayList<>();
        for (ListenerNode n : nodes()) {
            if (!n.adapterTypeName.equals(adapterType)) continue;
            String[] types = null;
            try { types = ((com.wm.adk.notification.WmUnconnectedListener) Store.create(n.template)).restrictNotificationTypes(); } catch (Exception e) { }
            if (notificationType != null && types != null && !List.of(types).contains(notificationType)) continue;
            out.add(info(n));
        }
        return out.toArray(new IData[0]);
    }

    static Values info(ListenerNode n) {
        return new Values(new Object[][] {{"listenerNodeName", n.getNSName().getFullName()}, {"listenerTemplate", n.template},
            {"packageName", n.packageName}, {"adapterTypeName", n.adapterTypeName}, {"listenerState", n.state}});
    }

    static ListenerNode add(ListenerNode n) throws Exception {
        String name = n.getNSName().getFullName();
        synchronized (ListenerManager.class) {
            if (NODES.containsKey(name) || Namespace.current().nodeExists(n.getNSName())) throw new DetailedException("node exists: " + name);
            NODES.put(name, n);
        }
        Namespace.current().makeNode(n);
        return n;
    }

    static void delete(String name, boolean files) throws Exception {
        ListenerNode n = get(name);
        n.stop();
        synchronized (ListenerManager.class) { NODES.remove(name); }
        Namespace.current().deleteNode(n.getNSName());
        if (files) Store.delete(n.packageName, name);
    }
}
