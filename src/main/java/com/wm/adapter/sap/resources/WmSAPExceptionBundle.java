/*
 * Maps the SAP adapter's numeric error codes to English message templates, served through the
 * standard ListResourceBundle lookup. Each message belongs to one of nineteen facility numbers
 * (100 to 118) and has a code offset from the base value in resCnt. Its lookup key is the string
 * facility, dot, code, so FAC_SAP_BASIC with BASIC_NO_SAP_SYSTEM_FOR_GIVEN_ALIAS becomes
 * "100.9001". A caller therefore needs both numbers to build a key. getContents hands the static
 * contents table to ListResourceBundle, which resolves a key to a template whose {n} placeholders
 * take the error's arguments. Static fields initialize in textual order, so resCnt must come
 * before the codes and the codes before contents.
 */
package com.wm.adapter.sap.resources;

import java.util.ListResourceBundle;

/**
 * This constants class provides convenient access to resource bundle for
 * localized exception texts. <BR>
 * <BR>
 * OSS Notes from SAP can be accessed over the internet under:
 * http://service.sap.com/notes
 *  */
public class WmSAPExceptionBundle extends ListResourceBundle {

	// Error facilities
	public static final int FAC_SAP_BASIC = 100;
	/**
	 * The facility numbers are plain literals and so compile-time constants. Each becomes the text
	 * before the dot in a key. Because the facility is concatenated with the string "." first, no
	 * integer addition happens: FAC_SAP_ADMIN with ADMIN_ERROR gives "101.9051", not 9152.
	 */
	public static final int FAC_SAP_ADMIN = 101;
	/**
	 * Used only with JCO_EXCEPTION, whose key is "102.9000". The JCo facility has no block of
	 * offsets of its own; it shares the bare base value.
	 */
	public static final int FAC_SAP_JCO = 102;
	public static final int FAC_SAP_CONNECTION = 103;
	public static final int FAC_SAP_LISTENER = 104;
	public static final int FAC_SAP_REPOSITORY = 105;
	public static final int FAC_SAP_RFC = 106;
	public static final int FAC_SAP_BAPI = 107;
	public static final int FAC_SAP_IDOCS = 108;
	/**
	 * Used only with XML_MISSING_INPUT_PARAMETER (offset 511). Its key is "109.9511".
	 */
	public static final int FAC_SAP_XML = 109;
	public static final int FAC_SAP_XTN = 110;
	public static final int FAC_SAP_ROUTING = 111;
	public static final int FAC_SAP_MONITORING = 112;
	public static final int FAC_SAP_SLD = 113;
	public static final int FAC_SAP_TRANSPORTS = 114;
	public static final int FAC_SAP_NOTIFICATION = 115;
	public static final int FAC_SAP_ADASERVICE = 116;
	public static final int FAC_SAP_METADATA = 117;
	/**
	 * The last facility number. Its codes are named REMOTE_STORE_ and ADAPTER_ rather than after
	 * the facility, but every one of their rows in contents is keyed with this facility.
	 */
	public static final int FAC_SAP_CLUSTER = 118;

	/**
	 * Prepended to most templates, so their text begins with this label. The generic wrappers
	 * JCO_EXCEPTION, BASIC_ABAP_EXCEPTION, ADMIN_ERROR, REP_WRONG_CHILD_TYPE, RFC_EXCEPTION,
	 * BAPI_EXCEPTION, BAPI_ERROR, ADASERVICE_EXCEPTION and NOTIFICATION_EXCEPTION are built
	 * without it. Being a final String with a literal value, it is a constant variable, so each
	 * PREFIX + literal template is folded at compile time.
	 */
	private final static String PREFIX = "WmSAP Adapter: ";
	/**
	 * Base of every message code. Because it is not final, the codes derived from it are not
	 * compile-time constants. They are computed during class initialization, not inlined into
	 * other classes, and they cannot serve as switch case labels. Each code reads this field when
	 * its own initializer runs, so it must stay declared above them. Changing the base to 10000
	 * would make BASIC_NO_SAP_SYSTEM_FOR_GIVEN_ALIAS 10001 and its key "100.10001". Assigning the
	 * field later does not alter codes that are already set.
	 */
	private static int resCnt = 9000;

	// general SAP exception
	public final static int JCO_EXCEPTION = resCnt;

	// FAC_SAP_BASIC
	public final static int BASIC_NO_SAP_SYSTEM_FOR_GIVEN_ALIAS = resCnt + 1;
	/**
	 * The BASIC block uses offsets 1 to 13, giving codes 9001 to 9013 (offset 0 is JCO_EXCEPTION).
	 * The next free offset is 14, and the block can grow up to offset 50 before it reaches ADMIN's
	 * first code at 51.
	 */
	public final static int BASIC_NO_SAP_SYSTEM_ALIAS_GIVEN = resCnt + 2;
	public final static int BASIC_NO_SAP_LISTENER_FOR_GIVEN_ALIAS = resCnt + 3;
	public final static int BASIC_NO_SAP_LISTENER_ALIAS_GIVEN = resCnt + 4;
	/**
	 * The template takes one argument, {0}, describing the object that could not be created.
	 */
	public final static int BASIC_OBJ_CREATION_ERROR = resCnt + 5;
	/**
	 * Whatever the name says, the template reports an unsupported type for a field: {0} is the
	 * type and {1} the field name. Both are shown in double quotes.
	 */
	public final static int BASIC_ILLEGAL_ARGUMENT_EXCEPTION = resCnt + 6;
	/**
	 * Takes three arguments: {0} the value, {1} its current type and {2} the target type. For
	 * example ("abc", String, Integer) reads as "Value "abc" of type String cannot be converted to
	 * a valid value of type Integer."
	 */
	public final static int BASIC_NUMBER_FORMAT_EXCEPTION = resCnt + 7;
	public final static int BASIC_WRONG_RESOURCE_DOMAIN_PROVIDER_TYPE = resCnt + 8;
	/**
	 * {0} is the service name and {1} the cause text.
	 */
	public final static int BASIC_SERVICE_INVOCATION_ERROR = resCnt + 9;
	public final static int BASIC_NULL_REFERENCE = resCnt + 10;
	/**
	 * One of the generic wrappers. Its template is "ABAP error: {0}" with no PREFIX, so the passed
	 * text appears without the adapter label.
	 */
	public final static int BASIC_ABAP_EXCEPTION = resCnt + 11;
	/**
	 * {0} is the system id and {1} the client. The template joins them with a hyphen inside
	 * quotes, e.g. "ABC-100".
	 */
	public final static int BASIC_NO_SAP_SYSTEM_FOR_GIVEN_SYSTEMID_CLIENT = resCnt + 12;
	/**
	 * The last BASIC code, at offset 13.
	 */
	public final static int BASIC_RT_ATTRIBUTES_ERROR = resCnt + 13;

	// FAC_SAP_ADMIN
	public final static int ADMIN_ERROR = resCnt + 51;
	/**
	 * The ADMIN block runs from offset 51 to 60 (codes 9051 to 9060). Its first code, ADMIN_ERROR
	 * at 51, is a generic wrapper without PREFIX.
	 */
	public final static int ADMIN_NON_EXISTING_NODE = resCnt + 52;
	public final static int ADMIN_DOCUMENTTYPE_ALREADY_EXISTS = resCnt + 53;
	public final static int ADMIN_ERROR_ON_REGISTER_RESOURCE_DOMAIN = resCnt + 54;
	public final static int ADMIN_ERROR_ON_RECEIVING_SERVICE_OBJECT = resCnt + 55;
	/**
	 * The template "Missing required parameter" repeats under several facilities (ADMIN, CON, RFC,
	 * BAPI, IDOCS, XTN, ROUTING, MONITORING, TRANSPORTS). Each has its own code and key, so the
	 * right one must be paired with its own facility.
	 */
	public final static int ADMIN_MISSING_REQUIRED_PARAMETER = resCnt + 56;
	public final static int ADMIN_FUNCTION_NOT_CACHED = resCnt + 57;
	public final static int ADMIN_STRUCTURE_NOT_CACHED = resCnt + 58;
	/**
	 * The template speaks of deregistering a service that was never registered; {0} is the service
	 * name.
	 */
	public final static int ADMIN_UNKNOWN_USER_EXIT_SERVICE = resCnt + 59;
	/**
	 * Takes {0}, the node name, and {1}, the cause. It is the last ADMIN code at offset 60,
	 * leaving offsets 61 to 100 free.
	 */
	public final static int ADMIN_ERROR_ON_SETTING_NODE = resCnt + 60;

