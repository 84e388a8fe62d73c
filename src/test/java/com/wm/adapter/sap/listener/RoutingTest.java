/*
 * Sends calls and IDocs from the ERP side to the routing listener and checks where the routing
 * rules send them. landscape() creates the connection, the RFC listener and a local target service
 * that records its input in received. rule() puts a routing notification on the routing listener.
 * idoc(), request() and file() build the payloads that the console "erp" commands send.
 * ErpSystem's recorded IDocs and TIDs show what came back to the ERP side. Nodes stay in the
 * namespace for the life of the JVM, so landscape() and rule() check for existing nodes before
 * creating them.
 */
package com.wm.adapter.sap.listener;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import local.erp.ErpSystem;
import local.host.Started;
import org.junit.jupiter.api.Test;

/** Routing: calls and IDocs of the ERP stand-in reach the routing listener and go on through a transport. */
public class RoutingTest {
    /**
     * PID is the listener's program ID, ALIAS the connection alias used as serverName, and
     * LISTENER the listener node.
     */
    public static final String PID = "ROUTINGTEST", ALIAS = "RTT", LISTENER = "routingtest:listener";
    static final List<Values> received = new CopyOnWriteArrayList<>();

    /** Connection RTT, RFC listener ROUTINGTEST and the transport nodes of the package, made as a user makes them. */
    public static synchronized void landscape() throws Exception {
        Started.host();
        // The target copies its input into received and answers ECHOTEXT as "local " plus
        // REQUTEXT, so "h" gives "local h".
        Service.register("routingtest.target:receive", p -> {
            Values v = Values.use(p);
            Values copy = new Values();
            copy.copyFrom(p);
            received.add(copy);
            v.put("ECHOTEXT", "local " + v.getString("REQUTEXT"));
            return p;
        });
        // The connection and listener are created only if the listener node is missing, but the
        // listener is enabled on every call.
        if (!Namespace.current().nodeExists(NSName.create(LISTENER))) { // the first call in this JVM
            Started.connection("routingtest:conn", ALIAS, "RTUSER");
            Started.listener(LISTENER, PID, ALIAS);
        }
        Started.enableListener(LISTENER);
    }

    /** A routing rule: a routing notification on the package's routing listener. */
    public static void rule(String name, String sender, String receiver, String msgType, String transport, String service, String... params) throws Exception {
        String node = "routingtest.rules:" + name;
        // params are name/value pairs split into two parallel arrays, so ("serverName", "RTT")
        // gives names {serverName} and values {RTT}. Because of the integer division, an odd last
        // element is dropped.
        String[] names = new String[params.length / 2], values = new String[params.length / 2];
        for (int i = 0; i < names.length; i++) { names[i] = params[2 * i]; values[i] = params[2 * i + 1]; }
        // An existing rule is deleted first so that the new settings take effect under the same
        // name.
        if (Namespace.current().nodeExists(NSName.create(node))) // made by an earlier test in this JVM
            Started.invoke("wm.art.dev.notification:deleteListenerNotificationNode", new Object[][] {{"notificationName", node}});
        // Each rule has IDoc monitoring Off and forwardConfirmEvent On.
        Started.notification(node, "wm.sap.internal.ls:routingListener", "SyncRoutingHandler", service, "sender", sender, "receiver", receiver, "msgType", msgType,
            "transport", transport, "transportParamNames", names, "transportParamValues", values,
            "monitorIDocs", SAPAdapterUtil.onOff(false), "forwardConfirmEvent", SAPAdapterUtil.onOff(true));
    }

    public static Path file(String text) throws Exception {
        Path f = Files.createTempFile("routing", ".xml");
        Files.writeString(f, text);
        return f;
    }

    /**
     * One DEBMAS06 IDoc; the receiver goes into RCVPRN for rule matching, and kunnr lets the test
     * find this IDoc later.
     */
    public static String idoc(String receiver, String kunnr) {
        return "<DEBMAS06><IDOC BEGIN=\"1\"><EDI_DC40 SEGMENT=\"1\"><IDOCTYP>DEBMAS06</IDOCTYP><MESTYP>DEBMAS</MESTYP><SNDPRN>ERPCLNT800</SNDPRN>"
            + "<RCVPRN>" + receiver + "</RCVPRN></EDI_DC40><E1KNA1M SEGMENT=\"1\"><MSGFN>009</MSGFN><KUNNR>" + kunnr + "</KUNNR><NAME1>Routed</NAME1>"
            + "</E1KNA1M></IDOC></DEBMAS06>";
    }

