package com.wm.adapter.sap.cci;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.metadata.ResourceDomainPub;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.FastStringBuffer;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adapter.sap.xtn.SAPTransactionManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements the SyncALETransport service. The SyncALETransport service sends
 * outbound IDocs to an SAP system and operates according to the semantics of the
 * ALE transport layer.
 * 
 */
public class SyncALETransport extends PublicClientService implements Constants  {
    /**
     * Serializable version unique identifier. Value = 4214808566843696914
     */
    private static final long serialVersionUID = 4214808566843696914L;


    /**
     * Constructor.
     */
    public SyncALETransport () {
        // set up the request/reply signatures from the ResourceDomainPub
        // start with the base request signature provided by the ResourceDomainPub
        ArrayList tmpNamesList = new ArrayList(Arrays.asList(ResourceDomainPub.Metadata.baseTransportRequest[0]));
        ArrayList tmpTypesList = new ArrayList(Arrays.asList(ResourceDomainPub.Metadata.baseTransportRequest[1]));
        ArrayList tmpRequiredList = new ArrayList(Arrays.asList(ResourceDomainPub.Metadata.baseTransportRequest[2]));
        // add iDocList
        tmpNamesList.add(1, "iDocList");
        tmpTypesList.add(1, "java.lang.Object");
        // Unlike SendIDoc, iDocList is optional here because the IDocs can be built from the
        // pipeline in init.
        tmpRequiredList.add(1, "false");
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
        state.requestName = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_SYNCALETRANSPORT, new String[] {state.sapConn.getSAPSystem().getAlias()});

        // get the tid from the $tid field. If it's not there, then create one.
        String tid = state.idc.getString("$tid");
        // An empty TID triggers creation of a new one, but a whitespace-only TID is kept and
        // padded below.
        if (tid == null || tid.length() == 0) {
            tid = state.sapConn.createTID();
            state.idc.put("$tid", tid);
            Log.log(1, 116, tid);
        }
        // a given TID shorter than 24 characters is left-padded with 'Y'
        else
        if (tid.length() < 24) {
            // For example, "ABC" becomes 21 'Y' characters followed by "ABC", for 24 characters in
            // all. A TID of 24 characters or more is kept unchanged.
            FastStringBuffer buf = new FastStringBuffer(24);
            for (int i = 0, j = (24 - tid.length()); i < j; i++)
                    buf.append('Y');
            tid = buf.append(tid).toString();
        }
        // This writes back the padded or generated TID. For a generated TID it repeats the earlier
        // put.
        state.idc.put("$tid", tid);

        IDocDocument idoc = null;
        // convert the pipeline to an IDoc
        SAPAdapterUtil.convertPipelineToIDoc(state.idc);
        IDocDocumentList idocList = (IDocDocumentList)state.idc.get("iDocList");
        if (idocList != null && idocList.getNumDocuments() > 0)
            idoc = (IDocDocument)idocList.first();

        if (idoc == null)
            super.initTransaction(state);
        else {
            super.initTransaction(state, false);
            // "register" the transaction early so that we have the routing info for it
            SAPTransactionManager.setRoutingInfo(tid, idoc.getSenderPartnerNumber(), idoc.getRecipientPartnerNumber(), idoc.getIDocType());
        }
    }


    /**
     * Processes a request.
     * 
     * <p>On commit, the function performs the following steps:
     * <ol>
     * <li>Obtain the idocs from the IData.
     * <li>Call the ALE user exit services.
     * <li>Call the SAPConnection.sendIDoc() method with the queueName, if one exists.
     * <li>Log a successfully processed TID.
     * </ol>
     * On confirm-only, the TID is confirmed.
     *
     * @param   state the ADK service state
     *
     * @throws  Exception if an error occurs during processing
     */
    protected void process (ASState state) throws Exception {
        // Action 1 is commit and action 4 is confirm-only; any other action does nothing.
        if (state.action == 1) {
            SAPAdapterUtil.convertPipelineToIDoc(state.idc);
            IDocDocumentList idocList = (IDocDocumentList)state.idc.get("iDocList");

            // we need the idocs
            if (idocList == null)
                throw new SAPBasicException(108, WmSAPExceptionBundle.IDOCS_MISSING_IDOC_TABLES, "iDocList");
            // A present but empty list is logged and skipped, not treated as an error, and the
            // success log line still follows.
            int numIDocs = idocList.getNumDocuments();
            // with no idocs, only log a warning
            if (numIDocs == 0)
                Log.logXtn(12, 108, state.tid);
            else {
                // call the user exits
                SAPAdapterUtil.invokeALEUserExitServices(state.pipeline, false);
                // The user exit services run before the send, so any pipeline changes they make
                // are what gets sent.
                state.sapConn.sendIDoc(idocList, state.tid, state.idc.getString("$queueName"), state.pipeline);
            }
            // This is logged after a send and also after an empty list.
            Log.logXtn(5, 116, state.tid, state.sapConn.getSAPSystem().getAlias(), state.tid);
        }
        else if (state.action == 4) {
            // confirm our TID
            state.sapConn.confirmTID(state.tid);
            Log.logXtn(2, 116, state.tid, state.tid);
        }
    }
}
