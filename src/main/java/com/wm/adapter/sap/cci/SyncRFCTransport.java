package com.wm.adapter.sap.cci;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.metadata.ResourceDomainPub;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Service implementation for transporting a synchronous RFC with the additional support
 * for IDOCs. It adds an extra field to define the rfc name to execute.
 */
public class SyncRFCTransport extends PublicClientService implements Constants
{
	private final static long serialVersionUID = 8328755363721270317L;
	
	/**
	 * Constructor that sets up some schema items, namely an extra optional field for the
	 * RFC name to be called.
	 */
	public SyncRFCTransport()
    {
    	// copy the base lists
    	ArrayList tmpNamesList = new ArrayList(Arrays.asList(ResourceDomainPub.Metadata.baseTransportRequest[0]));
    	ArrayList tmpTypesList = new ArrayList(Arrays.asList(ResourceDomainPub.Metadata.baseTransportRequest[1]));
    	ArrayList tmpRequiredList = new ArrayList(Arrays.asList(ResourceDomainPub.Metadata.baseTransportRequest[2]));
    	
    	// add the RFC name extra field
    	tmpNamesList.add(1, "$rfcname");
    	tmpTypesList.add(1, "java.lang.String");
    	tmpRequiredList.add(1, "false");
    	
   		// build the request signature
    	((ResourceDomainPub)template).requestSignature = new String[][] {
    			(String[])tmpNamesList.toArray(new String[tmpNamesList.size()]),
    			(String[])tmpTypesList.toArray(new String[tmpTypesList.size()]),
    			(String[])tmpRequiredList.toArray(new String[tmpRequiredList.size()])};

    	((ResourceDomainPub)template).replySignature = ResourceDomainPub.Metadata.baseClientReply;
    }

    @Override
    protected void init(ASState state) throws Exception
    {
        // override the default request name from the monitor
        state.requestName = SAPAdapter.getMessage(
                                                         WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_SYNCRFCTRANSPORT,
                                                                      new String[] {state.sapConn.getSAPSystem().getAlias()});

        super.initTransaction(state);
    }

    @Override
    protected void process(ASState state) throws Exception
    {
    	String functionName = (String)state.idc.getString("$rfcname");
    	String queueName = (String)state.idc.getString("$queueName");
    	
    	// fall back to the IDoc message type
    	if (functionName == null || functionName.length() == 0)
    	{
    		// For IDocs the message type is used as the RFC name when $rfcname is absent or empty.
    		functionName = (String)state.idc.getString("msgType");
    		if (functionName != null && functionName.length() != 0)
    		{
    			Log.log(7, 116, "$rfcname", "msgType", functionName);
    			// Writes the derived name back so later steps see the value actually used.
    			state.idc.put("$rfcname", functionName);
    		}
    	}
    	// Uses trim here, unlike the empty check above, so a name of only blanks is rejected even
    	// if it was taken from msgType.
    	if (functionName == null || functionName.trim().length() == 0)
            throw new SAPBasicException(
            		106,
            		WmSAPExceptionBundle.RFC_FUNCTION_NAME_IS_REQUIRED);
        
        super.executeRFC(state, functionName, queueName);
    }
}