    /** REQUTEXT and the routing header rows (name, value, ...) that an ABAP caller may add to any call. */
    public static String request(String text, String... header) {
        // header must have an even length, because header[i + 1] is read for each name.
        StringBuilder b = new StringBuilder("<IDataXMLCoder version=\"1.0\"><value name=\"REQUTEXT\">" + text + "</value>");
        // SBCHEADER is written only when pairs are given; request("h", "sender", "ERPAPP") adds
        // one record with NAME sender and VALUE ERPAPP.
        if (header.length > 0) b.append("<array name=\"SBCHEADER\" type=\"com.wm.data.IData\">");
        for (int i = 0; i < header.length; i += 2)
            b.append("<record javaclass=\"com.wm.util.Values\"><value name=\"NAME\">" + header[i] + "</value><value name=\"VALUE\">" + header[i + 1] + "</value></record>");
        return b.append(header.length > 0 ? "</array>" : "").append("</IDataXMLCoder>").toString();
    }

    @Test
    void idocAndCallOfTheErpAreRoutedOnThroughTransports() throws Exception {
        landscape();
        // Any sender, receiver RTTBACK and message type DEBMAS: the IDoc is sent back over ALE
        // through connection RTT.
        rule("aleBack", "*", "RTTBACK", "DEBMAS", "ALE", "pub.sap.transport.ALE:OutboundProcess", "serverName", ALIAS);
        rule("rfcEcho", "ERP800", LISTENER, "STFC_CONNECTION", "RFC", "pub.sap.transport.RFC:OutboundProcess", "serverName", ALIAS);

        // A unique KUNNR picks this IDoc out of those that ErpSystem kept from earlier tests.
        String kunnr = "R" + System.nanoTime() % 1000000000;
        String sent = Started.console("erp idoc " + PID + " " + file(idoc("RTTBACK", kunnr)));
        // The TID is the last word of the console output.
        String tid = sent.substring(sent.lastIndexOf(' ') + 1).trim();
        Map<String, Object> got = ErpSystem.getIDocs().stream().filter(d -> String.valueOf(d.get("data")).contains(kunnr)).findFirst().orElseThrow();
        assertEquals("RTTBACK", ((Map<?, ?>) got.get("control")).get("RCVPRN"));
        assertEquals("IDOC_INBOUND_ASYNCHRONOUS", ErpSystem.getTIDs().get(tid));
        // Because the rule forwards the confirm event, the TID is confirmed on the ERP side.
        assertTrue(ErpSystem.getConfirmedTIDs().contains(tid), "the confirm event went on to the ERP system");

        // ECHOTEXT is "ping" without the "local " prefix, so the call was answered by the ERP
        // function over RFC, not by the local target.
        assertTrue(Started.console("erp call " + PID + " STFC_CONNECTION " + file(request("ping"))).contains("<value name=\"ECHOTEXT\">ping</value>"));
    }

