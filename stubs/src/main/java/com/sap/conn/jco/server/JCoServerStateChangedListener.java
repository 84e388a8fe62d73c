// Replacement of the connector library's JCoServerStateChangedListener, written for this project's callers.
package com.sap.conn.jco.server;

public interface JCoServerStateChangedListener {
    void serverStateChangeOccurred(JCoServer server, JCoServerState oldState, JCoServerState newState);
}
