/*
 * Maps the public XML email and FTP services to the server's pub.client smtp and ftp services.
 * Each takes the document under data/content plus transportParams, builds the client call input
 * and invokes it. When the input holds a String $tid, a transaction log entry is written. A
 * missing argument returns an error Values instead of throwing, and a failing invocation is turned
 * into one by Service.throwError and still logged.
 */
package com.wm.adapter.sap.service;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.xtn.SAPTransactionManager;
import com.wm.app.b2b.server.Service;
import com.wm.util.Values;

/**
 * 	<P>Compatibility class provides basic compatibility services with pub.client services.
 */
public final class Compatibility implements Constants {
static final Compatibility _instance = new Compatibility();
/** @exclude */
static Compatibility _newInstance() { return new Compatibility(); }
/** @exclude */
static Compatibility _cast(Object o) { return (Compatibility)o; }
/**
 * Set from transportParams on each email call, just before it is copied onto the attachment.
 */
private static String contenttype = null;

/**
 * This counter is shared across calls and is incremented while holding the class lock. It numbers FTP
 * file names when no "$tid" is given.
 */
private static int fileID = 0;
/**
 *  <P>Service pub.public-xml:email gets mapped to this service.<br>
 */
public static Values EmailOutboundProcess(Values in) {


	// The input object is returned unless the smtp call or a missing argument replaces it.
	Values out = in;

	Values	data = in.getValues("data");

	Object content = null;
	// get details of the email message
	if (data != null)
		content = data.get("content");
	// Missing content, including when data itself is absent, returns the error Values.
	if (content == null)
		return Service.throwError(
			SAPAdapter.getMessage(
				WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING,
				"data/content"));
	// get transport params
	Values	transportParams = in.getValues("transportParams");
	if (transportParams == null)
		return Service.throwError(
			SAPAdapter.getMessage(
				WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING,
				"transportParams"));
	// prepare email message object
	Values[] attachments = new Values[1];
    // The content goes into a one-element attachments array added to the caller's transportParams,
    // which are then passed to smtp as they are.
    attachments[0] = new Values();
    attachments[0].put("content", content);
    contenttype = transportParams.getString    ("contenttype");
	attachments[0].put("contenttype", contenttype);                 
    transportParams.put("attachments", attachments);
	// send the notification

	try
		{
		out = Service.doInvoke("pub.client", "smtp", transportParams);
		} catch (Exception e)
		{
		out = Service.throwError(e);
		}
	// write into transaction log
	Object tid = in.get("$tid");
	if (tid != null && tid instanceof String)
		{
		// The log entry records the to recipient taken from transportParams.
		SAPTransactionManager.log((String) tid, 10, 114, new String[] {(String)transportParams.get("to")});
		}
	return out;
}
/**
 *  <P>Service pub.public-xml:ftp gets mapped to this service.<br>
 */
public static Values FTPOutboundProcess(Values in) {

	// The input object is returned unless the ftp call or a missing argument replaces it.
	Values	out = in;

	Values data = in.getValues("data");
	if (data == null)
		return Service.throwError(
			SAPAdapter.getMessage(
				WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING,
				"data"));

	Object userData = data.get("content");
	if (userData == null)
		return Service.throwError(
			SAPAdapter.getMessage(
				WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING,
				"data/content"));
	// get transport params
	Values	transportParams = in.getValues("transportParams");
	if (transportParams == null)
		return Service.throwError(
			SAPAdapter.getMessage(
				WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING,
				"transportParams"));

	// Only the connection fields and dirpath are copied into a new Values, so other
	// transportParams entries do not reach the ftp call.
	String	serverhost = transportParams.getString("serverhost");
	String	serverport = transportParams.getString("serverport");
	String	username = transportParams.getString("username");
	String	password = transportParams.getString("password");
	String	filepath = transportParams.getString("dirpath");


	Values 	temp = new Values();
	temp.put("serverhost", serverhost);
	temp.put("serverport", serverport);
	temp.put("username", username);
	temp.put("password", password);
	temp.put("dirpath", filepath);

	String 	sTid = null;
	String 	filename = "";
	// With $tid, the remote file is named after it, as in "<tid>.xml". Otherwise the shared
	// counter yields ftpfile0.data, ftpfile1.data and so on, with distinct names across concurrent
	// calls.
	if (in.containsKey("$tid"))
		{
		sTid = in.getString("$tid");
		filename = sTid + ".xml";
		}
	else
		synchronized (Compatibility.class) { filename = "ftpfile" + fileID++ + ".data"; }
	// A put command uploads the content to the remote file name chosen above.
	temp.put("command", "put");
	temp.put("content", userData);
	temp.put("remotefile", filename);

	try
		{
		out = Service.doInvoke("pub.client", "ftp", temp);
		} catch (Exception e)
		{
		out = Service.throwError(e);
		}

	// write into transaction log
	Object tid = in.get("$tid");
	if (tid != null && tid instanceof String)
		{
		// The log entry records the server host and port.
		SAPTransactionManager.log((String) tid, 11, 114, new String[] {serverhost, serverport});
		}
	return out;

}


}
