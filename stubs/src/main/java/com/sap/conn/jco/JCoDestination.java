// Replacement of the connector library's JCoDestination, written for this project's callers.
package com.sap.conn.jco;

import com.sap.conn.jco.monitor.JCoDestinationMonitor;

public interface JCoDestination {
    String getDestinationID();
    String getDestinationName();
    JCoAttributes getAttributes() throws JCoException;
    JCoRepository getRepository() throws JCoException;
    void ping() throws JCoException;
    String createTID() throws JCoException;
    void confirmTID(String tid) throws JCoException;
    JCoCustomDestination createCustomDestination();
    JCoDestinationMonitor getMonitor();
    JCoDestinationMonitor getRepositoryDestinationMonitor();
    JCoThroughput getThroughput();
    void setThroughput(JCoThroughput throughput);
}
