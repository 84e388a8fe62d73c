/*
 * Turns an XML document made of record, list, value, number and null elements into a Values tree
 * by walking the root's children recursively. A record with a javaclass attribute becomes an
 * object built by getReturnType, and older class names are first mapped to current ones through
 * classMap. Numbers become java.lang or java.math instances built from their text. Encoding is
 * passed to XMLCoder. getHeader and getFooter wrap output in the root tag that was last stored by
 * decodeDocument or setRootTag, so one of those must run before them.
 */
package com.wm.adapter.sap.sld;

import com.wm.adapter.sap.SAPListener;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.mime.CoderBase;
import com.wm.adapter.sap.util.FastBufferedWriter;
import com.wm.adapter.sap.util.Log;
import com.wm.data.IDataCursor;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.Values;
import com.wm.util.coder.Codable;
import com.wm.util.coder.InvalidDatatypeException;
import com.wm.util.coder.XMLCoder;
import com.wm.util.coder.XMLCoderHelper;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Vector;

public class SLDCoder extends CoderBase {
	static Values classMap;

	static {
		// Each row pairs a legacy class name with the class that now replaces it. A javaclass
		// attribute that names the legacy class is decoded into the replacement class.
		Object[][] pairs = {{"com.wm.pkg.sap.ServerInfo", SAPSystem.class.getName()},
				{"com.wm.pkg.sap.FlowMapManager", SAPSystem.AdapterServices.class.getName()},
				{"com.wm.pkg.sap.ListenerManager", SAPSystem.Listeners.class.getName()},
				{"com.wm.pkg.sap.ListenerInfo", SAPListener.class.getName()},
				{"wm.PartnerMgr.gateway.RoutingRule", Values.class.getName()}};

		classMap = new Values(pairs);
	}

	private static String getNewClassName(String oldClassName) {

		// A name with no entry passes through unchanged. For example, "com.wm.pkg.sap.ServerInfo"
		// becomes SAPSystem's class name, and any other name comes back as it was.
		String other = (String)classMap.get(oldClassName);

		return other != null ? other : oldClassName;
	}

	private static final String _elementNameRecord = "record";
	private static final String _elementNameNumber = "number";
	private static final String _elementNameValue = "value";
	private static final String _elementNameNull = "null";
	private static final String _elementNameList = "list";

	/**
	 * This is per-instance state, written by decodeDocument or setRootTag and read by getHeader
	 * and getFooter.
	 */
	private String _rootElementName;

	public SLDCoder() {
	}

    public void setRootTag(String value) {
        _rootElementName = value;
   }

	@Override
	public final Values decodeDocument(Document doc) throws WMDocumentException {

		Node rootNode = doc.getFirstElement();

		// The root tag is stored so that later output is wrapped in the same root element that was
		// read.
		this._rootElementName = rootNode.getLocalName();
        // The root is decoded with names and no class, so the result is always a Values.
        return (Values) doRecordDecode(rootNode, true, null);
    }

    public final void encode(OutputStream os, Values values) throws IOException, InvalidDatatypeException {

		// A new XMLCoder writes the output, so this path ignores _rootElementName and the header
		// and footer methods.
		XMLCoder xc = new XMLCoder();

		xc.encode(os, values);
	}

	@Override
	public final String getContentType() {

		return "text/xml";
	}

	@Override
	protected final void getHeader(FastBufferedWriter bWriter) throws IOException {

		bWriter.write('<');
		bWriter.write(this._rootElementName);
		bWriter.write(">\n");
	}

	@Override
	protected final void getFooter(FastBufferedWriter bWriter) throws IOException {

		bWriter.write("</");
		bWriter.write(this._rootElementName);
		bWriter.write(">\n");
	}

	// *******************************************************************************
	// Private Methods
	// *******************************************************************************

	private Object doRecordDecode(Node e, boolean withNames, String asClass) {

        Node node;
        String elementName, name, javaClass;
        Object value;
        Object ret = null;

		// withNames picks the container. A record yields a Values, or the typed object from
		// getReturnType when asClass is set. A list yields a Vector when asClass is null.
		if (withNames) {
            ret = asClass == null ? new Values() : this.getReturnType(asClass);
		}
		else if (asClass == null) {
			ret = new Vector();
		}
		else {
			ret = new ArrayList();
		}

		try	{
			node = e.getFirstChildWm();
			while (node != null) {
                elementName = node.getLocalName();
                // Nodes without a local name, such as text between elements, are stepped over.
                if (elementName == null)
                    node = node.getNextSiblingWm();
                else{
                    // The name attribute becomes the key in the parent. javaclass is used only
                    // when the child is itself a record.
                    name = node.getAttributeValue(null, Name.create("name"));
                    javaClass = node.getAttributeValue(null, Name.create("javaclass"));

                    if (elementName.equals(_elementNameRecord))
                        value = this.doRecordDecode(node, true, javaClass);
                    else if (elementName.equals(_elementNameList))
                        value = this.doRecordDecode(node, false, null);
                    else if (elementName.equals(_elementNameValue))
                        value =  node.getText();
                    else if (elementName.equals(_elementNameNumber))
                        value = this.doNumberDecode(node);
                    else if (elementName.equals(_elementNameNull)) {
                        // null elements are skipped, nothing is added
                        node = node.getNextSiblingWm();
                        // The sibling step is already done, so the loop skips the shared advance.
                        // A null element leaves no key at all rather than a null value.
                        continue;
                    }
                    else
						throw new InvalidDatatypeException(CoderExceptionBundle.class,
								    CoderExceptionBundle.IDATAXMLCODER_DECODING_2,
									"",
									elementName.toString());

                    if (ret instanceof Values) {
                        // Use the cursor interface for inserting into
                        // the return value since it's an IData being built up
                        IDataCursor cur = ((Values)ret).getIData().getCursor();
                        // Names are decoded with XMLCoderHelper before insertion. A child with no
                        // name attribute is stored under the empty-string key.
                        if (name != null)
                            cur.insertAfter(XMLCoderHelper.decodeString(name), value);
                        else
                            cur.insertAfter("", value);
                        cur.destroy();
                    }
                    else if (ret instanceof Vector)
                        ((Vector)ret).addElement(value);
                    else if (ret instanceof ArrayList)
                        ((ArrayList)ret).add(value);
                    else if (ret instanceof Codable)
                        ((Codable)ret).setValue(name, value);
                    // Every branch that stores a value ends here, so each child is visited exactly
                    // once.
                    node = node.getNextSiblingWm();
                }
			}

		}
		catch (WMDocumentException ex) {

			// Document errors are logged, not rethrown, and the caller gets the container with
			// whatever children were added before the error.
			Log.log(1, 113, ex);
		}

        return ret;
    }

