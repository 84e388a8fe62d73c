// Stand-in for the host server's service node, written for this project's callers; not the original.
package com.wm.lang.ns;

public class NSService extends NSNode {
    public static final String TYPE = "service";
    protected NSServiceType serviceType = NSServiceType.JAVA;
    protected NSSignature signature;

    public NSServiceType getServiceType() { return serviceType; }
    public NSSignature getSignature() { return signature; }
    public void setSignature(NSSignature s) { signature = s; }
    public String getNodeTypeObj() { return TYPE; }
}
