/*
 * Creates connection node CONT through the admin createConnectionNode service and adapter client
 * services in folder con.svc, then checks several behaviours. These are logon as a stored user, a
 * locked session that holds a sales order back until commit, throughput output, and what
 * enableConnection refuses. The client services run on the package's empty connection and select
 * the system by serverName, which matches a node's alias. Enabling a node makes its alias known to
 * SAPSystem.mgr, and disabling it removes the alias again. Tests share the nodes made, so suffixed
 * names such as connNode_CONT0001 depend on which nodes already exist.
 */
package com.wm.adapter.sap.spi;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.adapter.sap.SAPSystem;
import com.wm.util.Values;
import local.erp.ErpSystem;
import local.host.Started;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConnectionTest {
    /**
     * Entry positions matter: enableTestsAConnectionOfANodeWithoutPool overwrites index 2 (alias),
     * 7 (appServerHost) and 9 (poolable) in place, so reordering entries breaks that test.
     */
    static Object[][] node(String alias, String password) {
        return new Object[][] {{"resourceFolderName", "con.t"}, {"packageName", "WmSAP"}, {".CPROP.alias", alias}, {".CPROP.user", "conbase"},
            {".CPROP.password", password}, {".CPROP.client", "100"}, {".CPROP.language", "EN"}, {".CPROP.appServerHost", "localhost"},
            {".CPROP.systemNumber", "00"}, {".CMPROP.poolable", "true"}, {".CMPROP.maximumPoolSize", "2"}};
    }

    /**
     * connectionAlias is folder:nodeName, for example con.t:connNode_CONT.
     */
    static Values enable(String node) throws Exception {
        return Started.invoke("pub.art.connection:enableConnection", new Object[][] {{"connectionAlias", node}});
    }

    // the package's public client services run on the empty connection and pick the system by serverName
    static Values call(String template, Object[][] in) throws Exception {
        return Started.invoke("con.svc:" + template, in);
    }

    @BeforeAll
    static void connection() throws Exception {
        // The admin service names the node connNode_ plus the alias, giving con.t:connNode_CONT.
        Started.invoke("wm.sap.Admin:createConnectionNode", node("CONT", "secret"));
        enable("con.t:connNode_CONT");
        // Creates con.svc:GetAttributes and the others, each from the client template of the same
        // name.
        Started.clientServices("con.svc", "GetAttributes", "LockSession", "Invoke", "GetThroughput");
    }

    @Test
    void logonUserAndLockedSessionReachTheErp() throws Exception {
        assertNotNull(Started.invoke("wm.sap.SAPUsers:update", new Object[][] {{"userAlias", "conUser"}, {"userName", "conlogon"},
            {"userPassword", "pw"}, {"userPassword2", "pw"}, {"$subAction", "Add"}}).get("$message"));
        // With $user the call logs on as stored user conUser, whose name conlogon is returned;
        // without it the node's own user conbase comes back as CONBASE.
        Values attrs = call("GetAttributes", new Object[][] {{"serverName", "CONT"}, {"$user", "conUser"}}).getValues("rfcAttributes");
        assertEquals("conlogon", attrs.getString("user"));
        assertEquals("CONBASE", call("GetAttributes", new Object[][] {{"serverName", "CONT"}}).getValues("rfcAttributes").getString("user"));

        Object[][] server = {{"serverName", "CONT"}, {"$user", "conUser"}};
        // The lock keeps the order and the later commit on one connection; the asserts show the
        // order is absent from ErpSystem until BAPI_TRANSACTION_COMMIT.
        call("LockSession", server);
        Values order = call("Invoke", new Object[][] {{"serverName", "CONT"}, {"$user", "conUser"}, {"$rfcname", "BAPI_SALESORDER_CREATEFROMDAT2"},
            {"ORDER_HEADER_IN", new Values(new Object[][] {{"DOC_TYPE", "TA"}, {"SALES_ORG", "1000"}, {"PURCH_NO_C", "CONTEST"}})},
            {"ORDER_ITEMS_IN", new Values[] {new Values(new Object[][] {{"MATERIAL", "M1"}, {"TARGET_QTY", "2"}})}},
            {"ORDER_PARTNERS", new Values[] {new Values(new Object[][] {{"PARTN_ROLE", "AG"}, {"PARTN_NUMB", "4711"}})}}});
        assertFalse(ErpSystem.getOrders().containsKey(order.getString("SALESDOCUMENT")));
        call("Invoke", new Object[][] {{"serverName", "CONT"}, {"$user", "conUser"}, {"$rfcname", "BAPI_TRANSACTION_COMMIT"}});
        assertTrue(ErpSystem.getOrders().get(order.getString("SALESDOCUMENT")).contains("PO CONTEST"));
        // Exactly one connection stays locked until releaseSession, after which the count is 0.
        assertEquals(1, SAPSystem.mgr.getSAPSystem("CONT").getLockedConnectionCount());
        Started.invoke("com.wm.adapter.sap.service.Client:releaseSession", server);
        assertEquals(0, SAPSystem.mgr.getSAPSystem("CONT").getLockedConnectionCount());
    }

    @Test
    void throughputWithoutPerformanceRecordingGivesTheConnectionName() throws Exception {
        assertNotNull(call("GetThroughput", new Object[][] {{"serverName", "CONT"}}).getString("connectionName"));
    }

    @Test
    void enableRefusesAnAliasInUseAndFailedLogonsAndDisableFreesTheAlias() throws Exception {
        // The same alias again gives the suffix 0001, and enabling that node fails with a message
        // naming the node that holds CONT, while CONT keeps answering.
        assertEquals("connNode_CONT0001", Started.invoke("wm.sap.Admin:createConnectionNode", node("CONT", "secret")).getString("resourceName"));
        Exception e = assertThrows(Exception.class, () -> enable("con.t:connNode_CONT0001"));
        assertTrue(e.getMessage().contains("con.t:connNode_CONT"), e.getMessage());
        assertNotNull(call("GetAttributes", new Object[][] {{"serverName", "CONT"}}).getValues("rfcAttributes"));

        Started.invoke("wm.sap.Admin:createConnectionNode", node("CONX", ""));
        // An empty password fails at enable, and no system is left registered for CONX.
        assertThrows(Exception.class, () -> enable("con.t:connNode_CONX"));
        assertNull(SAPSystem.mgr.getSAPSystem("CONX"));
        Started.invoke("wm.sap.Admin:createConnectionNode", node("CONX", "pw"));
        enable("con.t:connNode_CONX0001");
        // Disabling frees the alias, so the same node can then be enabled again.
        Started.invoke("pub.art.connection:disableConnection", new Object[][] {{"connectionAlias", "con.t:connNode_CONX0001"}});
        assertNull(SAPSystem.mgr.getSAPSystem("CONX"));
        assertEquals("enabled", enable("con.t:connNode_CONX0001").getString("connectionState"));
    }

    @Test
    void enableTestsAConnectionOfANodeWithoutPool() throws Exception {
        Object[][] n = node("CONN", "pw");
        // Turns pooling off; the CONH node with an empty appServerHost at index 7 must still fail
        // at enable.
        n[9][1] = "false";
        Started.invoke("wm.sap.Admin:createConnectionNode", n);
        enable("con.t:connNode_CONN");
        assertEquals("CONBASE", call("GetAttributes", new Object[][] {{"serverName", "CONN"}}).getValues("rfcAttributes").getString("user"));
        n[2][1] = "CONH";
        n[7][1] = "";
        Started.invoke("wm.sap.Admin:createConnectionNode", n);
        assertThrows(Exception.class, () -> enable("con.t:connNode_CONH"));
    }
}
