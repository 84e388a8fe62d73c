package com.wm.adapter.sap.bapi;

import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.util.Table;
import com.wm.util.Values;
import com.wm.util.coder.IDataCodable;

import java.util.Vector;

/**
 * The class represents an exception thrown in the context of the BAPI/RFC call.
 * <p>
 * The static method {@link #parseBAPIReturn(Object, String)} parses BAPI return
 * structures. If there are return records of type error or abort, they are wrapped
 * into an instance of BAPIException, which is returned as a substitute for the
 * return structure. Otherwise the records are returned as a BAPIRET2 status table.
 * <p>
 * {@link #getReturnParameter(int)} converts an exception back into a BAPI return
 * structure of the requested format.
 */
public class BAPIException extends ABAPException {

    /** the constant BAPIRETURN is the bapireturn structures' indexer */
    public static final int BAPIRETURN = 0;
    /** the constant BAPIRETURN1 is bapireturn structures' indexer */
    public static final int BAPIRETURN1 = 1;
    /** the constant BAPIRET1 is the bapireturn structures' indexer */
    public static final int BAPIRET1 = 2;
    /** the constant BAPIRET2 is the bapireturn structures' indexer */
    public static final int BAPIRET2 = 3;

    /**
     * Attribute key under which the collection of all the bapireturn
     * structures which have an error and/or abort is stored.
     */
    public final static String COLLECTION_KEY = "Collection";
    /**
     * Attribute key under which the status table of 'BAPIRET2' type is stored.
     */
    public final static String STATUS_KEY = "Status";

    /** the error name for BAPI error has the value 'BapiError' */
    public final static String BAPI_ERROR_NAME = "BapiError";
    /** the error name for BAPI abort has the value 'BapiAbort' */
    public final static String BAPI_ABORT_NAME = "BapiAbort";

    /** the constant BAPI_TABERR_MESSAGE_ID has 'BAPI' as its value */
    public final static String BAPI_TABERR_MESSAGE_ID = "BAPI";
    /** the constant BAPI_TABERR_MESSAGE_NUMBER has 100 as its value */
    public final static String BAPI_TABERR_MESSAGE_NUMBER = "100";
    /** the constant BAPI_TABERR_MESSAGE_TEXT has 'The BAPI call failed. See attributes collection and status for more details' as its value */
    public final static String BAPI_TABERR_MESSAGE_TEXT = "The BAPI call failed. See attributes collection and status for more details";

    /** the constant BAPI_DEFERR_MESSAGE_ID has 'BAPI' as its value */
    public final static String BAPI_DEFERR_MESSAGE_ID = "BAPI";
    /** the constant BAPI_DEFERR_MESSAGE_NUMBER has '101' as its value */
    public final static String BAPI_DEFERR_MESSAGE_NUMBER = "101";

    /** Empty string constant. */
    private static final String EMPTY_STRING = "";

    /** strings of BAPI structure's names */
    public final static String[] BAPI_STRUCTURE_NAMES = { 
												"BAPIRETURN", 
												"BAPIRETURN1", 
												"BAPIRET1", 
												"BAPIRET2"};

    /** String arrays for each of the BAPI return structure. */
    public final static String[][] BAPI_STRUCTURE_FIELDS = {
												{ // BAPIRETURN
												"TYPE", "CODE",  "MESSAGE", 
												"LOG_NO", "LOG_MSG_NO",
												"MESSAGE_V1", "MESSAGE_V2", "MESSAGE_V3", "MESSAGE_V4"}, 
												{ // BAPIRETURN1
												"TYPE", "ID", "NUMBER",  "MESSAGE", 
												"LOG_NO", "LOG_MSG_NO",
												"MESSAGE_V1", "MESSAGE_V2", "MESSAGE_V3", "MESSAGE_V4"}, 
												{ // BAPIRET1
												"TYPE", "ID", "NUMBER",  "MESSAGE", 
												"LOG_NO", "LOG_MSG_NO",
												"MESSAGE_V1", "MESSAGE_V2", "MESSAGE_V3", "MESSAGE_V4"}, 
												{ // BAPIRET2
												"TYPE", "ID", "NUMBER",  "MESSAGE", 
												"LOG_NO", "LOG_MSG_NO",
												"MESSAGE_V1", "MESSAGE_V2", "MESSAGE_V3", "MESSAGE_V4",
												"PARAMETER", "ROW", "FIELD", "SYSTEM"}};

