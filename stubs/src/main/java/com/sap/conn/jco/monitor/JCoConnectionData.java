// Replacement of the connector library's JCoConnectionData, written for this project's callers.
package com.sap.conn.jco.monitor;

public interface JCoConnectionData {
    int getState();
    long getThreadId();
    String getConnectionHandleAsString();
    String getConvId();
    String getSessionId();
    String getGroupName();
    String getAbapHost();
    String getAbapClient();
    String getAbapUser();
    String getAbapLanguage();
}
