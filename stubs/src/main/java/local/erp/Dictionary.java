// Stand-in for the ERP system's data dictionary, read from local/erp/dictionary.txt (its first line describes the format).
package local.erp;

import com.sap.conn.idoc.rt.RecordMetaData;
import com.sap.conn.idoc.rt.SegmentMetaData;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.rt.Function;
import com.sap.conn.jco.rt.MetaData;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import local.erp.idoc.IDocTypes;

public final class Dictionary {
    private static Dictionary instance;

    final Map<String, String> system = new HashMap<>();
    final Map<String, String[]> structs = new HashMap<>(), functions = new LinkedHashMap<>();
    final Map<String, String> texts = new HashMap<>();
    /** The object, key, event, method and ale lines, split into words. */
    final List<String[]> objects = new ArrayList<>();
    private final Map<String, MetaData> records = new HashMap<>();
    private final Map<String, Integer> uLengths = new HashMap<>();
    private final Map<String, JCoFunctionTemplate> templates = new HashMap<>();

    public static synchronized Dictionary get() {
        if (instance == null) instance = new Dictionary();
        return instance;
    }

    private Dictionary() {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                Dictionary.class.getResourceAsStream("dictionary.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) continue;
                int h = line.indexOf(" # ");
                String[] w = (h < 0 ? line : line.substring(0, h)).trim().split("\\s+");
                switch (w[0]) {
                    case "system": for (int i = 1; i < w.length; i++) system.put(w[i].split("=")[0], w[i].split("=", 2)[1]); break;
                    case "struct": structs.put(w[1], w); break;
                    case "function":
                        functions.put(w[1], w);
                        texts.put(w[1], h < 0 ? "" : line.substring(h + 3).trim());
                        break;
                    default: objects.add(w);
                }
            }
        } catch (java.io.IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Type, byte length, unicode byte length, decimals of "TYPE[:LEN[:DEC]]" at p[at]; the record in rec[0]. */
    private int[] type(String[] p, int at, MetaData[] rec) {
        String t = p[at];
        boolean table = t.endsWith("[]");
        if (table) t = t.substring(0, t.length() - 2);
        int dash = t.indexOf('-');
        if (dash > 0 && structs.containsKey(t.substring(0, dash)))
            for (String f : structs.get(t.substring(0, dash))) if (f.startsWith(t.substring(dash + 1) + ":")) return type(f.split(":"), 1, rec);
        int type = MetaData.typeOf(t);
        if (type < 0 || table) {
            rec[0] = (MetaData) structure(t);
            if (rec[0] == null) throw new IllegalStateException("dictionary: unknown type " + t);
            return table ? new int[] {JCoMetaData.TYPE_TABLE, 8, 8, 0} : new int[] {JCoMetaData.TYPE_STRUCTURE, rec[0].getRecordLength(), uLengths.get(t), 0};
        }
        int len = p.length > at + 1 ? Integer.parseInt(p[at + 1]) : switch (type) {
            case JCoMetaData.TYPE_DATE, JCoMetaData.TYPE_FLOAT, JCoMetaData.TYPE_STRING, JCoMetaData.TYPE_XSTRING -> 8;
            case JCoMetaData.TYPE_TIME -> 6;
            case JCoMetaData.TYPE_INT -> 4;
            case JCoMetaData.TYPE_INT2 -> 2;
            default -> 1;
        };
        boolean chars = type == JCoMetaData.TYPE_CHAR || type == JCoMetaData.TYPE_NUM || type == JCoMetaData.TYPE_DATE || type == JCoMetaData.TYPE_TIME;
        return new int[] {type, len, chars ? 2 * len : len, p.length > at + 2 ? Integer.parseInt(p[at + 2]) : 0};
    }

    public synchronized JCoRecordMetaData structure(String name) {
        MetaData md = records.get(name);
        String[] w = structs.get(name);
        if (md != null) return md;
        if (w == null) return segment(name);
        md = new MetaData(name);
        int off = 0, uoff = 0;
        for (int i = 2; i < w.length; i++) {
            if (w[i].startsWith("-")) {
                for (int n = Integer.parseInt(w[i].substring(1)); n > 0; n--, off++, uoff += 2)
                    md.add("FILL" + md.getFieldCount(), JCoMetaData.TYPE_CHAR, 1, off, 2, uoff);
                continue;
            }
            String[] p = w[i].split(":");
            MetaData[] rec = new MetaData[1];
            int[] t = type(p, 1, rec);
            md.add(p[0], t[0], t[1], off, t[2], uoff, t[3], null, rec[0], null);
            off += t[1];
            uoff += t[2];
        }
        md.setRecordLength(off, uoff);
        md.lock();
        records.put(name, md);
        uLengths.put(name, uoff);
        return md;
    }

    // an IDoc segment of the IDoc dictionary (by segment type or definition) as a structure of character fields
    private JCoRecordMetaData segment(String name) {
        SegmentMetaData s = IDocTypes.segment(name);
        if (s == null) return null;
        RecordMetaData r = s.record();
        MetaData md = new MetaData(name);
        for (int i = 0; i < r.getNumFields(); i++)
            md.add(r.getName(i), JCoMetaData.TYPE_CHAR, r.getLength(i), r.getOffset(i), 2 * r.getLength(i), 2 * r.getOffset(i));
        md.setRecordLength(r.getRecordLength(), 2 * r.getRecordLength());
        md.lock();
        records.put(name, md);
        return md;
    }

    public synchronized JCoFunctionTemplate function(String name) {
        JCoFunctionTemplate ft = templates.get(name);
        String[] w = functions.get(name);
        if (ft != null || w == null) return ft;
        MetaData[] lists = {new MetaData("INPUT"), new MetaData("OUTPUT"), new MetaData("CHANGING"), new MetaData("TABLES")};
        List<AbapException> exceptions = new ArrayList<>();
        for (int i = 3; i < w.length; i++) {
            String s = w[i], def = null;
            int eq = s.indexOf('=');
            if (eq > 0) {
                def = s.substring(eq + 1);
                s = s.substring(0, eq);
            }
            boolean optional = s.endsWith("?");
            String[] p = (optional ? s.substring(0, s.length() - 1) : s).split(":");
            if (p[0].equals("X")) {
                exceptions.add(new AbapException(p[1]));
                continue;
            }
            int k = "IECT".indexOf(p[0]);
            MetaData[] rec = new MetaData[1];
            int[] t = type(p, 2, rec);
            if (k == 3) t = new int[] {JCoMetaData.TYPE_TABLE, rec[0].getRecordLength(), uLengths.get(rec[0].getName()), 0};
            lists[k].add(p[1], t[0], t[1], t[2], t[3], (optional ? 1 : 0) | (k == 3 ? 0 : 2 << k), def, p[2].indexOf('-') > 0 ? p[2] : null, rec[0]);
        }
        for (MetaData l : lists) l.lock();
        ft = new Function.Template(name, empty(lists[0]), empty(lists[1]), empty(lists[2]), empty(lists[3]), exceptions.toArray(new AbapException[0]));
        templates.put(name, ft);
        return ft;
    }

    private static MetaData empty(MetaData l) { return l.getFieldCount() == 0 ? null : l; }
}
