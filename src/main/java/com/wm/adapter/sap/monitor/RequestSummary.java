package com.wm.adapter.sap.monitor;

import java.io.Serializable;

/**
 * Interface that contains aggregated data about all components of a request.
 * 
 */
public class RequestSummary implements Serializable {

	/**
	 * Fixed serialization id, kept for serialized compatibility.
	 */
	private static final long serialVersionUID = 2495879079184672692L;

	/**
	 * Begin of all observations of the request.
	 */
	public long reqFirstTS;

	/**
	 * Number of observed requests.
	 */
	public long reqAccNr;

	/**
	 * Accumulated Request time for observed requests in milli seconds.
	 */
	public long reqAccTime;

	/**
	 * Average request time for observed requests in milli seconds.
	 */
	public long reqAvgTime;

	/**
	 * Average values of executed requests per second.
	 */
	public long reqPerSec;

	/**
	 * Number of requests that have outbound data.
	 */
	public long reqAccOutDataFilled;

	/**
	 * Accumulated outbound Data to the handler.
	 */
	public long reqAccOutData;

	/**
	 * Average data length for observed requests for outbound data.
	 */
	public long reqAvgOutData;

	/**
	 * Number of requests which are finished successfully.
	 */
	public long reqAccStatusOk;

	/**
	 * Number of requests which are finished but not all components were closed.
	 */
	public long reqAccStatusCompNotClosed;

	/**
	 * Number of requests which are finished but there were too many components.
	 */
	public long reqAccStatusEndForced;

	/**
	 * Accumulated number of all components in all observed requests.
	 */
	public long reqAccComp;

	/**
	 * Average number of components in observed requests.
	 */
	public long reqAvgComp;

}
