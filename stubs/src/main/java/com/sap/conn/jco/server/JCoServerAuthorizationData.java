// Replacement of the connector library's JCoServerAuthorizationData, written for this project's callers.
package com.sap.conn.jco.server;

public interface JCoServerAuthorizationData {
    int getAuthorizationMode();
    String getAuthorizationPartner();
    byte[] getAuthorizationKey();
}
