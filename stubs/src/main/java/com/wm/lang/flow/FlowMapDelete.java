// Stand-in for the host server's flow MAP drop rule; not the original.
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.ns.WmPathInfo;
import com.wm.util.Values;

public class FlowMapDelete extends FlowElement {
    private final WmPathInfo path;

    public FlowMapDelete(WmPathInfo path) {
        super(null);
        this.path = path;
    }

    public void run(IData pipeline) {
        Values p = FlowMap.parent(pipeline, path, false);
        if (p != null) p.remove(FlowMap.last(path));
    }
}
