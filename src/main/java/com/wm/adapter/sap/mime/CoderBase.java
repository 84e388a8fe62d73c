package com.wm.adapter.sap.mime;

import com.sap.conn.jco.JCoException;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.CodepageMap;
import com.wm.adapter.sap.util.FastBufferedWriter;
import com.wm.adapter.sap.util.FastStringBuffer;
import com.wm.adapter.sap.util.SAPConfig;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Base64;
import com.wm.util.List;
import com.wm.util.Name;
import com.wm.util.Table;
import com.wm.util.Values;
import com.wm.util.coder.Coder;
import com.wm.util.coder.InvalidDatatypeException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base Helper class for BAPI Coder classes.
 *
 * The classes derived from this class handle the SAP specific flat XML
 * format. This includes the decoding and encoding of internal Values
 * structures into/from the XML format and reading/writing data to
 * input/output streams.
 */
public abstract class CoderBase extends Coder {
	/* Encoding parameters */

	protected static final Name SAPENV_URI = Name.create("urn:sap-com:document:sap");

	protected static final Name RFC_PROPERTIES_URI = Name.create("urn:sap-com:document:sap:rfc:properties");

	protected static final Name RFC_FUNCTIONS_URI = Name.create("urn:sap-com:document:sap:rfc:functions");

	protected static final Name SAP_TRANSPORT_URI = Name.create("urn:sap-com:document:sap:transport");

	protected static final Name BIZTALKENV_URI = Name.create("urn:biztalk-org:biztalk:biztalk_1");

	// reuse this Name for the outbound communication
	protected static final Name BIZTALK_RFC_URI = RFC_FUNCTIONS_URI;

	protected static final Name BIZTALK_ERROR_URI = Name.create("urn:sap-com:document:sap:business");

	protected static final String BIZTALK_DOC_PREFIX = "doc";

	protected static final String BIZTALK_SERVERERROR_PREFIX = "sap";

	protected static final String BIZTALK_LOGICAL_SYSTEM_URI_PREFIX = "urn:sap-com:logical-system:";

	protected static final String BIZTALK_DEFAULT_RECEIVER = "urn:sap-com:sap-business-connector";

	protected static final String BIZTALK_DEFAULT_SENDER = "urn:sap-com:sap-business-connector";

	protected static Object[][] REM_BIZ_NS = { { "xmlns", "" } };

	protected static final char CHAR_DOT = '.';

	protected static final char DOT_REPLACE = '|';

	protected static String tableItem = "item";

	protected static boolean pretty = true;

