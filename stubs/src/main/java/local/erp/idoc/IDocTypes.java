// Stand-in for the ERP system's IDoc type dictionary: reads idoctypes.txt beside this class (written for this project).
package local.erp.idoc;

import com.sap.conn.idoc.rt.RecordMetaData;
import com.sap.conn.idoc.rt.SegmentMetaData;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class IDocTypes {
    private static final Map<String, RecordMetaData> RECORDS = new HashMap<>();
    private static final Map<String, SegmentMetaData> TYPES = new HashMap<>();

    static {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                IDocTypes.class.getResourceAsStream("idoctypes.txt"), StandardCharsets.UTF_8))) {
            RecordMetaData rec = null;
            SegmentMetaData[] path = new SegmentMetaData[10];
            for (String line; (line = r.readLine()) != null; ) {
                String[] t = line.trim().split("\\s+", 7);
                switch (t[0]) {
                    case "RECORD": RECORDS.put(t[1], rec = new RecordMetaData(t[1])); break;
                    case "IDOC":
                        path[0] = new SegmentMetaData(null, t[1], t[1], 1, 1, rest(line, 2));
                        TYPES.put(t[1], path[0]);
                        rec = path[0].record();
                        break;
                    case "SEG":
                        int l = Integer.parseInt(t[1]);
                        path[l] = new SegmentMetaData(path[l - 1], t[2], t[3], Long.parseLong(t[4]), Long.parseLong(t[5]), rest(line, 6));
                        rec = path[l].record();
                        break;
                    case "F": rec.addField(t[1], t[2], Integer.parseInt(t[3]), rest(line, 4)); break;
                    case "V": rec.addValue(t[1], rest(line, 2)); break;
                    default:
                }
            }
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static String rest(String line, int skip) {
        String[] t = line.trim().split("\\s+", skip + 1);
        return t.length > skip ? t[skip] : "";
    }

    private IDocTypes() {}

    /** The root of an IDoc type's segment tree, or null for an unknown type. */
    public static SegmentMetaData root(String idocType) { return idocType == null ? null : TYPES.get(idocType.trim()); }

    /** A segment of any IDoc type by its type or definition, or null. */
    public static SegmentMetaData segment(String name) {
        for (SegmentMetaData t : TYPES.values()) {
            SegmentMetaData s = t.find(name);
            if (s != null) return s;
        }
        return null;
    }

    /** A flat record such as the control record EDI_DC40. */
    public static RecordMetaData record(String name) { return RECORDS.get(name); }
}
