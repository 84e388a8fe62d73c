// Stand-in for the ERP system, in the same process; written for this project's callers. It runs the function modules
// (Modules) for the connector replacement's destinations, keeps what it receives, and calls the servers registered
// under a program id. Any host or system number is accepted; nothing goes over the network.
package local.erp;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.rt.DefaultServer;
import com.sap.conn.jco.rt.Repository;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ErpSystem {
    private static final Map<String, DefaultServer> SERVERS = new ConcurrentHashMap<>();
    private static final Repository REPOSITORY = new Repository(info("sid"), true);
    static final AtomicLong NUMBERS = new AtomicLong(), SESSIONS = new AtomicLong();

    /** tRFC/qRFC units received: TID -> "FUNCTION[ queue]". */
    static final Map<String, String> TIDS = Collections.synchronizedMap(new LinkedHashMap<>());
    static final List<String> CONFIRMED = Collections.synchronizedList(new ArrayList<>());
    /** IDocs received: control record and data records (field -> value), the TID and the status given. */
    static final List<Map<String, Object>> IDOCS = Collections.synchronizedList(new ArrayList<>());
    /** Committed sales orders: number -> header, partner and items. */
    static final Map<String, String> ORDERS = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Receiver type couplings: OBJTYPE|EVENT|RECTYPE -> the SWETYPECOU fields. */
    static final Map<String, Map<String, String>> COUPLINGS = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Events raised and how their receivers were called. */
    static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private ErpSystem() {}

    public static Map<String, String> getTIDs() { return TIDS; }
    public static List<String> getConfirmedTIDs() { return CONFIRMED; }
    public static List<Map<String, Object>> getIDocs() { return IDOCS; }
    public static Map<String, String> getOrders() { return ORDERS; }

    public static String info(String key) { return Dictionary.get().system.getOrDefault(key, ""); }
    public static String host() { return info("host"); }

    /** The ERP system's own repository (its dictionary), for building the functions it sends. */
    public static JCoRepository getRepository() { return REPOSITORY; }

    /** A logon session of a connection: work of BAPIs waits here for BAPI_TRANSACTION_COMMIT. */
    public static final class Session {
        public final String id = String.format("%016X", SESSIONS.incrementAndGet() * 7919L), user, client;
        final List<Runnable> luw = new ArrayList<>();

        public Session(String user, String client) {
            this.user = user;
            this.client = client;
        }

        void commit() {
            for (Runnable r : luw) r.run();
            luw.clear();
        }
    }

    /** Runs a function module; a tRFC unit (tid) runs once and commits its work at its end. */
    public static void execute(Session s, JCoFunction f, String tid, String queue) throws JCoException {
        if (tid != null && TIDS.containsKey(tid)) return;
        Modules.run(s, f);
        if (tid != null) {
            s.commit();
            TIDS.put(tid, f.getName() + (queue == null ? "" : " " + queue));
        }
    }

    public static void confirmTID(Session s, String tid) {
        // A confirmed TID stays in TIDS here, so a later resend of that unit is still skipped; a
        // real system drops the TID entry once it is confirmed.
        if (TIDS.containsKey(tid)) CONFIRMED.add(tid);
    }

    public static void register(String programId, DefaultServer server) { SERVERS.put(programId, server); }
    public static void unregister(String programId, DefaultServer server) { SERVERS.remove(programId, server); }

    /** Delivers a call to the server registered under the program id (tid null: synchronous RFC, else tRFC). */
    public static void callServer(String programId, JCoFunction f, String tid) throws JCoException {
        DefaultServer s = SERVERS.get(programId);
        if (s == null) throw new JCoException(102, "JCO_ERROR_COMMUNICATION", "Program " + programId + " is not registered at the gateway");
        s.call(f, tid);
    }
}
