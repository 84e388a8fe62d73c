/*
 * Drives tRFCs from the ERP simulator into listener xtn.lis:L and checks how the transaction store
 * keeps them, through admin services, remote invoke, and direct file and SQL reads. setUp writes
 * the remote alias file and creates the connection, listener and notification once for all tests.
 * restart swaps the store by setting watt properties, shutting the transaction manager down and
 * registering the store again. Tests that change the store or cache settings put them back in
 * finally. The SQL test runs only when a MySQL driver and server are reachable.
 */
package com.wm.adapter.sap.xtn;

import static local.host.Started.run;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.wm.data.IData;
import com.wm.util.Config;
import com.wm.util.Values;
import com.wm.util.coder.IDataXMLCoder;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import local.erp.ErpSystem;
import local.host.Started;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Transactions made by tRFCs to listener xtn.lis:L (program XTNPROG), kept in the file, remote and SQL stores. */
class TransactionStoreTest {
    /**
     * The path is relative to the working directory. It holds name=host:port aliases that remote
     * invoke resolves.
     */
    static final File REMOTE = new File("config/remote.cnf");

    /**
     * Appends $alias, $service and $version "110" after the caller's pairs. For example,
     * remote("X","s","a",1) runs with a, 1, $alias, X, $service, s, $version, 110.
     */
    static Values remote(String alias, String svc, Object... kv) throws Exception {
        Object[] a = Arrays.copyOf(kv, kv.length + 6);
        System.arraycopy(new Object[] {"$alias", alias, "$service", svc, "$version", "110"}, 0, a, kv.length, 6);
        return run("wm.server.remote:invoke", a);
    }

    static String trfc(String text) throws Exception {
        File in = File.createTempFile("xtn", ".xml");
        new IDataXMLCoder().writeToFile(in, new Values(new Object[][] {{"REQUTEXT", text}}));
        // replaceAll keeps only the word after "with TID ". If that text is missing, the whole
        // output is returned and later lookups by TID fail.
        return Started.console("erp trfc XTNPROG STFC_CONNECTION " + in).replaceAll("(?s).*with TID (\\w+).*", "$1");
    }

    static String audit(String tid) throws Exception {
        // The audit log is turned into one string so tests can check the order of entries with a
        // regex.
        return Arrays.toString((Values[]) run("wm.sap.Transaction:get", "$tid", tid).get("auditLog"));
    }

    @BeforeAll
    static void setUp() throws Exception {
        Started.host();
        // XTNSELF points back at this server for the remote store tests. The cluster test rewrites
        // this file and restores exactly this content.
        Files.writeString(REMOTE.toPath(), "XTNSELF=localhost:5555\n");
        Started.connection("xtn.conn:XTN", "XTN", "XTNUSER", new Object[] {"poolable", "true"});
        Started.listener("xtn.lis:L", "XTNPROG", "XTN");
        // STFC_CONNECTION calls are routed to inspectPipeline, so each tRFC leaves a stored
        // transaction.
        Started.notification("xtn.lis:N", "xtn.lis:L", "AsyncRFCHandler", "wm.sap.Transaction:inspectPipeline", "functionName", "STFC_CONNECTION");
        Started.enableListener("xtn.lis:L");
    }

    @AfterAll
    static void tearDown() throws Exception {
        REMOTE.delete();
        run("pub.art.listener:disableListener", "listenerName", "xtn.lis:L");
    }

    @Test
    void tRFCIsStoredListedViewedChangedAndDeleted() throws Exception {
        String tid = trfc("stored");
        // The filter uses a regex on the message type and this run's TID.
        IData[] rows = (IData[]) run("wm.sap.Transaction:list", "mode", "Apply Filter", "msgTypeFC", "STFC_.*", "tidFC", tid).get("transactions");
        assertEquals(1, rows.length);
        assertEquals("Confirmed", Values.use(rows[0]).getString("state"));
        // The audit must show create, commit and confirm in that order.
        assertTrue(audit(tid).matches(".*Listener - Create " + tid + ".*Listener - Commit " + tid + ".*Listener - Confirm " + tid + ".*"));
        assertEquals("stored", run("wm.sap.Transaction:getMessageBody", "$tid", tid).getString("REQUTEXT"));
        // the system sends the same TID again: not processed twice
        ErpSystem.callServer("XTNPROG", ErpSystem.getRepository().getFunction("STFC_CONNECTION"), tid);
        assertTrue(audit(tid).contains("TID \"" + tid + "\" was already successfully processed"));
        run("com.wm.adapter.sap.service.Transaction:log", "$tid", tid, "msg", "checked by hand", "state", "Rolled back");
        // The state given as "Rolled back" reads back as "Rolledback".
        assertEquals("Rolledback", run("wm.sap.Transaction:get", "$tid", tid).getString("state"));
        assertTrue(audit(tid).contains("External log: checked by hand"));
        // Deletion goes through the list page's $action, and the message names the TID.
        assertTrue(run("wm.sap.Transaction:list", "$action", "Delete", "$tid", tid).getString("$message").contains(tid));
        assertNull(run("wm.sap.Transaction:get", "$tid", tid).get("state"));
    }

