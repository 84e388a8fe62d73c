// Stand-in for the host server's adapter runtime: a listener notification node, written for this project's callers; not the original.
package com.wm.pkg.art.ns;

import com.wm.adk.notification.WmListenerNotification;
import com.wm.adk.notification.WmNotification;
import com.wm.adk.notification.WmUnconnectedListener;
import com.wm.app.b2b.server.PackageManager;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.util.Values;

public class NotificationNode extends NSNode {
    public static final String NOTIFICATION_NODE_TYPE = "Notification";
    final String packageName, adapterTypeName;
    String template, listenerNode, serviceName, recordName;
    Values settings, requestDef, replyDef;
    boolean enabled;
    private WmNotification notification;

    NotificationNode(String name, String pkg, String adapterType) {
        setNSName(NSName.create(name));
        setPackage(PackageManager.getPackage(pkg));
        this.packageName = pkg;
        this.adapterTypeName = adapterType;
    }

    void set(Values v) {
        template = v.getString("notificationTemplate");
        listenerNode = v.getString("listenerNode");
        if (v.getString("serviceName") != null) serviceName = v.getString("serviceName");
        recordName = v.getString("recordName");
        settings = Values.use(v.getValues("notificationSettings") == null ? IDataFactory.create() : v.getValues("notificationSettings"));
        requestDef = v.getValues("requestRecordDef");
        replyDef = v.getValues("replyRecordDef");
    }

    public String getListenerNodeName() { return listenerNode; }
    public String getConnectionDataNodeName() { return null; }
    public String getServiceName() { return serviceName; }
    public String getIRTNodeType() { return NOTIFICATION_NODE_TYPE; }

    // the notification object, created from its template and settings once
    synchronized WmNotification instance() throws Exception {
        if (notification == null) {
            WmNotification n = (WmNotification) Store.create(template);
            n.setNode(getNSName().getFullName(), serviceName, recordName);
            Store.setProperties(n, settings);
            notification = n;
        }
        return notification;
    }

    // the running listener of this notification, or null
    WmUnconnectedListener listener() {
        ListenerNode ln = ListenerManager.getManager().getListener(listenerNode);
        return ln == null ? null : ln.getListener();
    }

    void register() throws Exception {
        WmUnconnectedListener l = listener();
        if (l != null && instance() instanceof WmListenerNotification n) l.registerNotification(n);
    }

    synchronized void setEnabled(boolean b) throws Exception {
        WmNotification n = instance();
        enabled = b;
        n.setEnabled(b);
        if (b) n.enableCallBack(); else n.disableCallBack();
        save();
    }

    void save() throws Exception {
        Store.save(packageName, getNSName().getFullName(), new Values(new Object[][] {
            {"artNodeType", "notification"}, {"adapterTypeName", adapterTypeName}, {"notificationName", getNSName().getFullName()},
            {"packageName", packageName}, {"notificationTemplate", template}, {"listenerNode", listenerNode}, {"serviceName", serviceName}, {"recordName", recordName},
            {"notificationSettings", settings}, {"requestRecordDef", requestDef}, {"replyRecordDef", replyDef}, {"enabled", String.valueOf(enabled)}}));
    }
}