    /** Constants with the indexes of common fields */
    private final static int BAPIRET2_INDEX_FIELD_ID = 1;
    /**
     * Positions in the BAPIRET2 field list: 1 is ID and 2 is NUMBER.
     */
    private final static int BAPIRET2_INDEX_FIELD_NUMBER = 2;

    /**
     * Indexes 4 through 9 inclusive of the BAPIRET2 field list are LOG_NO, LOG_MSG_NO and
     * MESSAGE_V1 to MESSAGE_V4. These names occur in every structure, so they can be copied
     * regardless of format.
     */
    private final static int BAPIRET2_INDEX_COMMON_START = 4;
    private final static int BAPIRET2_INDEX_COMMON_END = 9;

    /**
     * Creates <code>BAPIException</code> instance.
     */
    public BAPIException() {
        super();
    }

    /**
     * Creates <code>BAPIException</code> instance.
     *
     * @param severity The severity of exception (Info, Warning, Error, Abort).
     * @param errorName The name of the exception
     * @param messageID The identifier of the message.
     * @param messageNumber The message number.
     * @param messageText The message text.
     * @param attributes The exception specific details about the exception.
     *  In the case of BAPI exception, the value contains the following fields.
     *	<ul>
     *  <li><code>LOG_NO</code>:	the value of <b>LOG_NO</b> field from <b>BAPI return structure</b></li>
     *  <li><code>LOG_MSG_NO</code>:	the value of <b>LOG_MSG_NO</b> field from <b>BAPI return structure</b></li>
     * 	<li><code>MESSAGE_V1</code>:	the value of <b>MESSAGE_V1</b> field from <b>BAPI return structure</b></li>
     *  <li><code>MESSAGE_V2</code>:	the value of <b>MESSAGE_V2</b> field from <b>BAPI return structure</b></li>
     *	<li><code>MESSAGE_V3</code>:	the value of <b>MESSAGE_V3</b> field from <b>BAPI return structure</b></li>
     *	<li><code>MESSAGE_V4</code>:	the value of <b>MESSAGE_V4</b> field from <b>BAPI return structure</b></li>
     *	<li><code>PARAMETER</code>, <code>ROW</code>, <code>FIELD</code>, <code>SYSTEM</code>:
     *	the values of these <b>BAPIRET2</b> fields</li>
     *	</ul>
     */
    public BAPIException(int severity, String errorName, String messageID, String messageNumber, String messageText, Values attributes) {
        super(severity, errorName, messageID, messageNumber, messageText, attributes);
    }

    /**
     * Creates <code>BAPIException</code> instance with the default table error message.
     *
     * <br>: This constructer is being used from {@link #parseBAPIReturn parseBAPIReturn}.
     **/
    private BAPIException(int severity, String ename, Values attributes) {
        // Used for the aggregate exception. The message key and text are always BAPI/100 and the
        // table error text.
        this(severity, ename, BAPI_TABERR_MESSAGE_ID, BAPI_TABERR_MESSAGE_NUMBER, BAPI_TABERR_MESSAGE_TEXT, attributes);
    }

