// Replacement of the IDoc library's conversion between IDoc lists and the IDOC_CONTROL_REC_40 / IDOC_DATA_REC_40 tables, written for this project's callers.
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDatatype;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocException;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocIllegalTypeException;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRecord;
import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoTable;
import java.util.HashMap;
import java.util.Map;

public final class Tables {
    public static final String CONTROL = "IDOC_CONTROL_REC_40", DATA = "IDOC_DATA_REC_40";

    private Tables() {}

    private static String field(IDocRecord r, String name) {
        try {
            String v = r.getString(name);
            return v == null ? "" : v;
        } catch (IDocFieldNotFoundException e) {
            return "";
        }
    }

    /** Compact SAP form of ISO dates and times ("2024-01-31" to "20240131", "14:30:05" to "143005"). */
    private static String compact(String v) {
        return v.matches("\\d{4}-\\d\\d-\\d\\d|\\d\\d:\\d\\d:\\d\\d") ? v.replaceAll("[-:]", "") : v;
    }

    /** Writes the documents of the list into the function's control and data record tables. */
    public static void fill(IDocDocumentList list, JCoFunction f, IDocRepository repository) throws IDocException {
        JCoTable ctl = f.getTableParameterList().getTable(CONTROL), data = f.getTableParameterList().getTable(DATA);
        JCoMetaData cmd = ctl.getMetaData();
        for (int d = 0; d < list.getNumDocuments(); d++) {
            IDocDocument doc = list.get(d);
            ctl.appendRows(1);
            for (int i = 0; i < cmd.getFieldCount(); i++) ctl.setValue(i, compact(field(doc, cmd.getName(i))));
            ctl.setValue("TABNAM", "EDI_DC40");
            IDocSegmentMetaData root = repository == null ? null
                    : repository.getRootSegmentMetaData(doc.getIDocType(), doc.getIDocTypeExtension(), doc.getIDocSAPRelease(), null);
            if (root == null) throw new IDocMetaDataUnavailableException("No metadata for IDoc type " + doc.getIDocType());
            rows(doc.getRootSegment(), root, 0, new int[1], data, field(doc, "MANDT"), field(doc, "DOCNUM"));
        }
    }

    private static void rows(IDocSegment parent, IDocSegmentMetaData pmd, int psgnum, int[] count, JCoTable data, String mandt, String docnum)
            throws IDocException {
        for (IDocSegment s : parent.getChildren()) {
            IDocSegmentMetaData md = pmd.getChildByType(s.getType());
            if (md == null) md = pmd.getChildByDefinition(s.getType());
            if (md == null) throw new IDocIllegalTypeException(s, "Segment " + s.getType() + " is not defined below " + pmd.getType());
            int n = ++count[0];
            data.appendRows(1);
            data.setValue("SEGNAM", md.getType());
            data.setValue("MANDT", mandt);
            data.setValue("DOCNUM", docnum);
            data.setValue("SEGNUM", String.format("%06d", n));
            data.setValue("PSGNUM", String.format("%06d", psgnum));
            data.setValue("HLEVEL", String.format("%02d", md.getHierarchyLevel()));
            data.setValue("SDATA", sdata(s, md.getRecordMetaData()));
            rows(s, md, n, count, data, mandt, docnum);
        }
    }

    private static String sdata(IDocSegment s, IDocRecordMetaData md) throws IDocConversionException {
        StringBuilder b = new StringBuilder(" ".repeat(md.getRecordLength()));
        for (int i = 0; i < md.getNumFields(); i++) {
            String v = field(s, md.getName(i));
            if (md.getDatatype(i) == IDocDatatype.DATE || md.getDatatype(i) == IDocDatatype.TIME) v = compact(v);
            if (v.length() > md.getLength(i))
                throw new IDocConversionException(s, md.getName(i), s.getType() + "-" + md.getName(i) + ": value '" + v + "' longer than " + md.getLength(i));
            b.replace(md.getOffset(i), md.getOffset(i) + v.length(), v);
        }
        return b.toString().stripTrailing();
    }

    /** Reads the function's control and data record tables back into a document list. */
    public static IDocDocumentList read(JCoFunction f, IDocRepository repository) throws IDocException {
        JCoTable ctl = f.getTableParameterList().getTable(CONTROL), data = f.getTableParameterList().getTable(DATA);
        if (ctl.getNumRows() == 0) throw new IDocSyntaxException("No control record in " + CONTROL);
        BasicDocumentList list = null;
        Map<String, Document> docs = new HashMap<>();
        Map<String, Segment> segs = new HashMap<>();
        JCoMetaData cmd = ctl.getMetaData();
        ctl.firstRow();
        do {
            if (list == null) list = new BasicDocumentList(repository, ctl.getString("IDOCTYP").trim(), ctl.getString("CIMTYP").trim(), ctl.getString("DOCREL").trim());
            Document doc = (Document) list.addNew();
            for (int i = 0; i < cmd.getFieldCount(); i++) {
                int k = doc.md.indexOf0(cmd.getName(i));
                if (k >= 0) doc.put(k, compact(ctl.getString(i).stripTrailing()));
            }
            docs.putIfAbsent(doc.getIDocNumber(), doc);
        } while (ctl.nextRow());
        if (data.getNumRows() > 0) {
            data.firstRow();
            do {
                String docnum = data.getString("DOCNUM").trim();
                Document doc = docs.getOrDefault(docnum, (Document) list.first());
                int psg = num(data.getString("PSGNUM"));
                Segment parent = psg == 0 ? doc.root() : segs.get(docnum + "/" + psg);
                if (parent == null) throw new IDocIllegalTypeException(doc, "Parent segment " + psg + " not found for " + data.getString("SEGNAM"));
                Segment s = parent.append(data.getString("SEGNAM").trim());
                segs.put(docnum + "/" + num(data.getString("SEGNUM")), s);
                String sd = data.getString("SDATA");
                for (int i = 0; i < s.md.getNumFields(); i++) {
                    int o = Math.min(s.md.getOffset(i), sd.length());
                    s.put(i, sd.substring(o, Math.min(o + s.md.getLength(i), sd.length())).stripTrailing());
                }
            } while (data.nextRow());
        }
        return list;
    }

    private static int num(String v) { return v == null || v.isBlank() ? 0 : Integer.parseInt(v.trim()); }
}
