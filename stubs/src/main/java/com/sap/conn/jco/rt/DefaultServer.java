// Replacement of the connector library's server, written for this project's callers: it takes the calls that the ERP
// stand-in sends to its program id and runs them on threads from its thread starter through the registered handlers.
// The IDoc library replacement extends it and overrides dispatch for the IDoc functions.
package com.sap.conn.jco.rt;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoRuntimeException;
import com.sap.conn.jco.JCoThroughput;
import com.sap.conn.jco.ext.Environment;
import com.sap.conn.jco.ext.ServerDataProvider;
import com.sap.conn.jco.ext.SessionReferenceProvider;
import com.sap.conn.jco.server.DefaultServerHandlerFactory;
import com.sap.conn.jco.server.JCoApplicationAuthorizationException;
import com.sap.conn.jco.server.JCoServer;
import com.sap.conn.jco.server.JCoServerAuthorizationData;
import com.sap.conn.jco.server.JCoServerContext;
import com.sap.conn.jco.server.JCoServerErrorListener;
import com.sap.conn.jco.server.JCoServerExceptionListener;
import com.sap.conn.jco.server.JCoServerFunctionHandler;
import com.sap.conn.jco.server.JCoServerMonitor;
import com.sap.conn.jco.server.JCoServerRunnable;
import com.sap.conn.jco.server.JCoServerSecurityHandler;
import com.sap.conn.jco.server.JCoServerState;
import com.sap.conn.jco.server.JCoServerStateChangedListener;
import com.sap.conn.jco.server.JCoServerTIDHandler;
import com.sap.conn.jco.server.JCoServerThreadStarter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import local.erp.ErpSystem;

public class DefaultServer implements JCoServer {
    private static final List<DefaultServer> SERVERS = new CopyOnWriteArrayList<>();
    private static final AtomicInteger CONNECTIONS = new AtomicInteger();

    protected final String name;
    private volatile Properties props;
    private volatile boolean reload;
    private volatile JCoServerState state = JCoServerState.STOPPED;
    private volatile JCoRepository repository;
    private volatile DefaultServerHandlerFactory.FunctionHandlerFactory factory;
    private volatile JCoServerSecurityHandler security;
    private volatile JCoServerTIDHandler tidHandler;
    private volatile JCoServerThreadStarter starter;
    private volatile JCoThroughput throughput;
    private volatile int connectionCount;
    private final List<JCoServerExceptionListener> exceptionListeners = new CopyOnWriteArrayList<>();
    private final List<JCoServerErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<JCoServerStateChangedListener> stateListeners = new CopyOnWriteArrayList<>();
    private final BlockingQueue<Call> queue = new LinkedBlockingQueue<>();
    private final AtomicInteger running = new AtomicInteger(), used = new AtomicInteger();
    private volatile int maxUsed;

    /** A server with the properties that the registered ServerDataProvider gives for the name. */
    public DefaultServer(String name) throws JCoException {
        this.name = name;
        props = load();
        SERVERS.add(this);
    }

    private Properties load() throws JCoException {
        ServerDataProvider p = Environment.serverDataProvider();
        Properties pr = p == null ? null : p.getServerProperties(name);
        if (pr == null) throw new JCoException(101, "JCO_ERROR_CONFIGURATION", "Server configuration for " + name + " is not available");
        try { connectionCount = Integer.parseInt(pr.getProperty("jco.server.connection_count", "1").trim()); } catch (NumberFormatException e) { connectionCount = 1; }
        return pr;
    }

    /** Called when the provider reports changed or deleted properties: they are read again at the next start. */
    public static void changed(String name) {
        for (DefaultServer s : SERVERS) if (s.name.equals(name)) s.reload = true;
    }

    private String p(String key) { return props.getProperty(key, "").trim(); }

    public String getProgramID() { return p("jco.server.progid"); }
    public String getGatewayHost() { return p("jco.server.gwhost"); }
    public String getSAPRouterString() { return p("jco.server.saprouter"); }
    public JCoServerState getState() { return state; }
    public void setRepository(JCoRepository r) { repository = r; }
    public void setCallHandlerFactory(DefaultServerHandlerFactory.FunctionHandlerFactory f) { factory = f; }
    public void setSecurityHandler(JCoServerSecurityHandler h) { security = h; }
    public void setTIDHandler(JCoServerTIDHandler h) { tidHandler = h; }
    public void setServerThreadStarter(JCoServerThreadStarter s) { starter = s; }
    public void setThroughput(JCoThroughput t) { throughput = t; }
    public void setConnectionCount(int n) { connectionCount = n; }
    public void addServerExceptionListener(JCoServerExceptionListener l) { exceptionListeners.add(l); }
    public void addServerErrorListener(JCoServerErrorListener l) { errorListeners.add(l); }
    public void addServerStateChangedListener(JCoServerStateChangedListener l) { stateListeners.add(l); }
    public void removeServerStateChangedListener(JCoServerStateChangedListener l) { stateListeners.remove(l); }