    /**
     * Parsing the bapi return structure(s) and convert to a BAPIException.
     *
     * @param	bapireturn bapi return structure(s) to be parsed
     * @param	structureName bapi return structure to be parsed. the value should be one of 'BAPIRETURN', 'BAPIRETURN1', 'BAPIRET1', 'BAPIRET2'
     * @return BAPIException that includes all bapireturns of which type are 'E' and 'A',
     * 				otherwise the status table of 'BAPIRET2' type, or null if nothing could be parsed.
     */
    public static Object parseBAPIReturn(Object bapireturn, String structureName) {
        if (bapireturn == null || structureName == null) {
            return null;
        }

        //Error abort message values
        Values[] rows = null;

        //All status messages
        Table status = null;

        //Error or Abort messages
        Vector collection = null;

        int severest = 0;

        // An unknown structure name gives -1 and no parsing takes place.
        int struct = getStructureType(structureName);
        if (struct == -1) {
            return null;
        }

        // A single record is not wrapped. Its own result is returned directly: a BAPIException, a
        // status record, or null.
        if (bapireturn instanceof Values) {
            return parseBAPIReturnRecord((Values) bapireturn, struct);
        } else if (bapireturn instanceof Table) {
            // Table rows are expected to be Values records.
            rows = (Values[]) ((Table) bapireturn).getValues();
        } else if (bapireturn instanceof Values[]) {
            rows = (Values[]) bapireturn;
        }

        if (rows != null) {
            int len = rows.length;
            status = new Table(BAPI_STRUCTURE_NAMES[BAPIRET2], BAPI_STRUCTURE_FIELDS[BAPIRET2]);
            collection = new Vector(len);
            for (int i = 0; i < len; i++) {
                Object ret = null;
                ret = parseBAPIReturnRecord(rows[i], struct);
                // A null result, a BAPIRETURN record without CODE, is dropped. It appears neither
                // in the status table nor in the collection.
                if (ret != null) {
                    if (ret instanceof Values) {
                        status.addRow((Values) ret);
                    }
                    if (ret instanceof ABAPException) {
                        collection.addElement(ret);
                        ABAPException ae = (ABAPException) ret;
                        if (ae.getSeverity() > severest) {
                            severest = ae.getSeverity();
                        }
                    }
                }
            }

            // 3 = error, 4 = abort
            if (severest >= 3) {
                Values attribs = new Values(2);
                IDataCodable[] collection_arr = new IDataCodable[collection.size()];
                collection.copyInto(collection_arr);
                attribs.put(COLLECTION_KEY, collection_arr);
                // The status attribute is only added when at least one non-error row exists.
                if (status != null && status.getRowCount() > 0) {
                    attribs.put(STATUS_KEY, status);
                }
                String ename;
                if (severest == 4) {
                    ename = BAPI_ABORT_NAME;
                } else {
                    ename = BAPI_ERROR_NAME;
                }
                // The aggregate exception carries the generic message BAPI/100. Details are in the
                // Collection and Status attributes.
                return new BAPIException(severest, ename, attribs);
            } else {
                // Without errors or aborts, the status table is returned. It can be empty when
                // every row was dropped.
                return status;
            }
        }

        // Input that is neither Values, Table nor Values[] yields null.
        return null;
    }

