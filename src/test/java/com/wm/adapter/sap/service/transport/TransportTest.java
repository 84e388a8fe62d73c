/*
 * Exercises the SAP transports end to end against the in-process host and the local ERP simulator.
 * web() installs one HTTP handler and one service once per JVM. The handler records every request
 * it receives in posted and answers with the status that a /status/N path names. The service
 * transporttest.target:take copies each pipeline it gets into taken. Tests then read these shared
 * lists to see what a transport sent. posted is never cleared, and taken is cleared only inside
 * one test, so tests pick entries by their own path or by position after a clear. RoutingTest
 * supplies the landscape, the listener PID and the rule helper.
 */
package com.wm.adapter.sap.service.transport;

import static org.junit.jupiter.api.Assertions.*;

import static com.wm.adapter.sap.listener.RoutingTest.*;

import com.wm.adapter.sap.listener.RoutingTest;
import com.wm.app.b2b.server.Service;
import com.wm.util.Values;
import com.wm.util.coder.IDataXMLCoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import local.erp.ErpSystem;
import local.host.Main;
import local.host.Started;
import org.junit.jupiter.api.Test;

/** The transports as routing rules, routing headers and their callers use them; the XML transport posts to the host's HTTP port. */
class TransportTest {
    /**
     * A is the connection alias the routing landscape defines. XML_OUT is the XML transport's
     * outbound service, which is used both as a rule target and as a direct call.
     */
    static final String A = RoutingTest.ALIAS, XML_OUT = "pub.sap.transport.XML:OutboundProcess";
    /**
     * This is a copy-on-write list because the HTTP handler adds entries from the server's threads
     * while the test thread reads them. The body is decoded as UTF-8 whatever charset was
     * declared.
     */
    static final List<String[]> posted = new CopyOnWriteArrayList<>(); // path, content type, X-tid, body
    /**
     * Pipelines received by the take service, in the order the calls arrived.
     */
    static final List<Values> taken = new CopyOnWriteArrayList<>();
    /**
     * Null until web() first runs; after that it holds the base URL of the host's HTTP port.
     */
    static String web;

