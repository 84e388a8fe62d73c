// Stand-in for the host server's string simple type, written for this project's callers; not the original.
package com.wm.lang.schema.datatypev2;

import com.wm.lang.schema.ContentType;
import com.wm.util.Values;

public class WmString extends ContentType {
    public WmString(Values v) { super(v); }
}