    /**
     * Parses a single bapi return record.
     *
     * @param	bapireturn structure to be parsed
     * @param	structure indexer of bapireturn structure
     * @return null, if the <code>CODE</code> field of a BAPIRETURN record is missing.
	 * BAPIException, if the value of <code>bapireturn</code>'s type field is 'E' or 'A'
	 * 	with the value of <code>bapireturn</code>'s id field, number field , message field.
	 * and it's parameters <code>attributes</code> are 'LOG_NO','LOG_MSG_NO','MESSAGE_V1',
	 *  'MESSAGE_V2','MESSAGE_V3','MESSAGE_V4', 'PARAMETER', 'ROW', 'FIELD', 'SYSTEM'.
	 *  Else, the record in BAPIRET2 format.
     */
    private static Object parseBAPIReturnRecord(Values bapireturn, int structure) {
        String msgType = null;
        String msgID = null;
        String msgNo = null;

        if (structure == BAPIRETURN) //MessageCode is the message ID followed by a three-digit number
        {
            String msgCode = bapireturn.getString("CODE");

            if (msgCode == null) {
                return null;
            }

            int len = msgCode.length();

            // Same split as in translateReturnParameter: "XY123" gives ID "XY" and NUMBER "123". A
            // code shorter than four characters yields empty strings. These are not null, so the
            // default key below is not applied to them.
            if (len >= 4) {
                msgID = msgCode.substring(0, len - 3);
                msgNo = msgCode.substring(len - 3);
            } else {
                msgID = EMPTY_STRING;
                msgNo = EMPTY_STRING;
            }
        } else {
            msgID = bapireturn.getString("ID");
            msgNo = bapireturn.getString("NUMBER");
        }

        // Format the key in case of default message
        if (msgID == null || msgNo == null) {
            msgID = BAPI_DEFERR_MESSAGE_ID;
            msgNo = BAPI_DEFERR_MESSAGE_NUMBER;
        }

        // The message TYPE decides between status and exception.
        msgType = (String) bapireturn.getString("TYPE");
        if (msgType == null || msgType.length() == 0) {
            // A record with no TYPE is returned unchanged in its original structure, without
            // conversion to BAPIRET2.
            return bapireturn;
        }
        int severity = getSeverityCode(msgType);

        if (severity >= 3) {
            Values attribs = new Values();

            String v;
            // Each attribute is stored as an empty string rather than null when the field is
            // missing. This means getReturnParameter always finds a value.
            v = bapireturn.getString("LOG_NO");
            if (v == null) {
                v = EMPTY_STRING;
            }
            attribs.put("LOG_NO", v);

            v = bapireturn.getString("LOG_MSG_NO");
            if (v == null) {
                v = EMPTY_STRING;
            }
            attribs.put("LOG_MSG_NO", v);

            v = bapireturn.getString("MESSAGE_V1");
            if (v == null) {
                v = EMPTY_STRING;
            }
            attribs.put("MESSAGE_V1", v);

            v = bapireturn.getString("MESSAGE_V2");
            if (v == null) {
                v = EMPTY_STRING;
            }
            attribs.put("MESSAGE_V2", v);

            v = bapireturn.getString("MESSAGE_V3");
            if (v == null) {
                v = EMPTY_STRING;
            }
            attribs.put("MESSAGE_V3", v);

            v = bapireturn.getString("MESSAGE_V4");
            if (v == null) {
                v = EMPTY_STRING;
            }
            attribs.put("MESSAGE_V4", v);

            v = bapireturn.getString("PARAMETER");
            if (v == null) {
                v = EMPTY_STRING;
            }
            attribs.put("PARAMETER", v);

            v = bapireturn.getString("ROW");
            if (v == null) {
                v = EMPTY_STRING;
            }
            attribs.put("ROW", v);

            v = bapireturn.getString("FIELD");
            if (v == null) {
                v = EMPTY_STRING;
            }
            attribs.put("FIELD", v);

            v = bapireturn.getString("SYSTEM");
            if (v == null) {
                v = EMPTY_STRING;
            }
            attribs.put("SYSTEM", v);

            String msgText = bapireturn.getString("MESSAGE");
            if (msgText == null) {
                msgText = EMPTY_STRING;
            }

            String ename = ((severity == 4) ? BAPI_ABORT_NAME : BAPI_ERROR_NAME);
            return new BAPIException(severity, ename, msgID, msgNo, msgText, attribs);
        }
        // Non-error BAPIRET2 records already have the status table layout and are returned as they
        // are.
        if (structure == BAPIRET2) {
            return bapireturn;
        }

        //Translate BAPI_STRUCTURE_FIELDS[structure] to BAPI_STRUCTURE_FIELDS[BAPIRET2]
        String target[] = BAPI_STRUCTURE_FIELDS[BAPIRET2];
        // Other structures are converted to the BAPIRET2 layout so that every status row shares
        // one schema.
        Values bapiret2 = new Values(target.length);

        for (int i = 0; i < target.length; i++) {
            String value = bapireturn.getString(target[i]);

            // For a BAPIRETURN source, ID and NUMBER come from the split CODE above rather than
            // from the record. All other BAPIRET2 fields are copied by name, and missing ones
            // become empty strings.
            if (structure == BAPIRETURN && i == BAPIRET2_INDEX_FIELD_ID) {
                bapiret2.put("ID", msgID);
            } else if (structure == BAPIRETURN && i == BAPIRET2_INDEX_FIELD_NUMBER) {
                bapiret2.put("NUMBER", msgNo);
            } else if (value != null) {
                bapiret2.put(target[i], value);
            } else {
                bapiret2.put(target[i], EMPTY_STRING);
            }
        }
        return bapiret2;
    }

    /*--------------------------------------------------------------------------
     * UTILITY METHODS        
     --------------------------------------------------------------------------*/

    /**
     * get severity code based on the message type  
     * 
     * @param msgType message type to be converted to severity code ("A", "E", "W" or "I")
     * 
     * @return the severity represented by the given message type.
     */
    protected static int getSeverityCode(String msgType) {
        // The caller must pass a non-null type. parseBAPIReturnRecord checks for null and empty
        // before calling. Any unrecognized type maps to 0.
        if (msgType.equals("A")) return 4;
        if (msgType.equals("E")) return 3;
        if (msgType.equals("W")) return 2;
        if (msgType.equals("I")) return 1;
        return 0;
    }

