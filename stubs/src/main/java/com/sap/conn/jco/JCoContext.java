// Replacement of the connector library's JCoContext (stateful sessions on a destination), written for this project's callers.
package com.sap.conn.jco;

import com.sap.conn.jco.rt.Destination;

public final class JCoContext {
    private JCoContext() {}

    public static void begin(JCoDestination destination) { ((Destination) destination).begin(); }

    public static void end(JCoDestination destination) throws JCoException { ((Destination) destination).end(); }

    public static boolean isStateful(JCoDestination destination) { return ((Destination) destination).isStateful(); }
}