    public JCoServerMonitor getMonitor() {
        return new JCoServerMonitor() {
            public int getCurrentServerThreadCount() { return running.get(); }
            public int getUsedServerThreadCount() { return used.get(); }
            public int getMaximumUsedServerThreadCount() { return maxUsed; }
        };
    }

    private void setState(JCoServerState s) {
        JCoServerState old = state;
        state = s;
        JCo.trace(2, "server " + name + ": " + old + " -> " + s);
        if (old != s) for (JCoServerStateChangedListener l : stateListeners) l.serverStateChangeOccurred(this, old, s);
    }

    private void report(String conn, Context ctx, Throwable t) {
        if (t instanceof Error) for (JCoServerErrorListener l : errorListeners) l.serverErrorOccurred(this, conn, ctx, (Error) t);
        else for (JCoServerExceptionListener l : exceptionListeners) l.serverExceptionOccurred(this, conn, ctx, (Exception) t);
    }

    public synchronized void start() {
        if (state != JCoServerState.STOPPED) return;
        try {
            if (reload) props = load();
            reload = false;
            if (getProgramID().isEmpty() || getGatewayHost().isEmpty())
                throw new JCoException(101, "JCO_ERROR_CONFIGURATION", "Server " + name + ": jco.server.progid and jco.server.gwhost are required");
            if (repository == null && !p("jco.server.repository_destination").isEmpty())
                repository = JCoDestinationManager.getDestination(p("jco.server.repository_destination")).getRepository();
        } catch (JCoException e) {
            report("", null, e);
            throw new JCoRuntimeException(e.getGroup(), e.getKey(), e.getMessage(), e);
        }
        setState(JCoServerState.STARTED);
        int started = 0;
        // Each counted connection becomes one worker thread that takes calls from the shared
        // queue. The library instead opens that many registered connections at the gateway.
        for (int i = 0; i < Math.max(1, connectionCount); i++) {
            Worker w = new Worker();
            try {
                if (starter != null) starter.start(w);
                else new Thread(w, "JCoServerThread-" + name + "-" + i).start();
                started++;
            } catch (Exception e) {
                report("", null, e);
            }
        }
        if (started == 0) {
            setState(JCoServerState.DEAD);
            return;
        }
        // The program id is registered with ErpSystem in this process. The gateway host is only
        // checked to be set and is never contacted, unlike the library, which registers the
        // program id at the gateway.
        ErpSystem.register(getProgramID(), this);
        setState(JCoServerState.ALIVE);
    }

    public synchronized void stop() {
        if (state == JCoServerState.STOPPED || state == JCoServerState.STOPPING) return;
        ErpSystem.unregister(getProgramID(), this);
        setState(JCoServerState.STOPPING);
        for (Call c; (c = queue.poll()) != null; ) c.fail(new JCoException(102, "JCO_ERROR_COMMUNICATION", "Server " + name + " stopped"));
        int n = running.get();
        for (int i = 0; i < n; i++) queue.add(new Call(null, null));
        if (n == 0) setState(JCoServerState.STOPPED);
    }

    public void release() {
        stop();
        SERVERS.remove(this);
    }

    /** Runs a call from the ERP stand-in (tid null: synchronous RFC, else tRFC) and waits for its end. */
    public void call(JCoFunction f, String tid) throws JCoException {
        if (state != JCoServerState.ALIVE) throw new JCoException(102, "JCO_ERROR_COMMUNICATION", "Program " + getProgramID() + " is not registered");
        Call c = new Call(f, tid);
        queue.add(c);
        try { c.done.await(); } catch (InterruptedException e) { throw new JCoException(102, "JCO_ERROR_COMMUNICATION", "Interrupted"); }
        if (c.error != null) throw c.error;
    }

    private static final class Call {
        final JCoFunction f;
        final String tid;
        final CountDownLatch done = new CountDownLatch(1);
        JCoException error;

        Call(JCoFunction f, String tid) {
            this.f = f;
            this.tid = tid;
        }

        void fail(JCoException e) {
            error = e;
            done.countDown();
        }
    }

    /** Hands the function to the handler that the factory gives for it. */
    protected void dispatch(JCoServerContext ctx, JCoFunction f) throws AbapException {
        JCoServerFunctionHandler h = factory == null ? null : factory.getCallHandler(ctx, f.getName());
        if (h == null) throw new JCoRuntimeException(123, "JCO_ERROR_FUNCTION_NOT_FOUND", "No handler for function " + f.getName() + " in server " + name);
        h.handleRequest(ctx, f);
    }

