/*
 * Drives RFC listeners from the ERP side through console "erp" commands and checks what reaches
 * the notification service. nodes() creates one connection, four listeners across the tests, five
 * notifications that all call echo, and three request files. echo appends each input to SEEN. Each
 * test clears SEEN first, so an index into SEEN follows the order of calls within that test.
 * Transaction states, server responses and the server log are checked as well. drop() deletes the
 * nodes afterwards.
 */
package com.wm.adapter.sap.listener;

import static local.host.Started.run;
import static org.junit.jupiter.api.Assertions.*;

import com.sap.conn.jco.AbapException;
import com.wm.data.IData;
import com.wm.util.Values;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import local.host.Started;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** RFC listeners driven by the ERP stand-in: each call reaches the service its notification names. */
public class ListenerTest {
    /**
     * Listener threads append while the test thread reads, so the list must be safe for concurrent
     * use.
     */
    static final List<Values> SEEN = new CopyOnWriteArrayList<>();
    static Path in, fail, idoc;
    /**
     * In each row, element 0 is the delete service, element 1 is its input key, and the node names
     * start at index 2. Rows run from notifications to listeners to the connection, so dependent
     * nodes are deleted first.
     */
    static final String[][] NODES = {{"wm.art.dev.notification:deleteListenerNotificationNode", "notificationName", "lsn:syncRfc", "lsn:syncIDoc", "lsn:asyncRfc", "lsn:asyncIDoc", "lsn:rule"},
        {"wm.art.dev.listener:deleteListenerNode", "listenerName", "lsn:sync", "lsn:async", "lsn:rules", "lsn:snc"}, {"wm.art.dev.connection:deleteConnectionNode", "connectionAlias", "lsn:conn"}};

    /**
     * Records every input before acting, so failing calls are recorded too. REQUTEXT "fail" throws
     * an unchecked error, and "abap" throws AbapException with key ECHO_FAILED. Any other text
     * sets ECHOTEXT, so "hello" gives "echo hello".
     */
    public static final void echo(IData p) throws AbapException {
        Values v = Values.use(p), c = new Values();
        // The copy is taken before ECHOTEXT is put, so SEEN holds the input as it was received.
        c.copyFrom(p);
        SEEN.add(c);
        if ("fail".equals(v.getString("REQUTEXT"))) throw new IllegalStateException("echo failed");
        if ("abap".equals(v.getString("REQUTEXT"))) throw new AbapException("ECHO_FAILED");
        v.put("ECHOTEXT", "echo " + v.getString("REQUTEXT"));
    }

    /**
     * The authService of the rules listener: RFC_SYSTEM_INFO is answered Denied and every other
     * function Granted.
     */
    public static final void auth(IData p) {
        Values v = Values.use(p);
        v.put("access", "RFC_SYSTEM_INFO".equals(v.getString("functionName")) ? "Denied" : "Granted");
    }

    static void notification(String name, String listener, String template, String... settings) throws Exception {
        Started.notification(name, listener, template, ListenerTest.class.getName() + ":echo", (Object[]) settings);
    }

    @AfterAll
    static void drop() {
        // Failures are swallowed so that one node that does not exist, such as lsn:snc when its
        // test did not run, does not stop the rest of the cleanup.
        for (String[] o : NODES) for (int i = 2; i < o.length; i++) try { run(o[0], o[1], o[i]); } catch (Exception absent) { }
    }

    @BeforeAll
    static void nodes() throws Exception {
        Started.connection("lsn:conn", "LsnSys", "RFCUSER");
        Started.listener("lsn:sync", "LSNSYNC", "LsnSys");
        Started.listener("lsn:async", "LSNASYNC", "LsnSys");
        // Only LSNRULES has an authorization service.
        Started.listener("lsn:rules", "LSNRULES", "LsnSys", "authService", ListenerTest.class.getName() + ":auth");
        notification("lsn:syncRfc", "lsn:sync", "SyncRFCHandler", "functionName", "STFC_CONNECTION");
        notification("lsn:syncIDoc", "lsn:sync", "SyncIDocHandler", "idocType", "DEBMAS06");
        notification("lsn:asyncRfc", "lsn:async", "AsyncRFCHandler", "functionName", "STFC_CONNECTION");
        notification("lsn:asyncIDoc", "lsn:async", "AsyncIDocHandler", "idocType", "DEBMAS06");
        // With forwardConfirmEvent On, one tRFC on lsn:rule reaches echo twice, which the second
        // test counts.
        notification("lsn:rule", "lsn:rules", "SyncRFCHandler", "functionName", "STFC_CONNECTION", "forwardConfirmEvent", "On");
        // Listeners are enabled only after their notifications exist.
        for (String l : new String[] {"lsn:sync", "lsn:async", "lsn:rules"}) Started.enableListener(l);
        Path dir = Files.createTempDirectory("lsn");
        // IDataXMLCoder template whose %s becomes REQUTEXT.
        String xml = "<IDataXMLCoder version=\"1.0\"><value name=\"REQUTEXT\">%s</value></IDataXMLCoder>";
        in = Files.writeString(dir.resolve("in.xml"), String.format(xml, "hello"));
        fail = Files.writeString(dir.resolve("fail.xml"), String.format(xml, "fail"));
        idoc = Files.writeString(dir.resolve("idoc.xml"), "<DEBMAS06><IDOC BEGIN=\"1\"><EDI_DC40 SEGMENT=\"1\"><TABNAM>EDI_DC40</TABNAM><MANDT>800</MANDT>"
            + "<IDOCTYP>DEBMAS06</IDOCTYP><MESTYP>DEBMAS</MESTYP><SNDPOR>SAPERP</SNDPOR><SNDPRT>LS</SNDPRT><SNDPRN>ERPCLNT800</SNDPRN></EDI_DC40>"
            + "<E1KNA1M SEGMENT=\"1\"><KUNNR>0000100001</KUNNR><NAME1>Muster</NAME1></E1KNA1M></IDOC></DEBMAS06>");
    }

