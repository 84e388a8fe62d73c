/*
 * Converts between a pipeline (Values) and a bXML envelope in both directions. encode chooses the
 * writer encoding and writes the XML prolog, the envelope start tag, the content from doEncode and
 * the end tag, in that order. doEncode writes a header built from sbcHeader and $tid, then a body
 * holding a fault, a BAPI element or a service element, chosen by which keys the pipeline holds.
 * decodeDocument checks the root element and its namespace, and doDecode then sends the header and
 * body parts to decoders that fill one output Values. Pipeline keys that start with "$" act as
 * control flags in both directions and are never written out as parameters.
 */
package com.wm.adapter.sap.bapi;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.mime.CoderBase;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.FastBufferedWriter;
import com.wm.adapter.sap.util.FastStringBuffer;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adapter.sap.util.Timestamp;
import com.wm.data.IDataCursor;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;
import com.wm.util.Name;
import com.wm.util.Table;
import com.wm.util.Values;
import com.wm.util.coder.IDataCodable;
import com.wm.util.coder.InvalidDatatypeException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Coder for bXML documents.
 * 
 *		<pre>
 *		&lt;?xml version="1.0" encoding="UTF-8"?&gt;
 *		&lt;biztalk_1 xmlns="http://schemas.biztalk.org/biztalk/biztalk_2_0.xml"&gt;
 *		&lt;header&gt;
 *			&lt;delivery&gt;
 *				&lt;message&gt;
 *		  			&lt;identity /&gt;
 *		  			&lt;eprop name="messageID" value="1234"/&gt;
 *		  			&lt;eprop name="sent" value="Mon Dec 18 1999 12:21:32 GMT-0800 (Pacific Standard Time)"/&gt;
 *					&lt;/message&gt;
 *					&lt;from&gt;
 *		  			&lt;address xsi:type-"SAP:LogSys"&gt;sapbc2&lt;/address&gt;
 *					&lt;/from&gt;
 *					&lt;to&gt;
 *		  			&lt;address xsi:type-"SAP:LogSys"&gt;sapbc1&lt;/address&gt;
 *		  			&lt;state&gt;
 *						&lt;eprop name="referenceID"&gt;1234&lt;/eprop&gt;
 *		  			&lt;/state&gt;
 *					&lt;/to&gt;
 *				&lt;/delivery&gt;
 *			&lt;/header&gt;
 *			&lt;body&gt;
 *				&lt;sap:Fault xmlns:sap="urn:sap-com:IDoc"&gt;
 *          			&lt;faultstring&gt;The service had an internal or configuration error&lt;/faultstring&gt;
 *          			&lt;faultcode&gt;Service-IO-Error&lt;/faultcode&gt;
 *          			&lt;faultactor&gt;urn:sap-com:IDoc&lt;/faultactor&gt;
 *      		&lt;/sap:Fault&gt;
 *          	&lt;sapbc:ServiceName xmlns:sapbc="urn:sap-com:business-connector">
 *              	&lt;parameter_1/&gt;
 *              &lt;parameter_2&gt;setting&lt;/parameter_2&gt;
 *              &lt;parameter_3&lt;/value&gt;
 *          	&lt;/sapbc:ServiceName&gt;
 *      		&lt;doc:Object.BAPI xmlns:doc="urn:sap-com:document:sap:business"&gt;
 *      			&lt;key id="CD" /&gt;
 *          		&lt;value id="CD" /&gt;
 *      		&lt;/doc:Object.BAPI&gt;
 *			&lt;/body&gt;
 *		&lt;/biztalk_1&gt;
 *		</pre>
 * 
 * @see com.wm.adapter.sap.mime.CoderBase
 * 
 */
public class BAPICoder extends CoderBase implements Constants {

	/********************************************************************************
	 *
	 * CONSTANTS
	 *
	 ********************************************************************************/



        public final static String ENVELOPE_TAG = "biztalk_1";

        /**
         * Local names of the envelope parts; decoding matches these names and checks namespaces
         * only where shown.
         */
        public final static String HEADER_TAG = "header";
        public final static String FAULT_TAG = "Fault";
        public final static String RECIPIENT_TAG = "to";
        public final static String SENDER_TAG = "from";
        public final static String ADDRESS_TYPE_URI = "URI";
        /**
         * Address type used when the header gives none; addressURI turns an address of this type
         * into a logical-system URI.
         */
        public final static String DEFAULT_ADRESS_TYPE = "LogSys";
        public final static String TIMESTAMP_TAG = "sent";

        public final static String MODE_DEFAULT_VALUE = "sync";
        public final static String MODE_ASYNC = "asynchronous";
        public final static String MODE_SYNC = "synchronous";

        public final static String BODY_TAG = "body";
        /**
         * Namespace that marks a body element as a BAPI call; its local name has the form
         * Object.Method with an optional suffix.
         */
        public final static Name BAPI_CALL_NS = Name.create("urn:sap-com:document:sap:business");
        public final static String BAPI_CALL_PREFIX = "doc";

        public final static String SERVICE_TAG = "Service";
        public final static Name SERVICE_CALL_NS = Name.create("urn:sap-com:business-connector");
        public final static String SERVICE_CALL_PREFIX = "sapbc";

        public final static String PARAMETER_NS = "urn:sap-com:document:sap:business";
        /**
         * Suffixes that mark a response or an exception: the tag of an answer to
         * Customer.GetDetail is written as Customer.GetDetail.Response, and decodeBody strips the
         * suffix again.
         */
        public final static String RESPONSE_SUFFIX = ".Response";
        public final static String EXCEPTION_SUFFIX = ".Exception";

