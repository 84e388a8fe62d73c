// Stand-in for the host server's adapter runtime: a listener node: its listener runs on a thread while enabled, written for this project's callers; not the original.
package com.wm.pkg.art.ns;

import com.wm.adk.notification.WmListenerNotification;
import com.wm.adk.notification.WmUnconnectedListener;
import com.wm.app.b2b.server.PackageManager;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.util.Values;

public class ListenerNode extends NSNode {
    public static final String LISTENER_NODE_TYPE = "Listener";
    final String packageName, adapterTypeName;
    String template, connectionName;
    Values settings;
    volatile String state = "disabled";
    boolean enabledFlag;
    private volatile WmUnconnectedListener listener;
    private volatile Thread thread;

    ListenerNode(String name, String pkg, String adapterType, String template, String connectionName, IData settings) {
        setNSName(NSName.create(name));
        setPackage(PackageManager.getPackage(pkg));
        this.packageName = pkg;
        this.adapterTypeName = adapterType;
        set(template, connectionName, settings);
    }

    void set(String template, String connectionName, IData settings) {
        this.template = template;
        this.connectionName = connectionName;
        this.settings = Values.use(settings == null ? IDataFactory.create() : settings);
    }

    public String getIRTNodeType() { return LISTENER_NODE_TYPE; }
    public WmUnconnectedListener getListener() { return listener; }

    // marks the node disabled without recording it, so that enable() runs again; a running listener goes on
    public void setAsDisabled() { enabledFlag = false; }

    public void enable() throws Exception {
        start();
        enabledFlag = true;
        save();
    }

    void disable() throws Exception {
        stop();
        enabledFlag = false;
        save();
    }

    void save() throws Exception {
        Store.save(packageName, getNSName().getFullName(), new Values(new Object[][] {
            {"artNodeType", "listener"}, {"adapterTypeName", adapterTypeName}, {"listenerName", getNSName().getFullName()},
            {"packageName", packageName}, {"listenerTemplate", template}, {"connectionDataNodeName", connectionName},
            {"listenerSettings", settings}, {"enabled", String.valueOf(enabledFlag)}}));
    }

    static ListenerNode from(Values v) {
        ListenerNode n = new ListenerNode(v.getString("listenerName"), v.getString("packageName"), v.getString("adapterTypeName"),
            v.getString("listenerTemplate"), v.getString("connectionDataNodeName"), v.getValues("listenerSettings"));
        n.enabledFlag = "true".equals(v.getString("enabled"));
        return n;
    }

    // creates the listener, hands it its notifications and runs startup and the waitForData loop on a thread
    synchronized void start() throws Exception {
        if (thread != null) return;
        WmUnconnectedListener l = (WmUnconnectedListener) Store.create(template);
        l.setListenerNodeName(getNSName().getFullName());
        Store.setProperties(l, settings);
        for (NotificationNode nn : NotificationManager.nodes())
            if (getNSName().getFullName().equals(nn.listenerNode) && nn.instance() instanceof WmListenerNotification wn) l.registerNotification(wn);
        listener = l;
        state = "enabledPending";
        Thread t = new Thread(() -> run(l), "ART listener " + getNSName());
        t.setDaemon(true);
        thread = t;
        t.start();
    }

    private void run(WmUnconnectedListener l) {
        Thread me = Thread.currentThread();
        try {
            l.listenerStartup();
            if (thread == me) state = "enabled";
            while (thread == me) {
                Object data = l.waitForData();
                if (data != null && thread == me) l.dispatch(data);
            }
        } catch (Throwable t) {
            if (thread == me) System.err.println("[art] listener " + getNSName() + ": " + t);
        } finally {
            try { l.listenerShutdown(); } catch (Throwable t) { System.err.println("[art] listener " + getNSName() + " shutdown: " + t); }
            synchronized (this) { if (thread == me) { thread = null; state = "disabled"; } }
        }
    }

    void stop() {
        Thread t;
        synchronized (this) { t = thread; thread = null; state = "disabled"; }
        if (t == null || t == Thread.currentThread()) return;
        t.interrupt();
        try { t.join(10000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }
}
