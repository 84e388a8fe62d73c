/*
 * Commits pending SAP work by calling BAPI_TRANSACTION_COMMIT and reports the outcome in the
 * pipeline. The constructor adds an optional wait field to the base client request signature. Init
 * names the request for monitoring. Process copies the login fields and a normalised WAIT flag
 * into a parameter set, invokes the function, and writes back the wait value, the RETURN structure
 * and any parsed ABAP error.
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

import java.util.ArrayList;
import java.util.Arrays;

public class BAPICommit extends PublicClientService implements Constants 
{
    private static final long serialVersionUID = -5821389060773046738L;

    public BAPICommit() 
    {
		ArrayList tmpNamesList, tmpTypesList, tmpRequiredList;
		//build request signature
		tmpNamesList = new ArrayList(Arrays.asList(ResourceDomainPub.Metadata.baseClientRequest[0]));
		tmpTypesList = new ArrayList(Arrays.asList(ResourceDomainPub.Metadata.baseClientRequest[1]));
		tmpRequiredList = new ArrayList(Arrays.asList(ResourceDomainPub.Metadata.baseClientRequest[2]));
		
		// Insert wait parameter (w/ index=5) into request signature 
		tmpNamesList.add(5, "wait");
		// Name, type and required lists are parallel, so index 5 is used in all three; add throws
		// if the base signature has fewer than five entries.
		tmpTypesList.add(5, "java.lang.String");
		tmpRequiredList.add(5, "false");
		
		((ResourceDomainPub)template).requestSignature = new String[][] {
		    (String[]) tmpNamesList.toArray(new String[tmpNamesList.size()]),
		    (String[]) tmpTypesList.toArray(new String[tmpTypesList.size()]),
		    (String[]) tmpRequiredList.toArray(new String[tmpRequiredList.size()])};

        //reply signature
        ((ResourceDomainPub)template).replySignature = ResourceDomainPub.Metadata.bapiReturn;
    }
    	
    protected void init(ASState state) throws Exception 
    {	
    	state.requestName = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_BAPICOMMIT, 
    	        												new String[] { state.sapConn.getSAPSystem().getAlias() });
    }
    
	protected void process(ASState state) throws Exception 
	{            
        IDataPipelineCursor idc = state.idc;
        String rfcName = "BAPI_TRANSACTION_COMMIT";
	
        Values commitParams = new Values();

		commitParams.put( "$rfcname", rfcName );        // remote function call
		commitParams.put( "serverName", idc.get("serverName") );
        commitParams.put( "$client", idc.get( "$client" ) );
        commitParams.put( "$user", idc.get( "$user" ) );
        commitParams.put( "$pass", idc.get( "$pass" ) );
        commitParams.put( "$language", idc.get( "$language" ) );

        // The flag is looked up as wait, Wait, then WAIT, and the first non-null one wins.
        String wait = idc.getString("wait");
        if(wait == null) wait = idc.getString("Wait");
        if(wait == null) wait = idc.getString("WAIT");
        
        // "true" or "X" become "X", and any other value, such as "false", becomes a blank; with no
        // flag at all, WAIT is left out of the call.
        if (wait != null)
        	commitParams.put( "WAIT", wait.equals("true") || wait.equals("X") ? "X" : " " );	
        
        try 
        {
            state.sapConn.invoke( rfcName, commitParams, null );
        } 
        catch( Exception e ) 
        {
            idc.destroy();
            throw new SAPBasicException( 106, 
                                         WmSAPExceptionBundle.RFC_EXCEPTION,
                                         e );
        }
        
        idc.remove("WAIT");
        idc.remove("Wait");
        
        // After the call, wait is the only spelling left in the pipeline. It holds the caller's
        // raw value, or a blank when none was given.
        idc.put("wait", wait != null ? wait : " ");        

		// analyze the return parameter for an error
		Object bapiret = commitParams.get("RETURN");
		// RETURN is read back from the same Values passed to invoke. A parsed exception is exposed
		// as $abapexception, while Return is always set, possibly to null.
		if (bapiret != null)
		{
		    Object parsedReturn = BAPIException.parseBAPIReturn(bapiret, "BAPIRET2");
		    if (parsedReturn instanceof Exception) 
		    	idc.put("$abapexception", parsedReturn);
		}
		idc.put("Return", bapiret);
	}
}