        public final static String MIDDLEWARE_FAULT_TAG = "Fault";

        public final static String CONTENT_TYPE = "application/x-sap.busdoc";

        /**
         * Address written when the header has no address for a side; it is always given the URI
         * type, whatever type the header names.
         */
        public final static String BIZTALK_DEFAULT_SENDER = "urn:sap-com:sap-business-connector";
        /**
         * Prefix added to logical-system addresses: sapbc1 becomes
         * urn:sap-com:logical-system:sapbc1, and decodeBiztalkAddress strips it again.
         */
        public final static String LOGICAL_SYSTEM_URI_PREFIX = "urn:sap-com:logical-system:";

	/**
	 * String values for $call, used by the RFC branch of decodeBody.
	 */
	public final static String TRUE = "true";
	public final static String FALSE = "false";

	// XML elements
	public final static String XMLNS_TAG = "xmlns";
	public final static String BIZ_DELIVERY_TAG = "delivery";
	public final static String BIZ_MESSAGE_TAG = "message";
	public final static String BIZ_MESSAGE_ID_TAG = "messageID";
	public final static String BIZ_REF_ID_TAG =  "referenceID";
	public final static String BIZ_STATE_TAG = "state";
  	public final static String BIZ_ADDRESS_CONTENT_TAG = "address";

        /**
         * Child element names of an encoded exception, written by encodeBapiException and read
         * back by decodeAbapException.
         */
        public final static String EXCEPTION_NAME = "Name";
        public final static String EXCEPTION_MESSAGE = "Message";
        public final static String EXCEPTION_MSG_ID = "ID";
        public final static String EXCEPTION_MSG_NO = "Number";
        public final static String EXCEPTION_MSG_TEXT= "Text";
        public final static String EXCEPTION_ATTRIBUTES = "Attributes";


	/********************************************************************************
	 *
	 * CONSTRUCTORS
	 *
	 ********************************************************************************/
	/**
	 * Constructor.
	 */

	public BAPICoder() {
	}


	/********************************************************************************
	 *
	 * PUBLIC METHODS
	 *
	 ********************************************************************************/


	/**
	 * Return the content type associated with the coder.
	 */

	@Override
	public String getContentType() {
		return CONTENT_TYPE;
	}

	/**
	 * Encodes the specified IData document and writes the resulting XML to the input
	 * stream.
	 *
	 * @param os OutputStream where resulting XML stream is written.
	 * @param data IData document to serialize to XML.
	 * @exception IOException Input/output exception writing to the stream.
	 * @exception InvalidDatatypeException Invalid datatype in IData document.
	 */

	public void encode(OutputStream os, Values data)
		throws IOException, InvalidDatatypeException {

		// A non-empty $encoding in the pipeline replaces the coder's encoding before the writer is
		// built; a null or empty value keeps the current setting.
		String myEncoding = data.getString("$encoding");
		if(myEncoding != null && myEncoding.length() != 0)
			this.setEncoding(myEncoding);

		FastBufferedWriter stream = null;

		// With no ISO encoding name set, the writer falls back to UTF8.
		if (getIsoEncoding() != null) {
			stream = new FastBufferedWriter(new OutputStreamWriter(os, getIsoEncoding()));
		} else {
			stream = new FastBufferedWriter(new OutputStreamWriter(os, "UTF8"));
		}
		// The prolog, envelope start tag, content and end tag must go out in this order. The flush
		// is needed because the writer buffers output. The stream is flushed but not closed, so
		// the caller still owns os.
		xmlHeader(stream);
		getHeader(stream);
		doEncode(stream, data);
		getFooter(stream);
		stream.flush();
	}

	@Override
	protected void getHeader(FastBufferedWriter stream) throws IOException {
		// Declares the envelope namespace as the default namespace; decodeDocument rejects an
		// envelope whose namespace differs from this URI.
		stream.write("<" + ENVELOPE_TAG + " " + XMLNS_TAG + "=\"" + BIZTALKENV_URI + "\">\n");
	}

	@Override
	protected void getFooter(FastBufferedWriter stream) throws IOException {
		stream.write("</" + ENVELOPE_TAG + ">\n");
	}

	/**
	 * Encodes the IData document contained in the package and writes to the stream
	 * passed in.
	 *
	 * @param stream FastBufferedWriter to receive encoded document
	 * @param data IData document to serialize to XML
	 * @exception IOException Input/output exception writing to the stream.
	 */

	protected void doEncode(FastBufferedWriter stream, Values data) throws IOException {
		// The header is always written. In the body, $error takes precedence and produces a
		// sap:Fault; otherwise objectName selects a BAPI element and any other pipeline gets a
		// service element. When $doNotAnswer is set and $error is not, the body element is written
		// empty.
		try {
			encodeBusdocHeader(stream, data);
			openTag(stream, BODY_TAG);
			if (data.containsKey("$error")) {
				openTag(stream, "sap:Fault","sap", BIZTALK_ERROR_URI, new Values(REM_BIZ_NS));
				encodeException(stream, data);
				closeTag(stream, "sap:Fault");
			}
			else if (data.containsKey("objectName") && !data.containsKey("$doNotAnswer")) {
				encodeBapiBody(stream, data);
			} else if (!data.containsKey("$doNotAnswer")) {
				encodeUnknownBody(stream, data);
			}
			closeTag(stream, BODY_TAG);
		} catch (IOException e) {
			// An IOException is logged and rethrown unchanged. Any other exception, such as a
			// SAPBasicException for a missing objectName, is logged and wrapped so that callers
			// only ever see an IOException.
			Log.log(2, 109, e);
			throw e;
		} catch (Exception e) {
			Log.log(2, 109, e);
			throw new IOException(e);
		}
	}

