package com.wm.adapter.sap;

import com.wm.lang.ns.NSName;

import java.io.File;

/**
 * Constants for WmSAP Adapter. Used to store global variables that may occur in
 * many classes and must therefore be prevented from value changes within a
 * single place instead of numerous code locations.
 */

public interface Constants {
  /**
   * Compile-time boolean constant: javac copies its value into every class that reads it and may
   * drop code guarded by a constant false test, so changing it only takes effect after all
   * referencing classes are recompiled.
   */
  public static final boolean USE_DEBUG_CODE = true;

  /**
   * Default SAP UserID for anonymous connections (used in GUI only) = SAPUser
   */
  public static final String DEFAULT_SAP_USER = "SAPUser";

  /**
   * Default SAP user password for anonymous connections (used in GUI only)
   */
  public static final String DEFAULT_SAP_PASSWORD = "<DEFAULT_SAP_PASSWORD>";

  /**
   * Default SAP UserGroup for anonymous connections (used in GUI only)
   */
  public static final String DEFAULT_SAP_USER_GROUP = "SAPUsers";

  /**
   * User ID to be used for mySAP Single Sign On connections
   */
  public static final String MYSAP_SSO_USER = "$MYSAPSSO2$";

  /** Service execution: SUB_DEFAULT - operate as a pub.* method */
  public static final int SUB_DEFAULT = 1;
  
  /** Document Type RFC or BAPI Function Call */
  public static final int DOCTYPE_RFC = 0;
  
  /** Document Type iDoc */
  public static final int DOCTYPE_IDOC = 1;
  
  /** iDoc Version 2 */
  public static final int IDOC_VERSION_2 = 2;

  /** iDoc Version 3 */
  public static final int IDOC_VERSION_3 = 3;


  // Constants for Configuration Properties
  /** Debug level */
  public static final String PROP_SAP_DEBUG_LEVEL = "watt.sap.debug.level";

  /** Facility list */
  public static final String PROP_SAP_DEBUG_FACLIST = "watt.sap.debug.facList";

  /** Session Log */
  public static final String PROP_SAP_DEBUG_SESSIONLOG = "watt.sap.debug.sessionLog";

  /** CPIC Tracing On/Off */
  public static final String PROP_SAP_DEBUG_CPIC_TRACE = "watt.sap.debug.CPICtrace";

  /** Directory for CPIC tracing */
  public static final String PROP_SAP_JCO_TRACE_DIR = "watt.sap.jco.trace.dir";

  /** common timeout in milliseconds for various connections to SAP */
  public static final String PROP_SAP_JCO_TIMEOUT = "watt.sap.jco.timeout";

  /** timeout in milliseconds for getting connections from pool */
  public static final String PROP_SAP_JCO_CONNECT_TIMEOUT = "watt.sap.jco.clientConnectTimeout";

  /** Maximum duration of RFC call in ms. */
  public static final String PROP_SAP_MAX_RFC_CALL_DURATION = "watt.sap.rfc.callDuration";

  /** timeout in milliseconds for Remote Repository connection HTTP */
  public static final String PROP_SAP_REPO_TIMEOUT = "watt.sap.repo.timeout";

  /**
   * time in milliseconds used by Repository connection pool for cleanup unused 
   * connections
   */
  public static final String PROP_SAP_REPO_TIMEOUT_CHECK = "watt.sap.repo.timeoutCheckPeriod";

  /**
   * maximum number of pooled connections in repository connection pool
   */
  public static final String PROP_SAP_REPO_MAX_POOLED_CONNECTIONS =
          "watt.sap.repo.maxPooledConnections";

  /**
    * timeout in milliseconds for getting connections from repository connection pool
    */
  public static final String PROP_SAP_REPO_MAX_WAIT_FOR_POOL = "watt.sap.repo.maxWaitForPool";

  /** Timeout for listener connections */
  public static final String PROP_SAP_LISTENER_CHECK = "watt.sap.listener.checkTime";

  /** Response Time for listener JCoClient.getAttributes() */
  public static final String PROP_SAP_LISTENER_RESPONSETIME = "watt.sap.listener.responseTime";

  /** Session Timeout of JCO Servers created by Adapter */
  public static final String PROP_SAP_LISTENER_SESSION_TIMEOUT = "watt.sap.listener.session.timeout";

  /** Logon Timeout of JCO Servers created by Adapter */
  public static final String PROP_SAP_LISTENER_START_TIMEOUT = "watt.sap.listener.start.timeout";

  /** Shutdown Timeout of JCO Servers created by Adapter */
  public static final String PROP_SAP_LISTENER_STOP_TIMEOUT = "watt.sap.listener.stop.timeout";
  
  /** Formatting of $envelope/$document/$message pretty (true or false) */
  public static final String PROP_SAP_XML_PRETTY = "watt.sap.xml.prettyPrint";

  /** 
      Watt param to switch on/off setting & handling of escape attribute in 
      $record of iDocXML.
   */
  public static final String PROP_SAP_IDOCXML_ESCAPING = "watt.sap.idocxml.escaping";
 
  /** 
   * Watt param to set the RFC/BAPI-XML versionnumber for pub.sap.transport.xml.getXML and buildXML
   */
  public static final String PROP_SAP_RFCXML_VERSION = "watt.sap.rfcxml.version";


  /** Path of SAP cryptographic library */
  public static final String PROP_SAP_SNCLIB = "watt.sap.snclibpath";

  /** Throughput measurement */
  public static final String PROP_SAP_THROUGHPUT = "watt.sap.throughput";

  /**
   * Adapter instrumentation switch.
   */
  public static final String PROP_SAP_MONITOR_SWITCH = "watt.sap.monitor";

  /** Number of concurrent file store threads */
  public static final String PROP_SAP_XTN_FILESTORE_THREADS =
          "watt.sap.xtn.fileStore.threads";
  
  /** Enable or disable the fast but less safe asyncronous transaction logging */ 
  public static final String PROP_SAP_XTN_FAST_ASYNC_MODE = "watt.sap.xtn.fastAsyncMode";
 
  /** Interval in milliseconds between flushing transaction cache to disk. */
  public static final String PROP_SAP_XTN_CACHE_FLUSH_PERIOD =
          "watt.sap.xtn.cacheFlushPeriod";

  /** Interval in milliseconds to wait for consecutive SAP command in one tx. */
  public static final String PROP_SAP_XTN_CACHE_TIME_TO_LIVE =
         "watt.sap.xtn.cacheTimeToLive";
 
  /** Enable file store as fallback when SQL not available. */
  public static final String PROP_SAP_XTN_FALLBACK = "watt.sap.xtn.fallback";

  /** Switch usage of SQL store on */
  public static final String PROP_SAP_XTN_SQL = "watt.sap.xtn.sql";

  /** Userid for SQL store */
  public static final String PROP_SAP_XTN_SQL_USER = "watt.sap.xtn.sql_user";

  /** Passwd for SQL store */
  public static final String PROP_SAP_XTN_SQL_PASSWD = "watt.sap.xtn.sql_passwd";

  /** Size of DB connection pool */
  public static final String PROP_SAP_XTN_SQL_MAX_CONN = "watt.sap.xtn.sql_maxconn";

  /** CTS transaction timeout (in seconds) */
  public static final String PROP_SAP_XTN_CTS_TIMEOUT = "watt.sap.xtn.cts.timeout";

  /** CTS transaction storage facility */
  public static final String PROP_SAP_XTN_CTS_TXSTORE = "watt.sap.xtn.cts.txstore";

  /** Number of retries for LUW synchronous services */
  public static final String PROP_SAP_INVOKE_RETRYCOUNT = "watt.sap.invoke.retryCount";

  /** ACL setting for adapter namespace protection */
  public static final String PROP_SAP_ACLSET = "watt.sap.aclset";

  /** Partner number for SYSTAT01 iDocs */
  public static final String PROP_SAP_SYSTAT01_PARTNERNUMBER = "watt.sap.systat01.partnerNumber";

  /** Parallel thread limit for transmission of SystemCreated-IDoc to SAP backend */
  public static final String PROP_SAP_SYSTAT_IDOC_LIMIT = "watt.sap.systat01.idocLimit";

  /** IS Alias for System Landscape Directory */
  public static final String PROP_SAP_SLD_ALIAS = "watt.sap.sld.alias";

  /** Compatibility switch */
  public static final String PROP_SAP_COMPATIBILITY = "watt.sap.compatibility";

  /** Setting to ignore the CIMType attribute in XML data. */
  public static final String PROP_SAP_IGNORE_CIMTYP = "watt.sap.ignoreCIMTYP";
 
