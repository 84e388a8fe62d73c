// Stand-in for the host server's adapter runtime: holds the connection nodes and changes their state, written for this project's callers; not the original.
package com.wm.pkg.art.ns;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.pkg.art.error.DetailedException;
import com.wm.util.Values;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConnectionDataNodeManager {
    static final Map<String, ConnectionDataNode> NODES = new LinkedHashMap<>();
    private static final ConnectionDataNodeManager MANAGER = new ConnectionDataNodeManager();

    public static ConnectionDataNodeManager getManager() { return MANAGER; }

    static synchronized List<ConnectionDataNode> nodes() { return new ArrayList<>(NODES.values()); }

    static synchronized ConnectionDataNode find(String name) { return NODES.get(name); }

    public static ConnectionDataNode getConnectionDataNode(String name) throws DetailedException {
        ConnectionDataNode n = find(name);
        if (n == null) throw new DetailedException("connection node not found: " + name);
        return n;
    }

    // nodeName in; connectionFactoryType, connectionProperties, connectionManagerProperties, connectionState out
    public static void getConnectionData(IData pipeline) throws ServiceException {
        Values p = Values.use(pipeline);
        ConnectionDataNode n = find(p.getString("nodeName"));
        if (n == null) throw new ServiceException("connection node not found: " + p.getString("nodeName"));
        p.put("connectionFactoryType", n.factoryType);
        p.put("connectionProperties", n.props);
        p.put("connectionManagerProperties", n.managerProps);
        p.put("connectionState", n.isEnabled() ? "enabled" : "disabled");
    }

    // connectionAlias and connectionState ("enabled"/"disabled") in
    public static void setConnectionState(IData pipeline) throws Exception {
        Values p = Values.use(pipeline);
        ConnectionDataNode n = getConnectionDataNode(p.getString("connectionAlias"));
        if ("enabled".equalsIgnoreCase(p.getString("connectionState"))) n.enable(false); else n.disable();
        n.save();
    }

    public String[] getConnectionDataNodeNames(String adapterType, String factoryType) {
        List<String> out = new ArrayList<>();
        for (ConnectionDataNode n : nodes())
            if (n.adapterTypeName.equals(adapterType) && (factoryType == null || factoryType.equals(n.factoryType))) out.add(n.getNSName().getFullName());
        return out.toArray(new String[0]);
    }

    public HashMap getConnectionDataNodes(String adapterType) {
        HashMap<String, ArrayList<ConnectionDataNode>> out = new HashMap<>();
        for (ConnectionDataNode n : nodes())
            if (n.adapterTypeName.equals(adapterType)) out.computeIfAbsent(n.factoryType, k -> new ArrayList<>()).add(n);
        return out;
    }

    static synchronized ConnectionDataNode add(ConnectionDataNode n) throws Exception {
        String name = n.getNSName().getFullName();
        if (NODES.containsKey(name) || Namespace.current().nodeExists(n.getNSName())) throw new DetailedException("node exists: " + name);
        NODES.put(name, n);
        Namespace.current().makeNode(n);
        return n;
    }

    static void delete(String name) throws Exception {
        ConnectionDataNode n = getConnectionDataNode(name);
        n.disable();
        synchronized (ConnectionDataNodeManager.class) { NODES.remove(name); }
        Namespace.current().deleteNode(n.getNSName());
        Store.delete(n.packageName, name);
    }

    static void remove(ConnectionDataNode n) {
        n.disable();
        synchronized (ConnectionDataNodeManager.class) { NODES.remove(n.getNSName().getFullName()); }
        Namespace.current().deleteNode(n.getNSName());
    }
}
