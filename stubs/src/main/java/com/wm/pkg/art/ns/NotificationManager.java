// Stand-in for the host server's adapter runtime: holds the notification nodes, written for this project's callers; not the original.
package com.wm.pkg.art.ns;

import com.wm.adk.notification.WmListenerNotification;
import com.wm.adk.notification.WmUnconnectedListener;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.pkg.art.error.DetailedException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NotificationManager {
    static final Map<String, NotificationNode> NODES = new LinkedHashMap<>();
    private static final NotificationManager MANAGER = new NotificationManager();

    public static NotificationManager getManager() { return MANAGER; }

    public NotificationNode getNotificationNode(String name) { synchronized (NotificationManager.class) { return NODES.get(name); } }

    static synchronized List<NotificationNode> nodes() { return new ArrayList<>(NODES.values()); }

    static NotificationNode get(String name) throws DetailedException {
        NotificationNode n = MANAGER.getNotificationNode(name);
        if (n == null) throw new DetailedException("notification node not found: " + name);
        return n;
    }

    static NotificationNode add(NotificationNode n) throws Exception {
        String name = n.getNSName().getFullName();
        synchronized (NotificationManager.class) {
            if (NODES.containsKey(name) || Namespace.current().nodeExists(n.getNSName())) throw new DetailedException("node exists: " + name);
            NODES.put(name, n);
        }
        Namespace.current().makeNode(n);
        return n;
    }

    static void delete(String name, boolean files) throws Exception {
        NotificationNode n = get(name);
        if (n.enabled) n.instance().disableCallBack();
        if (files) n.instance().deleteCallBack();
        WmUnconnectedListener l = n.listener();
        if (l != null && n.instance() instanceof WmListenerNotification wn) l.unregisterNotification(wn);
        synchronized (NotificationManager.class) { NODES.remove(name); }
        Namespace.current().deleteNode(n.getNSName());
        if (files) Store.delete(n.packageName, name);
    }
}
