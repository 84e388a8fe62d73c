// Stand-in for the host server's adapter runtime: the runtime services that create, change, delete, enable and list nodes, and the loading of an adapter's nodes, written for this project's callers; not the original.
package com.wm.pkg.art.ns;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.pkg.art.deployment.AdapterTypeManager;
import com.wm.pkg.art.deployment.WmAdapterType;
import com.wm.util.Values;
import java.util.ArrayList;
import java.util.List;

public final class NodeServices {
    private NodeServices() {}

    private static String pkg(Values p) { String s = p.getString("packageName"); return s == null || s.isEmpty() ? "Default" : s; }

    private static String state(boolean b) { return b ? "enabled" : "disabled"; }

    private static String require(Values p, String key) throws ServiceException {
        String s = p.getString(key);
        if (s == null || s.isEmpty()) throw new ServiceException(key + " is required");
        return s;
    }

    // connections
    public static void createConnectionNode(Values p) throws Exception {
        String type = p.getString("connectionFactoryType");
        String at = p.getString("adapterTypeName");
        ConnectionDataNodeFactory.createNode(require(p, "connectionAlias"), pkg(p), at != null ? at : AdapterTypeManager.typeFor(type), type,
            p.getValues("connectionSettings"), null, p.getValues("connectionManagerSettings"));
    }

    public static void updateConnectionNode(Values p) throws Exception {
        ConnectionDataNode n = ConnectionDataNodeManager.getConnectionDataNode(require(p, "connectionAlias"));
        if (n.isEnabled()) throw new ServiceException("connection " + n.getNSName() + " is enabled");
        String type = p.getString("connectionFactoryType");
        n.set(type != null ? type : n.factoryType, p.getValues("connectionSettings") != null ? p.getValues("connectionSettings") : n.props,
            p.getValues("connectionManagerSettings") != null ? p.getValues("connectionManagerSettings") : n.managerProps);
        n.newFactory().updateCallBack();
        n.save();
    }

    public static void deleteConnectionNode(Values p) throws Exception { ConnectionDataNodeManager.delete(require(p, "connectionAlias")); }

    public static void setConnectionState(Values p, boolean enable) throws Exception {
        p.put("connectionState", state(enable));
        ConnectionDataNodeManager.setConnectionState(p);
    }

    public static void queryConnectionState(Values p) throws Exception {
        p.put("connectionState", state(ConnectionDataNodeManager.getConnectionDataNode(require(p, "connectionAlias")).isEnabled()));
    }

    // listeners
    public static void createListenerNode(Values p) throws Exception {
        String template = require(p, "listenerTemplate");
        String at = p.getString("adapterTypeName");
        ListenerManager.add(new ListenerNode(require(p, "listenerName"), pkg(p), at != null ? at : AdapterTypeManager.typeFor(template),
            template, p.getString("connectionDataNodeName"), p.getValues("listenerSettings"))).save();
    }

    public static void updateListenerNode(Values p) throws Exception {
        ListenerNode n = ListenerManager.get(require(p, "listenerName"));
        if (!"disabled".equals(n.state)) throw new ServiceException("listener " + n.getNSName() + " is not disabled");
        n.set(p.getString("listenerTemplate") != null ? p.getString("listenerTemplate") : n.template,
            p.getString("connectionDataNodeName") != null ? p.getString("connectionDataNodeName") : n.connectionName,
            p.getValues("listenerSettings") != null ? p.getValues("listenerSettings") : n.settings);
        n.save();
    }

    public static void deleteListenerNode(Values p) throws Exception { ListenerManager.delete(require(p, "listenerName"), true); }

    public static void setListenerState(Values p, boolean enable) throws Exception {
        ListenerNode n = ListenerManager.get(require(p, "listenerName"));
        if (enable) n.enable(); else n.disable();
        p.put("listenerState", n.state);
    }

    public static void queryListenerState(Values p) throws Exception {
        p.put("listenerState", ListenerManager.get(require(p, "listenerName")).state);
    }

    // listener notifications
    public static void createListenerNotificationNode(Values p) throws Exception {
        String name = require(p, "notificationName");
        ListenerNode ln = ListenerManager.get(require(p, "listenerNode"));
        NotificationNode n = new NotificationNode(name, pkg(p), ln.adapterTypeName);
        n.set(p);
        n.instance();
        NotificationManager.add(n).save();
        n.register();
    }

