// Stand-in for the host server's flow INVOKE step: runs a service with an optional input map; not the original.
package com.wm.lang.flow;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

public class FlowInvoke extends FlowElement {
    private final NSName service;
    private FlowMap inputMap;

    public FlowInvoke(Values v) {
        super(v);
        service = NSName.create(v.getString("service"));
    }

    public NSName getService() { return service; }
    public FlowMap getInputMap() { return inputMap; }
    public void setInputMap(FlowMap m) { inputMap = m; }

    public void run(IData pipeline) throws Exception {
        if (inputMap != null) inputMap.run(pipeline);
        IData out = Service.doInvoke(service, pipeline);
        if (out != pipeline) Values.use(pipeline).copyFrom(out);
    }
}
