// Replacement of the connector library's JCoRepository, written for this project's callers.
package com.sap.conn.jco;

import com.sap.conn.jco.monitor.JCoRepositoryMonitor;

public interface JCoRepository {
    String getName();
    JCoFunctionTemplate getFunctionTemplate(String name) throws JCoException;
    JCoListMetaData getFunctionInterface(String name) throws JCoException;
    JCoRecordMetaData getStructureDefinition(String name) throws JCoException;
    JCoRecordMetaData getRecordMetaData(String name) throws JCoException;
    JCoFunction getFunction(String name) throws JCoException;
    JCoRequest getRequest(String name) throws JCoException;
    JCoClassMetaData getClassMetaData(String name) throws JCoException;
    void removeFunctionTemplateFromCache(String name);
    void removeRecordMetaDataFromCache(String name);
    void removeClassMetaDataFromCache(String name);
    String[] getCachedFunctionTemplateNames();
    String[] getCachedRecordMetaDataNames();
    String[] getCachedClassMetaDataNames();
    void clear();
    boolean isUnicode();
    JCoRepositoryMonitor getMonitor();
    void load(java.io.Reader reader) throws java.io.IOException;
    void save(java.io.Writer writer) throws java.io.IOException;
}
