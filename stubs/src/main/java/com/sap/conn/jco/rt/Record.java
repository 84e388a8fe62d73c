// Replacement of the connector library's records (structures, tables, parameter lists), written for this project's callers.
package com.sap.conn.jco.rt;

import static com.sap.conn.jco.JCoMetaData.*;

import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoRequest;
import com.sap.conn.jco.JCoRuntimeException;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.JCoListMetaData;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Values are kept by type: String (CHAR, NUM, STRING, DATE as yyyyMMdd, TIME as HHmmss), BigDecimal (BCD),
 *  Integer, Double, byte[] (BYTE, XSTRING), Structure, Table. */
public abstract class Record implements JCoRecord {
    final MetaData md;
    Object[] v;

    Record(MetaData md) {
        this.md = md;
    }

    Object[] newRow() {
        Object[] r = new Object[md.getFieldCount()];
        for (int i = 0; i < r.length; i++) r[i] = initial(md.f(i));
        return r;
    }

    private static Object initial(MetaData.F f) {
        switch (f.type) {
            case TYPE_NUM: return "0".repeat(f.len);
            case TYPE_DATE: return "00000000";
            case TYPE_TIME: return "000000";
            case TYPE_BCD: return BigDecimal.ZERO.setScale(f.dec);
            case TYPE_INT: case TYPE_INT1: case TYPE_INT2: return 0;
            case TYPE_FLOAT: return 0.0;
            case TYPE_BYTE: return new byte[f.len];
            case TYPE_XSTRING: return new byte[0];
            case TYPE_STRUCTURE: return new Structure(f.rec);
            case TYPE_TABLE: return new Table(f.rec);
            default: return "";
        }
    }

    Object[] row() {
        if (v == null) throw new JCoRuntimeException(121, "JCO_ERROR_ILLEGAL_STATE", "No current row in table " + md.getName());
        return v;
    }

    static JCoRuntimeException conversion(MetaData.F f, Object value, String why) {
        return new JCoRuntimeException(122, "JCO_ERROR_CONVERSION",
            "Cannot convert value '" + value + "' to field " + f.name + " of type " + MetaData.TYPES[f.type] + ": " + why);
    }

    public JCoMetaData getMetaData() { return md; }
    public int getFieldCount() { return md.getFieldCount(); }

    public Object getValue(int i) {
        MetaData.F f = md.f(i);
        Object o = row()[i];
        switch (f.type) {
            case TYPE_CHAR: return ((String) o).stripTrailing();
            case TYPE_DATE: return "00000000".equals(o) ? null : parse("yyyyMMdd", (String) o);
            case TYPE_TIME: return parse("HHmmss", (String) o);
            default: return o;
        }
    }

    private static Date parse(String fmt, String s) {
        try { return new SimpleDateFormat(fmt).parse(s); } catch (Exception e) { return null; }
    }

