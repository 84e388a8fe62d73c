// Replacement of the IDoc library's factory of IDoc handlers, written for this project's callers.
package com.sap.conn.idoc.jco;

public interface JCoIDocHandlerFactory {
    JCoIDocHandler getIDocHandler(JCoIDocServerContext ctx);
}
