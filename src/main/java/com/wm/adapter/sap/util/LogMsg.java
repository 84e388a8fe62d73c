package com.wm.adapter.sap.util;

/**
 * Holds only integer message codes and facility identifiers. A log entry is identified by a
 * facility plus a code, and the codes restart at 1 in every facility, so a code is meaningless
 * without its facility.
 */
public interface LogMsg {

    /**
     * Resource bundle that the facility and code pairs below resolve against. Renaming or moving
     * it breaks every lookup that uses this constant.
     */
    public static final String WmSAP_ADAPTER_LOG_BUNDLE_NAME = "com.wm.adapter.sap.resources.WmSAPLogBundle";

    // Facility Description
    
    public static final int SAP_BASIC = 100; // Basic code like internal exceptions, not to be load 
    /**
     * Facility identifiers run consecutively from 100 upward. A new facility should take the next
     * free number and also be added to FacilityList.
     */
    public static final int SAP_ADMIN = 101; // Integration Server Management
    public static final int SAP_JCO = 102; // SAP Java Connector
    public static final int SAP_CONNECTION = 103; // Connection layer
    public static final int SAP_LISTENER = 104; // Listener layer    
    public static final int SAP_REPOSITORY = 105; // Repository layer
    public static final int SAP_RFC = 106; // RFC layer
    public static final int SAP_BAPI  = 107; // BAPI layer    
    public static final int SAP_IDOCS = 108; // The IDoc layer    
    public static final int SAP_XML = 109; // The XML packaging layer
    public static final int SAP_XTN = 110; // The TID/XTN layer    
    public static final int SAP_ROUTING = 111; // The routing layer    
    public static final int SAP_MONITORING = 112; // SAP Monitoring  
    public static final int SAP_SLD = 113; // SAP System Landscape Directory support
    public static final int SAP_TRANSPORTS = 114; // Transport layers like Email and FTP
    public static final int SAP_NOTIFICATION = 115; // Notification layer
    public static final int SAP_ADASERVICE = 116; // Alias Framework (to access old adapter messages in business system)
    public static final int SAP_METADATA = 117; // MetaData dependent operations
    public static final int SAP_CLUSTER = 118; // Cluster Cache
    
    
    
    /**
     * Lists every facility constant above in ascending order, one entry each. A facility declared
     * but left out of this array is missing from anything that iterates FacilityList.
     */
    public static final int [] FacilityList = {
        SAP_BASIC,
        SAP_ADMIN,
        SAP_JCO,
        SAP_CONNECTION,
        SAP_LISTENER,
        SAP_REPOSITORY,
        SAP_RFC,
        SAP_BAPI,
        SAP_IDOCS,
        SAP_XML,
        SAP_XTN,
        SAP_ROUTING,
        SAP_MONITORING,
        SAP_SLD,
        SAP_TRANSPORTS,
        SAP_NOTIFICATION,
        SAP_ADASERVICE,
        SAP_METADATA,
        SAP_CLUSTER        
    };

    /***
     * Basic Facility
     * 1 - 99
     ***/
    
    public static final int BASIC_ASSERTION = 1; // General assertion exceptions
    /**
     * Codes in this group are read together with SAP_BASIC. The same numbers are reused by every
     * other facility, so the value alone does not identify a message.
     */
    public static final int BASIC_MISSING_CLASS = 2;  // Class not found exceptions
    public static final int BASIC_CLONE_NOT_SUPPORTED = 3;  // Object implementation exceptions
    public static final int BASIC_INTERNAL_COMPATIBILITY = 4; // Compatibility exceptions

    
    
    
    /***
     * WmSAP/SAPAdmin Facility
     * 1 - 99
     ***/
     
