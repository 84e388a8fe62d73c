// Replacement of the IDoc library's record implementation (field values checked against their metadata), written for this project's callers.
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDatatype;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocRecord;
import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.IDocSyntaxException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HexFormat;

public abstract class Record implements IDocRecord {
    protected final RecordMetaData md;
    protected final String[] values;
    protected boolean valueCheck = true, typeCheck = true;

    protected Record(RecordMetaData md) {
        this.md = md;
        values = new String[md.getNumFields()];
        Arrays.fill(values, "");
    }

    protected int index(String name) throws IDocFieldNotFoundException {
        try {
            return md.indexOf(name);
        } catch (IDocFieldNotFoundException e) {
            throw new IDocFieldNotFoundException(this, name, e.getMessage());
        }
    }

    private IDocConversionException conv(int i, String what) {
        return new IDocConversionException(this, md.getName(i), md.getName() + "-" + md.getName(i) + ": " + what);
    }

    /** The problem of a value for field i, or null when it fits. */
    private String problem(int i, String v) {
        if (v.length() > md.getLength(i)) return "value '" + v + "' longer than " + md.getLength(i);
        if (!typeCheck || v.isBlank()) return null;
        String ddic = md.getDataTypeName(i);
        boolean ok = switch (ddic) {
            case "NUMC" -> v.chars().allMatch(Character::isDigit);
            case "DATS" -> v.matches("\\d{8}") && parse("yyyyMMdd", v) != null || v.equals("00000000");
            case "TIMS" -> v.matches("\\d{6}") && parse("HHmmss", v) != null;
            case "INT4" -> v.trim().matches("-?\\d+");
            case "DEC" -> v.trim().matches("-?\\d*\\.?\\d+");
            case "RAW" -> v.matches("[0-9A-Fa-f]*");
            default -> true;
        };
        return ok ? null : "value '" + v + "' is not of type " + ddic;
    }

