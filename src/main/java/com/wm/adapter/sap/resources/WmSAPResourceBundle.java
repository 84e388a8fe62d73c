/*
 * Supplies the adapter's user-visible texts to the standard ListResourceBundle lookup. A run of
 * int constants numbers each message, and the contents table maps the decimal string of each
 * number to its text, alongside fixed dotted string keys for display names, page names, help paths
 * and group labels. The numbers come from the shared counter resCnt, which the static initializers
 * advance in declaration order, so each constant's value is its position in the list. The contents
 * table is built later in the same class initialization, after all the constants, and getContents
 * hands it to ListResourceBundle, which turns it into its key map on first lookup. Texts holding
 * {0}, {1} and so on are patterns whose arguments the caller fills in.
 */
package com.wm.adapter.sap.resources;

import com.wm.adapter.sap.Build;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.metadata.MetadataConstants;

import java.util.ListResourceBundle;

/**
 * Resource bundle of the WmSAP adapter. The numeric message keys are the
 * string values of the int constants declared below, counted up from 0.
 * <br>
 * <b>Note:</b> For Bundle-Messages that use arguments replace the arguments by <br>
 * {int} where int=0,1,2, ....<br>
 * Example:<br><br>
 * {0} --&gt; replaces the first argument<br>
 * {1} --&gt; replaces the second argument<br>
 * {2} --&gt; replaces the third argument<br>
 * <br><b>...</b>
 */
public class WmSAPResourceBundle extends ListResourceBundle implements MetadataConstants, Constants {
    /**
     * Constant containing the package name.
     */
    public static final String PACKAGE_NAME = "WmSAP";

    /**
     * Shared counter that hands out the message numbers: each constant below is initialized with
     * resCnt++, which stores the current value and then adds one. Static initializers run top to
     * bottom, so the first constant gets 0, the next 1, and so on. resCnt is private and is
     * touched only by these initializers, so it ends at 162 once the class is initialized. Because
     * the constants have a non-constant initializer, they are not compile-time constants: other
     * classes read them at run time and cannot use them as switch case labels. Inserting or moving
     * a declaration renumbers every constant after it.
     */
    private static int resCnt = 0;

    // HTTP status messages
    public static final int HTTP_STATUS_MESSAGE_300          = resCnt++;
    /**
     * Gets 1, since HTTP_STATUS_MESSAGE_300 above took 0, so its row in contents is stored under
     * the key "1".
     */
    public static final int HTTP_STATUS_MESSAGE_301          = resCnt++;
    public static final int HTTP_STATUS_MESSAGE_302          = resCnt++;
    /**
     * Gets 3, not 4: there is no constant for 303, and the values are list positions with no tie
     * to the status code in the name.
     */
    public static final int HTTP_STATUS_MESSAGE_304          = resCnt++;
    public static final int HTTP_STATUS_MESSAGE_305          = resCnt++;
    /**
     * Gets 5, the first of the ten 4xx entries, which run from 5 to 14.
     */
    public static final int HTTP_STATUS_MESSAGE_400          = resCnt++;
    public static final int HTTP_STATUS_MESSAGE_401          = resCnt++;
    public static final int HTTP_STATUS_MESSAGE_402          = resCnt++;
    public static final int HTTP_STATUS_MESSAGE_403          = resCnt++;
    public static final int HTTP_STATUS_MESSAGE_404          = resCnt++;
    public static final int HTTP_STATUS_MESSAGE_405          = resCnt++;
    public static final int HTTP_STATUS_MESSAGE_406          = resCnt++;
    public static final int HTTP_STATUS_MESSAGE_407          = resCnt++;
    public static final int HTTP_STATUS_MESSAGE_408          = resCnt++;
    public static final int HTTP_STATUS_MESSAGE_409          = resCnt++;
    /**
     * Gets 15; the 5xx entries run from 15 to 20.
     */
    public static final int HTTP_STATUS_MESSAGE_500          = resCnt++;
    public static final int HTTP_STATUS_MESSAGE_501          = resCnt++;
    public static final int HTTP_STATUS_MESSAGE_502          = resCnt++;
    public static final int HTTP_STATUS_MESSAGE_503          = resCnt++;
    public static final int HTTP_STATUS_MESSAGE_504          = resCnt++;
    public static final int HTTP_STATUS_MESSAGE_505          = resCnt++;
    /**
     * Gets 21; its text, "HTTP Problem", takes no argument.
     */
    public static final int HTTP_STATUS_MESSAGE_DEFAULT      = resCnt++;
    /**
     * Gets 22, the last number before the XRFC group, which starts at 23; only declaration order
     * decides the number, not the comment heading it sits under.
     */
    public static final int WMSAP_BAPI_PARM_VIA_STRUCT_AND_FIELD = resCnt++;

    // XRFC related messages
    public static final int WMSAP_XRFC_WRONG_NAMESPACE        = resCnt++;
    /**
     * Gets 24; its text takes one argument, placed after the colon.
     */
    public static final int WMSAP_XRFC_DOES_NOT_UNDERSTABD_HDR = resCnt++;

    // IDOC related messages
    public static final int WMSAP_IDOC_NOT_FOUND = resCnt++;
    /**
     * Gets 26; this and the next two texts each take two arguments, the type, extension or release
     * of the IDoc being added as {0} and that of the list as {1}.
     */
    public static final int WMSAP_IDOC_WRONG_TYPE = resCnt++;
    public static final int WMSAP_IDOC_WRONG_EXT  = resCnt++;
    /**
     * Gets 28, closing the IDoc group; the generic document group starts at 29.
     */
    public static final int WMSAP_IDOC_WRONG_REL  = resCnt++;

    // Generic document related messages
    public static final int WMSAP_DOC_EMPTY_DOC    = resCnt++;
    /**
     * Gets 30. All seven texts in this group put the document kind in {0}; here {1} is the
     * namespace, so formatting with "bXML" and "urn:x" gives "Invalid bXML document: Wrong
     * namespace urn:x".
     */
    public static final int WMSAP_DOC_WRONG_NS     = resCnt++;
    public static final int WMSAP_DOC_WRONG_ROOT_TAG = resCnt++;
    public static final int WMSAP_DOC_WRONG_PART   = resCnt++;
    public static final int WMSAP_DOC_WRONG_MODE   = resCnt++;
    /**
     * Gets 34; the only text of the group with three arguments, {2} naming what the namespace was
     * wrong for.
     */
    public static final int WMSAP_DOC_WRONG_NS_FOR = resCnt++;
    /**
     * Gets 35; {1} is placed directly before the word Body.
     */
    public static final int WMSAP_DOC_MISSING_BODY = resCnt++;

