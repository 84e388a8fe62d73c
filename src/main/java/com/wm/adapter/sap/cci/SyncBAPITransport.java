package com.wm.adapter.sap.cci;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.metadata.ResourceDomainPub;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.service.Mapper;
import com.wm.adapter.sap.service.transport.BAPI;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.xtn.SAPTransactionManager;
import com.wm.app.b2b.server.Service;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements the SyncBAPITransport service. The SyncBAPITransport service
 * executes an SAP BAPI on inbound or outbound XML data in either synchronous
 * or asynchronous mode.
 * 
 */
public class SyncBAPITransport extends PublicClientService implements Constants  {
    /**
     * Serializable version unique identifier. Value = 9123309616702423600
     */
    private static final long serialVersionUID = 9123309616702423600L;


    /**
     * Default constructor.
     */
    public SyncBAPITransport () {
        // set up the request signature
        // start with the base request signature provided by the ResourceDomainPub
        ArrayList tmpNamesList = new ArrayList(Arrays.asList(ResourceDomainPub.Metadata.baseTransportRequest[0]));
        // The inserts must keep names, types and required flags aligned by index.
        ArrayList tmpTypesList = new ArrayList(Arrays.asList(ResourceDomainPub.Metadata.baseTransportRequest[1]));
        ArrayList tmpRequiredList = new ArrayList(Arrays.asList(ResourceDomainPub.Metadata.baseTransportRequest[2]));
        // add transportParams, objectName, and bapiName
        tmpNamesList.add(1, "transportParams.mode");
        tmpTypesList.add(1, "java.lang.String");
        tmpRequiredList.add(1, "true");
        tmpNamesList.add(2, "objectName");
        tmpTypesList.add(2, "java.lang.String");
        tmpRequiredList.add(2, "false");
        tmpNamesList.add(3, "bapiName");
        tmpTypesList.add(3, "java.lang.String");
        tmpRequiredList.add(3, "false");
        // convert and store
        ((ResourceDomainPub)template).requestSignature = 
            new String[][] {
                (String[]) (String[]) tmpNamesList.toArray(new String[tmpNamesList.size()]),
                (String[]) (String[]) tmpTypesList.toArray(new String[tmpTypesList.size()]),
                (String[]) (String[]) tmpRequiredList.toArray(new String[tmpRequiredList.size()])
            };
        ((ResourceDomainPub)template).replySignature = ResourceDomainPub.Metadata.baseClientReply;
    }


    /**
     * Initializes this instance for a request.
     * 
     * @param   state the ADK service state
     *
     * @throws  Exception if an error occurs during initialization
     */
    protected void init (ASState state) throws Exception {
        // set the request name
        state.requestName = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_SYNCBAPITRANSPORT, new String[] {state.sapConn.getSAPSystem().getAlias()});
        super.initTransaction(state);
    }


    /**
     * Processes a request.
     * 
     * <p>The function performs the following steps:
     * <ol>
     * <li>If a TID is passed in and the mode is set to SYNC, throw an exception.
     * <li>If a TID is not passed in and the mode is set to ASYNC, throw an exception.
     * <li>If a TID exists, call the ALE outbound transport service to perform
     *     the data processing and receive the service outputs.
     * <li>If a TID does not exist, call the RFC outbound transport service to
     *     perform the data processing and receive the service outputs.
     * <li>Log the successful processing of the SAP BAPI.
     * </ol>
     *
     * @param   state the ADK service state
     *
     * @throws  Exception if an error occurs during processing
     */
    protected void process (ASState state) throws Exception {
        // A TID only counts as a transaction when the transaction manager knows it; a non-null
        // state.tid alone is not enough.
        boolean xtnExists = (state.tid != null && SAPTransactionManager.exists(state.tid) == true);
        // first, check the mode and if it conflicts with the transaction status, throw an exception.
        // The mode is taken from transportParams/mode, else from $mode, else from mode.
        String mode = (String)state.idc.getNode("transportParams/mode");
        if (mode == null)
            mode = state.idc.getString("$mode");
        // Any non-empty mode found so far is copied into "mode" so that the transports called
        // later can see it.
        if (mode != null && mode.length() > 0)
            state.idc.put("mode", mode);
        if (mode == null)
            mode = state.idc.getString("mode");
        // no mode or the default mode needs no check
        if (mode == null || mode.equals(BAPI.DEFAULT_MODE))
            ;
        else
        if (xtnExists && mode.equals(BAPI.SYNC_MODE))
            throw new SAPBasicException(107, WmSAPExceptionBundle.BAPI_FOUND_TID_IN_SYNC_MODE);
        else
        if (xtnExists == false && mode.equals(BAPI.ASYNC_MODE))
            throw new SAPBasicException(107, WmSAPExceptionBundle.BAPI_NO_TID_IN_ASYNC_MODE);

        // The explicit objectName and bapiName take priority. $object and $bapi are used, and
        // copied over, only when those are null, so an empty string is never replaced.
        String boName = state.idc.getString("objectName"); 
        String bapiName = state.idc.getString("bapiName");
        if (boName == null) {
            boName = state.idc.getString("$object");
            state.idc.put("objectName", boName);
        }
        if (bapiName == null) {
            bapiName = state.idc.getString("$bapi");
            state.idc.put("bapiName", bapiName);
        }

        if (xtnExists) {
            // map inputs to ALE
            if (state.action == 1) {
                Mapper.bapi2ale(state.pipeline);
                // The mappers report failure through $error in the pipeline rather than by
                // throwing, so this check is needed to stop the call.
                if (state.idc.first("$error"))
                    throw new SAPBasicException(107, WmSAPExceptionBundle.BAPI_ERROR, state.idc.getString());
            }
            Service.doInvoke("pub.sap.transport.ALE", "OutboundProcess", state.pipeline);
            // clear the ALE response
            if (state.action == 1)
                Mapper.clearALEResponse(state.pipeline);
        }
        else {
            // map inputs to RFC
            if (state.action == 1) {
                Mapper.bapi2rfc(state.pipeline);
                if (state.idc.first("$error"))
                    throw new SAPBasicException(107, WmSAPExceptionBundle.BAPI_ERROR, state.idc.getString());
            }
            Service.doInvoke("pub.sap.transport.RFC", "OutboundProcess", state.pipeline);
            // map RFC output to BAPI
            if (state.idc.first("$error") == false && state.action == 1)
                Mapper.rfc2bapi(state.pipeline);
        }
        Log.logXtn(6, 116, state.tid, boName + '.' + bapiName, state.sapConn.getSAPSystem().getAlias());
        // "$call" is set to "false" after every path that completes.
        state.idc.put("$call", "false");
    }
}
