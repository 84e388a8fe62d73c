package com.wm.adapter.sap.idoc;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.IDocXMLFormat;
import com.sap.conn.idoc.IDocXMLProcessor;
import com.sap.conn.idoc.jco.JCoIDoc;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.coder.IDataCodable;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <B>IDocDocument</B> is a wrapper class for SAP JCo's <I>IDocDocument</I>
 * type. This class implements various interfaces defined by SAP JCo.
 */

class IDocDocument implements com.sap.conn.idoc.IDocDocument, IDataCodable {
	/**
	 * One XML processor is shared by every instance because it is static, so all toXML and
	 * writeXML calls go through this single object.
	 */
	private static IDocXMLProcessor _idocXMLProcessor = JCoIDoc.getIDocFactory().getIDocXMLProcessor();

	/**
	 * A SAP JCo IDoc document object.
	 */
	private com.sap.conn.idoc.IDocDocument _jcoDocument;

	/**
	 * Creates a new IDocDocument object. A null document is logged but still
	 * accepted.
	 * 
	 * @param jcoDocument
	 *            - A SAP JCo IDoc document object.
	 */
	protected IDocDocument(com.sap.conn.idoc.IDocDocument jcoDocument) {

		// Log a null document.
		if (jcoDocument == null) {
			// A null document is only logged, not rejected. Every delegating method dereferences
			// _jcoDocument, so on a wrapper built from null they all throw NullPointerException.
			Log.log(8, 108);
		}

		// The wrapper keeps this reference rather than a snapshot, so changes made through either
		// object are visible through the other.
		_jcoDocument = jcoDocument;
	}

	/**
	 * Examines the document, including all segments, for mandatory fields that
	 * have not been set. Throws an exception if any field is not set.
	 * <P>
	 * @throws IDocSyntaxException
	 * @see com.sap.conn.idoc.IDocDocument#checkMandatoryFields()
	 */
	@Override
	public final void checkMandatoryFields() throws IDocSyntaxException {
		_jcoDocument.checkMandatoryFields();
	}

	/**
	 * Invoked automatically when a document is inbound to a SAP system by
	 * tRFC/qRFC, checks the syntax of the document, including all segments, for
	 * grammatical and naming errors. It does not evaluate the values of the
	 * fields, and it runs regardless of the current field value and datatype
	 * checking settings. It throws an exception if a problem is detected,
	 * specifying the problem type and severity.
	 * <P>
	 * @throws IDocMetaDataUnavailableException
	 * @throws IDocSyntaxException
	 * @see com.sap.conn.idoc.IDocDocument#checkSyntax()
	 */
	@Override
	public final void checkSyntax() throws IDocMetaDataUnavailableException, IDocSyntaxException {
		_jcoDocument.checkSyntax();
	}

	/**
	 * Invoked automatically when a document is inbound to a SAP system by
	 * tRFC/qRFC, checks the syntax of the document, including all segments, for
	 * grammatical and naming errors. It does not evaluate the values of the
	 * fields, and it runs regardless of the current field value and datatype
	 * checking settings. It throws an exception if a problem is detected,
	 * specifying the problem type and severity.
	 * <P>
	 * 
	 * @param options
	 *            Bit-encoded filter selecting which syntax error types to
	 *            ignore (Use one or more of the error class constants defined
	 *            in <A>IDocSyntaxException</A>).
	 * @throws IDocMetaDataUnavailableException
	 * @throws IDocSyntaxException
	 * @see com.sap.conn.idoc.IDocDocument#checkSyntax(int)
	 */
	@Override
	public final void checkSyntax(int options) throws IDocMetaDataUnavailableException, IDocSyntaxException {
		_jcoDocument.checkSyntax(options);
	}

	/**
	 * Does nothing; segment numbers are left unchanged.
	 */
	public final void clearSegmentNumbers() throws UnsupportedOperationException {
	}

	/**
	 * Disables field value checking for this document and its segments.
	 * <P>
	 * @see com.sap.conn.idoc.IDocDocument#disableFieldValueChecking()
	 */
	@Override
	public final void disableFieldValueChecking() {
		_jcoDocument.disableFieldValueChecking();
	}

	/**
	 * Disables field value checking for this document. If the value of
	 * propagate is true, disables field value checking for all of the
	 * document's segments.
	 * <P>
	 * @param propagate
	 *            Controls whether the method applies to all document segments
	 *            (true) or to the segment passed to it (false)
	 *            <P>
	 * @see com.sap.conn.idoc.IDocDocument#disableFieldValueChecking(boolean)
	 * @see #enableFieldValueChecking()
	 */
	@Override
	public final void disableFieldValueChecking(boolean propagate) {
		_jcoDocument.disableFieldValueChecking(propagate);
	}

	/**
	 * Enables field value checking for this document. If the value of propagate
	 * is true, enables field value checking for all the document's segments.
	 * <P>
	 * @param propagate
	 *            Controls whether the method applies to all document segments
	 *            (true) or to the segment passed to it (false)
	 * @see com.sap.conn.idoc.IDocDocument#enableFieldValueChecking(boolean)
	 * @see #disableFieldValueChecking()
	 */
	@Override
	public final void enableFieldValueChecking(boolean propagate) {
		_jcoDocument.enableFieldValueChecking(propagate);
	}

	/**
	 * Enables field value checking for this document and all its segments.
	 * <P>
	 * @see com.sap.conn.idoc.IDocDocument#enableFieldValueChecking()
	 */
	@Override
	public final void enableFieldValueChecking() {
		_jcoDocument.enableFieldValueChecking();
	}

	/**
	 * Disables field datatype checking for this document and its segments. You
	 * should use this method only to improve performance in a cross-platform
	 * environment if you are confident of the correctness of all field values,
	 * and their conversion to and from the native SAP format.
	 * <P>
	 * @see com.sap.conn.idoc.IDocDocument#disableFieldDatatypeChecking()
	 */
	@Override
	public final void disableFieldDatatypeChecking() {
		_jcoDocument.disableFieldDatatypeChecking();
	}

