package com.wm.adapter.sap.monitor;

import java.io.Serializable;

/**
 * Interface that contains all data that relate to one single task.
 * 
 */
public class TaskOverview implements Serializable {

	/**
	 * Fixed serialization id, kept for serialized compatibility.
	 */
	private static final long serialVersionUID = -2411172491892737288L;

	/**
	 * Name of task.
	 */
	public String taskName;

	/**
	 * Complete status of task. Possible values are:
	 * <ul>
	 * <li>0: Everything successful</li>
	 * <li>1: Not all components closed</li>
	 * <li>2: The lower component limit was reached</li>
	 * <li>3: The upper component limit was reached</li>
	 * </ul>
	 */
	public int taskStatus;

	/**
	 * Time stamp of starting task.
	 */
	public long taskTS;

	/**
	 * Time from start till end of task in milli seconds.
	 */
	public long taskTime;

	/**
	 * Length of data handed over to the handler when finishing the task in
	 * bytes.
	 */
	public int taskOutData;

	/**
	 * This is an array with all components inside this task.
	 */
	public CompSingleOverview[] compOverview;

}