    /**
     * Gets 36. From here to WMSAP_DISPLAYVALUE_SNC_MAX_SECURITY the constants run without a break,
     * taking 36 to 65.
     */
    public static final int WMSAP_BXML_NO_BUS_OBJ      = resCnt++;
    public static final int WMSAP_IDOC_TYPE_MISSING    = resCnt++;
    /**
     * Gets 38; the five state labels after it take 39 to 43 and, like it, take no arguments.
     */
    public static final int WMSAP_STATE_INVALID        = resCnt++;
    public static final int WMSAP_STATE_CREATED        = resCnt++;
    public static final int WMSAP_STATE_EXECUTED       = resCnt++;
    public static final int WMSAP_STATE_COMMITTED      = resCnt++;
    public static final int WMSAP_STATE_ROLLEDBACK     = resCnt++;
    public static final int WMSAP_STATE_CONFIRMED      = resCnt++;
    /**
     * Gets 44; the four action labels after it take 45 to 48.
     */
    public static final int WMSAP_ACTION_UNDEFINED     = resCnt++;
    public static final int WMSAP_ACTION_EXECUTE       = resCnt++;
    public static final int WMSAP_ACTION_ROLLBACK      = resCnt++;
    public static final int WMSAP_ACTION_COMMIT        = resCnt++;
    public static final int WMSAP_ACTION_CONFIRM       = resCnt++;
    /**
     * Gets 49; the listener status labels take 49 to 55, ending with WMSAP_LISTENER_SUSPENDED.
     */
    public static final int WMSAP_LISTENER_STOPPED     = resCnt++;
    public static final int WMSAP_LISTENER_STOPPING    = resCnt++;
    public static final int WMSAP_LISTENER_STARTED     = resCnt++;
    public static final int WMSAP_LISTENER_ALIVE       = resCnt++;
    public static final int WMSAP_LISTENER_DEAD        = resCnt++;
    public static final int WMSAP_LISTENER_STARTUP_ERROR = resCnt++;
    public static final int WMSAP_LISTENER_SUSPENDED   = resCnt++;
    /**
     * Gets 56; the plain display values Off, On, Hidden, No and Yes take 56 to 60.
     */
    public static final int WMSAP_DISPLAYVALUE_OFF     = resCnt++;
    public static final int WMSAP_DISPLAYVALUE_ON      = resCnt++;
    public static final int WMSAP_DISPLAYVALUE_HIDDEN  = resCnt++;
    public static final int WMSAP_DISPLAYVALUE_NO      = resCnt++;
    public static final int WMSAP_DISPLAYVALUE_YES     = resCnt++;
    public static final int WMSAP_DISPLAYVALUE_SNC_PLAIN_TEXT = resCnt++;
    public static final int WMSAP_DISPLAYVALUE_SNC_INTEGRITY_PROTECTED = resCnt++;
    public static final int WMSAP_DISPLAYVALUE_SNC_PRIVACY_PROTECTED   = resCnt++;
    public static final int WMSAP_DISPLAYVALUE_SNC_DEFAULT_SECURITY    = resCnt++;
    /**
     * Gets 65, the last of the unbroken run that began at 36.
     */
    public static final int WMSAP_DISPLAYVALUE_SNC_MAX_SECURITY        = resCnt++;

    /**
     * Gets 66; the text takes the structure name as {0} and a second value, shown after "at", as
     * {1}.
     */
    public static final int WMSAP_COMMENT_GENERATE_DOCTYPE = resCnt++;

    /**
     * Gets 67; its text takes no argument.
     */
    public static final int WMSAP_DATA_KEY_IS_NULL = resCnt++;

    // Startup
    public static final int WMSAP_LOG_MAN_NOT_INITIALIZED = resCnt++;
    /**
     * Gets 69; the three startup texts take 68 to 70 and none takes an argument.
     */
    public static final int WMSAP_LOG_HNDL_NOT_INITIALIZED = resCnt++;
    public static final int WMSAP_LOG_PROD_NOT_INITIALIZED = resCnt++;

    // Metadata
    public static final int WMSAP_INVALID_MANDT_PARM    = resCnt++;
    /**
     * Gets 72; like its neighbours, its text quotes the parameter name in escaped double quotes
     * and shows the rejected value as {0}.
     */
    public static final int WMSAP_INVALID_SYSID_PARM    = resCnt++;
    public static final int WMSAP_INVALID_SVR_NAME_PARM = resCnt++;
    /**
     * Gets 74; the text states that the client must be a three-digit string and shows the rejected
     * value as {0}.
     */
    public static final int WMSAP_WRONG_CLIENT_FORMAT   = resCnt++;
    /**
     * Gets 75. Its row sits among the IDoc errors in contents rather than with the metadata rows;
     * the order of rows in that table has no effect, since lookup goes by key.
     */
    public static final int WMSAP_IDOC_NOT_OF_TYPE      = resCnt++;
    /**
     * Gets 76, the last of the metadata group.
     */
    public static final int WMSAP_INPUT_PARM_NOT_A_NUMBER = resCnt++;

    /**
     * Gets 77; the log and trace file texts take 77 to 82, each naming the file as {0} except the
     * last.
     */
    public static final int WMSAP_LOG_FILE_DOES_NOT_EXIST = resCnt++;
    public static final int WMSAP_TRACE_FILE_DOES_NOT_EXIST = resCnt++;
    public static final int WMSAP_TRACE_FILE_CANNOT_BE_READ = resCnt++;
    public static final int WMSAP_ERROR_READING_LOG_FILE = resCnt++;
    public static final int WMSAP_ERROR_READING_TRACE_FILE = resCnt++;
    /**
     * Gets 82 and takes no argument, unlike the five before it.
     */
    public static final int WMSAP_TRACE_FILE_HAS_NO_ENTRIES = resCnt++;

    // Log and trace files that could not be deleted
    public static final int WMSAP_LOG_FILE_STILL_OPEN = resCnt++;
    /**
     * Gets 84; the singular texts 83 and 84 each name one file as {0}.
     */
    public static final int WMSAP_TRACE_FILE_STILL_OPEN = resCnt++;
    /**
     * Gets 85; this and the next text take no argument and end in a colon, so they do not list any
     * file names themselves.
     */
    public static final int WMSAP_LOG_FILES_STILL_OPEN = resCnt++;
    public static final int WMSAP_TRACE_FILES_STILL_OPEN = resCnt++;

    /**
     * Gets 87; {0} is shown in quotes as the operation or callback name.
     */
    public static final int WMSAP_OPERATION_NOT_SUPPORTED = resCnt++;

    /**
     * Gets 88; {0} is quoted as the encoding and {1} is the value.
     */
    public static final int WMSAP_ERROR_ENCODING = resCnt++;

    /**
     * Gets 89; {0} is the table name.
     */
    public static final int WMSAP_TABLE_NOT_FOUND = resCnt++;

    /**
     * Gets 90; {0} is the rejected format description.
     */
    public static final int WMSAP_NOT_A_VALID_FORMAT_DESC = resCnt++;

    // Message texts
    public static final int WMSAP_MSG_OK = resCnt++;
    /**
     * Gets 92; the message texts 91 and 92 read OK and Undefined.
     */
    public static final int WMSAP_MSG_UNDEFINED = resCnt++;

    // Status texts
    public static final int WMSAP_STAT_OK = resCnt++;
    /**
     * Gets 94. WMSAP_STAT_OK (93) has the same text as WMSAP_MSG_OK (91), but the keys differ, so
     * each can be changed on its own.
     */
    public static final int WMSAP_STAT_NOT_ALL_COMP_CLOSED = resCnt++;
    public static final int WMSAP_STAT_TOO_MANY_COMP = resCnt++;
    /**
     * Gets 96; its text differs from that of WMSAP_LISTENER_STARTUP_ERROR (54) only in letter
     * case, and the two are separate keys.
     */
    public static final int WMSAP_STARTUP_ERROR = resCnt++;

    // Messages used by the context handling
    public static final int WMSAP_NO_CONTEXT_FOUND = resCnt++;
    /**
     * Gets 98; the context texts take 97 to 100.
     */
    public static final int WMSAP_STATEFUL_CALL_REQUIRES_SESSION = resCnt++;
    /**
     * Gets 99; {0} is the session ID, shown in quotes.
     */
    public static final int WMSAP_SESSION_DOES_NOT_EXIST = resCnt++;
    /**
     * Gets 100 and takes no argument.
     */
    public static final int WMSAP_MAX_SESSION_NO_REACHED = resCnt++;

    // SYSTAT01 status texts
    public static final int WMSAP_SYSTAT01_STATUS_TEXT_ERROR_UNKNOWN_RECEIVER = resCnt++;
    /**
     * Gets 102; the SYSTAT01 texts take 101 to 105.
     */
    public static final int WMSAP_SYSTAT01_STATUS_TEXT_ERROR_MISSING_ERROR_MESSAGE = resCnt++;
    public static final int WMSAP_SYSTAT01_STATUS_TEXT_ERROR_UNDIFINED_STATE = resCnt++;
    /**
     * Gets 104 and takes four arguments, {0} to {3}. Its pattern has no space between the colon
     * and {0}, so with {0} set to "x" the text reads "successfully:x routeId = ...", and any
     * spacing has to come with the argument.
     */
    public static final int WMSAP_SYSTAT01_STATUS_TEXT_INFO = resCnt++;
    /**
     * Gets 105, the last SYSTAT01 text, with no argument.
     */
    public static final int WMSAP_SYSTAT01_STATUS_TEXT_NULL = resCnt++;

