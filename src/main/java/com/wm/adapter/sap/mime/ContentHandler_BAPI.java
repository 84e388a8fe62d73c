package com.wm.adapter.sap.mime;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.bapi.BAPICoder;
import com.wm.adapter.sap.monitor.IMonitor;
import com.wm.adapter.sap.monitor.TaskMonitor;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.rfc.RFCCoder;
import com.wm.app.b2b.server.ContentHandler;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ProtocolInfoIf;
import com.wm.net.HttpHeader;
import com.wm.util.Values;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ContentHandler for BAPI XML.
 * 
 * This class decodes and encodes BAPI XML data. It handles the
 * content type "application/x-sap.busdoc" which indicates that the
 * XML data contains data in the form of BAPI XML.
 */
public class ContentHandler_BAPI implements ContentHandler, Constants {

    /* Coder */
	private BAPICoder coder = null;
	
	/* RFC Name */
	private String rfcname = null;
	
	/** A Monitor To Track This Request. */
	private IMonitor monitor;
	
	/** User Name For Thread Instance Monitoring. */
	private String userName = null;
	
	/** Request Name For Thread Instance Monitoring. */
	private String requestName;
    
    ///////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Create a BAPI ContentHandler
     */
    public ContentHandler_BAPI() {
    	coder = new BAPICoder();
    	requestName = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_CONTENTHANDLER_BXML);
    }

    ///////////////////////////////////////////////////////////////////////////
    // ContentHandler implementation
    ///////////////////////////////////////////////////////////////////////////

    public Values getInputValues(InputStream is, InvokeState state)
    	throws IOException
    {
    	// Requests without a user are monitored under "Default".
    	userName = state.getUser() != null ? state.getUser().getName() : "Default"; //$NON-NLS-1$
		monitor = TaskMonitor.getRequestMonitor(userName, requestName);
		monitor.startComponent("contentHandler.bXML"); //$NON-NLS-1$

		monitor.startComponent("contentHandler.decode"); //$NON-NLS-1$
    	Values tmp = coder.decode(is);
		monitor.endComponent("contentHandler.decode"); //$NON-NLS-1$
    

		// The RFC name found in the request decides how the reply is encoded in putOutputValues.
		rfcname = tmp.getString("$rfcname"); //$NON-NLS-1$
    	return tmp;  	
    }

    public void putOutputValues(OutputStream os, Values out, InvokeState state)
    	throws IOException
    {
    	// Covers a putOutputValues call with no prior getInputValues on this instance, so
    	// monitoring still has a user and monitor.
    	if (userName == null) {
	    	userName = state.getUser() != null ? state.getUser().getName() : "Default"; //$NON-NLS-1$
    	}
    	if (monitor == null) {
	    	monitor = TaskMonitor.getRequestMonitor(userName, requestName);
    	}
		monitor.startComponent("contentHandler.encode"); //$NON-NLS-1$
    	// Requests that carried an RFC name are answered in RFC format; the name is copied into
    	// the output only when it is absent or null there.
    	if (rfcname != null)
    	{
    		if ((!out.containsKey("$rfcname")) || (out.getString("$rfcname") == null)) { //$NON-NLS-1$ //$NON-NLS-2$
	    		out.put("$rfcname", rfcname); // insert rfcname for the rfc coder if not already present //$NON-NLS-1$
    		}
    		new RFCCoder(true).encode(os, out);
    	}
    	else
    		coder.encode(os, out);
		monitor.endComponent("contentHandler.encode"); //$NON-NLS-1$
    	// The coder is dropped after the reply, so an instance handles one request/response pair;
    	// a second putOutputValues without an RFC name would fail.
    	coder = null;
		monitor.endComponent("contentHandler.bXML"); //$NON-NLS-1$
		monitor.endRequest(requestName);
	    // set the response header content-type field to application/x-sap.busdoc
		setContentType(state);
    }
    
    public String getContentType() {
    	return "application/x-sap.busdoc"; //$NON-NLS-1$
    }
    
    //////////////////////////////////////////////////////
    // protected methods
    //////////////////////////////////////////////////////
    
	protected void setContentType(InvokeState state) {
		// Only set when the protocol exposes a response header, as over HTTP; other transports are
		// left untouched.
		ProtocolInfoIf httpstate = state.getProtocolInfoIf();
		if (httpstate != null)
		{
			HttpHeader hh = (HttpHeader)httpstate.getProtocolProperty("Res_Header"); //$NON-NLS-1$
			if (hh != null) {hh.setField ("Content-Type", "application/x-sap.busdoc");} //$NON-NLS-1$ //$NON-NLS-2$
		}
	}    
    
}
