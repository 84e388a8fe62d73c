package com.wm.adapter.sap.listener;

import static org.junit.jupiter.api.Assertions.*;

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
    static final List<Values> SEEN = new CopyOnWriteArrayList<>();
    static Path in, fail, idoc;
    static final String[][] NODES = {{"wm.art.dev.notification:deleteListenerNotificationNode", "notificationName", "lsn:syncRfc", "lsn:syncIDoc", "lsn:asyncRfc", "lsn:asyncIDoc", "lsn:rule"},
        {"wm.art.dev.listener:deleteListenerNode", "listenerName", "lsn:sync", "lsn:async", "lsn:rules"}, {"wm.art.dev.connection:deleteConnectionNode", "connectionAlias", "lsn:conn"}};

    public static final void echo(IData p) {
        Values v = Values.use(p), c = new Values();
        c.copyFrom(p);
        SEEN.add(c);
        if ("fail".equals(v.getString("REQUTEXT"))) throw new IllegalStateException("echo failed");
        v.put("ECHOTEXT", "echo " + v.getString("REQUTEXT"));
    }

    public static final void auth(IData p) {
        Values v = Values.use(p);
        v.put("access", "RFC_SYSTEM_INFO".equals(v.getString("functionName")) ? "Denied" : "Granted");
    }

    static Values run(String svc, Object... kv) throws Exception { return Started.invoke(svc, settings(kv)); }

    static Values settings(Object... kv) {
        Values v = new Values();
        for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], kv[i + 1]);
        return v;
    }

    static void listener(String name, String prog, String... more) throws Exception {
        Values s = settings("programId", prog, "gatewayHost", "localhost", "gatewayService", "sapgw00", "threadCount", "1", "repositoryServer", "LsnSys");
        for (int i = 0; i < more.length; i += 2) s.put(more[i], more[i + 1]);
        run("wm.art.dev.listener:createListenerNode", "listenerName", name, "packageName", "WmSAP", "listenerTemplate", RFCListener.class.getName(), "listenerSettings", s);
    }

    static void enable(String name) throws Exception {
        run("pub.art.listener:enableListener", "listenerName", name);
        for (int i = 0; i < 100 && !"enabled".equals(run("pub.art.listener:queryListenerState", "listenerName", name).getString("listenerState")); i++) Thread.sleep(50);
    }

    static void notification(String name, String listener, String template, String... settings) throws Exception {
        run("wm.art.dev.notification:createListenerNotificationNode", "notificationName", name, "packageName", "WmSAP", "listenerNode", listener,
            "notificationTemplate", "com.wm.adapter.sap.lino." + template, "serviceName", ListenerTest.class.getName() + ":echo",
            "notificationSettings", settings(settings));
        run("pub.art.notification:enableListenerNotification", "notificationName", name);
    }

    @AfterAll
    static void drop() {
        for (String[] o : NODES) for (int i = 2; i < o.length; i++) try { run(o[0], o[1], o[i]); } catch (Exception absent) { }
    }

    @BeforeAll
    static void nodes() throws Exception {
        drop();
        run("wm.art.dev.connection:createConnectionNode", "connectionAlias", "lsn:conn", "packageName", "WmSAP", "connectionFactoryType", "com.wm.adapter.sap.spi.SAPConnectionFactory",
            "connectionSettings", settings("alias", "LsnSys", "user", "RFCUSER", "password", "pw", "client", "800", "language", "EN", "appServerHost", "localhost", "systemNumber", "00"));
        run("pub.art.connection:enableConnection", "connectionAlias", "lsn:conn");
        listener("lsn:sync", "LSNSYNC");
        listener("lsn:async", "LSNASYNC");
        listener("lsn:rules", "LSNRULES", "authService", ListenerTest.class.getName() + ":auth");
        notification("lsn:syncRfc", "lsn:sync", "SyncRFCHandler", "functionName", "STFC_CONNECTION");
        notification("lsn:syncIDoc", "lsn:sync", "SyncIDocHandler", "idocType", "DEBMAS06");
        notification("lsn:asyncRfc", "lsn:async", "AsyncRFCHandler", "functionName", "STFC_CONNECTION");
        notification("lsn:asyncIDoc", "lsn:async", "AsyncIDocHandler", "idocType", "DEBMAS06");
        notification("lsn:rule", "lsn:rules", "SyncRFCHandler", "functionName", "STFC_CONNECTION", "forwardConfirmEvent", "On");
        for (String l : new String[] {"lsn:sync", "lsn:async", "lsn:rules"}) enable(l);
        Path dir = Files.createTempDirectory("lsn");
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
        String tid = out.substring(out.indexOf("TID ") + 4, out.indexOf(" executed"));
        assertEquals("hello", SEEN.get(1).getString("REQUTEXT"));
        assertEquals(tid, SEEN.get(1).getValues("_env").getString("trackId"));
        assertEquals("Confirmed", run("wm.sap.Transaction:get", "$tid", tid).getString("state"));
        assertTrue(Started.console("erp idoc LSNSYNC " + idoc).startsWith("sent 1 IDoc"));
        assertTrue(Started.console("erp idoc LSNASYNC " + idoc).startsWith("sent 1 IDoc"));
        assertEquals(4, SEEN.size());
        assertEquals("0000100001", kunnr(SEEN.get(2)));
        assertEquals("0000100001", kunnr(SEEN.get(3)));
        assertNotNull(SEEN.get(3).getValues("_env").getString("trackId"));
    }

    @Test
    void serviceErrorsAuthorizationConfirmAndDisabledNotifications() throws Exception {
        SEEN.clear();
        assertTrue(Started.console("erp call LSNRULES STFC_CONNECTION " + fail).contains("echo failed"));
        assertTrue(Started.console("erp call LSNRULES RFC_SYSTEM_INFO").contains("Authorization for RFC_SYSTEM_INFO denied"));
        SEEN.clear();
        Started.console("erp trfc LSNRULES STFC_CONNECTION " + in);
        assertEquals(2, SEEN.size());
        assertEquals("1", SEEN.get(0).getString("$action"));
        assertEquals("4", SEEN.get(1).getString("$action"));
        run("pub.art.notification:disableListenerNotification", "notificationName", "lsn:rule");
        assertTrue(Started.console("erp call LSNRULES STFC_CONNECTION " + in).contains("Missing notification"));
    }
}