	/**
	 * Disables field datatype checking for this document. If the value of
	 * propagate is true, disables field datatype checking for all the
	 * document's segments. You should use this method only to improve
	 * performance in a cross-platform environment if you are confident of the
	 * correctness of all field values, and their conversion to and from the
	 * native SAP format.
	 * <P>
	 * @param propagate
	 *            Controls whether the method applies to all document segments
	 *            (true) or to the segment passed to it (false)
	 * @see com.sap.conn.idoc.IDocDocument#disableFieldDatatypeChecking(boolean)
	 */
	@Override
	public final void disableFieldDatatypeChecking(boolean propagate) {
		_jcoDocument.disableFieldDatatypeChecking(propagate);
	}

	/**
	 * Enables field datatype checking for this document and all its segments.
	 * Recommended.
	 * <P>
	 * @see com.sap.conn.idoc.IDocDocument#enableFieldDatatypeChecking()
	 */
	@Override
	public final void enableFieldDatatypeChecking() {
		_jcoDocument.enableFieldDatatypeChecking();
	}

	/**
	 * Enables field datatype checking for this document. If the value of
	 * propagate is true, enables field datatype checking for all the document's
	 * segments. Recommended.
	 * <P>
	 * @param propagate
	 *            Controls whether the method applies to all document segments
	 *            (true) or to the segment passed to it (false)
	 * @see com.sap.conn.idoc.IDocDocument#enableFieldDatatypeChecking(boolean)
	 */
	@Override
	public final void enableFieldDatatypeChecking(boolean propagate) {
		_jcoDocument.enableFieldDatatypeChecking(propagate);
	}

	/**
	 * Returns the number of segments that the document contains, across all
	 * segment types.
	 * <P>
	 * @see com.sap.conn.idoc.IDocDocument#getNumSegments()
	 */
	@Override
	public final int getNumSegments() {
		return _jcoDocument.getNumSegments();
	}

	/**
	 * Returns the number of segments of a specified type that the document
	 * contains.
	 * <P>
	 * @param segmentType
	 *            The segment type
	 * @see com.sap.conn.idoc.IDocDocument#getNumSegments(String)
	 */
	@Override
	public final int getNumSegments(String segmentType) {
		return _jcoDocument.getNumSegments(segmentType);
	}

	/**
	 * Returns the root segment of the document. The root segment is actually
	 * just a placeholder object. Automatically generated by the control record
	 * and the document creation process, it contains no field values, and it
	 * specifies no segment type. It does, however, complete the tree structure
	 * of the document. For this reason, the getRootSegment() and
	 * getChildren() methods are frequently used together.
	 * <P>
	 * <i> <u>Example</u>: this statement returns a list of the document's
	 * "topmost" segments: <br>
	 * <code>com.sap.conn.idoc.IDocSegment[] segmentChildren = myIDocDocument.getRootSegment().getChildren();</code>
	 * </i>
	 * <p>
	 * @return The root segment of the document.
	 * @see com.sap.conn.idoc.IDocDocument#getRootSegment()
	 */
	@Override
	public final com.sap.conn.idoc.IDocSegment getRootSegment() {
		return _jcoDocument.getRootSegment();
	}

	/**
	 * Returns the document's Archive Key (ARCKEY) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getArchiveKey()
	 * @see #setArchiveKey(String)
	 */
	@Override
	public final String getArchiveKey() {
		return _jcoDocument.getArchiveKey();
	}

	/**
	 * Returns the document's SAP client number (MANDT) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getClient()
	 * @see #setClient(String)
	 */
	@Override
	public final String getClient() {
		return _jcoDocument.getClient();
	}

	/**
	 * Returns the document's creation date (CREDAT) in canonical format.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getCreationDate()
	 * @see #setCreationDate(Date)
	 */
	@Override
	public final Date getCreationDate() {
		return _jcoDocument.getCreationDate();
	}

	/**
	 * Returns the document's creation date (CREDAT) formatted as a String.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getCreationDateAsString()
	 * @see #setCreationDate(String)
	 */
	@Override
	public final String getCreationDateAsString() {
		return _jcoDocument.getCreationDateAsString();
	}

	/**
	 * Returns the document's creation time (CRETIM) in canonical format.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getCreationTime()
	 * @see #setCreationTime(Date)
	 */
	@Override
	public final Date getCreationTime() {
		return _jcoDocument.getCreationTime();
	}

	/**
	 * Returns the document's creation time (CRETIM) formatted as a String.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getCreationTimeAsString()
	 * @see #setCreationTime(String)
	 */
	@Override
	public final String getCreationTimeAsString() {
		return _jcoDocument.getCreationTimeAsString();
	}

	/**
	 * Returns the document's Direction (DIRECT) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getDirection()
	 * @see #setDirection(String)
	 */
	@Override
	public final String getDirection() {
		return _jcoDocument.getDirection();
	}

	/**
	 * Returns the document's EDI Message (REFMES) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getEDIMessage()
	 * @see #setEDIMessage(String)
	 */
	@Override
	public final String getEDIMessage() {
		return _jcoDocument.getEDIMessage();
	}

	/**
	 * Returns the document's EDI Message Group (REFGRP) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getEDIMessageGroup()
	 * @see #setEDIMessageGroup(String)
	 */
	@Override
	public final String getEDIMessageGroup() {
		return _jcoDocument.getEDIMessageGroup();
	}

	/**
	 * Returns the document's EDI Message Type (STDMES) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getEDIMessageType()
	 * @see #setEDIMessageType(String)
	 */
	@Override
	public final String getEDIMessageType() {
		return _jcoDocument.getEDIMessageType();
	}

	/**
	 * Returns the document's EDI Standard Flag (STD) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getEDIStandardFlag()
	 * @see #setEDIStandardFlag(String)
	 */
	@Override
	public final String getEDIStandardFlag() {
		return _jcoDocument.getEDIStandardFlag();
	}

