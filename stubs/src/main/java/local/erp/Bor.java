// Stand-in for the ERP system's business object repository, ALE interfaces, event receiver couplings and events,
// computed from the object lines of the dictionary and the stand-in's state.
package local.erp;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.JCoTable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Bor {
    private Bor() {}

    private static List<String[]> lines(String kind, String type) {
        List<String[]> r = new ArrayList<>();
        for (String[] w : Dictionary.get().objects) if (w[0].equals(kind) && (type == null || w[1].equals(type))) r.add(w);
        return r;
    }

    private static String[] object(String type) {
        List<String[]> o = lines("object", type);
        return o.isEmpty() ? null : o.get(0);
    }

    private static String superType(String type) {
        String[] o = object(type);
        return o == null || o.length < 4 ? "" : o[3];
    }

    private static boolean matches(String v, String pattern) {
        return pattern.isEmpty() || pattern.equals("*") || v.matches(pattern.replace("*", ".*"));
    }

    private static void row(JCoTable t, Object... nameValues) {
        t.appendRows(1);
        for (int i = 0; i < nameValues.length; i += 2) t.setValue((String) nameValues[i], nameValues[i + 1]);
    }

    static void objectTypes(String pattern, JCoTable t) {
        for (String[] o : lines("object", null))
            if (matches(o[1], pattern)) row(t, "OBJTYPE", o[1], "OBJNAME", o[2], "SUPERTYPE", superType(o[1]));
    }

    static void superTypes(String type, JCoTable t) throws AbapException {
        if (object(type) == null) throw new AbapException("OBJTYPE_NOT_FOUND", "Object type " + type + " does not exist");
        int depth = 0;
        for (String s = superType(type); !s.isEmpty(); s = superType(s)) row(t, "OBJTYPE", type, "REFTYPE", s, "DEPTH", ++depth);
    }

    static void subTypes(String type, JCoTable t) throws AbapException {
        if (object(type) == null) throw new AbapException("OBJTYPE_NOT_FOUND", "Object type " + type + " does not exist");
        subTypes(type, t, 1);
    }

    private static void subTypes(String type, JCoTable t, int depth) {
        for (String[] o : lines("object", null))
            if (superType(o[1]).equals(type)) {
                row(t, "OBJTYPE", o[1], "REFTYPE", type, "DEPTH", depth);
                subTypes(o[1], t, depth + 1);
            }
    }

    /** ORDER_HEADER_IN -> OrderHeaderIn, the external name of a BAPI parameter. */
    private static String external(String name) {
        StringBuilder b = new StringBuilder();
        for (String p : name.toLowerCase().split("_")) if (!p.isEmpty()) b.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1));
        return b.toString();
    }

    static void objectTypeInfo(String type, JCoFunction f) {
        JCoParameterList ex = f.getExportParameterList();
        JCoRecord r = ex.getStructure("RETURN");
        if (object(type) == null) {
            r.setValue("CODE", "0001");
            r.setValue("MESSAGE", "Object type " + type + " does not exist");
            return;
        }
        r.setValue("CODE", "0000");
        JCoRecord b = ex.getStructure("BASEDATA");
        b.setValue("OBJTYPE", type);
        b.setValue("OBJNAME", object(type)[2]);
        b.setValue("MODOBJTYPE", type);
        b.setValue("SUPERTYPE", superType(type));
        JCoTable verbs = f.getTableParameterList().getTable("VERBS"), params = f.getTableParameterList().getTable("PARAMETERS");
        for (String t = type; !t.isEmpty(); t = superType(t)) {
            for (String[] k : lines("key", t))
                row(verbs, "OBJTYPE", type, "VERB", k[2], "VERBTYPE", "K", "DEFOBJTYPE", t, "EDITELEM", k[3], "REFSTRUCT", k[4].split("-")[0], "REFFIELD", k[4].split("-")[1]);
            for (String[] e : lines("event", t)) row(verbs, "OBJTYPE", type, "VERB", e[2], "VERBTYPE", "E", "DEFOBJTYPE", t, "EDITELEM", e[3]);
            for (String[] m : lines("method", t)) {
                int n = 0;
                JCoListMetaData[] lists = Modules.lists(m[4]);
                for (int l = 0; l < lists.length; l++) {
                    if (lists[l] == null) continue;
                    for (int i = 0; i < lists[l].getFieldCount(); i++, n++) {
                        String p = lists[l].getName(i), ref = lists[l].getRecordTypeName(i), fr = lists[l].getRecordFieldName(i);
                        row(params, "OBJTYPE", type, "VERB", m[2], "VERBTYPE", "M", "PARAMETER", p, "FUNCPARAM", p, "EDITELEM", external(p),
                            "REFSTRUCT", ref != null ? ref : fr != null ? fr.split("-")[0] : "", "REFFIELD", fr != null ? fr.split("-")[1] : "", "DIRECTION", l == 0 ? "I" : l == 1 ? "E" : "",
                            "MANDATORY", lists[l].isOptional(i) || l == 1 ? "" : "X", "MULTILINE", l == 3 ? "X" : "", "TYPENAME", ref == null ? lists[l].getTypeAsString(i) : ref);
                    }
                }
                row(verbs, "OBJTYPE", type, "VERB", m[2], "VERBTYPE", "M", "DEFOBJTYPE", t, "EDITELEM", m[3], "ABAPNAME", m[4],
                    "PARAMCNT", n, "STATIC", m.length > 5 && m[5].equals("static") ? "X" : "", "API", "X");
            }
        }
    }

    static void apiMethods(String pattern, JCoTable t) {
        for (String[] m : lines("method", null))
            if (matches(m[1], pattern)) row(t, "OBJTYPE", m[1], "VERB", m[2], "METHOD", m[3], "FUNCTION", m[4], "OBJNAME", object(m[1])[2]);
    }

    /** The ALE interface of a BAPI (by object name or type and method) or of a message type. */
    static void ale(JCoFunction f, String object, String method, String mestype, String export) throws AbapException {
        for (String[] a : lines("ale", null)) {
            String[] o = object(a[1]), m = lines("method", a[1]).stream().filter(x -> x[2].equals(a[2])).findFirst().orElse(null);
            if (m == null || o == null) continue;
            boolean hit = mestype != null ? a[3].equals(mestype) : (object.equals(o[1]) || object.equals(o[2])) && (method.equals(m[2]) || method.equals(m[3]));
            if (!hit) continue;
            JCoRecord r = f.getExportParameterList().getStructure(export);
            r.setValue("OBJECT", o[2]);
            r.setValue("METHOD", m[3]);
            r.setValue("MESTYPE", a[3]);
            r.setValue("IDOCTYPE", a[4]);
            JCoTable scales = f.getTableParameterList().getTable("BAPI_PARAMETER_SCALES"), vectors = f.getTableParameterList().getTable("BAPI_PARAMETER_VECTOR");
            JCoListMetaData[] lists = Modules.lists(m[4]);
            String header = "E1" + a[3].substring(0, Math.min(25, a[3].length()));
            for (int l : new int[] {0, 3}) {
                if (lists[l] == null) continue;
                for (int i = 0; i < lists[l].getFieldCount(); i++) {
                    String p = lists[l].getName(i), ref = lists[l].getRecordTypeName(i);
                    if (p.equals("RETURN")) continue;
                    if (ref == null) row(scales, "PARAMETER", p, "EDITELEM", external(p), "SEGMENT", header, "FIELD", p);
                    else row(vectors, "PARAMETER", p, "EDITELEM", external(p), "SEGMENT", "E1" + ref.replaceFirst("^BAPI", "BP"), "TABELEM", l == 3 ? "X" : "");
                }
            }
            return;
        }
        throw new AbapException("NO_ALE_INTERFACE", "No ALE interface for " + (mestype != null ? mestype : object + "." + method));
    }

    static void coupling(ErpSystem.Session s, JCoFunction f) throws AbapException {
        JCoParameterList in = f.getImportParameterList();
        String key = in.getString("OBJTYPE") + "|" + in.getString("EVENT") + "|" + in.getString("RECTYPE");
        Map<String, String> c = ErpSystem.COUPLINGS.get(key);
        String op = f.getName().substring("SWE_EVENT_REC_TYPE_".length());
        if (op.equals("ENTER")) {
            c = new LinkedHashMap<>();
            for (String n : new String[] {"CLIENT", "OBJTYPE", "EVENT", "RECTYPE", "RECFB", "CHECKFB", "ENABLED"}) c.put(n, in.getString(n));
            if (c.get("CLIENT").isEmpty()) c.put("CLIENT", s.client);
            c.put("RFCDEST", in.getString("RFC_DESTINATION"));
            c.put("CHANGED_BY", s.user);
            c.put("CHANGED_ON", new SimpleDateFormat("yyyyMMdd").format(new Date()));
            c.put("CHANGED_AT", new SimpleDateFormat("HHmmss").format(new Date()));
            ErpSystem.COUPLINGS.put(key, c);
            return;
        }
        if (c == null) throw new AbapException("READ_FAILED", "No receiver type coupling " + key);
        switch (op) {
            case "READ": for (Map.Entry<String, String> e : c.entrySet()) f.getExportParameterList().getStructure("TYPE_COUPLING").setValue(e.getKey(), e.getValue()); break;
            case "ENABLE": c.put("ENABLED", "X"); break;
            case "DISABLE": c.put("ENABLED", ""); break;
            default: ErpSystem.COUPLINGS.remove(key);
        }
    }

    /** Raises an event: each enabled coupling's receiver function is called by tRFC on the server of its destination, in the
     *  background, with the event container (the standard _EVT_ elements, then the given ones). */
    static String raise(String type, String key, String event, JCoTable given) {
        String id = String.format("%020d", ErpSystem.NUMBERS.incrementAndGet());
        Date now = new Date();
        String ls = ErpSystem.info("sid") + "CLNT" + ErpSystem.info("client");
        List<String[]> elements = new ArrayList<>(List.of(new String[] {"_EVT_OBJECT", "o", String.format("%-10s%-10s%s", ls, type, key)},
            new String[] {"_EVT_OBJTYPE", "C", type}, new String[] {"_EVT_OBJKEY", "C", key}, new String[] {"_EVT_NAME", "C", event},
            new String[] {"_EVT_CREATION_DATE", "D", new SimpleDateFormat("yyyyMMdd").format(now)},
            new String[] {"_EVT_CREATION_TIME", "T", new SimpleDateFormat("HHmmss").format(now)},
            new String[] {"_EVT_CREATOR", "C", "US" + ErpSystem.info("user")}, new String[] {"_EVT_ID", "N", id}));
        if (given != null) {
            given.firstRow();
            for (int i = 0; i < given.getNumRows(); i++, given.nextRow())
                elements.add(new String[] {given.getString("ELEMENT"), given.getString("TYPE"), given.getString("VALUE")});
        }
        ErpSystem.EVENTS.add(id + " " + type + "." + event + " " + key);
        for (Map<String, String> c : new ArrayList<>(ErpSystem.COUPLINGS.values())) {
            if (!c.get("OBJTYPE").equals(type) || !c.get("EVENT").equals(event) || !c.get("ENABLED").equals("X")) continue;
            String dest = c.get("RFCDEST"), fm = c.get("RECFB");
            new Thread(() -> {
                String result;
                try {
                    JCoFunction f = ErpSystem.getRepository().getFunction(fm);
                    if (f == null) throw new IllegalStateException("receiver function " + fm + " unknown");
                    JCoParameterList in = f.getImportParameterList(), tp = f.getTableParameterList();
                    for (String[] v : new String[][] {{"OBJTYPE", type}, {"OBJKEY", key}, {"EVENT", event}, {"RECTYPE", c.get("RECTYPE")}})
                        if (in != null && in.getMetaData().hasField(v[0])) in.setValue(v[0], v[1]);
                    if (tp != null && tp.getMetaData().hasField("EVENT_CONTAINER")) {
                        JCoTable t = tp.getTable("EVENT_CONTAINER");
                        for (String[] e : elements) row(t, "ELEMENT", e[0], "TYPE", e[1], "VALUE", e[2], "ELEMLENGTH", Math.min(999, e[2].length()));
                    }
                    ErpSystem.callServer(dest, f, UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase());
                    result = "delivered";
                } catch (Exception e) {
                    result = "failed: " + e.getMessage();
                }
                ErpSystem.EVENTS.add(id + " " + fm + " -> " + dest + " " + result);
            }, "erp-event-" + id).start();
        }
        return id;
    }
}
