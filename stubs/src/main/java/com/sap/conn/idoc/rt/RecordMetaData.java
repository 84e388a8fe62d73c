// Replacement of the IDoc library's record metadata (fields with type, offset and length), written for this project's callers.
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocDatatype;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocRecordMetaData;
import java.util.ArrayList;
import java.util.List;

public class RecordMetaData implements IDocRecordMetaData {
    private final String name;
    private final List<String[]> fields = new ArrayList<>(); // name, ddic type, description
    private final List<int[]> pos = new ArrayList<>();       // offset, length
    private final List<List<String[]>> values = new ArrayList<>();
    private int length;

    public RecordMetaData(String name) { this.name = name; }

    public void addField(String field, String ddicType, int len, String description) {
        fields.add(new String[] {field, ddicType, description});
        pos.add(new int[] {length, len});
        values.add(new ArrayList<>());
        length += len;
    }

    public void addValue(String value, String description) { values.get(values.size() - 1).add(new String[] {value, description}); }

    public String getName() { return name; }
    public int getNumFields() { return fields.size(); }
    public int getRecordLength() { return length; }
    public String getName(int i) { return fields.get(i)[0]; }
    public int getOffset(int i) { return pos.get(i)[0]; }
    public int getLength(int i) { return pos.get(i)[1]; }
    public String getDescription(int i) { return fields.get(i)[2]; }
    public String getDataTypeName(int i) { return fields.get(i)[1]; }

    public IDocDatatype getDatatype(int i) {
        switch (getDataTypeName(i)) {
            case "DATS": return IDocDatatype.DATE;
            case "TIMS": return IDocDatatype.TIME;
            case "INT4": return IDocDatatype.INTEGER;
            case "DEC": return IDocDatatype.DECIMAL;
            case "RAW": return IDocDatatype.BINARY;
            default: return IDocDatatype.STRING;
        }
    }

    public int indexOf(String field) throws IDocFieldNotFoundException {
        int i = indexOf0(field);
        if (i >= 0) return i;
        throw new IDocFieldNotFoundException(null, field, "Field " + field + " not found in " + name);
    }

    /** Index of a field, or -1. */
    public int indexOf0(String field) {
        for (int i = 0; i < fields.size(); i++) if (fields.get(i)[0].equals(field)) return i;
        return -1;
    }

    public IDocDatatype getDatatype(String field) throws IDocFieldNotFoundException { return getDatatype(indexOf(field)); }
    public String getDataTypeName(String field) throws IDocFieldNotFoundException { return getDataTypeName(indexOf(field)); }
    public boolean isISOCode(String field) throws IDocFieldNotFoundException { return getName(indexOf(field)).endsWith("_ISO"); }
    public String[] getValues(String field) throws IDocFieldNotFoundException { return column(indexOf(field), 0); }
    public String[] getValueDescriptions(String field) throws IDocFieldNotFoundException { return column(indexOf(field), 1); }

    private String[] column(int i, int c) { return values.get(i).stream().map(v -> v[c]).toArray(String[]::new); }
}
