package com.wm.adapter.sap.idoc;

import com.sap.conn.idoc.IDocException;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocRuntimeException;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.Error;
import com.wm.adapter.sap.util.FastBufferedWriter;
import com.wm.adapter.sap.util.FastStringBuffer;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;
import com.wm.util.coder.IDataCodable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;

/**
 * An IDoc represented by the Integration Server using an IData structure.
 * This is an implementation of the {@link com.sap.conn.idoc.IDocDocument} interface.
 * 
 */
public class IDataDocument extends IDataRecord
	implements com.sap.conn.idoc.IDocDocument, IDataCodable, IDocConstants
{
	/**
	 * Serial version UID for serialization and deserialization.
	 */
	private static final long serialVersionUID = 1000L;

	/**
	 * The version of this document: <code>true</code> if it uses the EDI_DC40
	 * control record structure and <code>false</code> if it uses the EDI_DC
	 * control record structure.
	 */
	private boolean _version3 = true;

	/**
	 * The data of the root segment.
	 */
	private IDataSegment _rootSegment = null;

	/**
	 * Constructs an IDataDocument that only has a root segment.
	 */
	public IDataDocument ()
	{
		_rootSegment = new IDataSegment ( this, "E1ROOTSEG" );
	}

	
	/**
	 * Constructs an IDataDocument from the <code>IData</code> representation of the IDoc 
	 * control record.
	 * 
	 * @param ctrRecord The <code>IData</code> representation of the IDoc control record.
	 * @throws IDocException if the document version is illegal or unknown.
	 */
	protected IDataDocument (final IData ctrRecord)
		throws IDocException
	{
		// TABNAM of the control record becomes the record name, which decides the version below.
		super (Values.use(ctrRecord).getString("TABNAM"), ctrRecord);
		
		// retrieve the document version
		if ("EDI_DC40".equals(recordName))
		{
			_version3 = true;
		}
		else if ("EDI_DC".equals(recordName))
		{
			_version3 = false;
		}
		else
		{ // illegal control structure => no way to represent this document
			// Neither EDI_DC40 nor EDI_DC: the document cannot be represented, so construction
			// fails with an IDocException.
			String message = Error.getErrorMessage(108,
							   WmSAPExceptionBundle.IDOCS_ILLEGAL_CONTROL_STRUCTURE,
							   recordName);
			throw new IDocException(4, message);
		}

		// construct root segment
		_rootSegment = new IDataSegment (this, "E1ROOTSEG");
	}


	/**
	 * Constructs an IDataDocument with IDoc type <code>idocType</code>, without an IDoc type
	 * extension, using the EDI_DC40 control record structure.
	 *
	 * @param idocType The name of the IDoc type.
	 * @throws IDocException If the control record structure cannot be initialized.
	 */
	public IDataDocument (final String idocType)
		throws IDocException
	{
		this (idocType, null, "EDI_DC40");
	}


	/**
	 * Constructs an IDataDocument with IDoc type <code>idocType</code>, and optional IDoc type extension
	 * <code>extendedIDocType</code>, using the EDI_DC40 control record structure.
	 *
	 * @param idocType The name of the IDoc type.
	 * @param extendedIDocType The IDoc type extension or <code>null</code> if no extension is to be used.
	 * @throws IDocException If the control record structure cannot be initialized.
	 */
	public IDataDocument (final String idocType, final String extendedIDocType)
		throws IDocException
	{
		this (idocType, extendedIDocType, "EDI_DC40");
	}


	/**
	 * Constructs an IDataDocument with IDoc type <code>idocType</code>, and optional IDoc type extension
	 * <code>extendedIDocType</code>.
	 *
	 * @param idocType The name of the IDoc type.
	 * @param extendedIDocType The IDoc type extension or <code>null</code> if no extension is to be used.
	 * @param version3 Whether the EDI_DC40 control record structure (<code>true</code>)
	 *                  or the EDI_DC control record structure (<code>false</code>) is used. 
	 * @throws IDocException If the control record structure cannot be initialized.
	 */
	public IDataDocument (final String idocType, final String extendedIDocType, final boolean version3)
		throws IDocException
	{
		this (idocType, extendedIDocType, (version3 ? "EDI_DC40" : "EDI_DC"));
	}


	/**
	 * Constructs an IDataDocument with IDoc type <code>idocType</code>, and optional IDoc type extension
	 * <code>extendedIDocType</code>.
	 *
	 * @param idocType The name of the IDoc type.
	 * @param extendedIDocType The IDoc type extension or <code>null</code> if no extension is to be used.
	 * @param ctrRecordType The name of the control record structure
	 *                      (<code>"EDI_DC"</code> or <code>"EDI_DC40"</code>).
	 * @throws IDocException If the control record structure cannot be initialized.
	 */
	public IDataDocument (final String idocType, final String extendedIDocType, final String ctrRecordType)
		throws IDocException
	{
		super(ctrRecordType);

		// retrieve the document version
		if ("EDI_DC40".equals(recordName))
		{
			_version3 = true;
		}
		else if ("EDI_DC".equals(recordName))
		{
			_version3 = false;
		}
		else
		{ // illegal/unknown control structure => no way to represent this document
			String message = Error.getErrorMessage(108,
							   WmSAPExceptionBundle.IDOCS_ILLEGAL_CONTROL_STRUCTURE,
							   recordName);
			throw new IDocException(4, message);
		}
		// Created after the version check, so a document with an unknown structure never gets a
		// root segment.
		_rootSegment = new IDataSegment (this, "E1ROOTSEG");

		// initialize control record
		IDataCursor idc = recordData.getCursor();
		// The control fields are created empty up front so that later setters and getters find
		// every field of the chosen structure.
		String[] ctrlField = (_version3 ? FIELDS_CTR_40 : FIELDS_CTR);
		for (int i=0; i<ctrlField.length; ++i)
		{
			idc.insertAfter(ctrlField[i], "");
		}
		idc.destroy();

		// initialize values
		setTableStructureName(ctrRecordType);
		setIDocType(idocType);
		setIDocTypeExtension(extendedIDocType);
		// The compound type is set from the IDoc type, but setIDocCompoundType ignores it for
		// EDI_DC40 documents.
		setIDocCompoundType(idocType);
		Date date = new Date();
		setCreationDate(date);
		setCreationTime(date);
	}


	// implementation of the com.sap.conn.idoc.IDocDocument interface
	//
	/**
	 * {@inheritDoc}
	 * 
	 * @throws UnsupportedOperationException If called.
	 *
	 */
	public final void checkMandatoryFields ()
		throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_OPERATION_NOT_SUPPORTED,
									"com.wm.adapter.sap.idoc.IDataDocument#checkMandatoryFields()"));
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws UnsupportedOperationException If called.
	 *
	 */
	public final void checkSyntax ()
		throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_OPERATION_NOT_SUPPORTED,
									"com.wm.adapter.sap.idoc.IDataDocument#checkSyntax()"));
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws UnsupportedOperationException If called.
	 *
	 */
	public final void checkSyntax (final int options)
		throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_OPERATION_NOT_SUPPORTED,
									"com.wm.adapter.sap.idoc.IDataDocument#checkSyntax(int)"));
	}


	/**
	 * Has no effect.
	 *
	 */
	public final void clearSegmentNumbers ()
		throws UnsupportedOperationException
	{
	}


	/**
	 * Has no effect.
	 * @param applyToSegments No effect.
	 *
	 */
	public final void disableFieldValueChecking (final boolean applyToSegments)
	{
		// nothing to do here; this document does not do any range/value checking
	}


	/**
	 * Has no effect.
	 * @param applyToSegments No effect.
	 *
	 */
	public final void enableFieldValueChecking (final boolean applyToSegments)
	{
		// nothing to do here; this document does not do any range/value checking
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public void disableFieldDatatypeChecking (final boolean applyToChildren)
	{
		// nothing to do here; this document does not do any data type checking
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public void enableFieldDatatypeChecking (final boolean applyToChildren)
	{
		// nothing to do here; this document does not do any data type checking
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public final int getNumSegments ()
	{
		// Adds one so the root segment counts along with all its descendants.
		return (_rootSegment.getNumDescendants() + 1);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public final int getNumSegments (final String segmentType)
	{
		// The root is not its own descendant, so a query for its type is answered directly with
		// one.
		if (_rootSegment.getType().equals(segmentType))
		{
			return 1;
		}
		return _rootSegment.getNumDescendants(segmentType);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public final com.sap.conn.idoc.IDocSegment getRootSegment ()
	{
		return _rootSegment;
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getArchiveKey ()
	{
		return getStringFromRecord("ARCKEY");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getClient ()
	{
		return getStringFromRecord("MANDT");
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public final Date getCreationDate ()
	{
		try
		{
			return getDate("CREDAT");
		}
		catch (IDocException ex)
		{
			// The interface method declares no checked exception, so a conversion failure is
			// rethrown unchecked.
			throw new RuntimeException(ex);
		}
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getCreationDateAsString ()
	{
		String creationDate = getStringFromRecord("CREDAT");
		// A 10-character date with separators loses them, for example "2000-01-31" becomes
		// "20000131"; any other length is returned as stored.
		if ((creationDate != null) && (creationDate.length() == 10))
		{ // remove the separators
			creationDate = creationDate.substring(0,4) + creationDate.substring(5,7) + creationDate.substring(8);
		}
		return creationDate;
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final Date getCreationTime ()
	{
		try
		{
			return getTime("CRETIM");
		}
		catch (IDocException ex)
		{
			// The interface method declares no checked exception, so a conversion failure is
			// rethrown unchecked.
			throw new RuntimeException(ex);
		}
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getCreationTimeAsString ()
	{
		String creationTime = getStringFromRecord("CRETIM");
		// An 8-character time with separators loses them, for example "12:34:56" becomes "123456";
		// any other length is returned as stored.
		if ((creationTime != null) && (creationTime.length() == 8))
		{ // remove the separators
			creationTime = creationTime.substring(0,2) + creationTime.substring(3,5) + creationTime.substring(6);
		}
		return creationTime;
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getDirection ()
	{
		return getStringFromRecord("DIRECT");
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getEDIMessage ()
	{
		return getStringFromRecord("REFMES");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getEDIMessageGroup ()
	{
		return getStringFromRecord("REFGRP");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getEDIMessageType ()
	{
		return getStringFromRecord("STDMES");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getEDIStandardFlag ()
	{
		return getStringFromRecord("STD");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getEDIStandardVersion ()
	{
		return getStringFromRecord("STDVRS");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getEDITransmissionFile ()
	{
		return getStringFromRecord("REFINT");
	}

	/**
	 * Retrieves the express flag for this IDoc.
	 *
	 * @return The express flag value.
	 */
	public final String getExpressFlag ()
	{
		return getStringFromRecord("EXPRSS");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getIDocNumber ()
	{
		return getStringFromRecord("DOCNUM");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getIDocSAPRelease ()
	{
		return getStringFromRecord("DOCREL");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getIDocCompoundType ()
	{
		return getStringFromRecord("DOCTYP");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getIDocType ()
	{
		return getStringFromRecord("IDOCTYP");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getIDocTypeExtension ()
	{
		return getStringFromRecord("CIMTYP");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getMessageCode ()
	{
		return getStringFromRecord("MESCOD");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getMessageFunction ()
	{
		return getStringFromRecord("MESFCT");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getMessageType ()
	{
		return getStringFromRecord("MESTYP");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getOutputMode ()
	{
		return getStringFromRecord("OUTMOD");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getRecipientAddress ()
	{
		return getStringFromRecord("RCVSAD");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getRecipientLogicalAddress ()
	{
		return getStringFromRecord("RCVLAD");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getRecipientPartnerFunction ()
	{
		return getStringFromRecord("RCVPFC");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getRecipientPartnerNumber ()
	{
		return getStringFromRecord("RCVPRN");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getRecipientPartnerType ()
	{
		return getStringFromRecord("RCVPRT");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getRecipientPort ()
	{
		return getStringFromRecord("RCVPOR");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getSenderAddress ()
	{
		return getStringFromRecord("SNDSAD");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getSenderLogicalAddress ()
	{
		return getStringFromRecord("SNDLAD");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getSenderPartnerFunction ()
	{
		return getStringFromRecord("SNDPFC");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getSenderPartnerNumber ()
	{
		return getStringFromRecord("SNDPRN");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getSenderPartnerType ()
	{
		return getStringFromRecord("SNDPRT");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getSenderPort ()
	{
		return getStringFromRecord("SNDPOR");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getSerialization ()
	{
		return getStringFromRecord("SERIAL");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getStatus ()
	{
		return getStringFromRecord("STATUS");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final String getTableStructureName ()
	{
		return getStringFromRecord("TABNAM");
	}


	/**
	 * Retrieves the test flag for this IDoc.
	 *
	 * @return The test flag value.
	 */
	public final String getTestFlag ()
	{
		return getStringFromRecord("TEST");
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setArchiveKey (String aValue)
	{
		setValue("ARCKEY", aValue);
	}

	
	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setClient (String aValue)
	{
		// Client values shorter than three characters are left-padded with zeros, for example "5"
		// becomes "005"; null, empty and longer values are stored unchanged.
		if ((aValue != null) && (aValue.length() > 0) && aValue.length() < 3)
		{
			FastStringBuffer buffer = new FastStringBuffer(3);
			buffer.append(ZERO_CHARARRAY, 0, 3-aValue.length());
			buffer.append(aValue);
			aValue = buffer.toString();
		}
		setValue("MANDT", aValue);
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setCreationDate (Date aValue)
	{
		// A null date leaves the stored creation date unchanged instead of clearing it.
		if (aValue != null)
		{
			setValue("CREDAT", dateRFC.get().format(aValue));
		}
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setCreationDate (String aValue)
	{
		if (aValue != null)
		{
			setValue("CREDAT", aValue);
		}
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setCreationTime (Date aValue)
	{
		// A null time leaves the stored creation time unchanged instead of clearing it.
		if (aValue != null)
		{
			setValue("CRETIM", timeRFC.get().format(aValue));
		}
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setCreationTime (String aValue)
	{
		if (aValue != null)
		{
			setValue("CRETIM", aValue);
		}
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setDirection (String aValue)
	{
		setValue("DIRECT", aValue);
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setEDIMessage (String aValue)
	{
		setValue("REFMES", aValue);
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setEDIMessageGroup (String aValue)
	{
		setValue("REFGRP", aValue);
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setEDIMessageType (String aValue)
	{
		setValue("STDMES", aValue);
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setEDIStandardFlag (String aValue)
	{
		setValue("STD", aValue);
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setEDIStandardVersion (String aValue)
	{
		setValue("STDVRS", aValue);
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setEDITransmissionFile (String aValue)
	{
		setValue("REFINT", aValue);
	}


	/**
	 * Sets the express flag for this IDoc.
	 *
	 * @param aValue The express flag value.
	 */
	public final void setExpressFlag (String aValue)
	{
		setValue("EXPRSS", aValue);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setIDocNumber (String aValue)
	{
		// IDoc numbers shorter than 16 characters are left-padded with zeros to 16, for example
		// "1234" becomes "0000000000001234"; null, empty and longer values pass through.
		if ((aValue != null) && (aValue.length() > 0) && aValue.length()<16)
		{
			FastStringBuffer buffer = new FastStringBuffer(16);
			buffer.append(ZERO_CHARARRAY, 0, 16-aValue.length());
			buffer.append(aValue);
			aValue = buffer.toString();
		}
		setValue("DOCNUM", aValue);
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setIDocSAPRelease (String aValue)
	{
		setValue("DOCREL", aValue);
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setIDocCompoundType (String aValue)
	{
		// DOCTYP is written only for EDI_DC records; for EDI_DC40 the value is silently dropped,
		// since that structure has no such field.
		if (! _version3)
		{ // ignore for version 3 document
			setValue("DOCTYP", aValue);
		}
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setIDocType (String aValue)
	{
		setValue("IDOCTYP", aValue);
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setIDocTypeExtension (String aValue)
	{
		setValue("CIMTYP", aValue);
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setMessageCode (String aValue)
	{
		setValue("MESCOD", aValue);
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setMessageFunction (String aValue)
	{
		setValue("MESFCT", aValue);
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setMessageType (String aValue)
	{
		setValue("MESTYP", aValue);
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setOutputMode (String aValue)
	{
		setValue("OUTMOD", aValue);
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setRecipientAddress (String aValue)
	{
		setValue("RCVSAD", aValue);
	}

	
	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setRecipientLogicalAddress (String aValue)
	{
		setValue("RCVLAD", aValue);
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setRecipientPartnerFunction (String aValue)
	{
		setValue("RCVPFC", aValue);
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setRecipientPartnerNumber (String aValue)
	{
		setValue("RCVPRN", aValue);
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setRecipientPartnerType (String aValue)
	{
		setValue("RCVPRT", aValue);
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setRecipientPort (String aValue)
	{
		setValue("RCVPOR", aValue);
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setSenderAddress (String aValue)
	{
		setValue("SNDSAD", aValue);
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setSenderLogicalAddress (String aValue)
	{
		setValue("SNDLAD", aValue);
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setSenderPartnerFunction (String aValue)
	{
		setValue("SNDPFC", aValue);
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setSenderPartnerNumber (String aValue)
	{
		setValue("SNDPRN", aValue);
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setSenderPartnerType (String aValue)
	{
		setValue("SNDPRT", aValue);
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setSenderPort (String aValue)
	{
		setValue("SNDPOR", aValue);
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setSerialization (String aValue)
	{
		setValue("SERIAL", aValue);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public final void setStatus (String aValue)
	{
		setValue("STATUS", aValue);
	}


	/**
	 * Sets the test flag for this IDoc.
	 *
	 * @param aValue The test flag value.
	 */
	public final void setTestFlag (String aValue)
	{
		setValue("TEST", aValue);
	}


	/**
	 * Returns an XML representation of this IDoc.
	 *
	 * @return An XML representation of this IDoc.
	 */
	public final String toXML ()
	{
		StringWriter writer = new StringWriter();
		FastBufferedWriter bWriter = new FastBufferedWriter(writer);
		String xmlData;

		try
		{
			(new IDocCoder()).encodeIDataDocument(bWriter, this);
			bWriter.flush();
			writer.flush();
			xmlData = writer.toString();
		}
		catch (Exception ex)
		{
			throw Error.createBasicException(108, WmSAPExceptionBundle.IDOCS_IO_ERROR, ex);
		}
		finally
		{ // executes on normal and on abrupt completion
			try
			{
				writer.close();
			}
			catch (Exception ignore)
			{
				/*NOP*/
			}
		}
		return xmlData;
	}


	/**
	 * Returns an XML representation of this IDoc.
	 *
	 * @param release The SAP basis release to guide XML character escaping.
	 *                Releases below <code>"49"</code> use the older escaping.
	 * @return An XML representation of this IDoc.
	 */
	public final String toXML (final String release)
	{
		boolean escaping50=true;
		if ((release != null) && (release.length() > 0))
		{
			// Compared as strings, so for example "46C" is below "49" and gets the older escaping;
			// a null or empty release keeps the newer one.
			if (release.compareTo("49") < 0)
			{ // use the older escaping
				escaping50 = false;
			}
		}
		StringWriter writer = new StringWriter();
		FastBufferedWriter bWriter = new FastBufferedWriter(writer);
		String xmlData;

		try
		{
			(new IDocCoder(escaping50)).encodeIDataDocument(bWriter, this);
			bWriter.flush();
			writer.flush();
			xmlData = writer.toString();
		}
		catch (Exception ex)
		{
			throw Error.createBasicException(108, WmSAPExceptionBundle.IDOCS_IO_ERROR, ex);
		}
		finally
		{ // executes on normal and on abrupt completion
			try
			{
				writer.close();
			}
			catch (Exception ignore)
			{
				/*NOP*/
			}
		}
		return xmlData;
	}


	/**
	 * Writes an XML representation of this IDoc to an OutputStreamWriter.
	 *
	 * @param writer The stream to which the XML data is to be written.
	 */
	public final void writeXML (final OutputStreamWriter writer)
	{
		PrintWriter pWriter = new PrintWriter(writer);
		// The declared encoding is the writer's own, so the header matches the bytes written.
		pWriter.println("<?xml version=\"1.0\" encoding=\"" + writer.getEncoding() + "\"?>");
		pWriter.println(toXML());
		pWriter.flush();
		// Closing the PrintWriter also closes the passed writer and the stream beneath it.
		pWriter.close();
	}


	/**
	 * Writes an XML <code>UTF-8</code> representation of this IDoc to a file.
	 *
	 * @param fileName The name of the file to which the XML data is to be written.
	 * @throws IDocRuntimeException If a problem is encountered.
	 */
	public final void writeXML (final String fileName)
	{
		try
		{
			FileOutputStream os = new FileOutputStream(fileName);
			writeXML(new OutputStreamWriter(os,"UTF-8"));
			// The stream is already closed by writeXML, so this close has no further effect; if
			// writing fails before that, the stream is left open.
			os.close();
		}
		catch (IOException ex)
		{
			String message = Error.getErrorMessage(108,
										   WmSAPExceptionBundle.IDOCS_FIELD_CONVERSION_ERROR_NAME,
										   getName(),
										   fileName);
			throw new IDocRuntimeException(message, ex);
		}
	}


	/**
	 * Writes an XML representation of this IDoc to a file.
	 *
	 * @param fileName The name of the file to which the XML data is to be written.
	 * @param charEncoding The character encoding name
	 *                     for generating the XML document (e.g., <code>UTF-8</code>).
	 * @throws IDocRuntimeException If a problem is encountered.
	 */
	public final void writeXML (final String fileName, final String charEncoding)
	{
		try
		{
			FileOutputStream os = new FileOutputStream(fileName);
			writeXML(new OutputStreamWriter(os,charEncoding));
			os.close();
		}
		catch (IOException ex)
		{
			String message = Error.getErrorMessage(108,
										   WmSAPExceptionBundle.IDOCS_FIELD_CONVERSION_ERROR_NAME,
										   getName(),
										   fileName);
			throw new IDocRuntimeException(message, ex);
		}
	}


	/**
	 * Writes an XML representation of this IDoc to a Writer, declaring
	 * <code>utf-8</code> as the encoding.
	 *
	 * @param writer The object to which the XML data is to be written.
	 */
	public final void writeXML (final Writer writer)
	{
		PrintWriter pWriter = new PrintWriter(writer);
		// The header always claims utf-8, whatever encoding the passed writer really uses.
		pWriter.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		pWriter.println(toXML());
		pWriter.flush();
		pWriter.close();
	}


	/**
	 * Loads the control record and the segments of this IDoc from the passed in IData.
	 *
	 * @param idata The new data from which to load the document.
	 */
	public final void setIData (IData idata)
	{
		IDataCursor idc = idata.getCursor();

		// The control record is replaced only when "iDocControl" is present, so version and record
		// name stay unchanged otherwise.
		if (idc.first("iDocControl"))
		{
			setIDocVersion((IData)idc.getValue());
		}

		// The array elements must be IDataSegment instances, or the casts throw
		// ClassCastException.
		if (idc.first("segments"))
		{
			// Existing segments are dropped only when a "segments" entry is present; without it
			// the current tree stays.
			_rootSegment.removeAllChildren();

			IDataCodable[] segment = (IDataCodable[])idc.getValue();
			for (int i=0; i<segment.length; ++i)
			{
				// Each segment is attached to the root and its tree information is then
				// recomputed, so levels and links are right for the new parent.
				_rootSegment.addChild((IDataSegment)segment[i]);
				((IDataSegment)segment[i]).updateTreeInfo(_rootSegment);
			}
		}
		idc.destroy();
	}


	/**
	 * Returns this IDOC in IData format.
	 *
	 * @return The IDoc as IData.
	 */
	public final IData getIData ()
	{
		// The result has "iDocControl" first and "segments" after it, the same keys that setIData
		// reads back.
		IData idata = SAPAdapterUtil.createIData();
		IDataCursor idc = idata.getCursor();

		// create the iDocControl entry
		idc.insertAfter("iDocControl", recordData);

		// place the segments at the bottom
		idc.insertAfter("segments", _rootSegment.getChildrenAsIDataCodable());

		idc.destroy();
		return idata;
	}


	/**
	 * Sets the control structure name (TABNAM) without changing the record name.
	 */
	protected final void setTableStructureName (String sCtrlStructure)
	{
		setValue("TABNAM", sCtrlStructure);
	}


	/**
	 * Replaces the control record and derives the record name and the boolean
	 * _version3 from its TABNAM field (EDI_DC or EDI_DC40).
	 */
	protected final void setIDocVersion (IData ctrRecord)
	{
		// set the record
		recordData = ctrRecord;

		// retrieve the document version
		IDataPipelineCursor idc = new IDataPipelineCursor(ctrRecord.getCursor());
		recordName = idc.getString("TABNAM");
		// Any TABNAM other than EDI_DC40, including a missing one, is treated as EDI_DC; unlike
		// the constructors, no error is raised here.
		_version3 = "EDI_DC40".equals(recordName);
		idc.destroy();
	}


	/**
	 * Creates a string representation of the IDoc, that is the control record fields,
	 * data segments structure and data.
	 *
	 * @return A String representation of the IDoc.
	 */
	public final String toString ()
	{
		// initializations
		FastStringBuffer buffer = new FastStringBuffer(1024);

		// control record(s)
		buffer.append("ArchiveKey = ");
		buffer.append(getArchiveKey());
		buffer.append("  [");
		buffer.append("ARCKEY");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("ARCKEY"));
		buffer.append("]\n");
		buffer.append("Client = ");
		buffer.append(getClient());
		buffer.append("  [");
		buffer.append("MANDT");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("MANDT"));
		buffer.append("]\n");
		buffer.append("CreationDate = ");
		buffer.append(getCreationDateAsString());
		buffer.append("  [");
		buffer.append("CREDAT");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("CREDAT"));
		buffer.append("]\n");
		buffer.append("CreationTime = ");
		buffer.append(getCreationTimeAsString());
		buffer.append("  [");
		buffer.append("CRETIM");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("CRETIM"));
		buffer.append("]\n");
		buffer.append("Direction = ");
		buffer.append(getDirection());
		buffer.append("  [");
		buffer.append("DIRECT");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("DIRECT"));
		buffer.append("]\n");

		buffer.append("EDIMessage = ");
		buffer.append(getEDIMessage());
		buffer.append("  [");
		buffer.append("REFMES");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("REFMES"));
		buffer.append("]\n");
		buffer.append("EDIMessageGroup = ");
		buffer.append(getEDIMessageGroup());
		buffer.append("  [");
		buffer.append("REFGRP");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("REFGRP"));
		buffer.append("]\n");
		buffer.append("EDIMessageType = ");
		buffer.append(getEDIMessageType());
		buffer.append("  [");
		buffer.append("STDMES");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("STDMES"));
		buffer.append("]\n");
		buffer.append("EDIStandardFlag = ");
		buffer.append(getEDIStandardFlag());
		buffer.append("  [");
		buffer.append("STD");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("STD"));
		buffer.append("]\n");
		buffer.append("EDIStandardVersion = ");
		buffer.append(getEDIStandardVersion());
		buffer.append("  [");
		buffer.append("STDVRS");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("STDVRS"));
		buffer.append("]\n");
		buffer.append("EDITransmissionFile = ");
		buffer.append(getEDITransmissionFile());
		buffer.append("  [");
		buffer.append("REFINT");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("REFINT"));
		buffer.append("]\n");
		buffer.append("ExpressFlag = ");
		buffer.append(getExpressFlag());
		buffer.append("  [");
		buffer.append("EXPRSS");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("EXPRSS"));
		buffer.append("]\n");
		buffer.append("IDocNumber = ");
		buffer.append(getIDocNumber());
		buffer.append("  [");
		buffer.append("DOCNUM");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("DOCNUM"));
		buffer.append("]\n");
		buffer.append("IDocSAPRelease = ");
		buffer.append(getIDocSAPRelease());
		buffer.append("  [");
		buffer.append("DOCREL");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("DOCREL"));
		buffer.append("]\n");
		buffer.append("IDocCompoundType = ");
		buffer.append(getIDocCompoundType());
		// The DOCTYP bracket is printed only for EDI_DC records, where that field exists.
		if (! _version3)
		{ // DOCTYP is only set for EDI_DC records
			buffer.append("  [");
			buffer.append("DOCTYP");
			buffer.append(" = ");
			buffer.append(getStringFromRecord("DOCTYP"));
			buffer.append("]\n");
		}
		else
		{
			buffer.append("\n");
		}
		buffer.append("IDocType = ");
		buffer.append(getIDocType());
		buffer.append("  [");
		buffer.append("IDOCTYP");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("IDOCTYP"));
		buffer.append("]\n");
		buffer.append("IDocTypeExtension = ");
		buffer.append(getIDocTypeExtension());
		buffer.append("  [");
		buffer.append("CIMTYP");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("CIMTYP"));
		buffer.append("]\n");
		buffer.append("MessageCode = ");
		buffer.append(getMessageCode());
		buffer.append("  [");
		buffer.append("MESCOD");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("MESCOD"));
		buffer.append("]\n");
		buffer.append("MessageFunction = ");
		buffer.append(getMessageFunction());
		buffer.append("  [");
		buffer.append("MESFCT");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("MESFCT"));
		buffer.append("]\n");
		buffer.append("MessageType = ");
		buffer.append(getMessageType());
		buffer.append("  [");
		buffer.append("MESTYP");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("MESTYP"));
		buffer.append("]\n");
		buffer.append("OutputMode = ");
		buffer.append(getOutputMode());
		buffer.append("  [");
		buffer.append("OUTMOD");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("OUTMOD"));
		buffer.append("]\n");
		buffer.append("SenderAddress = ");
		buffer.append(getSenderAddress());
		buffer.append("  [");
		buffer.append("SNDSAD");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("SNDSAD"));
		buffer.append("]\n");
		buffer.append("SenderLogicalAddress = ");
		buffer.append(getSenderLogicalAddress());
		buffer.append("  [");
		buffer.append("SNDLAD");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("SNDLAD"));
		buffer.append("]\n");
		buffer.append("SenderPartnerFunction = ");
		buffer.append(getSenderPartnerFunction());
		buffer.append("  [");
		buffer.append("SNDPFC");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("SNDPFC"));
		buffer.append("]\n");
		buffer.append("SenderPartnerNumber = ");
		buffer.append(getSenderPartnerNumber());
		buffer.append("  [");
		buffer.append("SNDPRN");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("SNDPRN"));
		buffer.append("]\n");
		buffer.append("SenderPartnerType = ");
		buffer.append(getSenderPartnerType());
		buffer.append("  [");
		buffer.append("SNDPRT");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("SNDPRT"));
		buffer.append("]\n");
		buffer.append("SenderPort = ");
		buffer.append(getSenderPort());
		buffer.append("  [");
		buffer.append("SNDPOR");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("SNDPOR"));
		buffer.append("]\n");
		buffer.append("Serialization = ");
		buffer.append(getSerialization());
		buffer.append("  [");
		buffer.append("SERIAL");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("SERIAL"));
		buffer.append("]\n");
		buffer.append("RecipientAddress = ");
		buffer.append(getRecipientAddress());
		buffer.append("  [");
		buffer.append("RCVSAD");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("RCVSAD"));
		buffer.append("]\n");
		buffer.append("RecipientLogicalAddress = ");
		buffer.append(getRecipientLogicalAddress());
		buffer.append("  [");
		buffer.append("RCVLAD");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("RCVLAD"));
		buffer.append("]\n");
		buffer.append("RecipientPartnerFunction = ");
		buffer.append(getRecipientPartnerFunction());
		buffer.append("  [");
		buffer.append("RCVPFC");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("RCVPFC"));
		buffer.append("]\n");
		buffer.append("RecipientPartnerNumber = ");
		buffer.append(getRecipientPartnerNumber());
		buffer.append("  [");
		buffer.append("RCVPRN");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("RCVPRN"));
		buffer.append("]\n");
		buffer.append("RecipientPartnerType = ");
		buffer.append(getRecipientPartnerType());
		buffer.append("  [");
		buffer.append("RCVPRT");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("RCVPRT"));
		buffer.append("]\n");
		buffer.append("RecipientPort = ");
		buffer.append(getRecipientPort());
		buffer.append("  [");
		buffer.append("RCVPOR");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("RCVPOR"));
		buffer.append("]\n");
		buffer.append("Status = ");
		buffer.append(getStatus());
		buffer.append("  [");
		buffer.append("STATUS");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("STATUS"));
		buffer.append("]\n");
		buffer.append("TestFlag = ");
		buffer.append(getTestFlag());
		buffer.append("  [");
		buffer.append("TEST");
		buffer.append(" = ");
		buffer.append(getStringFromRecord("TEST"));
		buffer.append("]\n");

		// segments and data records
		IDataSegment rootSegment = _rootSegment;
		// Indexes are hierarchy levels relative to the root plus one, so trees deeper than 98
		// levels below the root overflow this array; index 0 is never read.
		int[] childCounts = new int [100];
		int rootHLevel = rootSegment.getHierarchyLevel();
		// Slot 1 holds the root's child count, so first-level segments draw their connector from
		// it.
		childCounts[1] = rootSegment.getNumChildren();
		buffer.append("\n");
		buffer.append(rootSegment.getName());
		buffer.append(" (Type: ");
		buffer.append(rootSegment.getType());
		buffer.append(")\n");
		// getNext walks the segments depth first, so the indentation computed from the hierarchy
		// level matches the tree.
		for (com.sap.conn.idoc.IDocSegment segment = rootSegment.getNext(); segment!=null; segment=segment.getNext())
		{
			int hLevel = segment.getHierarchyLevel();
			// Records how many children of this segment are still to be printed; the entry at this
			// level is decremented once the segment itself is printed.
			childCounts[hLevel-rootHLevel+1] = segment.getNumChildren();
			// A "!" column is drawn for each ancestor level that still has unprinted children, so
			// the vertical lines stop after the last child of a level.
			for (int i=1; i<hLevel-rootHLevel; ++i)
			{
				if (childCounts[i] > 0)
				{
					buffer.append("!   ");
				}
				else
				{
					buffer.append("    ");
				}
			}
			buffer.append("!\n");
			for (int i=1; i<hLevel-rootHLevel; ++i)
			{
				if (childCounts[i] > 0)
				{
					buffer.append("!   ");
				}
				else
				{
					buffer.append("    ");
				}
			}
			buffer.append("+-- ");
			buffer.append(segment.getRecordMetaData().getName());
			buffer.append(" (Type: ");
			buffer.append(segment.getType());
			buffer.append(')');
			// add contents
			if (segment instanceof IDataSegment)
			{
				// The raw field data of the segment is appended only for segments of this
				// implementation.
				buffer.append(((Object)((IDataSegment)segment).recordData).toString());
			}
			buffer.append("\n");
			// Counts this segment as printed under its parent, so the parent's vertical line ends
			// once the count reaches zero.
			childCounts[hLevel-rootHLevel]--;
		}

		return buffer.toString();
	}


	/**
	 * Creates a new IDOC document of type <code>idocType</code> and optional IDoc type 
	 * extension <code>cimType</code>.
	 *
	 * @param idocType The name of the IDoc type.
	 * @param cimType The IDoc type extension, or <code>null</code> if no extension is to be used.
	 * @return The new <code>IDocDocument</code>.
	 * @throws IDocException If the document cannot be created.
	 */
	public static final com.sap.conn.idoc.IDocDocument createDocument (final String idocType, final String cimType)
		throws IDocException
	{
		return new IDataDocument(idocType, cimType);
	}


	/**
	 * Creates a new IDOC document with the specified control record structure, IDoc type 
	 * <code>idocType</code> and IDoc type extension <code>cimType</code>.
	 *
	 * @param recordName The name of the control record structure.
	 * @param idocType The name of the IDoc type.
	 * @param cimType The IDoc type extension, or <code>null</code> if no extension is to be used.
	 * @return The new <code>IDocDocument</code>.
	 * @throws IDocException If the document cannot be created.
	 */
	public static final com.sap.conn.idoc.IDocDocument createDocument (final String recordName, final String idocType, final String cimType)
		throws IDocException
	{
		// Note the argument order: the record structure name comes first here but last in the
		// constructor.
		return new IDataDocument(idocType, cimType, recordName);
	}

	
	/**
	 * Creates a new IDOC document of type <code>idocType</code> and optional IDoc type 
	 * extension <code>cimType</code>.
	 *
	 * @param idocType The name of the IDoc type.
	 * @param cimType The IDoc type extension, or <code>null</code> if no extension is to be used.
	 * @param version3 Whether the EDI_DC40 control record structure (<code>true</code>)
	 *                  or the EDI_DC control record structure (<code>false</code>) is used. 
	 * @return The new <code>IDocDocument</code>.
	 * @throws IDocException If the document cannot be created.
	 */
	public static final com.sap.conn.idoc.IDocDocument createDocument (final String idocType, final String cimType, final boolean version3)
		throws IDocException
	{
		return new IDataDocument(idocType, cimType, version3);
	}


	/**
	 * Creates a new, empty <code>IDocDocumentList</code> object.
	 *
	 * @return The empty <code>IDocDocumentList</code> object.
	 */
	public static final com.sap.conn.idoc.IDocDocumentList createDocumentList ()
	{
		return new IDataDocumentList();
	}


	/**
	 * Describes an IDoc document in a condensed way using a single string of the form:
	 * <pre>
	 *    basic_type[.extension](release_of_the_SAP_system)
	 * </pre>
	 * <br>For example: <code>WITH_TSTAT(46B)</code>.
	 *
	 * @param idocType The basic IDoc type.
	 * @param cimType The IDoc type extension. If not relevant for the document, use an empty string
	 *                or <code>null</code>.
	 * @param release The release of the corresponding SAP system.
	 *                If not relevant for the document, use an empty string or <code>null</code>.
	 * @return A String representation of the values in the parameters, formatted as indicated above.
	 */
	public static final String createIDocId (final String idocType, final String cimType, final String release)
	{
		FastStringBuffer buffer = new FastStringBuffer(64);

		// idocType
		buffer.append(idocType);
		// cimType, if not null and not an empty string
		if ((cimType != null) && (cimType.length() != 0))
		{
			buffer.append('.').append(cimType);
		}
		// release, if not null and not an empty string
		if ((release != null) && (release.length() != 0))
		{
			buffer.append('(').append(release).append(')');
		}

		return buffer.toString();
	}


	/**
	 * Retrieves a String value from the IData-backed IDoc.
	 * 
	 * @param fieldName The name of the field to retrieve.
	 * @return The field value, or <code>null</code> if the field does not exist.
	 */
	private final String getStringFromRecord(String fieldName)
	{
		try
		{
			return getString(fieldName);
		}
		catch (IDocFieldNotFoundException knownException)
		{ // return null for unset or unknown (i.e. outside a version 3 record) field
			return null;
		}
	}

}
