// Stand-in for the host server's server facade (config dir, error log, running state); not the original.
package com.wm.app.b2b.server;

import java.io.File;
import java.io.IOException;
import local.host.Host;

public class Server {
    private static volatile boolean running;

    public static File getConfDir() { return new File(Host.root(), "config"); }

    public static boolean isRunning() { return running; }

    public static void setRunning(boolean b) { running = b; }

    public static void logError(Throwable t) { JournalLog.write("ERROR", String.valueOf(t), t); }

    public static void saveConfiguration() throws IOException {
        com.wm.util.Config.save();
    }
}
