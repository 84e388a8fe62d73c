// Replacement of the connector library's JCoServerFunctionHandler, written for this project's callers.
package com.sap.conn.jco.server;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;

public interface JCoServerFunctionHandler {
    void handleRequest(JCoServerContext ctx, JCoFunction function) throws AbapException;
}
