package com.wm.adapter.sap.service.transport;

import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.util.Values;

public class BAPI extends ITransport {
	public static final String DEFAULT_MODE =
	                           TRANSPORT_BAPI_MODES[0];
	public static final String SYNC_MODE    =
	                           TRANSPORT_BAPI_MODES[1];
	public static final String ASYNC_MODE   =
	                           TRANSPORT_BAPI_MODES[2];

	private static BAPI _singleton = new BAPI();

	private BAPI() {
		super();
	}

	public static final BAPI getInstance() {
		return _singleton;
	}

	public static final void inboundProcess(IData pipeline) throws ServiceException {
		_singleton.doInboundProcess(pipeline);
	}

	public String getName() { return "BAPI"; }
	public String[] getOptionKeys() { return new String[]{"serverName", "mode"}; }
	public String getTemplateFilename() { return "bapi_transport.html"; }
	public String getOutboundService() { return "pub.sap.transport.BAPI:OutboundProcess"; }
	public String getInboundService() { return "pub.sap.transport.BAPI:InboundProcess"; }
	public String getConfirmService() { return "pub.sap.client:confirmTID"; }
	public String getDestinationTemplate() { return "%value serverName%"; }

	/**
	 * Sets the routing information for the provided BAPI Transaction.
	 *
	 * Operation:
	 * <ol>
	 * <li> Get the sbcHeader and find the sender and receiver fields in there.
	 * <li> Build the message type from the business object and BAPI names.
	 * </ol>
	 *
	 * Exceptions:
	 * <li> MISSING SBCHEADER
	 * <li> MISSING SBCHEADER SENDER FIELD
	 * <li> MISSING SBCHEADER RECEIVER FIELD
	 *
	 * @param pipeline Contains BAPI transaction parameters.
	 * @return always null.
	 * @throws Exception BAPI Routing failed.
	 */
	 public String getRoutingInfo(IData pipeline) throws Exception {
		 IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
		 String msgType;
		// get the sbcHeader and business object
		Values sbcHeader = idc.getValues("sbcHeader");
		String boName    = idc.getString("objectName");
		String bapiName  = idc.getString("bapiName");

		// Fall back to the $-prefixed parameters and put them at the same
		// level as bapiName.
		if (sbcHeader == null) {
			sbcHeader = idc.getValues("$sbcHeader");
			idc.put("sbcHeader", sbcHeader);
		}
		if (boName == null) {
			boName = idc.getString("$object");
			idc.put("objectName", boName);
		}
		if (bapiName == null) {
			bapiName = idc.getString("$bapi");
			idc.put("bapiName", bapiName);
		}

		// check for missing info in sbcHeader
		if (sbcHeader == null) {
			throw
				com.wm.adapter.sap.util.Error.createAdapterServiceException(
				                               111,
				                               WmSAPExceptionBundle.ROUTING_MISSING_SBCHEADER);
		}

		 // get the send/receive fields
		String sender   = sbcHeader.getString("sender");
		String receiver = sbcHeader.getString("receiver");

		if (sender == null) {
			throw
				com.wm.adapter.sap.util.Error.createAdapterServiceException(
				                               111,
				                               WmSAPExceptionBundle.ROUTING_MISSING_SBCHEADER_FIELD_SENDER);
		}
		if (receiver == null) {
			throw
				com.wm.adapter.sap.util.Error.createAdapterServiceException(
				                               111,
				                               WmSAPExceptionBundle.ROUTING_MISSING_SBCHEADER_FIELD_RECEIVER);
		}

		// merge the object and method together into the msg type
		if ((bapiName == null || bapiName.length() == 0) && (boName == null || boName.length() == 0)) {
			msgType = "Unknown";
		}
		else {
			msgType = boName + '.' + bapiName;
		}

		// add routing info to pipeline
		idc.put("sender",   sender);
		idc.put("receiver", receiver);
		idc.put("msgType",  msgType);
		// This cursor is not destroyed when one of the throws above is taken.
		idc.destroy();

		return null;
	 }
}
