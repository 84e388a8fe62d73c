package com.wm.adapter.sap;

import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoRuntimeException;
import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;
import com.sap.conn.jco.ext.ServerDataEventListener;
import com.sap.conn.jco.ext.ServerDataProvider;
import com.sap.conn.jco.monitor.JCoDestinationMonitor;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.spi.EmptyConnectionFactory;
import com.wm.adapter.sap.spi.SessionManager;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPConfig;
import com.wm.data.IDataUtil;
import com.wm.pkg.art.ns.ConnectionDataNode;
import com.wm.pkg.art.ns.ConnectionDataNodeManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class represents the SAP Adapter manager.
 * It contains all JCoDestination objects,
 * Repository objects and the list of receiving SAP Listeners.
 * The SAPAdapterManager also implements DestinationDataProvider and ServerDataProvider
 * in order to let the SAP JCO Runtime access these JCoRuntimeData container.
 */
public final class SAPAdapterManager implements Constants, DestinationDataProvider, ServerDataProvider
{
	// idle timeout in minutes
	private static int _idleTimeout               = 5;
	// period time in seconds for checking the validity of the idle timeout of a pooled jcodestination
	private static int _checkPeriodTime           = 30;
	// max number of pooled jcodestination
	private static int _maxPooledConnections      = 3;
	// max time a caller waits for a free JCoDestination
	private static int _maxWaitForPool            = 30;
	// max time in minutes for a listener checker thread for pinging SAP systems
	private static int _listenerCheckPeriod       = 5;
	// max time in seconds that the SAPJcoDefaultListener waits for incoming IDoc/RFC/TRFC/QRFC calls
	private static int _listenerResponseTime      = 1;
	// SessionTimeout timeout
	private static int _listenerSessionTimeout    = 10;
	private static int _listenerStartTimeout      = 60;
	private static int _listenerStopTimeout      = 300;
	// max call duration for an execution of an RFC Function an IDoc or a TRFC or a QRFC function.
	private static int _rfcCallDuration = 0;
	
	// set on shutdown, so that the next getInstance() call initializes the manager again
	private static boolean _requiresReinitialization = false;
	
	// the ALIAS for the connection to the System Landscape Directory (SLD)
	private static String _sldAlias = null;
	// the absolute path to the SNCLIB library of the host platform
	private static String _snclib = "";
	
	private static boolean _debug = false;

	// ==> _sapListeners.get(<listener alias>) := instance of SAPListener
	private static HashMap<String, SAPListener> _sapListeners = new HashMap<String, SAPListener>(13);
	
	// ==> _sapSystems.get(<alias name>) := instance of SAPSystem
	private static HashMap<String, SAPSystem> _sapSystems = new HashMap<String, SAPSystem>(13);
	
	// repo_destinations ==> _repoDestinations.get(<repository id>) := repository destination
	private static HashMap<String, JCoDestination> _repoDestinations = new HashMap<String, JCoDestination>(13);
	
	// map for the iDoc-meta-data-repositories
	// with N different repositories for different datasources
	// ==> _repositories.get(<SAPSysID>) := Repository for the specified system ID
	private static Hashtable<String, SAPRepository> _repositories = new Hashtable<String, SAPRepository>(13);

	// the local system
	private static SAPSystem _localSystem = null;
	
	// singleton instance of the SAPAdapterManager
	private static SAPAdapterManager _singleton = null;
	
	// this is the event listener provided by the JCO for getting events 
	// when new JCoDestinationProperties are added, removed, or modified.
	private static DestinationDataEventListener _jcoDestinationEventListener = null;
	
	// this is the event listener provided by the JCO for getting events 
	// when new JCoServerProperties are added, removed, or modified.
	private static ServerDataEventListener _jcoServerEventListener = null;
	
