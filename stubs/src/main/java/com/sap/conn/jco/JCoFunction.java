// Replacement of the connector library's JCoFunction, written for this project's callers.
package com.sap.conn.jco;

public interface JCoFunction {
    String getName();
    JCoParameterList getImportParameterList();
    JCoParameterList getExportParameterList();
    JCoParameterList getChangingParameterList();
    JCoParameterList getTableParameterList();
    void execute(JCoDestination destination) throws JCoException;
    void execute(JCoDestination destination, String tid) throws JCoException;
    void execute(JCoDestination destination, String tid, String queueName) throws JCoException;
}
