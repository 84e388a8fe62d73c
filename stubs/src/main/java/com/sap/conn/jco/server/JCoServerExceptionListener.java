// Replacement of the connector library's JCoServerExceptionListener, written for this project's callers.
package com.sap.conn.jco.server;

public interface JCoServerExceptionListener {
    void serverExceptionOccurred(JCoServer server, String connectionID, JCoServerContextInfo ctx, Exception error);
}
