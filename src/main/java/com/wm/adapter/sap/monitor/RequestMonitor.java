package com.wm.adapter.sap.monitor;

/**
 * Per-request monitor record. Static fields hold the totals and top lists shared by all requests;
 * instance fields hold one finished request. Finished records are chained through nextReqMonitor
 * into a ready list.
 */
class RequestMonitor {
	private static TopList topReqTime;

	private static TopList topReqOutData;

	private static RequestMonitor headReadyRequestList;

	private static RequestMonitor tailReadyRequestList;

	private static long reqFirstTS;

	private static long reqAccNr;

	private static long reqAccStatusOk;

	private static long reqAccStatusCompNotClosed;

	private static long reqAccStatusEndForced;

	private static long reqAccComp;

	private static long reqAccTime;

	private static long reqAccInDataFilled;

	private static long reqAccOutDataFilled;

	private static long reqAccInData;

	private static long reqAccOutData;

	private static long lastCondenseThreadCallTS;

	protected RequestMonitor nextReqMonitor;

	private boolean active;

	/**
	 * The task that owns this request; freeRequest releases it once no top list refers to this
	 * record any more.
	 */
	private TaskMonitor mainTask;

	private String userName;

	private String reqName;

	private int reqStatus;

	private int reqComp;

	private long reqTS;

	private long reqTime;

	private int reqOutData;

	/**
	 * Number of top-list slots that refer to this record; each slot that gets replaced calls
	 * freeRequest(1).
	 */
	private int topListNr;

	/**
	 * Constructor of RequestMonitor.
	 * 
	 * @param taskParam
	 *            - Reference to the task that starts this request
	 * @param userParam
	 *            - Name of user that started the request
	 * @param reqParam
	 *            - Request name
	 * @param currentTS
	 *            - Current time stamp
	 */
	protected RequestMonitor(TaskMonitor taskParam, String userParam, String reqParam, long currentTS) {

		userName = userParam;
		reqName = reqParam;

		mainTask = taskParam;
		reqTS = currentTS;
		active = true;
	}

	/**
	 * Clear all user entries.
	 */
	protected static void clear() {
		// Each top list is set to null while holding its own monitor, so a caller already inside a
		// synchronized block on that list keeps a valid object until it leaves.
		if (topReqTime != null) {
			synchronized (topReqTime) {
				// In synchronize topReqTime is explicitly take for synchronize
				topReqTime = null;
			}
		}

		if (topReqOutData != null) {
			synchronized (topReqOutData) {
				// In synchronize topReqTime is explicitly take for synchronize
				topReqOutData = null;
			}
		}

		// The ready list and the totals are reset without any lock.
		headReadyRequestList = null;
		tailReadyRequestList = null;

		reqFirstTS = 0;
		reqAccNr = 0;
		reqAccStatusOk = 0;
		reqAccStatusCompNotClosed = 0;
		reqAccStatusEndForced = 0;
		reqAccComp = 0;
		reqAccTime = 0;
		reqAccInDataFilled = 0;
		reqAccOutDataFilled = 0;
		reqAccInData = 0;
		reqAccOutData = 0;
		lastCondenseThreadCallTS = 0;
	}

	/**
	 * Returns an overview of all requests running on the adapter This overview
	 * is aggregated over all requests executed on this adapter.
	 * 
	 * @return information about all requests running on this adapter
	 * 
	 */
	protected static RequestSummary getSummaryOfRequests() {
		RequestSummary reqSum = new RequestSummary();
		long currentTS;
		long nrOfSeconds;

		currentTS = System.currentTimeMillis();

		reqSum.reqAccStatusCompNotClosed = reqAccStatusCompNotClosed;

		reqSum.reqAccStatusEndForced = reqAccStatusEndForced;

		reqSum.reqAccNr = reqAccNr;

		reqSum.reqFirstTS = reqFirstTS;

		reqSum.reqAccOutDataFilled = reqAccOutDataFilled;
		// For time calculation it's necessary to have access to all data of
		// this entry
		reqSum.reqAccTime = reqAccTime;

		reqSum.reqAccOutData = reqAccOutData;

		// Derived data
		reqSum.reqAccStatusOk = reqSum.reqAccNr - reqSum.reqAccStatusCompNotClosed
				- reqSum.reqAccStatusEndForced;

		// Averages use integer division and are only computed when at least one request was
		// counted, so they never divide by zero. For example reqAccTime 1050 over 4 requests gives
		// 262.
		if (reqSum.reqAccNr > 0) {
			reqSum.reqAccComp = reqAccComp;
			reqSum.reqAvgTime = reqSum.reqAccTime / reqSum.reqAccNr;
			reqSum.reqAvgComp = reqSum.reqAccComp / reqSum.reqAccNr;
		} else {
			reqSum.reqAvgTime = 0;
			reqSum.reqAvgComp = 0;
		}
		// Whole seconds since the first counted request, truncated; within the first second the
		// rate stays 0. If reqFirstTS is still 0, the span runs from the epoch.
		nrOfSeconds = (currentTS - reqFirstTS) / 1000;
		if (nrOfSeconds > 0) {
			reqSum.reqPerSec = reqSum.reqAccNr / nrOfSeconds;
		} else {
			reqSum.reqPerSec = 0;
		}

		// Average output counts only requests with data greater than 0. For example 3 filled
		// requests with 900 bytes in total give 300.
		if (reqSum.reqAccOutDataFilled > 0) {
			reqSum.reqAvgOutData = reqSum.reqAccOutData / reqSum.reqAccOutDataFilled;
		} else {
			reqSum.reqAvgOutData = 0;
		}

		return reqSum;
	}

