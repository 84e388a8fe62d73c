// Replacement of the IDoc library's handler for received IDoc lists, written for this project's callers.
package com.sap.conn.idoc.jco;

import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.jco.server.JCoServerContext;

public interface JCoIDocHandler {
    void handleRequest(JCoServerContext ctx, IDocDocumentList list);
}
