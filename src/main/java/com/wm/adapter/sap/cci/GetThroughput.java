/*
 * Returns the performance figures collected by the connection, such as call counts, bytes sent and
 * received, and time spent in each processing stage. The constructor adds an optional reset flag
 * to the base request signature and declares ten required reply fields. Init names the monitored
 * request, and process hands the raw pipeline to the connection's getThroughputValues.
 */
package com.wm.adapter.sap.cci;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.metadata.ResourceDomainPub;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adk.error.AdapterException;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This service returns the performance and processing related values
 * that are collected in the connection.
 */

public class GetThroughput extends PublicClientService implements Constants 
{
    private static final long serialVersionUID = 8242892003118670411L;

	public GetThroughput()
    {
        //build request signature

		ArrayList tmpNamesList, tmpTypesList, tmpRequiredList;
		tmpNamesList = new ArrayList( Arrays.asList( ResourceDomainPub.Metadata.baseClientRequest[0] ));
		tmpTypesList = new ArrayList( Arrays.asList( ResourceDomainPub.Metadata.baseClientRequest[1] ));
		tmpRequiredList = new ArrayList( Arrays.asList( ResourceDomainPub.Metadata.baseClientRequest[2] ));

		//Insert reset parameter (w/ index=1) to request signature
		tmpNamesList.add( 1, "reset" );
		// The same index 1 in names, types and required keeps reset aligned across the three
		// lists. Its type is Boolean, whereas the fields added by the other services here are
		// Strings.
		tmpTypesList.add( 1, "java.lang.Boolean" );
		tmpRequiredList.add( 1, "false" );
		
		((ResourceDomainPub)template).requestSignature = new String[][] {
		        (String[]) tmpNamesList.toArray( new String[tmpNamesList.size()] ),
		        (String[]) tmpTypesList.toArray( new String[tmpTypesList.size()] ),
		        (String[]) tmpRequiredList.toArray( new String[tmpRequiredList.size()] ) };
        
        //reply signature
        ((ResourceDomainPub)template).replySignature = new String[][]
			{
			 { "connectionName", "numberOfCalls", "numberOfBytesSent", "numberOfBytesReceived",
			   "marshallingTime", "unmarshallingTime", "timeForPreparation",
			   "timeForMiddlewareCalls", "timeForAdapterServiceCalls", "totalTime" },
			 { "java.lang.String", "java.lang.Long", "java.lang.Long", "java.lang.Long",
			   "java.lang.Long", "java.lang.Long", "java.lang.Long", "java.lang.Long",
			   "java.lang.Long", "java.lang.Long" },
			 { "true", "true", "true", "true", "true", "true", "true", "true", "true",
			   "true" }
			};
        
    }

	protected void init( ASState state ) throws AdapterException
		{
			state.requestName = SAPAdapter.getMessage( WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_GETTHROUGHPUT,
			                                       new String[] { state.sapConn.getSAPSystem().getAlias() } );
		}

	protected void process( ASState state ) throws Exception
		{
        	// The pipeline itself is passed rather than the cursor state.idc. Execute destroys
        	// that cursor in its finally block after this returns or throws.
        	state.sapConn.getThroughputValues( state.pipeline );
		}
}
