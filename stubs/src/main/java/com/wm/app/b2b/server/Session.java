// Stand-in for the host server's user session (a pipeline-like store), written for this project's callers; not the original.
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

public class Session extends Values {
    private final String id;
    private final String name;
    private User user;
    private long timeout, last = System.currentTimeMillis();
    private final long created = last;
    private boolean allowRedir;

    Session(String id, String name, long timeout, User user) {
        this.id = id;
        this.name = name;
        this.timeout = timeout;
        this.user = user;
    }

    public String getSessionID() { return id; }
    public String getName() { return name; }
    public User getUser() { return user; }
    public void setUser(User u) { user = u; }
    public long getTimeout() { return timeout; }
    public void setTimeout(long t) { timeout = t; }
    public long getLast() { return last; }
    public void setLast(long t) { last = t; }
    public boolean isModified() { return last != created; }
    public void update() { last = System.currentTimeMillis(); }
    public void setAllowRedir(boolean b) { allowRedir = b; }

    // runs the service as the given user in this session, on the calling thread
    public Values invoke(User u, NSName svc, Values in) throws Exception {
        InvokeState prev = InvokeState.getCurrentState();
        InvokeState st = InvokeState.create();
        st.setSession(this);
        st.setUser(u);
        InvokeState.setCurrentState(st);
        try {
            IData out = Service.doInvoke(svc, in);
            return Values.use(out);
        } finally {
            InvokeState.setCurrentState(prev);
        }
    }

    public String toString() { return "Session[" + id + "," + name + "," + user + "]"; }
}
