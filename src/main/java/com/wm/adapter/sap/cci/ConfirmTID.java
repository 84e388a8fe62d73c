/*
 * Confirms to SAP that a transaction id's calls are done. Init requires $tid, forces $action to 4
 * and runs initTransaction, which copies the tid into state.tid and registers the transaction with
 * the transaction manager. Process then confirms that tid on the connection, so init must run
 * first.
 */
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
 * Sends confirmation calls to SAP to indicate that all RFCs within a transaction
 * have been processed successfully.
 */
public class ConfirmTID extends PublicClientService implements Constants 
{
    private static final long serialVersionUID = -8856267391523167518L;

	public ConfirmTID()
    {
		ArrayList tmpNamesList, tmpTypesList, tmpRequiredList;
		
		tmpNamesList = new ArrayList( Arrays.asList( ResourceDomainPub.Metadata.baseClientRequest[0] ));
		tmpTypesList = new ArrayList( Arrays.asList( ResourceDomainPub.Metadata.baseClientRequest[1] ));
		tmpRequiredList = new ArrayList( Arrays.asList( ResourceDomainPub.Metadata.baseClientRequest[2] ));

		//Insert TID parameter (w/ index=1) into request signature
		tmpNamesList.add(1, "$tid");
		tmpTypesList.add(1, "java.lang.String");
		// $tid goes in at index 1 of each parallel list and is marked required.
		tmpRequiredList.add(1, "true");

		((ResourceDomainPub)template).requestSignature = new String[][] {
		        (String[]) tmpNamesList.toArray( new String[tmpNamesList.size()] ),
		        (String[]) tmpTypesList.toArray( new String[tmpTypesList.size()] ),
		        (String[]) tmpRequiredList.toArray( new String[tmpRequiredList.size()] ) };

        //reply signature
        ((ResourceDomainPub)template).replySignature = null;

    }

	protected void init( ASState state ) throws Exception
		{
			state.requestName = SAPAdapter.getMessage( WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_CONFIRMTID,
        	                                           new String[] { state.sapConn.getSAPSystem().getAlias() } );
			// get transaction parameters
			String tid = state.idc.getString( "$tid" );
			// initTransaction would leave state.tid null for a null or empty tid, so process would
			// confirm null. Such values, and whitespace-only ones, are therefore rejected here
			// with error 106.
			if( tid == null || tid.trim().length() == 0 )
				throw new SAPBasicException( 106,
				                             WmSAPExceptionBundle.RFC_MISSING_REQUIRED_PARAMETER,
				                             "$tid" );
			// This must come before initTransaction, which reads $action into state.action with a
			// default of 1. The value 4 is the one executeRFC treats as a confirmation.
			state.idc.put( "$action", 4 );
			super.initTransaction(state);        
		}

	protected void process( ASState state ) throws Exception
		{
			state.sapConn.confirmTID( state.tid );
		}
}
