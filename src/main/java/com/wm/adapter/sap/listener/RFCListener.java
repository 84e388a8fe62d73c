/*
 * Configures and controls an inbound RFC listener. Setters and getters convert between the display
 * strings of the admin page and internal flags, and fillWmDescriptor builds that page's groups and
 * choice lists. The constructor creates one resource-domain handler per supported RFC template.
 * listenerStartup creates and starts an SAPListener unless one is already active, and
 * listenerShutdown cleans it up and drops it. executeNotification runs one notification inside a
 * transaction and marks it processed even on failure.
 */
package com.wm.adapter.sap.listener;

import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.SAPListener;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.lino.SyncRFCHandler;
import com.wm.adapter.sap.metadata.MetadataConstants;
import com.wm.adapter.sap.metadata.ResourceDomainHandler;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.Error;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.WmDescriptor;
import com.wm.adk.notification.NotificationResults;
import com.wm.adk.notification.WmListenerNotification;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.Locale;

import javax.resource.ResourceException;

public class RFCListener extends BasicListener implements MetadataConstants {
 
    private String  gatewayHost;
    private String  gatewayService;
    private String  programId;
    private String  sncMyName;
    private String  authService;
    private int     threadCount;
    /**
     * Numeric SNC protection level; 8 is both the start value and what setSncQualityOfService
     * falls back to for any unmatched display string.
     */
    private int     sncQualityOfService  = 8;        
    private boolean sncMode              = false;
    private boolean rfcTrace             = false;
    private String  repositoryServer;
    /**
     * Current SAPListener, or null before the first startup and after a shutdown that found it
     * started or running.
     */
    private         SAPListener listenerInstance = null;

    //------Property definitions ---
    public void setProgramId( String val ) { programId = val; }
    public void setGatewayHost( String val ) { gatewayHost = val; } 
    public void setGatewayService( String val ) { gatewayService = val; }
    public void setThreadCount( int val ) { threadCount = val; }
    public void setRfcTrace(String val) { rfcTrace = SAPAdapterUtil.onOff(val); }   
    public void setSncMode( String val ) { sncMode = SAPAdapterUtil.yesNo(val); }
    public void setSncMyName( String val ) { sncMyName = val; }
    public void setAuthService( String val ) { authService = val; }
    public void setUnicode( String val ) { ; } // value is ignored
    public void setRepositoryServer( String val ) { 
        // The display choice "(local)" is stored as a fixed internal alias marker and any other
        // value is kept as given, so getRepositoryServer then returns the marker, not "(local)".
        repositoryServer = val.equals("(local)") ? "\u3c00!#LocalRepoAlias#!" : val; 
    }

    /**
     * Maps the display strings to levels: plain text gives 1, integrity protected 2, privacy
     * protected 3 and maximum security 9. Anything else gives 8, including the default-security
     * option that fillWmDescriptor offers.
     */
    public void setSncQualityOfService( String value ) { 
        if( value.equals( SAPAdapter.getMessage( WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_PLAIN_TEXT ))) {
            sncQualityOfService = 1;
        } else if( value.equals( SAPAdapter.getMessage( WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_INTEGRITY_PROTECTED ))) {
            sncQualityOfService = 2;
        } else if( value.equals( SAPAdapter.getMessage( WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_PRIVACY_PROTECTED ))) {
            sncQualityOfService = 3;
        } else if( value.equals( SAPAdapter.getMessage( WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_MAX_SECURITY ))) {
            sncQualityOfService = 9;
        } else {
            sncQualityOfService = 8;
        }
    }