	/**
	 * Returns the document's EDI Standard Version (STDVRS) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getEDIStandardVersion()
	 * @see #setEDIStandardVersion(String)
	 */
	@Override
	public final String getEDIStandardVersion() {
		return _jcoDocument.getEDIStandardVersion();
	}

	/**
	 * Returns the document's EDI Transmission File (REFINT) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getEDITransmissionFile()
	 * @see #setEDITransmissionFile(String)
	 */
	@Override
	public final String getEDITransmissionFile() {
		return _jcoDocument.getEDITransmissionFile();
	}

	/**
	 * Returns the document's Express Flag (EXPRSS) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getExpressFlag()
	 */
	@Override
	public final String getExpressFlag() {
		return _jcoDocument.getExpressFlag();
	}

	/**
	 * Returns the document's IDoc Number (DOCNUM) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getIDocNumber()
	 * @see #setIDocNumber(String)
	 */
	@Override
	public final String getIDocNumber() {
		return _jcoDocument.getIDocNumber();
	}

	/**
	 * Returns the document's IDoc SAP Release (DOCREL) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getIDocSAPRelease()
	 * @see #setIDocSAPRelease(String)
	 */
	@Override
	public final String getIDocSAPRelease() {
		return _jcoDocument.getIDocSAPRelease();
	}

	/**
	 * Returns this document's IDoc Compound Type (DOCTYP) value.
	 * <P>
	 * <i> <u>Note</u>: this field is present only in the EDI_DC control record
	 * structure. You should verify its existence with the metadata
	 * <A>IRecord</A>. </i>
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getIDocCompoundType()
	 * @see #setIDocCompoundType(String)
	 * @see com.sap.conn.idoc.IDocRecord
	 */
	@Override
	public final String getIDocCompoundType() {
		return _jcoDocument.getIDocCompoundType();
	}

	/**
	 * Returns the document's IDoc Type (IDOCTYP) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getIDocType()
	 * @see #setIDocType(String)
	 */
	@Override
	public final String getIDocType() {
		return _jcoDocument.getIDocType();
	}

	/**
	 * Returns the document's IDoc Type Extension (CIMTYP) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getIDocTypeExtension()
	 * @see #setIDocTypeExtension(String)
	 */
	@Override
	public final String getIDocTypeExtension() {
		return _jcoDocument.getIDocTypeExtension();
	}

	/**
	 * Returns the document's Message Code (MESCOD) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getMessageCode()
	 * @see #setMessageCode(String)
	 */
	@Override
	public final String getMessageCode() {
		return _jcoDocument.getMessageCode();
	}

	/**
	 * Returns the document's Message Function (MESFCT) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getMessageFunction()
	 * @see #setMessageFunction(String)
	 */
	@Override
	public final String getMessageFunction() {
		return _jcoDocument.getMessageFunction();
	}

	/**
	 * Returns the document's Message Type (MESTYP) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getMessageType()
	 * @see #setMessageType(String)
	 */
	@Override
	public final String getMessageType() {
		return _jcoDocument.getMessageType();
	}

	/**
	 * Returns the document's Output Mode (OUTMOD) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getOutputMode()
	 * @see #setOutputMode(String)
	 */
	@Override
	public final String getOutputMode() {
		return _jcoDocument.getOutputMode();
	}

	/**
	 * Returns the document's Recipient Address (RCVSAD) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getRecipientAddress()
	 * @see #setRecipientAddress(String)
	 */
	@Override
	public final String getRecipientAddress() {
		return _jcoDocument.getRecipientAddress();
	}

	/**
	 * Returns the document's Recipient Logical Address (RCVLAD) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getRecipientLogicalAddress()
	 * @see #setRecipientLogicalAddress(String)
	 */
	@Override
	public final String getRecipientLogicalAddress() {
		return _jcoDocument.getRecipientLogicalAddress();
	}

	/**
	 * Returns the document's Recipient Partner Function (RCVPFC) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getRecipientPartnerFunction()
	 * @see #setRecipientPartnerFunction(String)
	 */
	@Override
	public final String getRecipientPartnerFunction() {
		return _jcoDocument.getRecipientPartnerFunction();
	}

	/**
	 * Returns the document's Recipient Partner Number (RCVPRN) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getRecipientPartnerNumber()
	 * @see #setRecipientPartnerNumber(String)
	 */
	@Override
	public final String getRecipientPartnerNumber() {
		return _jcoDocument.getRecipientPartnerNumber();
	}

	/**
	 * Returns the document's Recipient Partner Type (RCVPRT) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getRecipientPartnerType()
	 * @see #setRecipientPartnerType(String)
	 */
	@Override
	public final String getRecipientPartnerType() {
		return _jcoDocument.getRecipientPartnerType();
	}

	/**
	 * Returns the document's Recipient Port (RCVPOR) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getRecipientPort()
	 * @see #setRecipientPort(String)
	 */
	@Override
	public final String getRecipientPort() {
		return _jcoDocument.getRecipientPort();
	}

	/**
	 * Returns the document's Sender Address (SNDSAD) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getSenderAddress()
	 * @see #setSenderAddress(String)
	 */
	@Override
	public final String getSenderAddress() {
		return _jcoDocument.getSenderAddress();
	}

	/**
	 * Returns the document's Sender Logical Address (SNDLAD) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getSenderLogicalAddress()
	 * @see #setSenderLogicalAddress(String)
	 */
	@Override
	public final String getSenderLogicalAddress() {
		return _jcoDocument.getSenderLogicalAddress();
	}

	/**
	 * Returns the document's Sender Partner Function (SNDPFC) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getSenderPartnerFunction()
	 * @see #setSenderPartnerFunction(String)
	 */
	@Override
	public final String getSenderPartnerFunction() {
		return _jcoDocument.getSenderPartnerFunction();
	}

