/*
 * Converts pipeline data (IData) between the BAPI representation and either the RFM representation
 * or an ALE/IDoc document list, in both directions. bapi2rfc and rfc2bapi rename pipeline entries
 * using the implementation names recorded in the business object repository, and translate the
 * Return or Treturn parameter. bapi2ale and ale2bapi walk the parameter list of the ALE interface.
 * They place scalar parameters into a chain of segments and structures or tables into full
 * segments. transformDataFormat converts field values with RFC structure metadata: before an IDoc
 * is built, and after one has been read. Each public method works through a pipeline cursor and
 * returns early when $error is present.
 */
package com.wm.adapter.sap.service;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocException;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoRepository;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.bapi.ALEInterface;
import com.wm.adapter.sap.bapi.ALEParameter;
import com.wm.adapter.sap.bapi.BAPIException;
import com.wm.adapter.sap.bapi.IBORepository;
import com.wm.adapter.sap.bapi.IBapi;
import com.wm.adapter.sap.bapi.IBusinessObject;
import com.wm.adapter.sap.bapi.IKeyfield;
import com.wm.adapter.sap.bapi.IParameter;
import com.wm.adapter.sap.bapi.WrongTypeKindException;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.idoc.IDataDocument;
import com.wm.adapter.sap.idoc.IDataDocumentList;
import com.wm.adapter.sap.idoc.IDataSegment;
import com.wm.adapter.sap.idoc.IDocConstants;
import com.wm.adapter.sap.idoc.IDocConverter;
import com.wm.adapter.sap.idoc.IDocField;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.Error;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adapter.sap.util.Timestamp;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Table;
import com.wm.util.Values;
import com.wm.util.coder.IDataCodable;

/**
 * 
 * This class contains the service implementation the mapping between
 * 
 * <ul>
 * <li> BAPI meta-data and RFM meta-data
 * <li> BAPI canonical presentation and ALE/IDoc canonical presentation
 * </ul>
 * 
 * NOTE: ALE/IDoc and BAPI canonical presentation are related through
 * the ALE repository.
 */
public final class Mapper implements Constants, IDocConstants {

	/**
	 * Conversion mode from XML to IDoc format.
	 */
	private static final byte MODE_XML_TO_IDOC = 1;

	/**
	 * Conversion mode from IDoc to XML format.
	 */
	private static final byte MODE_IDOC_TO_XML = 2;

	
	/**
	 * Shared instance.
	 */
	static final Mapper _instance = new Mapper();

	/**
	 * All mapping methods are static and the class has no instance fields, so a fresh instance
	 * carries no state.
	 */
	static Mapper _newInstance() 
	{
		return new Mapper();
	}

	/**
	 * Plain cast; any non-Mapper argument raises ClassCastException.
	 */
	static Mapper _cast(Object o) 
	{
		return (Mapper)o;
	}
	
