/*
 * Publishes SAP adapter monitor statistics, plus pool, connection and listener state, as
 * Integration Server pipeline services. Each public method opens a cursor on the caller's pipeline
 * and reads any inputs. It then queries OverviewMonitor or SAPAdapterManager and turns each result
 * object into an IData record. The records are put back under a fixed key and the cursor is
 * destroyed. The only shared state is the static date formatter, which is guarded by synchronizing
 * on it.
 */
package wm.sap;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.SAPAdapterManager;
import com.wm.adapter.sap.SAPListener;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.monitor.CompSingleOverview;
import com.wm.adapter.sap.monitor.ComponentOverview;
import com.wm.adapter.sap.monitor.MonitorConfig;
import com.wm.adapter.sap.monitor.OverviewMonitor;
import com.wm.adapter.sap.monitor.RequestOverview;
import com.wm.adapter.sap.monitor.RequestSummary;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.StateManager;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Monitor and pool statistics services of the SAP Adapter
 */
public final class Statistics implements Constants {
	/**
	 * The singleton instance of the Statistics class
	 */
	static final Statistics _instance = new Statistics();

	/**
	 * Creates a new bean of class Statistics
	 * 
	 * @return the bean
	 */
	static Statistics _newInstance() {
		// Returns a fresh instance separate from _instance; the class has no instance fields, so
		// every instance behaves the same.
		return new Statistics();
	}

	/**
	 * Casts object to class Statistics
	 * 
	 * @return the casted bean
	 */
	static Statistics _cast(Object o) {
		// A non-Statistics argument throws ClassCastException, while null passes through the cast
		// and is returned as null.
		return (Statistics) o;
	}

	/**
	 * SimpleDateFormat for monitor
	 */
	final private static SimpleDateFormat dateMonitor = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	
	/**************************************************************************
	 * The following functions are for monitor display of the SAP Adapter *
	 ***************************************************************************/

	/**
	 * Returns the String representation of the request status.
	 * 
	 * @see com.wm.adapter.sap.monitor.RequestOverview reqStatus for values
	 */
	private static String getRequestStatusString(int status) {
		// Maps the numeric reqStatus of a RequestOverview to a localized message through
		// SAPAdapter.getMessage; codes 2 and 3 give the same message, and any code outside 0 to 3
		// gives the undefined message.
		switch (status) {
		case 0:
			return SAPAdapter
					.getMessage(WmSAPResourceBundle.WMSAP_STAT_OK);
		case 1:
			return SAPAdapter
					.getMessage(WmSAPResourceBundle.WMSAP_STAT_NOT_ALL_COMP_CLOSED);
		case 2:
			return SAPAdapter
					.getMessage(WmSAPResourceBundle.WMSAP_STAT_TOO_MANY_COMP);
		case 3:
			return SAPAdapter
					.getMessage(WmSAPResourceBundle.WMSAP_STAT_TOO_MANY_COMP);
		default:
			return SAPAdapter
					.getMessage(WmSAPResourceBundle.WMSAP_MSG_UNDEFINED);
		}
	}

	public static final void getMonitorRequestSummary(IData pipeline)
			throws ServiceException {
		// The summary's accumulated counters are written as the objects they are, unlike the pool
		// methods below, which turn their numbers into strings; put replaces any existing value
		// under each key.
		RequestSummary summary = OverviewMonitor.getSummaryOfRequests();
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
		idc.put("requests", summary.reqAccNr);
		idc.put("requestsNotClosed", summary.reqAccStatusCompNotClosed);
		idc.put("requestsOk", summary.reqAccStatusOk);
		idc.put("components", summary.reqAccComp);
		idc.put("averageComponents", summary.reqAvgComp);
		idc.put("totalTime", summary.reqAccTime);
		idc.put("averageTime", summary.reqAvgTime);
		idc.put("requestRate", summary.reqPerSec);
		idc.destroy();
	}

