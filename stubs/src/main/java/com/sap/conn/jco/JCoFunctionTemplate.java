// Replacement of the connector library's JCoFunctionTemplate, written for this project's callers.
package com.sap.conn.jco;

public interface JCoFunctionTemplate {
    String getName();
    JCoListMetaData getImportParameterList();
    JCoListMetaData getExportParameterList();
    JCoListMetaData getChangingParameterList();
    JCoListMetaData getTableParameterList();
    AbapException[] getExceptionList();
    JCoFunction getFunction();
}
