// Stand-in adapter runtime start: registers the runtime's services with the host's service registry.
package local.art;

import com.wm.app.b2b.server.Service;
import com.wm.pkg.art.ns.NodeServices;
import com.wm.util.Values;

public final class Runtime {
    private Runtime() {}

    interface Body { void run(Values p) throws Exception; }

    private static void reg(String name, Body b) {
        Service.register(name, in -> { Values p = Values.use(in); b.run(p); return p; });
    }

    public static void start() {
        reg("wm.art.dev.connection:createConnectionNode", NodeServices::createConnectionNode);
        reg("wm.art.dev.connection:updateConnectionNode", NodeServices::updateConnectionNode);
        reg("wm.art.dev.connection:deleteConnectionNode", NodeServices::deleteConnectionNode);
        reg("wm.art.dev.listener:createListenerNode", NodeServices::createListenerNode);
        reg("wm.art.dev.listener:updateListenerNode", NodeServices::updateListenerNode);
        reg("wm.art.dev.listener:deleteListenerNode", NodeServices::deleteListenerNode);
        reg("wm.art.dev.service:createAdapterServiceNode", NodeServices::createAdapterServiceNode);
        reg("wm.art.dev.service:updateAdapterServiceNode", NodeServices::updateAdapterServiceNode);
        reg("wm.art.dev.service:deleteAdapterServiceNode", NodeServices::deleteAdapterServiceNode);
        reg("wm.art.dev.notification:createListenerNotificationNode", NodeServices::createListenerNotificationNode);
        reg("wm.art.dev.notification:updateListenerNotificationNode", NodeServices::updateListenerNotificationNode);
        reg("wm.art.dev.notification:deleteListenerNotificationNode", NodeServices::deleteListenerNotificationNode);
        reg("pub.art.connection:enableConnection", p -> NodeServices.setConnectionState(p, true));
        reg("pub.art.connection:disableConnection", p -> NodeServices.setConnectionState(p, false));
        reg("pub.art.connection:queryConnectionState", NodeServices::queryConnectionState);
        reg("pub.art.listener:enableListener", p -> NodeServices.setListenerState(p, true));
        reg("pub.art.listener:disableListener", p -> NodeServices.setListenerState(p, false));
        reg("pub.art.listener:queryListenerState", NodeServices::queryListenerState);
        reg("pub.art.notification:enableListenerNotification", p -> NodeServices.setNotificationState(p, true));
        reg("pub.art.notification:disableListenerNotification", p -> NodeServices.setNotificationState(p, false));
        reg("pub.art.notification:queryListenerNotificationState", NodeServices::queryNotificationState);
        reg("wm.art.admin.connection:createResource", NodeServices::createResource);
        reg("wm.art.admin.connection:listResources", NodeServices::listResources);
        reg("wm.art.admin:retrieveListeners", NodeServices::retrieveListeners);
        reg("wm.art.admin:retrieveListenerNotifications", NodeServices::retrieveListenerNotifications);
        reg("wm.art.adapter.deployment:getMenu", NodeServices::getMenu);
    }
}
