package com.wm.adapter.sap;

import com.wm.adapter.sap.cci.BAPICommit;
import com.wm.adapter.sap.cci.BAPIRollback;
import com.wm.adapter.sap.cci.ConfirmTID;
import com.wm.adapter.sap.cci.Connect;
import com.wm.adapter.sap.cci.CreateTID;
import com.wm.adapter.sap.cci.GetAttributes;
import com.wm.adapter.sap.cci.GetThroughput;
import com.wm.adapter.sap.cci.Invoke;
import com.wm.adapter.sap.cci.InvokeTransaction;
import com.wm.adapter.sap.cci.LockSession;
import com.wm.adapter.sap.cci.Ping;
import com.wm.adapter.sap.cci.SendIDoc;
import com.wm.adapter.sap.cci.SyncALETransport;
import com.wm.adapter.sap.cci.SyncBAPITransport;
import com.wm.adapter.sap.cci.SyncRFCInvoke;
import com.wm.adapter.sap.cci.SyncRFCTransport;
import com.wm.adapter.sap.lino.AsyncIDocHandler;
import com.wm.adapter.sap.lino.AsyncRFCHandler;
import com.wm.adapter.sap.lino.SyncIDocHandler;
import com.wm.adapter.sap.lino.SyncRFCHandler;
import com.wm.adapter.sap.lino.SyncRoutingHandler;
import com.wm.adapter.sap.listener.RFCListener;
import com.wm.adapter.sap.metadata.MetadataConstants;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPFacilitiesBundle;
import com.wm.adapter.sap.resources.WmSAPLogBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.spi.EmptyConnectionFactory;
import com.wm.adapter.sap.spi.SAPConnectionFactory;
import com.wm.adapter.sap.util.LogMsg;
import com.wm.adk.ADKGLOBAL;
import com.wm.adk.WmAdapter;
import com.wm.adk.error.AdapterException;
import com.wm.adk.i18n.AdapterResourceBundleManager;
import com.wm.adk.info.AdapterTypeInfo;
import com.wm.pkg.art.deployment.AdapterTypeManager;
import com.wm.pkg.art.deployment.WmAdapterType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * SAP adapter super class. All logic for managing an SAP adapter resides in this class.
 * One and only instance of this class resides in this system (singleton).
 */
