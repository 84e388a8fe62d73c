package local.host;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** The package started once per test run in an empty server root, as the start does it, on a free port; console lines and invokes on it. */
public final class Started {
    /**
     * Guarded by the synchronized host(), so the package starts only once per JVM.
     */
    private static boolean started;

    public static synchronized void host() throws Exception {
        if (started) return;
        // Empties the root before the start. Reverse order deletes children before their
        // directories, and the root itself is kept. A failed delete is not reported.
        try (java.util.stream.Stream<java.nio.file.Path> old = java.nio.file.Files.walk(Host.root().toPath())) {
            old.sorted(java.util.Comparator.reverseOrder()).filter(p -> !p.equals(Host.root().toPath())).forEach(p -> p.toFile().delete());
        }
        com.wm.util.Config.setProperty("watt.server.port", "0"); // a free port
        Main.start();
        // The flag is set only after Main.start returns, so a start that threw is tried again on
        // the next call.
        started = true;
        // Stops the server when the JVM exits, and clears the port setting so a later start uses
        // the default.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            Main.stop();
            com.wm.util.Config.setProperty("watt.server.port", null); // a start in this root serves 5555 again
        }));
    }

    /** One console line, as typed at the start; returns what it printed. */
    public static String console(String line) throws Exception {
        host();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The PrintStream auto-flushes, so everything printed is in b before toString.
        Main.command(line, new PrintStream(b, true, StandardCharsets.UTF_8));
        return b.toString(StandardCharsets.UTF_8);
    }

    public static Values invoke(String service, IData in) throws Exception {
        host();
        return Values.use(Service.doInvoke(NSName.create(service), in));
    }

    public static Values invoke(String service, Object[][] in) throws Exception {
        return invoke(service, new Values(in));
    }

    /** Settings or a pipeline from key, value, key, value, ... */
    public static Values settings(Object... kv) {
        Values v = new Values();
        // An odd count throws ArrayIndexOutOfBoundsException, and a key that is not a String
        // throws ClassCastException.
        for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], kv[i + 1]);
        return v;
    }

    /** An invoke with the pipeline key, value, ... */
    public static Values run(String service, Object... kv) throws Exception {
        return invoke(service, settings(kv));
    }

    /** A connection node to the ERP stand-in, made and enabled as an administrator does; managerSettings e.g. {"poolable", "true"}. */
    public static void connection(String node, String alias, String user, Object[]... managerSettings) throws Exception {
        Values in = settings("connectionAlias", node, "packageName", "WmSAP", "connectionFactoryType", "com.wm.adapter.sap.spi.SAPConnectionFactory",
            "connectionSettings", settings("alias", alias, "user", user, "password", "pw", "client", "800", "language", "EN", "appServerHost", "localhost", "systemNumber", "00"));
        // Manager settings are added only when given. Each element is one key, value row.
        if (managerSettings.length > 0) in.put("connectionManagerSettings", new Values(managerSettings));
        invoke("wm.art.dev.connection:createConnectionNode", in);
        run("pub.art.connection:enableConnection", "connectionAlias", node);
    }

    /** An RFC listener node for programId at the ERP stand-in's gateway, its repository on the system repositoryServer; more settings: key, value, ... */
    public static void listener(String node, String programId, String repositoryServer, Object... more) throws Exception {
        Values s = settings("programId", programId, "gatewayHost", "localhost", "gatewayService", "sapgw00", "threadCount", "1", "repositoryServer", repositoryServer);
        for (int i = 0; i < more.length; i += 2) s.put((String) more[i], more[i + 1]);
        run("wm.art.dev.listener:createListenerNode", "listenerName", node, "packageName", "WmSAP", "listenerTemplate", "com.wm.adapter.sap.listener.RFCListener",
            "listenerSettings", s);
    }

    /** Enables the listener node and waits until it is up. */
    public static void enableListener(String node) throws Exception {
        run("pub.art.listener:enableListener", "listenerName", node);
        // Waits at most 100 × 50 ms = 5 s and returns without error if the listener is still not
        // enabled.
        for (int i = 0; i < 100 && !"enabled".equals(run("pub.art.listener:queryListenerState", "listenerName", node).getString("listenerState")); i++)
            Thread.sleep(50);
    }

    /** An enabled notification node of the package's template (e.g. AsyncIDocHandler) on the listener, calling service; settings: key, value, ... */
    public static void notification(String node, String listener, String template, String service, Object... settings) throws Exception {
        run("wm.art.dev.notification:createListenerNotificationNode", "notificationName", node, "packageName", "WmSAP", "listenerNode", listener,
            "notificationTemplate", "com.wm.adapter.sap.lino." + template, "serviceName", service, "notificationSettings", settings(settings));
        run("pub.art.notification:enableListenerNotification", "notificationName", node);
    }

    /** Adapter service nodes folder:template of the package's client service templates, on the package's empty connection. */
    public static void clientServices(String folder, String... templates) throws Exception {
        for (String t : templates)
            run("wm.art.dev.service:createAdapterServiceNode", "serviceName", folder + ":" + t, "packageName", "WmSAP",
                "connectionAlias", "wm.sap.internal.cs:emptyConnection", "serviceTemplate", "com.wm.adapter.sap.cci." + t);
    }

    /** Sets one of the package's properties as the properties page does. */
    public static void property(String key, Object value) throws Exception {
        Values p = invoke("wm.sap.Admin:getProperties", new Object[0][]);
        p.put(key, value);
        // The whole property set is written back with only the one key changed.
        invoke("wm.sap.Admin:setProperties", p);
    }
}
