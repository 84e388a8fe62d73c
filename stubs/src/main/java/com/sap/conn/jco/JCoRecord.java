// Replacement of the connector library's JCoRecord, written for this project's callers.
package com.sap.conn.jco;

public interface JCoRecord {
    JCoMetaData getMetaData();
    int getFieldCount();
    Object getValue(int i);
    Object getValue(String name);
    String getString(int i);
    String getString(String name);
    int getInt(int i);
    char getChar(int i);
    byte[] getByteArray(int i);
    JCoStructure getStructure(int i);
    JCoStructure getStructure(String name);
    JCoTable getTable(int i);
    JCoTable getTable(String name);
    void setValue(int i, Object value);
    void setValue(String name, Object value);
}
