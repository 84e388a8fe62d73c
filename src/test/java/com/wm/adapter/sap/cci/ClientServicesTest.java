/*
 * Tests the public client services, created as nodes under cci.svc, against connection CCI. It
 * covers stateless calls and their errors, transactional calls whose TIDs ErpSystem records,
 * sending an IDoc, and BAPI commit and rollback in a locked session. setUp turns on throughput
 * counting, creates a poolable connection, the PUBLIC services and a SyncRFCInvoke node for
 * STFC_CONNECTION; tearDown turns counting off.
 */
package com.wm.adapter.sap.cci;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.StateManager;
import com.wm.app.b2b.server.UserManager;
import com.wm.util.Values;
import java.util.List;
import java.util.Map;
import local.erp.ErpSystem;
import local.host.Started;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The client adapter services as nodes on the package's own empty connection, calling the system of connection CCI. */
class ClientServicesTest {
    /**
     * Builds the pipeline from name/value pairs and adds serverName CCI, so each call goes to the
     * same connection.
     */
    static Values run(String svc, Object... kv) throws Exception {
        Values in = Started.settings(kv);
        in.put("serverName", "CCI");
        return Started.invoke(svc, in);
    }

    /**
     * Names of the client service templates that clientServices creates under cci.svc.
     */
    static final String[] PUBLIC = {"Ping", "GetAttributes", "GetThroughput", "Connect", "LockSession", "Invoke", "CreateTID",
        "InvokeTransaction", "ConfirmTID", "SendIDoc", "BAPICommit", "BAPIRollback"};

    @BeforeAll
    static void setUp() throws Exception {
        // Enabled before any call so that GetThroughput later reports numberOfCalls above zero.
        Started.property("throughput", true);
        Started.connection("cci.conn:CCI", "CCI", "CCIUSER", new Object[] {"poolable", "true"});
        Started.clientServices("cci.svc", PUBLIC);
        // replyUsages runs parallel to replyNames. ECHOTEXT has "true" and RESPTEXT has "false",
        // and the test expects RESPTEXT missing from the reply.
        run("wm.art.dev.service:createAdapterServiceNode", "serviceName", "cci.svc:stfc", "packageName", "WmSAP",
            "connectionAlias", "cci.conn:CCI", "serviceTemplate", SyncRFCInvoke.class.getName(), "adapterServiceSettings",
            new Values(new Object[][] {{"functionName", "STFC_CONNECTION"}, {"replyNames", new String[] {"ECHOTEXT", "RESPTEXT"}},
                {"replyUsages", new String[] {"true", "false"}}}));
    }

    @AfterAll
    static void tearDown() throws Exception { Started.property("throughput", false); }

    @Test
    void statelessCallsGiveTheSystemsAnswers() throws Exception {
        assertNotNull(run("cci.svc:Ping").getString("responseTime"));
        assertEquals("ok", run("cci.svc:Connect").getString("result"));
        // The fields are those of GetAttributes' reply signature. The user is the connection's
        // CCIUSER.
        Values a = run("cci.svc:GetAttributes").getValues("rfcAttributes");
        assertEquals("800", a.getString("client"));
        assertEquals("CCIUSER", a.getString("user"));
        assertEquals(java.net.InetAddress.getLocalHost().getHostName() + " erpstandin", a.getString("ownHost") + " " + a.getString("partnerHost"));
        assertEquals("hello", run("cci.svc:Invoke", "$rfcname", "STFC_CONNECTION", "REQUTEXT", "hello").getString("ECHOTEXT"));
        Values s = run("cci.svc:stfc", "REQUTEXT", "template");
        assertEquals("template", s.getString("ECHOTEXT"));
        assertNull(s.get("RESPTEXT"));
        // Counted since setUp enabled throughput, so the calls above make the count positive.
        assertTrue(Long.parseLong(run("cci.svc:GetThroughput").getString("numberOfCalls")) > 0);
        // errors: no function name, an unknown function, a user without password
        assertTrue(assertThrows(Exception.class, () -> run("cci.svc:Invoke", "REQUTEXT", "x")).getMessage().contains("$rfcname"));
        // An unknown function fails with a message that names it.
        assertTrue(assertThrows(Exception.class, () -> run("cci.svc:Invoke", "$rfcname", "Z_NONE")).getMessage().contains("Z_NONE"));
        // $user overrides the connection's user for this call.
        assertTrue(assertThrows(Exception.class, () -> run("cci.svc:Ping", "$user", "OTHER")).getMessage().contains("LOGON_FAILURE"));
    }

    @Test
    void transactionsAreRecordedAndConfirmed() throws Exception {
        // The TID comes back as $tid. ErpSystem records it with the function name, and it stays
        // unconfirmed until ConfirmTID.
        String tid = run("cci.svc:CreateTID").getString("$tid");
        run("cci.svc:InvokeTransaction", "$rfcname", "STFC_CONNECTION", "$tid", tid, "REQUTEXT", "t1");
        assertEquals("STFC_CONNECTION", ErpSystem.getTIDs().get(tid));
        assertFalse(ErpSystem.getConfirmedTIDs().contains(tid));
        run("cci.svc:ConfirmTID", "$tid", tid);
        assertTrue(ErpSystem.getConfirmedTIDs().contains(tid));
        assertEquals("Confirmed", run("com.wm.adapter.sap.service.Transaction:get", "$tid", tid).getString("state"));
        // ConfirmTID without $tid is expected to throw.
        assertThrows(Exception.class, () -> run("cci.svc:ConfirmTID"));
        // A failing transactional call leaves its TID in state Rolledback.
        assertThrows(Exception.class, () -> run("cci.svc:InvokeTransaction", "$rfcname", "Z_NONE", "$tid", "CC1CC1"));
        assertEquals("Rolledback", run("com.wm.adapter.sap.service.Transaction:get", "$tid", "CC1CC1").getString("state"));
        String q = run("cci.svc:CreateTID").getString("$tid");
        // With $tid and $queueName the node's call is recorded as "function queue". The test
        // expects the TID confirmed after the call with $action "4".
        run("cci.svc:stfc", "$tid", q, "$queueName", "CCIQ", "REQUTEXT", "t2");
        assertEquals("STFC_CONNECTION CCIQ", ErpSystem.getTIDs().get(q));
        run("cci.svc:stfc", "$tid", q, "$action", "4");
        assertTrue(ErpSystem.getConfirmedTIDs().contains(q));
    }