    public static final int ADMIN_REMOVE_FLOWMAP = 1; // Sap.pub.processEventIDs had not been removed because of an exception
    /**
     * Admin codes run from 1 to 57 without gaps. A new admin message takes the next free number,
     * within the 1 to 99 range stated in the header above.
     */
    public static final int ADMIN_ERROR_UNREGISTER = 2; // Registration Agent shutdown error
    public static final int ADMIN_SAP_STARTUP_ERROR = 3; // General Startup error of the adapter 
    public static final int ADMIN_SERVERINFO_LOAD_ERROR  = 4; // Error on loading SAPAdapterResponse
    public static final int ADMIN_SERVERINFO_SAVE_ERROR = 5;   // Error on saving SAPAdapterResponse
    public static final int ADMIN_ERROR_ON_REGISTER_NSNAME = 6;    // Error on registering the side affected entities like folders
    public static final int ADMIN_ERROR_ON_REGISTER_ADAPTER = 7;   // Error on registering the Adapter
    public static final int ADMIN_ERROR_ON_BUILDING_CUSTOMIZED_MENU = 8;   // Error on building the customized server menu
    public static final int ADMIN_ERROR_ON_CREATING_EMPTY_CONNECTION = 9;   // Error on creating an empty connection
    public static final int ADMIN_ERROR_ON_CREATING_ROUTING_LISTENER = 10;   // Error on creating a routing listener
    public static final int ADMIN_ERROR_ON_REGISTER_EXITMANAGER = 11;   // Error on registering the exitmanager
    public static final int ADMIN_ERROR_ON_REGISTER_CONTENTHANDLER = 12;   // Error on registering the contenthandler
    public static final int ADMIN_ERROR_ON_REGISTER_TRANSACTIONSTORE = 13;   // Error on registering the transaction store
    public static final int ADMIN_STARTING_SAP = 14;   // Start message
    public static final int ADMIN_SAP_STARTED = 15;   // End startup message
    public static final int ADMIN_MAP_SIGNATURE_FAILURE = 16;   // Map signature failure
    public static final int ADMIN_ACLMAP_SAVEPROBLEMS = 17;   // Issues during saving the erroneous ACL map
    public static final int ADMIN_LOGGING_TO_CONSOLE = 18;   // Informs the user that logging to the console is enabled
    public static final int ADMIN_SAP_DEBUG_LEVEL = 19;   // Informs the user that some additional debug information will be logged
    public static final int ADMIN_SAP_PACKAGE_VERSION = 20;   // Tells the user which WmSAP version he has installed now
    public static final int ADMIN_OPENING_SAP_TRACE_FILE = 21;     // Trace information
    public static final int ADMIN_REGISTER_SAP_TRACE_COMPONENT = 22;  // Trace information
    public static final int ADMIN_NO_SEVERITY_FOUND = 23;  // RecordLogEntryNoProc in Webmethods.jar
    public static final int ADMIN_NO_VALID_SEARCH_PATTERN_PROVIDED = 24;  //  sapGetIDocSchemaString when using a FolderCriteria
    public static final int ADMIN_NATIVE_LIBRARY_LOADING = 25;  // Informs that a Sap.pub.jco method has been loaded
    public static final int ADMIN_JCO_VERSION = 26; // JCO version
    public static final int ADMIN_JCO_LIBINFO = 27; // JCO Library Info
    public static final int ADMIN_SAVED_XML_ROUTING_INFO_SERVICE = 28; // XML Routing Information saved
    public static final int ADMIN_TRANSACTION_SUCCESSFULLY_DELETED = 29;  // Service sapDeleteTransaction
    public static final int ADMIN_TRANSACTION_COULD_NOT_BE_DELETED = 30;  // Service sapDeleteTransaction
    public static final int ADMIN_TRANSACTION_SUCCESSFULLY_DELETED_ALL = 31;  // Service sapDeleteTransaction
    public static final int ADMIN_TRANSACTION_SUCCESSFULLY_DELETED_SEL = 32;  // Service sapDeleteTransaction
    public static final int ADMIN_NODE_CREATED = 33;    // When a connection is created
    public static final int ADMIN_NODE_UPDATED = 34; // When a connection is updated
    public static final int ADMIN_NODE_TYPE_UNEXPECTED = 35; // Node type was unexpected
    public static final int ADMIN_CANNOT_UPDATE_NODE = 36; // Node cannot be updated
    public static final int ADMIN_CANNOT_ENABLE_NODE = 37; // Node cannot be enabled
    public static final int ADMIN_LN_SUCCESSFULLY_GENERATED = 38;  // Success in creating a new logical Connection server
    public static final int ADMIN_LISTENER_SUCCESSFULLY_GENERATED = 39;  // Success in creating a new listener
    public static final int ADMIN_COUPLING_SUCCESSFULLY_CREATED = 40;  // Success in creating a new event coupling
    public static final int ADMIN_NODE_EXISTS = 41; // A node already exists
    public static final int ADMIN_CONNECTION_SUCCESSFULLY_GENERATED = 42; // Node generated
    public static final int ADMIN_TRANSACTIONMANAGER_NOT_INITIALIZED = 43; // Not initalized
    public static final int ADMIN_IDOCLIB_VERSION = 44; // IDoc Library Info
    public static final int ADMIN_USERSTORE_LOAD_ERROR = 45; // Error on loading user store entries
    public static final int ADMIN_USERSTORE_SAVE_ERROR = 46; // Error on saving user store entries
    public static final int ADMIN_USERSTORE_SUCCESSFULLY_DELETED = 47;  // Successfully deleted user store entry
    public static final int ADMIN_USERSTORE_COULD_NOT_BE_DELETED = 48;  // User store entry could not be deleted   
    public static final int ADMIN_USERSTORE_INVALID_USER_ALIAS = 49;  // An invalid user alias was provided
    public static final int ADMIN_USERSTORE_INVALID_USER_NAME = 50;  // An invalid user was provided
    public static final int ADMIN_USERSTORE_INVALID_USER_PASSWORD = 51;  // An invalid user password was provided
    public static final int ADMIN_USERSTORE_ALIAS_ALREADY_EXISTS = 52;  // User alias already exists
    public static final int ADMIN_USERSTORE_ALIAS_DOES_NOT_EXIST = 53;  // User alias does not exist
    public static final int ADMIN_USERSTORE_UNEQUAL_PASSWORDS = 54;  // Password and password confirmation are unequal
    public static final int ADMIN_USERSTORE_NEW_USER_ADDED = 55;  // New user added
    public static final int ADMIN_USERSTORE_USER_UPDATED = 56;  // User updated
    public static final int ADMIN_USERSTORE_ALIAS_SELECTS_USER = 57;  // User store alias selects valid user



    

