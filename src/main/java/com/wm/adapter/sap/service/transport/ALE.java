package com.wm.adapter.sap.service.transport;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adk.error.AdapterException;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

public class ALE extends ITransport implements Constants {
	private static ALE _singleton = new ALE();

	private ALE() {
		super();
	}

	public static final ALE getInstance() {
		return _singleton;
	}

	/**
	 * Fills in sender, receiver and msgType from the IDoc list without running the user exits.
	 */
	public static final void getRoutingInfo_Default(IData pipeline) throws ServiceException {
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
		getDefaultRoutingInfo(idc);
		idc.destroy();
	}

	public static final void inboundProcess(IData pipeline) throws ServiceException {
		_singleton.doInboundProcess(pipeline);
	}

	public String getName() { return "ALE"; }
	public String[] getOptionKeys() { return new String[]{"serverName"}; }
	public String getTemplateFilename() { return "ale_transport.html"; }
	public String getOutboundService() { return "pub.sap.transport.ALE:OutboundProcess"; }
	public String getInboundService() { return "pub.sap.transport.ALE:InboundProcess"; }
	public String getConfirmService() { return "pub.sap.client:confirmTID"; }
	public String getDestinationTemplate() { return "%value serverName%"; }

	/**
	 * Sets the routing information for the IDoc list in the pipeline.
	 *
	 * Operation:
	 * <ol>
	 * <li> Get receiver Partner Number, Sender Partner Number, and Message Type
	 * info from the IDocList.
	 * <li> Invoke the ALE user exit services.
	 * </ol>
	 *
	 * @param pipeline Contains the ALE transaction parameters.
	 * @return always null.
	 * @throws Exception ALE Routing failed.
	 */
	public String getRoutingInfo(IData pipeline) throws Exception {
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
		getDefaultRoutingInfo(idc);
		idc.destroy();
		// invoke the user exit service
		SAPAdapterUtil.invokeALEUserExitServices(pipeline, true);
		return null;
	}

	/**
	 * An empty or missing TID is replaced with a newly created one, and the new ID is logged
	 * before the base class sets up the transaction.
	 */
	protected String initTransaction(int action, String tid) throws AdapterException {
		if (tid == null || tid.length() == 0) {
			tid = SAPAdapterUtil.createTransactionID();
			Log.logXtn(33, 110, tid, tid);
		}
		return super.initTransaction(action, tid);
	}

	/**
	 * Sets up the Routing Info for the IDoc List in the pipeline.
	 *
	 * Operation:
	 *  <li> Get the document list and get the first element.
	 *  <li> If no documents exist, then set the info fields to Unknown and log a warning.
	 *  <li> Otherwise, set the info fields to the IDoc values.
	 * @param idc pipeline cursor; receives sender, receiver and msgType
	 * and holds the iDocList.
	 */
	private static void getDefaultRoutingInfo(IDataPipelineCursor idc) throws ServiceException {
		// The pipeline is converted first so that "iDocList" holds an IDocDocumentList when it is
		// read below.
		SAPAdapterUtil.convertPipelineToIDoc(idc);

		// get the iDocList in binary form (i.e. idoc doc's) for this ALE message
		IDocDocumentList idocList = (IDocDocumentList)idc.get("iDocList");

		// if no list is found, throw an exception
		if (idocList == null) {
			throw com.wm.adapter.sap.util.Error.createAdapterServiceException(108,
			                 WmSAPExceptionBundle.IDOCS_MISSING_IDOC_TABLES,
			                                  "iDocList");
		}

		// if list is empty, set to unknowns
		if (idocList.getNumDocuments() < 1) {
			idc.put("sender", "Unknown");
			idc.put("receiver", "Unknown");
			idc.put("msgType", "Unknown");
			// log a warning
			Log.log(12, 108);
			return;
		}

		// otherwise compute the routing info using just the first idoc
		IDocDocument idoc = idocList.first();

		// get the routing info from the ALE/IDocs
		idc.put("sender",   idoc.getSenderPartnerNumber());
		idc.put("receiver", idoc.getRecipientPartnerNumber());
		idc.put("msgType",  idoc.getMessageType());
	}
}
