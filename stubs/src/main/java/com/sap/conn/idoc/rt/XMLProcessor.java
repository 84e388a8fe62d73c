// Replacement of the IDoc library's XML processor: renders and parses the plain IDoc XML form, written for this project's callers.
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocException;
import com.sap.conn.idoc.IDocRecord;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.IDocXMLFormat;
import com.sap.conn.idoc.IDocXMLProcessor;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XMLProcessor implements IDocXMLProcessor {

    public String render(IDocDocument doc) { return render(doc, IDocXMLFormat.DEFAULT); }

    public String render(IDocDocument doc, IDocXMLFormat format) {
        StringBuilder b = new StringBuilder();
        String nl = format == IDocXMLFormat.LINES ? "\n" : "";
        String ext = doc.getIDocTypeExtension(), type = ext == null || ext.isBlank() ? doc.getIDocType() : ext;
        b.append('<').append(type).append('>').append(nl).append("<IDOC BEGIN=\"1\">").append(nl);
        record(b, "EDI_DC40", doc, nl);
        for (IDocSegment s : doc.getRootSegment().getChildren()) segment(b, s, nl);
        return b.append("</IDOC>").append(nl).append("</").append(type).append('>').append(nl).toString();
    }

    public void render(IDocDocument doc, Writer w) throws IOException { w.write(render(doc)); }

    public void render(IDocDocument doc, Writer w, String encoding) throws IOException {
        w.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
        w.write(render(doc));
    }

    private static void segment(StringBuilder b, IDocSegment s, String nl) {
        b.append('<').append(s.getType()).append(" SEGMENT=\"1\">").append(nl);
        fields(b, s, nl);
        for (IDocSegment c : s.getChildren()) segment(b, c, nl);
        b.append("</").append(s.getType()).append('>').append(nl);
    }

    private static void record(StringBuilder b, String name, IDocRecord r, String nl) {
        b.append('<').append(name).append(" SEGMENT=\"1\">").append(nl);
        fields(b, r, nl);
        b.append("</").append(name).append('>').append(nl);
    }

    private static void fields(StringBuilder b, IDocRecord r, String nl) {
        for (int i = 0; i < r.getNumFields(); i++) {
            String v = r.getString(i);
            if (v == null || v.isEmpty()) continue;
            b.append('<').append(r.getName(i)).append('>');
            for (char c : v.toCharArray()) b.append(c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '&' ? "&amp;" : String.valueOf(c));
            b.append("</").append(r.getName(i)).append('>').append(nl);
        }
    }

    public IDocDocumentList parse(IDocRepository repository, String xml) throws IDocException {
        Element top;
        try {
            top = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new IDocSyntaxException("Not well-formed IDoc XML: " + e.getMessage());
        }
        BasicDocumentList list = null;
        for (Element idoc : children(top)) {
            if (!idoc.getTagName().equals("IDOC")) throw new IDocSyntaxException("Expected IDOC, found " + idoc.getTagName());
            Element[] segs = children(idoc);
            if (segs.length == 0 || !segs[0].getTagName().equals("EDI_DC40")) throw new IDocSyntaxException("IDOC without control record EDI_DC40");
            Element ctl = segs[0];
            String type = text(ctl, "IDOCTYP", top.getTagName()), ext = text(ctl, "CIMTYP", ""), rel = text(ctl, "DOCREL", "");
            if (list == null) list = new BasicDocumentList(repository, type, ext, rel);
            Document doc = (Document) list.addNew();
            fill(doc, ctl);
            for (int i = 1; i < segs.length; i++) segments(doc.root(), segs[i]);
        }
        if (list == null) throw new IDocSyntaxException("No IDOC in " + top.getTagName());
        return list;
    }

    private static void segments(Segment parent, Element e) throws IDocException {
        Segment s = parent.append(e.getTagName());
        fill(s, e);
        for (Element c : children(e)) if (c.hasAttribute("SEGMENT")) segments(s, c);
    }

    private static void fill(IDocRecord r, Element e) throws IDocException {
        for (Element f : children(e)) if (!f.hasAttribute("SEGMENT")) r.setValue(f.getTagName(), f.getTextContent());
    }

    private static String text(Element e, String name, String dflt) {
        for (Element f : children(e)) if (f.getTagName().equals(name) && !f.getTextContent().isBlank()) return f.getTextContent().trim();
        return dflt;
    }

    private static Element[] children(Element e) {
        java.util.List<Element> l = new java.util.ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element c) l.add(c);
        return l.toArray(new Element[0]);
    }
}
