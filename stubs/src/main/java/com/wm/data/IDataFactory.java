// Replacement of the host server's data library (IDataFactory), written for this project's callers; not the original.
package com.wm.data;

public class IDataFactory {
    public static IData create() {
        return new MemData();
    }

    /**
     * The size is ignored in this stub; in the data library it only sets the initial capacity.
     */
    public static IData create(int size) {
        return new MemData();
    }

    public static IData create(Object[][] pairs) {
        IData d = new MemData();
        IDataCursor c = d.getCursor();
        for (Object[] p : pairs) if (p != null) c.insertAfter((String) p[0], p[1]);
        return d;
    }
}
