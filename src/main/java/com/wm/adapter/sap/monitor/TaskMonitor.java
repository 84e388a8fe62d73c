package com.wm.adapter.sap.monitor;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class that implements the monitoring interface on task base. This is the main
 * class for the monitoring implementation.
 * 
 */
public class TaskMonitor implements IMonitor {
	/**
	 * Contains <i> true </i> after first call occurred.
	 */
	private static boolean firstCallDone = false;

	/**
	 * This is the main structure that builds the monitoring tree body, which
	 * has to be builded up always on the current thread. The Thread object is
	 * used as key.
	 */
	private static Hashtable threadInfo = new Hashtable<Thread, ApplThreadMonitor>(
			MonitorConfig.initThreadNum);

	/**
	 * This monitor is a dummy implementation for the IMonitor class. It is used
	 * when monitoring is switched off.
	 */
	private static DefaultMonitor dummyMonitor = new DefaultMonitor();

	/**
	 * Status of the current task. Basically the following states are to be
	 * distinguished:
	 * <ul>
	 * <li>0: task initial, but not started (at least no components allocated)</li>
	 * <li>1: task started with at least one component started</li>
	 * <li>2: task ended by caller (and components are therefore written to
	 * taskMonitor object of applThreadMonitor)</li>
	 * <li>3: task overtaken into main structure</li>
	 * <li>4: task freed</li>
	 * </ul>
	 */
	protected int status;

	/**
	 * Reference to the monitor object of the request instance.
	 */
	private RequestMonitor reqMonitor;

	/**
	 * Reference to parent task. Always if this object is running as a
	 * subordinated task in a request.
	 */
	private TaskMonitor parentTaskMonitor;

	/**
	 * Name of the corresponding request.
	 */
	private String reqNameLocal;

	/**
	 * Status of the appropriate component. Basically the following states are
	 * to be distinguished:
	 * <ul>
	 * <li>0: task ended with everything ok</li>
	 * <li>1: there are components that were not ended by the caller</li>
	 * <li>2: The maximum number of components as defined in MaxReqCompLow was
	 * exceeded.</li>
	 * <li>3: The maximum number of components as defined in MaxReqCompHigh was
	 * exceeded.</li>
	 * </ul>
	 */
	private int taskEndStatus;

	/**
	 * Number of components in this request up to now, including nested
	 * subordinate components.
	 */
	private int compCount;

	/**
	 * Reference of first entry in chain of components.
	 */
	private CompSingleMonitor firstCompElem;

	/**
	 * Reference to last entry in chain of components.
	 */
	private CompSingleMonitor lastCompElem;

	/**
	 * Reference to currently active component. This component concerns entries
	 * in chain of components.
	 */
	private CompSingleMonitor currCompElem;

	/**
	 * Last created main component.
	 */
	private CompSingleMonitor lastMainComp;

	/**
	 * Reference to appropriate ApplThreadMonitor object.
	 */
	private ApplThreadMonitor applThread;

	/**
	 * Private constructor that must be called using GetRequestMonitor().
	 * 
	 * @param userName
	 *            - Name of user that started the request
	 * @param requestName
	 *            - Request name
	 * @param myThreadParam
	 *            - Current Thread object
	 * @param applThreadParam
	 *            - Reference to the belonging ApplThreadMonitor object
	 */
	private TaskMonitor(String userName, String requestName, Thread myThreadParam,
			ApplThreadMonitor applThreadParam) {
		// The first request on a thread creates its per-thread monitor and registers it under the
		// Thread as the key.
		if (applThreadParam == null) {
			applThread = new ApplThreadMonitor();
			threadInfo.put(myThreadParam, applThread);

			applThread.myThread = myThreadParam;
			applThread.threadName = myThreadParam.getName();
			applThread.firstTaskTS = System.currentTimeMillis();
		} else {
			applThread = applThreadParam;
			// check if there is already a non-ended task. I think normally
			// this is the result of an incorrect programmed or wrong data
			// writing by the data source
			if (applThread.myMonitor != null)
				switch (applThread.myMonitor.status) {
				case 1:
					// structure not contacted, there for ending task and
					// hand list over to main monitor structure
					TaskMonitor hlpMon = applThread.myMonitor;
					hlpMon.applThread.putCompElemList(hlpMon.firstCompElem);
					hlpMon.applThread.endRequest(System.currentTimeMillis());
					// This TaskMonitor object will be set free, and by some
					// getRequestMonitor() call, when this TaskMonitor object
					// already set free, from the condense thread
					hlpMon.status = 4;

				// The empty default also ends the fall-through from case 1.
				default:
				}
		}
		privStartRequest(userName, requestName);
	}

