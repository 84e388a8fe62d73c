/*
 * Routes documents for the ALE routing feature through one shared listener instance backed by a
 * fixed listener node. getInstance finds or creates that node, enables it and caches its listener.
 * listenerStartup only calls getInstance, and listenerShutdown clears the cache. runNotifications
 * offers a document to the registered SyncRoutingHandler notifications and executes the first one
 * that supports it, failing when that one is disabled or when none matches.
 */
package com.wm.adapter.sap.listener;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.lino.SyncRoutingHandler;
import com.wm.adapter.sap.metadata.ResourceDomainHandler;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.Error;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adk.notification.NotificationResults;
import com.wm.adk.notification.WmListenerNotification;
import com.wm.app.b2b.server.PackageManager;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.pkg.art.notification.NotificationExecution;
import com.wm.pkg.art.ns.ListenerFactory;
import com.wm.pkg.art.ns.ListenerManager;
import com.wm.pkg.art.ns.ListenerNode;

import java.util.Iterator;
import java.util.List;

import javax.resource.ResourceException;

public class RoutingListener extends BasicListener implements Constants  {

    /**
     * Cached instance returned by getInstance; null until the first successful call and again
     * after listenerShutdown.
     */
    private static RoutingListener _singleton = null;

    public RoutingListener() throws ResourceException {
        super();

        // Any failure to load, instantiate or cast a routing template class aborts construction
        // with an AdapterException.
        try {
            String [] resourceHandlerList = SAPAdapter.getInstance().getSupportedRoutingListenerNotificationTemplates();
            for( int i = 0; i < resourceHandlerList.length; i++ ) {
                Class serviceClass  = Class.forName(resourceHandlerList[i]); 
                ResourceDomainHandler serviceObject = (ResourceDomainHandler)serviceClass.newInstance();
                templateObjects.put( resourceHandlerList[i], serviceObject ); 
            }
        } catch( Exception e ) {
            throw Error.createAdapterException( 104,
                                                WmSAPExceptionBundle.LISTENER_ERROR_ON_INITIALIZING_LISTENER,
                                                e );
        }
    }

    /**
     * The listener for the ALE routing feature must exist only once. 
     * A static method is used to guarantee this behavior.
     *
     * @return   The unique instance of the routing listener.
     */
	public static final synchronized RoutingListener getInstance() {
        // Synchronized, so concurrent first calls create the node only once and all see the same
        // cached instance.
        if( _singleton != null ) {
            return _singleton;
        }
        // Look up the internal routing listener node, create it if it
        // does not exist yet, and enable it.
        try {
            ListenerNode ln = ListenerManager.getManager().getListener( "wm.sap.internal.ls:routingListener" );
            if( ln == null ) {
                com.wm.app.b2b.server.Package pkg = PackageManager.getPackage( "WmSAP" );
                NSName nodeNSName = NSName.create( "wm.sap.internal.ls:routingListener" );
                String listenerClassName = RoutingListener.class.getName();
                String adapterTypeName = SAPAdapter.getInstance().getAdapterName();
                // A newly created node starts with both transaction flags set to on.
                Object[][] properties = { 
                    { "logTransactionStatus", SAPAdapterUtil.onOff( true ) },
                    { "storeMsgBody", SAPAdapterUtil.onOff( true ) }
                };
                ln = ListenerFactory.createListener( pkg, nodeNSName, listenerClassName, adapterTypeName, null, IDataFactory.create( properties ), true );
            }

			// Marked disabled first so that enable always starts from the disabled state, whether
			// the node was found or just created.
			ln.setAsDisabled();

			ln.enable();

            // The cached instance is the listener object held by the node, not one built here.
            _singleton = (RoutingListener)ln.getListener();
        } catch( Exception e ) {
            // Any failure becomes an ExceptionInInitializerError carrying the resolved message;
            // being an Error, it passes callers that catch only exceptions.
            String message = Error.getErrorMessage(  100,
                                                     WmSAPExceptionBundle.BASIC_OBJ_CREATION_ERROR,
                                                     e );
            throw new ExceptionInInitializerError( message );
        }
        return _singleton;
    }

