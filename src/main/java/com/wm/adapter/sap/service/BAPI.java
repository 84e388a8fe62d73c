/*
 * Converts between pipeline Values and the XML form of BAPI calls, and builds an empty call
 * template for a named business object method. decode takes XML from a string, raw bytes or a
 * parsed Document and merges the decoded fields into the input. encode runs the input through a
 * BAPICoder and writes the result to "xmlData". createTemplate looks up the business object and
 * BAPI metadata on the SAP system, fills keys and parameters with empty values and encodes them in
 * template mode. Each method builds its own BAPICoder, so no coder state is shared between calls.
 */
package com.wm.adapter.sap.service;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoRepository;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.bapi.BAPICoder;
import com.wm.adapter.sap.bapi.IBORepository;
import com.wm.adapter.sap.bapi.IBapi;
import com.wm.adapter.sap.bapi.IBusinessObject;
import com.wm.adapter.sap.bapi.IParameter;
import com.wm.adapter.sap.bapi.WrongTypeKindException;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.CodepageMap;
import com.wm.adapter.sap.util.Error;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.lang.xml.Document;
import com.wm.util.Values;

import java.io.UnsupportedEncodingException;

/**
 *	<P>BAPI class provides basic implementation for all BAPI services.
 */
public final class BAPI implements Constants {

static final BAPI _instance = new BAPI();
/** @exclude */
static BAPI _newInstance() { return new BAPI(); }
/** @exclude */
static BAPI _cast(Object o) { return (BAPI)o; }

/**
 * Returns the same Values object it was given, with the decoded fields copied in; null input
 * returns null. Input is taken in priority order: xmlData, then bytes, then node. If none is
 * present, a service exception is raised.
 */
public static final Values decode(Values in) throws ServiceException {
Values out = in;
if(in==null)
	return null;
// get the input
String xmlString = in.getString("xmlData");
// A caller-supplied $encoding is only checked for presence here; the string is converted using the
// encoding declared inside the XML.
String encodingP = in.getString("$encoding");
Document doc = null;
byte[] data = null;
String isoEncoding = null;
if(xmlString!=null) {
	// Only the first 256 characters are scanned for the XML declaration, and shorter strings are
	// scanned whole; for example, a 40-character string yields a 40-character array.
	char[] searchIn = xmlString.substring(0, Math.min(xmlString.length(), 256)).toCharArray();
	// Find the encoding of the byte[] source
	String encoding = SAPAdapterUtil.guess_XML_Encoding(searchIn);
	// Convert the String to a byte[] using the given encoding
	if(encoding==null || encoding.length()==0)
		// we use UTF8 just in case that the xmlString contain nothing
		try {data = xmlString.getBytes("UTF8");} catch(UnsupportedEncodingException e) { data = xmlString.getBytes(); }
	else {
		// Records the detected encoding only when the caller gave none; because the same Values is
		// returned, a later encode on it reads this $encoding.
		if(encodingP==null)
			out.put("$encoding", encoding); // automatically set the input encoding
		// The declared name is lowercased and mapped to a Java charset. An unmapped name falls
		// back to UTF8 bytes while isoEncoding stays null, so the coder keeps its default
		// encoding.
		isoEncoding = CodepageMap.getEncoding(encoding.toLowerCase());
		if(isoEncoding!=null) {
			// A mapped charset that the JVM does not support is raised as a service exception
			// rather than falling back to UTF8.
			try { data = xmlString.getBytes(isoEncoding); }
			catch(UnsupportedEncodingException e) {throw Error.convertToServiceException(e);}
		}
		else {
			try {data = xmlString.getBytes("UTF8");} catch(UnsupportedEncodingException e) { data = xmlString.getBytes(); }
		}
	}
}
else {
	// Get Values with a byte[] from the input
	Object o = in.get("bytes");
	// Raw bytes are passed on unchanged, and no encoding is set on the coder for this path.
	if(o!=null && o instanceof byte[]) data = (byte[])o;
	else {
		// Get a Document from the input
		o = in.get("node");
		if(o!=null && o instanceof Document) doc = (Document)o;
		else throw Error.createAdapterServiceException(109,WmSAPExceptionBundle.XML_MISSING_INPUT_PARAMETER);
	}
}
try {
	BAPICoder coder = new BAPICoder();
	// Only a mapped charset reaches the coder; for the bytes and node inputs, isoEncoding is still
	// null here.
	if(isoEncoding!=null) {
		coder.setEncoding(isoEncoding);
	}
	// data is set for both string and byte input, so the Document path runs only when a node was
	// supplied.
	if(data!=null)
		out.copyFrom(coder.decodeFromBytes(data));
	else
		out.copyFrom(coder.decodeDocument(doc));
} catch (Exception e) { throw Error.convertToServiceException(e); }
return out;
}

/**
 * 	<P>This method converts an IData object to SAP XML.
 */
public static final Values encode(Values in) throws ServiceException {
// As with decode, the input object itself is filled and returned.
Values out = in;
// The legacy $object and $bapi keys are used only when objectName or bapiName is absent, and they
// are copied under the new names so the encoded input carries them.
String objectName = in.getString("objectName");
String objectName2 = in.getString("$object");
if(objectName==null) in.put("objectName", objectName2);
String bapiName = in.getString("bapiName");
String bapiName2 = in.getString("$bapi");
if(bapiName==null) in.put("bapiName", bapiName2);
try {

	String encoding = in.getString("$encoding");
	String isoEncoding = null;
	BAPICoder coder = new BAPICoder();
	// The raw $encoding goes to the coder, while the mapped charset name is kept to turn the
	// encoded bytes back into a string. An unmapped name leaves isoEncoding null, and the result
	// is read as UTF8.
	if(encoding!=null) {
		coder.setEncoding(encoding);
		isoEncoding = CodepageMap.getEncoding(encoding.toLowerCase());
	}
	byte[] result = coder.encodeToBytes(in);

	// $error and $errorType entries are dropped so the returned Values carries only the new
	// xmlData beside the input.
	out.remove("$error"); out.remove("$errorType");
	if(isoEncoding!=null)
		out.put("xmlData", new String(result, isoEncoding));
	else
		// use UTF8 for all responses!!!
		out.put("xmlData", new String(result, "UTF8"));
} catch(Exception e) {
	throw Error.convertToServiceException(e);
}
return out;
}

/**
 * Writes a BAPI call template into xmlData on the pipeline. A missing object name or an unknown
 * object or BAPI sets $redirect and errorMessage and returns normally. Other repository failures
 * become service exceptions. The cursor is destroyed before each return and each rethrow.
 */
public static final void createTemplate(IData pipeline) throws ServiceException {
IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

Values calldata = new Values();
Values header = new Values();
IBusinessObject bobj = null;
IBapi Bapi = null;
BAPICoder coder = null;

// get input
String boName = idc.getString("objectName");
String bapiName = idc.getString("bapiName");
if(boName==null) {
	// try the old input parameters
	boName = idc.getString("$object");
	idc.put("objectName", boName);
}
if(bapiName==null){
	// try the old input parameters
	bapiName = idc.getString("$bapi");
	idc.put("bapiName", bapiName);
}
// $call defaults to "true", and any other value, such as "TRUE" or "false", selects the non-call
// template, which lists export instead of import parameters.
String callindic = idc.getString("$call");
if(callindic==null) callindic = "true";
boolean isCall = callindic.equals("true");

// set input to output in order to testing
calldata.put("$call", callindic);
calldata.put("objectName", boName);
calldata.put("bapiName", bapiName);
// A missing name redirects with "All", while the lookup failures below use an empty $redirect.
if(boName==null || boName.length()==0) {
	idc.put("$redirect", "All");
	idc.put("errorMessage", Error.getErrorMessage(101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "objectName"));
	idc.destroy(); Log.log(24, 101);
	return;
}

SAPSystem sapSystem = null;
try {
	// Try access the SAP system info, e.g. when alias is specified. This line _will_ throw a SAPBasicException if the referenced alias is invalid.
	sapSystem = SAPAdapterUtil.getSAPSystem(idc);
	calldata.put("serverName", sapSystem.getAlias());

	IBORepository bor = sapSystem.getBoRepository();
	try { bobj = bor.getBusinessObject(boName); } catch(SAPBasicException e) {
		idc.put("$redirect", "");
		idc.put("errorMessage", e.getLocalizedMessage());
		idc.destroy(); Log.log(24, 101);
		return;
	}
	try { Bapi = bobj.getBapi(bapiName);  calldata.put("$metabapi", Bapi); } catch(SAPBasicException e) {
		idc.put("$redirect", "");
		idc.put("errorMessage", e.getLocalizedMessage());
		idc.destroy(); Log.log(24, 101);
		return;
	}

	// a static BAPI gets no key, except a factory in a non-call
	if(!Bapi.isStatic() || (!isCall && Bapi.isFactory())) {
		String[] keys = bobj.getKeyfieldNames(); // key fields come from the business object, because of factories
		if(keys!=null) {
			Values keyvals = new Values();
			for(int i=0;i<keys.length;i++) 
				keyvals.put(keys[i], "");
			calldata.put("$key", keyvals);
		}
	}

	// put the necessary input to output
	String[] paranames = Bapi.getParameterNames();
	if(paranames!=null) {
		for(int i=0;i<paranames.length;i++) {
			IParameter para = Bapi.getParameter(paranames[i]);
			// 0 = import, 1 = export, 2 = changing
			switch(para.getDirection()) {
			// Import parameters go only into call templates, export only into non-call ones, and
			// changing into both; any other direction code is skipped.
			case 0:
				if(isCall) createParameterTemplate(para, sapSystem, calldata);
				break;
			case 1:
				if(!isCall) createParameterTemplate(para, sapSystem, calldata);
				break;
			case 2:
				createParameterTemplate(para, sapSystem, calldata);
				break;
			}
		}
	}
} catch(SAPBasicException e) {
	idc.destroy(); throw Error.convertToServiceException(e);
}

// The sbcHeader carries fixed sender and receiver values, both of logical-system type.
header.put("sender", "SAPADA0001");
header.put("senderType", "LogSys");
header.put("receiver", "SAPSYS0001");
header.put("receiverType", "LogSys");
calldata.put("sbcHeader", header);


coder = new BAPICoder();
String encoding = idc.getString("$encoding");
// sapSystem is non-null here because a failed lookup has already returned or thrown. Without
// $encoding, the system's own encoding is used.
if(encoding==null || encoding.length()==0) {String ownEncoding = sapSystem.getAttributes().getOwnEncoding(); coder.setEncoding(ownEncoding);}
else coder.setEncoding(encoding);

// set template mode
coder.setTemplateMode(true);

try {
	byte[] result = coder.encodeToBytes(calldata);
	// The string is built with the charset the coder resolved, or with the platform default when
	// it reports none.
	String isoEncoding = coder.getIsoEncoding();
	if(isoEncoding!=null)
		idc.put("xmlData", new String(result, isoEncoding));
	else
		idc.put("xmlData", new String(result));
} catch(Exception e) {
	idc.destroy(); throw Error.convertToServiceException(e);
}
idc.destroy();
}

/**
 * Adds one empty entry to out under the parameter name. A field-typed parameter gets an empty
 * string; a structure gets a record with an empty string per field. A parameter without a DDIC
 * structure, or of the wrong kind, raises SAPBasicException.
 */
private static void createParameterTemplate(IParameter para, SAPSystem sapSystem, Values out) throws SAPBasicException {
String field = null;
String struct = null;
try {
	field = para.getDdicFieldname();
	struct = para.getDdicStructure();
	if(struct==null) throw new SAPBasicException(105, WmSAPExceptionBundle.REP_NULL_DDIC_STRUCTURE);
} catch(WrongTypeKindException e) {throw new SAPBasicException(105, WmSAPExceptionBundle.REP_WRONG_CHILD_TYPE, e);}
if(field==null || field.length()==0) {
	// this is not a field but a structure
	try {
		// Structure fields come from the RFC repository in its order; for example, a three-field
		// structure yields a Values of three empty strings.
		JCoRepository repository = sapSystem.getRFCRepository();
		JCoMetaData recElements = repository.getStructureDefinition(struct); 
		Values record = new Values(recElements.getFieldCount());
		for(int i=0; i<recElements.getFieldCount(); i++) {
			record.put(recElements.getName(i), "");
		}
		// A multi-line parameter gets a one-row array, so the template shows a single sample row.
		if(para.isMultilined()) {
			Values[] tab = {record};
			out.put(para.getName(), tab);
		}
		else out.put(para.getName(), record);
	}
	catch(JCoException e) { throw new SAPBasicException(105, WmSAPExceptionBundle.REP_CANNOT_RECEIVE_STRUCTURE, struct);}
}
else
	out.put(para.getName(), "");
}

} // end of class BAPI
