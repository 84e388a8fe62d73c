package com.wm.adapter.sap.idoc;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocRecord;
import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.jco.util.Codecs;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.FastStringBuffer;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.LocalDateFormat;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements a thin interface to wrap an IData so that it can be used with the SAP IDoc Toolkit.
 */
public class IDataRecord implements IDocRecord {
	private static final long serialVersionUID = 1000L;

	/**
	 * RFC date format.
	 */
	protected static final LocalDateFormat dateRFC = new LocalDateFormat("yyyyMMdd");

	/**
	 * Date format as specified in ISO.
	 */
	protected static final LocalDateFormat dateISO = new LocalDateFormat("yyyy-MM-dd");

	/**
	 * RFC time format.
	 */
	protected static final LocalDateFormat timeRFC = new LocalDateFormat("HHmmss");

	/**
	 * Time format as specified in ISO.
	 */
	protected static final LocalDateFormat timeISO = new LocalDateFormat("HH:mm:ss");

	/**
	 * Char array filled up with '0' characters.
	 */
	protected static final char[] ZERO_CHARARRAY = { '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0' };

	// ====================================================================================================
	// Data members
	// ====================================================================================================

	/**
	 * The IData accessed by this record.
	 */
	protected IData recordData;

	/**
	 * The name of the IData.
	 */
	protected String recordName;

	// ====================================================================================================
	// Construction
	// ====================================================================================================

	/**
	 * Creates IDataRecord with empty IData.
	 */
	public IDataRecord() {
		this("", null);
	}

	/**
	 * Creates IDataRecord with empty IData and the given name.
	 * 
	 * @param name
	 */
	public IDataRecord(String name) {
		this(name, null);
	}

	/**
	 * Creates IDataRecord with given IData and name.
	 * 
	 * @param name
	 * @param record
	 */
	public IDataRecord(String name, IData record) {
		recordName = name;

		// A null record gets a fresh IData, so recordData is never null after construction.
		if (record == null) {
			recordData = SAPAdapterUtil.createIData();
		} else if (record instanceof Values) {
			recordData = ((Values) record).getIData();
		} else {
			// Any other IData is used as given, so changes made through this record show up in the
			// caller's IData.
			recordData = record;
		}
	}

	// ====================================================================================================
	// Basic interface methods
	// ====================================================================================================

