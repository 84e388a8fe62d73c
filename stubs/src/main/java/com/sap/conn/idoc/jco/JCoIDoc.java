// Replacement of the IDoc library's entry point (version, factory, repositories, sending, servers), written for this project's callers.
package com.sap.conn.idoc.jco;

import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocException;
import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocTraceListener;
import com.sap.conn.idoc.IDocXMLProcessor;
import com.sap.conn.idoc.rt.Repository;
import com.sap.conn.idoc.rt.Tables;
import com.sap.conn.idoc.rt.XMLProcessor;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.rt.DefaultServer;
import com.sap.conn.jco.server.JCoServerContext;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class JCoIDoc {
    private static final Map<String, IDocRepository> REPOSITORIES = new ConcurrentHashMap<>();
    private static final Map<String, Server> SERVERS = new ConcurrentHashMap<>();
    private static final List<IDocTraceListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static final IDocXMLProcessor XML = new XMLProcessor();
    private static volatile int traceLevel;

    private static final IDocFactory FACTORY = new IDocFactory() {
        public IDocXMLProcessor getIDocXMLProcessor() { return XML; }
        public void setTrace(int level, String path) { traceLevel = level; }
        public void addTraceListener(IDocTraceListener l) { LISTENERS.add(l); }
    };

    private JCoIDoc() {}

    static void trace(int level, String message) {
        if (level <= traceLevel) for (IDocTraceListener l : LISTENERS) l.trace(level, "[IDoc] " + message);
    }

    /**
     * Returns a fixed string in this stub, whereas the real JCoIDoc reports the version of the
     * IDoc library actually loaded.
     */
    public static String getVersion() { return "3.1.12 (2024-05-06)"; }

    public static IDocFactory getIDocFactory() { return FACTORY; }

    /** The IDoc metadata repository of the system behind the destination (one per repository name). */
    public static IDocRepository getIDocRepository(JCoDestination destination) throws JCoException {
        return REPOSITORIES.computeIfAbsent(destination.getRepository().getName(), Repository::new);
    }

    public static void send(IDocDocumentList list, char version, JCoDestination destination, String tid) throws IDocException, JCoException {
        send(list, version, destination, tid, null);
    }

    /** Sends the list as IDOC_INBOUND_ASYNCHRONOUS in the transaction tid (queued when a queue name is given). */
    public static void send(IDocDocumentList list, char version, JCoDestination destination, String tid, String queueName)
            throws IDocException, JCoException {
        JCoFunction f = destination.getRepository().getFunction("IDOC_INBOUND_ASYNCHRONOUS");
        if (f == null) throw new JCoException(103, "JCO_ERROR_FUNCTION_NOT_FOUND", "IDOC_INBOUND_ASYNCHRONOUS not found");
        Tables.fill(list, f, getIDocRepository(destination));
        trace(1, "sending " + list.getNumDocuments() + " IDoc(s) of type " + list.getIDocType() + " with TID " + tid);
        if (queueName == null) f.execute(destination, tid);
        else f.execute(destination, tid, queueName);
    }

    /** The IDoc server of the given server configuration name (the same one until it is released). */
    public static JCoIDocServer getServer(String name) throws JCoException {
        Server s = SERVERS.get(name);
        if (s == null) SERVERS.put(name, s = new Server(name));
        return s;
    }

    /** A connector server that turns IDOC_INBOUND_ASYNCHRONOUS calls into IDoc lists for the IDoc handler. */
    private static final class Server extends DefaultServer implements JCoIDocServer {
        private volatile IDocRepository repository;
        private volatile JCoIDocHandlerFactory factory;

        Server(String name) throws JCoException { super(name); }

        public void setIDocRepository(IDocRepository r) { repository = r; }
        public void setIDocHandlerFactory(JCoIDocHandlerFactory f) { factory = f; }

        public void release() {
            super.release();
            SERVERS.remove(name, this);
        }

        protected void dispatch(JCoServerContext ctx, JCoFunction f) throws AbapException {
            if (!f.getName().equals("IDOC_INBOUND_ASYNCHRONOUS")) {
                super.dispatch(ctx, f);
                return;
            }
            IDocDocumentList list;
            try {
                list = Tables.read(f, repository != null ? repository : REPOSITORIES.computeIfAbsent(getProgramID(), Repository::new));
            } catch (IDocException e) {
                throw new AbapException("IDOC_ERROR", e.getMessage());
            }
            trace(1, "received " + list.getNumDocuments() + " IDoc(s) of type " + list.getIDocType() + " with TID " + ctx.getTID());
            JCoIDocServerContext ic = new JCoIDocServerContext() {
                public JCoServerContext getJCoServerContext() { return ctx; }
                public String getFunctionName() { return f.getName(); }
                public String getIDocQueueName() { return null; }
            };
            JCoIDocHandler h = factory == null ? null : factory.getIDocHandler(ic);
            if (h == null) throw new AbapException("IDOC_ERROR", "No IDoc handler registered in server " + name);
            h.handleRequest(ctx, list);
        }
    }
}
