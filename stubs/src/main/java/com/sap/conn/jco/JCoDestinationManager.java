// Replacement of the connector library's JCoDestinationManager, written for this project's callers.
package com.sap.conn.jco;

public final class JCoDestinationManager {
    public static JCoDestination getDestination(String name) throws JCoException { throw new UnsupportedOperationException(); }
}