	private void init()
	{
		// The SNC library is handed to the middleware only when a path is configured.
		_snclib = SAPConfig.getProperty(_snclib, "watt.sap.snclibpath");
		if ( _snclib.length() > 0 )
		{
			JCo.setMiddlewareProperty("jco.middleware.snc_lib", _snclib);
		}
		
		int sessionTimeout = SAPConfig.getIntProperty(10, "watt.server.clientTimeout");
		// The JCo session timeout defaults to the server client timeout, which itself defaults to
		// 10.
		int jcoTimeout = SAPConfig.getIntProperty(sessionTimeout, 1, "watt.sap.jco.timeout");
		JCo.setProperty("jco.session_timeout", jcoTimeout+"");
		JCo.setProperty("jco.session_timeout.check_interval", "10");
		
		// This default of 0 replaces the field's initial 10 on every init.
		_listenerSessionTimeout = SAPConfig.getIntProperty(0, 0, "watt.sap.listener.session.timeout");
		_listenerStartTimeout = SAPConfig.getIntProperty(60, 0, "watt.sap.listener.start.timeout");
		_listenerStopTimeout = SAPConfig.getIntProperty(300, 0, "watt.sap.listener.stop.timeout");
		// The RFC call duration also defaults to the server client timeout.
		_rfcCallDuration = SAPConfig.getIntProperty( sessionTimeout, 0, "watt.sap.rfc.callDuration" );
		
		int clientConnectTimeout = SAPConfig.getIntProperty( 60, 1, "watt.sap.jco.clientConnectTimeout" );
		JCo.setProperty("jrfc.client_connect_timeout", clientConnectTimeout+"");
		
		// connection pooling
		Environment.registerServerDataProvider( this );
		Environment.registerDestinationDataProvider( this );
		Environment.registerSessionReferenceProvider(SessionManager.getInstance());
		// Each setter clamps its value to at least 1 and does nothing when the value equals the
		// current one. An unchanged default therefore is neither persisted nor announced to JCo.
		setIdleTimeout(SAPConfig.getIntProperty(_idleTimeout, "watt.sap.repo.timeout"));
		setCheckPeriodTime(SAPConfig.getIntProperty(_checkPeriodTime, "watt.sap.repo.timeoutCheckPeriod"));
		setWaitForPool(SAPConfig.getIntProperty(_maxWaitForPool, "watt.sap.repo.maxWaitForPool"));
		setPoolSize(SAPConfig.getIntProperty(_maxPooledConnections, "watt.sap.repo.maxPooledConnections"));
		_listenerCheckPeriod = SAPConfig.getIntProperty(_listenerCheckPeriod, 1, "watt.sap.listener.checkTime");
		// The normalized check period is written back to the configuration.
		SAPConfig.setProperty("watt.sap.listener.checkTime", _listenerCheckPeriod);
		
		setListenerResponseTime(SAPConfig.getIntProperty(_listenerResponseTime, "watt.sap.listener.responseTime"));
		if ( _debug )
		{
			Log.log(		1,
								114,
			             ">>> init(): watt.sap.jco.timeout = "+jcoTimeout);
			Log.log(		1,
								114,
			             ">>> init(): watt.sap.jco.clientConnectTimeout = "+clientConnectTimeout);
			Log.log(		1,
								114,
									 ">>> init(): watt.sap.rfc.callDuration = "+_rfcCallDuration);
			Log.log(		1,
								114,
			             ">>> init(): watt.sap.repo.timeout = "+_idleTimeout);
			Log.log(		1,
								114,
			             ">>> init(): watt.sap.repo.timeoutCheckPeriod = "+_checkPeriodTime);
			Log.log(		1,
								114,
			             ">>> init(): watt.sap.repo.maxPooledConnections = "+_maxPooledConnections);
			Log.log(		1,
								114,
			             ">>> init(): watt.sap.repo.maxWaitForPool = "+_maxWaitForPool);
			Log.log(		1,
								114,
			             ">>> init(): watt.sap.listener.checkTime = "+_listenerCheckPeriod);
			Log.log(		1,
								114,
			             ">>> init(): watt.sap.listener.responseTime = "+_listenerResponseTime);
			Log.log(		1,
								114,
			             ">>> init(): watt.sap.listener.session.timeout = "+_listenerSessionTimeout);
			Log.log(		1,
								114,
			             ">>> init(): watt.sap.listener.start.timeout = "+_listenerStartTimeout);
			Log.log(		1,
								114,
			             ">>> init(): watt.sap.listener.stop.timeout = "+_listenerStopTimeout);
		}
		
		// reinit the properties
		setSLDAlias(SAPConfig.getProperty(_sldAlias, "watt.sap.sld.alias"));
		// This clears the flag so that later getInstance() calls skip init().
		_requiresReinitialization = false;
	}
	
	private SAPAdapterManager()
	{
		String jcoTraceDirectory = SAPConfig.getProperty( WMSAP_DIR_LOGS, "watt.sap.jco.trace.dir" );
		// The trace path is set before init() registers the providers with JCo.
		JCo.setProperty( "jco.trace_path", jcoTraceDirectory );
		init();
	}
	
