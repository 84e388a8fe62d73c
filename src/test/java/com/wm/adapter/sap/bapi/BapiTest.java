/*
 * Tests the BAPI services against a local ERP system reached through connection BAPI11. The tests
 * read the business object repository for BUS2032/SalesOrder and its subtype ZBUS2032, and check
 * that lookups of unknown names fail. They map the CreateFromDat2 BAPI to an ALE IDoc and back,
 * run it as its RFC function module, and round-trip a BAPI exception document through decode and
 * encode. connect runs once before every test; bapi and order build the inputs the tests share.
 */
package com.wm.adapter.sap.bapi;

import static org.junit.jupiter.api.Assertions.*;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocSegment;
import com.wm.util.Table;
import com.wm.util.Values;
import com.wm.util.coder.IDataCodable;
import java.util.List;
import local.host.Started;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The business object repository read from the ERP stand-in, and a BAPI mapped to its RFC and its ALE IDoc. */
class BapiTest {
    /**
     * MAPPER is a service prefix: an operation name is appended to it, as in MAPPER + "bapi2ale".
     */
    static final String ALIAS = "BAPI11", MAPPER = "com.wm.adapter.sap.service.Mapper:";

    @BeforeAll
    static void connect() throws Exception {
        // The alias created here is ALIAS, which order and createTemplate pass as serverName.
        Started.connection("bapiTest:erp", ALIAS, "BAPIUSER");
    }

    /**
     * Builds the input from the caller's pairs and then fixes system ERP and object type BUS2032.
     * Callers pass only the BAPI-specific keys, such as bapiName or parameterName.
     */
    static Values bapi(String service, Object[]... kv) throws Exception {
        Values in = new Values(kv);
        in.put("systemId", "ERP");
        in.put("defObjectTypeName", "BUS2032");
        return Started.invoke("wm.sap.Bapi:" + service, in);
    }