	private Number doNumberDecode(Node e) {


        String type = e.getAttributeValue(null, Name.create("type"));
		Class numberClass = null;

		try {
			// The type attribute is tried first as a java.lang class, so "Integer" gives
			// java.lang.Integer. If that fails, the error is logged and numberClass stays null.
			numberClass = Class.forName("java.lang." + type);
		}
		catch (Exception ex)
		{
			/* Log and fall back to java.math below */
			Log.log(1, 113, ex);
		}

        try {
        	Class[] paramTypes = new Class[1];
        	paramTypes[0] = Class.forName("java.lang.String");

        	// Only when the java.lang lookup failed is java.math tried, so "BigDecimal" resolves
        	// here. A missing type attribute fails in both places.
        	if (numberClass == null) {
        		numberClass = Class.forName("java.math." + type);
        	}

        	// The chosen class must have a constructor taking a String. For example, type
        	// "Integer" with text "42" produces Integer 42.
        	Constructor ctor = numberClass.getConstructor(paramTypes);

            Object[] args = new Object[1];
            args[0] = e.getText();

            Number number = (Number)ctor.newInstance(args);

            return number;
        }
        catch(Exception ex)	{
        	// Any failure here, including a missing class, a missing constructor or text the
        	// constructor rejects, is logged and reported as an InvalidDatatypeException naming
        	// the type.
        	Log.log(1, 113, ex);
        	throw new InvalidDatatypeException(CoderExceptionBundle.class,
        			                CoderExceptionBundle.IDATAXMLCODER_DECODING_2,
                                    "",
                                    type);
        }
	}

	private Object getReturnType(String asClass) {

		// The javaclass value is first mapped through classMap, so legacy names resolve to their
		// current classes.
		asClass = getNewClassName(asClass);

		Object result = null;

		try	{
			// These three classes are built by factory or instance calls instead of reflection.
			// Notifications needs a new SAPListener as its enclosing instance.
			if (asClass.equals(SAPSystem.AdapterServices.class.getName()))	{
				result = SAPSystem.createAdapterServices();
			}
			else if (asClass.equals(SAPListener.Notifications.class.getName())) {
				SAPListener listener = new SAPListener();
				result = listener.new Notifications();
			}
			else if (asClass.equals(SAPSystem.Listeners.class.getName())) {
				result = SAPSystem.createListeners();
			}
			else {
				// The class is loaded through SLDCoder's class loader without being initialized.
				// Only classes that implement Codable are instantiated, through their no-argument
				// constructor.
				Class cls = Class.forName(asClass, false, SLDCoder.class.getClassLoader());
				if (Codable.class.isAssignableFrom(cls))
					result = cls.newInstance();
			}

			// A null result, or one that is not Codable, is rejected here.
			if (!(result instanceof com.wm.util.coder.Codable))	{
				InvalidDatatypeException ide = new InvalidDatatypeException(
							        CoderExceptionBundle.class,
							        CoderExceptionBundle.IDATAXMLCODER_DECODING_2,
									"",
									asClass);

				Log.log(1, 113, ide);

				throw ide;
		    }
		}
		catch (Exception ex) {

			// Every failure in this method, including the rejection above, ends as an
			// InvalidDatatypeException that names the mapped class.
			Log.log(1, 113, ex);
			throw new InvalidDatatypeException(CoderExceptionBundle.class,
						    CoderExceptionBundle.IDATAXMLCODER_DECODING_2,
						    "",
							asClass);
		}

        return result;
    }

	/**
	 * This is a command-line round trip. It decodes the file named by the first argument with the
	 * inherited decode, then writes the result to standard output as XML. Any error is printed as
	 * a stack trace.
	 */
	public static void main(String[] args) {
		SLDCoder coder = new SLDCoder();

		try {
			File file = new File(args[0]);
			FileInputStream input = new FileInputStream(file);
			Values values = coder.decode(input);
			coder.encode(System.out, values);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
