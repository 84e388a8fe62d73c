// Replacement of the connector library's JCoDestinationManager, written for this project's callers.
package com.sap.conn.jco;

import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;
import com.sap.conn.jco.rt.Destination;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class JCoDestinationManager {
    private static final Map<String, Destination> CACHE = new ConcurrentHashMap<>();

    private JCoDestinationManager() {}

    /** The destination with the properties that the registered provider gives for the name (cached until the provider reports a change). */
    public static JCoDestination getDestination(String name) throws JCoException {
        Destination d = CACHE.get(name);
        if (d != null) return d;
        DestinationDataProvider p = Environment.destinationDataProvider();
        Properties props = p == null ? null : p.getDestinationProperties(name);
        if (props == null) throw new JCoException(106, "JCO_ERROR_RESOURCE", "Destination " + name + " does not exist");
        return CACHE.computeIfAbsent(name, n -> new Destination(n, props));
    }

    /** A destination whose properties changed re-reads them before its next use; a deleted one is forgotten. */
    public static void changed(String name, boolean deleted) {
        Destination d = deleted ? CACHE.remove(name) : CACHE.get(name);
        if (d != null) d.stale = true;
    }
}
