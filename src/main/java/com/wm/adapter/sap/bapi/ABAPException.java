package com.wm.adapter.sap.bapi;

import com.sap.conn.jco.JCoException;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;
import com.wm.util.coder.IDataCodable;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An <code>ABAPException</code> or a ABAP MESSAGE GIVING_EXPORTING thrown by the SAP system.
 * <BR>
 * The <code>ABAPException</code> in the SAP Java Connector is transported via the SAP RFC-API.
 * It supports serialization into <code>IData</code> via the <code>IDataCodable</code> interface.
 */
public class ABAPException extends Exception implements IDataCodable{
	private static final long serialVersionUID = 1500035978378701399L;
	public static final int SUCCESS_SEVERITY = 0;
	public static final int INFORMATION_SEVERITY = 1;
	public static final int WARNING_SEVERITY = 2;
	public static final int ERROR_SEVERITY = 3;
	public static final int ABORT_SEVERITY = 4;
	
	protected String name = null;
	protected String id = null;
	protected String no = null;
	protected String text = null;
	protected Values attributes;
	protected int severity;
	
	private static final String[] listOfMiddlewareExceptions = {
			"RFC_SYSTEM_FAILURE"
	};
	
	private static Hashtable hashOfMiddlewareExceptions = null;
	
	public ABAPException () {
	}
	
	/** The given message is ignored.
	 */
	public ABAPException(String message) {
	}
	
	/** Construct an <code>ABAPException</code> with the following parameters:<BR>
	 *
	 * @param severity 	contains the severity of the <code>ABAPException</code>.
	 * @param name 		contains the name of the <code>ABAPException</code>.
	 * @param mesid 	contains the message ID for the synchronous XMI ABAP_EXCEPTION.
	 * @param mesno 	contains the message no for the synchronous XMI ABAP_EXCEPTION.
	 * @param mestxt 	contains the message text for the synchronous XMI ABAP_EXCEPTION.
	 * @param mesatt 	contains the variable values for the synchronous XMI ABAP_EXCEPTION.
	 */
	public ABAPException(int severity, String name, String mesid, String mesno, String mestxt, Values mesatt) {
		this.name = name;
		this.id = mesid;
		this.no = mesno;
		this.text = mestxt;
		this.attributes = mesatt;
		this.severity = severity;
	}
	
	/** Construct an <code>ABAPException</code> with the following parameters:<BR>
	 *
	 * @param ex 	contains the JCoException which was sent by the JCo-classes.
	 */
	private ABAPException(JCoException ex) {
		// Only the name is taken from the JCo exception; id, number, text and attributes stay null
		// and severity stays 0, which equals SUCCESS_SEVERITY.
		this.name = ex.getMessage();
	}
	
	/** Returns the severity of this <code>ABAPException</code>.
	 *
	 * the following values can be returned:<BR>
	 * <UL>
	 * <LI>SUCCESS_SEVERITY
	 * <LI>INFORMATION_SEVERITY
	 * <LI>WARNING_SEVERITY
	 * <LI>ERROR_SEVERITY
	 * <LI>ABORT_SEVERITY
	 * </UL>
	 * @return int the severity code
	 */
	public int getSeverity() {
		return this.severity;
	}
	
	/** Converts this <code>ABAPException</code> into an RFCException.
	 * This needs to be done in order to communicate the exception name
	 * back to the SAP system.
	 *
	 * @return a representation of this ABAPException that supports serialization
	 *         and transportation via the SAP Java Connector.
	 */
	public JCoException toRFCException() {
		if (this.name!=null) {
			// Both branches use key 105 and the same message; a null name is sent as an empty
			// string rather than null.
			return new JCoException(105,"BC server exception",this.name);
		} else {
			return new JCoException(105,"BC server exception","");
		}
	}
	
