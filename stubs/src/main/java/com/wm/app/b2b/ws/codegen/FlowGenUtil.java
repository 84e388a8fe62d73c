// Stand-in for the host server's flow generation helpers, written for this project's callers; not the original.
package com.wm.app.b2b.ws.codegen;

import com.wm.lang.flow.FlowMapCopy;
import com.wm.lang.flow.FlowMapDelete;
import com.wm.lang.ns.WmPathInfo;

public class FlowGenUtil {
    public static FlowMapCopy getFlowMapCopy(String[] from, int[] fromTypes, int[] fromDims, String[] to, int[] toTypes, int[] toDims) {
        return new FlowMapCopy(WmPathInfo.getPath(from, fromTypes, fromDims), WmPathInfo.getPath(to, toTypes, toDims));
    }

    public static FlowMapDelete getFlowMapDelete(String name, int type, int dim) {
        return new FlowMapDelete(WmPathInfo.getPath(name, type, dim));
    }
}
