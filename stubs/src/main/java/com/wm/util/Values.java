// Replacement of the host server's data library (Values: an IData with keyed access), written for this project's callers; not the original.
package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.coder.Codable;
import com.wm.util.sort.Sortable;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

public class Values implements IData, Sortable, Serializable, Cloneable, Codable {
    private static final long serialVersionUID = 1L;
    private IData data;
    private String sortKey;

    public Values() {
        data = IDataFactory.create();
    }

    public Values(int size) {
        this();
    }

    public Values(Object[][] pairs) {
        data = IDataFactory.create(pairs);
    }

    private Values(IData d) {
        data = d;
    }

    public static Values use(IData d) {
        return d == null ? null : d instanceof Values ? (Values) d : new Values(d);
    }

    public IDataCursor getCursor() {
        return data.getCursor();
    }

    public IData getIData() {
        return this;
    }

    public Object get(String key) {
        return IDataUtil.get(getCursor(), key);
    }

    public Object get(int index) {
        IDataCursor c = getCursor();
        boolean ok = c.first();
        for (int i = 0; ok && i < index; i++) ok = c.next();
        return ok ? c.getValue() : null;
    }

    public Object getValue(String key) {
        return get(key);
    }

    public Object getPrivate(String key) {
        return get(key);
    }

    public boolean containsKey(String key) {
        return getCursor().first(key);
    }

    public Object put(String key, Object value) {
        IDataCursor c = getCursor();
        Object old = IDataUtil.get(c, key);
        IDataUtil.put(c, key, value);
        return old;
    }

    public void setValue(String key, Object value) {
        put(key, value);
    }

    /** "A/B/C": the value under C in the record B in the record A, the records made when missing. */
    public void putNode(String key, Object value) {
        int s = key.indexOf('/');
        if (s < 0) {
            put(key, value);
            return;
        }
        Values child = getValues(key.substring(0, s));
        if (child == null) put(key.substring(0, s), child = new Values());
        child.putNode(key.substring(s + 1), value);
    }

    public Object remove(String key) {
        IDataCursor c = getCursor();
        if (!c.first(key)) return null;
        Object o = c.getValue();
        c.delete();
        return o;
    }

    public int size() {
        return IDataUtil.size(getCursor());
    }

    public void copyFrom(IData from) {
        IDataUtil.merge(from, this);
    }

    public String getString(String key) {
        Object o = get(key);
        return o == null ? null : o.toString();
    }

    public String[] getStringArray(String key) {
        Object o = get(key);
        return o instanceof String[] ? (String[]) o : null;
    }

    public Values getValues(String key) {
        Object o = get(key);
        return o instanceof IData ? use((IData) o) : null;
    }

    public Values[] getValuesArray(String key) {
        Object o = get(key);
        if (o instanceof Values[]) return (Values[]) o;
        if (o instanceof Table) return ((Table) o).getValues();
        if (!(o instanceof IData[])) return null;
        IData[] a = (IData[]) o;
        Values[] v = new Values[a.length];
        for (int i = 0; i < a.length; i++) v[i] = use(a[i]);
        return v;
    }

    public long getLong(String key, long def) {
        Object o = get(key);
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return Long.parseLong(o.toString().trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public int getInt(String key, int def) {
        return (int) getLong(key, def);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        Object o = get(key);
        return o instanceof Boolean ? (Boolean) o : o != null && Boolean.parseBoolean(o.toString().trim());
    }

    private ArrayList<Object> column(int i) {
        ArrayList<Object> l = new ArrayList<>();
        IDataCursor c = getCursor();
        for (boolean ok = c.first(); ok; ok = c.next()) l.add(i == 0 ? c.getKey() : c.getValue());
        return l;
    }

    public String[] getValueKeys() {
        return column(0).toArray(new String[0]);
    }

    public Enumeration keys() {
        return java.util.Collections.enumeration(column(0));
    }

    public Enumeration elements() {
        return java.util.Collections.enumeration(column(1));
    }

    public void setSortKey(String key) {
        sortKey = key;
    }

    public String getSortValue() {
        return sortKey == null ? null : getString(sortKey);
    }

    public Object clone() {
        Values v = new Values();
        v.copyFrom(this);
        v.sortKey = sortKey;
        return v;
    }

    public String toString() {
        return data.toString();
    }
}
