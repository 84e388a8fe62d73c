package wm.sap;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.xtn.ClusterManager;
import com.wm.adapter.sap.xtn.SAPTransactionManager;
import com.wm.adapter.sap.xtn.TransactionFilter;
import com.wm.adapter.sap.xtn.TransactionImage;
import com.wm.app.b2b.server.ServiceException;
import com.wm.util.Values;

/**
* The public services of the remote transaction store.
* This is the client/adapter side of the transaction store service
*/
public final class RemoteTxStore implements Constants {

 /**
  * Singleton instance
  */
  static final RemoteTxStore _instance = new RemoteTxStore();
 /**
  * INTERNALLY USED ONLY.
  */
  static RemoteTxStore _newInstance() { return new RemoteTxStore(); }
 /**
  * INTERNALLY USED ONLY.
  */
  static RemoteTxStore _cast(Object o) { return (RemoteTxStore)o; }

 /**
  * Version of interface
  */
	public static final int _version = 110;
 /**
  * Used for CTS7.1 
  */
  public static final String CTS_VERSION_7_1 = "100";
 /**
  * Used for CTS10.1 
  *
  * Changes from CTS7.1:
  * +clustered CTS support
  * +getState return value adds boolean $initialized to indicate CTS is ready
  * +version added to input pipeline for all services
  */
  public static final String CTS_VERSION_10_1 = "110";
 /**
  * Service name of add()
  */
  public static final String TX_SVC_ADD = "wm.sap.RemoteTxStore:add";
 /**
  * Service name of update()
  */
  public static final String TX_SVC_UPDATE = "wm.sap.RemoteTxStore:update";
 /**
  * Service name of delete()
  */
  public static final String TX_SVC_DELETE = "wm.sap.RemoteTxStore:delete";
 /**
  * Service name of deleteAll()
  */
  public static final String TX_SVC_DELETE_ALL = "wm.sap.RemoteTxStore:deleteAll";
 /**
  * Service name of get()
  */
  public static final String TX_SVC_GET = "wm.sap.RemoteTxStore:get";
 /**
  * Service name of list()
  */
  public static final String TX_SVC_LIST = "wm.sap.RemoteTxStore:list";
 /**
  * Service name of getState()
  */
  public static final String TX_SVC_GET_STATE = "wm.sap.RemoteTxStore:getState";

  public static final String TX_SVC_HEARTBEAT = "wm.sap.RemoteTxStore:heartbeat";

  public static final String TX_SVC_LIST_CLUSTER = "wm.sap.RemoteTxStore:listCluster";

  public static final String TX_SVC_REGISTER = "wm.sap.RemoteTxStore:register";

  public static final String TX_SVC_UNREGISTER = "wm.sap.RemoteTxStore:unregister";

  public static final String PARM_FILTER = "$filter";
  public static final String PARM_VERSION = "$version";
  public static final String PARM_ERROR = "$error";
  public static final String PARM_INITIALIZED = "$initialized";
  public static final String PARM_TID = "$tid";
  public static final String PARM_TRANSACTION = "$transaction";
  public static final String PARM_MAX_COUNT = "$maxCount";
  public static final String PARM_COUNT = "$count";
  public static final String PARM_SUCCESS = "$success";
  public static final String PARM_HOST_ID = "$hostID";
  public static final String PARM_LOAD = "$load";
  public static final String PARM_ADPT_LIST = "$adptList";
  public static final String PARM_STORE_TYPE = "$storeType";
  public static final String PARM_STORE_PARM = "$storeParm";

