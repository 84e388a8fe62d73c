package com.wm.adapter.sap.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Table;
import com.wm.util.Values;

import java.util.StringTokenizer;

/**
 * Thin wrapper over an IDataCursor with typed, key-based getters; the by-key methods move the
 * shared cursor position as a side effect.
 */
public final class IDataPipelineCursor 
{

	// ----------------------------------------------------------------------------------------------------
	// Fields
	// ----------------------------------------------------------------------------------------------------

	/**
	 * the data cursor
	 */
	private IDataCursor idc;

	// ----------------------------------------------------------------------------------------------------
	// constructor
	// ----------------------------------------------------------------------------------------------------

	private IDataPipelineCursor() {}

	public IDataPipelineCursor(IDataCursor idc) {
		this.idc = idc;
	}

	public void setNewCursor(IDataCursor _idc) {
		idc = _idc;
	}

	
	// ----------------------------------------------------------------------------------------------------
	// wrapper methods for insertAfter, getKey, getValue, insertAfter, delete, next ...
	// ----------------------------------------------------------------------------------------------------

	public String getKey() {
		return idc.getKey();
	}

	public Object getValue() {
		return idc.getValue();
	}

	public void setValue(Object value) {
		idc.setValue(value);
	}

	public boolean delete() {
		return idc.delete();
	}

	public boolean delete(String key) {
		// The cursor is moved to the first entry with this key before deleting; false means no
		// such key.
		if(idc.first(key))
			return idc.delete();
		return false;
	}

	public void insertAfter(String key, Object value) {
		idc.insertAfter(key, value);
	}

	public void insertAfter(String key, int value) {
		idc.insertAfter(key, Integer.toString(value));
	}

	public void insertAfter(String key, long value) {
		idc.insertAfter(key, Long.toString(value));
	}

	public final boolean next() {
		return idc.next();
	}

	public boolean previous() {
		return idc.previous();
	}

	public boolean previous(String key) {
		return idc.previous(key);
	}

	public boolean first() {
		return idc.first();
	}

	public boolean first(String key) {
		return idc.first(key);
	}

	public boolean last() {
		return idc.last();
	}

	public void destroy() {
	}


	// ----------------------------------------------------------------------------------------------------
	// convenience methods, AVOID THEM !!! 
	// ----------------------------------------------------------------------------------------------------

	/**
	 * NO ! AVOID
	 *
	 * get a value by name
	 */
	public Object get(String key) {
		if(idc.first(key))
			return idc.getValue();
		return null;
	}

	/**
	 * NO ! AVOID
	 *
	 * copy all values from the specified IData onto the current
	 * context overwriting any existing values
	 */
	public void copyFrom(IData srcData) {
		if(srcData==null)
			return;

		IDataCursor srcCursor = srcData.getCursor();
		// The target already has entries: existing keys are overwritten in place and only the keys
		// not yet present are appended at the end.
		if(idc.first()) {
			IData tmpData = IDataFactory.create();
			IDataCursor tmpCursor = tmpData.getCursor();
			// The source is copied into a scratch IData so matched keys can be removed as they are
			// consumed.
			for(boolean loop=srcCursor.first();loop;loop=srcCursor.next()) {
				tmpCursor.insertAfter(srcCursor.getKey(), srcCursor.getValue());
			}
			for(boolean loop=idc.first();loop;loop=idc.next()) {
				// Only the first entry of each key in the source is used; a duplicate key in the
				// target receives that value only once, since the match is deleted.
				if(tmpCursor.first(idc.getKey())) {
					idc.setValue(tmpCursor.getValue());
					tmpCursor.delete();
				}
			} 
			// Position at the end so the remaining keys are appended after the existing ones.
			idc.last(); 
			for(boolean loop=tmpCursor.first();loop;loop=tmpCursor.next()) {
				idc.insertAfter(tmpCursor.getKey(), tmpCursor.getValue());
			}

		} else {
			for(boolean loop=srcCursor.first();loop;loop=srcCursor.next()) {
				idc.insertAfter(srcCursor.getKey(), srcCursor.getValue());
			}
		}
		srcCursor.destroy();
	}

	/**
	 * NO ! AVOID
	 *
	 * remove a key if it exists and return its value
	 */
	public Object remove(String key) {
		Object res = null;
		if(idc.first(key)) {
			res = idc.getValue();
			idc.delete();
		}
		return res;
	}

	/**
	 * NO ! AVOID
	 *
	 * rename a key safely, that is, when the destination
	 * key already exists, it will be delete first !
	 */
	public void renameKey(String oldKey, String newKey) {
		if(newKey==null)
			return;
		if(newKey.equals(oldKey)) 
			return;
		if(!idc.first(oldKey))
			return;
		// A cloned cursor deletes the existing newKey entry without moving idc off oldKey.
		IDataCursor idc2 = idc.getCursorClone(); 
		if(idc2.first(newKey))
			idc2.delete();
		idc.setKey(newKey);
		idc2.destroy();
	}

