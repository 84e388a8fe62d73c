// Replacement of the connector library's functions and function templates, written for this project's callers.
package com.sap.conn.jco.rt;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoParameterList;

public final class Function implements JCoFunction {
    private final Template template;
    private final Record.ParameterList imp, exp, chg, tab;

    Function(Template t) {
        template = t;
        imp = list(t.imp);
        exp = list(t.exp);
        chg = list(t.chg);
        tab = list(t.tab);
    }

    private static Record.ParameterList list(JCoListMetaData md) {
        return md == null || md.getFieldCount() == 0 ? null : new Record.ParameterList(md);
    }

    public String getName() { return template.name; }
    public JCoParameterList getImportParameterList() { return imp; }
    public JCoParameterList getExportParameterList() { return exp; }
    public JCoParameterList getChangingParameterList() { return chg; }
    public JCoParameterList getTableParameterList() { return tab; }

    public void execute(JCoDestination destination) throws JCoException { execute(destination, null, null); }
    public void execute(JCoDestination destination, String tid) throws JCoException { execute(destination, tid, null); }

    public void execute(JCoDestination destination, String tid, String queueName) throws JCoException {
        ((Destination) destination).execute(this, tid, queueName);
    }

    long sentBytes() { return size(imp) + size(chg) + size(tab); }
    long receivedBytes() { return size(exp) + size(chg) + size(tab); }
    private static long size(Record r) { return r == null ? 0 : r.size(); }

    /** Positions every table on its first row, as after a call. */
    void rewind() {
        for (Record r : new Record[] {imp, exp, chg, tab}) {
            if (r == null) continue;
            for (Object o : r.v) if (o instanceof Record.Table) ((Record.Table) o).firstRow();
        }
    }

    public String toString() {
        return template.name + "(import " + imp + ", export " + exp + ", changing " + chg + ", tables " + tab + ")";
    }

    public static final class Template implements JCoFunctionTemplate {
        final String name;
        final JCoListMetaData imp, exp, chg, tab;
        final AbapException[] exc;

        public Template(String name, JCoListMetaData imp, JCoListMetaData exp, JCoListMetaData chg, JCoListMetaData tab, AbapException[] exc) {
            this.name = name;
            this.imp = imp;
            this.exp = exp;
            this.chg = chg;
            this.tab = tab;
            this.exc = exc == null ? new AbapException[0] : exc;
        }

        public String getName() { return name; }
        public JCoListMetaData getImportParameterList() { return imp; }
        public JCoListMetaData getExportParameterList() { return exp; }
        public JCoListMetaData getChangingParameterList() { return chg; }
        public JCoListMetaData getTableParameterList() { return tab; }
        public AbapException[] getExceptionList() { return exc.clone(); }
        public JCoFunction getFunction() { return new Function(this); }

        /** All parameters in one list (flags tell import, export, changing; tables by type), as getFunctionInterface gives it. */
        JCoListMetaData getInterface() {
            MetaData all = new MetaData(name);
            for (JCoListMetaData l : new JCoListMetaData[] {imp, exp, chg, tab}) {
                if (l == null) continue;
                for (MetaData.F f : ((MetaData) l).fields)
                    all.add(f.name, f.type, f.len, f.ulen, f.dec, f.flags, f.def, f.ref, f.rec);
            }
            all.lock();
            return all;
        }
    }
}
