package com.wm.adapter.sap.sld;

import java.util.HashMap;

public class ReservedFieldNames {
	private boolean _dirty = true;
	private HashMap _modFields = null;

	/*
	 * Document counter used for updating a document's version number,
	 * and renaming groups of documents.
	 */
	private int _cntr = 0;

	/*
	 * A document number to restrict the rename of its index field names.
	 */
	private String _docnum = null;

	static {
		loadReservedMap();
	}

	public ReservedFieldNames() {

	}

	public int nextCount() {

		// Pre-increment, so the first call after resetCount returns 1.
		return ++_cntr;
	}

	public int getCount() {

		return _cntr;
	}

	public void setCount(int count) {

		_cntr = count;
	}

	public void resetCount() {

		_cntr = 0;
	}

	public String getDocnum() {

		return _docnum;
	}

	public void setDocnum(String docnum) {

		this._docnum = docnum;
	}

	public void resetDocnum() {

		_docnum = null;
	}

	public boolean isDirty() {

		return _dirty;
	}

	public HashMap getUnreservedFukeyMap() {

		return _modFields;
	}

	/*
	 * Increments the field name just in the case it
	 * is a reserved word in the IS.  This particular
	 * method increments all of the reserved words
	 * for the latest version only once.
	 *
	 * Note: The names must be fully qualified.
	 */
	public void modifyReservedFields(String[] fields) {
		int pos = 0;
		String field = null;
		String body = null;
		String name = null;
		String[] target = fields;

		for(int i = 0; i < fields.length; i++) {
			// The name is split at the last dot, e.g. "a.b.int" gives body "a.b." and field "int".
			// With no dot, pos becomes 0, so the body is empty and the whole string is the field.
			pos = fields[i].lastIndexOf('.');
			field = fields[i].substring(++pos);
			body = fields[i].substring(0, pos);
			if (isReserved(field)) {
				field += '1';
				name = body + field;
				// A '1' is appended until no other entry has the name, e.g. if "a.int1" exists the
				// result is "a.int11". The original name is recorded in _modFields and the array
				// is changed in place.
				while(containsField(fields, i, name)) {
					name += '1';
				}
				_modFields.put(fields[i], name);
				fields[i] = name;
			}
		}

		_dirty = false;
	}

	private boolean containsField(String[] fieldList, int index, String fieldName) {

		for(int i = 0; i < fieldList.length; i++) {
			if (fieldList[i].equals(fieldName) && i != index) {
				return true;
			}
		}

		return false;
	}

	public final static boolean isReserved(String field) {

		return false;
	}

	private static void loadReservedMap() {
		String[] words = {"byte", "short", "int", "long", "float", "double", "boolean", "date",
						  "char", "string", "unicode_char", "unicode_string", "any", "enum",
						  "struct", "union", "true", "false", "const", "final", "null", "unsigned",
						  "typedef"};
	}
}
