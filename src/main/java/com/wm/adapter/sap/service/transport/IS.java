/*
 * Carries SAP transport traffic through Integration Server services. Inbound calls go to the
 * shared singleton's inherited inbound handling. Outbound calls read a target folder, service,
 * optional server alias and value scope from a transportParams record. They then either invoke
 * that service locally or hand the request to a remote invoke on the alias. Action 1 sends the
 * data record, or the whole pipeline when none is given, while action 4 sends only the action and
 * transaction id for a confirm step. Routing info only checks that sender, receiver and msgType
 * are present.
 */
package com.wm.adapter.sap.service.transport;

import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;

/** 
 * IS Transport.
 */

public class IS extends ITransport {

    /**
     * Only instance; the private constructor keeps it so, and both getInstance and inboundProcess
     * use it.
     */
    private static IS _singleton = new IS();

    private IS() { }

    public static final IS getInstance() {
        return _singleton;
    }

    /**
     * webMethods service for inbound processing (instance accessor).
     */
    public static final void inboundProcess(IData pipeline) throws ServiceException {
    	// A static service entry has no instance, so it delegates to the singleton, which makes
    	// getName and getRoutingInfo resolve to the IS versions during inbound handling.
    	_singleton.doInboundProcess(pipeline);
    }

    /**
     * webMethods service for outbound processing.
     */
    public static final void outboundProcess(IData pipeline) throws ServiceException {

        IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

        // A missing $action defaults to 1, the execute path; 4 selects the confirm path in the
        // switches below.
        int action = idc.getInt("$action", 1);
        String tid = idc.getString("$tid");

        IData transportParams = idc.getIData("transportParams");
        IData data = idc.getIData("data");
	
	if (transportParams == null) {
            idc.destroy();
            throw com.wm.adapter.sap.util.Error.createBasicException(114, WmSAPExceptionBundle.TRANSPORT_MISSING_REQUIRED_PARAMETER, "transportParams");
        }
            
        IDataPipelineCursor tpCursor = new IDataPipelineCursor(transportParams.getCursor());

	// The keys match getOptionKeys; when folderName or serviceName is empty, the servicePath and
	// service keys used by the destination template are tried instead.
	String folderName   = tpCursor.getString("folderName");
	String serviceName  = tpCursor.getString("serviceName");
        String serverAlias  = tpCursor.getString("serverAlias");
        String valueScope   = tpCursor.getString("valueScope");
        
        if (folderName == null || folderName.length() == 0) {
		folderName  = tpCursor.getString("servicePath");
	}

	if (serviceName == null || serviceName.length() == 0 ) {        
                serviceName = tpCursor.getString("service");
	}

        // Both names are already read, so the transportParams cursor is released before validation
        // can throw.
        tpCursor.destroy();
	
	if (folderName == null || folderName.length() == 0) {
            idc.destroy();
            throw com.wm.adapter.sap.util.Error.createBasicException(114, WmSAPExceptionBundle.TRANSPORT_MISSING_REQUIRED_PARAMETER, "folderName");
        }

        if (serviceName == null || serviceName.length() == 0) {
            idc.destroy();
            throw com.wm.adapter.sap.util.Error.createBasicException(114, WmSAPExceptionBundle.TRANSPORT_MISSING_REQUIRED_PARAMETER, "serviceName");
        }

        // For example, folder "a.b" and service "c" give "a.b:c", which is used as the remote
        // $service and in logging.
        String fullName = folderName + ":" + serviceName;

        // Without a data record the whole pipeline goes to the target; otherwise $action and $tid
        // are copied into data so the target still sees them.
        if (data == null) {
            data = pipeline;
        } else {
            IDataPipelineCursor dataCursor = new IDataPipelineCursor(data.getCursor());
            dataCursor.insertAfter("$action", action);
            dataCursor.insertAfter("$tid", tid);
            dataCursor.destroy();
        }

        try {
            // An empty alias or "(local)" means the target runs on this server.
            if (serverAlias != null && serverAlias.length() != 0 && !serverAlias.equals("(local)")) {

                IDataPipelineCursor dataCursor = null;

                switch (action) {
                    case 4:
                        if (tid == null || tid.length() == 0) {
                            idc.destroy();
                            throw com.wm.adapter.sap.util.Error.createBasicException(114, WmSAPExceptionBundle.TRANSPORT_MISSING_REQUIRED_PARAMETER, "$tid");
                        }

                        // A remote confirm builds a fresh record that calls the same service
                        // getConfirmService names on the alias, passing transportParams along.
                        data = IDataFactory.create();
                        dataCursor = new IDataPipelineCursor(data.getCursor());
                        dataCursor.insertAfter("$alias", serverAlias);
                        dataCursor.insertAfter("$service", "pub.sap.transport.IS:OutboundProcess");
                        dataCursor.insertAfter("$scope", valueScope);
                        dataCursor.insertAfter("$action", action);
                        dataCursor.insertAfter("$tid", tid);
                        dataCursor.insertAfter("transportParams", transportParams);
                        break;

                    case 1:

                        // Execute adds the routing entries to the existing data record (or
                        // pipeline) instead of a copy.
                        dataCursor = new IDataPipelineCursor(data.getCursor());
                        dataCursor.insertAfter("$alias", serverAlias);
                        dataCursor.insertAfter("$service", fullName);
                        dataCursor.insertAfter("$scope", valueScope);
                        break;
                }

                // Access checking is turned on for the current invoke state, when there is one,
                // before the call.
                InvokeState is = InvokeState.getCurrentState();
                if (is != null) is.setCheckAccess(true);
                dataCursor.destroy();

                Log.log(9, 114, fullName, serverAlias);
                // The $alias, $service and $scope entries set above tell the remote invoke where
                // and what to call; its results are then copied back into the caller's pipeline.
                Service.doInvoke(NSName.create("wm.server.remote:invoke"), data);
                idc.copyFrom(data);

            } else {

                // Refuses a local call to this transport's own inbound service, which would route
                // the request back into inbound handling.
                if (serviceName.equals("InboundProcess") && folderName.equals("pub.sap.transport.IS")) {
                    idc.destroy();
                    throw com.wm.adapter.sap.util.Error.createBasicException(114, WmSAPExceptionBundle.TRANSPORT_IS_LOCAL_INVOKE_ERROR, "pub.sap.transport.ISInboundProcess");
                }

                switch (action) {
                    case 4:
                        if (tid == null || tid.length() == 0) {
                            idc.destroy();
                            throw com.wm.adapter.sap.util.Error.createBasicException(114, WmSAPExceptionBundle.TRANSPORT_MISSING_REQUIRED_PARAMETER, "$tid");
                        }

                        // A local confirm passes the target only $action and $tid, not the
                        // caller's data.
                        data = IDataFactory.create();
                        IDataPipelineCursor dataCursor = new IDataPipelineCursor(data.getCursor());
                        dataCursor.insertAfter("$action", action);
                        dataCursor.insertAfter("$tid", tid);
                        dataCursor.destroy();
                        break;
                }

                InvokeState is = InvokeState.getCurrentState();
                if (is != null) is.setCheckAccess(true);

                Log.log(8, 114, fullName);
                // Unlike the remote branch, nothing is copied back through idc here.
                Service.doInvoke(folderName, serviceName, data);
            }
        }
        catch (com.wm.app.b2b.server.ServiceException e) {
            // When the ServiceException wraps another error, that inner error is converted, so
            // callers see the cause rather than the wrapper.
            Throwable t = e.getWrappedException();
            if (t != null) throw com.wm.adapter.sap.util.Error.convertToServiceException(t);
            else throw e;
        }
        catch (Exception e) {
            throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
        }
        finally {
            idc.destroy();
        }
    }

