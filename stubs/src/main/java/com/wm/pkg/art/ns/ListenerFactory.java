// Stand-in for the host server's adapter runtime: creates listener nodes, written for this project's callers; not the original.
package com.wm.pkg.art.ns;

import com.wm.app.b2b.server.Package;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;

public class ListenerFactory {
    public static ListenerNode createListener(Package pkg, NSName name, String listenerClass, String adapterTypeName,
            String connectionNodeName, IData settings, boolean save) throws Exception {
        ListenerNode n = ListenerManager.add(new ListenerNode(name.getFullName(), pkg.getName(), adapterTypeName, listenerClass, connectionNodeName, settings));
        if (save) n.save();
        return n;
    }
}
