// Replacement of the connector library's JCoServerSecurityHandler, written for this project's callers.
package com.sap.conn.jco.server;

public interface JCoServerSecurityHandler {
    void checkAuthorization(JCoServerContext ctx, String functionName, JCoServerAuthorizationData authData)
        throws JCoApplicationAuthorizationException;
}