    @Test
    void badFiltersStatesAndTIDsAreRejected() throws Exception {
        // The list service reports bad input in $fault rather than throwing, unlike the
        // Transaction services checked below.
        assertTrue(run("wm.sap.Transaction:list", "mode", "Apply Filter", "stateFC", "Done").getString("$fault").endsWith("State: Done"));
        assertTrue(run("wm.sap.Transaction:list", "mode", "Apply Filter", "senderFC", "S[").getString("$fault").startsWith("Invalid regular expression"));
        assertTrue(run("wm.sap.Transaction:list", "mode", "Apply Filter", "startDateFC", "today").getString("$fault").startsWith("Invalid Date Format: today"));
        run("wm.sap.Transaction:list", "mode", "Apply Filter"); // the page keeps its filter: cleared
        // Logging against an unknown TID with an unknown state throws, as do deleting with a
        // 25-character TID and getting with no TID.
        assertThrows(Exception.class, () -> run("com.wm.adapter.sap.service.Transaction:log", "$tid", "XTNNONE", "state", "Done"));
        assertThrows(Exception.class, () -> run("com.wm.adapter.sap.service.Transaction:delete", "$tid", "T".repeat(25)));
        assertThrows(Exception.class, () -> run("com.wm.adapter.sap.service.Transaction:get"));
    }

    @Test
    void writeCacheStoresTheChangesAfterTheFlushPeriod() throws Exception {
        // The write cache is switched on with a flush period of 2, so the file lags behind the
        // in-memory state.
        run("com.wm.adapter.sap.service.Transaction:setCacheParameter", "writeCache", "On", "cacheFlushPeriod", "2");
        try {
            File f = Transaction.getFilePath("packages/WmSAP/txStore/", trfc("cached"), ".xtn", false);
            assertEquals(0, new Transaction(Files.readAllBytes(f.toPath())).getState()); // confirmed in the cache only
            // The test polls up to 50 times at 100 ms, about five seconds, for the flush to reach
            // the file.
            for (int i = 0; i < 50 && new Transaction(Files.readAllBytes(f.toPath())).getState() != 4; i++) Thread.sleep(100);
            assertEquals(4, new Transaction(Files.readAllBytes(f.toPath())).getState());
        } finally {
            // The cache is switched off again so later tests see direct writes.
            run("com.wm.adapter.sap.service.Transaction:setCacheParameter", "writeCache", "Off");
        }
    }