    // Monitor Request texts
    public static final int WMSAP_MONITOR_REQUEST_CLIENT = resCnt++;
    /**
     * Gets 107; the monitor request texts take 106 to 135 and are dotted names rather than
     * sentences. With {0} set to "A1", this one yields "bapi.commit.A1".
     */
    public static final int WMSAP_MONITOR_REQUEST_BAPICOMMIT = resCnt++;
    public static final int WMSAP_MONITOR_REQUEST_BAPIROLLBACK = resCnt++;
    public static final int WMSAP_MONITOR_REQUEST_CONFIRMTID = resCnt++;
    public static final int WMSAP_MONITOR_REQUEST_CONNECT = resCnt++;
    public static final int WMSAP_MONITOR_REQUEST_CREATETID = resCnt++;
    public static final int WMSAP_MONITOR_REQUEST_INVOKE = resCnt++;
    public static final int WMSAP_MONITOR_REQUEST_INVOKETRANSACTION = resCnt++;
    public static final int WMSAP_MONITOR_REQUEST_LOCKSESSION = resCnt++;
    public static final int WMSAP_MONITOR_REQUEST_PING = resCnt++;
    public static final int WMSAP_MONITOR_REQUEST_SENDIDOC = resCnt++;
    public static final int WMSAP_MONITOR_REQUEST_SYNCRFCINVOKE = resCnt++;
    /**
     * Gets 118; the sync invoke and transport texts, 117 to 123, start with "sync." rather than
     * "client.".
     */
    public static final int WMSAP_MONITOR_REQUEST_SYNCBAPIINVOKE = resCnt++;
    public static final int WMSAP_MONITOR_REQUEST_SYNCALEINVOKE = resCnt++;
    public static final int WMSAP_MONITOR_REQUEST_SYNCRFCTRANSPORT = resCnt++;
    public static final int WMSAP_MONITOR_REQUEST_SYNCBAPITRANSPORT = resCnt++;
    public static final int WMSAP_MONITOR_REQUEST_SYNCALETRANSPORT = resCnt++;
    public static final int WMSAP_MONITOR_REQUEST_SYNCXMLTRANSPORT = resCnt++;
    /**
     * Gets 124. Its text, like the notify and content handler texts, has no placeholder, so
     * MessageFormat returns it unchanged and ignores any argument passed.
     */
    public static final int WMSAP_MONITOR_REQUEST_LISTENERRFC = resCnt++;
    public static final int WMSAP_MONITOR_REQUEST_TRANSPORTOUTBOUND = resCnt++;
    public static final int WMSAP_MONITOR_REQUEST_TRANSPORTINBOUND = resCnt++;
    public static final int WMSAP_MONITOR_REQUEST_NOTIFYCONFIRMTID = resCnt++;
    public static final int WMSAP_MONITOR_REQUEST_NOTIFYINVOKESERVICE = resCnt++;
    public static final int WMSAP_MONITOR_REQUEST_NOTIFYPUBLISHDOCUMENT = resCnt++;
    /**
     * Gets 130; 130 to 132 are the three content handler names.
     */
    public static final int WMSAP_MONITOR_REQUEST_CONTENTHANDLER_IDOCXML = resCnt++;
    public static final int WMSAP_MONITOR_REQUEST_CONTENTHANDLER_BXML = resCnt++;
    public static final int WMSAP_MONITOR_REQUEST_CONTENTHANDLER_XRFC = resCnt++;
    /**
     * Gets 133, although in contents its row sits next to the RFC listener row; numbers follow the
     * declarations, not the table.
     */
    public static final int WMSAP_MONITOR_REQUEST_LISTENERIDOC = resCnt++;
    public static final int WMSAP_MONITOR_REQUEST_GETATTRIBUTES = resCnt++;
    /**
     * Gets 135, the end of the monitor group; WMSAP_MONITOR_REQUEST_GETATTRIBUTES just above has
     * 134.
     */
    public static final int WMSAP_MONITOR_REQUEST_GETTHROUGHPUT = resCnt++;

    /**
     * Gets 136; {0} is the missing parameter name, shown in quotes.
     */
    public static final int WMSAP_ARGUMENT_MISSING = resCnt++;

    // Default error message for ABAP exceptions
    public static final int WMSAP_DEFAULT_ABAP_EXCEPTION_MSG = resCnt++;

    // Adapter state
    public static final int WMSAP_ADT_STATE_UNDEFINED = resCnt++;
    /**
     * Gets 139; the adapter state labels take 138 to 141. WMSAP_ADT_STATE_UNDEFINED (138) shares
     * the text Undefined with WMSAP_MSG_UNDEFINED (92) under a different key.
     */
    public static final int WMSAP_ADT_STATE_ACTIVE= resCnt++;
    public static final int WMSAP_ADT_STATE_INACTIVE = resCnt++;
    public static final int WMSAP_ADT_STATE_SHUTDOWN = resCnt++;

    /**
     * Gets 142; the four access-mode labels take 142 to 145 and the four store labels take 146 to
     * 149.
     */
    public static final int WMSAP_CTS_DIRECT_ACCESS = resCnt++;
    public static final int WMSAP_CTS_REMOTE_ACCESS_SERVER = resCnt++;
    public static final int WMSAP_CTS_REMOTE_ACCESS_CLIENT = resCnt++;
    public static final int WMSAP_CTS_SHARED_ACCESS = resCnt++;
    public static final int WMSAP_LOCAL_FILE_STORE = resCnt++;
    /**
     * Gets 147. This text and that of 148 end in a space and take no placeholder; the trailing
     * space is part of the stored value.
     */
    public static final int WMSAP_EXTERNAL_FILE_STORE = resCnt++;
    public static final int WMSAP_REMOTE_FILE_STORE = resCnt++;
    /**
     * Gets 149, the last storage label; the version texts begin at 150.
     */
    public static final int WMSAP_SQL_STORE = resCnt++;

    // JCo version check and messages
    public static final int WMSAP_JCO_REQUIRED_VERSION = resCnt++;
    /**
     * Gets 151. Like 150 and 155, its text is assembled during class initialization from
     * Build.getMajorVersion() and Build.getVersion(), so those values are fixed into the text
     * while the class stays loaded, and an exception from either would stop the class from
     * initializing. The {0}, {1} and {2} remain placeholders: with 1, 5 and 4 the text reads
     * "3.1.5" and "3.0.0 to 3.1.4".
     */
    public static final int WMSAP_IDOCLIB_REQUIRED_VERSION = resCnt++;
    public static final int WMSAP_JCO_INCOMPLETE = resCnt++;
    /**
     * Gets 153; the installation texts 152 to 154 take no argument.
     */
    public static final int WMSAP_JCO_MISSING_PATCHES = resCnt++;
    public static final int WMSAP_JCO_IDOC_MISSING = resCnt++;
    /**
     * Gets 155; its {0} and {1} form a dotted version, so 9 and 5 give "9.5".
     */
    public static final int WMSAP_IS_REQUIRED_VERSION = resCnt++;

