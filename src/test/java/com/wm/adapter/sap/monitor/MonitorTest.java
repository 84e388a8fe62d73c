/*
 * Checks the monitoring services of the package. nodes() creates a pooled connection, an Invoke
 * adapter service on it and a listener whose DEBMAS06 IDocs go to received(). One test checks
 * request and component statistics, pool and listener listings, and that switching the monitor
 * property off leaves the counts at zero. Another checks how the JCo trace and the server log are
 * listed, split, shown and deleted, and that paths outside the logs are refused. The last traces a
 * received IDoc and checks the SYSTAT01 status IDoc that reporting sends to the ERP side.
 */
package com.wm.adapter.sap.monitor;

import static local.host.Started.run;
import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.util.JournalLogger;
import com.wm.util.Table;
import com.wm.util.Values;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import local.erp.ErpSystem;
import local.host.Host;
import local.host.Started;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class MonitorTest {
    /**
     * An empty input for services that take no parameters.
     */
    static final Object[][] NONE = new Object[0][];
    /**
     * Holds the notification inputs, wrapped by Values.use rather than copied.
     */
    static final List<Values> RECEIVED = new CopyOnWriteArrayList<>();

    public static final void received(IData p) { RECEIVED.add(Values.use(p)); }

    // as an administrator sets them up: connection MONTEST, an Invoke service on it, a listener MONPROG whose IDocs go to received()
    @BeforeAll
    static void nodes() throws Exception {
        // A pool with minimum 1 and maximum 4 connections; the maximum is checked in the pool
        // listing.
        Started.connection("monitorTest:conn", "MONTEST", "RFCUSER", new Object[] {"poolable", "true"}, new Object[] {"minimumPoolSize", "1"}, new Object[] {"maximumPoolSize", "4"});
        run("wm.art.dev.service:createAdapterServiceNode", "serviceName", "monitorTest:invoke", "packageName", "WmSAP",
            "connectionAlias", "monitorTest:conn", "serviceTemplate", "com.wm.adapter.sap.cci.Invoke");
        Started.listener("monitorTest:monitorListener", "MONPROG", "MONTEST");
        Started.notification("monitorTest:idoc", "monitorTest:monitorListener", "AsyncIDocHandler", MonitorTest.class.getName() + ":received", "idocType", "DEBMAS06");
        Started.enableListener("monitorTest:monitorListener");
    }

    static Values echo(String text) throws Exception {
        return run("monitorTest:invoke", "serverName", "MONTEST", "$rfcname", "STFC_CONNECTION", "REQUTEXT", text);
    }

    @Test
    void callsToTheErpShowInTheRequestAndComponentStatisticsAndThePools() throws Exception {
        assertEquals("hello monitor", echo("hello monitor").getString("ECHOTEXT"));
        Values[] reqs = null;
        // Polls up to 30 times and sleeps 500 ms after each empty result, so the wait is at most
        // about 15 seconds.
        for (int i = 0; i < 30 && (reqs == null || reqs.length == 0); i++, Thread.sleep(500))
            reqs = run("wm.sap.Statistics:getMonitorRequestOverview", "requestPattern", "client.invoke.MONTEST").getValuesArray("requests");
        assertTrue(reqs.length > 0, "request not condensed into the statistics");
        assertEquals("Administrator", reqs[0].getString("userName"));
        assertEquals("OK", reqs[0].getString("status"));
        // Components in the order they were recorded, from the adapter service down to
        // unmarshalling.
        assertEquals(Arrays.asList("adapterService.execute", "client.invoke", "client.logon", "client.marshalling", "client.execute", "client.unmarshalling"),
            Arrays.stream(reqs[0].getValuesArray("components")).map(c -> c.getString("componentName")).toList());
        Values[] comps = run("wm.sap.Statistics:getMonitorComponentOverview", "componentPattern", "client.execute").getValuesArray("components");
        assertTrue(Integer.parseInt(String.valueOf(comps[0].get("componentCalls"))) >= 1);
        assertTrue(Long.parseLong(String.valueOf(Started.invoke("wm.sap.Statistics:getMonitorRequestSummary", NONE).get("requests"))) >= 1);

        Values pool = run("wm.sap.Statistics:getClientPoolInfos", "serverAlias", "MONTEST").getValuesArray("pools")[0];
        assertEquals("MONTEST", pool.getString("poolName"));
        assertEquals("4", pool.getString("maxSize"));
        assertTrue(Arrays.stream(Started.invoke("wm.sap.Statistics:listConnections", NONE).getValuesArray("conns")).anyMatch(c -> c.getString("alias").equals("MONTEST")));
        // The listener is listed under the last part of its node name.
        assertTrue(Arrays.stream(Started.invoke("wm.sap.Statistics:getListenerThreadInfo", NONE).getValuesArray("listenerInfos")).anyMatch(l -> l.getString("alias").equals("monitorListener")));
        // An alias with no pool leaves pools absent.
        assertNull(run("wm.sap.Statistics:getClientPoolInfos", "serverAlias", "NOSUCH").get("pools"));

        // While monitoring is off, both the summary and the overview must be empty after a call.
        // finally switches it back on for the other tests.
        Started.property("monitor", "false");
        try {
            echo("not monitored");
            assertEquals("0", String.valueOf(Started.invoke("wm.sap.Statistics:getMonitorRequestSummary", NONE).get("requests")));
            assertEquals(0, run("wm.sap.Statistics:getMonitorRequestOverview", "requestPattern", "*").getValuesArray("requests").length);
        } finally {
            Started.property("monitor", "true");
        }
    }

    @Test
    void jcoTraceAndServerLogAreListedReadAndDeleted() throws Exception {
        File trc = new File(Host.root(), "packages/WmSAP/logs/dev_jco_rfc.trc");
        // The trace is deleted first, so isFile afterwards proves this call wrote it.
        trc.delete();
        // Trace level is raised only for one call and is set back to info even if the call fails.
        JournalLogger.setLevel("SAP", "trace");
        try {
            echo("traced");
        } finally {
            JournalLogger.setLevel("SAP", "info");
        }
        assertTrue(trc.isFile());
        Values list = Started.invoke("wm.sap.Monitor:getList", NONE);
        assertEquals("dev_jco_rfc.trc", ((String[][]) list.get("propertyTable"))[0][0]);
        assertTrue(Arrays.stream((String[][]) list.get("logPropertyTable")).anyMatch(r -> r[0].equals("server.log")));

        Values parsed = run("wm.sap.Monitor:parseFile", "name", "dev_jco_rfc.trc");
        assertEquals("Ok", parsed.getString("message"));
        String[][] parts = (String[][]) parsed.get("parts");
        // parts[0][0] is a timestamp such as yyyy/MM/dd HH:mm:ss; parts[1][0] and parts[2][0] are
        // used as the begin and end of one section.
        assertTrue(parts[0][0].matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"), parts[0][0]);
        Values shown = run("wm.sap.Monitor:display", "fullName", "dev_jco_rfc.trc", "begin", parts[1][0], "end", parts[2][0]);
        assertEquals("RFC", shown.getString("type"));
        assertTrue(shown.getString("traceData").contains("execute STFC_CONNECTION on MONTEST"), shown.getString("traceData"));

        String[][] logParts = (String[][]) run("wm.sap.Monitor:chopSAPLog", "fullName", "server.log").get("parts");
        Values log = run("wm.sap.Monitor:display", "fullName", "server.log", "begin", logParts[0][0], "end", logParts[1][0]);
        assertEquals("SAP", log.getString("type"));
        assertTrue(log.getString("traceData").contains("[JCo] execute STFC_CONNECTION"));

        // A path that climbs out with ../ and a name that is not a listed log file must both be
        // refused, by display, chopSAPLog and deleteSingle.
        assertThrows(Exception.class, () -> run("wm.sap.Monitor:display", "fullName", "../config/server.cnf", "begin", "0", "end", "9"));
        assertThrows(Exception.class, () -> run("wm.sap.Monitor:display", "fullName", "server.cnf", "begin", "0", "end", "9"));
        assertThrows(Exception.class, () -> run("wm.sap.Monitor:chopSAPLog", "fullName", "../config/server.cnf"));
        assertThrows(Exception.class, () -> run("wm.sap.Monitor:deleteSingle", "fullName", "../../../config/server.cnf"));
        assertEquals("Ok", run("wm.sap.Monitor:deleteSingle", "fullName", "dev_jco_rfc.trc").getString("RFCmessage"));
        assertFalse(trc.exists());
        // Once the file is deleted, parsing it no longer answers Ok.
        assertNotEquals("Ok", run("wm.sap.Monitor:parseFile", "name", "dev_jco_rfc.trc").getString("message"));
    }

    @Test
    void receivedIDocIsTracedAndItsStatusReportedToTheErp() throws Exception {
        Path idoc = Files.writeString(Files.createTempFile("monitor", ".xml"), "<DEBMAS06><IDOC BEGIN=\"1\"><EDI_DC40 SEGMENT=\"1\"><TABNAM>EDI_DC40</TABNAM>"
            + "<MANDT>800</MANDT><IDOCTYP>DEBMAS06</IDOCTYP><MESTYP>DEBMAS</MESTYP><SNDPOR>SAPERP</SNDPOR><SNDPRT>LS</SNDPRT><SNDPRN>MONCLNT800</SNDPRN>"
            + "</EDI_DC40><E1KNA1M SEGMENT=\"1\"><KUNNR>0000100001</KUNNR></E1KNA1M></IDOC></DEBMAS06>");
        RECEIVED.clear();
        assertTrue(Started.console("erp idoc MONPROG " + idoc).startsWith("sent 1 IDoc"));
        String docnum = RECEIVED.get(0).getValues("DEBMAS06").getValuesArray("IDOC")[0].getValues("EDI_DC40").getString("DOCNUM");

        Table info = new Table(new String[] {"DOCNUM_S", "CREDAT_S", "CRETIM_S", "UPDDAT_S", "UPDTIM_S", "CREDAT_R", "CRETIM_R", "DOCNUM_R", "STATUS_R"});
        // No transaction exists for this IDoc number, so its row comes back with STATUS_R empty.
        info.addRow(new Object[] {"0000000000999999", "", "", "", "", "", "", "", ""}); // no transaction: left as it was
        info.addRow(new Object[] {docnum, "", "", "", "", "", "", "", ""});
        Table traced = (Table) run("pub.sap.monitor.idoc:idocTrace", "SOURCE_SYSTEM", "MONCLNT800", "T_IDOCINFO", info).get("T_IDOCINFO");
        assertEquals("", traced.getRow(0).getString("STATUS_R"));
        Values row = traced.getRow(1);
        // The IDoc that was received gets status 12 and an eight-digit CREDAT_R.
        assertEquals("12", row.getString("STATUS_R"));
        assertTrue(row.getString("CREDAT_R").matches("\\d{8}"));
        // SOURCE_SYSTEM and T_IDOCINFO are both required.
        assertThrows(Exception.class, () -> run("pub.sap.monitor.idoc:idocTrace", "T_IDOCINFO", info));
        assertThrows(Exception.class, () -> run("pub.sap.monitor.idoc:idocTrace", "SOURCE_SYSTEM", "MONCLNT800"));

        // Only IDocs that ErpSystem records after this count are looked at.
        int before = ErpSystem.getIDocs().size();
        Started.invoke("com.wm.adapter.sap.service.MonitorIDocs:report", NONE);
        List<Map<String, Object>> got = ErpSystem.getIDocs().subList(before, ErpSystem.getIDocs().size());
        // The status IDoc is addressed to ERPCLNT800 and names the DOCNUM of the received IDoc.
        Map<String, Object> systat = got.stream().filter(i -> ((Map<?, ?>) i.get("control")).get("RCVPRN").equals("ERPCLNT800")
            && ((List<?>) i.get("data")).toString().contains(docnum)).findFirst().orElseThrow();
        assertEquals("SYSTAT01", ((Map<?, ?>) systat.get("control")).get("IDOCTYP"));
        assertTrue(((List<?>) systat.get("data")).toString().contains("E1STATS"));
        before = ErpSystem.getIDocs().size();
        // A second report must not send a status for the same IDoc again.
        Started.invoke("com.wm.adapter.sap.service.MonitorIDocs:report", NONE);
        assertFalse(ErpSystem.getIDocs().subList(before, ErpSystem.getIDocs().size()).toString().contains(docnum));
    }
}