    @Test
    void businessObjectRepositoryDescribesTheSalesOrderOfTheErp() throws Exception {
        // The pattern "Sales*" matches by object name; only the first entry of "values" is
        // checked.
        Values o = Started.invoke("wm.sap.Bapi:listObjects", new Object[][] {{"systemId", "ERP"}, {"objectName", "Sales*"}}).getValuesArray("values")[0];
        assertEquals("BUS2032/SalesOrder", o.getString("internalName") + "/" + o.getString("objectName"));
        Values d = Started.invoke("wm.sap.Bapi:getObjectDefinition", new Object[][] {{"systemId", "ERP"}, {"objectName", "SalesOrder"}});
        // Internal name, key fields, events, BAPIs and the first child's type are joined into one
        // string, so a mismatch in any of them shows the whole set in the failure message.
        assertEquals("BUS2032 [SalesDocument] [Created] [CreateFromDat2] ZBUS2032", d.getString("internalName") + " " + List.of(d.getStringArray("keyfieldNames"))
            + " " + List.of(d.getStringArray("eventNames")) + " " + List.of(d.getStringArray("bapiNames")) + " " + d.getValuesArray("childObjects")[0].getString("internalName"));
        // Looks up the child ZBUS2032 found above by its internal name. The expected key and BAPI
        // lists equal the parent's.
        d = Started.invoke("wm.sap.Bapi:getObjectDefinition", new Object[][] {{"systemId", "ERP"}, {"internalName", "ZBUS2032"}});
        assertEquals("SalesOrder [SalesDocument] [CreateFromDat2]", d.getString("parentObjectName") + " " + List.of(d.getStringArray("keyfieldNames"))
            + " " + List.of(d.getStringArray("bapiNames")), "the subtype inherits key and BAPI");

        Values b = bapi("getBAPIDefinition", new Object[] {"bapiName", "CreateFromDat2"});
        assertEquals("BAPI_SALESORDER_CREATEFROMDAT2", b.getString("functionName"));
        assertEquals("SALESORDER_CREATEFROMDAT2", b.getString("messageType"));
        assertEquals(List.of("OrderHeaderIn", "OrderItemsIn", "OrderPartners", "Return", "Salesdocument", "Testrun"), List.of(b.getStringArray("parameterNames")));
        // Both flags are read with get and concatenated, so the check compares their string forms.
        assertEquals("true true", b.get("isStatic") + " " + b.get("isFactory"), "static, and a factory: it exports the key SALESDOCUMENT");

        StringBuilder s = new StringBuilder();
        // Builds one token per parameter from its kind letter, name, ':', type and length, plus
        // "/tabName" when a table name is set. Example: "IOrderHeaderIn:STRUCTURE55/BAPISDHD1".
        for (Values p : bapi("getBAPIInterface", new Object[] {"bapiName", "CreateFromDat2"}).getValuesArray("parameters"))
            s.append(p.getString("parameterType")).append(p.getString("parameterName")).append(':').append(p.getString("type")).append(p.getString("length"))
                .append(p.getString("tabName") == null ? "" : "/" + p.getString("tabName")).append(' ');
        // The expected order is the order of the interface's parameters. Salesdocument and Testrun
        // have no tabName, so they get no slash.
        assertEquals("IOrderHeaderIn:STRUCTURE55/BAPISDHD1 COrderItemsIn:TABLE34/BAPISDITM COrderPartners:TABLE12/BAPIPARNR CReturn:TABLE546/BAPIRET2 "
            + "ESalesdocument:CHAR10 ITestrun:CHAR1 ", s.toString());

        Values p = bapi("getParameterDefinition", new Object[] {"bapiName", "CreateFromDat2"}, new Object[] {"parameterName", "Testrun"});
        assertEquals("TESTRUN Importing BAPIFLAG-BAPIFLAG true", p.getString("internalName") + " " + p.getString("direction") + " "
            + p.getString("ddicReference") + " " + p.get("isOptional"));
        Values k = bapi("getKeyfieldProperties", new Object[] {"keyfieldName", "SalesDocument"});
        assertEquals("CHAR 10", k.getString("type") + " " + k.get("length"));
        // The template is XML for SalesOrder.CreateFromDat2. It must hold the table OrderItemsIn
        // with its row field TARGET_QTY and the import Testrun, but not the export Salesdocument.
        String xml = Started.invoke("com.wm.adapter.sap.service.BAPI:createTemplate", new Object[][] {{"serverName", ALIAS}, {"objectName", "SalesOrder"},
            {"bapiName", "CreateFromDat2"}}).getString("xmlData");
        assertTrue(xml.contains("<doc:SalesOrder.CreateFromDat2") && xml.contains("<OrderItemsIn>") && xml.contains("<TARGET_QTY>") && xml.contains("<Testrun>"), xml);
        assertFalse(xml.contains("<Salesdocument>"), "export parameters stay out of a call template");
    }

    /**
     * Base input for the mapper services: connection ALIAS, SalesOrder.CreateFromDat2, two item
     * rows (M-01 qty 2, M-02 qty 5) and one partner row AG/C1. Extra pairs are put afterwards and
     * replace same-named entries, as bapiName "Change" and a two-row OrderPartners do in the
     * tests.
     */
    static Values order(Object[]... more) {
        Values v = new Values(new Object[][] {{"serverName", ALIAS}, {"objectName", "SalesOrder"}, {"bapiName", "CreateFromDat2"},
            {"OrderItemsIn", new Values[] {new Values(new Object[][] {{"MATERIAL", "M-01"}, {"TARGET_QTY", "2"}}), new Values(new Object[][] {{"MATERIAL", "M-02"}, {"TARGET_QTY", "5"}})}},
            {"OrderPartners", new Values[] {new Values(new Object[][] {{"PARTN_ROLE", "AG"}, {"PARTN_NUMB", "C1"}})}}});
        for (Object[] kv : more) v.put((String) kv[0], kv[1]);
        return v;
    }

