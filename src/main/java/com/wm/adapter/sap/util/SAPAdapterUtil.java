package com.wm.adapter.sap.util;

import com.sap.conn.idoc.IDocDatatype;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoTable;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.SAPAdapterManager;
import com.wm.adapter.sap.SAPListener;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.idoc.IDocConverter;
import com.wm.adapter.sap.lino.SyncRFCHandler;
import com.wm.adapter.sap.lino.SyncRoutingHandler;
import com.wm.adapter.sap.listener.BasicListener;
import com.wm.adapter.sap.listener.ListenerThread;
import com.wm.adapter.sap.listener.RFCListener;
import com.wm.adapter.sap.listener.RoutingListener;
import com.wm.adapter.sap.mapping.UserExitServiceManager;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.rfc.Value;
import com.wm.adapter.sap.spi.SAPConnection;
import com.wm.adapter.sap.spi.SAPConnectionFactory;
import com.wm.adapter.sap.spi.SessionManager;
import com.wm.adapter.sap.xtn.SAPTransactionManager;
import com.wm.adk.error.AdapterException;
import com.wm.adk.notification.WmListenerNotification;
import com.wm.adk.notification.WmNotification;
import com.wm.adk.notification.WmPollingNotification;
import com.wm.app.b2b.server.FlowManager;
import com.wm.app.b2b.server.HTTPState;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ProtocolInfoIf;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.StateManager;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowMapSet;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSService;
import com.wm.pkg.art.admin.ARTAdmin;
import com.wm.pkg.art.ns.AdapterServiceNode;
import com.wm.pkg.art.ns.ConnectionDataNode;
import com.wm.pkg.art.ns.ConnectionDataNodeManager;
import com.wm.pkg.art.ns.ListenerManager;
import com.wm.pkg.art.ns.ListenerNode;
import com.wm.pkg.art.ns.NotificationManager;
import com.wm.pkg.art.ns.NotificationNode;
import com.wm.util.Config;
import com.wm.util.JavaWrapperType;
import com.wm.util.Table;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;

import wm.server.remote;

/**
 * Utility methods.
 */
public final class SAPAdapterUtil implements Constants {

	/* define NSnames to use on devel node services */
	private static final NSName NSNAME_SERVER_DELETE_NODE = NSName
			.create("wm.server.ns:deleteNode");
	private static final NSName NSNAME_SERVER_LOCK_NODE = NSName
			.create("wm.server.ns:lockNode");
	private static final NSName NSNAME_SERVER_UNLOCK_NODE = NSName
			.create("wm.server.ns:unLockNode");

	private static final NSName NSNAME_CONNECTION_DELETE_NODE = NSName
			.create("wm.art.dev.connection:deleteConnectionNode");
	private static final NSName NSNAME_CONNECTION_QUERY_STATE = NSName
			.create("pub.art.connection:queryConnectionState");
	private static final NSName NSNAME_CONNECTION_ENABLE = NSName
			.create("pub.art.connection:enableConnection");
	private static final NSName NSNAME_CONNECTION_DISABLE = NSName
			.create("pub.art.connection:disableConnection");

	private static final NSName NSNAME_LISTENER_DELETE_NODE = NSName
			.create("wm.art.dev.listener:deleteListenerNode");
	private static final NSName NSNAME_LISTENER_QUERY_STATE = NSName
			.create("pub.art.listener:queryListenerState");
	private static final NSName NSNAME_LISTENER_ENABLE = NSName
			.create("pub.art.listener:enableListener");
	private static final NSName NSNAME_LISTENER_DISABLE = NSName
			.create("pub.art.listener:disableListener");

	private static final NSName NSNAME_AS_DELETE_NODE = NSName
			.create("wm.art.dev.service:deleteAdapterServiceNode");

	private static final NSName NSNAME_AN_DELETE_NODE = NSName
			.create("wm.art.dev.notification:deleteListenerNotificationNode");
	private static final NSName NSNAME_AN_ENABLE = NSName
			.create("pub.art.notification:enableListenerNotification");
	private static final NSName NSNAME_AN_DISABLE = NSName
			.create("pub.art.notification:disableListenerNotification");
	private static final NSName NSNAME_AN_QUERY_STATE = NSName
			.create("pub.art.notification:queryListenerNotificationState");

	/**
	 * Constant for serialization in SAPSchema. Use simple java type information
	 * for JCo Type CHAR (otherwise use non string object if no special essential
	 * information is required)
	 */
	public final static int JAVA_TYPE_STRING = -1;
	/**
	 * Size of the JCo type to java type mapping table.
	 */
	private static final int TABLE_SIZE = 128;

	/** newline character */
	public static final String NL = System.getProperty("line.separator");

	/** true if watt.sap.RFC.use46WrapperTypes is enabled */
	private static boolean _useSimpleJavaTypeEncoding = false;

	/** optimized mapping of JCoDataType to JavaWrapperType (int value)
	 *  this represents binary to unary operator functional mapping */
	private static int[] _jco2JavaTable = new int[TABLE_SIZE];

	/** Used for generation of a new transaction ID. */
	private static int _nextId;
	private static String _host = "default"; // <IP-as-hex->
	private static String _port = new String(); // VM id
	private static int _ctsTimeOut = 0; // seconds

	private static Session _ctsSession;

	/* init static members */
	static {
		try {
			// The host part is the hex form of the local host's hash code. If the host cannot be
			// resolved, the "default" placeholder stays in place.
			_host = new FastStringBuffer(20).append(8/* IP-Hash */,
					Integer.toHexString(Config.getLocalHost().hashCode()))
					.toString();
		} catch (UnknownHostException e) {
		}
		try {
			// watt.tx.vm.id defaults to "63245". A value that is not numeric leaves _port empty,
			// which switches createTransactionID to the 8-digit timestamp form.
			String pStr = Config.getProperty("63245", "watt.tx.vm.id");
			Integer pInt = new Integer(pStr);
			_port = new FastStringBuffer(20).append(4/* Port */, Integer
					.toHexString(pInt.intValue())).toString();
		} catch (NumberFormatException e1) {
		}

		/* init JCoDataType to JavaWrapperType mapping table
		 * (to be used for schema / idl generation) */
		for (int i = 0; i < TABLE_SIZE; i++)
			_jco2JavaTable[i] = JAVA_TYPE_STRING;

		String numericAsString = SAPConfig
				.getProperty("watt.sap.RFC.use46WrapperTypes");
		// Only "yes" or "true" enable the alternative encoding. The comparison ignores case and
		// surrounding blanks, and any other value, including a missing property, takes the else
		// branch.
		if (numericAsString != null
				&& (numericAsString.trim().equalsIgnoreCase("yes") || numericAsString
						.trim().equalsIgnoreCase("true"))) {
			// new encoding
			_jco2JavaTable[30] = 10; // XSTRING
			_useSimpleJavaTypeEncoding = true;
		}
		else { /* default setting - simple java type encoding */
			/* character types -> java.lang.String */
			_jco2JavaTable[0] = JAVA_TYPE_STRING; // CHAR
			_jco2JavaTable[6] = JAVA_TYPE_STRING; // NUM
			_jco2JavaTable[2] = JAVA_TYPE_STRING; // BCD
			_jco2JavaTable[29] = JAVA_TYPE_STRING; // STRING

			/* integer */
			_jco2JavaTable[8] = 6; // INT
			_jco2JavaTable[10] = 6; // INT1
			_jco2JavaTable[9] = 6; // INT2

			/* floating point treated as simple double */
			_jco2JavaTable[7] = 4; // FLOAT

			/* binary types -> byte array */
			_jco2JavaTable[4] = 10; // BYTE
			_jco2JavaTable[30] = 10; // XSTRING

			/* date and time as string */
			_jco2JavaTable[1] = JAVA_TYPE_STRING; // DATE
			_jco2JavaTable[3] = JAVA_TYPE_STRING; // TIME
		}

		// The CTS timeout is in seconds and defaults to 0. With 0, remoteInvoke makes a single
		// attempt and does not retry.
		_ctsTimeOut = Config
				.getIntProperty(0, "watt.sap.xtn.cts.timeout");
		try {
			User admin = UserManager.getUser("Administrator");
			// The CTS session is created with the Administrator user and an Integer.MAX_VALUE
			// timeout. remoteInvoke falls back to it when the caller has no session, has no user,
			// or asks for administrator rights.
			_ctsSession = StateManager.createContext(Integer.MAX_VALUE,
					"SAP CTS session", admin);
			_ctsSession.setUser(admin);
		} catch (Exception e) {
			// A failure here is only printed. _ctsSession then stays null, and remoteInvoke fails
			// as soon as it takes the admin-session path.
			System.err.println("SAPAdapterUtil static init: " + e.toString());
		}
	}

	/**
	 * Returns a text compatible to BLU internal java class mapping or the TypeDescriptor
	 * length of the BLU Java Types. Returns "java.lang.String" if jType <= 0
	 * @param jType
	 * @return java class mapping or type descriptor information
	 */
	public static final String getJavaTypeDescriptor(int jType)
	{
		// Zero and negative values, including JAVA_TYPE_STRING (-1), map to java.lang.String.
		// Positive values other than 10 index into JavaWrapperType.getNames() and must be within
		// that array.
		if (jType <= 0)
			return "java.lang.String"; // JAVA_TYPE_STRING 
		else if (jType == 10) // byte[]
			return "byte_array";
		else
			return JavaWrapperType.getNames()[jType];
	}

	/**
	 * return Constants based on whether the SAPConf property:
	 * watt.sap.RFC.use46WrapperTypes=yes
	 * is set or not (default  !=yes --> old mapping)
	 *
	 */
	public static final boolean simpleJavaTypeEncoding()
	{
		return _useSimpleJavaTypeEncoding;
	}