    /***
     * WmSAP/JCODebug Facility
     * 1 - 99
     ***/


    public static final int JCO_MESSAGE = 1;   // A message to be displayed in the JCoDebugWindow
    
    
    /***
     * SAPConnection
     * 1 - 99
     ***/
     
    public static final int CONNECTION_SAPSYSTEM_NOT_FOUND = 1;   // Error when the SAPSystem for a node could not be retrieved
    /**
     * Connection codes are read together with SAP_CONNECTION. IS_SESSION_DOES_NOT_EXIST and
     * IS_SESSION_TIMEOUT belong to this facility despite their prefix.
     */
    public static final int CONNECTION_CREATE_SAP_SYSTEM = 2;     // Informational: A new SAPSystem is created 
    public static final int CONNECTION_UPDATE_SAP_SYSTEM = 3; // Informational: A SAPSystem is updated
    public static final int CONNECTION_MISSING_CERTIFICATE = 4; // Certificate is missing
    public static final int CONNECTION_SNC_PREPARE = 5;
    public static final int CONNECTION_LOGON_SNC_SUCCESS = 6;
    public static final int CONNECTION_LOGON_SNC_FAILURE = 7; 
    public static final int CONNECTION_LOGON_SUCCESS = 8;   
    public static final int CONNECTION_LOGON_FAILURE = 9;   
    public static final int CONNECTION_LOGON_TERMINATED = 10;   
    public static final int CONNECTION_CREATE = 11;   
    public static final int CONNECTION_INITIALIZE = 12;   
    public static final int CONNECTION_RESET = 13;   //SAPConnection.reset(): Method entry and exit
    public static final int CONNECTION_DESTROY = 14;
    public static final int CONNECTION_RFC_SYSTEM_INFO = 15;  
    public static final int CONNECTION_RT_ATTRIBUTES_ERROR = 16;    
    public static final int CONNECTION_ALREADY_LOCKED = 17;   
    public static final int CONNECTION_LOCKED = 18;  
    public static final int CONNECTION_RELEASED = 19;  
    public static final int CONNECTION_FAILURE  = 20;  
    public static final int CONNECTION_RETRIEVED = 21;  
    public static final int CONNECTION_SWEEPER_RELEASE = 22;  
    public static final int IS_SESSION_DOES_NOT_EXIST = 23;
    public static final int IS_SESSION_TIMEOUT = 24;
    public static final int CONNECTION_REPO_DEST_UNAVAILABLE = 25; // Informational, connection to a repo destination not possible




