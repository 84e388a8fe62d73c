// Stand-in for the host server's adapter runtime: connection spec naming the connection node to use, written for this project's callers; not the original.
package com.wm.adk.connection;

import javax.resource.cci.ConnectionSpec;

public class WmConnectionSpec implements ConnectionSpec {
    private String connectionNodeName;

    public void setConnectionNodeName(String name) { connectionNodeName = name; }
    public String getConnectionNodeName() { return connectionNodeName; }
}
