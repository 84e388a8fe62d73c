// Replacement of the connector library's Environment, written for this project's callers.
package com.sap.conn.jco.ext;

public final class Environment {
    public static void registerDestinationDataProvider(DestinationDataProvider p) { throw new UnsupportedOperationException(); }
    public static void unregisterDestinationDataProvider(DestinationDataProvider p) { throw new UnsupportedOperationException(); }
    public static void registerServerDataProvider(ServerDataProvider p) { throw new UnsupportedOperationException(); }
    public static void unregisterServerDataProvider(ServerDataProvider p) { throw new UnsupportedOperationException(); }
    public static void registerSessionReferenceProvider(SessionReferenceProvider p) { throw new UnsupportedOperationException(); }
    public static void unregisterSessionReferenceProvider(SessionReferenceProvider p) { throw new UnsupportedOperationException(); }
}
