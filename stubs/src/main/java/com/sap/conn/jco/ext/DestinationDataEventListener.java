// Replacement of the connector library's DestinationDataEventListener, written for this project's callers.
package com.sap.conn.jco.ext;

public interface DestinationDataEventListener {
    void updated(String name);

    void deleted(String name);
}
