package com.wm.adapter.sap.cci;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.metadata.ResourceDomainPub;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;

/**
 * Use this service to check the connection to SAP.
 * If the connection is established, the output field <code>result</code>
 * is set to &quot;ok&quot;.
 *
 * @see CreateTID
 */

public class Connect extends PublicClientService implements Constants
{
    private static final long serialVersionUID = 1607955355162858504L;

	public Connect()
    {
        //Connect request signature
        ((ResourceDomainPub)template).requestSignature = ResourceDomainPub.Metadata.baseClientRequest;
        //reply signature specific for this service
        ((ResourceDomainPub)template).replySignature = new String[][]
			{
			 { "result" }, 
			 { "java.lang.String" }, 
			 { "false" } 
			};
    }

	protected void init( ASState state ) throws Exception
		{
			state.requestName = SAPAdapter.getMessage( WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_CONNECT, 
			                                           new String[] { state.sapConn.getSAPSystem().getAlias() } );
		}

	/**
	 * If the connection is not connected, "result" is left unset rather than given a failure
	 * value. Callers should treat a missing result as a failed check.
	 */
	protected void process( ASState state ) throws Exception
		{
			// ask the connection if it is connected
			if( state.sapConn.isConnected() )
				state.idc.put( "result", "ok" );
		}
}