    /***
     * SAPListener
     * 1 - 99
     ***/


    public static final int LISTENER_START = 1;   // LyfeCycleIndicator: LYFECYCLE
    /**
     * Listener codes are read together with SAP_LISTENER. They overlap numerically with the codes
     * of every other facility.
     */
    public static final int LISTENER_STARTED = 2;   // LyfeCycleIndicator: LYFECYCLE
    public static final int LISTENER_THREAD_STARTED = 3; 
    public static final int LISTENER_ACCEPTING = 4;    // DEBUG 
    public static final int LISTENER_ERROR = 5;    // THROW EXCEPTION
    public static final int LISTENER_SHUTDOWN = 6;
    public static final int LISTENER_SHUTDOWN_FAILURE = 7;
    public static final int LISTENER_STOPPED = 8;
    public static final int LISTENER_CHECKSTATUS = 9;
    public static final int LISTENER_DEFAULT_USER = 10;
    public static final int LISTENER_STATE_CHANGED = 11;
    public static final int LISTENER_RESTART = 12;
    public static final int LISTENER_RESTART_FAILED = 13; 
    public static final int LISTENER_NO_SNC_LIB = 14;
    public static final int LISTENER_AUTH_SVC_ERROR = 15;
    public static final int LISTENER_AUTH_CHECK = 16; 
    public static final int LISTENER_AUTH_KEY = 17;
    public static final int LISTENER_AUTH_GRANTED = 18;
    public static final int LISTENER_AUTH_DENIED = 19;
    public static final int LISTENER_AUTH_SVC_EXEC = 20;
    public static final int LISTENER_AUTH_SVC_DOES_NOT_EXIST = 21;
    public static final int LISTENER_DIRECT_CONFIRM_INVOKE = 22; 
    public static final int LISTENER_DIRECT_INVOKE = 23; 
    public static final int LISTENER_MAPPED_IS_USER = 24;
    public static final int LISTENER_USES_ROUTER_STRING = 25;



    /***
     * SAPRepository
     * 1 - 99
     ***/


    public static final int REP_GETFUNINT = 1;    // DEBUG
    /**
     * Repository codes are read together with SAP_REPOSITORY. The GET and GOT names pair a request
     * with its completion.
     */
    public static final int REP_GETSTRUCTDEF = 2;  
    public static final int REP_GETFUNTEMPL = 3;
    public static final int REP_GOTFUNTEMPL = 4;
    public static final int REP_GOTFUNINT = 5;
    public static final int REP_GOTSTRUCTDEF = 6;
    public static final int REP_GETIDOC = 7;
    public static final int REP_GOTIDOC = 8;
    public static final int REP_IDOC_NOT_FOUND = 9;
    public static final int REP_GETIDOCSEGMENT = 10;
    public static final int REP_GOTIDOCSEGMENT = 11;
    public static final int REP_IDOCSEGMENT_NOT_FOUND = 12;
    public static final int REP_POOL_CHANGED = 13;
    public static final int REP_POOL_CONNECTION_STATE_INFO = 14;
    public static final int REP_COULD_NOT_CONNECT = 15;
    /***
     * SAPRFC
     * 1 - 99
     ***/


