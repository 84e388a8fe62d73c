package com.wm.adapter.sap.cci;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.metadata.ResourceDomainPub;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements the InvokeTransaction service. The InvokeTransaction service executes an RFC
 * against an SAP system in transactional mode.
 * 
 */
public class InvokeTransaction extends PublicClientService implements Constants  {
    /**
     * Serializable version unique identifier. Value = 8588755391238918502
     */
    private static final long serialVersionUID = 8588755391238918502L;


    /**
     * Default constructor.
     */
    public InvokeTransaction () {
        // set up the request signature
        // start with the base request signature provided by the ResourceDomainPub
        ArrayList tmpNamesList = new ArrayList(Arrays.asList(ResourceDomainPub.Metadata.baseClientRequest[0]));
        // Names, types and required flags are parallel lists, so each added field must go in at
        // the same index in all three.
        ArrayList tmpTypesList = new ArrayList(Arrays.asList(ResourceDomainPub.Metadata.baseClientRequest[1]));
        ArrayList tmpRequiredList = new ArrayList(Arrays.asList(ResourceDomainPub.Metadata.baseClientRequest[2]));
        // add $rfcname, $tid, $queueName
        tmpNamesList.add(1, "$rfcname");
        tmpTypesList.add(1, "java.lang.String");
        tmpRequiredList.add(1, "true");
        // Each insert is placed after the one before, giving the order $rfcname, $tid, $queueName
        // right after the first base field.
        tmpNamesList.add(2, "$tid");
        tmpTypesList.add(2, "java.lang.String");
        tmpRequiredList.add(2, "true");
        // $queueName is the only added field marked not required, so it may be absent or null at
        // process time.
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
        state.requestName = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_INVOKETRANSACTION, new String[] {state.sapConn.getSAPSystem().getAlias()});
        // The transaction setup runs after the request name is set, so the name is already
        // available while it runs.
        super.initTransaction(state);
    }


    /**
     * Processes a request.
     * 
     * <p>The function performs the following steps:
     * <ol>
     * <li>Check the input IData for valid values for the $rfcname and $tid context variables.
     * <li>Invoke the SAPConnection.invokeTransaction() method and pass the input IData.
     * </ol>
     *
     * @param   state the ADK service state
     *
     * @throws  Exception if an error occurs during processing
     */
    protected void process (ASState state) throws Exception {
        String functionName = state.idc.getString("$rfcname");
        String queueName = state.idc.getString("$queueName");
        String tid = state.idc.getString("$tid");
        // Blank values count as missing, so "  " fails the same way as an absent field.
        if (functionName == null || functionName.trim().length() == 0)
            throw new SAPBasicException(106, WmSAPExceptionBundle.RFC_MISSING_REQUIRED_PARAMETER, "$rfcname");
        if (tid == null || tid.trim().length() == 0)
            throw new SAPBasicException(106, WmSAPExceptionBundle.RFC_MISSING_REQUIRED_PARAMETER, "$tid");
        // The call uses state.tid rather than the $tid string read from the pipeline; the pipeline
        // value only serves the presence check. queueName may be null.
        state.sapConn.invokeTransaction(functionName, state.tid, queueName, state.pipeline);
    }
}