	// FAC_SAP_CONNECTION
	public final static int CON_ERROR_ON_INITIALIZING_CONNECTION = resCnt + 101;
	/**
	 * The CON block runs from offset 101 to 117 (codes 9101 to 9117); offset 101 is unnumbered
	 * above. The row for CON_ERROR_ON_INITIALIZING_CONNECTION takes {0}, the alias, and {1}, the
	 * node already using it.
	 */
	public final static int CON_ERROR_ON_RETRIEVING_CONNECTION_DATA_NODE = resCnt + 102;
	public final static int CON_ERROR_ON_CREATING_ADAPTER_CONNECTION = resCnt + 103;
	public final static int CON_ERROR_ON_UPDATING_ADAPTER_CONNECTION = resCnt + 104;
	public final static int CON_ERROR_ON_CHANGING_CONNECTION_STATE = resCnt + 105;
	/**
	 * Takes no arguments; any passed to it are not shown in the text.
	 */
	public final static int CON_CONNECTION_IS_NULL = resCnt + 106;
	public final static int CON_ERROR_ON_DELETING_CONNECTION = resCnt + 107;
	public final static int CON_ERROR_ON_ENCODING_CERTIFICATE = resCnt + 108;
	public final static int CON_ERROR_ON_RESOURCE_DOMAIN_LOOKUP = resCnt + 109;
	/**
	 * Takes no arguments. The template tells the user that locking or releasing needs a session
	 * id.
	 */
	public final static int CON_NO_SESSION_GIVEN = resCnt + 110;
	public final static int CON_MISSING_CERT = resCnt + 111;
	/**
	 * Takes three arguments: {0} is shown in quotes before the parentheses, and {1} and {2} inside
	 * them. The template is built from two literals, and the second begins with a space, so the
	 * text has two spaces before "for".
	 */
	public final static int CON_INVALID_LOGIN = resCnt + 112;
	public final static int CON_MISSING_REQUIRED_PARAMETER = resCnt + 113;
	/**
	 * {0} is the SAP system. The template names lockSession() as the call made concurrently from
	 * several threads.
	 */
	public final static int CON_ALREADY_LOCKED = resCnt + 114;
	public final static int CON_NO_RFC_REPO = resCnt + 115;
	/**
	 * Used when an alias collides with one kept for internal use; {0} is the alias.
	 */
	public final static int CON_ERROR_RESERVED_ALIAS = resCnt + 116;
	/**
	 * {0} is the service and {1} the detail, both quoted. This is the last CON code, at offset
	 * 117.
	 */
	public final static int CON_GENERAL_CLIENT_ERROR = resCnt + 117;

	// FAC_SAP_LISTENER
	public final static int LISTENER_ERROR_ON_INITIALIZING_LISTENER = resCnt + 151;
	/**
	 * The LISTENER block runs from offset 151 to 155 (codes 9151 to 9155). This code's template
	 * takes no arguments.
	 */
	public final static int LISTENER_THREAD_IS_NON_LISTENER_THREAD = resCnt + 152;
	public final static int LISTENER_NO_FUNCTION_TEMPLATE = resCnt + 153;
	public final static int LISTENER_NO_LISTENER_DEFINED_FOR_PROVIDED_ID = resCnt + 154;
	/**
	 * {0} is the repository alias for which no connection is defined.
	 */
	public final static int LISTENER_REPO_ALIAS_UNDEFINED = resCnt + 155;

	// FAC_SAP_REPOSITORY
	public final static int REP_NULL_DDIC_STRUCTURE = resCnt + 201;
	/**
	 * The REPOSITORY block runs from offset 201 to 215. This code's template takes no arguments
	 * and concerns a missing ABAP dictionary reference.
	 */
	public final static int REP_CANNOT_RECEIVE_STRUCTURE = resCnt + 202;
	public final static int REP_CANNOT_RECEIVE_STRUCTURE_FIELD = resCnt + 203;
	/**
	 * Like the other *_NON_EXISTING codes, it takes {0}, the object name, and {1}, the system id.
	 */
	public final static int REP_BO_NON_EXISTING = resCnt + 204;
	public final static int REP_FUNCTION_NON_EXISTING = resCnt + 205;
	public final static int REP_STRUCTURE_NON_EXISTING = resCnt + 206;
	public final static int REP_IDOC_NON_EXISTING = resCnt + 207;
	/**
	 * Built without PREFIX; its template is "Wrong child type error: {0}".
	 */
	public final static int REP_WRONG_CHILD_TYPE = resCnt + 208;
	public final static int REP_FUNCTION_NAME_IS_REQUIRED = resCnt + 209;
	public final static int REP_STRUCTURE_NAME_IS_REQUIRED = resCnt + 210;
	/**
	 * {0} is the IDoc repository name that is invalid or not yet initialized.
	 */
	public final static int REP_IDOC_REPOSITORY_IS_INVALID = resCnt + 211;
	/**
	 * {0} is the IDoc name and {1} the repository.
	 */
	public final static int REP_MISSING_IDOC_METADATA = resCnt + 212;
	public final static int REP_MISSING_STRUCTURE_METADATA = resCnt + 213;
	public final static int REP_BOEVENT_NON_EXISTING = resCnt + 214;
	/**
	 * Takes no arguments. This is the last REPOSITORY code, at offset 215.
	 */
	public final static int REP_REQUEST_NOT_SUPPORTED_WITH_LOCAL_REP = resCnt + 215;

	// FAC_SAP_RFC
	public final static int RFC_EXCEPTION = resCnt + 251;
	/**
	 * The RFC block runs from offset 251 to 256; RFC_EXCEPTION at 251 is a wrapper without PREFIX.
	 * REP_FUNCTION_NAME_IS_REQUIRED has nearly the same text but no closing period, and a
	 * different key.
	 */
	public final static int RFC_FUNCTION_NAME_IS_REQUIRED = resCnt + 252;
	public final static int RFC_FUNCTION_NAME_IS_INVALID = resCnt + 253;
	public final static int RFC_MISSING_REQUIRED_PARAMETER = resCnt + 254;
	public final static int RFC_FUNCTION_MODULE_NOT_FOUND = resCnt + 255;
	/**
	 * Shares its template with IDOCS_FIELD_VALUE_DATATYPE_ERROR: {0} the field, {1} the value, {2}
	 * the target type. The keys differ ("106.9256" and "108.9377").
	 */
	public final static int RFC_FIELD_VALUE_DATATYPE_ERROR = resCnt + 256;

