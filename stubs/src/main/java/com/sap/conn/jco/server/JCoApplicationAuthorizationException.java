// Replacement of the connector library's JCoApplicationAuthorizationException, written for this project's callers.
package com.sap.conn.jco.server;

public class JCoApplicationAuthorizationException extends Exception {
    public JCoApplicationAuthorizationException() { super("access denied"); }
}