	/**
	 * Maps the pipeline from a BAPI format to RFM format.
	 */	
	public static final void bapi2rfc(IData pipeline) throws SAPBasicException 
	{
		// The cursor is released by the finally block for everything inside the try, and
		// explicitly on the early $error return.
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
		String objectName = idc.getString("objectName");
		String bapiName   = idc.getString("bapiName");
		String alias = idc.getString("serverName");
		
		// These two entries are dropped before the $error check, so they are removed even when the
		// pipeline carries an error.
		idc.remove("messageID");
		idc.remove("timeStamp");
		
		// A pipeline that already carries $error is passed through without mapping.
		if (idc.first("$error")) {
			idc.destroy();
			return;
		}
				
		if (bapiName == null)
			throw Error.createBasicException(107,
				WmSAPExceptionBundle.BAPI_MISSING_REQUIRED_PARAMETER, "bapiName");
		if (objectName == null)
			throw Error.createBasicException(107,
				WmSAPExceptionBundle.BAPI_MISSING_REQUIRED_PARAMETER, "objectName");

		try {
			// The serverName alias selects the SAP system whose business object repository
			// supplies the metadata; unknown objects or BAPIs surface as SAPBasicException.
			IBORepository bor = SAPAdapterUtil.getSAPSystem(alias).getBoRepository();
			IBusinessObject bo = bor.getBusinessObject(objectName);
			IBapi bapi = bo.getBapi(bapiName);

			// The BAPI metadata object is kept in the pipeline so later steps can reuse it without
			// another repository lookup.
			idc.put("$metabapi", bapi);

			// The implementation name is the name of the RFM that executes this BAPI; null or
			// empty means the BAPI cannot be called through RFC.
			String rfcName = bapi.getImplementationName();
			if ((rfcName == null) || (rfcName.length() == 0))
				throw Error.createBasicException(107,
					WmSAPExceptionBundle.BAPI_BAPI_NOT_MAPPED_TO_RFC,
					objectName + "." + bapiName,
					bor.getName());
			idc.put("$rfcname", rfcName);
	
			// Each $key entry is copied to the top level under the internal name of its keyfield;
			// $key itself stays. For example, $key {CustomerNo: "42"} with internal name
			// CUSTOMERNO adds CUSTOMERNO = "42". Keys that are not keyfields of the object are
			// ignored.
			Values keyFields = idc.getValues("$key");
			if (keyFields != null) {
				String[] strings = keyFields.getValueKeys();
				for (int i = 0; i < strings.length; i++)
					try {
						IKeyfield keyfield = bo.getKeyfield(strings[i]);
						idc.put(keyfield.getInternalName(), keyFields.get(strings[i]));
					}
					catch(SAPBasicException me)
					{
						// entries that are not keyfields of the business object are skipped
					}
			}
				
			String[] parameterNames = bapi.getParameterNames();
			IParameter parameter;
			String rfcParameterName;
			// Each BAPI parameter entry is renamed in place to its RFM parameter name; first()
			// positions the cursor on the entry so renameKey affects that entry only.
			for (int i = 0; i < parameterNames.length; i++) {
				parameter = bapi.getParameter(parameterNames[i]);
				rfcParameterName = parameter.getImplementationName();
				if ((rfcParameterName == null) || (rfcParameterName.length() == 0))
					throw Error.createBasicException(107,
													 WmSAPExceptionBundle.BAPI_BAPI_NOT_MAPPED_TO_RFC, new String[]{
													 parameterNames[i],  
													 objectName + "." + bapiName,
													 bor.getName()
					});
		
				if(idc.first(parameterNames[i]))
					idc.renameKey(rfcParameterName);
				else
                {
					// missing multi-lined parameters of direction 1 or 2 are passed as empty tables
                    if (parameter.isMultilined() && ( parameter.getDirection() == 1 || parameter.getDirection() == 2 ) )
					{
                    	// An empty Values array stands in for the absent table, so the RFM call
                    	// still receives a table for that parameter.
                    	idc.put(rfcParameterName, new Values[0]);
					}
				}
			}

			// general handling of the return parameter, falling back to Treturn
            // if there is no Return parameter
			String returnRFMName = "RETURN";
			// Lookup order is Return, then Treturn; if neither exists, the exception from the
			// Return lookup is rethrown.
			String returnBAPIName = "Return";
			IParameter returnParameter;


			try {
				returnParameter = bapi.getParameter(returnBAPIName);
			} catch (SAPBasicException me) {
				try {
					returnParameter = bapi.getParameter("Treturn");
					returnRFMName = "TRETURN";
					returnBAPIName = "Treturn";
				} catch (SAPBasicException me2) {
					throw me;
				}
			}

			// The existing value is read under the RFM name (RETURN or TRETURN) chosen by the
			// fallback above.
			Object bapiReturnOld = idc.get(returnRFMName);

			// The DDIC structure of the return parameter must map to a known structure type; -1
			// means unsupported and aborts the mapping.
			int returnType = BAPIException.getStructureType(returnParameter.getDdicStructure());
			if (returnType == -1)
				throw Error.createBasicException(107,
					WmSAPExceptionBundle.BAPI_NO_RETURN_STRUCTURE_TYPE,
					returnParameter.getDdicStructure());
				


			// replace the return parameter unless it is of type BAPIRET2
			if ((bapiReturnOld != null) && (returnParameter != null) && !returnParameter.getDdicStructure().equals("BAPIRET2") ) {
				idc.remove(returnBAPIName);

				// reformatting as abap exception table
				if (bapiReturnOld instanceof Values)
					idc.put(returnRFMName, BAPIException.translateReturnParameter((Values)bapiReturnOld, 3, returnType));
				else if (bapiReturnOld instanceof Table)
					idc.put(returnRFMName, BAPIException.translateReturnParameter((Table)bapiReturnOld, 3, returnType));
			}
			
			// A BAPIException stored under $abapexception is rendered as a return parameter in the
			// detected structure type and placed under the RFM return name, overriding any value
			// set above.
			if (idc.first("$abapexception")) {
				BAPIException ae = (BAPIException)idc.getValue();
				Object bapiReturn = ae.getReturnParameter(returnType);
				idc.put(returnRFMName, bapiReturn);
			}

		}
		catch(SAPBasicException se)
		{	
			// Repository errors keep their original code; type-kind errors are wrapped with code
			// 107 below.
			throw se;
		}
		catch(WrongTypeKindException we)
		{
			throw Error.createBasicException(107,
											 WmSAPExceptionBundle.BAPI_EXCEPTION, we);
		}	
		finally	{
			idc.destroy();
		}		
	}

	/**
	 * Maps the pipeline from the RFM format back to the BAPI representation.
	 */
	
