/*
 * Checks that one customer-master IDoc survives every ALE conversion and comes back intact. It
 * goes from XML to an IDoc list, then to the nested IData document and back, then to RFC tables
 * and back, to the flat fixed-width string and back, and to coded SDATA rows and back. The other
 * tests cover the IDOC wrapper's reads and writes, the document count of IDataDocumentList, and
 * segment sibling links after lookups by type. Each conversion in these tests runs against the
 * connection that connect() creates once before all tests.
 */
package com.wm.adapter.sap.idoc;

import static org.junit.jupiter.api.Assertions.*;

import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocSegment;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.pkg.sap.idoc.IDOC;
import com.wm.util.Table;
import com.wm.util.Values;
import local.host.Started;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** IDoc XML to the IData document, the tables and the flat string and back, through the ALE services on connection IDOCCONV. */
class IDocConversionTest {
    /**
     * One DEBMAS06 IDoc with E1KNB1M nested in E1KNA1M and E1KNB5M nested in E1KNB1M; E1KNVVM is a
     * second child of E1KNA1M. NAME1 holds an escaped ampersand, so every step must unescape it
     * and escape it again.
     */
    static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DEBMAS06><IDOC BEGIN=\"1\"><EDI_DC40 SEGMENT=\"1\">"
        + "<TABNAM>EDI_DC40</TABNAM><DIRECT>2</DIRECT><IDOCTYP>DEBMAS06</IDOCTYP><MESTYP>DEBMAS</MESTYP><SNDPRN>ERPCLNT800</SNDPRN>"
        + "<CREDAT>20240131</CREDAT><CRETIM>134501</CRETIM></EDI_DC40><E1KNA1M SEGMENT=\"1\"><MSGFN>009</MSGFN><KUNNR>0000100001</KUNNR>"
        + "<NAME1>Acme &amp; Co</NAME1><E1KNB1M SEGMENT=\"1\"><BUKRS>1000</BUKRS><E1KNB5M SEGMENT=\"1\"><MAHNA>0001</MAHNA></E1KNB5M>"
        + "</E1KNB1M><E1KNVVM SEGMENT=\"1\"><VKORG>1000</VKORG></E1KNVVM></E1KNA1M></IDOC></DEBMAS06>";

    /**
     * Alternating key/value arguments are packed into Values by Started.settings and passed to the
     * other overload.
     */
    static Values ale(String svc, Object... kv) throws Exception {
        return ale(svc, Started.settings(kv));
    }

    /**
     * Callers pass only the service name, such as "decode"; the ALE service folder is prefixed
     * here.
     */
    static Values ale(String svc, Values in) throws Exception { return Started.invoke("com.wm.adapter.sap.service.ALE:" + svc, in); }

    /**
     * Repeated segments in the document form are IData arrays, so this takes element 0 under key;
     * an absent key or an empty array throws instead of returning null.
     */
    static Values first(Values v, String key) { return Values.use(((IData[]) v.get(key))[0]); }

    @BeforeAll
    static void connect() throws Exception {
        Started.connection("idocTest:conn", "IDOCCONV", "IDOCUSER");
    }

    @Test
    void iDocXmlGoesToDocumentTablesAndFlatStringAndBack() throws Exception {
        // decode yields the IDoc list, and iDocToDocument turns it into a document whose top key
        // is the IDoc type.
        Values doc = ale("iDocToDocument", "iDocList", ale("decode", "xmlData", XML).get("iDocList")).getValues("document");
        // Path DEBMAS06 → IDOC[0] → E1KNA1M[0].
        Values e1 = first(first(doc.getValues("DEBMAS06"), "IDOC"), "E1KNA1M");
        assertEquals("Acme & Co", e1.getString("NAME1"));
        assertEquals("0001", first(first(e1, "E1KNB1M"), "E1KNB5M").getString("MAHNA"));

        // The document goes back to an IDoc list and then to tables shaped as the parameters of
        // IDOC_INBOUND_ASYNCHRONOUS, named in $rfcname.
        Values t = ale("iDocToTables", "iDocList", ale("documentToIDoc", "document", doc).get("iDocList"));
        assertEquals("IDOC_INBOUND_ASYNCHRONOUS", t.getString("$rfcname"));
        Object ctr = t.get("IDOC_CONTROL_REC_40");
        Table data = (Table) t.get("IDOC_DATA_REC_40");
        // Data rows follow document order: row 0 E1KNA1M, row 1 E1KNB1M, row 2 E1KNB5M. PSGNUM
        // 000002 is the number of its parent, the second data segment.
        assertEquals("E1KNB5M 000002 03", data.getRow(2).getString("SEGNAM") + " " + data.getRow(2).getString("PSGNUM") + " " + data.getRow(2).getString("HLEVEL"));

        // The tables are turned back into an IDoc list and encoded as flat text, with the
        // connection alias passed as serverName.
        String flat = ale("encodeString", "iDocList", ale("tablesToIDoc", t).get("iDocList"), "serverName", "IDOCCONV").getString("iDocString");
        assertTrue(flat.split("\n")[1].startsWith("E1KNA1M "), flat);
        // Fixed-width fields run together: MSGFN "009", KUNNR "0000100001", then NAME1 padded with
        // spaces. In the flat form the ampersand stays unescaped.
        assertTrue(flat.split("\n")[1].contains("0090000100001Acme & Co "), flat);
        String xml = ale("encode", "iDocList", ale("decodeString", "iDocString", flat, "serverName", "IDOCCONV").get("iDocList")).getString("xmlData");
        assertTrue(xml.contains("<NAME1>Acme &amp; Co</NAME1>") && xml.contains("<CREDAT>20240131</CREDAT>"), xml);
        // E1KNB5M opens after E1KNB1M, and E1KNB1M closes before E1KNVVM opens, so the nesting is
        // rebuilt from the flat form.
        assertTrue(xml.indexOf("<E1KNB1M") < xml.indexOf("<E1KNB5M") && xml.indexOf("</E1KNB1M>") < xml.indexOf("<E1KNVVM"), xml);

        // record data coded to the segments' fixed fields and back
        Values coded = ale("encodeSDATA", "IDOC_CONTROL_REC_40", ctr, "IDOC_DATA_REC_40", data, "serverName", "IDOCCONV");
        // Row 0 is E1KNA1M, whose fields are coded in the same fixed layout as in the flat string.
        assertTrue(((Table) coded.get("IDOC_DATA_REC_40")).getRow(0).getString("SDATA").startsWith("0090000100001Acme & Co "));
        // The whole result of encodeSDATA is passed to decodeSDATA as its input.
        xml = ale("encode", "iDocList", ale("decodeSDATA", coded).get("iDocList")).getString("xmlData");
        assertTrue(xml.contains("<MAHNA>0001</MAHNA>") && xml.contains("<NAME1>Acme &amp; Co</NAME1>"), xml);
    }