	protected void encodeBusdocHeader(FastBufferedWriter stream, Values data) throws IOException {

        // sbcHeader is optional; with an empty header the message ID is generated and the
        // timestamp is the current time.
        Values header = data.getValues("sbcHeader");
        if (header == null) {
        header = new Values();
        }

        // Write the sbcHeader node
		openTag(stream,HEADER_TAG);

		openTag(stream, BIZ_DELIVERY_TAG);

		String timeStamp = header.getString("timeStamp");
		if (timeStamp == null) {
		timeStamp = (new Timestamp()).toString();
		}

		// write the message node
		openTag(stream, BIZ_MESSAGE_TAG);
		
		// Only the key's presence is tested, so a messageID key supplied in the header is always
		// written and never replaced by a generated transaction ID.
		if (header.containsKey("messageID")) {
			element(stream, BIZ_MESSAGE_ID_TAG, header.getString("messageID"));
		} else {
			element(stream, BIZ_MESSAGE_ID_TAG, SAPAdapterUtil.createTransactionID());
		}

		element(stream, TIMESTAMP_TAG.toString(), timeStamp);

		closeTag(stream,BIZ_MESSAGE_TAG);


		// The transaction ID goes into the recipient's state/referenceID element, where
		// decodeBiztalkAddress reads it back as $tid.
		String tid = data.getString("$tid");


		// xsender and xreceiver take precedence: they are copied over sender and receiver before
		// the addresses are encoded.
		if (header.containsKey("xsender")) {
			header.put("sender", header.getString("xsender"));
		}
		if (header.containsKey("xreceiver")) {
			header.put("receiver", header.getString("xreceiver"));
		}

		// The to and from elements are written as a pair, or not at all. If only a sender is
		// known, the receiver is still written, with the default sender URI as its address.
		if ( (tid != null) || (header.containsKey("receiver")) || (header.containsKey("sender"))) {

		// write the receiver node
		encodeAdress( stream, header,"receiver","receiverType",RECIPIENT_TAG, tid);
		// write the sender node
		encodeAdress( stream, header,"sender","senderType",SENDER_TAG, null);
		}

        	closeTag(stream, BIZ_DELIVERY_TAG.toString());

	closeTag(stream,HEADER_TAG);
	}


	/**
	 * The header holds the address under adressKey and its type under adressTypeKey. The
	 * transaction, when given, is written inside a state element after the address.
	 */
	protected void encodeAdress( FastBufferedWriter stream, Values header, String adressKey, String adressTypeKey, String adressTag, String transaction)
	throws IOException {

		String adr = header.getString(adressKey);
		String adr_type = header.getString(adressTypeKey);
                // The type defaults first, so a missing address overrides both the address and any
                // type the header supplied.
                if (adr_type==null) adr_type = DEFAULT_ADRESS_TYPE;

                if (adr==null) {
                	adr = BIZTALK_DEFAULT_SENDER;
                	adr_type=ADDRESS_TYPE_URI;
                }

                String uri = addressURI(adr, adr_type);

		// open tag
		openTag(stream,adressTag);
						// write address
						element(stream,BIZ_ADDRESS_CONTENT_TAG, uri);
						if (transaction != null) {
							// open state tag
							openTag(stream,BIZ_STATE_TAG);
								// write referenceID
                        					element(stream,BIZ_REF_ID_TAG, transaction);
							// close tag
							closeTag(stream,BIZ_STATE_TAG) ;
						}
		closeTag(stream,adressTag) ;
	}

	/**
	 * The type comparisons are case-sensitive. For example, LS with sapbc1 gives
	 * urn:sap-com:logical-system:sapbc1, while URI or any other type returns the address
	 * unchanged.
	 */
	protected String addressURI(String address, String addressType) {
		if (addressType.equals(BAPICoder.DEFAULT_ADRESS_TYPE) || addressType.equals("LS") || addressType.equals("LOGSYS") ) {
		return  LOGICAL_SYSTEM_URI_PREFIX + address;
		} else if (addressType.equals(BAPICoder.ADDRESS_TYPE_URI)) {
		return address;
		}
	return address;
	}


	/**
	 * Encodes a request, BAPI or otherwise
	 * @param data IData Pipeline
	 * @exception IOException
	 * @exception SAPBasicException
	 */

