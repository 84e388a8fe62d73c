package com.wm.adapter.sap.xtn;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.LogMsg;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adapter.sap.util.SAPConfig;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.StateManager;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages the SAP transactions (tRFC and IDoc) handled by the adapter.  The
 * class keeps transactions in an in-memory cache and uses a TransactionStore
 * to persist them; it also forwards cluster registration and heartbeats to
 * the store.
 *
 * @see TransactionStore
 * @see Transaction
 */
public final class SAPTransactionManager
	implements Constants, LogMsg
{
	private static boolean _initialized = false;
	private static boolean _checkBeforeCreate = false;
	private static boolean _remoteTxStore = false;
	private static volatile boolean _readCache = true;
	private static volatile boolean _writeCache = false;
	private static volatile boolean _writeCacheIsOn = false;

	private static ConcurrentHashMap<String,Transaction> _xtnCache = null;
	private static TransactionStore _xtnStore = null;
	private static Thread _writeCacheThread = null;

	private static final Object _cacheStopSignal = new Object();

	/** TransactionStore type = SQL */
	public static final int SQL_DB_STORE    = 2;
	/** TransactionStore type = File */
	public static final int FILE_STORE      = 3;	// default
	/** TransactionStore type = TCP/IP */
	public static final int REMOTE_STORE    = 4;

	/** TransactionStore field = StoreType */
	public static final String XTN_STORE_TYPE     	   = "StoreType";
	/** TransactionStore field = StoreLoc */
	public static final String XTN_STORE_LOCATION 	   = "StoreLoc";

	/** TransactionStore field = Server */
	public static final String XTN_STORE_SERVER   	   = "Server";
	/** TransactionStore field = Port */
	public static final String XTN_STORE_PORT     	   = "Port";

	/** TransactionStore field = Database */
	public static final String XTN_STORE_DATABASE 	   = "Database";
	/** TransactionStore field = User */
	public static final String XTN_STORE_USER     	   = "User";
	/** TransactionStore field = Passwd */
	public static final String XTN_STORE_PASSWD       = "Passwd";
	/** Direct store mode */
	public static final String XTN_DIRECT_MODE      = "direct";
	
	private static int cacheSize = 1000;
	private static int maxFlushedEntries = 100;
	// sweeperPeriod determines the interval between cache sweeps - milliseconds.
	private static long sweeperPeriod = 1000;
	// cacheFlushPeriod is the time to lapse before a dirty Xtn is written to disk.
	private static long cacheFlushPeriod = 2000;
	// cacheTimeToLive is the time to lapse before a clean Xtn is erased from cache.
	private static long cacheTimeToLive = 10000;
	
  private static final void sync(Transaction xtn, boolean keepLock)
	{
		// reload from store if Read cache is disabled.
		boolean noReadCache = !_readCache;
		
		// Only applies when the read cache is off. The cached instance is then refreshed in place
		// from the store, so callers holding it see current values; an instance with changes that
		// the write cache has not stored yet keeps them.
		if (noReadCache && xtn != null && !xtn.isDirty()) 
		{
			String tid = xtn.getTID();
			Transaction currXtn = null;
			// A store error is treated like a miss, so the entry is dropped from the cache.
			try { currXtn = (Transaction)_xtnStore.get(tid); } catch (Exception xx) {}

			// if already in store then copy to cache inst, else erase cache.
			if (currXtn != null)
			{
				xtn.copyFrom(currXtn);
			}
			else
			{
				// The cached object stays usable by the caller, but later get() calls go back to
				// the store.
				_xtnCache.remove(tid);
			}
		}
	}
  
  /** Retrieve transaction from cache */
  private static final Transaction cacheGet(String tid)
	{
  	if (tid == null) return null;
  	
		{
	  	return (Transaction)_xtnCache.get(tid);
		}
  }
  
  /** Save to cache. */
  private static final void cachePut(String tid, Transaction xtn)
	{
  	if (tid != null)
		{
			{
		  	_xtnCache.put(tid, xtn);
			}
		}
  }
	
  /** Remove from cache. */
  private static final void cacheRemove(String tid)
	{
  	if (tid != null)
  	{
	  	_xtnCache.remove(tid);
  	}
  }	
	

	/** Reads the cache settings from the adapter configuration. */
	private static synchronized void readConfigProperties()
	{
		// cache load/life values have no impact on REMOTE transaction store
		if (_remoteTxStore) return;

		// 1) read fastAsyncMode to control the write cache
		String asyncMode = SAPConfig.getProperty("watt.sap.xtn.fastAsyncMode");
		// An empty property leaves the write-cache setting unchanged. "true" in any case switches
		// it on and also speeds sweeps up to every 100 ms.
		if (asyncMode != null && asyncMode.length() > 0)
		{
			_writeCache = asyncMode.trim().equalsIgnoreCase("true");
			if (_writeCache) sweeperPeriod = 100;
		}
		String propTTL = SAPConfig.getProperty("watt.sap.xtn.cacheTimeToLive");
		// The value is in seconds and is clamped to [0, 500] before conversion. For example "30"
		// gives 30000 ms and "900" gives 500000 ms. A non-numeric value keeps the previous
		// setting.
		if (propTTL != null && propTTL.length() > 0)
		{
			// cacheTimeToLive will remain in the range [0, 500]!
			try 
			{ 
				long ttl = Long.valueOf(propTTL).longValue();
				ttl = (ttl < 0) ? 0 : ttl;
				ttl = (ttl > 500) ? 500 : ttl;
				cacheTimeToLive = 1000 * ttl; 
			}
			catch (Exception loadExcp) {}
		}
		
		// 2) read cacheFlushPeriod (in seconds).
		String propPRD = SAPConfig.getProperty("watt.sap.xtn.cacheFlushPeriod");
		if (propPRD != null && propPRD.length() > 0)
		{
			try
			{ 
				// The value is in seconds and is clamped to [0, 100]. For example "5" gives a 5000
				// ms flush delay, and "-3" gives 0, meaning any dirty entry is due at the next
				// sweep.
				long prd = Long.valueOf(propPRD).longValue();
				prd = (prd < 0) ? 0 : prd;
				prd = (prd > 100) ? 100 : prd;
				cacheFlushPeriod = 1000 * prd; 
			}
			catch (Exception loadExcp) { };
		}
	} // readConfigProperties()
	
	/**
	 * Initialize the adapter's transaction store based on webMethods Values.
	 * @param Values Specific attributes of the file or remote (TCP/IP) store.
	 * @return Boolean (true on setup success, false when error)
	 */
	final static boolean setTransactionStore(Values parm)
	{
		int storeType = FILE_STORE;
		String defaultStoreLocation = WMSAP_DIR_XTN + "xtn.log";
		String storeLocation = null;
		
		TransactionStore newXtnStore = null;
		
		String database = null;
		String user = null;
		String passwd = null;
		
		if (parm != null)
		{
			// Without parameters, or without a store type, a file store is built. Any type other
			// than REMOTE_STORE and SQL_DB_STORE also falls through to the file store.
			storeType = parm.getInt(SAPTransactionManager.XTN_STORE_TYPE, FILE_STORE);
			storeLocation = parm.getString(SAPTransactionManager.XTN_STORE_LOCATION);

			database = parm.getString("watt.sap.xtn.sql");
			user = parm.getString("watt.sap.xtn.sql_user");
			passwd = parm.getString("watt.sap.xtn.sql_passwd");
		}

		try
		{
			switch (storeType)
			{
				case REMOTE_STORE : 
					// The remote store falls back to the xtn.log path under WMSAP_DIR_XTN, while
					// the file store falls back to the directory itself.
					if (storeLocation == null) storeLocation = defaultStoreLocation;
					newXtnStore = new RemoteTransactionStore(storeLocation,"SAPGroupStore");
					break;

				case SQL_DB_STORE:
					if (storeLocation == null) storeLocation = WMSAP_DIR_XTN;
					newXtnStore = new SQLTransactionStore(storeLocation, database, parm.getInt("watt.sap.xtn.sql_maxconn", 0), user, passwd);
					break;

				case FILE_STORE:
				default:
					if (storeLocation == null) storeLocation = WMSAP_DIR_XTN;
					newXtnStore = new FileTransactionStore(storeLocation);
					break;
			} // switch (storeType)
		
			// The previous store is cleaned up before the new one is initialised. If init() then
			// throws, _xtnStore already refers to the new store and false is returned.
			if (_xtnStore != null) _xtnStore.cleanup();
			
			_xtnStore = newXtnStore;
			_xtnStore.init();

			return true;
		}
		catch (Exception ex)
		{
			// Store setup errors are logged and reported through the return value rather than
			// thrown.
			Log.log(27, 110, "Error: " + ex.getLocalizedMessage());
		}
		return false;
	} // setTransactionStore()
	
	/**
	 * Flush dirty and stale Xtn-s from the cache to persistent storage.
   * NOTE: must be invoked from within an outer synchronized block accessing the
   *       cache.
	 * @param boolean Flush entire contents of cache (true) or only a few entries (false).
	 */
	private static final void flushCache(boolean flushAllEntries)
	{
		if (_xtnCache == null) return;
		
		int i = 0;
	  int flushedEntries = 0;
		
		long curTime = System.currentTimeMillis();
		// Both cut-offs are absolute timestamps. With curTime 10000, cacheFlushPeriod 2000 and
		// cacheTimeToLive 10000, entries last changed before 8000 are due for writing, and clean
		// entries last accessed before 0 are due for eviction.
		long nextFlushTime = curTime - cacheFlushPeriod;
		long nextEraseTime = curTime - cacheTimeToLive;

		Map.Entry<String,Transaction> entry;
		Iterator<Map.Entry<String,Transaction>> it = _xtnCache.entrySet().iterator();
	
		String tid = "???";
		Transaction xtn = null;
		// This local shadows the cacheSize field and holds the entry count at the start of the
		// sweep. It caps how many failing iterations are tolerated before the sweep gives up.
		int cacheSize = _xtnCache.size();

		while (it.hasNext())
		{
			try 
			{
				// Reset per entry so an error logged for this entry never carries the previous
				// entry's TID.
				tid = "???";
				entry = it.next();
				xtn = (Transaction)entry.getValue();
				if (xtn == null)
				{
					// Null values are dropped rather than skipped, so they never reach the store.
					it.remove();
				}
				else
				{
					// Locks each transaction while it is written or evicted, so a caller holding
					// the same monitor never sees a half-written entry. The caller already holds
					// the cache lock, so the lock order is always cache then transaction.
					synchronized (xtn)
					{
						tid = xtn.getTID();
						// A dirty entry is written only once it has been unchanged for
						// cacheFlushPeriod, and at most maxFlushedEntries of them are written per
						// sweep. With flushAllEntries every dirty entry is written at once and the
						// counter is never touched. Because of short-circuit evaluation,
						// flushedEntries only grows for entries that are dirty and old enough, so
						// clean entries do not use up the quota.
						if (xtn.isDirty() && 
						   (flushAllEntries || xtn.lastTimeChanged() < nextFlushTime) &&
						   (flushAllEntries || flushedEntries++ < maxFlushedEntries))
						{
							_xtnStore.update(xtn);
						}
						// Eviction needs the entry to be clean, so an entry that could not be
						// written (skipped by the quota or by age) stays cached until a later
						// sweep stores it. Removal goes through the iterator so the map walk
						// stays valid.
						if (!xtn.isDirty() && nextEraseTime > xtn.lastTimeAccessed())
						{
							it.remove();
						}
					}
				}
			}
			catch (Exception exx)
			{
				// limit the impact of a serious error (i.e. OOE) by containing the
				// number of repeated occurrences.
				if (i < 5)
				{
					String xtnStr = (xtn == null) ? "null" : (xtn.getTID());
					Log.log(20, 110, "flushCache", tid, 
							"(" + i + "/" + _xtnCache.size() + ") xtn = " + xtnStr + " - " + 
							exx.getClass().getName() + ": " +
							SAPAdapterUtil.getErrorMessageWithStackTrace(exx, 110));
				}
				// If the cache is badly corrupted, bail.
				if (i >= cacheSize) return;
			}

			// Counts every visited entry, failed or not. Once a sweep has visited as many entries
			// as the cache held at its start, any further error ends the sweep.
			i++;
		} // process all entries in cache
	} // flushCache()

	/**
	 * Cache clear-down and periodic sweep control task, run on a background thread.
	 * It checks for cached Xtn-s that are idle or have not been updated in the
	 * persistent store, and flushes them to disk.
	 */
	private static Runnable getWriteCacheTask()
	{ 
		return new Runnable()
		{
		  private int cnt = 0;
		  private Session session = null;
		  private String ssnID = null;
		  
			public void run()
			{
				while (true)
				{
					// inner lock
					synchronized (_cacheStopSignal)
					{
						try 
						{ 
							// A timed wait rather than sleep, so shutdown() can wake the thread at
							// once through notify on the same monitor. A spurious or early wake-up
							// only makes one sweep earlier.
							_cacheStopSignal.wait(sweeperPeriod);
						}
						catch (Exception ignored) {}
					}
					
					// exit requires no locks or open context 
					if (!_writeCacheIsOn) return;
					
					// authenticate user and set execution context
					if (this.session == null)
					{
						// The session is kept in the Runnable and reused across sweeps. A new
						// Administrator context is created only when no session ID is held or
						// StateManager no longer knows it.
						if ((this.ssnID != null)&(StateManager.getSession(this.ssnID) != null))
						{
							this.session = StateManager.getSession(this.ssnID);
						}
						else
						{
							// create Administrator execution context
							User user = UserManager.getUser("Administrator");
							this.session = StateManager.createContext(Integer.MAX_VALUE, "SAP Cluster Heartbeat", user);
							this.session.setUser(user);
								
							this.ssnID = this.session.getSessionID();
						}
					}

					// The invoke state is per thread, so it is created once on this background
					// thread and the session is attached to it.
					InvokeState state = InvokeState.getCurrentState();
					if (state == null)
					{
						state = InvokeState.create();
						state.setSession(this.session);
						InvokeState.setCurrentState(state);
					}
					else if (state.getSession() == null) 
					{
						// attach the session to the existing invoke state
						state.setSession(this.session);
					}
					
					// *inner lock on cache* - support for parameter set access; the class lock is
					// taken first, the same order shutdown() and readConfigProperties() use.
					synchronized (SAPTransactionManager.class)
					{
					if (_writeCacheIsOn && _xtnCache != null)
					{
						synchronized (_xtnCache)
						{
							// cnt accumulates elapsed sweep milliseconds. With sweeperPeriod 100
							// it passes 2000 on the 21st sweep, and subtracting 2000 keeps the 100
							// ms remainder for the next round.
							this.cnt += sweeperPeriod;
							
							// force re-read of cache parameters every 2 seconds
							if (this.cnt > 2000)
							{
								// Reloading under the cache lock keeps the sweep timings stable
								// while flushCache reads them.
								readConfigProperties();
								this.cnt -= 2000;
							}
							
							// Partial flush: honours the age cut-off and the per-sweep quota.
							flushCache(false);
						}
					}
					}
				} // while (true)...
			}
		}; // run method - WriteCacheTask
	} // getWriteCacheTask()

	/** Returns default Transaction store configuration properties */
	static Values getDefaultTransactionStoreSettings()
	{
		Values storeParams = new Values();

		storeParams.put(XTN_STORE_TYPE, new Integer(FILE_STORE));
		storeParams.put(XTN_STORE_LOCATION, WMSAP_DIR_XTN);
		// a database named in watt.sap.xtn.sql switches the SQL store on
		if (SAPConfig.getProperty("", "watt.sap.xtn.sql").length() > 0)
		{
			storeParams.put(XTN_STORE_TYPE, new Integer(SQL_DB_STORE));
			for (String key : new String[] {"watt.sap.xtn.sql", "watt.sap.xtn.sql_user", "watt.sap.xtn.sql_passwd", "watt.sap.xtn.sql_maxconn"})
				storeParams.put(key, SAPConfig.getProperty("", key));
		}

		return storeParams;
	}
	
	/**
	 * Starts up the SAPTransactionManager services - memory cache and transaction store thread
	 */ 
	public synchronized static void startup() throws Exception
	{
		// Cluster Manager is required for cache policy and heartbeats
		if (!ClusterManager.initialized())
		{
			throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_MANAGER_START_ERROR);
		}

		if (_initialized) return;
		
    Values parms = ClusterManager.getTransactionStoreDescription();
		if (!setTransactionStore(parms))
		{
			throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_STORE_ERROR, "the store could not be initialized");
		}
		// Runs before _remoteTxStore is set, so the property values are read first and then capped
		// below for a store that is not write-cacheable.
		readConfigProperties();

		_readCache = ClusterManager.transactionsReadCacheable();
		
		if (ClusterManager.transactionsNotWriteCacheable())
	  {
			// update is synchronous - fastAsyncMode is ignored. 
			_writeCache = false;
			_remoteTxStore = true;
			// For RemoteTxStore limit cacheTimeToLive to 1 sec, cacheFlushPeriod to 0.5 s.
			cacheTimeToLive = (cacheTimeToLive > 1000) ? 1000 : cacheTimeToLive;
		  cacheFlushPeriod = (cacheFlushPeriod > 500) ? 500 : cacheFlushPeriod;
		  sweeperPeriod = 150;
			
			Log.log(4, 118);
		}
		
		// The cache is created only after the store and the settings are ready. It must exist
		// before the sweeper thread starts, because the thread locks on it.
		_xtnCache = new ConcurrentHashMap<String,Transaction>(cacheSize);
		_writeCacheIsOn = true;
		_writeCacheThread = new Thread(getWriteCacheTask());
		_writeCacheThread.start();
		
		_initialized = true;
		Log.log(11, 110);
	} // startup()

	/**
	 * Shuts down the SAPTransactionManager - flushes cache and closes
	 * the backing store. 
	 */ 
	public synchronized static void shutdown() throws Exception
	{
		if (!_initialized) return;

		if (_cacheStopSignal != null)
		{
			// The flag is cleared before notify, so the woken sweeper sees it and exits instead of
			// sweeping again.
			_writeCacheIsOn = false;
			synchronized (_cacheStopSignal)
			{
				_cacheStopSignal.notify();
			}
		}
		
		if (_xtnCache != null)
		{
			synchronized (_xtnCache)
		  {
				// Everything dirty is written under the cache lock before the map is dropped, so
				// no pending change is lost. Afterwards _xtnCache is null, and any method that
				// locks on it will fail until the next startup.
				flushCache(true);
				_xtnCache.clear();
				_xtnCache = null;
			}
		}

		if (_xtnStore != null) 
		{
			// The store is closed only after the final flush has used it.
			_xtnStore.cleanup();
			_xtnStore = null;
		}

		_initialized = false;
		Log.log(12, 110);
	} // shutdown()

	/**
	 * Turns on/off asynchronous Transaction state updates and sets the file
	 * write frequency.
	 * @param boolean OnOff - Enable or disable Transaction state updates.
	 * @param int - Interval between cache sweeps in seconds (1-100 interval).
	 */
	static synchronized void setWriteCacheParm(boolean onOff, int period)
	{
		// On a cluster node that does not host the cluster store, cache settings are left
		// unchanged.
		if (ClusterManager.adapterIsClustered() && !ClusterManager.adapterHostsClusterStore())
		{
			Log.log(4, 118);
			return;
		}

		_writeCache = onOff;
		if (_writeCache)
		{
			// The period is given in seconds and clamped to [1, 100]. For example 5 gives
			// sweeperPeriod 5000 ms and 0 gives 1000 ms. Disabling leaves the period unchanged.
			if (period < 1) period = 1;
			else if (period > 100) period = 100;
			sweeperPeriod = 1000 * period;
		}
	} // setWriteCacheParm()
	
	/**
	 * Returns transaction store-related stats and parameters, including the cache size.
	 * @param IDataCursor The pipeline containing cache and store parms, values and state.
	 */
	public static void getStoreAndCacheProperties(IDataPipelineCursor idc)
	{
		// 1) store type
		idc.put("storeType", (_xtnStore == null ? "" : _xtnStore.getName()));
		
		// 2) cache timers
		idc.put("writeCache", (_writeCache ? "On" : "Off"));
		// 3) cache size
		idc.put("cacheSize", (_xtnCache == null ? "0" : (_xtnCache.size()+"")));
		// Stored in milliseconds and reported in whole seconds, so 1500 ms reads as "1".
		idc.put("cacheTimeToLive", (cacheTimeToLive / 1000) + "");
		idc.put("cacheFlushPeriod", (cacheFlushPeriod / 1000) + "");
	} // getStoreAndCacheProperties()
	
	/**
	 * Sets Transaction Cache properties.
	 * @param IDataCursor in - Settings read from the pipeline for WriteCache, 
	 * CacheTimeToLive and CacheFlushPeriod.
	 */
	public static void setCacheProperties(IDataPipelineCursor idc)
	{
		String parm = null;
		
		// abort if cache has not been initialized
		if (_xtnCache == null) return;
		
		if (ClusterManager.adapterIsClustered() && !ClusterManager.adapterHostsClusterStore())
		{
			Log.log(4, 118);
			return;
		}
		
		// set the parms based on pipeline values
		// *inner lock on cache*
		synchronized (_xtnCache)
		{
			// boolean "writeCache"
			parm = idc.getString("writeCache");
			// Any value other than "On", in any case, switches the write cache off. A missing
			// value leaves it unchanged.
			if (parm != null) _writeCache = parm.trim().equalsIgnoreCase("On");
			
			// cacheTimeToLive
			parm = idc.getString("cacheTimeToLive");
			if (parm != null)
			{
				// keep within [0, 500] seconds
				try 
				{ 
					long ttl = Long.valueOf(parm).longValue();
					ttl = (ttl < 0) ? 0 : ttl;
					ttl = (ttl > 500) ? 500 : ttl;
					cacheTimeToLive = 1000 * ttl; 
				}
				catch (Exception loadExcp) {}
			}
			
			// cacheFlushPeriod
			parm = idc.getString("cacheFlushPeriod");
			if (parm != null)
			{
				try
				{ 
					long prd = Long.valueOf(parm).longValue();
					prd = (prd < 0) ? 0 : prd;
					prd = (prd > 100) ? 100 : prd;
					cacheFlushPeriod = 1000 * prd; 
				}
				catch (Exception loadExcp) {}
			}
		}
	} // setCacheProperties()

	/**
	 * Adds the Transaction to the transaction store and to the cache.
	 * @param Transaction 
	 */
	private static void add(Transaction xtn) throws Exception
	{
		// *inner lock*
		try
		{
			// The store is written first and the cache only on success, so a failed add never
			// leaves a cached transaction that the store lacks.
			synchronized (_xtnCache)
			{
				_xtnStore.add(xtn);
				cachePut(xtn.getTID(), xtn);
			}
		}
		catch (Exception dbExcp)
		{
			String eMsg = dbExcp.getLocalizedMessage();
			// Some exceptions have no message, so the exception text is logged instead before
			// rethrowing.
			eMsg = (eMsg != null) ? eMsg : dbExcp.toString();
			Log.log(15, 110, xtn.getTID(), eMsg);
			throw dbExcp;
		}
	} // add()

	/**
	 * If Transaction exists, removes the Transaction Tuple or record from the 
	 * store. Returns true if deleted, false if it didn't exist.
	 */
  public static boolean delete(String tid) throws SAPBasicException
	{
    if (!SAPAdapterUtil.isValidTID(tid))
	  {
		  throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_INVALID_TID,
				((tid == null) ? "null" : tid));
	  }
	
	  try 
	  {
	  	// *inner lock*
	  	synchronized (_xtnCache)
		  {
	  		// Cache and store removal happen under one lock, so no get() can re-cache the entry
	  		// from the store between the two steps.
	  		cacheRemove(tid);
	 	  	return _xtnStore.delete(tid);
		  }
	  }
	  catch(Exception ex) 
	  { 
		  throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_STORE_ERROR, ex);
	  }
	}

  	public static int deleteAll() throws SAPBasicException
  	{
    		return deleteAll(null, 0);
  	}

	public static int deleteAll(int maxCount) throws SAPBasicException
	{
		return deleteAll(null, maxCount);
	}

  	public static long deleteAll(TransactionFilter filter) throws SAPBasicException
  	{
    		return deleteAll(filter, 0);
  	}

  	public static int deleteAll(TransactionFilter filter, int maxCount) throws SAPBasicException
  	{
  		int deletedTransactions = 0;
    
    	try
    	{
      		// flush dirty cache content to the store once before listing
    		synchronized(_xtnCache)
      		{
      			// Dirty cache entries are written first, so the store listing reflects changes
      			// still held in memory.
      			flushCache(true);
      		}

    		// maxCount is pushed into the filter only when a filter is given. Without one, the
    		// listing is complete and only the loop below is limited.
    		if (filter != null && maxCount > 0)
    		{
      			filter.maxCount = maxCount;
    		}
      		TransactionImage[] xtnList = _xtnStore.list(filter);
      		// maxCount 0 or less means no limit. For example, 7 listed with maxCount 5 deletes at
      		// most 5.
      		int count = (maxCount > 0) ? Math.min(maxCount, xtnList.length) : xtnList.length;
      		for (int i = 0; i < count; i++) {
        			if (delete(xtnList[i].getTID())) {
          			deletedTransactions++;
      			}
      		}
      		
      		Log.log(21, 110, deletedTransactions+"");
      		// Returns the number of listed candidates, while the log records how many delete()
      		// calls reported success.
      		return count;
    	}
    	catch(Exception ex) { 
      		throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_STORE_ERROR, ex);
    	}
  	}

	/** 
 	 * Checks whether a Transaction with the specified id exists.
	 * @param String tid
	 * @return boolean
	 */
	public static boolean exists(String tid) throws SAPBasicException
	{
		return (get(tid) != null);
	}
    
	/**
	 * Creates a Transaction with specific values, as opposed to create()
	 */
	public static void create(Values v) throws SAPBasicException
	{
		if (v == null)
		{
			throw new SAPBasicException(110, 
					WmSAPExceptionBundle.XTN_MISSING_REQUIRED_PARAMETER, "$transaction");
		}
		
		Transaction xtn = new Transaction(v);
		String tid = xtn.getTID();
		if (!SAPAdapterUtil.isValidTID(tid))
		{
			throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_INVALID_TID,
					((tid == null) ? "null" : tid));
		}
			
		Transaction prev = null;
		// *inner lock*
	  	synchronized (_xtnCache)
		{
	  		// check in cache first
	  		prev = cacheGet(tid);
			// Both the cache and the store are checked under the cache lock, so two concurrent
			// creates with the same TID cannot both pass.
			if (prev != null)
			{
				throw new SAPBasicException(110, 
						WmSAPExceptionBundle.XTN_EXISTS_ALREADY, tid);
			}

			// if not in cache, check persistent store
			try 
			{ 
				prev = (Transaction)_xtnStore.get(tid); 
			}
			catch (Exception xx)
			{
				throw new SAPBasicException(110, 
						WmSAPExceptionBundle.XTN_STORE_ERROR, xx);
			}
  	
			if (prev != null)
			{
				throw new SAPBasicException(110, 
						WmSAPExceptionBundle.XTN_EXISTS_ALREADY, tid);
			}
			
			try 
			{ 
				add(xtn);
			}
			catch (Exception xx)
			{
				throw new SAPBasicException(110, 
						WmSAPExceptionBundle.XTN_STORE_ERROR, xx);
			}
		}
	} // create

	/**
	 * Retrieves the Transaction for the specified id.
	 * @param String tid
	 * @return Transaction
	*/
  	final static Transaction get(String tid) throws SAPBasicException
{
  		// A null TID is a plain miss, while a malformed TID is an error.
  		if (tid == null)
  		{
  	    	return null;
	}
  		else
    	if (!SAPAdapterUtil.isValidTID(tid))
	{
      	throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_INVALID_TID, tid);
	}
		
  		Transaction xtn = null;

		// *inner lock*
  		synchronized(_xtnCache)
  		{
      	xtn = cacheGet(tid);
      	// A store hit is cached, so later lookups for this TID stay in memory until the entry is
      	// evicted.
      	if (xtn == null)
      	{
	    		try 
	    		{ 
	      		// if not in cache, check persistent store
	      		xtn = (Transaction)_xtnStore.get(tid); 
	    		}
	    		catch (Exception xx)
	    		{ 
	      		throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_STORE_ERROR, xx);
	    		}
	  		if (xtn == null) return null;
	  			
	    		// *save to cache* if not in cache and found in persistent store
	    		cachePut(tid, xtn);
    	}	// if cache miss
			// Marks the access on both hits and misses. This refreshes the time to live that
			// flushCache checks before evicting a clean entry.
			xtn.accessed();
		}
		
		return xtn;
	} // Transaction get(tid)

	/**
	 * Retrieves the Transaction for the specified id.
	 * @param String tid
	 * @return Values
	 */
	public static final Values getValues(String tid) throws SAPBasicException
	{
    	Transaction xtn = get(tid);
    	if (xtn != null)
    	{
	    	Values values;

	    	synchronized (xtn)
	    	{
				values = xtn.getValues();
	    	}
	    	
	    	return values;
    	}
    	return null;
	}

	/**
	 * Retrieve the canonical Transaction representation for the web client.
	 */
	public static final TransactionImage getImage(String tid) throws SAPBasicException
	{
    	Transaction xtn = get(tid);
    	if (xtn == null) return null;
	
    	TransactionImage image;

    	synchronized (xtn)
    	{
    		sync(xtn, false);
			image = new TransactionImage(xtn);
		}
		
    	return image;
	}

	/**
	 * Retrieves the transactions of a source system that carry any of the
	 * given IDoc document numbers.
	 * @param String sourceSystem
	 * @param ArrayList docNumbers
	 * @return TransactionImage[] The canonical Transaction representation for the web client.
	 */
	public static final TransactionImage[] getImageList(String sourceSystem, ArrayList docNumbers)
	{
		// Every requested number is logged as not found when the input cannot be searched. A null
		// list logs nothing and still returns null.
		if ((sourceSystem == null) || (docNumbers == null) || (docNumbers.size() == 0))
		{
			// report the document numbers that could not be looked up
			if (docNumbers != null)
			{
				for (int i = 0; i < docNumbers.size(); i++)
				{
					Log.log(38, 110, sourceSystem, (String)docNumbers.get(i));
				}
			}
			return null;
    	}
		
		// getAll() returns null on store errors, and the loop below would then fail on
		// xtnList.length.
		TransactionImage[] xtnList = getAll();
		
		ArrayList <TransactionImage> imageList = new ArrayList <TransactionImage>();
		for (int i = 0; i < xtnList.length; i++)
		{
			if (sourceSystem.equalsIgnoreCase(xtnList[i].getSourceSystem()))
			{
      	String docNums[] = xtnList[i].getIDocNumbers();
      	for (int j = 0; docNums != null && j < docNums.length; j++)
				{
	  			for (int k = 0; k < docNumbers.size(); k++)
					{
		  			String docNum = (String)docNumbers.get(k);
		  			
		  			// add idoc document number to ArrayList for webMethods callers
		  			if ((docNum != null) && (docNum.equals(docNums[j])))
		  			{
		    			// A transaction is added once for each requested number it carries, so the
		    			// result can contain the same image more than once.
		    			imageList.add(xtnList[i]);
		    		}
		    	}
		    }
  		}
		}
		
		// report what was not found
		if (imageList.size() == 0)
		{
			for (int i = 0; i < docNumbers.size(); i++)
			{
				Log.log(38, 110, sourceSystem, (String)docNumbers.get(i));
			}
			return null;
		}
		
		TransactionImage[] imgList = new TransactionImage[imageList.size()];
		imgList = (TransactionImage[])(TransactionImage[])imageList.toArray(imgList);
		return imgList;
	} // getImageList()
	
	/**
	 * Initiates a Transaction, or assigns ownership to the caller in case it
	 * already exists, with some validation.
	 * 
	 * @param Object owner - reference to object 
	 */
	public static int initiateTransaction(Object owner, int action, String tid,
			boolean logEnabled, boolean storeMsgBody) throws SAPBasicException
	{
		// check for a pre-existing Xtn instance.
		if (tid == null || tid.length() == 0) return -1;
		if (!SAPAdapterUtil.isValidTID(tid))
		{
			throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_INVALID_TID, tid);
		}
		
		// an unspecified action is treated as create
		if (action == -1) action = 1;
		
		String ownerStr = (owner == null) ? "null" : owner.toString();
		String[] createParms = { ownerStr, tid };
		String[] tidActionMsg = { tid, Transaction.getActionString(action) };
		
		// may return null on a cache and persistent store miss, 
		// throws an exception on store error.
		Transaction xtn = get(tid);

		switch (action)
		{
		case 1:
			if (xtn == null)
			{
				SAPBasicException errorOnCreate = null;
				try
				{
					// A concurrent create can win the race. XTN_EXISTS_ALREADY is then resolved by
					// reading the winner's instance instead of failing.
					xtn = create(tid);
  			} catch (SAPBasicException sapEx)
				{
					if (sapEx.getMinor() == WmSAPExceptionBundle.XTN_EXISTS_ALREADY)
					{
						// attempt to cope with Xtn already present
						xtn = get(tid);
					}
					else
					{
						// an unexpected error occurred on create
						errorOnCreate = sapEx;
					}
				}

				// cannot ignore failed creates
				if (xtn == null)
				{
					// Reaching here without an exception means the TID was reported as existing
					// but could not be read back.
					if (errorOnCreate == null)
					{
						errorOnCreate = new SAPBasicException(110, WmSAPExceptionBundle.XTN_STORE_ERROR, "unclear status");
					}
					Log.log(46, 110, tid);
					throw errorOnCreate;
				}

				synchronized (xtn)
				{
					sync(xtn, true);
					xtn.setLogEnabled(logEnabled);
					xtn.setStoreEnabled(storeMsgBody);

					xtn.setOwner(owner);
					xtn.log(2, 110, createParms);
					Log.log(2, 110, createParms);

					update(xtn);
				}
				// A newly created transaction always returns -1, not its state.
				return -1;
			}

			// the Xtn exists already: take ownership or report its state
			synchronized (xtn)
			{
				sync(xtn, true);
				// In state 3 the caller takes ownership only when no owner is recorded. States 2
				// and 4 log message 34, states other than 0 log message 35, and state 0 only
				// stores.
				if (xtn.getState() == 3)
				{
					if (xtn.getOwnerCode() == 0)
					{
						xtn.setOwner(owner);
					}
				}
				else if (xtn.getState() != 4 && xtn.getState() != 2)
				{
					if (xtn.getState() != 0)
					{
						xtn.log(35, 110, tidActionMsg);
						Log.log(35, 110, tidActionMsg);
					}
				}
				else
				{
					xtn.log(34, 110, tid);
					Log.log(34, 110, tid);
				}
				update(xtn);
			}
			break;

		case 4:
			if (xtn == null)
			{
			  Log.log(39, 110, tidActionMsg);
			  return -1;
			}
			synchronized (xtn)
			{
				sync(xtn, true);
				// Action 4 takes ownership only for an unowned transaction in state 2. A missing
				// transaction is logged and -1 is returned.
				if (xtn.getState() == 2 && xtn.getOwnerCode() == 0)
				{
					xtn.setOwner(owner);
				}
				update(xtn);
			}
			break;
			
		default:
			Log.logXtn(35, 110, tid, tidActionMsg);
			break;
		} // switch

		return (xtn != null) ? xtn.getState() : -1;
	} // initiateTransaction()

	/**
	 * Creates a Transaction with a given id. create() will not overwrite an
	 * existing Transaction. Returns the Transaction instance without an owner.
	 * @param String tid
	 * @return Transaction
	 */
	static Transaction create(String tid) throws SAPBasicException
	{
	    if (!SAPAdapterUtil.isValidTID(tid))
		{
			throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_INVALID_TID,
				((tid == null) ? "null" : tid));
	    }
	        
		Transaction xtn = null;
		// *inner lock*
	  	synchronized (_xtnCache)
		{
			// check in cache first
			if (cacheGet(tid) != null)
			{
				throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_EXISTS_ALREADY, tid);
			}
			
			// if not in cache, need to check in persistent store before create...
			if (_checkBeforeCreate)
			{
				try 
				{ 
					xtn = (Transaction)_xtnStore.get(tid); 
				}
				catch (Exception xx)
				{
					throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_STORE_ERROR, xx);
				}
	    	
				if (xtn != null)
				{
					throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_EXISTS_ALREADY, tid);
				}
			}

			try 
			{ 
				xtn = new Transaction(tid);
 				add(xtn); 
			}
			catch (Exception xx)
			{
				throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_STORE_ERROR, xx);
			}
		}
		return xtn;
	}

	/**
	 * Write out to persistent store all dirty Xtn-s in the cache. Optionally
	 * wipe cache.
	 * @param boolean Clear cache contents after flush
	 */
	static void flush(boolean clearCache)
	{
		if (_xtnCache == null) return;
		// *inner lock* required for cache iteration
		synchronized (_xtnCache)
		{
			flushCache(true);
			if (clearCache) _xtnCache.clear();
		}
	} // flush

	/**
	 * Retrieves a list of all the installed transactions; null if the store
	 * could not be read.
	 */
	public static TransactionImage[] getAll()
	{
		return getAll(null);
	} // getAll()

	/**
	 * Retrieves (optionally) filtered transactions.
	 * @param TransactionFilter
	 * @return TransactionImage[]
	 */
	public static TransactionImage[] getAll(TransactionFilter filter)
	{
		TransactionImage[] xtnList = null;
		
		try 
		{
			synchronized (_xtnCache)
			{
				flushCache(true);
			}
			xtnList = _xtnStore.list(filter);
		} 
		catch (Exception ex)
		{
			Log.log(16, 110, ex);
		}

		return xtnList;
	} // getAll(TransactionFilter)

	/**
	 * Retrieves (optionally) filtered and sorted transactions.
	 * @param TransactionFilter
	 * @return TransactionImage[]
	 */
	public static TransactionImage[] getAll(TransactionFilter filter,
	   boolean ascending, int sortKey)
	{
		TransactionImage[] xtnList = null;
		
		try 
		{
			synchronized (_xtnCache)
			{
				flushCache(true);
			}
			xtnList = _xtnStore.list(filter, ascending, sortKey);
		} 
		catch (Exception ex)
		{
			Log.log(16, 110, ex);
		}

		return xtnList;
	} // getAll(TransactionFilter, boolean, int)
	
	
	/** Returns store-specific diagnostics about the transaction store. */
	public static Values getDiagnostics(boolean reset)
	{
		return (_xtnStore == null ? new Values() : _xtnStore.getDiagnostics(reset));
	}
	
	/**
	 * Update in the persistent store only, not in cache, unless the write
	 * cache is enabled.
	 */
	final static void update(Transaction xtn)
	{
		// With the write cache on, nothing is written here; the sweeper persists dirty entries
		// after cacheFlushPeriod. Clean entries are never written, and store errors are logged,
		// not thrown.
		if (_writeCache || xtn == null || !xtn.isDirty()) return;
		try 
		{
			_xtnStore.update(xtn);
		}
		catch (Exception ex) 
		{
			String msg = SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110);
			Log.log(17, 110, xtn.getTID(), msg);
		}
	} // update(Transaction)

	/**
	 * Replaces the values of an existing Transaction and stores it. Creates
	 * the Transaction from the values if it does not exist.
	 */
	public static void update(String tid, Values v) throws Exception
	{
		Transaction xtn = get(tid);
		
		if (xtn == null)
		{
			// create a new Xtn in the event that it was removed erroneously.
			create(v);
			Log.log(17, 110, tid, 
				"Transaction was deleted on the CTS server");
			return;
		}

		// synchronize inner lock so that nothing can use the previous version
		try
		{
			synchronized (xtn)
			{
				// Refresh, change and write happen under one lock, so no other caller can see or
				// save the previous values in between. This path always writes, even with the
				// write cache on.
				sync(xtn, true);
				xtn.setValues(v);
				_xtnStore.update(xtn);
			}
		}
		catch (Exception xx)
		{
			String msg = SAPAdapterUtil.getErrorMessageWithStackTrace(xx, 110);
			Log.log(17, 110, xtn.getTID(), msg);
			throw xx;
		}
	} // update(String, Values)

	/**
	 * Writes a cached Transaction to the store; returns false if it is not
	 * in the cache.
	 */
	static boolean update(String tid)
	{
		boolean updated = false;
		
		// The cache lock is taken before the transaction lock, the same order flushCache uses.
		synchronized (_xtnCache)
		{
			Transaction xtn = cacheGet(tid);
			if(xtn == null) return false;

			synchronized (xtn)
			{
				update(xtn);
				updated = true;
			}
		}

		return updated;
	}

	/**
	 * Increments the System Status reporting ID used in sending disposition
	 * reports.
	 */
	static int incAux(String tid)
	{
		try
		{
			Transaction xtn = get(tid);
			// A missing transaction and a failure both give 0.
			if (xtn == null) return 0;
					
			int aux=0;

			synchronized (xtn)
			{
				sync(xtn, true);
				aux=xtn.incAux();
				update(xtn);
			}

			return aux;
		} catch (Exception ignored) {}
		
		return 0;
	} // incAux()

	/**
	 * Returns the System Status reporting ID for use in sending disposition
	 * reports.
	 */
	static int getAux(String tid)
	{
		try
		{
			Transaction xtn = get(tid);
			if (xtn == null) return 0;
					
			int aux;

			synchronized (xtn)
			{
				sync(xtn, false);
				aux = xtn.getAux();
			}

			return aux;
		} catch (Exception ignored) {}
		
		return 0;
	} // getAux()

	/**
	 * Persists the message body described by the pipeline in the transaction
	 * store.
	 * @param Transaction
	 * @param Pipeline
	 * @return String
	 */
	static String saveMessageBody(Transaction xtn, IData pipeline)
	{
		if (xtn == null)
		{
			Log.log(13, 110);
			return null;
		}
		
		// Saving is skipped when body storage is disabled or the body is already persisted, so
		// each body is written at most once.
		if (!xtn.storeEnabled() || xtn.persisted()) return null;
		
		if (pipeline == null)
		{
			Log.log(14, 110);
			return null;
		}

		try
		{
			String location = _xtnStore.saveMessageBody(xtn.getTID(), pipeline);
			if (location != null)
			{
				xtn.log(22, 110, location);
				Log.log(22, 110, location);
			}
			// The body is marked persisted even when the store returns no location.
			xtn.messageBodyPersisted();
			return location;
		}
		catch (Exception ex)
		{
			Log.log(23, 110, ex);
			throw com.wm.adapter.sap.util.Error.createBasicException(110, WmSAPExceptionBundle.XTN_EXCEPTION, ex);
		}
	} // saveMessageBody()
	
	/**
	 * Retrieves the persisted message body of a Transaction.
	 * @param String tid
	 * @return IData
	 */
  	public static IData getMessageBody(String tid) throws Exception
	{
		try 
		{
			Transaction xtn = get(tid);
			if (xtn == null) return null;
			
			// No store read is made unless a body was recorded as persisted.
			if (!xtn.persisted()) return null;
						
			synchronized (xtn)
			{
				return _xtnStore.getMessageBody(xtn.getTID());
			}
		}
		catch (Exception ex)
		{
			Log.log(24, 110, ex);
			throw com.wm.adapter.sap.util.Error.createBasicException(110, WmSAPExceptionBundle.XTN_EXCEPTION, ex);
		}
	} // getMessageBody()

	/** Retrieves the function name associated with a Transaction. */
	public static final String getFunctionName(String tid)
	{
		try
		{
			Transaction xtn = get(tid);
			// A missing transaction or an error gives "" here, while getServiceName gives null.
			if (xtn == null) return "";
				
			String functionName;
	    	synchronized (xtn)
	    	{
	    		sync(xtn, false);
				functionName = xtn.getFunctionName();
	    	}
	    	
	    	return functionName;
		} catch (Exception ex)
		{
			Log.log(20, 110, 
				"GetFunctionName( " + tid + ")", tid,
				SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110));
		}
		return "";
	}
	/** Retrieves the service name associated with a Transaction. */
	public static final String getServiceName(String tid)
	{
		try
		{
			Transaction xtn = get(tid);
			if (xtn == null) return null;
				
			String serviceName;
	    	synchronized (xtn)
	    	{
	    		sync(xtn, false);
				serviceName = xtn.getServiceName();
	    	}
	    	
	    	return serviceName;
		} catch (Exception ex)
		{
			Log.log(20, 110, 
				"GetServiceName( " + tid + ")", tid,
				SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110));
		}
		return null;
	}

	/** Retrieves the service parameters stored with a Transaction into "transportParams". */
	public static final void getServiceParameters(String tid, IDataPipelineCursor idc)
	{
		// input: tid, idc
		// output: transportParams
		if (tid == null || idc == null) return;

		try
		{
			Transaction xtn = get(tid);
			if (xtn == null) return;

	    	synchronized (xtn)
	    	{
	    		sync(xtn, false);
	    		if (xtn.getServiceParameters() != null)
	    		{
	    			IData nd = IDataFactory.create();
	    			IDataCursor ndc = nd.getCursor();
	    			String[] parms = xtn.getServiceParameters();
					int size = parms.length;
					// Parameters are stored as a flat key/value array. For example {"a","1","b"}
					// yields a=1 and b="", the missing last value becoming empty.
					for (int i = 0; i < size; i += 2)
					{
						String value = (i + 1 < size) ? parms[i + 1] : "";
						ndc.insertAfter(parms[i], value);
					}
					// The cursor is released before the new document is inserted into the
					// pipeline.
					ndc.destroy();
					idc.insertAfter("transportParams", nd);
	    		}
	    	}
		} catch (Exception ex)
		{
			Log.log(20, 110, 
					"setServiceParameters( " + tid + ")", tid,
					SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110));
		}
	}
	
	
	/** Retrieves the current state of a Transaction (i.e. the current phase). */
	public static final int getState(String tid)
	{
		try
		{
			Transaction xtn = get(tid);
			if (xtn == null) return -1;
				
			int state;
	    	synchronized (xtn)
	    	{
	    		sync(xtn, false);
				state = xtn.getState();
	    	}
	    	
	    	return state;
		} catch (Exception ex)
		{
			Log.log(20, 110, 
				"GetState( " + tid + ")", tid,
				SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110));
		}
		return -1;
	}
	/** Returns whether the Transaction is asynchronous. */
	public static final boolean isAsync(String tid)
	{
		try
		{
			Transaction xtn = get(tid);
			if (xtn == null) return false;
				
			boolean async;
	    	synchronized (xtn)
	    	{
	    		sync(xtn, false);
				async = xtn.isAsync();
	    	}
	    	
	    	return async;
		} catch (Exception ex)
		{
			Log.log(20, 110, 
				"isAsync( " + tid + ")", tid,
				SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110));
		}
		return false;
	}
	
	/** Checks a Transaction state for validity. */
	public static final boolean isValidState(int state)
	{
		return Transaction.isValidState(state);
	}
	
	/**
	 * Puts several Transaction properties required for building IDoc
	 * confirmation messages into the pipeline.
	 * @param Pipeline
	 */
	public static final void getRoutingInfoForConfirm(String tid, IData pipeline)
	{
		try
		{
			Transaction xtn = get(tid);
			if (xtn == null) return;
				
	    	synchronized (xtn)
	    	{
	    		sync(xtn, false);
				xtn.getRoutingInfoForConfirm(pipeline);
	    	}
		} catch (Exception ex)
		{
			Log.log(20, 110, 
				"getRoutingInfoForConfirm( " + tid + ")", tid,
				SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110));
		}
	}
	
	/** Sets and saves the current Transaction state. */
	public static final void setState(String tid, int state)
	{
		try
		{
			Transaction xtn = get(tid);
			if (xtn == null) return;
				
	    	synchronized (xtn)
	    	{
	    		sync(xtn, true);
				xtn.setState(state);
				update(xtn);
	    	}
		} catch (Exception ex)
		{
			Log.log(20, 110, 
				"setState( " + tid + ", " + state + ")", tid,
				SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110));
		}
	}
	/**
	 * Sets the IDoc numbers for the Transaction.
	 * @param String tid
	 * @param idocNumbers[]
	 */
	public static final void setIDocNumbers(String tid, String[] idocNumbers)
	{
		try
		{
			Transaction xtn = get(tid);
			if (xtn == null) return;
				
	    	synchronized (xtn)
	    	{
	    		sync(xtn, true);
				xtn.setIDocNumbers(idocNumbers);
				update(xtn);
	    	}
		} catch (Exception ex)
		{
			Log.log(20, 110, 
				"setIDocNumbers( " + tid + ", " + idocNumbers.toString() + 
				")", tid, SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110));
		}
	}
	/**
	 * Sets and saves the message source system.
	 * @param String tid
	 * @param senderPartnerNumber
	 */
	public static void setSourceSystem(String tid, String senderPartnerNumber)
	{
		try
		{
			Transaction xtn = get(tid);
			if (xtn == null) return;
				
	    	synchronized (xtn)
	    	{
	    		sync(xtn, true);
				xtn.setSourceSystem(senderPartnerNumber);
				update(xtn);
	    	}
		} catch (Exception ex)
		{
			Log.log(20, 110, 
				"setSourceSystem( " + tid + ", " + senderPartnerNumber + 
				")", tid, SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110));
		}
	}
	/**
	 * Sets and saves the message target system.
	 * @param String tid
	 * @param receiverPartnerNumber
	 */
	public static void setTargetSystem(String tid, String receiverPartnerNumber)
	{
		try
		{
			Transaction xtn = get(tid);
			if (xtn == null) return;
				
	    	synchronized (xtn)
	    	{
	    		sync(xtn, true);
				xtn.setTargetSystem(receiverPartnerNumber);
				update(xtn);
	    	}
		} catch (Exception ex)
		{
			Log.log(20, 110, 
				"setTargetSystem( " + tid + ", " + receiverPartnerNumber +
				")", tid, SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110));
		}
	}
	
	/** Sets and saves the RFC function name for the transaction.*/  
	public static final void setFunctionName(String tid, String rfcName)
	{
		try
		{
			Transaction xtn = get(tid);
			if (xtn == null) return;
				
	    	synchronized (xtn)
	    	{
	    		sync(xtn, true);
				xtn.setFunctionName(rfcName);
				update(xtn);
	    	}
		} catch (Exception ex)
		{
			Log.log(20, 110, 
				"setFunctionName( " + tid + ", " + rfcName +
				")", tid, SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110));
		}
	}
	/** Sets and saves the Service name for the transaction. */  
	public static final void setServiceName(String tid, String svcName)
	{
		try
		{
			Transaction xtn = get(tid);
			if (xtn == null) return;
				
	    	synchronized (xtn)
	    	{
	    		sync(xtn, true);
				xtn.setServiceName(svcName);
				update(xtn);
	    	}
		} catch (Exception ex)
		{
			Log.log(20, 110, 
				"setServiceName( " + tid + ", " + svcName +
				")", tid, SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110));
		}
	}

	/**
	 * Sets a Transactions Service Parameters and persists the result.
	 * @param String tid
	 * @param svcParms
	 */
	public static final void setServiceParameters(String tid, IData svcParms)
	{
		// give up on the effort if the IData is null
		if (svcParms == null) return;
		
		try
		{
			Transaction xtn = get(tid);
			if (xtn == null) return;
				
	    	synchronized (xtn)
	    	{
	    		sync(xtn, true);
				
				// only set the parameters of the first call
				if (xtn.getServiceParameters() == null)
				{
					Vector<String> v = new Vector<String>(23);
					IDataPipelineCursor idc = new IDataPipelineCursor(svcParms.getCursor());
					if (idc.first())
					{
						do 
						{
							v.add(idc.getKey());
							v.add(idc.getString());
						}
						while (idc.next());
					}
					idc.destroy();
					// convert vector to array
					if (v.size() > 0)
					{
						String []parmList = (String[])(String[])v.toArray(new String[v.size()]);
						xtn.setServiceParameters(parmList);
					}
				}
				update(xtn);	// allow repetitive updates
	    	}
		} catch (Exception ex)
		{
			Log.log(20, 110, 
				"setServiceParameters( " + tid + ", " + svcParms +
				")", tid, SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110));
		}
	}
	/** Reset Transaction sender, receiver and message type descriptors. */ 
	public static final void setRoutingInfo(String tid, String newSender,
			String newReceiver, String newMsgType)
	{
		try
		{
			Transaction xtn = get(tid);
			if (xtn == null) return;
				
	    	synchronized (xtn)
	    	{
	    		sync(xtn, true);
				xtn.setRoutingInfo(newSender, newReceiver, newMsgType);
				update(xtn);
	    	}
		} catch (Exception ex)
		{
			Log.log(20, 110, 
				"setRoutingInfo( " + tid + ", " + newSender + ", " + 
				newReceiver + ", " + newMsgType + ")", tid,
				SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110));
		}
	}

	/**
	 * Sets the system status information of the Transaction.
	 * @param String tid
	 * @param mandt
	 * @param sysID
	 * @param serverName
	 */
	public static final void setSystatInfo(String tid, String mandt, String sysID,
	  String serverName)
	{
		try
		{
			Transaction xtn = get(tid);
			if (xtn == null) return;
				
	    	synchronized (xtn)
	    	{
	    		sync(xtn, true);
				xtn.setSystatInfo(mandt, sysID, serverName);
				update(xtn);
	    	}
		} catch (Exception ex)
		{
			Log.log(20, 110, 
				"setSystatInfo( " + tid + ", " + mandt + ", " + sysID + 
				", " + serverName + ")", tid, 
				SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110));
		}
	}
	
	/**
	 * Enables (or disables) message logging for the Transaction.
	 * @param String tid
	 * @param logEnabled
	 */
  	public static final void setLogEnabled(String tid, boolean logEnabled)
	{
		try
		{
			Transaction xtn = get(tid);
			if (xtn == null) return;
				
	    	synchronized (xtn)
	    	{
	    		sync(xtn, true);
				xtn.setLogEnabled(logEnabled);
				update(xtn);
	    	}
		} catch (Exception ex)
		{
			Log.log(20, 110, 
				"setLogEnabled( " + tid + ", " + logEnabled + ")", tid, 
				SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110));
		}
	}
	
	/**
	 * Marks the Transaction as asynchronous or not.
	 * @param String tid
	 * @param boolean async
	 */
  	public static final void setAsync(String tid, boolean async)
	{
		try
		{
			Transaction xtn = get(tid);
			if (xtn == null) return;
				
	    	synchronized (xtn)
	    	{
	    		sync(xtn, true);
				xtn.setAsync(async);
				update(xtn);
	    	}
		} catch (Exception ex)
		{
			Log.log(20, 110, 
				"setAsync( " + tid + ", " + async + ")", tid, 
				SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110));
		}
	}

	/**
	 * Marks the system status of the Transaction as reported.
	 * @param String tid
	 */
	public static final void systatReported(String tid)
	{
		try
		{
			Transaction xtn = get(tid);
			if (xtn == null) return;
				
		    	synchronized (xtn)
		    	{
		    		sync(xtn, true);
				xtn.systatReported();
				update(xtn);
		    	}
		} catch (Exception ex)
		{
			Log.log(20, 110, 
				"setSystatReported( " + tid + ")", tid, 
				SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110));
		}
	}

	/** Adds an internally generated entry to the Transaction log. */
	public static final void log(String tid, int minor, int major, String[] args)
	{
		try
		{
			Transaction xtn = get(tid);
			if (xtn == null) return;
				
		    	synchronized (xtn)
		    	{
		    		sync(xtn, true);
				xtn.log(minor, major, args);
				update(xtn);
		    	}
		} catch (Exception ex)
		{
			Log.log(20, 110, 
				"log( " + tid + ", " + minor + ", " + major + ", " + 
				args + ")", tid, 
				SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110));
		}
	}

	/** Adds an external exception entry to the Transaction log. */
	public static final void log(String tid, Throwable th)
	{
		try
		{
			Transaction xtn = get(tid);
			if (xtn == null) return;
				
		    	synchronized (xtn)
		    	{
		    		sync(xtn, true);
				xtn.log(th);
				update(xtn);
		    	}
		} catch (Exception ex)
		{
			Log.log(20, 110, 
				"log( " + tid + ")", tid, 
				SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110));
		}
	}

	/** Updates the Transaction state for an action invoked with the Xtn */
	public static final void updateState(Object caller, int action, String tid,
		Throwable error)
	{
		try
		{
			Transaction xtn = get(tid);
			if (xtn == null) return;
				
		    	synchronized (xtn)
		    	{
		    		sync(xtn, true);
				xtn.updateState(action, caller, error);
				update(xtn);
		    	}
		} catch (Exception ex)
		{
			Log.log(20, 110, 
				"updateState( " + action + ", " + tid + ")", tid, 
				SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110));
		}
	}

	/** Saves the message body for a Transaction. */
	public static final void saveMessageBody(String tid, IData pipeline)
	{
		try
		{
			Transaction xtn = get(tid);
			if (xtn == null) return;
				
		    	synchronized (xtn)
		    	{
		    		sync(xtn, true);
		    		saveMessageBody(xtn, pipeline);
				update(xtn);
		    	}
		} catch (Exception ex)
		{
			Log.log(20, 110, 
				"saveMessageBody( " + tid + ")", tid, 
				SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110));
		}
	}
	
	/** Tells whether the transaction manager has been initialized. */
	public static final boolean initialized()
  	{
  		return _initialized;
  	}

  	public static final TransactionStore getTransactionStore()
	{
  		return _xtnStore;
  	}
  	
	/**
	 * Set transaction store.
	 * @param TransactionStore
	 */
	final static void setTransactionStore(TransactionStore store)
	{
		_xtnStore = store;
    }
	
	/**
	 * Used to encapsulate the cache settings.
	 */
	final static class CacheParms
	{
		public boolean writeCacheEnabled;
		public long sweeperPeriod;
		public long cacheFlushPeriod;
		public long cacheTimeToLive;
	}

	/**
	 * Set cache properties.
	 * @param CacheParms parm
	 */
	static void setCacheParms(CacheParms parm)
	{
		if (parm == null) return;
		
		if (ClusterManager.adapterIsClustered() && !ClusterManager.adapterHostsClusterStore())
		{
			Log.log(4, 118);
			return;
		}

		// Fails once shutdown has cleared the cache, because there is no monitor to lock. Values
		// are applied as given, with no clamping.
		synchronized (_xtnCache)
		{
			_writeCache = parm.writeCacheEnabled;
			cacheFlushPeriod = parm.cacheFlushPeriod;
			cacheTimeToLive = parm.cacheTimeToLive;
			sweeperPeriod = parm.sweeperPeriod;
		}
    }
	
  static CacheParms getCacheParms()
  {
  	CacheParms parm = new CacheParms();
  	synchronized (_xtnCache)
	{
  		parm.writeCacheEnabled = _writeCache;
  		parm.sweeperPeriod = sweeperPeriod;
  		parm.cacheFlushPeriod = cacheFlushPeriod;
  		parm.cacheTimeToLive = cacheTimeToLive;
	}
  	
  	return parm;
  }

	/**
	 * Records a cluster heartbeat with the host's load in the transaction
	 * store.
	 */
	public static void clusterHeartbeat(String hostID, int load)
	{
  		// Heartbeats before startup or after shutdown are ignored, because there is no store to
  		// write to.
  		if (!_initialized) return;
  		
  		try 
  		{
  			// Store errors are logged only, so a failed heartbeat never reaches the caller.
  			_xtnStore.heartbeat(hostID, load);
  		}
  		catch (Exception ex) 
  		{
  			Log.log(20, 110, "clusterHeartbeat()", "none",
    				SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110));
  		}
	}
	
	/** Registers the host in the cluster store. */
	public static boolean clusterRegister(String hostID)
	{
  		if (!_initialized) return false;
  		
  		try 
  		{
  			_xtnStore.register(hostID);
  		}
  		catch (Exception ex) 
  		{
  			Log.log(20, 110, "clusterRegister()", "none",
    				SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110));
  			return false;
  		}
  		
  		return true;
	}
	
	/** Unregisters the host from the cluster store. */
	public static boolean clusterUnregister(String hostID)
	{
  		if (!_initialized) return false;
  		
  		try 
  		{
  			_xtnStore.unregister(hostID);
  		}
  		catch (Exception ex) 
  		{
  			Log.log(20, 110, "clusterUnregister()", "none",
    				SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110));
  			return false;
  		}
  		
  		return true;
	}
	
	public static TransactionStore.ClusteredAdapter[] clusterListAdapters()
	{
  		if (!_initialized) return null;
  		
  		TransactionStore.ClusteredAdapter[] adpt = null;
  		try 
  		{
  			adpt = _xtnStore.listCluster();
  		}
  		catch (Exception ex) 
  		{
  			Log.log(20, 110, "clusterListAdapters()", "none",
    				SAPAdapterUtil.getErrorMessageWithStackTrace(ex, 110));
  			return null;
  		}
  		
  		if (adpt != null)
  		{
  			long currTime = System.currentTimeMillis();
  			// adapters without a heartbeat for five intervals are marked stopped
				long timeOut = 5L * ClusterManager.getHeartbeatInterval();
			
				for (int i = 0; i < adpt.length; i++)
 				{
    				if ((currTime - adpt[i].lastHeartbeat) > timeOut)
    				{
    					adpt[i].status = 2;
    					adpt[i].load = 0;
    				}
  			}
  		}
  		
  		return adpt;
	}
} // SAPTransactionManager