	/**
	 * Convert JCoDataType to JavaWrapper type. Return -1 if no valid mapping
	 * available.
	 *
	 * @param jcoType compactType definition 
	 * @return javaType
	 */
	public static final int getJavaWrapperType(int jcoType)
	{
		// The 0x7F mask keeps the index inside the 128-entry table, so no type code can raise an
		// index exception. Codes above 127 alias onto lower entries, for example 130 & 0x7F = 2,
		// and negative codes are folded the same way.
		return _jco2JavaTable[jcoType & 0x7F];
		/* since all values are positive ints in the range 0 to 127:
		 * jcoType & 0x7F == jcoType % 128 */

	}

	public static final int getJavaWrapperType(
			IDocRecordMetaData recordMetaData, int i)
	{
		IDocDatatype dataType = recordMetaData.getDatatype(i);
		// Under the alternative encoding every IDoc field is reported as a string. Otherwise the
		// mapping depends on the IDoc datatype.
		if (_useSimpleJavaTypeEncoding || dataType == IDocDatatype.STRING) {
			/* format == "TEXT"; use STRING instead of creating charstring instances */
			return JAVA_TYPE_STRING;
		} else {
			if (dataType == IDocDatatype.INTEGER) {
				return 6; //BIRT_INTEGER;
			} else if (dataType == IDocDatatype.BINARY) {
				return 10; //BIRT_BYTE_ARRAY;
			} else if (dataType == IDocDatatype.DECIMAL) {
				// DECIMAL becomes a double only when its DDIC type is FLTP. Every other DECIMAL
				// falls through to string, so its exact digits are kept.
				String ddicType = recordMetaData.getDataTypeName(i);
				if (ddicType != null && ddicType.equals("FLTP")) {
					return 4; //BIRT_DOUBLE;
				}
			}
			return JAVA_TYPE_STRING; //CHAR, DATE, TIME
		}
	}

	/**
	 * If compact field has length stored, use that, else calculate according to JCo type
	 */
	public static final int getFieldLength(JCoMetaData md,
			JCoRepository rep, int i)
	{
		int length = md.getLength(i);
		// A positive stored length is trusted as it is. Zero or a negative length triggers the
		// record-metadata lookup below.
		if (length > 0)
			return length;

		JCoRecordMetaData recordMD;
		recordMD = md.getRecordMetaData(i);
		if (recordMD == null) {
			// nested STRUCT or TABLE 
			try {
				String recordTypeName = md.getRecordTypeName(i);
				if (recordTypeName != null)
					recordMD = rep.getRecordMetaData(recordTypeName);
			} catch (JCoException e) {
			}
		}
		if (recordMD != null)
			length = recordMD.getRecordLength();

		return length;
	}

	/** Map JCo direction info to a parameter class
	 */
	public static final String getParameterClass(
			JCoListMetaData fparams, int i) 
	{
		// Changing is tested first because a changing parameter may also report import or export.
		// Order matters: moving this check would classify inout parameters as "I" or "E".
		if (fparams.isChanging(i)) 
			return "C"; // "Changing" - without an [I] flag (ie inout param)
		else if (fparams.isImport(i)) 
			return "I"; // "Import"
		else if (fparams.isExport(i)) 
			return "E"; // "Export"
		else if (fparams.isTable(i)) 
			return "T"; // "Table"
		else
			return "X";
	}


	private final static void
	setImportParameters(IDataPipelineCursor inputsC,
			JCoParameterList imp)
	{
		if (imp == null)
			return;
		JCoListMetaData parmList = imp.getListMetaData();
		for (int i = 0; i < imp.getFieldCount(); i++) {
			// set only the value from iDatainputs, ignore optional fields
			if ((inputsC.first(parmList.getName(i))
					&& inputsC.getValue() != null)
					|| parmList.isOptional(i) == false) {
				if (parmList.isStructure(i)) {
					Value.setStructure(inputsC.getIData(parmList
							.getName(i)), imp.getStructure(i));
				} else if (parmList.isTable(i)) {
					Object o = inputsC.get(parmList.getName(i));
					if (o instanceof Table)
						Value.setTable((Table) o, imp.getTable(i));
					else if (o instanceof IData[])
						Value.setTable((IData[]) o, imp
								.getTable(i));
					else if (o instanceof String[]) {
						JCoTable jcoTable = imp.getTable(i);
						JCoRecordMetaData tableMD = jcoTable
								.getRecordMetaData();
						// A table with exactly one unnamed column is filled from a flat array
						// instead of row records. For any other layout these array inputs are
						// silently ignored.
						if (jcoTable.getFieldCount() == 1
								&& tableMD.getName(0).length() == 0)
							Value.setArray((String[]) o, jcoTable);
					} else if (o instanceof Table[]) {
						JCoTable jcoTable = imp.getTable(i);
						JCoRecordMetaData tableMD = jcoTable
								.getRecordMetaData();
						if (jcoTable.getFieldCount() == 1
								&& tableMD.getName(0).length() == 0)
							Value.setArray((Table[]) o, jcoTable);
					} else if (o instanceof IData[][]) {
						JCoTable jcoTable = imp.getTable(i);
						JCoRecordMetaData tableMD = jcoTable
								.getRecordMetaData();
						if (jcoTable.getFieldCount() == 1
								&& tableMD.getName(0).length() == 0)
							Value.setArray((IData[][]) o, jcoTable);
					}
				} else {
					Value.setField(inputsC.get(parmList.getName(i)),
							parmList.getType(i), imp, i);
				}
			}
		}
	}


	/**
	 * Fill input values for SAP function. 
	 * 
	 * @param inputsC iData pipeline containing the input values
	 * @param function JCo function instance
	 */
	public final static void
	setInputValues(IDataPipelineCursor inputsC, JCoFunction function)
	{
		// Changing parameters are filled from the same pipeline as imports, so an import and a
		// changing parameter with the same name receive the same value.
		setImportParameters(inputsC, function.getImportParameterList());
		setImportParameters(inputsC, function.getChangingParameterList());
		JCoParameterList tab = function.getTableParameterList(); 
		if (tab != null) {
			JCoListMetaData parmList = tab.getListMetaData();
			for (int i = 0; i < tab.getFieldCount(); i++) {
				// set only the value from iDatainputs
				if ((inputsC.first(parmList.getName(i))
						&& inputsC.getValue() != null)
						|| // ignore optional fields
						parmList.isOptional(i) == false) {
					Object o = inputsC.get(parmList.getName(i));
					if (o instanceof Table) {
						Value.setTable((Table) o, tab.getTable(i));
					} else if (o instanceof IData[]) {
						Value.setTable((IData[]) o, tab.getTable(i));
					}
				} else {
					// omit tables that have not been provided by caller
					tab.setActive(i, false);
				}//if else
			}
		}
	}

	
	/**
	 * Get the output values from a parameter list of an executed SAP function
	 * @param outputC iData pipeline containing the (empty) output structure
	 * @param exp parameter list of the executed function
	 * @param replyFields optional reply field mask
	 */
	private final static void getOutputParameters(
			IDataPipelineCursor outputC, JCoParameterList exp,
			Hashtable<String, Hashtable> replyFields) 
	{
		if (exp == null)
			return;

		JCoListMetaData parmList = exp.getListMetaData();
		boolean checkFields = replyFields != null;
		String fieldName;
		Hashtable table = null;
		for (int i = 0; i < exp.getFieldCount(); i++) {
			fieldName = parmList.getName(i);
			if (checkFields == false
					|| (table = (Hashtable) replyFields.get(fieldName)) != null) {
				if (parmList.isStructure(i))
					outputC.put(fieldName, Value.getStructure(exp
							.getStructure(i), table));
				else if (parmList.isTable(i)) {
					JCoTable jcoTable = exp
					.getTable(i); 
					JCoRecordMetaData tableMD = jcoTable.getRecordMetaData();
					// The single unnamed column shape is returned as a plain array, mirroring how
					// setImportParameters accepts it.
					if (jcoTable.getFieldCount() == 1
							&& tableMD.getName(0).length() == 0)
						outputC.put(fieldName, Value.getArray(
								jcoTable, table));
					else
						outputC.put(fieldName, Value.getTable(jcoTable,
								table));
				} else
					outputC.put(fieldName, Value.getField(exp, i, table));
			}
		}
	}


	/**
	 * Get the output values from an executed SAP function
	 * 
	 * @param outputC iData pipeline containing the (empty) output structure
	 * @param function executed function
	 * @param replyFields optional reply field mask
	 */
	public final static void
	getOutputValues(IDataPipelineCursor outputC,
			JCoFunction function,
			Hashtable<String, Hashtable> replyFields)
	{
		getOutputParameters(outputC, function.getExportParameterList(),
				replyFields);
		getOutputParameters(outputC, function.getChangingParameterList(),
				replyFields);

		JCoParameterList tabList = function.getTableParameterList(); 
		if (tabList != null) {
			boolean checkFields = replyFields != null;
			JCoListMetaData parmList = tabList.getListMetaData();
			// Table parameters are always returned as row tables, never as arrays, unlike
			// table-typed export parameters.
			if (checkFields)
				for (int i = 0; i < tabList.getFieldCount(); i++) {
					if (tabList.isActive(i)) {
						String tabName = parmList.getName(i);
						Hashtable fields = (Hashtable) replyFields.get(tabName);
						if (fields != null)
							outputC.put(tabName, Value.getTable(
									tabList.getTable(i), fields));
					}//if
				} // for
			else
				for (int i = 0; i < tabList.getFieldCount(); i++) {
					if (tabList.isActive(i))
						outputC.put(parmList.getName(i), Value
								.getTable(tabList.getTable(i), null));
				}//for
		}//if
	}