	public synchronized static void shutdown()
	{
		// clear list of listeners
		synchronized(_sapListeners)
		{
			Collection<SAPListener> mapSet           = _sapListeners.values();
			// The listeners are copied before the map is cleared, then each is stopped before JCo
			// is told its server entry was deleted.
			SAPListener[]    listener      = (SAPListener[]) mapSet.toArray(new SAPListener[mapSet.size()]);
			_sapListeners.clear();
			for (int i = 0; i < listener.length; i++)
			{
				listener[i].stopListener();
				if ( _jcoServerEventListener != null )
				{
					_jcoServerEventListener.deleted(listener[i].getAlias());
				}
			}
		}
		// clear list of systems and their repo_destinations
		synchronized(_sapSystems)
		{
			// The TreeMap snapshot makes deletion events go out in alias order. Taking the array
			// first lets the map be cleared before the events.
			TreeMap<String, SAPSystem> tm = new TreeMap<String, SAPSystem>(_sapSystems);
			Collection<SAPSystem>           mapSet    = tm.values();
			SAPSystem[]              sapSystem = (SAPSystem[]) mapSet.toArray(new SAPSystem[mapSet.size()]);
			_sapSystems.clear();
			if ( _jcoDestinationEventListener != null )
			{
				for (int i = 0; i < sapSystem.length; i++)
				{
					// The local system entry is skipped because no destination event is sent for
					// it.
					if ( !sapSystem[i].getAlias().equals("\u3c00!#LocalRepoAlias#!") )
					{
						_jcoDestinationEventListener.deleted( sapSystem[i].getRepoDestinationName() );
						_jcoDestinationEventListener.deleted( sapSystem[i].getAlias() );
					}
				}
			}
		}
		synchronized ( _repoDestinations )
		{
			_repoDestinations.clear();
		}
		// clear all repositories
		synchronized( _repositories )
		{
			_repositories.clear();
		}
		// The providers are unregistered only after all maps are empty, so JCo lookups made during
		// teardown get null.
		Environment.unregisterServerDataProvider( _singleton );
		Environment.unregisterDestinationDataProvider( _singleton );
		Environment.unregisterSessionReferenceProvider(SessionManager.getInstance());
		SessionManager.shutdown();
		_jcoDestinationEventListener = null;
		_jcoServerEventListener = null;
		_localSystem = null;
		// This flag makes the next getInstance() run init() again, which re-registers the
		// providers with JCo.
		_requiresReinitialization = true;
	}
	
	public final synchronized static SAPAdapterManager getInstance()
	{
		if(_singleton == null)
		{
			try
			{
				// A failure in the constructor is rethrown as ExceptionInInitializerError carrying
				// the error message.
				_singleton  = new SAPAdapterManager();
			}
			catch(Exception e)
			{
				String message = com.wm.adapter.sap.util.Error.getErrorMessage(100, WmSAPExceptionBundle.BASIC_OBJ_CREATION_ERROR, e);
				throw new ExceptionInInitializerError(message);
			}
		}
		else if( _requiresReinitialization )
		{
			// The existing instance is reused and re-initialized after shutdown.
			_singleton.init();
		}
		return _singleton;
	}
	
	public Properties getDestinationProperties(String destinationName)
	{
		// A null or empty name is logged and answered with null, meaning unknown destination.
		if ( ( destinationName == null ) || ( destinationName.length() == 0 ) )
		{
			Log.log(1, 103, destinationName);	
			return null;
		}
		
		// repository destinations carry a suffix after the alias of their SAP system
		boolean isRepoDest = false;
		// Repository destinations carry the alias of their SAP system plus the "_#RepoDest#!"
		// suffix. For example, "DEV_#RepoDest#!" resolves to system "DEV" with isRepoDest true, so
		// JCo gets that system's repository destination properties.
		if ( destinationName.trim().endsWith("_#RepoDest#!") )
		{
			destinationName = destinationName.substring(0, destinationName.length() - "_#RepoDest#!".length());
			isRepoDest = true;
		}
		SAPSystem sapSystem = getSAPSystem(destinationName);
		if (sapSystem == null)
		{
			Log.log(1, 103, destinationName);
			return null;
		}
		return sapSystem.getJCoDestinationProperties(isRepoDest);
	}
	
	public boolean supportsEvents()
	{
		return true;
	}
	
	public void setDestinationDataEventListener(DestinationDataEventListener eventListener)
	{
		// A null listener is ignored, and the previously set listener stays.
		if ( eventListener != null )
		{
			_jcoDestinationEventListener = eventListener;
		}
	}
	
	// implementation of the interface ServerDataProvider
	public Properties  getServerProperties(String serverName)
	{
		SAPListener sapListener = getSAPListener(serverName);
		if (sapListener == null)
		{
			return null;
		}
		return sapListener.getJCoServerProperties();
	}
	
	public void setServerDataEventListener(ServerDataEventListener eventListener)
	{
		if ( eventListener != null )
		{
			_jcoServerEventListener = eventListener;
		}
	}

	/**
	 * Gets the local system, creating and registering it on first use.
	 *
	 * @return SAPSystem
	 */
	public final synchronized SAPSystem getLocalSystem()
	{
		// The local system is created once, and every caller afterwards gets the same object. A
		// creation failure surfaces as ExceptionInInitializerError.
		if (_localSystem != null)
			return _localSystem;
		
		try
		{
			_localSystem = SAPSystem.createLocalSystem();
			getInstance().putSAPSystem(_localSystem);
		}
		catch (Exception e)
		{
			String message = com.wm.adapter.sap.util.Error.getErrorMessage(100, WmSAPExceptionBundle.BASIC_OBJ_CREATION_ERROR, e);
			throw new ExceptionInInitializerError(message);
		}
		return _localSystem;
	}
	
