// Stand-in for the host server's flow MAP (set, copy and delete rules), written for this project's callers; not the original.
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.ns.WmPathInfo;
import com.wm.util.Values;

public class FlowMap extends FlowElement {
    private String mode;

    public FlowMap(Values v) { super(v); }

    public void setMode(String m) { mode = m; }

    // the record holding the last level of the path (created on the way when create is set), or null
    static Values parent(IData pipeline, WmPathInfo p, boolean create) {
        Values v = Values.use(pipeline);
        String[] n = p.getNames();
        int[] d = p.getDimensions();
        for (int i = 0; i < n.length - 1 && v != null; i++) {
            Object o = v.get(n[i]);
            if (o instanceof Values[] a && a.length > 0) o = a[0];
            if (o == null && create) {
                Values c = new Values();
                v.put(n[i], d[i] > 0 ? new Values[] {c} : c);
                o = c;
            }
            v = o instanceof IData x ? Values.use(x) : null;
        }
        return v;
    }

    static String last(WmPathInfo p) { return p.getNames()[p.getNames().length - 1]; }
}