    public static final int FUNCTION_INVOKE = 1; 
    /**
     * Codes with the FUNCTION prefix belong to the SAP_RFC facility, not to a facility named
     * FUNCTION.
     */
    public static final int FUNCTION_TRANSACTIONAL_INVOKE = 2;
    public static final int FUNCTION_SBCHEADER_ENTRY = 3;
    public static final int FUNCTION_SERVER_INVOKE_ERROR = 4;
    public static final int FUNCTION_INVOKE_PREF_NO_OF_CALLS = 5;
    public static final int FUNCTION_INVOKE_PREF_BYTES_SENT = 6;
    public static final int FUNCTION_INVOKE_PREF_BYTES_RECEIVED = 7;
    public static final int FUNCTION_INVOKE_PERF_MARSHALLING = 8;
    public static final int FUNCTION_INVOKE_PERF_UNMARSHALLING = 9;
    public static final int FUNCTION_INVOKE_PERF_PREPARING = 10; 
    public static final int FUNCTION_INVOKE_PERF_RFC_CALLS = 11; 
    public static final int FUNCTION_INVOKE_PERF_SERVICE_CALLS = 12; 
    public static final int FUNCTION_INVOKE_PERF_FUNCTION_CALLS = 13;
    public static final int FUNCTION_INBOUND_INVOKE = 14;
    public static final int FUNCTION_ERROR_ON_RECEIVING_OPTIONAL_FLAG = 15;    
    public static final int FUNCTION_INVOKE_THROUGHPUT_ALIAS = 16; 

    /***
     * SAPBAPI
     * 1 - 99
     ***/


    public static final int BAPI_RETRIEVAL_VB1 = 1; 
    /**
     * This group uses two prefixes, BAPI and BO, both read together with SAP_BAPI. Numbering
     * continues across both prefixes, so neither restarts at 1.
     */
    public static final int BAPI_SYSTEM_NOT_PATCHED_VB1 = 2;     
    public static final int BO_CREATING_INSTANCE_FROM_VALUE = 3;
    public static final int BO_LS_NO_VALUE_PROVIDED = 4;
    public static final int BO_LS_SYSTEMID_MISSMATCH = 5;
    public static final int BO_LS_CLIENT_MISSMATCH = 6;
    public static final int BO_LS_UNEXPECTED_VALUE = 7;


    /***
     * SAPIDoc
     * 1 - 99
     ***/


    public static final int IDOC_SEGMENT_COUNT = 1;    
    /**
     * IDoc codes are read together with SAP_IDOCS. They run from 1 to 18 without gaps.
     */
    public static final int IDOC_SEGMENT_1_DATA = 2; 
    public static final int IDOC_INSERTED_SEGMENT = 3;    
    public static final int IDOC_INBOUND_FUNCTION = 4;
    public static final int IDOC_TIME_CONVERSION_WARNING = 5;
    public static final int IDOC_DATE_CONVERSION_WARNING = 6;  
    public static final int IDOC_METADATA_LOOKUP = 7;   
    public static final int IDOC_MISSING_JCO_DOCUMENT = 8;
    public static final int IDOC_MISSING_JCO_DOCUMENTLIST = 9;
    public static final int IDOC_MISSING_JCO_SEGMENT = 10;
    public static final int IDOC_SEGMENT_NO_METADATA = 11;
    public static final int IDOC_EMPTY_DOCUMENTLIST = 12;
    public static final int IDOC_SENDING_TO_SAP_SYSTEM = 13;
    public static final int IDOC_RECEIVING_FROM_SAP_SYSTEM = 14; 
    public static final int IDOC_SEGMENT_NUMBER = 15;   
    public static final int IDOC_STRUCT_NOT_FOUND = 16;
    public static final int IDOC_SEGMENT_IS_NULL = 17;
    public static final int IDOC_RECEIVING_FROM_SAP_SYSTEM_QUEUED = 18; 
    /***
     * SAPXML
     * 1 - 99
     ***/


    public static final int XML_RFC_EXCEPTION = 1;   
    /**
     * XML codes are read together with SAP_XML.
     */
    public static final int XML_BXML_EXCEPTION = 2;    
    public static final int XML_IDOC_EXCEPTION = 3;
    public static final int XML_TRANSFORM_IDOC = 4;
    public static final int XML_INVOKE_PERFORM = 5;



    /***
     * SAPXTN
     * 1 - 99
     ***/


