package com.wm.adapter.sap.lino;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoStructure;
import com.wm.adapter.sap.SAPAdapterManager;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.error.SAPAdapterException;
import com.wm.adapter.sap.listener.RFCListener;
import com.wm.adapter.sap.metadata.IAdapterTemplateBOVerb;
import com.wm.adapter.sap.metadata.ResourceDomainBOEvent;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.xtn.SAPTransactionManager;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import javax.resource.ResourceException;

/**
 * The listener implementation for the BO_EVENT event type.<p>
 * Please note that this type of listener is available in RFCListener and BAPIDocumentListener only.
 */
public class AsyncBOEventHandler extends BasicAsyncListenerNotification implements IAdapterTemplateBOVerb
{
    /**
     * The prefix is read once at class load from the system property, with WMBEM as the default;
     * changing the property later has no effect on the receiver types below.
     */
    private static        String   _rectypePrefix = System.getProperty("watt.sap.rectype.prefix", "WMBEM");
    /**
     * Receiver type used for couplings when receiverType is 0, for example "WMBEM00000" with the
     * default prefix.
     */
    protected static      String   rectypeLocal   = _rectypePrefix + "00000";
    /**
     * Receiver type used for every other receiverType value, for example "WMBEM01100" with the
     * default prefix.
     */
    protected static      String   rectypeRemote  = _rectypePrefix + "01100";
    /**
     * Results of getEventReceiverCoupling; UNDEFINED means no coupling exists yet in the SAP
     * system.
     */
    private   static final byte     _COUPLING_UNDEFINED = -1;
    private   static final byte     _COUPLING_DISABLED  = 0;
    private   static final byte     _COUPLING_ENABLED   = 1;

    private   String   _boPattern   = "BPJOB";
    private   String   _checkFM     = "";
    private   String[] _requestNames;
    private   String[] _requestTypes;
    private   String[] _requestSignature;
    private   boolean[] _requestUsages;

    protected byte     receiverType;
    protected String   receiverFM;

    protected String   boType;
    protected String   boName;
    protected String   boVerbName;

    protected String   boTypeOld;
    protected String   boVerbNameOld;

    public void setBusinessObjectPattern(String value)  { _boPattern = value;      }
    /**
     * The previous type is kept so updateCallBack can delete the coupling registered under the old
     * key.
     */
    public void setBusinessObjectType(String value)     { boTypeOld = boType; boType = value;         }
    public void setBusinessObjectName(String value)     { boName = value;          }
    /**
     * The previous verb is kept for the same reason; the coupling key is the pair of type and
     * verb.
     */
    public void setBusinessObjectVerbName(String value) { boVerbNameOld = boVerbName; boVerbName = value;      }
    public void setCorrelationFM(String value)     { _checkFM = value;          }
    public void setRequestNames(String[] value)   { _requestNames = value;     }
    public void setRequestTypes(String[] value)   { _requestTypes = value;     }
    public void setRequestUsages(boolean[] value)   { _requestUsages = value;     }
    public void setRequestSignature(String[] value)   { _requestSignature = value;     }

    public String getBusinessObjectPattern()       { return _boPattern;       }
    public String getBusinessObjectType()          { return boType;        }
    public String getBusinessObjectName()          { return boName;         }
    public String getBusinessObjectVerbName()      { return boVerbName;     }

    /**
     * receiverType picks the receiver type string and, when 1, makes createEventReceiverCoupling
     * send the listener's program ID as destination.
     */
    public AsyncBOEventHandler(byte receiverType, String receiverFM) {
        this.receiverType = receiverType;
        this.receiverFM = receiverFM;
        template = new ResourceDomainBOEvent(receiverType);
    }

    /**
     * Always false here; the local and remote subclasses decide which incoming calls match.
     */
    public boolean supports(Object data) throws ResourceException {
        // this is just the superclass, who should not receive any notfication
        return false;
    }

    /**
     * @see com.wm.adapter.sap.lino.BasicAsyncListenerNotification#disableCallBack()
     */
    public void disableCallBack() throws ResourceException {
        // Local callback state is disabled first; if the RFC disable call then fails, the coupling
        // in SAP stays enabled.
        super.disableCallBack();
        disableEventReceiverCoupling();
    }

