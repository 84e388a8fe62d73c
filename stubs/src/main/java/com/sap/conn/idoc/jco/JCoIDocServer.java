// Replacement of the IDoc library's IDoc server (a connector server that also takes IDocs), written for this project's callers.
package com.sap.conn.idoc.jco;

import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.jco.server.JCoServer;

public interface JCoIDocServer extends JCoServer {
    void setIDocRepository(IDocRepository repository);
    void setIDocHandlerFactory(JCoIDocHandlerFactory factory);
}
