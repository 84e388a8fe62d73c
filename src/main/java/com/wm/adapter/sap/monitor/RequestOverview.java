package com.wm.adapter.sap.monitor;

import java.io.Serializable;

/**
 * Interface that contains all data that relate to one single request.
 * 
 */
public class RequestOverview implements Serializable {

	/**
	 * Fixed serialization id; changing a field layout without keeping it compatible breaks
	 * deserialization of stored overviews.
	 */
	private static final long serialVersionUID = -5976856917022473426L;

	/**
	 * Name of the user who executed the request.
	 */
	public String userName;

	/**
	 * Name of request.
	 */
	public String reqName;

	/**
	 * Complete status of this request. Possible values are:
	 * <ul>
	 * <li>0: Everything successful</li>
	 * <li>1: Not all components closed</li>
	 * <li>2: The lower component limit was reached</li>
	 * <li>3: The upper component limit was reached</li>
	 * </ul>
	 * 
	 */
	public int reqStatus;

	/**
	 * Time stamp of starting request.
	 */
	public long reqTS;

	/**
	 * Time from start till end of request in milli seconds.
	 */
	public long reqTime;

	/**
	 * Length of data handed over to the handler when finishing the request in
	 * bytes.
	 */
	public int reqOutData;

	/**
	 * Number of components in this request.
	 */
	public int reqComp;

	/**
	 * Name of slowest component.
	 */
	public String compNetTimeName;

	/**
	 * Net time of slowest component in milli seconds.
	 */
	public long compNetTime;

	/**
	 * Name of component with largest outbound data.
	 */
	public String compOutDataName;

	/**
	 * Length of largest outbound data in bytes.
	 */
	public long compOutData;

	/**
	 * This is an array with all tasks inside this request.
	 */
	public TaskOverview[] taskOverview;

}
