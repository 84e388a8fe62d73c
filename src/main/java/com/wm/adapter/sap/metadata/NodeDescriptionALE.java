/*
 * Builds the pipeline description of an ALE IDoc from the segment metadata held in an
 * IDocRepository. The five-argument constructor resolves the root segment metadata.
 * generateNodeDescription then fills requestSignature through genRecordDescription, which emits
 * the @BEGIN attribute and the control record with its fixed field list, and recurses through the
 * data segments with genSegmentDescription. Both generators accept either a SignatureInfo target,
 * which receives flattened dotted names with "[]" for each repeating level, or an NSRecord target,
 * which receives nested records. setSignatureProperties later walks the resulting pipeline record
 * properties and sets required flags from the mandatory control-field set and from segment
 * mandatoriness.
 */
package com.wm.adapter.sap.metadata;

import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.idoc.IDataDocument;
import com.wm.adapter.sap.idoc.IDocCoder;
import com.wm.adapter.sap.idoc.IDocConstants;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.FastStringBuffer;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adk.metadata.PipelineFieldProperties;
import com.wm.adk.metadata.PipelineRecordProperties;
import com.wm.adk.metadata.PipelineVariableProperties;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ContentTypeFactory;
import com.wm.util.Values;

import java.util.HashMap;

/**
 * Describes the IData structure of an ALE IDoc.
 */