	public static final void getMonitorRequestOverview(IData pipeline)
			throws ServiceException {
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
		// Only requestPattern and maxRequests are read from the pipeline, with
		// MonitorConfig.initNrTops passed as the fallback value for maxRequests.
		RequestOverview[] requestOverview = OverviewMonitor.getTopRequests(
				1, 0,
				idc.getString("requestPattern"), idc.getInt("maxRequests",
						MonitorConfig.initNrTops));
		// A null result from the monitor is treated as no requests, so callers always get a
		// requests array, possibly empty, and never a missing key.
		IData[] requests = new IData[requestOverview == null ? 0
				: requestOverview.length];
		for (int i = 0; i < requests.length; i++) {
			requests[i] = IDataFactory.create();
			IDataPipelineCursor idcR = new IDataPipelineCursor(
					requests[i].getCursor());
			// Each insertAfter on a new record appends after the previous field, so the record's
			// fields appear in the order written here.
			idcR.insertAfter("requestName", requestOverview[i].reqName);
			idcR.insertAfter("userName", requestOverview[i].userName);
			idcR.insertAfter("grossTime", requestOverview[i].reqTime);
			// SimpleDateFormat is not thread-safe and dateMonitor is shared by all concurrent
			// calls, so formatting is serialized on it; reqTS is read by Date as milliseconds
			// since the epoch.
			synchronized (dateMonitor) {
				idcR.insertAfter("startTime",
						dateMonitor.format(new Date(requestOverview[i].reqTS)));
			}
			idcR.insertAfter("status",
					getRequestStatusString(requestOverview[i].reqStatus));
			idcR.insertAfter("componentCount", requestOverview[i].reqComp);
			idcR.insertAfter("componentLargestNetTimeName",
					requestOverview[i].compNetTimeName);
			idcR.insertAfter("componentLargestNetTime",
					requestOverview[i].compNetTime);
				// Only the first task overview's components are reported; when a request has no
				// task overview, or the first one has no component list, the record gets no
				// components key at all.
				if(requestOverview[i].taskOverview!=null&&requestOverview[i].taskOverview.length>0){
				CompSingleOverview[] componentOverview = requestOverview[i].taskOverview[0].compOverview;
				if(componentOverview!=null){
					IData[] components = new IData[componentOverview.length];
					for (int j = 0; j < components.length; j++) {
						components[j] = IDataFactory.create();
						IDataPipelineCursor idcC = new IDataPipelineCursor(
								components[j].getCursor());
						idcC.insertAfter("componentName",
								componentOverview[j].compName);
						idcC.insertAfter("grossTime",
								componentOverview[j].compGrossTime);
						idcC.insertAfter("netTime",
								componentOverview[j].compNetTime);
						idcC.insertAfter("level",
								componentOverview[j].level);
						idcC.destroy();
					}
					idcR.insertAfter("components", components);
				}
			}
			idcR.destroy();
		}
		idc.put("requests", requests);
		idc.destroy();
	}

	public static final void getMonitorComponentOverview(IData pipeline)
			throws ServiceException {
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
		// The number of components returned is capped by MonitorConfig.initMaxCompRet rather than
		// by caller input, and only componentPattern is read from the pipeline.
		ComponentOverview[] componentOverview = OverviewMonitor
				.getComponents(idc.getString("componentPattern"),
						MonitorConfig.initMaxCompRet);
		// As with requests, a null monitor result becomes an empty components array.
		IData[] components = new IData[componentOverview == null ? 0
				: componentOverview.length];
		for (int i = 0; i < components.length; i++) {
			components[i] = IDataFactory.create();
			IDataPipelineCursor idcC = new IDataPipelineCursor(
					components[i].getCursor());
			idcC.insertAfter("componentName", componentOverview[i].compName);
			idcC.insertAfter("grossTime",
					componentOverview[i].compAccGrossTime);
			idcC.insertAfter("netTime", componentOverview[i].compAccNetTime);
			idcC.insertAfter("grossTimeOk",
					componentOverview[i].compAccGrossTimeFilled);
			idcC.insertAfter("netTimeOk",
					componentOverview[i].compAccNetTimeFilled);
			idcC.insertAfter("averageGrossTime",
					componentOverview[i].compAvgGrossTime);
			idcC.insertAfter("averageNetTime",
					componentOverview[i].compAvgNetTime);
			idcC.insertAfter("componentCalls",
					componentOverview[i].compAccNr);
			idcC.destroy();
		}
		idc.put("components", components);
		idc.destroy();
	}

