// Stand-in for the host server's adapter runtime: base of listeners that need no connection, written for this project's callers; not the original.
package com.wm.adk.notification;

import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.ResourceDomainDataProvider;
import com.wm.adk.metadata.WmAdapterAccess;
import com.wm.adk.metadata.WmDescriptor;
import com.wm.lang.ns.NSName;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.ns.ListenerManager;
import com.wm.pkg.art.ns.ListenerNode;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import javax.resource.ResourceException;

public abstract class WmUnconnectedListener implements ResourceDomainDataProvider {
    protected NSName _listenerNodeName;
    protected final Statistics _statistics = new Statistics();
    private final List<WmListenerNotification> notifications = new CopyOnWriteArrayList<>();

    public abstract void listenerStartup() throws ResourceException;
    public abstract void listenerShutdown();
    public abstract Object waitForData() throws ResourceException;
    public abstract void fillWmDescriptor(WmDescriptor d, Locale l) throws AdapterException;
    public abstract void registerResourceDomain(WmAdapterAccess access) throws AdapterException;
    public String[] restrictNotificationTypes() { return null; }

    public void setListenerNodeName(String name) { _listenerNodeName = NSName.create(name); }

    public ListenerNode getListenerNode() throws DetailedException {
        ListenerNode ln = ListenerManager.getManager().getListener(_listenerNodeName.getFullName());
        if (ln == null) throw new DetailedException("listener node not found: " + _listenerNodeName);
        return ln;
    }

    public List getRegisteredNotifications() { return notifications; }
    public void registerNotification(WmListenerNotification n) { if (!notifications.contains(n)) notifications.add(n); }
    public void unregisterNotification(WmListenerNotification n) { notifications.remove(n); }

    protected void beginTransaction() {}

    protected NotificationResults processNotification(WmListenerNotification notif, Object data) throws ResourceException {
        return notif.runNotification(new NotificationEvent(data));
    }

    protected void processNotificationResults(NotificationResults results) throws ResourceException {
        if (results != null && results.hadError() && results.getErrorInfo() != null)
            throw new ResourceException(String.valueOf(results.getErrorInfo().getMessage()), results.getErrorInfo());
    }

    protected void markNotificationProcessed(NotificationResults results) {
        _statistics.done();
    }

    // one turn of the runtime's loop: hands data that waitForData returned to the first enabled notification that supports it
    public void dispatch(Object data) throws ResourceException {
        for (WmListenerNotification n : notifications) {
            if (!n.enabled() || !n.supports(data)) continue;
            NotificationResults r = null;
            beginTransaction();
            _statistics.executing();
            try {
                r = processNotification(n, data);
                processNotificationResults(r);
            } finally {
                markNotificationProcessed(r);
            }
            return;
        }
    }

    // counts the events this listener is running
    public static final class Statistics {
        final AtomicLong running = new AtomicLong();

        public void executing() { running.incrementAndGet(); }
        void done() { running.decrementAndGet(); }
    }
}
