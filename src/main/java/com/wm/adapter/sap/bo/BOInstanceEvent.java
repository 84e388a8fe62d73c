/*
 * Builds the run-time form of a raised business object event. The constructor resolves the event
 * on the object's metadata, then decodes a flat list of container elements, each with ELEMENT,
 * TYPE, VALUE and TAB_INDEX, into inputParams. The parameter metadata decides each value's shape:
 * a string, a single-column Table, a structure row or row Table built from RFC structure metadata,
 * or nested business object instances. Row state in _row, _cols and _recElements carries over
 * between elements, so a structure's row-start element must come before its column values.
 * getIData, setIData, getValue and setValue add eventName and fields to the superclass keys.
 */
package com.wm.adapter.sap.bo;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoRepository;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.bapi.IEvent;
import com.wm.adapter.sap.bapi.IParameter;
import com.wm.adapter.sap.bapi.WrongTypeKindException;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.data.IData;
import com.wm.util.Table;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The <code>BOInstanceEvent</code> class represents the raise of an event.
 */
public class BOInstanceEvent extends BOInstance implements IBOInstanceEvent, BOConstants {

 	private static final long serialVersionUID = 6862741640870534732L;

    // The number of columns in the row.
    private int _cols = -1;
    // The row containing all columns for the current fields.
    private Object[] _row = null;
    // The record metadata.
    private JCoMetaData _recElements = null;
    protected IEvent event;
	/**
	 * Decoded values keyed by external parameter name: a String, an Object[] row, a Table, a
	 * business object IData or an IData array, depending on the parameter kind.
	 */
	protected Values inputParams = new Values ();

	public BOInstanceEvent(SAPSystem sapSystem, String ls, String boType, String[] boKeys, String eventName, IData[] elements) {
		super (sapSystem, ls, boType, boKeys);
		// hasEvent gives the name the metadata knows the event by, or null; an unknown event
		// aborts construction with an ExceptionInInitializerError carrying the formatted message.
		if((eventName = boMetaData.hasEvent(eventName)) == null) {
			String message = com.wm.adapter.sap.util.Error.getErrorMessage(100, WmSAPExceptionBundle.BASIC_OBJ_CREATION_ERROR, toString());
			throw new ExceptionInInitializerError(message);
		}
		this.event = boMetaData.getEvent(eventName);
		setParameters(elements);
	}

	/**
	 * @see com.wm.adapter.sap.bo.IBOInstanceEvent#getEventMetaData()
	 */
	public IEvent getEventMetaData() {
		return event;
	}

	/**
	 * @see com.wm.adapter.sap.bo.IBOInstanceEvent#getInputParameters()
	 */
	public IData getInputParameters() {
		return inputParams.getIData();
	}

	/**
	 * @see com.wm.adapter.sap.bo.IBOInstanceEvent#getInputParameter(java.lang.String)
	 */
	public Object getInputParameter(String parameterName) {
		return inputParams.get(parameterName);
	}

	/**
	 * @see com.wm.adapter.sap.bo.IBOInstanceEvent#getParameterMetaData(java.lang.String)
	 */
	public IParameter getParameterMetaData(String parameterName) throws SAPBasicException {
		return event.getParameter(parameterName);
	}
	/**
	 * @see com.wm.util.coder.IDataCodable#getIData()
	 */
	public IData getIData() {
		IData data = super.getIData();
		IDataPipelineCursor idc = new IDataPipelineCursor(data.getCursor());
		idc.put("eventName", event.getDisplayName());
		idc.put("fields", inputParams);
		idc.destroy();
		return data;
	}
	/**
	 * @see com.wm.util.coder.IDataCodable#setIData(com.wm.data.IData)
	 */
	public void setIData(IData data) {
		super.setIData(data);
		IDataPipelineCursor idc = new IDataPipelineCursor(data.getCursor());
		if(idc.first("eventName")) {
			event = boMetaData.getEvent(idc.getString());  // always the display name
		}
		if(idc.first("fields")) {
			inputParams = idc.getValues();
		}
		idc.destroy();
	}
	/* (non-Javadoc)
	 * @see com.wm.adapter.sap.bo.IBOInstance#getValue(java.lang.String)
	 */
	public Object getValue(String key) {
		if(key.equals("eventName")) {
			return event.getDisplayName();
		} else if(key.equals("fields")) {
			return inputParams;
		}
		return super.getValue(key);
	}


	/* (non-Javadoc)
	 * @see com.wm.adapter.sap.bo.IBOInstance#setValue(java.lang.String, java.lang.Object)
	 */
	public void setValue(String key, Object value) {
		if(key.equals("eventName")) {
			event = boMetaData.getEvent((String) value);
		} else if(key.equals("fields")) {
			inputParams = (Values) value;
		} else {
			super.setValue(key, value);
		}
	}
	/* (non-Javadoc)
	 * @see com.wm.adapter.sap.bo.IBOInstance#getValueKeys()
	 */
	public String[] getValueKeys() {
		ArrayList templateList = new ArrayList(Arrays.asList(super.getValueKeys()));
		// eventName goes right after the first four superclass keys and fields goes at the end, so
		// the superclass must supply at least four keys.
		templateList.add(4, "eventName");
		templateList.add("fields");
		String[] listArg = new String[templateList.size()];
		return (String[]) templateList.toArray(listArg);
	}

