// Stand-in for the host server's XML-document-to-record binding, written for this project's callers; not the original.
package com.wm.app.b2b.services;

import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.util.Values;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// elements become records (or strings when they hold only text), attributes "<prefix>name",
// text beside children "*body", repeated elements arrays
public class DocumentToRecordService {
    private final String attrPrefix;

    /**
     * This stub ignores the namespace declarations, document type and array list, so a field
     * becomes an array only when its element repeats; the server's binding takes these arguments
     * into account.
     */
    public DocumentToRecordService(Object nsDecls, Object docType, String attrPrefix, String arrays) {
        this.attrPrefix = attrPrefix == null ? "@" : attrPrefix;
    }

    public Values bind(Object node) {
        Node e = node instanceof Document d ? d.getFirstElement() : (Node) node;
        Values out = new Values();
        if (e != null) out.put(e.getLocalName(), value(e));
        return out;
    }

    private Object value(Node e) {
        Values v = new Values();
        for (Attribute a = e.getFirstAttribute(); a != null; a = a.getNext()) v.put(attrPrefix + a.getLocalName(), a.getValue());
        Map<String, List<Object>> kids = new LinkedHashMap<>();
        StringBuilder text = new StringBuilder();
        for (Node c = e.getFirstChildWm(); c != null; c = c.getNextSiblingWm()) {
            if (c.getLocalName() == null) text.append(c.getText() == null ? "" : c.getText());
            else kids.computeIfAbsent(c.getLocalName(), k -> new ArrayList<>()).add(value(c));
        }
        if (v.size() == 0 && kids.isEmpty()) return text.toString();
        for (Map.Entry<String, List<Object>> k : kids.entrySet()) {
            List<Object> l = k.getValue();
            if (l.size() == 1) v.put(k.getKey(), l.get(0));
            else if (l.stream().allMatch(o -> o instanceof String)) v.put(k.getKey(), l.toArray(new String[0]));
            else v.put(k.getKey(), l.stream().map(o -> o instanceof Values x ? x : new Values(new Object[][] {{"*body", o}})).toArray(Values[]::new));
        }
        if (!text.toString().trim().isEmpty()) v.put("*body", text.toString());
        return v;
    }
}