	public static final void rfc2bapi(IData pipeline) throws SAPBasicException {
		// This cursor has no finally; each exit path destroys it explicitly.
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
	
		if (idc.first("$error")) {
			idc.destroy();
			return;
		}
				
		// $rfcname is the marker left by bapi2rfc; it is removed right away and must be present
		// for the reverse mapping.
		String rfcName = idc.getString("$rfcname");
		String alias   = idc.getString("serverName");
		// $call is used below to decide whether factory BAPIs get their key extracted.
		boolean isCall = idc.getBoolean("$call");
		idc.remove("$rfcname");
		if (rfcName == null)
			throw Error.createBasicException(107,
				WmSAPExceptionBundle.BAPI_MISSING_REQUIRED_PARAMETER, "$rfcname");
		
		try {
			IBORepository bor = SAPAdapterUtil.getSAPSystem(alias).getBoRepository();
			String boName = idc.getString("objectName");
			String bapiName = idc.getString("bapiName");
			// If either name is missing, both are replaced by a reverse lookup from the function
			// name. This lets a pure RFC response be mapped without the original BAPI names.
			if ((boName == null) || (bapiName == null)) {
				IBORepository.BapiKey bapikey = bor.getBapiByFunction(rfcName);
				boName = bapikey.getObjectName();
				bapiName = bapikey.getBapiName();
			}
	
			idc.put("objectName", boName);
			idc.put("bapiName", bapiName);
			IBusinessObject bo = bor.getBusinessObject(boName);
			IBapi bapi = bo.getBapi(bapiName);
			String keyRFMName;
			
			// Keys are extracted for instance BAPIs, and for factory BAPIs unless $call is set.
			// Each keyfield value found under its internal RFM name is moved into $key under the
			// BAPI keyfield name, and the top-level entry is deleted.
			if (!bapi.isStatic() || (!isCall && bapi.isFactory())) {
				Values keyValues = new Values();
				String[] keyfieldNames = bo.getKeyfieldNames();

				for (int i = 0; i < keyfieldNames.length; i++) {
					keyRFMName = bo.getKeyfield(keyfieldNames[i]).getInternalName();
					if ((keyRFMName == null) || (keyRFMName.length() == 0))
						throw Error.createBasicException(107,
							WmSAPExceptionBundle.BAPI_KEYFIELD_NOT_MAPPED_TO_RFC,
							new String[]{
								keyfieldNames[i], 
								boName + "." + bapiName, 
								bor.getName()
							}
						);
					if (idc.first(keyRFMName)) {
						keyValues.put(keyfieldNames[i], idc.getValue());
						idc.delete();
					}
				}
				// $key is added only when at least one key value was found, but keyfieldNames is
				// always published in this branch.
				if (keyValues.size() > 0)	
					idc.put("$key", keyValues);
				idc.put("keyfieldNames", keyfieldNames);
			}
	
			String[] parameterNames = bapi.getParameterNames();
			String rfcParameterName;
			for (int i = 0; i < parameterNames.length; i++) {
				rfcParameterName = bapi
					.getParameter(parameterNames[i])
					.getImplementationName();
				if ((rfcParameterName == null) || (rfcParameterName.length() == 0))
					throw Error.createBasicException(107,
						WmSAPExceptionBundle.BAPI_PARAMETER_NOT_MAPPED_TO_RFC,
						new String[]{
							parameterNames[i], 
							boName + "." + bapiName, 
							bor.getName() 
						}
					);
				// This reverses the renaming done in bapi2rfc, turning each RFM parameter name
				// back into its BAPI parameter name.
				idc.renameKey(rfcParameterName, parameterNames[i]);
			}
			
			// For IDataCodable metadata, $metabapi gets its IData form, while the object itself is
			// kept under $metabapiDoNotUse.
			if (bapi != null && bapi instanceof IDataCodable) {
				IDataCodable iDataCodable = (IDataCodable) bapi;
				idc.put("$metabapi", iDataCodable.getIData());
				idc.put("$metabapiDoNotUse", iDataCodable);
			} else {
				idc.put("$metabapi", bapi);
			}
			
			// general trials for exception tables
			try {
				// Same Return/Treturn fallback as in bapi2rfc, but here the entry is read under
				// the BAPI name because renaming has already happened.
				String returnBAPIName = "Return";
				IParameter returnParameter;
	
				try {
					returnParameter = bapi.getParameter(returnBAPIName);
				} catch (SAPBasicException me) {
					try {
						returnParameter = bapi.getParameter("Treturn");
						returnBAPIName = "Treturn";
					} catch (SAPBasicException me2) {
						throw me;
					}
				}
	
				Object returnObject = idc.get(returnBAPIName);
				Object returnConverted = null;
				// The raw return value is parsed according to its DDIC structure. A BAPIException
				// result becomes $abapexception in IData form; any other non-null result replaces
				// the return entry.
				if (returnObject != null)
					returnConverted = BAPIException.parseBAPIReturn(returnObject, returnParameter.getDdicStructure());
				
				if (returnConverted != null) {
					idc.remove(returnBAPIName);
					if (returnConverted instanceof BAPIException)
						idc.put("$abapexception", ((BAPIException)returnConverted).getIData());
					else
						idc.put(returnBAPIName, returnConverted);
				}
	
			} catch(Exception e) {}

		}
		catch(SAPBasicException me)
		{
			// The cursor is destroyed before rethrowing because this method has no finally block.
			idc.destroy();
			throw me;
		}
		
		// The header comes from sbcHeader, else from $sbcHeader (which is then removed), else a
		// new empty record; it always ends up under sbcHeader.
		Values header = idc.getValues("sbcHeader");
		if (header == null) {
			header = idc.getValues("$sbcHeader");
			idc.remove("$sbcHeader");
			if (header == null)
				header = new Values();
			idc.put("sbcHeader", header);
		}
		
		// Mode is forced to synchronous, while an existing timestamp is kept and only a missing
		// one is filled with the current time.
		header.put("mode", "synchronous");
		if (!header.containsKey("timeStamp"))
			header.put("timeStamp", new Timestamp().toString());
		
		// A $tid already at the top level wins; otherwise the transaction id from the header is
		// copied up, if it has one.
		if (!idc.first("$tid")) {
			String tid = header.getString("$tid");
			if (tid != null)
				idc.put("$tid", tid);
		}
		idc.destroy();
	}

