// Replacement of the connector library's JCoRecordMetaData, written for this project's callers.
package com.sap.conn.jco;

public interface JCoRecordMetaData extends JCoMetaData {
    void add(String name, int type, int byteLength, int byteOffset, int unicodeByteLength, int unicodeByteOffset);
    void add(String name, int type, int byteLength, int byteOffset, int unicodeByteLength, int unicodeByteOffset,
             int decimals, String description, JCoRecordMetaData record, JCoExtendedFieldMetaData extended);
    void setRecordLength(int byteLength, int unicodeByteLength);
    int getRecordLength();
    int getByteOffset(int i);
    int getUnicodeByteOffset(int i);
}
