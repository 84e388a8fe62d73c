// Replacement of the connector library's JCoThroughput, written for this project's callers.
package com.sap.conn.jco;

/**
 * Declares no methods in this stub, unlike the library's interface, which reports call and byte
 * counts.
 */
public interface JCoThroughput {
}