	/**
	 * Gets all SAP systems, sorted by alias.
	 *
	 * @return SAPSystem[]
	 */
	public final SAPSystem[] getSAPSystems()
	{
		synchronized(_sapSystems)
		{
			TreeMap<String, SAPSystem> tm = new TreeMap<String, SAPSystem>(_sapSystems);
			Collection<SAPSystem>           mapSet = tm.values();
			return (SAPSystem[])mapSet.toArray(new SAPSystem[mapSet.size()]);
		}
	}
	
	public final String[] listSAPSystems()
	{
		HashMap connDataNodes = ConnectionDataNodeManager.getManager().getConnectionDataNodes("WmSAP");
		String[] sAPSystems = null;
			if (connDataNodes!=null && connDataNodes.size()>0){
			ArrayList val = new ArrayList();
		
		Set<Map.Entry<String,ArrayList>> entrySet = connDataNodes.entrySet();
		
		for (Map.Entry<String, ArrayList> entry : entrySet) {
			String key = entry.getKey();
			// Connection nodes under an empty key or under the EmptyConnectionFactory class name
			// are left out.
			if (key!=null && !key.equals("") && !key.equals(EmptyConnectionFactory.class.getName()))
			val.addAll(entry.getValue());
		}
		
		if (!val.isEmpty()){
			sAPSystems = new String[val.size()];
			for (int i = 0; i<val.size(); i++){
				ConnectionDataNode cdataNode = (ConnectionDataNode) val.get(i);
				sAPSystems[i] = IDataUtil.getString(cdataNode.getConnectionProperties().getCursor(),"alias");
			}
		}
		}

		// The result is never null; with no connections it is an empty array.
		return sAPSystems == null?new String[0]:sAPSystems;
	}
	
	/**
	 * Gets a SAPSystem identified by the given alias.
	 *
	 * @param alias java.lang.String
	 * @return SAPSystem
	 * @see com.wm.adapter.sap.SAPSystem
	 */
	public final SAPSystem getSAPSystem(String alias)
	{
		// Lookup uses the trimmed alias, so keys must be stored without surrounding blanks.
		if (alias == null || alias.trim().length() == 0)
			return null;
		
		synchronized(_sapSystems)
		{
			return _sapSystems.get(alias.trim());
		}
	}
	
	/**
	 * Gets a SAPSystem identified by the given SystemID and client.
	 *
	 * @param systemID java.lang.String
	 * @param client java.lang.String, or null to match any client
	 * @return SAPSystem
	 * @see com.wm.adapter.sap.SAPSystem
	 */
	public final SAPSystem getFirstMatchingSAPSystem(String systemID, String client) throws SAPBasicException
	{
		if ( systemID == null || systemID.trim().length() == 0 )
		{
			throw com.wm.adapter.sap.util.Error.createBasicException( 101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "systemId" );
		}
		// The SID and client are upper-cased before comparing, but stored values are compared as
		// they are, so only upper-case stored values can match. The first match is taken in
		// HashMap order, which is unspecified.
		systemID = systemID.trim().toUpperCase();
		if ( client != null ) client = client.trim().toUpperCase();
		synchronized(_sapSystems)
		{
			Iterator<SAPSystem> it = _sapSystems.values().iterator();
			while(it.hasNext())
			{
				SAPSystem sapSystem = (SAPSystem)it.next();
				if ( sapSystem.getSAPSystemID().equals(systemID) )
				{
					if ( client == null || sapSystem.getClient().equals(client) ) return sapSystem;
				}
			}
		}
		return null;	
	}
	
	/**
	 * Gets a SAPSystem identified by the given SystemID.
	 *
	 * @param systemID java.lang.String
	 * @return SAPSystem
	 * @see com.wm.adapter.sap.SAPSystem
	 */
	public final SAPSystem getFirstMatchingSAPSystem(String systemID) throws SAPBasicException
	{
		return getFirstMatchingSAPSystem(systemID,null);
	}
	
	/**
	 * Puts (or replaces) a SAPSystem.
	 *
	 * @param sapSystem com.wm.adapter.sap.SAPSystem
	 * @see com.wm.adapter.sap.SAPSystem
	 */
	public final void putSAPSystem(SAPSystem sapSystem)
	{
		if (sapSystem == null || sapSystem.getAlias() == null)
		{
			return;
		}
		synchronized(_sapSystems)
		{
			boolean modified;
			String alias = sapSystem.getAlias();
			
			// Change events go out only when an existing alias is replaced. A first registration
			// sends none, since JCo has not yet asked for that destination.
			modified = _sapSystems.containsKey(alias);
			_sapSystems.put(alias, sapSystem);
			if (modified && _jcoDestinationEventListener != null)
			{
				_jcoDestinationEventListener.updated(sapSystem.getRepoDestinationName());
				_jcoDestinationEventListener.updated(alias);
			}
		}
	}
	