    public static void updateListenerNotificationNode(Values p) throws Exception {
        NotificationNode old = NotificationManager.get(require(p, "notificationName"));
        Values v = new Values();
        v.copyFrom(p);
        if (v.getString("serviceName") == null) v.put("serviceName", old.serviceName);
        if (v.getString("listenerNode") == null) v.put("listenerNode", old.listenerNode);
        if (v.getString("notificationTemplate") == null) v.put("notificationTemplate", old.template);
        if (v.getValues("notificationSettings") == null) v.put("notificationSettings", old.settings);
        if (old.template.equals(v.getString("notificationTemplate")) && old.listenerNode.equals(v.getString("listenerNode"))) {
            // same template and listener: the notification object takes the new settings and hears of the update
            old.set(v);
            old.instance().setNode(old.getNSName().getFullName(), old.serviceName, old.recordName);
            Store.setProperties(old.instance(), old.settings);
            old.instance().updateCallBack();
            old.save();
            return;
        }
        NotificationNode n = new NotificationNode(old.getNSName().getFullName(), old.packageName, old.adapterTypeName);
        n.set(v);
        n.instance();
        NotificationManager.delete(old.getNSName().getFullName(), false);
        NotificationManager.add(n);
        n.register();
        n.setEnabled(old.enabled);
    }

    public static void deleteListenerNotificationNode(Values p) throws Exception { NotificationManager.delete(require(p, "notificationName"), true); }

    public static void setNotificationState(Values p, boolean enable) throws Exception {
        NotificationManager.get(require(p, "notificationName")).setEnabled(enable);
        p.put("notificationState", state(enable));
    }

    public static void queryNotificationState(Values p) throws Exception {
        p.put("notificationState", state(NotificationManager.get(require(p, "notificationName")).enabled));
    }

    // adapter services
    public static void createAdapterServiceNode(Values p) throws Exception {
        ConnectionDataNode cn = ConnectionDataNodeManager.getConnectionDataNode(require(p, "connectionAlias"));
        require(p, "serviceTemplate");
        AdapterServiceNode n = new AdapterServiceNode(require(p, "serviceName"), pkg(p), cn.adapterTypeName);
        n.set(p);
        AdapterServiceNode.add(n).save();
    }

    public static void updateAdapterServiceNode(Values p) throws Exception {
        AdapterServiceNode n = AdapterServiceNode.get(require(p, "serviceName"));
        Values v = new Values();
        v.copyFrom(p);
        if (v.getString("serviceTemplate") == null) v.put("serviceTemplate", n.template);
        if (v.getString("connectionAlias") == null) v.put("connectionAlias", n.connectionName);
        if (v.getValues("adapterServiceSettings") == null) v.put("adapterServiceSettings", n.settings);
        n.set(v);
        n.save();
    }

    public static void deleteAdapterServiceNode(Values p) throws Exception { AdapterServiceNode.delete(require(p, "serviceName"), true); }

    // admin: a connection node from resourceFolderName:resourceName with .CPROP.x / .CMPROP.x properties
    public static void createResource(Values p) throws Exception {
        String folder = p.getString("resourceFolderName"), res = require(p, "resourceName");
        String name = folder == null || folder.isEmpty() ? res : folder + ":" + res;
        String at = p.getString("adapterTypeName");
        if (at == null) at = AdapterTypeManager.typeFor(p.getString("connectionFactoryType"));
        WmAdapterType t = AdapterTypeManager.getAdapterType(at);
        String type = p.getString("connectionFactoryType");
        if (type == null && t != null) type = t.getInfo().connectionFactories.get(0);
        Values props = new Values(), mgr = new Values();
        IDataCursor c = p.getCursor();
        while (c.next()) {
            String k = c.getKey();
            if (k.startsWith(".CPROP.")) props.put(k.substring(7), c.getValue());
            else if (k.startsWith(".CMPROP.")) mgr.put(k.substring(8), c.getValue());
        }
        c.destroy();
        ConnectionDataNodeFactory.createNode(name, pkg(p), at, type, props, null, mgr);
        p.put("connectionAlias", name);
    }

    public static void listResources(Values p) {
        String at = p.getString("adapterTypeName");
        String[] types = p.getStringArray("connectionTypes");
        List<IData> out = new ArrayList<>();
        for (ConnectionDataNode n : ConnectionDataNodeManager.nodes()) {
            if (at != null && !at.equals(n.adapterTypeName)) continue;
            if (types != null && !List.of(types).contains(n.factoryType)) continue;
            out.add(new Values(new Object[][] {{"connectionAlias", n.getNSName().getFullName()}, {"connectionFactoryType", n.factoryType},
                {"packageName", n.packageName}, {"adapterTypeName", n.adapterTypeName}, {"connectionState", state(n.isEnabled())}}));
        }
        p.put("connDataNode", out.toArray(new IData[0]));
    }

    public static void retrieveListeners(Values p) {
        String at = p.getString("adapterTypeName");
        List<IData> out = new ArrayList<>();
        for (ListenerNode n : ListenerManager.nodes()) if (at == null || at.equals(n.adapterTypeName)) out.add(ListenerManager.info(n));
        p.put("listeners", out.toArray(new IData[0]));
    }

