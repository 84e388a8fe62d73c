package com.wm.adapter.sap.lino;

import com.wm.adapter.sap.SAPAdapterManager;
import com.wm.adapter.sap.bo.BOInstanceEvent;
import com.wm.adapter.sap.bo.EventContainer;
import com.wm.adapter.sap.listener.RFCListener;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.xtn.SAPTransactionManager;
import com.wm.adk.error.AdapterException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import javax.resource.ResourceException;

/**
 * The listener implementation for the BO_EVENT event type.<p>
 * Please note that this type of listener is available in RFCListener and BAPIDocumentListener only.<p>
 * <blockquote>An occured event is published as RFC call form the SAP System to the adapter. The RFC call is SWW_WI_CREATE_VIA_EVENT and
 * contains an event container.</blockquote>
 */
public class AsyncBOEventHandlerRemote extends AsyncBOEventHandler
{
    /**
     * Parameter names read from the SWW_WI_CREATE_VIA_EVENT call.
     */
    private static final String _EVENT            = "EVENT";
    private static final String _OBJTYPE          = "OBJTYPE";
    private static final String _RECTYPE          = "RECTYPE";
    private static final String _EVENT_CONTAINER  = "EVENT_CONTAINER";

    /**
     * the most importants:
     * - the receiver is set to remote, we use a workflow
     * - the receiver FM must be set to SWW_WI_CREATE_VIA_EVENT
     */
    public AsyncBOEventHandlerRemote() {
        // Receiver type 1 selects the remote receiver type string and sends the listener's program
        // ID as destination when the coupling is created.
        super( (byte) 1, "SWW_WI_CREATE_VIA_EVENT" );
    }

    /**
     * check the notification key to prove if this listener is to be informed
     * item (0) : RFCName
     * item (1) : businessObjectType
     * item (2) : businessObjectVerbName
     */
    public boolean supports(Object data) throws ResourceException {
        IDataPipelineCursor idc = new IDataPipelineCursor( ((IData)data).getCursor() );

        String rfcName  = idc.getString( "$rfcname" );
        String eventName= idc.getString( _EVENT );
        String boType   = idc.getString( _OBJTYPE );
        idc.destroy();

        // all must be identical to the configured notification key
        // check RFC name
        if ( !"SWW_WI_CREATE_VIA_EVENT".equalsIgnoreCase( rfcName ) ) {
            return false;
        }
        // Matching ignores case; a null configured type or verb throws instead of returning false.
        if ( !this.boType.equalsIgnoreCase( boType ) ) {
            return false;
        }
        if ( !boVerbName.equalsIgnoreCase( eventName ) ) {
            return false;
        }

        return true;
    }

    /**
     * Initialize a transaction context for an incoming BOR Event. The new transaction gets
     * <br>the Busines Object Verb and BOR Event ID
     */
    protected IData init(String tid, IData pipeline) throws AdapterException {
        IDataPipelineCursor idc = new IDataPipelineCursor( pipeline.getCursor() );
        // RECTYPE is required; without it the event is rejected before any routing info is set.
        if ( !idc.first( _RECTYPE ) ) {
            throw com.wm.adapter.sap.util.Error.createAdapterException( 101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, _RECTYPE );
        }
        String receiverType     = idc.getString();

        String alias  = ((RFCListener) listener).getRepositoryServer();
        // The event container is built from the SAP system of the listener's repository alias and
        // the EVENT_CONTAINER table.
        EventContainer  eventContainer = new EventContainer( SAPAdapterManager.getInstance().getSAPSystem(alias), boVerbName, receiverType, idc.getIDataArray( _EVENT_CONTAINER ) );
        if ( null == eventContainer ) {
            throw com.wm.adapter.sap.util.Error.createAdapterException( 101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, _EVENT_CONTAINER );
        }

        BOInstanceEvent eventObject = eventContainer.getEvtObject();
        if ( null == eventObject ) {
            throw com.wm.adapter.sap.util.Error.createAdapterException( 100, WmSAPExceptionBundle.BASIC_OBJ_CREATION_ERROR, eventContainer.toString() );
        }

        // create a new transaction context
        SAPTransactionManager.setRoutingInfo( tid, eventObject.getLogicalSystem(), receiverType, getEventId() );
        Log.logXtn( 12, 115, tid, getEventId() );
        idc.destroy();

        // The pipeline handed on is the one built from the event container, not the incoming one.
        pipeline    = eventContainer.getIData();

        // pre-create the _env for this routed event
        idc = new IDataPipelineCursor( pipeline.getCursor() );
        // _env is put into the new pipeline, so it must come after the replacement above.
        idc.put( "_env", IDataFactory.create( new Object[][] { { "trackId", tid } } ) );
        idc.destroy();

        return pipeline;
    }
}
