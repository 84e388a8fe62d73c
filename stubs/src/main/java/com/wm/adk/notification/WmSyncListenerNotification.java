// Stand-in for the host server's adapter runtime: notification that runs its service and answers, written for this project's callers; not the original.
package com.wm.adk.notification;

import com.wm.adk.cci.record.WmRecord;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;

public abstract class WmSyncListenerNotification extends WmListenerNotification {
    protected NSName _reqRecNodeName = NSName.create("");

    public void setNode(String nodeName, String serviceName, String recordName) {
        super.setNode(nodeName, serviceName, recordName);
        _reqRecNodeName = NSName.create(recordName == null ? "" : recordName);
    }

    protected NotificationResults invokeService(WmRecord input) {
        SyncNotificationResults r = new SyncNotificationResults(nodeName(), false, null);
        try {
            IData in = input.getIData();
            IData out = Service.doInvoke(_serviceName, in);
            if (out != null && out != in) IDataUtil.merge(out, in);
        } catch (Throwable t) {
            r.setHadError(true);
            r.setErrorInfo(t);
        }
        return r;
    }
}
