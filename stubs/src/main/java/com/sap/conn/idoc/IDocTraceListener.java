// Replacement of the IDoc library's trace listener, written for this project's callers.
package com.sap.conn.idoc;

public interface IDocTraceListener {
    void trace(int level, String message);
}
