/*
 * Exposes the adapter's transaction store as pipeline services. Each service wraps the pipeline in
 * an IDataPipelineCursor, reads its inputs, delegates to SAPTransactionManager, writes results
 * back and destroys the cursor in a finally block. The services list, get, delete, deleteAll and
 * sweep first check that the manager is initialized; if it is not, they log and return with the
 * pipeline unchanged. toState turns state names into the numeric codes used by filters and
 * setState, and getTID supplies the required $tid.
 */
package com.wm.adapter.sap.service;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.xtn.SAPTransactionManager;
import com.wm.adapter.sap.xtn.TransactionFilter;
import com.wm.adapter.sap.xtn.TransactionImage;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Transaction implements Constants {
	static final Transaction _instance = new Transaction();

	static Transaction _newInstance() {
		return new Transaction();
	}

	static Transaction _cast(Object o) {
		return (Transaction) o;
	}

	/**
	 * Matching ignores case and maps Created, Executed, Committed, Rolledback and Confirmed to 0
	 * through 4. Null or any unmatched name gives -1. English names are tried before the localized
	 * ones, so "Rolled back" with a space also yields 3.
	 */
	public static final int toState(String stateStr) {
		if (stateStr == null) {
			return -1;
		}
		if (stateStr.equalsIgnoreCase("Created")) {
			return 0;
		}
		if (stateStr.equalsIgnoreCase("Executed")) {
			return 1;
		}
		if (stateStr.equalsIgnoreCase("Committed")) {
			return 2;
		}
		if (stateStr.equalsIgnoreCase("Rolledback")) {
			return 3;
		}
		if (stateStr.equalsIgnoreCase("Confirmed")) {
			return 4;
		}

		if (stateStr.equalsIgnoreCase("Rolled back")) {
			return 3;
		}

		// localized state names
		if (stateStr.equalsIgnoreCase(
			SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_STATE_CREATED))) {
			return 0;
		}
		if (stateStr.equalsIgnoreCase(
			SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_STATE_EXECUTED))) {
			return 1;
		}
		if (stateStr.equalsIgnoreCase(
			SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_STATE_COMMITTED))) {
			return 2;
		}
		if (stateStr.equalsIgnoreCase(
			SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_STATE_ROLLEDBACK))) {
			return 3;
		}
		if (stateStr.equalsIgnoreCase(
			SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_STATE_CONFIRMED))) {
			return 4;
		}
		return -1;
	}

	/**
	 * Callers invoke this outside their own try/finally, so the cursor is destroyed here before
	 * throwing. Otherwise a missing or null $tid would leave it undestroyed. On success the cursor
	 * stays positioned on $tid.
	 */
	public static String getTID(IDataPipelineCursor idc) throws ServiceException {
		String tid = null;
		if (idc.first("$tid")) {
			tid = (String) idc.getValue();
		}
		if (tid == null) {
			idc.destroy();
			throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
				101,
				WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER,
				"$tid");
		}
		return tid;
	}

	public static final void storeConfig(IData pipeline) throws ServiceException {
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
		try {
			// Any failure from the manager, checked or not, is rethrown as a ServiceException.
			SAPTransactionManager.getStoreAndCacheProperties(idc);
		} catch (Exception e) {
			throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
		} finally {
			idc.destroy();
		}
	}

	public static final void setCacheParameter(IData pipeline) throws ServiceException {
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
		try {
			SAPTransactionManager.setCacheProperties(idc);
		} catch (Exception e) {
			throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
		} finally {
			idc.destroy();
		}
	}

	public static final void list(IData pipeline) throws ServiceException {
		// When the store is not initialized, nothing is written to the pipeline, so callers see no
		// transactions and no $sortKey or $dir.
		if (!SAPTransactionManager.initialized()) {
			Log.log(43, 101);
			return;
		}
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
		// default sort key is $tid, ascending
		boolean ascending = true;
		// $dir takes precedence over direction. Only "descending", in any case, flips the order;
		// any other value keeps ascending.
		String direction = idc.getString("$dir");
		if (direction == null) {
			direction = idc.getString("direction");
		}
		if (direction != null && direction.equalsIgnoreCase("descending")) {
			ascending = false;
		}
		// $sortKey takes precedence over key, and the default is $tid.
		String key = idc.getString("$sortKey");
		if (key == null) {
			key = idc.getString("key");
		}
		if (key == null) {
			key = "$tid";
		}
		int sortKey = 0; // 0 == no sorting; 1 == date; 2 == state; 3 == sender;
		// 4 == receiver; 5 == msgType; 6 == $tid
		if (key.equalsIgnoreCase("noSort")) {
			key = null;
		} else if (key.equalsIgnoreCase("date")) {
			sortKey = 1;
		} else if (key.equalsIgnoreCase("state")) {
			sortKey = 2;
		} else if (key.equalsIgnoreCase("$tid")) {
			sortKey = 6;
		} else if (key.equalsIgnoreCase("sender")) {
			sortKey = 3;
		} else if (key.equalsIgnoreCase("receiver")) {
			sortKey = 4;
		} else if (key.equalsIgnoreCase("msgType")) {
			sortKey = 5;
		}

		String sender    = idc.getString("sender");
		String receiver  = idc.getString("receiver");
		String msgType   = idc.getString("msgType");
		String stateStr  = idc.getString("state");
		String tidStr    = idc.getString("$tid");
		String startDateStr = idc.getString("startDate");
		String endDateStr   = idc.getString("endDate");
		// An absent or unrecognized state gives -1 and is passed to the filter without error,
		// unlike in sweep and log.
		int state = toState(stateStr);
		long begin = 0L;
		long end   = 0L;
		// With no dates, begin and end stay 0. With only startDate, the range runs from the parsed
		// start to the current time. With only endDate, it runs from 1 to the parsed end. A failed
		// parse keeps the default, so a bad startDate leaves begin at 0 while end is still set to
		// now.
		if (startDateStr != null) {
			if (end == 0L) {
				end = System.currentTimeMillis();
			}
			// The expected input looks like "yyyy-MM-dd HH:mm:ss.SSS z", with milliseconds and a
			// time zone name. A new formatter is built on each call because SimpleDateFormat is
			// not thread-safe.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z");
			try {
				Date date = df.parse(startDateStr);
				begin = date.getTime();
			} catch (Exception e) {
				// ignore date parsing exceptions
			}
		}
		if (endDateStr != null) {
			if (begin == 0L) {
				begin = 1L;
			}
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z");
			try {
				Date date = df.parse(endDateStr);
				end = date.getTime();
			} catch (Exception e) {
				// ignore date parsing exceptions
			}
		}
		try {
			TransactionFilter filter = new TransactionFilter(sender,
			                                                 receiver,
			                                                 msgType,
			                                                 tidStr,
			                                                 state,
			                                                 begin,
			                                                 end);
			TransactionImage[] xtns = null;
			if (sortKey != 0) {
				xtns = SAPTransactionManager.getAll(filter, ascending, sortKey);
			} else {
				xtns = SAPTransactionManager.getAll(filter);
			}
			// A null or empty result adds no "transactions" key at all, rather than an empty
			// array.
			if (xtns != null && xtns.length > 0) {
				IData[] mlist = new IData[xtns.length];
				for (int i = 0; i < mlist.length; i++) {
					TransactionImage xtn = xtns[i];
					// Each image becomes one IData record with the six routing and status fields.
					Object[][] o = {{"date", xtn.getDate()},
					                {"$tid", xtn.getTID()},
					                {"state", xtn.getStateString()},
					                {"sender", xtn.getSender()},
					                {"receiver", xtn.getReceiver()},
					                {"msgType", xtn.getMsgType()}};
					mlist[i] = IDataFactory.create(o);
				}
				idc.put("transactions", mlist);
			}
			if (key != null) {
				idc.put("$sortKey", key);
			}
			// The effective direction is always echoed back, even when nothing is sorted.
			idc.put("$dir", ascending ? "ascending" : "descending");
		} catch (Exception e) {
			throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
		} finally {
			idc.destroy();
		}
	}

	public static final void get(IData pipeline) throws ServiceException {
		if (!SAPTransactionManager.initialized()) {
			Log.log(43, 101);
			return;
		}
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
		// getTID runs before the try because it destroys the cursor itself when $tid is missing.
		String tid = getTID(idc);
		try {
			TransactionImage transaction = SAPTransactionManager.getImage(tid);
			if (transaction != null) {
				// The fields are inserted relative to $tid, where getTID left the cursor. If no
				// transaction matches the TID, the pipeline gets no new fields.
				idc.insertAfter("sender", transaction.getSender());
				idc.insertAfter("receiver", transaction.getReceiver());
				idc.insertAfter("msgType", transaction.getMsgType());
				idc.insertAfter("date", transaction.getDate());
				idc.insertAfter("state", transaction.getStateString());
				idc.insertAfter("auditLog",
				                transaction.getLogDisplayEntries());
			}
		} catch (Exception e) {
			throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
		} finally {
			idc.destroy();
		}
	}

	/**
	 * No initialization check is made here. When a body is found, its keys are merged into the top
	 * level of the pipeline.
	 */
	public static final void getMessageBody(IData pipeline) throws ServiceException {
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
		String tid = getTID(idc);
		try {
			IData messageBody = SAPTransactionManager.getMessageBody(tid);
			if (messageBody != null) {
				IDataUtil.merge(messageBody, pipeline);
			}
		} catch (Exception e) {
			throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
		} finally {
			idc.destroy();
		}
	}

	public static final void delete(IData pipeline) throws ServiceException {
		if (!SAPTransactionManager.initialized()) {
			Log.log(43, 101);
			return;
		}
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
		String tid = getTID(idc);
		try {
			SAPTransactionManager.delete(tid);
		} catch (Exception e) {
			throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
		} finally {
			idc.destroy();
		}
	}

	public static final void deleteAll(IData pipeline) throws ServiceException {
		if (!SAPTransactionManager.initialized()) {
			Log.log(43, 101);
			return;
		}
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
		long deletedEntries = 0L;
		try {
			deletedEntries = SAPTransactionManager.deleteAll();
		} catch (Exception e) {
			throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
		} finally {
			// Written in finally, so a failed delete still reports a count, "0" if the manager
			// threw. The count is returned as a string.
			idc.put("deletedEntries", deletedEntries + "");
			idc.destroy();
		}
	}

	public static final void sweep(IData pipeline) throws ServiceException {
		if (!SAPTransactionManager.initialized()) {
			Log.log(43, 101);
			return;
		}
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
		// state takes precedence over onState. A name that toState cannot map is rejected. An
		// absent state passes -1 to the filter.
		String stateStr = idc.getString("state");
		if (stateStr == null) {
			stateStr = idc.getString("onState");
		}
		int state = toState(stateStr);
		if (state == -1 && stateStr != null) {
			throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
				110,
				WmSAPExceptionBundle.XTN_INVALID_STATE,
				stateStr);
		}
		// elapsedTime is in minutes and moves the end of the range back from now. For example, 30
		// gives end = now − 30·60·1000 = now − 1,800,000 ms, so only transactions dated before
		// that moment match from begin 1 onward. maxTrxCount is passed to deleteAll together with
		// the filter.
		int maxTrx = idc.getInt("maxTrxCount");
		long minutes = idc.getLong("elapsedTime");
		long begin = 1;
		long end = System.currentTimeMillis() - (minutes*60*1000);

		long deletedEntries = 0L;
		String sender  = idc.getString("sender");
		String receiver= idc.getString("receiver");
		String msgType = idc.getString("msgType");

		// The TID criterion is null because sweep selects by sender, receiver, message type, state
		// and time, not by TID.
		TransactionFilter filter = new TransactionFilter(sender, receiver,
		                                                 msgType, null,
		                                                 state, begin, end);
		try {
			deletedEntries = SAPTransactionManager.deleteAll(filter, maxTrx);
		} catch (Exception e) {
			throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
		} finally {
			idc.put("deletedEntries", deletedEntries + "");
			idc.destroy();
		}
	}

	/**
	 * The state is validated before anything is written. An invalid state therefore neither logs
	 * the message nor changes the state.
	 */
	public static final void log(IData pipeline) throws ServiceException {
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
		String tid = getTID(idc);
		String msg = idc.getString("msg");
		String stateStr = idc.getString("state");
		int state = -1;
		if (stateStr != null) {
			state = toState(stateStr);
			if (state == -1) {
				throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
					110,
					WmSAPExceptionBundle.XTN_INVALID_STATE,
					stateStr);
			}
		}
		try {
			// The message is appended to the transaction's log before any state change, and each
			// step runs only when its input was supplied.
			if (msg != null) {
				SAPTransactionManager.log(tid, 18, 110, new String[] {msg});
			}
			if (state != -1) {
				SAPTransactionManager.setState(tid, state);
			}
		} catch (Exception e) {
			throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
		} finally {
			idc.destroy();
		}
	}
}
