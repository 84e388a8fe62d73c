package com.wm.adapter.sap.bapi;

/**
 * The <code>WrongTypeKindException</code> signals a wrong field type
 * in a repository object.
 */
public class WrongTypeKindException extends Exception {

	/**
	 * Signals a field type in a repository object that does not match what the caller expected.
	 */
	public WrongTypeKindException () {
		super();
	}

	/**
	 *  it will take a descriptional string to be displayed on the proper instance error level
	 */
	public WrongTypeKindException (String s) {
		super(s);
	}
}
