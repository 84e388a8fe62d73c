// Replacement of the IDoc library's factory (XML processor, tracing), written for this project's callers.
package com.sap.conn.idoc;

public interface IDocFactory {
    IDocXMLProcessor getIDocXMLProcessor();
    void setTrace(int level, String path);
    void addTraceListener(IDocTraceListener listener);
}
