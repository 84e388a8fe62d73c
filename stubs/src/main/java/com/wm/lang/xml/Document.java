// Replacement of the host server's XML library (Document) on the JDK DOM parser, written for this project's callers; not the original.
package com.wm.lang.xml;

import java.io.InputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.xml.sax.InputSource;

public class Document {
    private final org.w3c.dom.Document doc;

    // base: unused location of the document; encoding null = as declared; the flags are not used
    public Document(InputStream is, String base, String encoding, boolean validate, boolean namespaces) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setCoalescing(true);
            f.setExpandEntityReferences(false);
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            InputSource src = new InputSource(is);
            if (encoding != null) src.setEncoding(encoding);
            doc = f.newDocumentBuilder().parse(src);
        } catch (Exception e) {
            throw new WMDocumentException(e);
        }
    }

    public Node getFirstElement() {
        return Node.wrap(doc.getDocumentElement());
    }
}
