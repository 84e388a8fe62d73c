/*
 * Posts RFC-XML, bXML and IDoc-XML bodies with application/x-sap.* content types through the
 * console "post" command. They go to the client services that setUp creates on connection
 * MIMETEST. The tests check the XML answer: a response, an exception or a fault. For IDocs they
 * also check what ErpSystem received.
 */
package com.wm.adapter.sap.mime;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import local.erp.ErpSystem;
import local.host.Started;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** RFC-XML, bXML and IDoc-XML posted through the content handlers that the package registers, to client services on connection MIMETEST. */
class ContentHandlerTest {
    static Path dir;

    static String post(String type, String svc, String body) throws Exception {
        Path f = Files.writeString(Files.createTempFile(dir, "post", ".xml"), body);
        return Started.console("post application/x-sap." + type + " mimeTest.svc:" + svc + " " + f);
    }

    @BeforeAll
    static void setUp() throws Exception {
        dir = Files.createTempDirectory("mimeTest");
        Started.connection("mimeTest:conn", "MIMETEST", "MIMEUSER");
        // Creates the client services Invoke and SyncALETransport in folder mimeTest.svc.
        Started.clientServices("mimeTest.svc", "Invoke", "SyncALETransport");
    }

    @Test
    void rfcXmlAndBXmlPostsCallTheErpAndAreAnswered() throws Exception {
        String rfc = "<?xml version=\"1.0\"?><sap:Envelope xmlns:sap=\"urn:sap-com:document:sap\" version=\"1.0\"><sap:Body>"
            + "<rfc:STFC_CONNECTION xmlns:rfc=\"urn:sap-com:document:sap:rfc:functions\"><REQUTEXT>hi &amp; bye</REQUTEXT></rfc:STFC_CONNECTION></sap:Body></sap:Envelope>";
        String out = post("rfc", "Invoke?serverName=MIMETEST", rfc);
        assertTrue(out.contains("<rfc:STFC_CONNECTION.Response") && out.contains("<ECHOTEXT>hi &amp; bye</ECHOTEXT>") && out.contains("800/MIMEUSER"), out);

        // The function element resets the default namespace with xmlns="", so its child elements
        // carry no namespace.
        String biz = "<?xml version=\"1.0\"?><biztalk_1 xmlns=\"urn:biztalk-org:biztalk:biztalk_1\"><header/><body>"
            + "<doc:STFC_CONNECTION xmlns:doc=\"urn:sap-com:document:sap:rfc:functions\" xmlns=\"\"><REQUTEXT>biz</REQUTEXT></doc:STFC_CONNECTION></body></biztalk_1>";
        out = post("busdoc", "Invoke?serverName=MIMETEST", biz);
        assertTrue(out.contains("<biztalk_1 ") && out.contains("<doc:STFC_CONNECTION.Response") && out.contains("<ECHOTEXT>biz</ECHOTEXT>"), out);
        // a BAPI that answers an error (no sold-to partner) is answered with its whole exception
        out = Started.console("post application/x-sap.busdoc pub.sap.transport.BAPI:OutboundProcess?serverName=MIMETEST " + Files.writeString(Files.createTempFile(dir, "post", ".xml"),
            biz.replace("rfc:functions", "business").replace("STFC_CONNECTION", "SalesOrder.CreateFromDat2").replace("<REQUTEXT>biz</REQUTEXT>", "<OrderHeaderIn><DOC_TYPE>TA</DOC_TYPE></OrderHeaderIn>")));
        // (?s) lets .* span lines; the exception element must close just before </body>.
        assertTrue(out.matches("(?s).*<Text>Sold-to party \\(partner role AG\\) is missing</Text>.*</doc:SalesOrder.CreateFromDat2.Exception>\\s*</body>.*"), out);

        // a failing call is answered with a fault
        out = post("rfc", "Invoke?serverName=MIMETEST", rfc.replace("STFC_CONNECTION", "RFC_FUNCTION_SEARCH").replace("REQUTEXT>hi &amp; bye</REQUTEXT", "FUNCNAME>ZZ*</FUNCNAME"));
        assertTrue(out.contains("<rfcprop:Fault") && out.contains("NO_FUNCTION_FOUND"), out);
    }

    @Test
    void iDocXmlPostIsSentToTheErp() throws Exception {
        String idoc = "<?xml version=\"1.0\"?><DEBMAS06><IDOC BEGIN=\"1\"><EDI_DC40 SEGMENT=\"1\"><IDOCTYP>DEBMAS06</IDOCTYP><MESTYP>DEBMAS</MESTYP>"
            + "<SNDPRN>MIMESND</SNDPRN></EDI_DC40><E1KNA1M SEGMENT=\"1\"><KUNNR>0000004712</KUNNR><NAME1>Mime</NAME1></E1KNA1M></IDOC></DEBMAS06>";
        String out = post("idoc", "SyncALETransport?serverName=MIMETEST", idoc);
        assertTrue(out.contains("<DEBMAS06>") && out.contains("<NAME1>Mime</NAME1>"), out);
        // The sent IDoc is found by its sender partner MIMESND.
        var got = ErpSystem.getIDocs().stream().filter(d -> ((java.util.Map<?, ?>) d.get("control")).get("SNDPRN").equals("MIMESND")).findFirst().orElseThrow();
        // KUNNR and NAME1 run together as fixed-width fields in the data records.
        assertTrue(got.get("data").toString().contains("0000004712Mime"), got.toString());
        // without a system the IDoc answer carries the exception
        assertTrue(post("idoc", "SyncALETransport", idoc).contains("<EXCEPTION>"));
    }
}
