package com.wm.adapter.sap.monitor;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import java.io.File;
import java.util.Arrays;
import local.host.Host;
import local.host.Started;
import org.junit.jupiter.api.Test;

class MonitorTest {
    static final Object[][] NONE = new Object[0][];

    // connection MONTEST to the ERP stand-in and an Invoke adapter service on it, as an administrator sets them up
    static Values echo(String text) throws Exception {
        Started.host();
        if (Namespace.current().getNode("monitorTest:conn") == null) {
            Started.invoke("wm.art.dev.connection:createConnectionNode", new Object[][] {{"connectionAlias", "monitorTest:conn"},
                {"packageName", "WmSAP"}, {"connectionFactoryType", "com.wm.adapter.sap.spi.SAPConnectionFactory"},
                {"connectionSettings", new Values(new Object[][] {{"alias", "MONTEST"}, {"user", "RFCUSER"}, {"password", "pw"},
                    {"client", "800"}, {"language", "EN"}, {"appServerHost", "localhost"}, {"systemNumber", "00"}})},
                {"connectionManagerSettings", new Values(new Object[][] {{"poolable", "true"}, {"minimumPoolSize", "1"}, {"maximumPoolSize", "4"}})}});
            Started.invoke("wm.art.dev.service:createAdapterServiceNode", new Object[][] {{"serviceName", "monitorTest:invoke"},
                {"packageName", "WmSAP"}, {"connectionAlias", "monitorTest:conn"}, {"serviceTemplate", "com.wm.adapter.sap.cci.Invoke"}});
        }
        Started.invoke("pub.art.connection:enableConnection", new Object[][] {{"connectionAlias", "monitorTest:conn"}});
        return Started.invoke("monitorTest:invoke", new Object[][] {{"serverName", "MONTEST"}, {"$rfcname", "STFC_CONNECTION"}, {"REQUTEXT", text}});
    }

    @Test
    void callsToTheErpShowInTheRequestAndComponentStatisticsAndThePools() throws Exception {
        assertEquals("hello monitor", echo("hello monitor").getString("ECHOTEXT"));
        Values[] reqs = null;
        for (int i = 0; i < 30 && (reqs == null || reqs.length == 0); i++, Thread.sleep(500))
            reqs = Started.invoke("wm.sap.Statistics:getMonitorRequestOverview", new Object[][] {{"requestPattern", "client.invoke.MONTEST"}}).getValuesArray("requests");
        assertTrue(reqs.length > 0, "request not condensed into the statistics");
        assertEquals("Administrator", reqs[0].getString("userName"));
        assertEquals("OK", reqs[0].getString("status"));
        assertEquals(Arrays.asList("adapterService.execute", "client.invoke", "client.logon", "client.marshalling", "client.execute", "client.unmarshalling"),
            Arrays.stream(reqs[0].getValuesArray("components")).map(c -> c.getString("componentName")).toList());
        Values[] comps = Started.invoke("wm.sap.Statistics:getMonitorComponentOverview", new Object[][] {{"componentPattern", "client.execute"}}).getValuesArray("components");
        assertTrue(Integer.parseInt(String.valueOf(comps[0].get("componentCalls"))) >= 1);
        Values sum = Started.invoke("wm.sap.Statistics:getMonitorRequestSummary", NONE);
        assertTrue(Long.parseLong(String.valueOf(sum.get("requests"))) >= 1);

        Values pool = Started.invoke("wm.sap.Statistics:getClientPoolInfos", new Object[][] {{"serverAlias", "MONTEST"}}).getValuesArray("pools")[0];
        assertEquals("MONTEST", pool.getString("poolName"));
        assertEquals("4", pool.getString("maxSize"));
        assertTrue(Arrays.stream(Started.invoke("wm.sap.Statistics:listConnections", NONE).getValuesArray("conns"))
            .anyMatch(c -> c.getString("alias").equals("MONTEST")));
        assertNull(Started.invoke("wm.sap.Statistics:getClientPoolInfos", new Object[][] {{"serverAlias", "NOSUCH"}}).get("pools"));
    }

    @Test
    void jcoTraceAndServerLogAreListedReadAndDeleted() throws Exception {
        File trc = new File(Host.root(), "packages/WmSAP/logs/dev_jco_rfc.trc");
        trc.delete();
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

        Values parsed = Started.invoke("wm.sap.Monitor:parseFile", new Object[][] {{"name", "dev_jco_rfc.trc"}});
        assertEquals("Ok", parsed.getString("message"));
        String[][] parts = (String[][]) parsed.get("parts");
        assertTrue(parts[0][0].matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"), parts[0][0]);
        Values shown = Started.invoke("wm.sap.Monitor:display", new Object[][] {{"fullName", "dev_jco_rfc.trc"}, {"begin", parts[1][0]}, {"end", parts[2][0]}});
        assertEquals("RFC", shown.getString("type"));
        assertTrue(shown.getString("traceData").contains("execute STFC_CONNECTION on MONTEST"), shown.getString("traceData"));

        Values chopped = Started.invoke("wm.sap.Monitor:chopSAPLog", new Object[][] {{"fullName", "server.log"}});
        String[][] logParts = (String[][]) chopped.get("parts");
        Values log = Started.invoke("wm.sap.Monitor:display", new Object[][] {{"fullName", "server.log"}, {"begin", logParts[0][0]}, {"end", logParts[1][0]}});
        assertEquals("SAP", log.getString("type"));
        assertTrue(log.getString("traceData").contains("[JCo] execute STFC_CONNECTION"));

        for (Object[][] outside : new Object[][][] {{{"fullName", "../config/server.cnf"}, {"begin", "0"}, {"end", "9"}}, {{"fullName", "server.cnf"}, {"begin", "0"}, {"end", "9"}}})
            assertThrows(Exception.class, () -> Started.invoke("wm.sap.Monitor:display", outside));
        assertThrows(Exception.class, () -> Started.invoke("wm.sap.Monitor:chopSAPLog", new Object[][] {{"fullName", "../config/server.cnf"}}));
        assertThrows(Exception.class, () -> Started.invoke("wm.sap.Monitor:deleteSingle", new Object[][] {{"fullName", "../../../config/server.cnf"}}));

        assertEquals("Ok", Started.invoke("wm.sap.Monitor:deleteSingle", new Object[][] {{"fullName", "dev_jco_rfc.trc"}}).getString("RFCmessage"));
        assertFalse(trc.exists());
        assertNotEquals("Ok", Started.invoke("wm.sap.Monitor:parseFile", new Object[][] {{"name", "dev_jco_rfc.trc"}}).getString("message"));
    }
}