public class SAPAdapter extends WmAdapter  
	implements Constants, MetadataConstants, LogMsg
{
	//****************************************************************************
	//* CLASS DATA MEMBERS                                                       *
	//****************************************************************************
	/**
	 * Fully qualified name of the WmSAP Log bundle file.
	 */
	public static final String WMSAP_LOG_BUNDLE = WmSAPLogBundle.class.getName();
	/**
	 * Fully qualified name of the WmSAP resource properties file.
	 */
	public static final String WMSAP_RESOURCE_BUNDLE = WmSAPResourceBundle.class.getName();
	/**
	 * Fully qualified name of the WmSAP facility bundle file.
	 */
	public static final String WMSAP_FACILITY_BUNDLE = WmSAPFacilitiesBundle.class.getName();	
	/**
	 * Fully qualified name of the WmSAP exception bundle file.
	 */
	public static final String WMSAP_EXCEPTION_BUNDLE = WmSAPExceptionBundle.class.getName();
	/**
	 * These three managers are static and stay null until initialize() runs; every getMessage
	 * overload and the _uiItems initializer dereference _resourceBundleManager without a check.
	 */
	private static AdapterResourceBundleManager _resourceBundleManager = null; 
	private static AdapterResourceBundleManager _exceptionBundleManager = null;
	private static AdapterResourceBundleManager _logBundleManager = null;
	/**
	 * Hashmap used for caching connection exceptions.
	 */
	public static HashMap connExceptionSet = null;
	private static SAPAdapter singleton = null;
	private static AdapterTypeInfo _sapAdapterTypeInfo = null;
	private static final String[] _supportedPublicServiceTemplates =
		{ 	Ping.class.getName(), GetAttributes.class.getName(), GetThroughput.class.getName(),
			Connect.class.getName(), CreateTID.class.getName(), ConfirmTID.class.getName(),
			Invoke.class.getName(), InvokeTransaction.class.getName(),
			SendIDoc.class.getName(), LockSession.class.getName(), BAPICommit.class.getName(),
			BAPIRollback.class.getName(),
			SyncRFCTransport.class.getName(), SyncALETransport.class.getName(), SyncBAPITransport.class.getName(),
		};
	private static final String[] _supportedServiceTemplates =
		{   SyncRFCInvoke.class.getName(),
		};
	private static final String[] _supportedPollingNotificationTemplates =
		{
		};
	private static final String[] _supportedRFCListenerNotificationTemplates =
		{   
			SyncIDocHandler.class.getName(),
			AsyncIDocHandler.class.getName(),
			SyncRFCHandler.class.getName(),
			AsyncRFCHandler.class.getName()
		};
	private static final String[] _supportedRoutingListenerNotificationTemplates =
		{   
			SyncRoutingHandler.class.getName()
		};
	/**
	 * A mutable copy of the fixed RFC template array; addNotificationType appends to it at runtime
	 * while the array itself never changes.
	 */
	private static ArrayList _rfcListenerNotificationTemplates = new ArrayList(Arrays.asList(_supportedRFCListenerNotificationTemplates));
	/**
	 * Every entry is read from _resourceBundleManager while the instance is being built, so
	 * initialize() must have run on some earlier path before the constructor; otherwise the first
	 * getInstance() fails with a NullPointerException.
	 */
	private String [][] _uiItems = 
	{
		{
			_resourceBundleManager.getStringResourceClientLocale("LOOKUP.DISPLAYNAME"),
			_resourceBundleManager.getStringResourceClientLocale("LOOKUPDSPPAGENAME"),	
			_resourceBundleManager.getStringResourceClientLocale("LOOKUP.HELPURL") 
		},
		{
			_resourceBundleManager.getStringResourceClientLocale("DDIC.DISPLAYNAME"),
			_resourceBundleManager.getStringResourceClientLocale("DDICDSPPAGENAME"),	
			_resourceBundleManager.getStringResourceClientLocale("DDIC.HELPURL") 
		},
		{
			_resourceBundleManager.getStringResourceClientLocale("STATISTICS.DISPLAYNAME"),
			_resourceBundleManager.getStringResourceClientLocale("STATISTICSDSPPAGENAME"),	
			_resourceBundleManager.getStringResourceClientLocale("STATISTICS.HELPURL") 
		},
		{
			_resourceBundleManager.getStringResourceClientLocale("CBR.DISPLAYNAME"),
			_resourceBundleManager.getStringResourceClientLocale("CBRDSPPAGENAME"),	
			_resourceBundleManager.getStringResourceClientLocale("CBR.HELPURL") 
		},
		{
			_resourceBundleManager.getStringResourceClientLocale("SAPUSERS.DISPLAYNAME"),
			_resourceBundleManager.getStringResourceClientLocale("SAPUSERSDSPPAGENAME"),	
			_resourceBundleManager.getStringResourceClientLocale("SAPUSERS.HELPURL") 
		},
		{
			_resourceBundleManager.getStringResourceClientLocale("TRANSACTIONS.DISPLAYNAME"),
			_resourceBundleManager.getStringResourceClientLocale("TRANSACTIONSDSPPAGENAME"),	
			_resourceBundleManager.getStringResourceClientLocale("TRANSACTIONS.HELPURL") 
		},
		{
			_resourceBundleManager.getStringResourceClientLocale("SETTINGS.DISPLAYNAME"),
			_resourceBundleManager.getStringResourceClientLocale("SETTINGSDSPPAGENAME"),	
			_resourceBundleManager.getStringResourceClientLocale("SETTINGS.HELPURL") 
		},
		{
			_resourceBundleManager.getStringResourceClientLocale("MONITORING.DISPLAYNAME"),
			_resourceBundleManager.getStringResourceClientLocale("MONITORINGDSPPAGENAME"),	
			_resourceBundleManager.getStringResourceClientLocale("MONITORING.HELPURL") 
		}
	};	
	
	//****************************************************************************
	//* PUBLIC METHODS                                                           *
	//****************************************************************************
	/**
	 * SAP Adapter constructor.
	 */
	private SAPAdapter() throws AdapterException  {}

	/**
	 * Get the instance of the sap adapter.
	 * @return instance of the sap adapter.
	 */
	public static synchronized SAPAdapter getInstance() {
		// Only AdapterException is caught; if construction fails it is printed and null is
		// returned, and a later call tries again because singleton stays null.
		try  {
			// The method is synchronized, so concurrent first calls create only one instance.
			if (singleton == null)  {
				singleton = new SAPAdapter();
			}
		} catch (AdapterException x)  {
			x.printStackTrace();
		}
		return singleton;
	}
	/**
	 * Get the user interface item names associated with this adapter.
	 * (e.g. helpfile, property page ...) Each item name is shown under the
	 * associated adapter on the WmART Dashboard.
	 * @return array of the ui item names.
	 */
	public String[] getUiItemNames() {
		String[] uiItemNames = new String[_uiItems.length];

		for (int i=0; i < _uiItems.length; i++) {
			// Column 0 holds the localized display name, which the lookups below also use as the
			// key.
			uiItemNames[i] = _uiItems[i][0];
		}
		return uiItemNames;
	}
	/**
	 * Get the appropriate url for the provided ui item name.
	 * @param uiItemName user interface item name
	 * @return url for that item name.
	 */
	public String getUiItemUrl(String uiItemName) {
		for (int i=0; i < _uiItems.length; i++) {
			// Matching ignores case; if two rows share a display name, the first row wins.
			if (_uiItems[i][0].equalsIgnoreCase(uiItemName)) {
				// With a page name of "X" this yields "/WmSAP/X?adapterTypeName=WmSAP".
				return "/WmSAP/" + _uiItems[i][1] + "?adapterTypeName=" + "WmSAP";
			}
		}
		// Null means no row has that display name, and a null argument also ends here.
		return null;
	}
	/**
	 * Provides a help url for a given ui item name.
	 * @param uiItemName user interface item name
	 * @return help url for that item name.
	 */
	public String getUiItemHelp(String uiItemName) {
		for (int i=0; i < _uiItems.length; i++) {
			if (_uiItems[i][0].equalsIgnoreCase(uiItemName)) {
				return _uiItems[i][2];
			}
		}
		return null;
	}
	/**
	 * Return the name of the adapter.
	 * @return name of the adapter.
	 */
	public String getAdapterName() {
		return "WmSAP";
	}

	/**
	 * Return the adapter version.
	 * @return adapter version.
	 */
	public String getAdapterVersion() {
		return Build.getVersion();
	}
	/**
	 * Returns the adapter J2EE Connector Architecture Specification Version.
	 * @return spec version.
	 */
	public String getAdapterJCASpecVersion() {
		return "1.0";
	}
	/**
	 * Returns the adapter's resource bundle name.
	 * @return resource bundle name.
	 */
	public String getAdapterResourceBundleName() {
		return WMSAP_RESOURCE_BUNDLE;
	}

	/**
	 * Gets the major code used by the adapter in prefixing error code.
	 * @return The code as an integer.
	 */
	public int getAdapterMajorCode() {
		return 100;
	}

	/**
	 * Initialize the adapter: creates the resource, log and exception
	 * bundle managers.
	 */
	public void initialize() throws AdapterException {

		/* Use the class loader of this adapter class so the
		 * resource bundles are found in this package. */
		java.lang.ClassLoader cl = ((Object) this).getClass().getClassLoader();
		try {
			_resourceBundleManager = 
				new AdapterResourceBundleManager(WMSAP_RESOURCE_BUNDLE,cl);
			_logBundleManager = 
				new AdapterResourceBundleManager(WMSAP_LOG_BUNDLE,cl);
			_exceptionBundleManager = 
				new AdapterResourceBundleManager(WMSAP_EXCEPTION_BUNDLE,cl);			
		} catch (Throwable t){
			// Any failure while creating one of the three bundle managers, including errors, is
			// rethrown as a single AdapterException that names only the resource bundle.
			throw new AdapterException(
				ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR, 
				"114.514", 
				new String [] { WMSAP_RESOURCE_BUNDLE }, 
				null,
				t);
		}
	}
	/**
	 * Cleanup the adapter.
	 */
	@Override
	public void cleanup() {
		super.cleanup();
	}
	/**
	 * Provide the AdapterTypeInfo object containing metadata about all the UI and internal components
	 * available from this adapter.
	 * @param info instance of the AdapterTypeInfo object to populate with metadata from this adapter.
	 * @param locale the locale to use for obtaining adapter component metadata.
	 */
	public void fillAdapterTypeInfo(AdapterTypeInfo info, Locale locale) {
		
		// The info object is kept so addNotificationType can extend it later; until this method
		// runs, addNotificationType does nothing.
		_sapAdapterTypeInfo = info;
		
		// add connection factory implementations
		info.addConnectionFactory(SAPConnectionFactory.class.getName());
		// Each notification template is registered with the adapter type info here; the polling
		// array is empty, so its loop adds nothing.
		info.addConnectionFactory(EmptyConnectionFactory.class.getName());
		
		// define the supported listener and notification types.
		info.addListenerType(RFCListener.class.getName());
		for (int i = 0; i < _supportedRFCListenerNotificationTemplates.length; i++)
			info.addNotificationType(_supportedRFCListenerNotificationTemplates[i]);
		for (int i = 0; i < _supportedRoutingListenerNotificationTemplates.length; i++)
			info.addNotificationType(_supportedRoutingListenerNotificationTemplates[i]);
		for (int i = 0; i < _supportedPollingNotificationTemplates.length; i++)
			info.addNotificationType(_supportedPollingNotificationTemplates[i]);
	}
	
	/**
	 * Registers the given notification template class with the adapter type info
	 * and adds it to the RFC listener notification templates, unless the adapter
	 * type already supports it.
	 * @param templateClass the notification template class to add.
	 */
	public void addNotificationType (Class templateClass) {
		// A template is added only after fillAdapterTypeInfo has stored the info object and only
		// if the adapter type is registered and lacks this template, so repeated calls do not
		// create duplicates.
		if (_sapAdapterTypeInfo == null) return;
		WmAdapterType at = (WmAdapterType) AdapterTypeManager.getAdapterType(getAdapterName());
		if (at != null && !at.supportsNotificationType(templateClass.getName())) {
			_sapAdapterTypeInfo.addNotificationType(templateClass.getName());		
			_rfcListenerNotificationTemplates.add(templateClass.getName());
		}
	}
	/**
	 * Convenience method used to externalize adapter messages.
	 * Returns an adapter message for the specified key.
	 *
	 * @param key	- property for key in properties file
	 * @return:	message in the adapter file that corresponds to that key.
	 */
	public static final String getMessage( int key) 
	{
		// The int key is turned into its decimal string, so key 42 looks up property "42".
		return _resourceBundleManager.getStringResourceClientLocale(key+"");
	}
	/**
	 * Convenience method used to externalize adapter messages.
	 * Returns an adapter message for the specified key and Strings.
	 *
	 * @param key			- property for key in properties file
	 * @param args		- arguments to pass to the message
	 * @return:	message in the adapter resource properties file that 
	 * 			corresponds to that key and arguments.
	 */
	public static final String getMessage( int key, Object[] args) 
	{
		return _resourceBundleManager.getStringResourceClientLocale(key+"", args);
	}
	/**
	 * Convenience method used to externalize adapter messages.
	 * Returns an adapter message for the specified key and String.
	 *
	 * @param key			- property for key in properties file
	 * @param arg1		- argument to pass to the message
	 * @return:	message in the adapter resource properties file that 
	 * 			corresponds to that key and argument.
	 */
	public static final String getMessage( int key, String arg1) 
	{
		return _resourceBundleManager.getStringResourceClientLocale(key+"", new String[] {arg1});
	}
	/**
	 * Same lookup as above, with two positional arguments.
	 */
	public static final String getMessage( int key, String arg1, String arg2) 
	{
		return _resourceBundleManager.getStringResourceClientLocale(key+"", new String[] {arg1, arg2});
	}	
	/**
	 * Same lookup as above, with three positional arguments.
	 */
	public static final String getMessage( int key, String arg1, String arg2, String arg3) 
	{
		return _resourceBundleManager.getStringResourceClientLocale(key+"", new String[] {arg1, arg2, arg3});
	}	
	/**
	 * Return the adapter log bundle manager.
	 * @return AdapterResourceBundleManager instance to the adapter log bundle manager.
	 */
	public AdapterResourceBundleManager getLogBundleManager() {
		return _logBundleManager;
	}
	/**
	 * Return the connection exception bundle manager.
	 * @return AdapterResourceBundleManager instance to the adapter exception bundle manager.
	 */
	public AdapterResourceBundleManager getExceptionBundleManager() {
		return _exceptionBundleManager;
	}
	/**
	 * Return the supported service templates.
	 * @return array of service templates
	 */
	public String[] getSupportedServiceTemplates() {
		return _supportedServiceTemplates;
	}
	/**
	 * Return the supported public service templates.
	 * @return array of public service templates
	 */
	public String[] getSupportedPublicServiceTemplates() {
		return _supportedPublicServiceTemplates;
	}
	/**
	 * Return the supported SAP connection templates.
	 * @return array of the supported SAP connection templates.
	 */
	public String[] getSupportedSAPConnectionTemplates() {
		// This is service templates followed by polling templates; because the polling array is
		// empty, the result currently holds only the service templates.
		ArrayList templateList = new ArrayList(Arrays.asList(_supportedServiceTemplates));
		templateList.addAll(Arrays.asList(_supportedPollingNotificationTemplates));
		String[] listArg = new String[templateList.size()];
		return (String[])templateList.toArray(listArg);
	}
	/**
	 * Return the supported rfc listener templates.
	 * @return array of the supported RFC Listener templates : IDOC and RFC Listeners.
	 */
	public String[] getSupportedRFCListenerNotificationTemplates() {
		// Returns a fresh array snapshot that includes any templates added at runtime.
		String[] list = new String[_rfcListenerNotificationTemplates.size()];
		return (String[])_rfcListenerNotificationTemplates.toArray(list);
	}
	/**
	 * Return the supported routing listener templates.
	 * @return array of the supported routing listener templates.
	 */
	public String[] getSupportedRoutingListenerNotificationTemplates() {
		return _supportedRoutingListenerNotificationTemplates;
	}
	/**
	 * Store a connection exception message for the given alias.
	 * @param alias alias of the connection that reported the error.
	 * @param message detailed error message from the exception.	 
	 */
	public static void reportConnectionException(String alias, String message) {
		// Nothing is recorded while connExceptionSet is still null, and a null alias is ignored; a
		// later message for the same alias replaces the earlier one.
		if (null != connExceptionSet && alias != null) 
		{
			connExceptionSet.put(alias, message);
		}
	}
}