 /** Watt param to switch to 4.6x behaviour of wrapper types. */
  public static final String PROP_SAP_RFC_USE_46_WRAPPER_TYPES = "watt.sap.RFC.use46WrapperTypes";
  
  /**
   * Watt param that determines the release number used for IDoc conversions in 
   * pub.sap.monitor.idoc.convertToDocument and convertToValues.
   */
  public static final String PROP_SAP_IDOC_USE_PARTNER_PROF_REL = "watt.sap.idoc.usePartnerProfileRelease";
  
  /** Watt param to ignore the iDoc release. */
  public static final String PROP_SAP_IDOC_IGNORE_RELEASE = "watt.sap.idoc.ignoreIDocRelease";
  
  /** Watt param to keep empty iDoc segments. */
  public static final String PROP_SAP_IDOC_KEEP_EMPTY_SEGMENTS = "watt.sap.idoc.keepEmptySegments";
  
  /** Watt param to change behaviour of IDOCEvent filtering. */
  public static final String PROP_SAP_IDOC_FILTER_FIELDS = "watt.sap.notification.filterIDocFields";
  
  /** Watt param to always use the default user. */
  public static final String PROP_SAP_ALWAYS_USE_DEFAULT_USER = "watt.sap.defaultUser";

  /** Watt param to add a 2 digit prefix to each SAP record type. */
  public static final String PROP_SAP_RECTYPE_PREFIX = "watt.sap.rectype.prefix";


  /** Watt param to correct ISO time format in SBC headerFields and interface nodes. */
   public static final String PROP_SAP_IDOC_ISO_FORMAT_COORECTION = "watt.sap.idoc.ISODateTimeFormatCorrection";
 
  /**
   * Location of components for SAP Landscape Directory connection
   */
  public static final String PROP_SAP_SLD_SETTING = "watt.sap.SLDSetting";


  //Constants for JCo Properties
  /** JCo property: path of SAP cryptographic library. */
  public static final String PROP_JCO_SNCLIB = "jco.middleware.snc_lib";

  /** JCo property: Client type */
  public static final String PROP_JCO_CLIENT_TYPE = "jco.client.type";

  /** JCo property: Client TP name */
  public static final String PROP_JCO_CLIENT_TPNAME = "jco.client.tpname";

  /** JCo property: TX Destination */
  public static final String PROP_JCO_CLIENT_DEST = "jco.client.dest";

  /** JCo property: Client name */
  public static final String PROP_JCO_CLIENT_CLIENT = "jco.client.client";
  
  /** JCo property: User name */
  public static final String PROP_JCO_CLIENT_USER = "jco.client.user";

  /** JCo property: User password */
  public static final String PROP_JCO_CLIENT_PASSWD = "jco.client.passwd";

  /** JCo property: Text mode locale, 3-char SAP code */
  public static final String PROP_JCO_CLIENT_LANG = "jco.client.lang";

  /** JCo property: SNC activation for a connection */
  public static final String PROP_JCO_CLIENT_SNC_MODE = "jco.client.snc_mode";

  /** JCo property: SNC name of external server */
  public static final String PROP_JCO_CLIENT_SNC_PARTNERNAME = "jco.client.snc_partnername";

  /** JCo property: name to identify JCo instance */
  public static final String PROP_JCO_CLIENT_SNC_MYNAME = "jco.client.snc_myname";

  /**
   * JCo property: quality of service used for this client connection 
   * 1 - Octet oriented integrity (checksum only) 
   *	  2 - Octet oriented authentication only 
   *	  3 - Octet oriented for privacy, authentication, and integrity 
   *	  8 - Use SNC setting defined in SAP back-end system 
   *	  9 - Same as 8 but, if back-end requests less than 3 it uses 3
   */
  public static final String PROP_JCO_CLIENT_SNC_QOP = "jco.client.snc_qop";

  /** JCo property: Enable or disable port checking if logon config. has changed. */
  public static final String PROP_JCO_CLIENT_LCHECK = "jco.client.lcheck";

  /** JCo property: Directory to save API trace files */
  public static final String PROP_JCO_RFC_TRACE_PATH = "jco.trace_path";

  // Constant for context node names
  /** Client context node name for logging on to SAP JVM */
  public static final String CN_CLIENT_LOGON = "client.logon";

  /**
   * Client context node name for logging on to SAP JVM use SNC
   * mechanism for secure login
   */
  public static final String CN_CLIENT_LOGONSNC = "client.logon.snc";

  /** Client context node name for RFC function call or iDoc transmission */
  public static final String CN_CLIENT_EXECUTE = "client.execute";

  /** Client context node mame to measure of marshalling an object */
  public static final String CN_CLIENT_MARSHALLING = "client.marshalling";

  /** Client context node mame to measure of unmarshalling an object */
  public static final String CN_CLIENT_UNMARCHALLING =
          "client.unmarshalling";

  /** Client context node name for rfc/transactional rfc */
  public static final String CN_CLIENT_INVOKE = "client.invoke";

  /** Client context node name for transactional rfc */
  public static final String CN_CLIENT_INVOKETRANSACTION =
          "client.invokeTransaction";

  /** Client context node name for sending iDoc to SAP backend */
  public static final String CN_CLIENT_SENDIDOC = "client.sendIDoc";

  /** Client context node name for TID being confirmed */
  public static final String CN_CLIENT_CONFIRMTID = "client.confirmTID";

  /** Client context node name for TID being created */
  public static final String CN_CLIENT_CREATETID = "client.createTID";

  /** Client context node name for ping */
  public static final String CN_CLIENT_PING = "client.ping";

  /** Client context node name for Attributes being getting */
  public static final String CN_CLIENT_GETATTRIBUTES = "client.getAttributes";

  /** AdapterService node name for building and executing server job */
  public static final String CN_AS_EXECUTE = "adapterService.execute";

  /** Client context node name for XML Contenthadler being decoded */
  public static final String CN_CH_DECODE = "contentHandler.decode";

  /** Client context node name for XML Contenthadler being encoded */
  public static final String CN_CH_ENCODE = "contentHandler.encode";

  /** iDocXML Contenthadler */
  public static final String CN_CH_IDOCXML = "contentHandler.iDocXML";

  /** bXML Contenthadler */
  public static final String CN_CH_BXML = "contentHandler.bXML";

  /** rfcXML Contenthadler */
  public static final String CN_CH_RFCXML = "contentHandler.rfcXML";

  /** Exec in client to execute Server Listener (xtn or not) */
  public static final String CN_LISTENER_RFC_EXECUTE = "listener.rfc.execute";

  /** Marshalling in Trigger Call Handler */
  public static final String CN_LISTENER_RFC_MARSHALLING =
          "listener.rfc.marshalling";

  /** Unmarshalling in Trigger Call Handler */
  public static final String CN_LISTENER_RFC_UNMARCHALLING =
          "listener.rfc.unmarshalling";

  /** CN-RFC Listener - handleRequest */
  public static final String CN_LISTENER_RFC_HANDLEREQUEST =
          "listener.rfc.handleRequest";

  /** Exec in client to execute Server Listener iDoc (xtn or not) */
  public static final String CN_LISTENER_IDOC_EXECUTE = "listener.idoc.execute";

  /** CN-iDoc Listener - handleRequest */
  public static final String CN_LISTENER_IDOC_HANDLEREQUEST =
          "listener.idoc.handleRequest";

  /** CN-Inbound Transport */
  public static final String CN_TP_INBOUND = "transport.inbound";

  /** CN-Inbound Transport - Route */
  public static final String CN_TP_INBOUND_ROUTE = "transport.inbound.route";

  /** CN-Inbound Transport - directInvoke */
  public static final String CN_TP_INBOUND_DIRECTINVOKE =
          "transport.inbound.directInvoke";

  /** CN-Inbound Transport - confirm */
  public static final String CN_TP_INBOUND_CONFIRM = "transport.inbound.confirm";

  /** CN-Inbound Transport - routingInfo */
  public static final String CN_TP_INBOUND_ROUTINGINFO =
          "transport.inbound.routingInfo";

  /** CN-Inbound Transport - encode */
  public static final String CN_TP_INBOUND_ENCODE = "transport.inbound.encode";

  /** CN-Outbound Transport */
  public static final String CN_TP_OUTBOUND = "transport.outbound";

  /** CN-Outbound Transport - requestEncode */
  public static final String CN_TP_OUTBOUND_REQUEST_ENCODE =
          "transport.outbound.request.encode";

  /** CN-Outbound Transport - requestPost */
  public static final String CN_TP_OUTBOUND_REQUEST_POST =
          "transport.outbound.request.post";

  /** CN-Outbound Transport - replyDecode */
  public static final String CN_TP_OUTBOUND_REPLY_DECODE =
          "transport.outbound.reply.decode";


