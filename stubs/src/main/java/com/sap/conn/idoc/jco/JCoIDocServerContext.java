// Replacement of the IDoc library's context of a received IDoc call, written for this project's callers.
package com.sap.conn.idoc.jco;

import com.sap.conn.jco.server.JCoServerContext;

public interface JCoIDocServerContext {
    JCoServerContext getJCoServerContext();
    String getFunctionName();
    String getIDocQueueName();
}
