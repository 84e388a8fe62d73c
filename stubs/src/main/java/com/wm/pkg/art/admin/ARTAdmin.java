// Stand-in for the host server's adapter runtime: administration calls, written for this project's callers; not the original.
package com.wm.pkg.art.admin;

import com.wm.data.IData;
import com.wm.pkg.art.ns.ConnectionDataNodeManager;
import com.wm.util.Values;

public class ARTAdmin {
    // connectionAlias in; connectionFactoryType, connectionPropertiesValues, connectionManagerPropertiesValues, connectionState out
    public static void getAllConnectionMetadata(IData pipeline) throws Exception {
        Values p = Values.use(pipeline);
        Values q = new Values(new Object[][] {{"nodeName", p.getString("connectionAlias")}});
        ConnectionDataNodeManager.getConnectionData(q);
        p.put("connectionFactoryType", q.get("connectionFactoryType"));
        if (!"false".equals(p.getString("getConnectionPropertiesValue"))) p.put("connectionPropertiesValues", q.get("connectionProperties"));
        if (!"false".equals(p.getString("getConnectionManagerPropertiesValue"))) p.put("connectionManagerPropertiesValues", q.get("connectionManagerProperties"));
        if (!"false".equals(p.getString("getConnectionState"))) p.put("connectionState", q.get("connectionState"));
    }
}