	public void renameKey(String newKey) {
		if(newKey==null)
			return;
		if(newKey.equals(idc.getKey())) 
			return;
		// Renames whatever entry idc currently points at; the clone removes a clashing entry
		// without moving idc.
		IDataCursor idc2 = idc.getCursorClone(); 
		if(idc2.first(newKey))
			idc2.delete();
		idc.setKey(newKey);
		idc2.destroy();
	}

	/**
	 * NO ! AVOID
	 *
	 * put a value by name, if the key is there,
	 * set its value, if it is not there, add it 
	 */
	public void put(String key, Object value) {
		if(idc.first(key)) {
			idc.setValue(value); 
		} else {
			// New keys are appended at the end rather than at the current position.
			idc.last();
			idc.insertAfter(key, value); 
		}
	}

	/**
	 * NO ! AVOID
	 *
	 * put a string value by name, if the key is there,
	 * set its value, if it is not there, add it 
	 */
	public void put(String key, int value) {
		put(key, Integer.toString(value));
	}

	/**
	 * NO ! AVOID
	 *
	 * put a string value by name, if the key is there,
	 * set its value, if it is not there, add it 
	 */
	public void put(String key, long value) {
		put(key, Long.toString(value));
	}

	/**
	 * NO ! AVOID
	 *
	 * put a string value by name, if the key is there,
	 * set its value, if it is not there, add it 
	 */
	public void put(String key, boolean value) {
		// Stored as the string "true" or "false", which getBoolean reads back.
		put(key, value ? "true" : "false");
	}

	public Values getValues() {
		Object o = idc.getValue();
		if(o instanceof Values) 
			return (Values)o;
		if(o instanceof IData) 
			return Values.use((IData)o);
		return null;
	}

	public Values getValues(String key) {
		if(idc.first(key))
			return getValues();
		return null;
	}

	public Values[] getValuesArray() {
		Object o = idc.getValue();
		if(o instanceof Values[]) 
			return (Values[])o;
		if(o instanceof IData[]) {
			IData[] idataArray = (IData[])o;
			Values[] ret = new Values[idataArray.length];
			for(int i=0;i<idataArray.length;i++)
				ret[i] = Values.use(idataArray[i]);
			return ret;
		}
		if(o instanceof Table)
			return ((Table)o).getValues(); 
		return null;
	}

	public Values[] getValuesArray(String key) {
		if(idc.first(key))
			return getValuesArray();
		return null;
	}

	public IData getIData() {
		Object o = idc.getValue();
		if(o instanceof Values) 
			return ((Values)o).getIData();
		if(o instanceof IData) 
			return (IData)o;
		return null;
	}

	public IData getIData(String key) {
		if(idc.first(key))
			return getIData();
		return null;
	}

	public IData[] getIDataArray() {
		Object o = idc.getValue();
		if(o instanceof IData[]) 
			return (IData[])o;
		// A Table is returned as the rows it exposes through getValues().
		if(o instanceof Table)
			return ((Table)o).getValues(); 
		return null;
	}

	public IData[] getIDataArray(String key) {
		if(idc.first(key))
			return getIDataArray();
		return null;
	}

	public String getString() {
		Object o = idc.getValue();
		if(o==null)
			return null;
		if(o instanceof String)
			return (String)o;
		return o.toString();
	}

	/**
	 * NO ! AVOID
	 *
	 * get a string value by name
	 */
	public String getString(String key) {
		if(idc.first(key))
			return getString();
		return null;
	}

	/**
	 * NO ! AVOID
	 *
	 * get the current value as a trimmed string
	 */
	public String getTrimmedString() {
		String s = getString();
		return s==null?s:s.trim();
	}

	/**
	 * NO ! AVOID
	 *
	 * get a trimmed string value by name
	 */
	public String getTrimmedString(String key) {
		if(idc.first(key))
			return getTrimmedString();
		return null;
	}

	/**
	 * NO ! AVOID
	 *
	 * get the current value as a trimmed string, null if empty
	 */
	public String getNonEmptyString() {
		String s = getTrimmedString();
		if(s!=null && s.length()==0)
			s=null;
		return s;
	}

	/**
	 * NO ! AVOID
	 *
	 * get a trimmed string value by name, null if empty
	 */
	public String getNonEmptyString(String key) {
		if(idc.first(key))
			return getNonEmptyString();
		return null;
	}

	public String[] getStringArray() {
		Object o = idc.getValue();
		if(o==null)
			return null;
		if(o instanceof String[])
			return (String[])o;
		return null;
	}

	/**
	 * NO ! AVOID
	 *
	 * get a string array value by name
	 */
	public String[] getStringArray(String key) {
		if(idc.first(key))
			return getStringArray();
		return null;
	}

	public String[][] getStringTable() {
		Object o = idc.getValue();
		if(o==null)
			return (String[][])null;
		if(o instanceof String[][]) {
			return (String[][])o;
		}
		return (String[][])null;
	}

