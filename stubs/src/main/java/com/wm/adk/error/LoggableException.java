// Stand-in for the host server's adapter runtime: exception that knows its node and log state, written for this project's callers; not the original.
package com.wm.adk.error;

public interface LoggableException {
    String getNodeName();
    void setNodeName(String nodeName);
    boolean logged();
    void setLogged(boolean status);
}
