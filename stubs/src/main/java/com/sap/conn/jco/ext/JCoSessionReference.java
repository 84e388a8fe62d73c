// Replacement of the connector library's JCoSessionReference, written for this project's callers.
package com.sap.conn.jco.ext;

public interface JCoSessionReference {
    String getID();
    void contextStarted();
    void contextFinished();
}