  /** Notification - publish */
  public static final String CN_AN_PUBLISH = "notify.publish";
  
  /** Notification - invokeService */
  public static final String CN_AN_INVOKESERVICE = "notify.invokeService";
  
  /** Standard constant empty String = "" */
  public static final String STRING_EMPTY = "";

  
  /** Standard constant space String = " " */
  public static final String STRING_SPACE = " ";
  
  
  /** Standard constant X String = "X" */
  public static final String STRING_X = "X";
  
  
  // Standard Character Sets
  /**  Standard Character Sets - "/" */
  public static final String SLASH = "/";

  /**  Standard Character Sets - "UTF8" */
  public static final String UTF8 = "UTF8";

  /**  Standard Package Name  - "Default" */
  public static final String DEFAULT_PACKAGE_NAME = "Default";

  /**  Products - short name  "Adapter for SAP" */
  public static final String WMSAP_PRODUCT_NAME_SHORT = "Adapter for SAP";

  /**  Products - long name  "webMethods Adapter for SAP" */
  public static final String WMSAP_PRODUCT_NAME_LONG =
          "webMethods Adapter for SAP";

  /**  Products - Package name = WmSAP */
  public static final String WMSAP_PACKAGE_NAME = "WmSAP";

  /**  Products - Package name = WmSAPPlugin */
  public static final String WMSAP_PLUGIN_NAME = "WmSAPPlugin";

  /**  Products - Product name = SAP */
  public static final String WMSAP_COMPONENT = "SAP";

  /**  Products - Help name = "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=" */
  public static final String WMSAP_BASE_HELPURL = "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=";

  /**
   * A String literal constant is inlined into referencing classes at compile time, so a new value
   * reaches callers only when they are recompiled too.
   */
  public static final String WMSAP_JCA_VERSION = "1.0";

  // package relative directory names with separator
  /**  Products - Directory with separator = "packages/WmSAP/" */
  public static final String WMSAP_DIR_PACKAGE = "packages"
          + File.separator + WMSAP_PACKAGE_NAME + File.separator;

  /**  Products - Directory with separator = "packages/WmSAP/templates/" */
  public static final String WMSAP_DIR_TEMPLATES = WMSAP_DIR_PACKAGE
          + "templates" + File.separator;

  /**  Products - Directory with separator = "packages/WmSAP/logs/" */
  public static final String WMSAP_DIR_LOGS = WMSAP_DIR_PACKAGE
          + "logs" + File.separator;

  /** Products - Directory with separator = "packages/WmSAP/config/" */
  public static final String WMSAP_DIR_CONFIG = WMSAP_DIR_PACKAGE
          + "config" + File.separator;

  /** Products - Directory with separator = "packages/WmSAP/txStore/" */
  public static final String WMSAP_DIR_XTN = WMSAP_DIR_PACKAGE
          + "txStore" + File.separator;

  /** Products - Config file name = "sld.cnf" */
  public static final String WMSAP_FILE_CNF = "sld.cnf";

  /** Products - Readme file name = "readme.txt" */
  public static final String WMSAP_FILE_README = "readme.txt";

  /** Products - XTN Plain text log file name = "xtn.log" */
  public static final String WMSAP_XTN_FILE = "xtn.log";

  /**  Cluster store name = "SAPGroupStore" */
  public static final String WMSAP_CLUSTER_STORE = "SAPGroupStore";

  /** WmSAP message codes - starting message number = "100" */
  public static final int WMSAP_MAJOR_CODE = 100;

  /** WmSAP  - start is next number after max used number = "141" */
  public static final int WMSAP_FIRST_UNASSIGNED_MAJOR_CODE = 141;


  // Misc. variables
  /** Define the format ub which Date will be presented into name of UserState */
  public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS z";

  /** Max length for TIDs transfering from out of webMethods Integration Server */
  public static final int MAX_TID_LENGTH = 24;

  // Statics used by adapter services and notification Engine
  /**  Undefined value of action - ACTION_UNDEFINED = 0 */
  public static final int ACTION_UNDEFINED = 0;

  /**  Value of action for action field $action = ACTION_EXECUTE = 1 */
  public static final int ACTION_EXECUTE = 1;

  /**  Value of action for rollback of SAP system = ACTION_ROLLBACK = 2 */
  public static final int ACTION_ROLLBACK = 2;

  /**  Value of action for commiting of SAP system = ACTION_COMMIT = 3 */
  public static final int ACTION_COMMIT = 3;

  /** Value of action for confirm of execution in SAP system  = ACTION_CONFIRM = 4 */
  public static final int ACTION_CONFIRM = 4;
  // Variables for TID handling in adapter services/notification engine

  /** Undefined value for state of a certain SAP parameter = STATE_UNDEFINED = -1 */
  public static final int STATE_UNDEFINED = -1;
  
  /** Value for state 'created' of a certain SAP parameter = STATE_CREATED = 0 */
  public static final int STATE_CREATED = 0;
 
  /** Value for state 'executed' of a certain SAP parameter = STATE_EXECUTED = 1 */
  public static final int STATE_EXECUTED = 1;

  /** Value for state 'committed' of a certain SAP parameter = STATE_COMMITTED = 2 */
  public static final int STATE_COMMITTED = 2;

  /** Value for state 'rolledback' of a certain SAP parameter = STATE_ROLLEDBACK = 3 */
  public static final int STATE_ROLLEDBACK = 3;

  /** Value for state 'confirmed' of a certain SAP parameter = STATE_CONFIRMED = 4 */
  public static final int STATE_CONFIRMED = 4;
  
  /** String representation of value UNDEFINED of a certain SAP parameter = STATE_STR_UNDEFINED = Undefined */
  public static final String STATE_STR_UNDEFINED = "Undefined";
  
  /** String representation of value 'created' of a certain SAP parameter = STATE_STR_CREATED = Created */
  public static final String STATE_STR_CREATED = "Created";
  
  /** String representation of value 'executed' of a certain SAP parameter = STATE_STR_EXECUTED = Executed */
  public static final String STATE_STR_EXECUTED = "Executed";

  /** String representation of value 'committed' of a certain SAP parameter = STATE_STR_COMMITTED = Committed */
  public static final String STATE_STR_COMMITTED = "Committed";
  
  /** String representation of value 'rolledback' of a certain SAP parameter = STATE_STR_ROLLEDBACK = Rolledback */
  public static final String STATE_STR_ROLLEDBACK = "Rolledback";

  /** String representation of value 'confirmed' of a certain SAP parameter = STATE_STR_CONFIRMED = Confirmed */
  public static final String STATE_STR_CONFIRMED = "Confirmed";

  // Constants used while generating webMethods Integration Server structures
  /** Name of the gif file for the business document types = "sapDocumentType.gif" */
  public static final String WMSAP_PLUGIN_GIF_SAPDOCTYPE = "sapDocumentType.gif";

  /** BAPI Transaction API- ALE_BAPI_INTERFACE = ALE_BAPI_INTERFACE */
  public static final String ALE_BAPI_INTERFACE = "ALE_BAPI_INTERFACE";

  /** BAPI Transaction API- BAPI_ALE_INTERFACE = BAPI_ALE_INTERFACE */
  public static final String BAPI_ALE_INTERFACE = "BAPI_ALE_INTERFACE";


  /** BAPI Transaction API- SBF_BAPID = SBF_BAPID */
  public static final String SBF_BAPID = "SBF_BAPID";

  /** Business Work Frame Param to find an object type SBF_OBJID = SBF_OBJID */
  public static final String SBF_OBJID = "SBF_OBJID";

  /** SAP RFC Param for Container structure SWCONT = SWCONT */
  public static final String SWCONT = "SWCONT";

  /**  SWOTIP = SWOTIP */
  public static final String SWOTIP = "SWOTIP";

  /**  SWOTFIND = SWOTFIND */
  public static final String SWOTFIND = "SWOTFIND";

  /**  SWOTMETHOD = SWOTMETHOD */
  public static final String SWOTMETHOD = "SWOTMETHOD";

  /**   SWOTLV = SWOTLV */
  public static final String SWOTLV = "SWOTLV";

  /**   SWOTLQ = SWOTLQ */
  public static final String SWOTLQ = "SWOTLQ";

  /**  ALE Function - ALE_ASYNC_IDOC_TO_BAPI = ALE_ASYNC_IDOC_TO_BAPI */
  public static final String ALE_ASYNC_IDOC_TO_BAPI = "ALE_ASYNC_IDOC_TO_BAPI";

  /** ALE Function - ALE_ASYNC_BAPI_TO_IDOC = ALE_ASYNC_BAPI_TO_IDOC */
  public static final String ALE_ASYNC_BAPI_TO_IDOC = "ALE_ASYNC_BAPI_TO_IDOC";