    @Test
    void rulesMatchTheirMessagesAndWhatNoEnabledRuleTakesFails() throws Exception {
        landscape();
        // The rule's message type is in lower case, yet it takes the RFC_SYSTEM_INFO call below
        // and passes msgType on in upper case; folderName arrives in transportParams.
        rule("local", "*", LISTENER, "rfc_system_info", "IS", "routingtest.target:receive", "folderName", "routingtest.target", "serviceName", "receive");
        rule("disabled", "*", LISTENER, "RFC_FUNCTION_SEARCH", "RFC", "pub.sap.transport.RFC:OutboundProcess", "serverName", ALIAS);
        Started.invoke("pub.art.notification:disableListenerNotification", new Object[][] {{"notificationName", "routingtest.rules:disabled"}});
        rule("unknown", "*", LISTENER, "BAPI_TRANSACTION_ROLLBACK", "FTP", "routingtest.target:receive");
        // This rule uses sender ERPAPP and receiver hdr_rtt; the header call below, which names
        // receiver hdr.rtt, is taken by it.
        rule("header", "ERPAPP", "hdr_rtt", "STFC_CONNECTION", "IS", "routingtest.target:receive");

        received.clear();
        assertFalse(Started.console("erp call " + PID + " RFC_SYSTEM_INFO").startsWith("error"));
        Values in = received.get(0);
        assertEquals("RFC_SYSTEM_INFO", in.getString("msgType"));
        assertEquals("routingtest.target", in.getValues("transportParams").getString("folderName"));
        String hdr = Started.console("erp call " + PID + " STFC_CONNECTION " + file(request("h", "sender", "ERPAPP", "receiver", "hdr.rtt")));
        assertTrue(hdr.contains("<value name=\"ECHOTEXT\">local h</value>"), hdr);
        assertEquals("hdr.rtt", received.get(1).getValues("sbcHeader").getString("receiver"));
        // This header names no sender, so the header rule does not apply; transport RFC with
        // serverName sends the call on to the ERP side, which echoes "d".
        String direct = Started.console("erp call " + PID + " STFC_CONNECTION " + file(request("d", "transport", "RFC", "serverName", ALIAS)));
        assertTrue(direct.contains("<value name=\"ECHOTEXT\">d</value>"), direct);
        assertTrue(Started.console("erp call " + PID + " RFC_FUNCTION_SEARCH").contains("has been disabled"));
        // A transport name that is not known fails at call time, not when the rule is created.
        assertTrue(Started.console("erp call " + PID + " BAPI_TRANSACTION_ROLLBACK").contains("Unknown transport \"FTP\""));
        // No rule exists for this function.
        assertTrue(Started.console("erp call " + PID + " BAPI_TRANSACTION_COMMIT").contains("Missing notification"));
        // Only the RFC_SYSTEM_INFO call and the header call reached the local target.
        assertEquals(2, received.size());
    }

    @Test
    void contentBasedExitsOfTheMessageTypeChangeTheRoute() throws Exception {
        landscape();
        rule("aleBack", "*", "RTTBACK", "DEBMAS", "ALE", "pub.sap.transport.ALE:OutboundProcess", "serverName", ALIAS);
        List<String> outbound = new CopyOnWriteArrayList<>();
        Service.register("routingtest.exit:in", p -> {
            Values v = Values.use(p);
            // The inbound exit rewrites receiver RTTEXIT to RTTBACK, so the aleBack rule takes the
            // IDoc.
            if ("RTTEXIT".equals(v.getString("receiver"))) v.put("receiver", "RTTBACK");
            return p;
        });
        // The exit marked isInbound false records the serverName of the outbound call.
        Service.register("routingtest.exit:out", p -> { outbound.add(Values.use(p).getString("serverName")); return p; });
        // This exit leaves its input unchanged, so once it is active no rule matches receiver
        // RTTEXIT.
        Service.register("routingtest.exit:other", p -> p);
        String kunnr = "X" + System.nanoTime() % 100000000;
        Object[][][] exits = {{{"msgType", "DEBMAS"}, {"serviceName", "routingtest.exit:in"}},
            {{"msgType", "DEBMAS"}, {"serviceName", "routingtest.exit:out"}, {"isInbound", "false"}},
            {{"msgType", "DEBMAS"}, {"serviceName", "routingtest.exit:other"}}};
        try {
            // All three exits are registered; the third stays inactive while the first is active.
            for (Object[][] e : exits) Started.invoke("wm.sap.Cbr:registerService", e);
            assertFalse(Started.console("erp idoc " + PID + " " + file(idoc("RTTEXIT", kunnr))).startsWith("error"));
            assertTrue(ErpSystem.getIDocs().stream().anyMatch(d -> String.valueOf(d.get("data")).contains(kunnr)));
            assertEquals(List.of(ALIAS), outbound);
            // a second exit of the message type waits inactive until it is chosen in place of the first
            assertEquals("routingtest.exit:in", Started.invoke("wm.sap.Cbr:registerService", exits[2]).getString("activeService"));
            Started.invoke("wm.sap.Cbr:updateRoutingService", exits[2]);
            // With the pass-through exit active, receiver RTTEXIT is no longer rewritten and finds
            // no notification.
            assertTrue(Started.console("erp idoc " + PID + " " + file(idoc("RTTEXIT", kunnr + "0"))).contains("Missing notification"));
        } finally {
            // Exits are unregistered even when an assertion fails, so later tests route without
            // them.
            for (Object[][] e : exits) Started.invoke("wm.sap.Cbr:unregisterService", e);
        }
    }
}
