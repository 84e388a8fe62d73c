// Replacement of the IDoc library's handler for IDoc lists received through a queue, written for this project's callers.
package com.sap.conn.idoc.jco;

import com.sap.conn.idoc.IDocDocumentList;

public interface JCoIDocQueueHandler extends JCoIDocHandler {
    void handleRequest(JCoIDocServerContext ctx, IDocDocumentList[] lists);
}
