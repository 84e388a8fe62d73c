// Replacement of the connector library's JCoServerContextInfo, written for this project's callers.
package com.sap.conn.jco.server;

public interface JCoServerContextInfo {
    String getConnectionID();
}
