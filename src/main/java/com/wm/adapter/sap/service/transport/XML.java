/*
 * Carries SAP calls over HTTP as XML in several dialects, and encodes inbound results for a
 * routing rule's service chain. For an outbound call, outboundProcess reads transportParams and
 * picks a Handler from the dialect and the pipeline's keys. The handler reshapes the pipeline and
 * encodes it, and the bytes are posted through pub.client:http. A second handler is then picked
 * from the reply's Content-Type; it decodes the body back into the pipeline, and any $error key or
 * non-success status becomes an exception. Handlers carry per-call state and are created anew for
 * each call, while XML itself is one shared singleton. ContentInfo splits and builds Content-Type
 * headers with their charset.
 */
package com.wm.adapter.sap.service.transport;

import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.bapi.BAPICoder;
import com.wm.adapter.sap.error.SAPAdapterServiceException;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.idoc.IDocCoder;
import com.wm.adapter.sap.idoc.IDocConverter;
import com.wm.adapter.sap.mapping.UserExitServiceManager;
import com.wm.adapter.sap.mime.CoderBase;
import com.wm.adapter.sap.monitor.IMonitor;
import com.wm.adapter.sap.monitor.TaskMonitor;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.rfc.RFCCoder;
import com.wm.adapter.sap.service.Mapper;
import com.wm.adapter.sap.util.CodepageMap;
import com.wm.adapter.sap.util.Error;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.services.DocumentToRecordService;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.net.HttpHeader;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 * SAP XML transport protocol.
 */
public class XML extends ITransport
{
	////////////////////////////////////////////////////////////////////////////////
	// IMPLEMENTATION

	private static final short _IDOC_MODE = 0;
	/**
	 * Together with _IDOC_MODE above, these are the values of HandlerbXML.bXMLMode, which decides
	 * which Mapper conversion cleanup applies after the call.
	 */
	private static final short _RFC_MODE = 1;

	/**
	 * Outcome categories that Handler.setHttpStatus derives from the numeric status;
	 * outboundProcess fails on anything but _HTTP_SUCCESS, and _HTTP_EXCEPTION (used for 403) also
	 * enables the routing-notification check.
	 */
	private static final short _HTTP_SUCCESS = 0;
	private static final short _HTTP_COMMUNICATION_FAILURE = 1;
	private static final short _HTTP_NOT_AVAILABLE = 2;
	private static final short _HTTP_EXCEPTION = 3;
	private static final short _HTTP_FAILURE = 4;

	/**
	 * Dialect names are taken by position from the inherited TRANSPORT_XML_DIALECTS array, so
	 * changing its order changes which handler a configured xmlType gets; an xmlType matching none
	 * of these falls through to HandlerValuesXML.
	 */
	private static final String _XML_DT_SAPXML = XML.TRANSPORT_XML_DIALECTS[0];
	private static final String _XML_DT_BXML = XML.TRANSPORT_XML_DIALECTS[1];
	private static final String _XML_DT_ARBITRARYXML = XML.TRANSPORT_XML_DIALECTS[3];
	private static final String _XML_DT_SOAPRFC = XML.TRANSPORT_XML_DIALECTS[4];

	/**
	 * MIME types compared with String.equals, so matching is exact and case-sensitive; the last
	 * three map a reply's Content-Type to a decoding handler in createResponseHandler.
	 */
	private static final String _CT_TEXT_HTML = "text/html";
	private static final String _CT_TEXT_XML = "text/xml";
	private static final String _CT_APPL_XSAP_RFC = "application/x-sap.rfc";
	private static final String _CT_APPL_XSAP_IDOC = "application/x-sap.idoc";
	private static final String _CT_APPL_XSAP_BUSDOC = "application/x-sap.busdoc";

	/**
	 * Created when the class loads; with the private constructor it is the only instance, and the
	 * static service methods use it for the inherited routing call.
	 */
	private static XML _singleton = new XML();

	private XML()
	{
	}

	/**
	 * get the singleton instance of this class
	 *
	 * @return	Object	the singleton instance
	 */
	public static final XML getInstance()
	{
		return _singleton;
	}

	/**
	 * pub.sap.transport.XML:InboundProcess
	 *
	 * The inbound service executed by the adapter to process the next inbound XML
	 * document.  This method is not meant to be directly called.  It is meant to
	 * be called by the Adapter in a routing rule's service chain by specifying:
	 * <br><code>pub.sap.transport.XML:InboundProcess</code> in the routing rule's
	 * service chain.
	 *
	 * @param	pipeline	IData - the pipeline that contains the IDOC to process
	 */
	public static final void inboundProcess(IData pipeline) throws ServiceException
	{
		// The cursor and the monitor request are released in the finally block once the response
		// has been set.
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

		// monitoring parameters
		String requestName = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_TRANSPORTINBOUND, new String[]{"xml"});
		IMonitor monitor = TaskMonitor.getRequestMonitor(SAPAdapterUtil.getCurrentUser(), requestName);

		// general routing
		_singleton.doInboundProcess(pipeline);