    public static void retrieveListenerNotifications(Values p) {
        String at = p.getString("adapterTypeName"), ln = p.getString("listenerNodeName");
        List<IData> out = new ArrayList<>();
        for (NotificationNode n : NotificationManager.nodes()) {
            if ((at != null && !at.equals(n.adapterTypeName)) || (ln != null && !ln.equals(n.listenerNode))) continue;
            out.add(new Values(new Object[][] {{"notificationNodeName", n.getNSName().getFullName()}, {"notificationTemplate", n.template},
                {"listenerNodeName", n.listenerNode}, {"serviceName", n.serviceName}, {"packageName", n.packageName},
                {"notificationState", state(n.enabled)}}));
        }
        p.put("notifications", out.toArray(new IData[0]));
    }

    // the adapter's pages: connections, listeners, notifications, its own items, about
    public static void getMenu(Values p) {
        String at = p.getString("adapterTypeName");
        if (at == null) at = AdapterTypeManager.typeFor(null);
        WmAdapterType t = AdapterTypeManager.getAdapterType(at);
        String q = "?adapterTypeName=" + at;
        List<Values> tabs = new ArrayList<>();
        tabs.add(tab("Connections", "/WmART/ListResources.dsp" + q));
        tabs.add(tab("Listeners", "/WmART/ListListeners.dsp" + q));
        tabs.add(tab("Listener Notifications", "/WmART/ListListenerNotifications.dsp" + q));
        if (t != null) for (String item : t.getAdapter().getUiItemNames()) tabs.add(tab(item, t.getAdapter().getUiItemUrl(item)));
        tabs.add(tab("About", "/WmART/AdapterAbout.dsp" + q));
        p.put("url", "/WmART/ListResources.dsp" + q);
        p.put("tabs", tabs.toArray(new Values[0]));
    }

    private static Values tab(String name, String url) { return new Values(new Object[][] {{"name", name}, {"url", url}}); }

    // loads and registers the stored nodes of an adapter type and enables those marked enabled; returns what failed
    public static List<String> load(String at) throws Exception {
        List<String> failed = new ArrayList<>();
        List<ConnectionDataNode> cons = new ArrayList<>();
        for (Values v : Store.load(at, "connection")) {
            ConnectionDataNode n = ConnectionDataNodeManager.add(ConnectionDataNode.from(v));
            if ("true".equals(v.getString("enabled"))) cons.add(n);
        }
        List<ListenerNode> lis = new ArrayList<>();
        for (Values v : Store.load(at, "listener")) {
            ListenerNode n = ListenerManager.add(ListenerNode.from(v));
            if (n.enabledFlag) lis.add(n);
        }
        List<NotificationNode> nots = new ArrayList<>();
        for (Values v : Store.load(at, "notification")) {
            NotificationNode n = new NotificationNode(v.getString("notificationName"), v.getString("packageName"), at);
            n.set(v);
            NotificationManager.add(n);
            if ("true".equals(v.getString("enabled"))) nots.add(n);
        }
        for (Values v : Store.load(at, "adapterService")) {
            AdapterServiceNode n = new AdapterServiceNode(v.getString("serviceName"), v.getString("packageName"), at);
            n.set(v);
            AdapterServiceNode.add(n);
        }
        for (ConnectionDataNode n : cons) {
            try { n.enable(true); } catch (Exception e) { failed.add(n.getNSName() + ": " + e.getMessage()); }
        }
        for (ListenerNode n : lis) {
            try { n.start(); } catch (Exception e) { failed.add(n.getNSName() + ": " + e.getMessage()); }
        }
        for (NotificationNode n : nots) {
            try {
                n.enabled = true;
                n.instance().setEnabled(true);
                n.instance().startupCallBack();
            } catch (Exception e) { failed.add(n.getNSName() + ": " + e.getMessage()); }
        }
        return failed;
    }

    // shuts down and drops the nodes of an adapter type, notifications before their listeners; their files stay
    public static void unload(String at) throws Exception {
        for (NotificationNode n : NotificationManager.nodes()) if (n.adapterTypeName.equals(at)) NotificationManager.delete(n.getNSName().getFullName(), false);
        for (ListenerNode n : ListenerManager.nodes()) if (n.adapterTypeName.equals(at)) ListenerManager.delete(n.getNSName().getFullName(), false);
        for (AdapterServiceNode n : AdapterServiceNode.nodes()) if (n.adapterTypeName.equals(at)) AdapterServiceNode.delete(n.getNSName().getFullName(), false);
        for (ConnectionDataNode n : ConnectionDataNodeManager.nodes()) if (n.adapterTypeName.equals(at)) ConnectionDataNodeManager.remove(n);
    }
}
