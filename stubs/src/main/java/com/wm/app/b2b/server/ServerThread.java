// Stand-in for the host server's worker thread: runs a Runnable with its own invoke state; not the original.
package com.wm.app.b2b.server;

public class ServerThread extends Thread {
    private final InvokeState state = InvokeState.create();

    public ServerThread(Runnable r) {
        super(r);
        setDaemon(true);
    }

    public InvokeState getInvokeState() { return state; }

    // the thread lets go of its session and user
    public void cleanup() {
        state.setSession(null);
        state.setUser(null);
        state.getCallStack().clear();
    }
}
