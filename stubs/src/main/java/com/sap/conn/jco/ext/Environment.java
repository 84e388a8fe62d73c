// Replacement of the connector library's Environment (provider registration), written for this project's callers.
package com.sap.conn.jco.ext;

import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.rt.DefaultServer;

public final class Environment {
    private static volatile DestinationDataProvider destinations;
    private static volatile ServerDataProvider servers;
    private static volatile SessionReferenceProvider sessions;

    private Environment() {}

    public static synchronized void registerDestinationDataProvider(DestinationDataProvider p) {
        if (destinations != null && destinations != p) throw new IllegalStateException("DestinationDataProvider already registered");
        destinations = p;
        if (p.supportsEvents()) p.setDestinationDataEventListener(new DestinationDataEventListener() {
            public void updated(String name) { JCoDestinationManager.changed(name, false); }
            public void deleted(String name) { JCoDestinationManager.changed(name, true); }
        });
    }

    public static synchronized void unregisterDestinationDataProvider(DestinationDataProvider p) { if (destinations == p) destinations = null; }

    public static synchronized void registerServerDataProvider(ServerDataProvider p) {
        if (servers != null && servers != p) throw new IllegalStateException("ServerDataProvider already registered");
        servers = p;
        if (p.supportsEvents()) p.setServerDataEventListener(new ServerDataEventListener() {
            public void updated(String name) { DefaultServer.changed(name); }
            public void deleted(String name) { DefaultServer.changed(name); }
        });
    }

    public static synchronized void unregisterServerDataProvider(ServerDataProvider p) { if (servers == p) servers = null; }
    public static synchronized void registerSessionReferenceProvider(SessionReferenceProvider p) { sessions = p; }
    public static synchronized void unregisterSessionReferenceProvider(SessionReferenceProvider p) { if (sessions == p) sessions = null; }

    public static DestinationDataProvider destinationDataProvider() { return destinations; }
    public static ServerDataProvider serverDataProvider() { return servers; }
    public static SessionReferenceProvider sessionReferenceProvider() { return sessions; }
}
