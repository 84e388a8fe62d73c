// Replacement of the IDoc library's record metadata (fields with type, offset and length), written for this project's callers.
package com.sap.conn.idoc;

public interface IDocRecordMetaData {
    String getName();
    int getNumFields();
    int getRecordLength();
    String getName(int index);
    int getOffset(int index);
    int getLength(int index);
    String getDescription(int index);
    IDocDatatype getDatatype(int index);
    String getDataTypeName(int index);
    IDocDatatype getDatatype(String name) throws IDocFieldNotFoundException;
    String getDataTypeName(String name) throws IDocFieldNotFoundException;
    boolean isISOCode(String name) throws IDocFieldNotFoundException;
    String[] getValues(String name) throws IDocFieldNotFoundException;
    String[] getValueDescriptions(String name) throws IDocFieldNotFoundException;
    int indexOf(String name) throws IDocFieldNotFoundException;
}