	private void encodeBapiBody(FastBufferedWriter stream, Values data) throws IOException, SAPBasicException {
		// Writes one doc-prefixed element named after the object and method, holding either the
		// parameters or an encoded ABAP exception.
		String objname = data.getString("objectName");
		String bapiname = data.getString("bapiName");
		String call = data.getString("$call");
                String tagName = null;

		// Only the exact string "true" marks a call; anything else, including null, is treated as
		// a response.
		boolean isCall = (call != null && call.equals("true"));

		// Both names are required; the resulting SAPBasicException reaches callers of doEncode
		// wrapped in an IOException.
		if(objname == null)
			throw com.wm.adapter.sap.util.Error.createBasicException(107, WmSAPExceptionBundle.BAPI_MISSING_REQUIRED_PARAMETER, "objectName");
		if(bapiname == null)
			throw com.wm.adapter.sap.util.Error.createBasicException(107, WmSAPExceptionBundle.BAPI_MISSING_REQUIRED_PARAMETER, "bapiName");

                if (data.containsKey("$error")) {
				openTag(stream, "sap:Fault","sap", BIZTALK_ERROR_URI, new Values(REM_BIZ_NS));
                encodeException(stream, data);
                closeTag(stream, "sap:Fault");
                return;
                }

                // Both names pass through getXMLName. Object Customer with method GetDetail gives
                // Customer.GetDetail for a call and Customer.GetDetail.Response otherwise.
                if (isCall) {
                        tagName = new FastStringBuffer()
                        .append(getXMLName(objname))
                        .append('.')
                        .append(getXMLName(bapiname))
                        .toString();
                } else {
                        tagName = new FastStringBuffer()
                        .append(getXMLName(objname))
                        .append('.')
                        .append(getXMLName(bapiname))
                        .append(RESPONSE_SUFFIX)
                        .toString();
                        }

		// An $abapexception entry overrides the call or response choice and adds the .Exception
		// suffix.
		if (data.containsKey("$abapexception")) {
			tagName = new FastStringBuffer()
                        .append(getXMLName(objname))
                        .append('.')
                        .append(getXMLName(bapiname))
                        .append(EXCEPTION_SUFFIX)
                        .toString();
		}

		// Each $key entry becomes an attribute of the BAPI element, and decodeKey turns those
		// attributes back into $key. The values are cast to String. The extra xmlns="" attribute
		// undeclares the default namespace, so unprefixed parameter children are not placed in the
		// envelope namespace.
		Values key = data.getValues("$key");
				Values attribs = new Values((key != null ? key.size()+1 : 1));
				attribs.put("xmlns", "");

				if (key != null && key.size() > 0) {

                        Enumeration e = key.keys();
                        while (e.hasMoreElements()) {
                                String akey = (String) e.nextElement();
                                attribs.put(akey, (String) key.get(akey));
                        }
                }

		openTag(stream, BAPI_CALL_PREFIX + ":" + tagName , BAPI_CALL_PREFIX, BAPI_CALL_NS,  attribs);

		// A normal body holds the parameters; an exception body holds only the encoded ABAP
		// exception.
		if (!data.containsKey("$abapexception")) {
			encodeParameters(stream, data);
		}
		else {
			encodeBapiException(stream, createABAPExceptionFromValue(data));
		}
		closeTag(stream,BAPI_CALL_PREFIX + ":" + tagName);
		// $call is removed only after encodeParameters has used it to filter parameters by
		// direction. The caller's pipeline is changed by this step.
		data.remove("$call");
	}

	/**
	 * Turns the $abapexception entry into an ABAPException. An ABAPException is returned as is,
	 * IData is wrapped through setIData, and an absent value or any other type gives null.
	 */
	private ABAPException createABAPExceptionFromValue(Values pipeline) {
		Object exception = pipeline.get("$abapexception");
		if(exception == null) {
			return null;
		}
		if(exception instanceof ABAPException) {
			return ((ABAPException)exception);
		} else if(exception instanceof com.wm.data.IData) {
			ABAPException abapEx = new ABAPException();
			abapEx.setIData((com.wm.data.IData)exception);
			return abapEx;
		}
		return null;
	}

	/**
	 * Encodes a service call.
	 * @param data IData Pipeline
	 * @exception IOException
	 */

	private void encodeUnknownBody(FastBufferedWriter stream, Values data) throws IOException {

		// $call is removed before encodeParameters runs, so service bodies never get direction
		// filtering.
		String call = data.getString("$call");
		data.remove("$call");
                String tagName = null;

		boolean isCall = (call != null && call.equals("true"));

                if (data.containsKey("$error")) {
				openTag(stream, "sap:Fault","sap", BIZTALK_ERROR_URI, new Values(REM_BIZ_NS));
                encodeException(stream, data);
                closeTag(stream, "sap:Fault");
                return;
                }

                // The element name is fixed and carries no attributes: Service, Service.Response,
                // or Service.Exception when $abapexception is present.
                if (isCall) {
                        tagName = new StringBuffer()
                        .append(SERVICE_TAG)
                        .toString();
                } else {
                        tagName = new StringBuffer()
                        .append(SERVICE_TAG)
                        .append(RESPONSE_SUFFIX)
                        .toString();
                        }

		if (data.containsKey("$abapexception")) {
			tagName = new StringBuffer()
                        .append(SERVICE_TAG)
                        .append(EXCEPTION_SUFFIX)
                        .toString();
		}

		openTag(stream, SERVICE_CALL_PREFIX + ":" + tagName , SERVICE_CALL_PREFIX, SERVICE_CALL_NS);

		// encode only the regular (non-abap exception) parameters
		if (!data.containsKey("$abapexception")) {
			encodeParameters(stream, data);
		}
		else {
			encodeBapiException(stream, createABAPExceptionFromValue(data));
		}

		closeTag(stream,SERVICE_CALL_PREFIX + ":" + tagName);
	}

	/**
	 * Returns the metadata stored under $metabapi when it is an IBapi. An IData form is not
	 * converted; the object under $metabapiDoNotUse is used instead, and null is returned
	 * otherwise.
	 */
	private IBapi createIBapiFromValue(Values pipeline) {
		Object bapi = pipeline.get("$metabapi");
		if(bapi == null) {
			return null;
		}
		if(bapi instanceof IBapi) {
			return ((IBapi)bapi);
		} else if(bapi instanceof com.wm.data.IData) {
			// A "$metabapi" in IData form is not converted. The object under
			// "$metabapiDoNotUse" is used instead, or null if that key is absent.
			return (IBapi) pipeline.get("$metabapiDoNotUse");
		}
		return null;
	}

