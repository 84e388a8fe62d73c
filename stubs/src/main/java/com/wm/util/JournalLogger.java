// Replacement of the host server's utility library (JournalLogger), written for this project's callers; not the original.
package com.wm.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// keeps the registered log components, facilities and level listeners of the host's journal log;
// the level of a component's facilities is the host setting watt.debug.level (default info) until set
public class JournalLogger {
    static final Map<String, String> components = new ConcurrentHashMap<>();
    static final Map<String, String> facilities = new ConcurrentHashMap<>();
    static final Map<String, ILogLevelChangeListener> listeners = new ConcurrentHashMap<>();
    static final Map<String, String> levels = new ConcurrentHashMap<>();

    public static void registerComponent(String comp, String desc) {
        components.put(comp, desc);
    }

    public static void registerFacility(String comp, String code, String desc) {
        facilities.put(comp + "." + code, desc);
    }

    public static void registerLevelChangeListener(String comp, ILogLevelChangeListener l, boolean notify) {
        listeners.put(comp, l);
        if (notify) setLevel(comp, levels.getOrDefault(comp, Config.getProperty("info", "watt.debug.level")));
    }

    // the host's log settings: one level for all facilities of the component; its listener is told
    public static void setLevel(String comp, String level) {
        String old = levels.put(comp, level);
        ILogLevelChangeListener l = listeners.get(comp);
        if (l == null) return;
        int[] codes = facilities.keySet().stream().filter(k -> k.startsWith(comp + ".")).mapToInt(k -> Integer.parseInt(k.substring(comp.length() + 1))).sorted().toArray();
        String[] now = new String[codes.length], before = new String[codes.length];
        java.util.Arrays.fill(now, level);
        java.util.Arrays.fill(before, old);
        l.logLevelChanged(codes, now, before, level, old);
    }

    // level names of the host's log settings: fatal 1 .. debug 5, trace 10; a number is taken as is, unknown names mean off (-1)
    public static int getISLevel(String level) {
        if (level == null) return -1;
        String[] names = {"fatal", "error", "warn", "info", "debug"};
        String l = level.trim().toLowerCase();
        for (int i = 0; i < names.length; i++) if (l.startsWith(names[i])) return i + 1;
        if (l.equals("trace")) return 10;
        try {
            return Integer.parseInt(l);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