    private static Date parse(String pattern, String v) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        try {
            return f.parse(v);
        } catch (Exception e) {
            return null;
        }
    }

    /** Stores a value without checks (used when reading received records). */
    protected void put(int i, String v) { values[i] = v == null ? "" : v; }

    public void checkFieldValue(int i) throws IDocSyntaxException {
        String p = problem(i, values[i]);
        if (p != null) throw new IDocSyntaxException(md.getName() + "-" + md.getName(i) + ": " + p);
    }

    public void checkFieldValues() throws IDocSyntaxException {
        for (int i = 0; i < values.length; i++) checkFieldValue(i);
    }

    public void disableFieldValueChecking() { valueCheck = false; }
    public void enableFieldValueChecking() { valueCheck = true; }
    public boolean isFieldValueCheckingEnabled() { return valueCheck; }
    public void disableFieldDatatypeChecking() { typeCheck = false; }
    public void enableFieldDatatypeChecking() { typeCheck = true; }
    public boolean isFieldDatatypeCheckingEnabled() { return typeCheck; }

    public String getName(int i) { return md.getName(i); }
    public int getNumFields() { return values.length; }
    public IDocRecordMetaData getRecordMetaData() { return md; }
    public String getString(int i) { return values[i]; }
    public String getString(String name) throws IDocFieldNotFoundException { return values[index(name)]; }

    public BigDecimal getBigDecimal(int i) throws IDocConversionException {
        try {
            return values[i].isBlank() ? BigDecimal.ZERO : new BigDecimal(values[i].trim());
        } catch (NumberFormatException e) {
            throw conv(i, "not a number: '" + values[i] + "'");
        }
    }

    public BigInteger getBigInteger(int i) throws IDocConversionException {
        try {
            return getBigDecimal(i).toBigIntegerExact();
        } catch (ArithmeticException e) {
            throw conv(i, "not an integer: '" + values[i] + "'");
        }
    }

    public long getLong(int i) throws IDocConversionException {
        try {
            return getBigInteger(i).longValueExact();
        } catch (ArithmeticException e) {
            throw conv(i, "out of range: '" + values[i] + "'");
        }
    }

    public int getInt(int i) throws IDocConversionException {
        long l = getLong(i);
        if (l != (int) l) throw conv(i, "out of range: '" + values[i] + "'");
        return (int) l;
    }

    public short getShort(int i) throws IDocConversionException {
        long l = getLong(i);
        if (l != (short) l) throw conv(i, "out of range: '" + values[i] + "'");
        return (short) l;
    }

    public double getDouble(int i) throws IDocConversionException { return getBigDecimal(i).doubleValue(); }
    public char getChar(int i) { return values[i].isEmpty() ? ' ' : values[i].charAt(0); }

    public byte[] getByteArray(int i) throws IDocConversionException {
        try {
            return md.getDatatype(i) == IDocDatatype.BINARY ? HexFormat.of().parseHex(values[i].trim()) : values[i].getBytes();
        } catch (IllegalArgumentException e) {
            throw conv(i, "not hexadecimal: '" + values[i] + "'");
        }
    }

    private Date date(int i, String pattern, int len) throws IDocConversionException {
        String v = values[i].trim();
        if (v.isEmpty() || v.chars().allMatch(c -> c == '0')) return null;
        Date d = v.length() == len ? parse(pattern, v) : null;
        if (d == null) throw conv(i, "not a " + (len == 8 ? "date" : "time") + ": '" + v + "'");
        return d;
    }

    public Date getDate(int i) throws IDocConversionException { return date(i, "yyyyMMdd", 8); }
    public Date getTime(int i) throws IDocConversionException { return date(i, "HHmmss", 6); }

    public Object getValue(int i) throws IDocConversionException {
        return switch (md.getDatatype(i)) {
            case DATE -> getDate(i);
            case TIME -> getTime(i);
            case INTEGER -> getInt(i);
            case DECIMAL -> getBigDecimal(i);
            case BINARY -> getByteArray(i);
            default -> values[i];
        };
    }

    public BigDecimal getBigDecimal(String n) throws IDocFieldNotFoundException, IDocConversionException { return getBigDecimal(index(n)); }
    public BigInteger getBigInteger(String n) throws IDocFieldNotFoundException, IDocConversionException { return getBigInteger(index(n)); }
    public byte[] getByteArray(String n) throws IDocFieldNotFoundException, IDocConversionException { return getByteArray(index(n)); }
    public char getChar(String n) throws IDocFieldNotFoundException { return getChar(index(n)); }
    public Date getDate(String n) throws IDocFieldNotFoundException, IDocConversionException { return getDate(index(n)); }
    public double getDouble(String n) throws IDocFieldNotFoundException, IDocConversionException { return getDouble(index(n)); }
    public int getInt(String n) throws IDocFieldNotFoundException, IDocConversionException { return getInt(index(n)); }
    public long getLong(String n) throws IDocFieldNotFoundException, IDocConversionException { return getLong(index(n)); }
    public short getShort(String n) throws IDocFieldNotFoundException, IDocConversionException { return getShort(index(n)); }
    public Date getTime(String n) throws IDocFieldNotFoundException, IDocConversionException { return getTime(index(n)); }
    public Object getValue(String n) throws IDocFieldNotFoundException, IDocConversionException { return getValue(index(n)); }

    public void setValue(int i, String v) throws IDocConversionException {
        v = v == null ? "" : v;
        String p = valueCheck ? problem(i, v) : null;
        if (p != null) throw conv(i, p);
        values[i] = v;
    }

    public void setValue(int i, Object v) throws IDocConversionException {
        if (v instanceof Date d) {
            IDocDatatype t = md.getDatatype(i);
            if (t != IDocDatatype.DATE && t != IDocDatatype.TIME && typeCheck) throw conv(i, "a date does not fit type " + md.getDataTypeName(i));
            setValue(i, new SimpleDateFormat(t == IDocDatatype.TIME ? "HHmmss" : "yyyyMMdd").format(d));
        } else if (v instanceof byte[] b) setValue(i, b);
        else if (v instanceof BigDecimal b) setValue(i, b.toPlainString());
        else setValue(i, v == null ? "" : v.toString());
    }

    public void setValue(int i, byte[] v) throws IDocConversionException {
        if (md.getDatatype(i) == IDocDatatype.BINARY) setValue(i, HexFormat.of().withUpperCase().formatHex(v));
        else if (typeCheck) throw conv(i, "binary value does not fit type " + md.getDataTypeName(i));
        else setValue(i, new String(v));
    }

    public void setValue(int i, char v) throws IDocConversionException { setValue(i, String.valueOf(v)); }
    public void setValue(int i, double v) throws IDocConversionException { setValue(i, BigDecimal.valueOf(v).toPlainString()); }
    public void setValue(int i, int v) throws IDocConversionException { setValue(i, String.valueOf(v)); }
    public void setValue(int i, long v) throws IDocConversionException { setValue(i, String.valueOf(v)); }
    public void setValue(int i, short v) throws IDocConversionException { setValue(i, String.valueOf(v)); }
    public void setValue(String n, byte[] v) throws IDocFieldNotFoundException, IDocConversionException { setValue(index(n), v); }
    public void setValue(String n, char v) throws IDocFieldNotFoundException, IDocConversionException { setValue(index(n), v); }
    public void setValue(String n, double v) throws IDocFieldNotFoundException, IDocConversionException { setValue(index(n), v); }
    public void setValue(String n, int v) throws IDocFieldNotFoundException, IDocConversionException { setValue(index(n), v); }
    public void setValue(String n, long v) throws IDocFieldNotFoundException, IDocConversionException { setValue(index(n), v); }
    public void setValue(String n, Object v) throws IDocFieldNotFoundException, IDocConversionException { setValue(index(n), v); }
    public void setValue(String n, short v) throws IDocFieldNotFoundException, IDocConversionException { setValue(index(n), v); }
    public void setValue(String n, String v) throws IDocFieldNotFoundException, IDocConversionException { setValue(index(n), v); }
}
