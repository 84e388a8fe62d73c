// Stand-in for the host server's per-thread invoke state (session, user, call stack), written for this project's callers; not the original.
package com.wm.app.b2b.server;

import java.util.Locale;
import java.util.Stack;

public class InvokeState {
    private static final ThreadLocal<InvokeState> CURRENT = new ThreadLocal<>();
    private Session session;
    private User user;
    private boolean checkAccess;
    private ProtocolInfoIf protocolInfo;
    private final Stack<Object> callStack = new Stack<>();

    public static InvokeState create() { return new InvokeState(); }

    public static InvokeState getCurrentState() {
        InvokeState s = CURRENT.get();
        if (s == null && Thread.currentThread() instanceof ServerThread t) s = t.getInvokeState();
        return s;
    }

    public static void setCurrentState(InvokeState s) { CURRENT.set(s); }

    public static Session getCurrentSession() {
        InvokeState s = getCurrentState();
        return s == null ? null : s.session;
    }

    public static void setCurrentSession(Session ssn) {
        InvokeState s = getCurrentState();
        if (s == null) setCurrentState(s = create());
        s.session = ssn;
    }

    public static User getCurrentUser() {
        InvokeState s = getCurrentState();
        return s == null ? null : s.getUser();
    }

    public static Locale getCurrentLocale() { return Locale.getDefault(); }

    public Session getSession() { return session; }
    public void setSession(Session s) { session = s; }
    public User getUser() { return user != null ? user : session != null ? session.getUser() : null; }
    public void setUser(User u) { user = u; }
    public void setCheckAccess(boolean b) { checkAccess = b; }
    public ProtocolInfoIf getProtocolInfoIf() { return protocolInfo; }
    public void setProtocolInfoIf(ProtocolInfoIf p) { protocolInfo = p; }
    public Stack<Object> getCallStack() { return callStack; }
}
