/*
 * Dispatches one inbound RFC call. It stamps the pipeline with the call's tid, action and function
 * name. It then invokes a named service, hands documents with SBC table rows to RFC inbound
 * processing, runs the first enabled matching notification of the given listener, passes IDoc
 * calls to ALE, or falls back to RFC inbound processing. Every failure leaves as a
 * RuntimeException, and the cursor is released on every path.
 */
package com.wm.adapter.sap.listener;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.service.transport.ALE;
import com.wm.adapter.sap.service.transport.RFC;
import com.wm.adapter.sap.util.Error;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.xtn.SAPTransactionManager;
import com.wm.adk.notification.WmListenerNotification;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.util.Table;

public final class RFCRouter implements Constants 
{
    // Routes an inbound RFC call: to the given service, to the RFC or ALE
    // inbound processing, or to a registered listener notification.
    public static void inboundProcess( RFCListener rfcL, 
                                       String      rfcName, 
                                       String      svcName, 
                                       IData       pipeline, 
                                       String      tid, 
                                       int         action ) throws RuntimeException {
          
        IDataPipelineCursor idc = new IDataPipelineCursor( pipeline.getCursor() );
        if( tid != null ) {
            idc.put( "$tid", tid );
        }
        // $action and $rfcname are always written. $rfcname keeps the name as received, because
        // '/' is replaced by '_' only in the local variable afterwards.
        idc.put( "$action", action );
		idc.put( "$rfcname", rfcName );

        // The function name is recorded for the transaction id unless action is 4.
        if( tid != null && action != 4 ) {
            SAPTransactionManager.setFunctionName( tid, rfcName );
        }

        try {
            if( rfcName != null ) {
                rfcName = rfcName.replace('/', '_');
            }

            Table sbcArgs = (Table)idc.get("SBCARGS");
            Table sbcHeader = (Table)idc.get("SBCHEADER");

            if( svcName != null ) {
                // A service name starting with "!#NoConfirmSvc#!" is only logged, not invoked.
                if( svcName.startsWith( "!#NoConfirmSvc#!" ) ) {
                    Log.logXtn( 4, 115, tid );
                    return;
                }

                // A service name not found in the namespace is skipped without any error, so the
                // call is left unprocessed.
                NSName nsName = NSName.create( svcName );
                // If the name of the service is known internally, the flow service is called automatically
                if( Namespace.getService( nsName ) != null ) {
                    SAPTransactionManager.getServiceParameters( tid, idc );
                    Log.logXtn( 22, 104, tid, svcName );
                    Service.doInvoke( nsName, pipeline );
                }
            } else {
                // If no service to be wrapped is given, check the
                // incoming document(s) for content
                if( (sbcHeader != null && sbcHeader.getRowCount() > 0) || 
                    (sbcArgs != null && sbcArgs.getRowCount() > 0) ) {
                    // Either SBC table having at least one row sends the call to RFC inbound
                    // processing without any notification lookup.
                    RFC.inboundProcess( pipeline );
                } else {
                    WmListenerNotification rfcNotif;
                    if(( rfcNotif = rfcL.findNotificationFor( pipeline ) ) != null ) {
                        rfcL.executeNotification( rfcNotif, pipeline );
                    } else {
                        // These two function names go to ALE inbound processing.
                        if( rfcName != null && 
                            (rfcName.equals("IDOC_INBOUND_ASYNCHRONOUS") || rfcName.equals("INBOUND_IDOC_PROCESS") ) ) {
                            ALE.inboundProcess( pipeline );
                        } else {
                            // As the last fallback, RFC inbound processing runs only when the
                            // pipeline has no $tid or action is 1. Otherwise the call ends here
                            // with nothing done.
                            if( idc.getString( "$tid" ) == null || action == 1 ) {
                                RFC.inboundProcess( pipeline );
                            }
                        }
                    }
                }
            }
        } catch( Throwable t ) {
            // Checked exceptions and errors alike are converted, which fits the
            // RuntimeException-only throws clause.
            throw Error.convertToRuntimeException( t );
        } finally {
            // Runs on every path, including the early return for the no-confirm prefix.
            idc.destroy();
        }
    }
}