	public static final void getPools(IData pipeline) throws ServiceException {
	        IDataPipelineCursor idc = new IDataPipelineCursor(
	                        pipeline.getCursor());

	        // get the pools of the repository destinations
	        SAPAdapterManager.PoolInfo[] destInfo = SAPAdapterManager.getInstance().getRepositoryDestinationInfo();
	        
	        // Each repository destination pool becomes one record; numeric values are turned into
	        // text by string concatenation, so the output carries strings rather than numbers.
	        IData[] destInf = new IData[destInfo.length];
	        for (int i = 0; i < destInf.length; i++) {

                IData dest = IDataFactory.create();
                IDataCursor idcP = dest.getCursor();
                idcP.insertAfter("poolName", destInfo[i].getName());
                idcP.insertAfter("currentSize", "" + destInfo[i].getCurrentSize());
                idcP.insertAfter("peakSize", "" + destInfo[i].getPeakSize());
                // maxSize comes from the adapter-wide getMaxPooledConnections, so every record
                // here shows the same limit, unlike getClientPoolInfos, which uses the per-system
                // maximum.
                idcP.insertAfter("maxSize", "" + SAPAdapterManager.getInstance().getMaxPooledConnections());
                idcP.insertAfter("currentUsed", "" + destInfo[i].getCurrentUsed());
                idcP.destroy();
                destInf[i] = dest;
	        }
	        idc.put("pools", destInf);
	        idc.destroy();
	    }
	

	/**
	 * lists all SAP connections in the pipeline with the alias, the pool
	 * count and the count of locked connections
	 */
	public static final void listConnections(IData pipeline)
			throws ServiceException {
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

		// get all SAPSystem
		SAPSystem[] sapSystem = SAPAdapterManager.getInstance()
				.getSAPSystems();
		
		// change size of destInf - use size-1
		int size=sapSystem.length;
		// The result holds one slot fewer than the number of systems, leaving out the local
		// repository entry that the loop skips; an empty list stays at zero instead of going to
		// -1, which would make the allocation throw NegativeArraySizeException. Example: 4 systems
		// including the local repository give size 3 and three records.
		size=size>0 ? size-1 :0;
		
		// holds the result
		IData[] destInf = new IData[size];
		String alias=null;
		
		// fill destInf
		int j=0;
		for (int i = 0; i < sapSystem.length; i++) {
			
			// we don't want the local repo here ...
			alias=sapSystem[i].getAlias();
			// The alias is matched against this exact literal with equals, so a null alias from
			// getAlias would throw NullPointerException here.
			if(alias.equals("\u3c00!#LocalRepoAlias#!"))
				continue;
			
			// add informations
			if(j<size){
				IData dest = IDataFactory.create();
				IDataCursor idcP = dest.getCursor();
				idcP.insertAfter("alias", alias);
				idcP.insertAfter("poolCount", ""
						+ sapSystem[i].getPoolCount());
				idcP.insertAfter("lockedCount", ""
						+ sapSystem[i].getLockedConnectionCount());
				idcP.destroy();
				destInf[j++] = dest;
			}
		}

		// now make the result in the pipeline
		idc.put("conns", destInf);
		idc.destroy();
	}

