// Replacement of the host server's XML library (Node) on the JDK DOM parser, written for this project's callers; not the original.
package com.wm.lang.xml;

import com.wm.util.Name;

public class Node {
    final org.w3c.dom.Node n;

    Node(org.w3c.dom.Node n) {
        this.n = n;
    }

    static Node wrap(org.w3c.dom.Node n) {
        return n == null ? null : new Node(n);
    }

    public Node getFirstChildWm() {
        return wrap(n.getFirstChild());
    }

    public Node getNextSiblingWm() {
        return wrap(n.getNextSibling());
    }

    // null for text and other non-element nodes
    public String getLocalName() {
        if (n.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE) return null;
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    public Name getNamespaceUri() {
        return Name.create(n.getNamespaceURI());
    }

    public String getText() {
        return n.getTextContent();
    }

    public String getAttributeValue(Name uri, Name localName) {
        if (!(n instanceof org.w3c.dom.Element)) return null;
        org.w3c.dom.Element e = (org.w3c.dom.Element) n;
        String ns = uri == null || uri.toString().isEmpty() ? null : uri.toString();
        return e.hasAttributeNS(ns, localName.toString()) ? e.getAttributeNS(ns, localName.toString()) : null;
    }

    // the element's attributes (in the parser's order), namespace declarations left out
    public Attribute getFirstAttribute() {
        return Attribute.at(n.getAttributes(), 0);
    }
}
