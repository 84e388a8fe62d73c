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
 * Implements the Invoke service. The Invoke service executes an RFC
 * against an SAP system.
 * 
 */
public class Invoke extends PublicClientService implements Constants  {
    /**
     * Serializable version unique identifier. Value = 2644047419499224106
     */
    private static final long serialVersionUID = 2644047419499224106L;


    /**
     * Default constructor.
     */
    public Invoke () {
        // set up the request signature
        // start with the base request signature provided by the ResourceDomainPub
        ArrayList tmpNamesList = new ArrayList(Arrays.asList(ResourceDomainPub.Metadata.baseClientRequest[0]));
        // The three lists run in parallel: index i of names, types and required describes one
        // field, so every insert must go at the same index in all three.
        ArrayList tmpTypesList = new ArrayList(Arrays.asList(ResourceDomainPub.Metadata.baseClientRequest[1]));
        ArrayList tmpRequiredList = new ArrayList(Arrays.asList(ResourceDomainPub.Metadata.baseClientRequest[2]));
        // add $rfcname
        tmpNamesList.add(1, "$rfcname");
        // Inserting at 1 keeps the first base field in front and shifts the rest of the base
        // fields one place back.
        tmpTypesList.add(1, "java.lang.String");
        tmpRequiredList.add(1, "true");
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
        state.requestName = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_INVOKE, new String[] {state.sapConn.getSAPSystem().getAlias()});
    }


    /**
     * Processes a request.
     * 
     * <p>The function performs the following steps:
     * <ol>
     * <li>Check the input IData for a valid value for the $rfcname context variable.
     * <li>Invoke the SAPConnection.invoke() method and pass the input IData.
     * </ol>
     *
     * @param   state the ADK service state
     *
     * @throws  Exception if an error occurs during processing
     */
    protected void process (ASState state) throws Exception {
        // Both null and a blank or whitespace-only name are rejected before any call reaches the
        // connection.
        String functionName = state.idc.getString("$rfcname");
        if (functionName == null || functionName.trim().length() == 0)
            throw new SAPBasicException(106, WmSAPExceptionBundle.RFC_MISSING_REQUIRED_PARAMETER, "$rfcname");
        // The third argument is passed as null here.
        state.sapConn.invoke(functionName, state.pipeline, null);
    }
}
