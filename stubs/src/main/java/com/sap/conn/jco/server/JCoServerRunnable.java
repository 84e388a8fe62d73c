// Replacement of the connector library's JCoServerRunnable, written for this project's callers.
package com.sap.conn.jco.server;

public interface JCoServerRunnable extends Runnable {
    JCoServerContext getContext();
}
