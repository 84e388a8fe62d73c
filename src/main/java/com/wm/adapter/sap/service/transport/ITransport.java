/*
 * Shared base for SAP transports, providing common inbound handling, transaction registration and
 * a lookup from transport name to instance. doInboundProcess reads $action and $tid, registers or
 * creates the transaction through initTransaction, and writes the id back into the pipeline. It
 * then dispatches action 1 to doExecute, which validates routing, stores the routing info and
 * notifies the routing listener. Action 4 goes to doConfirm, which invokes the service stored for
 * the transaction. Each step reports to a task monitor, and the outcome is recorded through
 * SAPTransactionManager. Subclasses supply names, option keys, service names, templates and
 * routing validation.
 */
package com.wm.adapter.sap.service.transport;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.listener.RoutingListener;
import com.wm.adapter.sap.monitor.IMonitor;
import com.wm.adapter.sap.monitor.TaskMonitor;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adapter.sap.util.SAPConfig;
import com.wm.adapter.sap.xtn.SAPTransactionManager;
import com.wm.adk.error.AdapterException;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;

import java.io.File;

/** 
 * Transport.
 */


public abstract class ITransport implements Constants {

    // ----------------- Transport Strings
    public static final String TRANSPORT_IS   = "IS";
    /**
     * These names are the strings getTransport matches exactly.
     */
    public static final String TRANSPORT_ALE  = "ALE";
    public static final String TRANSPORT_BAPI = "BAPI";
    public static final String TRANSPORT_RFC  = "RFC";
    public static final String TRANSPORT_XML  = "XML";

    // ----------------- Transport constants

    // Modes for BAPI
    public static final String[] TRANSPORT_BAPI_MODES = { "no\u00a0restrictions", "synchronous\u00a0only", "asynchronous\u00a0only" };

    // Dialect for XML
    public static final String[] TRANSPORT_XML_DIALECTS = { "SAP-XML", "bXML", "Values-XML", "Arbitrary\u00a0XML", "SOAP\u00a0XRFC" };

    /**
     * webMethods service for inbound processing.
     */
     protected void doInboundProcess(IData pipeline) throws ServiceException {
	
	IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
        // The request label uses the lowercased transport name, except that XML gets a fixed
        // placeholder.
        String requestName = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_TRANSPORTINBOUND,new String[] {getName().equalsIgnoreCase("XML")?"ShouldNeverGetDisplayed":getName().toLowerCase()});
        IMonitor monitor = TaskMonitor.getRequestMonitor(SAPAdapterUtil.getCurrentUser(), requestName);
        Throwable error = null;
             
        // Defaults are set before the try so the finally block can use them even when reading the
        // pipeline fails.
        int action = 1;
        String tid = null;
            
