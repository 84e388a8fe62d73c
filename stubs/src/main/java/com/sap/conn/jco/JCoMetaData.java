// Replacement of the connector library's JCoMetaData, written for this project's callers.
package com.sap.conn.jco;

public interface JCoMetaData {
    int TYPE_CHAR = 0, TYPE_DATE = 1, TYPE_BCD = 2, TYPE_TIME = 3, TYPE_BYTE = 4, TYPE_NUM = 6, TYPE_FLOAT = 7,
        TYPE_INT = 8, TYPE_INT2 = 9, TYPE_INT1 = 10, TYPE_STRUCTURE = 17, TYPE_STRING = 29, TYPE_XSTRING = 30,
        TYPE_TABLE = 99;
    String getName();
    int getFieldCount();
    String getName(int i);
    int getType(int i);
    int getType(String name);
    String getTypeAsString(int i);
    int getLength(int i);
    int getByteLength(int i);
    int getDecimals(int i);
    String getDescription(int i);
    JCoRecordMetaData getRecordMetaData(int i);
    String getRecordTypeName(int i);
    int indexOf(String name);
    boolean hasField(String name);
    boolean isStructure(int i);
    boolean isTable(int i);
    void lock();
}
