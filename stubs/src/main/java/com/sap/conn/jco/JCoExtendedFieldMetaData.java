// Replacement of the connector library's JCoExtendedFieldMetaData, written for this project's callers.
package com.sap.conn.jco;

public interface JCoExtendedFieldMetaData {
}
