/*
 * Shared base for the adapter's unconnected listeners. It holds two transaction flags and finds
 * the registered notification that accepts an inbound document. It also forwards resource-domain
 * registration, lookup and value checks to handler objects kept in templateObjects. Subclass
 * constructors fill templateObjects, keyed by template class name, and the domain methods pick a
 * handler by that key. fillWmDescriptor here adds only the transaction group, and RFCListener's
 * version calls it after adding its own groups.
 */
package com.wm.adapter.sap.listener;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.metadata.ResourceDomainHandler;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.Error;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adk.error.AdapterException;
import com.wm.adk.i18n.AdapterResourceBundleManager;
import com.wm.adk.metadata.ResourceDomainValues;
import com.wm.adk.metadata.WmAdapterAccess;
import com.wm.adk.metadata.WmDescriptor;
import com.wm.adk.notification.WmListenerNotification;
import com.wm.adk.notification.WmUnconnectedListener;
import com.wm.data.IData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.resource.ResourceException;

public abstract class BasicListener extends WmUnconnectedListener implements Constants {
   	
    /**
     * Bundle manager shared by all listeners, taken once from the adapter singleton when the class
     * loads; fillWmDescriptor uses it to resolve display names.
     */
    protected static AdapterResourceBundleManager rbm = SAPAdapter.getInstance().getAdapterResourceBundleManager();

    // The hashtable templateObjects holds the objects of the ResourceDomainHandler implementations
    // for each supported notification type, keyed by the template class name.
    protected Hashtable<String, ResourceDomainHandler> templateObjects = new Hashtable<String, ResourceDomainHandler>();
        
    // Property definitions  
    public boolean logTransactionStatus = true;
    public boolean storeMsgBody = true;

    /**
     * Property setter: SAPAdapterUtil.onOff turns the display string into a boolean, and the
     * matching getter turns the flag back into a display string.
     */
    public void setLogTransactionStatus( String value ) {
        logTransactionStatus = SAPAdapterUtil.onOff( value );
    }
    
    public void setStoreMsgBody( String value ) {
        storeMsgBody = SAPAdapterUtil.onOff( value );
    }

    public String getLogTransactionStatus() {
        return SAPAdapterUtil.onOff( logTransactionStatus );
    }
    
    public String getStoreMsgBody() {
        return SAPAdapterUtil.onOff( storeMsgBody );
    }
                
    /**
     * Walks the registered notifications in list order and returns the first one that supports the
     * document. It returns null when none does or the list is empty. With checkEnabled, disabled
     * notifications are skipped before supports is asked. A ResourceException from enabled or
     * supports drops only that notification, and the search goes on with the next.
     */
    public WmListenerNotification findNotificationFor( IData data, boolean checkEnabled ) {
        List    registeredNotifications      = getRegisteredNotifications();
        Iterator registeredNotificationsIter = registeredNotifications.iterator();

        while(registeredNotificationsIter.hasNext()) {
            WmListenerNotification notif = (WmListenerNotification)registeredNotificationsIter.next();
            try {
                if( checkEnabled && !notif.enabled() )
                    continue;
                if( notif.supports( data ) )
                    return notif;
            } catch( ResourceException e ) { /* ignore */ }
        }
        return null;
    }

    /**
     * Default lookup, used by RFCRouter and rfcNotificationExists, that considers only enabled
     * notifications.
     */
    public WmListenerNotification findNotificationFor( IData data ) {
        return findNotificationFor( data, true );
    }

    // Creates the transaction properties group, sets the valid values of
    // logTransactionStatus and storeMsgBody using the output of onOff,
    // and resolves all display names in the WmDescriptor using the adapter bundle.
    public void fillWmDescriptor(WmDescriptor d, Locale l) throws AdapterException {

        d.createGroup( "txnProperties", new String[] {"logTransactionStatus",
                                                      "storeMsgBody"} );
        d.setValidValues("logTransactionStatus", SAPAdapterUtil.onOff());
        d.setValidValues("storeMsgBody", SAPAdapterUtil.onOff());
        d.setDescriptions(rbm, l);
    }  


    /**
     * Lets every handler in templateObjects register its resource domains against this listener
     * under its template name. Hashtable enumeration order is not fixed, so the order between
     * handlers can vary. The first exception stops the loop and is rethrown as an
     * AdapterException, which leaves later handlers unregistered.
     */
    public void registerResourceDomain( WmAdapterAccess aa ) throws AdapterException {
        
        try {
            Enumeration allObjects = templateObjects.keys();
            while( allObjects.hasMoreElements() ) {
                String templateName  = (String)allObjects.nextElement();
                ResourceDomainHandler serviceObject = templateObjects.get( templateName );
                serviceObject.registerResourceDomain( this, aa, templateName );
            }
        } catch( Exception e ) {
            throw Error.createAdapterException( 101, 
                                                WmSAPExceptionBundle.ADMIN_ERROR_ON_REGISTER_RESOURCE_DOMAIN, e );
        }
    }


    /**
     * serviceName must be a key of templateObjects, that is a template class name. The chosen
     * handler answers the lookup against the SAP system resolved for this listener. Any Throwable,
     * including the one from a name with no handler, becomes an AdapterException.
     */
    public ResourceDomainValues[] adapterResourceDomainLookup( String serviceName,
                                                               String resourceDomainName,
                                                               String[][] values ) throws AdapterException {
        try {
            ResourceDomainHandler serviceObject = 
                (ResourceDomainHandler) templateObjects.get( serviceName );

            return serviceObject.adapterResourceDomainLookup( SAPAdapterUtil.getSAPSystem( this ), 
                                                              resourceDomainName, 
                                                              values );
        } catch( Throwable t ) {
            throw Error.createAdapterException( 101, 
                                                WmSAPExceptionBundle.ADMIN_ERROR_ON_RECEIVING_SERVICE_OBJECT, t );
        }
    }

    /**
     * Same handler selection and error wrapping as the lookup above; the handler decides whether
     * testValue is acceptable for the domain.
     */
    public Boolean adapterCheckValue( String serviceName, 
                                      String resourceDomainName,
                                      String[][] values, 
                                      String testValue ) throws AdapterException {
        try {
            ResourceDomainHandler serviceObject = (ResourceDomainHandler)templateObjects.get( serviceName );
            return serviceObject.adapterCheckValue( SAPAdapterUtil.getSAPSystem( this ), 
                                                    resourceDomainName, 
                                                    values, 
                                                    testValue );
        } catch( Throwable t ) {
            throw Error.createAdapterException( 101, 
                                                WmSAPExceptionBundle.ADMIN_ERROR_ON_RECEIVING_SERVICE_OBJECT, t );
        }
    }
}
