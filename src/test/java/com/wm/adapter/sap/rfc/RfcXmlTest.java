/*
 * Round-trips RFC calls through the RFC:encode and RFC:decode services in plain RFC-XML, in a SOAP
 * envelope and in bXML. It does the same for a BAPI call through BAPI:encode and BAPI:decode,
 * checking both the written XML and the pipeline read back. All tests share one connection node
 * made once in connect, and its alias RFCXML is the serverName every RFC encode names. One test
 * feeds raw bytes straight to RFCCoder, and another checks that a value the coder cannot write
 * makes encode throw.
 */
package com.wm.adapter.sap.rfc;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.util.Values;
import local.host.Started;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** RFC-XML, SOAP and bXML coding of the ERP's functions (connection RFCXML) and bXML of a BAPI, through the RFC and BAPI services. */
class RfcXmlTest {
    /**
     * Prefixes the service package, so callers pass only folder:service; kv is the pipeline as
     * alternating key, value.
     */
    static Values call(String svc, Object... kv) throws Exception {
        return Started.run("com.wm.adapter.sap.service." + svc, kv);
    }

    /**
     * Builds a two-entry record from exactly four arguments, key, value, key, value; fewer throw
     * ArrayIndexOutOfBoundsException and any more are ignored.
     */
    static Values v(Object... kv) { return new Values(new Object[][] {{kv[0], kv[1]}, {kv[2], kv[3]}}); }

    @BeforeAll
    static void connect() throws Exception {
        // Made once for the class, so every test's serverName RFCXML resolves to this node.
        Started.connection("rfcTest:conn", "RFCXML", "RFCXUSER");
    }

    @Test
    void rfcXmlOfTheErpsFunctionsIsWrittenAndReadBack() throws Exception {
        // The call is a request carrying a transaction id, and ECHOTEXT is supplied only to check
        // that it is left out of the written document.
        String xml = call("RFC:encode", "serverName", "RFCXML", "$rfcname", "STFC_CONNECTION", "$call", "true", "$tid", "0A0B0C0D0E0F101112131415",
            "REQUTEXT", "a <&> b", "ECHOTEXT", "not sent").getString("xmlData");
        // Markup characters in a value must come out as entities, and the tid must come out in the
        // rfcprop:Transaction element.
        assertTrue(xml.contains("<rfcprop:Transaction>0A0B0C0D0E0F101112131415</rfcprop:Transaction>")
            && xml.contains("<REQUTEXT>a &lt;&amp;&gt; b</REQUTEXT>") && !xml.contains("ECHOTEXT"), xml);
        Values in = call("RFC:decode", "xmlData", xml);
        // Decoding gives back the unescaped text, the same tid, and an $action of 1 for this
        // request.
        assertEquals("STFC_CONNECTION true a <&> b 0A0B0C0D0E0F101112131415 1", in.getString("$rfcname") + " " + in.getString("$call") + " "
            + in.getString("REQUTEXT") + " " + in.getString("$tid") + " " + in.getString("$action"));

        Values[] rows = {v("FUNCNAME", "STFC_CONNECTION", "GROUPNAME", "SYST"), v("FUNCNAME", "RFC_SYSTEM_INFO", "GROUPNAME", "SRFC")};
        // With $call false the document is a response, so the SOAP body names
        // RFC_FUNCTION_SEARCH.Response and carries the FUNCTIONS rows; the decode then yields the
        // second row's GROUPNAME, SRFC.
        xml = call("RFC:encode", "serverName", "RFCXML", "$rfcname", "RFC_FUNCTION_SEARCH", "$call", "false", "$envelope", "SOAP", "FUNCTIONS", rows).getString("xmlData");
        assertTrue(xml.contains("<SOAP-ENV:Envelope") && xml.contains("RFC_FUNCTION_SEARCH.Response"), xml);
        Values out = call("RFC:decode", "xmlData", xml);
        assertEquals("false SRFC", out.getString("$call") + " " + ((Values[]) out.get("FUNCTIONS"))[1].getString("GROUPNAME"));

        xml = call("RFC:encode", "serverName", "RFCXML", "$rfcname", "STFC_CONNECTION", "$call", "true", "$envelope", "bXML", "REQUTEXT", "biz").getString("xmlData");
        // The sent time is checked only by pattern, to the second and without a zone, because it
        // changes with each run.
        assertTrue(xml.contains("<biztalk_1 ") && xml.matches("(?s).*<sent>\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d</sent>.*"), xml);
        in = call("BAPI:decode", "xmlData", xml); // bXML is read by the business document coder
        assertEquals("STFC_CONNECTION biz", in.getString("$rfcname") + " " + in.getString("REQUTEXT"));
        // createTemplate accepts the function name in lower case and writes an empty element for
        // the import field REQUTEXT.
        assertTrue(call("RFC:createTemplate", "serverName", "RFCXML", "$rfcname", "stfc_connection", "$call", "true").getString("xmlData").contains("<REQUTEXT></REQUTEXT>"));
    }

    @Test
    void bXmlOfABapiCallIsWrittenAndReadBack() throws Exception {
        String xml = call("BAPI:encode", "objectName", "SalesOrder", "bapiName", "CreateFromDat2", "$call", "true", "$key", v("SalesDocument", "4711", "X", "1"),
            "OrderItemsIn", new Values[] {v("MATERIAL", "M-01", "TARGET_QTY", "2")}, "sbcHeader", v("sender", "S1", "receiver", "R1")).getString("xmlData");
        assertTrue(xml.contains("<doc:SalesOrder.CreateFromDat2 ") && xml.contains("urn:sap-com:logical-system:R1"), xml);
        Values in = call("BAPI:decode", "xmlData", xml);
        assertEquals("SalesOrder.CreateFromDat2 true 4711 M-01 S1", in.getString("objectName") + "." + in.getString("bapiName") + " " + in.getString("$call")
            + " " + in.getValues("$key").getString("SalesDocument") + " " + ((Values[]) in.get("OrderItemsIn"))[0].getString("MATERIAL")
            + " " + in.getValues("sbcHeader").getString("sender"));
    }

    @Test
    void xrfc09ConfirmOfATransactionIsReadAsAConfirm() throws Exception {
        // Decodes bytes directly on a new coder, with no service or connection involved.
        Values in = new RFCCoder().decodeFromBytes( // as the RFC-XML content handler reads a post
            "<SAP-RFC><header><transaction>0A0B0C0D0E0F101112131415</transaction></header><confirm/></SAP-RFC>".getBytes("UTF-8"));
        // A confirm element with no function still yields the transaction id, and $action becomes
        // 4.
        assertEquals("0A0B0C0D0E0F101112131415 4", in.getString("$tid") + " " + in.getString("$action"));
    }

    @Test
    void aValueTheCoderCannotWriteFailsTheEncodeInsteadOfACutDocument() {
        // A plain Object as a field value must make encode throw rather than return partial
        // xmlData.
        assertThrows(Exception.class, () -> call("RFC:encode", "serverName", "RFCXML", "$rfcname", "STFC_CONNECTION", "$call", "true", "REQUTEXT", new Object()));
    }
}