	/**
	 * Checks field value. Not implemented.
	 */
	public void checkFieldValue(int index) throws UnsupportedOperationException {
		// Field checks are not supported. The enable and disable methods below do nothing, and the
		// is-enabled methods always report false.
		throw new UnsupportedOperationException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_OPERATION_NOT_SUPPORTED, "com.wm.adapter.sap.idoc.IDataRecord#checkFieldValue(int)"));
	}

	/**
	 * Check all field values. Not implemented.
	 */
	public void checkFieldValues() throws UnsupportedOperationException {
		throw new UnsupportedOperationException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_OPERATION_NOT_SUPPORTED, "com.wm.adapter.sap.idoc.IDataRecord#checkFieldValues()"));
	}

	/**
	 * Disables field value checks.
	 */
	public void disableFieldValueChecking() {
		// No operation.
	}

	/**
	 * Enables field value checks.
	 */
	public void enableFieldValueChecking() {
		// No operation.
	}

	/**
	 * Returns enabled status of field value checks. Always false.
	 */
	public boolean isFieldValueCheckingEnabled() {
		return false;
	}

	/**
	 * Disables field value datatype checks.
	 */
	public void disableFieldDatatypeChecking() {
		// No operation.
	}

	/**
	 * Enables field value datatype checks.
	 */
	public void enableFieldDatatypeChecking() {
		// No operation.
	}

	/**
	 * Returns enabled status of field value datatype checks. Always false.
	 */
	public boolean isFieldDatatypeCheckingEnabled() {
		return false;
	}

	/**
	 * Obtains the value of a field as BigDecimal given its index.
	 * 
	 * @param index
	 * @return field value.
	 */
	public BigDecimal getBigDecimal(int index) throws IDocConversionException {
		IDataPipelineCursor ipc = new IDataPipelineCursor(seekIndex(index));
		String fieldValue = ipc.getString();

		try {
			// Any parse failure, including a null or empty value, is reported as a conversion
			// error for this index.
			BigDecimal value = new BigDecimal(fieldValue);
			return value;
		} catch (Exception e) {
			throw createConversionException(index, "java.math.BigDecimal");
		}
	}

	/**
	 * Obtains the value of a field as BigDecimal given its name.
	 * 
	 * @param fieldName
	 * @return field value.
	 */
	public BigDecimal getBigDecimal(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
		IDataPipelineCursor ipc = new IDataPipelineCursor(recordData.getCursor());

		// first(fieldName) stops at the first entry with this key. A missing key is reported as
		// field-not-found, not as a conversion error.
		if (ipc.first(fieldName)) {
			String fieldValue = ipc.getString();
			try {
				BigDecimal value = new BigDecimal(fieldValue);
				return value;
			} catch (Exception _e) {
				throw createConversionException(fieldName, "java.math.BigDecimal");
			}
		} else {
			throw createFieldNotFoundException(fieldName);
		}
	}

	/**
	 * Obtains the value of a field as BigInteger given its index.
	 * 
	 * @param index
	 * @return field value.
	 */
	public BigInteger getBigInteger(int index) throws IDocConversionException {
		IDataPipelineCursor ipc = new IDataPipelineCursor(seekIndex(index));
		String fieldValue = ipc.getString();

		try {
			BigInteger value = new BigInteger(fieldValue);
			return value;
		} catch (Exception _e) {
			throw createConversionException(index, "java.math.BigInteger");
		}
	}

	/**
	 * Obtains the value of a field as BigInteger given its name.
	 * 
	 * @param fieldName
	 * @return field value.
	 */
	public BigInteger getBigInteger(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
		IDataPipelineCursor ipc = new IDataPipelineCursor(recordData.getCursor());

		if (ipc.first(fieldName)) {
			String fieldValue = ipc.getString();
			try {
				BigInteger value = new BigInteger(fieldValue);
				return value;
			} catch (Exception _e) {
				throw createConversionException(fieldName, "java.math.BigInteger");
			}
		} else {
			throw createFieldNotFoundException(fieldName);
		}
	}

	/**
	 * Obtains the value of a field as an Array of bytes.
	 * 
	 * @param index
	 *            the field index.
	 * @return field value.
	 */
	public byte[] getByteArray(int index) throws IDocConversionException {
		IDataPipelineCursor ipc = new IDataPipelineCursor(seekIndex(index));
		String fieldValue = ipc.getString();

		try {
			// Byte fields are stored as hex text. A value that is not valid hex becomes a
			// conversion error.
			byte[] value = Codecs.Hex.decode(fieldValue);
			return value;
		} catch (Exception e) {
			throw createConversionException(index, "byte[]");
		}
	}

	/**
	 * Obtains the value of a field as an Array of bytes.
	 * 
	 * @param fieldName
	 * @return field value.
	 */
	public byte[] getByteArray(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
		IDataPipelineCursor ipc = new IDataPipelineCursor(recordData.getCursor());

		if (ipc.first(fieldName)) {
			String fieldValue = ipc.getString();
			try {
				byte[] value = Codecs.Hex.decode(fieldValue);
				return value;
			} catch (Exception _e) {
				throw createConversionException(fieldName, "byte[]");
			}
		} else {
			throw createFieldNotFoundException(fieldName);
		}
	}

	/**
	 * Obtains the value of a field as a char given the fieldName.
	 * 
	 * @param fieldName
	 * @return field value.
	 */
	public char getChar(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
		IDataPipelineCursor ipc = new IDataPipelineCursor(recordData.getCursor());

		if (ipc.first(fieldName)) {
			String fieldValue = ipc.getString();
			char value;

			// An empty or null value reads as a blank char. Two or more characters are a
			// conversion error, never truncated.
			if (fieldValue == null || fieldValue.length() == 0) {
				value = ' ';
			} else if (fieldValue.length() != 1) {
				throw createConversionException(fieldName, "char");
			} else {
				value = fieldValue.charAt(0);
			}

			return value;
		} else {
			throw createFieldNotFoundException(fieldName);
		}
	}

	/**
	 * Obtains the value of a field as a char given the index.
	 * 
	 * @param index
	 *            index of the field.
	 * @return field value.
	 */
	public char getChar(int index) throws IDocConversionException {
		IDataPipelineCursor ipc = new IDataPipelineCursor(seekIndex(index));
		String fieldValue = ipc.getString();
		char value;

		// Same rule as getChar(String): empty or null gives ' ', and more than one character is a
		// conversion error.
		if (fieldValue == null || fieldValue.length() == 0) {
			value = ' ';
		} else if (fieldValue.length() != 1) {
			throw createConversionException(index, "char");
		} else {
			value = fieldValue.charAt(0);
		}

		return value;
	}

	/**
	 * Obtains the value of a field as a Date given its index.
	 * 
	 * @param index
	 * @return field value.
	 */
	public Date getDate(int index) throws IDocConversionException {
		IDataPipelineCursor ipc = new IDataPipelineCursor(seekIndex(index));
		String fieldValue = ipc.getString();

		// An empty value or an all-zero date in either format means "no date" and returns null
		// rather than a parse error.
		if ((fieldValue == null) || (fieldValue.length() == 0) || fieldValue.equals("00000000") || fieldValue.equals("0000-00-00")) {
			return null;
		}

		// An all-nines date in either format becomes the last day of year 9999, so it parses as a
		// real date, not a conversion error.
		if (fieldValue.equals("99999999") || fieldValue.equals("9999-99-99")) {
			fieldValue = "99991231";
		}

		// RFC form is tried first and the ISO form only if it fails, so "20240131" and
		// "2024-01-31" both parse. Anything else ends in a conversion error.
		try {
			Date date = dateRFC.get().parse(fieldValue);
			return date;
		} catch (Exception _e) {
			try {
				// Fall back to the ISO format.
				return dateISO.get().parse(fieldValue);
			} catch (Exception e) {
				throw createConversionException(index, "java.util.Date");
			}
		}
	}

	/**
	 * Obtains the value of a field as a Date given its name.
	 * 
	 * @param fieldName
	 * @return field value.
	 */
	public Date getDate(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
		IDataPipelineCursor ipc = new IDataPipelineCursor(recordData.getCursor());

		if (ipc.first(fieldName)) {
			String fieldValue = ipc.getString();

			// Same rules as getDate(int): empty or all-zero gives null, all-nines becomes
			// 99991231, and the ISO form is the fallback.
			if ((fieldValue == null) || (fieldValue.length() == 0) || fieldValue.equals("00000000") || fieldValue.equals("0000-00-00")) {
				return null;
			}

			if (fieldValue.equals("99999999") || fieldValue.equals("9999-99-99")) {
				fieldValue = "99991231";
			}

			try {
				Date date = dateRFC.get().parse(fieldValue);
				return date;
			} catch (Exception _e) {
				try {
					// Fall back to the ISO format.
					return dateISO.get().parse(fieldValue);
				} catch (Exception e) {
					throw createConversionException(fieldName, "java.util.Date");
				}
			}
		} else {
			throw createFieldNotFoundException(fieldName);
		}
	}

	/**
	 * Obtains the value of a field as a double given its index.
	 * 
	 * @param index
	 * @return field value.
	 */
	public double getDouble(int index) throws IDocConversionException {
		IDataPipelineCursor ipc = new IDataPipelineCursor(seekIndex(index));
		String fieldValue = ipc.getString();

		try {
			// Double.parseDouble also accepts forms such as "1e3", "NaN" and "Infinity", so these
			// pass without a conversion error.
			double value = Double.parseDouble(fieldValue);
			return value;
		} catch (Exception _e) {
			throw createConversionException(index, "double");
		}
	}

	/**
	 * Obtains the value of a field as a double given its name.
	 * 
	 * @param fieldName
	 * @return field value.
	 */
	public double getDouble(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
		IDataPipelineCursor ipc = new IDataPipelineCursor(recordData.getCursor());

		if (ipc.first(fieldName)) {
			String fieldValue = ipc.getString();
			try {
				double value = Double.parseDouble(fieldValue);
				return value;
			} catch (Exception _e) {
				throw createConversionException(fieldName, "double");
			}
		} else {
			throw createFieldNotFoundException(fieldName);
		}
	}

	/**
	 * Obtains the value of a field as a int given its index.
	 * 
	 * @param index
	 * @return field value.
	 */
	public int getInt(int index) throws IDocConversionException {
		IDataPipelineCursor ipc = new IDataPipelineCursor(seekIndex(index));
		String fieldValue = ipc.getString();

		try {
			// Values outside int range fail to parse and are reported as a conversion error, not
			// truncated.
			int value = Integer.parseInt(fieldValue);
			return value;
		} catch (Exception _e) {
			throw createConversionException(index, "int");
		}
	}

	/**
	 * Obtains the value of a field as a int given its name.
	 * 
	 * @param fieldName
	 * @return field value.
	 */
	public int getInt(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
		IDataPipelineCursor ipc = new IDataPipelineCursor(recordData.getCursor());

		if (ipc.first(fieldName)) {
			String fieldValue = ipc.getString();
			try {
				int value = Integer.parseInt(fieldValue);
				return value;
			} catch (Exception _e) {
				throw createConversionException(fieldName, "int");
			}
		} else {
			throw createFieldNotFoundException(fieldName);
		}
	}

	/**
	 * Obtains the value of a field as a long given its index.
	 * 
	 * @param index
	 * @return field value.
	 */
	public long getLong(int index) throws IDocConversionException {
		IDataPipelineCursor ipc = new IDataPipelineCursor(seekIndex(index));
		String fieldValue = ipc.getString();

		try {
			long value = Long.parseLong(fieldValue);
			return value;
		} catch (Exception _e) {
			throw createConversionException(index, "long");
		}
	}

	/**
	 * Obtains the value of a field as a long given its name.
	 * 
	 * @param fieldName
	 * @return field value.
	 */
	public long getLong(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
		IDataPipelineCursor ipc = new IDataPipelineCursor(recordData.getCursor());

		if (ipc.first(fieldName)) {
			String fieldValue = ipc.getString();
			try {
				long value = Long.parseLong(fieldValue);
				return value;
			} catch (Exception _e) {
				throw createConversionException(fieldName, "long");
			}
		} else {
			throw createFieldNotFoundException(fieldName);
		}
	}

	/**
	 * Obtains the name of the field given its index.
	 * 
	 * @param index
	 * @return field name.
	 */
	public String getName(int index) {
		IDataCursor idc = seekIndex(index);
		return idc.getKey();
	}

	/**
	 * Obtains the name of the current record.
	 * 
	 * @return record name.
	 */
	public String getName() {
		return recordName;
	}

	/**
	 * Obtains the number of fields of the current record.
	 * 
	 * @return number of fields.
	 */
	public int getNumFields() {
		// Counts every entry, duplicate keys included.
		return IDataUtil.size(recordData.getCursor());
	}

	/**
	 * Returns a IDocRecordMetaData instance describing the structure of this record. Not implemented.
	 */
	@Override
	public IDocRecordMetaData getRecordMetaData() {
		// Callers get no metadata and must handle null.
		return null;
	}

	/**
	 * Obtains the value of a field as a short given its name.
	 * 
	 * @param fieldName
	 * @return field value.
	 */
	public short getShort(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
		IDataPipelineCursor ipc = new IDataPipelineCursor(recordData.getCursor());

		if (ipc.first(fieldName)) {
			String fieldValue = ipc.getString();
			try {
				// Values outside the short range, for example "40000", are reported as a
				// conversion error.
				short value = Short.parseShort(fieldValue);
				return value;
			} catch (Exception _e) {
				throw createConversionException(fieldName, "short");
			}
		} else {
			throw createFieldNotFoundException(fieldName);
		}
	}

	/**
	 * Obtains the value of a field as a short given its index.
	 * 
	 * @param index
	 * @return field value.
	 */
	public short getShort(int index) throws IDocConversionException {
		IDataPipelineCursor ipc = new IDataPipelineCursor(seekIndex(index));
		String fieldValue = ipc.getString();

		try {
			short value = Short.parseShort(fieldValue);
			return value;
		} catch (Exception _e) {
			throw createConversionException(index, "short");
		}
	}

	/**
	 * Obtains the value of a field as a String given its index.
	 * 
	 * @param index
	 * @return field value.
	 */
	public String getString(int index) {
		IDataCursor idc = seekIndex(index);
		Object fieldValue = idc.getValue();

		if (fieldValue == null) {
			return null;
		}

		return fieldValue.toString();
	}

	/**
	 * Obtains the value of a field as a String given its name.
	 * 
	 * @param fieldName
	 * @return field value.
	 */
	public String getString(String fieldName) throws IDocFieldNotFoundException {
		IDataCursor idc = recordData.getCursor();
		Object fieldValue = null;

		// Unlike the other by-name getters, a missing field returns null here and does not throw
		// IDocFieldNotFoundException.
		if (!idc.first(fieldName)) {
			return null;
		}

		fieldValue = idc.getValue();

		if (fieldValue == null) {
			return null;
		}

		return fieldValue.toString();
	}

	/**
	 * Obtains the value of a field as a Date given its index.
	 * 
	 * @param index
	 * @return field value.
	 */
	public Date getTime(int index) throws IDocConversionException {
		IDataPipelineCursor ipc = new IDataPipelineCursor(seekIndex(index));
		String fieldValue = ipc.getString();

		// An empty value or midnight written as all zeros returns null, so a real 00:00:00 cannot
		// be told apart from "no time".
		if ((fieldValue == null) || (fieldValue.length() == 0) || fieldValue.equals("000000") || fieldValue.equals("00:00:00")) {
			return null;
		}

		// 24:00:00 is not a valid clock time for the parser, so it is clamped to 23:59:59 in RFC
		// form before parsing.
		if (fieldValue.equals("240000") || fieldValue.equals("24:00:00")) {
			fieldValue = "235959";
		}

		try {
			Date value = timeRFC.get().parse(fieldValue);
			return value;
		} catch (Exception _e) {
			try {
				// Fall back to the ISO format.
				return timeISO.get().parse(fieldValue);
			} catch (Exception e) {
				throw createConversionException(index, "java.util.Date");
			}
		}
	}

	/**
	 * Obtains the value of a field as a Date given its name.
	 * 
	 * @param fieldName
	 * @return field value.
	 */
	public Date getTime(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
		IDataPipelineCursor ipc = new IDataPipelineCursor(recordData.getCursor());

		if (ipc.first(fieldName)) {
			String fieldValue = ipc.getString();

			// Same rules as getTime(int): empty or zero gives null, 24:00:00 becomes 235959, and
			// the ISO form is the fallback.
			if ((fieldValue == null) || (fieldValue.length() == 0) || fieldValue.equals("000000") || fieldValue.equals("00:00:00")) {
				return null;
			}

			if (fieldValue.equals("240000") || fieldValue.equals("24:00:00")) {
				fieldValue = "235959";
			}

			try {
				Date value = timeRFC.get().parse(fieldValue);
				return value;
			} catch (Exception _e) {
				try {
					// Fall back to the ISO format.
					return timeISO.get().parse(fieldValue);
				} catch (Exception e) {
					throw createConversionException(fieldName, "java.util.Date");
				}
			}
		} else {
			throw createFieldNotFoundException(fieldName);
		}
	}

	/**
	 * Obtains the object of a field given its index.
	 * 
	 * @param index
	 * @return field value object.
	 */
	public Object getValue(int index) {
		IDataCursor idc = seekIndex(index);
		return idc.getValue();
	}

	/**
	 * Obtains the object of a field given its name.
	 * 
	 * @param fieldName
	 * @return field value object.
	 */
	public Object getValue(String fieldName) throws IDocFieldNotFoundException, IDocConversionException {
		IDataCursor idc = recordData.getCursor();
		Object recordValue = null;

		if (idc.first(fieldName)) {
			recordValue = idc.getValue();
			return recordValue;
		} else {
			throw createFieldNotFoundException(fieldName);
		}
	}

	/**
	 * Obtains the index of a field given its name.
	 * 
	 * @param fieldName
	 * @return field index.
	 */
	public int indexOf(String fieldName) throws IDocFieldNotFoundException {
		IDataCursor idc = recordData.getCursor();
		int index = 0;
		boolean moreElements = idc.first();

		while (moreElements) {
			// Returns the first match, so with duplicate keys the later entries are never found by
			// name. Fields are counted from 0 in cursor order.
			if (idc.getKey().equals(fieldName)) {
				return index;
			}

			moreElements = idc.next();
			index++;
		}

		// Reached only after every key was compared, so the cost grows with the number of fields.
		throw createFieldNotFoundException(fieldName);
	}

	/**
	 * Sets the value of a field given its index.
	 * 
	 * @param index
	 * @param value
	 */
	public void setValue(int index, byte[] value) {
		IDataCursor idc = seekIndex(index);
		// Bytes are written as hex text, the same form getByteArray decodes.
		idc.setValue(Codecs.Hex.encode(value));
	}

	/**
	 * Sets the value of a field given its index.
	 * 
	 * @param index
	 * @param value
	 */
	public void setValue(int index, char value) {
		IDataCursor idc = seekIndex(index);
		idc.setValue(new String(new char[] { value }));
	}

	/**
	 * Sets the value of a field given its index.
	 * 
	 * @param index
	 * @param value
	 */
	public void setValue(int index, double value) {
		IDataCursor idc = seekIndex(index);
		idc.setValue(Double.toString(value));
	}

	/**
	 * Sets the value of a field given its index.
	 * 
	 * @param index
	 * @param value
	 */
	public void setValue(int index, int value) {
		IDataCursor idc = seekIndex(index);
		idc.setValue(Integer.toString(value));
	}

	/**
	 * Sets the value of a field given its index.
	 * 
	 * @param index
	 * @param value
	 */
	public void setValue(int index, long value) {
		IDataCursor idc = seekIndex(index);
		idc.setValue(Long.toString(value));
	}

	/**
	 * Sets the value of a field given its index.
	 * 
	 * @param index
	 * @param value
	 */
	public void setValue(int index, Object value) {
		IDataCursor idc = seekIndex(index);
		// Null is written as an empty string, so the field stays present and the value stored is
		// always a String.
		idc.setValue(value == null ? "" : value.toString());
	}

	/**
	 * Sets the value of a field given its index.
	 * 
	 * @param index
	 * @param value
	 */
	public void setValue(int index, short value) {
		IDataCursor idc = seekIndex(index);
		idc.setValue(Short.toString(value));
	}

	/**
	 * Sets the value of a field given its index.
	 * 
	 * @param index
	 * @param value
	 */
	public void setValue(int index, String value) {
		IDataCursor idc = seekIndex(index);
		// Null becomes "", which getDate and getTime later read as null and getChar reads as ' '.
		idc.setValue(value == null ? "" : value);
	}

	/**
	 * Sets the value of a field given its name.
	 * 
	 * @param fieldName
	 * @param value
	 */
	public void setValue(String fieldName, byte[] value) {
		IDataPipelineCursor ipc = new IDataPipelineCursor(recordData.getCursor());
		ipc.put(fieldName, Codecs.Hex.encode(value));
	}

	/**
	 * Sets the value of a field given its name.
	 * 
	 * @param fieldName
	 * @param value
	 */
	public void setValue(String fieldName, char value) {
		IDataPipelineCursor ipc = new IDataPipelineCursor(recordData.getCursor());
		ipc.put(fieldName, new String(new char[] { value }));
	}

	/**
	 * Sets the value of a field given its name.
	 * 
	 * @param fieldName
	 * @param value
	 */
	public void setValue(String fieldName, double value) {
		IDataPipelineCursor ipc = new IDataPipelineCursor(recordData.getCursor());
		ipc.put(fieldName, Double.toString(value));
	}

	/**
	 * Sets the value of a field given its name.
	 * 
	 * @param fieldName
	 * @param value
	 */
	public void setValue(String fieldName, int value) {
		IDataPipelineCursor ipc = new IDataPipelineCursor(recordData.getCursor());
		ipc.put(fieldName, Integer.toString(value));
	}

	/**
	 * Sets the value of a field given its name.
	 * 
	 * @param fieldName
	 * @param value
	 */
	public void setValue(String fieldName, long value) {
		IDataPipelineCursor ipc = new IDataPipelineCursor(recordData.getCursor());
		ipc.put(fieldName, Long.toString(value));
	}

	/**
	 * Sets the value of a field given its name.
	 * 
	 * @param fieldName
	 * @param value
	 */
	public void setValue(String fieldName, Object value) {
		IDataPipelineCursor ipc = new IDataPipelineCursor(recordData.getCursor());
		// Null is written as "". Everything else is stored through toString(), so the original
		// type is not kept.
		ipc.put(fieldName, value == null ? "" : value.toString());
	}

	/**
	 * Sets the value of a field given its name.
	 * 
	 * @param fieldName
	 * @param value
	 */
	public void setValue(String fieldName, short value) {
		IDataPipelineCursor ipc = new IDataPipelineCursor(recordData.getCursor());
		ipc.put(fieldName, Short.toString(value));
	}

	/**
	 * Sets the value of a field given its name.
	 * 
	 * @param fieldName
	 * @param value
	 */
	public void setValue(String fieldName, String value) {
		IDataPipelineCursor ipc = new IDataPipelineCursor(recordData.getCursor());
		// Null is written as "" so the key is still put and counted by getNumFields.
		ipc.put(fieldName, value == null ? "" : value);
	}

	/**
	 * The setField overloads only forward to the matching setValue, so they follow the same null
	 * and hex rules.
	 */
	public void setField(int index, byte[] value) {
		setValue(index, value);
	}

	public void setField(int index, char value) {
		setValue(index, value);
	}

	public void setField(int index, double value) {
		setValue(index, value);
	}

	public void setField(int index, int value) {
		setValue(index, value);
	}

	public void setField(int index, long value) {
		setValue(index, value);
	}

	public void setField(int index, Object value) {
		setValue(index, value);
	}

	public void setField(int index, short value) {
		setValue(index, value);
	}

	public void setField(int index, String value) {
		setValue(index, value);
	}

	public void setField(String fieldName, byte[] value) {
		setValue(fieldName, value);
	}

	public void setField(String fieldName, char value) {
		setValue(fieldName, value);
	}

	public void setField(String fieldName, double value) {
		setValue(fieldName, value);
	}

	public void setField(String fieldName, int value) {
		setValue(fieldName, value);
	}

	public void setField(String fieldName, long value) {
		setValue(fieldName, value);
	}

	public void setField(String fieldName, Object value) {
		setValue(fieldName, value);
	}

	public void setField(String fieldName, short value) {
		setValue(fieldName, value);
	}

	public void setField(String fieldName, String value) {
		setValue(fieldName, value);
	}

	/**
	 * Sets the name of the record.
	 * 
	 * @param name
	 */
	public void setName(String name) {
		recordName = name;
	}

	/**
	 * Returns string representation of the IData.
	 */
	@Override
	public String toString() {
		FastStringBuffer buffer = new FastStringBuffer(1024);
		buffer.append(">>>>");

		IDataCursor idc = recordData.getCursor();
		boolean moreElements = idc.first();

		while (moreElements) {
			// A null value prints as "null". Entries keep cursor order, and each one ends with ",
			// ".
			buffer.append(idc.getKey()).append('=').append(idc.getValue() == null ? null : idc.getValue().toString()).append(", ");
			moreElements = idc.next();
		}

		buffer.append("<<<<");
		return buffer.toString();
	}

	/**
	 * Not implemented. Always returns an empty array.
	 */
	public String[][] toFieldNameStringValuePairs(String[][] nameValuePairs, boolean withoutEmptyValues, AtomicInteger returnedPairs) {
		// The arguments are ignored, and returnedPairs is never updated.
		return new String[0][];
	}

	// ====================================================================================================
	// Private methods
	// ====================================================================================================

	/**
	 * Creates IDocFieldNotFoundException using the given arguments.
	 * 
	 * @param fieldName
	 *            the name of the field.
	 */
	private final IDocFieldNotFoundException createFieldNotFoundException(String fieldName) {
		// The "" + concatenation turns a null field name into the text "null" in the message.
		String message = com.wm.adapter.sap.util.Error.getErrorMessage(108, WmSAPExceptionBundle.IDOCS_FIELD_NOT_FOUND, "" + fieldName, recordName);
		return new IDocFieldNotFoundException(this, fieldName, message);
	}

	/**
	 * Creates IDocConversionException using the given arguments.
	 * 
	 * @param fieldName
	 *            the name of the field.
	 * @param fieldType
	 *            the type of the field.
	 */
	private final IDocConversionException createConversionException(String fieldName, String fieldType) {
		String message = com.wm.adapter.sap.util.Error.getErrorMessage(108, WmSAPExceptionBundle.IDOCS_FIELD_CONVERSION_ERROR_NAME, "" + fieldName, recordName, fieldType);
		return new IDocConversionException(this, fieldName, message);
	}

	/**
	 * Creates IDocConversionException using the given arguments.
	 * 
	 * @param fieldIndex
	 *            the index of the field.
	 * @param fieldType
	 *            the type of the field.
	 */
	private final IDocConversionException createConversionException(int fieldIndex, String fieldType) {
		String message = com.wm.adapter.sap.util.Error.getErrorMessage(108, WmSAPExceptionBundle.IDOCS_FIELD_CONVERSION_ERROR_INDEX, "" + fieldIndex, recordName, fieldType);
		// With no field name to report, the exception names the field as "fieldIndex #" plus the
		// index, for example "fieldIndex #3".
		return new IDocConversionException(this, "fieldIndex #" + fieldIndex, message);
	}

	/**
	 * Returns a cursor positioned at the field with the given index.
	 */
	private IDataCursor seekIndex(int index) {
		// Negative indexes are rejected before any cursor is made.
		if (index < 0) {
			throw new IndexOutOfBoundsException(com.wm.adapter.sap.util.Error.getErrorMessage(108, WmSAPExceptionBundle.IDOCS_FIELD_INDEX_LESS_THAN_ZERO));
		}

		IDataCursor idc = recordData.getCursor();

		// A new cursor stands before the first field, so index+1 steps reach the field. If the record
		// has fewer fields, this fails with IndexOutOfBoundsException and never returns a cursor.
		for (int i = 0; i <= index; i++) {
			if (!idc.next()) {
				throw new IndexOutOfBoundsException(com.wm.adapter.sap.util.Error.getErrorMessage(108, WmSAPExceptionBundle.IDOCS_FIELD_INDEX_GREATER_THAN_NUM_FIELDS));
			}
		}

		return idc;
	}

}