	// FAC_SAP_BAPI
	public final static int BAPI_EXCEPTION = resCnt + 301;
	/**
	 * Same template text as BAPI_EXCEPTION, "BAPI error: {0}" without PREFIX, under a separate
	 * key: "107.9302" against "107.9301".
	 */
	public final static int BAPI_ERROR = resCnt + 302;
	/**
	 * The template states that asynchronous processing is not permitted. The pairing
	 * BAPI_NO_TID_IN_ASYNC_MODE states the reverse for synchronous processing. Neither takes
	 * arguments.
	 */
	public final static int BAPI_FOUND_TID_IN_SYNC_MODE = resCnt + 303;
	public final static int BAPI_NO_TID_IN_ASYNC_MODE = resCnt + 304;
	public final static int BAPI_MISSING_REQUIRED_PARAMETER = resCnt + 305;
	/**
	 * {0} is the BAPI name.
	 */
	public final static int BAPI_BAPI_DOES_NOT_EXIST = resCnt + 306;
	public final static int BAPI_BAPI_NOT_MAPPED_TO_RFC = resCnt + 307;
	public final static int BAPI_RFC_NOT_USED_AS_BAPI = resCnt + 308;
	public final static int BAPI_RFC_NOT_DEFINED_FOR_BAPI = resCnt + 309;
	public final static int BAPI_STRUCT_NOT_FOUND = resCnt + 310;
	public final static int BAPI_PARAMETER_NOT_FOUND = resCnt + 311;
	/**
	 * Takes no arguments. It reports a mismatch between the parameter count in the method data and
	 * the descriptions found.
	 */
	public final static int BAPI_PARAMETER_COUNT_DIFFERS_FROM_DESC = resCnt + 312;
	public final static int BAPI_PARAMETER_NOT_CORRECTLY_DEFINED = resCnt + 313;
	/**
	 * Takes three arguments: {0} the parameter, {1} the BAPI and {2} the system id.
	 * BAPI_PARAMETER_NOT_DEFINED_FOR_ALE_IF and BAPI_KEYFIELD_NOT_MAPPED_TO_RFC use the same
	 * order.
	 */
	public final static int BAPI_PARAMETER_NOT_MAPPED_TO_RFC = resCnt + 314;
	public final static int BAPI_PARAMETER_NOT_DEFINED_FOR_ALE_IF = resCnt + 315;
	public final static int BAPI_KEYFIELD_NOT_MAPPED_TO_RFC = resCnt + 316;
	/**
	 * {0} is the DDIC structure that may not serve as a BAPI return structure.
	 */
	public final static int BAPI_NO_RETURN_STRUCTURE_TYPE = resCnt + 317;
	public final static int BAPI_NO_ALE_INTERFACE_FOR_BAPI = resCnt + 318;
	/**
	 * The template mentions {1} and {2} before {0}, and uses {0} twice. Arguments stay in the
	 * order parameter, BAPI, system id, whatever their place in the text.
	 */
	public final static int BAPI_INCONSISTENT_ALE_IF_DEFINITION = resCnt + 319;
	public final static int BAPI_MISSING_MSG_OR_IDOC_TYPE = resCnt + 320;
	public final static int BAPI_MISSING_VERB = resCnt + 321;
	public final static int BAPI_MSG_OR_IDOC_TYPE_NOT_MAPPED_TO_ALE_IF = resCnt + 322;
	/**
	 * {0} is the target the IDoc is actually mapped to; {1} is the one expected by the service
	 * specification.
	 */
	public final static int BAPI_WRONG_BAPI_ALE_MAPPING = resCnt + 323;
	public final static int BAPI_UNSUPPORTED_CONVERSION_MODE = resCnt + 324;
	/**
	 * Takes no arguments. The text is fixed, including the release threshold it states.
	 */
	public final static int BAPI_UNSUPPORTED_SAP_SYSTEM_RELEASE = resCnt + 325;
	public final static int BAPI_WRONG_OBJECTTYPE = resCnt + 326;
	public final static int BAPI_INVALID_FUNCTION = resCnt + 327;
	public final static int BAPI_MISSING_REQUIRED_SAP_SYSTEM_API = resCnt + 328;
	/**
	 * The template names the required function module directly and takes no arguments.
	 */
	public final static int BAPI_MISSING_REQUIRED_FUNCTION_MODULE = resCnt + 329;
	/**
	 * {0} is the method whose factory property could not be checked.
	 */
	public final static int BAPI_ERROR_ON_RETRIEVING_FACTORY_PROPERTY = resCnt + 330;
	/**
	 * Its name lacks the BAPI_ prefix, but its row uses FAC_SAP_BAPI, giving key "107.9331". It is
	 * the last BAPI code; offsets 332 to 350 remain free before IDOCS.
	 */
	public final static int BO_LS_UNEXPECTED_VALUE = resCnt + 331;

	// FAC_SAP_IDOCS
	public final static int IDOCS_COULD_NOT_FIND_IDOC = resCnt + 351;
	/**
	 * The IDOCS block runs from offset 351 to 379 (codes 9351 to 9379), leaving offsets 380 to 400
	 * before XTN. This code takes {0}, the segment, and {1}, the system id.
	 */
	public final static int IDOCS_COULD_NOT_FIND_SEGMENT = resCnt + 352;
	public final static int IDOCS_NO_CONTROL_AND_DATA_TABLES = resCnt + 353;
	/**
	 * {0} is the IDoc type and {1} the repository's system id.
	 */
	public final static int IDOCS_NO_IDOC_METADATA_FOUND = resCnt + 354;
	public final static int IDOCS_STRUCTURE_DOESNT_FIT_WITH_METADATA = resCnt + 355;
	public final static int IDOCS_UNKNOWN_DATATYPE = resCnt + 356;
	/**
	 * Takes three arguments: {0} the segment, {1} the expected type and {2} the actual type.
	 */
	public final static int IDOCS_WRONG_SEGMENT_TYPE = resCnt + 357;
	/**
	 * The index variant of a field conversion error. {0} is the index, {1} the container and {2}
	 * the target type. IDOCS_FIELD_CONVERSION_ERROR_NAME takes a field name in {0} instead.
	 */
	public final static int IDOCS_FIELD_CONVERSION_ERROR_INDEX = resCnt + 358;
	public final static int IDOCS_FIELD_CONVERSION_ERROR_NAME = resCnt + 359;
	/**
	 * This code and IDOCS_FIELD_INDEX_GREATER_THAN_NUM_FIELDS take no arguments, so the offending
	 * index is not shown in either message.
	 */
	public final static int IDOCS_FIELD_INDEX_LESS_THAN_ZERO = resCnt + 360;
	public final static int IDOCS_FIELD_INDEX_GREATER_THAN_NUM_FIELDS = resCnt + 361;
	/**
	 * {0} is the field name and {1} the record.
	 */
	public final static int IDOCS_FIELD_NOT_FOUND = resCnt + 362;
	public final static int IDOCS_ILLEGAL_IDOC_DATA_TYPE = resCnt + 363;
	public final static int IDOCS_ILLEGAL_CONTROL_STRUCTURE = resCnt + 364;
	/**
	 * {0} is the IDoc document and {1} the XML file being written.
	 */
	public final static int IDOCS_IO_ERROR = resCnt + 365;
	/**
	 * An empty segment type and a null one have separate codes, 9366 and 9367.
	 */
	public final static int IDOCS_SEGMENT_EMPTY_TYPE = resCnt + 366;
	public final static int IDOCS_SEGMENT_NULL_TYPE = resCnt + 367;
	public final static int IDOCS_ROOT_SEGMENT_WITH_SIBLINGS = resCnt + 368;
	public final static int IDOCS_NULL_IDOC_XML_DOCUMENT = resCnt + 369;
	/**
	 * {0} is the first top-level element found that is not a segment.
	 */
	public final static int IDOCS_INVALID_IDOC_XML = resCnt + 370;
	public final static int IDOCS_NON_EXISTING_DOCUMENT_TYPE = resCnt + 371;
	public final static int IDOCS_WRONG_DOCUMENT_TYPE = resCnt + 372;
	public final static int IDOCS_MISSING_REQUIRED_PARAMETER = resCnt + 373;
	/**
	 * {0} is the parameter name that was checked, besides the IDoc tables.
	 */
	public final static int IDOCS_MISSING_IDOC_TABLES = resCnt + 374;
	public final static int IDOCS_MISSING_CTR_AND_DATA_TABLES = resCnt + 375;
	public final static int IDOCS_INVALID_IDOC_DATA_TYPE = resCnt + 376;
	public final static int IDOCS_FIELD_VALUE_DATATYPE_ERROR = resCnt + 377;
	/**
	 * {0} is the IDoc type being added and {1} the list's type.
	 */
	public final static int IDOCS_ILLEGAL_IDOC_TYPE = resCnt + 378;
	/**
	 * Wraps an error text from the IDoc library in {0}. This is the last IDOCS code, at offset
	 * 379.
	 */
	public final static int IDOCS_GENERAL_ERROR = resCnt + 379;