    public static final int XTN_STATE_CHANGED = 1;    
    /**
     * Transaction codes are read together with SAP_XTN. Several entries note a %s message
     * template, so the matching bundle text expects that many arguments.
     */
    public static final int XTN_CREATE = 2;    
    public static final int XTN_COMMIT = 3;
    public static final int XTN_ROLLBACK = 4;
    public static final int XTN_CONFIRM = 5;
    public static final int XTN_ERROR = 6;
    public static final int XTN_TRFC_CONFIRM_OUTBOUND = 7;
    public static final int XTN_TRFC_EXECUTE_OUTBOUND = 8;
    public static final int XTN_TRFC_EXECUTE_INBOUND = 9;

    /**
     * Numbering continues unbroken after the blank line. The gap in the source does not start a
     * new range.
     */
    public static final int XTN_TRFC_EXECUTE_INBOUND_FAILED = 10;
    public static final int XTN_TRANSACTION_MGR_START = 11;
    public static final int XTN_TRANSACTION_MGR_STOP = 12;
    public static final int XTN_TRANSACTION_MGR_NULL_TRANSACTION = 13;
    public static final int XTN_TRANSACTION_MGR_NULL_PIPELINE = 14;
    public static final int XTN_TRANSACTION_MGR_ADD = 15;
    public static final int XTN_TRANSACTION_MGR_LIST = 16;
    public static final int XTN_TRANSACTION_MGR_UPDATE = 17;
    public static final int XTN_TRANSACTION_MGR_LOG = 18;
    public static final int XTN_TRANSACTION_MGR_GET_LOG = 19;
    public static final int XTN_TRANSACTION_MGR_ERROR = 20;
    public static final int XTN_TRANSACTION_MGR_DELETE_ALL = 21;
    public static final int XTN_MESSAGE_BODY_PERSISTED = 22; //TIDStore: Message Body of %s has been persisted
    public static final int XTN_ERROR_ON_PERSISTING_MESSAGE_BODY = 23; // TIDStore: Error on persisting TID body to file %s
    public static final int XTN_ERROR_ON_RETREIVING_MESSAGE_BODY = 24; // TIDStore: Error on retrieving the IData object for TID %s
    public static final int XTN_TSTORE_UPDATE = 25;
    public static final int XTN_TSTORE_RESTORE = 26;
    public static final int XTN_XSTORE_INIT = 27;
    public static final int XTN_XSTORE_ADD_TID_NULL = 28;
    public static final int XTN_XSTORE_UPDATE_NULL = 29;
    public static final int XTN_XSTORE_UPDATE_XTN_STORE_NULL = 30;
    public static final int XTN_XSTORE_UPDATE_TID_NULL = 31;
    public static final int XTN_XSTORE_GENERAL_ERROR = 32;
    public static final int XTN_CREATE_TID = 33; //Created transaction object for TID %s
    public static final int XTN_TRANSACTION_WAS_ALREADY_USED = 34; // Transaction object for TID %s has been created before, will be reused
    public static final int XTN_UNKNOWN_STATE_ACTION_COMBINATION = 35; // Unknown combination of State %s and action %s for TID %s 
    public static final int XTN_CONFIRM_EVENT_OMITTED = 36; // Confirmation event omitted for outbound transaction %s
    public static final int XTN_NO_TRANSACTION_OBJECT_FOR_TID = 37; // No existing transaction object for TID %s, transaction will not be registered
    public static final int XTN_NO_TRANSACTION_OBJECT_FOR_PARTNER = 38; // No existing transaction object for TID %s, transaction exists for partner TID %s
    public static final int XTN_CONFIRM_ON_UNKNOWN_TRANSACTION = 39; // Confirm TID on unknown transaction (see TIDSTORE log). The Sweeper thread will handle this, TID is %s
    public static final int XTN_COULD_NOT_DELETE_FILE = 40; //Could not delete transaction file %s from store directory %s
    public static final int XTN_INVALID_FILE_DELETED = 41; // Deleted invalid transaction file %s from store directory %s    
    public static final int XTN_INVALID_REG_EXP = 42;
    public static final int XTN_EXTERNAL_TXSTORE_DIR = 43; //External transaction store directory
    public static final int XTN_ERROR_ON_EXTERNAL_TXSTORE_DIR = 44; //Error setting external transaction store directory
    public static final int XTN_ERROR_ON_CTS_CLIENT_CALL = 45; //Error querying the central transaction server
    public static final int XTN_COULD_NOT_BE_CREATED = 46; //Transaction %s could not be retrieved from central transaction server, has probably expired. 
    public static final int XTN_MULTIPLE_INITIATION = 47; // transaction already setup, happens when calling multiple confirms

    
    /***
     * SAPMonitoring
     * 1 - 99
     ***/


