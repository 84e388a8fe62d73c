package com.wm.adapter.sap.cci;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.metadata.ResourceDomainPub;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adk.error.AdapterException;

/**
 * Implements the Ping service.
 * 
 */
public class Ping extends PublicClientService implements Constants  {
    /**
     * Serializable version unique identifier. Value = 8037492763611482824
     */
    private static final long serialVersionUID = 8037492763611482824L;


    /**
     * Default constructor.
     */
    public Ping () {
        // set up the request/reply signatures
        ((ResourceDomainPub)template).requestSignature = ResourceDomainPub.Metadata.baseClientRequest;
        ((ResourceDomainPub)template).replySignature = 
            new String[][] {
                new String[] {
                    "responseTime",
                },
                new String[] {
                    "java.lang.Long",
                },
                new String[] {
                    "true",
                }
            };
    }


    /**
     * Initializes this instance for a request.
     * 
     * @param   state the ADK service state
     *
     * @throws  AdapterException if an error occurs during initialization
     */
    protected void init (ASState state) throws AdapterException {
        // set the request name
        state.requestName = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_PING, new String[] {state.sapConn.getSAPSystem().getAlias()});
    }


    /**
     * Processes a request.
     * 
     * <p>The function simply calls SAPConnection.ping() and computes the
     * elapsed time for the call.
     *
     * @param   state the ADK service state
     *
     * @throws  Exception if an error occurs during processing
     */
    protected void process (ASState state) throws Exception {
        // The measured time covers the whole ping round trip, and also any time spent waiting
        // inside the connection.
        long time = System.currentTimeMillis();
        state.sapConn.ping();
        time = System.currentTimeMillis() - time;
        // The reply signature declares java.lang.Long, but the value is stored as its decimal
        // string, for example "42" for a 42 ms ping.
        state.idc.put("responseTime", Long.toString(time));
    }
}