		try
		{
			// dispatch by type and encode
			monitor.startComponent("transport.inbound.encode");

			// HandlerXML turns the pipeline's xmlData string into the HTTP response body; if
			// $encoding is empty it guesses one from the XML declaration and writes it back to
			// $encoding.
			HandlerXML handler = new HandlerXML();
			String encoding = idc.getString("$encoding");
			Service.setResponse(handler.getByteData(pipeline, encoding));

			HttpHeader hdr = Service.getHttpResponseHeader();
			if (hdr != null)
			{
				// ContentInfo adds a charset only when the encoding read above maps through
				// CodepageMap and the JVM supports it; otherwise the header is a bare text/xml.
				hdr.addField("Content-type", new ContentInfo(_CT_TEXT_XML,encoding).toString());
			}
		}
		catch (SAPBasicException e)
		{
			// Adapter errors are logged with their major, minor and parameter values before
			// conversion; any other exception is converted without logging.
			Log.log(1, 114, Error.getErrorMessage(e.getMajor(), e.getMinor(), e.getParms()));
			throw Error.convertToServiceException(e);
		}
		catch (Exception e)
		{
			throw Error.convertToServiceException(e);
		}
		finally
		{
			idc.destroy();

			// monitoring
			monitor.endComponent("transport.inbound.encode");
			monitor.endRequest(requestName);
		}
	}

	/**
	 * pub.sap.transport.XML:OutboundProcess
	 *
	 * Method to get the response for a specified query or ALE message using HTTP.  This method
	 * handles all transformation and communication needed to get the response.  The input
	 * parameters detailed below are specified in the transportParams object.
	 *
	 * @param	pipeline	IData - the pipeline that contains the IDOC to process
	 *	@param	url	String	The URL to post the SAP XML request to.
	 *	@param	xmlType	String	The type of XML to use (sapXML, bXML, bapiXML,
	 *						arbitraryXML, or SOAPRFC).
	 *	@param	useTextXml	String	Set to true if you want to encode the data
	 *							to a string and use text/xml as the mime type
	 *							instead of using SapRFC or SapIDoc. Otherwise,
	 *							set to false.
	 *	@param	useUTF8	String	Set to true if you want to encode the request
	 *							data to UTF8 before calling pub.client:http or
	 *							false if you want to use default encoding
	 *							resulting from default content-type encoding.
	 *	@param	httpUser	String	If a username and password is required to
	 *						access the server running the xml service, this
	 *						user will be used.
	 *	@param	httpPassword	String	Password for the specified user
	 *						specified above.
	 */
	public static final void outboundProcess(IData pipeline) throws ServiceException
	{
		boolean standardRfc;
		IData params, data, auth, headers;
		IDataCursor dataC, authC, headersC;
		IDataPipelineCursor paramsC;
		byte[] request = null;
		byte[] response = null;
		String[] headerKeys;
		String httpUser, httpPassword;

		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

		// transportParams is required; every setting below is read from it, and one that is absent
		// comes back null.
		Values transportParams = idc.getValues("transportParams");
		if (transportParams == null)
		{
			throw Error.createAdapterServiceException(114, WmSAPExceptionBundle.TRANSPORT_MISSING_REQUIRED_PARAMETER, "transportParams");
		}

		String url = transportParams.getString("url");
		String xmlType = transportParams.getString("xmlType");
		String useTextXmlS = transportParams.getString("useTextXml");
		// Only the exact string SAPAdapterUtil.yesNo(true) turns a flag on; null or any other
		// value, including a different letter case, leaves it off.
		boolean useTextXml = (useTextXmlS == null || useTextXmlS.equals(SAPAdapterUtil.yesNo(true)) == false) ? false : true;
		String useUTF8S = transportParams.getString("useUTF8");
		boolean useUTF8 = (useUTF8S == null || useUTF8S.equals(SAPAdapterUtil.yesNo(true)) == false) ? false : true;

		httpUser = transportParams.getString("httpUser");
		httpPassword = transportParams.getString("httpPassword");

		// monitoring parameters
		String requestName = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_TRANSPORTOUTBOUND, new String[]{xmlType});
		IMonitor monitor = TaskMonitor.getRequestMonitor(SAPAdapterUtil.getCurrentUser(), requestName);

		// main process...
		monitor.startComponent("transport.outbound");

		// determine the type of transaction we are performing
		String tid = idc.getString("$tid");
		// A non-empty $tid marks a transactional call and is sent as the X-tid header; null or
		// empty means a standard call with no such header.
		standardRfc = (tid == null || tid.length() == 0) ? true : false;

		// $action defaults to 1, which builds a request handler; 4 builds a confirm handler.
		// Either is initialized here, before any encoding, because initialize reshapes the
		// pipeline the coder will read.
		int action = idc.getInt("$action", 1);
		Handler handler = null;
		try
		{
			switch (action)
			{
				case 1:
					// dispatch by type
					handler = createRequestHandler(xmlType, idc);
					handler.initialize(pipeline, transportParams);
					break;
				case 4:
					handler = createConfirmHandler(xmlType, idc);
					handler.initialize(pipeline, transportParams);
					break;
				default:
					// other actions -- not currently supported
			}
		}
		catch (Exception e)
		{
			// Failures choosing or initializing the handler are converted here, outside the second
			// try, so no handler cleanup runs for them.
			throw Error.convertToServiceException(e);
		}

		try
		{
			// force UTF-8 for this side...
			String requestEncoding = null;
			// With useUTF8 the encoding is forced and written back to $encoding so later readers
			// of the pipeline see the same value; otherwise the caller's $encoding, possibly null,
			// is used.
			if (useUTF8)
			{
				requestEncoding = "utf-8";
				idc.put("$encoding", requestEncoding);
			}
			else
			{
				requestEncoding = idc.getString("$encoding");
			}

			// encode the request to HTTP
			monitor.startComponent("transport.outbound.request.encode");

			request = handler.getByteData(pipeline, requestEncoding);

			monitor.endComponent("transport.outbound.request.encode");

			// Logged before posting so the exact outgoing bytes can be inspected; logMessage
			// returns at once unless the log level is above 8.
			logMessage(request, requestEncoding, true);

			//do the POST
			params = IDataFactory.create();
			paramsC = new IDataPipelineCursor(params.getCursor());
			paramsC.insertAfter("url", url);
			paramsC.insertAfter("method", "post");

			data = IDataFactory.create();
			dataC = data.getCursor();
			dataC.insertAfter("bytes", request);
			dataC.destroy();
			paramsC.insertAfter("data", data);

			// added authorization
			if (httpUser != null && httpUser.length() != 0)
			{
				auth = IDataFactory.create();
				authC = auth.getCursor();
				authC.insertAfter("type", "Basic");
				authC.insertAfter("user", httpUser);
				authC.insertAfter("pass", (httpPassword == null ? "" : httpPassword));

				authC.destroy();
				paramsC.insertAfter("auth", auth);
			}

			// make sure the content type is set
			headers = IDataFactory.create();
			headersC = headers.getCursor();
			// useTextXml replaces the coder's own MIME type with text/xml; the same flag later
			// stops createResponseHandler from switching decoders by MIME type.
			headersC.insertAfter("Content-Type", (useTextXml ? _CT_TEXT_XML : handler.getContentType()));

			// set the transaction ID as well
			if (!standardRfc)
			{
				headersC.insertAfter("X-tid", tid);
			}

			headersC.destroy();
			paramsC.insertAfter("headers", headers);

			monitor.startComponent("transport.outbound.request.post");

			Service.doInvoke(NSName.create("pub.client:http"), params);

			monitor.endComponent("transport.outbound.request.post");

			// The reply body sits under body/bytes; with no body, response stays null and nothing
			// is decoded.
			Values body = paramsC.getValues("body");

			response = null;
			if (body != null)
			{
				response = (byte[]) body.get("bytes");
			}

			// Header names are compared case-insensitively, and the key exactly as found is kept
			// for the value lookup.
			Values responseHeader = (Values) paramsC.getNode("header/lines");
			headerKeys = responseHeader.getValueKeys();
			String contentTypeKey = null;
			String contentLengthKey = null;
			for (int i=0; i<headerKeys.length; i++)
			{
				if (headerKeys[i].equalsIgnoreCase("Content-Type"))
				{
					contentTypeKey = headerKeys[i];
				}
				else if (headerKeys[i].equalsIgnoreCase("Content-Length"))
				{
					contentLengthKey = headerKeys[i];
				}
			}
			// An empty body becomes null so decoding is skipped. When a Content-Length header
			// exists this happens only if it is "0"; without one, any empty body is treated the
			// same way.
			if (contentLengthKey != null)
			{
				String contentLength = responseHeader.getString(contentLengthKey);
				if (contentLength != null && contentLength.equals("0"))
				{
					if (response != null && response.length == 0)
					{
						response = null;
					}
				}
			}
			else if (response != null && response.length == 0)
			{
				response = null;
			}

			String contentInfoString = null;
			if (contentTypeKey != null)
			{
				contentInfoString = responseHeader.getString(contentTypeKey);
			}
			// A missing Content-Type gives a ContentInfo with null type and encoding, and
			// createResponseHandler then keeps the request handler.
			ContentInfo contentInfo = new ContentInfo(contentInfoString);

			// Must run before getPipeline: createResponseHandler compares against the request
			// handler's getContentType(), which for HandlerbXML changes once getPipeline swaps its
			// coder. The returned handler replaces the request handler, so its cleanup is the one
			// that runs in finally.
			handler = createResponseHandler(contentInfo.getContentType(), handler, useTextXml);
			// setHttpStatus classifies the code and sets a localized default message;
			// setHttpStatusMessage then replaces it only with a non-empty server message.
			handler.setHttpStatus((String)paramsC.getNode("header/status"));
			handler.setHttpStatusMessage((String)paramsC.getNode("header/statusMessage"));

			Log.log(7, 114, handler.getHttpStatusString(), handler.getHttpStatusMessage());

			paramsC.destroy();

			//
			// parse reply and set the pipeline variables
			//
			monitor.startComponent("transport.outbound.reply.decode");

			if (response != null)
			{
				logMessage(response, contentInfo.getContentEncoding(), false);
				// The decoded reply is merged into the caller's pipeline, so $error and
				// $errorType, read next, come from the server's reply.
				idc.copyFrom(handler.getPipeline(response, contentInfo.getContentEncoding()));
			}

			monitor.endComponent("transport.outbound.reply.decode");

			// if we have an error, throw an exception
			short httpStatus = handler.getHttpStatus();
			// A reply carrying $error always fails, even with HTTP 200; without $error, any status
			// category other than success fails with the raw status string.
			if (idc.first("$error"))
			{
				String notificationMissing = Error.getErrorMessage(111, WmSAPExceptionBundle.ROUTING_NOTIFICATION_MISSING);
				String notificationDisabled = Error.getErrorMessage(111, WmSAPExceptionBundle.ROUTING_NOTIFICATION_DISABLED);
				String error = idc.getString();
				// An empty error text falls back to status and message, e.g. "404: " followed by
				// the localized 404 message.
				if (error == null || error.trim().length() == 0)
				{
					error = handler.getHttpStatusString()+": "+handler.getHttpStatusMessage();
				}
				// Only for a 403 are the routing-notification texts checked, by prefix; such
				// errors are reported directly as communication failures without a typed cause.
				if (httpStatus == _HTTP_EXCEPTION && (error.startsWith(notificationMissing) || error.startsWith(notificationDisabled)))
				{
					throw Error.createAdapterServiceException(114, WmSAPExceptionBundle.TRANSPORT_XML_HTTP_COMMUNICATION_FAILURE, error);
				}
				else
				{
					//create the specific exception to throw if the error type was given
					Exception ex;
					// $errorType names an Exception subclass with a public String constructor; it
					// is loaded through this class's loader and given the error text, and the
					// result is wrapped as the cause of the adapter exception. Any failure here,
					// such as a missing, unknown or non-Exception type, falls back to reporting
					// the plain error text.
					try
					{
						String errorType = idc.getString("$errorType");
						Class errorClass = Class.forName(errorType, false, XML.class.getClassLoader()).asSubclass(Exception.class);
						Class[] errorClasses = {Class.forName("java.lang.String")};
						Constructor constructor = errorClass.getConstructor(errorClasses);
						Object[] objects = {error};
						//Pass the error string and create the exception.
						ex = (Exception)constructor.newInstance(objects);
					} catch (Exception e)
					{
						throw Error.createAdapterServiceException(114, WmSAPExceptionBundle.TRANSPORT_XML_HTTP_COMMUNICATION_FAILURE, error);
					}
					//Throw the exception with the specified error.
					throw Error.createAdapterServiceException(114, WmSAPExceptionBundle.TRANSPORT_XML_HTTP_COMMUNICATION_FAILURE, ex);
				}
			}
			else if (httpStatus != _HTTP_SUCCESS)
			{
				throw Error.createAdapterServiceException(114, WmSAPExceptionBundle.TRANSPORT_XML_HTTP_FAILURE, handler.getHttpStatusString());
			}
		}
		catch (RuntimeException e)
		{
			// Runtime and adapter service exceptions pass through unchanged so the general
			// handlers below do not wrap them again.
			throw e;
		}
		catch (SAPAdapterServiceException e)
		{
			throw e;
		}
		catch (ServiceException e)
		{
			// A wrapped socket, unknown-host or IOException cause becomes a communication failure;
			// the name check matches java.io.IOException itself, not its other subclasses. Any
			// other ServiceException is rethrown as is.
			if (e.getWrappedException() != null)
			{
				Throwable t = e.getWrappedException();
				if (t instanceof SocketException || t instanceof UnknownHostException || t.getClass().getName().equals("java.io.IOException"))
				{
					throw Error.createAdapterServiceException(114, WmSAPExceptionBundle.TRANSPORT_XML_HTTP_COMMUNICATION_FAILURE, t);
				}
				else
				{
					throw e;
				}
			}
			else
			{
				throw e;
			}
		}
		catch (Exception e)
		{
			// Same network test for exceptions not wrapped in a ServiceException; everything else
			// is converted generically.
			if (e instanceof SocketException || e instanceof UnknownHostException || e.getClass().getName().equals("java.io.IOException"))
			{
				throw Error.createAdapterServiceException(114, WmSAPExceptionBundle.TRANSPORT_XML_HTTP_COMMUNICATION_FAILURE, e);
			}
			else
			{
				throw Error.convertToServiceException(e);
			}
		}
		finally
		{
			// Runs after a successful call and after a failure in the encode, post or decode
			// steps, letting HandlerbXML restore serverName and map a BAPI reply back; the other
			// handlers do nothing here.
			handler.cleanup(pipeline);

			idc.destroy();

			monitor.endComponent("transport.outbound");
			monitor.endRequest(requestName);
		}
	}

	/**
	 * get the name of this transport protocol
	 *
	 * @return	String	"XML"
	 */
	public String getName()
	{
		return "XML";
	}

	/**
	 * Keys of the transport options form; useBAPI, objectName and bapiName are read by
	 * HandlerbXML.initialize.
	 */
	public String[] getOptionKeys()
	{
		return new String [] {"xmlType","url","httpUser","httpPassword","useTextXml","useUTF8","useBAPI","objectName","bapiName"};
	}

	public String getTemplateFilename()
	{
		return "xml_transport.html";
	}

	/**
	 * get the name of the outbound service for this transport protocol
	 *
	 * @return	String	"pub.sap.transport.XML:OutboundProcess"
	 */
	public String getOutboundService()
	{
		return "pub.sap.transport.XML:OutboundProcess";
	}

	/**
	 * get the name of the inbound service for this transport protocol
	 *
	 * @return	String	"pub.sap.transport.XML:InboundProcess"
	 */
	public String getInboundService()
	{
		return "pub.sap.transport.XML:InboundProcess";
	}

	/**
	 * get the name of the confirm service for this transport protocol
	 *
	 * @return	String	"pub.sap.transport.XML:OutboundProcess"
	 */
	public String getConfirmService()
	{
		// Confirmations go through the same outbound service; outboundProcess tells them apart by
		// $action 4.
		return ("pub.sap.transport.XML:OutboundProcess");
	}

	/**
	 * get the template used to extract configuration information for a distribution rule
	 *
	 * @return	String	The template used to extract configuration information for a distribution rule.
	 */
	public String getDestinationTemplate()
	{
		// Template that yields the rule's url setting.
		return "%value url%";
	}

	/**
	 * get the routing info detected from the given xml
	 *
	 * @param	pipeline	IData - object to retrieve routing info from
	 *
	 * @return	Returns null, but function could be overriden to return the routing info.
	 */
	public String getRoutingInfo(IData pipeline) throws Exception
	{
		// Binds the XML node into a document, then lets an active $xml user-exit service set the
		// routing keys; without one, fixed sender, receiver and message type are put instead.
		// Routing data travels in the pipeline, so the return value is always null.
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
		Object node = idc.get("node");

		DocumentToRecordService dtrs = new DocumentToRecordService(null, null, "@", "true");
		Object document = dtrs.bind(node);
		idc.put("document", document);

		if (!invokeXMLUserExitService(pipeline))
		{
			idc.put("sender", "externalXML");
			idc.put("receiver", "receiverXML");
			idc.put("msgType", "XMLDocument");
		}

		idc.destroy();

		return null;
	}

	public Values[] getXmlDialects(String selected)
	{
		// One entry per dialect in array order for the HTML template, with $selected=true on the
		// one equal to selected; a null selection marks none.
		Values[] out = new Values[TRANSPORT_XML_DIALECTS.length];
		for (int i=0; i<TRANSPORT_XML_DIALECTS.length; i++)
		{
			out[i] = new Values();
			out[i].put("name", TRANSPORT_XML_DIALECTS[i]);
			if (selected != null && selected.equals(TRANSPORT_XML_DIALECTS[i]))
			{
				out[i].put("$selected", "true");
			}
		}
		return out;
	}

	public Values[] getXmlDialects()
	{
		return this.getXmlDialects("");
	}

	private static boolean invokeXMLUserExitService(IData pipeline) throws Exception
	{
		// The active user-exit service for $xml, if any, runs on the same pipeline and is then
		// responsible for the routing keys.
		String serviceName = UserExitServiceManager.getInstance().getActive("$xml", true);

		if (serviceName != null)
		{
			Service.doInvoke(NSName.create(serviceName), pipeline);
			return (true);
		}
		else
		{
			return (false);
		}
	}

	private static void logMessage(byte[] xmlData, String encoding, boolean isRequest)
	{
		// only do this above log level 8 because it's expensive to incur the overhead
		if (Log.getLevel(114) > 8)
		{
			String xmlString = null;

			// convert the byte stream into a string
			if (encoding != null && encoding.length() != 0)
			{
				// The encoding name is mapped through CodepageMap to a Java charset; an unmapped
				// name or a charset the JVM lacks falls back to the platform default, so logging
				// does not throw on an unknown encoding.
				String isoEncoding = CodepageMap.getEncoding(encoding);

				if (isoEncoding != null)
				{
					try
					{
						xmlString = new String(xmlData, isoEncoding);
					}
					catch (UnsupportedEncodingException e)
					{
						xmlString = new String(xmlData);
					}
				}
				else
				{
					xmlString = new String(xmlData);
				}
			}
			else
			{
				xmlString = new String(xmlData);
			}

			if (isRequest)
			{
				Log.log(5, 114, xmlString);
			}
			else
			{
				Log.log(6, 114, xmlString);
			}
		}
	}

	/**
	 * Confirms for sapXML, bXML or no dialect all use xRFC, since bXML's BAPI mode is not used for
	 * confirmations. SOAPRFC also writes $envelope=SOAP, which HandlerXRFC.initialize reads to
	 * switch its coder to SOAP.
	 */
	private static Handler createConfirmHandler(String xmlDialect, IDataPipelineCursor idc)
	{
		if (xmlDialect == null || xmlDialect.equals(_XML_DT_SAPXML) || xmlDialect.equals(_XML_DT_BXML))
		{
			return new HandlerXRFC();
		}
		else if (xmlDialect.equals(_XML_DT_SOAPRFC))
		{
			// SOAP handles both RFC and IDoc types
			idc.put("$envelope", "SOAP");
			return new HandlerXRFC();
		}
		else if (xmlDialect.equals(_XML_DT_ARBITRARYXML))
		{
			return new HandlerXML();
		}
		else // default to HandlerValuesXML
		{
			// BAPI mode not valid in confirm
			return new HandlerValuesXML();
		}
	}

	/**
	 * For sapXML or no dialect, data under IDOC_DATA, IDOC_DATA_REC_40 or iDocList selects the
	 * IDoc coder, otherwise xRFC; e.g. a pipeline with IDOC_CONTROL and IDOC_DATA gets
	 * HandlerIDocXML, which turns them into iDocList in initialize. SOAPRFC writes $envelope
	 * before returning, so initialize sees it.
	 */
	private static Handler createRequestHandler(String xmlDialect, IDataPipelineCursor idc)
	{
		if (xmlDialect == null || xmlDialect.equals(_XML_DT_SAPXML))
		{
			// the default is xRFC; if IDoc data exists, then use IDoc transport mode
			if (idc.first("IDOC_DATA") || idc.first("IDOC_DATA_REC_40") || idc.first("iDocList"))
			{
				return new HandlerIDocXML();
			}
			else
			{
				return new HandlerXRFC();
			}
		}
		else if (xmlDialect.equals(_XML_DT_SOAPRFC))
		{
			// SOAP handles both RFC and IDoc types
			idc.put("$envelope", "SOAP");
			return new HandlerXRFC();
		}
		else if (xmlDialect.equals(_XML_DT_BXML))
		{
			return new HandlerbXML();
		}
		else if (xmlDialect.equals(_XML_DT_ARBITRARYXML))
		{
			return new HandlerXML();
		}
		else // default to HandlerValuesXML
		{
			return new HandlerValuesXML();
		}
	}

	/**
	 * Picks the reply decoder from the reply's MIME type. Null keeps the request handler and
	 * text/html always gets HandlerHTML. A type that differs from the request's, when the request
	 * was not sent as text/xml, maps the SAP types to their handlers and anything else to
	 * HandlerXML. E.g. an xRFC request answered with application/x-sap.idoc is decoded by
	 * HandlerIDocXML, while with useTextXml any non-HTML reply uses the request handler.
	 */
	private static Handler createResponseHandler(String contentType, Handler requestHandler, boolean useTextXml)
	{
		if (contentType == null)
		{
			return requestHandler;
		}
		else if (contentType.equals(_CT_TEXT_HTML))
		{
			return new HandlerHTML();
		}
		else if (!contentType.equals(requestHandler.getContentType()) && !useTextXml)
		{
			if (contentType.equals(_CT_APPL_XSAP_RFC))
			{
				return new HandlerXRFC();
			}
			else if (contentType.equals(_CT_APPL_XSAP_IDOC))
			{
				return new HandlerIDocXML();
			}
			else if (contentType.equals(_CT_APPL_XSAP_BUSDOC))
			{
				return new HandlerbXML();
			}
			else // default
			{
				return new HandlerXML();
			}
		}
		else
		{
			return requestHandler;
		}
	}

	/**
	 * Base for the per-format strategies: initialize reshapes the pipeline before encoding,
	 * getByteData and getPipeline convert between pipeline and bytes, cleanup reverses the
	 * reshaping after the call, and the status fields hold the classified HTTP result for
	 * outboundProcess.
	 */
	private static abstract class Handler
	{
		/**
		 * Stays at failure until setHttpStatus classifies a real code.
		 */
		private short _httpStatus = _HTTP_FAILURE;
		private String _httpStatusString;
		private String _httpStatusMessage;
		/**
		 * Set true by the xRFC, IDoc and bXML handlers and read through supportsConfirm.
		 */
		protected boolean canConfirm;

		public Handler()
		{
			this.canConfirm = false;
		}

		public abstract void initialize(IData pipeline, Values transportParams) throws Exception;

		public abstract byte[] getByteData(IData pipeline, String encoding) throws Exception;

		public abstract IData getPipeline(byte[] document, String encoding) throws Exception;
		
		public abstract void cleanup(IData pipeline);

		public abstract String getContentType();

		public final boolean supportsConfirm()
		{
			return this.canConfirm;
		}

		public final short getHttpStatus()
		{
			return _httpStatus;
		}

		public final String getHttpStatusMessage()
		{
			return _httpStatusMessage;
		}

		public final String getHttpStatusString()
		{
			return _httpStatusString;
		}

		/**
		 * Keeps the raw text and maps the number to a category with a localized default message; a
		 * null or unparsable status counts as 500. E.g. "200" gives success with no message, "404"
		 * not available, "503" communication failure, and "418" falls to failure with the default
		 * message.
		 */
		public void setHttpStatus(String returnStatus)
		{
			_httpStatusString = returnStatus;
			int status = 500;
			try
			{
				status = Integer.parseInt(returnStatus);
			}
			catch (Exception e)
			{
			}
			// Every code below 300, including 1xx, counts as success and leaves the message
			// unchanged.
			if (status < 300)
			{
				_httpStatus=_HTTP_SUCCESS;
			}
			else if (status == 403)
			{
				_httpStatus=_HTTP_EXCEPTION;
				_httpStatusMessage = SAPAdapter.getMessage(WmSAPResourceBundle.HTTP_STATUS_MESSAGE_403);
			}
			else if (status == 301 || status == 302 || status == 404)
			{
				_httpStatus=_HTTP_NOT_AVAILABLE;
				switch(status)
				{
					case 301 :
						_httpStatusMessage = SAPAdapter.getMessage(WmSAPResourceBundle.HTTP_STATUS_MESSAGE_301);
						break;
					case 302 :
						_httpStatusMessage = SAPAdapter.getMessage(WmSAPResourceBundle.HTTP_STATUS_MESSAGE_302);
						break;
					case 404 :
						_httpStatusMessage = SAPAdapter.getMessage(WmSAPResourceBundle.HTTP_STATUS_MESSAGE_404);
						break;
					default : break;
				}
			}
			else if (status == 401 || status == 407 || status == 408 || status == 409 || status == 503 || status == 504)
			{
				_httpStatus=_HTTP_COMMUNICATION_FAILURE;
				switch(status)
				{
					case 401 :
						_httpStatusMessage = SAPAdapter.getMessage(WmSAPResourceBundle.HTTP_STATUS_MESSAGE_401);
						break;
					case 407 :
						_httpStatusMessage = SAPAdapter.getMessage(WmSAPResourceBundle.HTTP_STATUS_MESSAGE_407);
						break;
					case 408 :
						_httpStatusMessage = SAPAdapter.getMessage(WmSAPResourceBundle.HTTP_STATUS_MESSAGE_408);
						break;
					case 409 :
						_httpStatusMessage = SAPAdapter.getMessage(WmSAPResourceBundle.HTTP_STATUS_MESSAGE_409);
						break;
					case 503 :
						_httpStatusMessage = SAPAdapter.getMessage(WmSAPResourceBundle.HTTP_STATUS_MESSAGE_503);
						break;
					case 504 :
						_httpStatusMessage = SAPAdapter.getMessage(WmSAPResourceBundle.HTTP_STATUS_MESSAGE_504);
						break;
					default : break;
				}
			}
			else 
			{
				_httpStatus=_HTTP_FAILURE;
				switch(status)
				{
					case 300 :
						_httpStatusMessage = SAPAdapter.getMessage(WmSAPResourceBundle.HTTP_STATUS_MESSAGE_300);
						break;
					case 304 :
						_httpStatusMessage = SAPAdapter.getMessage(WmSAPResourceBundle.HTTP_STATUS_MESSAGE_304);
						break;
					case 305 :
						_httpStatusMessage = SAPAdapter.getMessage(WmSAPResourceBundle.HTTP_STATUS_MESSAGE_305);
						break;
					case 400 :
						_httpStatusMessage = SAPAdapter.getMessage(WmSAPResourceBundle.HTTP_STATUS_MESSAGE_400);
						break;
					case 402 :
						_httpStatusMessage = SAPAdapter.getMessage(WmSAPResourceBundle.HTTP_STATUS_MESSAGE_402);
						break;
					case 405 :
						_httpStatusMessage = SAPAdapter.getMessage(WmSAPResourceBundle.HTTP_STATUS_MESSAGE_405);
						break;
					case 406 :
						_httpStatusMessage = SAPAdapter.getMessage(WmSAPResourceBundle.HTTP_STATUS_MESSAGE_406);
						break;
					case 500 :
						_httpStatusMessage = SAPAdapter.getMessage(WmSAPResourceBundle.HTTP_STATUS_MESSAGE_500);
						break;
					case 501 :
						_httpStatusMessage = SAPAdapter.getMessage(WmSAPResourceBundle.HTTP_STATUS_MESSAGE_501);
						break;
					case 502 :
						_httpStatusMessage = SAPAdapter.getMessage(WmSAPResourceBundle.HTTP_STATUS_MESSAGE_502);
						break;
					case 505 :
						_httpStatusMessage = SAPAdapter.getMessage(WmSAPResourceBundle.HTTP_STATUS_MESSAGE_505);
						break;
					default : 
						_httpStatusMessage = SAPAdapter.getMessage(WmSAPResourceBundle.HTTP_STATUS_MESSAGE_DEFAULT);
						break;
				}
			}
		}

		/**
		 * Only a non-empty server message replaces the default from setHttpStatus, so it must be
		 * called after setHttpStatus.
		 */
		public void setHttpStatusMessage(String statusMessage)
		{
			if (statusMessage != null && statusMessage.length() > 0)
			{
				_httpStatusMessage = statusMessage;
			}
		}
	}

	/**
	 * Encodes and decodes the pipeline with RFCCoder, in plain or SOAP form.
	 */
	private static class HandlerXRFC extends Handler
	{
		private RFCCoder coder;

		public HandlerXRFC()
		{
			this.coder = new RFCCoder();

			this.canConfirm = true;
		}

		public void initialize(IData pipeline, Values transportParams) throws Exception
		{
			IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
			String envelope = idc.getString("$envelope");
			// SOAP mode is on only when $envelope is exactly "SOAP", as the factories write it for
			// the SOAPRFC dialect.
			this.coder.setMode((envelope != null && envelope.equals("SOAP")));
			idc.destroy();
		}

		public byte[] getByteData(IData pipeline, String encoding) throws Exception
		{
			// A null or empty encoding leaves the coder's own setting in place.
			if (encoding != null && encoding.length() != 0)
			{
				this.coder.setEncoding(encoding);
			}
			return this.coder.encodeToBytes(Values.use(pipeline));
		}

		public IData getPipeline(byte[] document, String encoding) throws Exception
		{
			// The reply charset argument is not passed to the coder.
			return this.coder.decodeFromBytes(document).getIData();
		}

		public void cleanup(IData pipeline)
		{
		}

		public final String getContentType()
		{
			return this.coder.getContentType();
		}
	}

	private static class HandlerIDocXML extends Handler
	{
		private IDocCoder coder;

		public HandlerIDocXML()
		{
			this.coder = new IDocCoder();

			this.canConfirm = true;
		}

		/**
		 * Converts a control/data table pair into the iDocList form, removing the original keys.
		 * An existing iDocList is left alone, the 4.0 record keys are checked before the older
		 * ones, and with no control table the pipeline is not changed.
		 */
		public void initialize(IData pipeline, Values transportParams) throws Exception
		{
			Object ctrTable = null;
			Object dataTable = null;
			IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
			if (!idc.first("iDocList"))
			{
				if (idc.first("IDOC_CONTROL_REC_40"))
				{
					ctrTable = idc.getValue();
					idc.delete();
					dataTable = idc.get("IDOC_DATA_REC_40");
					idc.delete();
				}
				else if (idc.first("IDOC_CONTROL"))
				{
					ctrTable = idc.getValue();
					idc.delete();
					dataTable = idc.get("IDOC_DATA");
					idc.delete();
				}
			}
			if (ctrTable != null)
			{
				IDocConverter transformer = new IDocConverter();
				// The converted list is appended as the last pipeline entry.
				idc.last();
				idc.insertAfter("iDocList", transformer.toIDoc(ctrTable, dataTable));
			}
			idc.destroy();
		}

		public byte[] getByteData(IData pipeline, String encoding) throws Exception
		{
			if (encoding != null && encoding.length() != 0)
			{
				this.coder.setEncoding(encoding);
			}
			return this.coder.encodeToBytes(Values.use(pipeline));
		}

		public IData getPipeline(byte[] document, String encoding) throws Exception
		{
			return this.coder.decodeFromBytes(document).getIData();
		}

		public void cleanup(IData pipeline)
		{
		}

		public final String getContentType()
		{
			return this.coder.getContentType();
		}
	}

	/**
	 * Sends bXML either as BAPI calls, after mapping the pipeline's RFC or ALE data to BAPI form,
	 * or as plain RFC with RFCCoder(true), depending on useBAPI; cleanup maps a BAPI reply back to
	 * the form the request used.
	 */
	private static class HandlerbXML extends Handler
	{
		private CoderBase coder;
		/**
		 * bXMLMode records whether the request came from IDoc or RFC data, so cleanup applies the
		 * matching reverse mapping; bapiMode says whether any mapping applies.
		 */
		private short bXMLMode;
		private boolean bapiMode;
		/**
		 * Saved in initialize and put back in cleanup, so the pipeline keeps the caller's
		 * serverName after a BAPI reply is mapped back.
		 */
		private String serverName;

		public HandlerbXML()
		{
			this.coder = new BAPICoder();
			this.bXMLMode = (short)_RFC_MODE;
			this.bapiMode = true;

			this.canConfirm = true;
		}

		public void initialize(IData pipeline, Values transportParams) throws Exception
		{
			String useBAPI = transportParams.getString("useBAPI");

			IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
			serverName = idc.getString("serverName");

			// Without useBAPI equal to yesNo(true), the BAPI coder is replaced and no mapping
			// happens.
			if (useBAPI == null || useBAPI.equals(SAPAdapterUtil.yesNo(true)) == false)
			{
				this.bapiMode = false;
				this.coder = new RFCCoder(true);
			}
			else
			{
				this.bapiMode = true;
				// objectName and bapiName from the transport options are written into the pipeline
				// before the mapping runs.
				idc.put("objectName", transportParams.getString("objectName"));
				idc.put("bapiName", transportParams.getString("bapiName"));

				// IDoc data picks ale2bapi, otherwise rfc2bapi, and the choice is kept in bXMLMode
				// for cleanup.
				if (idc.first("IDOC_DATA") || idc.first("IDOC_DATA_REC_40") || idc.first("iDocList"))
				{
					this.bXMLMode = (short)_IDOC_MODE;
				}
				else
				{
					this.bXMLMode = (short)_RFC_MODE;
				}

				if (this.bXMLMode == _IDOC_MODE)
				{
					Mapper.ale2bapi(pipeline);
				}
				else
				{
					Mapper.rfc2bapi(pipeline);
				}

				// sbcHeader is created if missing; top-level sender and receiver fill it only
				// where it lacks them, so values already in the header win.
				Values sbcHeader = idc.getValues("sbcHeader");
				if (sbcHeader == null)
				{
					sbcHeader = new Values();
					idc.put("sbcHeader", sbcHeader);
				}
				
				if (!sbcHeader.containsKey("sender"))
				{
					String sender = idc.getString("sender");
					if (sender != null)
					{
						sbcHeader.put("sender", sender);
					}
				}
				
				if (!sbcHeader.containsKey("receiver"))
				{
					String receiver = idc.getString("receiver");
					if (receiver != null)
					{
						sbcHeader.put("receiver", receiver);
					}					
				}
			}

			idc.destroy();
		}

		public byte[] getByteData(IData pipeline, String encoding) throws Exception
		{
			if (encoding != null && encoding.length() != 0)
			{
				this.coder.setEncoding(encoding);
			}
			return this.coder.encodeToBytes(Values.use(pipeline));
		}

		/**
		 * A non-BAPI request was RFC-coded, yet the reply is decoded with a new BAPICoder; if the
		 * reply has bapiName, bapiMode turns on and cleanup maps it back with bapi2rfc, as
		 * bXMLMode still holds its RFC default. After the swap, getContentType reports the
		 * BAPICoder type.
		 */
		public IData getPipeline(byte[] document, String encoding) throws Exception
		{
			if (!this.bapiMode)
			{
				this.coder = new BAPICoder();
			}
			Values out = this.coder.decodeFromBytes(document);
			if (!this.bapiMode && out.containsKey("bapiName"))
			{
				this.bapiMode = true;
			}
			return out.getIData();
		}

		public void cleanup(IData pipeline)
		{
			IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
			// A SAPBasicException from the reverse mapping is ignored, so a mapping error here
			// does not replace the outcome of the call.
			try
			{
				if (this.bapiMode)
				{
					if (serverName != null)
					{
						idc.put("serverName", serverName);
					}

					if (this.bXMLMode == _RFC_MODE)
					{
						Mapper.bapi2rfc(pipeline);
					}
					else
					{
						Mapper.clearALEResponse(pipeline);
					}
				}
			}
			catch (SAPBasicException e)
			{
			}
			finally
			{
				idc.destroy();
			}
		}

		public final String getContentType()
		{
			return this.coder.getContentType();
		}
	}

	/**
	 * Serializes the whole pipeline with the generic XMLCoder; the encoding argument is ignored in
	 * both directions.
	 */
	private static class HandlerValuesXML extends Handler
	{
		private XMLCoder coder;

		public HandlerValuesXML()
		{
			this.coder = new XMLCoder();
		}

		public void initialize(IData pipeline, Values transportParams) throws Exception
		{
			IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
			// transportParams is removed so the transport options, including httpPassword, are not
			// encoded into the request body.
			idc.remove("transportParams");
		}

		public byte[] getByteData(IData pipeline, String encoding) throws Exception
		{
			return this.coder.encodeToBytes(Values.use(pipeline));
		}

		public IData getPipeline(byte[] document, String encoding) throws Exception
		{
			return this.coder.decodeFromBytes(document).getIData();
		}

		public void cleanup(IData pipeline)
		{
		}

		public final String getContentType()
		{
			return this.coder.getContentType();
		}
	}

	/**
	 * Sends and receives a raw XML string held under xmlData rather than an encoded pipeline.
	 */
	private static class HandlerXML extends Handler
	{
		private HandlerXML()
		{
		}

		public void initialize(IData pipeline, Values transportParams) throws Exception
		{
		}

		public byte[] getByteData(IData pipeline, String encoding) throws Exception
		{
			IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
			// xmlData is read first and xmldata only as a fallback; if neither is present,
			// encoding fails.
			String xmlData = idc.getString("xmlData");
			if (xmlData == null)
			{
				//if xmlData is null, check for xmldata
				xmlData = idc.getString("xmldata");
			}
			if (xmlData == null)
			{
				throw Error.createBasicException(114, WmSAPExceptionBundle.TRANSPORT_MISSING_REQUIRED_PARAMETER, "xmlData");
			}

			// With no encoding given, the first 256 characters are scanned for an XML declaration,
			// and an encoding found there is stored in $encoding.
			if (encoding == null || encoding.length() == 0)
			{
				char[] cs = (xmlData.substring(0, Math.min(xmlData.length(), 256))).toCharArray();
				encoding = SAPAdapterUtil.guess_XML_Encoding(cs);
				if (encoding != null)
				{
					idc.put("$encoding", encoding);
				}
			}

			idc.destroy();

			byte[] data = null;
			// Bytes are produced in UTF-8 when no encoding is known or CodepageMap has no mapping;
			// a mapped charset the JVM lacks throws UnsupportedEncodingException to the caller.
			if (encoding == null || encoding.length() == 0)
			{
				try
				{
					data = xmlData.getBytes("UTF8");
				}
				catch (UnsupportedEncodingException e)
				{
					data = xmlData.getBytes();
				}
			}
			else
			{
				String isoEncoding = CodepageMap.getEncoding(encoding);
				if (isoEncoding == null)
				{
					try
					{
						data = xmlData.getBytes("UTF8");
					}
					catch (UnsupportedEncodingException e)
					{
						data = xmlData.getBytes();
					}
				}
				else
				{
					try
					{
						data = xmlData.getBytes(isoEncoding);
					}
					catch (UnsupportedEncodingException e)
					{
						throw e;
					}
				}
			}

			return data;
		}

		public IData getPipeline(byte[] document, String encoding) throws Exception
		{
			IData pipeline = IDataFactory.create();
			IDataCursor idc = pipeline.getCursor();

			String xmlData = null;

			// Without a header charset, the first 256 bytes are widened one by one to chars to
			// find the declaration, which reads ASCII-compatible text such as <?xml version="1.0"
			// encoding="ISO-8859-1"?>.
			if (encoding == null || encoding.length() == 0)
			{
				int len = Math.min(document.length, 256);
				char[] searchIn = new char[len];
				for (int i = 0; i<len; i++)
				{
					searchIn[i] = (char)document[i];
				}
				encoding = SAPAdapterUtil.guess_XML_Encoding(searchIn);
			}

			if (encoding == null || encoding.length() == 0)
			{
				try
				{
					xmlData = new String(document, "UTF8");
				}
				catch (UnsupportedEncodingException e)
				{
					xmlData = new String(document);
				}
			}
			else
			{
				// $encoding goes into the result only when known; outboundProcess merges it into
				// the caller's pipeline.
				idc.insertAfter("$encoding", encoding);
				String isoEncoding = CodepageMap.getEncoding(encoding);

				if (isoEncoding == null)
				{
					try
					{
						xmlData = new String(document, "UTF8");
					}
					catch (UnsupportedEncodingException e)
					{
						xmlData = new String(document);
					}
				}
				else
				{
					try
					{
						xmlData = new String(document, isoEncoding);
					}
					catch (UnsupportedEncodingException e)
					{
						xmlData = new String(document);
					}
				}
			}

			idc.insertAfter("xmlData", xmlData);
			idc.destroy();

			return pipeline;
		}

		public void cleanup(IData pipeline)
		{
		}

		public final String getContentType()
		{
			return _CT_TEXT_XML;
		}
	}

	/**
	 * Decodes an HTML reply into htmlData; it is created only as a response handler, so
	 * getByteData has nothing to encode and returns null.
	 */
	private static class HandlerHTML extends Handler
	{
		private HandlerHTML()
		{
		}

		public void initialize(IData pipeline, Values transportParams) throws Exception
		{
		}

		public byte[] getByteData(IData pipeline, String encoding) throws Exception
		{
			return null;
		}

		public IData getPipeline(byte[] document, String encoding) throws Exception
		{
			IData pipeline = IDataFactory.create();
			IDataCursor idc = pipeline.getCursor();

			String htmlData = null;

			// Unlike HandlerXML, no charset is guessed from the content; without a header charset
			// the bytes are read as UTF-8.
			if (encoding == null || encoding.length() == 0)
			{
				try
				{
					htmlData = new String(document, "UTF8");
				}
				catch (UnsupportedEncodingException e)
				{
					htmlData = new String(document);
				}
			}
			else
			{
				idc.insertAfter("$encoding", encoding);
				String isoEncoding = CodepageMap.getEncoding(encoding);

				if (isoEncoding == null)
				{
					try
					{
						htmlData = new String(document, "UTF8");
					}
					catch (UnsupportedEncodingException e)
					{
						htmlData = new String(document);
					}
				}
				else
				{
					try
					{
						htmlData = new String(document, isoEncoding);
					}
					catch (UnsupportedEncodingException e)
					{
						htmlData = new String(document);
					}
				}
			}

			idc.insertAfter("htmlData", htmlData);
			idc.destroy();

			return pipeline;
		}

		public void cleanup(IData pipeline)
		{
		}

		public final String getContentType()
		{
			return _CT_TEXT_HTML;
		}
	}

	private static class ContentInfo
	{
		private String _contentType = null;
		private String _encoding = null;

		/**
		 * The first ;-separated part is the type, not trimmed, and a charset parameter gives the
		 * encoding with quotes removed. E.g. text/xml; charset="utf-8": start moves past '=' and
		 * then past the opening quote, end stops at the closing quote, giving type text/xml and
		 * encoding utf-8.
		 */
		ContentInfo(String contentInfo)
		{
			if (contentInfo != null)
			{
				StringTokenizer strTok = new StringTokenizer(contentInfo, ";");
				_contentType = strTok.nextToken();
				String token;
				while (strTok.hasMoreTokens())
				{
					token = strTok.nextToken().trim();
					if (token.startsWith("charset"))
					{
						int start = 0;
						int end = token.length();
						int where = token.indexOf('=');
						if (where >= 0)
						{
							start = where+1;
						}
						where = token.indexOf('"', start);
						if (where >= 0)
						{
							start = where+1;
						}
						where = token.indexOf('"', start);
						if (where >= 0)
						{
							end = where;
						}
						_encoding = token.substring(start, end);
					}
				}
			}
		}

		/**
		 * Builds a header for an outgoing response: the encoding is kept only if CodepageMap maps
		 * it and the JVM can decode one byte with that charset; otherwise it is null and toString
		 * omits the charset.
		 */
		ContentInfo(String contentType, String encoding)
		{
			_contentType = contentType;

			try
			{
				String isoEncoding = CodepageMap.getEncoding(encoding);
				if (isoEncoding != null)
				{
					// verify the encoding is supported by the JVM
					String test = new String(new byte[]{(byte)'f'}, isoEncoding);
					test = "" + test;
					_encoding = encoding;
				}
				else
				{
					_encoding = null;
				}
			}
			catch (UnsupportedEncodingException e)
			{
				_encoding = null;
			}
		}

		public String getContentEncoding()
		{
			return _encoding;
		}

		public String getContentType()
		{
			return _contentType;
		}

		public String toString()
		{
			// E.g. type text/xml with encoding utf-8 prints "text/xml; charset=utf-8"; a null or
			// empty encoding prints the bare type.
			return _contentType + ((_encoding == null || _encoding.length() == 0) ? "" : ("; charset=" + _encoding));
		}
	}
}
