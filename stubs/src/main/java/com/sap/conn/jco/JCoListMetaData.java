// Replacement of the connector library's JCoListMetaData, written for this project's callers.
package com.sap.conn.jco;

public interface JCoListMetaData extends JCoMetaData {
    void add(String name, int type, int byteLength, int unicodeByteLength, int flags);
    void add(String name, int type, JCoRecordMetaData record, int flags);
    String getDefault(int i);
    String getRecordFieldName(int i);
    boolean isImport(int i);
    boolean isExport(int i);
    boolean isChanging(int i);
    boolean isOptional(int i);
    boolean isOptional(String name);
    boolean isStructure(String name);
    boolean isTable(String name);
}
