// Stand-in for the host server's session store (in memory), written for this project's callers; not the original.
package com.wm.app.b2b.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class StateManager {
    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong();

    // a context for the current thread: its new session becomes the thread's session
    public static Session createContext(String name) {
        Session s = createContext(30 * 60000L, name, null);
        InvokeState.setCurrentSession(s);
        return s;
    }

    public static Session createContext(long timeout, String name, User user) {
        Session s = new Session(Long.toHexString(System.nanoTime()) + "-" + IDS.incrementAndGet(), name, timeout, user);
        SESSIONS.put(s.getSessionID(), s);
        return s;
    }

    public static boolean isCurrent(String id) {
        Session s = id == null ? null : SESSIONS.get(id);
        if (s == null) return false;
        if (s.getTimeout() <= 0 || System.currentTimeMillis() - s.getLast() <= s.getTimeout()) return true; // 0: no timeout
        SESSIONS.remove(id);
        return false;
    }

    public static Session getSession(String id) { return isCurrent(id) ? SESSIONS.get(id) : null; }

    public static void deleteContext(String id) { if (id != null) SESSIONS.remove(id); }
}
