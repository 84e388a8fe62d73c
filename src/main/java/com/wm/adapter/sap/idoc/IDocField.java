package com.wm.adapter.sap.idoc;

import com.sap.conn.jco.JCoMetaData;

/**
 * Converts a field value between its IDoc (flat) form and its XML form by the
 * JCo type of the field: dates are "YYYYMMDD" in IDocs and "YYYY-MM-DD" in XML,
 * times "HHMMSS" and "HH:MM:SS". Other types and other lengths are kept as they are.
 */
public final class IDocField
{
	private IDocField()
	{
	}

	public static String toIDOC(int type, String value)
	{
		// Null passes through unchanged.
		if (value == null)
			return null;
		// "2024-05-06" becomes "20240506"; a date of any other length is kept as it is.
		if (type == JCoMetaData.TYPE_DATE && value.length() == 10)
			return value.substring(0, 4) + value.substring(5, 7) + value.substring(8);
		// "12:30:45" becomes "123045".
		if (type == JCoMetaData.TYPE_TIME && value.length() == 8)
			return value.substring(0, 2) + value.substring(3, 5) + value.substring(6);
		return value;
	}

	public static String toXML(int type, String value)
	{
		if (value == null)
			return null;
		// "20240506" becomes "2024-05-06".
		if (type == JCoMetaData.TYPE_DATE && value.length() == 8)
			return value.substring(0, 4) + '-' + value.substring(4, 6) + '-' + value.substring(6);
		if (type == JCoMetaData.TYPE_TIME && value.length() == 6)
			return value.substring(0, 2) + ':' + value.substring(2, 4) + ':' + value.substring(4);
		return value;
	}
}