    private void process(Call c, Context ctx) throws JCoException {
        String fn = c.f.getName();
        SessionReferenceProvider sp = Environment.sessionReferenceProvider();
        try {
            if (sp != null) ctx.session = sp.jcoServerSessionStarted().getID();
            if (security != null) security.checkAuthorization(ctx, fn, new JCoServerAuthorizationData() {
                public int getAuthorizationMode() { return 0; }
                public String getAuthorizationPartner() { return ErpSystem.info("user"); }
                public byte[] getAuthorizationKey() { return ErpSystem.info("user").getBytes(StandardCharsets.UTF_8); }
            });
            if (c.tid != null && tidHandler != null && !tidHandler.checkTID(ctx, c.tid)) return;
            JCoFunctionTemplate t = repository == null ? null : repository.getFunctionTemplate(fn);
            if (t == null) throw new JCoException(123, "JCO_ERROR_FUNCTION_NOT_FOUND", "Function " + fn + " not found in the repository of server " + name);
            JCoFunction f = t.getFunction();
            Record.copyByName(c.f.getImportParameterList(), f.getImportParameterList());
            Record.copyByName(c.f.getChangingParameterList(), f.getChangingParameterList());
            Record.copyByName(c.f.getTableParameterList(), f.getTableParameterList());
            JCoParameterList ct = c.f.getTableParameterList(), st = f.getTableParameterList();
            for (int i = 0; st != null && i < st.getFieldCount(); i++) {
                int j = ct == null ? -1 : ct.getMetaData().indexOf(st.getMetaData().getName(i));
                st.setActive(i, j >= 0 && ct.isActive(j));
            }
            try {
                dispatch(ctx, f);
            } catch (AbapException | RuntimeException | Error e) {
                if (c.tid != null && tidHandler != null) tidHandler.rollback(ctx, c.tid);
                throw e;
            }
            if (c.tid != null && tidHandler != null) {
                tidHandler.commit(ctx, c.tid);
                tidHandler.confirmTID(ctx, c.tid);
            }
            Record.copyByName(f.getExportParameterList(), c.f.getExportParameterList());
            Record.copyByName(f.getChangingParameterList(), c.f.getChangingParameterList());
            Record.copyByName(f.getTableParameterList(), c.f.getTableParameterList());
            if (throughput instanceof DefaultThroughput) ((DefaultThroughput) throughput).record(((Function) f).receivedBytes(), ((Function) f).sentBytes());
        } catch (AbapException e) {
            throw e;
        } catch (JCoApplicationAuthorizationException e) {
            throw new JCoException(104, "JCO_ERROR_SYSTEM_FAILURE", "Authorization for " + fn + " denied: " + e.getMessage());
        } catch (JCoException e) {
            report(ctx.id, ctx, e);
            throw e;
        } catch (RuntimeException | Error e) {
            report(ctx.id, ctx, e);
            throw new JCoException(104, "JCO_ERROR_SYSTEM_FAILURE", String.valueOf(e.getMessage() != null ? e.getMessage() : e), e);
        } finally {
            if (sp != null && ctx.session != null) {
                if (ctx.stateful) sp.jcoServerSessionPassivated(ctx.session);
                sp.jcoServerSessionFinished(ctx.session);
            }
        }
    }

    private final class Worker implements JCoServerRunnable {
        private volatile Context ctx;

        public JCoServerContext getContext() { return ctx; }

        public void run() {
            running.incrementAndGet();
            try {
                while (true) {
                    Call c = queue.take();
                    if (c.f == null) break;
                    maxUsed = Math.max(maxUsed, used.incrementAndGet());
                    ctx = new Context(c.tid);
                    try {
                        process(c, ctx);
                        c.done.countDown();
                    } catch (JCoException e) {
                        c.fail(e);
                    } catch (Throwable t) {
                        c.fail(new JCoException(104, "JCO_ERROR_SYSTEM_FAILURE", t.toString(), t));
                    } finally {
                        ctx = null;
                        used.decrementAndGet();
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                if (running.decrementAndGet() == 0 && state == JCoServerState.STOPPING) setState(JCoServerState.STOPPED);
            }
        }
    }

    private final class Context implements JCoServerContext {
        final String id = String.valueOf(CONNECTIONS.incrementAndGet()), tid;
        volatile String session;
        volatile boolean stateful;

        Context(String tid) { this.tid = tid; }

        public String getConnectionID() { return id; }
        public String getSessionID() { return session; }
        public String getTID() { return tid; }
        public boolean isInTransaction() { return tid != null; }
        public void setStateful(boolean s) { stateful = s; }

        public JCoAttributes getConnectionAttributes() {
            // Language, system number and RFC role are fixed in this stub. The library reports the
            // values of the calling connection.
            return new Attributes(name, ErpSystem.info("user"), ErpSystem.info("client"), "E", "00", 'S', id, !"0".equals(p("jco.server.trace")));
        }
    }
}