	/**
	 * Maps the pipeline from a BAPI format to an ALE/IDoc document list.
	 */	
	public static final void bapi2ale(IData pipeline) throws SAPBasicException
	{
		// Every exit after the argument checks destroys this cursor explicitly.
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
		String boName = idc.getString("objectName");
		String bapiName   = idc.getString("bapiName");
		String alias = idc.getString("serverName");
		
		if (idc.first("$error")) {
			idc.destroy();
			return;
		}
				
		if (boName == null)
			throw Error.createBasicException(107,
				WmSAPExceptionBundle.BAPI_MISSING_REQUIRED_PARAMETER, "objectName");

		if (bapiName == null)
			throw Error.createBasicException(107,
				WmSAPExceptionBundle.BAPI_MISSING_REQUIRED_PARAMETER, "bapiName");

		IDataDocument idoc=null;
		try {
			IBORepository bor = SAPAdapterUtil.getSAPSystem(alias).getBoRepository();
			// The ALE interface links the BAPI to an IDoc type and message type; a null result
			// means the BAPI has no ALE counterpart.
			ALEInterface aleIf = bor.getALEInterfaceForBapi(boName, bapiName);
			if (aleIf == null) {
				throw Error.createBasicException(107,
					WmSAPExceptionBundle.BAPI_NO_ALE_INTERFACE_FOR_BAPI,
					boName + "." + bapiName,
					bor.getName());
			}
			// The business object and BAPI are taken from the ALE interface, not from the input
			// names, so metadata matches the IDoc layout.
			IBusinessObject bo = bor.getBusinessObject(aleIf.getBusinessObject());
			IBapi bapi = bo.getBapi(aleIf.getBapiName());

			// Field values in the pipeline, including $key, are converted in place to IDoc format
			// before any segment is filled.
			transformDataFormat(MODE_XML_TO_IDOC, pipeline, bo, bapi, alias);
			
			Values keyFields = idc.getValues("$key");
			// The control record is built from sbcHeader, with defaults supplied in buildControl
			// when the header is missing.
			idoc = new IDataDocument(aleIf.getIdocType());
			buildControl(idoc, idc.getValues("sbcHeader"), aleIf.getMessageType());

			// curSegment is the first scalar segment under the root; curScalarSegment is the
			// deepest scalar segment created so far; curFullSegment and curFullSegmentMD are the
			// parent and metadata used for structure or table parameters.
			IDataSegment rootSegment = (IDataSegment)idoc.getRootSegment();
			IDataSegment curSegment = null;
			IDataSegment curScalarSegment = null;
			IDataSegment curFullSegment = null;
			IDocSegmentMetaData curFullSegmentMD = null;
			String[] parameterNames = aleIf.getBapiParameterNames();
			IDocRepository repository = SAPAdapterUtil.getSAPSystem(alias).getIDocRepository();
	
			
			for (int i = 0; i < parameterNames.length; i++) {
				ALEParameter[] aleParams = aleIf.getBapiParameter(parameterNames[i]);
				if ((aleParams == null) || (aleParams.length == 0))
					throw Error.createBasicException(107,
						WmSAPExceptionBundle.BAPI_PARAMETER_NOT_DEFINED_FOR_ALE_IF, 
						new String[]{
							parameterNames[i], 
							boName + "." + bapiName, 
							bor.getName()
						}
					);
				// A parameter without a segment must not carry data: if the pipeline contains it,
				// the interface definition is inconsistent; if it is absent, the parameter is
				// skipped.
				if ((aleParams[0].getSegment() == null) || (aleParams[0].getSegment().length() == 0)) {
					if (idc.first(parameterNames[i]))
						throw Error.createBasicException(107,
							WmSAPExceptionBundle.BAPI_INCONSISTENT_ALE_IF_DEFINITION,
							new String[]{
								parameterNames[i], 
								boName + "." + bapiName, 
								bor.getName()
							}
						);
					continue;
				}
	
				// One non-full ALE parameter maps a single field. Its value comes from the
				// pipeline, falling back to $key so that keyfields of instance BAPIs are also
				// written.
				if ((aleParams.length == 1) && !aleParams[0].fullSegment()) {
					String val = idc.getString(parameterNames[i]);
					if ((val == null) && (keyFields != null))
						val = keyFields.getString(parameterNames[i]);
									
					// The first scalar segment is created under the root. A later scalar with a
					// different segment type is nested under the current scalar segment; one with
					// the same type reuses it. Example: A→E1X, B→E1X, C→E1Y gives E1X under the
					// root holding A and B, and E1Y as a child of E1X holding C.
					if (curSegment == null) {
						curSegment = (IDataSegment)rootSegment.addChild(aleParams[0].getSegment());
						curScalarSegment = curSegment;
					} else {
						if (!curScalarSegment.getType().equals(aleParams[0].getSegment())) {
							curScalarSegment = (IDataSegment)curScalarSegment.addChild(aleParams[0].getSegment());
						}
					}
					// The segment is created even when the value is null; only the field
					// assignment is skipped.
					if (val != null) {
						curScalarSegment.setValue(aleParams[0].getFieldname(), val);
					}
				}
				else {
					// A full segment goes under the first scalar segment when the IDoc metadata
					// allows that segment type there; otherwise it goes under the root.
					if (curSegment != null) {
						IDocSegmentMetaData rootMD = repository.getRootSegmentMetaData(aleIf.getIdocType(), null, null, null);
						IDocSegmentMetaData childMD = rootMD.getChildByType(curSegment.getType());
						if (childMD.getChildByType(aleParams[0].getSegment()) == null) {
							curFullSegmentMD = rootMD;
							curFullSegment = rootSegment;
						}
						else {
							curFullSegmentMD = childMD;
							curFullSegment = curSegment;
						}
					}
					else {
						curFullSegmentMD = repository.getRootSegmentMetaData(aleIf.getIdocType(), null, null, null);
						curFullSegment = rootSegment;
					}
					// The metadata passed is the child definition for the first ALE parameter's
					// segment, matching the parent chosen above.
					mapStructureOrTableToIDoc(
						curFullSegmentMD.getChildByType(aleParams[0].getSegment()),
						curFullSegment,
						aleParams, 
						idc.get(parameterNames[i]),
						repository.getName());
				}
			}
		}
		catch(SAPBasicException se)
		{
			// Each handler destroys the cursor before rethrowing. IDoc and type-kind errors are
			// wrapped with code 107.
			idc.destroy();
			throw se;
		}
		catch(IDocException ie)
		{
			idc.destroy();
			throw Error.createBasicException(107,
				WmSAPExceptionBundle.BAPI_EXCEPTION, ie);
		}		
		catch(WrongTypeKindException we)
		{
			idc.destroy();
			throw Error.createBasicException(107,
											 WmSAPExceptionBundle.BAPI_EXCEPTION, we);
		}		
		
		// The result is a single-document list published as iDocList.
		IDataDocumentList idocList = new IDataDocumentList(idoc);
		idc.put("iDocList", idocList);
		idc.destroy();
	}

	/**
	 * Maps the pipeline from the IDoc format back to the BAPI representation.
	 */
	