	/**
	 * Removes the given SAPSystem.
	 *
	 * @param sapSystem	the SAPSystem to remove
	 * @see com.wm.adapter.sap.SAPSystem
	 */
	final void removeSAPSystem(SAPSystem sapSystem)
	{
		if ( sapSystem == null || sapSystem.getAlias() == null ) return;
		// The repository decision is made before the system leaves the map. With max 1, the
		// repository is dropped only if no other registered system shares this SID and no listener
		// uses the repository alias.
		boolean repoDeleted = deleteSAPSystemRepoIfUnused( sapSystem, 1 );
		synchronized(_sapSystems)
		{
			String alias = sapSystem.getAlias();
			SAPSystem entry = _sapSystems.remove(alias);
			if ( ( _jcoDestinationEventListener != null ) && ( entry != null ) )
			{
				_jcoDestinationEventListener.deleted(alias);
				if ( repoDeleted )
				{
					JCoDestination repoDest = getRepositoryDestination(sapSystem);
					String repoDestName = sapSystem.getRepoDestinationName();
					// A deletion event for the repository destination name is sent only when the
					// pooled repository destination is registered under a different name.
					if ( repoDest != null && !repoDest.getDestinationName().equals(repoDestName) )
					{
						_jcoDestinationEventListener.deleted(repoDestName);
					}
				}
			}
		}
	}
	
	/**
	 * Counts the registered systems whose SID equals this system's upper-cased SID. It returns
	 * false once the count exceeds max, or when this system's SID cannot be read. For example,
	 * with max 1 and two systems with SID "ABC", it returns false and the repository is kept.
	 */
	private final boolean hasMaxSAPSystemsWithSameSID( SAPSystem sapSystem, int max )
	{
		String systemID = null;
		int count = 0;
		try
		{
			systemID = sapSystem.getSAPSystemID().toUpperCase();
		}
		catch(Throwable t)
		{
			return false;
		}
		synchronized ( _sapSystems )
		{
			Iterator<SAPSystem> it = _sapSystems.values().iterator();
			while ( it.hasNext() )
			{
				try
				{
					if ( it.next().getSAPSystemID().equals(systemID) )
					{
						if ( ++count > max ) return false;
					}
				}
				catch(Throwable t)
				{
				}
			}		
		}
		return true;
	}


	/**
	 * A listener needs the system when its repository alias equals the system's repository alias.
	 */
	private final boolean isSAPSystemRequiredByListener( SAPSystem sapSystem )
	{
		String repAlias = sapSystem.getRepositoryAlias();
		synchronized ( _sapListeners )
		{
			Iterator<SAPListener> it = _sapListeners.values().iterator();
			while ( it.hasNext() )
			{
				if ( it.next().getRepositoryAlias().equals(repAlias) ) return true;
			}
		}
		return false;		
	}
	
	/**
	 * Returns true only when the repository was actually deleted.
	 */
	public boolean deleteSAPSystemRepoIfUnused(SAPSystem sapSystem, int max)
	{
		if ( !hasMaxSAPSystemsWithSameSID(sapSystem,max) || isSAPSystemRequiredByListener(sapSystem) ) return false;
		sapSystem.deleteRepository();
		return true;
	}

	/**
	 * Tests whether the SAP-System can be reached with the connection given by the sapSystem.
	 *
	 * @param sapSystem com.wm.adapter.sap.SAPSystem
	 * @return boolean	true, if the connection is open. Otherwise false.
	 */
	public final boolean isAvailable(SAPSystem sapSystem)
	{
		if ( sapSystem == null )
		{
			return false;
		}
		String alias = sapSystem.getAlias();
		if ( alias == null )
		{
			return false;
		}
		alias = alias.trim();
		boolean available = false;
		// The lock on _sapSystems is held across the ping, so other lookups of systems wait until
		// the ping returns.
		synchronized( _sapSystems )
		{
			// The candidate is registered under its alias for the duration of the ping, because
			// JCo looks up destination properties by alias through getDestinationProperties.
			// Afterwards the previous entry is restored, or the candidate is deleted if there was
			// none.
			SAPSystem prevSys = getSAPSystem(alias);
			putSAPSystem(sapSystem);
			try
			{
				available = sapSystem.ping();
			}
			catch(Throwable t)
			{
			}
			if ( prevSys == null )
			{
				sapSystem.delete();
			}
			else
			{
				putSAPSystem(prevSys);
			}
		}
		return available;
	}
	
	
	/**
	 * return all Listener objects
	 *
	 * @return SAPListener[]
	 */
	public final SAPListener[] getSAPListener()
	{
		synchronized(_sapListeners)
		{
			Collection<SAPListener> mapSet = _sapListeners.values();
			return (SAPListener[])mapSet.toArray(new SAPListener[mapSet.size()]);
		}
	}
	
