package com.wm.adapter.sap.xtn;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.data.IData;
import com.wm.util.Values;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 *
 * This class represents remote TransactionStore.
 *
 */
public final class RemoteTransactionStore extends TransactionStore implements Constants {

	// path to the directory under which the all xtn directories and files are anchored
	private static String xtnBaseDirectory;

	private static String serverAlias;
	private static String _version = String.valueOf(110);

	// transaction store service input parameters
	private static final String KEY_ALIAS = "$alias";
	private static final String KEY_SERVICE = "$service";
	private static final String KEY_SCOPE = "$scope";
	private static final String VAL_SCOPE_GLOBAL = "GLOBAL";
	private static final String VAL_SCOPE_SESSION = "SESSION";
	private static final String SCOPE_SESSION = VAL_SCOPE_SESSION;

	/**
	 * Instantiates a new RemoteTransactionStore service object.
	 * @param baseDir  the path to the directory under which all xtn sub-directories and
	 *                 files will be anchored
	 * @param alias    the alias of the server that holds the transaction store
	 */
	public RemoteTransactionStore(String baseDir, String alias) throws Exception {
		// Both values are stored in static fields, so each new instance replaces the base
		// directory and alias seen by every other instance.
		if ((baseDir == null) || (baseDir.length() == 0)) {
			throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_MISSING_REQUIRED_PARAMETER, "xtnBaseDir");
		}
		if ((alias == null) || (alias.length() == 0)) {
			throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_MISSING_REQUIRED_PARAMETER, "xtnBaseDir");
		}
		xtnBaseDirectory = baseDir;
		serverAlias = alias;
	}
	public String getName() {
		return "Remote Tx Store";
	}

	/**
	 * Every remote operation goes through here. v is both request and reply: the caller's inputs
	 * go in, and the remote results are read back from the same object afterwards.
	 */
	private void remoteInvoke(Values v, String svcName) throws Exception {
		v.put("$version", "110");
		SAPAdapterUtil.remoteInvoke(v, serverAlias, svcName, true);
		// A reply containing $error always ends in an exception. The original exception is
		// rethrown when the reply carries one, so callers see the remote cause rather than only
		// its message.
		if (v.containsKey("$error")) {
			Object exceptionObj = v.getPrivate("$exception");
			String errMsg = v.getString("$error");
			Exception e = null;
			if(exceptionObj != null && exceptionObj instanceof Exception) {
				e = (Exception)exceptionObj;
			} else {
				e = new Exception(errMsg);
			}
			Log.log(32, 110, getClass().getName(), errMsg);
			throw e;
		}
	}

	/**
	 *  Adds a transaction to the store data structures.
	 *  @param xtn the transaction to be stored
	 */
	public void add(Transaction xtn) throws Exception {
		if (xtn == null) {
			throw new Exception(Log.getMessage(29, 110));
		}
		if (xtn.getTID() == null) {
			throw new Exception(Log.getMessage(28, 110));
		}

		Values v = new Values();
		// The transaction travels in its Values form. The receiving side rebuilds it from that
		// structure, so the keys must stay compatible with Transaction.getValues.
		v.put("$transaction", xtn.getValues());

		remoteInvoke(v, "wm.sap.RemoteTxStore:add");
	}
	/**
	 *  Cleanup resources
	 */
	public void cleanup() throws Exception {
	}
	/**
	 *  Deletes the specified transaction from all store data structure. The transaction ID
	 *  specified must be exactly the same as used when the transaction was added to the store.
	 *  @param tid the transaction ID of the transaction to be deleted
	 */
	public boolean delete(String tid) throws Exception {
		// A null or empty tid returns false without a remote call.
		if ((tid == null) || (tid.length() == 0)) {
			return false;
		}
		Values v = new Values();
		v.put("$tid", tid);
		remoteInvoke(v, "wm.sap.RemoteTxStore:delete");
		return v.getBoolean("$success");
	}
	/**
	 *  Deletes the specified transactions from all data structures. The filter specifies
	 *  the criteria used to select transactions to be deleted.
	 *  @param filter criteria specifying which transactions to delete (may be null)
	 *  @return the number of transactions deleted
	 */
	public int deleteAll(TransactionFilter filter, int maxCount) throws Exception{
		Values v = new Values();
		// An empty filter is left out, so the remote side treats it the same as a null filter and
		// applies no criteria.
		if (filter != null) {
			if (!filter.isEmpty()) {
				v.put("$filter", filter.getValues());
			}
		}
		// maxCount is sent as a string, e.g. 50 becomes "50".
		v.put("$maxCount", maxCount + "");
		remoteInvoke(v, "wm.sap.RemoteTxStore:deleteAll");
		// If the reply has no $count, 0 is reported.
		return v.getInt("$count", 0);
	}
	/**
	 *  Gets the transaction information for the transaction identified by tid.
	 *  @param tid the transaction ID of the transaction to retrieve
	 *  @exception java.lang.Exception
	 */
	public Transaction get(String tid) throws Exception {
		Values v = new Values();
		v.put("$tid", tid);
		remoteInvoke(v, "wm.sap.RemoteTxStore:get");
		// The result is null when the remote store returns no transaction for the tid.
		Values xtnV = v.getValues("$transaction");
		if (xtnV == null) {
			return null;
		}
		return new Transaction(xtnV);
	}
	/**
	 *  Performs any initialization needed. A call to this method must preceed any calls to
	 *  add, update, delete, etc.
	 */
	public void init() throws Exception {
		Log.log(27, 110, this.getClass().getName());
	}
	/**
	 *  Returns a list of TransactionImages representing all transactions con-
	 *  tained by the store that match the specified TransactionFilter. TransactionImages allow
	 *  access to the attributes of a transaction, but do not allow modification or
	 *  access to the link data.
	 *  @param filter criteria specifying which transactions to include in the list (may be null)
	 */
	public TransactionImage[] list(TransactionFilter filter) throws Exception {
		// Starting from an empty array means callers get a zero-length result, never null, when
		// the reply has no $transaction entry. Unlike deleteAll, an empty filter is still sent
		// here.
		TransactionImage[] xtnList = new TransactionImage[0];
		Values v = new Values();
		if (filter != null) {
			v.put("$filter", filter.getValues());
		}
		remoteInvoke(v, "wm.sap.RemoteTxStore:list");
		Values[] tx = (Values[]) (Values[]) v.getValue("$transaction");
		if (tx != null) {
			xtnList = new TransactionImage[tx.length];
			for (int i=0; i < tx.length; i++) {
				xtnList[i] = new TransactionImage(tx[i]);
			}
		}
		return xtnList;
	}
	/**
	 *  Updates the specified Transaction in the store. If the remote update fails,
	 *  the Transaction is marked as failed.
	 *  @param xtn the Transaction object to be updated
	 */
	public void update(Transaction xtn) throws Exception {
		if (xtn == null) {
			throw new Exception(Log.getMessage(29, 110));
		}
		if (xtn.getTID() == null) {
			throw new Exception(Log.getMessage(31, 110));
		}
		if (xtn == null) {
			Log.log(29, 110);
		}
		Values v = new Values();
		v.put("$tid", xtn.getTID());
		v.put("$transaction", xtn.getValues());
		// The transaction is marked updated before the remote call. If the call fails, it is
		// marked failed and the same exception propagates to the caller.
		xtn.updated();
		try {
			remoteInvoke(v, "wm.sap.RemoteTxStore:update");
		} catch (Exception e) {
			xtn.updateFailed();
			throw e;
		}
	}

	public String saveMessageBody(String tid, IData pipeline) throws Exception {
		try {
			// Message bodies are kept as XML files under the local base directory, never in the
			// remote store. The path returned here is the one later recreated from the same tid
			// when reading.
			File file = Transaction.getFilePath(xtnBaseDirectory, tid, ".xml", true);
			IDataXMLCoder coder = new IDataXMLCoder();
			FileOutputStream os = new FileOutputStream(file);
			coder.encode(os, pipeline);
			os.flush();
			os.close();
			return file.getPath();
		} catch (Exception e) {
			Log.log(23, 110, e);
			throw e;
		}
	}

	public IData getMessageBody(String tid) throws Exception {
		try {
			// The same tid and extension as saveMessageBody locate the file, so a body can be read
			// back only if it was saved under that exact tid.
			File file = Transaction.getFilePath(xtnBaseDirectory, tid, ".xml", false);
			IDataXMLCoder coder = new IDataXMLCoder();
			FileInputStream is = new FileInputStream(file);
			IData pipeline = coder.decode(is);
			is.close();
			return pipeline;
		} catch (Exception e) {
			Log.log(24, 110, e);
			throw e;
		}
	}

	
	/**
	 * Clears the entire cluster.
	 * @see TransactionStore#clearCluster
	 */
	public void clearCluster() throws Exception {}

	
	/** 
	 * @see TransactionStore#listCluster()
	 */
	public ClusteredAdapter[] listCluster() throws Exception {

		Values v = new Values();

		remoteInvoke(v, "wm.sap.RemoteTxStore:listCluster");

		// The result is null, not an empty array, when the remote side returns no adapter list.
		Values[] va = v.getValuesArray("$adptList");
		if (va == null) {
			return null;
		}
		ClusteredAdapter[] adptList = new ClusteredAdapter[va.length];
		for (int i=0; i < adptList.length; i++) {
			adptList[i] = new ClusteredAdapter();
			adptList[i].setValues(va[i]);
		}
		return adptList;
	}

	
	/**
	 * @see TransactionStore#heartbeat
	 */
	public void heartbeat(String hostID, int load) throws Exception {
		Values v = new Values();
		v.put("$hostID", hostID);
		v.put("$load", load);
		remoteInvoke(v, "wm.sap.RemoteTxStore:heartbeat");
	}
	
	/**
	 * @see TransactionStore#getDiagnostics(boolean)
	 */
	public Values getDiagnostics(boolean reset) {
		// No diagnostics are collected, so the result is always empty whatever reset is.
		return new Values();
	}

		/**
		 * @see TransactionStore#register(String)
		 */
		public void register(String hostID) throws Exception {
			
			Values v = new Values();
			v.put("$hostID", hostID);
			remoteInvoke(v, "wm.sap.RemoteTxStore:register");
								
		}

		/**
			 * @see TransactionStore#unregister (String)
			 */
			public void unregister(String hostID) throws Exception {
				
				Values v = new Values();
				v.put("$hostID", hostID);
				remoteInvoke(v, "wm.sap.RemoteTxStore:unregister");
								
			}
}
