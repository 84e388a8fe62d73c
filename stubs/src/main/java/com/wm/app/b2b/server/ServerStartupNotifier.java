// Stand-in for the host server's startup notifier: services run once the server is up; not the original.
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import java.util.ArrayList;
import java.util.List;

public class ServerStartupNotifier {
    private static final List<Object[]> PENDING = new ArrayList<>();
    private static boolean started;

    public void registerForStartup(String service, IData input) {
        synchronized (PENDING) {
            if (!started) { PENDING.add(new Object[] {service, input}); return; }
        }
        run(service, input);
    }

    // called by the start once the startup services ran
    public static void serverStarted() {
        List<Object[]> l;
        synchronized (PENDING) {
            started = true;
            l = new ArrayList<>(PENDING);
            PENDING.clear();
        }
        for (Object[] o : l) run((String) o[0], (IData) o[1]);
    }

    private static void run(String service, IData input) {
        try {
            Service.doInvoke(NSName.create(service), input);
        } catch (Exception e) {
            Server.logError(e);
        }
    }
}
