// Stand-in for the host server's flow MAP copy rule (from one pipeline path to another); not the original.
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.ns.WmPathInfo;
import com.wm.util.Values;

public class FlowMapCopy extends FlowElement {
    private final WmPathInfo from, to;

    public FlowMapCopy(WmPathInfo from, WmPathInfo to) {
        super(null);
        this.from = from;
        this.to = to;
    }

    public void run(IData pipeline) {
        Values src = FlowMap.parent(pipeline, from, false);
        Object val = src == null ? null : src.get(FlowMap.last(from));
        if (val != null) FlowMap.parent(pipeline, to, true).put(FlowMap.last(to), val);
    }
}