	/**
	 * Walks the pipeline in its own order and writes each entry that survives three filters. With
	 * metadata present, entries that are not parameters of the BAPI are skipped. With $call
	 * present, entries for the other direction are skipped. Keys starting with "$" are always
	 * skipped.
	 */
	private void encodeParameters(FastBufferedWriter stream, Values data) throws IOException {

		IBapi bapi = createIBapiFromValue(data);
		boolean callChecker = false;
		boolean isCall = false;
		String callInd = data.getString("$call");

		if(callInd != null) {
			callChecker = true;
			if(callInd.equals("true")) isCall = true;
			else isCall = false;
		}

		IDataCursor dataC = data.getCursor();
		boolean loop = dataC.first();

		while (loop) {
			boolean ignore = false;

			String key = dataC.getKey();

			// Without metadata no key is dropped here, so the whole pipeline apart from "$" keys
			// is encoded.
			if (bapi != null && bapi.hasParameter(key) == null) {
				loop = dataC.next();
				continue;
			}

			if (callChecker) {
				// skip parameters that belong to the other direction
				try {
					// With $call set, a parameter of direction 1 is dropped from a call and one of
					// direction 0 from a response. Any exception is swallowed and the entry is
					// kept; this includes the case where no metadata exists and bapi is null.
					IParameter bp = bapi.getParameter(key);
					byte dir = bp.getDirection();
					if (isCall && dir == 1) ignore = true;
					else if (!(isCall) && dir == 0) ignore = true;
				} catch (Exception e) {}
			}

			if (ignore || key.startsWith("$")) {
				loop = dataC.next();
				continue;
			}

			// The value type decides the encoding. A single ABAPException is wrapped in an element
			// named by the key. Exception arrays get one tableItem per entry. Every other value
			// goes through encodeParam.
			Object pobj = dataC.getValue();

			if (pobj != null && pobj instanceof ABAPException) {
				openTag(stream,key);
				encodeBapiException(stream, (ABAPException) pobj);
				closeTag(stream,key);
			} else if (pobj instanceof BAPIException[]) {
				encodeExceptionArray(stream, key, (BAPIException[]) pobj);
			} else if (pobj instanceof IDataCodable[]) {
				// must be an array of exceptions
				IDataCodable[] arr = (IDataCodable[]) pobj;
				ABAPException[] exArray = new ABAPException[arr.length];
				System.arraycopy(arr, 0, exArray , 0, arr.length);
				encodeExceptionArray(stream, key, exArray);
			} else {
				encodeParam(stream, key, pobj);
			}
			loop = dataC.next();
		}
		// The cursor is released only after the loop ends, because an exception thrown while
		// writing leaves the method before this line.
		dataC.destroy();
	}

	/**
	 * An empty or null array writes nothing, not even the element named by the key. Otherwise each
	 * exception is wrapped in a tableItem element.
	 */
	private void encodeExceptionArray(FastBufferedWriter stream, String name, ABAPException[] exceptions) throws IOException {
		if (exceptions == null || exceptions.length == 0) return;
			openTag(stream,name);
			for (int i = 0; i < exceptions.length; i++) {
				openTag(stream,tableItem);
				encodeBapiException(stream, exceptions[i]);
				closeTag(stream, tableItem);
			}
			closeTag(stream,name);
 	}


	/**
	 * Writes Name always. The Message block is written only when both ID and Number are non-null,
	 * and Text inside it only when present. Attributes reuse encodeParameters; that Values
	 * normally holds no $call or $metabapi, so only "$" keys are filtered out.
	 */
	private void encodeBapiException(FastBufferedWriter stream, ABAPException exception) throws IOException {
                element(stream, EXCEPTION_NAME, exception.getName());
            if (exception.getID() != null && exception.getNumber() != null) {
                openTag(stream, EXCEPTION_MESSAGE);
                element(stream, EXCEPTION_MSG_ID, exception.getID());
                element(stream, EXCEPTION_MSG_NO, exception.getNumber());
                if (exception.getText() != null) {
                element(stream, EXCEPTION_MSG_TEXT, exception.getText());
                }
                closeTag(stream, EXCEPTION_MESSAGE);
            }
            Values attribs = exception.getAttributes();
            if (attribs != null) {
                openTag(stream, EXCEPTION_ATTRIBUTES);
                encodeParameters(stream, attribs);
                closeTag(stream, EXCEPTION_ATTRIBUTES);
                }
	}

	/********************************************************************************
	 *
	 * DECODING METHODS
	 *
	 ********************************************************************************/