	/**
	 * Returns information about top running transactions. There are several
	 * modes through which you can select the top transactions:
	 * <p>
	 * <code>0</code> - Selects the top transactions regarding execution time
	 * <p>
	 * 
	 * @param retOverview
	 *            - if <code>0</code>, nothing is returned.
	 * 
	 * 
	 * @param criterion
	 *            - Criterion to rate the top running transactions. Possible
	 *            values: <br>
	 *            <code>0</code> - The rating for the top transactions is based
	 *            on execution time <br>
	 *            <code>2</code> - The rating for the top transactions is based
	 *            in hand over data length.
	 * 
	 * @param namePattern
	 *            - The name (or filter mask) of the request who's information
	 *            are requested.
	 *            <p>
	 *            <i>null</i> or <i>"*"</i> - Request name filter not
	 *            active <br>
	 *            <i>"obj*"</i> - Filter activated to check string "obj" whether
	 *            it's located on position 0 of the request name.
	 * @param maxResults
	 *            - Max. number of returned top requests.
	 *            <p>
	 *            NOTE: The [retOverview], [namePattern] and [maxResults]
	 *            parameters are used for setting an appropriate upper
	 *            restriction of the request in the case of lots of identically
	 *            named (or stored) requests.
	 * @return RequestOverview array of size <i>Results</i>. The contents of
	 *         array are ordered with the highest entry in the first array
	 *         element.
	 * 
	 */
	protected static RequestOverview[] getTopRequests(int retOverview, int criterion, String namePattern, int maxResults) {
		RequestOverview[] returnOverview = null;
		Object[] retRequestList;

		// A null result means no overview: retOverview is 0, maxResults is below 1, no top list
		// exists yet, or the criterion is neither 0 nor 2.
		if (retOverview == 0 || maxResults < 1)
			return null;

		if (criterion == 0) {
			if (topReqTime == null)
				return null;
			// Searching and building the overview both happen under the list lock, because
			// searchElems reuses a shared result buffer inside the list.
			synchronized (topReqTime) {
				retRequestList = topReqTime.searchElems(namePattern, maxResults);
				returnOverview = buildRequestOverview(retRequestList);
			}
		} else if (criterion == 2) {
			if (topReqOutData == null)
				return null;
			synchronized (topReqOutData) {
				retRequestList = topReqOutData.searchElems(namePattern, maxResults);
				returnOverview = buildRequestOverview(retRequestList);
			}
		}
		return returnOverview;
	}

	/**
	 * Start the condense thread. It is started during a call of <i>
	 * endRequest </i>, if more than <i> MonitorConfig.initCondenseStart </i>
	 * has passed since the last call and no condense thread is active.
	 * 
	 * @param currentTS
	 *            - Current time stamp
	 */
	protected static void startCondenseThread(long currentTS) {

		Thread condThread;
		CondenseThread condThreadRunner;

		// Throttles attempts: one check every initCondenseStart milliseconds at most. The
		// timestamp is updated even when a condense thread is already running.
		if (currentTS - lastCondenseThreadCallTS > MonitorConfig.initCondenseStart) {
			lastCondenseThreadCallTS = currentTS;
			if (!CondenseThread.condenseThreadActive()) {
				condThreadRunner = new CondenseThread();
				condThread = new Thread(condThreadRunner, MonitorConfig.threadPrefix
						+ MonitorConfig.threadCondenseSuffix);
				condThread.start();
			}
		}
	}

