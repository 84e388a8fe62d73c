// Replacement of the connector library's JCoServerThreadStarter, written for this project's callers.
package com.sap.conn.jco.server;

public interface JCoServerThreadStarter {
    void start(JCoServerRunnable runnable) throws Exception;
}
