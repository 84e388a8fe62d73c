package com.wm.adapter.sap.bapi;

import java.io.Serializable;

/** This object internally contains the definition of the common business object ALE interface.<BR>
 * It describes for the IDOC fields and segments the corresponding business object parameters.<BR>
 */
public class ALEParameter  implements Serializable {
	private static final long serialVersionUID = -2068292950092311160L;
	/** The parameter name, it should exist in metadata (structure or table) for the relevant BAPI */
	protected String parameter; 

	/** The parameter name for the business object, unique id in the interface */
	protected String editelem;

	/** The IDOC segment name corresponding to this parameter */
	protected String segment;

	/** The IDOC segment field name corresponding to this parameter (empty for segments) */
	protected String field;

	/** <code>true</code> if this parameter is multilined (for segment or table) or <code>false</code> if it is scalar or structure */
	protected boolean tabelem;

	/**
	 * Used by ALEInterface, which fills the fields directly; fields that are never set stay null.
	 */
	protected ALEParameter() {
	}

	/** Instantiates an <code>ALEParameter</code> object.
	 *
	 * @param internalBorName name of parameter in the structure or table as defined for the BAPI.
	 * @param externalBorName name of parameters as defined in the BAPI interface (As knwon via ALE)
	 * @param segment name of the IDOC segment this field belongs to
	 * @param fieldName name of the IDOC field that is filled with this parameter
	 * @param multilined <code>true</code> if this parameter is an array of values,  false if it singular.
	 */
	 
	 public ALEParameter(String internalBorName, String externalBorName, String segment, String fieldName, boolean multilined) {
		this.parameter = internalBorName;
		this.editelem = externalBorName;
		this.segment = segment;
		this.field = fieldName;
		// The values are stored as given with no checks, so a null fieldName makes fullSegment
		// throw.
		this.tabelem = multilined;
	}

	/** return the name of the parameter of the structure or table as defined for the BAPI
	 */
	public String getInternalBorName() {
		return parameter;
	}

	/** Return the name of the ABAP BAPI parameter
	 */
	public String getExternalBorName() {
		return editelem;
	}

	/** Returns the name of the IDOC Segment this parameter belongs to
	 */
	 
	public String getSegment() {
		return segment;
	}

	/** Returns name of the field of the segment this parameter belongs to.
	 * For segments that are multilined parameters of BAPIs,
	 * the field name is an empty string.
	 */
	public String getFieldname() {
		return field;
	}

	/** Returns <code>true</code> if this parameter is IDOC-segment -> table parameter -> array valued,
	 *    otherwise <code>false</code> is returned.
	 */
	public boolean isMultilined() {
		return tabelem;
	}

	/** Returns <code>true</code> if this is an IDOC-segment parameter.
	 *
	 * A parameter that has no field attached to it
	 * refers to an entire segment.
	 */
	public boolean fullSegment() {
		// The equals call on field means a null field throws a NullPointerException; an empty
		// string marks a whole-segment parameter.
		return field.equals(""); 
	}

	public String toString() {
		// The class name in this text is a fixed literal and is not taken from the runtime class.
		return "com.wm.adapter.sap.app.bapi.ALEParameter "+
			parameter+ " (" +
			editelem + ") IDOC-Segment "+
			segment+" IDOC field "+
			field+
			(tabelem ? " - table- " : "- scalar or structure - ");
	}
}