	private void setParameters(IData[] elements) {
		if(elements == null) return;
		for (int i = 0; i < elements.length; i++) {
			String type;
			String name;
			String value;
			int idx;
			IData data = elements[i];
			IDataPipelineCursor cursor = new IDataPipelineCursor(data.getCursor());
			type = cursor.getString(CFIELD_NAME_TYPE);
			name = cursor.getString(CFIELD_NAME_ELEMENT);
			value = cursor.getString(CFIELD_NAME_VALUE);
			// TAB_INDEX is one-based and the row arithmetic in setParameter is zero-based, so
			// TAB_INDEX 1 becomes idx 0.
			idx = cursor.getInt(CFIELD_NAME_TAB_INDEX) - 1;
			cursor.destroy();
		  	// Elements that name no parameter of the event are skipped; a match is replaced by the
		  	// external name, which is the key in inputParams.
		  	if((name = event.hasParameter(name)) != null) {
		  		setParameter(name, value, type, idx);
		  	}
		}
	}

	private void setParameter(String name, String value, String type, int idx) throws SAPBasicException {
		IParameter para = event.getParameter(name);
		String field = null;
		String struct = null;
		byte kind;

		try {
		    field = para.getDdicFieldname();
		    struct = para.getDdicStructure();
			kind = para.getDefinitionKind();
			// kind 0: structure definition
			if(kind == 0 && struct == null) {
				throw new SAPBasicException(105, WmSAPExceptionBundle.REP_NULL_DDIC_STRUCTURE);
			}
		} catch(WrongTypeKindException e) {
			throw new SAPBasicException(105, WmSAPExceptionBundle.REP_WRONG_CHILD_TYPE, e);
		}
		// kind 1: business object reference
		if (kind == 1) {
			if(para.isMultilined()) {
				// Each later reference is inserted at its zero-based index, so TAB_INDEX 1 then 2
				// gives [first, second]; idx must not exceed the current array length.
				IData[] objects = (IData[]) inputParams.get(name);  // IData[]
				if(objects == null) {
					objects = new IData[1];
					objects[0] = createBOInstance(value, type);
					inputParams.put(name, objects);
				} else {
					ArrayList templateList = new ArrayList(Arrays.asList(objects));
					templateList.add(idx, createBOInstance(value, type));
					IData[] listArg = new IData[templateList.size()];
					inputParams.put(name, (IData[]) templateList.toArray(listArg));
				}
			} else {
				inputParams.put(name, createBOInstance(value, type));
			}
		} else if (field == null || field.length() == 0) {// structures are just passed as a table
			try {
				// The structure definition gives the column count and header names; it is cleared
				// at each new row, so the next element reads it again.
				if(_recElements == null) {
					// First time row metadata is read
					JCoRepository rfcRep = sapSystem.getRFCRepository();
					_recElements = rfcRep.getStructureDefinition(struct);
					_cols = _recElements.getFieldCount();
				}
				// Each row uses _cols + 1 consecutive indexes, a row-start element then one value
				// per column. For three fields, idx 0 starts a row, idx 1 to 3 fill columns 0 to
				// 2, and idx 4 starts the next row.
				if (idx % (_cols + 1) == 0) {
					// Build up a new row for the columns of this dataset (struct)
					_row = new Object[_cols];
					if (para.isMultilined()) { // DdicTable
						Table table = (Table) inputParams.get(name);
						if(table == null) {
							// no table setup: create header fields
							String[] header = new String[_cols];
							for (int j = 0; j < _cols; j++) {
								header[j] = _recElements.getName(j);
							}
							table = new Table(_recElements.getName(), header);
							inputParams.put(name, table);
						}
						table.addRow(_row);
					} else { // DdicStructure
						// Set Data
						inputParams.put(name, _row);
					}
					_recElements = null;
				} else {
					// Set the column fields in the current row
					_row[idx % (_cols + 1) - 1] = value;
				}
			} catch (JCoException e) {
				throw new SAPBasicException(105, WmSAPExceptionBundle.REP_CANNOT_RECEIVE_STRUCTURE, struct);
			}
		} else if(para.isMultilined()) {  // DdicTable
			// A single-column table named structure-field holds one row per element of the
			// parameter.
			Table table = (Table) inputParams.get(name);
		  	if(table == null) {  // create the table
		   		// create the table header
		   		String[] header = new String[1];
		   		header[0] = field;
		   		table = new Table(struct + "-" + field,header);
		   		inputParams.put(name, table);
		  	}
	        _row = new Object[1];
		    _row[0] = value;
		    table.addRow(_row);
		} else { // DdicField
		  	inputParams.put(name,value);
		}
	}

	private IData createBOInstance(String value, String type) {
		String ls;
		String[] boKeys;
		// Only type "o" marks an object reference; any other type, a value of 20 characters or
		// fewer, or a logical system other than this instance's gives null.
		if (!type.equals("o")) return null; // not a valid business object
		if(value.length() <= 20) return null;
		ls = value.substring(0, 10).trim();
		if(!ls.equalsIgnoreCase(getLogicalSystem())) return null;
		if (value != null && value.length() > 0) {
			// The value is fixed-width: characters 0-9 are the logical system, 10-19 the object
			// type and the rest the single key, each trimmed. For example, "SYSA" and "ORDER",
			// each padded to ten, followed by "0042" give type ORDER and key 0042.
			String boType = value.substring(10, 20).trim();
			boKeys = new String[1];
			boKeys[0] = value.substring(20).trim();
			if (boKeys[0] != null && boKeys[0].length() > 0) {
				return new BOInstance(sapSystem, ls, boType, boKeys).getIData();
			}
		}
		return null;
	}
}