    @Test
    void idocApiReadsAndChangesTheSegmentsOfAnIDocList() throws Exception {
        // The wrapper reads the IDoc list from the key iDocList of its input.
        IDOC idoc = new IDOC(new Values(new Object[][] {{"iDocList", ale("decode", "xmlData", XML).get("iDocList")}}));
        // Four counts the data segments E1KNA1M, E1KNB1M, E1KNB5M and E1KNVVM; the control record
        // is not counted.
        assertEquals(4, idoc.size());
        assertEquals("DEBMAS06", idoc.getControlRecord().getField("IDOCTYP"));
        assertEquals("Acme & Co", idoc.getSegment(0).getSDATA("NAME1"));
        // Index 1 is E1KNB1M, so the type given matches and the write is accepted.
        idoc.put(1, "E1KNB1M", "BUKRS", "3000");
        // Index 0 is E1KNA1M, so naming E1KNB1M must throw.
        assertThrows(ServiceException.class, () -> idoc.put(0, "E1KNB1M", "BUKRS", "9"));
        idoc.findSegment("E1KNVVM").setSDATA("VKORG", "2000");
        idoc.getControlRecord().setField("RCVPRN", "OTHER");
        // Changes made through put, findSegment and the control record must all appear in the list
        // that getValues returns.
        String xml = ale("encode", "iDocList", idoc.getValues().get("iDocList")).getString("xmlData");
        assertTrue(xml.contains("<BUKRS>3000</BUKRS>") && xml.contains("<VKORG>2000</VKORG>") && xml.contains("<RCVPRN>OTHER</RCVPRN>"), xml);
    }

    @Test
    void documentsWithoutExtensionAreAddedToOneList() throws Exception {
        IDataDocumentList list = new IDataDocumentList();
        // The same type is added three times, twice with null and once through the four-argument
        // overload; each call adds its own document.
        list.addDocument("DEBMAS06", null);
        list.addDocument("DEBMAS06", null);
        list.addDocument("DEBMAS06", null, "46C", "");
        assertEquals(3, list.getNumDocuments());
    }

    @Test
    void segmentsStayNavigableAfterLookupsByType() throws Exception {
        IDocSegment kna1 = ((IDocDocumentList) ale("decode", "xmlData", XML).get("iDocList")).get(0).getRootSegment().getChildren("E1KNA1M")[0];
        // E1KNA1M is the only data segment under the root, so it has no next sibling.
        assertNull(kna1.getNextSibling());
        IDocSegment[] kids = kna1.getChildren();
        // Lookups of an absent type return null and must leave the sibling links alone: kids[0],
        // E1KNB1M, still points to E1KNVVM after each lookup.
        assertNull(kna1.getFirstChild("E1NONE"));
        assertEquals("E1KNVVM", kids[0].getNextSibling().getType());
        assertNull(kna1.getLastChild("E1NONE"));
        assertEquals("E1KNVVM", kids[0].getNextSibling().getType());
    }

    @Test
    void idocApiKeepsAFieldChangeMadeAfterTheFirstCommit() throws Exception {
        IDOC idoc = new IDOC(new Values(new Object[][] {{"iDocList", ale("decode", "xmlData", XML).get("iDocList")}}));
        // The first getValues happens before the change, so the test checks that a later put still
        // reaches the second getValues.
        idoc.getValues();
        idoc.put(1, "E1KNB1M", "BUKRS", "3000");
        assertTrue(ale("encode", "iDocList", idoc.getValues().get("iDocList")).getString("xmlData").contains("<BUKRS>3000</BUKRS>"));
    }
}
