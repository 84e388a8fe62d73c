// Stand-in for the host server's schema content type (a simple type description), written for this project's callers; not the original.
package com.wm.lang.schema;

import com.wm.util.Values;

public class ContentType {
    protected final Values values;

    public ContentType(Values v) { values = v; }

    public Values getValues() { return values; }
}