    /**
     * {@inheritDoc }
     * <p>
     * All routing notification templates supported by the adapter.
     */
	public String[] restrictNotificationTypes() {
		return SAPAdapter.getInstance().getSupportedRoutingListenerNotificationTemplates();
	}

    // Executes the first routing notification that supports the given document.
    // Fails if that notification is disabled or if no notification matches.
    public NotificationExecution runNotifications( Object data ) throws ResourceException {

        List       registeredNotifications      = getRegisteredNotifications();
        // The execution record is built from the full list before the search; only the matching
        // notification gets results set.
        NotificationExecution ne = new NotificationExecution( this, registeredNotifications, data );
            
        Iterator registeredNotificationsIter = registeredNotifications.iterator();
        boolean  found = false;
        while( registeredNotificationsIter.hasNext() ) {
            WmListenerNotification notif = (WmListenerNotification)registeredNotificationsIter.next();
            // Notifications of other types are logged and skipped.
            if( !(notif instanceof SyncRoutingHandler)) {
                Log.log( 15, 115, notif.nodeName(), notif.getClass().getName() );
                continue;
            }

            // Support is checked before the enabled flag, so the first matching notification
            // decides the outcome. If it is disabled, the search stops with an exception instead
            // of trying later matches.
            if( !notif.supports( data ) ) {
                continue;
            }

            if( !notif.enabled() ) {
                // The document must be an IData; its sender, receiver and msgType go into the
                // error text along with the node name.
                IDataPipelineCursor idc = new IDataPipelineCursor( ((IData)data).getCursor() );
                String sender   = idc.getString( "sender" );
                String receiver = idc.getString( "receiver" );
                String msgType  = idc.getString( "msgType" );
                String nodeName = "";
                idc.destroy();

                if( notif instanceof SyncRoutingHandler )
                    nodeName = ((SyncRoutingHandler)notif).nodeName();

                throw Error.createAdapterException(  111,
                                                     WmSAPExceptionBundle.ROUTING_NOTIFICATION_DISABLED,
                                                     new String[] { nodeName, sender, receiver, msgType } );
            }
            found = true;

            NotificationResults results = processNotification( notif, data );
            ne.setResults( notif, results );
            // Only the first enabled match runs.
            break;
        }
            
        // With no match, the sender, receiver, message type and number of registered notifications
        // are logged, and then the call fails. With three registered notifications, for example,
        // the logged count is 3.
        if( !found ) {
            IDataPipelineCursor idc = new IDataPipelineCursor( ((IData)data).getCursor() );
            String sender   = idc.getString( "sender" );
            String receiver = idc.getString( "receiver" );
            String msgType  = idc.getString( "msgType" );
            idc.destroy();
                
            Log.log( 14, 115, new Object[]{ sender, 
                                             receiver,
                                             msgType,
                                             Integer.valueOf( registeredNotifications.size() ) } );

            throw Error.createAdapterException( 111,
                                                WmSAPExceptionBundle.ROUTING_NOTIFICATION_MISSING,
                                                new String[] { sender, receiver, msgType } );
        }
        return ne;
    }
    
	public void listenerStartup() throws ResourceException {
        // Startup only makes sure the shared instance exists; after a shutdown this looks the node
        // up again.
        getInstance();
	}


	/**
	 * Called when the listener is stopped, manually or when the server stops.
 	 */
	public void listenerShutdown() {
        // Only the cache is cleared; the node is not touched.
        _singleton = null;
	}
	
	public Object waitForData() throws ResourceException {
		try {
			// Produces no data: each call just waits 1001 ms, ignoring interruption, and returns
			// null.
			Thread.sleep(1001);
		}
		catch (InterruptedException e) { ; }
		return null;
	}
}
