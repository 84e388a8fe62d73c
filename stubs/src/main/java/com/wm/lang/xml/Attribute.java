// Replacement of the host server's XML library (Attribute) on the JDK DOM parser, written for this project's callers; not the original.
package com.wm.lang.xml;

import org.w3c.dom.NamedNodeMap;

public class Attribute {
    private final NamedNodeMap map;
    private final int i;

    private Attribute(NamedNodeMap map, int i) {
        this.map = map;
        this.i = i;
    }

    static Attribute at(NamedNodeMap map, int i) {
        for (; map != null && i < map.getLength(); i++)
            if (!"http://www.w3.org/2000/xmlns/".equals(map.item(i).getNamespaceURI())) return new Attribute(map, i);
        return null;
    }

    public Attribute getNext() {
        return at(map, i + 1);
    }

    public String getLocalName() {
        org.w3c.dom.Node a = map.item(i);
        return a.getLocalName() != null ? a.getLocalName() : a.getNodeName();
    }

    public String getValue() {
        return map.item(i).getNodeValue();
    }
}