    @Test
    void lookupFailuresAreReported() throws Exception {
        // Unknown BAPI and object names come back as an errorMessage that quotes the name. Event
        // and keyfield lookups are expected to throw instead.
        assertTrue(bapi("getBAPIDefinition", new Object[] {"bapiName", "Change"}).getString("errorMessage").contains("\"Change\""));
        assertTrue(Started.invoke("wm.sap.Bapi:getObjectDefinition", new Object[][] {{"systemId", "ERP"}, {"objectName", "Nothing"}}).getString("errorMessage")
            .contains("\"Nothing\""));
        assertThrows(Exception.class, () -> bapi("getEventDefinition", new Object[] {"eventName", "Deleted"}));
        assertThrows(Exception.class, () -> Started.invoke("wm.sap.Bapi:getKeyfieldDefinition", new Object[][] {{"systemId", "ERP"}, {"keyfieldName", "SalesDocument"}}));
    }

    @Test
    void bapiMapsToItsAleIDocAndBack() throws Exception {
        // REQ_DATE_H is given in the "YYYY-MM-DD" form. The segment is expected to hold
        // "20240506", and ale2bapi to give back "2024-05-06".
        Values header = new Values(new Object[][] {{"DOC_TYPE", "TA"}, {"SALES_ORG", "1000"}, {"REQ_DATE_H", "2024-05-06"}});
        // bapi2ale returns the IDocs under "iDocList". Testrun "X" and the header are added to the
        // default order.
        IDocDocumentList list = (IDocDocumentList) Started.invoke(MAPPER + "bapi2ale", order(new Object[] {"Testrun", "X"}, new Object[] {"OrderHeaderIn", header})).get("iDocList");
        IDocDocument d = list.get(0);
        assertEquals("SALESORDER_CREATEFROMDAT202 SALESORDER_CREATEFROMDAT2", d.getIDocType() + " " + d.getMessageType());
        // The BAPI data sits under one top segment. The header, each item row (two here) and the
        // partner become the child segments E1BPSDHD1, E1BPSDITM and E1BPPARNR.
        IDocSegment top = d.getRootSegment().getFirstChild("E1SALESORDER_CREATEFROMDAT2");
        assertEquals("X", top.getString("TESTRUN"));
        assertEquals("20240506", top.getFirstChild("E1BPSDHD1").getString("REQ_DATE_H"), "the date in the IDoc's form");
        assertEquals(2, top.getChildren("E1BPSDITM").length);
        assertEquals("C1", top.getFirstChild("E1BPPARNR").getString("PARTN_NUMB"));

        // Reads the same list back without a bapiName; objectName and bapiName are expected to
        // come from the IDoc.
        Values b = Started.invoke(MAPPER + "ale2bapi", new Object[][] {{"serverName", ALIAS}, {"iDocList", list}});
        assertEquals("SalesOrder.CreateFromDat2 X 2024-05-06", b.getString("objectName") + "." + b.getString("bapiName") + " " + b.getString("Testrun")
            + " " + b.getValues("OrderHeaderIn").getString("REQ_DATE_H"));
        // Table parameters come back as a Table. Row 1 is M-02, the second item given, so row
        // order is kept.
        Table items = (Table) b.get("OrderItemsIn");
        assertEquals("M-02", items.getRow(1).getString("MATERIAL"));
        // A bapiName that disagrees with the IDoc throws, and the message names the IDoc's
        // SalesOrder.CreateFromDat2. In the other direction, bapi2ale with "Change" names
        // SalesOrder.Change.
        Exception e = assertThrows(Exception.class, () -> Started.invoke(MAPPER + "ale2bapi", new Object[][] {{"serverName", ALIAS}, {"iDocList", list}, {"bapiName", "Change"}}));
        assertTrue(e.getMessage().contains("SalesOrder.CreateFromDat2"), e.getMessage());
        e = assertThrows(Exception.class, () -> Started.invoke(MAPPER + "bapi2ale", order(new Object[] {"bapiName", "Change"})));
        assertTrue(e.getMessage().contains("SalesOrder.Change"), e.getMessage());
    }