	public String[][] getStringTable(String key) {
		if(idc.first(key))
			return getStringTable();
		return (String[][])null;
	}

	public int getInt(int def) {
		Object o = idc.getValue();
		if(o==null)
			return def;
		if(o instanceof Integer)
			return ((Integer)o).intValue();
		try {
			// Non-Integer values are parsed from their text; unparsable text, including
			// surrounding spaces, falls back to def.
			return Integer.parseInt(o.toString());
		} catch(Exception e) {
			return def;
		}
	}

	/**
	 * NO ! AVOID
	 *
	 * get an int value by name
	 */
	public int getInt(String key, int def) {
		// The by-key getters return def both when the key is missing and when its value is not a
		// valid number.
		if(idc.first(key))
			return getInt(def);
		return def;
	}

	/**
	 * NO ! AVOID
	 *
	 * get the current value as an int, -1 if not available
	 */
	public int getInt() {
		// -1 doubles as "not available", so a stored -1 cannot be told apart from a missing value.
		return getInt(-1);
	}

	/**
	 * NO ! AVOID
	 *
	 * get an int value by name, -1 if not available
	 */
	public int getInt(String key) {
		if(idc.first(key))
			return getInt(-1);
		return -1;
	}

	public int getIntTrimmed(int def) {
		Object o = idc.getValue();
		if(o==null)
			return def;
		if(o instanceof Integer)
			return ((Integer)o).intValue();
		try {
			// Unlike getInt, surrounding whitespace is removed before parsing, so " 42 " gives 42.
			return Integer.parseInt(o.toString().trim());
		} catch(Exception e) {
			return def;
		}
	}

	/**
	 * NO ! AVOID
	 *
	 * get an int value by name, ignoring surrounding whitespace
	 */
	public int getIntTrimmed(String key, int def) {
		if(idc.first(key))
			return getIntTrimmed(def);
		return def;
	}

	public long getLong(long def) {
		Object o = idc.getValue();
		if(o==null)
			return def;
		if(o instanceof Long)
			return ((Long)o).longValue();
		try {
			return Long.parseLong(o.toString());
		} catch(Exception e) {
			return def;
		}
	}

	/**
	 * NO ! AVOID
	 *
	 * get a long value by name
	 */
	public long getLong(String key, long def) {
		if(idc.first(key))
			return getLong(def);
		return def;
	}

	/**
	 * NO ! AVOID
	 *
	 * get the current value as a long, -1 if not available
	 */
	public long getLong() {
		return getLong(-1);
	}

	/**
	 * NO ! AVOID
	 *
	 * get a long value by name, -1 if not available
	 */
	public long getLong(String key) {
		if(idc.first(key))
			return getLong(-1);
		return -1;
	}

	public boolean getBoolean() {
		Object o = idc.getValue();
		if(o==null)
			return false;
		if(o instanceof Boolean)
			return ((Boolean)o).booleanValue();
		if(o instanceof String) {
			// "yes" in any case counts as true, as does "true" in any case; every other string is
			// false.
			if("yes".equalsIgnoreCase((String)o))
				return true;
			return new Boolean((String)o).booleanValue();
		}
		return false;
	}

	/**
	 * NO ! AVOID
	 *
	 * get a boolean value by name
	 */
	public boolean getBoolean(String key) {
		if(idc.first(key))
			return getBoolean();
		return false;
	}

	/**
	 * NO ! AVOID
	 *
	 * get an arbirary object by a '/' separated path,
	 * path elements may carry an array index like "name[2]"
	 */
	public Object getNode(String name) {
		if(name==null || name.length()==0)
			return null;

		StringTokenizer st = new StringTokenizer(name, "/");
		IDataCursor nextCursor = idc;
		Object next = null;
		while(st.hasMoreTokens())
		{
			int index = - 1;
			String t = st.nextToken();
			int iPos,iePos;
			// An index is recognized only when '[' is not the first char, e.g. "items[2]" reads
			// element 2 of items; a missing ']' or non-numeric index throws.
			if((iPos=t.indexOf('[')) > 0) {
				iePos = t.indexOf(']', iPos);
				index = Integer.parseInt(t.substring(iPos+1,iePos));
				t = t.substring(0,iPos);
			}
			if(nextCursor.first(t))
			{
				next = nextCursor.getValue();
				// Without an index an array value is not descended into and is returned as the
				// result.
				if((next instanceof Object[]) && (index >= 0)) {
					next = ((Object[])next)[index];
				}
				if(next instanceof IData) {
					// On the first step idc, the wrapper's own cursor, is kept; later steps
					// destroy the cursor made for the previous level.
					if(nextCursor != idc)
						nextCursor.destroy();
					nextCursor = ((IData)next).getCursor();
				} else {
					// A non-IData value ends the walk early and is returned even if path segments
					// remain.
					return next;
				}
			} else 
				return null;
		}
		return next;
	}
}
