package com.wm.adapter.sap.service;

import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.util.I18NConverters;
import com.sap.i18n.cp.ConvertCToX;
import com.sap.i18n.cp.ConvertXToC;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.idoc.IDocCoder;
import com.wm.adapter.sap.idoc.IDocConstants;
import com.wm.adapter.sap.idoc.IDocConverter;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.CodepageMap;
import com.wm.adapter.sap.util.FastStringBuffer;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.xml.Document;
import com.wm.util.Table;
import com.wm.util.Values;

import java.io.UnsupportedEncodingException;

/**
 * This class provides ALE messaging-specific services.
 */
public final class ALE 
	implements Constants, IDocConstants
{
	static final ALE _instance = new ALE();
	
	static ALE _newInstance() { return new ALE(); }
	
	static ALE _cast(Object o) { return (ALE)o; }
	
	/**
	 * Decodes an SAP Intermediate Document (IDoc) document 
	 * from one of the following input fields in the pipeline:
	 *
	 * <ul>
	 *	<li><span class="field">xmlData</span>: via a
	 *		<samp>String</samp> object containing the XML text.</li>
	 *	<li><span class="field">bytes</span>: via a binary
	 *		<samp>byte[]</samp> containing XML text.</li>
	 *	<li><span class="field">node</span>: via an XML 
	 *		<samp>Document</samp> object containing the
	 *		IDoc document.</li>
	 *	<li><span class="field">$filedata</span>: via a
	 *		binary <samp>byte[]</samp> containing XML 
	 *		text.</li>
	 * </ul>
	 *
	 * The above input fields are checked in the order listed.  The
	 * first one that is present with the expected type is used and the 
	 * remaining ones are ignored.
	 *
	 * <p>If <span class="field">$encoding</span> is not given, it is set
	 * from the encoding guessed from <span class="field">xmlData</span>.
	 * The decoded IDoc document is copied into the pipeline.
	 * </p>
	 *
	 * @error 109 No XML input field provided for parsing.
	 */
	public static final void decode(IData pipeline)
		throws ServiceException
	{
		IDataPipelineCursor idc = 
			new IDataPipelineCursor(pipeline.getCursor());
		
		String xmlString = idc.getString("xmlData");
		String encodingP = idc.getString("$encoding");
		
		String isoEncoding = null;
		Document doc = null;
		byte[] data = null;
		
		IDocCoder coder;
		
		if (xmlString != null)
		{
			// The encoding is guessed from at most the first 256 characters, which is enough to
			// reach the XML declaration.
			char[] searchIn = 
				xmlString.substring(0, Math.min(xmlString.length(), 256)).toCharArray();
			String encoding = 
				SAPAdapterUtil.guess_XML_Encoding(searchIn);
			
			if (encoding != null && encoding.length() != 0)
			{
				// An explicit $encoding is never overwritten. The guessed one is only filled in
				// when none was supplied.
				if (encodingP == null)
					idc.put("$encoding", encoding);
					
				isoEncoding = CodepageMap.getEncoding(encoding.toLowerCase());
				if (isoEncoding != null)
				{
					try
					{
						// specify the encoding to preserve internationalization
						data = xmlString.getBytes(isoEncoding);
					}
					catch (UnsupportedEncodingException e)
					{
						throw new ServiceException(e);
					}
				}
				else
				{
					try
					{
						// failed to map XML encoding to ISO encoding 
						data = xmlString.getBytes("UTF8");
					}
					catch (UnsupportedEncodingException e)
					{
						// failed to convert string to UTF8 bytes 
						data = xmlString.getBytes();
					}
				}
			}
			else
			{
				// failed to get XML encoding from XML string
				try
				{
					data = xmlString.getBytes("UTF8");
				}
				catch (UnsupportedEncodingException e)
				{
					// failed to convert string to UTF8 bytes 
					data = xmlString.getBytes();
				}
			}
		}
		else
		{
			Object object;
			// When xmlData is absent, the inputs are tried in the order bytes, node, $filedata. A
			// key holding the wrong type falls through to the next input.
			if ((object = idc.get("bytes")) != null &&
				object instanceof byte[])
			{
				data = (byte[])object;
			}
			else 
			if ((object = idc.get("node")) != null &&
				object instanceof Document)
			{
				doc = (Document)object;
			}
			else 
			if ((object = idc.get("$filedata")) != null &&
				object instanceof byte[])
			{
				data = (byte[])object;
			}
			else
				throw 
					com.wm.adapter.sap.util.Error.createAdapterServiceException(109, 
						WmSAPExceptionBundle.XML_MISSING_INPUT_PARAMETER);
		}
			
		try
		{
			coder = new IDocCoder();
			
			// An encoding is set on the coder only when xmlData was given and its declared
			// encoding mapped. Byte inputs are left to the coder.
			if (isoEncoding != null)
				coder.setEncoding(isoEncoding);
			
			if (data != null)
				idc.copyFrom(coder.decodeFromBytes(data));
			else
				idc.copyFrom(coder.decodeDocument(doc));
		}
		catch (RuntimeException e) { throw e; }
		catch (Exception e)
		{
			throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
		}
		finally
		{
			idc.destroy();
		}
	}
	
	/**
	 * Encodes an SAP Intermediate Document (IDoc) document from the
	 * pipeline as XML text.
	 *
	 * @param {String} $encoding (optional) use the given encoding to produce
	 *		the IDoc document as XML text.  If it is not given or cannot be
	 *		mapped, the XML text is built from UTF8 bytes.
	 * 
	 * @pout {String} xmlData string containing the XML text.
	 */
	public static final void encode(IData pipeline)
		throws ServiceException
	{
		IDataPipelineCursor ipc = 
			new IDataPipelineCursor(pipeline.getCursor());
			
		try
		{
			// A "coder" object left in the pipeline would otherwise be encoded along with the
			// IDoc.
			ipc.remove("coder"); // strip the "coder" field
			
			String encoding = ipc.getString("$encoding");
			String isoEncoding = null;
			
			IDocCoder coder = new IDocCoder();
			
			if (encoding != null)
			{
				isoEncoding = CodepageMap.getEncoding(encoding.toLowerCase());
				// The coder receives the encoding as given, while the String is built with the
				// mapped Java encoding. An unmapped name falls back to UTF8 only for building the
				// String.
				coder.setEncoding(encoding);
			}
			
			SAPAdapterUtil.convertPipelineToIDoc(ipc);
			
			byte[] is = coder.encodeToBytes(Values.use(pipeline));
			if (isoEncoding != null)
				ipc.put("xmlData", new String(is, isoEncoding));
			else
				ipc.put("xmlData", new String(is, "UTF8"));
		}
		catch (RuntimeException e) { throw e; }
		catch (Exception e)
		{
			throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
		}
		finally { ipc.destroy(); }
	}
	
	/**
	 * Transforms an SAP Intermediate Document (IDoc) document into a
	 * document (see {@link #iDocToDocument}).
	 * 
	 * @pin {String} conformsTo (optional) fully qualified 
	 *		name of the document under which the IDoc document 
	 *		is to be transformed.
	 *
	 * @pout {IData} boundNode the transformed document.
	 *
	 * @error 108 IDoc document is missing from the pipeline.
	 */
	public static final void transformFlatToHierarchy(IData pipeline)
		throws ServiceException
	{
		iDocToDocument(pipeline);
		
		IDataPipelineCursor ipc = 
			new IDataPipelineCursor(pipeline.getCursor());
		
		ipc.renameKey("document", "boundNode");
	
		ipc.destroy();
	}
	
	/**
	 * Converts an SAP Intermediate Document (IDoc) document 
	 * to a record (see {@link #iDocToDocument}).
	 *
	 * @pin {String} conformsTo (optional) fully qualified 
	 *		name of the document under which the IDoc document 
	 *		is to be transformed.
	 *
	 * @pout {IData} boundNode the converted document.
	 *
	 * @error 108 IDoc document is missing from the pipeline.
	 */
	public static final void iDocToRecord(IData pipeline)
		throws ServiceException
	{
		iDocToDocument(pipeline);
		
		IDataPipelineCursor ipc = 
			new IDataPipelineCursor(pipeline.getCursor());
		
		ipc.renameKey("document", "boundNode");
	
		ipc.destroy();
	}
	
	/**
	 * Converts an SAP Intermediate Document (IDoc) document 
	 * to a <code>document</code>.
	 *
	 * @pin {IDocDocumentList} iDocList the IDoc documents.
	 * @pin {String} conformsTo (optional) fully qualified 
	 *		name of the document under which the IDoc document 
	 *		is to be transformed.
	 *
	 * @pout {IData} document the converted document.
	 *
	 * @error 108 IDoc document is missing from the pipeline.
	 */
	public static final void iDocToDocument(IData pipeline)
		throws ServiceException
	{
		IDataPipelineCursor ipc =
			new IDataPipelineCursor(pipeline.getCursor());
		
		try
		{
			SAPAdapterUtil.convertPipelineToIDoc(ipc);
			
			IDocDocumentList idocList = (IDocDocumentList)ipc.get("iDocList");
		
			if (idocList == null)
			{
				throw
					com.wm.adapter.sap.util.Error.createAdapterServiceException(108, 
						WmSAPExceptionBundle.IDOCS_MISSING_IDOC_TABLES, "iDocList");
			}
			
			String conformsTo = ipc.getString("conformsTo");
			IDocConverter converter = new IDocConverter();
			if (conformsTo != null && conformsTo.length() > 0)
				converter.setDocument(conformsTo);
			
			ipc.put("document", converter.toDocument(idocList));
		}
		catch (SAPBasicException e)
		{
			throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
		}
		finally
		{
			ipc.destroy();
		}
	}
	
	/**
	 * Transforms a document into an SAP Intermediate Document (IDoc) 
	 * document.
	 * 
	 * @pin {IData} document the document; if missing, 
	 *		<code>boundNode</code> is used.
	 *
	 * @pout {IDocDocumentList} iDocList the IDoc documents.
	 */
	public static final void documentToIDoc(IData pipeline)
		throws ServiceException
	{
		IDataPipelineCursor ipc =
			new IDataPipelineCursor(pipeline.getCursor());
		
		try
		{
			IData document = ipc.getIData("document");
			// boundNode is the fallback input, which matches the output name used by iDocToRecord
			// and transformFlatToHierarchy.
			if (document == null)
				document = ipc.getIData("boundNode");
				
			IDocConverter converter = new IDocConverter();
			ipc.put("iDocList", converter.toIDoc(document));
		}
		catch (SAPBasicException e)
		{
			throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
		}
		finally
		{
			ipc.destroy();
		}
	}
	
	/**
	 * Decodes the record data strings (SDATA fields) 
	 * within an SAP Intermediate Document (IDoc) data table 
	 * into <code>IData</code> objects and sets the 
	 * internal segment names.
	 *
	 * @pin {String} serverName SAP server name as configured 
	 *		under connection definitions.
	 * @pin {String} $encoding (optional) encoding of the record data.
	 *
	 * @error 108 IDoc document data is missing from the pipeline
	 *		or has an invalid type.
	 */
	public static final void decodeSDATA (IData pipeline)
		throws ServiceException
	{
		IDataPipelineCursor ipc = 
			new IDataPipelineCursor(pipeline.getCursor());
		
		try
		{
			boolean version3 = true;
			
			Object dat = null;
			
			// The 4.0 data table takes precedence over IDOC_DATA when both are present. If only
			// iDocList exists, there is nothing to decode and the method returns unchanged.
			if (ipc.first("IDOC_DATA_REC_40"))
			{
				dat = ipc.getValue();
			}
			else
			if (ipc.first("IDOC_DATA"))
			{
				version3 = false;
				dat = ipc.getValue();
			}
			else
			if (ipc.first("iDocList"))
				return;
			else
			{
				throw
					com.wm.adapter.sap.util.Error.createAdapterServiceException(108, 
						WmSAPExceptionBundle.IDOCS_MISSING_CTR_AND_DATA_TABLES);
			}
			
			Table d;
			if (dat instanceof Table)
				d = (Table)dat;
			else
			if (dat instanceof Values[])
			{
				// transform and substitute Values[] with a Table object
				d = new Table( 
					(version3 ? "EDI_DD40" : "EDI_DD"), FIELDS_DATA);
				d.setRows((Values[])dat);
				ipc.put(version3 ? "IDOC_DATA_REC_40" : "IDOC_DATA", d);
			}
			else
			if (dat instanceof IData[])
			{
				// transform and substitute IData[] with a Table object
				d = new Table(
					(version3 ? "EDI_DD40" : "EDI_DD"), FIELDS_DATA);
				d.putItems((IData[])dat);
				ipc.put(version3 ? "IDOC_DATA_REC_40" : "IDOC_DATA", d);
			}
			else
			{
				throw
					com.wm.adapter.sap.util.Error.createAdapterServiceException(108, 
						WmSAPExceptionBundle.IDOCS_INVALID_IDOC_DATA_TYPE);
			}
			
			// Decoding runs only when SDATA still holds a string. Tables that have already been
			// decoded pass straight to conversion, so calling the method twice is harmless.
			if (d != null && 
				d.getRowCount() > 0 &&
				d.getRow(0).get("SDATA") instanceof String)
			{
				String serverName = ipc.getString("serverName");
				
				// encoded record data detected; decode it
				String encoding = ipc.getString("$encoding");
				
				decodeSData(d, serverName, encoding);
			}
				
			// drop the existing "iDocList" before converting the tables
			ipc.remove("iDocList");
	
			SAPAdapterUtil.convertPipelineToIDoc(ipc);
		}
		catch (RuntimeException e) { throw e; }
		catch (Exception e)
		{
			throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
		}	
		finally
		{
			ipc.destroy();
		}
	}
	
	/**
	 * Encodes the decoded record data (SDATA fields) of an 
	 * SAP Intermediate Document (IDoc) data table back into
	 * fixed-length strings.
	 *
	 * @param {String} serverName SAP server name as configured 
	 *		under connection definitions.
	 * @pin {String} $encoding (optional) encoding of the record data.
	 *
	 * @error 108 IDoc document data is missing from the pipeline
	 *		or has an invalid type.
	 */
	public static final void encodeSDATA (IData pipeline)
		throws ServiceException
	{
		IDataPipelineCursor ipc = 
			new IDataPipelineCursor(pipeline.getCursor());
			
		try
		{
			boolean version3 = true;
			
			Object dat = null;
			
			if (ipc.first("IDOC_DATA_REC_40"))
			{
				dat = ipc.getValue();
			}
			else
			if (ipc.first("IDOC_DATA"))
			{
				version3 = false;
				dat = ipc.getValue();
			}
			else
			if (ipc.first("iDocList"))
				return;
			else
			{
				throw
					com.wm.adapter.sap.util.Error.createAdapterServiceException(108, 
						WmSAPExceptionBundle.IDOCS_MISSING_CTR_AND_DATA_TABLES);
			}
			
			Table t;
			if (dat instanceof Table)
				t = (Table)dat;
			else
			if (dat instanceof Values[])
			{
				// transform and substitute Values[] with a Table object
				t = new Table( 
					(version3 ? "EDI_DD40" : "EDI_DD"), FIELDS_DATA);
				t.setRows((Values[])dat);
				ipc.put(version3 ? "IDOC_DATA_REC_40" : "IDOC_DATA", t);
			}
			else
			if (dat instanceof IData[])
			{
				// transform and substitute IData[] with a Table object
				t = new Table(
					(version3 ? "EDI_DD40" : "EDI_DD"), FIELDS_DATA);
				t.putItems((IData[])dat);
				ipc.put(version3 ? "IDOC_DATA_REC_40" : "IDOC_DATA", t);
			}
			else
			{
				throw
					com.wm.adapter.sap.util.Error.createAdapterServiceException(108, 
						WmSAPExceptionBundle.IDOCS_INVALID_IDOC_DATA_TYPE);
			}
			
			int i = (t == null ? 0 : t.getRowCount());
			if (i > 0 && t.getRow(0).get("SDATA") instanceof IData)
			{	
				int hlevelPos, segnamPos, sdataPos;
				hlevelPos = 6; segnamPos = 4; sdataPos = 8;
				
				// Tables with 7 columns have no TABNAM column, so the segment, hierarchy level and
				// SDATA positions shift. These positions must match the ones in decodeSData.
				if (t.cols.length == 7)
				{
					hlevelPos = 5; segnamPos = 0; sdataPos = 6;
				}
				
				String alias = ipc.getString("serverName");
				SAPSystem sapSystem = SAPAdapterUtil.getSAPSystem(alias);
					
				String encoding = ipc.getString("$encoding");
				JCoRepository repository = sapSystem.getRFCRepository();
				
				// The same fallback as in decodeSData applies here, so a round trip through both
				// methods uses the same codepage.
				if (encoding == null || encoding.length() == 0 ||
					encoding.equalsIgnoreCase("UTF-8") ||
					encoding.equalsIgnoreCase("UTF8"))
				{
					encoding = sapSystem.getEncoding();
				}
				
				boolean isUnicode = sapSystem.isUnicodeSystem();
				boolean isMixedByte = 
					(!isUnicode && CodepageMap.is2Byte(encoding));
				ConvertCToX c2xConverter = null;
				ConvertXToC x2cConverter = null;
				if (isMixedByte)
				{
					String javaEncoding = CodepageMap.getCodepage(encoding);
					
					c2xConverter = I18NConverters.getConvertCToX(javaEncoding);
					x2cConverter = I18NConverters.getConvertXToC(javaEncoding);
				}
				for (int j = 0; j < i; j++)
				{
					Object[] v = (Object[])t.rows.elementAt(j);
					if (v == null)
						continue;
					String seg;
					String segn = null;
					seg = (String)v[segnamPos];
					if (seg == null)
						continue;
						
					JCoMetaData struct = null;
					
					try
					{
						segn = IDocConverter.getInternalName(seg, false);
						struct = repository.getStructureDefinition(segn);
					}
					catch (AbapException e)
					{
						// Only NOT_FOUND means "try the alternate name". Any other ABAP error is
						// rethrown.
						if (!"NOT_FOUND".equals(e.getMessage()))
							throw e;
					}
		
					if (struct == null)
					{
						seg = IDocConverter.getInternalName(segn, true);
						struct = repository.getStructureDefinition(seg);
					}
		
					if (struct == null)
					{
						Log.log(16, 108, 
							segn, seg, alias);
					}
					else
					{
						seg = segn; // use the internal name
						
						FastStringBuffer raw = new FastStringBuffer(1000);
						
						Values sdata = (Values)v[sdataPos];
						IDataPipelineCursor sdataC = 
							new IDataPipelineCursor(sdata.getCursor());
							
						int fieldCount = struct.getFieldCount();
						
						if (isMixedByte)
						{
							for (int k = 0; k < fieldCount; k++)
							{
								// Encoding stops as soon as the SDATA cursor is empty. Later
								// fields are neither written nor padded, so the encoded record can
								// be shorter than the full structure.
								if (!sdataC.first()) // stop when no fields are left
									break;
								
								int len = struct.getByteLength(k);
								char[] fChars = null;
								if (sdataC.first(struct.getName(k)))
								{
									String field = sdataC.getString();
									// Each matched field is deleted from the cursor, so the
									// first() check above stops the loop once every supplied field
									// has been written.
									sdataC.delete();
									if (field != null)
										fChars = field.toCharArray(); 
								}
								int fLen = 0;
								if (fChars != null)
								{
									// account for mixed byte charset encodings
									// (convert to binary byte array, trim, and back to chars)
									byte[] fBytes = 
										c2xConverter.ConvertArr(fChars, 0, fChars.length);
									fLen = fBytes.length;
									// A value longer than its field is cut by byte length. The cut
									// bytes are then converted back to characters so that the
									// padding below is computed in bytes.
									if (fLen > len)
									{
										fLen = len;
										fChars = x2cConverter.ConvertArr(fBytes, 0, len);
									}
									raw.append(fChars);
								}
								// pad the remainder with spaces
								raw.append(' ', len - fLen);
							}
						}
						else
						{
							for (int k = 0; k < fieldCount; k++)
							{
								if (!sdataC.first()) // stop when no fields are left
									break;
								
								int len = struct.getLength(k);
								String field = null;
								if (sdataC.first(struct.getName(k)))
								{
									field = sdataC.getString();
									sdataC.delete();
								}
								int flen = 0;
								if (field != null)
								{
									flen = field.length();
									raw.append(
										flen > len ? field.substring(0, len) : field);
								}
								// pad the remainder with spaces
								for (int l = 0; l < len - flen; l++)
									raw.append(' ');
							}
						}
						sdataC.destroy();
						
						// clear the hierarchy level
						v[hlevelPos] = "";
						v[sdataPos] = raw.toString(); // store the encoded data
					}
				}
			}
		}
		catch (RuntimeException e) { throw e; }
		catch (Exception e)
		{
			throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
		}	
		finally
		{
			ipc.destroy();
		}
	}
	
	/**
	 * Converts an SAP Intermediate Document (IDoc) document represented as a 
	 * single string into a list of SAP Intermediate Document (IDoc)
	 * document objects.
	 *
	 * @pin {String} serverName SAP server name as configured 
	 *		under connection definitions.
	 * @pin {String} $encoding (optional) use the given encoding 
	 *		when decoding the record data.
	 * @pin {String} iDocString IDoc document single string representation.
	 * 
	 * @pout {IDocDocumentList} iDocList the IDoc documents.
	 *
	 * @error 102 SAP JCo error.
	 * @error 108 The single string representation is missing.
	 */
	public static final void decodeString (IData pipeline)
		throws ServiceException
	{
		IDataPipelineCursor ipc = 
			new IDataPipelineCursor(pipeline.getCursor());

		String iDocString = ipc.getTrimmedString("iDocString");
		
		if (iDocString == null || iDocString.length() == 0)
		{
			throw
				com.wm.adapter.sap.util.Error.createAdapterServiceException(108, 
					WmSAPExceptionBundle.IDOCS_MISSING_REQUIRED_PARAMETER, "iDocString");
		}
	
		String alias = ipc.getString("serverName");
		SAPSystem sapSystem = SAPAdapterUtil.getSAPSystem(alias);
		JCoRepository repository = sapSystem.getRFCRepository();
		boolean unicodeSystem = sapSystem.isUnicodeSystem();
		
		String ctrName;
		String dataName;
		
		// The record layout is chosen from the first control line only. A string that starts with
		// anything other than EDI_DC40 is parsed with the EDI_DC and EDI_DD structures.
		if (iDocString.startsWith("EDI_DC40"))
		{
			ctrName = "EDI_DC40";
			dataName = "EDI_DD40";
		}
		else
		{
			ctrName = "EDI_DC";
			dataName = "EDI_DD";
		}
		
		JCoRecordMetaData dc = null;
		JCoRecordMetaData dd = null;
		
		try
		{
			dc = repository.getStructureDefinition(ctrName);
			dd = repository.getStructureDefinition(dataName);
		}
		catch (JCoException e)
		{
			throw 
				com.wm.adapter.sap.util.Error.createAdapterServiceException(
					102, // jco exception
					WmSAPExceptionBundle.JCO_EXCEPTION, e);
		}
		
		int dataFieldCount = dd.getFieldCount();
		
		int sdataPos = dataFieldCount - 1;
		
		Table idocCtr;
		Table idocData;
		
		// The reference comparison works only because ctrName is always assigned one of the two
		// literals above, and string literals are interned.
		if (ctrName == "EDI_DC")
		{
			idocCtr = new Table(ctrName, FIELDS_CTR);
			idocData = new Table(dataName, FIELDS_DATA);
		}
		else
		{
			idocCtr = new Table(ctrName, FIELDS_CTR_40);
			idocData = new Table(dataName, FIELDS_DATA_40);
		}

		Values ctr;
		
		// A string with no newline at all produces no control or data rows. The empty tables are
		// still passed on to decodeSData and the converter.
		int where = iDocString.indexOf("\n");
		int istart = 0;
		
		String ctrS = null;
		String dataS = null;
		
		if (where != -1)
			ctrS = iDocString.substring(istart, where);
		
		while (where != -1)
		{
			ctr = new Values();
			IDataCursor ctrCursor = ctr.getCursor();
			
			int len = ctrS.length();
			for (int i = 0; i < dc.getFieldCount(); i++)
			{
				int length = dc.getLength(i);
				// Each field's offset comes from the JCo metadata. On a Unicode system the Unicode
				// byte offset is halved into a character index, because each character takes two
				// bytes. For example, a byte offset of 20 becomes character 10. On other systems
				// the byte offset is used as-is.
				int offset = (unicodeSystem ? (dc.getUnicodeByteOffset(i)) >> 1 : dc.getByteOffset(i));
			
				// stop processing the record if the offset exceeds the record length
				if (offset >= len)
					break;
			
				int end = offset + length;
				// account for the case when the field value goes past the end of the string
				// due to missing padded spaces
				String field = rightTrim(ctrS.substring(offset, end > len ? len : end));
				ctrCursor.insertAfter(dc.getName(i), field);
			}
			
			ctrCursor.destroy();
			idocCtr.addRow(ctr);

			int ilen = iDocString.length();
			// The inner loop consumes data lines until it meets a line that begins with the
			// control structure name. That line becomes the next control record and control
			// returns to the outer loop. Data lines are therefore always attached to the table,
			// never to a specific control row; only their order links them to the control record
			// above them.
			while (where != -1)
			{
				istart = where + 1;
				
				where = iDocString.indexOf("\n", istart);
				// When no newline is left, the rest of the string after the last newline is
				// treated as one final record.
				if (where == -1)
				{
					// skip the rest if there are no more records
					if (istart > ilen)
						break;
					
					// the last record has no trailing newline
					where = ilen;
				}
				// Each data line is trimmed at both ends before slicing. Field offsets are
				// therefore counted from the first non-blank character, which matters if a record
				// starts with blanks.
				dataS = iDocString.substring(istart, where).trim();
				
				if (dataS.length() == 0)
					continue;
					
				if (dataS.startsWith(ctrName))
				{
					ctrS = dataS;			
					break;
				}
				
				Object[] dataV = new Object[dataFieldCount];
				len = dataS.length();
				for (int i = 0; i < dataFieldCount; i++)
				{
					int length = dd.getLength(i);
					int offset = (unicodeSystem ? (dd.getUnicodeByteOffset(i)) >> 1 : dd.getByteOffset(i));
					
					// stop processing the record if the offset exceeds the record length
					if (offset >= len)
						break;
					
					int end = offset + length;
									
					// account for the case when the field value goes past the end of the string
					// due to missing padded spaces
					String field = rightTrim(dataS.substring(offset, end > len ? len : end));
					
					dataV[i] = field;
				}
				// ensure that a missing SDATA value is replaced with an empty string 
				if (dataV[sdataPos] == null)
					dataV[sdataPos] = "";
					
				idocData.addRow(dataV);
			}
		}
		
		decodeSData(idocData, alias, ipc.getString("$encoding"));
	
		IDocConverter converter = new IDocConverter(sapSystem.getIDocRepository());
		
		ipc.put("iDocList", converter.toIDoc(idocCtr, idocData));
		
		ipc.destroy();
	}
	
	/**
	 * Converts a list of SAP Intermediate Document (IDoc) document objects
	 * into an SAP Intermediate Document (IDoc) document represented as 
	 * a single string.
	 *  
	 * @pin {String} serverName SAP server name as configured 
	 *		under connection definitions.
	 * @pin {Boolean} externalSegName (optional) produce external segment names.
	 * @pin {String} iDocRelease (optional) IDoc release.
	 * @pin {String} $encoding (optional) use the given encoding to produce
	 *		the IDoc document as a single string.
	 * 
	 * @pout {String} iDocString IDoc document single string representation.
	 */
	public static final void encodeString(IData pipeline)
		throws ServiceException
	{
		IDataPipelineCursor ipc = 
			new IDataPipelineCursor(pipeline.getCursor());
		
		ipc.getString("serverName");
		
		// convert to IDoc Objects
		SAPAdapterUtil.convertPipelineToIDoc(ipc);
		
		IDocDocumentList idocList = (IDocDocumentList)ipc.get("iDocList");
		
		if (idocList == null)
		{
			String exMsg = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_IDOC_NOT_FOUND);
			throw new ServiceException(exMsg);
		}
	
		boolean externalSegName = false;
		
		// externalSegName is read only when it is non-empty; otherwise it defaults to false.
		if (ipc.getNonEmptyString("externalSegName") != null)
			externalSegName = ipc.getBoolean("externalSegName");
			
		IDocConverter converter = new IDocConverter();
		
		String idocAsString;
		
		try
		{
			idocAsString = 
				converter.toString(
					idocList, ipc.getString("serverName"), 
					ipc.getString("$encoding"), 
                    ipc.getNonEmptyString("iDocRelease"), 
					externalSegName);
				
			ipc.put("iDocString", idocAsString);
		}
		catch (Exception e)
		{
			throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
		}
		finally
		{
			ipc.destroy();
		}
	}
	
	/**
	 * Performs an {@link com.wm.adapter.sap.service.ALE#encodeString} invocation.
	 * 
	 * @see com.wm.adapter.sap.service.ALE#encodeString
	 */
	public static final void idocToString(IData pipeline)
		throws ServiceException
	{
		encodeString(pipeline); 
	}
	
	//----------------------------------------------------------------
	// The following convert between the tables representation of 
	// control and data records and IDoc document objects.
	//----------------------------------------------------------------
	
	public static final void iDocToTables(IData pipeline)
		throws ServiceException
	{
		IDataPipelineCursor ipc = 
			new IDataPipelineCursor(pipeline.getCursor());
			
		// use the entire collection of documents as input
		IDocDocumentList documentlist = 
			(IDocDocumentList)ipc.get("iDocList");
			
		IDocConverter converter = new IDocConverter();
			
		ipc.copyFrom(converter.toTables(documentlist));
		
		ipc.destroy();
	}
	
	public static final void tablesToIDoc (IData pipeline)
		throws ServiceException
	{
		IDataPipelineCursor ipc = 
			new IDataPipelineCursor(pipeline.getCursor());
			
		// A new control table replaces any existing list, so the conversion is based on the tables
		// rather than on a stale iDocList.
		if (ipc.first("IDOC_CONTROL_REC_40") || ipc.first("IDOC_CONTROL"))
			ipc.remove("iDocList");
	
		SAPAdapterUtil.convertPipelineToIDoc(ipc);
		
		ipc.destroy();
	}
	
	/**
	 * Replaces each row's SDATA string with a Values of the segment's fields, using the segment
	 * structure from the RFC repository. It also rewrites the segment name to its internal form.
	 * The row is changed in place.
	 */
	private static void decodeSData (Table data, String alias, String encoding)
		throws ServiceException
	{
		int rowCount = data.getRowCount();
		
		// obtain the configured SAP system for this alias
		SAPSystem sapSystem = SAPAdapterUtil.getSAPSystem(alias);
		
		sapSystem.isUnicodeSystem();
		JCoRepository repository = sapSystem.getRFCRepository();
		
		// An empty encoding, or UTF-8, falls back to the codepage of the SAP system, because the
		// record data follows the system codepage.
		if (encoding == null || encoding.length() == 0 ||
			encoding.equalsIgnoreCase("UTF-8") ||
			encoding.equalsIgnoreCase("UTF8"))
		{
			encoding = sapSystem.getEncoding();
		}
		
		boolean isMixedByte = !sapSystem.isUnicodeSystem() && CodepageMap.is2Byte(encoding);

		ConvertCToX c2xConverter = null;
		ConvertXToC x2cConverter = null;
		
		if (isMixedByte)
		{
			String sapEncoding = CodepageMap.getCodepage(encoding);
			
			c2xConverter = I18NConverters.getConvertCToX(sapEncoding);
			x2cConverter = I18NConverters.getConvertXToC(sapEncoding);
		}
		
		int tabnamPos = 0;
		int segnamPos = 4;
		int sdataPos  = 8;
		
		// data records with 7 columns have no "TABNAM" field
		if (data.cols.length == 7)
		{
			// override the positions affected by the removal of TABNAM
			tabnamPos = -1; segnamPos = 0; sdataPos = 6;
		}

		for (int i = 0; i < rowCount; i++)
		{
			Object[] vals = (Object[])data.rows.elementAt(i);
			
			if (vals == null)
				continue;
				
			String seg = (String)vals[segnamPos];
			
			if (seg == null)
				continue;
				
			String segn = seg;
			
			JCoRecordMetaData struct = null;
					
			try
			{
				// look up the structure by the internal segment name
				segn = IDocConverter.getInternalName(seg, false);
				struct = repository.getStructureDefinition(segn);
			}
			catch (JCoException e)
			{
				// accept NOT_FOUND as an expected result
				// treat any other exceptions as error and throw them
				if (!"NOT_FOUND".equals(e.getMessage()))
				{
					throw 
						com.wm.adapter.sap.util.Error.createAdapterServiceException(
							102, // jco exception
							WmSAPExceptionBundle.JCO_EXCEPTION, e);
				}
			}

			// This second lookup uses the alternate internal name. A JCo error here is always
			// raised, even NOT_FOUND, unlike in the first lookup.
			if (struct == null)
			{
				// try again with the alternate internal segment name
				try
				{
					segn = IDocConverter.getInternalName(seg, true);
					struct = repository.getStructureDefinition(segn);
				}
				catch (JCoException e)
				{
					throw 
						com.wm.adapter.sap.util.Error.createAdapterServiceException(
							102, // jco exception
							WmSAPExceptionBundle.JCO_EXCEPTION, e);
				}
			}

			// An unknown segment is logged and its SDATA is left as the raw string, so a table can
			// contain both decoded and undecoded rows.
			if (struct == null)
			{
				Log.log(16, 108, 
					seg, segn, alias);
			}
			else
			{	
				// use the internal segment name
				seg = segn;
				
				// TABNAM is overwritten with the internal segment name only when the 8th-column
				// layout includes it.
				vals[segnamPos] = seg;
				
				if (tabnamPos >= 0)
					vals[tabnamPos] = seg;
					
				String raw = (String)vals[sdataPos];
				
				Values sdata = new Values();
				IDataCursor idc = sdata.getCursor();
					
				int fieldCount = struct.getFieldCount();
				
				// In a non-Unicode double-byte codepage, field lengths are given in bytes, not
				// characters. The record is therefore converted to bytes, cut at byte offsets, and
				// each slice is converted back to characters. Slicing by characters would misalign
				// every field after the first multi-byte character.
				if (isMixedByte)
				{
					char[] cs = raw.toCharArray();
					// account for mixed byte charset encodings
					// (convert to binary byte array, trim, and back to chars)
					byte[] rawBs = c2xConverter.ConvertArr(cs, 0, cs.length);
					int offset = 0;
					int len = rawBs.length;
					
					for (int j = 0; j < fieldCount; j++)
					{
						// break processing the record if the start offset exceeds the record length
						if (offset > len)
							break;
						
						int leng = struct.getByteLength(j);
						
						// The last field of a short record is cut to the bytes that remain. For
						// example, with offset 30, a field length of 10 and 35 bytes in total, the
						// slice is 5 bytes.
						if (offset + leng > len)
							leng = len - offset; // trim the field to the remaining record length
							
						char[] val = x2cConverter.ConvertArr(rawBs, offset, offset + leng);
						int vlen = val.length - 1;
						int k = vlen;
						// Trailing spaces are stripped. A field that is entirely blank, or empty,
						// is not inserted, so missing keys in SDATA stand for blank fields.
						for (k = vlen; k >=0; k--)
						{
							if (val[k] != ' ')
								break;
						}
						if (k >= 0)
						{
							idc.insertAfter(struct.getName(j),
								k < vlen ? 
									new String(val, 0, k + 1) : new String(val));
						}
						offset += leng;
					}
				}
				else
				{
					int offset = 0;
					int len = raw.length();
					
					for (int j = 0; j < fieldCount; j++)
					{
						// break processing the record if the start offset exceeds the record length
						if (offset > len)
							break;
						
						int leng = struct.getLength(j);
						int end = offset + leng;
						
						if (end > len)
							end = len; // account for a short record
							
						// end becomes the last index to inspect, inclusive. The loop below walks
						// it back over trailing spaces; end < offset means the field is all blank.
						end--;
						
						for (int k = end; k >= offset; k--)
						{
							if (raw.charAt(k) != ' ')
								break;
							end--;
						}
						
						if (end >= offset)
						{
							idc.insertAfter(struct.getName(j),
								raw.substring(offset, end + 1));
						}
						offset += leng;
					}
				}
				
				idc.destroy();
				
				vals[sdataPos] = sdata;
			}
		}
	}
	
	/**
	 * Strips trailing spaces only. Leading blanks and other whitespace are kept, and an all-blank
	 * or empty input returns "".
	 */
	private static final String rightTrim (String toTrim) 
	{
		int i;
		
		for (i = toTrim.length() - 1; i > -1; i--) 
		{
			if (toTrim.charAt(i) != ' ')
				break;
		}
		if (++i > 0)
			return toTrim.substring(0, i);
		return "";
	}
}