	/**
	 * extract SAPSystem information from passed in Object type
	 * return null if caller and SAPSystem matches in types
	 *
	 * serverName = extracted from object, throws Exception if no server available
	 */
	public final static SAPSystem getSAPSystem(Object object)
	throws AdapterException
	{
		String alias = null;
		SAPSystem sapSystem = null;

		/* get alias and server */
		if ((object instanceof RoutingListener)
				|| (object instanceof SyncRoutingHandler)) {
			//The error: "no SAP system found" will always be thrown in the
			//RoutingListener or RoutingHandler.
			//To allow polling by Routing SAP System there must be no exception thrown.
			return null;
		} else if (object instanceof SAPConnection) {
			alias = ((SAPConnectionFactory) ((SAPConnection) object)
					.getFactory()).retrieveAlias();
			sapSystem = ((SAPConnection) object).getSAPSystem();
		} else if (object instanceof RFCListener) {
			alias = ((RFCListener) object).getRepositoryServer();
			sapSystem = SAPAdapterManager.getInstance().getSAPSystem(alias);
		} else if (object instanceof WmListenerNotification) {
			String name = ((WmNotification) object).nodeName();
			NotificationNode nn = NotificationManager
					.getManager().getNotificationNode(name);
			ListenerNode ln = ListenerManager.getManager().getListener(
					nn.getListenerNodeName());
			BasicListener listener = (BasicListener) ln.getListener();
			// This cast assumes the listener behind the notification is an RFCListener. Any other
			// listener type raises ClassCastException.
			alias = ((RFCListener) listener).getRepositoryServer();
			sapSystem = SAPAdapterManager.getInstance().getSAPSystem(alias);
		} else if (object instanceof WmPollingNotification) {
			String name = ((WmNotification) object).nodeName();
			NotificationNode nn = NotificationManager
					.getManager().getNotificationNode(name);
			String connNodeName = nn.getConnectionDataNodeName();
			ConnectionDataNode cn = ConnectionDataNodeManager
					.getConnectionDataNode(nn.getConnectionDataNodeName());
			// For polling notifications the alias is the node name of the connection node.
			alias = cn.getNSName().getNodeName().toString();
			sapSystem = SAPAdapterManager.getInstance().getSAPSystem(alias);
		} else {
			throw Error.createAdapterException(100,
					WmSAPExceptionBundle.BASIC_WRONG_RESOURCE_DOMAIN_PROVIDER_TYPE);
		}

		/* check if there is a sapSystem available */
		if (sapSystem == null) {
			throw Error.createAdapterException(100,
					WmSAPExceptionBundle.BASIC_NO_SAP_SYSTEM_FOR_GIVEN_ALIAS, alias);
		}

		return sapSystem; 
	}


	/** extract SAPSystem instance from passed in alias from the global SAPSystem list
	 */
	public final static SAPSystem getSAPSystem(String alias)
	throws SAPBasicException
	{
		SAPSystem sapSystem = null;
		/* check if there is a server alias available */
		if (alias == null || alias.length() == 0) {
			throw Error.createBasicException(100,
					WmSAPExceptionBundle.BASIC_NO_SAP_SYSTEM_ALIAS_GIVEN);
		}
		sapSystem = SAPSystem.mgr.getSAPSystem(alias);
		if (sapSystem == null) {
			throw Error.createBasicException(100,
					WmSAPExceptionBundle.BASIC_NO_SAP_SYSTEM_FOR_GIVEN_ALIAS, alias);
		}
		return sapSystem;
	}


	/** Extract SAPSystem instance from passed in IdataPipelinecursor. Return the alias
	 * of the SAPSystem instance in the pipeline field value of "serverName" of the specified
	 * IData Cursor.
	 * 1- server from idata cursor "serverName" field
	 * 2- server from idata cursor "transportParams/serverName" field
	 * 3- server from idata cursor "transportParams/server" field
	 * 4- server from idata cursor "repServerName" field
	 * 5- server from idata cursor "$serverName" field
	 * can be used for SAPConnector invokes and SAPTest
	 */
	public final static SAPSystem getSAPSystem(IDataPipelineCursor idc)
	throws SAPBasicException
	{
		SAPSystem sapSystem = null;
		String alias = null;
		String systemId = null;

		// An explicit serverName is resolved at once and fails fast. The fallback fields below are
		// never consulted when serverName is present.
		alias = idc.getTrimmedString("serverName");
		if (alias != null && alias.length() != 0) {
			sapSystem = SAPSystem.mgr.getSAPSystem(alias);
			if (sapSystem == null) {
				throw Error.createBasicException(100,
						WmSAPExceptionBundle.BASIC_NO_SAP_SYSTEM_FOR_GIVEN_ALIAS, alias);
			}
			return sapSystem;
		}

		// Lookup order is transportParams/serverName, then transportParams/server, then
		// repServerName, then $serverName. The first non-empty value wins, and the two
		// transportParams values are not trimmed.
		if (alias == null || alias.length() == 0)
			alias = (String) idc.getNode("transportParams/serverName");
		if (alias == null || alias.length() == 0)
			alias = (String) idc.getNode("transportParams/server");
		if (alias == null || alias.length() == 0)
			alias = (String) idc.getTrimmedString("repServerName");
		if (alias == null || alias.length() == 0)
			alias = (String) idc.getTrimmedString("$serverName");

		if (alias == null || alias.length() == 0) {
			/* check for the systemId */
			systemId = (String) idc.getTrimmedString("systemId");
			if (systemId == null || systemId.length() == 0) {
				throw Error.createBasicException(100,
						WmSAPExceptionBundle.BASIC_NO_SAP_SYSTEM_ALIAS_GIVEN);
			} else {
				// we have a systemId
				if (systemId.equals("(local)")) {
					sapSystem = SAPSystem.mgr.getSAPSystem("\u3c00!#LocalRepoAlias#!");
				} else {   
					sapSystem = SAPSystem.mgr.getFirstMatchingSAPSystem(systemId);
				}
			}//if
		} else {
			// alias aquired
			idc.remove("repServerName");
			idc.remove("$serverName");
			sapSystem = SAPSystem.mgr.getSAPSystem(alias);
		}

		if (sapSystem == null) {
			//we have no server or we could not retrieve an sapSystem by the given server name
			throw Error.createBasicException(100,
					WmSAPExceptionBundle.BASIC_NO_SAP_SYSTEM_FOR_GIVEN_ALIAS, alias);
		}

		// retrieved alias to the pipeline 
		idc.put("serverName", sapSystem.getAlias());

		return sapSystem;
	}


	public static final void convertPipelineToIDoc(IDataPipelineCursor ipc)
	{
		Object dc = null, dd = null;
		// An existing iDocList wins, and the raw record fields are left untouched.
		if (ipc.first("iDocList")) {
			return;
		}
		if (ipc.first("IDOC_CONTROL_REC_40")) {
			dc = ipc.getValue();
			// The control record is removed first. get() then places the cursor on the data
			// record, so the second delete removes that entry.
			ipc.delete();
			dd = ipc.get("IDOC_DATA_REC_40");
			ipc.delete();
		} else if (ipc.first("IDOC_CONTROL")) {
			dc = ipc.getValue();
			ipc.delete();
			dd = ipc.get("IDOC_DATA");
			ipc.delete();
		}
		// The conversion runs only when a control record was found. A data record without a
		// control record stays in the pipeline unconverted.
		if (dc != null) {
			IDocConverter converter = new IDocConverter();
			// iDocList is appended as the last pipeline entry.
			ipc.last();
			ipc.insertAfter("iDocList", converter.toIDoc(dc, dd));

		}
	}


	/**
	 * Invoke the ALE user exit services for the current message type.
	 * In addition, the default services will be invoked if they are available.
	 * 
	 * @param pipeline current pipeline
	 * @param isInbound true -> inbound processing; false -> outbound processing
	 */
	public static final void invokeALEUserExitServices(IData pipeline, boolean isInbound)
	throws Exception
	{
		IDataPipelineCursor idc = new IDataPipelineCursor(
				pipeline.getCursor());
		String serviceName = null;
		String defaultServiceName = UserExitServiceManager.getInstance()
				.getActive("$default", isInbound);

		// invoke default service if available
		if (defaultServiceName != null) {
			// The default exit runs before the message-type exit. Both get the same pipeline, so
			// the default can change msgType and thereby choose the second service.
			Service.doInvoke(NSName.create(defaultServiceName), pipeline);
		}
		String msgType = idc.getString("msgType");
		// The cursor is released before any further invoke. msgType is read once, after the
		// default service has run.
		idc.destroy();

		// invoke service (if available) of current message type
		if (msgType != null) {
			serviceName = UserExitServiceManager.getInstance()
					.getActive(msgType, isInbound);
			if (serviceName != null)
				Service.doInvoke(NSName.create(serviceName), pipeline);
		}//if
	}


	/**
	 * @param values String[][] values from which a column should be extracted
	 * @param column Number of column
	 * @return String[] Column values with duplicates filtered out.
	 */
	public static final String[] getNormalizedColumn(
			String[][] values, 
			int column)
	{
		ArrayList items = new ArrayList();
		String nextItem;

		for (int i = 0; i < values.length; i++) {
			// Every row must have at least column+1 entries, or an ArrayIndexOutOfBoundsException
			// is thrown.
			nextItem = values[i][column];
			// Duplicates are found with a linear search, so the cost is O(n²). The first
			// occurrence keeps its position, and null entries are collapsed too.
			if (items.contains(nextItem) == false)
				items.add(nextItem);
		}

		return (String[]) items.toArray(new String[items.size()]);
	}


