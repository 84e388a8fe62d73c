package com.wm.adapter.sap.xtn;

import com.sun.management.OperatingSystemMXBean;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.error.SAPAdapterServiceException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.LogMsg;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adapter.sap.util.SAPConfig;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.PortManager;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.StateManager;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.app.b2b.server.stats.Statistics;
import com.wm.util.Config;
import com.wm.util.Values;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.StringTokenizer;

import javax.management.MBeanServerConnection;

import wm.server.remote;

/**
 * This class is responsible for managing the active adapter participation in an adapter cluster. An adapter cluster shares a common
 * controller that is responsible for logging any transaction activity to a shared transaction store.
 * 
 * On startup of the adapter package one of three roles has to be taken: 1) the adapter is standalone, does not have an active transaction store
 * and only uses the transaction store. If there is no external shared directory for the transaction store, logging is only done to the
 * in-memory transaction store. 2) the adapter has an active transaction store and has to act as the cluster controller for other
 * adapters. If there is no external shared directory for the transaction store, only in-memory logging is used 3) the adapter package is
 * dependent on the heartbeat of another package, providing the cluster controller function
 */

final public class ClusterManager implements Constants, LogMsg {

    private static boolean initialized = false; // is the manger active?

    private static boolean heartbeatIsOn = false; // if not this ends the heartbeat thread

    private static boolean adapterIsClustered = false; // if not we're detached and act on our own

    private static boolean adapterHostsClusterStore = false; // is the transaction store an integral part of the adapter?

    private static boolean usesSharedExternalDir = false; // relies on some specified shared directory

    private static Thread heartbeatThread = null; // heartbeat thread or null

    private static int storeType = 3; // our store type (can be set locally)

    private static long heartbeatInterval = 5000L; // heartbeat beats every X ms

    private static Object heartbeatStopSignal = new Object(); // used to stop the heartbeat inside the wait() method

    private static Values storeParams = new Values(); // the initialized store parameters

    private static String clusterHostDestination = ""; // the cluster host we are depending upon as a cluster destination

    private static String ownAlias = ""; // the internal string we are identified by (FQDN:IP:port)

    private static String sharedExternalDirectory = null; // shared directory if any we should use

    private static TransactionStore.ClusteredAdapter ownHost = new TransactionStore.ClusteredAdapter(); // our own host description

    private static OperatingSystemMXBean osMBean = null; // non-null if we can use the OperatingSystemMXBean to determine the system load

    public static final int STATE_UNDEFINED = 0;

    public static final int STATE_ACTIVE = 1;

    public static final int STATE_INACTIVE = 2;

    public static final int STATE_SHUTDOWN = 3;

