// Replacement of the connector library's JCoServerMonitor, written for this project's callers.
package com.sap.conn.jco.server;

public interface JCoServerMonitor {
    int getCurrentServerThreadCount();
    int getUsedServerThreadCount();
    int getMaximumUsedServerThreadCount();
}
