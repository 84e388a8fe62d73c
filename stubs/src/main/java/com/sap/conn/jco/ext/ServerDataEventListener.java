// Replacement of the connector library's ServerDataEventListener, written for this project's callers.
package com.sap.conn.jco.ext;

public interface ServerDataEventListener {
    void updated(String name);

    void deleted(String name);
}