	public static final void ale2bapi(IData pipeline) throws SAPBasicException
	{

		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

		/*
		If no iDocList is given, the IDOC_CONTROL_REC_40 and
		IDOC_DATA_REC_40 tables are converted into an IDoc
		document list by the IDocConverter.
		*/

		Object ctrTable=null;
		Object dataTable=null;
		
		// The raw tables are used only when no iDocList exists and IDOC_CONTROL_REC_40 is present.
		// Both table entries are removed from the pipeline after being read.
		if (!idc.first("iDocList") && idc.first("IDOC_CONTROL_REC_40")) {
			ctrTable = idc.getValue();
			idc.delete();			
			dataTable = idc.get("IDOC_DATA_REC_40");
			idc.delete();
		}

		if (ctrTable != null) {
			IDocConverter converter = new IDocConverter();
			// The converted list is appended after the last pipeline entry.
			idc.last();
			idc.insertAfter("iDocList", converter.toIDoc(ctrTable, dataTable));
		}
		
		// The $error check comes after the table conversion, so iDocList is built even for a
		// pipeline that carries an error.
		if (idc.first("$error")) {
			idc.destroy();
			return;
		}
		
		String alias   = idc.getString("serverName");
		
		String boName = idc.getString("objectName");
		String bapiName = idc.getString("bapiName");
		try
		{
			// A missing or empty list is reported with code 108.
			IDocDocumentList idocList = (IDocDocumentList)idc.get ("iDocList");
			if (idocList == null || idocList.getNumDocuments() == 0)
				throw Error.createBasicException(108,
					WmSAPExceptionBundle.IDOCS_MISSING_IDOC_TABLES,
					"iDocList");

			// Only the first document of the list is mapped; its IDoc type and message type select
			// the ALE interface.
			IDocDocument idoc = idocList.first();
			String idocType = idoc.getIDocType();
			String msgType = idoc.getMessageType();
			if (idocType == null || msgType == null)
				throw Error.createBasicException(107,
					WmSAPExceptionBundle.BAPI_MISSING_MSG_OR_IDOC_TYPE);

			IBORepository bor = SAPAdapterUtil.getSAPSystem(alias).getBoRepository();
			ALEInterface aleIf = bor.getALEInterfaceForIdoc(msgType, idocType);
			if (aleIf == null)
				throw Error.createBasicException(107,
					WmSAPExceptionBundle.BAPI_MSG_OR_IDOC_TYPE_NOT_MAPPED_TO_ALE_IF,
					bor.getName());
			// Supplied object or BAPI names must match the interface; a null name accepts whatever
			// the interface defines.
			if ((boName != null && !boName.equals(aleIf.getBusinessObject())) || 
			(bapiName != null && !bapiName.equals(aleIf.getBapiName())))
				throw Error.createBasicException(107,
					WmSAPExceptionBundle.BAPI_WRONG_BAPI_ALE_MAPPING, 
					aleIf.getBusinessObject() + "." + aleIf.getBapiName(),
					boName + "." + bapiName);
			boName = aleIf.getBusinessObject();
			bapiName = aleIf.getBapiName();
			IBusinessObject bo  = bor.getBusinessObject(boName);

			IBapi bapi = bo.getBapi(bapiName);
			// Instance BAPIs and factory BAPIs carry a key, so their keyfield values are collected
			// into $key instead of being placed as parameters.
			boolean bapiWithKey = !bapi.isStatic() || bapi.isFactory();

			// The pipeline receives objectName, bapiName, $call and an asynchronous sbcHeader
			// before any parameter is mapped.
			buildBAPIHeader(pipeline, idoc, aleIf);
			String[] parameterNames = aleIf.getBapiParameterNames();
			Values keyFields = new Values();
			IDocSegment rootSegment = idoc.getRootSegment();
			IDocSegment curScalarSegment = null;
			IDocRepository repository = SAPAdapterUtil.getSAPSystem(alias).getIDocRepository();
			IDocSegment curSegment = null;
			IDocSegment curFullSegment = null;
			IDocSegmentMetaData curFullSegmentMD = null;
			for (int i = 0; i < parameterNames.length; i++) {
				ALEParameter[] aleParams = aleIf.getBapiParameter(parameterNames[i]);
				if ((aleParams == null) || (aleParams.length == 0))
					throw Error.createBasicException(107,
						WmSAPExceptionBundle.BAPI_PARAMETER_NOT_DEFINED_FOR_ALE_IF, 
						new String[]{
							parameterNames[i], 
							boName + "." + bapiName, 
							bor.getName()
						}
					);

				// Segment navigation mirrors bapi2ale but reads with getFirstChild. If a segment
				// is missing, curScalarSegment stays null, and the next scalar parameter is looked
				// up directly under the root again.
				if ((aleParams.length == 1) && !aleParams[0].fullSegment()) {
					String nextName = aleParams[0].getSegment();				

					if (curScalarSegment == null) {
						curScalarSegment = rootSegment.getFirstChild(nextName);
						curSegment = curScalarSegment;	
					} else {
						if (!curScalarSegment.getType().equals(nextName))
							curScalarSegment = curScalarSegment.getFirstChild(nextName);
					}
					String curFieldName = aleParams[0].getFieldname();
					String curFieldData = null;
					// A field missing from the segment leaves curFieldData null, so that parameter
					// is silently omitted.
					if (curScalarSegment != null && curFieldName!=null) {
						try{
							curFieldData = curScalarSegment.getString(curFieldName);
						}catch(IDocFieldNotFoundException idcfe) {}
					}
					
					
					// Keyfield values go into keyFields; other values are stored only when the
					// BAPI actually defines a parameter of that name.
					if ((curFieldData != null)) {	
						if (bapiWithKey && bo.hasKeyfield(parameterNames[i])) {
							keyFields.put(parameterNames[i], curFieldData);
						} else {
							if (bapi.hasParameter(parameterNames[i])!=null)
								idc.put(parameterNames[i], curFieldData);
						}
					}

				}
				else {
					// Full segments are located with the same root-or-first-scalar-segment rule
					// used when building the IDoc.
					if (curSegment != null) {
						IDocSegmentMetaData rootMD = repository.getRootSegmentMetaData(aleIf.getIdocType(), null, null, null);
						IDocSegmentMetaData childMD = rootMD.getChildByType(curSegment.getType());
						if (childMD.getChildByType(aleParams[0].getSegment()) == null) {
							curFullSegmentMD = rootMD;
							curFullSegment = rootSegment;
						}
						else {
							curFullSegmentMD = childMD;
							curFullSegment = curSegment;
						}
					}
					else {
						curFullSegmentMD = repository.getRootSegmentMetaData(aleIf.getIdocType(), null, null, null);
						curFullSegment = rootSegment;
					}
					mapStructureOrTableToBAPI(
						curFullSegmentMD.getChildByType(aleParams[0].getSegment()),
						curFullSegment,
						pipeline, 
						aleParams,
						repository.getName());
				}
			}

			// keyFields is never null here, so $key is set for every keyed BAPI, possibly as an
			// empty record.
			if (bapiWithKey && keyFields != null)
				idc.put("$key", keyFields);
			idc.put("$metabapi", bapi);
			// Conversion to XML format runs last, after parameters and $key are in the pipeline,
			// so it covers both.
			transformDataFormat(MODE_IDOC_TO_XML, pipeline, bo, bapi, alias);
		}
		catch(SAPBasicException se)
		{
			throw se;
		}
		catch(WrongTypeKindException we)
		{
			throw Error.createBasicException(107,
											 WmSAPExceptionBundle.BAPI_EXCEPTION, we);
		}		
		finally	{
			idc.destroy();
		}
	}

	
	/**
	 * Strips the BAPI and IDoc entries from the pipeline and sets $doNotAnswer to "true"; a
	 * pipeline with $error is left unchanged.
	 */
	public static final void clearALEResponse(IData pipeline) {
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

		if (idc.first("$error"))
			return;
		idc.remove("$rfcname");
		idc.remove("objectName");
		idc.remove("bapiName");
		idc.remove("bapiName");
		idc.remove("IDOC_CONTROL");
		idc.remove("IDOC_DATA");
		idc.remove("IDOC_CONTROL_REC_40");
		idc.remove("IDOC_DATA_REC_40");
		idc.remove("iDocList");
		idc.put("$doNotAnswer","true");
	}

