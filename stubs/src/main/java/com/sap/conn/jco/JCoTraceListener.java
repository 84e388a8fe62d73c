// Replacement of the connector library's JCoTraceListener, written for this project's callers.
package com.sap.conn.jco;

public interface JCoTraceListener {
    void trace(int level, String message);
}
