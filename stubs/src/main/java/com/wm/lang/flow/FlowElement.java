// Stand-in for the host server's flow step (a node holding child steps), written for this project's callers; not the original.
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.util.Values;
import java.util.ArrayList;
import java.util.List;

public class FlowElement {
    protected final List<FlowElement> nodes = new ArrayList<>();
    protected String name, comment;
    protected boolean enabled = true;

    public FlowElement(Values v) {
        if (v != null) {
            name = v.getString("name");
            comment = v.getString("comment");
        }
    }

    public void addNode(FlowElement e) { if (e != null) nodes.add(e); }
    public FlowElement[] getNodes() { return nodes.toArray(new FlowElement[0]); }
    public String getName() { return name; }
    public void setName(String n) { name = n; }
    public boolean isEnabled() { return enabled; }

    // runs the step on the pipeline: the children in order
    public void run(IData pipeline) throws Exception {
        for (FlowElement e : nodes) e.run(pipeline);
    }
}
