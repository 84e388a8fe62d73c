// Stand-in for the ERP system's function modules that the adapter calls, each computed from its input and the stand-in's state.
package local.erp;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.JCoTable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class Modules {
    private Modules() {}

    private static String in(JCoFunction f, String n) { return f.getImportParameterList().getString(n).trim(); }
    private static JCoTable table(JCoFunction f, String n) { return f.getTableParameterList().getTable(n); }
    private static Dictionary dict() { return Dictionary.get(); }

    private static boolean matches(String value, String pattern) {
        return pattern.isEmpty() || value.matches(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q").replace("+", "\\E.\\Q"));
    }

    /** Fills a BAPIRET2 record. */
    private static void ret(JCoRecord r, String type, String id, int number, String message, String... v) {
        r.setValue("TYPE", type);
        r.setValue("ID", id);
        r.setValue("NUMBER", number);
        r.setValue("MESSAGE", message);
        for (int i = 0; i < v.length; i++) r.setValue("MESSAGE_V" + (i + 1), v[i]);
        r.setValue("SYSTEM", ErpSystem.info("sid") + "CLNT" + ErpSystem.info("client"));
    }

    static void run(ErpSystem.Session s, JCoFunction f) throws JCoException {
        switch (f.getName()) {
            case "STFC_CONNECTION": {
                f.getExportParameterList().setValue("ECHOTEXT", f.getImportParameterList().getString("REQUTEXT"));
                f.getExportParameterList().setValue("RESPTEXT", "ERP stand-in Rel. " + ErpSystem.info("release") + "  Sysid: " + ErpSystem.info("sid")
                    + "  Date: " + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "  Time: " + new SimpleDateFormat("HHmmss").format(new Date())
                    + "  Logon_Data: " + s.client + "/" + s.user);
                return;
            }
            case "RFC_SYSTEM_INFO": systemInfo(f.getExportParameterList().getStructure("RFCSI_EXPORT")); return;
            case "RFC_FUNCTION_SEARCH": functionSearch(f); return;
            case "BAPI_TRANSACTION_COMMIT": s.commit(); return;
            case "BAPI_TRANSACTION_ROLLBACK": s.luw.clear(); return;
            case "IDOC_INBOUND_ASYNCHRONOUS": idocs(f, "IDOC_CONTROL_REC_40", "IDOC_DATA_REC_40"); return;
            case "INBOUND_IDOC_PROCESS": idocs(f, "IDOC_CONTROL", "IDOC_DATA"); return;
            case "IDOC_DATE_TIME_GET": idocInfo(table(f, "T_IDOCINFO")); return;
            case "SWO_QUERY_OBJTYPES": Bor.objectTypes(in(f, "OBJTYPE"), table(f, "OBJTYPES")); return;
            case "SWO_QUERY_SUPERTYPES": Bor.superTypes(in(f, "OBJTYPE"), table(f, "SUPERTYPES")); return;
            case "SWO_QUERY_SUBTYPES": Bor.subTypes(in(f, "OBJTYPE"), table(f, "SUBTYPES")); return;
            case "SWO_QUERY_OBJTYPE_INFO": Bor.objectTypeInfo(in(f, "OBJTYPE"), f); return;
            case "SWO_QUERY_API_METHODS": Bor.apiMethods(in(f, "OBJTYPE"), table(f, "API_METHODS")); return;
            case "ALE_ASYNC_BAPI_TO_IDOC": Bor.ale(f, in(f, "OBJECTNAME"), in(f, "METHOD"), null, "BAPI_ALE_INTERFACE"); return;
            case "ALE_ASYNC_IDOC_TO_BAPI": Bor.ale(f, null, null, in(f, "MESTYPE"), "ALE_BAPI_INTERFACE"); return;
            case "SWE_EVENT_REC_TYPE_READ": case "SWE_EVENT_REC_TYPE_ENTER": case "SWE_EVENT_REC_TYPE_ENABLE":
            case "SWE_EVENT_REC_TYPE_DISABLE": case "SWE_EVENT_REC_TYPE_DELETE": Bor.coupling(s, f); return;
            case "SWW_WI_CREATE_VIA_EVENT":
                f.getExportParameterList().setValue("REC_ID", Bor.raise(in(f, "OBJTYPE"), in(f, "OBJKEY"), in(f, "EVENT"), table(f, "EVENT_CONTAINER")));
                return;
            case "BAPI_SALESORDER_CREATEFROMDAT2": createOrder(s, f); return;
            default:
                throw new JCoException(104, "JCO_ERROR_SYSTEM_FAILURE", "Function module \"" + f.getName() + "\" not found");
        }
    }

    private static void systemInfo(JCoRecord r) {
        String sid = ErpSystem.info("sid"), host = ErpSystem.host();
        TimeZone tz = TimeZone.getDefault();
        String[][] v = {{"RFCPROTO", "011"}, {"RFCCHARTYP", "4103"}, {"RFCINTTYP", "LIT"}, {"RFCFLOTYP", "IE3"},
            {"RFCDEST", host + "_" + sid + "_00"}, {"RFCHOST", host}, {"RFCSYSID", sid}, {"RFCDATABS", sid}, {"RFCDBHOST", host},
            {"RFCDBSYS", "HDB"}, {"RFCSAPRL", ErpSystem.info("release")}, {"RFCMACH", "390"}, {"RFCOPSYS", System.getProperty("os.name")},
            {"RFCTZONE", String.valueOf(tz.getRawOffset() / 1000)}, {"RFCDAYST", tz.inDaylightTime(new Date()) ? "X" : ""},
            {"RFCIPADDR", "127.0.0.1"}, {"RFCKERNRL", ErpSystem.info("kernel")}, {"RFCHOST2", host}};
        for (String[] p : v) r.setValue(p[0], p[1]);
    }

    private static void functionSearch(JCoFunction f) throws AbapException {
        String name = in(f, "FUNCNAME"), group = in(f, "GROUPNAME");
        if (name.isEmpty() && group.isEmpty()) throw new AbapException("NOTHING_SPECIFIED", "Neither a function name nor a group given");
        JCoTable t = table(f, "FUNCTIONS");
        for (String[] w : dict().functions.values()) {
            if (!matches(w[1], name) || !matches(w[2], group)) continue;
            t.appendRows(1);
            t.setValue("FUNCNAME", w[1]);
            t.setValue("GROUPNAME", w[2]);
            t.setValue("STEXT", dict().texts.get(w[1]));
        }
        if (t.getNumRows() == 0) throw new AbapException("NO_FUNCTION_FOUND", "No function module matches " + name);
    }

    private static Map<String, String> fields(JCoTable t) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < t.getFieldCount(); i++) m.put(t.getMetaData().getName(i), t.getString(i));
        return m;
    }

    /** Keeps each IDoc under a new IDoc number of this system, with status 64 (ready for the application) or 51 (no data records). */
    private static void idocs(JCoFunction f, String control, String data) {
        JCoTable c = table(f, control), d = table(f, data);
        c.firstRow();
        for (int i = 0; i < c.getNumRows(); i++, c.nextRow()) {
            Map<String, String> ctl = fields(c);
            List<Map<String, String>> rows = new ArrayList<>();
            d.firstRow();
            for (int k = 0; k < d.getNumRows(); k++, d.nextRow())
                if (d.getString("DOCNUM").trim().equals(ctl.get("DOCNUM").trim())) rows.add(fields(d));
            Map<String, Object> idoc = new LinkedHashMap<>();
            idoc.put("docnum", String.format("%016d", ErpSystem.NUMBERS.incrementAndGet()));
            idoc.put("received", new Date());
            idoc.put("status", rows.isEmpty() ? "51" : "64");
            idoc.put("control", ctl);
            idoc.put("data", rows);
            ErpSystem.IDOCS.add(idoc);
        }
    }

    /** For each row, the IDoc received under the sender's number DOCNUM_S: its number here, status and time of receipt. */
    private static void idocInfo(JCoTable t) {
        t.firstRow();
        for (int i = 0; i < t.getNumRows(); i++, t.nextRow())
            for (Map<String, Object> idoc : new ArrayList<>(ErpSystem.IDOCS))
                if (((Map<?, ?>) idoc.get("control")).get("DOCNUM").toString().trim().equals(t.getString("DOCNUM_S").trim())) {
                    t.setValue("DOCNUM_R", idoc.get("docnum"));
                    t.setValue("STATUS_R", idoc.get("status"));
                    t.setValue("CREDAT_R", idoc.get("received"));
                    t.setValue("CRETIM_R", idoc.get("received"));
                }
    }

    private static void createOrder(ErpSystem.Session s, JCoFunction f) {
        JCoParameterList im = f.getImportParameterList(), tp = f.getTableParameterList();
        JCoRecord h = im.getStructure("ORDER_HEADER_IN");
        JCoTable items = tp.getTable("ORDER_ITEMS_IN"), partners = tp.getTable("ORDER_PARTNERS"), ret = tp.getTable("RETURN");
        List<String> errors = new ArrayList<>();
        // The checks below test only for blank or non-positive fields and look up no customer or
        // material, unlike the real BAPI_SALESORDER_CREATEFROMDAT2, which rejects partners and
        // materials missing from master data, so any non-blank sold-to number and material pass
        // here.
        if (h.getString("DOC_TYPE").isBlank()) errors.add("Sales document type is missing");
        if (h.getString("SALES_ORG").isBlank()) errors.add("Sales organization is missing");
        String soldTo = null;
        partners.firstRow();
        for (int i = 0; i < partners.getNumRows(); i++, partners.nextRow())
            if (partners.getString("PARTN_ROLE").equals("AG")) soldTo = partners.getString("PARTN_NUMB");
        if (soldTo == null || soldTo.isBlank()) errors.add("Sold-to party (partner role AG) is missing");
        if (items.getNumRows() == 0) errors.add("No items given");
        StringBuilder list = new StringBuilder();
        items.firstRow();
        for (int i = 0; i < items.getNumRows(); i++, items.nextRow()) {
            if (items.getString("MATERIAL").isBlank() || ((BigDecimal) items.getValue("TARGET_QTY")).signum() <= 0)
                errors.add("Item " + (i + 1) + ": material and a positive quantity are required");
            list.append(list.length() > 0 ? ", " : "").append(items.getString("MATERIAL")).append(" x ").append(items.getString("TARGET_QTY"));
        }
        for (String e : errors) {
            ret.appendRows(1);
            ret(ret, "E", "V4", 219, e);
        }
        if (!errors.isEmpty()) return;
        String number = String.format("%010d", ErpSystem.NUMBERS.incrementAndGet());
        String order = "type " + h.getString("DOC_TYPE") + ", sales org " + h.getString("SALES_ORG") + ", sold-to " + soldTo
            + ", PO " + h.getString("PURCH_NO_C") + ", items " + list;
        ret.appendRows(1);
        if (im.getString("TESTRUN").equals("X")) {
            ret(ret, "S", "V1", 233, "Test run: standard order would be saved", h.getString("DOC_TYPE"));
            return;
        }
        ret(ret, "S", "V1", 311, "Standard Order " + number + " has been saved", h.getString("DOC_TYPE"), number);
        f.getExportParameterList().setValue("SALESDOCUMENT", number);
        s.luw.add(() -> {
            ErpSystem.ORDERS.put(number, order);
            Bor.raise("BUS2032", number, "CREATED", null);
        });
    }

    /** The parameter lists (import, export, changing, tables) of a dictionary function. */
    static JCoListMetaData[] lists(String function) {
        JCoFunctionTemplate t = dict().function(function);
        return t == null ? new JCoListMetaData[0] : new JCoListMetaData[] {t.getImportParameterList(), t.getExportParameterList(), t.getChangingParameterList(), t.getTableParameterList()};
    }
}
