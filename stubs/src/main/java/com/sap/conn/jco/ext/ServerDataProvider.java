// Replacement of the connector library's ServerDataProvider, written for this project's callers.
package com.sap.conn.jco.ext;

import java.util.Properties;

public interface ServerDataProvider {
    Properties getServerProperties(String serverName);
    boolean supportsEvents();
    void setServerDataEventListener(ServerDataEventListener listener);
}
