// Stand-in for the host server's document type / record (a field holding fields), written for this project's callers; not the original.
package com.wm.lang.ns;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.util.Values;
import java.util.ArrayList;
import java.util.List;

public class NSRecord extends NSField {
    public static final String TYPE = "record";
    private final List<NSField> fields = new ArrayList<>();

    public NSRecord(Namespace ns) { this(ns, null, 0); }

    public NSRecord(Namespace ns, String name, int dims) { super(ns, name, 2, dims); }

    public void addField(NSField f) { fields.add(f); }

    public NSField addField(String name, int type, int dims) {
        NSField f = type == 2 ? new NSRecord(ns, name, dims) : new NSField(ns, name, type, dims);
        fields.add(f);
        return f;
    }

    public NSField[] getFields() { return fields.toArray(new NSField[0]); }
    public String getNodeTypeObj() { return TYPE; }

    public Values getValues() {
        Values v = super.getValues();
        if (nsName != null) { v.put("node_nsName", nsName.getFullName()); v.put("node_type", TYPE); }
        Values[] rec = new Values[fields.size()];
        for (int i = 0; i < rec.length; i++) rec[i] = fields.get(i).getValues();
        v.put("rec_fields", rec);
        return v;
    }
}