	// FAC_SAP_XML
	public final static int XML_MISSING_INPUT_PARAMETER = resCnt + 511;

	// FAC_SAP_XTN
	public final static int XTN_EXCEPTION = resCnt + 401;
	/**
	 * The XTN block runs from offset 401 to 409; XTN_EXCEPTION at 401 is unnumbered above. This
	 * code's {0} carries added detail after the fixed sentence.
	 */
	public final static int XTN_EXISTS_ALREADY = resCnt + 402;
	public final static int XTN_MISSING_REQUIRED_PARAMETER = resCnt + 403;
	/**
	 * Takes no arguments. The text names the configuration parameter routeOnly=true as the reason.
	 */
	public final static int XTN_TRANSACTION_HANDLING_DISABLED = resCnt + 404;
	public final static int XTN_INVALID_TID = resCnt + 405;
	public final static int XTN_INVALID_DATA = resCnt + 406;
	public final static int XTN_STORE_ERROR = resCnt + 407;
	public final static int XTN_INVALID_STATE = resCnt + 408;
	/**
	 * Takes no arguments. The template states that the Cluster Manager must be initialized before
	 * the Transaction Manager. This is the last XTN code, at offset 409.
	 */
	public final static int XTN_MANAGER_START_ERROR = resCnt + 409;

	// FAC_SAP_CLUSTER
	public final static int REMOTE_STORE_EXCEPTION = resCnt + 451;
	/**
	 * The CLUSTER block runs from offset 451 to 457. Most REMOTE_STORE_ codes take {0}, the store
	 * location; here {1} is the cause.
	 */
	public final static int REMOTE_STORE_NOT_AVAILABLE = resCnt + 452;
	/**
	 * {0} is the store location and {1} its older version.
	 */
	public final static int REMOTE_STORE_NOT_COMPATIBLE = resCnt + 453;
	public final static int REMOTE_STORE_NOT_SETUP = resCnt + 454;
	public final static int ADAPTER_NOT_REGISTERED = resCnt + 455;
	/**
	 * {0} is the adapter name, as in ADAPTER_NOT_REGISTERED.
	 */
	public final static int ADAPTER_ALREADY_REGISTERED = resCnt + 456;
	/**
	 * {0} is the host alias. This is the last CLUSTER code, at offset 457.
	 */
	public final static int INVALID_ADAPTER_ALIAS = resCnt + 457;
	
	// FAC_SAP_ROUTING
	public final static int ROUTING_MISSING_REQUIRED_PARAMETER = resCnt + 501;
	/**
	 * The ROUTING block runs from offset 501 to 507. Only offsets up to 510 fit before
	 * XML_MISSING_INPUT_PARAMETER at 511, which is declared earlier but follows routing in value.
	 * A routing code at 511 would repeat the int 9511, though its key would differ by facility.
	 */
	public final static int ROUTING_MISSING_SBCHEADER = resCnt + 502;
	/**
	 * Takes no arguments, as do the sender and receiver variants below.
	 */
	public final static int ROUTING_MISSING_SBCHEADER_FIELD_SENDER = resCnt + 503;
	public final static int ROUTING_MISSING_SBCHEADER_FIELD_RECEIVER = resCnt + 504;
	public final static int ROUTING_UNKNOWN_TRANSPORT = resCnt + 505;
	/**
	 * The template prints {2} first. With the arguments ("A", "B", "ORDERS") it reads "Missing
	 * notification - MsgType: ORDERS (A >> B)." after PREFIX.
	 */
	public final static int ROUTING_NOTIFICATION_MISSING = resCnt + 506;
	/**
	 * Takes four arguments: {0} the notification, {1} the sender, {2} the receiver and {3} the
	 * message type.
	 */
	public final static int ROUTING_NOTIFICATION_DISABLED = resCnt + 507;

	// FAC_SAP_MONITORING
	public final static int MONITORING_MISSING_REQUIRED_PARAMETER = resCnt + 521;

	// FAC_SAP_SLD
	public final static int SLD_ERROR_ON_INVOKING_REMOTE_SERVICE = resCnt + 531;
	/**
	 * The SLD block runs from offset 531 to 533. This code's {0} is the connection and {1} the
	 * cause.
	 */
	public final static int SLD_ERROR_ON_ENABLING_CONNECTION = resCnt + 532;
	/**
	 * {0} is the node and {1} the cause.
	 */
	public final static int SLD_ERROR_ON_DELETING_NODE = resCnt + 533;

	// FAC_SAP_TRANSPORTS
	public final static int TRANSPORT_MISSING_REQUIRED_PARAMETER = resCnt + 541;
	/**
	 * The TRANSPORTS block runs from offset 541 to 544. This code and TRANSPORT_XML_HTTP_FAILURE
	 * each take one cause in {0}.
	 */
	public final static int TRANSPORT_XML_HTTP_COMMUNICATION_FAILURE = resCnt + 542;
	public final static int TRANSPORT_XML_HTTP_FAILURE = resCnt + 543;
	/**
	 * {0} is the service that cannot be invoked locally.
	 */
	public final static int TRANSPORT_IS_LOCAL_INVOKE_ERROR = resCnt + 544;

	// FAC_SAP_ADASERVICE
	public final static int ADASERVICE_EXCEPTION = resCnt + 551;
	/**
	 * {0} is the user. ADASERVICE_EXCEPTION, at offset 551, is a wrapper without PREFIX.
	 */
	public final static int ADASERVICE_INVALID_PASSWORD = resCnt + 552;

	// FAC_SAP_NOTIFICATION
	public final static int NOTIFICATION_EXCEPTION = resCnt + 561;

	// FAC_SAP_METADATA
	public final static int FUNCT_INTERFACE_EXCEPTION = resCnt + 581;

	/**
	 * Provides the resource bundle content.
	 * 
	 * @return the resource content
	 */
	@Override
	protected Object[][] getContents() {
		// Returns the same static array on every call. ListResourceBundle reads each row as a key
		// and a value when it builds its lookup, and throws NullPointerException for a row with a
		// null key or value. Lookup goes by key, so row order does not matter; the XML row, for
		// one, sits after ROUTING. A code declared without a row resolves to nothing, and
		// ResourceBundle.getString then throws MissingResourceException.
		return contents;
	}