	/**
	 * Returns the document's Sender Partner Number (SNDPRN) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getSenderPartnerNumber()
	 * @see #setSenderPartnerNumber(String)
	 */
	@Override
	public final String getSenderPartnerNumber() {
		return _jcoDocument.getSenderPartnerNumber();
	}

	/**
	 * Returns the document's Sender Partner Type (SNDPRT) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getSenderPartnerType()
	 * @see #setSenderPartnerType(String)
	 */
	@Override
	public final String getSenderPartnerType() {
		return _jcoDocument.getSenderPartnerType();
	}

	/**
	 * Returns the document's Sender Port (SNDPOR) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getSenderPort()
	 * @see #setSenderPort(String)
	 */
	@Override
	public final String getSenderPort() {
		return _jcoDocument.getSenderPort();
	}

	/**
	 * Returns the document's Serialization (SERIAL) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getSerialization()
	 * @see #setSerialization(String)
	 */
	@Override
	public final String getSerialization() {
		return _jcoDocument.getSerialization();
	}

	/**
	 * Returns the document's Status (STATUS) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getStatus()
	 * @see #setStatus(String)
	 */
	@Override
	public final String getStatus() {
		return _jcoDocument.getStatus();
	}

	/**
	 * Returns the document's Table Structure Name (TABNAM) value.
	 * <P>
	 * <i> <u>Note</u>: This field is present in both control record
	 * structures, EDI_DC and EDI_DC40. You should verify its existence with the
	 * metadata <A>IRecord</A>. </i>
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getTableStructureName()
	 */
	@Override
	public final String getTableStructureName() {
		return _jcoDocument.getTableStructureName();
	}

	/**
	 * Returns the document's Test Flag (TEST) value.
	 * 
	 * @return The field value.
	 * @see com.sap.conn.idoc.IDocDocument#getTestFlag()
	 * @see #setTestFlag(String)
	 */
	@Override
	public final String getTestFlag() {
		return _jcoDocument.getTestFlag();
	}

	/**
	 * Sets the document's Archive Key (ARCKEY) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getArchiveKey()
	 * @see #setArchiveKey(String)
	 */
	@Override
	public final void setArchiveKey(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setArchiveKey(value);
	}

	/**
	 * Sets the document's client's SAP client number (MANDT) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getClient()
	 * @see #setClient(String)
	 */
	@Override
	public final void setClient(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setClient(value);
	}

	/**
	 * Sets the document's creation date (CREDAT) value, expressed in canonical
	 * format.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getCreationDate()
	 * @see #setCreationDate(String)
	 */
	@Override
	public final void setCreationDate(Date value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setCreationDate(value);
	}

	/**
	 * Sets the document's creation date (CREDAT) value, expressed as a String.
	 * Accepts null or a String formatted as YYYYMMDD.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getCreationDate()
	 * @see #setCreationDate(String)
	 */
	@Override
	public final void setCreationDate(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setCreationDate(value);
	}

	/**
	 * Sets the document's creation time (CRETIM) value, expressed in canonical
	 * format.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getCreationTime()
	 * @see #setCreationTime(String)
	 */
	@Override
	public final void setCreationTime(Date value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setCreationTime(value);
	}

	/**
	 * Passes the given String to the wrapped document's
	 * setCreationTime(String).
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getCreationTime()
	 * @see #setCreationDate(String)
	 */
	public final void setCreationTime(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setCreationTime(value);
	}

	/**
	 * Sets the document's Direction (DIRECT) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getDirection()
	 * @see #setDirection(String)
	 */
	@Override
	public final void setDirection(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setDirection(value);
	}

	/**
	 * Sets the document's EDI Message (REFMES) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getEDIMessage()
	 * @see #setEDIMessage(String)
	 */
	@Override
	public final void setEDIMessage(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setEDIMessage(value);
	}

	/**
	 * Sets the document's EDI Message Group (REFGRP) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getEDIMessageGroup()
	 * @see #setEDIMessageGroup(String)
	 */
	@Override
	public final void setEDIMessageGroup(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setEDIMessageGroup(value);
	}

	/**
	 * Sets the document's EDI Message Type (STDMES) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getEDIMessageType()
	 * @see #setEDIMessageType(String)
	 */
	@Override
	public final void setEDIMessageType(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setEDIMessageType(value);
	}

	/**
	 * Sets this document's EDI Standard Flag (STD) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getEDIStandardFlag()
	 * @see #setEDIStandardFlag(String)
	 */
	@Override
	public final void setEDIStandardFlag(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setEDIStandardFlag(value);
	}

	/**
	 * Sets the document's EDI Standard Version (STDVRS) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getEDIStandardVersion()
	 * @see #setEDIStandardVersion(String)
	 */
	@Override
	public final void setEDIStandardVersion(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setEDIStandardVersion(value);
	}

	/**
	 * Sets the document's EDI Transmission File (REFINT) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getEDITransmissionFile()
	 * @see #setEDITransmissionFile(String)
	 */
	@Override
	public final void setEDITransmissionFile(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setEDITransmissionFile(value);
	}

	/**
	 * Sets the document's IDoc Number (DOCNUM) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getIDocNumber()
	 * @see #setIDocNumber(String)
	 */
	@Override
	public final void setIDocNumber(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setIDocNumber(value);
	}

	/**
	 * Sets the document's IDoc SAP Release (DOCREL) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getIDocSAPRelease()
	 * @see #setIDocSAPRelease(String)
	 */
	@Override
	public final void setIDocSAPRelease(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setIDocSAPRelease(value);
	}

	/**
	 * Sets the document's IDoc Compound Type (DOCTYP) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getIDocCompoundType()
	 * @see #setIDocCompoundType(String)
	 */
	@Override
	public final void setIDocCompoundType(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setIDocCompoundType(value);
	}