    /** The host's HTTP port: /invoke/folder/service runs that service here; what is posted to other paths is kept, /status/N answers N. */
    static synchronized String web() throws Exception {
        // Later calls return the cached URL, so the handler and the service are registered only
        // once. The method is synchronized so that two tests cannot both register them.
        if (web != null) return web;
        Started.host();
        Main.http().createContext("/", x -> {
            String path = x.getRequestURI().getPath(), type = x.getRequestHeaders().getFirst("Content-Type");
            // The body is read before the response is sent. Decoding it as UTF-8 regardless of
            // charset is what lets the UTF-16LE test compare raw bytes.
            posted.add(new String[] {path, type, x.getRequestHeaders().getFirst("X-tid"), new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            // The response echoes the request's Content-Type.
            x.getResponseHeaders().add("Content-Type", type);
            // "/status/" is eight characters long, so "/status/404" answers 404; every other path
            // answers 200. A length of -1 sends no response body.
            x.sendResponseHeaders(path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200, -1);
            x.close();
        });
        Service.register("transporttest.target:take", p -> {
            Values v = new Values();
            v.copyFrom(p);
            taken.add(v);
            Values doc = Values.use(p).getValues("document");
            // Only a document with an order child gets an xmlData reply. For example,
            // <order><id>T123</id></order> yields <ack>T123</ack>. Any other document leaves no
            // xmlData, and the XML inbound test expects that case to fail the post.
            if (doc != null && doc.getValues("order") != null) Values.use(p).put("xmlData", "<ack>" + doc.getValues("order").getString("id") + "</ack>");
            return p;
        });
        return web = "http://localhost:" + Main.port();
    }

    /**
     * Pairs consecutive arguments into NAME/VALUE rows, the shape of an SBCHEADER routing header.
     * rows("transport","XML","url",u) gives two rows; a trailing odd argument is dropped by the
     * integer division.
     */
    static Values[] rows(String... nameValue) {
        Values[] r = new Values[nameValue.length / 2];
        for (int i = 0; i < r.length; i++) r[i] = new Values(new Object[][] {{"NAME", nameValue[2 * i]}, {"VALUE", nameValue[2 * i + 1]}});
        return r;
    }

    /**
     * Writes the pipeline to a temporary XML file with IDataXMLCoder, so that the console's erp
     * call command can read it as the call's parameters.
     */
    static Path pipeline(Object[][] in) throws Exception {
        Path f = Files.createTempFile("transport", ".xml");
        new IDataXMLCoder().writeToFile(f.toFile(), new Values(in));
        return f;
    }

    /**
     * Invokes the named transport's OutboundProcess directly, with no routing rule involved.
     */
    static Values call(String transport, Object[][] in) throws Exception {
        return Started.invoke("pub.sap.transport." + transport + ":OutboundProcess", in);
    }

    /**
     * Returns the message of the exception the call must throw. The test fails if the call returns
     * normally.
     */
    static String error(String transport, Object[][] in) {
        return assertThrows(Exception.class, () -> call(transport, in)).getMessage();
    }

    /**
     * Builds SalesOrder.CreateFromDat2 inputs carrying the purchase number po, so the created
     * order can be recognised later. extra is one more name/value row placed among them and is
     * used for $mode or $tid.
     */
    static Object[][] order(String po, Object[] extra) {
        return new Object[][] {{"serverName", A}, {"objectName", "SalesOrder"}, {"bapiName", "CreateFromDat2"}, extra,
            {"OrderHeaderIn", new Values(new Object[][] {{"DOC_TYPE", "TA"}, {"SALES_ORG", "1000"}, {"PURCH_NO_C", po}})},
            {"OrderItemsIn", new Values[] {new Values(new Object[][] {{"MATERIAL", "M-01"}, {"TARGET_QTY", "2"}})}},
            {"OrderPartners", new Values[] {new Values(new Object[][] {{"PARTN_ROLE", "AG"}, {"PARTN_NUMB", "4711"}})}}};
    }

    @Test
    void idocsCallsAndBapisGoToTheErpSystem() throws Exception {
        RoutingTest.landscape();
        // Eight random characters keep the TIDs and the IDoc's NAME1 unique across runs.
        String tid = UUID.randomUUID().toString().substring(0, 8);
        Values dc = new Values(new Object[][] {{"TABNAM", "EDI_DC40"}, {"IDOCTYP", "DEBMAS06"}, {"MESTYP", "DEBMAS"}, {"SNDPRN", "TRANSPORT"}, {"DIRECT", "2"}});
        Values dd = new Values(new Object[][] {{"SEGNAM", "E1KNA1M"}, {"SEGNUM", "000001"}, {"PSGNUM", "000000"}, {"HLEVEL", "01"},
            {"SDATA", new Values(new Object[][] {{"MSGFN", "009"}, {"KUNNR", "4714"}, {"NAME1", tid}})}});
        String padded = call("ALE", new Object[][] {{"serverName", A}, {"$tid", tid}, {"IDOC_CONTROL_REC_40", new Values[] {dc}},
            {"IDOC_DATA_REC_40", new Values[] {dd}}}).getString("$tid");
        // The ALE outbound left-pads the TID to 24 characters with Y. An eight-character tid
        // becomes sixteen Ys followed by it, and every later lookup uses this padded form.
        assertEquals("Y".repeat(16) + tid, padded);
        // A second call carrying only the TID and $action 4 confirms it, which puts the padded TID
        // into the ERP's confirmed set.
        call("ALE", new Object[][] {{"serverName", A}, {"$tid", tid}, {"$action", "4"}});
        // The ERP maps each TID to the function module that carried it.
        assertEquals("IDOC_INBOUND_ASYNCHRONOUS", ErpSystem.getTIDs().get(padded));
        assertTrue(ErpSystem.getConfirmedTIDs().contains(padded));
        // The segment reaches the ERP as fixed-width SDATA. MSGFN 009 comes first, then KUNNR 4714
        // padded with six spaces to ten characters, then NAME1.
        assertTrue(ErpSystem.getIDocs().stream().anyMatch(d -> String.valueOf(d.get("data")).contains("SDATA=0094714      " + tid)));

        // With no $rfcname, msgType names the function module. STFC_CONNECTION echoes REQUTEXT
        // back as ECHOTEXT.
        assertEquals("via msgType", call("RFC", new Object[][] {{"serverName", A}, {"msgType", "STFC_CONNECTION"}, {"REQUTEXT", "via msgType"}}).getString("ECHOTEXT"));
        // With a TID and a queue name the call goes as a queued RFC. The ERP records both the
        // function and the queue under that TID.
        call("RFC", new Object[][] {{"serverName", A}, {"$tid", "Q" + tid}, {"$queueName", "TRANSPORTQ"}, {"$rfcname", "STFC_CONNECTION"}});
        assertEquals("STFC_CONNECTION TRANSPORTQ", ErpSystem.getTIDs().get("Q" + tid));

        // A synchronous BAPI returns the object key and the Return table, whose first row must be
        // of type S.
        Values bapi = call("BAPI", order(tid, new Object[] {"$mode", BAPI.SYNC_MODE}));
        assertFalse(bapi.getValues("$key").getString("SalesDocument").isBlank());
        assertEquals("S", ((com.wm.util.Table) bapi.get("Return")).getValues()[0].getString("TYPE"));
        bapi = call("BAPI", order(tid, new Object[] {"$tid", "B" + tid})); // with a TID the BAPI goes as its ALE IDoc
        // The $tid that the BAPI transport returns is the one the ERP recorded. The IDoc type is
        // built from the object and method names.
        assertEquals("IDOC_INBOUND_ASYNCHRONOUS", ErpSystem.getTIDs().get(bapi.getString("$tid")));
        assertTrue(ErpSystem.getIDocs().stream().anyMatch(d -> String.valueOf(d.get("control")).contains("IDOCTYP=SALESORDER_CREATEFROMDAT202")
            && String.valueOf(d.get("data")).contains(tid)));
    }

    @Test
    void transportsRefuseWhatTheyCannotCarry() throws Exception {
        RoutingTest.landscape();
        // Each refusal is matched only by a fragment of its message, so the wording around these
        // fragments may change freely.
        assertTrue(error("ALE", new Object[][] {{"serverName", A}}).contains("No IDoc found"));
        assertTrue(error("RFC", new Object[][] {{"serverName", A}, {"REQUTEXT", "x"}}).contains("non-empty function module name"));
        Object[][] bo = {{"serverName", A}, {"objectName", "SalesOrder"}, {"bapiName", "CreateFromDat2"}};
        String tid = UUID.randomUUID().toString().substring(0, 8);
        // A TID together with SYNC_MODE is refused with a message pointing to asynchronous
        // processing. ASYNC_MODE without a TID is refused with one pointing to synchronous
        // processing.
        assertTrue(error("BAPI", new Object[][] {bo[0], bo[1], bo[2], {"$tid", tid}, {"$mode", BAPI.SYNC_MODE}}).contains("asynchronously"));
        assertTrue(error("BAPI", new Object[][] {bo[0], bo[1], bo[2], {"mode", BAPI.ASYNC_MODE}}).contains("synchronously"));
        // An unknown server alias must be named in the error.
        assertTrue(error("RFC", new Object[][] {{"serverName", "NOSUCHSYSTEM"}, {"$rfcname", "STFC_CONNECTION"}}).contains("NOSUCHSYSTEM"));
    }

    @Test
    void xmlAndIsTransportsCarryTheErpsMessagesOverHttpAndToServices() throws Exception {
        landscape();
        // The tag is T plus the last eight digits of nanoTime at most. It marks this run's orders,
        // IDocs and requests.
        String url = web(), tag = "T" + System.nanoTime() % 100000000;
        // a BAPI call of the ERP goes as bXML to a server's BAPI inbound process (here this one), which routes it on to the ERP's BAPI
        rule("tBapiXml", "*", LISTENER, "BAPI_SALESORDER_CREATEFROMDAT2", "XML", XML_OUT, "url", url + "/invoke/pub.sap.transport.BAPI/InboundProcess",
            "xmlType", ITransport.TRANSPORT_XML_DIALECTS[1], "useBAPI", "Yes", "objectName", "SalesOrder", "bapiName", "CreateFromDat2");
        // The second rule catches the BAPI as it arrives at the BAPI inbound process from sender
        // ERP800 and sends it to the ERP over alias A, which closes the loop started by the first
        // rule.
        rule("tBapiIn", "ERP800", LISTENER, "SalesOrder.CreateFromDat2", "BAPI", "pub.sap.transport.BAPI:OutboundProcess", "serverName", A);
        // The ERP calls the listener PID. In the regex, (?s) lets .* cross line breaks, so the
        // document number and "has been saved" can appear anywhere in the output.
        String out = Started.console("erp call " + PID + " BAPI_SALESORDER_CREATEFROMDAT2 " + pipeline(new Object[][] {
            {"ORDER_HEADER_IN", new Values(new Object[][] {{"DOC_TYPE", "TA"}, {"SALES_ORG", "1000"}, {"PURCH_NO_C", tag}})},
            {"ORDER_ITEMS_IN", new Values[] {new Values(new Object[][] {{"MATERIAL", "M-01"}, {"TARGET_QTY", "1"}})}},
            {"ORDER_PARTNERS", new Values[] {new Values(new Object[][] {{"PARTN_ROLE", "AG"}, {"PARTN_NUMB", "4711"}})}}}));
        assertTrue(out.matches("(?s).*<value name=\"SALESDOCUMENT\">\\d+</value>.*has been saved.*"), out);

        // an IDoc goes as IDoc-XML with its TID to the service that the URL names, and its confirmation follows as RFC-XML
        taken.clear();
        // IDocs with receiver TPORTXML and message type DEBMAS go over the XML transport to the
        // take service.
        rule("tIdocXml", "*", "TPORTXML", "DEBMAS", "XML", XML_OUT, "url", url + "/invoke/transporttest.target/take");
        String sent = Started.console("erp idoc " + PID + " " + file(idoc("TPORTXML", tag)));
        // The console output ends with the TID, taken here as the last space-separated word.
        String tid = sent.substring(sent.lastIndexOf(' ') + 1).trim();
        // The first entry is the IDoc carrying its TID; the second is the confirmation.
        assertEquals(tid, taken.get(0).getString("$tid"));
        assertEquals("4", taken.get(1).getString("$action"));

        // a tRFC whose routing header names the IS transport calls a service here, and so does its confirmation
        taken.clear();
        // The request's own routing header names the IS transport, folder and service, so no rule
        // is needed.
        Started.console("erp trfc " + PID + " STFC_CONNECTION " + file(request(tag, "transport", "IS", "folderName", "transporttest.target", "serviceName", "take")));
        assertEquals(tag, taken.get(0).getString("REQUTEXT"));
        assertEquals("4", taken.get(1).getString("$action"));

        // an IDoc posted to the ALE inbound process, a call of the IS inbound process and a document posted to the XML inbound process
        // go by routing rules to a service here
        rule("tAleIs", "*", "TPORTIS", "DEBMAS", "IS", "transporttest.target:take");
        rule("tXmlIs", "externalXML", "receiverXML", "XMLDocument", "IS", "transporttest.target:take");
        // taken has not been cleared since the tRFC section, so this IDoc lands at index 2 and the
        // IS call at index 3. Adding calls before these shifts the indexes.
        Started.console("post application/x-sap.idoc pub.sap.transport.ALE:InboundProcess " + file(idoc("TPORTIS", tag)));
        assertEquals("DEBMAS", taken.get(2).getString("msgType"));
        // This is a direct call matched by rule tAleIs. The extra field x must pass through
        // unchanged to the service.
        Started.invoke("pub.sap.transport.IS:InboundProcess", new Object[][] {{"sender", "OTHERIS"}, {"receiver", "TPORTIS"}, {"msgType", "DEBMAS"}, {"x", tag}});
        assertEquals(tag, taken.get(3).getString("x"));
        out = Started.console("post text/xml pub.sap.transport.XML:InboundProcess " + file("<order><id>" + tag + "</id></order>"));
        // take's <ack> reply must reach the console output as the post's answer.
        assertTrue(out.contains("<ack>" + tag + "</ack>"), out);
        // a document whose service gives no reply fails the post
        out = Started.console("post text/xml pub.sap.transport.XML:InboundProcess " + file("<note>" + tag + "</note>"));
        // The failure shows up as an $error that mentions xmlData.
        assertTrue(out.contains("$error") && out.contains("xmlData"), out);
    }

    @Test
    void soapConfirmGoesAsASoapEnvelope() throws Exception {
        // This is a confirmation only: a TID and $action 4 with no server. transportParams supply
        // the URL and the dialect at index 4.
        Started.invoke(XML_OUT, new Object[][] {{"$tid", "0A0B0C0D0E0F101112131415"}, {"$action", "4"},
            {"transportParams", Started.settings("url", web() + "/soapconfirm", "xmlType", ITransport.TRANSPORT_XML_DIALECTS[4])}});
        // posted is shared, so the test filters by the path only it uses. orElseThrow fails the
        // test if nothing was posted there.
        String[] p = posted.stream().filter(x -> x[0].equals("/soapconfirm")).findFirst().orElseThrow();
        assertTrue(p[3].contains("SOAP-ENV:Envelope") && p[3].contains("<rfcprop:Confirm/>"), p[3]);
    }

    @Test
    void arbitraryXmlGoesInTheEncodingItsPrologDeclares() throws Exception {
        String xml = "<?xml version=\"1.0\"  encoding=\"UTF-16LE\"?><a>x</a>";
        Started.invoke(XML_OUT, new Object[][] {{"xmlData", xml},
            {"transportParams", Started.settings("url", web() + "/utf16le", "xmlType", ITransport.TRANSPORT_XML_DIALECTS[3])}});
        String[] p = posted.stream().filter(x -> x[0].equals("/utf16le")).findFirst().orElseThrow();
        // The handler decodes the body as UTF-8, so the expected value is the UTF-16LE bytes of
        // the whole text, prolog included, read as UTF-8. It matches only if the transport sent
        // the document in UTF-16LE.
        assertEquals(new String(xml.getBytes(StandardCharsets.UTF_16LE), StandardCharsets.UTF_8), p[3]);
    }

    @Test
    void routingHeadersChooseTheXmlDialectAndFailuresOverHttpReachTheCaller() throws Exception {
        landscape();
        // The F prefix keeps this test's tags apart from those of the T test.
        String url = web(), tag = "F" + System.nanoTime() % 100000000;
        // RFC-XML posted to the RFC inbound process whose SBCARGS name a target URL and xml=0 goes on there as Values-XML
        String rfc = "<?xml version=\"1.0\"?><sap:Envelope xmlns:sap=\"urn:sap-com:document:sap\" version=\"1.0\"><sap:Body><rfc:STFC_CONNECTION "
            + "xmlns:rfc=\"urn:sap-com:document:sap:rfc:functions\"><REQUTEXT>" + tag + "</REQUTEXT><SBCARGS><item><NAME>targeturl</NAME><VALUE>" + url
            + "/values</VALUE></item><item><NAME>xml</NAME><VALUE>0</VALUE></item></SBCARGS></rfc:STFC_CONNECTION></sap:Body></sap:Envelope>";
        // The server alias travels in the query string. The SBCARGS name the target URL and xml=0.
        Started.console("post application/x-sap.rfc pub.sap.transport.RFC:InboundProcess?serverName=" + A + " " + file(rfc));
        // reduce keeps the last match, since earlier posts to /values in the same JVM stay in
        // posted.
        String[] values = posted.stream().filter(p -> p[0].equals("/values")).reduce((a, b) -> b).orElseThrow();
        assertEquals("text/xml", values[1]);
        // The forwarded post must be Values-XML (a <Values element) carrying this run's tag.
        assertTrue(values[3].contains("<Values") && values[3].contains(tag), values[3]);
        // the fault of the far side, an HTTP error status and an unreachable server fail the call with their cause
        String fault = Started.console("erp call " + PID + " RFC_FUNCTION_SEARCH " + pipeline(new Object[][] {{"FUNCNAME", "ZZ*"},
            {"SBCHEADER", rows("transport", "XML", "url", url + "/invoke/pub.sap.client/invoke?serverName=" + A)}}));
        // ZZ* finds no function on the far side, and that fault comes back through the HTTP hop
        // wrapped in the communication-failure text.
        assertTrue(fault.contains("HTTP communication failure: ") && fault.contains("NO_FUNCTION_FOUND"), fault);
        assertTrue(Started.console("erp call " + PID + " STFC_CONNECTION " + pipeline(new Object[][] {{"REQUTEXT", tag},
            {"SBCHEADER", rows("transport", "XML", "url", url + "/status/404")}})).contains("HTTP failure: 404"));
        // Port 1 on the loopback address is expected to refuse the connection.
        String refused = Started.console("erp call " + PID + " STFC_CONNECTION " + pipeline(new Object[][] {{"REQUTEXT", tag},
            {"SBCHEADER", rows("transport", "XML", "url", "http://127.0.0.1:1/")}}));
        assertTrue(refused.contains("HTTP communication failure: java.net.ConnectException"), refused);
        // a post that the host cannot hand to a content handler answers 500 with the error
        Values bad = Started.run("pub.client:http", "url", url + "/invoke/a/b", "method", "post", "data", Started.settings("string", "x"),
            "headers", Started.settings("Content-Type", "text/none"));
        // The status and the body text are joined with one space before comparing.
        assertEquals("500 java.lang.IllegalArgumentException: no content handler for text/none",
            bad.getValues("header").getString("status") + " " + new String((byte[]) bad.getValues("body").get("bytes"), StandardCharsets.UTF_8));
    }
}