    /**
     * @see com.wm.adapter.sap.lino.BasicAsyncListenerNotification#enableCallBack()
     */
    public void enableCallBack() throws ResourceException {
        super.enableCallBack();
        // The coupling is read after the superclass has enabled the callback, so a lookup failure
        // leaves the callback enabled.
        byte isEnable = getEventReceiverCoupling();

        switch( isEnable ) {
            case _COUPLING_UNDEFINED :
                // not defined yet, so create
                createEventReceiverCoupling( true );
                break;

            // An already enabled coupling falls through the switch and needs no call.
            case _COUPLING_DISABLED :
                // event receiver coupling exist, so we can enable it
                enableEventReceiverCoupling();
        }
    }

    /**
     * @see com.wm.adapter.sap.lino.BasicAsyncListenerNotification#deleteCallBack()
     */
    public void deleteCallBack() throws ResourceException {
        // The coupling is deleted under the current type and verb, not the old ones.
        super.deleteCallBack();
        deleteEventReceiverCoupling( boType, boVerbName );
    }

    /**
     * @see com.wm.adapter.sap.lino.BasicAsyncListenerNotification#updateCallBack()
     */
    public void updateCallBack() throws ResourceException {
        super.updateCallBack();

        // When type or verb changed since the last update, the coupling under the old key is
        // removed before the new one is looked up.
        if( changed() ) {
            // delete old coupling always
            deleteEventReceiverCoupling( boTypeOld, boVerbNameOld );
        }

        // Only a missing coupling is acted on; an existing one keeps its enabled or disabled
        // state.
        byte isEnable = getEventReceiverCoupling();

        switch( isEnable ) {
            case _COUPLING_UNDEFINED :
                // not defined yet, so create
                createEventReceiverCoupling( false );
                // A coupling created during update starts disabled, unlike one created by
                // enableCallBack.
                break;
        }
    }

    /**
     * Initialize a transaction context for an incoming BOR Event. The new transaction gets
     * <br>the Busines Object Verb and BOR Event ID
     */
    protected IData init(String tid, IData pipeline) throws Exception {
        // create a new transaction context
        SAPTransactionManager.setRoutingInfo( tid, null, null, getEventId() );
        // The event ID logged here has the form boType.boVerbName, for example "BUS2032.CREATED".
        Log.logXtn( 12, 115, tid, getEventId() );

        // pre-create the _env for this routed event
        IDataPipelineCursor idc = new IDataPipelineCursor( pipeline.getCursor() );
        // The pipeline is changed in place and the same object is returned.
        idc.put( "_env", IDataFactory.create( new Object[][] { { "trackId", tid } } ) );
        idc.destroy();

        return pipeline;
    }