	/** Returns a string representation of this <code>ABAPException</code>.
	 *
	 * @return a String which represents the ABAPException.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(this.getClass().toString());
		buf.append("(name: ");
		buf.append(this.name);
		buf.append(" severity:");
		buf.append(this.severity);
		buf.append(" message: ");
		buf.append(this.id);
		buf.append(' ');
		buf.append(this.no);
		buf.append(' ');
		buf.append(this.text);
		if (attributes!=null) {
			buf.append(" attributes=[");
			Enumeration e = attributes.keys();
			while (e.hasMoreElements()) {
				String key = (String)e.nextElement();
				buf.append(key);
				buf.append("=");
				// A null attribute value throws a NullPointerException here, so every stored value
				// must be non-null.
				buf.append(attributes.get(key).toString());
				buf.append(", ");
			}
			buf.append(']');
		}
		buf.append(')');

		return buf.toString();
	
	}
	
	/** Decides whether the given exception belongs to the list of known
	 * "Middleware-Exceptions" (returns null) or is a "true" ABAP exception.
	 * The decision is based on the RFC-error.
	 *
	 * @return null for a middleware exception, otherwise the RFC-error converted to an ABAPException
	 */
	public static com.wm.adapter.sap.bapi.ABAPException parseRfcException(JCoException ex) {
		// The table is built once, lazily, under the class lock; the second null check stops two
		// threads that both saw null from each building it, and the field is assigned only after
		// it is fully filled.
		if (hashOfMiddlewareExceptions==null) {
			synchronized(ABAPException.class) {
				if (hashOfMiddlewareExceptions==null) {
					Boolean trueObj = new Boolean(true);
					// Hashtable rejects a capacity of zero, so an empty list still gets a capacity
					// of 1.
					Hashtable tmp = new Hashtable(listOfMiddlewareExceptions.length > 0 ? listOfMiddlewareExceptions.length : 1);
					for (int i=0; i<listOfMiddlewareExceptions.length; i++) {
						tmp.put(listOfMiddlewareExceptions[i],trueObj);
					}
					hashOfMiddlewareExceptions = tmp;
				}
			}
		}

		// The exception key and the exception message are compared, so a JCoException whose key or
		// message is exactly "RFC_SYSTEM_FAILURE" yields null and every other one yields an ABAPException.
		if ((ex.getKey() != null && hashOfMiddlewareExceptions.containsKey(ex.getKey()))
				|| hashOfMiddlewareExceptions.containsKey(ex.getMessage())) {
			return null;
		}
		
		// ok, it seems to be a "true" ABAP Exception
		return new ABAPException(ex);
	}
	
	public String getName() {
		return name;
	}
	
	public String getID() {
		return id;
	}
	
	public String getNumber() {
		return no;
	}
	
	public String getText() {
		return text;
	}
	
	protected Values getAttributes() {
		return attributes;
	}
	
	public String getMessage() {
		// With no text set, a localized default message is returned, so callers never get null
		// from this method.
		return (text!=null) ? text : SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DEFAULT_ABAP_EXCEPTION_MSG);
	}
	
	
	/**
	 * Keys that are absent leave the current field value untouched, so reading into an existing
	 * instance merges rather than resets.
	 */
	public void setIData(IData idata) {
		IDataPipelineCursor idc = new IDataPipelineCursor(idata.getCursor());
		if (idc.first("NAME")) {
			this.name = idc.getString();
		}
		if (idc.first("MESSAGE_ID")) {
			this.id = idc.getString();
		}
		if (idc.first("MESSAGE_NO")) {
			this.no = idc.getString();
		}
		if (idc.first("MESSAGE_TEXT")) {
			this.text = idc.getString();
		}
		if (idc.first("ATTRIBUTES")) {
			this.attributes = idc.getValues();
		}
		if (idc.first("SEVERITY")) {
			this.severity = idc.getInt();
		}
		idc.destroy();
	}
	
	
	public IData getIData() {
		IData idata = SAPAdapterUtil.createIData();
		IDataCursor idc = idata.getCursor();
		
		idc.insertAfter("NAME", name);
		idc.insertAfter("MESSAGE_ID",id);
		idc.insertAfter("MESSAGE_NO",no);
		idc.insertAfter("MESSAGE_TEXT",text);
		idc.insertAfter("ATTRIBUTES",attributes);
		// Severity is written as a string, for example 3 becomes "3", and is read back with getInt
		// in setIData.
		idc.insertAfter("SEVERITY",severity+ "");
		idc.destroy();
		return idata;
	}
	
}
