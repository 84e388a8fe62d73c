// Replacement of the connector library's destinations (with connection pool, stateful contexts, monitor), written for this project's callers.
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoCustomDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoRuntimeException;
import com.sap.conn.jco.JCoThroughput;
import com.sap.conn.jco.ext.Environment;
import com.sap.conn.jco.ext.JCoSessionReference;
import com.sap.conn.jco.ext.SessionReferenceProvider;
import com.sap.conn.jco.monitor.JCoConnectionData;
import com.sap.conn.jco.monitor.JCoDestinationMonitor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import local.erp.ErpSystem;

public final class Destination implements JCoCustomDestination {
    public static final Map<String, Destination> ALL = new ConcurrentHashMap<>();
    public static final Map<String, List<String>> CUSTOM = new ConcurrentHashMap<>();
    private static final AtomicInteger HANDLES = new AtomicInteger(), CUSTOMS = new AtomicInteger();
    private static final Map<String, Repository> REPOSITORIES = new ConcurrentHashMap<>();

    private final String id, name;
    private final Properties props;
    private final List<Conn> conns = new ArrayList<>();
    // stateful contexts by logon (name, user, client) and session: a custom destination with the same logon continues one
    private static final Map<String, Context> CONTEXTS = new ConcurrentHashMap<>();
    private int maxUsed;
    private volatile JCoThroughput throughput;
    public volatile boolean stale;

    public Destination(String name, Properties props) {
        this(name, name, props);
    }

    private Destination(String id, String name, Properties props) {
        this.id = id;
        this.name = name;
        this.props = props;
        ALL.put(id, this);
    }

    private String p(String key) {
        String s = props.getProperty(key);
        return s == null ? "" : s.trim();
    }

    /** Checks the logon data as the ERP system would at logon. */
    void logon() throws JCoException {
        if (stale && Environment.destinationDataProvider() != null) {
            Properties np = Environment.destinationDataProvider().getDestinationProperties(name);
            if (np != null) synchronized (this) {
                props.clear();
                props.putAll(np);
                conns.removeIf(c -> !c.busy && !c.held);
            }
            stale = false;
        }
        if (p("jco.client.ashost").isEmpty() && p("jco.client.mshost").isEmpty())
            throw new JCoException(101, "JCO_ERROR_CONFIGURATION", "Destination " + id + ": neither jco.client.ashost nor jco.client.mshost is set");
        boolean ticket = !p("jco.client.mysapsso2").isEmpty() || !p("jco.client.x509cert").isEmpty();
        if (!ticket && (p("jco.client.user").isEmpty() || p("jco.client.passwd").isEmpty()))
            throw new JCoException(103, "JCO_ERROR_LOGON_FAILURE", "Name or password is incorrect (repeat logon)");
        if (!p("jco.client.client").matches("\\d{3}"))
            throw new JCoException(103, "JCO_ERROR_LOGON_FAILURE", "Client " + p("jco.client.client") + " is not available in this system");
    }

    final class Conn implements JCoConnectionData {
        final String handle = String.valueOf(HANDLES.incrementAndGet());
        ErpSystem.Session session = new ErpSystem.Session(p("jco.client.user"), p("jco.client.client"));
        volatile long thread;
        volatile boolean busy, held;

        public int getState() { return (busy ? 1 : 0) | (held ? 2 : 0); }
        public long getThreadId() { return thread; }
        public String getConnectionHandleAsString() { return handle; }
        public String getConvId() { return String.format("%08d", Integer.parseInt(handle)); }
        public String getSessionId() { return CONTEXTS.values().stream().filter(x -> x.conn == this).map(x -> x.sid).findFirst().orElse(session.id); }
        public String getGroupName() { return p("jco.client.group"); }
        public String getAbapHost() { return ErpSystem.host(); }
        public String getAbapClient() { return p("jco.client.client"); }
        public String getAbapUser() { return p("jco.client.user"); }
        public String getAbapLanguage() { return language(p("jco.client.lang"))[0]; }

        void free() {
            held = false;
            if (!busy) release(this);
        }
    }

    private static final class Context {
        String sid;
        int depth;
        Conn conn;
        JCoSessionReference ref;
    }