    /**
     * Returns the Event Receiver Coupling for the current BO EventType<br>
     * The event is received through the RFCListener or BAPIDocmentListener configured by or created for the current Notification
     * @return _COUPLING_UNDEFINED(-1) or _COUPLING_DISABLED(0) or _COUPLING_ENABLED(1)
     */
    private byte getEventReceiverCoupling() throws SAPAdapterException {
        // get system for this listener
        String         alias  = ((RFCListener) listener).getRepositoryServer();
        SAPSystem      sysSAP;
        JCoFunction    function;
        JCoStructure   type_coupling;
        JCoParameterList inputs;
        JCoParameterList outputs;

        // This sentinel alias marks a local repository, which cannot serve the RFC calls below;
        // the same check opens every coupling method.
        if ( "\u3c00!#LocalRepoAlias#!".equals( alias ) ) {
            // this adapter-service is not callable from a local node (no RFC probable)
            throw com.wm.adapter.sap.util.Error.createAdapterException(105, WmSAPExceptionBundle.REP_REQUEST_NOT_SUPPORTED_WITH_LOCAL_REP);
        }

        sysSAP = SAPAdapterManager.getInstance().getSAPSystem(alias);

        if ( null == sysSAP ) {
            // no SAP system for this alias
            throw com.wm.adapter.sap.util.Error.createAdapterException( 100, WmSAPExceptionBundle.BASIC_NO_SAP_SYSTEM_FOR_GIVEN_ALIAS, alias );
        }

        try {
            // get the appropriate <rectype>
            String      recType  = ( receiverType == 0 ) ? rectypeLocal : rectypeRemote;

            JCoRepository   rep = sysSAP.getRFCRepository();
            // get the JCO template for the RFC call
            JCoFunctionTemplate   fTempl  = rep.getFunctionTemplate( "SWE_EVENT_REC_TYPE_READ" );
            function        = fTempl.getFunction();
            // call the function
            inputs = function.getImportParameterList();
            inputs.setValue( "EVENT",   boVerbName );
            inputs.setValue( "OBJTYPE", boType     );
            inputs.setValue( "RECTYPE", recType    );

            sysSAP.invokeWithClientDest( function );

            // Read-Call successful, find out, if it is active
            outputs         = function.getExportParameterList();
            // The getString calls on fields 1, 2, 4, 5 and 8 only overwrite cFm; only field 12
            // decides the result.
            type_coupling   = outputs.getStructure( "TYPE_COUPLING" );
            String      cFm = type_coupling.getString( 1 );
            cFm         = type_coupling.getString( 2 );
            cFm         = type_coupling.getString( 4 );
            cFm         = type_coupling.getString( 5 );
            cFm         = type_coupling.getString( 8 );
            // coupling enables from field <enabled>
            return type_coupling.getString( 12 ).equals( "X" ) ? _COUPLING_ENABLED : _COUPLING_DISABLED;
        }
            catch ( AbapException ex ) {
                // Every ABAP exception, READ_FAILED or not, is treated as no coupling, so
                // enableCallBack will then try to create one.
                if ( "READ_FAILED".equals( ex.getKey() ) ) {
                    // this exception means, the event coupling is not defined yet
                    return _COUPLING_UNDEFINED;
                }
                else {
                    return _COUPLING_UNDEFINED;
                }
            }
            catch ( JCoException ex ) {
                // Communication failures, unlike ABAP exceptions, are passed on as adapter
                // exceptions.
                throw com.wm.adapter.sap.util.Error.createAdapterException( 106, WmSAPExceptionBundle.RFC_EXCEPTION, ex );
           }
    }

    /**
     * Disables the Event Receiver Coupling for the current BO EventType
     */
    private void disableEventReceiverCoupling() throws SAPAdapterException {
        // get system for this listener
        String         alias  = ((RFCListener) listener).getRepositoryServer();
        SAPSystem      sysSAP;
        JCoFunction    function;
        JCoParameterList inputs;

        if ( "\u3c00!#LocalRepoAlias#!".equals( alias ) ) {
            // this adapter-service is not callable from a local node (no RFC probable)
            throw com.wm.adapter.sap.util.Error.createAdapterException(105, WmSAPExceptionBundle.REP_REQUEST_NOT_SUPPORTED_WITH_LOCAL_REP);
        }

        sysSAP = SAPAdapterManager.getInstance().getSAPSystem(alias);

        if ( null == sysSAP ) {
            // no SAP system for this alias
            throw com.wm.adapter.sap.util.Error.createAdapterException( 100, WmSAPExceptionBundle.BASIC_NO_SAP_SYSTEM_FOR_GIVEN_ALIAS, alias );
        }

        try {
            // get the appropriate <rectype>
            String      recType  = ( receiverType == 0 ) ? rectypeLocal : rectypeRemote;

            JCoRepository   rep = sysSAP.getRFCRepository();
            // get the JCO template for the RFC call
            JCoFunctionTemplate   fTempl  = rep.getFunctionTemplate( "SWE_EVENT_REC_TYPE_DISABLE" );
            function        = fTempl.getFunction();
            // call the function
            inputs = function.getImportParameterList();
            // Disable, enable, delete and create all pass the client of the SAP system together
            // with the same event, object type and receiver type key.
            inputs.setValue( "CLIENT",  sysSAP.getClient() );
            inputs.setValue( "EVENT",   boVerbName         );
            inputs.setValue( "OBJTYPE", boType             );
            inputs.setValue( "RECTYPE", recType            );

            // Just call the disable function
            sysSAP.invokeWithClientDest( function );
        }
        catch ( JCoException ex ) {
            throw com.wm.adapter.sap.util.Error.createAdapterException( 106, WmSAPExceptionBundle.RFC_EXCEPTION, ex );
        }
    }

