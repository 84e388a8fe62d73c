// Replacement of the connector library's JCo entry point, written for this project's callers.
package com.sap.conn.jco;

import com.sap.conn.jco.monitor.JCoDestinationMonitor;
import com.sap.conn.jco.rt.Destination;
import com.sap.conn.jco.rt.Function;
import com.sap.conn.jco.rt.MetaData;
import com.sap.conn.jco.rt.Repository;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public final class JCo {
    private static final Properties PROPS = new Properties(), MIDDLEWARE = new Properties();
    private static final List<JCoTraceListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static volatile int traceLevel;

    static {
        // Fixed values in this stub, whereas in JCo these middleware properties describe the
        // middleware and native layer that are actually loaded.
        MIDDLEWARE.setProperty("jco.middleware.name", "in-process ERP stand-in");
        MIDDLEWARE.setProperty("jco.middleware.version", "3.1.18");
        MIDDLEWARE.setProperty("jco.middleware.native_layer_version", "none (pure Java)");
        MIDDLEWARE.setProperty("jco.middleware.native_layer_path", "none");
    }

    private JCo() {}

    /**
     * Returns a fixed text in this stub, while JCo's getVersion reports the version of the library
     * that is actually loaded.
     */
    public static String getVersion() { return "3.1.18 (in-process replacement)"; }
    public static String getMiddlewareProperty(String key) { return MIDDLEWARE.getProperty(key); }
    public static void setMiddlewareProperty(String key, String value) { MIDDLEWARE.setProperty(key, value); }
    public static void setProperty(String key, String value) { PROPS.setProperty(key, value); }
    public static synchronized void setTrace(int level, String path) {
        traceLevel = level;
        tracePath = path;
        traceOpened = false;
    }
    public static void addTraceListener(JCoTraceListener listener) { LISTENERS.add(listener); }

    private static String tracePath;
    private static boolean traceOpened;

    public static void trace(int level, String message) { trace(level, message, false); }

    /** Hands a trace message to the listeners and the trace file dev_jco_rfc.trc (in the path given, else jco.trace_path) when the trace level reaches it; a destination's own trace (jco.client.trace=1) writes the file below that level too. */
    public static void trace(int level, String message, boolean own) {
        if (level > traceLevel && !own) return;
        if (level <= traceLevel) for (JCoTraceListener l : LISTENERS) l.trace(level, "[JCo] " + message);
        synchronized (JCo.class) {
            File f = new File(tracePath != null ? tracePath : PROPS.getProperty("jco.trace_path", "."), "dev_jco_rfc.trc");
            f.getAbsoluteFile().getParentFile().mkdirs();
            try (PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f, true), StandardCharsets.UTF_8))) {
                String now = new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date());
                if (!traceOpened) w.println("**** Trace file opened at " + now + ", JCo " + getVersion() + ", trace level " + traceLevel);
                traceOpened = true;
                w.println(now + " [" + Thread.currentThread().getName() + "] " + message);
            } catch (IOException e) {
                traceOpened = false;
            }
        }
    }

    public static JCoCustomRepository createCustomRepository(String name) { return new Repository(name, false); }
    public static JCoListMetaData createListMetaData(String name) { return new MetaData(name); }
    /**
     * The capacity argument is ignored in this stub; in JCo it only presizes the list, so adding
     * and looking up fields works the same.
     */
    public static JCoListMetaData createListMetaData(String name, int capacity) { return new MetaData(name); }
    public static JCoRecordMetaData createRecordMetaData(String name) { return new MetaData(name); }

    public static JCoFunctionTemplate createFunctionTemplate(String name, JCoListMetaData imports, JCoListMetaData exports,
            JCoListMetaData changing, JCoListMetaData tables, AbapException[] exceptions) {
        return new Function.Template(name, imports, exports, changing, tables, exceptions);
    }

    public static List<String> getCustomDestinationIDs(String destinationID) {
        return List.copyOf(Destination.CUSTOM.getOrDefault(destinationID, List.of()));
    }

    public static JCoDestinationMonitor getDestinationMonitor(String destinationID) {
        Destination d = Destination.ALL.get(destinationID);
        return d == null ? null : d.getMonitor();
    }

    public static String getRepositoryDestinationID(String destinationID) {
        Destination d = Destination.ALL.get(destinationID);
        if (d == null) throw new JCoRuntimeException(106, "JCO_ERROR_RESOURCE", "Destination " + destinationID + " does not exist");
        return d.repositoryDestinationID();
    }
}