	/** Get a full column of values.
	 * @param values String[][] values from which a column should be extracted
	 * @param column Number of column
	 * @return String[] Column values with duplicates <b>not</b> filtered out.
	 */
	public static final String[] getColumn(String[][] values, int column)
	{
		ArrayList items = new ArrayList();

		for (int i = 0; i < values.length; i++) {
			items.add(values[i][column]);
		}

		return (String[]) items.toArray(new String[items.size()]);
	}


	/** get internal sessionID
	 */
	public static final String getCurrentSessionID()
	{
		String sessionID = null;
		Session session = InvokeState.getCurrentSession();
		if (session != null) 
			sessionID = session.getSessionID();
		return sessionID;
	}


	/** Sets the last time used of the session, which refer to this connection
	 * for timeout handling.
	 * - with option to expand timeout by RFC-call-expansion time
	 */
	public static final void setSessionLastCall(boolean timeOffset)
	{
		Session session = InvokeState.getCurrentSession();
		if (session != null) {
			// The session is locked so the last-access update does not interleave with other
			// threads that touch the same session.
			synchronized (session) {
				session.isModified(); 
				if (timeOffset == true) {
					// call-expansion-time is in minutes
					session.setLast(System.currentTimeMillis()
							+ 60000L * SAPAdapterManager.getRFCCallDuration());
				} else {
					session.setLast(System.currentTimeMillis());
				}
			}
			if (SessionManager.debugLog()) {
				String stackTrace = _getDebugStackTrace(4);
				// Remaining lifetime in ms plus one second, shown as whole minutes. For example,
				// 30 min timeout with just touched: (1800000 + 1000) / 60000 = 30.
				long s = session.getTimeout() + session.getLast() -
				System.currentTimeMillis() + 1000;
				int timeout = (int) (s / 60000);
				Log.log(1, 114, ">>> setSessionLastCall( "
						+ timeOffset + ") - next timeout in " + timeout
						+ " min for sessionID = " + session.getSessionID()
						+ " from trace: " + stackTrace);
			}
		}
		return;
	}


	/** Sets the last time used of the session, which refer to this connection
	 * for timeout handling.
	 */
	public static final void setSessionLastCall()
	{
		// do not add timeOffset
		setSessionLastCall(false);
	}


	/** Creates a new transaction ID.
	 */
	public static final String createTransactionID()
	{
		// format MMMMMMMMPPPPTTTTSSSSSSSS
		FastStringBuffer tid = new FastStringBuffer(30)
		.append(_host).append(_port);
		// Locking on _host serialises the sequence counter and the timestamp read across threads,
		// so two callers never get the same sequence number. _host is assigned only in the static
		// initialiser, so the lock object stays the same after class init.
		synchronized (_host) {
			if (_port.length() == 0) {
				// With no VM id the full 8 hex digits of the lower 31 bits of the clock are used.
				// The mask keeps the value non-negative, so it never produces more than 8 hex
				// digits.
				tid.append(8/* ms */, 
						Long.toHexString(System.currentTimeMillis() & 0x7FFFFFFF));
			} else {
				/* reduce granularity by dividing by 0x1000 to fit for the 4 (hex) digits of the timestamp */
				tid.append(4/* ms */, 
						Long.toHexString(((System.currentTimeMillis() >> 12) & 0xFFFF)));
			}
			// This completes the 24-character layout MMMMMMMM PPPP TTTT SSSSSSSS: 8 host digits, 4
			// port digits, 4 timestamp digits and 8 sequence digits. Without a port the timestamp
			// takes 8 digits instead, so the total is again 8+8+8 = 24, which is the upper bound
			// checked by isValidTID.
			tid.append(8/* seq */,
					Integer.toHexString(_nextId++));
			// The reset happens right after the increment, so the largest sequence value ever
			// written is Integer.MAX_VALUE - 1 (7FFFFFFE). That always fits the 8 hex digits of
			// the sequence field.
			if (_nextId == Integer.MAX_VALUE) {
				_nextId = 0;
			}
		}
		// Upper-casing makes the hex parts uniform no matter how they were produced.
		return tid.toString().toUpperCase();
	} // createTransactionTID



	public static final boolean isValidTID(String tid)
	{
		if (tid == null) return false;
		int len = tid.length();
		// Any non-empty id of up to 24 characters is accepted. That matches the length produced by
		// createTransactionID, but the content itself is not checked.
		return (len > 0 && len <= 24);
	} // isValidTID



	/** Returns the substring of from beginning at start */
	public static final String substring(String from, int start)
	{
		return substring(from, start, from.length());
	} // substring


	/**
	 * Get the first FlowInvoke which contains the provided invoke name
	 * @param root - the root of the flow
	 * @param invokeName - string to look for
	 */
	public static final FlowInvoke findInvoke(FlowRoot root, String invokeName)
	{
		return findInvoke(root, invokeName, 0);
	}