    public String getName() { return TRANSPORT_IS; }

    public String[] getOptionKeys() {
        // Names of the transportParams entries this transport reads.
        return new String[] { "serverAlias", "folderName", "serviceName", "valueScope" };
    }

    public String getTemplateFilename() { return "is_transport.html"; }

    public String getOutboundService() { return null; }

    public String getInboundService() { return "pub.sap.transport.IS:InboundProcess"; }
    
    public String getConfirmService() { return "pub.sap.transport.IS:OutboundProcess"; }

	public String getDestinationTemplate() {
		// Uses the servicePath and service key names, which outboundProcess also accepts as
		// fallbacks.
		return "%value servicePath%:%value service% on %value serverAlias%";
	}

    /**
     * Determine the routing info for this transport.
     */
    public String getRoutingInfo(IData pipeline) throws Exception {
        // Only validates the three keys and returns null; doExecute reads them from the pipeline
        // itself afterwards.
        IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

        String sender  = idc.getString("sender");
        String receiver = idc.getString("receiver");
        String msgType  = idc.getString("msgType");

        if (sender == null) {
            idc.destroy();
            throw com.wm.adapter.sap.util.Error.createAdapterServiceException(111, WmSAPExceptionBundle.ROUTING_MISSING_REQUIRED_PARAMETER, "sender");
        }

        if (receiver == null) {
            idc.destroy();
            throw com.wm.adapter.sap.util.Error.createAdapterServiceException(111, WmSAPExceptionBundle.ROUTING_MISSING_REQUIRED_PARAMETER, "receiver");
        }

        if (msgType == null) {
            idc.destroy();
            throw com.wm.adapter.sap.util.Error.createAdapterServiceException(111, WmSAPExceptionBundle.ROUTING_MISSING_REQUIRED_PARAMETER, "msgType");
        }

        idc.destroy();

        return null;
    }
}
