// Replacement of the host server's data library (IDataUtil), written for this project's callers; not the original.
package com.wm.data;

public class IDataUtil {
    public static Object get(IDataCursor c, String key) {
        return c.first(key) ? c.getValue() : null;
    }

    public static String getString(IDataCursor c, String key) {
        Object o = get(c, key);
        return o == null ? null : o.toString();
    }

    public static IData[] getIDataArray(IDataCursor c, String key) {
        Object o = get(c, key);
        return o instanceof IData[] ? (IData[]) o : null;
    }

    public static void put(IDataCursor c, String key, Object value) {
        if (c.first(key)) c.setValue(value);
        else { c.last(); c.insertAfter(key, value); }
    }

    public static void remove(IDataCursor c, String key) {
        if (c.first(key)) c.delete();
    }

    public static int size(IDataCursor c) {
        int n = 0;
        for (boolean ok = c.first(); ok; ok = c.next()) n++;
        return n;
    }

    public static void merge(IData from, IData to) {
        if (from == null || to == null) return;
        IDataCursor s = from.getCursor(), d = to.getCursor();
        for (boolean ok = s.first(); ok; ok = s.next()) put(d, s.getKey(), s.getValue());
        s.destroy();
        d.destroy();
    }
}
