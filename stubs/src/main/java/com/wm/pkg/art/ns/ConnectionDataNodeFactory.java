// Stand-in for the host server's adapter runtime: creates connection nodes, written for this project's callers; not the original.
package com.wm.pkg.art.ns;

import com.wm.data.IData;

public class ConnectionDataNodeFactory {
    public static ConnectionDataNode createNode(String name, String packageName, String adapterTypeName, String factoryType,
            IData properties, String[] configurable, IData managerProperties) throws Exception {
        ConnectionDataNode n = ConnectionDataNodeManager.add(new ConnectionDataNode(name, packageName, adapterTypeName, factoryType, properties, managerProperties));
        n.save();
        return n;
    }
}