	/**
	 * returns the SAPListener object associated with the given alias.
	 *
	 * @param alias java.lang.String
	 * @return SAPListener
	 */
	protected final SAPListener getSAPListener(String alias)
	{
		if (alias == null || alias.trim().length() == 0)
			return null;

		synchronized(_sapListeners)
		{
			// Unlike getSAPSystem, the alias is not trimmed for the lookup.
			return _sapListeners.get(alias);
		}
	}

	/**
	 * puts a Listener object associated with the given alias into the map.
	 *
	 * @param sapListener com.wm.adapter.sap.SAPListener
	 * @throws SAPBasicException - iff the alias name is null.
	 */
	protected final void putSAPListener(SAPListener sapListener) throws SAPBasicException
	{
		if (sapListener == null)
			return;

		String alias = sapListener.getAlias();
		if( alias == null )
		{
			// this should not happen
			throw com.wm.adapter.sap.util.Error.createBasicException(100, WmSAPExceptionBundle.BASIC_NO_SAP_LISTENER_ALIAS_GIVEN);
		}
		synchronized(_sapListeners)
		{
			// An updated event is sent only when an existing listener alias is replaced.
			if ( _jcoServerEventListener != null && _sapListeners.containsKey(alias) )
			{
				_jcoServerEventListener.updated(alias);
			}
			_sapListeners.put(alias, sapListener);
		}
	}
	
	/**
	 * Remove a Listener object associated with the given alias		
	 *
	 * @param sapListener com.wm.adapter.sap.SAPListener
	 * @throws SAPBasicException - iff the alias name cannot be determined.
	 */
	protected final void removeSAPListener(SAPListener sapListener) throws SAPBasicException
	{
		if (sapListener == null)
			return;

		String alias = null;
		try
		{
			// The key for removal is taken from the listener node's full name rather than
			// getAlias().
			alias = sapListener.getARTListener().getListenerNode().getNSName().getFullName();
		}
		catch(Exception e)
		{
			// this should not happen
			throw com.wm.adapter.sap.util.Error.createBasicException(100, WmSAPExceptionBundle.BASIC_NO_SAP_LISTENER_ALIAS_GIVEN);
		}
				
		synchronized(_sapListeners)
		{					
			if ( _jcoServerEventListener != null && _sapListeners.containsKey(alias) )
			{				
				_jcoServerEventListener.deleted(alias);
			}
			_sapListeners.remove(alias);
		}
	}

	/**
	 * Gets the SAPRepository for the SAPSystem.
	 *
	 * @param sapSystem	the SAP-System
	 * @return SAPRepository
	 */
	protected final SAPRepository getRepository(SAPSystem sapSystem)
	{
		synchronized (_repositories)
		{
			return (SAPRepository) _repositories.get(sapSystem.getSAPSystemID());
		}
	}
	
	/**
	 * Gets the SAPRepository for the given systemID.
	 *
	 * @param systemID	the SAP-System ID
	 * @return SAPRepository
	 */
	public final SAPRepository getRepository(String systemID)
	{
		synchronized (_repositories)
		{
			return (SAPRepository) _repositories.get(systemID);
		}
	}
	
	/**
	 * Gets the IDocRepository for the given systemID.
	 *
	 * @param systemID	the SAP-System ID
	 * @return IDocRepository
	 */
	public final IDocRepository getIDocRepository(String systemID)
	{
		synchronized (_repositories)
		{
			SAPRepository repo = (SAPRepository) _repositories.get(systemID);
			return repo == null ? null : repo.getValidIDocRepository();
		}
	}

	/**
	 * Clear and remove from the list a SAPRepository for the given SAPSystem.
	 *
	 * @param sapSystem	requesting SAP-System
	 * @return boolean	true, if there was an SAPRepository registered for this SAPSystem.
	 */
	protected final boolean removeRepository(SAPSystem sapSystem)
	{
		synchronized (_repositories)
		{
			String systemId = sapSystem.getSAPSystemID();
			SAPRepository rep = _repositories.get(systemId);
			if (rep != null)
			{
				// The repository is cleaned up before it is removed from the map.
				rep.cleanup();
			}
			return _repositories.remove(systemId) != null;
		}
	}
	
	/**
	 * Puts a new SAPRepository for the given SAPSystem into the list.
	 *
	 * @param sapSystem	the SAP System
	 * @return boolean	true if the instance could be set. false if there was already a registered SAPRepository for this SAP-System.
	 */
	protected final boolean putRepository(SAPSystem sapSystem, SAPRepository repository)
	{
		String systemID = sapSystem.getSAPSystemID();
		// A blank SID reports success without storing anything. Otherwise the first repository
		// registered for a SID wins.
		if ( systemID == null || systemID.trim().length() == 0 ) return true;
		synchronized(_repositories)
		{			
			if ( _repositories.containsKey(systemID) ) return false;
			_repositories.put(systemID, repository);
			return true;
		}
	}
	
