/*
 * Gives each thread its own SimpleDateFormat for a single pattern, so threads never share one
 * instance. Each instance uses English and strict parsing.
 */
package com.wm.adapter.sap.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 *  Thread specific, non-lenient SimpleDateFormat creator.
 */
public class LocalDateFormat extends ThreadLocal<SimpleDateFormat> {
	
	static final long serialVersionUID = -200707260001L;

	private String _pattern;

	public LocalDateFormat(String pattern) {
		super();
		_pattern = pattern;
	}

    @Override
	protected SimpleDateFormat initialValue() {

		SimpleDateFormat sdf = new SimpleDateFormat(_pattern, Locale.ENGLISH);
		// Strict mode makes out-of-range fields, such as month 13, fail to parse instead of
		// rolling over.
		sdf.setLenient(false);
		return sdf;
	}
	
}
