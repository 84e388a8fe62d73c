// Replacement of the connector library's JCoStructure, written for this project's callers.
package com.sap.conn.jco;

public interface JCoStructure extends JCoRecord {
    JCoRecordMetaData getRecordMetaData();
}
