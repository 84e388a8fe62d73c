// Stand-in for the host server's flow manager (flows are kept in memory only), written for this project's callers; not the original.
package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.ns.NSName;

public class FlowManager {
    public static FlowRoot getFlowByName(NSName name) {
        return Namespace.current().getNode(name) instanceof FlowSvcImpl f ? f.getFlowRoot() : null;
    }

    public static void saveFlow(Package pkg, FlowRoot root, NSName name) {
        if (Namespace.current().getNode(name) instanceof FlowSvcImpl f) f.setFlowRoot(root);
    }
}
