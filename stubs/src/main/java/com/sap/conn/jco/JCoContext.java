// Replacement of the connector library's JCoContext, written for this project's callers.
package com.sap.conn.jco;

public final class JCoContext {
    public static void begin(JCoDestination destination) { throw new UnsupportedOperationException(); }
    public static void end(JCoDestination destination) throws JCoException { throw new UnsupportedOperationException(); }
    public static boolean isStateful(JCoDestination destination) { throw new UnsupportedOperationException(); }
}
