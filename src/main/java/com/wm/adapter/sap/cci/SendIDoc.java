package com.wm.adapter.sap.cci;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.metadata.ResourceDomainPub;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.xtn.SAPTransactionManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements the SendIDoc service. The SendIDoc service sends an outbound IDoc
 * list to an SAP system under the TID passed in the input IData.
 * 
 */
public class SendIDoc extends PublicClientService implements Constants  {
    /**
     * Serializable version unique identifier. Value = -423622077503518160
     */
    private static final long serialVersionUID = -423622077503518160L;


    /**
     * Default constructor.
     */
    public SendIDoc () {
        // set up the request signature
        // start with the base request signature provided by the ResourceDomainPub
        ArrayList tmpNamesList = new ArrayList(Arrays.asList(ResourceDomainPub.Metadata.baseClientRequest[0]));
        // The three lists stay aligned by index, one field per index across names, types and
        // required.
        ArrayList tmpTypesList = new ArrayList(Arrays.asList(ResourceDomainPub.Metadata.baseClientRequest[1]));
        ArrayList tmpRequiredList = new ArrayList(Arrays.asList(ResourceDomainPub.Metadata.baseClientRequest[2]));
        // add iDocList, $tid, and $queueName
        tmpNamesList.add(1, "iDocList");
        tmpTypesList.add(1, "java.lang.Object");
        tmpRequiredList.add(1, "true");
        tmpNamesList.add(2, "$tid");
        tmpTypesList.add(2, "java.lang.String");
        tmpRequiredList.add(2, "true");
        tmpNamesList.add(3, "$queueName");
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
        state.requestName = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_SENDIDOC, new String[] {state.sapConn.getSAPSystem().getAlias()});
        // Forces the commit action for every SendIDoc request, whatever $action the caller passed.
        state.idc.put("$action", 1); // always commit
        String tid = state.idc.getString("$tid");
         // $tid is checked here in init, before any transaction is started, so a missing TID fails
         // before any routing info is stored.
         if (tid == null || tid.trim().length() == 0)
            throw new SAPBasicException(106, WmSAPExceptionBundle.RFC_MISSING_REQUIRED_PARAMETER, "$tid");
        
        IDocDocument idoc = null;
        // A null or empty list leaves idoc null, and the plain initTransaction path is taken.
        IDocDocumentList idocList = (IDocDocumentList)state.idc.get("iDocList");
        if (idocList != null && idocList.getNumDocuments() > 0)
            idoc = (IDocDocument)idocList.first();

        if (idoc == null)
            super.initTransaction(state);
        else {
            // The false argument goes with early routing registration: the sender and recipient
            // partner numbers and the IDoc type of the first IDoc are stored under the TID.
            super.initTransaction(state, false);
            // "register" the transaction early so that we have the routing info for it
            SAPTransactionManager.setRoutingInfo(tid, idoc.getSenderPartnerNumber(), idoc.getRecipientPartnerNumber(), idoc.getIDocType());
        }
    }


    /**
     * Processes a request.
     * 
     * <p>The function simply performs the following steps:
     * <ol>
     * <li>Obtain the idocs from the IData.
     * <li>Obtain the queueName, if one exists, from the request IData.
     * <li>Call the SAPConnection.sendIDoc() method.
     * </ol>
     *
     * @param   state the ADK service state
     *
     * @throws  Exception if an error occurs during processing
     */
    protected void process (ASState state) throws Exception {
        // The list is read again here rather than carried over from init. Unlike init, an empty
        // list is still accepted and passed on.
        IDocDocumentList idocList = (IDocDocumentList)state.idc.get("iDocList");
        String queueName = state.idc.getString("$queueName");
        String tid = state.idc.getString("$tid");
        // we need the idocs
        if (idocList == null)
            throw new SAPBasicException(106, WmSAPExceptionBundle.RFC_MISSING_REQUIRED_PARAMETER, "iDocList");

         if (tid == null || tid.trim().length() == 0)
            throw new SAPBasicException(106, WmSAPExceptionBundle.RFC_MISSING_REQUIRED_PARAMETER, "$tid");

        // As in InvokeTransaction, state.tid is what gets sent, not the pipeline $tid string.
        state.sapConn.sendIDoc(idocList, state.tid, queueName, state.pipeline);
    }
}
