package com.wm.adapter.sap.cci;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.metadata.ResourceDomainPub;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;

/**
 * With this service you create a transaction id (TID) for the currently configured
 * SAP system. The TID is returned in <code>$tid</code>.
 */
public class CreateTID extends PublicClientService implements Constants 
{
    private static final long serialVersionUID = -6752468929838530068L;

	public CreateTID()
    {
        //CreateTID request signature
        ((ResourceDomainPub)template).requestSignature = ResourceDomainPub.Metadata.baseClientRequest;
        //reply signature
        ((ResourceDomainPub)template).replySignature = new String[][]
													   {
														{ "$tid" }, 
														{ "java.lang.String" }, 
														{ "true" } 
													   };
    }

	protected void init( ASState state ) throws Exception
		{
			state.requestName = SAPAdapter.getMessage( WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_CREATETID,
                                                       new String[] { state.sapConn.getSAPSystem().getAlias() } );
		}

	protected void process( ASState state ) throws Exception
		{
			// The new TID comes from the configured SAP system. It can be passed as $tid to later
			// transactional services and to ConfirmTID.
			String tid = state.sapConn.createTID();
			state.idc.put( "$tid", tid );
		}
}