    public String getString(int i) {
        MetaData.F f = md.f(i);
        Object o = row()[i];
        switch (f.type) {
            case TYPE_CHAR: return ((String) o).stripTrailing();
            case TYPE_DATE: { String s = (String) o; return s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6); }
            case TYPE_TIME: { String s = (String) o; return s.substring(0, 2) + ":" + s.substring(2, 4) + ":" + s.substring(4); }
            case TYPE_BCD: return ((BigDecimal) o).toPlainString();
            case TYPE_BYTE: case TYPE_XSTRING: return com.sap.conn.jco.util.Codecs.Hex.encode((byte[]) o);
            default: return String.valueOf(o);
        }
    }

    public int getInt(int i) {
        Object o = row()[i];
        if (o instanceof Number) return ((Number) o).intValue();
        String s = getString(i).trim();
        try { return s.isEmpty() ? 0 : new BigDecimal(s).intValueExact(); }
        catch (Exception e) { throw conversion(md.f(i), s, "not an integer"); }
    }

    public char getChar(int i) {
        String s = getString(i);
        return s.isEmpty() ? ' ' : s.charAt(0);
    }

    public byte[] getByteArray(int i) {
        Object o = row()[i];
        return o instanceof byte[] ? (byte[]) o : getString(i).getBytes(StandardCharsets.UTF_8);
    }

    public JCoStructure getStructure(int i) {
        Object o = row()[i];
        if (!(o instanceof Structure)) throw conversion(md.f(i), o, "not a structure");
        return (Structure) o;
    }

    public JCoTable getTable(int i) {
        Object o = row()[i];
        if (!(o instanceof Table)) throw conversion(md.f(i), o, "not a table");
        return (Table) o;
    }

    public void setValue(int i, Object value) {
        MetaData.F f = md.f(i);
        row()[i] = convert(f, value);
    }

    private static Object convert(MetaData.F f, Object value) {
        if (value == null) return initial(f);
        if (value instanceof char[]) value = new String((char[]) value);
        String s = value instanceof byte[] ? null : value instanceof Date ? null : value.toString();
        try {
            switch (f.type) {
                case TYPE_CHAR:
                    return s.length() > f.len ? s.substring(0, f.len) : s;
                case TYPE_STRING:
                    return s;
                case TYPE_NUM: {
                    String t = s.trim();
                    if (!t.chars().allMatch(Character::isDigit)) throw conversion(f, value, "not numeric");
                    t = t.replaceFirst("^0+(?=.)", "");
                    if (t.length() > f.len) throw conversion(f, value, "longer than " + f.len + " digits");
                    return "0".repeat(f.len - t.length()) + t;
                }
                case TYPE_DATE: return dateTime(f, value, "yyyyMMdd", 8);
                case TYPE_TIME: return dateTime(f, value, "HHmmss", 6);
                case TYPE_BCD: {
                    BigDecimal d = s.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(s.trim());
                    d = d.setScale(f.dec, java.math.RoundingMode.HALF_UP);
                    if (d.precision() - d.scale() > 2 * f.len - 1 - f.dec) throw conversion(f, value, "too many digits");
                    return d;
                }
                case TYPE_INT: case TYPE_INT1: case TYPE_INT2: {
                    long n = value instanceof Number ? ((Number) value).longValue() : s.trim().isEmpty() ? 0 : new BigDecimal(s.trim()).longValueExact();
                    long max = f.type == TYPE_INT ? Integer.MAX_VALUE : f.type == TYPE_INT2 ? Short.MAX_VALUE : 255;
                    long min = f.type == TYPE_INT ? Integer.MIN_VALUE : f.type == TYPE_INT2 ? Short.MIN_VALUE : 0;
                    if (n > max || n < min) throw conversion(f, value, "out of range");
                    return (int) n;
                }
                case TYPE_FLOAT: return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(s.trim());
                case TYPE_BYTE: case TYPE_XSTRING: {
                    byte[] b = value instanceof byte[] ? (byte[]) value : com.sap.conn.jco.util.Codecs.Hex.decode(s.trim());
                    if (f.type == TYPE_XSTRING) return b.clone();
                    if (b.length > f.len) throw conversion(f, value, "longer than " + f.len + " bytes");
                    return Arrays.copyOf(b, f.len);
                }
                case TYPE_STRUCTURE: case TYPE_TABLE: {
                    if (!(value instanceof Record) || ((Record) value).md != f.rec) throw conversion(f, value, "not a record of " + f.rec.getName());
                    Record r = f.type == TYPE_TABLE ? new Table(f.rec) : new Structure(f.rec);
                    r.copyFrom((Record) value);
                    return r;
                }
                default: throw conversion(f, value, "unsupported type");
            }
        } catch (JCoRuntimeException e) {
            throw e;
        } catch (RuntimeException e) {
            throw conversion(f, value, e.toString());
        }
    }

    private static String dateTime(MetaData.F f, Object value, String fmt, int n) {
        if (value instanceof Date) return new SimpleDateFormat(fmt).format((Date) value);
        String t = value.toString().trim().replace("-", "").replace(":", "");
        if (t.isEmpty()) return "0".repeat(n);
        if (t.length() != n || !t.chars().allMatch(Character::isDigit)) throw conversion(f, value, "expected " + fmt);
        return t;
    }

    /** Copies all values (deeply) from a record with the same metadata; tables copy all rows. */
    void copyFrom(Record src) {
        for (int i = 0; i < src.getFieldCount(); i++) row()[i] = copy(src.row()[i]);
    }

    static Object copy(Object o) {
        if (o instanceof byte[]) return ((byte[]) o).clone();
        if (o instanceof Record) {
            Record r = o instanceof Table ? new Table(((Record) o).md) : new Structure(((Record) o).md);
            r.copyFrom((Record) o);
            return r;
        }
        return o;
    }

    /** Copies the values of the fields with the same names, converting by type (tables row by row). */
    public static void copyByName(JCoRecord from, JCoRecord to) {
        if (from == null || to == null) return;
        Record a = (Record) from, b = (Record) to;
        if (a instanceof Table) {
            Table ta = (Table) a, tb = (Table) b;
            tb.deleteAllRows();
            for (Object[] r : ta.rows) {
                tb.appendRow();
                copyFields(a.md, r, tb);
            }
            tb.firstRow();
            ta.firstRow();
        } else copyFields(a.md, a.row(), b);
    }

    private static void copyFields(MetaData amd, Object[] r, Record b) {
        for (int i = 0; i < amd.getFieldCount(); i++) {
            int j = b.md.indexOf(amd.getName(i));
            if (j < 0 || (b instanceof ParameterList && !((ParameterList) b).isActive(j))) continue;
            Object o = r[i];
            if (o instanceof Record && b.row()[j] instanceof Record) copyByName((Record) o, (Record) b.row()[j]);
            else if (!(o instanceof Record)) b.setValue(j, amd.getType(i) == TYPE_CHAR ? ((String) o).stripTrailing() : o);
        }
    }

    /** Length in bytes of the values as they travel (record length per row, strings by their length). */
    long size() {
        long n = 0;
        for (Object[] r : rows()) for (int i = 0; i < r.length; i++) {
            Object o = r[i];
            n += o instanceof Record ? ((Record) o).size() : o instanceof byte[] ? ((byte[]) o).length
                : md.f(i).type == TYPE_STRING ? o.toString().length() : md.f(i).len;
        }
        return n;
    }

    List<Object[]> rows() { return v == null ? List.of() : List.<Object[]>of(v); }

    public Object getValue(String n) { return getValue(md.index(n)); }
    public String getString(String n) { return getString(md.index(n)); }
    public JCoStructure getStructure(String n) { return getStructure(md.index(n)); }
    public JCoTable getTable(String n) { return getTable(md.index(n)); }
    public void setValue(String n, Object value) { setValue(md.index(n), value); }

    public String toString() {
        StringBuilder b = new StringBuilder(md.getName()).append('{');
        for (Object[] r : rows()) {
            Object[] keep = v;
            v = r;
            for (int i = 0; i < r.length; i++) b.append(i > 0 ? ", " : "").append(md.getName(i)).append('=').append(r[i] instanceof Record ? r[i] : getString(i));
            v = keep;
            b.append(';');
        }
        return b.append('}').toString();
    }

    public static final class Structure extends Record implements JCoStructure {
        public Structure(JCoRecordMetaData md) {
            super((MetaData) md);
            v = newRow();
        }

        public JCoRecordMetaData getRecordMetaData() { return md; }
    }

    public static final class Table extends Record implements JCoTable {
        final List<Object[]> rows = new ArrayList<>();
        private int row = -1;

        public Table(JCoRecordMetaData md) { super((MetaData) md); }

        public JCoRecordMetaData getRecordMetaData() { return md; }
        public int getNumRows() { return rows.size(); }
        public int getNumColumns() { return md.getFieldCount(); }

        void appendRow() { appendRows(1); }

        /** Appends n empty rows and positions the cursor on the first of them. */
        public void appendRows(int n) {
            for (int i = 0; i < n; i++) rows.add(newRow());
            if (n > 0) setRow(rows.size() - n);
        }

        public void deleteAllRows() {
            rows.clear();
            setRow(-1);
        }

        void setRow(int r) {
            row = r;
            v = r >= 0 && r < rows.size() ? rows.get(r) : null;
        }

        public void firstRow() { setRow(rows.isEmpty() ? -1 : 0); }

        public boolean nextRow() {
            if (row + 1 >= rows.size()) return false;
            setRow(row + 1);
            return true;
        }

        void copyFrom(Record src) {
            deleteAllRows();
            for (Object[] r : ((Table) src).rows) {
                appendRow();
                for (int i = 0; i < r.length; i++) v[i] = copy(r[i]);
            }
            firstRow();
        }

        List<Object[]> rows() { return rows; }
    }

    public static final class ParameterList extends Record implements JCoParameterList, JCoRequest {
        private final boolean[] inactive;

        public ParameterList(JCoListMetaData md) {
            super((MetaData) md);
            v = newRow();
            inactive = new boolean[v.length];
        }

        public JCoListMetaData getListMetaData() { return md; }
        public boolean isActive(int i) { return !inactive[i]; }
        public void setActive(int i, boolean active) { md.f(i); inactive[i] = !active; }
    }
}