	/**
	 * Get the first FlowInvoke which contains the provided invoke name or invoked serviceName
	 * @param root - the root of the flow
	 * @param search - string to look for
	 * @param type - 0 means invokeName, else means serviceName
	 */
	public static final FlowInvoke findInvoke(
			FlowRoot root, 
			String search, 
			int type)
	{
		FlowInvoke invoke = null;
		if (root == null) {
			return null;
		}
		FlowElement[] nodes = root.getNodes();
		if (nodes == null || nodes.length == 0) {
			return null;
		}

		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] instanceof FlowInvoke) {
				invoke = (FlowInvoke) nodes[i];
				switch (type) {
				case 0: // invokeName
					if (search.equals(nodes[i].getName())
							&& invoke.isEnabled() == true) {
						return invoke;
					}
					break;
				default: // service name
					if (search.equals(invoke.getService().getFullName())
							&& invoke.isEnabled() == true) {
						return invoke;
					}
					break;
				}// switch
			} // if
		} // for
		return null;
	} // findInvoke


	/**
	 * Get the first FlowInvoke which contains the provided invoke name or invoked serviceName
	 * @param serviceName - service to find invoke from
	 * @param search - string to look for
	 * @param type - 0 means invokeName, else means serviceName
	 */
	public static final FlowInvoke findInvoke(
			String serviceName, 
			String search, 
			int type)
	{
		Namespace ns = Namespace.current();
		NSNode nsNode = (NSNode) ns.getNode(serviceName);
		FlowRoot flow = FlowManager.getFlowByName(nsNode.getNSName());
		if (flow == null) {
			return null;
		}
		return findInvoke(flow, search, type);
	} // findInvoke


	/**
	 * Get the number of steps of a flow
	 * @param nsNode node of flow
	 */
	public static final int getInvokeCount(NSNode nsNode)
	{
		if (nsNode == null) {
			return 0;
		}
		FlowRoot root = FlowManager.getFlowByName(nsNode.getNSName());
		if (root == null) {
			return 0;
		}

		FlowElement[] nodes = root.getNodes();
		if (nodes == null) {
			return 0;
		}
		return nodes.length;
	}


	/**
	 * Get the first FlowInvoke step in a flow
	 * @param nsNode node of flow
	 */
	public static final FlowInvoke getFirstInvokeStep(NSNode nsNode)
	{
		if (nsNode == null) {
			return null;
		}
		FlowRoot root = FlowManager.getFlowByName(nsNode.getNSName());
		FlowElement[] nodes = root.getNodes();
		if (nodes == null || nodes.length == 0) {
			return null;
		}

		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] instanceof FlowInvoke) {
				return (FlowInvoke) nodes[i];
				} // if
		} // for
		return null;
	}


	/**
	 * Returns the String input of the first MapSet in the map whose name
	 * or input type name matches the key
	 * @param map FlowMap containing the MapSet
	 * @param key key or Name, eg. "[TransportParams"], or "[!REQUEST!]"
	 */
	public static final String getMapSetValue(FlowMap map, String key)
	{
		if (map == null || key == null)
			return null;

		FlowElement[] nodes = map.getNodes();
		if (nodes == null || nodes.length == 0) {
			return null;
		}

		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] instanceof FlowMapSet) {
				FlowMapSet mapSet = (FlowMapSet) nodes[i];
				NSField inputType = mapSet.getInputType();

				if (key.equals(mapSet.getName())) {
					Object o = mapSet.getInput();
					if (o instanceof String)
						return (String) o;
					else
						return null; // no String
				} else if (inputType != null
						&& key.equals(inputType.getName())) {
					Object o = mapSet.getInput();
					if (o instanceof String)
						return (String) o;
					else
						return null; // no String
				}
			} // if
		} // for
		return null;
	}



	/** delete the specified node
	 * @param nsName valid node name
	 * @param pkgName valid package (Default)
	 */
	public static final boolean deleteNode(String nsName, String pkgName)
	throws Exception
	{
		Object pipelineValues[][] = {
				{ "node_nsName", nsName },
				{ "node_pkg", pkgName },
		};
		IData data = IDataFactory.create(pipelineValues);
		data = Service.doInvoke(NSNAME_SERVER_DELETE_NODE, data);

		IDataPipelineCursor idc = new IDataPipelineCursor(data.getCursor());
		String error = idc.getString("aggregatedErrorForFolder");
		idc.destroy();

		// A missing or empty aggregatedErrorForFolder counts as success.
		return (error == null || error.length() <= 0);
	}


	/** lock the specified node
	 * @param nsName valid node name
	 */
	public static final boolean lockNode(String nsName) throws Exception {
		Object pipelineValues[][] = {{ "node_nsName", nsName }};
		IData data = IDataFactory.create(pipelineValues);
		data = Service.doInvoke(NSNAME_SERVER_LOCK_NODE, data);

		IDataPipelineCursor idc = new IDataPipelineCursor(data.getCursor());
		boolean state = idc.getBoolean("status");
		idc.destroy();

		return state;
	}


	/** unlock the specified node
	 * @param nsName valid node name
	 */
	public static final boolean unlockNode(String nsName) throws Exception {
		Object pipelineValues[][] = {{ "node_nsName", nsName }};
		IData data = IDataFactory.create(pipelineValues);
		data = Service.doInvoke(NSNAME_SERVER_UNLOCK_NODE, data);

		IDataPipelineCursor idc = new IDataPipelineCursor(data.getCursor());
		boolean state = idc.getBoolean("status");
		idc.destroy();

		return state;
	}


	/** check for a FlowService */
	public static final boolean isFlowServiceNode(NSNode nsNode)
	{
		boolean ret = false;
		// The instanceof test also rejects null. Only flow services give true.
		if (nsNode == null || !(nsNode instanceof NSService)) {
			return false; // not a NSService isFlowService cant be it
		}

		NSService nsService = (NSService) nsNode;
		if (nsService != null && nsService.getServiceType().isFlowService()) {
			ret = true;
		}
		return ret;
	}


	/** check for an NSNode if it is a ConnectionDataNode 
	 */
	public static final boolean isConnectionNode(NSNode nsNode)
	{
		boolean ret = false;
		// legal cast
		if (nsNode == null || !(nsNode instanceof ConnectionDataNode)) {
			return false; // not a ConnectionDataNode
		}
		ConnectionDataNode node = (ConnectionDataNode) nsNode;
		if (node != null
				&& node.getIRTNodeType().equals(
						ConnectionDataNode.NODE_STYPE_CONNECTION_DATA))
			ret = true;
		return ret;
	}


	/** check for an NSNode if it is a ListenerNode 
	 */
	public static final boolean isListenerNode(NSNode nsNode)
	{
		boolean ret = false;
		// legal cast
		if (nsNode == null || !(nsNode instanceof ListenerNode)) {
			return false; // not a ListenerNode
		}
		ListenerNode node = (ListenerNode) nsNode;
		if (node != null
				&& node.getIRTNodeType().equals(
						ListenerNode.LISTENER_NODE_TYPE))
			ret = true;
		return ret;
	}


	/** check for an NSNode if it is an AdapterServiceNode
	 */
	public static final boolean isAdapterServiceNode(NSNode nsNode)
	{
		boolean ret = false;
		// legal cast
		if (nsNode == null || !(nsNode instanceof AdapterServiceNode)) {
			return false; // not a AdapterServiceNode
		}
		AdapterServiceNode node = (AdapterServiceNode) nsNode;
		if (node != null
				&& node.getServiceType().equals(
						AdapterServiceNode.NODE_TYPE_ADAPTER_SERVICE))
			ret = true;
		return ret;
	}


	/** check for an NSNode if it is a NotificationNode
	 */
	public static final boolean isNotificationNode(NSNode nsNode)
	{
		boolean ret = false;
		// legal cast
		if (nsNode == null || !(nsNode instanceof NotificationNode)) {
			return false; // not a NotificationNode
		}
		NotificationNode node = (NotificationNode) nsNode;
		if (node != null
				&& node.getIRTNodeType().equals(
						NotificationNode.NOTIFICATION_NODE_TYPE))
			ret = true;
		return ret;
	}


	/** Wrapper to fill, run and post variables
	 * @param alias -connection to be checked
	 */
	public static final boolean isConnectionEnabled(String alias)
	{
		boolean ret = false;
		Object pipelineValues[][] = {{ "connectionAlias", alias }};
		IData data = IDataFactory.create(pipelineValues);
		try {
			data = Service.doInvoke(NSNAME_CONNECTION_QUERY_STATE, data);
		} catch (Exception e) {
		}
		IDataPipelineCursor idc = new IDataPipelineCursor(data.getCursor());
		String state = idc.getString("connectionState");
		idc.destroy();
		if (state != null && state.equalsIgnoreCase("enabled"))
			ret = true;
		return ret;
	}


	/** Wrapper to fill, run and post variables
	 * @param alias -listener to be checked
	 */
	public static final boolean isListenerEnabled(String alias)
	{
		boolean ret = false;

		int retryCount = SAPConfig.getIntProperty(
				3, 
				"watt.sap.invoke.retryCount");
		int waitTime = 500;

		// Only states ending in "Pending" are polled again. Any other state is final at once.
		String state = getListenerState(alias);
		int i = 0;
		// Waits double on each retry: 500, 1000, 2000 ms. With the default of 3 retries a listener
		// may stay "Pending" for up to 3.5 s before the final state is taken.
		while (i < retryCount && state.endsWith("Pending")) {
			try {
				Thread.sleep(waitTime);
			} catch (Exception e) {
			}
			waitTime *= 2;
			state = getListenerState(alias);
			i++;
		}
		
		if (state.equalsIgnoreCase("enabled"))
			ret = true;
		return ret;
	}


	/**
	 * @param alias -notification to be checked
	 */
	public static final boolean isNotificationEnabled(String alias)
	{
		boolean ret = false;
		Object pipelineValues[][] = {{ "notificationName", alias }};
		IData data = IDataFactory.create(pipelineValues);
		try {
			data = Service.doInvoke(NSNAME_AN_QUERY_STATE, data);
		} catch (Exception e) {
		}
		IDataPipelineCursor idc = new IDataPipelineCursor(data.getCursor());
		String state = idc.getString("notificationState");
		idc.destroy();
		if (state != null && state.equalsIgnoreCase("enabled"))
			ret = true;
		return ret;
	}


	/**
	 * @param alias -listener to be checked
	 */
	public static final String getListenerState(String alias) {
		String ret = "";
		Object pipelineValues[][] = {{ "listenerName", alias }};
		IData data = IDataFactory.create(pipelineValues);
		try {
			data = Service.doInvoke(NSNAME_LISTENER_QUERY_STATE, data);
		} catch (Exception e) {
		}
		IDataPipelineCursor idc = new IDataPipelineCursor(data.getCursor());
		ret = idc.getString("listenerState");
		idc.destroy();
		if (ret == null)
			ret = "";
		return ret;
	}


	/**
	 * @param alias -connection to be enabled
	 */
	public final static void enableConnectionNode(String alias) throws Exception
	{
		Object pipelineValues[][] = {{ "connectionAlias", alias }};
		IData data = IDataFactory.create(pipelineValues);
		Service.doInvoke(NSNAME_CONNECTION_ENABLE, data);
		return;
	}


	/**
	 * @param alias -connection to be disabled
	 */
	public final static void disableConnectionNode(String alias) throws Exception
	{
		Object pipelineValues[][] = {{ "connectionAlias", alias }};
		IData data = IDataFactory.create(pipelineValues);
		Service.doInvoke(NSNAME_CONNECTION_DISABLE, data);

		return;
	}
	
	
	/**
	 * @param alias -connection to be deleted
	 */
	public final static void deleteConnectionNode(String alias) throws Exception
	{
		Object pipelineValues[][] = {{ "connectionAlias", alias }};
		IData data = IDataFactory.create(pipelineValues);
		Service.doInvoke(NSNAME_CONNECTION_DELETE_NODE, data);

		return;
	}


	/**
	 * @param alias -listener to be enabled
	 */
	public final static void enableListenerNode(String alias) throws Exception
	{
		Object pipelineValues[][] = {{ "listenerName", alias }};
		IData data = IDataFactory.create(pipelineValues);
		Service.doInvoke(NSNAME_LISTENER_ENABLE, data);
		return;
	}


	/**
	 * @param alias -listener to be disabled
	 */
	public final static void disableListenerNode(String alias) throws Exception
	{
		Object pipelineValues[][] = {{ "listenerName", alias }};
		IData data = IDataFactory.create(pipelineValues);
		Service.doInvoke(NSNAME_LISTENER_DISABLE, data);
		return;
	}


	/**
	 * @param alias -listener to be deleted
	 */
	public final static void deleteListenerNode(String alias) throws Exception
	{
		Object pipelineValues[][] = {{ "listenerName", alias }};
		IData data = IDataFactory.create(pipelineValues);
		Service.doInvoke(NSNAME_LISTENER_DELETE_NODE, data);
		return;
	}


	/**
	 * @param alias -notification to be enabled
	 */
	public final static void enableNotificationNode(String alias)
	throws Exception {
		Object pipelineValues[][] = {{ "notificationName", alias }};
		IData data = IDataFactory.create(pipelineValues);
		Service.doInvoke(NSNAME_AN_ENABLE, data);
		return;
	}


	/**
	 * @param alias -notification to be disabled
	 */
	public final static void disableNotificationNode(String alias)
	throws Exception {
		Object pipelineValues[][] = {{ "notificationName", alias }};
		IData data = IDataFactory.create(pipelineValues);
		Service.doInvoke(NSNAME_AN_DISABLE, data);
		return;
	}


	/**
	 * @param alias -notification to be removed
	 */
	public final static void deleteNotificationNode(String alias)
	throws Exception {
		Object pipelineValues[][] = {{ "notificationName", alias }};
		IData data = IDataFactory.create(pipelineValues);
		Service.doInvoke(NSNAME_AN_DELETE_NODE, data);
		return;
	}

	/**
	 * @param alias -adapter service to be removed
	 */
	public final static void deleteAdapterServiceNode(String alias)
	throws Exception {
		Object pipelineValues[][] = {{ "serviceName", alias }};
		IData data = IDataFactory.create(pipelineValues);
		Service.doInvoke(NSNAME_AS_DELETE_NODE, data);
		return;
	}


	/** Creating a new ConnectionNode from wmReps is only providing the means that are necessary
	 * to make the connection to the SAP System as used by the JCo runtime.
	 * Actual SAP System specific information about how to be accessed is defined with the
	 * SAPSystem instances.
	 *
	 * This is not maintained by the wm package SAP control service; only the interconnection-
	 * means.So the ConnectionNode will be setup with the SAPSystem specific instance
	 * information, but with default interconnection means. If they need to be changed the user
	 * needs to alter them manually at the specific ConnectionNode in Integration Server's
	 * Service Development tree.
	 *
	 * After creating the ConnectionNode the SAPSystem needs to be altered with the update
	 * information..
	 */
	public final static boolean
	setConnectionNode(String pkgName, String folderName, SAPSystem sapSystem)
	{
		/* Folder name is derived from the connectionAlias - defining uniqueness */
		String connectionAlias = new StringBuilder()
		.append(folderName).append(":").append("connNode_")
		.append(sapSystem.getAlias()).toString();
		// set ART service specific information
		pkgName = pkgName == null || pkgName.length() == 0 ? "Default" : pkgName;

		// ConnectionNode Manager Settings (defaults are valid for RFC Destination)
		Object cmp[][] = {
				// ArtConstants
				{ "poolable", "true" },
				{ "minimumPoolSize", "1" },
				{ "maximumPoolSize", "10" },
				{ "poolIncrementSize", "1" },
				{ "blockingTimeout", "1000" },
				{ "expireTimeout", "1000" },
				{ "startupRetryCount", "0" },
				{ "startupBackoffSecs", "10" },
		};

		Object cp[][] = {
				// SAPConnectionFactory
				{ "alias", sapSystem.getAlias() },
				{ "user", sapSystem.getUser() },
				{ "password", sapSystem.getPassword() },
				{ "client", sapSystem.getClient() },
				{ "language", sapSystem.getLanguage() },

				{ "appServerHost", sapSystem.getAppServerHost() },
				{ "systemNumber", sapSystem.getSystemNumber() },
				{ "routerString", sapSystem.getRouterString() },
				{ "loadBalancing", onOff(sapSystem.useLoadBalancing()) },

				{ "logonGroup", sapSystem.getLogonGroup() },
				{ "messageServerHost", sapSystem.getMessageServerHost() },
				{ "systemId", sapSystem.getSystemID() },
				{ "connectionType", isExternal(sapSystem.getConnectionType()) },

				{ "programId", sapSystem.getProgramID() },
				{ "gatewayHost", sapSystem.getGatewayHost() },
				{ "gatewayService", sapSystem.getGatewayService() },
				{ "repositoryServer", sapSystem.getRepositoryAlias() },

				{ "sapGui", onOffHidden(sapSystem.getSapGui()) },
				{ "rfcTrace", onOff(sapSystem.useTrace()) },
				{ "sncMode", onOff(sapSystem.useSNC()) },
				{ "sncQualityOfService", getSncQoS(sapSystem.getSNCQualityOfService()) },

				{ "sncMyName", sapSystem.getSNCMyName() },
				{ "sncPartnerName", sapSystem.getSNCPartnerName() },

				/* tRFC specific */
				{ "logTransactionStatus", onOff(sapSystem.logTransactionStatus()) },
				{ "storeMsgBody", onOff(sapSystem.storeMsgBody()) },

		};

		Object pipelineValues[][] = {
				{ "adapterTypeName", SAPAdapter.getInstance().getAdapterName() },
				{ "connectionFactoryType", SAPConnectionFactory.class.getName() },
				{ "packageName", pkgName },
				{ "connectionAlias", connectionAlias },
				{ "connectionManagerSettings", IDataFactory.create(cmp) },
				{ "connectionSettings", IDataFactory.create(cp) },
		};
		IData data = IDataFactory.create(pipelineValues);
		boolean enabled = false;
		try {
			Namespace ns = Namespace.current();
			NSNode nsNode = (NSNode) ns.getNode(connectionAlias);

			if (nsNode == null) {
				// ConnectionNode does not exist yet (new SAPSystem)
				// create service
				Service.doInvoke(NSNAME_CONNECTION_CREATE_NODE, data);
				Log.log(33, 101, connectionAlias);
			} else if (isConnectionNode(nsNode)) {
				// check state only when update is necessary
				// check if node is is currently enabled <--
				enabled = isConnectionEnabled(connectionAlias);
				// The node is disabled before updating and then checked again. If it still reports
				// enabled, the update is skipped and only logged.
				if (enabled) {// disable before updating
					disableConnectionNode(connectionAlias);
				}
				// update service if not locked
				if (!isConnectionEnabled(connectionAlias)) {
					Service.doInvoke(NSNAME_CONNECTION_UPDATE_NODE, data);
					Log.log(34, 101, connectionAlias);
				} else {
					// node is locked; skipping updating Node
					Log.log(36, 101, connectionAlias);
				}
			} else {
				// not a SAPConnectionFactory
				Log.log(35, 101, connectionAlias);
				return false;
			}
			// enable the connectionNode if wasEnabled but not isEnabled
			if (enabled && !isConnectionEnabled(connectionAlias)) {
				enableConnectionNode(connectionAlias);
			} else if (enabled) {
				Log.log(37, 101, connectionAlias);
			}
		} catch (Exception e) {
			throw new SAPBasicException(101,
					WmSAPExceptionBundle.ADMIN_ERROR_ON_SETTING_NODE,
					connectionAlias, e.getMessage());
		}
		return true;
	}


	/** Creating a new ListenerNode from wmReps is only providing the means that are necessary
	 * to make listen from the local wM server .
	 * Actual SAP System specific information about how to be accessed is defined with the
	 * SAPListener instances.
	 *
	 * This is not maintained by the wm package SAP control service; only the interconnection-
	 * means.
	 */
	public final static boolean
	setListenerNode(String pkgName, String folderName, SAPListener sapListener)
	{
		/* Folder name is derived from the connectionAlias - defining uniqueness */
		String listenerNodeName = new StringBuilder()
		.append(folderName).append(":").append("lsNode_")
		.append(sapListener.getAlias()).toString();
		// set ART service specific information
		pkgName = pkgName == null || pkgName.length() == 0 ? "Default" : pkgName;

		/*ListenerNode settings - defaults are valid
		 * - LSTemplate = package:documentType
		 * - ListenerSettings = {String[] Fields, values...}
		 */
		Object lp[][] = {
				// RFCListener 
				{ "gatewayHost", sapListener.getGatewayHost() },
				{ "gatewayService", sapListener.getGatewayService() },
				{ "programId", sapListener.getProgID() },
				{ "repositoryServer", sapListener.getRepositoryAlias() },
				{ "threadCount", "" + sapListener.getThreadCount() },
				{ "rfcTrace", onOff(sapListener.useTrace()) },

				/* tRFC specific */
				{ "logTransactionStatus", onOff(sapListener.logTransactionStatus()) },
				{ "storeMsgBody", onOff(sapListener.storeMsgBody()) },
				{ "retryLimit", "5" },
				{ "retryBackoffTimeout", "10" },

		};
		Object pipelineValues[][] = {
				{ "listenerName", listenerNodeName },
				{ "listenerTemplate", RFCListener.class.getName() },
				{ "packageName", pkgName },
				{ "listenerSettings", IDataFactory.create(lp) },
		};
		IData data = IDataFactory.create(pipelineValues);

		boolean enabled = false;
		try {
			Namespace ns = Namespace.current();
			NSNode nsNode = (NSNode) ns.getNode(listenerNodeName);

			if (nsNode == null) {
				// ListenerNode does not exist yet (new SAPSystem)
				// create service
				Service.doInvoke(NSNAME_LISTENER_CREATE_NODE, data);
				Log.log(33, 101, listenerNodeName);
			} else if (isListenerNode(nsNode)) {
				// check state only when update is necessary
				// check if node is is currently enabled <--
				enabled = isListenerEnabled(listenerNodeName);
				// This follows the same disable, update and re-enable sequence as
				// setConnectionNode.
				if (enabled) {// disable before updating
					disableListenerNode(listenerNodeName);
				}
				// update service if not locked
				if (!isListenerEnabled(listenerNodeName)) {
					Service.doInvoke(NSNAME_LISTENER_UPDATE_NODE, data);
					Log.log(34, 101, listenerNodeName);
				} else {
					// node is locked; skipping updating Node
					Log.log(36, 101, listenerNodeName);
				}
			} else {
				// not a ListenerNode
				Log.log(35, 101, listenerNodeName);
				return false;
			}
			// enable the listenerNode if wasEnabled but not isEnabled
			if (enabled && !isListenerEnabled(listenerNodeName)) {
				enableListenerNode(listenerNodeName);
			} else if (enabled) {
				Log.log(37, 101, listenerNodeName);
			}
		} catch (Exception e) {
			throw new SAPBasicException(101,
					WmSAPExceptionBundle.ADMIN_ERROR_ON_SETTING_NODE,
					listenerNodeName, e.getMessage());
		}
		return true;
	}


	/** Creating a new NotificationNode from wmReps is only providing the means that are necessary
	 * to synchronously reply from the local wM server for the given service.
	 * Actual SAP System specific information about how to be accessed is defined with the
	 * SAPListener and SAPSystem instance.
	 *
	 * This is not maintained by the wm package SAP control service; only the interconnection-
	 * means.
	 * @param pkgName Name of the Package.
	 * @param folderName Name of the Folder.
	 * @param listenerNodeName Name of the Listener node.
	 * @param functionName Name of the function.
	 * @param serviceName Name of the Service.
	 */
	public final static boolean
	setSynchronousListenerNotificationNode(String pkgName,
			String folderName, String listenerNodeName,
			String functionName, String serviceName )
	{
		// set ART service specific information
		pkgName = pkgName == null || pkgName.length() == 0 ? "Default" : pkgName;

		// The notification is named after the function inside the given folder, so one function
		// maps to one notification per folder.
		String notificationName =  folderName + ":" + functionName; 
		NSNode nsNode = (NSNode) Namespace.current().getNode(notificationName);

		Object sp[][] = { // NotificationSettings as specified by Field NotificationSettings 
				{ "functionPattern", functionName },
				{ "functionName", functionName },
		};
		Object pipelineValues[][] = {
				{ "notificationName", notificationName },
				{ "notificationTemplate", SyncRFCHandler.class.getName() },
				{ "packageName", pkgName },
				{ "listenerNode", listenerNodeName },
				{ "requestRecordDef", IDataFactory.create(0) },
				{ "replyRecordDef", IDataFactory.create(0) },
				{ "notificationSettings", IDataFactory.create(sp) },
		};
		IData data = IDataFactory.create(pipelineValues);

		boolean enabled = false;
		try {
			// A new notification is enabled right after creation. enabled=true then makes the
			// final check re-enable it if the create left it disabled.
			if (nsNode == null) {
				// NotificationNode does not exist yet
				// add serviceName to data pipeline
				IDataPipelineCursor idc = new IDataPipelineCursor(data.getCursor());
				idc.put("serviceName", serviceName);
				idc.destroy();
				Service.doInvoke(NSNAME_AN_CREATE_NODE, data);
				enableNotificationNode(notificationName);
				Log.log(33, 101, notificationName);
				enabled = true;
			} else if (isNotificationNode(nsNode)) {
				// add serviceName of the existing node to data pipeline
				IDataPipelineCursor idc = new IDataPipelineCursor(data.getCursor());
				// On update the existing node keeps its own service name. The serviceName argument
				// is used only when creating.
				idc.put("serviceName", ((NotificationNode) nsNode).getServiceName());
				idc.destroy();
				// check if node is is currently enabled <--
				enabled = isNotificationEnabled(notificationName);
				if (enabled) {// disable before updating
					disableNotificationNode(notificationName);
				}
				Service.doInvoke(NSNAME_AN_UPDATE_NODE, data);
				Log.log(34, 101, notificationName);
			} else {
				// not a NotificationNode
				Log.log(35, 101, notificationName);
				return false;
			}
			// enable the Notification if wasEnabled but not isEnabled
			if (enabled && !isNotificationEnabled(notificationName)) {
				enableNotificationNode(notificationName);
			} else if (enabled) {
				Log.log(37, 101, listenerNodeName);
			}
		} catch (Exception e) {
			throw new SAPBasicException(101,
					WmSAPExceptionBundle.ADMIN_ERROR_ON_SETTING_NODE,
					notificationName, e.getMessage());
		}
		return true;
	}


	/** Returns the substring of from between start and end */
	public static final String substring(String from, int start, int end)
	{
		// The bounds checks match String.substring. An inverted range reports the negative span,
		// for example start 5 and end 3 gives -2.
		if (start < 0) {
			throw new StringIndexOutOfBoundsException(start);
		}
		if (end > from.length()) {
			throw new StringIndexOutOfBoundsException(end);
		}
		if (start > end) {
			throw new StringIndexOutOfBoundsException(end - start);
		}
		// When the whole string is requested, the same instance is returned instead of a copy.
		if (start == 0 && end == from.length()) {
			return from;
		}
		char dst[] = new char[end - start];
		from.getChars(start, end, dst/* target */, 0/* dstBegin */);
		return new String(dst);
	} // substring


	/**
	 * Get String with len * spaces
	 *
	 * @param len Number of spaces in String
	 * @return String containing len * spaces
	 */
	public static final String str(int len)
	{
		return str(len, 32/*in decimal*/);
	}


	/**
	 * Get String with len * specified ch (Ascii)
	 *
	 * @param len Number of characters in String
	 * @return String containing len * ch
	 */
	public static final String str(int len, int ch)
	{
		String ret = "";
		if (len <= 0) {
			return ret;
		}
		// Each character is stored as one byte and decoded with the platform charset. Results are
		// reliable only for single-byte values such as 32 (space).
		byte b[] = new byte[len];
		for (int i = 0; i < len; i++)
			b[i] = (byte) ch;
		ret = new String(b);
		return ret;
	}


	/**
	 * Get String padded with spaces
	 *
	 * @param s String to be padded
	 * @param len Length of resulting string
	 * @return String padded with spaces until len
	 */
	public static final String strpad(String s, int len)
	{
		// If s is already longer than len, str gets a non-positive count and s is returned
		// unchanged.
		return s + str(len - s.length());
	}


	/**
	 * Convert from NSName to FileSystemName
	 *
	 * @param toClean Namespace name representation
	 * @return File based name representation
	 */
	public static final String getFSName(String toClean)
	{
		if (toClean.equals("*"))
			return "WildCard";
		// A leading digit gets a "_" prefix. An empty input fails here because charAt(0) is
		// called.
		if (Character.isDigit(toClean.charAt(0)))
			toClean = "_" + toClean;
		// For example, "a.b/c" becomes "a_b_c".
		return toClean.replace('.', '_').replace('/', '_');
	}


	/**
	 * getIfc - Convert from funcName to iName based on wM function naming
	 * convention
	 *
	 * @param name Full function namespace name representation
	 * @return Interface name
	 */
	public static final String getIfc(String name)
	{
		// A null name gives "", while a name without ":" gives null. For example, "pkg.folder:svc"
		// gives "pkg.folder".
		if (name == null) return "";

		int idx = name.indexOf(":");
		if (idx != -1) {
			return name.substring(0, idx);
		} else {
			return null;
		}
	}


	/**
	 * get FunctionName from fullName - Convert from funcName to fName based on wM
	 * function naming convention
	 *
	 * @param name Full function namespace name representation
	 * @return Function name
	 */
	public static final String getSvc(String name)
	{
		if (name == null) return "";

		int idx = name.indexOf(":");
		if (idx != -1) {
			// For example, "pkg.folder:svc" gives "svc". The split is at the first ":", so later
			// colons stay in the result.
			return name.substring(idx + 1, name.length());
		} else {
			return null;
		}
	}


	/**
	 * Stores data as an XML encoded file
	 * 
	 * @param data data to be saved
	 * @param filepath full filepath of the file
	 */
	public static final void saveXMLencoded(IData data, String filepath)
	{
		if (filepath == null)
			return;
		// write content to filesystem
		XMLCoder xc = new XMLCoder(true);
		try {
			// check if subpath does not exist as path to the file
			String path = new File(filepath).getAbsoluteFile().getParent();
			File dir = new File(path);
			if (!dir.exists()) dir.mkdirs();
			xc.writeToFile(new File(filepath), Values.use(data));
		} catch (Exception e) {
			throw Error.convertToRuntimeException(e);
		}
	}


	/** Detects the encoding declared in an XML document by passing its
	 *  characters to the EncodingScanner until an encoding is found.
	 *  An empty encoding is reported as utf-8.
	 */
	public static final String guess_XML_Encoding(char[] toGuessFrom)
	{
		EncodingScanner scanner = new EncodingScanner();
		String encoding = null;
		// The scan stops at the first character for which the scanner reports a result.
		for (int i = 0; i < toGuessFrom.length && encoding == null; i++) {
			encoding = scanner.process(toGuessFrom[i]);
		}
		// An empty encoding result is reported as utf-8, as the method comment states.
		if (encoding == "")
			encoding = "utf-8"; // use utf8 as of default
		return (encoding == null ? null : encoding.trim());
	}


	/** Get the client certificate of the current HTTP request
	 * @return first certificate of the chain or null
	 */
	public static final X509Certificate getCertificate()
	{
		InvokeState state = InvokeState.getCurrentState();
		if (state == null)
			return null;
		ProtocolInfoIf httpState = state.getProtocolInfoIf();
		if (httpState == null || !(httpState instanceof HTTPState)) {
			return null;
		}
		else {
			try {
				X509Certificate[] certChain = ((HTTPState) httpState).getCertificateChain();
				// Only the first certificate in the chain is returned, and an empty chain gives
				// null.
				if (certChain != null && certChain.length > 0) {
					return certChain[0];
				}
			} catch (Exception e) {
				Log.log(4, 100, "getCertificate(): " + e.getMessage());
				return null;
			}
		}
		return null;
	}


	/** Get current user
	 * @return currentuser (in developernames case)
	 */
	public static final String getCurrentUser()
	{
		User currentUser = InvokeState.getCurrentUser();
		// "default" is returned when no user is attached to the current invocation.
		String userName = "default";
		if (currentUser != null) {
			userName = currentUser.getName();
		}
		return userName;
	}


	/** Get Array of Field display values
	 * e.g "Yes"/"No"
	 */
	public static final String[] yesNo()
	{
		String value[] = {
				SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_NO),
				SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_YES)};
		return value;
	}

	/** Get Array of Field display values
	 * e.g "On"/"Off"
	 */
	public static final String[] onOff()
	{
		String value[] = {
				SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_OFF),
				SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_ON)};
		return value;
	}

	/** Get Display value 
	 * e.g On/Off
	 */
	public static final String onOff(boolean value)
	{
		return value ? SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_ON)
				: SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_OFF) ;
	}

	/** Get Display value 
	 * e.g Yes/No
	 */
	public static final String yesNo(boolean value)
	{
		return value ? SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_YES)
				: SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_NO) ;
	}

	/** Get on/off/hidden display value from its numeric value
	 * (1 = on, 2 = hidden, otherwise off)
	 */
	public static final String onOffHidden(int value)
	{
		// Numeric values: 1 means on, 2 means hidden, and anything else means off.
		// onOffHidden(String) maps these back to 1, 2 and 0.
		switch (value) {
		case 1:
			return onOff(true);
		case 2:
			return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_HIDDEN);
		default:
			return onOff(false);
		}
	}


	/** Get SNC QoS display value from its numeric value
	 * e.g. "High Level Security"
	 */
	public static final String getSncQoS(int value)
	{
		// Values 1, 2, 3 and 9 have their own labels. Any other value shows the default-security
		// label.
		switch (value) {
		case 2:
			return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_INTEGRITY_PROTECTED);
		case 3:
			return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_PRIVACY_PROTECTED);
		case 1:
			return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_PLAIN_TEXT);
		case 9:
			return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_MAX_SECURITY);
		}
		return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_DEFAULT_SECURITY);
	}


	/** Check if the passed connection type represents an External Connection NodeType
	 * @param value connection type, "E" for external
	 * @return yes or no depending on wrapped value
	 */
	public static final String isExternal(String value)
	{
		if (value == null || value.length() == 0)
			return yesNo(false);
		// Only "E", in either case, counts as external.
		return value.equalsIgnoreCase("E") ? yesNo(true) : yesNo(false);
	}

	/** Return the value represented by the passed 'on' or 'off' string
	 * which is translation sensitive
	 * @param value 'on' or 'off'
	 * @return true or false depending on the wrapped value
	 */
	public static final boolean onOff(String value)
	{
		// The comparison uses the localized label, so only the text produced by onOff(boolean) in
		// the same locale maps back to true.
		return value.equals(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_ON));
	}

	/** Return the value represented by the passed 'yes' or 'no' string
	 * which is translation sensitive
	 * @param value 'yes' or 'no'
	 * @return true or false depending on the wrapped value
	 */
	public static final boolean yesNo(String value)
	{
		return value.equals(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_YES));
	}

	/** Return numeric value of an "on/off/hidden" display value
	 * which is translation sensitive
	 */
	public static final int onOffHidden(String value)
	{
		if (value.equals(onOff(true))) {
			return 1;
		} else if (value.equals(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_HIDDEN))) {
			return 2;
		}
		return 0;
	}

	/**
	 * store associated systat01 information for latter further processing associated to the
	 * given root transaction ID. 
	 * @param wmTemplate not null, when called from the transport, null would be passed in when
	 *        this happens due to an invocation from a service
	 * @param pipeline the pipeline to receive the addionention information, must be:
	 *   - iDocList
	 *   - serverName
	 *   - $tid
	 */
	public static final void storeSystat01Info(WmNotification wmTemplate,
			IData pipeline)
	{
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline
				.getCursor());
		String tid = idc.getString("$tid");
		try {
			/* convert pipeline data structure to IDocs (iDocList) if necessary */
			SAPAdapterUtil.convertPipelineToIDoc(idc); // convert only IDoc types

			IDocDocumentList idocList = (IDocDocumentList) idc
			.get("iDocList");
			if (idocList == null) {
				return;
			}

			// IDoc info is recorded only on listener threads. For other callers the notification
			// is only logged, so wmTemplate must not be null in that case.
			if (!(Thread.currentThread() instanceof ListenerThread)) {
				// check if it is a call from the transport
				Log.log(7, 115, wmTemplate.toString());
				return;
			}

			String alias = (String) idc
			.getString("serverName");
			if (alias == null) {
				throw Error.createBasicException(100,
						WmSAPExceptionBundle.BASIC_NO_SAP_SYSTEM_ALIAS_GIVEN);
			}
			IDocDocument[] idocs = idocList.toArray();
			String mandt = idocs[0].getClient();
			// The system id is taken from characters 3 to 5 of the first IDoc's sender port, for
			// example "SAPXYZ" gives "XYZ". A shorter port throws, and the catch below logs that.
			String sysId = idocs[0].getSenderPort()
			.substring(3, 6);
			SAPTransactionManager.setSystatInfo(tid,
					mandt, sysId, alias);
			SAPTransactionManager.setIDocNumbers(tid,
					extractIDocNumbers(idocList));
			SAPTransactionManager.setSourceSystem(tid, idocList.first()
					.getSenderPartnerNumber());
		} catch (Exception e) {
			Log.logXtn(33, 112, tid, e);
			// catch and pay no attention
			Server.logError(e);
			return;
		} finally {
			// The cursor is released on every path, including the early returns.
			idc.destroy();
		}
	}


	/**
	 * Extracts the IDoc numbers from the received IDoc document list and
	 * returns them as a string array.
	 * 
	 * @param idocList received IDoc document list
	 * 
	 * @return IDoc numbers
	 */
	private static String[] extractIDocNumbers(IDocDocumentList idocList) {

		String[] idocNumbers;
		int numIDocs = idocList.getNumDocuments();

		idocNumbers = new String[numIDocs];
		for (int i = 0; i < numIDocs; i++) {
			idocNumbers[i] = idocList.get(i).getIDocNumber();
		}

		return idocNumbers;
	}


	/**
	 * Returns the value of the specified connection property
	 * @param connectionNodeName the connection NSName in string
	 * @param propertyName the name of the property
	 * @return the value of the property. Returns null if the property
	 * is not found or the connection does not exist.
	 */
	public static String getConnectionProperty(String connectionNodeName, String propertyName) {
		if (connectionNodeName == null || propertyName == null) return null;
		
		IData pipe = IDataFactory.create();
		IDataPipelineCursor idc = new IDataPipelineCursor(pipe.getCursor());
		String property = null;
		
		idc.put("connectionAlias", connectionNodeName);
		idc.put("getMetadata", "false");
		idc.put("getConnectionPropertiesValue", "true");
		idc.put("getConnectionManagerPropertiesValue", "false");
		idc.put("getConnectionState", "false");
		
		try {
			ARTAdmin.getAllConnectionMetadata(pipe);
			// Only String property values are returned. Other types, or a failed lookup, give
			// null.
			Object propValue = idc.getNode("connectionPropertiesValues/" + propertyName);
			if (propValue != null && propValue instanceof String) {
				property = (String)propValue;
			}
		} catch (Exception e) {
		} finally {
			idc.destroy();
		}
		
		return property;
	}

	
	public static final IData createIData()
	{
		return IDataFactory.create();
	}


	public static final void remoteInvoke(
			Values v, 
			String alias, 
			String svcName,
			boolean administrator) throws Exception
	{
		v.put("$alias", alias);
		v.put("$service", svcName);
		v.put("$scope", "GLOBAL");
		v.put("$close", "false");
		v.put("$clusterRetry", "false");

		boolean useCTSAdminSession = false;
		Session s = Service.getSession();
		if (s != null) {
			// The admin CTS session is used when administrator rights are requested or the current
			// session has no user.
			if (administrator || (s.getUser() == null)) 
				useCTSAdminSession = true;
		}
		else { /* avoid the problem when invoking from self (during init or due to an aynch notification) */
			useCTSAdminSession = true;
		}
		
		// _ctsTimeOut is in seconds. For example, 30 gives a 30000 ms window in which failed
		// invokes are retried.
		final long timeOut = System.currentTimeMillis() 
		                   + (1000 * _ctsTimeOut);
		final boolean repeat = (_ctsTimeOut > 0);
		boolean firstEx = true;
		do {
			Exception ex = null;
			try {
				if (useCTSAdminSession)
					v.copyFrom(_ctsSession.invoke(
							_ctsSession.getUser(), 
							NSName.create("wm.server.remote:invoke"), v));
				else
					v.copyFrom(remote.invoke(v));
			} catch (Exception e) {
				if (repeat) {
					if (firstEx) {
						Log.log(45, 110, e);					
					}
					try {
						// Each retry waits 500 ms, so a 30 s window allows about 60 attempts. Only
						// the first failure is logged.
						Thread.sleep(500);
					} catch (Exception e1) {}
				}
				firstEx = false;
				ex = e;
			}
			// With _ctsTimeOut 0 the deadline is the start time, so the first failure is thrown at
			// once. With retries, the last exception seen is thrown when the window closes.
			if (ex != null && System.currentTimeMillis() < timeOut) 
				continue;
			if (ex != null)
				throw ex;
			break;
		} while(true);
	}
	
	
	public final static String _getDebugStackTrace(int level) {
		// collect the calling methods up to the given level
		try {
			// The exception is thrown only to capture the current stack. It never leaves this
			// method.
			throw new Exception();
		} catch (Exception e) {
			FastStringBuffer fb = new FastStringBuffer(2048);
			StackTraceElement[] traceElem = e.getStackTrace();
			// Element 0 is this method itself, so the loop starts at 1. level 4 lists at most four
			// callers, fewer if the stack is shallower.
			int max = level + 1 > traceElem.length ? traceElem.length : level + 1;
			for (int i = 1; i < max; i++) {
				fb.append(" -> ").append(traceElem[i].getClassName()).append(" - ").append(traceElem[i].getMethodName())
				.append(" - ").append(traceElem[i].getLineNumber() + NL);
			}
			return fb.toString();
		}
	} // _getDebugStackTrace

	/**
	 * Build a String consisting of a locale message
	 * followed by every StackTraceElement in the Throwable parameter,
	 * with a new line before each element
	 * 
	 * @param t Throwable in question
	 * @return String representation
	 */
	public static String getErrorMessageWithStackTrace(Throwable t, int majorCode) {
		String eMsg = t.getLocalizedMessage();
		if (eMsg == null) {
			eMsg = t.toString();
		}
		StackTraceElement[] el = t.getStackTrace();
		
		// Stack frames are appended only when the log level of majorCode is at least 8. Otherwise
		// only the message is returned.
		if (el != null && Log.getLevel(majorCode) >= 8) {
			for(int i=0; i<el.length; i++) {
				eMsg += "\n" + el[i].toString();
			}
		}

		return eMsg;
	}

	
}
