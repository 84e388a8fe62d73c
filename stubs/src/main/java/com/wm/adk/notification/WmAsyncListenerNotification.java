// Stand-in for the host server's adapter runtime: notification that hands its document on without answering, written for this project's callers; not the original.
package com.wm.adk.notification;

import com.wm.adk.cci.record.WmRecord;
import com.wm.app.b2b.server.Service;
import com.wm.lang.ns.NSName;
import javax.resource.ResourceException;

public abstract class WmAsyncListenerNotification extends WmListenerNotification {
    protected NSName _pubRecNodeName = NSName.create("");

    public void setNode(String nodeName, String serviceName, String recordName) {
        super.setNode(nodeName, serviceName, recordName);
        _pubRecNodeName = NSName.create(recordName == null ? "" : recordName);
    }

    protected void doNotify(WmRecord input) throws ResourceException { doNotify(input, null); }

    protected void doNotify(WmRecord input, String tid) throws ResourceException {
        if (_serviceName == null) return;
        try {
            Service.doInvoke(_serviceName, input.getIData());
        } catch (Exception e) {
            throw new ResourceException(e.getMessage(), e);
        }
    }
}