public class NodeDescriptionALE
		extends NodeDescription {

	/**
	 * Needed by the five-argument constructor, which throws when it is null, and used for the
	 * repository name in messages.
	 */
	protected IDocRepository repository = null;
	protected String idocType;
	protected String cimType;
	protected String release;
	/**
	 * Selects the control record name and the control field and description arrays: true gives
	 * EDI_DC, false gives EDI_DC40.
	 */
	protected boolean version2 = false;
	/**
	 * Assigned only by the five-argument constructor; the one-argument constructor leaves it null.
	 */
	protected String fieldEdiDc;
	protected IDocCoder nameConverter;
	/**
	 * Stays null when the repository does not know the type, which makes generateNodeDescription
	 * throw.
	 */
	protected IDocSegmentMetaData rootSMD;
	private static Values _fieldContentType = null;
	private final static String ctrlRec2Description = "Control record for the interface to the EDI subsystem";
	private final static String ctrlRec3Description = "IDoc Control Record for Interface to External System";

	/**
	 * Only the keys matter, since all values are null and lookups go through containsKey; control
	 * fields missing from this set are treated as optional.
	 */
	private static HashMap _mandatoryIDocCtrlFields = new HashMap(23);
	static {
		Values[] l0 = { new Values(new Object[][] {
			{"primitiveType", "0"},
			{"lexRep", "1"},
			{"isList", "false"}
		}) };
		Values facetWSCValue = new Values(new Object[][] {
			{"cDecimalValue", "3"}
		});
		Values whiteSpace = new Values(new Object[][] {
			{"FacetWSCValue", facetWSCValue},
			{"facetFixed", "false"}
		});
		Values[] l1 = { new Values(new Object[][] {
			{"xmlns", "http://www.w3.org/2001/XMLSchema"},
			{"ncName", "anySimpleType"}
		}), new Values(new Object[][] {
			{"xmlns", "http://www.w3.org/2001/XMLSchema"},
			{"ncName", "anyType"}
		}), new Values(new Object[][] {
			{"xmlns", "http://www.w3.org/2001/XMLSchema"},
			{"ncName", "string"}
		}) };
		Values baseType = new Values(new Object[][] {
			{"contentType", "1"},
			{"internalType", "instance"},
			{"ct_class", "com.wm.lang.schema.datatypev2.WmString"},
			{"dataTypeVersion", "dtVersion2"},
			{"whiteSpace", whiteSpace}
		});		
		// A customized string type whose ancestors are the XML Schema anySimpleType, anyType and
		// string, built from the pieces assembled above.
		_fieldContentType = new Values(new Object[][] {
			{"name", "string_customized"},
			{"contentType", "1"},
			{"internalType", "instance"},
			{"ct_class", "com.wm.lang.schema.datatypev2.WmString"},
			{"dataTypeVersion", "dtVersion2"},
			{"parent-ancestors", l1},
			{"baseType", baseType},
			{"enumeration", l0}
		});

		_mandatoryIDocCtrlFields.put("TABNAM", null);
		_mandatoryIDocCtrlFields.put("DIRECT", null);
		_mandatoryIDocCtrlFields.put("IDOCTYP", null);
		_mandatoryIDocCtrlFields.put("MESTYP", null);
		_mandatoryIDocCtrlFields.put("SNDPOR", null);
		_mandatoryIDocCtrlFields.put("SNDPRT", null);
		_mandatoryIDocCtrlFields.put("SNDPRN", null);
		_mandatoryIDocCtrlFields.put("RCVPOR", null);
		_mandatoryIDocCtrlFields.put("RCVPRT", null);
		_mandatoryIDocCtrlFields.put("RCVPRN", null);
	}


	//------------------------------------------------------------------------
	// Getters and setters
	//------------------------------------------------------------------------

	/**
	 Getter for the property - IDoc type.

	 @return String - IDoc type.
	 */

	public String getIDocType() {
		return idocType;
	}

	/**
	 Getter for the property - CIM type.

	 @return String - CIM type.
	 */

	public String getCimType() {
		return cimType;
	}

	/**
	 Getter for the property - IDoc release.

	 @return String - IDoc release.
	 */

	public String getRelease() {
		return release;
	}

	/**
	 Getter for the IDoc version property.

	 @return boolean - false for old, true - for new.
	 */

	public boolean isVersion2() {
		return version2;
	}

	/**
	 Setter for the property - IDoc type.

	 @param value String An IDoc type.
	 */

	public void setIDocType(String value) {
		idocType = value;
	}

	/**
	 Setter for the property - CIM type.

	 @param value String A CIM type.
	 */

	public void setCimType(String value) {
		cimType = value;
	}

	/**
	 Setter for the property - IDoc release.

	 @param value String A IDoc release.
	 */

	public void setRelease(String value) {
		release = value;
	}

	/**
	 Setter for the IDoc version property.

	 @param value boolean False - for old, true - for new.
	 */

	public void setVersion2(boolean value) {
		version2 = value;
	}


	//------------------------------------------------------------------------
	// Ancestor's methods implementations
	//------------------------------------------------------------------------

	public NodeDescriptionALE(IDocRepository repository) {
		// Leaves rootSMD, the type fields and fieldEdiDc unset, so a subclass or caller must
		// provide them before generation.
		this.repository = repository;
		nameConverter = new IDocCoder();
	}

	/**

	 @param version2 Is it new IDoc structure version.
	 */
	public NodeDescriptionALE(IDocRepository repository, String idocType, String cimType, String idocRelease, boolean version2) {
		this.repository = repository;
		this.idocType = idocType;
		this.cimType = cimType;
		release = idocRelease;
		this.version2 = version2;
		// For example, version2 true names the control record EDI_DC and false names it EDI_DC40.
		fieldEdiDc = version2 ? "EDI_DC" : "EDI_DC40";

		// The check runs after the fields are assigned so that toString can include the type in
		// the message; it raises an Error rather than SAPBasicException.
		if (repository == null) {
			String message = com.wm.adapter.sap.util.Error.getErrorMessage(100, WmSAPExceptionBundle.BASIC_OBJ_CREATION_ERROR, toString());
			throw new ExceptionInInitializerError(message);
		}

		rootSMD = repository.getRootSegmentMetaData(idocType, cimType, release, null);
		nameConverter = new IDocCoder();
	}

	@Override
	public void setSignatureProperties(PipelineRecordProperties requestSigProps, PipelineRecordProperties replySigProps, String[][] requestSignaturePlus, String[][] replySignaturePlus) {
		// Only the request side is processed; the reply properties and reply extras are ignored.
		setSignatureProperties(requestSigProps, null);
		setSignaturePlusProperties(requestSigProps, requestSignaturePlus);
	}

	@Override
	public Object generateNodeDescription()
			throws SAPBasicException {
		// The failing IDoc id and the repository name go into the exception.
		if (rootSMD == null) {
			throw new SAPBasicException(105, WmSAPExceptionBundle.REP_IDOC_NON_EXISTING, IDataDocument.createIDocId(idocType, cimType, release), repository.getName());
		}

		// A fresh SignatureInfo replaces any earlier result on each call; the method returns null,
		// and callers read requestSignature.
		requestSignature = new NodeDescription.SignatureInfo();
		genRecordDescription(requestSignature, rootSMD);
		return null;
	}


	//------------------------------------------------------------------------
	// Implementation
	//------------------------------------------------------------------------

	protected void genRecordDescription(Object target, IDocSegmentMetaData smd)
			throws SAPBasicException {

		String[] ctrlFieldName = version2 ? IDocConstants.FIELDS_CTR : IDocConstants.FIELDS_CTR_40;
		String[] ctrlFieldDescription = version2 ? IDocConstants.FIELDS_CTR_DESCRIPTION : IDocConstants.FIELDS_CTR_40_DESCRIPTION;
		String ctrlRecDescription = version2 ? ctrlRec2Description : ctrlRec3Description;

		// The root name is the CIM type when one is set, otherwise the IDoc type, in either case
		// converted to its XML form.
		String idocName = cimType;
		if (idocName == null || idocName.length() == 0) {
			idocName = idocType;
		}
		idocName = nameConverter.getXMLName(idocName);

		String fieldDelimiter = ".";
		String multiplicity = "[]";

		if (target instanceof SignatureInfo) {
			// For example, root name T gives "T.IDOC[]" and the attribute "T.IDOC[].@BEGIN"; every
			// field type also gets "[]" because IDOC is a list.
			String idocNameIDoc = idocName + fieldDelimiter + "IDOC" + multiplicity;
			String idocNameIDocBegin = idocNameIDoc + ".@" + "BEGIN";

			((SignatureInfo)target).addFieldName(idocNameIDocBegin, "java.lang.String" + multiplicity, (Values)_fieldContentType.clone(), true);
			String idocNameIDocCtr = idocNameIDoc + fieldDelimiter + fieldEdiDc;
			String idocNameIDocCtrSegment = idocNameIDocCtr + ".@" + "SEGMENT";
			((SignatureInfo)target).addFieldName(idocNameIDocCtrSegment, "java.lang.String" + multiplicity, (Values)_fieldContentType.clone(), true);
			// A control field is required only if it is in the mandatory set.
			for (int i = 0; i < ctrlFieldName.length; i++) {
				String idocNameIDocCtrField = idocNameIDocCtr + fieldDelimiter + ctrlFieldName[i];
				((SignatureInfo)target).addFieldName(idocNameIDocCtrField, "java.lang.String" + multiplicity, null, !isOptional(ctrlFieldName[i]));
			}

			// The root's children are the top-level data segments; each becomes a prefix under the
			// IDOC list.
			IDocSegmentMetaData[] dataSegments = smd.getChildren();
			for (int i = 0; i < dataSegments.length; i++) {
				String idocNameIDocDataSegment = idocNameIDoc + fieldDelimiter + nameConverter.getXMLName(dataSegments[i].getType());
				genSegmentDescription(target, idocNameIDocDataSegment, multiplicity, dataSegments[i]);
			}
		}
		else if (target instanceof NSRecord) {
			// The root record is single (dimension 0) while IDOC is created with dimension 1, so
			// it holds a list of IDocs.
			NSRecord rootNSRecord = new NSRecord(Namespace.current(), idocName, 0);
			NSRecord idocNSRecord = new NSRecord(Namespace.current(), "IDOC", 1);
			rootNSRecord.addField(idocNSRecord);
			rootNSRecord.setComment(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_COMMENT_GENERATE_DOCTYPE, new String[] {IDataDocument.createIDocId(idocType, cimType, release), repository.getName()}));

			NSField beginNSField = new NSField(Namespace.current(), "@BEGIN", 1, 0);
			beginNSField.setContentType(ContentTypeFactory.create(Namespace.current(), (Values)_fieldContentType.clone()));
			idocNSRecord.addField(beginNSField);
			// The control record is a single record nested in each IDOC entry.
			NSRecord ctrNSRecord = new NSRecord(Namespace.current(), fieldEdiDc, 0);
			NSField segmentNSField = new NSField(Namespace.current(), "@SEGMENT", 1, 0);
			segmentNSField.setContentType(ContentTypeFactory.create(Namespace.current(), (Values)_fieldContentType.clone()));
			ctrNSRecord.addField(segmentNSField);
			ctrNSRecord.setComment(ctrlRecDescription);
			for (int i = 0; i < ctrlFieldName.length; i++) {
				NSField ctrField = new NSField(Namespace.current(), ctrlFieldName[i], 1, 0);
				ctrField.setOptional(isOptional(ctrlFieldName[i]));
				ctrField.setComment(ctrlFieldDescription[i]);
				ctrNSRecord.addField(ctrField);
			}
			idocNSRecord.addField(ctrNSRecord);

			IDocSegmentMetaData[] dataSegments = smd.getChildren();
			for (int i = 0; i < dataSegments.length; i++) {
				String dataSegmentName = dataSegments[i].getType();
				// Segments start with dimension 1; genSegmentDescription drops them to 0 when the
				// segment occurs at most once.
				NSRecord dataNSRecord = new NSRecord(Namespace.current(), nameConverter.getXMLName(dataSegmentName), 1);
				dataNSRecord.setComment(dataSegments[i].getDescription());

				genSegmentDescription(dataNSRecord, null, null, dataSegments[i]);
				idocNSRecord.addField(dataNSRecord);
			}

			NSRecord containerNSRecord = (NSRecord)target;
			// Only the finished root record is attached to the caller's container, after all its
			// children are built.
			containerNSRecord.addField(rootNSRecord);
		}
	}

	private void genSegmentDescription(Object target, String namePrefix, String multiplicity, IDocSegmentMetaData smd)
			throws SAPBasicException {
		if (target instanceof SignatureInfo) {
			String fieldDelimiter = ".";

			// Any maximum other than 1 adds a list level to both the name and the type. For
			// example, a segment S with a maximum of 99 under "T.IDOC[]" becomes "T.IDOC[].S[]",
			// and its fields get type "java.lang.String[][]"; child segments inherit the deeper
			// multiplicity.
			if (smd.getMaxOccurrence() != 1) {
				namePrefix += "[]";
				multiplicity += "[]";
			}

			String idocNameIDocDataSegment = namePrefix + ".@" + "SEGMENT";
			((SignatureInfo)target).addFieldName(idocNameIDocDataSegment, "java.lang.String" + multiplicity, (Values)_fieldContentType.clone(), true);
			IDocRecordMetaData fieldRecordMetaData = smd.getRecordMetaData();
			// Data fields are added as not required, and their Java type comes from the wrapper
			// type of the field's metadata.
			for (int i = 0; i < fieldRecordMetaData.getNumFields(); i++) {
				String idocNameIDocDataField = namePrefix + fieldDelimiter + nameConverter.getXMLName(fieldRecordMetaData.getName(i));
				int jType = SAPAdapterUtil.getJavaWrapperType(smd.getRecordMetaData(), i);
				String javaType = SAPAdapterUtil.getJavaTypeDescriptor(jType);
				((SignatureInfo)target).addFieldName(idocNameIDocDataField, javaType + multiplicity, null, false);
			}
			IDocSegmentMetaData[] dataChildSegments = smd.getChildren();
			for (int i = 0; i < dataChildSegments.length; i++) {
				String idocNameIDocDataSegmentChild = namePrefix + fieldDelimiter + nameConverter.getXMLName(dataChildSegments[i].getType());
				genSegmentDescription(target, idocNameIDocDataSegmentChild, multiplicity, dataChildSegments[i]);
			}
		}
		else if (target instanceof NSRecord) {
			NSRecord dataNSRecord = (NSRecord)target;
			// The record was created as a list, so only single-occurrence segments are narrowed.
			if (smd.getMaxOccurrence() == 1) {
				dataNSRecord.setDimensions(0);
			}
			// A segment's optional flag mirrors its mandatory flag in the metadata; fields below
			// are always optional.
			dataNSRecord.setOptional(!smd.isMandatory());

			NSField segmentNSField = new NSField(Namespace.current(), "@SEGMENT", 1, 0);
			segmentNSField.setContentType(ContentTypeFactory.create(Namespace.current(), (Values)_fieldContentType.clone()));
			dataNSRecord.addField(segmentNSField);
			IDocRecordMetaData fieldRecordMetaData = smd.getRecordMetaData();
			for (int i = 0; i < fieldRecordMetaData.getNumFields(); i++) {
				String name = nameConverter.getXMLName(fieldRecordMetaData.getName(i));
				int jType = SAPAdapterUtil.getJavaWrapperType(smd.getRecordMetaData(), i);
				NSField paramNS;
				if (jType < 0) { // no wrapper type: plain string field
					paramNS = new NSField(Namespace.current(), name, 1, 0);
				}
				else {
					// Fields that do have a wrapper type record it, so the namespace field carries
					// that Java type.
					paramNS = new NSField(Namespace.current(), name, 3, 0);
					paramNS.setJavaWrapperType(jType);
				}
				paramNS.setComment(fieldRecordMetaData.getDescription(i));
				paramNS.setOptional(true);		// all fields in an IDoc are optional
				dataNSRecord.addField(paramNS);
			}
			IDocSegmentMetaData[] dataChildSegments = smd.getChildren();
			for (int i = 0; i < dataChildSegments.length; i++) {
				String dataChildSegmentName = dataChildSegments[i].getType();
				NSRecord dataChildNSRecord = new NSRecord(Namespace.current(), nameConverter.getXMLName(dataChildSegmentName), 1);
				// Recursion goes depth-first: each child record is filled completely before it is
				// added to its parent.
				genSegmentDescription(dataChildNSRecord, null, null, dataChildSegments[i]);
				dataNSRecord.addField(dataChildNSRecord);
			}
		}
	}

	/**
	 * Walks the properties recursively; smd is the segment metadata that matches the current
	 * record level, null at the root, rootSMD for the IDOC record, and a looked-up child below
	 * that.
	 */
	private void setSignatureProperties(PipelineRecordProperties sigProps, IDocSegmentMetaData smd) {

		PipelineVariableProperties[] list = sigProps.getRecordContents();
		for (int i = 0; i < list.length; i++) {
			String name = list[i].getName();

			// Every entry defaults to required; only the branches below can make it optional.
			boolean opt = false;
			if (list[i] instanceof PipelineFieldProperties) {
				// The @SEGMENT and @BEGIN attributes stay required, while every other plain field
				// is optional.
				opt = !name.equals("@SEGMENT") && !name.equals("@BEGIN");
			} else if (name.equals(nameConverter.getXMLName(cimType)) || name.equals(nameConverter.getXMLName(idocType))) {
				setSignatureProperties((PipelineRecordProperties)list[i], null);
			} else if (name.equals("IDOC")) {
				setSignatureProperties((PipelineRecordProperties)list[i], rootSMD);
			} else if (name.equals(fieldEdiDc)) {
				PipelineVariableProperties[] ctrList = ((PipelineRecordProperties)list[i]).getRecordContents();
				for (int j = 0; j < ctrList.length; j++) {
					// Inside the control record, each field's required flag comes from the
					// mandatory control-field set.
					ctrList[j].setRequired(!isOptional(ctrList[j].getName()));
				}
			} else if (smd != null && (list[i] instanceof PipelineRecordProperties)) {
				// Record names are converted back to ABAP names to find the matching child
				// segment; if none matches, the record stays required and its contents are left
				// unchanged.
				IDocSegmentMetaData subStruct = smd.getChildByType(nameConverter.getABAPName(name));
				if (subStruct != null) {
					setSignatureProperties((PipelineRecordProperties)list[i], subStruct);
					opt = !subStruct.isMandatory();
				}
			}

			// Applied to every entry, so the root, IDOC and control records themselves end up
			// required.
			list[i].setRequired(!opt);
		}
	}

	private boolean isOptional(String ctrFieldName) {
		// For example, "DIRECT" is mandatory and so not optional, while any name outside the set
		// is optional.
		return !_mandatoryIDocCtrlFields.containsKey(ctrFieldName);
	}

	@Override
	public String toString() {
		// For example, type A with no CIM type and release R gives the class name followed by
		// "[A(R)]"; an empty CIM type or release is left out.
		FastStringBuffer buf = new FastStringBuffer();
		buf.append(getClass().getName());
		buf.append('[').append(idocType);
		if (cimType != null && cimType.length() != 0) {
			buf.append('.').append(cimType);
		}
		if (release != null && release.length() != 0) {
			buf.append('(').append(release).append(')');
		}
		buf.append(']');
		return buf.toString();
	}
}
