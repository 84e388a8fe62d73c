package com.wm.adapter.sap.monitor;

/**
 * One top-list slot: rank, measured value, name and the referenced monitor object.
 */
class TopStruct {
	/**
	 * rank number. The highest value determines the highest rank, i.e. in a
	 * filled list the highest rank has the number of the top requests
	 * <p>
	 * 
	 * in a non filled list the first free entry has that number of top requests
	 * incremented by one; all positions with bigger rank aren't filled yet.
	 * <p>
	 * 
	 * <code>0</code> shows free positions.
	 */
	protected int rank;

	/**
	 * measurement value, e.g. time, where the top request lists can result from
	 * by another value like data.
	 */
	protected long value;

	/**
	 * resource or task name of the element stored in the top list.
	 */
	protected String objName;

	/**
	 * Contains the reference to the appropriate transaction monitor or
	 * appropriate request monitor object.
	 */
	protected Object obj;

	protected TopStruct() {
		super();
	}
}