	@Override
	public final Values decodeDocument(Document doc) throws WMDocumentException {
		// Only the first named element counts. It must be biztalk_1 in the envelope namespace, or
		// decoding fails with an error naming the wrong tag or namespace.
		Node envelope = doc.getFirstElement();
		if (envelope == null) {
			throw new WMDocumentException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DOC_EMPTY_DOC, "bXML"));
		}

		// The loop advances only past nodes without a local name, and its first named element
		// either returns or throws. An empty Values is therefore returned only when no named
		// element follows the first node.
		Node root = envelope;
		while (root != null) {
			String rootName = root.getLocalName();
			if (rootName == null) {
				root = root.getNextSiblingWm();
				continue;
			}

			if (rootName.equals(ENVELOPE_TAG)) {
				Name nsuri = root.getNamespaceUri();
				if (!BIZTALKENV_URI.equals(nsuri)) {
					throw new WMDocumentException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DOC_WRONG_NS, "bXML", String.valueOf(nsuri)));
				}
				return doDecode(root);
			} else {
				throw new WMDocumentException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DOC_WRONG_ROOT_TAG, "bXML", rootName));
			}
		}

		return new Values();
	}

	/**
	 * Decode into IData
	 * @param envelope Node of the envelope
	 * @return Values Pipeline
	 * @exception WMDocumentException
	 */
	public Values doDecode(Node envelope) throws WMDocumentException {
		// Named children must be header or body, and any other name throws. Unnamed nodes, such as
		// whitespace text, are skipped. Each header and body found is decoded into the same
		// output.
		Values out = new Values();
		Node partNode = envelope.getFirstChildWm();
		while (partNode != null) {
			String part = partNode.getLocalName();
			if (part == null) {
				partNode = partNode.getNextSiblingWm();
				continue;
			}

			if (part.equals(HEADER_TAG)) {
				decodeBiztalkHeader(partNode, out);				
			} else if (part.equals(BODY_TAG)) {
				decodeBody(partNode, out);
			} else {
				throw new WMDocumentException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DOC_WRONG_PART, "bXML", part));
			}
			partNode = partNode.getNextSiblingWm();
		}
		return out;
	}

	private void decodeBody(Node body, Values out) throws WMDocumentException {

		// The object, method and RFC names, and the call flag, start with defaults and are filled
		// in per body child. action is set only when an exception suffix is seen.
		String object = "";
		String bapi = "";
		String rfc = "";
		String action = null;
		String call = "false";
		IDataCursor idc = out.getCursor();

		Node modeNode = body.getFirstChildWm();
		while (modeNode != null) {
			String mode = modeNode.getLocalName();
			Name nsuri = modeNode.getNamespaceUri();

			if (mode == null) {
				modeNode = modeNode.getNextSiblingWm();
				continue;
			}

				// A Fault must carry the BizTalk error namespace. Its content is read by
				// decodeException, and its children then also reach decodeParameters below,
				// because action stays null.
				if (mode.equals(FAULT_TAG)) {

				if (!(BIZTALK_ERROR_URI.equals(nsuri))) {
					throw new WMDocumentException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DOC_WRONG_NS_FOR, "bXML", String.valueOf(modeNode.getNamespaceUri()), mode.toString()));
				}

				decodeException(modeNode, idc);

			} else
			if (BAPI_CALL_NS.equals(nsuri)) {

					// Attributes of the BAPI element are read as $key before the name is split.
					decodeKey(modeNode, idc);


					String modeS = mode;

					// The split happens at the first dot. For example, Customer.GetDetail.Response
					// gives object Customer and method GetDetail.Response, then GetDetail once the
					// suffix is stripped, with $call set to false. A name with no dot throws.
					int dotidx = modeS.indexOf((int)'.');

					if (dotidx < 0) {
					throw new WMDocumentException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_BXML_NO_BUS_OBJ, mode.toString()));
					}

					object = modeS.substring( 0, dotidx );
					bapi = modeS.substring(dotidx+1);

					if ( bapi.endsWith(RESPONSE_SUFFIX) ) {
					bapi = bapi.substring(0, bapi.length() - RESPONSE_SUFFIX.length());
					call = "false";
					} else if ( bapi.endsWith(EXCEPTION_SUFFIX) ) {
					bapi = bapi.substring(0, bapi.length() - EXCEPTION_SUFFIX.length());
					action = EXCEPTION_SUFFIX;
					call = "false";
					} else {
					call = "true";
					}

				// Names pass through getABAPName and are inserted after the cursor position, so
				// the keys follow the order in which the elements were decoded.
				idc.insertAfter("objectName", getABAPName(object));
				idc.insertAfter("bapiName", getABAPName(bapi));
				idc.insertAfter("$call", call);

			} else if (SERVICE_CALL_NS.equals(nsuri)) {

					// Only a .Response suffix is tested for service elements, so every other name
					// yields $call true and no exception action. The service name itself is not
					// stored.
					String modeS = mode;

					if ( modeS.endsWith(RESPONSE_SUFFIX) ) {
					call = "false";
					} else {
					call = "true";
					}

				idc.insertAfter("$call", call);
			} else if (BIZTALK_RFC_URI.equals(nsuri)) {

				// An RFC element's name, minus any suffix, becomes $rfcname. For example,
				// MYFUNC.Response gives MYFUNC with call false.
				String modeS = mode;

				if ( modeS.endsWith(RESPONSE_SUFFIX) ) {
				rfc = modeS.substring(0, modeS.length() - RESPONSE_SUFFIX.length());
				call = FALSE;
				} else if (modeS.endsWith(EXCEPTION_SUFFIX)) {
				rfc = modeS.substring(0, modeS.length() - EXCEPTION_SUFFIX.length());
				call = FALSE;
				action = EXCEPTION_SUFFIX;
				} else {
				call = TRUE;
				rfc = modeS;
				}

				idc.insertAfter("$rfcname", getABAPName(rfc));
				// indicate by $call if this was a response or a Exception or a call and rename $sbcHeader to sbcHeader
				idc.insertAfter("$call", call);
				// Moving the cursor to $sbcHeader to rename it displaces the insert position, so
				// the cursor is returned to the end for the inserts that follow.
				if (idc.first("$sbcHeader")) {
				idc.setKey("sbcHeader");
				}
				idc.last();
			}

			// In exception mode the children are read as an exception rather than as parameters.
			// If the element was an RFC rather than a BAPI, meaning $rfcname is set but bapiName
			// is not, the exception is thrown as a WMDocumentException built from toRFCException.
			if (action != null && action.equals(EXCEPTION_SUFFIX)) {

				ABAPException ae = decodeAbapException(modeNode);
				idc.insertAfter("$abapexception", ae);

				if (ae != null && !out.containsKey("bapiName")) {
						if (out.containsKey("$rfcname")) {
							throw new WMDocumentException(ae.toRFCException());
						}
				}
			}
			else {
				decodeParameters(modeNode, idc);
			}

			modeNode = modeNode.getNextSiblingWm();
		}

		idc.destroy();
	}

	/**
	 * Each attribute's local name passes through getABAPName to become a key. $key is inserted
	 * only when the element has at least one attribute.
	 */
	private void decodeKey(Node bapi, IDataCursor idc) {
		Values key = new Values();
		boolean found = false;

		Attribute attr = bapi.getFirstAttribute();

		while (attr != null) {
			key.put(getABAPName(attr.getLocalName().toString() ), attr.getValue());
			found = true;
			attr = attr.getNext();
		}
		if (found) {
			idc.insertAfter("$key", key);
		}
	}

	/**
	 * Every child node is handed to decodeParam in document order.
	 */
	private void decodeParameters(Node mode, IDataCursor idc) throws WMDocumentException {
		Node param = mode.getFirstChildWm();
		while (param != null) {
			decodeParam(param, idc);
			param = param.getNextSiblingWm();
		}
	}


	/**
	 * Reads Name, Message and Attributes in any order. The attributes are decoded only after the
	 * loop, because Collection and Status are treated differently depending on whether the Name
	 * seen is BapiError or BapiAbort, and Name may come after Attributes.
	 */
	private ABAPException decodeAbapException(Node mode) throws WMDocumentException {
		String name = null;
		String msgID = "";
		String msgNo = "";
		String msgText = "";
		ABAPException exceptionObj = null;
		Table status = null;
		Values exAttribs = new Values();
		IDataCursor exAttribsC = exAttribs.getCursor();
		Node attributesNode = null;
		boolean bapiMode = false;
		int severity = 3;

		Node exceptionNode = mode.getFirstChildWm();
		while (exceptionNode != null) {
			String exception = exceptionNode.getLocalName();

			if (exception == null) {
				exceptionNode = exceptionNode.getNextSiblingWm();
				continue;
			}

			if (exception.equals(EXCEPTION_NAME)) {
				name = exceptionNode.getText();
				// Only these two exact names switch on BAPI mode, which makes Collection and
				// Status structured attributes.
				if (name.equals("BapiError") || name.equals("BapiAbort")) {
					bapiMode = true;
				}
				else {
					bapiMode = false;
				}

			} else if (exception.equals(EXCEPTION_MESSAGE)) {

				Node messageNode = exceptionNode.getFirstChildWm();
				while (messageNode != null) {
					String message = messageNode.getLocalName();
					if (message != null) {
						if (message.equals(EXCEPTION_MSG_ID)) {
							msgID = messageNode.getText();
						} else if (message.equals(EXCEPTION_MSG_NO)) {
							msgNo = messageNode.getText();
						} else if (message.equals(EXCEPTION_MSG_TEXT)) {
							msgText = messageNode.getText();
						}
					}
					messageNode = messageNode.getNextSiblingWm();
				}
			} else if (exception.equals(EXCEPTION_ATTRIBUTES)) {
				attributesNode = exceptionNode;
			}
			exceptionNode = exceptionNode.getNextSiblingWm();
		}


		if (attributesNode != null)  {
				Node attribNode = attributesNode.getFirstChildWm();
				while ( attribNode != null ) {
					String attrib = attribNode.getLocalName();
					if (attrib != null) {
						// In BAPI mode, each tableItem child of Collection is decoded recursively.
						// Non-null results are stored as IDataCodable[], and only when at least
						// one exists, which matches what encodeParameters writes back.
						if (attrib.equals("Collection")) {
							if (bapiMode) {
								// it's an array of other exceptions
								Vector<ABAPException> collection = new Vector<ABAPException>();
								if (checkFirstChild(attribNode, tableItem)) {
									List subExceptions = getChildrenByName(attribNode, tableItem);
									for (int i = 0;i < subExceptions.size(); i++) {
										Node subExNode = (Node) subExceptions.elementAt(i);
										ABAPException ex = decodeAbapException(subExNode);
										if (ex != null) {
											collection.addElement(ex);
										}
									}
								}
								if (collection.size() > 0) {
									IDataCodable[] collection_arr = new IDataCodable[collection.size()];
									collection.copyInto(collection_arr);
									exAttribsC.insertAfter("Collection", collection_arr);
								}
							}
							else {
								// a field named Collection
								decodeParam(attribNode, exAttribsC);
							}
						}
						else if (attrib.equals("Status")) {
							// In BAPI mode, each tableItem of Status becomes one row of a Table
							// built from BAPIException's structure definitions. The Status entry
							// is inserted even when no rows exist, in which case its value is
							// null.
							if (bapiMode) {
								if (checkFirstChild(attribNode, tableItem)) {
									status = new Table(BAPIException.BAPI_STRUCTURE_NAMES[3], BAPIException.BAPI_STRUCTURE_FIELDS[3]);
									List rows = getChildrenByName(attribNode, tableItem);
									for (int i = 0; i < rows.size(); i++) {
										Values rowContent = new Values();
										IDataCursor rowContentC = rowContent.getCursor();
										Node row = (Node) rows.elementAt(i);
										decodeParam(row, rowContentC);
										rowContentC.destroy();
										status.addRow(rowContent);
									}
								}
								exAttribsC.insertAfter("Status", status);
							}
							else {
							// a field named Status
							decodeParam(attribNode, exAttribsC);
							}
						}
						else {
							decodeParam(attribNode, exAttribsC);
						}
					}
					attribNode = attribNode.getNextSiblingWm();
				}
		}


		// A name containing Abort gives severity 4 and any other name gives 3; for example,
		// BapiAbort gives 4 and BapiError gives 3.
		if (name.indexOf("Abort") != -1)  severity = 4;
                else severity = 3;


        	exAttribsC.destroy();

		// BAPI mode builds a BAPIException and every other name builds a plain ABAPException; both
		// take the same severity, message fields and decoded attributes.
		if (bapiMode) {
			exceptionObj = new BAPIException(severity, name, msgID, msgNo, msgText, exAttribs);
		}
		else {
			exceptionObj = new ABAPException(severity, name, msgID, msgNo, msgText, exAttribs);
		}

		return exceptionObj;
	}

	/**
	 * Only delivery children are read. Message ID and timestamp go under the same keys that
	 * encodeBusdocHeader reads, so the header survives a round trip. The sbcHeader key is set only
	 * when something was found.
	 */
	private void decodeBiztalkHeader(Node header, Values out) throws WMDocumentException {

		if (header == null) return;

		Values headerVals = new Values();

		Node deliveryNode = header.getFirstChildWm();
		while (deliveryNode != null) {

			String delivery = deliveryNode.getLocalName();
			if (delivery == null || !(delivery.equals( BIZ_DELIVERY_TAG) ) ) {
				deliveryNode = deliveryNode.getNextSiblingWm();
				continue;
			}

			Node entryNode = deliveryNode.getFirstChildWm();
			while (entryNode != null) {
				String entry = entryNode.getLocalName();

				if (entry == null) {
				entryNode = entryNode.getNextSiblingWm();
				continue;
				}

				if ( entry.equals(BIZ_MESSAGE_TAG) ) {
						Node messageNode = entryNode.getFirstChildWm();
						while (messageNode != null) {
							String message = messageNode.getLocalName();
							if (message != null) {
								if (message.equals(BIZ_MESSAGE_ID_TAG) ) {
									headerVals.put(BIZ_MESSAGE_ID_TAG.toString() ,messageNode.getText());
								} else if (message.equals(TIMESTAMP_TAG) ) {
									headerVals.put("timeStamp".toString(), messageNode.getText());
								}
							}
							messageNode = messageNode.getNextSiblingWm();
						}
	
					} else if (entry.equals(SENDER_TAG)) {
						decodeBiztalkAddress(entryNode, "sender", "senderType", null, out, headerVals);
					} else if (entry.equals(RECIPIENT_TAG)) {
						decodeBiztalkAddress(entryNode, "receiver", "receiverType", "$tid", out, headerVals);
				}
				entryNode = entryNode.getNextSiblingWm();
			}
			deliveryNode = deliveryNode.getNextSiblingWm();
		}

		if (headerVals.size() > 0) {

		out.put("sbcHeader", headerVals);
		}
	}

	/**
	 * Fills header with the address and its type, and writes a referenceID found in the state
	 * element into data under tidKey. A null tidKey, as passed for the sender, skips state
	 * entirely.
	 */
	private void decodeBiztalkAddress(Node tofrom, String addrKey, String addrTypeKey , String tidKey, Values data, Values header) throws WMDocumentException {

				Node addressNode = tofrom.getFirstChildWm();
				while (addressNode != null) {

					String address = addressNode.getLocalName();

					if (address == null) {
						addressNode = addressNode.getNextSiblingWm();
						continue;
					}
					if (address.equals( BIZ_ADDRESS_CONTENT_TAG ) ) {
	
					// A logical-system URI is split back: urn:sap-com:logical-system:sapbc2 gives
					// address sapbc2 with type LogSys. Any other text, including the default
					// sender URI, is kept whole with type URI.
					String uri = addressNode.getText();

					// extract the receiver sender	
					if (uri.startsWith(LOGICAL_SYSTEM_URI_PREFIX)) {
		        				try {
							header.put(addrTypeKey, DEFAULT_ADRESS_TYPE);
							header.put(addrKey, uri.substring(LOGICAL_SYSTEM_URI_PREFIX.length()));
							} catch (StringIndexOutOfBoundsException e) {}
					} else {
					 	header.put(addrTypeKey, ADDRESS_TYPE_URI);
					 	header.put(addrKey, uri);
					}


					} else if (address.equals( BIZ_STATE_TAG ) && tidKey != null ) {

						Node refIDNode = addressNode.getFirstChildWm();
						while (refIDNode != null) {
							String refID = refIDNode.getLocalName();
							if (refID != null && refID.equals(BIZ_REF_ID_TAG) ) {
								// decode the referenceID content, not the state
                        	                        data.put(tidKey, refIDNode.getText());
							}
						refIDNode = refIDNode.getNextSiblingWm();
					        } 
	                	        } 
        	               	 addressNode = addressNode.getNextSiblingWm();
        	                }
	}



}
