/*
 * Holds the logon, security and pool settings of one SAP connection alias and turns them into
 * managed connections backed by an SAPSystem registry keyed by alias. The designer screen is laid
 * out by fillWmDescriptor, and the string setters and getters convert between display values and
 * internal booleans, ints and codes. Lifecycle callbacks reject reserved or duplicate aliases on
 * enable, compare or register the SAPSystem at startup, and delete it at shutdown. If startup did
 * not register the SAPSystem, createManagedConnectionObject registers it through updateSAPSystems,
 * and SAPConnAttributes snapshots the settings so an existing SAPSystem can be compared with this
 * factory.
 */
package com.wm.adapter.sap.spi;

import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.metadata.MetadataConstants;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adapter.sap.util.SAPConfig;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.WmDescriptor;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.pkg.art.ns.ConnectionDataNode;
import com.wm.pkg.art.ns.ConnectionDataNodeManager;
import com.wm.util.Values;

import java.util.Locale;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionSpec;
import javax.resource.spi.ConnectionRequestInfo;
import javax.security.auth.Subject;

/**
 * SAPConnectionFactory contains all required parameters to logon to an SAP
 * system. It provides a method to create a new ManagedConnection.
 */
public class SAPConnectionFactory extends BasicConnectionFactory implements
		MetadataConstants {
	private static final long serialVersionUID = 99054449526820621L;
	// ----------------------------- properties
	// --------------------------------//
	private String _alias;
	/**
	 * Logon defaults; like the other string settings they are copied into SAPConnAttributes, whose
	 * equals compares each of them.
	 */
	private String _client;
	private String _user;
	private String _password;
	private String _language;

	private String _appServerHost;
	private String _systemNumber;
	private String _routerString;
	private String _logonGroup;
	private String _messageServerHost;
	private String _systemId;
	/**
	 * Holds "E" when the yes display value was set and "3" for any other value; it stays null
	 * until setConnectionType is called.
	 */
	private String _connectionType;
	private String _programId;
	private String _gatewayHost;
	private String _gatewayService;
	private String _repositoryServer;
	private String _sncMyName;
	private String _sncPartnerName;

	/**
	 * These flags are stored as booleans and converted to and from display strings through
	 * SAPAdapterUtil.onOff or yesNo in the accessors.
	 */
	private boolean _loadBalancing = false;
	private boolean _sncMode = false;
	private boolean _rfcTrace = false;
	private boolean _abapDebug = false;

	/**
	 * Starts at 0x08, the same code setSncQualityOfService stores for any display value it does
	 * not recognise.
	 */
	private int _sncQualityOfService = 0x08;

	/**
	 * Set through SAPAdapterUtil.onOffHidden from one of the three display values the designer
	 * offers for sapGui.
	 */
	private int _sapGui = 0;

	private boolean _enabled = false;

	/**
	 * Overwritten from the node's poolable property by getConnectionNodeParameters and read
	 * through _isPoolable.
	 */
	private boolean _poolable = true;

	private int _retryCount = 0;

	/**
	 * Each initial value equals the default that getConnectionNodeParameters passes to getInt, so
	 * a node lacking a property ends with the same value as a factory that never read the node.
	 */
	private int _minPoolSize = 1;
	private int _maxPoolSize = 10;
	private int _blockingTimeout = 1000;
	private int _expireTimeout = 1000;

	/**
	 * Creates a managed connection for the SAP system registered under the
	 * alias of this factory.
	 */
	public WmManagedConnection createManagedConnectionObject(Subject subject,
			ConnectionRequestInfo cxRequestInfo) throws ResourceException {

		// An alias that is null or only whitespace is rejected before the registry is consulted.
		String alias = retrieveAlias();
		/*
		 * There should be a valid alias of an SAP system.
		 */
		if (alias == null || alias.trim().length() == 0) {
			throw com.wm.adapter.sap.util.Error.createAdapterException(
					100,
					WmSAPExceptionBundle.BASIC_NO_SAP_SYSTEM_ALIAS_GIVEN);
		}

		// An already registered system is reused as is; the try block below covers only the
		// registration path.
		SAPSystem sapSystem = SAPSystem.mgr.getSAPSystem(alias);
		try {
			// A new SAPSystem is registered here when none exists, with or without request info.
			if (sapSystem == null) {
				// no SAP system registered yet: register it now
				sapSystem = updateSAPSystems();
				// The request info, if any, gives the logon of the new connection.
				return new SAPConnection(sapSystem, cxRequestInfo);
			}
		} catch (Exception e) {
			// if SAP connection can't be validated, remove the SAP system from
			// our list.
			try {
				// The system is looked up again instead of using the local variable, because
				// updateSAPSystems puts the new system into the registry before initRepository
				// runs; if a later step throws, the local variable is still null but the system
				// stays registered, and deleting it lets the next call attempt registration again.
				sapSystem = SAPSystem.mgr.getSAPSystem(alias);
				if (sapSystem != null) {
					sapSystem.delete();
				}
			} catch (Throwable th) {
			}
			// Errors from the cleanup are swallowed so that the original exception is the one
			// reported and wrapped as the cause.
			SAPAdapter.reportConnectionException(alias, e
					.getLocalizedMessage());
			throw com.wm.adapter.sap.util.Error.createAdapterConnectionException(
					103,
					WmSAPExceptionBundle.CON_ERROR_ON_CREATING_ADAPTER_CONNECTION, e);
		}
		// Connections are never created against a missing system.
		if (sapSystem == null) {
			throw com.wm.adapter.sap.util.Error.createBasicException(
					100,
					WmSAPExceptionBundle.BASIC_NO_SAP_SYSTEM_FOR_GIVEN_ALIAS,
					alias);
		}
		// Reached only when a system was already registered, since the registration branch returns
		// inside the try.
		return new SAPConnection(sapSystem, cxRequestInfo);
	}

	/**
	 * Fills the metadata for the
	 * SAP connection alias screen in designer. That is basically the layout of
	 * connection factory.
	 */
	@Override
	public void fillWmDescriptor(WmDescriptor d, Locale l)
			throws AdapterException {

		// login defaults
		String[] displayNames = { "alias", "user", "password", "client",
				"language" };
		// Each group lists property names that have matching get and set methods in this class.
		d.createGroup("loginDefaults", displayNames);

		displayNames = new String[] { "loadBalancing", "appServerHost",
				"systemNumber", "logonGroup", "messageServerHost", "systemId" };
		d.createGroup("serverLogon", displayNames);

		displayNames = new String[] { "connectionType", "programId",
				"gatewayHost", "gatewayService", "repositoryServer" };
		d.createGroup("externalRfcServer", displayNames);

		displayNames = new String[] { "sncMode", "sncQualityOfService",
				"sncMyName", "sncPartnerName" };
		d.createGroup("securityOptions", displayNames);

		displayNames = new String[] { "routerString", "sapGui",
				"rfcTrace" };
		d.createGroup("advancedSettings", displayNames);

		// The password is masked; alias, user, password and client need at least one character,
		// and client at most three.
		d.setPassword("password", true);
		d.setMinStringLength("alias", 1);
		d.setMinStringLength("user", 1);
		d.setMinStringLength("password", 1);
		d.setMinStringLength("client", 1);
		d.setMaxStringLength("client", 3);

		d.setRequired("language", false);

		// setSncQualityOfService compares incoming values with these same localized messages, so
		// the default-security entry reaches its fallback branch and is stored as 0x08.
		String[] sncOptions = {
				SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_DEFAULT_SECURITY),
				SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_PLAIN_TEXT),
				SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_INTEGRITY_PROTECTED),
				SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_PRIVACY_PROTECTED),
				SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_MAX_SECURITY) };
		// Three choices, on, off and hidden, offered for sapGui below and converted by
		// SAPAdapterUtil.onOffHidden in setSapGui.
		String[] validRfcTraceValues = { SAPAdapterUtil.onOff()[0],
				SAPAdapterUtil.onOff()[1],
				SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_HIDDEN) };
		d.setValidValues("connectionType",
				SAPAdapterUtil.yesNo());
		d.setValidValues("loadBalancing",
				SAPAdapterUtil.onOff());
		d.setValidValues("rfcTrace", SAPAdapterUtil.onOff());
		d.setValidValues("sapGui", validRfcTraceValues);
		d.setValidValues("sncMode", SAPAdapterUtil.yesNo());
		d.setValidValues("sncQualityOfService", sncOptions);

		// abapDebug keeps its getter and setter and still takes part in the attribute snapshot and
		// its equality check.
		d.setHidden("abapDebug");
		super.fillWmDescriptor(d, l);
	}

	/**
	 * Wraps an SAPConnectionSpec into an SAPConnectionInfo; returns null for
	 * any other spec.
	 */
	public ConnectionRequestInfo getConnectionRequestInfo(
			ConnectionSpec connSpec) {
		if (connSpec != null && connSpec instanceof SAPConnectionSpec)
			return new SAPConnectionInfo((SAPConnectionSpec) connSpec);
		return null;
	}

	// ================== getters ================== //

	public String getAlias() {

		return _alias;
	}

	public String getRouterString() {

		return _routerString;
	}

	public String getUser() {

		return _user;
	}

	public String getPassword() {

		return _password;
	}

	public String getClient() {

		return _client;
	}

	public String getLanguage() {

		return _language;
	}

	public String getAppServerHost() {

		return _appServerHost;
	}

	public String getSystemNumber() {

		return _systemNumber;
	}

	public String getLoadBalancing() {

		// Converts the stored boolean back into the on or off display string the designer offers.
		return SAPAdapterUtil.onOff(_loadBalancing);
	}

	public String getLogonGroup() {

		return _logonGroup;
	}

	public String getMessageServerHost() {

		return _messageServerHost;
	}

	public String getSystemId() {

		return _systemId;
	}

	public String getConnectionType() {

		// Converts the stored "E" or "3" code back into a display value through
		// SAPAdapterUtil.isExternal.
		return SAPAdapterUtil.isExternal(_connectionType);
	}

	public String getProgramId() {

		return _programId;
	}

	public String getGatewayHost() {

		return _gatewayHost;
	}

	public String getGatewayService() {

		return _gatewayService;
	}

	public String getRepositoryServer() {

		return _repositoryServer;
	}

	public String getSapGui() {

		return SAPAdapterUtil.onOffHidden(_sapGui);
	}

	public String getRfcTrace() {

		return SAPAdapterUtil.onOff(_rfcTrace);
	}

	public String getAbapDebug() {

		return SAPAdapterUtil.onOff(_abapDebug);
	}

	public String getSncMode() {

		return SAPAdapterUtil.yesNo(_sncMode);
	}

	public String getSncQualityOfService() {

		return SAPAdapterUtil.getSncQoS(_sncQualityOfService);
	}

	public String getSncMyName() {

		return _sncMyName;
	}

	public String getSncPartnerName() {

		return _sncPartnerName;
	}

	// ================== setters ================== //

	public void setAlias(String value) {
		_alias = value;
	}

	public void setRouterString(String value) {
		_routerString = value;
	}

	public void setUser(String value) {
		_user = value;
	}

	public void setPassword(String value) {
		_password = value;
	}

	public void setClient(String value) {
		_client = value;
	}

	public void setLanguage(String value) {
		_language = value;
	}

	public void setAppServerHost(String value) {
		_appServerHost = value;
	}

	public void setSystemNumber(String value) {
		_systemNumber = value;
	}

	public void setLoadBalancing(String value) {
		_loadBalancing = SAPAdapterUtil.onOff(value);
	}

	public void setLogonGroup(String value) {
		_logonGroup = value;
	}

	public void setMessageServerHost(String value) {
		_messageServerHost = value;
	}

	public void setSystemId(String value) {
		_systemId = value;
	}

	public void setConnectionType(String value) {
		// value must be non-null; the yes display value from SAPAdapterUtil.yesNo(true) stores
		// "E", while the no value or any other string stores "3".
		if (value.equals(SAPAdapterUtil.yesNo(true))) {
			_connectionType = "E";
		} else {
			_connectionType = "3";
		}
	}

	public void setProgramId(String value) {
		_programId = value;
	}

	public void setGatewayHost(String value) {
		_gatewayHost = value;
	}

	public void setGatewayService(String value) {
		_gatewayService = value;
	}

	public void setRepositoryServer(String value) {
		_repositoryServer = value;
	}

	public void setSapGui(String value) {
		_sapGui = SAPAdapterUtil.onOffHidden(value);
	}

	public void setRfcTrace(String value) {
		_rfcTrace = SAPAdapterUtil.onOff(value);
	}

	public void setAbapDebug(String value) {
		_abapDebug = SAPAdapterUtil.onOff(value);
	}

	public void setSncMode(String value) {
		_sncMode = SAPAdapterUtil.yesNo(value);
	}

	public void setSncQualityOfService(String value) {
		// Compared in order against localized display values; for example the privacy-protected
		// message stores 0x03 and the max-security one 0x09, while the default-security message or
		// any unknown text falls through to 0x08. A null value throws NullPointerException.
		if (value
				.equals(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_PLAIN_TEXT))) {
			_sncQualityOfService = 0x01;
		} else if (value
				.equals(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_INTEGRITY_PROTECTED))) {
			_sncQualityOfService = 0x02;
		} else if (value
				.equals(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_PRIVACY_PROTECTED))) {
			_sncQualityOfService = 0x03;
		} else if (value
				.equals(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_MAX_SECURITY))) {
			_sncQualityOfService = 0x09;
		} else {
			_sncQualityOfService = 0x08;
		}
	}

	public void setSncMyName(String value) {
		_sncMyName = value;
	}

	public void setSncPartnerName(String value) {
		_sncPartnerName = value;
	}

	public boolean _isPoolable() {
		return _poolable;
	}

	/**
	 * These accessors return the initial values until enableCallBack has run
	 * getConnectionNodeParameters.
	 */
	public int _getMinPoolSize() {
		return _minPoolSize;
	}

	public int _getMaxPoolSize() {
		return _maxPoolSize;
	}

	public int _getBlockingTimeout() {
		return _blockingTimeout;
	}

	public int _getExpireTimeout() {
		return _expireTimeout;
	}

	public String retrieveAlias() {
		return _alias;
	}

	/**
	 * Each call builds a new snapshot, so later setter calls do not change an attributes object
	 * already handed out.
	 */
	public SAPConnAttributes getAttributes() {
		return new SAPConnAttributes(this);
	}

	/*
	 * Gets the connection manager parameters from the connection node if it
	 * belongs to this factory type.
	 */
	private void getConnectionNodeParameters() {
		// A fresh pipeline carries nodeName into ConnectionDataNodeManager.getConnectionData, and
		// connectionFactoryType and connectionManagerProperties are then read back from the same
		// pipeline.
		IData pipe = IDataFactory.create();
		IDataPipelineCursor idc = new IDataPipelineCursor(pipe.getCursor());
		try {
			String nodeName = getNodeName();
			idc.insertAfter("nodeName", nodeName);
			ConnectionDataNodeManager.getConnectionData(pipe);
			String connFactoryType = idc
					.getString("connectionFactoryType");
			Values connManagerProperties = idc
					.getValues("connectionManagerProperties");
			// Settings saved for another factory type, or no manager properties at all, leave the
			// current pool values untouched.
			if (connFactoryType == null
					|| !connFactoryType.equalsIgnoreCase(this.getClass()
							.getName())) {
				return;
			}

			if (connManagerProperties == null) {
				return;
			}

			_poolable = connManagerProperties
					.getBoolean("poolable");
			// With the getInt defaults, an absent key keeps its initial value, for example
			// minimumPoolSize stays 1 and maximumPoolSize stays 10.
			_retryCount = connManagerProperties.getInt(
					"startupRetryCount", 0);
			_minPoolSize = connManagerProperties.getInt(
					"minimumPoolSize", 1);
			_maxPoolSize = connManagerProperties.getInt(
					"maximumPoolSize", 10);
			_blockingTimeout = connManagerProperties.getInt(
					"blockingTimeout", 1000);
			_expireTimeout = connManagerProperties.getInt(
					"expireTimeout", 1000);
		} catch (ServiceException se) {
			// No connection data available; the defaults stay in place.
		} finally {
			// The cursor is released on every path, including both early returns and a
			// ServiceException.
			idc.destroy();
		}
	}

	/*
	 * The local repository alias, "(local)" and any alias ending with
	 * "_#RepoDest#!" are reserved. Checked on enable and update call back.
	 */
	private void checkIfAliasIsReservedWord(String alias)
			throws ResourceException {
		// alias must be non-null. The first two tests trim the alias but the suffix test does not,
		// so "X_#RepoDest#!" is rejected while the same text followed by a space passes.
		if (alias.trim().equals(
				"\u3c00!#LocalRepoAlias#!")
				|| alias.trim().equals(
						"(local)")
				|| alias
						.endsWith("_#RepoDest#!")) {
			throw com.wm.adapter.sap.util.Error.createAdapterException(
					103,
					WmSAPExceptionBundle.CON_ERROR_RESERVED_ALIAS, alias);

		}
	}

	/**
	 * Enables the connection if its namespace node is an enabled connection
	 * data node.
	 * 
	 * @throws ResourceException
	 */
	public void initCallBack() throws ResourceException {
		ConnectionDataNode connectionDataNode = null;
		String nodeName = getNodeName();
		// If no node exists under this name, or it is not a connection data node, nothing is
		// enabled.
		NSNode ns = Namespace.current().getNode(NSName.create(nodeName));
		// Only connection data nodes carry an enabled state.
		if (ns != null && ns instanceof ConnectionDataNode) {
			connectionDataNode = (ConnectionDataNode) ns;

			if (connectionDataNode.isEnabled()) {
				enableCallBack();
			}
		}
	}

	/**
	 * Checks an existing SAPSystem for the alias against this factory, or
	 * registers a new one if connection validation is bypassed.
	 * 
	 * @throws ResourceException
	 */
	public void startupCallBack() throws ResourceException {
		String alias = retrieveAlias();
		// check if a SAPSystem is associated with the alias,
		// if it exists check for equality of properties in
		// connection factory and SAPSystem
		SAPSystem sapSystem = SAPSystem.mgr
				.getSAPSystem(alias);

		if (sapSystem != null) {
			// does the sapsystem have the same properties as incoming
			// connection object?
			if (!equalTo(sapSystem)) {
				// The exception names the connection node that owns the registered system, so the
				// clash between the two settings can be traced.
				Log.log(1, 103, alias);

				throw com.wm.adapter.sap.util.Error.createAdapterException(
						103,
						WmSAPExceptionBundle.CON_ERROR_ON_INITIALIZING_CONNECTION, alias, sapSystem
								.getConnNodeName());
			}
		} else { // there is no sapsystem with current alias
			// Without a registered system, this method registers one only when the property value
			// trims to "true" ignoring case; otherwise createManagedConnectionObject registers it
			// on the first connection request.
			String bypass = SAPConfig
					.getProperty(
							"false", "watt.art.connection.byPassConnValidation"); //$NON-NLS-1$ //$NON-NLS-2$
			if (bypass.trim().equalsIgnoreCase("true")) {//$NON-NLS-1$ 
				updateSAPSystems();
			}
		}
	}

	/**
	 * This method fails if an SAPSystem already exists with connection alias
	 * specified in the connection factory.
	 * 
	 * This method fails if alias name is reserved: the local repository
	 * alias, (local) or any string ending with _#RepoDest#!
	 * 
	 * @throws ResourceException
	 */
	public void enableCallBack() throws ResourceException {
		String alias = retrieveAlias();
		// The reserved-word check runs first, so a reserved alias fails with that error even if a
		// system is registered under it.
		this.checkIfAliasIsReservedWord(alias);

		// check wether a sapSystem with alias already exist
		SAPSystem sapSystem = SAPSystem.mgr
				.getSAPSystem(alias);
		// An alias already in the registry makes enabling fail, and the exception names the node
		// that owns the existing system.
		if (sapSystem != null) {
			throw com.wm.adapter.sap.util.Error.createAdapterException(
					103,
					WmSAPExceptionBundle.CON_ERROR_ON_INITIALIZING_CONNECTION, alias, sapSystem
							.getConnNodeName());
		}
		// Pool parameters are loaded only after both checks pass, so a rejected enable leaves them
		// unchanged.
		getConnectionNodeParameters();
		Log.log(2, 103, alias);
	}

	/**
	 * Deletes the SAPSystem registered under the alias, or logs if there is
	 * none.
	 */
	public void shutdownCallBack() throws ResourceException {
		String alias = retrieveAlias();
		SAPSystem sapSystem = SAPSystem.mgr
				.getSAPSystem(alias);
		if (sapSystem != null) {
			sapSystem.delete();
		} else {
			// With no system registered under the alias, only a log entry is written and no
			// exception is raised.
			Log.log(1, 103, alias);
		}
	}

	/**
	 * Checks the updated alias for reserved words and logs the update.
	 */
	public void updateCallBack() throws ResourceException {
		String newAlias = retrieveAlias();
		// Update checks only for reserved words; it neither looks for a duplicate alias nor
		// reloads the pool parameters.
		this.checkIfAliasIsReservedWord(newAlias);
		Log.log(3, 103, newAlias);
	}

	/**
	 * Null-safe string comparison: two nulls are equal, and a null never equals a non-null string.
	 */
	private static boolean equal(String a, String b) {
		if (a == null)
			return b == null;
		if (b == null)
			return a == null;
		return a.equals(b);
	}

	/**
	 * Builds a fresh snapshot of this factory and lets the SAPSystem decide whether its attributes
	 * match; a null system never matches.
	 */
	private boolean equalTo(SAPSystem sapSys) {// self on sapSys
		if (sapSys == null) {
			return false;
		} else {
			SAPConnAttributes attributes = new SAPConnAttributes(this);
			return sapSys.equalAttributes(attributes);
		}
	}

	private SAPSystem updateSAPSystems() {
		SAPSystem sapSystem = null;
		// Lookup and insertion run under the lock of the shared manager, so two callers racing for
		// the same alias create one system, and the second caller gets the first one's entry; the
		// result is never null.
		synchronized (SAPSystem.mgr) {
			sapSystem = SAPSystem.mgr
					.getSAPSystem(retrieveAlias());
			if (sapSystem == null) {
				// The system is registered before initRepository runs, which is why the caller's
				// cleanup finds it in the registry when initialisation fails.
				sapSystem = new SAPSystem(this);
				SAPSystem.mgr.putSAPSystem(sapSystem);
				sapSystem.initRepository();
			}
		}
		return sapSystem;
	}

	/**
	 * Snapshot of the connection attributes of a connection factory.
	 */
	public static final class SAPConnAttributes {

		/**
		 * Public fields of the snapshot, filled once by the constructor and compared by equals.
		 */
		public String _alias;

		public String _client;

		public String _user;

		public String _password;

		public String _language;

		// Server logon parameters
		public String _appServerHost;

		public String _systemNumber;

		public String _routerString;

		public String _logonGroup;

		public String _messageServerHost;

		public String _systemId;

		// External Server parameters
		public String _connectionType;

		public String _programId;

		public String _gatewayHost;

		public String _gatewayService;

		public String _repositoryServer;

		public String _sncMyName;

		public String _sncPartnerName;

		/**
		 * Filled from the factory's logTransactionStatus and storeMsgBody and compared in equals
		 * like the other flags.
		 */
		public boolean _logTransactionStatus;

		public boolean _storeMsgBody;

		// 2 toggle buttons parameters
		public boolean _loadBalancing;

		public boolean _sncMode;

		// 2 additonal advanced parameters
		public boolean _rfcTrace; // trace the rfc protocol

		public boolean _abapDebug; // ABAP debugging

		public int _sncQualityOfService;

		public int _sapGui;

		/**
		 * Returns a distinct String with the same characters, or null for null, so equality
		 * results are unchanged.
		 */
		private static String clone(String org) {
			return (org == null) ? null : new String(org);
		}

		public SAPConnAttributes(SAPConnectionFactory sapConn) {
			// alias
			_alias = clone(sapConn._alias);
			// login defaults
			_client = clone(sapConn._client);
			_user = clone(sapConn._user);
			_password = clone(sapConn._password);
			_language = clone(sapConn._language);
			// Server logon parameters
			_appServerHost = clone(sapConn._appServerHost);
			_systemNumber = clone(sapConn._systemNumber);
			_routerString = clone(sapConn._routerString);
			_logonGroup = clone(sapConn._logonGroup);
			_messageServerHost = clone(sapConn._messageServerHost);
			_systemId = clone(sapConn._systemId);
			// External Server parameters
			_connectionType = clone(sapConn._connectionType);
			_programId = clone(sapConn._programId);
			_gatewayHost = clone(sapConn._gatewayHost);
			_gatewayService = clone(sapConn._gatewayService);
			_repositoryServer = clone(sapConn._repositoryServer);
			_sncMyName = clone(sapConn._sncMyName);
			_sncPartnerName = clone(sapConn._sncPartnerName);

			// Booleans and ints are primitives and are copied directly.
			_logTransactionStatus = sapConn.logTransactionStatus;
			_storeMsgBody = sapConn.storeMsgBody;
			// 2 toggle buttons parameters
			_loadBalancing = sapConn._loadBalancing;
			_sncMode = sapConn._sncMode;
			// 2 additonal advanced parameters
			_rfcTrace = sapConn._rfcTrace;
			_abapDebug = sapConn._abapDebug;
			_sncQualityOfService = sapConn._sncQualityOfService;
			_sapGui = sapConn._sapGui;
		}

		@Override
		public boolean equals(Object obj) {
			// Every field is compared, including the password: primitives first, then each string
			// through the null-safe equal, so null and null count as a match.
			if ((obj == null) || !(obj instanceof SAPConnAttributes))
				return false;
			SAPConnAttributes connAttr = (SAPConnAttributes) obj;
			// An identical reference is equal without checking the fields.
			if (connAttr == this)
				return true;
			if (_logTransactionStatus != connAttr._logTransactionStatus)
				return false;
			if (_storeMsgBody != connAttr._storeMsgBody)
				return false;
			if (_loadBalancing != connAttr._loadBalancing)
				return false;
			if (_sncMode != connAttr._sncMode)
				return false;
			if (_rfcTrace != connAttr._rfcTrace)
				return false;
			if (_abapDebug != connAttr._abapDebug)
				return false;
			if (_sncQualityOfService != connAttr._sncQualityOfService)
				return false;
			if (_sapGui != connAttr._sapGui)
				return false;
			if (!SAPConnectionFactory.equal(_alias, connAttr._alias))
				return false;
			if (!SAPConnectionFactory.equal(_client, connAttr._client))
				return false;
			if (!SAPConnectionFactory.equal(_user, connAttr._user))
				return false;
			if (!SAPConnectionFactory.equal(_password, connAttr._password))
				return false;
			if (!SAPConnectionFactory.equal(_language, connAttr._language))
				return false;
			if (!SAPConnectionFactory.equal(_appServerHost,
					connAttr._appServerHost))
				return false;
			if (!SAPConnectionFactory.equal(_systemNumber,
					connAttr._systemNumber))
				return false;
			if (!SAPConnectionFactory.equal(_routerString,
					connAttr._routerString))
				return false;
			if (!SAPConnectionFactory.equal(_logonGroup, connAttr._logonGroup))
				return false;
			if (!SAPConnectionFactory.equal(_messageServerHost,
					connAttr._messageServerHost))
				return false;
			if (!SAPConnectionFactory.equal(_systemId, connAttr._systemId))
				return false;
			if (!SAPConnectionFactory.equal(_connectionType,
					connAttr._connectionType))
				return false;
			if (!SAPConnectionFactory.equal(_programId, connAttr._programId))
				return false;
			if (!SAPConnectionFactory.equal(_gatewayHost, connAttr._gatewayHost))
				return false;
			if (!SAPConnectionFactory.equal(_gatewayService,
					connAttr._gatewayService))
				return false;
			if (!SAPConnectionFactory.equal(_repositoryServer,
					connAttr._repositoryServer))
				return false;
			if (!SAPConnectionFactory.equal(_sncMyName, connAttr._sncMyName))
				return false;
			if (!SAPConnectionFactory.equal(_sncPartnerName,
					connAttr._sncPartnerName))
				return false;

			// Reached only when every flag, code and string matched.
			return true;
		}
	}
}
