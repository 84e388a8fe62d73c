package com.wm.adapter.sap.rfc;

import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Base64;
import com.wm.util.JavaWrapperType;
import com.wm.util.Table;
import com.wm.util.Values;

import java.math.BigDecimal;
import java.util.Hashtable;

/**
 * Title:        Value 
 * Description:  SAP RFC Value class. This class contains service used to access data on JCoRecord
 */


public final class Value {

/**
 * Replaces all rows of rfcTable with one row per IData, matching pipeline keys to column names;
 * null or empty input leaves the table empty.
 */
public static final void setTable(IData[] table, JCoTable rfcTable) {
	
	// Rows are cleared first so a null or empty input still yields an empty table rather than
	// stale data.
	rfcTable.deleteAllRows();	
	
	if (table == null || table.length == 0) {
		return;
	}	

	// retrieve table metadata
	int cols = rfcTable.getNumColumns();
	
	JCoRecordMetaData tableMD = rfcTable.getRecordMetaData();
	int[] colType = new int[cols];
	String colName[] = new String[cols];
	for (int i=0; i < cols; i++) {
		colName[i] = tableMD.getName(i);
		colType[i] = tableMD.getType(i);
	}	
	
	// setup rfcTable table
	int rows = table.length; 		
	// Rows are appended in one step and the cursor is walked with nextRow, so the cursor is
	// expected to sit on the first new row after appendRows.
	rfcTable.appendRows(rows);

	IDataPipelineCursor idc = new IDataPipelineCursor(null);
	for (int i=0; i < rows; i++) {
		idc.setNewCursor(table[i].getCursor());
		for (int j=0; j < cols; j++) {
			// Columns absent from the row IData are passed as whatever idc.get returns for a
			// missing key.
			setField(idc.get(colName[j]), colType[j], rfcTable, j);										
		}
		rfcTable.nextRow();
	}	
	idc.destroy(); 
}

/**
 * Same as the IData[] overload but reads each row from a Table.
 */
public static final void setTable(Table table, JCoTable rfcTable) {
	
	rfcTable.deleteAllRows();	
	
	if (table == null || table.getRowCount() == 0) {
		return;
	}	

	// retrieve table metadata 
	int cols = rfcTable.getNumColumns();

	JCoRecordMetaData tableMD = rfcTable.getRecordMetaData();
	int[] colType = new int[cols];
	String colName[] = new String[cols];  
	for (int i=0; i < cols; i++) {
		colName[i] = tableMD.getName(i);
		colType[i] = tableMD.getType(i); 
	}	
	
	// setup rfcTable table
	int rows = table.getRowCount(); 		
	rfcTable.appendRows(rows);	 

	IDataPipelineCursor rowC = new IDataPipelineCursor(null);	
	
	for (int i=0; i < rows; i++) {
		Values row = table.getRow(i);
		rowC.setNewCursor(row.getCursor());	
		
		//
		// set value in row
		//
		for (int j=0; j < cols; j++) {			
			setField(rowC.get(colName[j]), colType[j], rfcTable, j);
		}	
		rfcTable.nextRow();
	}	
}

/**
 * @param rfcTable RFC JCo table to convert to a Table
 * @param fields Hashtable of selected fields by name in rfcTable (if null all fields are selected)
 * @return Table tranformated rfcTable as a Table type	 
 */
public static final Table getTable(JCoTable rfcTable, Hashtable<String, Hashtable> fields) {
	boolean checkFields = fields != null;
	Table table = null;
	String[] colS = null;
	int[] index = null;
	Hashtable[] field = null;
	int cols = 0;
	
	// retrieve metadata from rfcTable
	JCoRecordMetaData tableMD = rfcTable.getRecordMetaData();

	if (checkFields) {
		cols = fields.size();
		colS = (String[])fields.keySet().toArray(new String[0]);
		index = new int[cols];
		field = new Hashtable[cols];
		
		for (int i=0; i < cols; i++) {
			// A name not found in the metadata gives indexOf's result unchanged to getField.
			index[i] = tableMD.indexOf(colS[i]);
			field[i] = (Hashtable)fields.get(colS[i]);
		}
	} else {
		cols = rfcTable.getNumColumns();
		colS = new String[cols];
		
		//
		// name fields
		//
		for (int i=0; i < cols; i++) {
			colS[i] = tableMD.getName(i);
		}
	}	

	table = new Table(tableMD.getName(), colS);

	// The cursor is reset so rows are read from the start regardless of earlier positioning.
	rfcTable.firstRow();
	
	//
	// Add each field with rows to table
	//
	if (checkFields) {
		for (int i=0; i < rfcTable.getNumRows(); i++) {
			Object[] row = new Object[cols];	// build empty row
									
			for (int j=0; j < row.length; j++) {
				row[j] = getField(rfcTable, index[j], field[j]);						
			}
	
			table.addRow(row);
			rfcTable.nextRow();
		}
	} else {
		for (int i=0; i < rfcTable.getNumRows(); i++) {
			Object[] row = new Object[cols];	// build empty row
									
			for (int j=0; j < row.length; j++) {
				row[j] = getField(rfcTable, j, null);						
			}
	
			table.addRow(row);
			rfcTable.nextRow();
		}		
	}	
	
	return table;
}

/**
 * @param stringArray values to store, one per row of rfcTable
 * @param rfcTable  RFC JCo table to fill
 */

public static final void setArray(String[] stringArray, JCoTable rfcTable) {
	rfcTable.deleteAllRows();
	
	if (stringArray == null || stringArray.length == 0) { 
		return;
	}
	
	int rows = stringArray.length;
	rfcTable.appendRows(rows);
	// Only column 0's type is read; the table is treated as a single-column list.
	int tableType = rfcTable.getRecordMetaData().getType(0);
	
	for(int i=0; i < rows; i++) {
		setField(stringArray[i], tableType, rfcTable, 0);
		rfcTable.nextRow();	
	}
}

/**
 * @param tableArray values to store, one per row of rfcTable
 * @param rfcTable  RFC JCo table to fill
 */

public static final void setArray(Table[] tableArray, JCoTable rfcTable) {
	rfcTable.deleteAllRows();
	
	if (tableArray == null || tableArray.length == 0) { 
		return;
	}
	
	int rows = tableArray.length;
	rfcTable.appendRows(rows);
	int tableType = rfcTable.getRecordMetaData().getType(0);
	// Rows are already appended before this check, so a non-table column leaves empty rows behind.
	if (tableType != JCoMetaData.TYPE_TABLE) return; // should not happen
	
	for(int i=0; i < rows; i++) {
		setTable(tableArray[i], rfcTable.getTable(0));
		rfcTable.nextRow();	
	}
}

/**
 * Same as the Table[] overload but each element is an IData[] of rows.
 */
public static final void setArray(IData[][] array, JCoTable rfcTable) {
	rfcTable.deleteAllRows();
	
	if (array == null || array.length == 0) { 
		return;
	}
	
	int rows = array.length;
	rfcTable.appendRows(rows);
	int tableType = rfcTable.getRecordMetaData().getType(0);
	if (tableType != JCoMetaData.TYPE_TABLE) return; // should not happen
	
	for(int i=0; i < rows; i++) {
		setTable(array[i], rfcTable.getTable(0));
		rfcTable.nextRow();	
	}
}

/**
 * @param rfcTable  RFC JCo table to convert to Java objects
 * @param fields Hashtable of selected fields by name in rfcTable (if null all fields are selected)
 * @return Object tranformated rfcTable as a Java objects	 
 */
public static final Object getArray(JCoTable rfcTable, Hashtable<String, Hashtable> fields) {
	Object value = null;
	JCoRecordMetaData tableMD = rfcTable.getRecordMetaData();

	// Returns null when the selection contains the unnamed column's name.
	if (fields != null && fields.containsKey(tableMD.getName(0))) {
		return value;
	}	
	
	int rows = rfcTable.getNumRows();
	if (tableMD.getType(0) == JCoMetaData.TYPE_TABLE) {
		Table[] array = new Table[rows]; 
		rfcTable.firstRow();
		
		for (int i=0; i < rows; i++) {			
			array[i] = getTable(rfcTable.getTable(0), null);
			rfcTable.nextRow();
		}
		value = array;
	} else if (SAPAdapterUtil.getJavaWrapperType(tableMD.getType(0)) == -1) {
		String[] array = new String[rows]; 
		rfcTable.firstRow();
		
		for (int i=0; i < rows; i++) {	
			array[i] = getFieldAsString(rfcTable, 0);
			rfcTable.nextRow();
		}
		value = array;
	} else {
		Object[] array = new Object[rows]; 
		rfcTable.firstRow();
	
		for (int i=0; i < rows; i++) {			
			array[i] = getField(rfcTable, 0, null);
			rfcTable.nextRow();
		}
		value = array;
	}
	return value;		
}


/**
 * @param struct values to store in rfcStruct (if null all fields are cleared)
 * @param rfcStruct RFC JCo structure to fill
 */
public static final void setStructure(IData struct, JCoStructure rfcStruct) {
	
	int fields = rfcStruct.getFieldCount();
	JCoRecordMetaData structMD = rfcStruct.getRecordMetaData();
	
	if ( struct != null ) {
		IDataPipelineCursor idc = new IDataPipelineCursor(struct.getCursor());
		// Fields are matched by name; pipeline keys with no matching field are ignored.
		for (int i=0; i < fields; i++) {
			setField( idc.get(structMD.getName(i)), structMD.getType(i), rfcStruct, i );
		}
		idc.destroy();
	} else {
		for (int i=0; i < fields; i++) {	
			rfcStruct.setValue(i, (String)null);
		}
	}
}

 
/**
 * @param rfcStruct RFC JCo structure to convert to a Values
 * @param selectedFields Hashtable of fields to select by name in rfcStruct (if null all fields are selected)
 * @return Values tranformated rfcStruct as a Values
 */
public static final Values getStructure(JCoStructure rfcStruct, Hashtable<String, Hashtable> selectedFields) {
	boolean checkFields = selectedFields != null;
	Values struct = new Values();
	
	IDataCursor idc = struct.getCursor();
	int numOfFields = rfcStruct.getFieldCount();
	JCoRecordMetaData structMD = rfcStruct.getRecordMetaData();

	//
	// Insert each field in struct
	//

	if (checkFields) {
		for (int i=0; i < numOfFields; i++)	{
			String fieldName = structMD.getName(i);
			Hashtable fields = (Hashtable) selectedFields.get(fieldName);
			if (fields != null) {
				idc.insertAfter(
						fieldName, 
						getField(rfcStruct, i, fields));
			}
		}
	} else {
		for (int i=0; i < numOfFields; i++)	{
			idc.insertAfter(
					structMD.getName(i), 
					getField(rfcStruct, i, null));
		}
	}
	
	
	idc.destroy();
	return struct;
}
	

/**
 * @param field filled as value of the field in a row of rfcTable
 * @param jcoType RFC type with value you want to convert in a field
 * @param fieldContainer (JCoRecord) to fill with "field"
 * @param i index of the field to mapping with "field"
 */
public static final void setField(String field, int jcoType, JCoRecord fieldContainer, int i) {
	switch (jcoType) {
		case 4:
		case 30:
			// binary values are passed Base64 encoded
			if (field.length() == 0) break;
			fieldContainer.setValue(i, Base64.decode(field.getBytes()));
			break;
		default:
			fieldContainer.setValue(i, field);
			break;	
	}
}

/**
 * @param field filled as value of the field in a row of rfcTable
 * @param jcoType RFC type with value you want to convert in a field
 * @param fieldContainer (JCoRecord) to fill with "field"
 * @param i index of the field to mapping with "field"
 */
public static final void setField(Object field, int jcoType, JCoRecord fieldContainer, int i) {
	switch (jcoType) {
		case 4:
		case 30:
			if (field instanceof String) { 
				if (((String)field).length() == 0) break;// value was already empty then return empty converted value 
				byte[] data = ((String)field).getBytes();
				fieldContainer.setValue(i, Base64.decode(data));
				break;
			}	
			// non-string values are set as they are
		default:
			// BigDecimal is passed as plain text, so 1E+3 is set as "1000" rather than in exponent
			// form.
			if (field != null && field instanceof BigDecimal) {
				try{
					BigDecimal bigdecim= (BigDecimal) field;
					fieldContainer.setValue(i, bigdecim.toPlainString());
					}catch(Exception e){Log.log(1, 102, e.getMessage());}
			}
      else
				fieldContainer.setValue(i, field);
			break;
		
		// Values of the wrong Java type for structure or table are silently skipped.
		case JCoMetaData.TYPE_STRUCTURE:			
			if (field instanceof IData)
				setStructure(
						(IData) field, 
						(JCoStructure)fieldContainer.getStructure(i));
			break;

		case JCoMetaData.TYPE_TABLE:
			if (field instanceof Table) {
				setTable((Table) field, fieldContainer.getTable(i));
			} else if (field instanceof IData[]) {
				setTable((IData[]) field, (JCoTable) fieldContainer.getTable(i));
			} else if (field instanceof String[]) {
				JCoTable jcoTable = (JCoTable)fieldContainer.getTable(i);
				JCoRecordMetaData tableMD = jcoTable.getRecordMetaData();
				// A single column with an empty name marks a plain list table, the only shape the
				// array setters accept.
				if (jcoTable.getFieldCount() == 1 && tableMD.getName(0).length() == 0) {
					setArray((String[])field, (JCoTable)jcoTable); 
				}	
			} else if (field instanceof Table[]) {
				JCoTable jcoTable = (JCoTable)fieldContainer.getTable(i);
				JCoRecordMetaData tableMD = jcoTable.getRecordMetaData();
				if (jcoTable.getFieldCount() == 1 && tableMD.getName(0).length() == 0) {
					setArray((Table[])field, jcoTable);
				}	
			} else if (field instanceof IData[][]) {
				JCoTable jcoTable = (JCoTable)fieldContainer.getTable(i);
				JCoRecordMetaData tableMD = jcoTable.getRecordMetaData();
				if (jcoTable.getFieldCount() == 1 && tableMD.getName(0).length() == 0) {
					setArray((IData[][])field, jcoTable);
				}					
			}
			break;
	}		
}


/**
 * @param fieldContainer JCoRecord with the field to convert to a String
 * @param i index of the field in fieldContainer
 * @return String value of the field
 */
public static final String getFieldAsString(JCoRecord fieldContainer, int i) {
	JCoMetaData fieldMD = fieldContainer.getMetaData();
	int jcoType = fieldMD.getType(i);
	try {

		if (4 == jcoType) {
			int javaType = SAPAdapterUtil.getJavaWrapperType(jcoType);

			if (javaType == -1 
				&& SAPAdapterUtil.simpleJavaTypeEncoding()) {

				byte[] data = (byte[]) fieldContainer.getValue(i);

				return new String(Base64.encode(data));
			}
		}
		return fieldContainer.getString(i);
	} catch (Throwable t) {
		int javaType = SAPAdapterUtil.getJavaWrapperType(jcoType);
		throw new SAPBasicException(106, WmSAPExceptionBundle.RFC_FIELD_VALUE_DATATYPE_ERROR, new String[] {
				fieldMD.getName(i), fieldContainer.getValue(i).toString(), JavaWrapperType.getNames()[javaType]});
	}	
}

/**
 * @param fieldContainer JCoRecord with fields to convert to Java Object
 * @param i index of the field in fieldContainer
 * @param fields Hashtable of selected fields by name in rfcTable (if null all fields are selected)
 * @return Java Object tranformated rfcTable as a Java object									
 */
public static final Object getField(JCoRecord fieldContainer, int i, Hashtable<String, Hashtable> fields) {
	Object value = null;
	JCoMetaData fieldMD = fieldContainer.getMetaData();
	int jcoType = fieldMD.getType(i);	
	
	switch (jcoType) {

		case JCoMetaData.TYPE_TABLE:{
			JCoTable jcoTable = (JCoTable)fieldContainer.getTable(i);
			JCoRecordMetaData tableMD = jcoTable.getRecordMetaData();
			if (jcoTable.getFieldCount() == 1 && tableMD.getName(0).length() == 0) {
				value = getArray(jcoTable, fields);
			} else {
				value = getTable(jcoTable, fields);
			}
			break;
		}
		case JCoMetaData.TYPE_STRUCTURE:
			value = getStructure((JCoStructure)fieldContainer.getStructure(i), fields);				
			break;

		default:
			int javaType = SAPAdapterUtil.getJavaWrapperType(jcoType);
			if (javaType == -1) {
				if (4 == jcoType && SAPAdapterUtil.simpleJavaTypeEncoding()) {
					byte[] data = (byte[])fieldContainer.getValue(i);
					return new String(Base64.encode(data));
				} else {	
					return fieldContainer.getString(i);
				}
			} else {
				try {			
					// Convert value to use in webMethods environment
					// if field is binary return byte ref
					switch(javaType) {
						case 4:
							// Values are trimmed before parsing because the JCo string can carry
							// surrounding blanks; unparseable text raises SAPBasicException.
							return new Double(Double.parseDouble(fieldContainer.getString(i).trim()));
						case 6:
							return new Integer(Integer.parseInt(fieldContainer.getString(i).trim()));
						case 10:
							return fieldContainer.getByteArray(i);
						default:
							return fieldContainer.getString(i);
					}		
				} catch (Throwable t) {
					throw new SAPBasicException(106, WmSAPExceptionBundle.RFC_FIELD_VALUE_DATATYPE_ERROR, new String[] {
							fieldMD.getName(i), fieldContainer.getValue(i).toString(), JavaWrapperType.getNames()[javaType]});
				}	
			}
	}
	
	return value;
}


// Display width of an input field of the given RFC type, -1 if it has no fixed width
final public static int getInputWidth( JCoMetaData md, JCoRepository repository, int i) {
  int rfcType = md.getType(i);
  switch ( rfcType ){    
  case 0:
  case 6: return SAPAdapterUtil.getFieldLength(md, repository, i);
  case 1: return 10;
  case 2: return 2*SAPAdapterUtil.getFieldLength(md, repository, i)+1;
  case 3: return 8;  
  case 4: return 2*SAPAdapterUtil.getFieldLength(md, repository, i);
  case 5:
  case 16:
  case 29:
  case 30:
  case 98: return -1;
  case 7: return 22;
  case 8: return 11;
  case 9: return 6;
  case 10: return 3;
  case 23: return 23;
  case 24: return 42;
  }
  // Types not listed fall back to the raw field length.
  return SAPAdapterUtil.getFieldLength(md, repository, i);	 
}
}