	public static final void getClientPoolInfos(IData pipeline)
			throws ServiceException {
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

		// get the requested SAPSystem
		String alias = idc.getString("serverAlias");
		// The lookup uses the serverAlias input as given; a missing input is passed on as null.
		SAPSystem sapSystem = SAPAdapterManager.getInstance().getSAPSystem(
				alias);

		// non-existing SAPSystem
		if (sapSystem == null) {
			// For an unknown alias the cursor is released and the method returns without writing a
			// pools key, so callers must handle its absence.
			idc.destroy();
			return;
		}

		// get the array of pools (PoolInfo)
		SAPAdapterManager.PoolInfo[] poolInfo = sapSystem.getPoolInfos();
		// There is one record per pool, and j always equals i because no pool is skipped.
		IData[] destInf = new IData[poolInfo.length];
		
		// fill destInf
		int j=0;
		for (int i = 0; i < poolInfo.length; i++) {
			IData dest = IDataFactory.create();
			IDataCursor idcP = dest.getCursor();
			idcP.insertAfter("poolName", poolInfo[i].getName());
			idcP.insertAfter("currentSize", ""
					+ poolInfo[i].getCurrentSize());
			idcP.insertAfter("peakSize", "" + poolInfo[i].getPeakSize());
			// maxSize here is this system's getMaxPoolSize, so all pools of one system show the
			// same limit.
			idcP.insertAfter("maxSize", "" + sapSystem.getMaxPoolSize());
			idcP.insertAfter("currentUsed", ""
					+ poolInfo[i].getCurrentUsed());
			idcP.destroy();
			destInf[j++] = dest;
		}
		// now make the result in the pipeline
        idc.put("pools", destInf);
		idc.destroy();
	}

	public static final void getLockedConnInfos(IData pipeline)
			throws ServiceException {
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

		// get the requested SAPSystem
		String alias = idc.getString("serverAlias");
		SAPSystem sapSystem = SAPAdapterManager.getInstance().getSAPSystem(
				alias);

		// non-existing SAPSystem
		if (sapSystem == null) {
			// As in getClientPoolInfos, an unknown alias leaves the pipeline without an infos key.
			idc.destroy();
			return;
		}

		// get an array of LockedConnectionInfo
		SAPSystem.LockedConnectionInfo[] connInfo = sapSystem.getLockedConnectionInfo();
		// One record per locked connection, carrying its logon data along with its conversation
		// and session ids.
		IData[] destInf = new IData[connInfo.length];
		
		// fill destInf
		int j=0;
		for (int i = 0; i < connInfo.length; i++) {
			IData dest = IDataFactory.create();
			IDataCursor idcP = dest.getCursor();
			idcP.insertAfter("user", connInfo[i].getUser());
			idcP.insertAfter("client", connInfo[i].getClient());
			idcP.insertAfter("language", connInfo[i].getLanguage());
			idcP.insertAfter("host", connInfo[i].getHost());
			idcP.insertAfter("convID", connInfo[i].getConversationID());
			idcP.insertAfter("sessionID", connInfo[i].getSessionID());

			// The connection's session id is looked up in StateManager to name the server user
			// holding the lock; "-" is written when no such session exists.
			Session session = StateManager.getSession(connInfo[i]
					.getSessionID());
			idcP.insertAfter("lockedBy", (session == null ? "-"
					: session.getUser().getName()));
			idcP.destroy();
			destInf[j++] = dest;
		}
		// now make the result in the pipeline
		idc.put("infos", destInf);
		idc.destroy();
	}

	/**
	 * returns information about the listener threads in the pipeline: per
	 * listener the alias, the state and the thread counts
	 */
	public static final void getListenerThreadInfo(IData pipeline)
			throws ServiceException {
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

		// get all SAPListener
		SAPListener[] sapListener = SAPAdapterManager.getInstance()
				.getSAPListener();
		// One record per listener, with the state text from getStateAsString and the thread counts
		// turned into strings.
		IData[] threadInfo = new IData[sapListener.length];

		// fill threadInfo
		for (int i = 0; i < threadInfo.length; i++) {
			IData info = IDataFactory.create();
			IDataCursor idcP = info.getCursor();
			idcP.insertAfter("alias", sapListener[i].getAlias());
			idcP.insertAfter("status", sapListener[i].getStateAsString());
			idcP.insertAfter("threads", ""
					+ sapListener[i].getThreadCount());
			idcP.insertAfter("active", ""
					+ sapListener[i].getActiveThreadCount());
			idcP.insertAfter("busy", ""
					+ sapListener[i].getBusyThreadCount());
			idcP.insertAfter("maxBusy", ""
					+ sapListener[i].getMaximumBusyThreadCount());
			idcP.destroy();
			threadInfo[i] = info;
		}
		// now make the result in the pipeline
		idc.put("listenerInfos", threadInfo);
		idc.destroy();
	}

}
