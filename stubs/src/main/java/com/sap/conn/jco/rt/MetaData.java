// Replacement of the connector library's list and record metadata (one class for both), written for this project's callers.
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoExtendedFieldMetaData;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoRuntimeException;
import java.util.ArrayList;
import java.util.List;

public class MetaData implements JCoListMetaData, JCoRecordMetaData {
    static final String[] TYPES = new String[100];
    static {
        String[] t = {"CHAR", "DATE", "BCD", "TIME", "BYTE", null, "NUM", "FLOAT", "INT", "INT2", "INT1"};
        System.arraycopy(t, 0, TYPES, 0, t.length);
        TYPES[TYPE_STRUCTURE] = "STRUCTURE";
        TYPES[TYPE_STRING] = "STRING";
        TYPES[TYPE_XSTRING] = "XSTRING";
        TYPES[TYPE_TABLE] = "TABLE";
    }

    static final class F {
        String name, desc, def, ref;
        int type, len, off, ulen, uoff, dec, flags;
        MetaData rec;
    }

    private final String name;
    final List<F> fields = new ArrayList<>();
    private int recLen = -1, uRecLen = -1;
    private boolean locked;

    public MetaData(String name) { this.name = name; }

    /** Type code of a type name as getTypeAsString gives it, -1 if unknown. */
    public static int typeOf(String typeName) {
        for (int i = 0; i < TYPES.length; i++) if (typeName.equals(TYPES[i])) return i;
        return -1;
    }

    private F add(String name, int type, int len, int ulen, int flags, MetaData rec) {
        if (locked) throw new JCoRuntimeException(121, "JCO_ERROR_ILLEGAL_STATE", "Metadata " + this.name + " is locked");
        if (indexOf(name) >= 0) throw new JCoRuntimeException(121, "JCO_ERROR_ILLEGAL_ARGUMENT", "Duplicate field " + name + " in " + this.name);
        F f = new F();
        f.name = name;
        f.type = type;
        f.len = len;
        f.ulen = ulen;
        f.flags = flags;
        f.rec = rec;
        fields.add(f);
        return f;
    }

    public void add(String name, int type, int byteLength, int unicodeByteLength, int flags) {
        add(name, type, byteLength, unicodeByteLength, flags, null);
    }

    public void add(String name, int type, com.sap.conn.jco.JCoRecordMetaData record, int flags) {
        MetaData r = (MetaData) record;
        add(name, type, r.getRecordLength(), r.uRecLen(), flags, r);
    }

    /** Adds a list parameter with the declared default value and DDIC reference (as the ERP dictionary gives it). */
    public void add(String name, int type, int byteLength, int unicodeByteLength, int decimals, int flags, String def, String ref, com.sap.conn.jco.JCoRecordMetaData record) {
        F f = add(name, type, byteLength, unicodeByteLength, flags, (MetaData) record);
        f.dec = decimals;
        f.def = def;
        f.ref = ref;
    }

    public void add(String name, int type, int byteLength, int byteOffset, int unicodeByteLength, int unicodeByteOffset) {
        add(name, type, byteLength, byteOffset, unicodeByteLength, unicodeByteOffset, 0, null, null, null);
    }

    /**
     * The extended field metadata argument is dropped here, while the library keeps it with the
     * field.
     */
    public void add(String name, int type, int byteLength, int byteOffset, int unicodeByteLength, int unicodeByteOffset,
                    int decimals, String description, com.sap.conn.jco.JCoRecordMetaData record, JCoExtendedFieldMetaData extended) {
        F f = add(name, type, byteLength, unicodeByteLength, 0, (MetaData) record);
        f.off = byteOffset;
        f.uoff = unicodeByteOffset;
        f.dec = decimals;
        f.desc = description;
    }

    public void setRecordLength(int byteLength, int unicodeByteLength) {
        recLen = byteLength;
        uRecLen = unicodeByteLength;
    }

    public int getRecordLength() {
        if (recLen >= 0) return recLen;
        int n = 0;
        for (F f : fields) n = Math.max(n, f.off + f.len);
        return n;
    }

    int uRecLen() {
        if (uRecLen >= 0) return uRecLen;
        int n = 0;
        for (F f : fields) n = Math.max(n, f.uoff + f.ulen);
        return n;
    }

    F f(int i) {
        if (i < 0 || i >= fields.size())
            throw new JCoRuntimeException(127, "JCO_ERROR_FIELD_NOT_FOUND", "Field index " + i + " out of range in " + name);
        return fields.get(i);
    }

    int index(String field) {
        int i = indexOf(field);
        if (i < 0) throw new JCoRuntimeException(127, "JCO_ERROR_FIELD_NOT_FOUND", "Field " + field + " not a member of " + name);
        return i;
    }

    public String getName() { return name; }
    public int getFieldCount() { return fields.size(); }
    public String getName(int i) { return f(i).name; }
    public int getType(int i) { return f(i).type; }
    public int getType(String field) { return f(index(field)).type; }
    public String getTypeAsString(int i) { return TYPES[f(i).type]; }
    public int getLength(int i) { return f(i).type == TYPE_STRING || f(i).type == TYPE_XSTRING ? 0 : f(i).len; }
    public int getByteLength(int i) { return f(i).len; }
    public int getByteOffset(int i) { return f(i).off; }
    public int getUnicodeByteOffset(int i) { return f(i).uoff; }
    public int getDecimals(int i) { return f(i).dec; }
    public String getDescription(int i) { return f(i).desc; }
    public String getDefault(int i) { return f(i).def; }
    public String getRecordFieldName(int i) { return f(i).ref; }
    public JCoRecordMetaData getRecordMetaData(int i) { return f(i).rec; }
    public String getRecordTypeName(int i) { return f(i).rec == null ? null : f(i).rec.name; }
    public boolean hasField(String field) { return indexOf(field) >= 0; }
    public boolean isStructure(int i) { return f(i).type == TYPE_STRUCTURE; }
    public boolean isTable(int i) { return f(i).type == TYPE_TABLE; }
    public boolean isStructure(String field) { return isStructure(index(field)); }
    public boolean isTable(String field) { return isTable(index(field)); }
    public boolean isOptional(int i) { return (f(i).flags & 1) != 0; }
    public boolean isOptional(String field) { return isOptional(index(field)); }
    public boolean isImport(int i) { return (f(i).flags & 2) != 0; }
    public boolean isExport(int i) { return (f(i).flags & 4) != 0; }
    public boolean isChanging(int i) { return (f(i).flags & 8) != 0; }
    public void lock() { locked = true; }

    public int indexOf(String field) {
        for (int i = 0; i < fields.size(); i++) if (fields.get(i).name.equals(field)) return i;
        return -1;
    }

    public String toString() { return name + fields.stream().map(f -> f.name + ":" + TYPES[f.type]).toList(); }
}