  /** Transaction API - BAPI_TRANSACTION_ROLLBACK = BAPI_TRANSACTION_ROLLBACK */
  public static final String BAPI_TRANSACTION_ROLLBACK = "BAPI_TRANSACTION_ROLLBACK";

  /** Transaction API - BAPI_TRANSACTION_COMMIT = BAPI_TRANSACTION_COMMIT */
  public static final String BAPI_TRANSACTION_COMMIT = "BAPI_TRANSACTION_COMMIT";

  /** SAP Function to query system info - RFC_SYSTEM_INFO = RFC_SYSTEM_INFO */
  public static final String RFC_SYSTEM_INFO = "RFC_SYSTEM_INFO";

  /**   SAP Function to query API modules - SBF_QUERY_API_METHODS = SBF_QUERY_API_METHODS */
  public static final String SBF_QUERY_API_METHODS = "SBF_QUERY_API_METHODS";

  /**  SAP Function to query object types - SWO_QUERY_OBJTYPES = SWO_QUERY_OBJTYPES */
  public static final String SWO_QUERY_OBJTYPES = "SWO_QUERY_OBJTYPES";

  /** SAP Function to query supertypes - SWO_QUERY_SUPERTYPES = SWO_QUERY_SUPERTYPES */
  public static final String SWO_QUERY_SUPERTYPES = "SWO_QUERY_SUPERTYPES";

  /** SAP Function to query SubTypes - SWO_QUERY_SUBTYPES = SWO_QUERY_SUBTYPES */
  public static final String SWO_QUERY_SUBTYPES = "SWO_QUERY_SUBTYPES";

  /** SAP Function to query API Methods - SWO_QUERY_API_METHODS = SWO_QUERY_API_METHODS */
  public static final String SWO_QUERY_API_METHODS = "SWO_QUERY_API_METHODS";

  /** SAP Function to query object type info - SWO_QUERY_OBJTYPE_INFO = SWO_QUERY_OBJTYPE_INFO */
  public static final String SWO_QUERY_OBJTYPE_INFO = "SWO_QUERY_OBJTYPE_INFO";
  
  /** SAP Function to obtain current timestamp - IDOC_DATE_TIME_GET = IDOC_DATE_TIME_GET */
  public static final String IDOC_DATE_TIME_GET = "IDOC_DATE_TIME_GET";

  /** SAP Function to send iDoc - IDOC_INBOUND_ASYNCHRONOUS = IDOC_INBOUND_ASYNCHRONOUS */
  public static final String IDOC_INBOUND_ASYNCHRONOUS =
          "IDOC_INBOUND_ASYNCHRONOUS";

  /** Callback function - INBOUND_IDOC_PROCESS = INBOUND_IDOC_PROCESS */
  public static final String INBOUND_IDOC_PROCESS = "INBOUND_IDOC_PROCESS";

  /** SAP Function to send Workitem for workitem push - SWW_WI_CREATE_VIA_EVENT = SWW_WI_CREATE_VIA_EVENT */
  public static final String SWW_WI_CREATE_VIA_EVENT = "SWW_WI_CREATE_VIA_EVENT";

  /** SWE recorder - SWE_EVENT_REC_TYPE_READ = SWE_EVENT_REC_TYPE_READ */
  public static final String SWE_EVENT_REC_TYPE_READ = "SWE_EVENT_REC_TYPE_READ";

  /** SWE recorder - SWE_EVENT_REC_TYPE_DISABLE = SWE_EVENT_REC_TYPE_DISABLE */
  public static final String SWE_EVENT_REC_TYPE_DISABLE =
          "SWE_EVENT_REC_TYPE_DISABLE";

  /** SWE recorder - SWE_EVENT_REC_TYPE_ENABLE = SWE_EVENT_REC_TYPE_ENABLE */
  public static final String SWE_EVENT_REC_TYPE_ENABLE =
          "SWE_EVENT_REC_TYPE_ENABLE";

  /** SWE recorder - SWE_EVENT_REC_TYPE_DELETE = SWE_EVENT_REC_TYPE_DELETE */
  public static final String SWE_EVENT_REC_TYPE_DELETE =
          "SWE_EVENT_REC_TYPE_DELETE";

  /** SWE recorder - SWE_EVENT_REC_TYPE_ENTER = SWE_EVENT_REC_TYPE_ENTER */
  public static final String SWE_EVENT_REC_TYPE_ENTER =
          "SWE_EVENT_REC_TYPE_ENTER";

  /** WM_PUSH_EVENT = WM_PUSH_EVENT */
  
  public static final String WM_PUSH_EVENT = "WM_PUSH_EVENT";

  // Error codes issued by SAP JCo library
  /** JCO_ERROR_COMMUNICATION                 102 */
  public static final int JCO_ERROR_COMMUNICATION = 102;

  /** JCO_ERROR_APPLICATION_EXCEPTION         105 */
  public static final int JCO_ERROR_APPLICATION_EXCEPTION = 105;

  /** JCO_ERROR_STATE_BUSY                    110 */
  public static final int JCO_ERROR_STATE_BUSY = 110;

  /** JCO_ERROR_FUNCTION_NOT_FOUND            123 */
  public static final int JCO_ERROR_FUNCTION_NOT_FOUND = 123;

  /** JCO_ERROR_ABAP_EXCEPTION                126 */
  public static final int JCO_ERROR_ABAP_EXCEPTION = 126;

  /** JCO_ERROR_FIELD_NOT_FOUND               127 */
  public static final int JCO_ERROR_FIELD_NOT_FOUND = 127;

  /** JCO_ERROR_CONVERSION                    122 */
  public static final int JCO_ERROR_CONVERSION = 122;

  /** JCO_ERROR_LOGON_FAILURE                 103 */
  public static final int JCO_ERROR_LOGON_FAILURE = 103;

  /** JCO_ERROR_NULL_HANDLE                   121 */
  public static final int JCO_ERROR_NULL_HANDLE = 121;

  /** JCO_ERROR_SYSTEM_FAILURE                104 */
  public static final int JCO_ERROR_SYSTEM_FAILURE = 104;

  // Folder names for IS
  /** Folder "sample.sap.idoc", non-localisable */
  public static final String WMSAP_NS_FOLDER_SAMPLE_IDOC =
          "sample.sap.idoc";

  /** Folder "wm.sap", non-localisable */
  public static final String WMSAP_NS_FOLDER_WM = "wm.sap";

  /** Folder "pub.sap", non-localisable */
  public static final String WMSAP_NS_FOLDER_PUB = "pub.sap";

  /** Folder "app.sap", non-localisable */
  public static final String WMSAP_NS_FOLDER_MIGRATE = "app.sap";

  /** Folder "wm.sap.Admin", non-localisable */
  public static final String WMSAP_NS_FOLDER_ADMIN = "wm.sap.Admin";

  /** Folder "wm.sap.Util", non-localisable */
  public static final String WMSAP_NS_FOLDER_UTIL = "wm.sap.Util";

  /** Folder "wm.sap.Dev", non-localisable */
  public static final String WMSAP_NS_FOLDER_DEV = "wm.sap.Dev";

  /** Folder "wm.sap.RemoteTxStore", non-localisable */
  public static final String WMSAP_NS_FOLDER_RM_TXSTORE =
          "wm.sap.RemoteTxStore";

  /** Folder "wm.sap.internal", non-localisable */
  public static final String WMSAP_NS_FOLDER_INTERNAL = "wm.sap.internal";

  /** Folder "wm.sap.internal.cs", non-localisable */
  public static final String WMSAP_NS_FOLDER_INTERNAL_CS =
          "wm.sap.internal.cs";

  /** Folder "wm.sap.internal.ls", non-localisable */
  public static final String WMSAP_NS_FOLDER_INTERNAL_LS =
          "wm.sap.internal.ls";
  
  /** Folder "app.sap.connection", non-localisable */
  public static final String WMSAP_NS_FOLDER_MIGRATE_CS =
          "app.sap.connection";
  
  /** Folder "app.sap.listener", non-localisable */
  public static final String WMSAP_NS_FOLDER_MIGRATE_LS =
          "app.sap.listener";
  
  /** Folder "pub.sap.client", non-localisable */
  public static final String WMSAP_NS_FOLDER_CLIENT = "pub.sap.client";

  /** Folder "pub.sap.monitor.idoc", non-localisable */
  public static final String WMSAP_NS_FOLDER_MONITOR_IDOC =
         "pub.sap.monitor.idoc";

  /** Folder "pub.sap.transport.RFC", non-localisable */
  public static final String WMSAP_NS_FOLDER_TRANSPORT_RFC =
          "pub.sap.transport.RFC";