	/**
	 * Setting $call to true makes rfc2bapi skip key extraction for factory BAPIs. Partner type
	 * "LS" or null becomes "LOGSYS", the reverse of the mapping in buildControl.
	 */
	private static void buildBAPIHeader(IData pipeline, IDocDocument idoc, ALEInterface aleIf) {
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

		idc.put("objectName", aleIf.getBusinessObject());
		idc.put("bapiName", aleIf.getBapiName());
		idc.put("$call", "true");

		Values header = new Values();
		header.put("receiver", idoc.getRecipientPartnerNumber());
		String recPartnerType =idoc.getRecipientPartnerType();
		if ((recPartnerType == null)||recPartnerType.equals("LS"))
			recPartnerType ="LOGSYS";
		header.put("receiverType", recPartnerType);

		header.put("sender", idoc.getSenderPartnerNumber());
		String sndPartnerType = idoc.getSenderPartnerType();
		if ((sndPartnerType==null)||sndPartnerType.equals("LS"))
			sndPartnerType = "LOGSYS";
		header.put("senderType", sndPartnerType);

		Timestamp ts;
		// The timestamp is parsed from the IDoc serialization field; any failure falls back to the
		// current time.
		try { ts = Timestamp.parseIDOCSerial(idoc.getSerialization()); }
		catch (Exception e) { ts = new Timestamp(); }
		header.put("timeStamp", ts);
		header.put("mode", "asynchronous");
		idc.put("sbcHeader", header);
		idc.destroy();

	}
	
	/**
	 * A null header is replaced by an empty one, so every default below applies. Partner types
	 * LOGSYS, LogSys or null become "LS". Missing receiver and sender numbers get fixed defaults.
	 */
	private static void buildControl(IDataDocument idoc, Values header, String msgType) {
		// standard header information

		idoc.setMessageType(msgType);
		
		if( header == null ) 
		{
			header = new Values();
		}

		String receiver ;
		String receiverType ;
		receiver = header.getString("receiver");
		receiverType = header.getString("receiverType");
		if (receiverType == null || receiverType.equals("LOGSYS") || receiverType.equals("LogSys")) 
			receiverType="LS";


		if (receiver ==null) receiver = "SAPSYS0001";
        	
		// default sender if not explicitly given in the header
		String sender = header.getString("sender");
		String senderType = header.getString("senderType");
		if (senderType == null || senderType.equals("LOGSYS") || senderType.equals("LogSys")) 
			senderType="LS";
		if (sender==null) sender = "SAPADA0001";
		
		// this is the receiver
		idoc.setRecipientPartnerType(receiverType);
		idoc.setRecipientPartnerNumber(receiver);

		// this is the sender
		idoc.setSenderPartnerType(senderType);
		idoc.setSenderPartnerNumber(sender);
			

		// use the header timestamp, or the current time if it is missing or invalid
		String timeStamp = header.getString("timeStamp");
		// An unparsable header timestamp is ignored and replaced by the current time.
		Timestamp ts = null;
		if (timeStamp != null)
		{
			try {
				ts = new Timestamp(timeStamp);
			} catch (Exception e) {}
		}
		if (ts == null)
			ts = new Timestamp();
		// Creation date, creation time and serialization all come from the same timestamp, so they
		// stay consistent.
		idoc.setCreationDate(ts.getDateSignature());
		idoc.setCreationTime(ts.getTimeSignature());
		idoc.setSerialization(ts.getIDOCSerial());
		}