        try {

            monitor.startComponent("transport.inbound");

            action = idc.getInt("$action", 1);
            tid = idc.getString("$tid");
            // Returns null when no id was given and compatibility mode is off; that null is
            // written back and the state update below is skipped.
            tid = initTransaction(action, tid);

            // Fill the $tid back into the pipeline.
            idc.put("$tid", tid);

            // Any action other than 1 or 4 only registers the transaction.
            switch(action) {
                case 1: doExecute(tid, pipeline); break;
                case 4: doConfirm(tid, pipeline); break;
                default: break;
            }
        }
        catch (Exception e) {
            // Kept so the finally block can record the failure against the transaction state.
            error = e;
	    throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
        } finally {
            // Runs whether dispatch succeeded or failed, but only when a transaction id exists.
            if (tid != null) SAPTransactionManager.updateState(this, action, tid, error);
            idc.destroy();
	    monitor.endComponent("transport.inbound");
            monitor.endRequest(requestName);
        }
     }

    protected void doExecute(String tid, IData pipeline) throws Exception {

        String requestName = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_TRANSPORTINBOUND,new String[] {"execute"});
        IMonitor monitor = TaskMonitor.getRequestMonitor(SAPAdapterUtil.getCurrentUser(), requestName);
        
        // Determine the routing information.

	monitor.startComponent("transport.inbound.routingInfo");
	// No finally covers this part, so the component and request are closed here before the
	// exception is rethrown.
	try {
        	getRoutingInfo(pipeline);
	} catch(Exception e) {
		monitor.endComponent("transport.inbound.routingInfo");
		monitor.endRequest(requestName);
		throw e;
	}
	monitor.endComponent("transport.inbound.routingInfo");

        IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
        // These are read only after getRoutingInfo has validated them.
        String sender   = idc.getString("sender");
        String receiver = idc.getString("receiver");
        String msgType  = idc.getString("msgType");

        // Routing info is stored under the transaction id, which may be null when no transaction
        // was registered.
        SAPTransactionManager.setRoutingInfo(tid, sender, receiver, msgType);
        idc.destroy();

        Log.logXtn(2, 114, tid, getName());

	monitor.startComponent("transport.inbound.route");
        // Notify the routing listener about the data.
        try {
        	// The finally block closes the route component and the request on both success and
        	// failure.
        	RoutingListener.getInstance().runNotifications(pipeline);
	} catch (Exception e)
	{
		throw e;
	} finally 
	{
		monitor.endComponent("transport.inbound.route");
		monitor.endRequest(requestName);
	}
    }

    protected void doConfirm(String tid, IData pipeline) throws Exception {

        String requestName = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_TRANSPORTINBOUND,new String[] {"confirm"});
        IMonitor monitor = TaskMonitor.getRequestMonitor(SAPAdapterUtil.getCurrentUser(), requestName);

        // With an empty or null id no confirm is attempted and only the request is ended.
        if (tid != null && tid.length() > 0) {

            if (!SAPTransactionManager.exists(tid)) {
                Log.logXtn(37, 110, tid, tid);
                return;
            }

            IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
            // The parameters stored for the transaction are copied into the pipeline so the
            // confirm service receives them.
            SAPTransactionManager.getServiceParameters(tid, idc);
            idc.destroy();

            String svcName = SAPTransactionManager.getServiceName(tid);
            int state    = SAPTransactionManager.getState(tid);
            
            // Confirm runs only from state 2. Any other state, or a transaction with no service
            // name, is logged and skipped. A name starting with the marker prefix is logged and
            // not invoked.
            if (state != 2) {
                Log.logXtn(35, 110, tid, tid, "4");
                return;
            } else if (svcName == null) {
                Log.logXtn(36, 110, tid);
                return;
            } else if (svcName.startsWith("!#NoConfirmSvc#!")) {
                Log.logXtn(4, 115, tid);
            } else {
                Log.logXtn(4, 114, tid, getName(), svcName);
        monitor.startComponent("transport.inbound.confirm");
            Service.doInvoke(NSName.create(svcName), pipeline);
        monitor.endComponent("transport.inbound.confirm");
            }
        }
        monitor.endRequest(requestName);
    }

    /**
     * Return a transport specific name. E.g. "IS".
     */
    public abstract String getName();

    /** 
     * Retrun the required option keys.
     */
    public abstract String[] getOptionKeys();

    /**
     * Return the name of the template, if any.
     */
    public abstract String getTemplateFilename();

    /**
     * Return the name of the outbound service or <code>null</code> in case of transports
     * not supporting outbound processing (e.g. bXML). 
     */
    public abstract String getOutboundService();

    /**
     * Return the name of the inbound service.
     */
    public abstract String getInboundService();
    
    

    /**
     * Return the name of the confirm service or <code>null</code> in case of transports
     * not supporting confirm step (e.g. bXML). 
     */
    public abstract String getConfirmService();

    /**
     * Return the expansion template for ports.
     */
    public abstract String getDestinationTemplate();

    /**
     * String representation of this transport.
     */
    public String toString() {
        // For example, "com.wm.adapter.sap.service.transport.IS@1f" becomes "IS:InboundProcess".
        String className = super.toString();
        return className.substring (className.lastIndexOf('.') + 1, className.lastIndexOf('@')) + ":InboundProcess";
    }

    //------------------------------------------------------------------------------------------

    /**
     * Return the directory used for templates.
     */
    protected File getTemplateDir() { return new File(WMSAP_DIR_TEMPLATES); }

    /**
     * Initialize a new transaction - i.e. generates an id if none is given and compatibility
     * mode is on, then registers the transaction.
     */   
    protected String initTransaction(int action, String tid) throws AdapterException {

        // Without an id, one is generated only when watt.sap.compatibility is "yes" or "true",
        // ignoring case and surrounding spaces; otherwise no transaction is registered.
        if (tid == null || tid.length() == 0) {
            String compatibility = SAPConfig.getProperty("watt.sap.compatibility");
            if(compatibility != null && (compatibility.trim().equalsIgnoreCase("yes") || compatibility.trim().equalsIgnoreCase("true"))) {
            	tid = SAPAdapterUtil.createTransactionID();
            	Log.logXtn(33, 110, tid, tid);
            } else {
                return null;
            }
        }

        // Register the transaction.
        RoutingListener rl = RoutingListener.getInstance();
        // The routing listener's flags decide whether transaction status is logged and the message
        // body stored.
        boolean logTransactionStatus = rl.logTransactionStatus;
        boolean storeMsgBody = rl.storeMsgBody;
        try{
            SAPTransactionManager.initiateTransaction(this, action, tid, 
        		logTransactionStatus, storeMsgBody);
        }catch (SAPBasicException ex){
            // SAPBasicException is rethrown as an AdapterException to match this method's
            // signature.
            throw com.wm.adapter.sap.util.Error.createAdapterException(ex);
        }
        return tid;
    }


    /**
     * Determine the routing information (sender, receiver and msgType) from
     * the pipeline.
     */

    public abstract String getRoutingInfo(IData pipeline) throws Exception;
    
    /**
     * ALE, BAPI, RFC and XML must match exactly. IS also accepts "B2B Service" or "Service" in any
     * case. Null, empty or unknown names give null.
     */
    public static ITransport getTransport(String transportName) {
    	if (transportName != null && transportName.length() > 0) {
	    	if (transportName.equals("ALE"))       {
	    	    return ALE.getInstance();
	        }
	    	if (transportName.equals("BAPI"))      {
	    	    return BAPI.getInstance();
	        }
	    	if (transportName.equals("RFC"))       {
	    	    return RFC.getInstance();
	        }
	    	if (transportName.equals("XML"))       {
	    	    return XML.getInstance();
	        }
	    	if (transportName.equals("IS") || transportName.equalsIgnoreCase("B2B Service") || transportName.equalsIgnoreCase("Service")) {
	    	    return IS.getInstance();
                }
    	}
        return null;
    }
}