    /**
     * get message type based on the given severity code  
     *
     * @param severity associated with the exception.
     * @return the message type corresponding to the exception's severity 
     */
    protected static String getSeverityText(int severity) {
        // This is the inverse of getSeverityCode. Severity 0 and any other value map to "S", which
        // getSeverityCode turns back into 0.
        switch (severity) {
            case 4 :
                return "A";
            case 3 :
                return "E";
            case 2 :
                return "W";
            case 1 :
                return "I";
            default :
                return "S";
        }
    }

    /**
     * get the structure type based on the given String 
     *
     * @param structureName structure type ('BAPIRETURN', 'BAPIRETURN1', 'BAPIRET1', 'BAPIRET2')
     * @return structure type indexer: {@link #BAPIRETURN BAPIRETURN}, {@link #BAPIRETURN1 BAPIRETURN1},
     *	 {@link #BAPIRET1 BAPIRET1} or {@link #BAPIRET2 BAPIRET2}; -1 if the name is unknown
     */
    public static int getStructureType(String structureName) {
        if (structureName == null) {
            return -1;
        }

        // The array order matches the constants, so the loop index is the structure indexer:
        // "BAPIRET2" gives 3.
        for (int i = 0; i < BAPI_STRUCTURE_NAMES.length; i++) {
            if (BAPI_STRUCTURE_NAMES[i].equals(structureName)) {
                return i;
            }
        }
        return -1;
    }