	/**
	 * Method to get the monitor object. If the monitoring isn't activated, then
	 * return <i> DefaultMonitor </i> implementation that absorbs all provided
	 * monitoring information.
	 * 
	 * @param userName
	 *            - Name of the user (Calling function or user ID) on behalf of
	 *            which the request is executed.
	 * 
	 * @param requestName
	 *            - Name of technical request i.e it is also the service name.
	 * @return The interface is implemented depending on current monitoring state
	 *         activated or deactivated:
	 *         <ul>
	 *         <li> monitor inactive
	 *         <li> monitor active
	 *         </ul>
	 */
	public static IMonitor getRequestMonitor(String userName, String requestName) {
		// check, if TaskMonitor was used for the first time
		if (!firstCallDone)
			setStartupProperties();

		if (MonitorConfig.monitorEnabled()) {
			Thread curThread = Thread.currentThread();
			// check, if there are already task results for this thread
			ApplThreadMonitor applThreadObj = (ApplThreadMonitor) threadInfo.get(curThread);

			// If the thread already has a running task, that same monitor is returned, so nested
			// callers share one request.
			if (applThreadObj == null || applThreadObj.myMonitor == null) {
				if (userName == null)
					userName = "nameNotDefined";
				if (requestName == null)
					requestName = "nameNotDefined";

				return new TaskMonitor(userName, requestName, curThread, applThreadObj);
			} else
				return (applThreadObj.myMonitor);
		}

		return (dummyMonitor);

	}

	/**
	 * Function to get the connected chain application servers. If the
	 * monitoring isn't activated, then <i> null </i> will be returned.
	 * 
	 * @return Reference in List for all Connection Monitor entries. May be
	 *         <i>null </i>.
	 */
	protected static ApplThreadMonitor getApplThreadList() {
		ApplThreadMonitor headAppl = null;
		ApplThreadMonitor newAppl = null;
		ApplThreadMonitor hlpAppl = null;

		if (!firstCallDone)
			setStartupProperties();

		if (!MonitorConfig.monitorEnabled())
			return null;

		if (threadInfo == null)
			return null;

		// Concerning the fact, that here a structure that was filled with a
		// parallel program is listed (and thereby the request monitors
		// continuously ending), this process cannot be used for a complete
		// book-keeping. In the most negative case a few mistakes in the
		// book-keeping can occur due to the possible changes.
		synchronized (threadInfo) {
			// Relinks all per-thread monitors through nextAppl into one chain. Every call rewrites
			// these links, so two callers at once overwrite each other.
			for (Enumeration en = threadInfo.elements(); en.hasMoreElements();) {
				newAppl = (ApplThreadMonitor) en.nextElement();
				if (headAppl == null) {
					headAppl = newAppl;
					hlpAppl = newAppl;
				} else {
					hlpAppl.nextAppl = newAppl;
					hlpAppl = newAppl;
				}
			}
			// Ends the chain at the last element; newAppl is non-null whenever headAppl is set.
			if (headAppl != null)
				newAppl.nextAppl = null;
		}
		return headAppl;
	}

	/**
	 * Method to clear an application thread. This is called when a task will be
	 * ended and maybe the thread will be deleted soon. This mainly involves the
	 * functionality to get rid of application thread structures, that might not
	 * be cleared.
	 * 
	 * @param oldThread
	 *            - Thread to be removed
	 */
	protected static void removeThread(Thread oldThread) {
		ApplThreadMonitor applThreadObj;
		TaskMonitor activeTask;

		applThreadObj = (ApplThreadMonitor) threadInfo.get(oldThread);

		// do all garbage collection only, when the pointer still exists, that
		// it can really get broken. At this moment another process might be
		// terminated, that will not find the pointer and will therefore also
		// not get broken.
		if (applThreadObj != null && applThreadObj.myMonitor != null) {
			// certainly it is quite improbable, but in the case, when the JVM
			// allows same thread IDs to be simultaneously used, for guaranty of
			// consistency the appropriate Thread-Monitor object will be
			// locked-up during all garbage-collection procedure.
			synchronized (oldThread) {
				// The monitor is read again inside the lock, because it may have been cleared
				// since the first check.
				activeTask = applThreadObj.myMonitor;
				if (activeTask != null) {
					// If a request record exists, freeing goes through it, which frees the task
					// once no top list refers to it.
					if (activeTask.reqMonitor != null) {
						activeTask.reqMonitor.freeRequest(1);
					} else
						activeTask.freeTask();

					applThreadObj.myMonitor = null;
				}

			}
		}

		// now, when the chain has been broken, also the appropriate Thread name
		// chain link can be removed normally.
		threadInfo.remove(oldThread);

	}