    public static final int MON_SAVE_CONFIG = 1;
    /**
     * Monitoring codes are read together with SAP_MONITORING. They run from 1 to 34.
     */
    public static final int MON_SAVE_INFO = 2;
    public static final int MON_SELECTED = 3;
    public static final int MON_START_MON = 4;
    public static final int MON_SET_FLAG = 5;
    public static final int MON_ADD_MON_PROP = 6;
    public static final int MON_STOP_MON = 7;
    public static final int MON_CANCEL_FLAG = 8;
    public static final int MON_CANCEL_MON_PROP = 9;
    public static final int MON_GENERATE_TREE = 10;
    public static final int MON_INIT = 11;
    public static final int MON_CREATE = 12;
    public static final int MON_UPDATE = 13;
    public static final int MON_DELETE = 14;
    public static final int MON_DISABLED = 15;
    public static final int MON_REPORT_SYS_PARAM = 16;
    public static final int MON_READ_MON_PROP = 17;
    public static final int MON_DISPLAY_DEFAULT = 18;
    public static final int MON_REPORT_STATUS = 19;
    public static final int MON_MESSAGE = 20;
    public static final int MON_REPORT_PERF_VALUE = 21;
    public static final int MON_VALUE = 22;
    public static final int MON_GENERAL_PURPOSE = 23;
    public static final int MON_EVENT_LISTENER = 24;
    public static final int MON_START = 25;
    public static final int MON_SYSTAT_READ_TIDS = 26;
    public static final int MON_SYSTAT_PROCESS_TID = 27;
    public static final int MON_SYSTAT_SET_STATUS = 28;
    public static final int MON_SYSTAT_CREATE = 29;
    public static final int MON_SYSTAT_SEND = 30;
    public static final int MON_INSTALL_SAPCCMSR_SUCCESS = 31;
    public static final int MON_INSTALL_SAPCCMSR_ERROR = 32;
    public static final int MON_ERROR = 33; // When sending RFC trace files to SAP and similar
    public static final int MON_RFC_TRACE_DIR_INVALID = 34; // Invalid directory set as rfc Trace possible because of a non mapped drive


    /***
     * SAPSLD
     * 1 - 99
     ***/


    public static final int SLD_ERROR = 1;
    /**
     * SLD codes are read together with SAP_SLD.
     */
    public static final int SLD_ERROR_ON_READING_SLD_DATA = 2;
    public static final int SLD_ERROR_ON_WRITING_SLD_DATA = 3;
    public static final int SLD_SAPSYSTEMS_LOADED = 4;
    public static final int SLD_SAPSYSTEMS_POLLED = 5;
    public static final int SLD_SAPSYSTEMS_PUSHED = 6;
    public static final int SLD_NODE_MOVED = 7;
    public static final int SLD_NODE_MISSING = 8;
    public static final int SLD_NODE_MANIPULATED = 9;
    public static final int SLD_ROUTINGRULES_LOADED = 10;
    public static final int SLD_NUMBER_OF_ITEMS_UPDATED = 11;
    public static final int SLD_REGISTRATION_ERROR = 12;
    
    /***
     * SAPTransports
     * 1 - 99
     ***/