    private String key(JCoSessionReference ref) {
        return name + "|" + p("jco.client.user") + "|" + p("jco.client.client") + "|" + sid(ref);
    }

    private static String sid(JCoSessionReference ref) {
        return ref != null ? ref.getID() : "#Thread-" + Thread.currentThread().getId();
    }

    private static JCoSessionReference ref() {
        SessionReferenceProvider p = Environment.sessionReferenceProvider();
        return p == null ? null : p.getCurrentSessionReference("jco");
    }

    private int limit() {
        try { return Integer.parseInt(p("jco.destination.peak_limit")); } catch (NumberFormatException e) { return 10; }
    }

    private synchronized Conn acquire() throws JCoException {
        Context ctx = CONTEXTS.get(key(ref()));
        if (ctx != null && ctx.conn != null) return use(ctx.conn);
        long wait = 0;
        try { wait = Long.parseLong(p("jco.destination.max_get_client_time")); } catch (NumberFormatException e) { wait = 30000; }
        long end = System.currentTimeMillis() + wait;
        while (true) {
            for (Conn c : conns) if (!c.busy && !c.held) return hold(ctx, use(c));
            if (conns.size() < Math.max(1, limit())) {
                Conn c = new Conn();
                conns.add(c);
                return hold(ctx, use(c));
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) throw new JCoException(106, "JCO_ERROR_RESOURCE", "Connection pool " + id + " is exhausted, the current pool size limit (peak_limit) is " + limit() + " connections");
            try { wait(left); } catch (InterruptedException e) { throw new JCoException(106, "JCO_ERROR_RESOURCE", "Interrupted while waiting for a connection of " + id); }
        }
    }

    private Conn use(Conn c) {
        c.busy = true;
        c.thread = Thread.currentThread().getId();
        maxUsed = Math.max(maxUsed, (int) conns.stream().filter(x -> x.busy || x.held).count());
        return c;
    }

    private static Conn hold(Context ctx, Conn c) {
        if (ctx != null) {
            ctx.conn = c;
            c.held = true;
        }
        return c;
    }

    private synchronized void release(Conn c) {
        c.busy = false;
        if (!c.held) c.session = new ErpSystem.Session(p("jco.client.user"), p("jco.client.client"));
        notifyAll();
    }

    /** Runs the function in the ERP stand-in over a pooled (or the context's) connection. */
    void execute(Function f, String tid, String queue) throws JCoException {
        logon();
        com.sap.conn.jco.JCo.trace(3, "execute " + f.getName() + " on " + id + (tid == null ? "" : " TID " + tid) + (queue == null ? "" : " queue " + queue), "1".equals(p("jco.client.trace")));
        Conn c = acquire();
        try {
            ErpSystem.execute(c.session, f, tid, queue);
        } finally {
            f.rewind();
            release(c);
            JCoThroughput t = throughput;
            if (t instanceof DefaultThroughput) ((DefaultThroughput) t).record(f.sentBytes(), f.receivedBytes());
        }
    }

    public synchronized void begin() {
        JCoSessionReference ref = ref();
        String k = key(ref);
        SessionReferenceProvider p = Environment.sessionReferenceProvider();
        if (p != null) CONTEXTS.entrySet().removeIf(e -> !e.getKey().equals(k) && !p.isSessionAlive(e.getValue().sid) && drop(e.getValue()));
        Context ctx = CONTEXTS.get(k);
        if (ctx == null) {
            if (ref != null) ref.contextStarted();
            CONTEXTS.put(k, ctx = new Context());
            ctx.sid = sid(ref);
            ctx.ref = ref;
        }
        ctx.depth++;
    }

    public synchronized boolean end() {
        String k = key(ref());
        Context ctx = CONTEXTS.get(k);
        if (ctx == null || --ctx.depth > 0) return ctx != null;
        CONTEXTS.remove(k);
        drop(ctx);
        if (ctx.ref != null) ctx.ref.contextFinished();
        return true;
    }

    private static boolean drop(Context ctx) {
        if (ctx.conn != null) ctx.conn.free();
        return true;
    }

    public synchronized boolean isStateful() { return CONTEXTS.containsKey(key(ref())); }

