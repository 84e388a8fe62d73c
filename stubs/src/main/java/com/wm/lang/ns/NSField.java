// Stand-in for the host server's document field (name, type, dimensions), written for this project's callers; not the original.
package com.wm.lang.ns;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.schema.ContentType;
import com.wm.util.Values;

public class NSField extends NSNode {
    public static final String TYPE = "field";
    protected String name;
    protected int type, dims, javaWrapperType;
    protected boolean optional;
    protected ContentType contentType;

    // type: 1 string, 2 record, 3 object; dims: 0 scalar, 1 list, 2 table
    public NSField(Namespace ns, String name, int type, int dims) {
        this.ns = ns;
        this.name = name;
        this.type = type;
        this.dims = dims;
    }

    public String getName() { return name; }
    public int getType() { return type; }
    public void setType(short t) { type = t; }
    public int getDimensions() { return dims; }
    public void setDimensions(int d) { dims = d; }
    public boolean isOptional() { return optional; }
    public void setOptional(boolean b) { optional = b; }
    public void setJavaWrapperType(int t) { javaWrapperType = t; }
    public ContentType getContentType() { return contentType; }
    public void setContentType(ContentType c) { contentType = c; }
    public String getNodeTypeObj() { return TYPE; }

    public Values getValues() {
        Values v = new Values();
        v.put("field_name", name);
        v.put("field_type", type == 2 ? "record" : type == 3 ? "object" : "string");
        v.put("field_dim", String.valueOf(dims));
        v.put("nillable", "true");
        if (optional) v.put("field_opt", "true");
        if (javaWrapperType != 0) v.put("wrapper_type", String.valueOf(javaWrapperType));
        if (comment != null) v.put("node_comment", comment);
        if (contentType != null) v.put("field_content_type", contentType.getValues());
        return v;
    }
}
