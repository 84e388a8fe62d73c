package com.wm.adapter.sap.service.transport;

import com.sap.conn.jco.server.JCoServerContext;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.listener.ListenerThread;
import com.wm.adapter.sap.listener.RoutingListener;
import com.wm.adapter.sap.monitor.IMonitor;
import com.wm.adapter.sap.monitor.TaskMonitor;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adapter.sap.xtn.SAPTransactionManager;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.util.Table;
import com.wm.util.Values;

public class RFC extends ITransport
{
	/**
	 * The single shared instance, used by the static inboundProcess entry point.
	 */
	private static RFC _singleton = new RFC();

	private RFC()
	{
	}

	public static final RFC getInstance()
	{
		return _singleton;
	}

	public static final void inboundProcess(IData pipeline) throws ServiceException
	{
		_singleton.doInboundProcess(pipeline);
	}

	/*
	* This method will be in charge of actually executing the proper inbound transaction based
	* on the routing information we get from the incoming XML document.  Specifically, this
	* method should be overriden to perform dynamic routing.  If this method was not overriden,
	* the routing information from the incoming document will be ignored and the notification
	* system will kick in to route the document.
	*
	* If the routing information is accessible, you should find information about the transaction
	* being executed, or the module and function that was being executed in the case of an RFC.
	* You should not perform additional lookups.  If you do, it may very well screw the main
	* inbound process.
	*/
	@Override
	protected void doExecute(String tid, IData pipeline) throws Exception
	{
		String routingInfo;
		NSName transportOutboundSvc;

		String requestName = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_TRANSPORTINBOUND, new String[] { "execute" });
		IMonitor monitor = TaskMonitor.getRequestMonitor(SAPAdapterUtil.getCurrentUser(), requestName);

		// A non-null result means the header names a transport but no receiver, so this request is
		// invoked directly on that transport. A null result means the pipeline's sender, receiver
		// and msgType have already been filled in for notification routing.
		routingInfo = getRoutingInfo(pipeline);
		if (routingInfo == null)
		{
			// No header info, just notify and continue
			Log.logXtn(2, 114, tid, getName());
			monitor.startComponent("transport.inbound.route");
			RoutingListener.getInstance().runNotifications(pipeline);
			monitor.endComponent("transport.inbound.route");
		}
		else
		{
			// We have header info for routing, so do a direct invoke.
			transportOutboundSvc = getTransportServiceFromHeader(routingInfo, pipeline);
			// Must run after getTransportServiceFromHeader, because it reads the transportParams
			// that call writes into the pipeline.
			saveConfirmService(tid, pipeline, routingInfo);

			Log.logXtn(3, 114, tid, getName(), transportOutboundSvc.getFullName());
			monitor.startComponent("transport.inbound.directInvoke");
			Service.doInvoke(transportOutboundSvc, pipeline);
			monitor.endComponent("transport.inbound.directInvoke");
		}

