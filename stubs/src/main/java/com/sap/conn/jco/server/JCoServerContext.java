// Replacement of the connector library's JCoServerContext, written for this project's callers.
package com.sap.conn.jco.server;

import com.sap.conn.jco.JCoAttributes;

public interface JCoServerContext extends JCoServerContextInfo {
    JCoAttributes getConnectionAttributes();
    String getSessionID();
    String getTID();
    boolean isInTransaction();
    void setStateful(boolean stateful);
}