	/**
	 * Marks the first call as done; only one <i> synchronized </i> block will
	 * be used for this.
	 */
	private static synchronized void setStartupProperties() {
		if (!firstCallDone) {
			firstCallDone = true;
		}
		return;
	}

	/**
	 * 
	 * @param requestName
	 *            - name of the request whose monitoring is to be aborted
	 * 
	 */
	@Override
	public void endRequest(String requestName) {
		endRequest(requestName, -1);
		return;
	}

	/**
	 * Ends monitoring of the current request.
	 * 
	 * @param requestName
	 *            - Name of the request whose monitoring is to be aborted.
	 * @param dataLength
	 *            - Length of outgoing data to be associated with the request.
	 * 
	 */
	public void endRequest(String requestName, int dataLength) {
		boolean reqComplete;
		long currentTS;

		// check if task was active
		if (status != 1)
			return;

		if (requestName == null)
			return;

		// A name that does not match is ignored unless the component count has reached the lower
		// limit. At that point any name ends the request.
		if (reqNameLocal.compareTo(requestName) != 0
				&& compCount < MonitorConfig.initMaxReqCompLow)
			return;

		currentTS = System.currentTimeMillis();

		if (firstCompElem != null)
			reqComplete = firstCompElem.endRequest(dataLength, currentTS);
		else
			reqComplete = true;

		// Status 2 is set before the thread monitor and the request monitor are told, so other
		// calls on this task stop at the status check.
		status = 2;

		applThread.endRequest(currentTS);

		// if the process ended with enough components data will be gathered as
		// before
		if (compCount >= MonitorConfig.initMaxReqCompHigh)
			taskEndStatus = 3;
		else if (compCount >= MonitorConfig.initMaxReqCompLow)
			taskEndStatus = 2;
		else {
			// the request was ended but not all components were closed
			if (reqComplete == false)
				taskEndStatus = 1;
			else
				taskEndStatus = 0;
		}

		reqMonitor.endRequest(taskEndStatus, dataLength, compCount, currentTS);

		return;
	}

	/**
	 * Start the monitoring of a new component.
	 * 
	 * @param componentName
	 *            - Name of component for which to be monitoring is to be
	 *            started
	 */
	@Override
	public void startComponent(String componentName) {
		long currentTS;

		// This is done to make sure that object names are given
		if (componentName == null)
			componentName = "nameNotDefined";

		// is a current task available?
		if (status != 1)
			return;

		// Reaching the upper limit ends the request instead of adding a component; no new
		// component is recorded.
		if (compCount >= MonitorConfig.initMaxReqCompHigh)
			endRequest(reqNameLocal, -1);
		else {
			currentTS = System.currentTimeMillis();

			compCount++;
			currCompElem = applThread.getCompElem();

			currCompElem.pred = lastCompElem;
			currCompElem.succ = null;

			if (firstCompElem == null) {
				lastCompElem = firstCompElem = currCompElem;
			} else {
				lastCompElem.succ = currCompElem;
				lastCompElem = currCompElem;
			}

			// A return of 0 from startComponent marks a main component, which is linked into the
			// chain of main components.
			if (lastCompElem.startComponent(componentName, false, currentTS) == 0) {
				if (lastMainComp != null) {
					lastMainComp.nextMainComp = lastCompElem;
				}
				lastMainComp = lastCompElem;
			}

			applThread.startComponent(componentName, false, currentTS);
		}
	}

	/**
	 * Ends monitoring of a component.
	 * 
	 * @param componentName
	 *            - Name of component for which the monitoring has to be
	 *            complete.
	 */
	@Override
	public void endComponent(String componentName) {
		long currentTS;

		// Make sure that object names are given in any case
		if (componentName == null) {
			componentName = "nameNotDefined";
		}

		// is an current task available?
		if (status != 1)
			return;

		currentTS = System.currentTimeMillis();

		// endComponent returns the component that becomes current, or null on an error such as a
		// name that does not match.
		currCompElem = currCompElem.endComponent(componentName, currentTS);
		if (currCompElem != null && currCompElem.parentComp != null) {
			applThread.endComponent(currCompElem.parentComp.compName,
					currCompElem.parentComp.foreignComp, currCompElem.parentComp.startTS);
		} else {
			if (currCompElem == null) {
				// in case of errors, stay on activ component
				currCompElem = lastCompElem;
			} else
				applThread.endComponent("noComponentActive", false, currentTS);
		}

		return;
	}

