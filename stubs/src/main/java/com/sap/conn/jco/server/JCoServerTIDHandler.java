// Replacement of the connector library's JCoServerTIDHandler, written for this project's callers.
package com.sap.conn.jco.server;

public interface JCoServerTIDHandler {
    boolean checkTID(JCoServerContext ctx, String tid);
    void commit(JCoServerContext ctx, String tid);
    void rollback(JCoServerContext ctx, String tid);
    void confirmTID(JCoServerContext ctx, String tid);
}
