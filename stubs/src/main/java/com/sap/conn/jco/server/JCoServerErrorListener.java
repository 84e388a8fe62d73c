// Replacement of the connector library's JCoServerErrorListener, written for this project's callers.
package com.sap.conn.jco.server;

public interface JCoServerErrorListener {
    void serverErrorOccurred(JCoServer server, String connectionID, JCoServerContextInfo ctx, Error error);
}
