// Replacement of the connector library's JCoServerState, written for this project's callers.
package com.sap.conn.jco.server;

public enum JCoServerState { STARTED, ALIVE, DEAD, STOPPING, STOPPED }
