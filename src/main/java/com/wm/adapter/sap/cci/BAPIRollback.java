/*
 * Undoes pending SAP work by calling BAPI_TRANSACTION_ROLLBACK with the login fields taken from
 * the pipeline. It then publishes the RETURN structure and any ABAP error parsed from it. The base
 * client request signature is used unchanged, so unlike the commit service there is no wait flag.
 */
package com.wm.adapter.sap.cci;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.bapi.BAPIException;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.metadata.ResourceDomainPub;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.util.Values;

public class BAPIRollback extends PublicClientService implements Constants
{
    private static final long serialVersionUID = 6373092496649554661L;

    public BAPIRollback()
    {
        //request signature
        ((ResourceDomainPub)template).requestSignature = ResourceDomainPub.Metadata.baseClientRequest;

        //reply signature
        ((ResourceDomainPub)template).replySignature = ResourceDomainPub.Metadata.bapiReturn;
    }

    protected void init(ASState state) throws Exception
    {
        state.requestName = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_BAPIROLLBACK,
            new String[] { state.sapConn.getSAPSystem().getAlias() });
    }

	protected void process(ASState state) throws Exception
	{
        IDataPipelineCursor idc = state.idc;
        String rfcName = "BAPI_TRANSACTION_ROLLBACK";

        Values params = new Values();

		// Only the server name and login fields are copied, so no other pipeline data reaches the
		// function.
		params.put( "$rfcname", rfcName );        // remote function call
		params.put( "serverName", idc.get("serverName") );
        params.put( "$client", idc.get( "$client" ) );
        params.put( "$user", idc.get( "$user" ) );
        params.put( "$pass", idc.get( "$pass" ) );
        params.put( "$language", idc.get( "$language" ) );

        try
        {
            // A failed call is rethrown as error 106 with the RFC exception message, which execute
            // in BasicAdapterService then wraps as an adapter exception.
            state.sapConn.invoke( rfcName, params, null );
        }
        catch( Exception e )
        {
            idc.destroy();
            throw new SAPBasicException( 106, 
                                         WmSAPExceptionBundle.RFC_EXCEPTION,
                                         e );
        }
        
		// analyze the return parameter for an error
		Object bapiret = params.get("RETURN");
		// Return is written in every case, possibly as null. $abapexception is added only when
		// RETURN parses, as a BAPIRET2 structure, into an exception.
		if (bapiret != null)
		{
		    Object parsedReturn = BAPIException.parseBAPIReturn(bapiret, "BAPIRET2");
		    if (parsedReturn instanceof Exception)
		    	idc.put("$abapexception", parsedReturn);
		}
		idc.put("Return", bapiret);
	}
}