	/**
	 * Sets the document's IDoc Type (IDOCTYP) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getIDocType()
	 * @see #setIDocType(String)
	 */
	@Override
	public final void setIDocType(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setIDocType(value);
	}

	/**
	 * Sets the document's IDoc Type Extension (CIMTYP) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getIDocTypeExtension()
	 * @see #setIDocTypeExtension(String)
	 */
	@Override
	public final void setIDocTypeExtension(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setIDocTypeExtension(value);
	}

	/**
	 * Sets the document's Message Code (MESCOD) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getMessageCode()
	 * @see #setMessageCode(String)
	 */
	@Override
	public final void setMessageCode(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setMessageCode(value);
	}

	/**
	 * Sets the document's Message Function (MESFCT) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getMessageFunction()
	 * @see #setMessageFunction(String)
	 */
	@Override
	public final void setMessageFunction(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setMessageFunction(value);
	}

	/**
	 * Sets the document's Message Type (MESTYP) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getMessageType()
	 * @see #setMessageType(String)
	 */
	@Override
	public final void setMessageType(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setMessageType(value);
	}

	/**
	 * Sets the document's Output Mode (OUTMOD) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getOutputMode()
	 * @see #setOutputMode(String)
	 */
	@Override
	public final void setOutputMode(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setOutputMode(value);
	}

	/**
	 * Sets the document's Recipient Address (RCVSAD) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getRecipientAddress()
	 * @see #setRecipientAddress(String)
	 */
	@Override
	public final void setRecipientAddress(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setRecipientAddress(value);
	}

	/**
	 * Sets the document's Recipient Logical Address (RCVLAD) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getRecipientLogicalAddress()
	 * @see #setRecipientLogicalAddress(String)
	 */
	@Override
	public final void setRecipientLogicalAddress(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setRecipientLogicalAddress(value);
	}

	/**
	 * Sets the document's Recipient Partner Function (RCVPFC) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getRecipientPartnerFunction()
	 * @see #setRecipientPartnerFunction(String)
	 */
	@Override
	public final void setRecipientPartnerFunction(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setRecipientPartnerFunction(value);
	}

	/**
	 * Sets the document's Recipient Partner Number (RCVPRN) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getRecipientPartnerNumber()
	 * @see #setRecipientPartnerNumber(String)
	 */
	@Override
	public final void setRecipientPartnerNumber(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setRecipientPartnerNumber(value);
	}

	/**
	 * Sets the document's Recipient Partner Type (RCVPRT) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getRecipientPartnerType()
	 * @see #setRecipientPartnerType(String)
	 */
	@Override
	public final void setRecipientPartnerType(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setRecipientPartnerType(value);
	}

	/**
	 * Sets the document's Recipient Port (RCVPOR) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getRecipientPort()
	 * @see #setRecipientPort(String)
	 */
	@Override
	public final void setRecipientPort(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setRecipientPort(value);
	}

	/**
	 * Sets the document's Sender Address (SNDSAD) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getSenderAddress()
	 * @see #setSenderAddress(String)
	 */
	@Override
	public final void setSenderAddress(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setSenderAddress(value);
	}

	/**
	 * Sets the document's Sender Logical Address (SNDLAD) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getSenderLogicalAddress()
	 * @see #setSenderLogicalAddress(String)
	 */
	@Override
	public final void setSenderLogicalAddress(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setSenderLogicalAddress(value);
	}

	/**
	 * Sets the document's Sender Partner Function (SNDPFC) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getSenderPartnerFunction()
	 * @see #setSenderPartnerFunction(String)
	 */
	@Override
	public final void setSenderPartnerFunction(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setSenderPartnerFunction(value);
	}

	/**
	 * Sets the document's Sender Partner Number (SNDPRN) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getSenderPartnerNumber()
	 * @see #setSenderPartnerNumber(String)
	 */
	@Override
	public final void setSenderPartnerNumber(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setSenderPartnerNumber(value);
	}

	/**
	 * Sets the document's Sender Partner Type (SNDPRT) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getSenderPartnerType()
	 * @see #setSenderPartnerType(String)
	 */
	@Override
	public final void setSenderPartnerType(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setSenderPartnerType(value);
	}

	/**
	 * Sets the document's Sender Port (SNDPOR) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getSenderPort()
	 * @see #setSenderPort(String)
	 */
	@Override
	public final void setSenderPort(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setSenderPort(value);
	}

	/**
	 * Sets the document's Serialization (SERIAL) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getSerialization()
	 * @see #setSerialization(String)
	 */
	@Override
	public final void setSerialization(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setSerialization(value);
	}

	/**
	 * Sets the document's Status (STATUS) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getStatus()
	 * @see #setStatus(String)
	 */
	@Override
	public final void setStatus(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setStatus(value);
	}

	/**
	 * Sets the document's Test Flag (TEST) value.
	 * 
	 * @param value
	 *            The field value.
	 * @throws IDocSyntaxException
	 * @throws IDocConversionException
	 * @see com.sap.conn.idoc.IDocDocument#getTestFlag()
	 * @see #setTestFlag(String)
	 */
	@Override
	public final void setTestFlag(String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setTestFlag(value);
	}

	/**
	 * Renders this document as an XML string.
	 */
	public final String toXML() {
		// The wrapper itself is passed, not _jcoDocument, so the renderer reads the document
		// through the methods of this class.
		return _idocXMLProcessor.render(this);
	}

	/**
	 * Renders this document as an XML string in the given IDoc XML format.
	 */
	public final String toXML(String release) {
		// The release name is trimmed before lookup, so " X " and "X" select the same format. A
		// null release throws NullPointerException here. A name that matches no IDocXMLFormat
		// constant makes valueOf throw IllegalArgumentException before anything is rendered.
		IDocXMLFormat xmlFormat = IDocXMLFormat.valueOf(release.trim());
		return _idocXMLProcessor.render(this, xmlFormat);
	}