		// Reached only when routing finishes without throwing.
		monitor.endRequest(requestName);
	}

	/**
	 * Returns the transaction type.
	 *
	 * @return		The string is returned as "RFC".
	 */
	@Override
	public String getName()
	{
		return "RFC";
	}

	/**
	 * Returns the list of the options this transport requires.
	 *
	 * @return		The array is returned as { "serverName" }.
	 */
	@Override
	public String[] getOptionKeys()
	{
		// These keys decide which sbcHeader entries are copied into transportParams when a
		// document is routed to this transport.
		return new String[] { "serverName" };
	}

	/**
	 * Returns the transport's template file.
	 *
	 * @return		The string is returned as "rfc_transport.html".
	 */
	@Override
	public String getTemplateFilename()
	{
		return "rfc_transport.html";
	}

	/**
	 * Returns the name of the service to invoke for an outbound transaction.
	 *
	 * @return		The string is returned as "pub.sap.transport.RFC:OutboundProcess".
	 */
	@Override
	public String getOutboundService()
	{
		return "pub.sap.transport.RFC:OutboundProcess";
	}

	/**
	 * Returns the name of the service to invoke for an inbound transaction.
	 *
	 * @return		The string is returned as "pub.sap.transport.RFC:InboundProcess".
	 */
	@Override
	public String getInboundService()
	{
		return "pub.sap.transport.RFC:InboundProcess";
	}

	/**
	 * Returns the name of the service to invoke to confirm an inbound transaction.
	 *
	 * @return		The string is returned as "pub.sap.client:confirmTID".
	 */
	@Override
	public String getConfirmService()
	{
		return "pub.sap.client:confirmTID";
	}

	/**
	 * Returns the template for the <code>componentName</code> value to use when writing the
	 * <code>receiver</code> and <code>sender</code> fields.
	 *
	 * @return		The string is returned as "%value serverName%".
	 */
	@Override
	public String getDestinationTemplate()
	{
		return "%value serverName%";
	}

	/**
	 * Retrieves the routing information from the pipeline.
	 *
	 * @param pipeline			The pipeline containing the document sent from a SAP system.
	 *
	 * @return					Returns the transport name if the header names a transport but no receiver.
	 *                          Otherwise, the method completes the sender, receiver and msgType fields
	 *                          of the pipeline and returns <code>null</code>.
	 *
	 * @throws Exception		One of:
	 *                              111 (method missing required parameter) - The document does not contain
	 *                              a sbcHeader structure.
	 */
	@Override
	public String getRoutingInfo(IData pipeline) throws Exception
	{
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
		Values sbcHeader;
		String transport, sender, receiver;

		// Besides reading the header, this rewrites a raw SBCHEADER or SBCARGS table in the
		// pipeline into sbcHeader. It returns null only on the SBCARGS path when there is neither
		// a destination id nor a target URL.
		sbcHeader = getSbcHeader(idc);
		if (sbcHeader == null)
		{
			idc.destroy();
			throw com.wm.adapter.sap.util.Error.createAdapterServiceException(111, WmSAPExceptionBundle.ROUTING_MISSING_REQUIRED_PARAMETER, "sbcHeader");
		}

		transport = sbcHeader.getString("transport");
		sender = sbcHeader.getString("sender");
		receiver = sbcHeader.getString("receiver");

		// An empty receiver string is treated the same as a missing one.
		if ((receiver == null) || (receiver.length() <= 0))
		{
			// There is a 'transport' element, but no receiver so we have to return that
			if ((transport != null) && (transport.length() > 0))
			{
				idc.destroy();
				return transport;
			}

			// Nothing to route on, so fill in the defaults
			makeRoutingInfoComplete(idc);
		}
		else
		{
			// If it contains a receiver, then we know what kind of transport it is, so replace the sender and receiver
			idc.put("receiver", SAPAdapterUtil.getFSName(receiver));
			if ((sender != null) && (sender.length() != 0))
			{
				idc.put("sender", SAPAdapterUtil.getFSName(sender));
			}

			makeRoutingInfoComplete(idc);
		}

		idc.destroy();
		return null;
	}

	/**
	 * Obtains an array of all available SAP systems for use in Designer when creating new
	 * outbound transactions.
	 *
	 * @return		An array of all available SAP systems is returned.
	 */
	public Values[] getServers(String selected)
	{
		// Returns null, not an empty array, when no SAP systems exist. "$selected" marks the entry
		// whose alias equals selected exactly.
		SAPSystem[] sapSystems = SAPSystem.mgr.getSAPSystems();
		Values[] info;

		if (sapSystems == null)
		{
			// None allocated
			return null;
		}

		info = new Values[sapSystems.length];
		for (int i = 0; i < sapSystems.length; i++)
		{
			info[i] = new Values();
			info[i].put("name", sapSystems[i].getAlias());
			if ((selected != null) && (selected.equals(sapSystems[i].getAlias())))
			{
				info[i].put("$selected", "true");
			}
		}

		return info;
	}

	// *******************************************************************************
	// Supporting functions
	// *******************************************************************************

	/**
	 * Retrives the contents from the sbcHeader/sbcArgs structure and replaces them with a sbcHeader IData.
	 *
	 * @param idc					The pipeline cursor at which to change the sbcHeader/Args contents.
	 *
	 * @return						A Values of the contents of the first table is returned.
	 */
	public static Values getSbcHeader(IDataPipelineCursor idc)
	{
		Values sbcHeader = null;
		Values[] sbcHeaderList = null;
		// SBCHEADER takes precedence. When both tables are present, SBCARGS is left in the
		// pipeline untouched.
		Object sbcHeaderTable = idc.get("SBCHEADER");
		Object sbcArgsTable = idc.get("SBCARGS");

		// Get first table from SBCHEADER structure
		if (sbcHeaderTable != null)
		{
			// get Values table
			if (sbcHeaderTable instanceof Table)
			{
				sbcHeaderList = ((Table) sbcHeaderTable).getValues();
			}
			else if (sbcHeaderTable instanceof Values[])
			{
				sbcHeaderList = (Values[]) sbcHeaderTable;
			}

			sbcHeader = new Values();
			for (int i = 0; i < sbcHeaderList.length; i++)
			{
				sbcHeader.put(sbcHeaderList[i].getString("NAME"), sbcHeaderList[i].get("VALUE"));
				Log.log(3, 106, sbcHeaderList[i].toString());
			}

			idc.delete("SBCHEADER");
			idc.put("sbcHeader", sbcHeader);
		}
		else if (sbcArgsTable != null)
		{
			String destId1 = null, destId2 = null, targetURL = null, xml = null, compare;

			// get Values table
			if (sbcArgsTable instanceof Table)
			{
				sbcHeaderList = ((Table) sbcArgsTable).getValues();
			}
			else if (sbcArgsTable instanceof Values[])
			{
				sbcHeaderList = (Values[]) sbcArgsTable;
			}

			if (sbcHeaderList.length > 0)
			{
				sbcHeader = new Values();
			}

			for (int i = 0; i < sbcHeaderList.length; i++)
			{
				compare = sbcHeaderList[i].getString("NAME");
				// NAME is matched ignoring case, and other names are only logged. If a name
				// repeats, the last row wins.
				if (compare.equalsIgnoreCase("targeturl"))
				{
					targetURL = sbcHeaderList[i].getString("VALUE");
				}
				else if (compare.equalsIgnoreCase("xml"))
				{
					xml = sbcHeaderList[i].getString("VALUE");
				}
				else if (compare.equalsIgnoreCase("destid1"))
				{
					destId1 = sbcHeaderList[i].getString("VALUE");
				}
				else if (compare.equalsIgnoreCase("destid2"))
				{
					destId2 = sbcHeaderList[i].getString("VALUE");
				}

				Log.log(3, 106, sbcHeaderList[i].toString());
			}

			// With no destination id and no target URL, the result stays or becomes null, whether
			// or not rows were present.
			if ((destId1 == null) && (destId2 == null))
			{
				if (targetURL != null)
				{
					sbcHeader.put("transport", "XML");
					sbcHeader.put("url", targetURL);
					// Only an xml value of exactly "0" selects Values-XML. Any other value,
					// including a missing one, gives SAP-XML.
					if ("0".equals(xml))
					{
						sbcHeader.put("xmlType", "Values-XML");
					}
					else
					{
						sbcHeader.put("xmlType", "SAP-XML");
					}
				}
				else if (sbcHeaderList.length > 0)
				{
					sbcHeader = null;
				}
			}
			else
			{
				// One destination id is used as it is. Both are joined, so destid1 "A" and destid2
				// "B" give receiver "A&&B".
				sbcHeader.put("receiver", destId1 == null?destId2:(destId2 == null?destId1:(destId1 + "&&" + destId2)));
			}

			idc.delete("SBCARGS");
			idc.put("sbcHeader", sbcHeader);
		}
		else
		{
			// Neither raw table is present, so this falls back to an existing sbcHeader or an
			// empty Values. This branch never returns null.
			sbcHeader = idc.getValues("sbcHeader");
			if (sbcHeader == null)
			{
				sbcHeader = new Values();
			}
		}

		return sbcHeader;
	}

	/**
	 * Setup sender and receiver fields.  If the sender or receiver fields are empty, then set them to
	 * the server information.  If the message type is empty, set it to the function name.
	 *
	 * @param idc			The pipeline for which to set the fields.
	 */
	private static void makeRoutingInfoComplete(IDataPipelineCursor idc)
	{
		JCoServerContext serverContext = null;
		String sender = idc.getString("sender"), receiver = idc.getString("receiver"), msgType = idc.getString("msgType");
		boolean senderUnknown, receiverUnknown;

		senderUnknown = (sender == null) || (sender.length() == 0);
		receiverUnknown = (receiver == null) || (receiver.length() == 0);

		// If either of these are not set, then try and get the server context
		if (senderUnknown || receiverUnknown)
		{
			Thread thread;

			// Need to get some information for routing, so try and get the current listener thread
			thread = Thread.currentThread();
			// A server context is only reachable from a ListenerThread. On any other thread,
			// missing fields get "Unknown".
			if (thread instanceof ListenerThread)
			{
				// We are on a listener thread, so we should be able to get the server context
				serverContext = ((ListenerThread) thread).getContext();
			}
		}

		if (senderUnknown)
		{
			if (serverContext != null)
			{
				// The sender is the system ID followed directly by the client before getFSName,
				// e.g. system "ABC" and client "100" give "ABC100".
				idc.put("sender", SAPAdapterUtil.getFSName(serverContext.getConnectionAttributes().getSystemID() + serverContext.getConnectionAttributes().getClient()));
			}
			else
			{
				// No context, and no value, so use default unknown value
				idc.put("sender", "Unknown");
			}
		}

		if (receiverUnknown)
		{
			if (serverContext != null)
			{
				idc.put("receiver", SAPAdapterUtil.getFSName(serverContext.getConnectionAttributes().getDestination()));
			}
			else
			{
				// No context, and no value, so use default unknown value
				idc.put("receiver", "Unknown");
			}
		}

		if ((msgType == null) || (msgType.length() == 0))
		{
			// Get function name, set to unknown if there is no function name
			msgType = idc.getString("$rfcname");
			if ((msgType == null) || (msgType.length() == 0))
			{
				msgType = "Unknown";
			}
			idc.put("msgType", msgType);
		}
	}

	/**
	* Retrieves the transport's outbound service based on the pipeline passed in.  The information
	* will be taken from the sbcHeader structure.
	*
	* @param pipeline			The pipeline from which to retrieve the information.  After this
	*                           call, it will also be populated with the transportParams.
	* @return					The service name as an NSName is returned.
	*
	* @exception SAPBasicException
	*/
	private static NSName getTransportServiceFromHeader(String transport, IData pipeline) throws SAPBasicException
	{
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
		ITransport transportInstance;
		Values transportParams, sbcHeader;
		String[] keys;
		String serviceName;

		transportInstance = ITransport.getTransport(transport);
		if (transportInstance == null)
		{
			throw new SAPBasicException(111, WmSAPExceptionBundle.ROUTING_UNKNOWN_TRANSPORT, transport);
		}

		sbcHeader = idc.getValues("sbcHeader");
		transportParams = new Values();
		keys = transportInstance.getOptionKeys();
		// Copies only the option keys the target transport declares. sbcHeader is expected here
		// because getRoutingInfo has already put it in the pipeline.
		for (int i = 0; i < keys.length; i++)
		{
			transportParams.put(keys[i], sbcHeader.get(keys[i]));
		}

		idc.put("transport", transport);
		idc.put("transportParams", transportParams);
		idc.destroy();

		serviceName = transportInstance.getOutboundService();
		// A transport without its own outbound service is routed to
		// pub.sap.transport.IS:OutboundProcess.
		if (serviceName == null)
		{
			return NSName.create("pub.sap.transport.IS", "OutboundProcess");
		}
		else
		{
			return NSName.create(serviceName);
		}
	}

	/**
	* Saves information about the service to invoke in order to confirm and inbound
	* transaction.
	*
	* @param pipeline			The pipeline from which to retrieve the information.  It should already
	*                           contain transport and transportParams pipeline.
	*
	* @exception SAPBasicException
	*/
	private static void saveConfirmService(String tid, IData pipeline, String transport)
	{
		String confirmService;
		ITransport transportInstance;

		transportInstance = ITransport.getTransport(transport);
		if (transportInstance == null)
		{
			throw new SAPBasicException(111, WmSAPExceptionBundle.ROUTING_UNKNOWN_TRANSPORT, transport);
		}

		confirmService = transportInstance.getConfirmService();
		if (confirmService != null)
		{
			SAPTransactionManager.setServiceName(tid, confirmService);
			// The confirm service for this tid is recorded to run synchronously, with the
			// transportParams set up during routing.
			SAPTransactionManager.setAsync(tid, false);

			// Retrieve the transport parameters from the pipeline and stick them into the transaction manager
			IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

			IData transportParams = idc.getIData("transportParams");

			idc.destroy();
			SAPTransactionManager.setServiceParameters(tid, transportParams);
		}
	}
}