    // localized display text for an adapter state
    private static String getStateString(int state) {
        switch (state) {
            case STATE_UNDEFINED:
                return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ADT_STATE_UNDEFINED);
            case STATE_ACTIVE:
                return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ADT_STATE_ACTIVE);
            case STATE_INACTIVE:
                return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ADT_STATE_INACTIVE);
            case STATE_SHUTDOWN:
                return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ADT_STATE_SHUTDOWN);
            default:
                return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ADT_STATE_UNDEFINED);
        }
    }

    private final static Runnable getClusterHeartBeat() {
        return (new Runnable() {
            private boolean unregistered = true; // we are unregistered each startup->required for remote controller

            // as adapter packages can be stopped and started several
            // times
            private Session session = null; // only used for remote invocations of heartbeat

            private String ssnID = null; // only used for remote invocations of heartbeat

            public void run() {
                // simple rhythm.
                while (true) {
                    synchronized (heartbeatStopSignal) {
                        try {
                            // The wait is the beat interval; shutdown() calls notify on this
                            // monitor to end the wait early, so the thread exits without waiting
                            // out a full interval.
                            heartbeatStopSignal.wait(heartbeatInterval);
                        } catch (Exception e) {
                        }
                    }
                    // The flags are checked after each wait, so a stop request takes effect within
                    // one interval at most, and no beat is sent once heartbeatIsOn is false.
                    if (!adapterIsClustered || !heartbeatIsOn) {
                        return;
                    }
                    int load = 0;
                    if (osMBean != null) {
                        // getSystemCpuLoad returns a fraction from 0.0 to 1.0, or a negative value
                        // when it is unavailable, so 0.37 becomes a load of 37 and an unavailable
                        // reading becomes a negative load; that value is not clamped here.
                        load = (int) (100 * osMBean.getSystemCpuLoad());
                    } else {
                        Values v = Statistics.getStatValues(); // we take the webMethods Server reported used Memory
                        load = v.getInt("usedMemPer", 0); // as this seems the least costly way to calculate some
                        // value indicating the server utilization
                        if (load < 0) {
                            load = 0;
                        } else {
                            if (load > 100) {
                                load = 100;
                            }
                        }
                    }

                    // Store type 2 and a collocated store are both reached through
                    // SAPTransactionManager directly; every other case goes through remote
                    // invocation to SAPGroupStore.
                    if (adapterHostsClusterStore || (storeType == 2)) {
                        // we use the local transaction store
                        if (unregistered) {
                            // Registration is retried on every beat until it succeeds; only after
                            // that are plain heartbeats sent.
                            if (SAPTransactionManager.clusterRegister(ownAlias)) {
                                unregistered = false;
                            }
                        } else {
                            SAPTransactionManager.clusterHeartbeat(ownAlias, load);
                        }
                    } else { // we use a remote transaction store
                        // so we make sure there is a valid session & invoke state to use for this or
                        // recreate that if needed
                        if (session == null) {
                            // A non-short-circuit AND is used, so getSession is called even when
                            // ssnID is null; the result is still false in that case because the
                            // left operand is false.
                            if ((ssnID != null) & (StateManager.getSession(ssnID) != null)) {
                                session = StateManager.getSession(ssnID);
                            } else { // we have to start a new session for this
                                String misdn = "Administrator"; // use default
                                User admin = UserManager.getUser(misdn);
                                // The context is created with the largest timeout so that the
                                // heartbeat session does not expire between beats.
                                session = StateManager.createContext(Integer.MAX_VALUE, "SAP Cluster Heartbeat", admin);
                                session.setUser(admin);
                                ssnID = session.getSessionID();
                            }
                        }
                        // The heartbeat runs on its own thread, which has no invoke state by
                        // default; one is created and bound to the heartbeat session so that the
                        // remote invoke has a user context.
                        InvokeState state = InvokeState.getCurrentState();
                        if (state == null) {
                            state = InvokeState.create();
                            state.setSession(session);
                            InvokeState.setCurrentState(state);
                        } else {
                            Session s = state.getSession();
                            if (s == null) {
                                state.setSession(session);
                            }
                        }
                        try {
                            Values v = new Values();
                            v.put("$hostID", ownAlias);
                            v.put("$load", load + "");
                            if (unregistered) {
                                invokeServiceInClusterStore(v, "wm.sap.RemoteTxStore:register", null);
                                // unregistered is cleared only when register completes without an
                                // exception, so a failed register is tried again on the next beat.
                                unregistered = false;
                            } else {
                                invokeServiceInClusterStore(v, "wm.sap.RemoteTxStore:heartbeat", null);
                            }
                        } catch (Exception e) {
                            // ev. we will come back on the next cycle.
                            // not logged, as this could collectively flood the log files on the
                            // controller side.
                        }
                    }
                }
            }
        });
    }

    /**
     * On return, v holds the service output. A remote $error, or the absence of requiredKey when
     * one is given, is turned into a REMOTE_STORE_NOT_AVAILABLE exception. A failure of the
     * invocation itself is reported as BASIC_SERVICE_INVOCATION_ERROR. Both cases are logged
     * before being thrown.
     */
    private static void invokeServiceInClusterStore(Values v, String svcName, String requiredKey) throws ServiceException {
        // local invocation failures and controller errors are both reported as ServiceExceptions,
        // but they are handled separately here

        try {
            // Every call sends $version 110; startup also rejects a remote store whose reported
            // version is below 110.
            v.put("$version", "110"); // we use the latest version here
            SAPAdapterUtil.remoteInvoke(v, "SAPGroupStore", svcName, true);

        } catch (Exception e) {
            SAPAdapterServiceException ex = com.wm.adapter.sap.util.Error.createAdapterServiceException(100,
                    WmSAPExceptionBundle.BASIC_SERVICE_INVOCATION_ERROR,
                    clusterHostDestination, "pub.remote:invoke - " + e.toString());
            Log.log(5, 118, ex.getMessage());
            throw ex;
        }
        if (v.containsKey("$error") || ((requiredKey != null) && !(v.containsKey(requiredKey)))) {
            String errMsg = v.getString("$error");
            if (errMsg == null) {
                errMsg = "Expected parameter " + requiredKey + " is missing!";
            }
            SAPAdapterServiceException ex = com.wm.adapter.sap.util.Error.createAdapterServiceException(118,
                    WmSAPExceptionBundle.REMOTE_STORE_NOT_AVAILABLE,
                    clusterHostDestination, errMsg);
            Log.log(5, 118, clusterHostDestination, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Decides the role of this adapter, in order: no remote servers, then standalone; no
     * SAPGroupStore alias, then standalone, possibly with an external directory; the alias points
     * at this server, then it hosts the store; otherwise it is a client of a remote store. The
     * heartbeat thread is started only in the last two roles. All flags are reset first because
     * the package can be restarted within the same JVM.
     */
    public static void startup() throws ServiceException {
        initialized = false;
        heartbeatIsOn = false;
        adapterIsClustered = false;
        usesSharedExternalDir = false;
        adapterHostsClusterStore = false;
        sharedExternalDirectory = null;

        // initialize the OperatingSystemMXBean if possible
        try {
            // If the MXBean proxy cannot be created, osMBean keeps its previous value, which is
            // null on the first start, and the heartbeat falls back to the server's memory
            // statistics.
            MBeanServerConnection mbsc = ManagementFactory.getPlatformMBeanServer();
            osMBean = ManagementFactory.newPlatformMXBeanProxy(mbsc,
                    ManagementFactory.OPERATING_SYSTEM_MXBEAN_NAME,
                    OperatingSystemMXBean.class);
        } catch (Exception e) {
        } // just not possible -just leave it uninstantiated

        // try to determine our presence info
        String ownCanonicalHostName = "";
        String ownHostName = "";
        String ownIPAddress = "";
        String clusterStorePort = "????";
        String clusterStoreHostName = "";

        Values v = new Values();
        try {
            // we are running in webMethods Server context so we find the method to determine our values
            InetAddress iaddr = Config.getLocalHost();
            ownCanonicalHostName = iaddr.getCanonicalHostName();
            ownHostName = iaddr.getHostName();
            ownIPAddress = iaddr.getHostAddress();
            String port = Config.getProperty("????", "watt.server.port");
            // The alias has the form host:ip:port and must have exactly three colon-separated
            // tokens to pass checkHostID. A host name or port containing ':' would break that
            // check.
            ownAlias = ownCanonicalHostName + ":" + ownIPAddress + ":" + port;
            ownHost.server = ownCanonicalHostName; // for easy deregister
            ownHost.ip_address = ownIPAddress;
            ownHost.port = port;
            ownHost.load = 0;
            ownHost.status = STATE_ACTIVE;
            ownHost.lastHeartbeat = System.currentTimeMillis();
        } catch (Exception e) {
            // if we can't get our values here - the package will not be active
            throw new ServiceException(e);
        }

        // v is reused later as the input and output of the ping and getState calls, so the server
        // list is removed from it first.
        remote.serverList(v);
        Values serverList = v.getValues("servers");
        v.remove("servers");
        if ((serverList == null) || (serverList.size() == 0)) {
            // there are no remote servers defined
            Log.log(1, 118);
            initialized = true;
            return;
        }
        Values sapClusterStore = (Values) serverList.get("SAPGroupStore");
        if (sapClusterStore == null) {
            // there is no shared transaction store in the cluster on webM Server level
            // this means we have a standalone transaction store and
            // we use that one. If there is a configured shared transaction store
            // we use that one - that's all.
            Log.log(1, 118);
            storeParams = SAPTransactionManager.getDefaultTransactionStoreSettings();
            storeType = storeParams.getInt("StoreType");
            String extDir = SAPConfig.getProperty("", "watt.sap.xtn.cts.txstore");
            if (extDir.length() > 0) {
                extDir = extDir.trim();
                if (!extDir.endsWith(File.separator)) {
                    extDir = extDir + File.separator;
                }
                if (directoryIsWritable(extDir)) {
                    usesSharedExternalDir = true;
                    sharedExternalDirectory = extDir;
                    storeParams.put("StoreLoc", sharedExternalDirectory);
                }
            }
            initialized = true;
            return;
        }
        // so there is a shared transaction store in the cluster
        adapterIsClustered = true;
        // adapterIsClustered is already true at this point, but initialized stays false, so
        // listClusterAdapters throws and shutdown does nothing.
        if (!Server.isRunning()) {
            // the server is not running, so we do not start the heartbeat
            initialized = false; // we will not succeed here
            return;
        }

        clusterStorePort = sapClusterStore.getString("port");
        clusterStoreHostName = sapClusterStore.getString("host");
        String ssl = sapClusterStore.getString("ssl");
        if (clusterStoreHostName != null) {
            clusterStoreHostName = clusterStoreHostName.trim();
            // The store counts as collocated only if the alias host is a local name or address and
            // one of this server's ports matches both the port and the SSL setting.
            if (clusterStoreHostName.equals("localhost") // if the SAPGroupStore is declared with one
                    // of the valid local addresses
                    || clusterStoreHostName.equals("127.0.0.1") // the adapter knows it is
                                                                 // collocated
                    || clusterStoreHostName.equals(ownIPAddress) || clusterStoreHostName.equalsIgnoreCase(ownHostName)
                    || clusterStoreHostName.equalsIgnoreCase(ownCanonicalHostName)) {
                PortManager.init();
                String[] portArray = PortManager.getAllPorts();
                if (portArray != null) {
                    boolean useSSL = (!(ssl == null)) && (ssl.trim().equalsIgnoreCase("yes"));
                    for (int j = 0; j < portArray.length; j++) {
                        if ((portArray[j] == null) || (portArray[j].length() == 0)) {
                            continue;
                        }
                        String port = portArray[j].trim();
                        // port and SSL require a little extra effort
                        if (port.endsWith(clusterStorePort)) {
                            if (port.indexOf("Diagnostic") < 0) {
                                // With ssl off, only plain HTTP ports count, because HTTPS also
                                // contains "HTTP". With ssl on, only HTTPS ports count. Diagnostic
                                // ports are always skipped.
                                if (((!useSSL) && (port.indexOf("HTTP") >= 0) && (port.indexOf("HTTPS") < 0)
                                        || (useSSL && (port.indexOf("HTTPS") >= 0)))) {
                                    adapterHostsClusterStore = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (!adapterHostsClusterStore) {
            // test that the remote cluster store is reachable and usable
            clusterHostDestination = clusterStoreHostName + ":" + clusterStorePort;
            String fallbackKey = SAPConfig.getProperty("", "watt.sap.xtn.fallback");
            // fallbackKey comes from getProperty with a default of "", so trim is called on a
            // non-null value.
            boolean fallback = "yes".equalsIgnoreCase(fallbackKey.trim());
            try {
                // The ping checks that the server is reachable, the date output proving that it
                // answered. getState then fills v with $initialized, $version, $storeType and
                // $storeParm.
                invokeServiceInClusterStore(v, "wm.server:ping", "date");
                invokeServiceInClusterStore(v, "wm.sap.RemoteTxStore:getState", "$version");

            } catch (ServiceException e) {
                // With fallback set to yes, every failure below degrades the adapter to a
                // standalone local store with no heartbeat, instead of failing package startup.
                if (fallback) {
                    // we use the local transaction store instead
                    initialized = true;
                    adapterIsClustered = false;
                    Log.log(6, 118, clusterHostDestination, e.getMessage());
                    return;
                }
                throw e;
            }

            boolean rmState = v.getBoolean("$initialized");
            if (!rmState) {
                SAPAdapterServiceException ex = com.wm.adapter.sap.util.Error.createAdapterServiceException(118,
                        WmSAPExceptionBundle.REMOTE_STORE_NOT_AVAILABLE,
                        clusterHostDestination,
                        "remote transaction store is not initialized");
                if (fallback) {
                    initialized = true;
                    adapterIsClustered = false;
                    Log.log(6, 118, clusterHostDestination, ex.getMessage());
                    return;
                }
                Log.log(5, 118, clusterHostDestination, ex.getMessage());
                throw ex;
            }
            int rmVersion = v.getInt("$version");
            if (rmVersion < 110) {
                SAPAdapterServiceException ex = com.wm.adapter.sap.util.Error.createAdapterServiceException(118,
                        WmSAPExceptionBundle.REMOTE_STORE_NOT_COMPATIBLE,
                        clusterHostDestination, rmVersion + "");
                if (fallback) {
                    initialized = true;
                    adapterIsClustered = false;
                    Log.log(6, 118, clusterHostDestination, ex.getMessage());
                    return;
                }
                Log.log(5, 118, clusterHostDestination, ex.getMessage());
                throw ex;
            }

            // obtain its storeType for our internal use
            storeType = v.getInt("$storeType", -1);
            // obtain the store parameters of the remote store
            storeParams = v.getValues("$storeParm");
            // A missing $storeType is read as -1, so a store that is reachable but not configured
            // is rejected here.
            if ((storeType == -1) || (storeParams == null)) { // check both of them!
                SAPAdapterServiceException ex = com.wm.adapter.sap.util.Error.createAdapterServiceException(118,
                        WmSAPExceptionBundle.REMOTE_STORE_NOT_SETUP,
                        clusterHostDestination);
                if (fallback) {
                    initialized = true;
                    adapterIsClustered = false;
                    Log.log(6, 118, clusterHostDestination, ex.getMessage());
                    return;
                }
                Log.log(5, 118, clusterHostDestination, ex.getMessage());
                throw ex;
            }
            Log.log(2, 118, clusterStoreHostName + ":" + clusterStorePort);

        } else {
            // we use the local transaction store
            // is there still an external shared directory claim?
            storeParams = SAPTransactionManager.getDefaultTransactionStoreSettings();
            storeType = storeParams.getInt("StoreType");

            Log.log(3, 118); // Using local transaction store as SAP cluster store
            String extDir = SAPConfig.getProperty("", "watt.sap.xtn.cts.txstore"); // defaults to ""
            if (extDir.length() > 0) {
                extDir = extDir.trim();
                if (!extDir.endsWith(File.separator)) {
                    extDir = extDir + File.separator;
                }
                if (directoryIsWritable(extDir)) {
                    usesSharedExternalDir = true;
                    sharedExternalDirectory = extDir;
                    storeParams.put("StoreLoc", sharedExternalDirectory);
                    Log.log(9, 118, sharedExternalDirectory);
                } else {
                    Log.log(10, 118, extDir, WMSAP_DIR_XTN);
                }
            }
        }

        // now we start the heartbeat thread
        heartbeatIsOn = true;
        // The heartbeat thread is started only after every field it reads has been set. It is not
        // a daemon thread, so it exits only when shutdown clears heartbeatIsOn.
        heartbeatThread = new Thread(getClusterHeartBeat());
        heartbeatThread.start();

        initialized = true;
    }

    /**
     * Returns null when this adapter does not share a store or when no adapters are listed. The
     * load value is formatted with a percent sign, for example "37%".
     */
    public static Values[] listClusterAdapters() throws ServiceException {
        if (!initialized) {
            throw com.wm.adapter.sap.util.Error.createAdapterServiceException(118,
                    WmSAPExceptionBundle.REMOTE_STORE_NOT_AVAILABLE, ownAlias, "not initialized");
        }
        if (!adapterSharesStore()) {
            return (null);
        }
        TransactionStore.ClusteredAdapter[] adpt = SAPTransactionManager.clusterListAdapters();
        if (adpt == null) {
            return (null);
        }
        Values[] adapters = new Values[adpt.length];
        for (int i = 0; i < adapters.length; i++) {
            Values v = new Values();
            v.put("state", getStateString(adpt[i].status));
            v.put("host", adpt[i].server);
            v.put("port", adpt[i].port);
            v.put("load", adpt[i].load + "%");
            adapters[i] = v;
        }
        return (adapters);
    }

    // pretty straight forward we determine which type of store is used
    public static String getStoreName() {
        if (adapterIsClustered) {
            if (adapterHostsClusterStore) {
                if (!usesSharedExternalDir) {
                    return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_LOCAL_FILE_STORE);
                } else {
                    return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_EXTERNAL_FILE_STORE) + sharedExternalDirectory;
                }
            } else {
                return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_REMOTE_FILE_STORE) + clusterHostDestination;
            }
        }
        if (usesSharedExternalDir) {
            return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_EXTERNAL_FILE_STORE) + sharedExternalDirectory;
        }
        return (SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_LOCAL_FILE_STORE));
    }

    public static String getClusterAccess() {
        if (adapterIsClustered) {
            if (adapterHostsClusterStore) {
                return (SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_CTS_REMOTE_ACCESS_SERVER));
            }
            return (SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_CTS_REMOTE_ACCESS_CLIENT));
        }
        if (usesSharedExternalDir) {
            return (SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_CTS_SHARED_ACCESS));
        }
        return (SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_CTS_DIRECT_ACCESS));
    }

    public static boolean adapterIsClustered() {
        return (adapterIsClustered);
    }

    // the adapter can read/write to the transaction store
    public static boolean adapterSharesStore() {
        return (adapterIsClustered || usesSharedExternalDir);
    }

    public static boolean adapterHostsClusterStore() {
        return (adapterHostsClusterStore);
    }

    public static boolean initialized() {
        return (initialized);
    }

    public static long getHeartbeatInterval() {
        return (heartbeatInterval);
    }

    public static int getStoreType() {
        return (storeType);
    }

    public static Values getStoreParameters() {
        return (storeParams);
    }

    public static String getExternalStoreDirectory() {
        return (sharedExternalDirectory);
    }

    static String getOwnAlias() {
        return (ownAlias);
    }

    static TransactionStore.ClusteredAdapter getOwnHost() {
        return (ownHost);
    }

    static OperatingSystemMXBean getSystemMXBean() {
        return (osMBean);
    }

    // Query our transaction store and bring together the parameters to reconstruct it
    static Values getTransactionStoreDescription() {
        Values parms = new Values();
        // Returns an empty set rather than null so that callers can read it without checking.
        if (!initialized) {
            return (new Values()); // NPE avoidance
        }
        if (adapterIsClustered) {
            if (adapterHostsClusterStore) {
                parms.copyFrom(storeParams); // we are running the store inside this adapter
                return (parms);
            }
            if (storeType == 2) {
                parms.copyFrom(storeParams); // we can do this to avoid asking the other side here
                return (parms);
            }
            // A remote client that is not of store type 2 is described as store type 4, located
            // under WMSAP_DIR_XTN.
            parms.put("StoreType", 4);
            parms.put("StoreLoc", WMSAP_DIR_XTN);
        } else {
            // we are alone
            parms = SAPTransactionManager.getDefaultTransactionStoreSettings();
            if (sharedExternalDirectory != null) {
                // an external directory is the only file mode possible here
                parms.put("StoreLoc", sharedExternalDirectory);
            }
        }
        return (parms);
    }

    // can tell the adapter if all the transaction reading can be cached locally
    public static boolean transactionsReadCacheable() {
        if (!initialized) {
            return (false);
        }
        if (usesSharedExternalDir) {
            return (false);
        }
        if (adapterIsClustered && !adapterHostsClusterStore) {
            return (false);
        }
        return (true);
    }

    // can tell the adapter if all the updates to the transaction store can be made locally
    public static boolean transactionsNotWriteCacheable() {
        if (!initialized) {
            return (true);
        }
        if (usesSharedExternalDir) {
            return (false);
        }
        if (!adapterIsClustered) {
            return (false);
        }
        if (!adapterHostsClusterStore) {
            return (true);
        }
        // Only a hosted store of type 3, the default, may cache writes locally.
        if (storeType == 3) {
            return (false);
        }
        return (true);
    }

    // checks that a host ID has the form host:ip:port
    public static StringTokenizer checkHostID(String hostID) throws Exception {
        if (hostID == null) {
            throw new Exception(com.wm.adapter.sap.util.Error.getErrorMessage(118, WmSAPExceptionBundle.INVALID_ADAPTER_ALIAS, "null"));
        }
        StringTokenizer st = new StringTokenizer(hostID, ":");
        if (st.countTokens() != 3) {
            throw new Exception(com.wm.adapter.sap.util.Error.getErrorMessage(118, WmSAPExceptionBundle.INVALID_ADAPTER_ALIAS, hostID));
        }
        return (st);
    }

    public static boolean directoryIsWritable(String extDir) {
        try {
            File f = new File(extDir);
            if (f.exists()) {
                if (!f.isDirectory()) {
                    Log.log(44, 110, extDir, "Not a directory");
                    return (false);
                }
                // The directory counts as writable only if a probe file can be both created and
                // deleted. The name TestFile is reused, so a stale copy is deleted first.
                File ftest = new File(extDir + "TestFile");
                if (ftest.exists()) ftest.delete();
                if (ftest.createNewFile() && ftest.delete()) {
                    return (true);
                }
                Log.log(44, 110, extDir, "Test file could not be created or deleted - check directory access rights");
            } else {
                Log.log(44, 110, extDir, "This directory does not exist");
            }
        } catch (Exception e) {
            Log.log(44, 110, extDir, e.getLocalizedMessage());
        }
        return (false);
    }

    // clean up before shutting down - a register/heartbeat can occur while we're waiting
    public static void shutdown() {
        if (!initialized) {
            return;
        }
        // we have to deregister ourselves.

        if (heartbeatStopSignal != null) {
            // The flag is cleared before notify so that the woken heartbeat sees it and exits
            // instead of sending another beat.
            heartbeatIsOn = false; // stop the heart
            synchronized (heartbeatStopSignal) {
                heartbeatStopSignal.notify(); // this can occur all the time
            }
        }

        // Deregistration uses the same path the heartbeat used: direct for a hosted store or store
        // type 2, and remote otherwise.
        if (adapterHostsClusterStore || (storeType == 2)) {
            SAPTransactionManager.clusterUnregister(ownAlias);
            if (adapterHostsClusterStore) {
                int activeAdapters = 0;
                TransactionStore.ClusteredAdapter[] adpt = SAPTransactionManager.clusterListAdapters();
                if (adpt != null) {
                    for (int i = 0; i < adpt.length; i++) {
                        if (adpt[i].status == STATE_ACTIVE) {
                            activeAdapters++;
                        }
                    }
                }
                // Other adapters still active lose this store as their controller once it stops;
                // this is only logged.
                if (activeAdapters > 0) {
                    Log.log(7, 118, activeAdapters + ""); // not all adapters have pulled out yet
                }
            }
        } else if (adapterIsClustered) {
            try {
                Values v = new Values();
                v.put("$hostID", ownAlias);
                invokeServiceInClusterStore(v, "wm.sap.RemoteTxStore:unregister", null);
            } catch (Exception e) {
                // deregistration failures are ignored on shutdown
            }
        }
        initialized = false;
    }
}