	/* The resource messages texts, keyed by "<facility>.<message ID>" */
	static final Object[][] contents = {
		// general SAP excepition
		{
			FAC_SAP_JCO + "." + JCO_EXCEPTION, "JCo error: {0}" },

		// FAC_SAP_BASIC
		{
			FAC_SAP_BASIC + "." + BASIC_NO_SAP_SYSTEM_FOR_GIVEN_ALIAS,
			PREFIX
				+ "SAPSystem with alias {0} not found in list of managed SAP systems." },
		{
			FAC_SAP_BASIC + "." + BASIC_NO_SAP_SYSTEM_ALIAS_GIVEN,
			PREFIX + "No alias of the SAP system specified." },
		{
			FAC_SAP_BASIC + "." + BASIC_NO_SAP_LISTENER_FOR_GIVEN_ALIAS,
			PREFIX
				+ "SAPListener with alias {0} not found in list of managed SAP listeners." },
		{
			FAC_SAP_BASIC + "." + BASIC_NO_SAP_LISTENER_ALIAS_GIVEN,
			PREFIX + "No alias of the SAP listener specified." },
		{
			FAC_SAP_BASIC + "." + BASIC_OBJ_CREATION_ERROR,
			PREFIX + "Error on creating new Object: {0}" },
		{
			FAC_SAP_BASIC + "." + BASIC_ILLEGAL_ARGUMENT_EXCEPTION,
			PREFIX + "Type \"{0}\" not supported for field \"{1}\"." },
		{
			FAC_SAP_BASIC + "." + BASIC_NUMBER_FORMAT_EXCEPTION,
			PREFIX
				+ "Value \"{0}\" of type {1} cannot be converted to a valid value of type {2}." },
		{
			FAC_SAP_BASIC + "." + BASIC_WRONG_RESOURCE_DOMAIN_PROVIDER_TYPE,
			PREFIX
				+ "Received object of unknown resource domain provider type." },
		{
			FAC_SAP_BASIC + "." + BASIC_SERVICE_INVOCATION_ERROR,
			PREFIX + "Error on invoking service \"{0}\": {1}" },
		{
			FAC_SAP_BASIC + "." + BASIC_NULL_REFERENCE,
			PREFIX + "Null pointer for: {0}" },
		{ 
			FAC_SAP_BASIC + "." + BASIC_ABAP_EXCEPTION, 
			"ABAP error: {0}" },
		{
			FAC_SAP_BASIC + "." + BASIC_NO_SAP_SYSTEM_FOR_GIVEN_SYSTEMID_CLIENT,
			PREFIX + 
				"SAPSystem for systemId-client combination \"{0}-{1}\" not found in list of managed SAP systems." },
		{
			FAC_SAP_BASIC + "." + BASIC_RT_ATTRIBUTES_ERROR,
			PREFIX + "Error on retreiving runtime attributes: {0}" },

		// FAC_SAP_ADMIN
		{ 
			FAC_SAP_ADMIN + "." + ADMIN_ERROR, 
			"Admin error: {0}" },
		{
			FAC_SAP_ADMIN + "." + ADMIN_NON_EXISTING_NODE,
			PREFIX + "Namespace node \"{0}\" does not exist." },
		{
			FAC_SAP_ADMIN + "." + ADMIN_DOCUMENTTYPE_ALREADY_EXISTS,
			PREFIX + "Document type node {0} already exists." },
		{
			FAC_SAP_ADMIN + "." + ADMIN_ERROR_ON_REGISTER_RESOURCE_DOMAIN,
			PREFIX + "Error on registering resource domain: {0}" },
		{
			FAC_SAP_ADMIN + "." + ADMIN_ERROR_ON_RECEIVING_SERVICE_OBJECT,
			PREFIX + "Error on receiving service object: {0}" },
		{
			FAC_SAP_ADMIN + "." + ADMIN_MISSING_REQUIRED_PARAMETER,
			PREFIX + "Missing required parameter \"{0}\"" },
		{
			FAC_SAP_ADMIN + "." + ADMIN_FUNCTION_NOT_CACHED,
			PREFIX + "Function \"{0}\" not yet cached." },
		{
			FAC_SAP_ADMIN + "." + ADMIN_STRUCTURE_NOT_CACHED,
			PREFIX + "Structure \"{0}\" not yet cached." },
		{
			FAC_SAP_ADMIN + "." + ADMIN_UNKNOWN_USER_EXIT_SERVICE,
			PREFIX
				+ "Service \"{0}\" cannot get deregistered as it was not registered before." },
		{
			FAC_SAP_ADMIN + "." + ADMIN_ERROR_ON_SETTING_NODE,
			PREFIX + "Error on setting node \"{0}\": {1}." },

		// FAC_SAP_CONNECTION
		{
			FAC_SAP_CONNECTION + "." + CON_ERROR_ON_INITIALIZING_CONNECTION,
			PREFIX
				+ "Error on initializing connection: Connection with alias {0} is already in use, see node {1}" },
		{
			FAC_SAP_CONNECTION + "." + CON_ERROR_ON_RETRIEVING_CONNECTION_DATA_NODE,
			PREFIX + "Error on retrieving connection data node: {0}" },
		{
			FAC_SAP_CONNECTION + "." + CON_ERROR_ON_CREATING_ADAPTER_CONNECTION,
			PREFIX + "Error on creating adapter connection: {0}" },
		{
			FAC_SAP_CONNECTION + "." + CON_ERROR_ON_UPDATING_ADAPTER_CONNECTION,
			PREFIX + "Error on updating adapter connection: {0}" },
		{
			FAC_SAP_CONNECTION + "." + CON_ERROR_ON_CHANGING_CONNECTION_STATE,
			PREFIX + "Error on changing connection state: {0}" },
		{
			FAC_SAP_CONNECTION + "." + CON_CONNECTION_IS_NULL,
			PREFIX + "The connection is null." },
		{
			FAC_SAP_CONNECTION + "." + CON_ERROR_ON_DELETING_CONNECTION,
			PREFIX + "Error on deleting connection: {0}" },
		{
			FAC_SAP_CONNECTION + "." + CON_ERROR_ON_ENCODING_CERTIFICATE,
			PREFIX + "Error on encoding client certificate: {0}" },
		{
			FAC_SAP_CONNECTION + "." + CON_ERROR_ON_RESOURCE_DOMAIN_LOOKUP,
			PREFIX + "Error druring resource domain lookup: {0}" },
		{
			FAC_SAP_CONNECTION + "." + CON_MISSING_REQUIRED_PARAMETER,
			PREFIX + "Missing required parameter \"{0}\"" },
		{
			FAC_SAP_CONNECTION + "." + CON_NO_SESSION_GIVEN,
			PREFIX
				+ "No session ID given, cannot lock or release the RFC connection"},
		{
			FAC_SAP_CONNECTION + "." + CON_MISSING_CERT,
			PREFIX + "Missing SSL certificate required for SNC Logon to \"{0}\""},
		{
			FAC_SAP_CONNECTION + "." + CON_INVALID_LOGIN,
			PREFIX + "Invalid login information provided " +
				" for \"{0}\"(\"{1}\", \"{2}\")"},
		{
			FAC_SAP_CONNECTION + "." + CON_ALREADY_LOCKED,
			PREFIX + "Error: Trying to lock an already locked connection" +
				" to SAP System {0}. Possibly caused by calling lockSession()" +
				" concurrently from several threads."},
		{
			FAC_SAP_CONNECTION + "." + CON_NO_RFC_REPO, 
			PREFIX + "Error: RFC Repo not available for \"{0}\"." },
			{
				FAC_SAP_CONNECTION + "." + CON_ERROR_RESERVED_ALIAS, 
				PREFIX + "Error on initializing connection: The alias \"{0}\" is reserved for internal use. Please choose a different alias." },
			{
				FAC_SAP_CONNECTION + "." + CON_GENERAL_CLIENT_ERROR,
				PREFIX + "Error during client call in service \"{0}\": \"{1}\"" }, 

		// FAC_SAP_LISTENER
		{
			FAC_SAP_LISTENER + "." + LISTENER_ERROR_ON_INITIALIZING_LISTENER,
			PREFIX + "Error on initializing listener: {0}" },
		{
			FAC_SAP_LISTENER + "." + LISTENER_THREAD_IS_NON_LISTENER_THREAD,
			PREFIX
				+ "Expecting thread to be listener thread but found non-listener thread." },
		{
			FAC_SAP_LISTENER + "." + LISTENER_NO_FUNCTION_TEMPLATE,
			PREFIX + "Could not get function template for {0}." },
		{
			FAC_SAP_LISTENER + "." + LISTENER_NO_LISTENER_DEFINED_FOR_PROVIDED_ID,
			PREFIX + "No listener defined for provided id \"{0}\"." },
		{
			FAC_SAP_LISTENER + "." + LISTENER_REPO_ALIAS_UNDEFINED,
			PREFIX + "No connection defined for listener repository alias \"{0}\"." },

		// FAC_SAP_REPOSITORY
		{
			FAC_SAP_REPOSITORY + "." + REP_NULL_DDIC_STRUCTURE,
			PREFIX
				+ "Cannot process BAPI without correct ABAP dictionary reference in remote system." },
		{
			FAC_SAP_REPOSITORY + "." + REP_CANNOT_RECEIVE_STRUCTURE,
			PREFIX + "Structure cannot be retrieved: {0}" },
		{
			FAC_SAP_REPOSITORY + "." + REP_CANNOT_RECEIVE_STRUCTURE_FIELD,
			PREFIX
				+ "Field from structure cannot be retrieved from SAP system with system id {0}: {1}" },
		{
			FAC_SAP_REPOSITORY + "." + REP_BO_NON_EXISTING,
			PREFIX
				+ "Business object named \"{0}\" does not exist on SAP system with system id \"{1}\"" },
		{
			FAC_SAP_REPOSITORY + "." + REP_FUNCTION_NON_EXISTING,
			PREFIX
				+ "Function interface named \"{0}\" does not exist on SAP system with system id \"{1}\"" },
		{
			FAC_SAP_REPOSITORY + "." + REP_STRUCTURE_NON_EXISTING,
			PREFIX
				+ "Structure named \"{0}\" does not exist on SAP system with system id \"{1}\"" },
		{
			FAC_SAP_REPOSITORY + "." + REP_IDOC_NON_EXISTING,
			PREFIX + "IDoc \"{0}\" does not exist on SAP system with system id \"{1}\"" },
		{
			FAC_SAP_REPOSITORY + "." + REP_WRONG_CHILD_TYPE,
			"Wrong child type error: {0}" },
		{
			FAC_SAP_REPOSITORY + "." + REP_FUNCTION_NAME_IS_REQUIRED,
			PREFIX + "Provide a non-empty function module name" },
		{
			FAC_SAP_REPOSITORY + "." + REP_STRUCTURE_NAME_IS_REQUIRED,
			PREFIX + "Provide a non-empty structure name" },
		{
			FAC_SAP_REPOSITORY + "." + REP_IDOC_REPOSITORY_IS_INVALID,
			PREFIX + "The IDoc Repository \"{0}\" is invalid or has not been initialized." },
		{
			FAC_SAP_REPOSITORY + "." + REP_MISSING_IDOC_METADATA,
			PREFIX + "The IDoc meta data for \"{0}\" is not available on repository \"{1}\"." },
		{
			FAC_SAP_REPOSITORY + "." + REP_MISSING_STRUCTURE_METADATA,
			PREFIX + "The structure meta data for \"{0}\" is not available on repository \"{1}\"." },
		{
			FAC_SAP_REPOSITORY + "." + REP_BOEVENT_NON_EXISTING,
			PREFIX
				+ "Business object event named \"{0}\" does not exist on SAP system with system id \"{1}\"" },
		{
			FAC_SAP_REPOSITORY + "." + REP_REQUEST_NOT_SUPPORTED_WITH_LOCAL_REP,
			PREFIX
				+ "Request are not supported with local repository! Please assign a different repository alias." },
					
		// FAC_SAP_RFC
		{
			FAC_SAP_RFC + "." + RFC_EXCEPTION,
			"RFC error: {0}" },
		{
			FAC_SAP_RFC + "." + RFC_FUNCTION_NAME_IS_REQUIRED,
			PREFIX + "Provide a non-empty function module name." },
		{
			FAC_SAP_RFC + "." + RFC_FUNCTION_NAME_IS_INVALID,
			PREFIX + "Invalid function module name provided: {0}." },
		{
			FAC_SAP_RFC + "." + RFC_MISSING_REQUIRED_PARAMETER,
			PREFIX + "Missing required parameter \"{0}\"" },
		{
			FAC_SAP_RFC + "." + RFC_FUNCTION_MODULE_NOT_FOUND,
			PREFIX + "Function module {0} not found." },
		{
			FAC_SAP_RFC + "." + RFC_FIELD_VALUE_DATATYPE_ERROR,
			PREFIX + "Could not convert field \"{0}\" with value \"{1}\" to {2}." },

		// FAC_SAP_BAPI
		{
			FAC_SAP_BAPI + "." + BAPI_EXCEPTION,
			"BAPI error: {0}" },
		{
			FAC_SAP_BAPI + "." + BAPI_ERROR,
			"BAPI error: {0}" },
		{
			FAC_SAP_BAPI + "." + BAPI_FOUND_TID_IN_SYNC_MODE,
			PREFIX
				+ "Server settings do not permit processing this message asynchronously." },
		{
			FAC_SAP_BAPI + "." + BAPI_NO_TID_IN_ASYNC_MODE,
			PREFIX
				+ "Server settings do not permit processing this message synchronously." },
		{
			FAC_SAP_BAPI + "." + BAPI_MISSING_REQUIRED_PARAMETER,
			PREFIX + "Missing required parameter \"{0}\"" },
		{
			FAC_SAP_BAPI + "." + BAPI_BAPI_DOES_NOT_EXIST,
			PREFIX + "BAPI \"{0}\" does not exist." },
		{
			FAC_SAP_BAPI + "." + BAPI_BAPI_NOT_MAPPED_TO_RFC,
			PREFIX
				+ "BAPI \"{0}\" is not mapped to RFC at SAP system with system id {1}." },
		{
			FAC_SAP_BAPI + "." + BAPI_RFC_NOT_USED_AS_BAPI,
			PREFIX
				+ "RFC \"{0}\" is not used as BAPI at SAP system with system id {1}." },
		{
			FAC_SAP_BAPI + "." + BAPI_RFC_NOT_DEFINED_FOR_BAPI,
			PREFIX
				+ "No RFC defined for BAPI \"{0}\" at SAP system with system id {1}." },
		{
			FAC_SAP_BAPI + "." + BAPI_STRUCT_NOT_FOUND,
			PREFIX
				+ "RFC structure \"{0}\" not found at SAP system with system id {1}." },
		{
			FAC_SAP_BAPI + "." + BAPI_PARAMETER_NOT_FOUND,
			PREFIX + "Parameter \"{0}\" not found at BAPI interface" },
		{
			FAC_SAP_BAPI + "." + BAPI_PARAMETER_COUNT_DIFFERS_FROM_DESC,
			PREFIX
				+ "Number of parameters as defined in method data differs compared to the found parameter descriptions." },
		{
			FAC_SAP_BAPI + "." + BAPI_PARAMETER_NOT_CORRECTLY_DEFINED,
			PREFIX
				+ "Parameter \"{0}\" not defined correctly in SAP system with system id {1}." },
		{
			FAC_SAP_BAPI + "." + BAPI_PARAMETER_NOT_MAPPED_TO_RFC,
			PREFIX
				+ "Parameter \"{0}\" is not mapped to RFC parameter for BAPI {1} in SAP system with system id {2}. This might be a inconsistency inside the SAP system." },
		{
			FAC_SAP_BAPI + "." + BAPI_PARAMETER_NOT_DEFINED_FOR_ALE_IF,
			PREFIX
				+ "Parameter \"{0}\" is not defined for ALE interface of BAPI {1} in SAP system with system id {2}. This might be a inconsistency inside the SAP system." },
		{
			FAC_SAP_BAPI + "." + BAPI_KEYFIELD_NOT_MAPPED_TO_RFC,
			PREFIX
				+ "Keyfield \"{0}\" is not mapped to RFC keyfield for BAPI {1} in SAP system with system id {2}. This might be a inconsistency inside the SAP system." },
		{
			FAC_SAP_BAPI + "." + BAPI_NO_RETURN_STRUCTURE_TYPE,
			PREFIX
				+ "DDIC structure \"{0}\" may not be used as structure for BAPI-Returnparameters. Check the definition inside the SAP system." },
		{
			FAC_SAP_BAPI + "." + BAPI_NO_ALE_INTERFACE_FOR_BAPI,
			PREFIX
				+ "No ALE interface for BAPI \"{0}\" available at SAP system with system id {1}." },
		{
			FAC_SAP_BAPI + "." + BAPI_INCONSISTENT_ALE_IF_DEFINITION,
			PREFIX
				+ "The definition of the ALE interface for BAPI \"{1}\" in SAP system with system id {2} is not consistent. There is no equivalent for the BAPI parameter \"{0}\" in the IDoc interface. Please see SAP OSS note 313092 for further information. OSS notes can be accessed over the internet at http://service.sap.com/notes. You can also try to omit the parameter \"{0}\" in the XML message." },
		{
			FAC_SAP_BAPI + "." + BAPI_MISSING_MSG_OR_IDOC_TYPE,
			PREFIX
				+ "Message type or IDoc type was not found in data but required for IDoc to BAPI conversion." },
		{
			FAC_SAP_BAPI + "." + BAPI_MISSING_VERB,
			PREFIX + "Verb \"{0}\" not available for business object \"{1}\"." },
		{
			FAC_SAP_BAPI + "." + BAPI_MSG_OR_IDOC_TYPE_NOT_MAPPED_TO_ALE_IF,
			PREFIX
				+ "Message type or IDoc not mapped to a BAPI at SAP system with system id {0}." },
		{
			FAC_SAP_BAPI + "." + BAPI_WRONG_BAPI_ALE_MAPPING,
			PREFIX
				+ "IDoc is mapped to \"{0}\" not to \"{1}\" as defined in Service specification." },
		{
			FAC_SAP_BAPI + "." + BAPI_UNSUPPORTED_CONVERSION_MODE,
			PREFIX + "Conversion mode \"{0}\" not supported." },
		{
			FAC_SAP_BAPI + "." + BAPI_UNSUPPORTED_SAP_SYSTEM_RELEASE,
			PREFIX
				+ "ALE over BAPI interfaces is not supported by this SAP system. This functionality is only available for SAP systems from release 4.0B onwards. For systems below Release 4.6D you will need a system patch. See SAP OSS note number 0214780, available at http://service.sap.com/notes" },
		{
			FAC_SAP_BAPI + "." + BAPI_WRONG_OBJECTTYPE,
			PREFIX
				+ "Metadata access to remote SAP system failed: This SAP Business Object cannot be used by the SAP Adapter. Possible reasons: Objecttype is not released, is a Interface type or a abstract object type." },
		{
			FAC_SAP_BAPI + "." + BAPI_INVALID_FUNCTION,
			PREFIX
				+ "Invalid call of function \"{0}\" during ALE interface creation." },
		{
			FAC_SAP_BAPI + "." + BAPI_MISSING_REQUIRED_SAP_SYSTEM_API,
			PREFIX + 
				"Neccessary SAP API function not available in your SAP system. "+
				"For systems before release 4.0 you will need a patch for you SAP system. "+
				"See SAP OSS note number 0214780, available at http://service.sap.com/notes "+
				"for more information." },
		{
			FAC_SAP_BAPI + "." + BAPI_MISSING_REQUIRED_FUNCTION_MODULE,
			PREFIX + 
				"Neccessary SAP API function SWO_QUERY_OBJTYPE_INFO cannot be invoked. " +
				"Please check your SAP system. "+
				"For systems before release 4.0 you will need a patch for you SAP system. " +
				"See SAP OSS note number 0214780, available at http://service.sap.com/notes " +
				"for more information." },
		{
			FAC_SAP_BAPI + "." + BAPI_ERROR_ON_RETRIEVING_FACTORY_PROPERTY,
			PREFIX + 
				"Cannot check factory property of method: {0}" },
		{
			FAC_SAP_BAPI + "." + BO_LS_UNEXPECTED_VALUE,
			PREFIX + 
				"Received unexpected logical system value \"{0}\" for BO instance." },

		// FAC_SAP_IDOCS
		{
			FAC_SAP_IDOCS + "." + IDOCS_COULD_NOT_FIND_IDOC,
			PREFIX
				+ "Could not find IDoc \"{0}\" on SAP system with system id {1}" },
		{
			FAC_SAP_IDOCS + "." + IDOCS_COULD_NOT_FIND_SEGMENT,
			PREFIX
				+ "Could not find segment \"{0}\" on SAP system with system id {1}" },
		{
			FAC_SAP_IDOCS + "." + IDOCS_NO_CONTROL_AND_DATA_TABLES,
			PREFIX + "Input does not contain IDoc control and data tables." },
		{
			FAC_SAP_IDOCS + "." + IDOCS_NO_IDOC_METADATA_FOUND,
			PREFIX
				+ "The metadata for IDoc of type \"{0}\" could not be found in repository with system id {1}." },
		{
			FAC_SAP_IDOCS + "." + IDOCS_STRUCTURE_DOESNT_FIT_WITH_METADATA,
			PREFIX
				+ "The structure for IDoc of type \"{0}\" does not fit to the metadata." },
		{
			FAC_SAP_IDOCS + "." + IDOCS_UNKNOWN_DATATYPE,
			PREFIX + "Unknown IDoc datatype \"{0}\"." },
		{
			FAC_SAP_IDOCS + "." + IDOCS_WRONG_SEGMENT_TYPE,
			PREFIX
				+ "Segment \"{0}\" is not of type \"{1}\", but of type \"{2}\"." },
		{
			FAC_SAP_IDOCS + "." + IDOCS_FIELD_CONVERSION_ERROR_INDEX,
			PREFIX
				+ "Could not convert field at index \"{0}\" in \"{1}\" to {2}." },
		{
			FAC_SAP_IDOCS + "." + IDOCS_FIELD_CONVERSION_ERROR_NAME,
			PREFIX + "Could not convert field \"{0}\" in \"{1}\" to {2}." },
		{
			FAC_SAP_IDOCS + "." + IDOCS_FIELD_INDEX_LESS_THAN_ZERO,
			PREFIX + "Index less than zero." },
		{
			FAC_SAP_IDOCS + "." + IDOCS_FIELD_INDEX_GREATER_THAN_NUM_FIELDS,
			PREFIX + "Index greater than number of IDoc fields." },
		{
			FAC_SAP_IDOCS + "." + IDOCS_FIELD_NOT_FOUND,
			PREFIX + "Field with name \"{0}\" not found in Record \"{1}\"." },
		{
			FAC_SAP_IDOCS + "." + IDOCS_ILLEGAL_IDOC_DATA_TYPE,
			PREFIX + "Illegal data type for field \"IDOC\": \"{0}\"." },
		{
			FAC_SAP_IDOCS + "." + IDOCS_ILLEGAL_CONTROL_STRUCTURE,
			PREFIX + "Illegal control structure \"{0}\"." },
		{
			FAC_SAP_IDOCS + "." + IDOCS_IO_ERROR,
			PREFIX
				+ "IO exception occurred while writing IDocDocument \"{0}\" to XML file \"{1}\"." },
		{
			FAC_SAP_IDOCS + "." + IDOCS_SEGMENT_EMPTY_TYPE,
			PREFIX + "The segment type is empty for this segment." },
		{
			FAC_SAP_IDOCS + "." + IDOCS_SEGMENT_NULL_TYPE,
			PREFIX + "The segment type is null for this segment." },
		{
			FAC_SAP_IDOCS + "." + IDOCS_ROOT_SEGMENT_WITH_SIBLINGS,
			PREFIX
				+ "A root segment is not allowed to have sibling segments." },
		{
			FAC_SAP_IDOCS + "." + IDOCS_NULL_IDOC_XML_DOCUMENT,
			PREFIX + "Received null IDoc XML document." },
		{
			FAC_SAP_IDOCS + "." + IDOCS_INVALID_IDOC_XML,
			PREFIX
				+ "Invalid IDoc XML document: Only segments are allowed on top level, found non-segment \"{0}\"." },
		{
			FAC_SAP_IDOCS + "." + IDOCS_NON_EXISTING_DOCUMENT_TYPE,
			PREFIX + "Document type \"{0}\" does not exist in the ns." },
		{
			FAC_SAP_IDOCS + "." + IDOCS_WRONG_DOCUMENT_TYPE,
			PREFIX + "Field \"{0}\" is not of type document type." },
		{
			FAC_SAP_IDOCS + "." + IDOCS_MISSING_REQUIRED_PARAMETER,
			PREFIX + "Missing required parameter \"{0}\"" },
		{
			FAC_SAP_IDOCS + "." + IDOCS_MISSING_IDOC_TABLES,
			PREFIX + "No IDoc found in input, neither parameter \"{0}\" nor the IDoc tables." },
		{
			FAC_SAP_IDOCS + "." + IDOCS_MISSING_CTR_AND_DATA_TABLES,
			PREFIX + "Input values do not contain IDoc control and data tables." },
		{
			FAC_SAP_IDOCS + "." + IDOCS_INVALID_IDOC_DATA_TYPE,
			PREFIX + "Received invalid type for IDoc data." },
		{
			FAC_SAP_IDOCS + "." + IDOCS_FIELD_VALUE_DATATYPE_ERROR,
			PREFIX + "Could not convert field \"{0}\" with value \"{1}\" to {2}." },
		{
			FAC_SAP_IDOCS + "." + IDOCS_ILLEGAL_IDOC_TYPE,
			PREFIX + "Cannot add IDoc of type \"{0}\" to IDocList of type \"{1}\"." },
		{
			FAC_SAP_IDOCS + "." + IDOCS_GENERAL_ERROR,
			PREFIX + "IDoc Library reports error: \"{0}\"." },

		// FAC_SAP_XTN
		{
			FAC_SAP_XTN + "." + XTN_EXCEPTION,
			PREFIX + "Transaction error: {0}" },
		{
			FAC_SAP_XTN + "." + XTN_EXISTS_ALREADY,
			PREFIX + "Transaction cannot be created because it exists. {0}" },
		{
			FAC_SAP_XTN + "." + XTN_MISSING_REQUIRED_PARAMETER,
			PREFIX + "Missing required parameter \"{0}\"." },
		{
			FAC_SAP_XTN + "." + XTN_TRANSACTION_HANDLING_DISABLED,
			PREFIX + "Transaction handling is disabled (Config parameter routeOnly=true)." },
		{
			FAC_SAP_XTN + "." + XTN_INVALID_TID,
			PREFIX + "Invalid or missing TID. {0}" },
		{
			FAC_SAP_XTN + "." + XTN_INVALID_DATA,
			PREFIX + "Invalid transaction data." },
		{
			FAC_SAP_XTN + "." + XTN_STORE_ERROR,
			PREFIX + "Error in transaction store: {0}" },		
		{
			FAC_SAP_XTN + "." + XTN_INVALID_STATE,
			PREFIX + "Invalid transaction state: {0}" },
		{
			FAC_SAP_XTN + "." + XTN_MANAGER_START_ERROR,
			PREFIX + "Transaction Manager could not be started, requires Cluster Manager to be initialized first."},

		// FAC_SAP_CLUSTER
		{
			FAC_SAP_CLUSTER + "." + REMOTE_STORE_EXCEPTION,
			PREFIX + "Error while accessing remote cluster store at {0}: {1}"},
		{
			FAC_SAP_CLUSTER + "." + REMOTE_STORE_NOT_AVAILABLE,
			PREFIX + "Remote cluster store at {0} is not available: {1}"},
		{ 
			FAC_SAP_CLUSTER + "." + REMOTE_STORE_NOT_COMPATIBLE, 
			PREFIX + "Remote cluster store at {0} has older version {1} and is not compatible."},
		{
			FAC_SAP_CLUSTER + "." + REMOTE_STORE_NOT_SETUP, 
			PREFIX + "Remote cluster store at {0} is not available or has not been set-up properly."},
		{
			FAC_SAP_CLUSTER + "." + ADAPTER_NOT_REGISTERED, 
			PREFIX + "Adapter \"{0}\" not registered at remote cluster store." },
		{
			FAC_SAP_CLUSTER + "." + ADAPTER_ALREADY_REGISTERED, 
			PREFIX + "Adapter \"{0}\" has been registered before at remote cluster store." },
		{
			FAC_SAP_CLUSTER + "." + INVALID_ADAPTER_ALIAS, 
			PREFIX + "Adapter host alias \"{0}\" is invalid." },		
			
		// FAC_SAP_ROUTING
		{
			FAC_SAP_ROUTING + "." + ROUTING_MISSING_REQUIRED_PARAMETER,
			PREFIX + "Missing required parameter \"{0}\"." },
		{
			FAC_SAP_ROUTING + "." + ROUTING_MISSING_SBCHEADER,
			PREFIX + "Missing \"sbcHeader\" table." },
		{
			FAC_SAP_ROUTING + "." + ROUTING_MISSING_SBCHEADER_FIELD_SENDER,
			PREFIX + "Sender must be supplied in header for routing." },
		{
			FAC_SAP_ROUTING + "." + ROUTING_MISSING_SBCHEADER_FIELD_RECEIVER,
			PREFIX + "Receiver must be supplied in header for routing." },
		{
			FAC_SAP_ROUTING + "." + ROUTING_UNKNOWN_TRANSPORT,
			PREFIX + "Unknown transport \"{0}\"." },
		{
			FAC_SAP_ROUTING + "." + ROUTING_NOTIFICATION_MISSING,
			PREFIX + "Missing notification - MsgType: {2} ({0} >> {1})." },
		{
			FAC_SAP_ROUTING + "." + ROUTING_NOTIFICATION_DISABLED,
			PREFIX
				+ "Notification \"{0}\" has been disabled - Sender: {1}, Receiver: {2}, MsgType: {3}."},

		// FAC_SAP_XML
		{
			FAC_SAP_XML + "." + XML_MISSING_INPUT_PARAMETER,
			PREFIX
				+ "Missing parameter of correct type: One of \"xmlData\", \"bytes\", or \"node\" is required" },

		// FAC_SAP_MONITORING
		{
			FAC_SAP_MONITORING + "." + MONITORING_MISSING_REQUIRED_PARAMETER,
			PREFIX + "Missing required parameter \"{0}\"." },

		// FAC_SAP_SLD
		{
			FAC_SAP_SLD + "." + SLD_ERROR_ON_INVOKING_REMOTE_SERVICE,
			PREFIX + "Error on invoking remote service {0}: {1}." },
		{
			FAC_SAP_SLD + "." + SLD_ERROR_ON_ENABLING_CONNECTION,
			PREFIX + "Error on enabeling connection \"{0}\": {1}." },
		{
			FAC_SAP_SLD + "." + SLD_ERROR_ON_DELETING_NODE,
			PREFIX + "Error on deleting node \"{0}\": {1}." },

		// FAC_SAP_TRANSPORTS
		{
			FAC_SAP_TRANSPORTS + "." + TRANSPORT_MISSING_REQUIRED_PARAMETER,
			PREFIX + "Missing required parameter \"{0}\"." },
		{
			FAC_SAP_TRANSPORTS + "." + TRANSPORT_XML_HTTP_COMMUNICATION_FAILURE,
			PREFIX + "HTTP communication failure: {0}" },
		{
			FAC_SAP_TRANSPORTS + "." + TRANSPORT_XML_HTTP_FAILURE,
			PREFIX + "HTTP failure: {0}" },
		{
			FAC_SAP_TRANSPORTS + "." + TRANSPORT_IS_LOCAL_INVOKE_ERROR,
			PREFIX + "Cannot invoke service \"{0}\" locally." },

		// FAC_SAP_ADASERVICE
		{
			FAC_SAP_ADASERVICE + "." + ADASERVICE_EXCEPTION,
			"Adapter service error: {0}" },
		{
			FAC_SAP_ADASERVICE + "." + ADASERVICE_INVALID_PASSWORD,
			PREFIX + "Invalid or missing password for user \"{0}\"." },

		// FAC_SAP_NOTIFICATION
		{
			FAC_SAP_NOTIFICATION + "." + NOTIFICATION_EXCEPTION,
			"Notification error: {0}" },

		// FAC_SAP_METADATA
		{
			FAC_SAP_METADATA + "." + FUNCT_INTERFACE_EXCEPTION,
			PREFIX + "Could not retrieve function interface metadata: {0}" }
	};

}
