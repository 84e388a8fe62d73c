// Replacement of the connector library's JCoClassMetaData, written for this project's callers.
package com.sap.conn.jco;

/**
 * Declares no methods here, unlike JCo's interface.
 */
public interface JCoClassMetaData {
}
