package com.wm.adapter.sap.cci;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.metadata.ResourceDomainPub;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;

/**
 * Implements the LockSession service. The LockSession service requests that an
 * SAP connection be locked to its user session.
 * 
 */
public class LockSession extends PublicClientService implements Constants  {
    /**
     * Serializable version unique identifier. Value = -6274372134306079087
     */
    private static final long serialVersionUID = -6274372134306079087L;


    /**
     * Default constructor.
     */
    public LockSession () {
        // set up the request signature from the ResourceDomainPub
        ((ResourceDomainPub)template).requestSignature = ResourceDomainPub.Metadata.baseClientRequest;
        ((ResourceDomainPub)template).replySignature = null;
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
        state.requestName = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_LOCKSESSION, new String[] {state.sapConn.getSAPSystem().getAlias()});
    }


    /**
     * Processes a request.
     * 
     * <p>The function simply calls the SAPConnection.lockConnection() method.
     *
     * @param   state the ADK service state
     *
     * @throws  Exception if an error occurs during processing
     */
    protected void process (ASState state) throws Exception {
        // No reply signature is declared, so nothing is written back to the pipeline here.
        state.sapConn.lockConnection();
    }
}