    @Test
    void remoteStoreServesThisMachinesStoreThroughRemoteInvoke() throws Exception {
        // $initialized must be true before the store is used remotely.
        assertTrue(remote("XTNSELF", "wm.sap.RemoteTxStore:getState").getBoolean("$initialized"));
        long now = System.currentTimeMillis();
        // Two transactions are added with the same receiver and state 1. date and lastChg are
        // millisecond timestamps given as strings.
        for (String tid : new String[] {"XTNREMOTE1", "XTNREMOTE2"})
            remote("XTNSELF", "wm.sap.RemoteTxStore:add", "$transaction", new Values(new Object[][] {{"$tid", tid}, {"sender", "RSND"},
                {"receiver", "RRCV"}, {"msgType", "ORDERS"}, {"state", "1"}, {"date", "" + now}, {"lastChg", "" + now}}));
        // Adding a TID that already exists fails.
        assertThrows(Exception.class, () -> remote("XTNSELF", "wm.sap.RemoteTxStore:add", "$transaction", new Values(new Object[][] {{"$tid", "XTNREMOTE1"}})));
        // A get sent without the $version that remote() adds must fail.
        assertThrows(Exception.class, () -> run("wm.server.remote:invoke", "$alias", "XTNSELF", "$service", "wm.sap.RemoteTxStore:get", "$tid", "XTNREMOTE1"));
        // the remote store client of another node, on this machine's services
        RemoteTransactionStore client = new RemoteTransactionStore("packages/WmSAP/txStore/", "XTNSELF");
        Transaction x = client.get("XTNREMOTE1");
        assertEquals("RSND", x.getSender());
        x.setState(2);
        client.update(x);
        // After the update only XTNREMOTE1 has state 2, so the filter on RRCV and state 2 finds
        // just that one.
        TransactionImage[] l = client.list(new TransactionFilter(null, "RRCV", null, null, 2, 0, 0));
        assertEquals(1, l.length);
        assertEquals("XTNREMOTE1", l[0].getTID());
        assertTrue(client.delete("XTNREMOTE1"));
        assertNull(client.get("XTNREMOTE1"));
        // A state of -1 in this filter matches the remaining XTNREMOTE2, whose state is 1, so
        // deleteAll reports a count of 1.
        Values f = new TransactionFilter(null, "RRCV", null, null, -1, 0, 0).getValues();
        assertEquals("1", remote("XTNSELF", "wm.sap.RemoteTxStore:deleteAll", "$filter", f, "$maxCount", "5").getString("$count"));
        assertEquals(0, ((Values[]) remote("XTNSELF", "wm.sap.RemoteTxStore:list", "$filter", f).get("$transaction")).length);
    }

    @Test
    void singleNodeHostsTheClusterStore() throws Exception {
        // SAPGroupStore points at this server's own HTTP port, making it the one node that hosts
        // the cluster store.
        Files.writeString(REMOTE.toPath(), "XTNSELF=localhost:5555\nSAPGroupStore=localhost:" + local.host.Main.port() + "\n"); // this server's port
        try {
            run("wm.sap.Admin:registerTransactionStore");
            Values p = run("wm.sap.Admin:getProperties");
            assertTrue(p.getBoolean("clusterState"));
            // The group store reports store type 3.
            assertEquals(3, remote("SAPGroupStore", "wm.sap.RemoteTxStore:getState").getInt("$storeType"));
            // Host IDs take the form host:address:port. "nodec" has no address or port, and the
            // server log records it as invalid.
            remote("SAPGroupStore", "wm.sap.RemoteTxStore:register", "$hostID", "nodeb:192.0.2.7:5556");
            remote("SAPGroupStore", "wm.sap.RemoteTxStore:register", "$hostID", "nodec");
            assertTrue(Files.readString(new File("logs/server.log").toPath()).contains("Adapter host alias \"nodec\" is invalid"));
            remote("SAPGroupStore", "wm.sap.RemoteTxStore:heartbeat", "$hostID", "nodeb:192.0.2.7:5556", "$load", "40");
            Values b = nodeB();
            // The heartbeat's load 40 reads back as "40%", and the port is taken from the host ID.
            assertEquals("40%", b.getString("load"));
            assertEquals("5556", b.getString("port"));
            remote("SAPGroupStore", "wm.sap.RemoteTxStore:unregister", "$hostID", "nodeb:192.0.2.7:5556");
            // Unregistering must change the node's state in the cluster list.
            assertNotEquals(b.getString("state"), nodeB().getString("state"));
        } finally {
            Files.writeString(REMOTE.toPath(), "XTNSELF=localhost:5555\n");
            // Restoring the single alias and re-registering brings clusterState back to false.
            run("wm.sap.Admin:registerTransactionStore");
        }
        assertFalse(run("wm.sap.Admin:getProperties").getBoolean("clusterState"));
        // a directory shared by the cluster's nodes keeps the store; back on the package's own directory, nothing is shared
        File shared = Files.createTempDirectory("xtnshared").toFile(), hosts = new File("packages/WmSAP/txStore/hosts");
        restart(SHARED, shared.getPath());
        try {
            // The configured cluster store path is reported with a trailing separator.
            assertTrue(run("wm.sap.Admin:getProperties").getString("clusterStore").endsWith(shared.getPath() + File.separator));
            String tid = trfc("shared");
            // The transaction file must be written under the shared directory, not the package's.
            assertTrue(Transaction.getFilePath(shared.getPath() + File.separator, tid, ".xtn", false).isFile());
            // with the read cache off, changes waiting in the write cache are kept until they are written
            run("com.wm.adapter.sap.service.Transaction:setCacheParameter", "writeCache", "On", "cacheFlushPeriod", "2");
            try {
                File f = Transaction.getFilePath(shared.getPath() + File.separator, trfc("sharedcached"), ".xtn", false);
                // The test polls up to about five seconds for the flushed state to reach the
                // shared file.
                for (int i = 0; i < 50 && new Transaction(Files.readAllBytes(f.toPath())).getState() != 4; i++) Thread.sleep(100);
                assertEquals(4, new Transaction(Files.readAllBytes(f.toPath())).getState());
            } finally {
                run("com.wm.adapter.sap.service.Transaction:setCacheParameter", "writeCache", "Off");
            }
        } finally {
            restart(SHARED, null);
        }
        // Back on the package's own directory, no hosts directory is left behind.
        assertFalse(hosts.exists());
    }

