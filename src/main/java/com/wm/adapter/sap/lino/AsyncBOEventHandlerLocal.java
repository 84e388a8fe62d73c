package com.wm.adapter.sap.lino;

import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.xtn.SAPTransactionManager;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import javax.resource.ResourceException;

/**
 * The listener implementation for the BO_EVENT event type.<p>
 * Please note that this type of listener is available in RFCListener and BAPIDocumentListener only.<p>
 * <blockquote>An occured event is published as RFC call form the SAP System to the adapter. The RFC call is WM_PUSH_EVENT and
 * contains an event container.</blockquote>
 */
public class AsyncBOEventHandlerLocal extends AsyncBOEventHandler
{
    /**
     * Parameter names read from the WM_PUSH_EVENT call.
     */
    private static final String _EVENTNAME        = "EVENTNAME";
    private static final String _EVENTOBJECTTYPE  = "EVENTOBJECTTYPE";
    private static final String _RECEIVERTYPE     = "RECEIVERTYPE";

    /**
     * Lets configuration set the receiver function module that the constructor leaves null.
     */
    public void setReceiverFM(String value)      { receiverFM    = value; }

    /**
     * the most importants:
     * - the receiver is set to local, so this Listener can be used via notification-event
     * - the receiver FM is set to null
     */
    public AsyncBOEventHandlerLocal() {
        // Receiver type 0 selects the local receiver type string and an empty RFC destination.
        super( (byte) 0, null );
    }

    /**
     * check the notification key to prove if this listener is to be informed
     * item (0) : RFCName
     * item (1) : businessObjectType
     * item (2) : businessObjectVerbName
     */
    public boolean supports(Object data) throws ResourceException {
        // data must be an IData, otherwise the cast throws.
        IDataPipelineCursor idc = new IDataPipelineCursor( ((IData)data).getCursor() );

        String rfcName  = idc.getString( "$rfcname" );
        String eventName= idc.getString( _EVENTNAME );
        String boType   = idc.getString( _EVENTOBJECTTYPE );
        idc.destroy();

        // all must be identical to the configured notification key
        // check RFC name
        if ( !"WM_PUSH_EVENT".equalsIgnoreCase( rfcName ) ) {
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
    protected IData init(String tid, IData pipeline) throws Exception {
        IDataPipelineCursor idc = new IDataPipelineCursor( pipeline.getCursor() );
        // The receiver type sent by SAP goes into the routing info, unlike the base class which
        // passes null.
        String receiverType     = idc.getString( _RECEIVERTYPE );

        // create a new transaction context
        SAPTransactionManager.setRoutingInfo( tid, null, receiverType, getEventId() );
        Log.logXtn( 12, 115, tid, getEventId() );

        // pre-create the _env for this routed event
        idc.put( "_env", IDataFactory.create( new Object[][] { { "trackId", tid } } ) );
        idc.destroy();

        return pipeline;
    }
}