	/**
	 * Returns a list of all systems having a repository object.
	 *
	 * @return String[]
	 */
	public final String[] getRepositorySystemIds()
	{
		synchronized (_repositories)
		{
			String[] systems = new String[_repositories.size()];
			int i = 0;
			Enumeration<String> allSystems = _repositories.keys();
			while( allSystems.hasMoreElements())
			{
				// The order of the returned IDs follows the Hashtable enumeration and is
				// unspecified.
				systems[i] = (String)allSystems.nextElement();
				i++;
			}
			return systems;
		}
	}
    
	/**
	 * Puts a new JCoDestination for the repository for the JCoDestination of
	 * the given SAPSystem into the list.
	 *
	 * @param sapSystem	the SAP-System for the JCoDestination from which the repository JCoDestination should be derived.
	 */
	protected final void putRepositoryDestination(SAPSystem sapSystem)
	{
		if ( sapSystem == null ) return;
		String repoDestID = sapSystem.getRepoID();
		if ( repoDestID == null || repoDestID.length() == 0 ) return;
		synchronized ( _repoDestinations )
		{
			// Systems with the same repo ID share one destination. If creation fails, the error is
			// logged and nothing is stored, so the next call tries again.
			if ( !_repoDestinations.containsKey(repoDestID) )
			{
				JCoDestination dest;
				try
				{
					dest = JCoDestinationManager.getDestination( sapSystem.getRepoDestinationName() );
					_repoDestinations.put(repoDestID, dest);
				}
				catch(JCoException e)
				{
					Log.log( 1, 102, com.wm.adapter.sap.util.Error.getMessage(e) );
				}
			}
		}
	}

	/**
	 * Removes a repository destination for the given SAPSystem from the repository
	 * destination pool if existent.
	 *
	 * @param sapSystem	the SAP-System for the JCoDestination from which the repository JCoDestination should be derived.
	 * @return boolean
	 */
	protected final boolean removeRepositoryDestination(SAPSystem sapSystem)
	{
		String repoDestID = sapSystem.getRepoID();
		synchronized ( _repoDestinations )
		{
			if ( _repoDestinations.containsKey(repoDestID) )
			{
				_repoDestinations.remove(repoDestID);
				// A deleted event is sent for the repository destination name whenever an entry
				// was present.
				_jcoDestinationEventListener.deleted(sapSystem.getRepoDestinationName());
				return true;
			}
			return false;
		}
	}
	
	/**
	 * returns the repository JCoDestination for the JCoDestination of the given
	 * SAPSystem.
	 *
	 * @param sapSystem	the SAP-System for the JCoDestination from which the repository JCoDestination could be derived.
	 * @return JCoDestination
	 */
	protected final JCoDestination getRepositoryDestination(SAPSystem sapSystem)
	{
		synchronized(_repoDestinations)
		{
			return _repoDestinations.get(sapSystem.getRepoID());
		}
	}

	/**
	 * Returns the contained repository JCoDestination info.
	 */
	public final PoolInfo[] getRepositoryDestinationInfo()
	{
		JCoDestination repoDest;
		synchronized(_repoDestinations)
		{
			Set<Map.Entry<String, JCoDestination>> entrySet = _repoDestinations.entrySet();
			Iterator<Map.Entry<String, JCoDestination>> it = entrySet.iterator();
			PoolInfo[] poolInfo = new PoolInfo[entrySet.size()];
			for (int i = 0; i < poolInfo.length; i++)
			{
				Map.Entry<String, JCoDestination> entry = it.next();
				repoDest = entry.getValue();
				poolInfo[i] = new PoolInfo((String)entry.getKey(),repoDest);
			}
			return poolInfo;
		}
	}
	
	public final void setSLDAlias(String alias)
	{
		_sldAlias = alias;
		SAPConfig.setProperty("watt.sap.sld.alias", _sldAlias);
	}
	
	private final void markAllRepoDestinationPropertiesAsModified()
	{
		synchronized(_repoDestinations)
		{
			Iterator<JCoDestination> it = _repoDestinations.values().iterator();
			while( it.hasNext() )
			{
				JCoDestination dest = it.next();
				String destName = dest.getDestinationName();
				_jcoDestinationEventListener.updated(destName);
			}
		}
	}
	
	/**
	 * Changing a pool setting marks every repository destination as updated so that JCo reloads
	 * its properties. The same applies to the setters that follow.
	 */
	public final void setIdleTimeout(int minutes)
	{
		minutes = ((minutes < 1) ? 1 : minutes);
		if (_idleTimeout == minutes)
			return;
		
		_idleTimeout = minutes;
		SAPConfig.setProperty("watt.sap.repo.timeout", minutes);
		markAllRepoDestinationPropertiesAsModified();
	}
	
	public final void setCheckPeriodTime(int seconds)
	{
		seconds = ((seconds < 1) ? 1 : seconds);
		if (_checkPeriodTime == seconds)
			return;
		
		_checkPeriodTime = seconds;
		SAPConfig.setProperty("watt.sap.repo.timeoutCheckPeriod", seconds);
		markAllRepoDestinationPropertiesAsModified();
	}
	
