// Replacement of the connector library's JCoDestinationMonitor, written for this project's callers.
package com.sap.conn.jco.monitor;

import java.util.List;

public interface JCoDestinationMonitor {
    String getDestinationID();
    List<? extends JCoConnectionData> getConnectionsData();
    int getMaxUsedCount();
    int getPooledConnectionCount();
    int getUsedConnectionCount();
}