    public static final int TRANSPORT_ERROR = 1;
    /**
     * Transport codes are read together with SAP_TRANSPORTS.
     */
    public static final int TRANSPORT_INBOUND_MESSAGE_TO_GATEWAY = 2;
    public static final int TRANSPORT_INBOUND_DIRECT_OUTBOUND_INVOKE = 3;
    public static final int TRANSPORT_INBOUND_DIRECT_CONFIRM_INVOKE = 4;
    public static final int TRANSPORT_XML_OUTBOUND_REQUEST = 5; 
    public static final int TRANSPORT_XML_OUTBOUND_RESPONSE = 6;
    public static final int TRANSPORT_XML_OUTBOUND_HTTP_RETURN = 7;
    public static final int TRANSPORT_IS_OUTBOUND_LOCAL_INVOKE = 8;
    public static final int TRANSPORT_IS_OUTBOUND_REMOTE_INVOKE = 9;
    public static final int TRANSPORT_EMAIL_SUCCEEDED = 10;
    public static final int TRANSPORT_FTP_SUCCEEDED = 11;

    


    /***
     * SAPNotification
     * 1 - 99
     ***/


    public static final int NOTIFICATION_SERVICE_EXECUTION = 1;
    /**
     * Notification codes are read together with SAP_NOTIFICATION.
     */
    public static final int NOTIFICATION_PUBLISH_DOCUMENT = 2;
    public static final int NOTIFICATION_ROUTING_INFO = 3;
    public static final int NOTIFICATION_FORWARD_CONFIRM_EVENT_DISABLED = 4;
    public static final int NOTIFICATION_ALE_INFO = 5;
    public static final int NOTIFICATION_FUNCTION_INFO = 6;
    public static final int NOTIFICATION_CANNOT_SEND_SYSTAT = 7;
    public static final int NOTIFICATION_RFC_PROCESS_ERROR = 8;
    public static final int NOTIFICATION_LISTENER_NOT_IDENTIFIED = 9;
    public static final int NOTIFICATION_NODE_NAME = 10;
    public static final int NOTIFICATION_MONITOR_FOR_OPTIMIZE = 11;
    public static final int NOTIFICATION_EVENT_INFO = 12;
    public static final int NOTIFICATION_SERVICE_EXECUTION_STARTED = 13;
    public static final int NOTIFICATION_MISSING = 14;
    public static final int NOTIFICATION_INTERNAL_ERROR = 15;
    public static final int NOTIFICATION_ROUTING_PIPE_INTERNAL_ERROR = 16;
    public static final int NOTIFICATION_NODE_INTERNAL_ERROR = 17;


    /***
     * SAPADASERVICE
     * 1 - 99
     ***/


    public static final int ADASERVICE_TID_CREATED = 1;
    /**
     * Codes in this group are read together with SAP_ADASERVICE.
     */
    public static final int ADASERVICE_TID_CONFIRMED = 2;
    public static final int ADASERVICE_RFC_EXECUTED = 3;
    public static final int ADASERVICE_TRFC_EXECUTED = 4;
    public static final int ADASERVICE_ALE_EXECUTED = 5;
    public static final int ADASERVICE_BAPI_EXECUTED = 6;
    public static final int ADASERVICE_COPY_FIELD_VALUE = 7;

    /***
     * META DATA HANDLING
     * 1 - 99
     ***/
    
    public static final int MD_MISSING_FIELD = 1;
    
    /***
     * CLUSTER CACHE HANDLING
     * 1 - 99
     ***/
     
    public static final int CS_NOT_CONFIGURED = 1;
    /**
     * Codes with the CS prefix belong to the SAP_CLUSTER facility.
     */
    public static final int CS_CONNECTED_TO_REMOTE_CS = 2;
    public static final int CS_HOSTING_CS = 3;
    public static final int CS_NO_TX_CACHE = 4;
    public static final int CS_REMOTE_CS_FAILED = 5;
    public static final int CS_REMOTE_CS_FAILED_FALLBACK = 6;
    public static final int CS_PREMATURE_SHUTDOWN = 7;
    public static final int CS_CHECK_POSTPONED = 8;
    public static final int CS_USING_EXTERNAL_DIR = 9;
    public static final int CS_USING_EXTERNAL_DIR_FAILURE = 10;

    
    /***
     * UserStore handling
     * 1 - 99
     ***/    
    
    public static final int US_NOT_CONFIGURED = 1;
}
