// Replacement of the host server's utility library (Table: rows under column names), written for this project's callers; not the original.
package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.coder.Codable;
import java.io.Serializable;
import java.util.Vector;

public class Table implements Codable, Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public String[] cols;
    public String[] sizes;
    public Vector<Object> rows = new Vector<>();

    private Table() {
    }

    public Table(String[] cols) {
        this(null, cols);
    }

    public Table(String name, String[] cols) {
        this(name, cols, null);
    }

    public Table(String name, String[] cols, String[] sizes) {
        this.name = name;
        this.cols = cols;
        this.sizes = sizes;
    }

    public String[] getColumnNames() {
        return cols;
    }

    public int getRowCount() {
        return rows.size();
    }

    private Object[] toRow(IData d) {
        Object[] r = new Object[cols.length];
        IDataCursor c = d.getCursor();
        for (int i = 0; i < cols.length; i++) r[i] = c.first(cols[i]) ? c.getValue() : null;
        return r;
    }

    public Values getRow(int i) {
        Object[] r = (Object[]) rows.elementAt(i);
        Values v = new Values();
        for (int j = 0; j < cols.length; j++) v.put(cols[j], r == null || j >= r.length ? null : r[j]);
        return v;
    }

    public Values[] getValues() {
        Values[] v = new Values[rows.size()];
        for (int i = 0; i < v.length; i++) v[i] = getRow(i);
        return v;
    }

    public void addRow(Object[] row) {
        rows.addElement(row);
    }

    public void addRow(Values v) {
        rows.addElement(toRow(v));
    }

    public void insertRow(int i, Values v) {
        rows.insertElementAt(toRow(v), i);
    }

    public void updateRow(int i, Values v) {
        rows.setElementAt(toRow(v), i);
    }

    public void deleteRow(int i) {
        rows.removeElementAt(i);
    }

    public void setRows(Values[] v) {
        putItems(v);
    }

    public void putItems(IData[] items) {
        rows.clear();
        if (items != null) for (IData d : items) rows.addElement(toRow(d));
    }

    public String[] getValueKeys() {
        return new String[] {"name", "cols", "sizes", "rows"};
    }

    public Object getValue(String key) {
        switch (key) {
            case "name": return name;
            case "cols": return cols;
            case "sizes": return sizes;
            case "rows": return rows.toArray(new Object[0][]);
            default: return null;
        }
    }

    public void setValue(String key, Object value) {
        switch (key) {
            case "name": name = (String) value; break;
            case "cols": cols = (String[]) value; break;
            case "sizes": sizes = (String[]) value; break;
            case "rows":
                rows.clear();
                if (value != null) for (Object r : (Object[]) value) rows.addElement(r);
                break;
            default:
        }
    }

    public String toString() {
        return "Table " + name + java.util.Arrays.toString(cols) + " rows=" + rows.size();
    }
}