  /**
   * Accepts a caller whose $version is at or below _version. For example, a CTS 7.1 caller sending
   * "100" passes, while a caller sending "120" is rejected. A missing version is also rejected,
   * and a non-numeric version escapes as NumberFormatException instead of ServiceException.
   */
  private static void checkVersion(Values v, String svcName) throws ServiceException {
    // Ensure the version in the input pipeline is not greater than the impl version
    String version = v.getString(PARM_VERSION);
    if ( version != null  &&  Integer.parseInt(version) <= _version )
      return;   // Everything is good: Caller version equal to or less then impl
    // Only reached on failure, because every accepted caller returned above.
    String errMsg = svcName + "(): invalid caller version ";
    if ( version == null )
      errMsg += "caller version is missing, pipeline= " + v.toString();
    else
      errMsg += "caller has newer version " + Integer.parseInt(version) + ", expected version is " + _version;
    throw new ServiceException(errMsg);
  }
  /**
  * Returns a list of existing SAP transactions, optionally filtered by $filter
  * <p>Notes:<ol>
  *   <li>I/O parameters<table>
  *       <tr><td rowspan="2">input</td><td>$filter [wmsap.table.wmsap_tridbean]</td>
  *       <td>(optional)</td><td rowspan="2" valign="top">@see com.wm.adapter.sap.xtn.TransactionFilter
  *       </td></tr><tr><td>...</td></tr><tr>
  *       <td>output</td><td>$transaction [][wmsap.table.wmsap_tridbean]</td><td>(optional)</td>
  *         </tr>
  *     </table></li>
  *   </ol></p>
  */
  public final static Values list(Values v) throws ServiceException {
    // The version is checked before any store access, so a rejected caller never reads or changes
    // transactions.
    checkVersion(v, "list");
    Values   filter = (Values)v.get(PARM_FILTER);
    TransactionImage[] txList = null;

    // With a $filter, only matching transactions are fetched; without one, every transaction in
    // the store is returned.
    if (filter != null) {
      TransactionFilter txFilter = new TransactionFilter();
      txFilter.setValues(filter);
      txList = SAPTransactionManager.getAll(txFilter);
    } else
      txList = SAPTransactionManager.getAll();
                                                                        
    // A null result leaves $transaction unset, while an empty array yields an empty $transaction,
    // so callers must treat both as "no transactions".
    if (txList != null) {
      Values[] tx = new Values[txList.length];
      for (int i = 0; i < tx.length; i++)
        tx[i] = txList[i].getValues();
      v.put(PARM_TRANSACTION, tx);
    }
    return v;
  }
  /**
  * Add a new transaction
  * <p>Notes:<ol>
  *   <li>I/O parameters<table>
  *       <tr><td rowspan="2">input</td><td>$transaction [wmsap.table.wmsap_tridbean]</td>
  *         <td>required</td></tr><tr><td>...</td></tr>
  *     </table></li>
  *   </ol></p>
  */
  public final static Values add(Values v) throws ServiceException {
    checkVersion(v, "add");
    Values trans = (Values)v.get(PARM_TRANSACTION);
    // Nothing is added to the output; the caller gets its own pipeline back.
    SAPTransactionManager.create(trans);
    return v;
  }
  /**
  * Update a transaction
  * <p>Notes:<ol>
  *   <li>I/O parameters<table>
  *       <tr><td rowspan="2">input</td><td>$tid [java.lang.String]</td>
  *         <td>required</td><td rowspan="2">transaction ID</td></tr>
  *       <tr><td>$transaction [wmsap.table.wmsap_tridbean]</td>
  *         <td>required</td></tr><tr><td>...</td></tr>
  *     </table></li>
  *   </ol></p>
  */
  public final static Values update(Values v) throws ServiceException {
    checkVersion(v, "update");
    String tid = v.getString(PARM_TID);
    Values   trans = (Values)v.get(PARM_TRANSACTION);
    // Any failure from the update is converted to a ServiceException, so callers see one exception
    // type here.
    try {
      SAPTransactionManager.update(tid, trans);
    } catch (Exception e) {
      throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
    }
    return v;
  }
  /**
  * Delete the specified transaction
  * <p>Notes:<ol>
  *   <li>I/O parameters<table>
  *       <tr><td>input</td><td>$tid [java.lang.String]</td>
  *         <td>required</td><td>transaction ID</td></tr>
  *       <tr><td>output</td><td>$success [java.lang.Boolean]</td>
  *         <td>optional</td><td>Delete successful?</td></tr>
  *     </table></li>
  *   </ol></p>
  */
  public final static Values delete(Values v) throws ServiceException {
    checkVersion(v, "delete");
    String tid = v.getString(PARM_TID);
    // $success carries the manager's result as a Boolean, so a delete that removed nothing is
    // reported rather than thrown.
    v.put(PARM_SUCCESS, new Boolean(SAPTransactionManager.delete(tid)));
    return v;
  }
  /**
  * @see com.wm.adapter.sap.xtn.SAPTransactionManager#deleteAll(com.wm.adapter.sap.xtn.TransactionFilter,int)
  * <p>Notes:<ol>
  *   <li>I/O parameters<table>
  *       <tr><td rowspan="2">input</td><td>$filter [wmsap.table.wmsap_tridbean]</td>
  *         <td>(optional)</td><td rowspan="2" valign="top">@see com.wm.adapter.sap.xtn.TransactionFilter
  *         </td></tr><tr><td>...</td></tr><tr>
  *       <td>$maxCount [java.lang.String]</td><td>optional</td><td valign="top">maximum number of transactions to remove</td>
  *       </tr><tr><td>output</td><td>$count [java.lang.String]</td><td>optional</td>
  *                               <td valign="top">number of transactions removed</td></tr>
  *     </table></li>
  *   </ol></p>
  */
  public final static Values deleteAll(Values v) throws ServiceException {
    checkVersion(v, "deleteAll");
    // -1 is the "no limit" marker. Any other value, including 0, selects the bounded deleteAll
    // overloads below.
    int    maxCount = v.getInt(PARM_MAX_COUNT, -1);
    Values filter = (Values)v.get(PARM_FILTER);
    long   count = 0;
                                                                        
    if (filter != null) {
      TransactionFilter txFilter = new TransactionFilter();
      txFilter.setValues(filter);
      if (maxCount != -1)
        count = SAPTransactionManager.deleteAll(txFilter, maxCount);
      else
        count = SAPTransactionManager.deleteAll(txFilter);
    } else {
      if (maxCount != -1)
        count = SAPTransactionManager.deleteAll(maxCount);
      else
        count = SAPTransactionManager.deleteAll();
    }
    // The count is returned as a string, for example 3 becomes "3", to match the declared $count
    // type.
    v.put(PARM_COUNT, count + "");
    return v;
  }
  /**
  * Get the specified transaction
  * <p>Notes:<ol>
  *   <li>I/O parameters<table>
  *       <tr><td>input</td><td>$tid [java.lang.String]</td>
  *         <td>required</td><td>transaction ID</td></tr>
  *       <tr><td rowspan="2">output</td><td>$transaction [wmsap.table.wmsap_tridbean]</td>
  *         <td>optional</td></tr><tr><td>...</td></tr>
  *     </table></li>
  *   </ol></p>
  */
  public final static Values get(Values v) throws ServiceException {
    checkVersion(v, "get");
    String tid  = v.getString(PARM_TID);
    Values xtnV = SAPTransactionManager.getValues(tid);
    // An unknown or missing tid leaves $transaction absent rather than null.
    if (xtnV != null)
      v.put(PARM_TRANSACTION, xtnV);
    return v;
  }
  /**
  * Get the state of the transaction store
  */
  public final static Values getState(Values v) throws ServiceException {
    // Version is not checked here, so a caller of any version can first learn this store's version
    // (110) and readiness before calling other services.
    v.put(PARM_VERSION, _version + "");
    v.put(PARM_INITIALIZED, new Boolean(SAPTransactionManager.initialized()));
    // Store type and parameters are only published when this adapter hosts the clustered store.
    if ( ClusterManager.adapterHostsClusterStore() ) {
      v.put(PARM_STORE_TYPE, ClusterManager.getStoreType());
      v.put(PARM_STORE_PARM, ClusterManager.getStoreParameters());
    }
    return v;
  }

  public final static Values register(Values v) throws ServiceException {
    checkVersion(v, "register");
    // The host ID identifies the cluster member being registered; unregister and heartbeat use the
    // same key.
    String hostID = v.getString(PARM_HOST_ID);
    SAPTransactionManager.clusterRegister(hostID);
    return v;
  }

  public final static Values unregister(Values v) throws ServiceException {
    checkVersion(v, "unregister");
    String hostID = v.getString(PARM_HOST_ID);
    SAPTransactionManager.clusterUnregister(hostID);
    return v;
  }

  public final static Values heartbeat(Values v) throws ServiceException {
    checkVersion(v, "heartbeat");
    String hostID = v.getString(PARM_HOST_ID);
    // A missing $load is reported as 0.
    int    status = v.getInt(PARM_LOAD, 0);
    SAPTransactionManager.clusterHeartbeat(hostID, status);
    return v;
  }

  public final static Values listCluster(Values v) throws ServiceException {
    checkVersion(v, "listCluster");
    // The adapter list is returned under $adptList exactly as the manager supplies it.
    v.put(PARM_ADPT_LIST, SAPTransactionManager.clusterListAdapters());
    return v;
  }

  public static long id = 0;
}