  /** Folder "pub.sap.transport.BAPI", non-localisable */
  public static final String WMSAP_NS_FOLDER_TRANSPORT_BAPI =
          "pub.sap.transport.BAPI";

  /** Folder "pub.sap.transport.ALE", non-localisable */
  public static final String WMSAP_NS_FOLDER_TRANSPORT_ALE =
         "pub.sap.transport.ALE";

  /** Folder "pub.sap.transport.XML", non-localisable */
  public static final String WMSAP_NS_FOLDER_TRANSPORT_XML =
          "pub.sap.transport.XML";

  /** Folder "pub.sap.transport.IS", non-localisable */
  public static final String WMSAP_NS_FOLDER_TRANSPORT_IS =
          "pub.sap.transport.IS";

  /** nsName "wm.art.dev.connection:createConnectionNode", non-localisable */
  public static final NSName NSNAME_CONNECTION_CREATE_NODE =
          NSName.create("wm.art.dev.connection:createConnectionNode");

  /** nsName "wm.art.dev.connection:updateConnectionNode", non-localisable */
  public static final NSName NSNAME_CONNECTION_UPDATE_NODE =
          NSName.create("wm.art.dev.connection:updateConnectionNode");

  /** nsName "wm.art.dev.listener:createListenerNode", non-localisable */
  public static final NSName NSNAME_LISTENER_CREATE_NODE =
          NSName.create("wm.art.dev.listener:createListenerNode");

  /** nsName "wm.art.dev.listener:updateListenerNode", non-localisable */
  public static final NSName NSNAME_LISTENER_UPDATE_NODE =
          NSName.create("wm.art.dev.listener:updateListenerNode");

  /** nsName "wm.art.dev.service:createAdapterServiceNode", non-localisable */
  public static final NSName NSNAME_AS_CREATE_NODE =
          NSName.create("wm.art.dev.service:createAdapterServiceNode");

  /** nsName "wm.art.dev.service:updateAdapterServiceNode", non-localisable */
  public static final NSName NSNAME_AS_UPDATE_NODE =
          NSName.create("wm.art.dev.service:updateAdapterServiceNode");

  /** nsName "wm.art.dev.notification:createListenerNotificationNode", non-localisable */
  public static final NSName NSNAME_AN_CREATE_NODE =
          NSName.create("wm.art.dev.notification:createListenerNotificationNode");

  /** nsName "wm.art.dev.notification:updateListenerNotificationNode", non-localisable */
  public static final NSName NSNAME_AN_UPDATE_NODE =
          NSName.create("wm.art.dev.notification:updateListenerNotificationNode");


  // Constants for some kind of coupling (tRFC/qRFC/bgRFC)
  /** Actually undefined coupling type */
  public static final String COUPLING_UNDEFINED = "undefined";

  /** Value for remote triggered event handling as dependency */
  public static final String COUPLING_REMOTEEVENT = "remoteEvent";


  // Constants for wildcard handling for query SAP repository
  /** WM_SAP_DEFAULT_SENDER = Unknown */
  public static final String WMSAP_DEFAULT_SENDER = "Unknown";

  /** WMSAP_DEFAULT_RECEIVER = Unknown */
  public static final String WMSAP_DEFAULT_RECEIVER = "Unknown";

  /** WMSAP_DEFAULT_MSGTYPE = Unknown */
  public static final String WMSAP_DEFAULT_MSGTYPE = "Unknown";

  /** Wildcard symbol = * */
  public static final String WMSAP_WILDCARD_SYMBOL = "*";

  /** Empty connection nsName */
  public static final String WMSAP_NS_EMPTY_CONNECTION =
          "wm.sap.internal.cs:emptyConnection";

  /** Server Listener Handling - Routing-Listener nsName */
  public static final String WMSAP_NS_ROUTING_LISTENER =
          "wm.sap.internal.ls:routingListener";

  /** Internal/External Handling of New iDoc Format for same Release - 0 */
  public static final byte WMSAP_RECTYPE_LOCAL = 0;

  /** Internal/External Handling of New iDoc Format for same Release - 1 */
  public static final byte WMSAP_RECTYPE_REMOTE = 1;

  // Constants for BDOCs
  /** Default logical system name as receiver of a BDoc = SAPSYS0001 */
  public static final String BDOC_DEFAULT_RECIPIENT = "SAPSYS0001";

  /** Default logical system system name as sender of a BDoc  = SAPADA0001 */
  public static final String BDOC_DEFAULT_SENDER = "SAPADA0001";

  /** Logical System = LS */
  public static final String BDOC_LOGICAL_SYSTEM = "LS";

  /** Logical System = LOGSYS */
  public static final String BDOC_LOGICAL_SYSTEM_ALIAS1 = "LOGSYS";

  /** Address Type = LogSys */
  public static final String BDOC_ADDRESS_TYPE_LOGSYS = "LogSys";

  /** asynchronous */
  public static final String BDOC_MODE_ASYNC = "asynchronous";

  /** synchronous */
  public static final String BDOC_MODE_SYNC = "synchronous";

  // Constants used in webMethods specific field names
  /** constant = inputFinished */
  public static final String VALUE_EVT_NAME_INPUTFINISHED = "inputFinished";

  /** constant = inputErrorOccurred */
  public static final String VALUE_EVT_NAME_INPUTERROROCCURRED =
          "inputErrorOccurred";

  // Constants for server service management
  /** constant = "$none" */
  public static final String WMSAP_SERVICE_KEY_NONE = "$none";

  /** constant = "$default" */
  public static final String WMSAP_SERVICE_KEY_DEFAULT = "$default";
  /** constant = "$xml" */
  public static final String WMSAP_SERVICE_KEY_XML = "$xml";

  /** constant = "SNC" */
  public static final String WMSAP_SERVICE_KEY_SNC = "SNC";

  /** constant = "Basic" */
  public static final String WMSAP_SERVICE_KEY_BASIC = "Basic";

  /** constant = "Granted" */
  public static final String WMSAP_SERVICE_KEY_GRANTED = "Granted";

  // Constants for SBC handling
  public static final String WMSAP_SBCHEADER_TRANSPORT = "transport";
  
  /**
   * Key name in the same SBC header group as WMSAP_SBCHEADER_TRANSPORT. The value "transport"
   * above is the same string as WMSAP_FIELD_NAME_TRANSPORT, so the two constants must not be given
   * different values without checking every lookup by that key.
   */
  public static final String WMSAP_SBCHEADER_SERVER = "server";

  // Constants for field names (adapter services)
  /** constant = "_env" */
  public static final String WMSAP_FIELD_NAME_ENV = "_env";
  
  /** constant = "trackId" */
  public static final String WMSAP_FIELD_NAME_TRACKID = "trackId";
  
  /** constant = "$tid" */
  public static final String WMSAP_FIELD_NAME_TID = "$tid";
  
  /** constant = "$action" */
  public static final String WMSAP_FIELD_NAME_ACTION = "$action";
  
  /** constant = "$queueName" */
  public static final String WMSAP_FIELD_NAME_QUEUENAME = "$queueName";
  
  /** constant = "$client" */
  public static final String WMSAP_FIELD_NAME_CLIENT = "$client";
  
  /** constant = "$user" */
  public static final String WMSAP_FIELD_NAME_USER = "$user";
  
  /** constant = "$pass" */
  public static final String WMSAP_FIELD_NAME_PASS = "$pass";
  
  /** constant = "$language" */
  public static final String WMSAP_FIELD_NAME_LANGUAGE = "$language";
  
  /** constant = "$runtime" */
  public static final String WMSAP_FIELD_NAME_RUNTIME = "$runtime";
  
  /** constant = "$rfcname" */
  public static final String WMSAP_FIELD_NAME_RFCNAME = "$rfcname";
  
  /** constant = "$rfctime" */
  public static final String WMSAP_FIELD_NAME_RFCTIME = "$rfctime";
  
  /** constant = "$encoding" */
  public static final String WMSAP_FIELD_NAME_ENCODING = "$encoding";
  
  /** constant = "$envelope" */
  public static final String WMSAP_FIELD_NAME_ENVELOPE = "$envelope";
  
  /** constant = "$filedata" */
  public static final String WMSAP_FIELD_NAME_FILEDATA = "$filedata";
  
  /** constant = "$call" */
  public static final String WMSAP_FIELD_NAME_CALL = "$call";
  
  /** constant = "$message" */
  public static final String WMSAP_FIELD_NAME_MESSAGE = "$message";
  
  /** constant = "$fault" */
  public static final String WMSAP_FIELD_NAME_FAULT = "$fault";
  
  /** constant = "$error" */
  public static final String WMSAP_FIELD_NAME_ERROR = "$error";
  
