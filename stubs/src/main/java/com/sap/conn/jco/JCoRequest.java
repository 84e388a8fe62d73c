// Replacement of the connector library's JCoRequest, written for this project's callers.
package com.sap.conn.jco;

public interface JCoRequest extends JCoParameterList {
}