    static Values nodeB() throws Exception {
        // get() throws if no entry for nodeb exists, which fails the calling test.
        return Arrays.stream(run("wm.sap.Admin:getProperties").getValuesArray("clusterList")).filter(v -> "nodeb".equals(v.getString("host"))).findFirst().get();
    }

    @Test
    void sqlStoreKeepsTransactionsInTheDatabase() throws Exception {
        // Loading the driver and connecting within 500 ms must both succeed; any failure turns the
        // test into a skip through assumeTrue(false).
        try (Socket s = new Socket()) {
            Class.forName("com.mysql.jdbc.Driver");
            s.connect(new InetSocketAddress("localhost", 3306), 500);
        } catch (Exception e) {
            assumeTrue(false, "no MySQL driver, or no database server on localhost:3306");
        }
        // Each of the three SQL keys gets the value txstore, matching the database name, user and
        // password the JDBC connection below uses.
        restart(SQL, "txstore");
        try {
            assertEquals("SQL Tx Store", run("com.wm.adapter.sap.service.Transaction:storeConfig").getString("storeType"));
            String tid = trfc("in the database");
            try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/txstore", "txstore", "txstore");
                 PreparedStatement ps = c.prepareStatement("SELECT state, msgType FROM WMTRANSACTIONS WHERE tid=?")) {
                ps.setString(1, tid);
                java.sql.ResultSet r = ps.executeQuery();
                assertTrue(r.next());
                // The row must hold state 4 once the tRFC has been processed.
                assertEquals(4, r.getInt(1));
                assertEquals("STFC_CONNECTION", r.getString(2));
                restart(SQL, "txstore"); // read back from the database, not from the cache
                assertTrue(audit(tid).contains("Listener - Confirm " + tid));
                assertEquals(1, ((IData[]) run("com.wm.adapter.sap.service.Transaction:list", "$tid", tid).get("transactions")).length);
                run("com.wm.adapter.sap.service.Transaction:delete", "$tid", tid);
                // The prepared statement is reused; after the delete the row must be gone.
                assertFalse(ps.executeQuery().next());
                assertFalse(Transaction.getFilePath("packages/WmSAP/txStore/", tid, ".xml", false).exists(), "the message body goes with the row");
            }
        } finally {
            // Clearing the keys brings back the file store, which the check after this block
            // confirms.
            restart(SQL, null);
        }
        assertTrue(run("com.wm.adapter.sap.service.Transaction:storeConfig").getString("storeType").startsWith("FileTransactionStore"));
    }

    /**
     * These are the property keys restart() sets: three for the SQL store and one for the shared
     * cluster directory.
     */
    static final String[] SQL = {"watt.sap.xtn.sql", "watt.sap.xtn.sql_user", "watt.sap.xtn.sql_passwd"}, SHARED = {"watt.sap.xtn.cts.txstore"};

    /**
     * The keys are set first, and only then is the manager shut down and the store registered
     * again, so the new store is built under the new settings.
     */
    static void restart(String[] keys, String value) throws Exception {
        for (String k : keys) Config.setProperty(k, value);
        SAPTransactionManager.shutdown();
        run("wm.sap.Admin:registerTransactionStore");
    }
}
