/*
 * Matches incoming routing messages by sender, receiver and message type, then prepares the
 * transaction to run through a named transport. supports compares the three configured match
 * properties with the pipeline's "sender", "receiver" and "msgType" strings. init records routing
 * info with SAPTransactionManager and puts the configured transport parameters into the pipeline
 * as "transportParams". It then either replaces the service name with the transport's outbound
 * service or falls back to the parent's setup. process hides "serverName" from the pipeline for
 * ALE, RFC and BAPI transports while the parent processes, then puts it back.
 */
package com.wm.adapter.sap.lino;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.metadata.ResourceDomainRouting;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.service.transport.ITransport;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adapter.sap.xtn.SAPTransactionManager;
import com.wm.adk.notification.NotificationResults;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

import javax.resource.ResourceException;

/**
 * Concrete lightweight listener node (lino) synchronous routing notification handler. It matches incoming messages
 * by sender, receiver and message type and forwards them through the configured transport.
 *
 */
public class SyncRoutingHandler extends BasicSyncListenerNotification implements Constants {
    /**
     * Match property for the pipeline's "sender" value; "*" accepts any sender, and null makes
     * supports reject every message.
     */
    private String _sender;

    private String _receiver;

    private String _msgType;

    /**
     * Transport name given to ITransport.getTransport in init and compared with "ALE", "RFC" and
     * "BAPI" in process.
     */
    private String _transport;

    /**
     * Parallel to _transportParamValues: init and fetchTransportValue read the value at the same
     * index as each name, so both arrays must be set before init runs.
     */
    private String[] _transportParamNames;

    private String[] _transportParamValues;

    private String[] _requestNames;

    private String[] _requestTypes;

    private String[] _requestSignature; //NYI

    /* --------------------------------------------------------------------------------------------*/

    /**
     * @param value the new value for _sender
     */
    public void setSender(String value) {
        this._sender = value;
    }

    /**
     * @param value the new value for _receiver
     */
    public void setReceiver(String value) {
        this._receiver = value;
    }

    public void setMsgType(String value) {
        this._msgType = value;
    }

    public void setTransport(String value) {
        this._transport = value;
    }

    public void setTransportParamNames(String[] value) {
        this._transportParamNames = value;
    }

    public void setTransportParamValues(String[] value) {
        this._transportParamValues = value;
    }

    /**
     * @param value the new value for _requestNames
     */
    public void setRequestNames(String[] value) {
        this._requestNames = value;
    }

    /**
     * @param value the new value for _requestTypes
     */
    public void setRequestTypes(String[] value) {
        this._requestTypes = value;
    }

    /**
     * @param value the new value for _requestSignature
     */
    public void setRequestSignature(String[] value) {
        this._requestSignature = value;
    }

    /**
     * @param value the new value for monitorIDocs
     */
    public void setMonitorIDocs(String value) {
        this.monitorIDocs = SAPAdapterUtil.onOff(value);
    }

    /**
     * @param value the new value for forwardConfirmEvent
     */
    public void setForwardConfirmEvent(String value) {
        this.forwardConfirmEvent = SAPAdapterUtil.onOff(value);
    }
    
    /**
     * @return The specified transport
     */
    public String getTransport() { return this._transport; }
    
    /*
     * ctor
     */
    public SyncRoutingHandler() {
        super();

        this.template = new ResourceDomainRouting();
    }

