// Replacement of the connector library's SessionReferenceProvider, written for this project's callers.
package com.sap.conn.jco.ext;

public interface SessionReferenceProvider {
    JCoSessionReference getCurrentSessionReference(String scopeType);
    boolean isSessionAlive(String sessionID);
    JCoSessionReference jcoServerSessionStarted() throws SessionException;
    void jcoServerSessionPassivated(String sessionID) throws SessionException;
    void jcoServerSessionFinished(String sessionID);
}
