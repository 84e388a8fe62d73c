// Replacement of the connector library's JCoRepositoryMonitor, written for this project's callers.
package com.sap.conn.jco.monitor;

public interface JCoRepositoryMonitor {
}