	/**
	 * For multilined parameters, every child segment of the type becomes one table row; with no
	 * matching segments nothing is stored. Otherwise only the first matching child becomes a
	 * single record. The result is stored under the parameter's external BOR name.
	 */
	private static void mapStructureOrTableToBAPI(IDocSegmentMetaData segmentMD, IDocSegment segment, IData pipeline, 
			ALEParameter[] aleParams, String systemId) throws SAPBasicException {
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
		Values record;

		if (aleParams[0].isMultilined()) {
			IDocSegment[] segments = segment.getChildren(aleParams[0].getSegment());
			if (segments.length > 0) {
				Table tab = null;
				for (int i = 0; i < segments.length; i++) {
					record = new Values();
					mapStructureToBapi(segmentMD, segments[i], record, aleParams, systemId);
					if (tab == null) {
						String[] columns = record.getValueKeys();
						// Columns are taken from the first record. Every record for this segment
						// chain receives the same field names, because all metadata fields are
						// written even when empty.
						tab = new Table(aleParams[0].getExternalBorName(),columns);
					}

					tab.addRow(record);
				}
				idc.put(aleParams[0].getExternalBorName(), tab);
			}
		}
		else {
			IDocSegment child = segment.getFirstChild(aleParams[0].getSegment());
			if (child != null) {
				record = new Values();
				mapStructureToBapi(segmentMD, child, record, aleParams, systemId);
				idc.put(aleParams[0].getExternalBorName(), record);
			}
		}
		idc.destroy();		
	}
	
	/**
	 * For each ALE parameter level, writes every field of the segment metadata into the record,
	 * using an empty string when the segment or field is missing. It then descends to the first
	 * child segment and first child metadata, so two levels produce one flat record holding both
	 * segments' fields.
	 */
	private static void mapStructureToBapi(IDocSegmentMetaData segmentMD, IDocSegment segment, Values record, 
			ALEParameter[] aleParams, String systemId) throws SAPBasicException {
		IDataCursor idc = record.getCursor();
		IDocRecordMetaData recordMD;
		int fieldCount;
		String fieldName, fieldData;
		for (int i = 0; i < aleParams.length; i++) {
			recordMD = segmentMD.getRecordMetaData();
			fieldCount = recordMD == null ? 0 : recordMD.getNumFields();
			// Metadata with no fields means the segment definition could not be found, reported
			// with code 108.
			if (fieldCount == 0) {
				throw Error.createBasicException(108,
					WmSAPExceptionBundle.IDOCS_COULD_NOT_FIND_SEGMENT,
					aleParams[i].getSegment(), systemId);
			}
			for (int j = 0; j < fieldCount; j++) {
				fieldName = recordMD.getName(j);
				try {
					fieldData = segment == null ? null : segment.getString(fieldName);
				}catch(IDocFieldNotFoundException ife) {
					fieldData = null;
				}
				idc.insertAfter(fieldName, fieldData==null?"":fieldData);
			}
			if (i < aleParams.length - 1) { 
				segment = segment == null ? null : segment.getChild(0);
				segmentMD = segmentMD.getChild(0);
			}
		}
		idc.destroy();
	}
	
	/**
	 * Values yields one segment chain; Values[] and Table yield one per row; any other type,
	 * including null, adds nothing.
	 */
	private static void mapStructureOrTableToIDoc(IDocSegmentMetaData segmentMD, IDataSegment segment, ALEParameter[] aleParams, Object bapiParameter, String systemId) throws SAPBasicException {
		if (bapiParameter instanceof Values) {
			mapStructureToIDoc(segmentMD, segment, aleParams, (Values)bapiParameter, systemId);
		}
		else if (bapiParameter instanceof Values[]) {
			Values[] arr = (Values[])bapiParameter;
			for (int i = 0; i < arr.length; i++) {
				mapStructureToIDoc(segmentMD, segment, aleParams, arr[i], systemId);
			}
		}
		else if (bapiParameter instanceof Table) {
			Table tab = (Table)bapiParameter;
			for (int i = 0; i < tab.getRowCount(); i++) {
				mapStructureToIDoc(segmentMD, segment, aleParams, tab.getRow(i), systemId);
			}
		}
	}
	
	
	/**
	 * For each record, adds one new segment per ALE parameter level and sets only non-null fields.
	 * Later levels are added as children of the segment just created, using the first child
	 * metadata.
	 */
	private static void mapStructureToIDoc(IDocSegmentMetaData segmentMD, IDataSegment segment, ALEParameter[] aleParams, Values data, String systemId) throws SAPBasicException {
		IDocRecordMetaData recordMD;
		int fieldCount;
		String fieldName, fieldData;
		IDataSegment tmpSegment;
		for (int i = 0; i < aleParams.length; i++) {
			recordMD = segmentMD.getRecordMetaData();
			fieldCount = recordMD == null ? 0 : recordMD.getNumFields();
			if (fieldCount == 0) {
				throw Error.createBasicException(108,
					WmSAPExceptionBundle.IDOCS_COULD_NOT_FIND_SEGMENT,
					aleParams[i].getSegment(), systemId);
			}
				
			try {
				tmpSegment = (IDataSegment)segment.addChild(aleParams[i].getSegment());
				for (int j = 0; j < fieldCount; j++) {
					fieldName = recordMD.getName(j);
					fieldData = data.getString(fieldName);
					if (fieldData != null) {
						tmpSegment.setValue(fieldName, fieldData);
					}
				}
				if (i < aleParams.length - 1) { 
					segment = tmpSegment;
					segmentMD = segmentMD.getChild(0);
				}
			}
			catch(IDocException e) {}
		}
	}
	