    public String getDestinationID() { return id; }
    public String getDestinationName() { return name; }

    /**
     * Builds the attributes from this destination's own properties, not from the logged-on system
     * as the library does.
     */
    public JCoAttributes getAttributes() throws JCoException {
        logon();
        Conn c = acquire();
        release(c);
        return new Attributes(id, p("jco.client.user"), p("jco.client.client"), p("jco.client.lang"), p("jco.client.sysnr"), 'C', c.getConvId(), !"0".equals(p("jco.client.trace")) && !p("jco.client.trace").isEmpty());
    }

    public JCoRepository getRepository() throws JCoException {
        String repo = p("jco.destination.repository_destination");
        if (!repo.isEmpty() && !repo.equals(name)) return JCoDestinationManager.getDestination(repo).getRepository();
        logon();
        Repository r = REPOSITORIES.computeIfAbsent(id, x -> new Repository(x, false));
        r.setDestination(this);
        return r;
    }

    /**
     * This ping checks the logon properties, then takes a pooled connection and gives it back,
     * without calling the system. The library's ping opens a connection to the system, so a host
     * that is set but wrong only fails there.
     */
    public void ping() throws JCoException {
        logon();
        release(acquire());
    }

    public String createTID() throws JCoException {
        logon();
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase();
    }

    public void confirmTID(String tid) throws JCoException {
        logon();
        Conn c = acquire();
        try { ErpSystem.confirmTID(c.session, tid); } finally { release(c); }
    }

    public JCoCustomDestination createCustomDestination() {
        Destination d = new Destination(id + "#" + CUSTOMS.incrementAndGet(), name, (Properties) props.clone());
        CUSTOM.computeIfAbsent(id, x -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(d.id);
        return d;
    }

    public UserData getUserLogonData() {
        return new UserData() {
            private void set(String k, String v) { if (v == null) props.remove(k); else props.setProperty(k, v); }
            public void setUser(String v) { set("jco.client.user", v); }
            public void setPassword(String v) { set("jco.client.passwd", v); }
            public void setClient(String v) { set("jco.client.client", v); }
            public void setLanguage(String v) { set("jco.client.lang", v); }
            public void setSSOTicket(String v) { set("jco.client.mysapsso2", v); }
            public void setX509Certificate(String v) { set("jco.client.x509cert", v); }
        };
    }

    public JCoDestinationMonitor getMonitor() {
        return new JCoDestinationMonitor() {
            public String getDestinationID() { return id; }
            public List<? extends JCoConnectionData> getConnectionsData() { synchronized (Destination.this) { return new ArrayList<>(conns); } }
            public int getMaxUsedCount() { return maxUsed; }
            public int getPooledConnectionCount() { return conns.size(); }
            public int getUsedConnectionCount() { return (int) conns.stream().filter(c -> c.busy || c.held).count(); }
        };
    }

    public JCoDestinationMonitor getRepositoryDestinationMonitor() {
        String repo = p("jco.destination.repository_destination");
        try {
            return repo.isEmpty() ? null : JCoDestinationManager.getDestination(repo).getMonitor();
        } catch (JCoException e) {
            throw new JCoRuntimeException(e.getGroup(), e.getKey(), e.getMessage(), e);
        }
    }

    public String repositoryDestinationID() {
        String repo = p("jco.destination.repository_destination");
        return repo.isEmpty() ? null : repo;
    }

    public JCoThroughput getThroughput() { return throughput; }
    public void setThroughput(JCoThroughput t) { throughput = t; }

    /** [SAP one-letter language, ISO code] of a logon language given either way. */
    static String[] language(String l) {
        String codes = "EENDDEFFRSESJJAIITPPTNNLZZH";
        l = l.isEmpty() ? "EN" : l.toUpperCase();
        for (int i = 0; i < codes.length(); i += 3)
            if (l.equals(codes.substring(i, i + 1)) || l.equals(codes.substring(i + 1, i + 3))) return new String[] {codes.substring(i, i + 1), codes.substring(i + 1, i + 3)};
        return new String[] {l.substring(0, 1), l};
    }

    public String toString() { return "Destination[" + id + "]"; }
}
