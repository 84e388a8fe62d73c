// Replacement of the connector library's JCo, written for this project's callers.
package com.sap.conn.jco;

import com.sap.conn.jco.monitor.JCoDestinationMonitor;
import java.util.List;

public final class JCo {
    public static String getVersion() { throw new UnsupportedOperationException(); }
    public static String getMiddlewareProperty(String key) { throw new UnsupportedOperationException(); }
    public static void setMiddlewareProperty(String key, String value) { throw new UnsupportedOperationException(); }
    public static void setProperty(String key, String value) { throw new UnsupportedOperationException(); }
    public static void setTrace(int level, String path) { throw new UnsupportedOperationException(); }
    public static void addTraceListener(JCoTraceListener listener) { throw new UnsupportedOperationException(); }
    public static JCoCustomRepository createCustomRepository(String name) { throw new UnsupportedOperationException(); }
    public static JCoListMetaData createListMetaData(String name) { throw new UnsupportedOperationException(); }
    public static JCoListMetaData createListMetaData(String name, int capacity) { throw new UnsupportedOperationException(); }
    public static JCoRecordMetaData createRecordMetaData(String name) { throw new UnsupportedOperationException(); }
    public static JCoFunctionTemplate createFunctionTemplate(String name, JCoListMetaData imports, JCoListMetaData exports,
            JCoListMetaData changing, JCoListMetaData tables, AbapException[] exceptions) { throw new UnsupportedOperationException(); }
    public static List<String> getCustomDestinationIDs(String destinationID) { throw new UnsupportedOperationException(); }
    public static JCoDestinationMonitor getDestinationMonitor(String destinationID) { throw new UnsupportedOperationException(); }
    public static String getRepositoryDestinationID(String destinationID) { throw new UnsupportedOperationException(); }
}