	/**
	 * Method to activate the counter structures for all the components of this
	 * task. Additionally method for accumulation of data depending on status of
	 * end-request.
	 * 
	 * @return number of components of this task
	 */
	protected int updComponents() {
		int i;

		CompSingleMonitor compSingle = firstCompElem;
		// Walks exactly compCount links from the first element, so the chain must hold at least
		// compCount elements.
		for (i = 0; i < compCount; i++) {
			CompMonitor.updComponent(compSingle);
			compSingle = compSingle.succ;
		}

		status = 3;

		return (compCount);
	}

	/**
	 * Function for "forgetting" of a task and therefore part of the monitoring
	 * tree.
	 */
	protected void freeTask() {

		// only task needs to be removed from task monitor chain
		// used requestMonitor and task remover routines guaranty that no
		// referenced component, that was marked with this task, will be taken
		// over. because: if only the reference to this task monitor was stored,
		// then freeTask() could not at all be called, therefore there is no
		// change (from same kind of tasks).
		reqMonitor = null;
		parentTaskMonitor = null;
		// reduce only, if the coded structure was not removed until now.
		// During a crosswise running condense thread, a second call might
		// remove still referenced components from the coded structure. Because
		// a serialization over the taskMonitor (as below the referenced
		// applThread) structures will not work, because a serialization over a
		// task monitor would lock up the complete structure for any running
		// parallel thread in handler and a serialization over the applThread
		// structure would in the worst case cause two synchronizations (one at
		// the request monitor and one at the condense thread).
		if (applThread != null) {
			applThread.putCompElemList(firstCompElem);
			applThread = null;
		}

		status = 4;

		return;
	}

	/**
	 * Function for the return of data structures suitable for interface
	 * TaskOverview.
	 * 
	 * @return - Reference to array containing information of all components
	 *         within this task. May be <i> null </i>, in case, no components
	 *         have been recorded at all for this task.
	 */
	protected CompSingleOverview[] getCompOverview() {
		CompSingleOverview[] compOver = null;
		int i;

		if (compCount > 0) {
			compOver = new CompSingleOverview[compCount];
			// Moves currCompElem as a cursor, so after this call it points past the last element.
			currCompElem = firstCompElem;
			for (i = 0; i < compCount; i++) {
				compOver[i] = currCompElem.getCompOverview();
				currCompElem = currCompElem.succ;
			}
		} else
			compOver = null;

		return (compOver);
	}

	/**
	 * Methods for starting a request.
	 * 
	 * @param userName
	 *            - Name of user that started the request.
	 * @param requestName
	 *            - Name of request.
	 * 
	 */
	private void privStartRequest(String userName, String requestName) {
		long currentTS = System.currentTimeMillis();

		// complete the request data in the request monitor structure.
		reqNameLocal = requestName;

		status = 1;

		// start new request in the applThreadMonitor object, thereby (probably)
		// overtake an old request object message
		parentTaskMonitor = null;
		reqMonitor = new RequestMonitor(this, userName, requestName, currentTS);

		applThread.startRequest(this, userName, requestName, currentTS);
	}

	/**
	 * Clears all collected information.
	 */
	public static void clear() {
		// trash all the data, i.e all thread info are trusted here
		synchronized (threadInfo) {
			for (Enumeration<ApplThreadMonitor> en = threadInfo.elements(); en.hasMoreElements();) {
				ApplThreadMonitor mon = en.nextElement();
				TaskMonitor activeTask = mon.myMonitor;
				if (activeTask != null) {
					if (activeTask.reqMonitor != null) {
						activeTask.reqMonitor.freeRequest(1);
					} else
						activeTask.freeTask();
				}
				mon.clear();
			}
			// Monitors are freed before the map is cleared, then component and request statistics
			// are reset. firstCallDone is reset as well.
			threadInfo.clear();
		}

		firstCallDone = false;
		CompMonitor.clear();
		RequestMonitor.clear();
	}

}