	static {
		// The property defaults to "true", so pretty printing stays on unless the setting is
		// explicitly something other than "true"; being static, the choice is read once and shared
		// by every coder instance.
		pretty = "true".equals(SAPConfig.getProperty("true", "watt.sap.xml.prettyPrint")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private boolean template = false; // default is real coding mode

	protected int nest = 0;
	private String encoding;

	private String isoEncoding;

	protected boolean request = true;

	protected boolean confirm = false;

	///////////////////////////////////////////////////////////////////////////
	// Public interface
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Reads data from the specified input stream and decodes it into its
	 * equivalent values.
	 *
	 * @param is
	 *            the stream to read from.
	 * @return the decoded values.
	 * @exception IOException
	 *                If an I/O error occurs while reading from the given stream.
	 * @exception InvalidDatatypeException
	 *                If the data is not properly formatted.
	 */

	public Values decode(InputStream is) throws IOException, InvalidDatatypeException {
		Values out = null;
		Document doc = null;
		try {
			// A null isoEncoding (setEncoding never called with a value) is passed straight to the
			// parser; a WMDocumentException raised here or in decodeDocument is rethrown as
			// InvalidDatatypeException.
			doc = new Document(is, null, isoEncoding, false, true);
			out = decodeDocument(doc);
			doc = null;
		} catch (com.wm.lang.xml.WMDocumentException e) {
			// Falls back to toString so the rethrown exception never carries a null message.
			String eMsg = e.getLocalizedMessage();
			if (eMsg == null) {
				eMsg = e.toString();
			}
			throw new InvalidDatatypeException(eMsg);
		} finally {
			doc = null;
		}
		return out;
	}

	/**
	 * Decodes the parsed document into its equivalent values.
	 *
	 * @param doc
	 *            the parsed document.
	 * @return the decoded values.
	 * @exception WMDocumentException
	 *                If the document cannot be processed.
	 */

	public abstract Values decodeDocument(Document doc) throws WMDocumentException;

	/**
	 * Sets the mode for encoding / decoding
	 *
	 * Selects the modes <i>template mode</i> (true) or <i>real mode</i> (false).
	 *
	 * @param template
	 *            <i>true</i> : template mode, <i>false</i> : real mode default
	 *            mode is real mode
	 */
	public void setTemplateMode(boolean template) {
		this.template = template;
	}

	/**
	 * Sets the document encoding.
	 *
	 * Sets the value of the first line encoding attribute
	 * <code>&lt;?xml... encoding=?</code> in the encoded document. If parameter
	 * <code>encoding</code> is <code>null</code>, i.e. the method wasn't called the
	 * attribute and its value is omitted in the document.
	 *
	 * @param encoding
	 *            "xxx"
	 */
	public void setEncoding(String encoding) {
		// A null argument leaves both encodings unchanged, so a previously set encoding is kept
		// rather than cleared.
		if (encoding != null) {
			this.encoding = CodepageMap.getMimeCharset(encoding);
			// isoEncoding is derived from the MIME charset name and is what decode hands to the
			// XML parser, so both fields always change together.
			this.isoEncoding = CodepageMap.getEncoding(this.encoding); // this must be a valid encoding
		}
	}

	public String getEncoding() {
		return encoding;
	}

	public String getIsoEncoding() {
		return isoEncoding;
	}

	/**
	 * Gets the current encoding / decoding mode
	 *
	 * @return the mode type
	 */
	public boolean isTemplateMode() {
		return template;
	}

	/**
	 * Writes the document header.
	 * <p>
	 * <i>Note.</i> The document header is the typical first part of the document as
	 * needed by the specific protocol. In a http-get or http-post header this is
	 * the complete HTTP-Header. For the SAP-RFC-over-TCP protocol (or other packet
	 * oriented) protocol the header is the necessary data structure that precedes
	 * the real data part in the data packet. The real data is part of the document
	 * body.
	 *
	 * @param stream
	 *            the stream to write the header to
	 */
	protected abstract void getHeader(FastBufferedWriter stream) throws IOException;

	/**
	 * Writes the document footer.
	 * <p>
	 * <i>Note.</i> The document footer is reserved for protocols that need a
	 * termination sequence at the very end of the data, just the opposite as the
	 * document header.
	 *
	 * @param stream
	 *            the stream to write the footer to
	 */
	protected abstract void getFooter(FastBufferedWriter stream) throws IOException;

	/**
	 * output the xmlprolog.
	 *
	 * @exception java.io.IOException
	 *                if an I/O error occurs while writing to the given stream.
	 */
	protected void xmlHeader(FastBufferedWriter stream) throws IOException {
		stream.write("<?xml version=\"1.0\""); //$NON-NLS-1$

		// Without an encoding the prolog carries no encoding attribute at all.
		if (encoding != null) {
			stream.write(" encoding=\""); //$NON-NLS-1$
			stream.write(encoding);
			stream.write('"');
		}

		stream.write("?>\n\n"); //$NON-NLS-1$
	}

	/**
	 * openTag - write an opened tag, followed by a line break if std is set.
	 *
	 * @exception java.io.IOException
	 *                if an I/O error occurs while writing to the given stream.
	 */
	protected void openTag(FastBufferedWriter stream, String name, boolean std) throws IOException {
		// The nest counter only rises when pretty printing is on, while closeTag always lowers it;
		// with pretty off, nest goes negative across calls, which only matters to code that reads
		// it.
		if (pretty) {
			pad2(stream, ++nest);
		}
		stream.write('<');
		stream.write(name);
		stream.write('>');
		// std controls only the line break after the tag; passing false keeps text content on the
		// same line as its opening tag.
		if (std)
			stream.write("\n"); //$NON-NLS-1$
	}

	protected void openTag(FastBufferedWriter stream, String name) throws IOException {
		openTag(stream, name, CoderBase.pretty);
	}

	/**
	 * openTag fuer Baum Struktur.
	 * <p>
	 * Fuehrt zu folgender Ausgabe <br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;name xmlns:nameSpace=\"uri""&gt;
	 * <hr>
	 * <br>
	 * <b>Beispiel</b> : <i>orderno:pr</i><br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;<code>..openTag(stream,"orderno","pr","ud500.order");..</code>
	 * <br>
	 * Ausgabe
	 * <code>&#60;orderno xmlns:pr\=&#34;ud500.order&#34;&#62;</code>
	 * </p>
	 *
	 * @param nameSpace
	 *            namespace label
	 * @param uri
	 *            uri string
	 * @param name
	 *            tag identidie
	 */

	protected void openTag(FastBufferedWriter stream, String name, String nameSpace, Name uri, boolean std)
			throws IOException {
		if (pretty) {
			pad2(stream, ++nest);
		}
		stream.write('<');
		stream.write(name);
		stream.write(" xmlns:"); //$NON-NLS-1$
		stream.write(nameSpace);
		stream.write("=\""); //$NON-NLS-1$
		// The URI is written unescaped, so it must not contain a double quote.
		stream.write(uri.toString());
		stream.write("\">"); //$NON-NLS-1$
		if (std)
			stream.write("\n"); //$NON-NLS-1$
	}

	protected void openTag(FastBufferedWriter stream, String name, String nameSpace, Name uri) throws IOException {
		openTag(stream, name, nameSpace, uri, CoderBase.pretty);
	}

	protected void openTag(FastBufferedWriter stream, String name, Values attributes, boolean std) throws IOException {
		if (pretty) {
			pad2(stream, ++nest);
		}
		stream.write('<');
		stream.write(name);
		String attributeKeys[] = attributes.getValueKeys();
		for (int i = 0; i < attributeKeys.length; i++) {
			// Attribute values are written raw by getAttribute, not passed through
			// xmlEncodeString.
			getAttribute(stream, attributeKeys[i], attributes.getString(attributeKeys[i]));
		}
		stream.write('>');
		if (std)
			stream.write("\n"); //$NON-NLS-1$
	}

	protected void openTag(FastBufferedWriter stream, String name, Values attributes) throws IOException {
		openTag(stream, name, attributes, CoderBase.pretty);
	}

	protected void openTag(FastBufferedWriter stream, String name, String nameSpace, Name uri, Values attributes,
			boolean std) throws IOException {
		if (pretty) {
			pad2(stream, ++nest);
		}
		stream.write('<');
		stream.write(name);
		stream.write(" xmlns:"); //$NON-NLS-1$
		stream.write(nameSpace);
		stream.write("=\""); //$NON-NLS-1$
		stream.write(uri.toString());
		stream.write('"');
		String attributeKeys[] = attributes.getValueKeys();
		for (int i = 0; i < attributeKeys.length; i++) {
			getAttribute(stream, attributeKeys[i], attributes.getString(attributeKeys[i]));
		}
		stream.write('>');
		if (std)
			stream.write("\n"); //$NON-NLS-1$
	}

	protected void openTag(FastBufferedWriter stream, String name, String nameSpace, Name uri, Values attributes)
			throws IOException {
		openTag(stream, name, nameSpace, uri, attributes, CoderBase.pretty);
	}

	/**
	 * writeCloseTag.
	 *
	 * @exception java.io.IOException
	 *                if an I/O error occurs while writing to the given stream.
	 */
	protected void closeTag(FastBufferedWriter stream, String name, boolean std) throws IOException {
		// Indentation before a closing tag is only wanted when the element held child lines; for
		// inline text content std is false so the closing tag follows the text directly.
		if (std)
			pad2(stream, nest);
		stream.write("</"); //$NON-NLS-1$
		stream.write(name);
		stream.write('>');
		if (pretty) {
			stream.write("\n"); //$NON-NLS-1$
		}
		// Paired with the increment in openTag; every openTag must be matched by exactly one
		// closeTag or later indentation drifts.
		nest--;
	}

	protected void closeTag(FastBufferedWriter stream, String name) throws IOException {
		closeTag(stream, name, CoderBase.pretty);
	}

	/**
	 * emptyTag descript
	 *
	 * <fieldname/> oder <fieldname></fieldname>
	 */

	protected void emptyTag(FastBufferedWriter stream, String name) throws IOException {
		// Template mode always emits an open/close pair instead of a self-closing tag; the false
		// flags keep both on one line.
		if (template) {
			openTag(stream, name, false);
			closeTag(stream, name, false);
		} else {
			if (pretty) {
				// nest + 1 matches the indent an openTag at this level would produce, without
				// changing nest since no closeTag follows.
				pad2(stream, nest + 1);
			}
			stream.write('<');
			stream.write(name);
			stream.write("/>"); //$NON-NLS-1$
			if (pretty) {
				stream.write("\n"); //$NON-NLS-1$
			}
		}
	}

	protected void emptyTag(FastBufferedWriter stream, String name, Values attributes) throws IOException {
		if (template) {
			openTag(stream, name, attributes, false);
			closeTag(stream, name, false);
		} else {
			if (pretty) {
				pad2(stream, nest + 1);
			}
			stream.write('<');
			stream.write(name);
			String attributeKeys[] = attributes.getValueKeys();
			for (int i = 0; i < attributeKeys.length; i++) {
				getAttribute(stream, attributeKeys[i], attributes.getString(attributeKeys[i]));
			}
			stream.write("/>"); //$NON-NLS-1$
			if (pretty) {
				stream.write("\n"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * pad2 - put 2 spaces per level
	 */
	protected void pad2(FastBufferedWriter stream, int len) throws IOException {
		for (int i = 0; i < len; i++) {
			stream.write("  "); //$NON-NLS-1$
		}
	}

	/**
	 * getAttribute - writes a name="value" attribute.
	 *
	 * @param name attribute name
	 * @param value attribute value
	 */
	protected void getAttribute(FastBufferedWriter stream, String name, String value) throws IOException {
		stream.write(' ');
		stream.write(name);
		stream.write("=\""); //$NON-NLS-1$
		// The value is written as is: quotes, '<' or '&' inside it are not escaped and a null
		// value reaches the writer unchecked.
		stream.write(value);
		stream.write('"');
	}

	protected Node getFirstChild(Node node, String s) throws WMDocumentException {
		Node tmp = node.getFirstChildWm();
		while (tmp != null) {
			String localName = tmp.getLocalName();
			// Only element-like nodes with a local name are compared; text nodes return null and
			// are skipped.
			if (localName != null && localName.equals(s))
				return tmp;
			tmp = tmp.getNextSiblingWm();
		}
		return null;
	}

	/**
	 * element writes a string element.
	 *
	 * @param name element name
	 * @param value element text
	 * @exception java.io.IOException
	 *                if an I/O error occurs while writing to the given stream.
	 */

	protected void element(FastBufferedWriter stream, String name, String value) throws IOException {
		// Null and empty strings are both written as an empty tag, so decoding cannot tell them
		// apart.
		if (value != null && value.length() > 0) {
			openTag(stream, name, false);
			xmlEncodeString(stream, value);
			closeTag(stream, name, false);
		} else {
			emptyTag(stream, name);
		}
	}

	/**
	 * writes the value with xml chars like &amp; oder &lt; escaped.
	 *
	 * @param value
	 */
	protected void xmlEncodeString(FastBufferedWriter stream, String value) throws IOException {
		if (value == null) {
			return;
		}
		char ch;
		int len = value.length();
		for (int i = 0; i < len; i++) {
			// Only '<', '>' and '&' are escaped; quotes pass through, which is fine for element
			// text but not for attribute values.
			switch (ch = value.charAt(i)) {
			case '<': {
				stream.write("&lt;"); //$NON-NLS-1$
				break;
			}
			case '>': {
				stream.write("&gt;"); //$NON-NLS-1$
				break;
			}
			case '&': {
				stream.write("&amp;"); //$NON-NLS-1$
				break;
			}
			default: {
				stream.write(ch);
			}
			}
		}
	}

	/**
	 * getXMLName translates abap names to XML names
	 *
	 * @param name the abap name
	 * @return the xmlname
	 * @see #getABAPName
	 */
	protected String getXMLName(String name) {
		// Null and "" are returned unchanged.
		if (name == null || name.length() == 0) { // no encoding to be applied
			return name;
		}
		char ch;
		FastStringBuffer buf = new FastStringBuffer(128);

		ch = name.charAt(0);
		// The first character may be a letter or '_' but not a digit, so a leading digit is
		// hex-escaped, e.g. "1A" becomes "_--31A".
		if (Character.isLetter(ch) || ch == '_') {
			buf.append(ch);
		} else {
			// '/' maps to "_-", e.g. "/ABC/FUNC" becomes "_-ABC_-FUNC"; getABAPName reverses this.
			if (ch == '/') {
				buf.append("_-"); //$NON-NLS-1$
			} else if (ch == '.') {
				// A dot becomes '|' here, and getABAPName also turns a dot into '|', so a dot
				// never survives a round trip.
				buf.append(DOT_REPLACE);
			} else {
				// Other characters become "_--" plus at least two lowercase hex digits, e.g. ' '
				// (0x20) gives "_--20" and '\t' gives "_--09". Characters above 0xFF produce more
				// than two digits, but getABAPName reads exactly two, so they do not decode back.
				buf.append("_--"); //$NON-NLS-1$
				String hexString = Integer.toHexString(ch);
				if (ch < 16) {
					buf.append('0'); // Fuehrende Null bei zweistelligen Zahlen
				}
				buf.append(hexString);
			}
		}
		for (int i = 1; i < name.length(); i++) {
			ch = name.charAt(i);
			if (Character.isLetterOrDigit(ch) || ch == '_') {
				buf.append(ch);
			} else {
				if (ch == '/') {
					buf.append("_-"); //$NON-NLS-1$
				} else if (ch == '.') {
					buf.append(DOT_REPLACE);
				} else {
					buf.append("_--"); //$NON-NLS-1$
					String hexString = Integer.toHexString(ch);
					if (ch < 16) {
						buf.append('0'); // Fuehrende Null bei zweistelligen Zahlen
					}
					buf.append(hexString);
				}
			}
		}
		return buf.toString();
	}

	/**
	 * getABAPName - translates XML names to ABAP names
	 *
	 * @param name
	 * @return
	 * @see #getXMLName
	 */
	protected String getABAPName(String name) {
		if (name == null) {
			return name;
		}
		char ch;
		FastStringBuffer buf = new FastStringBuffer(128);
		int i;
		for (i = 0; i < name.length(); i++) {
			ch = name.charAt(i);
			if (ch == '_') {
				// A trailing '_' is compared against 0, so it is copied as is instead of reading
				// past the end.
				char ch2 = i + 1 < name.length() ? name.charAt(i + 1) : 0;
				if (ch2 == '-') {
					char ch3 = i + 2 < name.length() ? name.charAt(i + 2) : 0;
					if (ch3 == '-') {
						int dec = (int) '*';
						try {
							// Always reads exactly two hex digits after "_--"; if they are missing
							// or not hex, '*' is used and the same number of characters is still
							// skipped.
							dec = Integer.parseInt(name.substring(i + 3, i + 5), 16);
						} catch (Exception e) {
						}
						buf.append((char) dec);
						// Skips "--" plus the two hex digits; the loop's own increment skips the
						// '_'.
						i += 4;
					} else {
						buf.append('/');
						i += 1;
					}
				} else {
					buf.append(ch);
				}
			} else if (ch == CHAR_DOT) {
				buf.append(DOT_REPLACE);
			} else {
				buf.append(ch);
			}
		}
		return buf.toString();
	}

	////////////////////////////////
	// encode single param
	////////////////////////////////

	protected void encodeParam(FastBufferedWriter stream, String name, Object data) throws IOException {
		String xmlName = getXMLName(name);

		// A null value is written as an empty tag, the same as an empty String or an empty array
		// or table.
		if (data == null) { // null means empty tag
			emptyTag(stream, xmlName);
		}

		else if (data instanceof String) {
			if (((String) data).length() == 0) {
				emptyTag(stream, xmlName);
			} else {
				openTag(stream, xmlName, false);
				xmlEncodeString(stream, (String) data);
				closeTag(stream, xmlName, false);
			}
		}

		else if (data instanceof IData) {
			// A null name means a structure inside an array, so it is wrapped in "item" instead of
			// a named tag.
			if (name == null) {
				openTag(stream, CoderBase.tableItem);
			} else {
				openTag(stream, xmlName);
			}
			IDataCursor idc = ((IData) data).getCursor();
			boolean loop = idc.first();
			while (loop) {
				encodeParam(stream, idc.getKey(), idc.getValue());
				loop = idc.next();
			}
			// Each cursor is destroyed after iteration; the cursors opened for rows below follow
			// the same rule.
			idc.destroy();
			if (name == null) {
				closeTag(stream, CoderBase.tableItem);
			} else {
				closeTag(stream, xmlName);
			}
		}

		else if (data instanceof IData[]) {
			IData[] dat = (IData[]) (IData[]) data;
			if (dat.length == 0) {
				emptyTag(stream, xmlName);
			} else {
				openTag(stream, xmlName);
				for (int i = 0; i < dat.length; i++) {
					openTag(stream, CoderBase.tableItem);
					IDataCursor idc = dat[i].getCursor();
					boolean loop = idc.first();
					while (loop) {
						encodeParam(stream, idc.getKey(), idc.getValue());
						loop = idc.next();
					}
					idc.destroy();
					closeTag(stream, CoderBase.tableItem);
				}
				closeTag(stream, xmlName);
			}
		}

		else if (data instanceof Table) {
			Table dat = (Table) data;
			int i, count = dat.getRowCount();
			if (count == 0) {
				emptyTag(stream, xmlName);
			} else {
				openTag(stream, xmlName);
				for (i = 0; i < count; i++) {
					openTag(stream, CoderBase.tableItem);
					IDataCursor idc = dat.getRow(i).getCursor();
					boolean loop = idc.first();
					while (loop) {
						encodeParam(stream, idc.getKey(), idc.getValue());
						loop = idc.next();
					}
					idc.destroy();
					closeTag(stream, CoderBase.tableItem);
				}
				closeTag(stream, xmlName);
			}
		}

		else if (data instanceof Integer) {
			openTag(stream, xmlName, false);
			stream.write(data.toString());
			closeTag(stream, xmlName, false);
		}

		else if (data instanceof Double) {
			openTag(stream, xmlName, false);
			stream.write(data.toString());
			closeTag(stream, xmlName, false);
		}

		else if (data instanceof byte[]) {
			openTag(stream, xmlName, false);
			// Binary data is written as Base64 text inside the element.
			stream.write(new String(Base64.encode((byte[]) (byte[]) data)));
			closeTag(stream, xmlName, false);
		}

		else if (data instanceof Object[]) {
			Object[] array = (Object[]) (Object[]) data;
			if (array.length == 0) {
				emptyTag(stream, xmlName);
			} else {
				openTag(stream, xmlName);
				for (int i = 0; i < array.length; i++) {
					// Array elements are encoded under the name "item", so nested structures get
					// an <item> wrapper through the IData branch.
					encodeParam(stream, CoderBase.tableItem, array[i]);
				}
				closeTag(stream, xmlName);
			}
		}

		else {
			// Any unsupported type aborts encoding; output written so far stays in the stream, and
			// a null data would not reach here since it is handled first.
			throw new InvalidDatatypeException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ERROR_ENCODING,
					data.getClass().getName(), data.toString()));
		}

	}

	//////////////////////////////////////////////////////////////
	// Encode an Exceptionpacket explicitly out of $variables
	//////////////////////////////////////////////////////////////

	/**
	 * encodeException.
	 *
	 * @param data values holding $errorType, $error and $exception
	 */

	protected void encodeException(FastBufferedWriter stream, Values data) throws IOException {
		String errorType = data.getString("$errorType"); //$NON-NLS-1$
		String error = data.getString("$error"); //$NON-NLS-1$
		Exception ex = (Exception) data.getPrivate("$exception"); //$NON-NLS-1$
		boolean rfcException = false;
		// JCo group 126 marks an ABAP exception, whose error is written as the fault name and not
		// as an SBC_EXCEPTION message.
		if (ex != null && ex instanceof JCoException) {
			JCoException rex = (JCoException) ex;
			// group 126: ABAP exception
			rfcException = rex.getGroup() == 126;
		}
		// The error type name also counts, so an ABAP exception is recognised when no exception
		// object is attached.
		rfcException = rfcException || (errorType != null && errorType.endsWith("JCO$AbapException")); //$NON-NLS-1$
		openTag(stream, "faultcode", false); //$NON-NLS-1$
		stream.write("401"); //$NON-NLS-1$
		closeTag(stream, "faultcode", false); //$NON-NLS-1$
		openTag(stream, "faultstring", false); //$NON-NLS-1$
		// errorType is written unescaped and may be null.
		stream.write(errorType);

		closeTag(stream, "faultstring", false); //$NON-NLS-1$
		openTag(stream, "detail"); //$NON-NLS-1$
		openTag(stream, "name", false); //$NON-NLS-1$
		if (rfcException) {
			xmlEncodeString(stream, error);
			closeTag(stream, "name", false); //$NON-NLS-1$
		} else {
			// Non-ABAP errors use the fixed name SBC_EXCEPTION with the text under message/text;
			// decodeException relies on this name to pick the text.
			stream.write("SBC_EXCEPTION"); //$NON-NLS-1$
			closeTag(stream, "name", false); //$NON-NLS-1$
			openTag(stream, "message"); //$NON-NLS-1$
			openTag(stream, "text", false); //$NON-NLS-1$
			xmlEncodeString(stream, error);
			closeTag(stream, "text", false); //$NON-NLS-1$
			closeTag(stream, "message"); //$NON-NLS-1$
		}
		closeTag(stream, "detail"); //$NON-NLS-1$
	}

	///////////////////////////////////////////////////////
	// decoder functions for querries and param
	///////////////////////////////////////////////////////

	protected List getChildrenByName(Node node, String localName) throws WMDocumentException {
		List res = new List();
		Node child = node.getFirstChildWm();
		while (child != null) {
			// Called with a non-null localName, so text children with a null name never match.
			if (localName.equals(child.getLocalName())) {
				res.addElement(child);
			}
			child = child.getNextSiblingWm();
		}
		return res;
	}

	/**
	 * Looks only at the first child that has a local name; whitespace text before it is skipped,
	 * later children are ignored.
	 */
	protected boolean checkFirstChild(Node node, String localName) throws WMDocumentException {
		Node child = node.getFirstChildWm();
		while (child != null) {
			String childName = child.getLocalName();
			if (childName != null)
				return (childName.equals(localName));
			child = child.getNextSiblingWm();
		}
		return false;
	}

	/**
	 * True when the node has any named child, i.e. holds elements and not only text.
	 */
	protected boolean hasChild(Node node) throws WMDocumentException {
		Node child = node.getFirstChildWm();
		while (child != null) {
			if (child.getLocalName() != null)
				return true;
			child = child.getNextSiblingWm();
		}
		return false;
	}

	/**
	 * decodeParam.
	 *
	 * @param param a DomElement
	 * @param paramValsC cursor receiving the decoded value
	 */

	protected void decodeParam(Node param, IDataCursor paramValsC) throws WMDocumentException {

		String name = param.getLocalName();
		if (name == null) {
			return;
		}
		String ababName = getABAPName(name);

		// A parameter whose first named child is "item" is taken as a list; otherwise it is a
		// structure or a scalar.
		if (checkFirstChild(param, CoderBase.tableItem)) {
			List table = getChildrenByName(param, CoderBase.tableItem);

			int rowCount = table.size();

			// Now we are testing, if the elements we find in <item>...</item> have
			// element children
			// or directly text contet. Only in the first case we have a table, else it is a
			// String[]

			boolean isTable = true;
			// With items present, the first row decides the kind for all rows: element children
			// mean a table, plain text means String[].
			if (rowCount > 0)
				isTable = hasChild((Node) table.elementAt(0));

			if (isTable) {
				// we have a Values[][], if there is another <item> level in the next level

				Node row0 = (Node) table.elementAt(0);
				// An "item" directly inside the first row means a nested table, decoded as
				// Values[][]; row 0 sets the shape for every row.
				if (checkFirstChild(row0, CoderBase.tableItem)) {
					Values[][] content = new Values[rowCount][];

					for (int i = 0; i < rowCount; i++) {
						Node row = (Node) table.elementAt(i);
						List innerTable = getChildrenByName(row, CoderBase.tableItem);

						int innerRowCount = innerTable.size();
						content[i] = new Values[innerRowCount];
						for (int j = 0; j < innerRowCount; j++) {
							content[i][j] = new Values();
							IDataCursor contentC = content[i][j].getCursor();
							Node innerRow = (Node) innerTable.elementAt(j);
							Node field = innerRow.getFirstChildWm();

							while (field != null) {
								decodeParam(field, contentC);
								field = field.getNextSiblingWm();
							}
							contentC.destroy();
						}
					}
					paramValsC.insertAfter(ababName, content);
				} else {
					Values[] content = new Values[rowCount];

					for (int i = 0; i < rowCount; i++) {
						content[i] = new Values();
						IDataCursor contentC = content[i].getCursor();
						Node row = (Node) table.elementAt(i);
						Node field = row.getFirstChildWm();

						while (field != null) {
							decodeParam(field, contentC);
							field = field.getNextSiblingWm();
						}
						contentC.destroy();
					}
					paramValsC.insertAfter(ababName, content);
				}
			} else {
				String[] content = new String[rowCount];
				for (int i = 0; i < rowCount; i++) {
					Node element = (Node) table.elementAt(i);
					content[i] = element.getText();
				}
				paramValsC.insertAfter(ababName, content);
			}
		} else {
			Node child = param.getFirstChildWm();
			if (child != null) {
				Values structVals = new Values();
				IDataCursor structValsC = structVals.getCursor();
				Node struct = child;
				while (struct != null) {
					decodeParam(struct, structValsC);
					struct = struct.getNextSiblingWm();
				}
				structValsC.destroy();
				// A child that yields no fields, such as pure text, makes the element a scalar
				// string.
				if (structVals.size() > 0) {
					paramValsC.insertAfter(ababName, structVals);
				} else {
					paramValsC.insertAfter(ababName, param.getText());
				}
			} else {
				paramValsC.insertAfter(ababName, param.getText());
			}
		}
	}

	/**
	 * decodeException.
	 *
	 * @param fault the fault node
	 * @param exceptionC cursor receiving $errorType and $error
	 * @exception WMDocumentException
	 *                if the document cannot be read
	 */
	protected void decodeException(Node fault, IDataCursor exceptionC) throws WMDocumentException {
		Node infoNode = fault.getFirstChildWm();
		while (infoNode != null) {
			String info;
			String exceptionS, errorName, theText;
			info = infoNode.getLocalName();
			if (info != null) {
				if (info.equals("faultstring")) //$NON-NLS-1$
				{
					exceptionC.insertAfter("$errorType", infoNode.getText()); //$NON-NLS-1$
				} else if (info.equals("detail")) //$NON-NLS-1$
				{
					exceptionS = ""; //$NON-NLS-1$
					errorName = ""; //$NON-NLS-1$
					theText = ""; //$NON-NLS-1$
					Node detailNode = infoNode.getFirstChildWm();
					while (detailNode != null) {
						String detail;
						detail = detailNode.getLocalName();
						if (detail != null) {
							if (detail.equals("name")) //$NON-NLS-1$
							{
								errorName = detailNode.getText();
							} else if (detail.equals("message")) //$NON-NLS-1$
							{
								Node messageNode = detailNode.getFirstChildWm();
								while (messageNode != null) {
									String message;
									message = messageNode.getLocalName();
									if (message != null) {
										if (message.equals("text")) //$NON-NLS-1$
										{
											theText = messageNode.getText();
										}
									}
									messageNode = messageNode.getNextSiblingWm();
								}
							} else if (detail.equals("Exception")) //$NON-NLS-1$
							{
								exceptionS = detailNode.getText();
							}
						}
						detailNode = detailNode.getNextSiblingWm();
					}
					// SBC_EXCEPTION faults carry the readable text under message/text; a missing
					// name falls back to the Exception element, and any other name is itself the
					// error.
					if (errorName.equals("SBC_EXCEPTION")) //$NON-NLS-1$
					{
						exceptionC.insertAfter("$error", theText); //$NON-NLS-1$
					} else if (errorName.length() == 0) {
						exceptionC.insertAfter("$error", exceptionS); //$NON-NLS-1$
					} else {
						exceptionC.insertAfter("$error", errorName); //$NON-NLS-1$
					}
				}
			}
			infoNode = infoNode.getNextSiblingWm();
		}
	}

}
