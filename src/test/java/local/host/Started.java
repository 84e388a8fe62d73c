package local.host;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** The package started once per test run in an empty server root, as the start does it; console lines and invokes on it. */
public final class Started {
    private static boolean started;

    public static synchronized void host() throws Exception {
        if (started) return;
        try (java.util.stream.Stream<java.nio.file.Path> old = java.nio.file.Files.walk(Host.root().toPath())) {
            old.sorted(java.util.Comparator.reverseOrder()).filter(p -> !p.equals(Host.root().toPath())).forEach(p -> p.toFile().delete());
        }
        Main.start();
        started = true;
        Runtime.getRuntime().addShutdownHook(new Thread(Main::stop));
    }

    /** One console line, as typed at the start; returns what it printed. */
    public static String console(String line) throws Exception {
        host();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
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
}
