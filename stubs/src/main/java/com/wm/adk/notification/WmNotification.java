// Stand-in for the host server's adapter runtime: base of notifications, written for this project's callers; not the original.
package com.wm.adk.notification;

import com.wm.lang.ns.NSName;
import com.wm.pkg.art.metadata.ComplexTemplate;
import javax.resource.ResourceException;

public abstract class WmNotification implements ComplexTemplate {
    protected NSName _serviceName;
    private String nodeName;
    private volatile boolean enabled;

    public void setNode(String nodeName, String serviceName, String recordName) {
        this.nodeName = nodeName;
        _serviceName = serviceName == null || serviceName.isEmpty() ? null : NSName.create(serviceName);
    }
    public void setEnabled(boolean b) { enabled = b; }

    public String nodeName() { return nodeName; }
    public boolean enabled() throws ResourceException { return enabled; }
    public String outputRecordName() { return nodeName + "_output"; }

    public void startupCallBack() throws ResourceException {}
    public void enableCallBack() throws ResourceException {}
    public void disableCallBack() throws ResourceException {}
    public void updateCallBack() throws ResourceException {}
    public void deleteCallBack() throws ResourceException {}
}