    /**
     * {@inheritDoc}
     */
    public boolean supports(Object data) throws ResourceException {
        // An unset match property logs the node's settings and rejects the message instead of
        // treating it as a wildcard.
        if (_sender == null || _receiver == null || _msgType == null) {
            Log.log(17, 115, new String[]{
                    nodeName(), _sender, _receiver, _msgType
            });
            return false;
        }

        IDataPipelineCursor idc = new IDataPipelineCursor(((IData) data).getCursor());

        String sender = idc.getString("sender");
        String receiver = idc.getString("receiver");
        String msgType = idc.getString("msgType");
        idc.destroy();

        // A message missing any of the three values is rejected even when the configured property
        // is "*".
        if (sender == null || receiver == null || msgType == null) {
            Log.log(16, 115, nodeName());
            return false;
        }

        // "*" must match exactly, but other values compare case-insensitively: a configured sender
        // "SYS1" accepts a message sender "sys1".
        if (!_sender.equals("*") && !sender.equalsIgnoreCase(_sender)) { return false; }
        if (!_receiver.equals("*") && !receiver.equalsIgnoreCase(_receiver)) { return false; }
        if (!_msgType.equals("*") && !msgType.equalsIgnoreCase(_msgType)) { return false; }

        return true; // everything matches!
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void init(String tid, IDataPipelineCursor idc) throws Exception {
        SAPTransactionManager.setRoutingInfo(tid, _sender, _receiver, _msgType);

        Log.logXtn(3, 115, tid, new String[]{
                _sender, _receiver, _msgType, nodeName()
        });

        // Example: names {"host","port"} with values {"h1","80"} yield host=h1 and port=80.
        Values transportParams = new Values(_transportParamNames.length);
        for (int i = 0; i < _transportParamNames.length; ++i) {
            transportParams.put(_transportParamNames[i], _transportParamValues[i]);
        }

        // Make the transport parameters available in the pipeline
        idc.insertAfter("transportParams", transportParams);
        idc.destroy();

        // A transport with an outbound service overrides the service of this transaction;
        // otherwise the default setup of the parent runs.
        ITransport transportInstance = ITransport.getTransport(_transport);
        if (transportInstance == null) { throw new SAPBasicException(111, WmSAPExceptionBundle.ROUTING_UNKNOWN_TRANSPORT, _transport); }
        String outboundServiceName = transportInstance.getOutboundService();
        // With an outbound service the parent's init is skipped, so its default setup does not run
        // for this transaction.
        if (outboundServiceName != null) {
            // Override the service name
            super._serviceName = NSName.create(outboundServiceName);

            // When confirm events are forwarded, the transport's confirm service is registered as
            // a synchronous service with the transport parameters. If there is no confirm service,
            // nothing is registered.
            if (this.forwardConfirmEvent) {
                if (transportInstance == null) { throw new SAPBasicException(111, WmSAPExceptionBundle.ROUTING_UNKNOWN_TRANSPORT, _transport); }

                String confirmService = transportInstance.getConfirmService();

                if (confirmService != null) {
                    NSName nsname = NSName.create(confirmService);
                    SAPTransactionManager.setServiceName(tid, nsname.getFullName());
                    SAPTransactionManager.setAsync(tid, false);
                    SAPTransactionManager.setServiceParameters(tid, transportParams);
                }
            } else {
                // Without confirm forwarding, a fixed marker name is stored in place of a real
                // service name.
                SAPTransactionManager.setServiceName(tid, "!#NoConfirmSvc#!");
            }
        } else {
            super.init(tid, idc);
        }
    }

    @Override
    protected NotificationResults process(String tid, IData pipeline) throws Exception {
        // For SAP transports the server name is removed during processing and restored afterwards.
        IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

        String serverName = idc.getTrimmedString("serverName");
        // The transport comparison is case-sensitive. For any other transport, or when no
        // serverName is present, serverName becomes null so the finally block restores nothing.
        if (serverName == null || _transport == null || !(_transport.equals("ALE") || _transport.equals("RFC") || _transport.equals("BAPI"))) {
            serverName = null;
        } else {
            idc.delete();
        }

        NotificationResults nr = null;
        try {
            nr = super.process(tid, pipeline);
        } catch (Exception ex) {
            throw ex;
        } finally {
            // Restoring in finally puts serverName back even when the parent's processing throws;
            // the restored value is the trimmed one.
            if (serverName != null) {
                idc.put("serverName", serverName);
            }
            idc.destroy();
        }
        return nr;
    }

    /**
     * Returns the value of the first name that matches case-insensitively, or null when none
     * matches.
     */
    public String fetchTransportValue(String transportParamName) {
        for (int i = 0; i < _transportParamNames.length; ++i) {
            if (transportParamName.equalsIgnoreCase(_transportParamNames[i])) { return _transportParamValues[i]; }
        }

        return null;
    }
} //end class
