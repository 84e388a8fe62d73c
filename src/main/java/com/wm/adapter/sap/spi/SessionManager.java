/*
 * Supplies JCo with session references that map its stateful calls and server sessions onto
 * Integration Server sessions. One shared SessionReference, held by a lazily built singleton,
 * reports the current IS session ID or a scheduler- or thread-tagged variant, and it toggles
 * redirection while a JCo context is open. The jcoServer* callbacks create, restore, passivate and
 * end IS sessions for listener threads, and isSessionAlive answers JCo liveness checks.
 * lockConnection and releaseConnection tie a client connection to the current session ID. The
 * watt.sap.debug.sessionLog property gates all debug output.
 */
package com.wm.adapter.sap.spi;

import com.sap.conn.jco.JCoRuntimeException;
import com.sap.conn.jco.ext.JCoSessionReference;
import com.sap.conn.jco.ext.SessionException;
import com.sap.conn.jco.ext.SessionReferenceProvider;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.SAPAdapterManager;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.listener.ListenerThread;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adapter.sap.util.SAPConfig;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.StateManager;
import com.wm.data.IData;
import com.wm.lang.ns.NSService;

import java.util.Date;
import java.util.Stack;

/**
 * This class is responsible to retrieve information about IS session, which
 * are needed by jco to dispatch functions calls.
 */
public final class SessionManager implements Constants, SessionReferenceProvider {

    /**
     * Holds no state, so a single instance serves every scope, and each method looks up the IS
     * session bound to the calling thread at the moment it is called.
     */
    public static final class SessionReference implements JCoSessionReference {

