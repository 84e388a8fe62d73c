// Stand-in for the host server's flow (the root sequence of steps), written for this project's callers; not the original.
package com.wm.lang.flow;

import com.wm.util.Values;

public class FlowRoot extends FlowElement {
    public FlowRoot(Values v) { super(v); }
}