  /** constant = "$errorType" */
  public static final String WMSAP_FIELD_NAME_ERRORTYPE = "$errorType";
  
  /** constant = "$chunk" */
  public static final String WMSAP_FIELD_NAME_CHUNK = "$chunk";
  
  /** constant = "$from" */
  public static final String WMSAP_FIELD_NAME_FROM = "$from";
  
  /** constant = "$to" */
  public static final String WMSAP_FIELD_NAME_TO = "$to";
  
  /** constant = "$maxReached" */
  public static final String WMSAP_FIELD_NAME_MAXREACHED = "$maxReached";
  
  /** constant = "$dir" */
  public static final String WMSAP_FIELD_NAME_DIR = "$dir";
  
  /** constant = "$key" */
  public static final String WMSAP_FIELD_NAME_KEY = "$key";
  
  /** constant = "$sortKey" */
  public static final String WMSAP_FIELD_NAME_SORTKEY = "$sortKey";
  
  /** constant = "$selected" */
  public static final String WMSAP_FIELD_NAME_SELECTED = "$selected";
  
  /** constant = "$metabapi" */
  public static final String WMSAP_FIELD_NAME_METABAPI = "$metabapi";
  
  /** constant = "$metabapiDoNotUse" */
  public static final String WMSAP_FIELD_NAME_METABAPI_INTERNAL =
          "$metabapiDoNotUse";

  /**
   * Constant to tell the service handler to don't answer a service call.
   * Must be never returned by user service.
   */
  public static final String WMSAP_FIELD_NAME_DONOTANSWER = "$doNotAnswer";

  /** constant = "$abapexception" */
  public static final String WMSAP_FIELD_NAME_ABAPEXCEPTION = "$abapexception";

  /** constant = "$msgBodyNotFound" */
  public static final String WMSAP_FIELD_NAME_BODYNOTFOUND = "$msgBodyNotFound";

  /** constant = "$redirect" */
  public static final String WMSAP_FIELD_NAME_REDIRECT = "$redirect";

  /** constant = "$keepLock" */
  public static final String WMSAP_FIELD_NAME_KEEPLOCK = "$keepLock";

  /** constant = "$connectionName" */
  public static final String WMSAP_FIELD_NAME_CONNECTIONNAME = "$connectionName";

  /** constant = "fileName" */
  public static final String WMSAP_FIELD_NAME_FILENAME = "fileName";

  /** constant = "errorMessage" */
  public static final String WMSAP_FIELD_NAME_ERRORMESSAGE = "errorMessage";

  /** constant = "xmlData" */
  public static final String WMSAP_FIELD_NAME_XMLDATA = "xmlData";

  /** constant = "contentType" */
  public static final String WMSAP_FIELD_NAME_CONTENTTYPE = "contentType";

  /** constant = "bytes" */
  public static final String WMSAP_FIELD_NAME_BYTES = "bytes";

  /** constant = "document" */
  public static final String WMSAP_FIELD_NAME_DOCUMENT = "document";

  /** constant = "node" */
  public static final String WMSAP_FIELD_NAME_NODE = "node";

  /** constant = "conformsTo" */
  public static final String WMSAP_FIELD_NAME_CONFORMSTO = "conformsTo";

  /** Notification Engine - targetField name = "record" */
  public static final String WMSAP_FIELD_NAME_DOCTYPE = "record";

  /** Notification Engine - targetField name = "messageType" */
  public static final String WMSAP_FIELD_NAME_MESSAGETYPE = "messageType";

  /** Notification Engine - targetField name = "documentTypeName" */
  public static final String WMSAP_FIELD_NAME_DOCTYPENAME = "documentTypeName";

  /** Notification Engine - targetField name = "packageName" */
  public static final String WMSAP_FIELD_NAME_PACKAGENAME = "packageName";

  /** Notification Engine - targetField name = "folderName" */
  public static final String WMSAP_FIELD_NAME_FOLDERNAME = "folderName";

  /** Notification Engine - targetField name = "serverName" */
  public static final String WMSAP_FIELD_NAME_SERVERNAME = "serverName";

  /** constant = "serviceName" */
  public static final String WMSAP_FIELD_NAME_SERVICENAME = "serviceName";

  /** constant = "listenerNodeName" */
  public static final String WMSAP_FIELD_NAME_LISTENERNODENAME =
          "listenerNodeName";

  /** Notification Engine - targetField name = "messageID" */
  public static final String WMSAP_FIELD_NAME_MESSAGE_ID = "messageID";

  /** Notification Engine - targetField name = "timeStamp" */
  public static final String WMSAP_FIELD_NAME_TIMESTAMP = "timeStamp";

  /** field name = "sbcHeader" */
  public static final String WMSAP_FIELD_NAME_SBCHEADER = "sbcHeader";

  // Constants for field names (componentmgr, interface repos)
  /** constant = "objectID" */
  public static final String WMSAP_FIELD_NAME_OBJECTID = "objectID";

  /** constant = "objectName" */
  public static final String WMSAP_FIELD_NAME_OBJECTNAME = "objectName";

  /** constant = "objectTypeName" */
  public static final String WMSAP_FIELD_NAME_OBJECTTYPENAME =
          "objectTypeName";
  
  /** constant = "parentObjectName" */
  public static final String WMSAP_FIELD_NAME_PARENTOBJECTNAME =
        "parentObjectName";
  
  /** constant = "parentInternalName" */
  public static final String WMSAP_FIELD_NAME_PARENTINTERNALNAME = 
           "parentInternalName";
  
  /** constant = "childObjects" */
  public static final String WMSAP_FIELD_NAME_CHILDOBJECS = "childObjects";

  /** constant = "bapiName" */
  public static final String WMSAP_FIELD_NAME_BAPINAME = "bapiName";

  /** constant = "bapiNames" */
  public static final String WMSAP_FIELD_NAME_BAPINAMES = "bapiNames";

  /** constant = "internalName" */
  public static final String WMSAP_FIELD_NAME_INTERNALNAME = "internalName";

  /** constant = "functionName" */
  public static final String WMSAP_FIELD_NAME_FUNCTIONNAME = "functionName";

  /** constant = "functionNames" */
  public static final String WMSAP_FIELD_NAME_FUNCTIONNAMES = "functionNames";

  /** constant = "parameters" */
  public static final String WMSAP_FIELD_NAME_PARAMETERS = "parameters";
  
  /** constant = "parameterName" */
  public static final String WMSAP_FIELD_NAME_PARAMETERNAME = "parameterName";

  /** constant = "parameterNames" */
  public static final String WMSAP_FIELD_NAME_PARAMETERNAMES = "parameterNames";

  /** constant = "parameterType" */
  public static final String WMSAP_FIELD_NAME_PARAMETERTYPE = "parameterType";

  /** constant = "keyfieldName" */
  public static final String WMSAP_FIELD_NAME_KEYFIELDNAME = "keyfieldName";

  /** constant = "keyfieldNames" */
  public static final String WMSAP_FIELD_NAME_KEYFIELDNAMES = "keyfieldNames";

  /** constant = "defObjectName" */
  public static final String WMSAP_FIELD_NAME_DEFOBJECTNAME = "defObjectName";

  /** constant = "defObjectTypeName" */
  public static final String WMSAP_FIELD_NAME_DEFOBJECTTYPENAME =
          "defObjectTypeName";

  /** constant = "eventObject" */
  public static final String WMSAP_FIELD_NAME_EVENTOBJECT = "eventObject";

  /** constant = "correlationObject" */
  public static final String WMSAP_FIELD_NAME_CORRELATIONOBJECT =
          "correlationObject";

  /** constant = "eventName" */
  public static final String WMSAP_FIELD_NAME_EVENTNAME = "eventName";

  /** constant = "eventNames" */
  public static final String WMSAP_FIELD_NAME_EVENTNAMES = "eventNames";

  /** constant = "structName" */
  public static final String WMSAP_FIELD_NAME_STRUCTNAME = "structName";

  /** constant = "structNames" */
  public static final String WMSAP_FIELD_NAME_STRUCTNAMES = "structNames";

  /** constant = "ddicType" */
  public static final String WMSAP_FIELD_NAME_DDICTYPE = "ddicType";

  /** constant = "ddicStructure" */
  public static final String WMSAP_FIELD_NAME_DDICSTRUCTURE = "ddicStructure";

  /** constant = "ddicReference" */
  public static final String WMSAP_FIELD_NAME_DDICREFERENCE = "ddicReference";

  /** constant = "tabName" */
  public static final String WMSAP_FIELD_NAME_TABNAME = "tabName";

  /** constant = "tabLength" */
  public static final String WMSAP_FIELD_NAME_TABLENGTH = "tabLength";