    @Test
    void sendIDocDeliversTheIDoc() throws Exception {
        // One IDoc in XML: an EDI_DC40 control record and one E1KNA1M segment. ALE:decode turns it
        // into an IDoc list.
        String xml = "<?xml version=\"1.0\"?><DEBMAS06><IDOC BEGIN=\"1\"><EDI_DC40 SEGMENT=\"1\"><TABNAM>EDI_DC40</TABNAM><DIRECT>2</DIRECT>"
            + "<IDOCTYP>DEBMAS06</IDOCTYP><MESTYP>DEBMAS</MESTYP><SNDPRN>CCISND</SNDPRN><RCVPRN>CCIRCV</RCVPRN></EDI_DC40>"
            + "<E1KNA1M SEGMENT=\"1\"><MSGFN>009</MSGFN><KUNNR>0000004711</KUNNR><NAME1>Cci</NAME1></E1KNA1M></IDOC></DEBMAS06>";
        Object list = Started.invoke("com.wm.adapter.sap.service.ALE:decode", new Object[][] {{"xmlData", xml}}).get("iDocList");
        String tid = run("cci.svc:CreateTID").getString("$tid");
        run("cci.svc:SendIDoc", "iDocList", list, "$tid", tid);
        // SendIDoc is expected to arrive as IDOC_INBOUND_ASYNCHRONOUS under the given TID. The
        // newest stored IDoc holds the control fields, status "64", and SDATA as the segment
        // fields joined: 009 + 0000004711 + Cci.
        assertEquals("IDOC_INBOUND_ASYNCHRONOUS", ErpSystem.getTIDs().get(tid));
        Map<String, Object> idoc = ErpSystem.getIDocs().get(ErpSystem.getIDocs().size() - 1);
        assertEquals("CCISND", ((Map<?, ?>) idoc.get("control")).get("SNDPRN"));
        assertEquals("64", idoc.get("status"));
        assertEquals("0090000004711Cci", ((Map<?, ?>) ((List<?>) idoc.get("data")).get(0)).get("SDATA").toString().trim());
        // SendIDoc without iDocList is expected to throw.
        assertThrows(Exception.class, () -> run("cci.svc:SendIDoc", "$tid", tid));
    }

    @Test
    void bapiWorkIsCommittedOrRolledBackInALockedSession() throws Exception {
        // Every call made with ssn shares the connection that LockSession binds to this session.
        Session ssn = StateManager.createContext(60000, "cci", UserManager.getUser("Administrator"));
        Values call = new Values(new Object[][] {{"serverName", "CCI"}});
        Service.doInvoke("cci.svc", "LockSession", ssn, call);
        String rolledBack = order(ssn, "CCI-1");
        // Statistics reports the locked connection as held by the session's user.
        assertEquals("Administrator", run("wm.sap.Statistics:getLockedConnInfos", "serverAlias", "CCI").getValuesArray("infos")[0].getString("lockedBy"));
        // Rollback is expected to drop order CCI-1. CCI-2 is created after it.
        Service.doInvoke("cci.svc", "BAPIRollback", ssn, call);
        String committed = order(ssn, "CCI-2");
        // A commit from a different session is expected to leave CCI-2 uncommitted.
        Service.doInvoke("cci.svc", "BAPICommit", StateManager.createContext("other"), call);
        assertFalse(ErpSystem.getOrders().containsKey(committed));
        // Commit in the locking session with wait "X" stores CCI-2 with its PO number and returns
        // no $abapexception.
        Values out = Values.use(Service.doInvoke("cci.svc", "BAPICommit", ssn, new Values(new Object[][] {{"serverName", "CCI"}, {"wait", "X"}})));
        assertNull(out.get("$abapexception"));
        assertTrue(ErpSystem.getOrders().get(committed).contains("PO CCI-2"));
        assertFalse(ErpSystem.getOrders().containsKey(rolledBack));
        // Releases the session's connection lock.
        Service.doInvoke("com.wm.adapter.sap.service.Client", "releaseSession", ssn, call);
    }

    /**
     * Creates a sales order through Invoke in session ssn with the given PO number and returns its
     * SALESDOCUMENT.
     */
    private static String order(Session ssn, String po) throws Exception {
        return Values.use(Service.doInvoke("cci.svc", "Invoke", ssn, new Values(new Object[][] {{"serverName", "CCI"},
            {"$rfcname", "BAPI_SALESORDER_CREATEFROMDAT2"}, {"ORDER_HEADER_IN", new Values(new Object[][] {{"DOC_TYPE", "TA"}, {"SALES_ORG", "1000"}, {"PURCH_NO_C", po}})},
            {"ORDER_PARTNERS", new Values[] {new Values(new Object[][] {{"PARTN_ROLE", "AG"}, {"PARTN_NUMB", "4711"}})}},
            {"ORDER_ITEMS_IN", new Values[] {new Values(new Object[][] {{"MATERIAL", "M-01"}, {"TARGET_QTY", "2"}})}}}))).getString("SALESDOCUMENT");
    }
}
