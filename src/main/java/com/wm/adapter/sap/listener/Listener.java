/*
 * Receives inbound calls from an SAP system through the JCo server callbacks and routes them into
 * Integration Server services. For RFC calls, the import, changing and table parameters are copied
 * into a pipeline and routed through RFCRouter; for non-transactional calls, export, changing and
 * table values are then copied back. IDoc lists are wrapped into a pipeline and routed the same
 * way, and lists from a named queue are handled one at a time, in arrival order, through a
 * per-queue FIFO mutex kept in a static map. Before routing, the calling thread's InvokeState gets
 * an Integration Server user derived from the SAP logon user, falling back to "SAPUser" and then
 * the server default user. Transactional calls also pass through checkTID, commit or rollback, and
 * confirmTID, which record state in SAPTransactionManager.
 */
package com.wm.adapter.sap.listener;

import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.jco.JCoIDocQueueHandler;
import com.sap.conn.idoc.jco.JCoIDocServerContext;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.server.JCoApplicationAuthorizationException;
import com.sap.conn.jco.server.JCoServerAuthorizationData;
import com.sap.conn.jco.server.JCoServerContext;
import com.sap.conn.jco.server.JCoServerFunctionHandler;
import com.sap.conn.jco.server.JCoServerSecurityHandler;
import com.sap.conn.jco.server.JCoServerTIDHandler;
import com.sap.conn.jco.util.Codecs;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.SAPListener;
import com.wm.adapter.sap.monitor.IMonitor;
import com.wm.adapter.sap.monitor.TaskMonitor;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adapter.sap.util.SAPConfig;
import com.wm.adapter.sap.xtn.SAPTransactionManager;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.StateManager;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.util.Table;

import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

/**
 * One instance serves one configured listener and is registered with JCo for authorization checks,
 * function calls, TID handling and IDoc queue handling; the handlers that set up an invoke state
 * cast the current thread to ListenerThread, so they must run on such threads.
 */
