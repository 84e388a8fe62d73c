// Stand-in for the host server's content type factory: builds the type named by "ct_class"; not the original.
package com.wm.lang.schema;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.util.Values;

public class ContentTypeFactory {
    public static ContentType create(Namespace ns, Values v) {
        try {
            return (ContentType) Class.forName(v.getString("ct_class")).getConstructor(Values.class).newInstance(v);
        } catch (Exception | LinkageError e) {
            return new ContentType(v);
        }
    }
}