    /**
     * Enables the Event Receiver Coupling for the current BO EventType
     */
    private void enableEventReceiverCoupling() throws SAPAdapterException {
        // get system for this listener
        String         alias  = ((RFCListener) listener).getRepositoryServer();
        SAPSystem      sysSAP;
        JCoFunction    function;
        JCoParameterList inputs;

        if ( "\u3c00!#LocalRepoAlias#!".equals( alias ) ) {
            // this adapter-service is not callable from a local node (no RFC probable)
            throw com.wm.adapter.sap.util.Error.createAdapterException(105, WmSAPExceptionBundle.REP_REQUEST_NOT_SUPPORTED_WITH_LOCAL_REP);
        }

        sysSAP = SAPAdapterManager.getInstance().getSAPSystem(alias);

        if ( null == sysSAP ) {
            // no SAP system for this alias
            throw com.wm.adapter.sap.util.Error.createAdapterException( 100, WmSAPExceptionBundle.BASIC_NO_SAP_SYSTEM_FOR_GIVEN_ALIAS, alias );
        }

        try {
            // get the appropriate <rectype>
            String      recType  = ( receiverType == 0 ) ? rectypeLocal : rectypeRemote;

            JCoRepository   rep = sysSAP.getRFCRepository();
            // get the JCO template for the RFC call
            JCoFunctionTemplate   fTempl  = rep.getFunctionTemplate( "SWE_EVENT_REC_TYPE_ENABLE" );
            function        = fTempl.getFunction();
            // call the function
            inputs = function.getImportParameterList();
            inputs.setValue( "CLIENT",  sysSAP.getClient() );
            inputs.setValue( "EVENT",   boVerbName         );
            inputs.setValue( "OBJTYPE", boType             );
            inputs.setValue( "RECTYPE", recType            );

            // Just call the enable function
            sysSAP.invokeWithClientDest( function );
        }
        catch ( JCoException ex ) {
            throw com.wm.adapter.sap.util.Error.createAdapterException( 106, WmSAPExceptionBundle.RFC_EXCEPTION, ex );
        }
    }

    /**
     * Deletes the Event Receiver Coupling for the given BO EventType
     * @param boType the businessObjectType of the BO EventType
     * @param boVerbName the businessObjectVerbName  of the BO EventType
     */
    private void deleteEventReceiverCoupling( String boType, String boVerbName ) throws SAPAdapterException {
        // get system for this listener
        String         alias  = ((RFCListener) listener).getRepositoryServer();
        SAPSystem      sysSAP;
        JCoFunction    function;
        JCoParameterList inputs;

        if ( "\u3c00!#LocalRepoAlias#!".equals( alias ) ) {
            // this adapter-service is not callable from a local node (no RFC probable)
            throw com.wm.adapter.sap.util.Error.createAdapterException(105, WmSAPExceptionBundle.REP_REQUEST_NOT_SUPPORTED_WITH_LOCAL_REP);
        }

        sysSAP = SAPAdapterManager.getInstance().getSAPSystem(alias);

        if ( null == sysSAP ) {
            // no SAP system for this alias
            throw com.wm.adapter.sap.util.Error.createAdapterException( 100, WmSAPExceptionBundle.BASIC_NO_SAP_SYSTEM_FOR_GIVEN_ALIAS, alias );
        }

        try {
            // get the appropriate <rectype>
            String      recType  = ( receiverType == 0 ) ? rectypeLocal : rectypeRemote;

            JCoRepository   rep = sysSAP.getRFCRepository();
            // get the JCO template for the RFC call
            JCoFunctionTemplate   fTempl  = rep.getFunctionTemplate( "SWE_EVENT_REC_TYPE_DELETE" );
            function        = fTempl.getFunction();
            // call the function
            inputs = function.getImportParameterList();
            // An empty TRANSPORT value is sent with every delete.
            inputs.setValue( "TRANSPORT", "" );
            inputs.setValue( "CLIENT",  sysSAP.getClient() );
            inputs.setValue( "EVENT",   boVerbName         );
            inputs.setValue( "OBJTYPE", boType             );
            inputs.setValue( "RECTYPE", recType            );

            // just call the delete function
            sysSAP.invokeWithClientDest( function );
        }
        catch ( JCoException ex ) {
            throw com.wm.adapter.sap.util.Error.createAdapterException( 106, WmSAPExceptionBundle.RFC_EXCEPTION, ex );
        }
    }