public final class Listener implements JCoServerFunctionHandler, JCoServerSecurityHandler,
		JCoServerTIDHandler, JCoIDocQueueHandler, Constants {
	
	// ===================================================================
	// Mutex used by IDOC inbound processing to serialize IDOCs from same queue
	// ===================================================================
	private final class QueueMutex
	{
		// Waiting threads get the lock in the order in which they asked for it

		private AtomicBoolean locked = new AtomicBoolean(false);
		/**
		 * Threads queue here in call order, and only the thread at the head may take the lock,
		 * which makes hand-off FIFO rather than first-to-win-the-compare-and-set.
		 */
		private Queue<Thread> waiters = new ConcurrentLinkedQueue<Thread>();
		
		/**
		 * Adds the caller to the tail, then parks until it is at the head and wins the
		 * compare-and-set on locked; the loop also absorbs spurious wakeups. An interrupt does not
		 * stop the wait, and the interrupt flag is restored on return so callers still see it.
		 */
		public void lock()
		{
			boolean wasInterrupted = false;
			Thread current = Thread.currentThread();
			waiters.add(current);

			while (waiters.peek() != current || !locked.compareAndSet(false, true))
			{
				LockSupport.park();
				if (Thread.interrupted()) // ignore interrupts while waiting
					wasInterrupted = true;
			}

			// remove() takes the head, which the loop exit guarantees is the current thread; the
			// next waiter then becomes head and is woken by unlock().
			waiters.remove(); // Remove current thread from the waiters queue before returning

			if (wasInterrupted)
				current.interrupt(); // reinterrupt current thread if interrupted prior
		}

		/**
		 * Clears the flag first, then wakes whichever thread is now at the head so it can retry
		 * its compare-and-set; with no waiters peek() returns null and LockSupport.unpark(null)
		 * has no effect.
		 */
		public void unlock()
		{
			locked.set(false);
			LockSupport.unpark(waiters.peek());
		}
	}

	/**
	 * Configured listener that supplies the program ID, aliases, the SAP system and the optional
	 * throughput counters.
	 */
	private SAPListener lsi;
	/**
	 * Source of the authorization service name and the transaction logging and message-body flags;
	 * also passed to RFCRouter for routing.
	 */
	private RFCListener rfcLst;
	
    /**
     * Logon user name from the last connection attributes read by setISUser; one value per
     * Listener instance, overwritten on each refreshing lookup.
     */
    private String cachedUser = null;

    private static String _rfcRequestName;
    private static String _idocRequestName;
	/**
	 * When true, setISUser skips the SAP logon user and goes straight to the fallback users.
	 */
	private static boolean _alwaysUseDefaultUser = false;
	private static boolean _cacheUserLookupMiss = false;
	/**
	 * Gates the extra diagnostic log lines in setISUser.
	 */
	private static boolean _debug = false;
    
    /**
     * Maps a trimmed IDoc queue name to its mutex; all access is under synchronized(_queueMap),
     * and an entry, once created, is reused for every later list from that queue.
     */
    private static HashMap<String,QueueMutex> _queueMap = new HashMap<String,QueueMutex>(13);
    
    /**
     * Runs once at class load; any exception is logged and leaves the remaining fields at their
     * initial values.
     */
    static
    {
    	try
    	{
    		// Only "yes" or "true", trimmed and compared without case, enable default-user mode;
    		// any other value or null leaves it off.
    		String useAlwaysDefaultUser = SAPConfig.getProperty("false", "watt.sap.defaultUser");
    		if (useAlwaysDefaultUser!=null)
    			if (useAlwaysDefaultUser.trim().equalsIgnoreCase("yes") ||
    				useAlwaysDefaultUser.trim().equalsIgnoreCase("true"))
    				_alwaysUseDefaultUser = true;
    		
    		// Monitor request names are later built by appending the program ID to these prefixes,
    		// which end in a dot.
    		_rfcRequestName = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_LISTENERRFC) + ".";
    		_idocRequestName = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_LISTENERIDOC) + ".";
    	}
    	catch(Exception e)
    	{
    		Log.log(4, 100, "Listener static block: " + e.getMessage());
    	}
    }
    
	/**
	 * Keeps the ART listener of lsi for the settings used by authorization and transaction
	 * handling.
	 */
	public Listener(SAPListener lsi) {
		this.lsi = lsi;
		this.rfcLst = lsi.getARTListener();
	}

	/** {@inheritDoc} */
	public void checkAuthorization(JCoServerContext serverCtx, String function_name,
			JCoServerAuthorizationData authData)
			throws JCoApplicationAuthorizationException {
		
		// The connection is marked stateful before any check, so this happens even when access is
		// then refused. For mode 0, access is granted when no authorization service is configured,
		// refused when the configured name is not found in the namespace, and otherwise decided by
		// the service's "access" output. Example: an output of "granted" grants access because
		// case is ignored, while a missing value or any exception from the invoke refuses it.
		serverCtx.setStateful(true);
		// Getting initial authorization mode.
		int authorization_mode = authData.getAuthorizationMode();

		// Only authorization mode 0 is checked, any other mode is allowed without a check.
		if (authorization_mode != 0) {
			return;
		}
		// Getting basic authorization data.
		// Only the partnername and the authorization key are relevant
		// in this authorization mode.
		String authorization_partner = authData.getAuthorizationPartner();
		byte[] authorization_key = authData.getAuthorizationKey();
		Object[] logArgs = { lsi.getAlias(),
				authorization_partner, function_name };
		// Information about authorization, login request received in the server.
		Log.log(16, 104, logArgs);

		// Logging information about authorization keytype.
		Log.log(17, 104, Codecs.Hex.encode(authorization_key), "SNC");
		// Starts as granted, so a mode-0 request passes whenever no service name is configured.
		boolean granted = true;
		String svcName = rfcLst.getAuthService();

		// A configured authorization service decides whether access is granted
		if (svcName != null && svcName.length() > 0) {
			NSName nsname = NSName.create(svcName);
			// The name is resolved in the namespace first, so an unknown service is never invoked.
			if (Namespace.getService(nsname) == null) {
				Log.log(21, 104, svcName);
				granted = false;
			} else {
				// The authorization service runs as the IS user derived from the SAP logon, with
				// ACL checks on.
				initInvokeStateAndSetISUser(serverCtx, true);
				Log.log(20, 104, svcName);
				// The service receives the partner, the function name, the fixed mode "SNC" and
				// the raw key bytes.
				Object[][] params = {
						{ "partnerName", authorization_partner },
						{ "functionName", function_name },
						{ "mode", "SNC" },
						{ "key", authorization_key } };
				IData pipe = IDataFactory.create(params);
				IDataPipelineCursor idc = new IDataPipelineCursor(
						pipe.getCursor());
				try {
					com.wm.app.b2b.server.Service.doInvoke(
							nsname, pipe);
					String access = idc.getString("access");
					granted = access != null
							&& access.equalsIgnoreCase("Granted");
				} catch (Exception e) {

					Log.log(15, 104, e);
					granted = false;
				} finally {
					idc.destroy();
				}
			}
		}

		if (granted) {
			/*
			 * The access is basically allowed.
			 */
			Log.log(18, 104, authorization_partner, function_name);
			return;
		} else {
			/*
			 * Otherwise the access is not allowed and
			 * a JCoApplicationAuthorizationException is thrown.
			 */

			Log.log(19, 104, authorization_partner, function_name);
			// Refusal is signalled to JCo only through this exception.
			throw new JCoApplicationAuthorizationException();
		}
		
	}
	
	/** {@inheritDoc} */
	public void handleRequest(JCoServerContext serverCtx, IDocDocumentList iDocList) {
		// Single-list IDoc entry: no queue name is passed, so this call is not serialized with any
		// other and runs under the fixed function name shown.
		handleIDocRequest(serverCtx, "IDOC_INBOUND_ASYNCHRONOUS", iDocList, null);
	}
	
	/** {@inheritDoc} */
	public void handleRequest(JCoIDocServerContext idocServerCtx, IDocDocumentList[] iDocList)
	{
		// Queued IDoc entry: lists are processed in array order, and each list acquires and
		// releases the queue mutex on its own; a RuntimeException from one list propagates and
		// leaves the later lists in the array unprocessed.
		JCoServerContext serverCtx = idocServerCtx.getJCoServerContext();
		String functionName = idocServerCtx.getFunctionName();
		String queueName = idocServerCtx.getIDocQueueName();
		for (int i = 0; i < iDocList.length; i++)
			handleIDocRequest(serverCtx, functionName, iDocList[i], queueName);
	}
	
	/**
	 * Wraps one IDoc list into a pipeline and routes it through RFCRouter, timing three phases:
	 * unmarshallTime runs from its mark to the end of pipeline building, prepareTime is the rest
	 * of the time before routing, and serviceTime is the routing itself. Example: a start at 0 ms,
	 * pipeline work from 1 to 5 ms and routing from 5 to 12 ms give unmarshall 4, prepare 5 - 0 -
	 * 4 = 1 and service 7.
	 */
	private void handleIDocRequest(JCoServerContext serverCtx, String functionName, IDocDocumentList iDocList, String queueName)
	{
		long startTime = 0, unmarshallTime = 0, prepareTime = 0, serviceTime = 0;
		String programId = lsi.getProgID();
		String requestName = null;
		IMonitor monitor = null;
		IDataPipelineCursor idc = null;
		QueueMutex queueMutex = null;

		if (queueName != null) {
			// Block until no earlier IDOCs from this queue are still being processed
			synchronized(_queueMap) {
				// Lookup and creation happen under the map's monitor, so two threads arriving with
				// the same new queue name share one mutex; trim() makes " Q1" and "Q1" the same
				// key.
				queueMutex = _queueMap.get(queueName.trim());
				if (queueMutex == null) {
					queueMutex = new QueueMutex();
					_queueMap.put(queueName.trim(), queueMutex);
				}
			}
			// lock() is outside the try, so the finally that unlocks runs only once the lock is
			// held; the lock is then kept through routing and released even when processing fails.
			queueMutex.lock();
		}	
		
		try {
			// This also sets the user whose name keys the monitor request below.
			InvokeState state = initInvokeStateAndSetISUser(serverCtx, true);
			requestName = _idocRequestName + programId;
			monitor = TaskMonitor.getRequestMonitor(state.getUser().getName(), requestName);
			monitor.startComponent("listener.idoc.handleRequest");

			startTime = System.nanoTime();
			// The connection's own encoding goes into the pipeline as $encoding when it is not
			// null.
			String encoding = serverCtx.getConnectionAttributes().getOwnEncoding();

			unmarshallTime = System.nanoTime();
	
			int numDocs = iDocList.getNumDocuments();
	        // Without a queue name, the log shows the count, the type of the first IDoc and the
	        // program ID; with one, the queue name is added.
	        if (queueName == null)
	        	Log.log(14, 108, "" + numDocs,
					iDocList.first().getIDocType(), programId);
	        else
	        {
	        	String args[] = {"" + numDocs, iDocList.first().getIDocType(), programId, queueName};
	        	Log.log(18, 108, args);
	        }
	        
			// Per-document segment counts are logged only at detail levels above 8.
			if (Log.getLevel(108) > 8)
			{
				for (int i = 0; i < numDocs; i++)
						Log.log(15, 108,
								i + "", iDocList.get(i).getNumSegments() + "");
			}
			
			// build pipeline
			IData pipe = SAPAdapterUtil.createIData();

			idc = new IDataPipelineCursor(pipe.getCursor());
			// The JCo list is wrapped in the adapter's own IDocDocumentList type before it goes
			// into the pipeline.
			idc.insertAfter("iDocList", new com.wm.adapter.sap.idoc.IDocDocumentList(iDocList));
			idc.insertAfter("$rfcname", functionName);
			idc.insertAfter("serverName", lsi.getRepositoryAlias());

			idc.insertAfter("$call", "true");

			if (encoding != null) {
				idc.insertAfter("$encoding", encoding);
			}

			SAPAdapterUtil.setSessionLastCall();

			unmarshallTime = System.nanoTime() - unmarshallTime;
			serviceTime = System.nanoTime();
			prepareTime = serviceTime - startTime - unmarshallTime;
	
			// In a transaction the TID goes to RFCRouter, and an error the routed service reports
			// as $error in the pipeline becomes a RuntimeException so this handler fails; outside
			// a transaction no $error check is made.
			if (serverCtx.isInTransaction()) {
				Log.log(9, 110, serverCtx.getTID(), functionName, programId);
				try
				{
					monitor.startComponent("listener.idoc.execute");
					RFCRouter.inboundProcess(rfcLst, functionName, null, pipe, serverCtx.getTID(), 1);
				} finally {
					monitor.endComponent("listener.idoc.execute");
				}

				if (idc.first("$error")) {
					Log.log(10, 110, serverCtx.getTID(), idc.getString("$error"));
					throw new RuntimeException(idc.getString("$error"));
				}
			} else {
				Log.log(14, 106, functionName, lsi.getSAPSystem().getAlias());
				try
				{
					monitor.startComponent("listener.idoc.execute");
					RFCRouter.inboundProcess(rfcLst, functionName, null, pipe, null, 1);
				} finally {
					monitor.endComponent("listener.idoc.execute");
				}
			}

			serviceTime = System.nanoTime() - serviceTime;
		}catch(RuntimeException e)
		{
			// serviceTime is nonzero only once routing has started, when it holds the start mark;
			// here it becomes the elapsed routing time, and zero means the failure came before
			// routing.
			if (serviceTime != 0)
			{
				serviceTime = System.nanoTime() - serviceTime;
			}
			
			// Logs with the stack trace, then rethrows unchanged so JCo sees the failure.
			String eMsg = SAPAdapterUtil.getErrorMessageWithStackTrace(e, 106);
			Log.log(4, 106, functionName, lsi.getSAPSystem().getAlias(), eMsg);
			throw e;
		}
		finally
		{
			if(idc!=null)
				idc.destroy();
			
			// Nanosecond phases are added to the shared throughput counters as whole milliseconds,
			// with integer division dropping the remainder, under the counters' own lock.
			if (SAPConfig.printPerformance)
			{
				if (lsi.throughput != null)
				{
					synchronized (lsi.throughput) {
						lsi.throughput.unmarshallTime += unmarshallTime / 1000000;
						lsi.throughput.prepareTime += prepareTime / 1000000;
						lsi.throughput.serviceTime += serviceTime / 1000000;
						lsi.throughput.totalTime += (System.nanoTime() - startTime)/1000000;
						lsi.throughput.log();
					}
				}
			}
			
			if (monitor != null) {
				monitor.endComponent("listener.idoc.handleRequest");
				monitor.endRequest(requestName);			
			}
			
			// Unlocking here wakes the next thread waiting on the same queue.
			if(queueMutex != null)
				queueMutex.unlock(); // Release the queue mutex
			
			SAPAdapterUtil.setSessionLastCall();
		}
	}


	/** {@inheritDoc} */
	public void handleRequest(JCoServerContext serverCtx, JCoFunction function) throws AbapException {
		// RFC entry. Inputs are unmarshalled into a pipeline and routed through RFCRouter; only
		// for calls outside a transaction are results marshalled back into the function's export,
		// changing and table parameters, so transactional calls return no values. Timing follows
		// the IDoc path, plus marshallTime for the copy-back, which is measured only in the
		// non-transactional branch.
		long startTime = 0, service = 0, marshallTime = 0, unmarshallTime = 0, prepareTime = 0, serviceTime = 0, totalTime = 0;
		String programId = lsi.getProgID();
		String requestName = null;
		IMonitor monitor = null;
		IDataPipelineCursor idc = null;
		
		try
		{
			InvokeState state = initInvokeStateAndSetISUser(serverCtx, true);
			requestName = _rfcRequestName + programId;
			monitor = TaskMonitor.getRequestMonitor(state.getUser().getName(), requestName);
			monitor.startComponent("listener.rfc.handleRequest");

			startTime = System.nanoTime();
			
			String encoding = serverCtx.getConnectionAttributes().getOwnEncoding();
			String functionName = function.getName();
	
			unmarshallTime = System.nanoTime();
			monitor.startComponent("listener.rfc.unmarshalling");
			// build pipeline
			IData pipe = SAPAdapterUtil.createIData();
	
			idc = new IDataPipelineCursor(pipe.getCursor());
			// Fills import, changing and active table parameters under their parameter names.
			this.fillPipelineWithInputValues(function, idc);

			monitor.endComponent("listener.rfc.unmarshalling");
			
			unmarshallTime = System.nanoTime() - unmarshallTime;
			
			idc.insertAfter("$rfcname", functionName);
			idc.insertAfter("serverName", lsi.getRepositoryAlias());

			idc.insertAfter("$call", "true");

			if (encoding != null) {
				idc.insertAfter("$encoding", encoding);
			}
			
			service = System.nanoTime();
			prepareTime = service - startTime - unmarshallTime;

			SAPAdapterUtil.setSessionLastCall();			

			// As in the IDoc path, the TID is passed through and a $error entry becomes a
			// RuntimeException.
			if (serverCtx.isInTransaction()) {
				Log.log(9, 110, serverCtx.getTID(), functionName, programId);

				try
				{
					monitor.startComponent("listener.rfc.execute");					
					RFCRouter.inboundProcess(rfcLst, functionName, null, pipe, serverCtx.getTID(), 1);
				} finally {
					monitor.endComponent("listener.rfc.execute");					
				}

				if (idc.first("$error")) {
					Log.log(10, 110, serverCtx.getTID(), idc.getString("$error"));
					throw new RuntimeException(idc.getString("$error"));
				}
	
				serviceTime = System.nanoTime() - service;
			} else {
				Log.log(14, 106, function.getName(), lsi.getSAPSystem().getAlias());
				try
				{
					monitor.startComponent("listener.rfc.execute");					
					RFCRouter.inboundProcess(rfcLst, functionName, null, pipe, null, 1);
				} finally {
					monitor.endComponent("listener.rfc.execute");					
				}

				// marsh marks both the end of the service phase and the start of marshalling.
				long marsh = System.nanoTime();
				serviceTime = marsh - service;
			
				monitor.startComponent("listener.rfc.marshalling");	
				// Reads back from the same pipeline that the routed service worked on.
				this.transferOutputValues(idc, function);
				monitor.endComponent("listener.rfc.marshalling");	
				marshallTime = System.nanoTime() - marsh;
			}
		}
		catch(RuntimeException e)
		{
			// A nonzero service means routing had started, so the elapsed routing time is still
			// recorded for the failed call.
			if (service != 0)
			{
				serviceTime = System.nanoTime() - service;
			}
			
			String eMsg = SAPAdapterUtil.getErrorMessageWithStackTrace(e, 106);
			Log.log(4, 106, function.getName(), lsi.getSAPSystem().getAlias(), eMsg); 
			throw e;
		}
		finally
		{
			if(idc!=null)
				idc.destroy();
			
			// totalTime is taken in the finally, so failed calls are counted too.
			totalTime = System.nanoTime() - startTime;
			if (SAPConfig.printPerformance)
			{
				if (lsi.throughput != null)
				{
					synchronized (lsi.throughput) {
						lsi.throughput.marshallTime += marshallTime / 1000000;
						lsi.throughput.unmarshallTime += unmarshallTime / 1000000;
						lsi.throughput.prepareTime += prepareTime / 1000000;
						lsi.throughput.serviceTime += serviceTime / 1000000;
						lsi.throughput.totalTime += totalTime / 1000000;
						lsi.throughput.log();
					}
				}
			}
			
			if (monitor != null) {
				monitor.endComponent("listener.rfc.handleRequest");
				monitor.endRequest(requestName);			
			}
			
			SAPAdapterUtil.setSessionLastCall();
		}
	}
	
	
	/**
	 * JCo calls this with the TID before a transactional call. initiateTransaction in mode 1
	 * returns a state code: -1 or 3 accept, 2 or 4 refuse, and any other nonzero code refuses. A 0
	 * starts polling every 100 ms for up to 10 minutes (60000 × 10 = 600000 ms) while the state
	 * stays 0; the same rules then apply again, and a state still 0 after the wait is logged as a
	 * timeout and accepted. 3 is the code commit() stores and 2 the one rollback() stores.
	 */
	public boolean checkTID(JCoServerContext serverCtx, String tid)
	{
		try
		{
			int state = SAPTransactionManager.initiateTransaction(this,
					1, tid,
					rfcLst.logTransactionStatus, rfcLst.storeMsgBody);
			
			if (state == -1) {
				return true;
			}

			if (state == 3)
				return true;

			if (state == 4
					|| state == 2) {
				return false;
			}

			if (state != 0) {
				return false;
			}

			long time = System.currentTimeMillis();
			long timeout = 10;

			// Wait up to the timeout (in minutes) for the transaction to leave its initial state
			while (System.currentTimeMillis() - time < (60000 * timeout)
					&& SAPTransactionManager.getState(tid) == 0) {

				try {
					// An interrupt during the sleep is ignored, and polling continues until the
					// state changes or the time runs out.
					Thread.sleep(100);
				} catch (InterruptedException ex) {
				}
			}

			state = SAPTransactionManager.getState(tid);
			if (state == 4
					|| state == 2) {
				// A refusal after the wait is logged both in the transaction's own log and in the
				// general log.
				SAPTransactionManager
						.log(
								tid,
								34,
								110,
								new String[] { tid });
				Log.log(34,
						110, tid);

				return false;
			}
			
			if (state == 3)
				return true;
			
			if (state != 0)
				return false;

			Log.log(47,
					110, tid, timeout + "");

			return true;

		} catch (Exception e) {
			// Checked exceptions are converted because this method declares none.
			throw com.wm.adapter.sap.util.Error.convertToRuntimeException(e);
		}

	}
	
	/**
	 * Records state 3 for the TID; a failure from updateState is not passed on to JCo.
	 */
	public void commit(JCoServerContext serverCtx, String tid)
	{
			try {
				SAPTransactionManager.updateState(this,
						3, tid, null);
			} catch (Exception ex) {
			}
	}
	
	/**
	 * Records state 2 for the TID; a failure from updateState is likewise not passed on.
	 */
	public void rollback(JCoServerContext serverCtx, String tid)
	{
		try {
			SAPTransactionManager.updateState(this,
					2, tid, null);
		} catch (Exception ex) {
		}
	}
	
	
	/**
	 * Last step of a transactional call. It restores the session and user of the original call
	 * when that session still exists, and otherwise sets up a user from the connection. If the TID
	 * holds the rollback state 2 and is not asynchronous, the stored function name, service name
	 * and routing info are routed again in mode 4. Exceptions are kept, not thrown, and the
	 * finally records mode 4 with that error.
	 */
	public void confirmTID(JCoServerContext serverCtx, String tid) {
		Exception error = null;

		try {
			// Reuse the session of the original call if it still exists
			Session session = StateManager.getSession(serverCtx.getSessionID());
			if (session != null) {
				// Set thread's state session user as that of the original session
				ListenerThread listenerThread = (ListenerThread)Thread.currentThread();
				InvokeState state = listenerThread.getInvokeState();
				state.setSession(session);
				state.setUser(session.getUser());
				session.update();
			}
			else
			{
		        if (serverCtx.getSessionID() != null)
					Log.log(23, 103, serverCtx.getSessionID(), "confirmTID(): " + tid);
				// ACL checks are off for this setup, unlike in the request handlers.
				initInvokeStateAndSetISUser(serverCtx, false);
			}
			
			SAPTransactionManager.initiateTransaction(this,
					4, tid,
					rfcLst.logTransactionStatus, rfcLst.storeMsgBody);

			if (SAPTransactionManager.getState(tid) == 2
					&& !SAPTransactionManager.isAsync(tid)) {

				String functionName = SAPTransactionManager.getFunctionName(tid);

				IData pipeline = SAPAdapterUtil.createIData();

				SAPTransactionManager.getRoutingInfoForConfirm(tid, pipeline);

				String svcName = SAPTransactionManager.getServiceName(tid);

				RFCRouter.inboundProcess(rfcLst, functionName,
						svcName, pipeline, tid, 4);
			}

		} catch (Exception th) {
			error = th;
		} finally {
			// A null tid skips the final state update.
			if (tid != null) {
				SAPTransactionManager.updateState(Listener.this,
						4, tid, error);
			}
		}
	}
	
	/**
	 * Copies each parameter of one JCo list into the pipeline under its name, and a null list adds
	 * nothing. Structures become IData, a table whose only column has an empty name becomes an
	 * array, other tables stay tables, and everything else is copied as a scalar field. Example: a
	 * table with one unnamed column goes through getArray, while a table with columns A and B goes
	 * through getTable.
	 */
	private static final void fillPipeWithImportValues(JCoParameterList imp, IDataPipelineCursor idc) {

		if (imp == null)
			return;
		
		JCoListMetaData impMD = imp.getListMetaData();

		for (int i = 0; i < imp.getFieldCount(); i++) {
			if (impMD.isStructure(i)) {
				idc.insertAfter(impMD.getName(i), com.wm.adapter.sap.rfc.Value.getStructure(imp.getStructure(i), null));
			} else if (impMD.isTable(i)) {
				JCoTable jcoTable = imp.getTable(i);

				if (jcoTable.getFieldCount() == 1
						&& jcoTable.getRecordMetaData().getName(0).length() == 0) {
					idc.insertAfter(impMD.getName(i), com.wm.adapter.sap.rfc.Value.getArray(
							jcoTable, null));
				} else {
					idc.insertAfter(impMD.getName(i), com.wm.adapter.sap.rfc.Value.getTable(
							jcoTable, null));
				}
			} else {
				idc.insertAfter(impMD.getName(i), com.wm.adapter.sap.rfc.Value.getField(
						imp, i, null));
			}
		}
	}
	
	/**
	 * Import values are inserted before changing values and then table parameters; inactive table
	 * parameters are skipped and add no entry.
	 */
	private void fillPipelineWithInputValues(JCoFunction function, IDataPipelineCursor idc)
	{
		fillPipeWithImportValues(function.getImportParameterList(), idc);
		fillPipeWithImportValues(function.getChangingParameterList(), idc);

		JCoParameterList tab = function.getTableParameterList();
		if(tab != null) {
			JCoListMetaData tabMD = tab.getListMetaData();

			for (int i = 0; i < tab.getFieldCount(); i++) {
				if (tab.isActive(i))
					idc.insertAfter(tabMD.getName(i), com.wm.adapter.sap.rfc.Value.getTable(
							tab.getTable(i), null));
			}
		}
	}
	
	/**
	 * Reverse of fillPipeWithImportValues for one list, and a null list is a no-op. Table
	 * parameters are written according to the pipeline value's runtime type: Table and IData[]
	 * fill any table, while String[], Table[] and IData[][] fill it only when it has a single
	 * column with an empty name. A null value or any other type leaves that table as it was.
	 */
	private static final void transferExportValues(JCoParameterList exp,
			IDataPipelineCursor idc) {
		if (exp == null)
			return;
		
		int fields = exp.getFieldCount();

		JCoListMetaData listMD = exp.getListMetaData();
		for (int i = 0; i < fields; i++) {
			if (listMD.isStructure(i)) {
				com.wm.adapter.sap.rfc.Value.setStructure(idc.getIData(listMD
						.getName(i)), exp.getStructure(i));
			} else if (listMD.isTable(i)) {

				Object value = idc.get(listMD.getName(i));

				if (value instanceof Table) {
					com.wm.adapter.sap.rfc.Value.setTable((Table) value, exp
							.getTable(i));
				} else if (value instanceof IData[]) {
					com.wm.adapter.sap.rfc.Value.setTable((IData[]) value, exp
							.getTable(i));
				} else if (value instanceof String[]) {

					JCoTable jcoTable = exp.getTable(i);
					JCoMetaData tmd = jcoTable.getMetaData();

					if (jcoTable.getFieldCount() == 1
							&& tmd.getName(0).length() == 0) {
						com.wm.adapter.sap.rfc.Value.setArray((String[]) value, jcoTable);
					}
				} else if (value instanceof Table[]) {
					JCoTable jcoTable = exp.getTable(i);
					JCoMetaData tmd = jcoTable.getMetaData();

					if (jcoTable.getFieldCount() == 1
							&& tmd.getName(0).length() == 0) {
						com.wm.adapter.sap.rfc.Value.setArray((Table[]) value, jcoTable);
					}
				} else if (value instanceof IData[][]) {
					JCoTable jcoTable = exp.getTable(i);
					JCoMetaData tmd = jcoTable.getMetaData();

					if (jcoTable.getFieldCount() == 1
							&& tmd.getName(0).length() == 0) {
						com.wm.adapter.sap.rfc.Value.setArray((IData[][]) value,
								jcoTable);
					}
				}
			} else {
				// Scalar values are converted using the parameter's metadata type.
				com.wm.adapter.sap.rfc.Value.setField(idc.get(listMD.getName(i)), listMD
						.getType(i), exp, i);
			}
		}	
	}
	
	
	/**
	 * Writes export, then changing, then active table parameters; for table parameters only Table
	 * and IData[] pipeline values are used, and other types leave the table unchanged.
	 */
	private void transferOutputValues(IDataPipelineCursor idc, JCoFunction function) {
		transferExportValues(function.getExportParameterList(), idc);
		transferExportValues(function.getChangingParameterList(), idc);

		JCoParameterList tab = function.getTableParameterList();
		
		if(tab !=null)
		{
			int fields = tab.getFieldCount();
			JCoListMetaData lmd = tab.getListMetaData();
			
			for (int i = 0; i < fields; i++) {
				if (tab.isActive(i)) {

					Object value = idc.get(lmd.getName(i));
					if (value instanceof Table) {
						com.wm.adapter.sap.rfc.Value.setTable((Table) value, tab.getTable(i));
					}else if (value instanceof IData[]) {
						com.wm.adapter.sap.rfc.Value.setTable((IData[]) value, tab.getTable(i));
					}
				}
			}
		}	
	}
	
	
	   /*
     * initInvokeStateAndSetISUser
     *
     * This method is used to set up the IS InvokeState and to set the user for the connecting
     * SAP partner as the user for the session thread.
     */
    private final InvokeState initInvokeStateAndSetISUser(JCoServerContext serverCtx, boolean checkACL) {
    	// The cast is outside the try, so a call from another thread type fails with
    	// ClassCastException instead of being logged; other exceptions are logged, and the state
    	// obtained so far, which may be null, is returned.
    	ListenerThread lsThread = (ListenerThread)Thread.currentThread();
    	InvokeState state = null;
    
    	try {
			state = lsThread.getInvokeState();
            state.setCheckAccess(checkACL); // Perform ACL check on call
            // The cached user name is always refreshed from the connection on this path.
            setISUser(serverCtx, state, true);
		}catch (Exception e) {
			Log.log(4, 100,
					"initInvokeState() - " + e.getMessage());
		}

		return state;
    }


    /*
     * setISUser 
     */
    private final void setISUser(JCoServerContext serverCtx, InvokeState state, boolean refresh) {

		// Picks the IS user in three steps: the SAP logon name, which is skipped when
		// _alwaysUseDefaultUser is set, then "SAPUser", then UserManager.getDefaultUser(). Each
		// step runs only when the one before gave null, and a Throwable from a lookup just leaves
		// user null. With refresh false, the name from the previous refresh is reused. The chosen
		// user is set on the invoke state and on its session, if there is one.
		User user = null ;

		// Check if the configuration property "watt.sap.defaultUser" is set to true
		if( !_alwaysUseDefaultUser )
		{
			if(refresh)
			{
				JCoAttributes attr = serverCtx.getConnectionAttributes();
				// Null attributes give an empty name, which is then looked up like any other.
				cachedUser =  ( attr == null ) ? "" : attr.getUser() ;
			}
	
			// Otherwise, look for the username based on that field from the connection attributes
	        try
	        {
	        	if( _debug ) Log.log(1, 114,
	        			">>> setISUser: obtaining cached IS user \"" + cachedUser + "\"" );
	        	
	            user = UserManager.getUser( cachedUser );
	        }
	        catch( Throwable t )
	        {
	        	if( _debug )
	        	{
	        		Log.log(1, 114,
	        				">>> setISUser: Exception in UserManager.getUser( \"" + cachedUser + "\": " + t.getMessage()  );
	        		Log.log(1, 114,
	        				">>> setISUser: Exception stack trace: " + t.getStackTrace()  );
	        	}
	        }
		}
		
        // If no user was found, then try to get the default user SAPUser
        if ( user == null ) {
        	try
        	{
        		if( _debug ) Log.log(1, 114,
        				">>> setISUser: obtaining default IS user \"SAPUser\"" );
        		
           	   	user = UserManager.getUser( "SAPUser" );
        	}
            catch( Throwable t )
            {
            	if( _debug )
            	{
            		Log.log(1, 114,
            				">>> setISUser: Exception in UserManager.getUser( \"SAPUser\": " + t.getMessage()  );
            		Log.log(1, 114,
            				">>> setISUser: Exception stack trace: " + t.getStackTrace()  );
            	}
            }
        }

        // Last resort is to just use the IS default user
        if( user == null ) {
            Log.log(10, 104, "SAPUser");
        	try
        	{
        		if( _debug )
        		{
        			Log.log(1, 114,
        					">>> setISUser: obtaining default IS user with getDefaultUser()");
        		}
        		
              	user = UserManager.getDefaultUser();
        	}
            catch( Throwable t )
            {
            	if( _debug )
            	{
            		Log.log(1, 114,
            				">>> setISUser: Exception in UserManager.getDefaultUser(): " + t.getMessage()  );
            		Log.log(1, 114,
            				">>> setISUser: Exception stack trace: " + t.getStackTrace()  );
            	}
            }
        }

        Log.log(24, 104, user.getName());

        state.setUser(user);
        Session session = state.getSession();
        if (session != null)
        	session.setUser(user);

    }
    
	@Override
	public String toString() {
		// Object.toString() gives the full class name, '@' and the hash code, so this returns the
		// simple class name; for example "com.wm.adapter.sap.listener.Listener@1b6d3586" becomes
		// "Listener".
		String name = super.toString();
		return name.substring(name.lastIndexOf('.') + 1, name.lastIndexOf('@'));
	}

}