	/**
	 * Builds the list of the finished request monitor objects.
	 * 
	 * @param reqMonitor
	 *            - Appropriate request monitor object
	 */
	protected synchronized static void putReadyList(RequestMonitor reqMonitor) {
		// double account for list, to reduce concurrent read and write on a
		// single element
		if (tailReadyRequestList != null) {
			tailReadyRequestList.nextReqMonitor = reqMonitor;
		} else {
			headReadyRequestList = reqMonitor;
		}
		tailReadyRequestList = reqMonitor;

		return;
	}

	/**
	 * @return - Returns the request monitor reference on top of the list of the
	 *         finished request objects.
	 */
	protected static RequestMonitor getReadyList() {
		RequestMonitor hlpMonitor;

		// check if list is filled at all
		if (headReadyRequestList == null)
			return null;

		// Lock-free fast path. It is taken only while head and tail differ, so the consumer never
		// touches the node the producer links onto. When the list holds one node, it falls back to
		// the synchronized path.
		if (headReadyRequestList != tailReadyRequestList && tailReadyRequestList != null) {
			hlpMonitor = headReadyRequestList;
			headReadyRequestList = hlpMonitor.nextReqMonitor;
			hlpMonitor.nextReqMonitor = null;
			return hlpMonitor;
		}
		return getReadyListSync();

	}

	/**
	 * This method gets the next element from the chain of ready requests.
	 * Thereby it makes sure, that the head element can't be de facto released
	 * under sleep status and that there won't be any read access while changing
	 * the head element.
	 * 
	 * @return next element from the chain of ready transactions.
	 */
	private synchronized static RequestMonitor getReadyListSync() {
		RequestMonitor hlpMonitor;

		if (headReadyRequestList == null)
			return null;

		hlpMonitor = headReadyRequestList;
		headReadyRequestList = hlpMonitor.nextReqMonitor;
		// Taking the last node also clears the tail, so the next putReadyList starts a new head.
		// The last node's nextReqMonitor is left as it was.
		if (headReadyRequestList == null) {
			tailReadyRequestList = null;
		} else {
			hlpMonitor.nextReqMonitor = null;
		}
		return hlpMonitor;
	}

	/**
	 * Returns an array of RequestOverview objects for a given list of
	 * RequestMonitor objects.
	 * 
	 * @param reqArr
	 *            - List of RequestMonitor objects
	 * @return - Array of RequestOverview objects
	 */
	private static RequestOverview[] buildRequestOverview(Object[] reqArr) {
		RequestOverview[] resultReqs;
		int nrOfRequests;

		if (reqArr == null)
			return null;

		nrOfRequests = reqArr.length;

		resultReqs = new RequestOverview[nrOfRequests];

		for (int i = 0; i < nrOfRequests; i++) {
			// Every element must be a RequestMonitor, because the top lists are filled with this
			// in updTopRequests.
			resultReqs[i] = ((RequestMonitor) reqArr[i]).getRequestOverview();
		}
		return resultReqs;
	}

	/**
	 * Marks the current active request as ended.
	 * 
	 * @param reqStatusParam
	 *            - Status of the request to be signal to end
	 * @param dataLength
	 *            - data length to be saved in the request
	 * @param reqCompParam
	 *            - number of components in the request
	 * @param currentTS
	 *            - Current time stamp
	 * 
	 */
	protected void endRequest(int reqStatusParam, int dataLength, int reqCompParam, long currentTS) {
		// Record the end values before publishing to the ready list, because another thread may
		// take the record from there at once.
		active = false;
		// Elapsed milliseconds; for example a start at 1000 and an end at 1250 give 250.
		reqTime = currentTS - reqTS;

		reqOutData = dataLength;

		reqComp = reqCompParam;

		reqStatus = reqStatusParam;

		// put the request monitor object in the list of ready filled request
		// monitor objects
		putReadyList(this);

		// start condense thread if necessary
		startCondenseThread(currentTS);

		return;
	}

	/**
	 * Update the counter structures with the data from the ending request.
	 */
	protected void updComponents() {
		// Updating the task's components moves the task to status 3 and returns its component
		// count.
		reqAccComp += mainTask.updComponents();

		// The first counted request fixes the start of the requests-per-second window.
		if (reqFirstTS == 0)
			reqFirstTS = reqTS;

		reqAccNr++;

		reqAccTime += reqTime;

		if (reqOutData > 0) {
			reqAccOutDataFilled++;
			reqAccOutData += reqOutData;
		}

		// Updates the request state
		switch (reqStatus) {
		case 0:
			reqAccStatusOk++;
			break;
		case 1:
			reqAccStatusCompNotClosed++;
			break;
		case 2:
		case 3:
			reqAccStatusEndForced++;
			break;
		default:
		}
	}