	/**
	 * First converts $key values in place, using each keyfield's DDIC structure and field. Then it
	 * converts each parameter present in the pipeline: parameters with a DDIC field name are
	 * converted as scalars, the others as records or tables. idc.get positions the cursor, so
	 * setValue replaces that same entry.
	 */
	private static void transformDataFormat(byte mode, IData pipeline, IBusinessObject bo, IBapi bapi, String alias) throws WrongTypeKindException, SAPBasicException 
	{
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

		String[] parameterNames = bapi.getParameterNames();
		String[] keyfieldNames = bo.getKeyfieldNames();

		Values keyRecord = idc.getValues("$key");
		JCoRepository repository = SAPAdapterUtil.getSAPSystem(alias).getRFCRepository();

		IKeyfield keyfield;
		String keyData;
		if ((keyfieldNames != null) && (keyRecord != null)) {
			for (int i = 0; i < keyfieldNames.length; i++) {
				keyData = keyRecord.getString(keyfieldNames[i]);
				if (keyData != null) {
					keyfield = bo.getKeyfield(keyfieldNames[i]);
					keyRecord.put(keyfieldNames[i], transformScalar(mode, keyData, repository, keyfield.getDdicStructure(), keyfield.getDdicFieldname()));
				}
			}
		}
		IParameter parameter;
		String fieldName, structName;

		if (parameterNames != null) {
			for (int i = 0; i < parameterNames.length; i++) {
				if (idc.get(parameterNames[i]) == null)
					continue;
				parameter= bapi.getParameter(parameterNames[i]);
				if (parameter == null)
					throw Error.createBasicException(107, WmSAPExceptionBundle.BAPI_PARAMETER_NOT_FOUND, parameterNames[i]);
				fieldName = parameter.getDdicFieldname();
				structName = parameter.getDdicStructure();
				if (structName == null)
					throw Error.createBasicException(107, WmSAPExceptionBundle.BAPI_PARAMETER_NOT_CORRECTLY_DEFINED, parameterNames[i], repository.getName());
				if ((fieldName != null) && (fieldName.length() > 0))
					idc.setValue(transformScalar(mode, idc.getString(), repository, structName, fieldName));
				else
					idc.setValue(transformRecordOrTable(mode, idc.getValue(), repository, structName));
				}
			}
		idc.destroy();
	}
	
	/**
	 * Finds the named field in the RFC structure definition and converts the value according to
	 * its JCo type. A field not found falls through to a code 105 error, and a repository failure
	 * becomes code 102.
	 */
	private static String transformScalar(byte mode, String data, JCoRepository repository, String structName, String fieldName) throws SAPBasicException 
	{
		JCoRecordMetaData recElements;
		try {
			recElements = repository.getStructureDefinition(structName);
			
			switch (mode) {
				case MODE_XML_TO_IDOC:
					for (int i = 0; i < recElements.getFieldCount(); i++)
						if (recElements.getName(i).equals(fieldName))
							return IDocField.toIDOC(recElements.getType(i), data);
					break;
		
				case MODE_IDOC_TO_XML:
					for (int i = 0; i < recElements.getFieldCount(); i++)
						if (recElements.getName(i).equals(fieldName))
							return IDocField.toXML(recElements.getType(i), data);
					break;
					
				default:
					throw Error.createBasicException(107,
						WmSAPExceptionBundle.BAPI_UNSUPPORTED_CONVERSION_MODE, "" + mode);
			}
		} catch(JCoException je) {
			throw Error.createBasicException(102,
											 WmSAPExceptionBundle.JCO_EXCEPTION, je);
		}
		throw Error.createBasicException(105,
						WmSAPExceptionBundle.REP_CANNOT_RECEIVE_STRUCTURE_FIELD,
						repository.getName(),
						structName + "-" +fieldName);
	}
	
	/**
	 * Structure metadata is fetched before the data check, so a failed lookup raises code 102 even
	 * for empty data. Null or empty-string data is returned unchanged.
	 */
	private static Object transformRecordOrTable(byte mode, Object data, JCoRepository repository, String structName) throws SAPBasicException {
		JCoRecordMetaData recElements = null;
		try {
			recElements = repository.getStructureDefinition(structName) ;
		}catch (JCoException je) {
			throw Error.createBasicException(102,
								 WmSAPExceptionBundle.JCO_EXCEPTION, je);			
		}
		
		if ((data == null) || (data instanceof String) &&
				(((String)data).length() == 0))
			return data;

		// Records and table rows are converted in place and the same object is returned; any other
		// type raises code 100.
		if (data instanceof Values) {
			transformRecord(mode, (Values)data, recElements, structName, repository.getName());
			return data;
		}
		if (data instanceof Values[]) {
			Values[] vals = (Values[])data;
			for (int i = 0; i < vals.length; i++)
				transformRecord(mode, vals[i], recElements, structName, repository.getName());
			return vals;
		}
		if (data instanceof Table) {
			Table tab = (Table)data;
			Values row;
			for (int i = 0; i < tab.getRowCount(); i++) {
				row = tab.getRow(i);
				transformRecord(mode, row, recElements, structName, repository.getName());
				tab.updateRow(i,row);
			}
			return tab;
		}
		throw Error.createBasicException(100,
			WmSAPExceptionBundle.BASIC_ILLEGAL_ARGUMENT_EXCEPTION,
			data.getClass().getName(), "data");
	}
	
	/**
	 * Only fields that appear in the structure metadata and have a non-null value are converted;
	 * other entries in the record are left unchanged. Null data is a no-op, and missing metadata
	 * raises code 105.
	 */
	private static void transformRecord(byte mode, Values data, JCoMetaData recElements, String structName, String systemId) throws SAPBasicException 
	{
		if (data == null)
			return;

		if (recElements == null)
			throw Error.createBasicException(105,
								 WmSAPExceptionBundle.REP_MISSING_STRUCTURE_METADATA,
								 structName, systemId);

		IDataPipelineCursor idc = new IDataPipelineCursor(data.getCursor());
		switch (mode) {
			case MODE_XML_TO_IDOC:
				for (int i = 0; i < recElements.getFieldCount(); i++)
					if (idc.get(recElements.getName(i)) != null)
						idc.setValue(IDocField.toIDOC(recElements.getType(i),idc.getString()));
				break;
			case MODE_IDOC_TO_XML:
				for (int i = 0; i < recElements.getFieldCount(); i++)
					if (idc.get(recElements.getName(i)) != null)
						idc.setValue(IDocField.toXML(recElements.getType(i),idc.getString()));
				break;
			default:
				throw Error.createBasicException(107,
					WmSAPExceptionBundle.BAPI_UNSUPPORTED_CONVERSION_MODE, "" + mode);

		}
		idc.destroy();
	}
	
}
