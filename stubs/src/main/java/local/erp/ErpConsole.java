// Stand-in for the ERP system's test tools: the start's `erp ...` console commands, each delivered to the server
// registered under the program id: "call <programId> <function> [pipeline.xml]" (synchronous RFC, prints the answer),
// "trfc <programId> <function> [pipeline.xml]" (with a new TID), "idoc <programId> <idoc.xml>",
// "event <objtype> <objkey> <event>" (raises a business object event for its receiver couplings).
package local.erp;

import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.JCoTable;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataXMLCoder;
import java.io.File;
import java.io.PrintStream;
import java.util.UUID;

public final class ErpConsole {
    private ErpConsole() {}

    public static void command(String args, PrintStream out) throws Exception {
        String[] w = args.trim().split("\\s+");
        if (w.length >= 3 && w[0].equals("idoc")) {
            local.erp.idoc.IDocCommand.send(w[1], w[2], out);
            return;
        }
        if (w.length == 4 && w[0].equals("event")) {
            out.println("event " + Bor.raise(w[1].toUpperCase(), w[2], w[3].toUpperCase(), null) + " raised");
            return;
        }
        if (w.length < 3 || w.length > 4 || !(w[0].equals("call") || w[0].equals("trfc"))) {
            out.println("usage: erp call|trfc <programId> <function> [pipeline.xml] | erp idoc <programId> <idoc.xml> | erp event <objtype> <objkey> <event>");
            return;
        }
        JCoFunction f = ErpSystem.getRepository().getFunction(w[2].toUpperCase());
        if (f == null) {
            out.println("function module " + w[2] + " is not in the ERP dictionary");
            return;
        }
        if (w.length == 4) {
            IData in = new IDataXMLCoder().readFromFile(new File(w[3]));
            IDataCursor c = in.getCursor();
            if (c.first("SBCHEADER")) f = withHeader(f.getName());
            c.destroy();
            for (JCoParameterList l : new JCoParameterList[] {f.getImportParameterList(), f.getChangingParameterList(), f.getTableParameterList()})
                if (l != null) fill(l, in);
        }
        String tid = w[0].equals("trfc") ? UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase() : null;
        ErpSystem.callServer(w[1], f, tid);
        if (tid != null) {
            out.println("tRFC " + f.getName() + " with TID " + tid + " executed by " + w[1]);
            return;
        }
        IData res = IDataFactory.create();
        IDataCursor c = res.getCursor();
        for (JCoParameterList l : new JCoParameterList[] {f.getExportParameterList(), f.getChangingParameterList(), f.getTableParameterList()})
            if (l != null) for (int i = 0; i < l.getFieldCount(); i++) c.insertAfter(l.getMetaData().getName(i), value(l, i));
        c.destroy();
        new IDataXMLCoder().encode(out, res);
        out.println();
    }

    // an ABAP caller may pass the routing header table SBCHEADER (NAME, VALUE) with any function
    private static JCoFunction withHeader(String name) throws Exception {
        JCoFunctionTemplate t = ErpSystem.getRepository().getFunctionTemplate(name);
        JCoListMetaData tables = JCo.createListMetaData("TABLES"), old = t.getTableParameterList();
        for (int i = 0; old != null && i < old.getFieldCount(); i++) tables.add(old.getName(i), old.getType(i), old.getRecordMetaData(i), old.isOptional(i) ? 1 : 0);
        tables.add("SBCHEADER", JCoMetaData.TYPE_TABLE, ErpSystem.getRepository().getStructureDefinition("WMKEYVALUE"), 1);
        tables.lock();
        return JCo.createFunctionTemplate(name, t.getImportParameterList(), t.getExportParameterList(), t.getChangingParameterList(), tables,
            t.getExceptionList()).getFunction();
    }

    private static void fill(JCoRecord r, IData d) {
        IDataCursor c = d.getCursor();
        while (c.next()) {
            int i = r.getMetaData().indexOf(c.getKey());
            Object v = c.getValue();
            if (i < 0 || v == null) continue;
            if (v instanceof IData) fill(r.getStructure(i), (IData) v);
            else if (v instanceof IData[]) {
                JCoTable t = r.getTable(i);
                for (IData row : (IData[]) v) {
                    t.appendRows(1);
                    fill(t, row);
                }
            } else r.setValue(i, v);
        }
        c.destroy();
    }

    private static Object value(JCoRecord r, int i) {
        int type = r.getMetaData().getType(i);
        if (type == JCoMetaData.TYPE_STRUCTURE) return data(r.getStructure(i));
        if (type != JCoMetaData.TYPE_TABLE) return r.getString(i);
        JCoTable t = r.getTable(i);
        IData[] rows = new IData[t.getNumRows()];
        t.firstRow();
        for (int k = 0; k < rows.length; k++, t.nextRow()) rows[k] = data(t);
        return rows;
    }

    private static IData data(JCoRecord r) {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        for (int i = 0; i < r.getFieldCount(); i++) c.insertAfter(r.getMetaData().getName(i), value(r, i));
        c.destroy();
        return d;
    }
}
