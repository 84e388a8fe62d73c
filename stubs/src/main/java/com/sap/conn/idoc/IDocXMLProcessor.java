// Replacement of the IDoc library's IDoc XML renderer and parser, written for this project's callers.
package com.sap.conn.idoc;

import java.io.IOException;
import java.io.Writer;

public interface IDocXMLProcessor {
    String render(IDocDocument doc);
    String render(IDocDocument doc, IDocXMLFormat format);
    void render(IDocDocument doc, Writer writer) throws IOException;
    void render(IDocDocument doc, Writer writer, String encoding) throws IOException;
    IDocDocumentList parse(IDocRepository repository, String xml) throws IDocException;
}
