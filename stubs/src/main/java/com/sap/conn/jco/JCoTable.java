// Replacement of the connector library's JCoTable, written for this project's callers.
package com.sap.conn.jco;

public interface JCoTable extends JCoRecord {
    JCoRecordMetaData getRecordMetaData();
    int getNumRows();
    int getNumColumns();
    void appendRows(int n);
    void deleteAllRows();
    void firstRow();
    boolean nextRow();
}