  /** constant = "logicalSystem" */
  public static final String WMSAP_FIELD_NAME_LOGICALSYSTEM = "logicalSystem";

  /** constant = "systemId" */
  public static final String WMSAP_FIELD_NAME_SYSTEMID = "systemId";

  /** constant = "systemIds" */
  public static final String WMSAP_FIELD_NAME_SYSTEMIDS = "systemIds";

  /** constant = "poolName" */
  public static final String WMSAP_FIELD_NAME_POOLNAME = "poolName";

  /** constant = "pools" */
  public static final String WMSAP_FIELD_NAME_POOLS = "pools";

  /** constant = "iDocType" */
  public static final String WMSAP_FIELD_NAME_IDOCTYPE = "iDocType";

  /** constant = "cimType" */
  public static final String WMSAP_FIELD_NAME_CIMTYPE = "cimType";

  /** constant = "iDocRelease" */
  public static final String WMSAP_FIELD_NAME_IDOCRELEASE = "iDocRelease";
  
  /** constant = "iDocTypes" */
  public static final String WMSAP_FIELD_NAME_IDOCTYPES = "iDocTypes";
  
  /** constant = "cimTypes" */
  public static final String WMSAP_FIELD_NAME_CIMTYPES = "cimTypes";
  
  /** constant = "releases" */
  public static final String WMSAP_FIELD_NAME_RELEASES = "releases";
  
  /** constant = "iDocVersion" */
  public static final String WMSAP_FIELD_NAME_IDOCVERSION = "iDocVersion";

  /** constant = "iDocControl" */
  public static final String WMSAP_FIELD_NAME_IDOCCONTROL = "iDocControl";

  /** constant = "iDocs" */
  public static final String WMSAP_FIELD_NAME_IDOCS = "iDocs";

  /** constant = "iDocList" */
  public static final String WMSAP_FIELD_NAME_IDOCLIST = "iDocList";

  /** constant = "iDocString" */
  public static final String WMSAP_FIELD_NAME_IDOCSTRING = "iDocString";

  /** constant = "segments" */
  public static final String WMSAP_FIELD_NAME_SEGMENTS = "segments";

  /** constant = "segmentLength" */
  public static final String WMSAP_FIELD_NAME_SEGMENTLENGTH = "segmentLength";

  /** constant = "segmentType" */
  public static final String WMSAP_FIELD_NAME_SEGMENTTYPE = "segmentType";

  /** constant = "segmentDefinition" */
  public static final String WMSAP_FIELD_NAME_SEGMENTDEFINITION = "segmentDefinition";

  /** constant = "hierarchyLevel" */
  public static final String WMSAP_FIELD_NAME_HIERARCHYLEVEL = "hierarchyLevel";

  /** constant = "required" */
  public static final String WMSAP_FIELD_NAME_REQUIRED = "required";

  /** constant = "minOccurrence" */
  public static final String WMSAP_FIELD_NAME_MINOCCURRENCE = "minOccurrence";

  /** constant = "maxOccurrence" */
  public static final String WMSAP_FIELD_NAME_MAXOCCURRENCE = "maxOccurrence";

  /** constant = "qualified" */
  public static final String WMSAP_FIELD_NAME_QUALIFIED = "qualified";

  /** constant = "description" */
  public static final String WMSAP_FIELD_NAME_DESCRIPTION = "description";

  /** constant = "name" */
  public static final String WMSAP_FIELD_NAME_NAME = "name";

  /** constant = "fields" */
  public static final String WMSAP_FIELD_NAME_FIELDS = "fields";

  /** constant = "position" */
  public static final String WMSAP_FIELD_NAME_POSITION = "position";

  /** constant = "fieldName" */
  public static final String WMSAP_FIELD_NAME_FIELDNAME = "fieldName";

  /** constant = "fieldType" */
  public static final String WMSAP_FIELD_NAME_FIELDTYPE = "fieldType";

  /** constant = "offset" */
  public static final String WMSAP_FIELD_NAME_OFFSET = "offset";

  /** constant = "length" */
  public static final String WMSAP_FIELD_NAME_LENGTH = "length";

  /** constant = "optional" */
  public static final String WMSAP_FIELD_NAME_OPTIONAL = "optional";

  /** constant = "decimals" */
  public static final String WMSAP_FIELD_NAME_DECIMALS = "decimals";

  /** constant = "direction" */
  public static final String WMSAP_FIELD_NAME_DIRECTION = "direction";

  /** constant = "type" */
  public static final String WMSAP_FIELD_NAME_TYPE = "type";

  /** constant = "isISOCode" */
  public static final String WMSAP_FIELD_NAME_ISISOCODE = "isISOCode";

  /** constant = "isOptional" */
  public static final String WMSAP_FIELD_NAME_ISOPTIONAL = "isOptional";

  /** constant = "isTable" */
  public static final String WMSAP_FIELD_NAME_ISTABLE = "isTable";

  /** constant = "isStatic" */
  public static final String WMSAP_FIELD_NAME_ISSTATIC = "isStatic";

  /** constant = "isDialog" */
  public static final String WMSAP_FIELD_NAME_ISDIALOG = "isDialog";

  /** constant = "isFactory" */
  public static final String WMSAP_FIELD_NAME_ISFACTORY = "isFactory";

  /** constant = "values" */
  public static final String WMSAP_FIELD_NAME_VALUES = "values";

  /** constant = "value" */
  public static final String WMSAP_FIELD_NAME_VALUE = "value";

  /** constant = "result" */
  public static final String WMSAP_FIELD_NAME_RESULT = "result";

  /** constant = "responseTime" */
  public static final String WMSAP_FIELD_NAME_RESPONSE_TIME =
         "responseTime";

  /** constant = "wait" */
  public static final String WMSAP_FIELD_NAME_WAIT = "wait";

  /** Transication XTN mode */
  public static final String WMSAP_FIELD_NAME_MODE = "mode";

  /** Field url */
  public static final String WMSAP_FIELD_NAME_URL = "url";

  /** Field return */
  public static final String WMSAP_FIELD_NAME_RETURN = "Return";

  /** Field destination */
  public static final String WMSAP_FIELD_NAME_DESTINATION = "destination";

  /** Field ownHost */
  public static final String WMSAP_FIELD_NAME_OWNHOST = "ownHost";

  /** Field partnerHost */
  public static final String WMSAP_FIELD_NAME_PARTNERHOST = "partnerHost";

  /** Field systemNumber */
  public static final String WMSAP_FIELD_NAME_SYSTEMNUMBER = "systemNumber";

  /** Field ISOLanguage */
  public static final String WMSAP_FIELD_NAME_ISOLANGUAGE = "ISOLanguage";

  /** Field ownCodepage */
  public static final String WMSAP_FIELD_NAME_OWNCODEPAGE = "ownCodepage";

  /** Field partnerCodepage */
  public static final String WMSAP_FIELD_NAME_PARTNERCODEPAGE = "partnerCodepage";

  /** Field ownRelease */
  public static final String WMSAP_FIELD_NAME_OWNRELEASE = "ownRelease";

  /** Field partnerRelease */
  public static final String WMSAP_FIELD_NAME_PARTNERRELEASE = "partnerRelease";

  /** Field kernelRelease */
  public static final String WMSAP_FIELD_NAME_KERNELRELEASE = "kernelRelease";

  /** Field partnerType */
  public static final String WMSAP_FIELD_NAME_PARTNERTYPE = "partnerType";

  /** Field trace */
  public static final String WMSAP_FIELD_NAME_TRACE = "trace";

  /** Field rfcRole */
  public static final String WMSAP_FIELD_NAME_RFCROLE = "rfcRole";

  /** Field ownType */
  public static final String WMSAP_FIELD_NAME_OWNTYPE = "ownType";

  /** Field CPICConversationID */
  public static final String WMSAP_FIELD_NAME_CPICCONVERSATIONID =
          "CPICConversationID";

  /** Field charset */
  public static final String WMSAP_FIELD_NAME_CHARSET = "charset";

  /** Field bytesPerChar */
  
  public static final String WMSAP_FIELD_NAME_BYTESPERCHAR = "bytesPerChar";

  /** Field rfcAttributes */
  public static final String WMSAP_FIELD_NAME_RFCATTRIBUTES = "rfcAttributes";

  /** Field sender  */
  public static final String WMSAP_FIELD_NAME_SENDER = "sender";

  /** Field receiver */
  public static final String WMSAP_FIELD_NAME_RECEIVER = "receiver";

  /** Field xsender */
  public static final String WMSAP_FIELD_NAME_XSENDER = "xsender";

  /** Field xreceiver */
  public static final String WMSAP_FIELD_NAME_XRECEIVER = "xreceiver";

