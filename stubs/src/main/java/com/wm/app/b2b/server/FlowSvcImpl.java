// Stand-in for the host server's flow service: runs its flow steps on the pipeline; not the original.
package com.wm.app.b2b.server;

import com.wm.lang.flow.FlowRoot;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSServiceType;
import com.wm.util.Values;

public class FlowSvcImpl extends BaseService {
    private FlowRoot root;

    public FlowSvcImpl(Package pkg, NSName name, Values values) {
        super(pkg, name);
        serviceType = NSServiceType.FLOW;
    }

    public FlowRoot getFlowRoot() { return root; }
    public void setFlowRoot(FlowRoot r) { root = r; }
}