    /**
     * create the event coupling for the actual configured notification
     * @param enabled whether the new coupling is created enabled
     */
    private void createEventReceiverCoupling(boolean enabled) throws SAPAdapterException {
        // get system for this listener
        String         alias  = ((RFCListener) listener).getRepositoryServer();
        SAPSystem      sysSAP;
        JCoFunction    function;
        JCoParameterList inputs;

        if ( "\u3c00!#LocalRepoAlias#!".equals( alias ) ) {
            // this adapter-service is not callable from a local node (no RFC probable)
            throw com.wm.adapter.sap.util.Error.createAdapterException(105, WmSAPExceptionBundle.REP_REQUEST_NOT_SUPPORTED_WITH_LOCAL_REP);
        }

        sysSAP = SAPAdapterManager.getInstance().getSAPSystem(alias);

        if ( null == sysSAP ) {
            // no SAP system for this alias
            throw com.wm.adapter.sap.util.Error.createAdapterException( 100, WmSAPExceptionBundle.BASIC_NO_SAP_SYSTEM_FOR_GIVEN_ALIAS, alias );
        }

        try {
            // get the appropriate <rectype>
            String      recType  = ( receiverType == 0  ) ? rectypeLocal      : rectypeRemote;
            // this an eventhandler, it carries the information it is running on, a BPM-Documentlistener invokes always the same eventhandler, no matter on which program!!!
            String      destPgmID= ( receiverType == 1 )
                                   ? ( (RFCListener) listener ).getProgramId()
                                   : "";

            JCoRepository   rep = sysSAP.getRFCRepository();
            // get the JCO template for the RFC call
            JCoFunctionTemplate   fTempl  = rep.getFunctionTemplate( "SWE_EVENT_REC_TYPE_ENTER" );
            function        = fTempl.getFunction();
            // call the function
            inputs = function.getImportParameterList();
            inputs.setValue( "CLIENT",  sysSAP.getClient() );
            inputs.setValue( "EVENT",   boVerbName         );
            inputs.setValue( "OBJTYPE", boType             );
            inputs.setValue( "RECTYPE", recType            );
            // receiverFM is null for the local handler unless setReceiverFM was called.
            inputs.setValue( "RECFB",   receiverFM         );
            inputs.setValue( "CHECKFB", _checkFM           );
            inputs.setValue( "RFC_DESTINATION",  destPgmID          );
            // SAP flags are "X" for true and an empty string for false.
            inputs.setValue( "ENABLED", enabled ? "X" : ""    );
            inputs.setValue( "IMPLICIT_TRANSPORT", ""  );

            sysSAP.invokeWithClientDest( function );
        }
        catch ( JCoException ex ) {
            throw com.wm.adapter.sap.util.Error.createAdapterException( 106, WmSAPExceptionBundle.RFC_EXCEPTION, ex );
        }
    }

    /**
     * Check if event coupling concerning data changed
     */
    private boolean changed() {
    	// Without an earlier verb or an earlier type there is nothing to compare, so no deletion
    	// happens.
    	if( (boVerbNameOld == null) || (boTypeOld == null) ) {
    	    return false;
    	}
    	
        if( !boVerbNameOld.equals( boVerbName ) ) {
            return true;
        }
        // boTypeOld is known to be set here, as checked above.
        if( !boTypeOld.equals( boType ) ) {
            return true;
        }
        return false;
    }

    /**
     * Returns the event id as <boType>.<boVerbName>
     */
    protected String getEventId() {
        // For example type "BUS2032" and verb "CREATED" give "BUS2032.CREATED".
        return boType + '.' + boVerbName;
    }
}