	/**
	 * Renders this document as XML to the given writer.
	 */
	public final void writeXML(OutputStreamWriter writer) throws IOException {
		// The writer is neither flushed nor closed here; the caller owns it and must do both.
		_idocXMLProcessor.render(this, writer);
	}

	/**
	 * Renders this document as XML to the named file.
	 */
	public final void writeXML(String fileName) throws IOException {
		// FileWriter creates or truncates the named file and writes in the platform default
		// encoding.
		FileWriter fw = new FileWriter(fileName);
		_idocXMLProcessor.render(this, fw);
		// The file is closed only after render returns, so the caller sees the complete file once
		// this method finishes normally.
		fw.close();
	}

	/**
	 * Renders this document as XML to the named file, passing the given
	 * character encoding to the renderer.
	 */
	public final void writeXML(String fileName, String charEncoding) throws IOException {
		// The file is created or truncated as in writeXML(String), but the writer itself uses the
		// given character encoding.
		Writer fw = new OutputStreamWriter(new FileOutputStream(fileName), charEncoding);
		// The character encoding is handed to the renderer as well as to the writer above.
		_idocXMLProcessor.render(this, fw, charEncoding);
		fw.close();
	}

	/**
	 * Renders this document as XML to the given writer.
	 */
	public final void writeXML(Writer writer) throws IOException {
		// As with the OutputStreamWriter overload, the caller keeps ownership of the writer and
		// must flush and close it.
		_idocXMLProcessor.render(this, writer);
	}

	////////////////////////////////////////////////////////////////////////
	//
	//         [ Implementation of IDocRecord interface ]
	//
	////////////////////////////////////////////////////////////////////////

