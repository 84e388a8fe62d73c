// Replacement of the host server's utility library (JournalLogger), written for this project's callers; not the original.
package com.wm.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// keeps the registered log components, facilities and level listeners of the host's journal log
public class JournalLogger {
    static final Map<String, String> components = new ConcurrentHashMap<>();
    static final Map<String, String> facilities = new ConcurrentHashMap<>();
    static final Map<String, ILogLevelChangeListener> listeners = new ConcurrentHashMap<>();

    public static void registerComponent(String comp, String desc) {
        components.put(comp, desc);
    }

    public static void registerFacility(String comp, String code, String desc) {
        facilities.put(comp + "." + code, desc);
    }

    public static void registerLevelChangeListener(String comp, ILogLevelChangeListener l, boolean notify) {
        listeners.put(comp, l);
    }

    // level names of the host's log settings; a number is taken as is, unknown names mean off (-1)
    public static int getISLevel(String level) {
        if (level == null) return -1;
        String[] names = {"fatal", "error", "warn", "info", "debug"};
        String l = level.trim().toLowerCase();
        for (int i = 0; i < names.length; i++) if (l.startsWith(names[i])) return i;
        if (l.equals("trace")) return 10;
        try {
            return Integer.parseInt(l);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