	public final void setPoolSize(int maxSize)
	{
		maxSize = ((maxSize < 1) ? 1 : maxSize);
		if (_maxPooledConnections == maxSize)
			return;
		
		_maxPooledConnections = maxSize;
		SAPConfig.setProperty("watt.sap.repo.maxPooledConnections", maxSize);
		markAllRepoDestinationPropertiesAsModified();
	}
    
	public final void setWaitForPool(int seconds)
	{
		seconds = ((seconds < 1) ? 1 : seconds);
		if (_maxWaitForPool == seconds)
			return;
		
		_maxWaitForPool = seconds;
		SAPConfig.setProperty("watt.sap.repo.maxWaitForPool", seconds);
		markAllRepoDestinationPropertiesAsModified();
	}

	public static final synchronized void setListenerCheckTime(int minutes)
	{
		minutes = ((minutes < 1) ? 1 : minutes);
		if (_listenerCheckPeriod == minutes)
			return;
		
		_listenerCheckPeriod = minutes;
		SAPConfig.setProperty("watt.sap.listener.checkTime", minutes);
		synchronized(_sapListeners)
		{
			Collection<SAPListener> mapSet = _sapListeners.values();
			SAPListener[] listener = (SAPListener[])mapSet.toArray(new SAPListener[mapSet.size()]);
			if ((listener != null) && (listener.length > 0))
			{
				// Only listeners that are running get a new restarter for the new period.
				for (int i = 0; i < listener.length; i++)
					if (listener[i].isRunning())
						listener[i].initRestarter();
			}
		}
	}
	
	public static final synchronized void setListenerResponseTime(int seconds)
	{
		seconds = ( ( seconds < 1 ) ? 1 : seconds);
		if (_listenerResponseTime == seconds)
			return;
		_listenerResponseTime = seconds;
		// The response time is pushed to the JCo middleware as well as persisted.
		JCo.setMiddlewareProperty("jco.middleware.wait_for_request_time", Integer.toString(seconds));
		SAPConfig.setProperty("watt.sap.listener.responseTime", _listenerResponseTime );
	}
	
	public final void setSNCLibPath(String snclibpath)
	{
		synchronized(_snclib)
		{
			_snclib = snclibpath;
			// An empty path is stored in the field but is neither applied nor persisted.
			if ( _snclib.length() > 0 )
			{
				JCo.setMiddlewareProperty("jco.middleware.snc_lib", _snclib);
				SAPConfig.setProperty("watt.sap.snclibpath", _snclib);
			}
		}
	}
	
	public final String getSNCLibPath()
	{
		synchronized(_snclib)
		{
			return _snclib;
		}
	}

	public final String getSLDALias() { return _sldAlias; }
	public final int getIdleTimeout() { return _idleTimeout; }
	public final int getCheckPeriodTime() { return _checkPeriodTime; }
	public final int getMaxPooledConnections() { return _maxPooledConnections; }
	public final int getMaxWaitForPool() { return _maxWaitForPool; }
	public static final int getListenerCheckTime() { return _listenerCheckPeriod; }
        public static final int getListenerResponseTime() { return _listenerResponseTime; }
        
	public static final int getListenerSessionTimeout() { return _listenerSessionTimeout; }
	public static final int getListenerStartTimeout() { return _listenerStartTimeout; }
	public static final int getListenerStopTimeout() { return _listenerStopTimeout; }
	public static final int getRFCCallDuration() { return _rfcCallDuration; }
	
	
	public class PoolInfo
	{
		private int _maxUsed       = 0;
		private int _currentSize   = 0;
		private int _currentUsed   = 0;
		private String _poolName;
		
		protected PoolInfo(String systemID, JCoDestination jcoRepoDest)
		{
			// If getMonitor fails, the name stays null and all counts stay 0.
			try
			{
				JCoDestinationMonitor monitor = jcoRepoDest.getMonitor();
				_poolName      = systemID;
				_maxUsed       = monitor.getMaxUsedCount();
				_currentSize   = monitor.getPooledConnectionCount();
				_currentUsed   = monitor.getUsedConnectionCount();
			}
			catch(JCoRuntimeException e)
			{
				Log.log(25, 103, systemID, e.getMessage());
			}
		}
		
		protected PoolInfo(JCoDestinationMonitor destinationMonitor)
		{
			_poolName      = destinationMonitor.getDestinationID();
			_maxUsed       = destinationMonitor.getMaxUsedCount();
			_currentSize   = destinationMonitor.getPooledConnectionCount();
			_currentUsed   = destinationMonitor.getUsedConnectionCount();	
		}
		
		public final String getName()        { return _poolName; }   
		public final int    getPeakSize()    { return _maxUsed; }
		public final int    getCurrentSize() { return _currentSize; }
		public final int    getCurrentUsed() { return _currentUsed; }
	}
}