    public String getProgramId() { return programId; }
    public String getGatewayHost() { return gatewayHost; }
    public String getGatewayService() { return gatewayService; }
    public int getThreadCount() { return threadCount; }
    public String getRfcTrace() { return SAPAdapterUtil.onOff(rfcTrace); }   
    public String getSncMode() { return SAPAdapterUtil.yesNo(sncMode); }
    public String getSncMyName() { return sncMyName; }
    public String getAuthService() { return authService; }
    public String getUnicode() { return ""; }
    public String getRepositoryServer() { return repositoryServer; }
    public String getSncQualityOfService() { return SAPAdapterUtil.getSncQoS(sncQualityOfService); }   
    /**
     * Level as a decimal string, for example "3" after privacy protected was chosen.
     */
    public String sncQoPcode() {
        return sncQualityOfService + "";
    }
    public boolean usesSNC() { return sncMode; }
    public boolean createTrace() { return rfcTrace; }
	//-------------
	public RFCListener() throws ResourceException {
		super();
        
        try {
            // Loads each supported RFC template class by name and creates it through its
            // no-argument constructor; the class must implement ResourceDomainHandler. Any
            // failure, such as an unknown class, a failed instantiation or a wrong type, aborts
            // construction with an AdapterException.
            String [] resourceHandlerList = SAPAdapter.getInstance().getSupportedRFCListenerNotificationTemplates();
            for( int i = 0; i < resourceHandlerList.length; i++ ) {
                Class serviceClass  = Class.forName(resourceHandlerList[i]);
                ResourceDomainHandler serviceObject = (ResourceDomainHandler)serviceClass.newInstance();
                templateObjects.put( resourceHandlerList[i], serviceObject ); 
            }
        } catch( Exception e ) {
            throw Error.createAdapterException(  104, 
                                                 WmSAPExceptionBundle.LISTENER_ERROR_ON_INITIALIZING_LISTENER,
                                                 e );
        }
	}


	public String[] restrictNotificationTypes() { 
		return SAPAdapter.getInstance().getSupportedRFCListenerNotificationTemplates(); 
	}


    /** 
     * Called when the listener is started, manually or when the server starts. 
     */
	public void listenerStartup() throws ResourceException {
        // The node name becomes the listener alias and is also put into the name of the calling
        // thread.
        String listenerAlias = super._listenerNodeName.getNodeName().toString();
        Thread.currentThread().setName( "RFCListener Blocking Thread: " + 
                                        listenerAlias );
        // A new SAPListener is built only when none exists or the old one is neither started nor
        // running, so repeated startups do not start a second one.
        if( listenerInstance == null || (!listenerInstance.isStarted() && !listenerInstance.isRunning()) ) {
            listenerInstance = new SAPListener( this );
            listenerInstance.setAlias( listenerAlias );
            listenerInstance.startListener();
        }
	}

    /**
		 * Called when the listener is stopped, manually or when the server stops.
     */
	public void listenerShutdown() {
        // Only a listener that is started or running is cleaned up and released; one in neither
        // state is kept here and replaced at the next startup.
        if( listenerInstance != null && (listenerInstance.isStarted() || listenerInstance.isRunning()) ) {
            listenerInstance.cleanup();
            listenerInstance = null;
        }
	}

	public Object waitForData() throws ResourceException { 
        try {
            // Produces no data: each call just pauses 100 ms, ignoring interruption, and returns
            // null.
            Thread.sleep(100);
        } catch( Exception e ) {
            ;
        }
        return null; 
    }

	/**
	 * Runs one notification within a transaction. If processing or result handling throws, an
	 * error result carrying the throwable replaces a missing or error-free result, and the
	 * throwable is rethrown. The finally block calls markNotificationProcessed in every case.
	 */
	public void executeNotification( WmListenerNotification notif, 
                                              Object data ) throws Throwable {
        try {
            NotificationResults results = null;
            beginTransaction();
            _statistics.executing();
            try {
                results = processNotification(notif, data);
                processNotificationResults(results);
            } catch( Throwable t ) {
                if ((results == null) || (!results.hadError())) {
                    results = new NotificationResults( null, false, t);
                    results.setHadError( true );
                }
                throw t;
            } finally {
                markNotificationProcessed( results );
            }
        } catch( Throwable t ) {
            throw t;
        }
	}
    