	/**
	 * @see com.sap.conn.idoc.IDocRecord#checkFieldValue(int)
	 */
	@Override
	public final void checkFieldValue(int fieldIndex) throws IDocSyntaxException {
		_jcoDocument.checkFieldValue(fieldIndex);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#checkFieldValues()
	 */
	@Override
	public final void checkFieldValues() throws IDocSyntaxException {
		_jcoDocument.checkFieldValues();
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getBigDecimal(int)
	 */
	@Override
	public final BigDecimal getBigDecimal(int fieldIndex) throws IDocConversionException {
		return _jcoDocument.getBigDecimal(fieldIndex);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getBigDecimal(String)
	 */
	@Override
	public final BigDecimal getBigDecimal(String fieldName) throws IDocConversionException, IDocFieldNotFoundException {
		return _jcoDocument.getBigDecimal(fieldName);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getBigInteger(int)
	 */
	@Override
	public final BigInteger getBigInteger(int fieldIndex) throws IDocConversionException {
		return _jcoDocument.getBigInteger(fieldIndex);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getBigInteger(String)
	 */
	@Override
	public final BigInteger getBigInteger(String fieldName) throws IDocConversionException, IDocFieldNotFoundException {
		return _jcoDocument.getBigInteger(fieldName);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getByteArray(int)
	 */
	@Override
	public final byte[] getByteArray(int fieldIndex) throws IDocConversionException {
		return _jcoDocument.getByteArray(fieldIndex);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getByteArray(String)
	 */
	@Override
	public final byte[] getByteArray(String fieldName) throws IDocConversionException, IDocFieldNotFoundException {
		return _jcoDocument.getByteArray(fieldName);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getChar(int)
	 */
	@Override
	public final char getChar(int fieldIndex) throws IDocConversionException {
		return _jcoDocument.getChar(fieldIndex);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getChar(String)
	 */
	@Override
	public final char getChar(String fieldName) throws IDocConversionException, IDocFieldNotFoundException {
		return _jcoDocument.getChar(fieldName);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getDate(int)
	 */
	@Override
	public final Date getDate(int fieldIndex) throws IDocConversionException {
		return _jcoDocument.getDate(fieldIndex);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getDate(String)
	 */
	@Override
	public final Date getDate(String fieldName) throws IDocConversionException, IDocFieldNotFoundException {
		return _jcoDocument.getDate(fieldName);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getDouble(int)
	 */
	@Override
	public final double getDouble(int fieldIndex) throws IDocConversionException {
		return _jcoDocument.getDouble(fieldIndex);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getDouble(String)
	 */
	@Override
	public final double getDouble(String fieldName) throws IDocConversionException, IDocFieldNotFoundException {
		return _jcoDocument.getDouble(fieldName);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getInt(int)
	 */
	@Override
	public final int getInt(int fieldIndex) throws IDocConversionException {
		return _jcoDocument.getInt(fieldIndex);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getInt(String)
	 */
	@Override
	public final int getInt(String fieldName) throws IDocConversionException, IDocFieldNotFoundException {
		return _jcoDocument.getInt(fieldName);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getLong(int)
	 */
	@Override
	public final long getLong(int fieldIndex) throws IDocConversionException {
		return _jcoDocument.getLong(fieldIndex);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getLong(String)
	 */
	@Override
	public final long getLong(String fieldName) throws IDocConversionException, IDocFieldNotFoundException {
		return _jcoDocument.getLong(fieldName);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getName(int)
	 */
	@Override
	public final String getName(int fieldIndex) {
		return _jcoDocument.getName(fieldIndex);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getNumFields()
	 */
	@Override
	public final int getNumFields() {
		return _jcoDocument.getNumFields();
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getShort(int)
	 */
	@Override
	public final short getShort(int fieldIndex) throws IDocConversionException {
		return _jcoDocument.getShort(fieldIndex);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getShort(String)
	 */
	@Override
	public final short getShort(String fieldName) throws IDocConversionException, IDocFieldNotFoundException {
		return _jcoDocument.getShort(fieldName);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getString(int)
	 */
	@Override
	public final String getString(int fieldIndex) {
		return _jcoDocument.getString(fieldIndex);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getString(String)
	 */
	@Override
	public final String getString(String fieldName) throws IDocFieldNotFoundException {
		return _jcoDocument.getString(fieldName);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getRecordMetaData()
	 */
	@Override
	public final IDocRecordMetaData getRecordMetaData() {
		return _jcoDocument.getRecordMetaData();
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getTime(int)
	 */
	@Override
	public final Date getTime(int fieldIndex) throws IDocConversionException {
		return _jcoDocument.getTime(fieldIndex);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getTime(String)
	 */
	@Override
	public final Date getTime(String fieldName) throws IDocConversionException, IDocFieldNotFoundException {
		return _jcoDocument.getTime(fieldName);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getValue(int)
	 */
	@Override
	public final Object getValue(int fieldIndex) throws IDocConversionException {
		return _jcoDocument.getValue(fieldIndex);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#getValue(String)
	 */
	@Override
	public final Object getValue(String fieldName) throws IDocConversionException, IDocFieldNotFoundException {
		return _jcoDocument.getValue(fieldName);
	}

	/**
	 * The index is resolved through the record metadata, so it follows the field order of the
	 * metadata. An unknown name is reported by the metadata lookup, not by this class.
	 */
	public final int indexOf(String fieldName) throws IDocConversionException, IDocFieldNotFoundException {
		// The result can be passed to the index-based getters and setValue overloads of this
		// class.
		return _jcoDocument.getRecordMetaData().indexOf(fieldName);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#isFieldValueCheckingEnabled()
	 */
	@Override
	public final boolean isFieldValueCheckingEnabled() {
		return _jcoDocument.isFieldValueCheckingEnabled();
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#isFieldDatatypeCheckingEnabled()
	 */
	@Override
	public final boolean isFieldDatatypeCheckingEnabled() {
		return _jcoDocument.isFieldDatatypeCheckingEnabled();
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#setValue(int, byte[])
	 */
	@Override
	public final void setValue(int fieldIndex, byte[] value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setValue(fieldIndex, value);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#setValue(int, char)
	 */
	@Override
	public final void setValue(int fieldIndex, char value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setValue(fieldIndex, value);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#setValue(int, double)
	 */
	@Override
	public final void setValue(int fieldIndex, double value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setValue(fieldIndex, value);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#setValue(int, int)
	 */
	@Override
	public final void setValue(int fieldIndex, int value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setValue(fieldIndex, value);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#setValue(int, long)
	 */
	@Override
	public final void setValue(int fieldIndex, long value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setValue(fieldIndex, value);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#setValue(int, Object)
	 */
	@Override
	public final void setValue(int fieldIndex, Object value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setValue(fieldIndex, value);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#setValue(int, short)
	 */
	@Override
	public final void setValue(int fieldIndex, short value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setValue(fieldIndex, value);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#setValue(int, String)
	 */
	@Override
	public final void setValue(int fieldIndex, String value) throws IDocConversionException, IDocSyntaxException {
		_jcoDocument.setValue(fieldIndex, value);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#setValue(String, byte[])
	 */
	@Override
	public final void setValue(String fieldName, byte[] values)
			throws IDocConversionException, IDocSyntaxException, IDocFieldNotFoundException {
		_jcoDocument.setValue(fieldName, values);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#setValue(String, char)
	 */
	@Override
	public final void setValue(String fieldName, char value)
			throws IDocConversionException, IDocSyntaxException, IDocFieldNotFoundException {
		_jcoDocument.setValue(fieldName, value);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#setValue(String, double)
	 */
	@Override
	public final void setValue(String fieldName, double value)
			throws IDocConversionException, IDocSyntaxException, IDocFieldNotFoundException {
		_jcoDocument.setValue(fieldName, value);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#setValue(String, int)
	 */
	@Override
	public final void setValue(String fieldName, int value)
			throws IDocConversionException, IDocSyntaxException, IDocFieldNotFoundException {
		_jcoDocument.setValue(fieldName, value);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#setValue(String, long)
	 */
	@Override
	public final void setValue(String fieldName, long value)
			throws IDocConversionException, IDocSyntaxException, IDocFieldNotFoundException {
		_jcoDocument.setValue(fieldName, value);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#setValue(String, Object)
	 */
	@Override
	public final void setValue(String fieldName, Object value)
			throws IDocConversionException, IDocSyntaxException, IDocFieldNotFoundException {
		_jcoDocument.setValue(fieldName, value);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#setValue(String, short)
	 */
	@Override
	public final void setValue(String fieldName, short value)
			throws IDocConversionException, IDocSyntaxException, IDocFieldNotFoundException {
		_jcoDocument.setValue(fieldName, value);
	}

	/**
	 * @see com.sap.conn.idoc.IDocRecord#setValue(String, String)
	 */
	@Override
	public final void setValue(String fieldName, String value)
			throws IDocConversionException, IDocSyntaxException, IDocFieldNotFoundException {
		_jcoDocument.setValue(fieldName, value);
	}

	////////////////////////////////////////////////////////////////////////
	//
	// [ End of implementation of IDocRecord interface ]
	//
	////////////////////////////////////////////////////////////////////////

	public String[][] toFieldNameStringValuePairs(String[][] nameValuePairs,
			boolean withoutEmptyValues, AtomicInteger returnedPairs) {
		// Not supported for documents; always returns an empty array.
		return new String[0][];
	}

	////////////////////////////////////////////////////////////////////////
	//
	// [ Implementation of IDataCodable interface ]
	//
	////////////////////////////////////////////////////////////////////////

	/**
	 * Part of the <I>IDataCodable</I> interface. Does nothing; the given
	 * <I>IData</I> object is ignored.
	 * 
	 * @param iData
	 *            An <I>IData</I> object.
	 * 
	 * @see com.wm.util.coder.IDataCodable#setIData(IData)
	 */
	public final void setIData(IData iData) {
	}

	/**
	 * Returns this IDoc document as an <I>IData</I> object, containing the
	 * control record under "iDocControl" and the top-level segments under
	 * "segments".
	 * 
	 * @return The object as an IData.
	 * 
	 * @see com.wm.util.coder.IDataCodable#getIData()
	 */
	@Override
	public final IData getIData() {
		// The keys are inserted in order through one cursor, so the resulting IData lists
		// "iDocControl" first and then "segments".
		IData idata = SAPAdapterUtil.createIData();
		IDataCursor idc = idata.getCursor();

		// Generate the control record structure.
		idc.insertAfter("iDocControl", this.getControlRecord());

		// Generate the segments array.
		int numChildren = _jcoDocument.getRootSegment().getNumChildren();
		// The array is sized from getNumChildren of the root segment, and the loop below indexes
		// getChildren by that same count. Both calls must describe the same set of children. With
		// no children, an empty array is stored under "segments".
		IDataCodable[] idataSegments = new IDataCodable[numChildren];
		// Only the direct children of the root segment are taken here. The root itself is a
		// placeholder with no fields, so it is not added to the output.
		com.sap.conn.idoc.IDocSegment[] idocSegments = _jcoDocument.getRootSegment().getChildren();

		for (int i = 0; i < numChildren; i++) {
			// Each child is wrapped in IDocSegment so that it can be placed in IData as an
			// IDataCodable.
			idataSegments[i] = new IDocSegment(idocSegments[i]);
		}

		// The segments are stored as an IDataCodable array, not as plain IData, so any consumer
		// has to handle the codable type.
		idc.insertAfter("segments", idataSegments);

		return idata;
	}

	/**
	 * Returns an IData object that looks like an IDoc's control record.
	 * 
	 * @return An IData object representing the IDoc's control record.
	 */
	private IData getControlRecord() {

		// Keys are inserted in the same order as the fields of the control record, so anything
		// that walks the IData in sequence sees that field order.
		IData idata = SAPAdapterUtil.createIData();
		IDataCursor idc = idata.getCursor();

		// Each value is copied at the moment this method runs. Later changes to the document do
		// not reach an IData that has already been built.
		idc.insertAfter("TABNAM", _jcoDocument.getTableStructureName());
		idc.insertAfter("MANDT", _jcoDocument.getClient());
		idc.insertAfter("DOCNUM", _jcoDocument.getIDocNumber());
		idc.insertAfter("DOCREL", _jcoDocument.getIDocSAPRelease());
		// DOCTYP has to come right after STATUS to keep the EDI_DC field order, which is why the
		// check below sits at this position.
		idc.insertAfter("STATUS", _jcoDocument.getStatus());

		// "DOCTYP" is only part of the EDI_DC control record structure.
		if ("EDI_DC".equals(_jcoDocument.getTableStructureName()))
			idc.insertAfter("DOCTYP", _jcoDocument.getIDocCompoundType());

		// The remaining fields are written for both control record structures. For EDI_DC40
		// documents DOCTYP is simply absent from the result rather than present with a null value.
		idc.insertAfter("DIRECT", _jcoDocument.getDirection());
		idc.insertAfter("OUTMOD", _jcoDocument.getOutputMode());
		idc.insertAfter("EXPRSS", _jcoDocument.getExpressFlag());
		idc.insertAfter("TEST", _jcoDocument.getTestFlag());
		idc.insertAfter("IDOCTYP", _jcoDocument.getIDocType());
		idc.insertAfter("CIMTYP", _jcoDocument.getIDocTypeExtension());
		idc.insertAfter("MESTYP", _jcoDocument.getMessageType());
		idc.insertAfter("MESCOD", _jcoDocument.getMessageCode());
		idc.insertAfter("MESFCT", _jcoDocument.getMessageFunction());
		idc.insertAfter("STD", _jcoDocument.getEDIStandardFlag());
		idc.insertAfter("STDVRS", _jcoDocument.getEDIStandardVersion());
		idc.insertAfter("STDMES", _jcoDocument.getEDIMessageType());
		idc.insertAfter("SNDPOR", _jcoDocument.getSenderPort());
		idc.insertAfter("SNDPRT", _jcoDocument.getSenderPartnerType());
		idc.insertAfter("SNDPFC", _jcoDocument.getSenderPartnerFunction());
		idc.insertAfter("SNDPRN", _jcoDocument.getSenderPartnerNumber());
		idc.insertAfter("SNDSAD", _jcoDocument.getSenderAddress());
		idc.insertAfter("SNDLAD", _jcoDocument.getSenderLogicalAddress());
		idc.insertAfter("RCVPOR", _jcoDocument.getRecipientPort());
		idc.insertAfter("RCVPRT", _jcoDocument.getRecipientPartnerType());
		idc.insertAfter("RCVPFC", _jcoDocument.getRecipientPartnerFunction());
		idc.insertAfter("RCVPRN", _jcoDocument.getRecipientPartnerNumber());
		idc.insertAfter("RCVSAD", _jcoDocument.getRecipientAddress());
		idc.insertAfter("RCVLAD", _jcoDocument.getRecipientLogicalAddress());
		// Dates and times are taken in their String forms, so the IData holds the same text as the
		// control record instead of java.util.Date objects.
		idc.insertAfter("CREDAT", _jcoDocument.getCreationDateAsString());
		idc.insertAfter("CRETIM", _jcoDocument.getCreationTimeAsString());
		idc.insertAfter("REFINT", _jcoDocument.getEDITransmissionFile());
		idc.insertAfter("REFGRP", _jcoDocument.getEDIMessageGroup());
		idc.insertAfter("REFMES", _jcoDocument.getEDIMessage());
		idc.insertAfter("ARCKEY", _jcoDocument.getArchiveKey());
		idc.insertAfter("SERIAL", _jcoDocument.getSerialization());

		// Null values returned by the getters are still inserted under their keys, so every key
		// except DOCTYP is always present.
		return idata;
	}

	////////////////////////////////////////////////////////////////////////
	//
	// [ End of implementation of IDataCodable interface ]
	//
	////////////////////////////////////////////////////////////////////////
}