    @Test
    void bapiRunsAsItsFunctionModuleOnTheErp() throws Exception {
        // bapi2rfc turns BAPI parameter names into the function module's (OrderHeaderIn becomes
        // ORDER_HEADER_IN) and puts the function name in $rfcname. Here OrderPartners has two
        // rows, AG/C1 and WE/C2.
        Values rfc = Started.invoke(MAPPER + "bapi2rfc", order(new Object[] {"OrderHeaderIn", new Values(new Object[][] {{"DOC_TYPE", "TA"}, {"SALES_ORG", "1000"}})},
            new Object[] {"OrderPartners", new Values[] {new Values(new Object[][] {{"PARTN_ROLE", "AG"}, {"PARTN_NUMB", "C1"}}), new Values(new Object[][] {{"PARTN_ROLE", "WE"}, {"PARTN_NUMB", "C2"}})}}));
        assertEquals("BAPI_SALESORDER_CREATEFROMDAT2", rfc.getString("$rfcname"));
        assertEquals("1000", rfc.getValues("ORDER_HEADER_IN").getString("SALES_ORG"));
        // The system is added after mapping, for wm.sap.Rfc:invoke. Its reply goes through
        // rfc2bapi back to BAPI names.
        rfc.put("systemId", "ERP");
        Values reply = Started.invoke(MAPPER + "rfc2bapi", Started.invoke("wm.sap.Rfc:invoke", rfc));
        // rfc2bapi puts the created object's key under "$key", keyed by the key field name
        // SalesDocument.
        String number = reply.getValues("$key").getString("SalesDocument");
        assertTrue(number.matches("\\d{10}"), "the sold-to partner AG in the first of two rows: " + number);
        assertEquals("S Standard Order " + number + " has been saved", ((Table) reply.get("Return")).getRow(0).getString("TYPE") + " "
            + ((Table) reply.get("Return")).getRow(0).getString("MESSAGE"));
        // This header has no DOC_TYPE. The reply is then expected to have no Return; the error
        // appears in $abapexception, whose ATTRIBUTES Collection holds the RETURN message.
        rfc = Started.invoke(MAPPER + "bapi2rfc", order(new Object[] {"OrderHeaderIn", new Values(new Object[][] {{"SALES_ORG", "1000"}})}));
        rfc.put("systemId", "ERP");
        reply = Started.invoke(MAPPER + "rfc2bapi", Started.invoke("wm.sap.Rfc:invoke", rfc));
        assertNull(reply.get("Return"));
        IDataCodable[] errors = (IDataCodable[]) reply.getValues("$abapexception").getValues("ATTRIBUTES").get("Collection");
        assertEquals("Sales document type is missing", Values.use(errors[0].getIData()).getString("MESSAGE_TEXT"), "the E message of RETURN");
    }

    @Test
    void bXmlExceptionWithNestedExceptionsIsWrittenInFull() throws Exception {
        // The arguments are name, number suffix and text. For example, ("E", "1", "Sold-to
        // missing") yields Name E and Number 001.
        String item = "<item><Name>%s</Name><Message><ID>V1</ID><Number>00%s</Number><Text>%s</Text></Message></item>";
        String xml = "<biztalk_1 xmlns=\"urn:biztalk-org:biztalk:biztalk_1\"><body><doc:SalesOrder.CreateFromDat2.Exception xmlns:doc=\"urn:sap-com:document:sap:business\" xmlns=\"\">"
            + "<Name>BapiError</Name><Attributes><Collection>" + String.format(item, "E", "1", "Sold-to missing") + String.format(item, "W", "2", "Check price")
            + "</Collection></Attributes></doc:SalesOrder.CreateFromDat2.Exception></body></biztalk_1>";
        // Round-trips the exception document through decode and encode. (?s) lets "." span line
        // breaks, so the pattern checks both nested texts in order and that the exception element
        // closes right before </body>.
        Values in = Started.invoke("com.wm.adapter.sap.service.BAPI:decode", new Object[][] {{"xmlData", xml}});
        String out = Started.invoke("com.wm.adapter.sap.service.BAPI:encode", in).getString("xmlData");
        assertTrue(out.matches("(?s).*<Text>Sold-to missing</Text>.*<Text>Check price</Text>.*</doc:SalesOrder.CreateFromDat2.Exception>\\s*</body>.*"), out);
    }
}