  /** Field senderType */
  public static final String WMSAP_FIELD_NAME_SENDERTYPE = "senderType";

  /** Field receiverType */
  public static final String WMSAP_FIELD_NAME_RECEIVERTYPE = "receiverType";

  /** Field receiverFM */
  public static final String WMSAP_FIELD_NAME_RECEIVERFM = "receiverFM";

  /** Field checkFM */
  public static final String WMSAP_FIELD_NAME_CHECKFM = "checkFM";

  /** Field msgType */
  public static final String WMSAP_FIELD_NAME_MSGTYPE = "msgType";

  /** Field transport */
  public static final String WMSAP_FIELD_NAME_TRANSPORT = "transport";

  /** Field transportParams */
  public static final String WMSAP_FIELD_NAME_TRANSPORTPARAMS = "transportParams";

  /** Field serverAlias */
  public static final String WMSAP_FIELD_NAME_SERVERALIAS = "serverAlias";

  /** Field valueScope */
  public static final String WMSAP_FIELD_NAME_VALUESCOPE = "valueScope";

  /** Field data */
  public static final String WMSAP_FIELD_NAME_DATA = "data";

  /** Field xmlType */
  public static final String WMSAP_FIELD_NAME_XMLTYPE = "xmlType";

  /** Field useTextXml */
  public static final String WMSAP_FIELD_NAME_USETTEXTXML = "useTextXml";

  /** Field useUTF8 */
  public static final String WMSAP_FIELD_NAME_USEUTF8 = "useUTF8";

  /** Field httpUser */
  public static final String WMSAP_FIELD_NAME_HTTPUSER = "httpUser";

  /** Field httpPassword */
  public static final String WMSAP_FIELD_NAME_HTTPPASSWORD = "httpPassword";

  /** Field useBAPI */
  public static final String WMSAP_FIELD_NAME_USEBAPI = "useBAPI";

  /** Start XI format on container node of SBC XML stream */
  public static final String WMSAP_FIELD_NAME_INFOINBOUND = "infoInbound";
  
  /** Start XI format on container node of SBC XML stream */
  public static final String WMSAP_FIELD_NAME_INFOOUTBOUND = "infoOutbound";

  /** is Inbound ? */
  public static final String WMSAP_FIELD_NAME_ISINBOUND = "isInbound";

  /** isActive */
  public static final String WMSAP_FIELD_NAME_ISACTIVE = "isActive";

  /** isQEnabled */
  public static final String WMSAP_FIELD_NAME_ISQENABLED = "isQEnabled";

  /** Active service */
  public static final String WMSAP_FIELD_NAME_ACTIVESERVICE = "activeService";

  /** activated */
  public static final String WMSAP_FIELD_NAME_ACTIVATED = "activated";

  /** wasActive */
  public static final String WMSAP_FIELD_NAME_WASACTIVE = "wasActive";

  /** services */
  public static final String WMSAP_FIELD_NAME_SERVICES = "services";

  /** state */
  public static final String WMSAP_FIELD_NAME_STATE = "state";

  /** date */
  public static final String WMSAP_FIELD_NAME_DATE = "date";

  /** transactions */
  public static final String WMSAP_FIELD_NAME_TRANSACTIONS = "transactions";

  /** transactionsCount */
  public static final String WMSAP_FIELD_NAME_TRANSACTIONS_CNT =
          "transactionsCount";

  /** auditLog */
  public static final String WMSAP_FIELD_NAME_AUDITLOG = "auditLog";

  /** startDate */
  public static final String WMSAP_FIELD_NAME_STARTDATE = "startDate";

  /** endDate */
  public static final String WMSAP_FIELD_NAME_ENDDATE = "endDate";

  /** partnerName */
  public static final String WMSAP_FIELD_NAME_PARTNERNAME = "partnerName";

  /** access */
  public static final String WMSAP_FIELD_NAME_ACCESS = "access";

  /** connectionAlias */
  public static final String WMSAP_FIELD_NAME_CONNECTIONALIAS = "connectionAlias";

  /** listenerAlias */
  public static final String WMSAP_FIELD_NAME_LISTENERALIAS = "listenerAlias";

  /** programId */
  public static final String WMSAP_FIELD_NAME_PROGRAMID = "programId";

  /** gatewayHost */
  public static final String WMSAP_FIELD_NAME_GATEWAYHOST = "gatewayHost";

  /** gatewayService */
  public static final String WMSAP_FIELD_NAME_GATEWAYSERVICE = "gatewayService";

  /** threadCount */
  public static final String WMSAP_FIELD_NAME_THREADCOUNT = "threadCount";

  /** unicode */
  public static final String WMSAP_FIELD_NAME_UNICODE = "unicode";

  /** externalSegName */
  public static final String WMSAP_FIELD_NAME_EXT_SEG_NAME = "externalSegName";

  // Constants for cluster support
  public static final String WMSAP_FIELD_NAME_CLUSTERLIST = "clusterList";
  
  /**
   * Cluster field name; lookups match it by exact, case-sensitive string, so renaming it breaks
   * any stored or exchanged data written under the old key.
   */
  public static final String WMSAP_FIELD_NAME_CLUSTERSTATE = "clusterState";
  
  /**
   * Cluster field key holding the store entry; compared as an exact string like the other cluster
   * keys.
   */
  public static final String WMSAP_FIELD_NAME_CLUSTERSTORE = "clusterStore";
  
  /**
   * Cluster field key for access data; changing its value invalidates pipelines that already use
   * "clusterAccess".
   */
  public static final String WMSAP_FIELD_NAME_CLUSTERACCESS = "clusterAccess";
  
  /**
   * Plain key "host" without prefix, unlike WMSAP_FIELD_NAME_GATEWAYHOST, so it can coincide with
   * other fields named "host" in the same document.
   */
  public static final String WMSAP_FIELD_NAME_HOST = "host";
  
  /**
   * Plain key "port", shared by value with any other field of that name in the same document.
   */
  public static final String WMSAP_FIELD_NAME_PORT = "port";
  
  /**
   * Cluster field key "load"; exact-match lookup.
   */
  public static final String WMSAP_FIELD_NAME_LOAD = "load";
  
  /**
   * Cluster field key "heartbeat"; exact-match lookup.
   */
  public static final String WMSAP_FIELD_NAME_HEARTBEAT = "heartbeat";

  /**
   * Value uses an underscore, "ip_addr", not the camel case of its neighbours; code that builds or
   * reads this key must use that exact spelling.
   */
  public static final String WMSAP_FIELD_NAME_IADDR = "ip_addr";

  /**
   * Field key for a user alias in cluster user data; exact-match lookup.
   */
  public static final String WMSAP_FIELD_NAME_USER_ALIAS = "userAlias";
  
  /**
   * Field key "userName"; distinct from WMSAP_FIELD_NAME_USER ("$user"), so the two are never
   * interchangeable as keys.
   */
  public static final String WMSAP_FIELD_NAME_USER_NAME = "userName";
  
  /**
   * Field key "userPassword"; distinct from WMSAP_FIELD_NAME_PASS ("$pass") and
   * WMSAP_FIELD_NAME_HTTPPASSWORD.
   */
  public static final String WMSAP_FIELD_NAME_USER_PASSWD = "userPassword";
  
  /**
   * Separate key "userPassword2", kept apart from "userPassword" so both values can sit in one
   * document at the same time.
   */
  public static final String WMSAP_FIELD_NAME_USER_PASSWD2 = "userPassword2";
  
  /**
   * Field key for the list of users; exact-match lookup.
   */
  public static final String WMSAP_FIELD_NAME_USER_LIST = "userList";
  
  /**
   * Field key "userCount"; a separate entry beside "userList", so nothing in these constants keeps
   * the two in step.
   */
  public static final String WMSAP_FIELD_NAME_USER_COUNT = "userCount";
  
  /**
   * Constant to identify services which don't should tranfer handling of TID
   * to the client by service SAP.confirmTID. 
   */
  public static final String NO_CONFIRM_SVC = "!#NoConfirmSvc#!";

  /**
   * Constant used to identify the local repository.
   */
  public static final String LOCAL_REPO_ALIAS = "\u3c00!#LocalRepoAlias#!";
  
  /**
   * Display name of the local repository.
   */
  public static final String LOCAL_REPO_DISPLAY = "(local)";
  
  /**
   * System ID of the local repository.
   */
  public static final String LOCAL_REPO_SYSTEMID = "(local)";

  /**
   * Constant used to differentiate between a connection administrative client
   * and runtime client. Syntax: destname"_#RepoDest#!"
   */
  public static final String DEST_REPO_TENDER = "_" + "#RepoDest#!";

}
