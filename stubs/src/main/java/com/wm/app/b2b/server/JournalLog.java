// Stand-in for the host server's journal log: lines appended to <root>/logs/server.log; not the original.
package com.wm.app.b2b.server;

import com.wm.app.log.JournalLogProducer;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import local.host.Host;

public class JournalLog {
    public static String getLogOption() { return new File(Host.root(), "logs/server.log").getPath(); }

    public static JournalLogProducer newProducer() { return new JournalLogProducer(); }

    public static synchronized void write(String level, String msg, Throwable t) {
        File f = new File(getLogOption());
        f.getParentFile().mkdirs();
        try (PrintWriter w = new PrintWriter(new FileWriter(f, true))) {
            w.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " [" + level + "] " + msg);
            if (t != null) t.printStackTrace(w);
        } catch (IOException e) {
            System.err.println(msg);
        }
    }
}