    // SLD password change and registration
    public static final int WMSAP_SLD_PW_SUCCESSFULLY_CHANGED = resCnt++;
    /**
     * Gets 157; the password texts take 156 to 158 and none takes an argument.
     */
    public static final int WMSAP_SLD_PW_WRONG_OLD_PW = resCnt++;
    public static final int WMSAP_SLD_PW_WRONG_RETYPED_PW = resCnt++;
    /**
     * Gets 159; {0} is the item registered and {1}, in quotes, is the name it was registered
     * under.
     */
    public static final int WMSAP_SLD_ADAPTER_SUCCESSFULLY_REGISTERED = resCnt++;
    /**
     * Gets 160; {0} is shown in quotes after the colon.
     */
    public static final int WMSAP_SLD_ADAPTER_REGISTRATION_FAILED = resCnt++;

	/**
	 * Gets 161, the highest number, which leaves resCnt at 162. Constants added after this one get
	 * new numbers without shifting the existing 162, whereas an insertion anywhere above renumbers
	 * every later key.
	 */
	public static final int WMSAP_INVALID__LOG_FILE_PATH = resCnt++;

    /**
     * Key and text rows handed to ListResourceBundle. Numeric keys are built by "" + constant, so
     * WMSAP_XRFC_WRONG_NAMESPACE (23) is stored under "23", and a lookup must use that same
     * decimal string. The other keys are dotted names containing letters, so they cannot clash
     * with the digit-only keys. The rows are built during class initialization after every
     * constant above has its number, and row order has no effect on lookup. Each of the 162
     * constants has one row; a key with no row makes getString throw MissingResourceException, and
     * a null key or value makes the bundle throw NullPointerException when it builds its map.
     */
    static final Object[][] contents = {
      // HTTP status text
      { "" + WmSAPResourceBundle.HTTP_STATUS_MESSAGE_300, "Multiple Choices" },
      { "" + WmSAPResourceBundle.HTTP_STATUS_MESSAGE_301, "Moved Permanently" },
      { "" + WmSAPResourceBundle.HTTP_STATUS_MESSAGE_302, "Moved Temporarily" },
      { "" + WmSAPResourceBundle.HTTP_STATUS_MESSAGE_304, "Not Modified" },
      { "" + WmSAPResourceBundle.HTTP_STATUS_MESSAGE_305, "Moved Permanently" },
      { "" + WmSAPResourceBundle.HTTP_STATUS_MESSAGE_400, "Bad Request" },
      { "" + WmSAPResourceBundle.HTTP_STATUS_MESSAGE_401, "Unauthorized" },
      { "" + WmSAPResourceBundle.HTTP_STATUS_MESSAGE_402, "Payment Required" },
      { "" + WmSAPResourceBundle.HTTP_STATUS_MESSAGE_403, "Forbidden" },
      { "" + WmSAPResourceBundle.HTTP_STATUS_MESSAGE_404, "Not Found" },
      { "" + WmSAPResourceBundle.HTTP_STATUS_MESSAGE_405, "Method Not Allowed" },
      { "" + WmSAPResourceBundle.HTTP_STATUS_MESSAGE_406, "Not Acceptable" },
      { "" + WmSAPResourceBundle.HTTP_STATUS_MESSAGE_407, "Proxy Authentication Required" },
      { "" + WmSAPResourceBundle.HTTP_STATUS_MESSAGE_408, "Request Time-Out" },
      { "" + WmSAPResourceBundle.HTTP_STATUS_MESSAGE_409, "Conflict" },
      { "" + WmSAPResourceBundle.HTTP_STATUS_MESSAGE_500, "Server Error" },
      { "" + WmSAPResourceBundle.HTTP_STATUS_MESSAGE_501, "Not Implemented" },
      { "" + WmSAPResourceBundle.HTTP_STATUS_MESSAGE_502, "Bad Gateway" },
      { "" + WmSAPResourceBundle.HTTP_STATUS_MESSAGE_503, "Out Of Resources" },
      { "" + WmSAPResourceBundle.HTTP_STATUS_MESSAGE_504, "Gateway Time-Out" },
      { "" + WmSAPResourceBundle.HTTP_STATUS_MESSAGE_505, "HTTP Version Not Supported" },
      { "" + WmSAPResourceBundle.HTTP_STATUS_MESSAGE_DEFAULT, "HTTP Problem" },
      { "" + WmSAPResourceBundle.WMSAP_BAPI_PARM_VIA_STRUCT_AND_FIELD, "BAPI parameter implemented via structure and field." },
      // XRFC errors
      { "" + WmSAPResourceBundle.WMSAP_XRFC_WRONG_NAMESPACE, "Invalid XRFC document: Wrong namespace {0} for {1}" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_XRFC_DOES_NOT_UNDERSTABD_HDR, "SOAP XRFC does not understand required header: {0}" }, // $NON-NLS-1$

      // IDoc errors
      { "" + WmSAPResourceBundle.WMSAP_IDOC_NOT_FOUND, "No IDoc found in input, neither iDocList nor the IDoc tables" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_IDOC_NOT_OF_TYPE, "IDoc message type is not {0}" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_IDOC_WRONG_TYPE, "IDoc of type \"{0}\" cannot be added to IDocList of \"{1}\"" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_IDOC_WRONG_EXT, "IDoc of extension type \"{0}\" cannot be added to IDocList of \"{1}\"" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_IDOC_WRONG_REL, "IDoc with release \"{0}\" cannot be added to IDocList with \"{1}\"" }, // $NON-NLS-1$

        // Generic errors
      { "" + WmSAPResourceBundle.WMSAP_DOC_EMPTY_DOC, "Invalid {0} document: Received empty document." }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_DOC_WRONG_NS, "Invalid {0} document: Wrong namespace {1}" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_DOC_WRONG_ROOT_TAG, "Invalid {0} document: Wrong root tag {1}"}, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_DOC_WRONG_PART, "Invalid {0} document. Found wrong part {1}" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_DOC_WRONG_MODE, "Invalid {0} document. Found wrong mode {1}" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_DOC_WRONG_NS_FOR, "Invalid {0} document: Wrong namespace {1} for {2}" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_DOC_MISSING_BODY, "Invalid {0} document: Missing {1} Body" }, // $NON-NLS-1$

      // bXML errors
      { "" + WmSAPResourceBundle.WMSAP_BXML_NO_BUS_OBJ, "Invalid bXML document: No Business Object found in {0}" }, // $NON-NLS-1$

        // Other errors
      { "" + WmSAPResourceBundle.WMSAP_IDOC_TYPE_MISSING, "Required IDoc type is missing in the IDocList" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_STATE_INVALID, "Invalid or undefined state" },
      { "" + WmSAPResourceBundle.WMSAP_STATE_CREATED, "Created" },
      { "" + WmSAPResourceBundle.WMSAP_STATE_EXECUTED, "Executed" },
      { "" + WmSAPResourceBundle.WMSAP_STATE_COMMITTED, "Committed" },
      { "" + WmSAPResourceBundle.WMSAP_STATE_ROLLEDBACK, "Rolledback" },
      { "" + WmSAPResourceBundle.WMSAP_STATE_CONFIRMED, "Confirmed" },
      { "" + WmSAPResourceBundle.WMSAP_ACTION_UNDEFINED, "Invalid or undefined action" },
      { "" + WmSAPResourceBundle.WMSAP_ACTION_EXECUTE, "Execute" },
      { "" + WmSAPResourceBundle.WMSAP_ACTION_ROLLBACK, "Rollback" },
      { "" + WmSAPResourceBundle.WMSAP_ACTION_COMMIT, "Commit" },
      { "" + WmSAPResourceBundle.WMSAP_ACTION_CONFIRM, "Confirm" },
      { "" + WmSAPResourceBundle.WMSAP_LISTENER_STOPPED, "Stopped" },
      { "" + WmSAPResourceBundle.WMSAP_LISTENER_STOPPING, "Stopping" },
      { "" + WmSAPResourceBundle.WMSAP_LISTENER_STARTED, "Started" },
      { "" + WmSAPResourceBundle.WMSAP_LISTENER_ALIVE, "Alive" },
      { "" + WmSAPResourceBundle.WMSAP_LISTENER_DEAD, "Dead" },
      { "" + WmSAPResourceBundle.WMSAP_LISTENER_STARTUP_ERROR, "Startup Error" },
      { "" + WmSAPResourceBundle.WMSAP_LISTENER_SUSPENDED, "Suspended" },
      { "" + WmSAPResourceBundle.WMSAP_DISPLAYVALUE_OFF, "Off" },
      { "" + WmSAPResourceBundle.WMSAP_DISPLAYVALUE_ON, "On" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_DISPLAYVALUE_HIDDEN, "Hidden" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_DISPLAYVALUE_NO, "No" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_DISPLAYVALUE_YES, "Yes" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_PLAIN_TEXT, "Plain\u00a0text,\u00a0but\u00a0authorization" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_INTEGRITY_PROTECTED, "Each\u00a0data\u00a0packet\u00a0will\u00a0be\u00a0integrity\u00a0protected" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_PRIVACY_PROTECTED, "Each\u00a0data\u00a0packet\u00a0will\u00a0be\u00a0privacy\u00a0protected" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_DEFAULT_SECURITY, "Use\u00a0global\u00a0build-in\u00a0default\u00a0settings" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_DISPLAYVALUE_SNC_MAX_SECURITY, "Use\u00a0maximal\u00a0available\u00a0security" }, // $NON-NLS-1$


      { "" + WmSAPResourceBundle.WMSAP_COMMENT_GENERATE_DOCTYPE, "Generated from SAP structure {0} at {1}." }, // $NON-NLS-1$

      { "" + WmSAPResourceBundle.WMSAP_DATA_KEY_IS_NULL, "Data key is null" },

      // Startup
      { "" + WmSAPResourceBundle.WMSAP_LOG_MAN_NOT_INITIALIZED,  "JournalLogManager could not be initialized!"}, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_LOG_HNDL_NOT_INITIALIZED,  "JournalLogHandler could not be initialized!"}, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_LOG_PROD_NOT_INITIALIZED,  "JournalLogProducer could not be initialized!"}, // $NON-NLS-1$

      // Metadata
      { "" + WmSAPResourceBundle.WMSAP_INVALID_MANDT_PARM,  "Invalid \"mandt\" parameter: {0}" },
      { "" + WmSAPResourceBundle.WMSAP_INVALID_SYSID_PARM,  "Invalid \"sysID\" parameter: {0}" },
      { "" + WmSAPResourceBundle.WMSAP_INVALID_SVR_NAME_PARM,  "Invalid \"serverName\" parameter: {0}" },
      { "" + WmSAPResourceBundle.WMSAP_WRONG_CLIENT_FORMAT,"Client should be a 3 digit number string: {0}" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_INPUT_PARM_NOT_A_NUMBER,  "Input parameter {0} is not a number!"}, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_LOG_FILE_DOES_NOT_EXIST,  "Log file {0} does not exist anymore."},
      { "" + WmSAPResourceBundle.WMSAP_TRACE_FILE_DOES_NOT_EXIST,  "Trace file {0} does not exist anymore."},
      { "" + WmSAPResourceBundle.WMSAP_TRACE_FILE_CANNOT_BE_READ,  "Trace file {0} cannot be read."},
      { "" + WmSAPResourceBundle.WMSAP_ERROR_READING_LOG_FILE,  "Error reading log file {0}."},
      { "" + WmSAPResourceBundle.WMSAP_ERROR_READING_TRACE_FILE,  "Error reading trace file {0}."},
      { "" + WmSAPResourceBundle.WMSAP_TRACE_FILE_HAS_NO_ENTRIES,  "Trace file contains no trace entries."},

      // Log and trace files that could not be deleted
      { "" + WmSAPResourceBundle.WMSAP_LOG_FILE_STILL_OPEN, "Log file {0} is still open and could not be deleted."},
      { "" + WmSAPResourceBundle.WMSAP_TRACE_FILE_STILL_OPEN, "Trace file {0} is still open and could not be deleted."},
      { "" + WmSAPResourceBundle.WMSAP_LOG_FILES_STILL_OPEN, "The log files below are currently open and could not be deleted:"},
      { "" + WmSAPResourceBundle.WMSAP_TRACE_FILES_STILL_OPEN, "The trace files below are currently open and could not be deleted:"},
      { "" + WmSAPResourceBundle.WMSAP_OPERATION_NOT_SUPPORTED,  "Operation or callback \"{0}\" not supported!" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_ERROR_ENCODING,  "Error encoding \"{0}\" for value {1}" }, // $NON-NLS-1$

      { "" + WmSAPResourceBundle.WMSAP_TABLE_NOT_FOUND, "Table {0} not found in session context" },
      { "" + WmSAPResourceBundle.WMSAP_NOT_A_VALID_FORMAT_DESC, "Not a valid format description: {0}" }, // $NON-NLS-1$

      // Message texts
      { "" + WmSAPResourceBundle.WMSAP_MSG_OK, "OK" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_MSG_UNDEFINED, "Undefined"}, // $NON-NLS-1$

      // Status texts
      { "" + WmSAPResourceBundle.WMSAP_STAT_OK, "OK"}, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_STAT_NOT_ALL_COMP_CLOSED, "Not all components are closed"}, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_STAT_TOO_MANY_COMP, "Request closed because of too many components"}, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_STARTUP_ERROR, "Startup error"}, // $NON-NLS-1$

      // Messages used by the context handling
      { "" + WmSAPResourceBundle.WMSAP_NO_CONTEXT_FOUND, "No Context Found"}, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_STATEFUL_CALL_REQUIRES_SESSION, "Stateful call not possible without IS Session"}, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_SESSION_DOES_NOT_EXIST, "Session with session ID \"{0}\" does not exist"}, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_MAX_SESSION_NO_REACHED, "Maximum number of allowed sessions reached. Could not create a new one"}, // $NON-NLS-1$

      // SYSTAT01 status texts
      { "" + WmSAPResourceBundle.WMSAP_SYSTAT01_STATUS_TEXT_ERROR_UNKNOWN_RECEIVER, "Error: no receiver can be determined!" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_SYSTAT01_STATUS_TEXT_ERROR_MISSING_ERROR_MESSAGE, "Internal error: Last error message is missing!" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_SYSTAT01_STATUS_TEXT_ERROR_UNDIFINED_STATE, "Internal error: Transaction state is neither CONFIRMED nor ROLLEDBACK." }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_SYSTAT01_STATUS_TEXT_INFO, "IDoc processed successfully:{0} routeId = {1}, systemId = {2}, mandant = {3}." }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_SYSTAT01_STATUS_TEXT_NULL, "No status text available!" }, // $NON-NLS-1$

      // Monitor Requests
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_CLIENT, "client.{0}" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_BAPICOMMIT, "bapi.commit.{0}" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_BAPIROLLBACK, "bapi.rollback.{0}" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_CONFIRMTID,   "client.confirmTID.{0}" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_CONNECT,  "client.connect.{0}" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_CREATETID,  "client.createTID.{0}" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_INVOKE,  "client.invoke.{0}" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_INVOKETRANSACTION,   "client.invokeTransaction.{0}" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_LOCKSESSION,   "client.lockSession.{0}" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_PING,   "client.ping.{0}" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_GETATTRIBUTES,   "client.getAttributes.{0}" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_GETTHROUGHPUT,   "client.getThroughput.{0}" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_SENDIDOC,  "client.sendIDoc.{0}" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_SYNCRFCINVOKE,  "sync.rfc.invoke.{0}" },
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_SYNCBAPIINVOKE,  "sync.bapi.invoke.{0}" },
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_SYNCALEINVOKE,  "sync.ale.invoke.{0}" },
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_SYNCRFCTRANSPORT,  "sync.rfc.transport.{0}" },
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_SYNCBAPITRANSPORT,  "sync.bapi.transport.{0}" },
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_SYNCALETRANSPORT,  "sync.ale.transport.{0}" },
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_SYNCXMLTRANSPORT,  "sync.xml.transport.{0}" },
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_LISTENERRFC,  "listener.rfc" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_LISTENERIDOC,  "listener.idoc" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_TRANSPORTOUTBOUND,  "transport.outbound.{0}" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_TRANSPORTINBOUND,  "transport.inbound.{0}" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_NOTIFYCONFIRMTID,  "notify.confirmTID" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_NOTIFYINVOKESERVICE,  "notify.invokeService" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_NOTIFYPUBLISHDOCUMENT,  "notify.publishDocument" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_CONTENTHANDLER_IDOCXML,  "contentHandler.idocXML" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_CONTENTHANDLER_BXML,  "contentHandler.bXML" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_CONTENTHANDLER_XRFC,  "contentHandler.xRFC" }, // $NON-NLS-1$

      { "" + WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING,  "Input parameter missing: \"{0}\"" }, // $NON-NLS-1$

      // Default error message for ABAP exceptions
      { "" + WmSAPResourceBundle.WMSAP_DEFAULT_ABAP_EXCEPTION_MSG,  "Application error occured inside the SAP system" }, // $NON-NLS-1$

      { "WmSAP.DISPLAYNAME", "webMethods Adapter for SAP" }, // $NON-NLS-1$
      { "WmSAP.DESCRIPTION", "webMethods Adapter for SAP" }, // $NON-NLS-1$
      { "WmSAP.VENDORNAME", "Sample Vendor Ltd" }, // $NON-NLS-1$
      { "WmSAP.RELEASENOTEURL", "/WmSAP/ReleaseNotes.html" }, // $NON-NLS-1$
      { "LOOKUP.DISPLAYNAME", "Lookup" },   // $NON-NLS-1$
      { "DDIC.DISPLAYNAME", "DDIC-Cache" },    // $NON-NLS-1$
      { "STATISTICS.DISPLAYNAME", "Monitoring" }, // $NON-NLS-1$
      { "CBR.DISPLAYNAME", "Routing/Mapping" }, // $NON-NLS-1$
      { "SAPUSERS.DISPLAYNAME", "SAP Users" }, // $NON-NLS-1$
      { "TRANSACTIONS.DISPLAYNAME", "Transactions" }, // $NON-NLS-1$
      { "SETTINGS.DISPLAYNAME", "Settings" }, // $NON-NLS-1$
      { "MONITORING.DISPLAYNAME", "Logging" }, // $NON-NLS-1$
      { "LOOKUPDSPPAGENAME", "lookup.dsp" },   // $NON-NLS-1$
      { "DDICDSPPAGENAME", "ddic.dsp" },    // $NON-NLS-1$
      { "STATISTICSDSPPAGENAME", "statistics.dsp" }, // $NON-NLS-1$
      { "CBRDSPPAGENAME", "cbr.dsp" }, // $NON-NLS-1$
      { "SAPUSERSDSPPAGENAME", "sapUserStore.dsp" }, // $NON-NLS-1$
      { "TRANSACTIONSDSPPAGENAME", "transactions.dsp" }, // $NON-NLS-1$
      { "SETTINGSDSPPAGENAME", "settings.dsp" }, // $NON-NLS-1$
      { "MONITORINGDSPPAGENAME", "monitoring.dsp" }, // $NON-NLS-1$
      { "LOOKUP.HELPURL",   "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=IS_LP" },   // $NON-NLS-1$
      { "DDIC.HELPURL",    "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=IS_DD" },    // $NON-NLS-1$
      { "STATISTICS.HELPURL", "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=IS_MG" }, // $NON-NLS-1$
      { "CBR.HELPURL",    "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=IS_RG" }, // $NON-NLS-1$
      { "SAPUSERS.HELPURL", "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=IS_US" }, // $NON-NLS-1$
      { "TRANSACTIONS.HELPURL", "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=IS_TS" }, // $NON-NLS-1$
      { "SETTINGS.HELPURL", "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=IS_SS" }, // $NON-NLS-1$
      { "MONITORING.HELPURL", "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=IS_LG" }, // $NON-NLS-1$
      { "WmSAP.ABOUT.HELPURL",   "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=IS_AT" },   // $NON-NLS-1$
      { "WmSAP.LISTRESOURCES.HELPURL",   "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=IS_CS" },  // $NON-NLS-1$
      { "WmSAP.LISTCONNECTIONTYPES.HELPURL", "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=IS_CS_TYP" }, // $NON-NLS-1$
      { "WmSAP.LISTLISTENERS.HELPURL", "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=IS_LS" }, // $NON-NLS-1$
      { "WmSAP.LISTLISTENERTYPES.HELPURL",   "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=IS_LS_TYP" }, // $NON-NLS-1$
      { "WmSAP.LISTLISTENERNOTIFICATIONS.HELPURL",   "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=IS_LN" }, // $NON-NLS-1$
      { "WmSAP.LISTPOLLINGNOTIFICATIONS.HELPURL",   "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=IS_PN" }, // $NON-NLS-1$
      { "com.wm.adapter.sap.spi.SAPConnectionFactory.HELPURL",    "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=IS_CS_RFC" },  // $NON-NLS-1$
      { "com.wm.adapter.sap.listener.RFCListener.HELPURL",   "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=IS_LS_RFC" },  // $NON-NLS-1$
      { "com.wm.adapter.sap.listener.RoutingListener.HELPURL",   "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=IS_LS_ROUTE" }, // $NON-NLS-1$

      // Group level help URLs
      { "linoSync.GROUPURL",                "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=DEV_LN_SYNC" },  // $NON-NLS-1$
      { "publicTransportService.GROUPURL",  "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=DEV_AS_TP" },  // $NON-NLS-1$
      { "signatureRequest.GROUPURL",        "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=DEV_SIG_REQ" }, // $NON-NLS-1$
      { "signatureReply.GROUPURL",          "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=DEV_SIG_REP" }, // $NON-NLS-1$
      { "functionInvocation.GROUPURL",      "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=DEV_RFC" }, // $NON-NLS-1$
      { "businessObjectEvent.GROUPURL",     "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=DEV_BO_EVENT" }, // $NON-NLS-1$
      { "idoc.GROUPURL",                    "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=DEV_IDOC" }, // $NON-NLS-1$

      // Group names
      { "linoSync.GROUP",               "Additional Settings" },   // $NON-NLS-1$
      { "publicClientService.GROUP",    "Public Service"},   // $NON-NLS-1$
      { "publicTransportService.GROUP", "Transport Settings"},   // $NON-NLS-1$
      { "signatureRequest.GROUP",       "Request Field Selection"},   // $NON-NLS-1$
      { "signatureReply.GROUP",         "Reply Field Selection" },   // $NON-NLS-1$
      { "functionInvocation.GROUP",     "Function Search" },   // $NON-NLS-1$
      { "businessObjectEvent.GROUP",    "Event/Receiver Coupling" },   // $NON-NLS-1$
      { "idoc.GROUP",                   "IDoc Settings" },   // $NON-NLS-1$

      // Entity names
      { "functionPattern.DISPLAYNAME",       "Function Pattern" },  // $NON-NLS-1$
      { "groupPattern.DISPLAYNAME",          "Group Pattern" },  // $NON-NLS-1$
      { "functionName.DISPLAYNAME",          "Function Name" },  // $NON-NLS-1$
      { "groupName.DISPLAYNAME",             "Group Name" },  // $NON-NLS-1$
      { "functionDescription.DISPLAYNAME",   "Function Description" }, // $NON-NLS-1$

      { "requestNames.DISPLAYNAME", "Request Names" }, // $NON-NLS-1$
      { "requestTypes.DISPLAYNAME", "Request Types" }, // $NON-NLS-1$
      { "requestUsages.DISPLAYNAME", "Use" }, // $NON-NLS-1$

      { "replyNames.DISPLAYNAME", "Reply Names" }, // $NON-NLS-1$
      { "replyTypes.DISPLAYNAME", "Reply Types" }, // $NON-NLS-1$
      { "replyUsages.DISPLAYNAME", "Use" }, // $NON-NLS-1$

      { "programId.DISPLAYNAME",       "Program ID" }, // $NON-NLS-1$
      { "gatewayHost.DISPLAYNAME",     "Gateway Host" }, // $NON-NLS-1$
      { "gatewayService.DISPLAYNAME",  "Gateway Service" }, // $NON-NLS-1$
      { "threadCount.DISPLAYNAME",     "Number of Threads" }, // $NON-NLS-1$
      { "unicode.DISPLAYNAME",         "Unicode Listener"},  // $NON-NLS-1$
      { "sender.DISPLAYNAME", "Sender" }, // $NON-NLS-1$
      { "receiver.DISPLAYNAME", "Receiver" }, // $NON-NLS-1$
      { "msgType.DISPLAYNAME", "Message" }, // $NON-NLS-1$
      { "transport.DISPLAYNAME", "Transport" }, // $NON-NLS-1$
      { "transportParamNames.DISPLAYNAME", "Transport Parameter Key" }, // $NON-NLS-1$
      { "transportParamValues.DISPLAYNAME", "Transport Parameter Value" }, // $NON-NLS-1$
      { "logTransactionStatus.DISPLAYNAME", "Log transaction status" }, // $NON-NLS-1$
      { "storeMsgBody.DISPLAYNAME", "Store message body" }, // $NON-NLS-1$
      { "monitorIDocs.DISPLAYNAME", "Monitor IDocs" }, // $NON-NLS-1$
      { "forwardConfirmEvent.DISPLAYNAME", "Forward confirm event" }, // $NON-NLS-1$

      { "idocType.DISPLAYNAME", "IDoc type" }, // $NON-NLS-1$
      { "cimType.DISPLAYNAME", "Cim type" }, // $NON-NLS-1$
      { "idocRelease.DISPLAYNAME", "SAP system release" }, // $NON-NLS-1$
      { "idocVersion2.DISPLAYNAME", "Old IDoc type 2" }, // $NON-NLS-1$

      { "businessObjectPattern.DISPLAYNAME", "Business Object Pattern" }, // $NON-NLS-1$
      { "businessObjectType.DISPLAYNAME", "Business Object Type" }, // $NON-NLS-1$
      { "businessObjectName.DISPLAYNAME", "Business Object Name" }, // $NON-NLS-1$
      { "businessObjectVerbName.DISPLAYNAME", "Verb Name" }, // $NON-NLS-1$
      { "businessObjectEventName.DISPLAYNAME", "Event Name" }, // $NON-NLS-1$
      { "receiverFM.DISPLAYNAME", "Receiver FM" }, // $NON-NLS-1$

      { "correlationFM.DISPLAYNAME", "Correlation FM" }, // $NON-NLS-1$

      { "alias.DISPLAYNAME", "Connection Alias" },  // $NON-NLS-1$
      { "user.DISPLAYNAME", "User Name" },          // $NON-NLS-1$
      { "password.DISPLAYNAME", "Password" },        // $NON-NLS-1$
      { "client.DISPLAYNAME", "Client" },          // $NON-NLS-1$
      { "language.DISPLAYNAME", "Language" },        // $NON-NLS-1$
      { "appServerHost.DISPLAYNAME", "Application Server" },        // $NON-NLS-1$
      { "systemNumber.DISPLAYNAME", "System Number" }, // $NON-NLS-1$
      { "loadBalancing.DISPLAYNAME", "Load Balancing" },       // $NON-NLS-1$
      { "logonGroup.DISPLAYNAME", "Logon Group" },       // $NON-NLS-1$
      { "messageServerHost.DISPLAYNAME", "Message Server" },       // $NON-NLS-1$
      { "systemId.DISPLAYNAME", "System ID" },       // $NON-NLS-1$
      { "connectionType.DISPLAYNAME", "External RFC Server" },    // $NON-NLS-1$
      { "repositoryServer.DISPLAYNAME", "Repository Server" },    // $NON-NLS-1$
      { "sncMode.DISPLAYNAME", "SNC Enabled" },   // $NON-NLS-1$
      { "sncQualityOfService.DISPLAYNAME", "SNC Quality of Service" },   // $NON-NLS-1$
      { "sncMyName.DISPLAYNAME", "SNC Name" },   // $NON-NLS-1$
      { "authService.DISPLAYNAME", "Authorization Service" }, // $NON-NLS-1$
      { "sncPartnerName.DISPLAYNAME", "SNC Partner Name" },   // $NON-NLS-1$
      { "routerString.DISPLAYNAME", "SAP Router String" },        // $NON-NLS-1$
      { "sapGui.DISPLAYNAME", "Use SAPGui" },        // $NON-NLS-1$
      { "rfcTrace.DISPLAYNAME", "RFC Trace" },        // $NON-NLS-1$
      { "abapDebug.DISPLAYNAME", "ABAP Debug" },        // $NON-NLS-1$

      // Service names
      { "com.wm.adapter.sap.spi.SAPConnectionFactory.DISPLAYNAME", "RFC\u00a0connection" },  // $NON-NLS-1$
      { "com.wm.adapter.sap.spi.SAPConnectionFactory.DESCRIPTION", "RFC client connection to a SAP System." },  // $NON-NLS-1$
      { "com.wm.adapter.sap.spi.EmptyConnectionFactory.DISPLAYNAME", "Local\u00a0connection" },    // $NON-NLS-1$
      { "com.wm.adapter.sap.spi.EmptyConnectionFactory.DESCRIPTION", "Connection placeholder. (Needs to get replaced at runtime by the real connection assigned to alias \"serverName\")." },   // $NON-NLS-1$
      { "com.wm.adapter.sap.listener.RFCListener.DISPLAYNAME", "RFC listener" }, // $NON-NLS-1$
      { "com.wm.adapter.sap.listener.RFCListener.DESCRIPTION", "RFC server connection to a SAP System." }, // $NON-NLS-1$
      { "com.wm.adapter.sap.cci.SyncRFCInvoke.DISPLAYNAME", "RFC Adapter Service" }, // $NON-NLS-1$
      { "com.wm.adapter.sap.cci.SyncRFCInvoke.DESCRIPTION", "Invokes a RFC on the SAP system, executes a tRFC, or confirms a transaction." }, // $NON-NLS-1$
      { "com.wm.adapter.sap.cci.Ping.DISPLAYNAME", "Ping" }, // $NON-NLS-1$
      { "com.wm.adapter.sap.cci.GetAttributes.DISPLAYNAME", "Get Attributes" }, // $NON-NLS-1$
      { "com.wm.adapter.sap.cci.GetThroughput.DISPLAYNAME", "Get Throughput" }, // $NON-NLS-1$
      { "com.wm.adapter.sap.cci.Connect.DISPLAYNAME", "Connect" }, // $NON-NLS-1$
      { "com.wm.adapter.sap.cci.CreateTID.DISPLAYNAME", "Create TID" }, // $NON-NLS-1$
      { "com.wm.adapter.sap.cci.ConfirmTID.DISPLAYNAME", "Confirm TID" }, // $NON-NLS-1$
      { "com.wm.adapter.sap.cci.LockSession.DISPLAYNAME", "Lock Session" }, // $NON-NLS-1$
      { "com.wm.adapter.sap.cci.Invoke.DISPLAYNAME", "Invoke" }, // $NON-NLS-1$
      { "com.wm.adapter.sap.cci.InvokeTransaction.DISPLAYNAME", "Invoke Transaction" }, // $NON-NLS-1$
      { "com.wm.adapter.sap.cci.SendIDoc.DISPLAYNAME", "Send IDoc" }, // $NON-NLS-1$
      { "com.wm.adapter.sap.cci.BAPICommit.DISPLAYNAME", "Commit BAPI" }, // $NON-NLS-1$
      { "com.wm.adapter.sap.cci.BAPIRollback.DISPLAYNAME", "Rollback BAPI" }, // $NON-NLS-1$
      { "com.wm.adapter.sap.cci.SyncRFCTransport.DISPLAYNAME", "RFC outbound transport." }, // $NON-NLS-1$
      { "com.wm.adapter.sap.cci.SyncALETransport.DISPLAYNAME", "ALE outbound transport." }, // $NON-NLS-1$
      { "com.wm.adapter.sap.cci.SyncBAPITransport.DISPLAYNAME", "BAPI outbound transport." }, // $NON-NLS-1$
      { "com.wm.adapter.sap.lino.SyncRFCHandler.DISPLAYNAME", "RFC Listener Notification (synchronous)" }, // $NON-NLS-1$
      { "com.wm.adapter.sap.lino.SyncRFCHandler.DESCRIPTION", "Handles incoming RFCs and tRFCs synchronously." }, // $NON-NLS-1$
      { "com.wm.adapter.sap.lino.SyncIDocHandler.DISPLAYNAME", "ALE Listener Notification (synchronous)" }, // $NON-NLS-1$
      { "com.wm.adapter.sap.lino.SyncIDocHandler.DESCRIPTION", "Handles incoming IDocs synchronously." }, // $NON-NLS-1$
      { "com.wm.adapter.sap.lino.SyncRoutingHandler.DISPLAYNAME", "Routing Notification (synchronous)" }, // $NON-NLS-1$
      { "com.wm.adapter.sap.lino.SyncRoutingHandler.DESCRIPTION", "Invokes the matching outbound service based on the provided values for \"sender\", \"receiver\", and \"msgType\"." }, // $NON-NLS-1$
      { "com.wm.adapter.sap.lino.AsyncRFCHandler.DISPLAYNAME", "RFC Listener Notification (asynchronous)" }, // $NON-NLS-1$
      { "com.wm.adapter.sap.lino.AsyncRFCHandler.DESCRIPTION", "Handles incoming RFCs and tRFCs asynchronously." }, // $NON-NLS-1$
      { "com.wm.adapter.sap.lino.AsyncBOEventHandlerRemote.DISPLAYNAME", "Remote Event/Receiver Coupling (asynchronous)" }, // $NON-NLS-1$
      { "com.wm.adapter.sap.lino.AsyncBOEventHandlerRemote.DESCRIPTION", "Handles incoming business object events asynchronously." }, // $NON-NLS-1$
      { "com.wm.adapter.sap.lino.AsyncBOEventHandlerLocal.DISPLAYNAME", "Local Event/Receiver Coupling (asynchronous)" }, // $NON-NLS-1$
      { "com.wm.adapter.sap.lino.AsyncBOEventHandlerLocal.DESCRIPTION", "Handles incoming calls to FM WM_PUSH_EVENT asynchronously." }, // $NON-NLS-1$
      { "com.wm.adapter.sap.lino.AsyncIDocHandler.DISPLAYNAME", "ALE Listener Notification (asynchronous)" }, // $NON-NLS-1$
      { "com.wm.adapter.sap.lino.AsyncIDocHandler.DESCRIPTION", "Handles incoming IDocs asynchronously." }, // $NON-NLS-1$
      { "com.wm.adapter.sap.lino.AsyncIDocBrokerDirect.DISPLAYNAME", "ALE Listener Notification (asynchronous to broker)" }, // $NON-NLS-1$
      { "com.wm.adapter.sap.lino.AsyncIDocBrokerDirect.DESCRIPTION", "Forwards incoming IDocs directly, asynchronously to the broker." }, // $NON-NLS-1$
      { "com.wm.adapter.sap.lino.PollingFlatIDocReader.DISPLAYNAME", "ALE Polling Notification (asynchronous)" }, // $NON-NLS-1$
      { "com.wm.adapter.sap.lino.PollingFlatIDocReader.DESCRIPTION", "Receives flat IDocs from the SAP system and publishes them asynchronously." }, // $NON-NLS-1$

      // Adapter state
      { "" + WmSAPResourceBundle.WMSAP_ADT_STATE_UNDEFINED,  "Undefined" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_ADT_STATE_ACTIVE,  "Active" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_ADT_STATE_INACTIVE,  "Inactive" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_ADT_STATE_SHUTDOWN,  "Shutdown" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_CTS_DIRECT_ACCESS, "Direct Local"}, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_CTS_REMOTE_ACCESS_SERVER, "CTS Server"}, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_CTS_REMOTE_ACCESS_CLIENT, "Remote CTS Client"}, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_CTS_SHARED_ACCESS, "Direct Shared"}, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_LOCAL_FILE_STORE, "Local file system"}, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_EXTERNAL_FILE_STORE, "External directory at "}, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_REMOTE_FILE_STORE, "Remote file system at "}, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_SQL_STORE, "SQL Database"}, // $NON-NLS-1$

      { "" + WmSAPResourceBundle.WMSAP_JCO_REQUIRED_VERSION, "WmSAP " + Build.getMajorVersion()
            + " build " + Build.getVersion() + " requires SAP JCo 3.{0}.{1} (or higher"
            + ") and is not compatible with earlier JCo versions 2.x or 3.0.0 to 3.{0}.{2}."}, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_IDOCLIB_REQUIRED_VERSION, "WmSAP " + Build.getMajorVersion()
            + " build " + Build.getVersion() + " requires SAP IDoc Library 3.{0}.{1} ("
            + "or higher) and is not compatible with earlier IDoc Library versions 2.x or 3.0.0 to 3.{0}.{2}."}, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_JCO_INCOMPLETE,  "Incomplete JCo installation: sapjco3.jar or native sapjco3 libraries are missing. When installation is complete, ensure that JVM option \"-XX:-StackTraceInThrowable\" is not set!"}, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_JCO_MISSING_PATCHES,  "Incomplete JCo installation: Required patches for the native sapjco3 library are missing. Please execute the install instructions given in the latest SAP Notes 684106 and 1375494." }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_JCO_IDOC_MISSING,  "Incomplete JCo installation: The SAP IDoc library sapidoc3.jar is missing." }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_IS_REQUIRED_VERSION, "WmSAP " + Build.getMajorVersion()
            + " build " + Build.getVersion() + " requires webMethods Integration Server {0}.{1} ("
            + "or higher) and is not compatible with earlier IS versions." }, // $NON-NLS-1$

      { "" + WmSAPResourceBundle.WMSAP_SLD_PW_SUCCESSFULLY_CHANGED,  "Password for SLD server successfully changed" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_SLD_PW_WRONG_OLD_PW,  "Wrong old password inserted!" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_SLD_PW_WRONG_RETYPED_PW,  "Retyped password differs from new password!" }, // $NON-NLS-1$
      { "" + WmSAPResourceBundle.WMSAP_SLD_ADAPTER_SUCCESSFULLY_REGISTERED,  "Successfully registered {0} as \"{1}\" at SAP SLD" }, // $NON-NLS-1$
	{ "" + WmSAPResourceBundle.WMSAP_SLD_ADAPTER_REGISTRATION_FAILED,  "SAP SLD Registration failed: \"{0}\"" }, // $NON-NLS-1$

	{ "" + WmSAPResourceBundle.WMSAP_INVALID__LOG_FILE_PATH,  "Specified path does not match any log file path" }, // $NON-NLS-1$
    };

    /**
     * Called by ListResourceBundle when it first needs its key map, not on every lookup; it builds
     * that map once from the rows returned here and serves every later getString or getObject from
     * it, while locale selection and parent fallback stay with ResourceBundle.
     */
    @Override
    public Object[][] getContents() {
        // Returns the shared static array itself rather than a copy, so every instance of this
        // bundle and every caller of getContents see the same rows.
        return contents;
    }
}