	/**
	 * Update the elements in the top lists.
	 * 
	 * @return - Indicates if the current request was appended to the top lists.
	 * 
	 */
	protected boolean updTopRequests() {
		// The same TopStruct is passed to both lists; only its value changes between the two
		// inserts.
		TopStruct newElem = new TopStruct();
		TopStruct replacedElem;
		boolean inserted = false;

		// garanty existence of top lists
		if (topReqTime == null) {
			// initialize of the top lists for transaction and requests
			topReqTime = new TopList(MonitorConfig.initNrTops, 0);
			topReqOutData = new TopList(MonitorConfig.initNrTops, -1);

		}

		// attach the request to the top list concerning the execution time and
		// check, if the current request was inserted into the list
		synchronized (topReqTime) {
			newElem.value = reqTime;
			newElem.objName = reqName;
			newElem.obj = this;

			replacedElem = topReqTime.insertElem(newElem);
			// A non-null result means this record now occupies a slot. If that slot displaced
			// another record, the displaced record drops one reference.
			if (replacedElem != null) {
				inserted = true;
				topListNr++;
				if (replacedElem.obj != null) {
					((RequestMonitor) replacedElem.obj).freeRequest(1);
				}
			}
		}

		// attach the request to the top list concerning the outbound data
		// length and check, if the current request was inserted into the list
		synchronized (topReqOutData) {
			// newElem is still filled from the last usage
			newElem.value = reqOutData;

			replacedElem = topReqOutData.insertElem(newElem);
			if (replacedElem != null) {
				inserted = true;
				topListNr++;
				if (replacedElem.obj != null) {
					((RequestMonitor) replacedElem.obj).freeRequest(1);
				}
			}
		}

		return inserted;
	}

	/**
	 * Free the request monitor object for later reuse if there are no further
	 * references to this object from the top lists.
	 * 
	 * @param topListSubtract
	 *            - Number of connections that are removed.
	 */
	protected void freeRequest(int topListSubtract) {

		topListNr -= topListSubtract;
		if (topListNr <= 0) {
			mainTask.freeTask();
		}
		return;
	}

	/**
	 * Builds a snapshot with a single task entry that mirrors the request values, plus a component
	 * list taken from the task.
	 */
	private RequestOverview getRequestOverview() {
		RequestOverview reqOver = new RequestOverview();
		CompSingleOverview[] compOverview;
		int minOutData = -1;
		long minNetTime = -1;

		// General informations about the request
		reqOver.userName = userName;
		reqOver.reqName = reqName;

		reqOver.reqStatus = reqStatus;

		reqOver.reqTS = reqTS;

		reqOver.reqTime = reqTime;

		reqOver.reqOutData = reqOutData;

		// Information about components if there are
		reqOver.taskOverview = new TaskOverview[1];
		reqOver.taskOverview[0] = new TaskOverview();
		reqOver.taskOverview[0].taskName = reqName;
		reqOver.taskOverview[0].taskStatus = reqStatus;
		reqOver.taskOverview[0].taskTS = reqTS;
		reqOver.taskOverview[0].taskTime = reqTime;
		reqOver.taskOverview[0].taskOutData = reqOutData;

		reqOver.taskOverview[0].compOverview = compOverview = this.mainTask.getCompOverview();

		reqOver.reqComp = reqComp;

		if (compOverview == null) {
			reqOver.compNetTime = 0;
			reqOver.compNetTimeName = " ";

			reqOver.compOutData = 0;
			reqOver.compOutDataName = " ";
		} else {
			reqOver.compOutData = -1;

			reqOver.compNetTime = compOverview[0].compNetTime;
			reqOver.compNetTimeName = compOverview[0].compName;

			// Scans the first reqComp components for the largest net time; this relies on the
			// component array holding at least reqComp entries.
			for (int i = 0; i < reqComp; i++) {
				if (compOverview[i].compNetTime > reqOver.compNetTime) {
					reqOver.compNetTime = compOverview[i].compNetTime;
					reqOver.compNetTimeName = compOverview[i].compName;
				}
			}

			// The largest-output fields are never computed, so compOutData is always -1 with a
			// blank name when components exist.
			if (reqOver.compOutData == -1) {
				reqOver.compOutDataName = " ";
			}
		}
		return reqOver;
	}

}