    static String kunnr(Values v) {
        return v.getValues("DEBMAS06").getValuesArray("IDOC")[0].getValuesArray("E1KNA1M")[0].getString("KUNNR");
    }

    @Test
    void callsTrfcsAndIDocsReachTheirNotifications() throws Exception {
        SEEN.clear();
        assertTrue(Started.console("erp call LSNSYNC STFC_CONNECTION " + in).contains("<value name=\"ECHOTEXT\">echo hello</value>"));
        assertEquals("STFC_CONNECTION", SEEN.get(0).getString("$rfcname"));
        String out = Started.console("erp trfc LSNASYNC STFC_CONNECTION " + in);
        // The TID is the text between "TID " and " executed" in the console output.
        String tid = out.substring(out.indexOf("TID ") + 4, out.indexOf(" executed"));
        assertEquals("hello", SEEN.get(1).getString("REQUTEXT"));
        // The trackId of the tRFC's _env equals its TID.
        assertEquals(tid, SEEN.get(1).getValues("_env").getString("trackId"));
        assertEquals("Confirmed", run("wm.sap.Transaction:get", "$tid", tid).getString("state"));
        assertTrue(Started.console("erp idoc LSNSYNC " + idoc).startsWith("sent 1 IDoc"));
        assertTrue(Started.console("erp idoc LSNASYNC " + idoc).startsWith("sent 1 IDoc"));
        // Four recorded calls: the synchronous call, the tRFC and the two IDocs.
        assertEquals(4, SEEN.size());
        assertEquals("0000100001", kunnr(SEEN.get(2)));
        assertEquals("0000100001", kunnr(SEEN.get(3)));
        assertNotNull(SEEN.get(3).getValues("_env").getString("trackId"));
        // The server log must not contain a "does not exist in" message from these calls.
        assertFalse(Files.readString(local.host.Host.root().toPath().resolve("logs/server.log")).contains("\" does not exist in"));
    }

    @Test
    void serviceErrorsAuthorizationConfirmAndDisabledNotifications() throws Exception {
        SEEN.clear();
        // The message of the unchecked exception reaches the ERP caller.
        assertTrue(Started.console("erp call LSNRULES STFC_CONNECTION " + fail).contains("echo failed"));
        // The authorization service denies this function, so the call is rejected before echo is
        // reached.
        assertTrue(Started.console("erp call LSNRULES RFC_SYSTEM_INFO").contains("Authorization for RFC_SYSTEM_INFO denied"));
        SEEN.clear();
        Started.console("erp trfc LSNRULES STFC_CONNECTION " + in);
        // One tRFC on the confirm-forwarding rule yields two calls, with $action "1" and then "4".
        assertEquals(2, SEEN.size());
        assertEquals("1", SEEN.get(0).getString("$action"));
        assertEquals("4", SEEN.get(1).getString("$action"));
        run("pub.art.notification:disableListenerNotification", "notificationName", "lsn:rule");
        // Once the notification is disabled, the same call finds no notification.
        assertTrue(Started.console("erp call LSNRULES STFC_CONNECTION " + in).contains("Missing notification"));
    }

    @Test
    void abapExceptionOfTheServiceIsRecordedForTheTrfc() throws Exception {
        SEEN.clear();
        // abap.xml is written beside in.xml with REQUTEXT "abap", so echo throws AbapException.
        Started.console("erp trfc LSNSYNC STFC_CONNECTION " + Files.writeString(in.resolveSibling("abap.xml"), Files.readString(in).replace("hello", "abap")));
        // The transaction is looked up by the $tid that echo recorded.
        Values xtn = run("wm.sap.Transaction:get", "$tid", SEEN.get(0).getString("$tid"));
        assertEquals("Rolledback", xtn.getString("state"));
        assertTrue(java.util.Arrays.toString(xtn.getValuesArray("auditLog")).contains("ECHO_FAILED"));
    }

    @Test
    void anSncListenerWithoutSncLibraryDoesNotStart() throws Exception {
        // sncMode is set to the resource bundle's display value for yes; after enabling, the ERP
        // side reports the program as not registered.
        Started.listener("lsn:snc", "LSNSNC", "LsnSys", "sncMode", com.wm.adapter.sap.SAPAdapter.getMessage(com.wm.adapter.sap.resources.WmSAPResourceBundle.WMSAP_DISPLAYVALUE_YES));
        Started.enableListener("lsn:snc");
        assertTrue(Started.console("erp call LSNSNC STFC_CONNECTION").contains("not registered"));
    }
}
