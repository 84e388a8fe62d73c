// Replacement of the connector library's JCoParameterList, written for this project's callers.
package com.sap.conn.jco;

public interface JCoParameterList extends JCoRecord {
    JCoListMetaData getListMetaData();
    boolean isActive(int i);
    void setActive(int i, boolean active);
}