    /**
     * True only when an enabled notification accepts a pipeline that holds just $rfcname set to
     * functionName, and that notification is a SyncRFCHandler. A null name returns false without a
     * lookup.
     */
    public boolean rfcNotificationExists( String functionName ) {
        if( functionName == null ) {
            return false;
        }

        IData pipeline      = IDataFactory.create();
        IDataCursor idc     = pipeline.getCursor();
        idc.insertAfter( "$rfcname", functionName );
        // The cursor is released before the lookup; the pipeline keeps the inserted entry.
        idc.destroy();

        WmListenerNotification notif;
        if(( notif = this.findNotificationFor( pipeline ) ) != null && notif instanceof SyncRFCHandler ) {
            return true;
        }
        return false;
    }

    public void fillWmDescriptor(WmDescriptor d, Locale loc) throws AdapterException { 
        d.createGroup( "sapSystem", new String[] {"programId", 
                                                  "gatewayHost", 
                                                  "gatewayService", 
                                                  "threadCount",
                                                  "repositoryServer"} );
        d.createGroup( "securityOptions", new String[] { "sncMode", 
                                                         "sncQualityOfService",
                                                         "sncMyName", 
                                                         "authService" } );
        d.createGroup( "advancedSettings", new String[] {  "rfcTrace" } );
        // Each of these five fields must hold at least one character.
        d.setMinStringLength("programId", 1 );
        d.setMinStringLength("gatewayHost", 1 );
        d.setMinStringLength("gatewayService", 1);
        d.setMinStringLength("threadCount", 1 );
        d.setMinStringLength("repositoryServer", 1);
        // Repository server choices are the SAP systems listed by SAPSystem.mgr.
        String [] repoOption  = SAPSystem.mgr.listSAPSystems();
        String portOption1    = "sapgw";
        String portOption2    = "sapgw";
        // 200 gateway service choices: indexes 0 to 99 give sapgw00 to sapgw99, padded to two
        // digits. Indexes 100 to 199 repeat those numbers with an s suffix, so index 105 yields
        // sapgw05s and index 199 yields sapgw99s.
        String [] gatewayOptions = new String[200];
        int i;
        int portRange = 100;
        for( i = 0; i < portRange; i++ ) {
            portOption1 = "sapgw" + (i < 10 ? "0" : "") + i;
            gatewayOptions[i] = portOption1;
        }
        for(; i < gatewayOptions.length; i++ ) {
            portOption2 = "sapgw" + (((i-portRange) < 10 ? "0" : "") + (i-portRange)) + "s";
            gatewayOptions[i] = portOption2;
        }

        // Thread count choices "1" to "100"; index i holds i+1.
        String [] threadCntOptions = new String[100];
        for( i = 0; i < threadCntOptions.length; i++ )
            threadCntOptions[i] = (i+1)+"";

        // Display order of the SNC levels; the first, default security, has no branch in
        // setSncQualityOfService and so maps to 8.
        String[] sncOptions = { SAPAdapter.getMessage( WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_DEFAULT_SECURITY ),
                                SAPAdapter.getMessage( WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_PLAIN_TEXT ), 
                                SAPAdapter.getMessage( WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_INTEGRITY_PROTECTED ),
                                SAPAdapter.getMessage( WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_PRIVACY_PROTECTED ), 
                                SAPAdapter.getMessage( WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_MAX_SECURITY ) };
                               
        d.setValidValues("repositoryServer", repoOption);
        d.setValidValues("gatewayService", gatewayOptions);
        d.setValidValues("threadCount", threadCntOptions);
        d.setValidValues("sncMode", SAPAdapterUtil.yesNo());
        d.setValidValues("sncQualityOfService", sncOptions );
        d.setValidValues("rfcTrace", SAPAdapterUtil.onOff());
        // The ignored unicode property is kept off the page.
        d.setHidden( "unicode" );
        // Called last, so the transaction group and the bundle descriptions are applied after the
        // groups above exist.
        super.fillWmDescriptor(d, loc);
    }
}