        /**
         * Re-allows redirection on the calling thread's IS session when JCo ends a stateful
         * context. If there is no session, it throws a JCoRuntimeException with code 137 saying
         * that stateful calls need a session.
         */
        public void contextFinished() {
            Session session = Service.getSession();
            if (session!=null) {
                session.setAllowRedir(true);
                if (SessionManager._debugLog) print("Context for " + SessionManager.getCurrentISSessionID() + " finished...");
            }
            else {
                throw new JCoRuntimeException(137, SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_NO_CONTEXT_FOUND), SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_STATEFUL_CALL_REQUIRES_SESSION));
            }
        }

        /**
         * Turns redirection off for the session while the stateful context is open, and fails the
         * same way as contextFinished when there is no session.
         */
        public void contextStarted() {
            Session session = Service.getSession();
            if (session!=null) {
                session.setAllowRedir(false);
                if (SessionManager._debugLog) print("Context for " + SessionManager.getCurrentISSessionID() + " started...");
            }
            else {
                throw new JCoRuntimeException(137, SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_NO_CONTEXT_FOUND), SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_STATEFUL_CALL_REQUIRES_SESSION));
            }
        }

        /**
         * Normally returns the IS session ID, with the scheduler suffix when it applies. If
         * getCurrentISSessionID throws, the ID becomes "#Thread-" plus the thread ID, for example
         * "#Thread-42", which isSessionAlive always accepts.
         */
        public String getID() {
            String ssnID = null;
            try {
                ssnID = SessionManager.getCurrentISSessionID();
            }
            catch(Exception e) {
                // no IS session available: fall back to a thread based ID
                ssnID = _threadAppendix + Thread.currentThread().getId(); 
            }

            if (SessionManager._debugLog) {
                
            }
            return ssnID;
        }
    }

    private static boolean _debugLog = false;

    static {
        // Reads the debug setting once when the class loads, and isSessionAlive re-reads it on
        // every call so the setting can change at runtime.
        checkSessionLogSetting();
    }

    public static boolean debugLog() {
        return _debugLog;
    }

    private static void checkSessionLogSetting() {
        // Only a property value equal to "true", ignoring case, turns session logging on; any
        // other value turns it off.
        _debugLog = SAPConfig.getProperty("false", "watt.sap.debug.sessionLog").equalsIgnoreCase("true");
    }

    // prints the current call stack to the debug log
    private static void printCallStack(String svcName) {
        InvokeState is = InvokeState.getCurrentState();
        print(svcName + " - CallStack:");
        if (is!=null) {
            Stack st = is.getCallStack();
            // A call stack with fewer than two services prints only the header line.
            if (st!=null && st.size()>=2) {
                for(int k=0;k<st.size(); k++) {
                    NSService svc = (NSService) st.get(k);
                    print("CallStack(" + k+") - " + svc.getNSName().toString());
                }
            }
        }
    }

    private static void print(String string) {
        Date date = new Date(System.currentTimeMillis());
        Log.log(1, 114, ">>> " + string);
    }

    /**
     * Created by the first getInstance call and cleared by shutdown, after which getInstance
     * builds a fresh instance with a new SessionReference.
     */
    private static SessionManager _singleton = null;

    /**
     * The scheduler suffix and the thread prefix mark IDs that isSessionAlive reports as alive
     * without any StateManager lookup.
     */
    private static final String _schedulerAppendix = "#SCHEDULER";
    private static final String _threadAppendix = "#Thread-";
    private SessionReference _sessionRef;

    private SessionManager() {
        _sessionRef = new SessionReference();
    }

    /**
     * Synchronization stops two concurrent first calls from each creating an instance.
     */
    public final static synchronized SessionManager getInstance() {
        if (_singleton==null) {
            _singleton = new SessionManager();
        }
        return _singleton;
    }

    /**
     * Logs only when the calling thread is a ListenerThread; any other thread produces no output.
     */
    private static void checkForServerThread(String prefix) {
        Thread thr = Thread.currentThread();
        Date date = new Date(System.currentTimeMillis());
        if (thr instanceof ListenerThread) {
            print(prefix + " - called from server thread " + thr.getName() + " - " + thr.hashCode() + " at " + date.toString());
        }
    }

    // implements SessionReferenceProvider
    public JCoSessionReference getCurrentSessionReference(String scopeType) {
        if (_debugLog) {
        	// getID runs here only for the debug line, and every scope type receives the same
        	// shared reference.
        	print("getCurrentSessionReference() - current session ID = " + _sessionRef.getID());
        	checkForServerThread("getCurrentSessionReference()");
        }
        return _sessionRef;
    }

    public boolean isSessionAlive(String sessionID) {
        // Re-reading the property on each liveness check lets debug logging be switched without a
        // restart.
        checkSessionLogSetting();
        if (_debugLog) print("isSessionAlive() - sessionID = \"" + (sessionID==null ? "null" : sessionID) + "\"");

        // A null ID is dead, and scheduler-suffixed or thread-prefixed IDs are alive without
        // consulting StateManager.
        if (sessionID==null) return false;
        if (sessionID.endsWith(_schedulerAppendix)) return true;
        if (sessionID.startsWith(_threadAppendix)) return true;

        Session session = null;
        // The session is fetched only when StateManager reports the ID as current. Otherwise it
        // stays null, the ID is logged, and the method returns false.
        if (StateManager.isCurrent(sessionID)) session = StateManager.getSession(sessionID);
        if (session==null) Log.log(24, 103, sessionID);
        if (_debugLog) {
            // Converts the timeout from milliseconds to minutes, so 1800000 prints as "30 min".
            print("isSessionAlive() - sessionID = \"" + sessionID + "\" : " + (session!=null)+ " : timeout = " + (session!=null ? session.getTimeout()/60000L + " min" : " null"));
        	checkForServerThread("isSessionAlive()");
        }
        return session!=null;
    }

    public void jcoServerSessionContinued(String sessionID) {
        if (_debugLog) {
	        print("jcoServerSessionContinued() - sessionID = \"" + sessionID + "\"");
    	    checkForServerThread("jcoServerSessionContinued()");
    	}

        // Both a null ID and the literal string "null" return early, which leaves the thread's
        // current session untouched.
        if (sessionID==null || sessionID.equalsIgnoreCase("null")) {
            if (_debugLog) print("jcoServerSessionContinued() - passed sessionID is " + (sessionID==null ? "null" : "\"null\""));
            return;
        }

        Session session = null;
        try {
        	// Any lookup failure is swallowed, so it ends on the same path as an unknown ID: it is
        	// logged and thrown to JCo as a RESTORE_SESSION SessionException.
        	session = StateManager.getSession(sessionID);
        } catch(Exception e) {}
        if (session==null) {
        	Log.log(23, 103, sessionID, "jcoServerSessionContinued()");
			throw new SessionException(SessionException.Type.RESTORE_SESSION, Log.getMessage(23, 103, sessionID, "jcoServerSessionContinued()"));
        }
        else session.update();

        // bind the restored session to the current invocation and its user
        InvokeState.setCurrentSession(session);
        // The cast requires this callback to run on a ListenerThread; on any other thread it
        // throws ClassCastException.
        ListenerThread listenerThread = (ListenerThread) Thread.currentThread();
        InvokeState state = listenerThread.getInvokeState();
        // Copies the restored session's user into the listener thread's invoke state.
        state.setUser(session.getUser());
    }

    public void jcoServerSessionFinished(String sessionID) {
        if (_debugLog) {
        	print("jcoServerSessionFinished() - sessionID = \"" + sessionID + "\"");
            checkForServerThread("jcoServerSessionFinished()");
        }

        if (sessionID!=null) {
            Session session = null;
            try {
            	session = StateManager.getSession(sessionID);
            } catch(Exception e) {}
            // A missing session is only logged, and deleteContext below still runs for the ID.
            if (session==null) {
                Log.log(23, 103, sessionID, "jcoServerSessionFinished()");
            }
            else {
                // Shortens the timeout to 10 before the context is deleted.
                session.setTimeout(10);
            }
            StateManager.deleteContext(sessionID); // to delete a remaining IS user session
        }
    }

    public void jcoServerSessionPassivated(String sessionID) {
        if (_debugLog) {
        	print("jcoServerSessionPassivated() - sessionID = \"" + sessionID + "\"");
	        checkForServerThread("jcoServerSessionPassivated()");
        }

        // Calls cleanup on the listener thread. Nothing here removes the session from
        // StateManager, so jcoServerSessionContinued can still look it up by ID.
        ListenerThread myThread = (ListenerThread) Thread.currentThread();
        myThread.cleanup();
    }

    public JCoSessionReference jcoServerSessionStarted() throws SessionException {
        final ListenerThread listenerThread = (ListenerThread) Thread.currentThread();

        if (_debugLog) {
            InvokeState state = listenerThread.getInvokeState();
            Session ssn = state.getSession();
            // This check only logs when the thread already holds a live session; a new session is
            // created either way.
            if (ssn!=null && StateManager.isCurrent(ssn.getSessionID()) && StateManager.getSession(ssn.getSessionID())!=null) {
                print("jcoServerSessionStarted() - this ListenerThread still has a valid session = \"" + ssn.getSessionID() + "\"");
            }
        }

        // Creates a new IS session context named after the listener thread. A null result is
        // reported to JCo as a CREATE_SESSION failure saying the maximum number of sessions has
        // been reached.
        Session session = StateManager.createContext(listenerThread.getName());
        if (session==null) {
            throw new SessionException(SessionException.Type.CREATE_SESSION, SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_MAX_SESSION_NO_REACHED));
        }

        if (_debugLog) {
            InvokeState state = listenerThread.getInvokeState();
            print("jcoServerSessionStarted() - sessionID = \"" + session.getSessionID() + "\""
                                    + ", timeout = " + SAPAdapterManager.getListenerSessionTimeout());
            checkForServerThread("jcoServerSessionStarted()");
            print("jcoServerSessionStarted() - invokeState = \"" + state.hashCode() + "/" + state.toString()
                                    + "\" with session = " + state.getSession().toString());
        }

        // set the session timeout from the listener setting (minutes) and store the session
        session.setTimeout(60000L * SAPAdapterManager.getListenerSessionTimeout());
        session.update();
        // Returns the shared reference, whose ID resolves on each call to whatever session
        // Service.getSession reports for the thread.
        return _sessionRef;
    }

    public static void shutdown() {
        // Clears only the static reference; the next getInstance call creates a new instance.
        _singleton = null;
    }

    /**
     * Throws SAPBasicException when the thread has no session or the session has no ID.
     */
    private static String getCurrentISSessionID() throws SAPBasicException {
        Session session = Service.getSession();
        if (session==null) {
    	        throw new SAPBasicException(103, WmSAPExceptionBundle.CON_NO_SESSION_GIVEN);
        }
        
        String ssnID = session.getSessionID();
        if (ssnID==null) {
	        throw new SAPBasicException(103, WmSAPExceptionBundle.CON_NO_SESSION_GIVEN);
        }

        if (_debugLog && (ssnID==null || ssnID.equalsIgnoreCase("null"))) {
            print("getCurrentISSessionID() - ID of current session is " + (ssnID==null ? "null" : "\"null\""));
        }

        // this is a session for a scheduler call
        if (session.getTimeout() == Integer.MAX_VALUE) ssnID += _schedulerAppendix;

        return ssnID;
    }

    static void lockConnection(SAPConnection sapConn, ClientConnection conn) throws SAPBasicException {
        // Throws before anything changes if no session exists, so an unlocked connection stays
        // unlocked.
        String ssnID = getCurrentISSessionID();
        Session session = Service.getSession();
        String poolName = sapConn.getLogInfo().getPoolName();
        String clientHandle = conn.getRFCClientHandle();
        // Stamps the last-access time before the lock check, so a repeated lock call still
        // refreshes it.
        session.setLast(System.currentTimeMillis());

        // if the connection is already locked, the existing lock is reused
        if (conn.isLocked()) {
            Log.log(17, 103, ssnID, poolName, clientHandle);
            if (_debugLog) print("lockConnection() - conn is already locked!");
            return;
        }

        if (_debugLog) {
            print("lockConnection() - locking session " + ssnID);
            print("lockConnection() - ssnID hash = " + ssnID.hashCode());
            print("lockConnection() - session name = " + session.getName());
            print("lockConnection() - session user = " + session.getUser().getName());
            print("lockConnection() - time out = " + session.getTimeout());
        }
        // Locks with the same ID that getID reports, including the scheduler suffix when it
        // applies.
        conn.lock(ssnID);
        Log.log(18, 103, new String[] { ssnID, poolName, clientHandle, Thread.currentThread().getId()+""});
        if (_debugLog) print("lockConnection() - conn " + conn +" is locked now!");
    }

    /**
     * Releases the lock on the connection identified by the serverName passed
     * in the pipeline and the login info built from the pipeline.
     *
     * @throws ServiceException  if serverName is missing in the pipeline.
     * @see com.wm.adapter.sap.spi.ClientConnection#releaseLock()
     */
    public static void releaseConnection(IData pipeline) throws ServiceException {
        IDataPipelineCursor ipc = new IDataPipelineCursor(pipeline.getCursor());
        final String alias = ipc.getString("serverName");
        ipc.destroy();

        if (alias==null || alias.length()==0)
            throw com.wm.adapter.sap.util.Error.createAdapterServiceException(103, WmSAPExceptionBundle.CON_MISSING_REQUIRED_PARAMETER, "serverName");

        SAPSystem sapSystem = SAPAdapterUtil.getSAPSystem(alias);
        ClientConnection.LoginInfo loginInfo = new ClientConnection.LoginInfo(pipeline, sapSystem);

        // Builds the connection from the pipeline's serverName and login data on each call.
        ClientConnection conn = new ClientConnection(sapSystem, loginInfo);

        // Releases the lock before the session ID is read, so a missing session raises
        // SAPBasicException only after the lock is already gone.
        conn.releaseLock();
        String ssnID = getCurrentISSessionID();
        Session session = Service.getSession();
        // Refreshes the session's last-access time the same way lockConnection does.
        session.setLast(System.currentTimeMillis());

        if (_debugLog) {
            print("releaseConnection() - releasing session " + ssnID);
            print("releaseConnection() - ssnID hash = " + ssnID.hashCode());
            print("releaseConnection() - session name = " + session.getName());
            print("releaseConnection() - session user = " + session.getUser().getName());
        }

        String poolName = loginInfo.getPoolName();
        Log.log(19, 103, new String[] { ssnID, poolName, conn.getRFCClientHandle(), Thread.currentThread().getId()+""});
    }
}