    /** 
     * Creates a BAPI return structure (or collection of structures) with the description 
     * from the BAPI output exception.
     *
     * @param format	one of BAPIRET2, BAPIRETURN, BAPIRETURN1, BAPIRET1
     * @return  a table of bapireturns if <code>attributes</code> contains the 'Collection' key,
     *		  otherwise a single bapireturn values object
     * @throws	java.lang.IndexOutOfBoundsException thrown if the <code>format</code> is not valid
     */
    public Object getReturnParameter(int format) throws IndexOutOfBoundsException {
        // The format is used directly as an index into the field and name arrays, so it is
        // range-checked first.
        if (format < 0 || format >= BAPI_STRUCTURE_FIELDS.length) {
            throw new IndexOutOfBoundsException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_NOT_A_VALID_FORMAT_DESC, format + EMPTY_STRING));
        }

        // Only exceptions built by parseBAPIReturn carry the collection. The result lists the
        // error and abort records first, then the non-error status rows translated from BAPIRET2
        // into the requested format.
        if (attributes.containsKey(COLLECTION_KEY)) {
            IDataCodable[] collection = (IDataCodable[]) attributes.get(COLLECTION_KEY);
            Table status = (Table) attributes.get(STATUS_KEY);

            Table ret = new Table(BAPI_STRUCTURE_NAMES[format], BAPI_STRUCTURE_FIELDS[format]);
            if (collection != null) {
                for (int i = 0; i < collection.length; i++) {
                    // Each element was produced by parseBAPIReturnRecord and has no collection
                    // attribute, so its own call returns a single Values row.
                    ret.addRow((Values) ((BAPIException) collection[i]).getReturnParameter(format));
                }
            }
            if (status != null) {
                for (int i = 0; i < status.getRowCount(); i++) {
                    ret.addRow(translateReturnParameter(status.getRow(i), BAPIRET2, format));
                }
            }
            return ret;
        } else {
            // A single-record exception, either created from one return record or through the
            // public constructor.
            Values ret = new Values();
            ret.put("TYPE", getSeverityText(severity));
            switch (format) {
                case BAPIRETURN :
                    {
                        // The ID is padded with spaces to at least two characters so the number
                        // follows it at a fixed position. For example, ID "A" with number "005"
                        // gives "A 005".
                        StringBuffer code = new StringBuffer(5);
                        code.append(id);
                        if (id.length() < 2) {
                            code.append(" ");
                        }
                        if (id.length() < 1) {
                            code.append(" ");
                        }
                        code.append(no);
                        ret.put("CODE", code.toString());
                    }
                    break;
                default :
                    {
                        ret.put("ID", id);
                        ret.put("NUMBER", no);
                    }
                    break;
            }

            ret.put("MESSAGE", text);
            // The upper bound is inclusive, covering indexes 4 to 9. An absent attribute is
            // written as an empty string.
            for (int i = BAPIRET2_INDEX_COMMON_START; i < BAPIRET2_INDEX_COMMON_END + 1; i++) {
                String var = attributes.getString(BAPI_STRUCTURE_FIELDS[BAPIRET2][i]);
                if (var == null) {
                    var = EMPTY_STRING;
                }
                ret.put(BAPI_STRUCTURE_FIELDS[BAPIRET2][i], var);
            }
            // PARAMETER, ROW, FIELD and SYSTEM exist only in BAPIRET2, so they are added only for
            // that format.
            if (format == BAPIRET2) {
                String var = (String) attributes.getString("PARAMETER");
                ret.put("PARAMETER", (var != null) ? var : EMPTY_STRING);
                var = (String) attributes.getString("ROW");
                ret.put("ROW", (var != null) ? var : EMPTY_STRING);
                var = (String) attributes.getString("FIELD");
                ret.put("FIELD", (var != null) ? var : EMPTY_STRING);
                var = (String) attributes.getString("SYSTEM");
                ret.put("SYSTEM", (var != null) ? var : EMPTY_STRING);
            }
            return ret;
        }
    }

    /**
     * Translate BAPI return structures of the given table from one format to another.
     * The from & to formats use {@link #BAPIRETURN BAPIRETURN}, {@link #BAPIRETURN1 BAPIRETURN1},
     * {@link #BAPIRET1 BAPIRET1}, {@link #BAPIRET2 BAPIRET2} to indicate the source and target
     * structure formats(indexers). 
     *
     * @param source Table of source structures.
     * @param fromFormat format to be translated
     * @param toFormat format to transfer
     * 
     * @return table of bapireturns that has the schema of <code>toFormat</code>.
     *
     * @throws java.lang.IndexOutOfBoundsException thrown if the given <code>fromFormat</code>
     * or <code>toFormat</code> is not valid
     */
    public static Table translateReturnParameter(Table source, int fromFormat, int toFormat) throws IndexOutOfBoundsException {
        if (fromFormat < 0 || fromFormat >= BAPI_STRUCTURE_FIELDS.length) {
            throw new IndexOutOfBoundsException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_NOT_A_VALID_FORMAT_DESC, fromFormat + EMPTY_STRING));
        }
        if (toFormat < 0 || toFormat >= BAPI_STRUCTURE_FIELDS.length) {
            throw new IndexOutOfBoundsException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_NOT_A_VALID_FORMAT_DESC, toFormat + EMPTY_STRING));
        }
        // With equal formats, the same table object is returned, not a copy.
        if (fromFormat == toFormat) {
            return source;
        }

        Table target = new Table(BAPI_STRUCTURE_NAMES[toFormat], BAPI_STRUCTURE_FIELDS[toFormat]);
        // Each row is translated separately, and rows keep their order.
        for (int i = 0; i < source.getRowCount(); i++) {
            target.addRow(translateReturnParameter(source.getRow(i), fromFormat, toFormat));
        }
        return target;
    }

    /**
     * Translate a standard BAPI return structure from one format to another.
     * The from & to formats use <code>BAPIRETURN, BAPIRETURN1,
     * BAPIRET1, BAPIRET2</code> to indicate the source and target
     * structure formats(indexers). 
     *
     * @param source BAPI return structure in <code>fromFormat</code> format to be translated.
     * @param fromFormat format to be translated
     * @param toFormat format to transfer
     * 
     * @return values of bapireturn that has the schema of <code>toFormat</code>.
     *
     * @throws java.lang.IndexOutOfBoundsException thrown if the given <code>fromFormat</code>
     * or <code>toFormat</code> is not valid
     */
    public static Values translateReturnParameter(Values source, int fromFormat, int toFormat) throws IndexOutOfBoundsException {
        if (fromFormat < 0 || fromFormat >= BAPI_STRUCTURE_FIELDS.length) {
            throw new IndexOutOfBoundsException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_NOT_A_VALID_FORMAT_DESC, fromFormat + EMPTY_STRING));
        }
        if (toFormat < 0 || toFormat >= BAPI_STRUCTURE_FIELDS.length) {
            throw new IndexOutOfBoundsException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_NOT_A_VALID_FORMAT_DESC, toFormat + EMPTY_STRING));
        }
        // With equal formats, the same Values object is returned, not a copy.
        if (fromFormat == toFormat) {
            return source;
        }

        String msgID = null;
        String msgNo = null;
        Values target = new Values(BAPI_STRUCTURE_FIELDS[toFormat].length);
        // TYPE has the same name and meaning in every structure and is copied unchanged.
        target.put("TYPE", source.get("TYPE"));
        if (toFormat != BAPIRETURN) //target is BAPIRETURN1, BAPIRET1 or BAPIRET2
        {
            if (fromFormat != BAPIRETURN) //source already has ID and NUMBER fields
            {
                target.put("ID", source.get("ID"));
                target.put("NUMBER", source.get("NUMBER"));
            } else { //MessageCode is the message ID followed by a three-digit number
                String msgCode = (String) source.getString("CODE");
                if (msgCode == null) {
                    msgCode = EMPTY_STRING;
                }
                int len = msgCode.length();

                if (msgCode == null) {
                    return null;
                }

                // CODE is split so that the last three characters are the number and everything
                // before them is the ID. For example, "XY123" gives ID "XY" and NUMBER "123".
                // Codes shorter than four characters fall back to the default message key
                // BAPI/101.
                if (len >= 4) {
                    msgID = msgCode.substring(0, len - 3);
                    msgNo = msgCode.substring(len - 3);
                } else {
                    msgID = BAPI_DEFERR_MESSAGE_ID;
                    msgNo = BAPI_DEFERR_MESSAGE_NUMBER;
                }
                target.put("ID", msgID);
                target.put("NUMBER", msgNo);
            }
        } else {
            if (fromFormat != BAPIRETURN) //BAPIRETURN1, BAPIRET1 or BAPIRET2 to BAPIRETURN
            {
                // The capacity of 5 fits a two-character ID plus a three-character number.
                StringBuffer code = new StringBuffer(5);

                msgID = source.getString("ID");
                if (msgID == null) {
                    msgID = EMPTY_STRING;
                }
                msgNo = source.getString("NUMBER");
                if (msgNo == null) {
                    msgNo = EMPTY_STRING;
                }
                int len = msgID.length();
                // BAPIRETURN's CODE is built as a two-character ID followed by the number. A
                // longer ID is cut to its first two characters and a shorter one is padded with
                // spaces. Examples: ID "ABCD" with NUMBER "001" gives "AB001", ID "A" gives "A
                // 001", and an empty ID gives "  001".
                if (len > 2) {
                    code.append(msgID.substring(0, 2));
                } else if (len == 2) {
                    code.append(msgID);
                } else if (len == 1) {
                    code.append(msgID);
                    code.append(" ");
                } else {
                    code.append("  ");
                }
                code.append(msgNo);

                target.put("CODE", code.toString());
            } else //source is already in BAPIRETURN format
            {
                // Between two BAPIRETURN structures, CODE is passed through untouched.
                target.put("CODE", source.get("CODE"));
            }
        }

        // For a BAPIRETURN target, index 2 of its field list is MESSAGE (TYPE, CODE, MESSAGE,
        // ...). For the other targets, MESSAGE sits at index 3 after TYPE, ID and NUMBER. Starting
        // there copies MESSAGE and every later field by name, after the key fields set above.
        int startIdx = (toFormat == BAPIRETURN ? BAPIRET2_INDEX_FIELD_NUMBER : BAPIRET2_INDEX_FIELD_NUMBER + 1);
        for (int i = startIdx; i < BAPI_STRUCTURE_FIELDS[toFormat].length; i++) {
            // Fields are looked up by name in the source, so a target field the source lacks (such
            // as PARAMETER when coming from BAPIRETURN) is written as an empty string.
            String val = source.getString(BAPI_STRUCTURE_FIELDS[toFormat][i]);
            target.put(BAPI_STRUCTURE_FIELDS[toFormat][i], (val != null ? val : EMPTY_STRING));
        }
        return target;
    }
}
