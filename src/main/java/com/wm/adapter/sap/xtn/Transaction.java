/*
 * Holds the bookkeeping for one SAP transaction, keyed by its TID: routing data, processing state,
 * a lock owner code, timestamps, a bit set of flags and an audit log of messages and errors. Every
 * mutator goes through modified(), which stamps lastTimeChanged and sets the dirty bit; a caller
 * that stores the object clears that bit with updated() or sets it again with updateFailed().
 * State can be saved and restored in two ways: as a Values document through getValues/setValues,
 * or as a binary record through toBinCoder and the byte[] constructor. updateState moves the state
 * to committed, rolled back or confirmed after an action, guarded by the owner code that setOwner
 * stores. Static helpers map a TID to a three-level file path and back, and format and parse dates
 * with one shared SimpleDateFormat.
 */
package com.wm.adapter.sap.xtn;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.error.SAPAdapterException;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.BinCoder;
import com.wm.adapter.sap.util.FastStringBuffer;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.app.b2b.server.InvokeState;
import com.wm.data.IData;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Some members are synchronized on the instance and others are not. Wherever the audit log is read
 * or appended it is also locked on itself. Methods that hold both locks take the instance lock
 * first and then the audit log lock.
 */
final class Transaction implements Constants, Serializable, ValuesCodable {

  /**
   * Transaction representation as internal type.
   */

  /**
   * Serialization.
   */
  private static final long serialVersionUID = 6862676193201712124L;


  /**
   * Fields
   */
  private byte                      flags;              // Transaction flags
  /**
   * Holds the hashCode of the locking object, not the object itself; 0 means no owner. An owner
   * whose hashCode is 0 therefore cannot be told apart from having none.
   */
  private int                       owner;              // Owner code of locked Xtn
  private String                    tid;                // SAP TID
  private String                    sender;             // Name of outbound partner
  private String                    receiver;           // Name of inbound partner
  private String                    msgType;            // Message type
  private String                    functionName;       // RFC Function Name
  /**
   * Built by setSystatInfo as a 3-character client, a 3-character system ID and the server name;
   * getMandant, getSysID and getServerName cut it apart at offsets 3 and 6.
   */
  private String                    systatInfo;         // <Mandant><SID><SERVER_NAME>
  private String                    sourceSystem;       // Source system
  private String                    targetSystem;       // Target system
  private String                    service;            // Service to execute
  private String                    aux1;               // Auxiliary string
  private String                    aux2;               // Auxiliary string
  private String[]                  idocNumber;         // IDoc numbers
  private String[]                  svcParameter;       // Service parameters
  /**
   * Expected to be one of the STATE_* constants; setState only accepts values in the range checked
   * by isValidState.
   */
  private int                       state;              // State
  private int                       aux3;               // Auxiliary counter
  /**
   * Creation time in millis; for a transaction rebuilt from a file it is the file's modification
   * time instead.
   */
  private long                      timestamp;          // Date/Time created
  private long                      lastTimeChanged;    // Last changed date/time
  private long                      lastTimeAccessed;   // Last access in millis
  private AuditEntry                lastErrorMsg;       // Last error message
  private AuditLog                  auditLog;           // All log entries
  
	
  /**
   * XTN flags, each bit represents a field attribute.
   */
  private static final byte FLAG_DIRTY           = (byte)0x01;
  private static final byte FLAG_PERSISTED       = (byte)0x02;
  private static final byte FLAG_LOG_ENABLED     = (byte)0x04;
  private static final byte FLAG_STORE_ENABLED   = (byte)0x08;
  private static final byte FLAG_SYSTAT_REPORTED = (byte)0x10;
  private static final byte FLAG_ASYNC           = (byte)0x20;
  private static final byte FLAG_MASK            = (byte)0xee;


  /**
   * Internal field names.
   */
  private static final String TID = "$tid";
  private static final String DATE = "date";
  private static final String LASTCHANGE = "lastChg";
  private static final String LASTACCESS = "lastACC";
  private static final String SENDER = "sender";
  private static final String RECEIVER = "receiver";
  private static final String MSGTYPE = "msgType";
  private static final String RFCNAME = "RFCName";
  private static final String STATE = "state";
  private static final String OWNER = "owner";
  private static final String FLAGS = "flags";
  private static final String SYSTATINFO = "systatInfo";
  private static final String SOURCESYSTEM = "sourceSystem";
  private static final String TARGETSYSTEM = "targetSystem";
  private static final String SVCPARMS = "svcParms";
  private static final String IDOCNUMBERS = "idocNumbers";
  private static final String SERVICE = "svc";
  private static final String AUDITLOG = "auditLog";
  private static final String LASTERRMSG = "lastErrMsg";
  private static final String AUX1 = "aux1";
  private static final String AUX2 = "aux2";
  private static final String AUX3 = "aux3";
  

  /**
   * Transaction constants.
   */
  public static final int DEFAULT_SIZE = 3 * 1024;


  /**
   * SimpleDateFormat for printing XTN dates.
   */
  private static SimpleDateFormat defaultDateFormat = 
    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z");

  private static SimpleDateFormat lastDateFormat = null;
  private static Locale lastLocale = null;

  static {
    // SimpleDateFormat is not thread-safe, so every use of this shared instance below is wrapped
    // in synchronized(defaultDateFormat).
    defaultDateFormat.setTimeZone(TimeZone.getDefault());
  }


  /**
   * Check for valid XTN states.
   */
  public static final boolean isValidState(int state) {
    return (STATE_CREATED <= state && state <= STATE_CONFIRMED);
  }


  /**
   * Private constructor. Sets the default flags and initializes the
   * timestamps with the current time.
   */
  private Transaction() {
    // New transactions start with logging and storing enabled; the dirty, persisted, systat and
    // async bits start cleared.
    flags           = FLAG_LOG_ENABLED | FLAG_STORE_ENABLED;
    auditLog        = new AuditLog();
    timestamp       = System.currentTimeMillis();
    lastTimeChanged = timestamp;
    lastTimeAccessed = timestamp;
    // Gives lastErrorMsg a non-null entry with the creation time, so getLastErrorMessage can
    // always dereference it and log(Throwable) has a timestamp to compare against.
    lastErrorMsg    = new AuditEntry(timestamp, (String)null);
  }


  /**
   * Creates an invalid-state descriptor of a persisted transaction file,
   * recording the given exception in the audit log.
   */
  Transaction(File f, Exception e) {

    // The TID is rebuilt from the file's path by reversing getFilePath, so a file outside that
    // layout yields null and fails the check below.
    String tid = getTIDfromFile(f);

    if (!SAPAdapterUtil.isValidTID(tid))
      throw new SAPBasicException(
        110,
        WmSAPExceptionBundle.XTN_INVALID_TID, 
        tid==null ? "null" : tid);

    // A null exception gives an empty message; if the exception has no localized message, its
    // toString() is used instead.
    String errorMsg = (e == null) ? "" : e.getLocalizedMessage();

    if (errorMsg == null)
      errorMsg = e.toString();

    // File.lastModified() returns 0 for a missing file, so all three timestamps would then be the
    // epoch.
    timestamp = f.lastModified();
    lastTimeChanged = timestamp;
    lastTimeAccessed = timestamp;
    lastErrorMsg = new AuditEntry(timestamp, errorMsg);
    this.tid = tid;
    // Only the persisted bit is set, so logging and storing are off: later log(type, pattern, par)
    // calls on this object add nothing.
    flags = FLAG_PERSISTED;
    state = STATE_UNDEFINED;
    sender = "Unknown";
    receiver = "Unknown";
    msgType = "Unknown";
    auditLog = new AuditLog();
    // This entry is stamped with the current time, not the file time, and is added directly to the
    // audit log without going through log().
    auditLog.add(
      System.currentTimeMillis(), 
      6,
      110,
      new String[] {
        "Exception",
        errorMsg
      }, 
      (byte)2);
  }


  /**
   * Creates a new transaction in the created state.
   */
  Transaction(String tid) throws SAPBasicException {

    // Defaults are set first, so the exception for a bad TID is thrown from a fully built but
    // discarded object.
    this();

    if (!SAPAdapterUtil.isValidTID(tid))
      throw new SAPBasicException(
        110,
        WmSAPExceptionBundle.XTN_INVALID_TID,
        tid==null ? "null" : tid);

    this.tid = tid;
    state = STATE_CREATED;
  }


  /**
   * Creates a new transaction descriptor from a previously serialized
   * values document.
   */
  Transaction(Values v) throws SAPBasicException {

    this();

    if (v == null)
      throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_INVALID_DATA);

    // Every field the constructor just set is overwritten; keys missing from v become 0 or null,
    // and the dirty bit ends up cleared.
    setValues(v);

    // The TID is only known after loading, so it is validated here rather than before setValues.
    if (!SAPAdapterUtil.isValidTID(tid))
      throw new SAPBasicException(
        110,
        WmSAPExceptionBundle.XTN_INVALID_TID,
        tid==null ? "null" : tid);

  }


  /**
   * Creates a new Transaction from a byte[].
   */
  Transaction(byte[] b) throws SAPBasicException {

    // The defaults from the no-arg constructor are not applied. Fields are read in exactly the
    // order toBinCoder writes them, so any field added, removed or reordered there must be changed
    // here in the same way, or every later value is read from the wrong offset.
    BinCoder bc = new BinCoder(b);

    flags = (byte)bc.readByte();
    state = bc.readInt();
    owner = bc.readInt();
    aux3 = bc.readInt();
    timestamp = bc.readLong();
    lastTimeChanged = bc.readLong();
    lastTimeAccessed = bc.readLong();
    tid = bc.readString();
    sender = bc.readString();
    receiver = bc.readString();
    msgType = bc.readString();
    functionName = bc.readString();
    systatInfo = bc.readString();
    sourceSystem = bc.readString();
    targetSystem = bc.readString();
    service = bc.readString();
    aux1 = bc.readString();
    aux2 = bc.readString();
    idocNumber = bc.readStringArray();
    svcParameter = bc.readStringArray();
    lastErrorMsg = new AuditEntry(bc);
    auditLog = new AuditLog(bc);

  }


  /**
   * Internal flag access.
   */
  boolean isDirty() {
    // These accessors only test bits and take no lock, unlike the synchronized timestamp readers
    // below.
    return (flags & FLAG_DIRTY) != 0;
  }


  boolean isAsync() {
    return (flags & FLAG_ASYNC) != 0;
  }


  boolean persisted() {
    return (flags & FLAG_PERSISTED) != 0;
  }


  boolean logEnabled() {
    return (flags & FLAG_LOG_ENABLED) != 0;
  }


  boolean wasSystatReported() {
    return (flags & FLAG_SYSTAT_REPORTED) != 0;
  }


  boolean storeEnabled() {
    return (flags & FLAG_STORE_ENABLED) != 0;
  }


  /**
   * Class access, MT-safe.
   */
  synchronized long lastTimeChanged() {
    // Synchronized so a reader sees the value written by modified() or accessed() on another
    // thread holding the same lock.
    return lastTimeChanged;
  }


  synchronized long lastTimeAccessed() {
    return lastTimeAccessed;
  }


  String getTID() {
    return tid;
  }


  String getDate() {
    return getDateString(timestamp);
  }


  String getServiceName() {
    return service;
  }


  String getSystatInfo() {
    return systatInfo;
  }


  String getSourceSystem() {
    return sourceSystem;
  }


  String getTargetSystem() {
    return targetSystem;
  }


  String getSender() {
    // Null routing fields are reported as empty strings here, while setRoutingInfo fills them with
    // "Unknown".
    return sender != null ? sender : "";
  }


  String getReceiver() {
    return receiver != null ? receiver : "";
  }


  String getMsgType() {
    return msgType != null ? msgType : "";
  }


  String getFunctionName() {
    return functionName;
  }


  String[] getIDocNumbers() {
    return idocNumber;
  }


  String[] getServiceParameters() {
    return svcParameter;
  }


  int getState() {
    return state;
  }


  long getTimestamp() {
    return timestamp;
  }


  int getOwnerCode() {
    return owner;
  }


  String getMandant() {
    // Assumes the layout made by setSystatInfo; for example, "100", "ABC" and "host1" are stored
    // as "100ABChost1", giving client "100", system ID "ABC" and server "host1". A stored value
    // shorter than six characters makes these substring calls throw.
    return systatInfo==null ? null : systatInfo.substring(0,3);
  }


  String getSysID() {
    return systatInfo==null ? null : systatInfo.substring(3,6);
  }


  String getServerName() {
    return systatInfo==null ? null : systatInfo.substring(6);
  }


  int getAux() {
    return aux3;
  }


  /**
   * Sets the persisted bit, which only the File-based constructor otherwise starts with.
   */
  void messageBodyPersisted() {
    modified();
    flags |= FLAG_PERSISTED;
  }


  void setAsync(boolean asnc) {
    modified();
    if (asnc)
      flags |= FLAG_ASYNC;
    else
      flags &= ~FLAG_ASYNC;
  }

  void setServiceName(String svc) {
     modified();
     service = svc;
  }
  
  
  void systatReported() {
    modified();
    flags |= FLAG_SYSTAT_REPORTED;
  }
 
 
  void setLogEnabled(boolean logEn) {
    modified();
    if (logEn)
      flags |= FLAG_LOG_ENABLED;
    else
      flags &= ~FLAG_LOG_ENABLED;
  }


  void setStoreEnabled(boolean store) {
    modified();
    if (store)
      flags |= FLAG_STORE_ENABLED;
    else
      flags &= ~FLAG_STORE_ENABLED;
  }


  void setOwner(Object owner) {
    modified();
    // A null owner releases the lock by storing 0, which updateState treats as "no owner".
    this.owner = owner == null ? 0 : owner.hashCode();
  }


  void setSender(String sender) {
    modified();
    this.sender = sender;
  }        


  void setReceiver(String receiver) {
    modified();
    this.receiver = receiver;
  }        


  void setMsgType(String msgType) {
    modified();
    this.msgType = msgType;
  }        


  void setFunctionName(String rfcName) {
    modified();
    functionName = rfcName;
  }


  void setIDocNumbers(String[] idocNums) {
    modified();
    this.idocNumber = idocNums;
  }


  void setServiceParameters(String[] svcParms) {
    modified();
    this.svcParameter = svcParms;
  }


  /**
   * Only records the access time; it does not set the dirty bit or change lastTimeChanged.
   */
  synchronized void accessed() {
    lastTimeAccessed = System.currentTimeMillis();
  }


  /**
   * Not synchronized itself; callers that need the change to be atomic are the synchronized
   * methods that invoke it.
   */
  private void modified() {
    lastTimeChanged = System.currentTimeMillis();
    flags |= FLAG_DIRTY;
  }

  /**
   * Called after a successful store to clear the dirty bit; setValues also calls it so a freshly
   * loaded transaction starts clean.
   */
  void updated() {
    flags &= ~FLAG_DIRTY;
  }

  /**
   * Sets the dirty bit again so the transaction is still seen as needing a store after a failed
   * write.
   */
  void updateFailed() {
    flags |= FLAG_DIRTY;
  }


  /**
   * Returns a readable representation of an action constant.
   */
  static String getActionString(int action) {
    // Any value not matched below, including states passed by mistake, gets the "undefined" text.
    switch(action) {
    case ACTION_EXECUTE: 
      return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ACTION_EXECUTE);
    case ACTION_ROLLBACK: 
      return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ACTION_ROLLBACK);
    case ACTION_COMMIT: 
      return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ACTION_COMMIT);
    case ACTION_CONFIRM: 
      return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ACTION_CONFIRM);
    default: 
      return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ACTION_UNDEFINED);
    }                                                  
  }


  /**
   * Returns a readable representation of a state constant.
   */
  static String getStateString(int state) {
    // STATE_UNDEFINED and any unknown value get the same "invalid" text.
    switch(state) {
    case STATE_UNDEFINED: 
      return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_STATE_INVALID);
    case STATE_CREATED: 
      return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_STATE_CREATED);
    case STATE_EXECUTED: 
      return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_STATE_EXECUTED);
    case STATE_COMMITTED: 
      return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_STATE_COMMITTED);
    case STATE_ROLLEDBACK: 
      return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_STATE_ROLLEDBACK);
    case STATE_CONFIRMED: 
      return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_STATE_CONFIRMED);
    default: 
      return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_STATE_INVALID);
    }                                                  
  }


   // ==========================================================================
   // 
   // XTN method table
   // 
   // ==========================================================================


  /**
   * Set the routing information.
   */
  final void setRoutingInfo(String newSender, String newReceiver, String newMsgType) {
    // Only empty fields are filled, so the first routing values set win; for example, a sender
    // already set to "A" stays "A" while a null receiver with newReceiver null becomes "Unknown".
    if (sender == null)
      setSender(newSender != null ? newSender : "Unknown");
    if (receiver == null)
      setReceiver(newReceiver != null ? newReceiver : "Unknown");
    if (msgType == null)
      setMsgType(newMsgType != null ? newMsgType : "Unknown");
  }


  /**
   * Update transaction descriptor state.
   */
  final synchronized void setState(int newState) {
  	
    // The check relies on the state constants STATE_CREATED through STATE_CONFIRMED being contiguous,
    // as isValidState assumes. STATE_UNDEFINED can never be set through this method.
    if (!isValidState(newState))
      throw new SAPBasicException(
        110,
    	WmSAPExceptionBundle.XTN_INVALID_STATE, 
    	newState+""
      );
    // The transition is written to the server log with the old and new state before anything
    // changes, so the message appears even for a repeat of the same state.
    Log.log(
      1,
      110,
      new String[] { getStateString(state), getStateString(newState) }
    );

    modified();
    // Going from rolled back to confirmed clears the systat-reported bit, so wasSystatReported()
    // returns false again afterwards.
    if (state==STATE_ROLLEDBACK && newState==STATE_CONFIRMED)
      flags &= ~FLAG_SYSTAT_REPORTED;
    state = newState;
  }

  
  final synchronized void setSystatInfo(String mandt, String sysID, String serverName) 
    throws Exception {  	
    // Client and system ID must be exactly 3 characters and the server name must not be empty; for
    // example, client "10" is rejected with the message built from "10".
    if (mandt == null || mandt.length() != 3) 
       throw new Exception(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_INVALID_MANDT_PARM, 
                                      mandt==null ? "null" : mandt));
    if (sysID == null || sysID.length() != 3) 
       throw new Exception(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_INVALID_SYSID_PARM, 
                                      sysID==null ? "null" : sysID));
    if (serverName == null || serverName.length()==0) 
       throw new Exception(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_INVALID_SVR_NAME_PARM, 
                                      serverName==null ? "null" : serverName));
      	
    modified();
    // Stored without separators; the fixed 3-character widths checked above let the getters split
    // it again.
    systatInfo = mandt + sysID + serverName;     
  } 
  
  
  /**
   * Set the source system.
   */
  final synchronized void setSourceSystem(String sourceSystem) {
    modified();
    this.sourceSystem = sourceSystem;
  }


  /**
   * Set the target system.
   */
  final synchronized void setTargetSystem(String targetSystem) {
    modified();
    this.targetSystem = targetSystem;
  }


  /**
   * ValuesCodable implementation.
   */
  public final synchronized void setValues(Values v) {

    if (v==null)
      return;

    // Numeric fields missing from v default to 0; string and array fields default to null.
    timestamp       = v.getLong(DATE, 0L);
    lastTimeChanged = v.getLong(LASTCHANGE, 0L);
    lastTimeAccessed = v.getLong(LASTACCESS, 0L);
    flags           = (byte)v.getInt(FLAGS, 0);
    tid             = v.getString(TID);
    state           = v.getInt(STATE, 0);
    owner           = v.getInt(OWNER, 0);
    sender          = v.getString(SENDER);
    receiver        = v.getString(RECEIVER);
    msgType         = v.getString(MSGTYPE);
    functionName    = v.getString(RFCNAME);
    systatInfo      = v.getString(SYSTATINFO);
    sourceSystem    = v.getString(SOURCESYSTEM);
    targetSystem    = v.getString(TARGETSYSTEM);
    idocNumber      = v.getStringArray(IDOCNUMBERS);
    svcParameter    = v.getStringArray(SVCPARMS);
    service         = v.getString(SERVICE);
    aux1            = v.getString(AUX1);
    aux2            = v.getString(AUX2);
    aux3            = v.getInt(AUX3, 0);
    // Clears the dirty bit that may have come in with the stored flags, before the audit log and
    // last error entry are loaded.
    updated();
    

    // Audit log and last error entry are loaded into the existing objects after the plain fields.
    auditLog.fromValues((Values[])v.get(AUDITLOG));
    lastErrorMsg.setValues(v.getValues(LASTERRMSG));
  }


  /**
   * ValuesCodable implementation.
   */
  public synchronized Values getValues() {

    // Holds the instance lock (from the method) and then the audit log lock, the same order
    // updateState uses when it calls log(Throwable).
    synchronized(auditLog) { // Must lock auditLog

      // Scalars are stored as strings, and setValues parses them back with getInt and getLong. The
      // arrays and the nested log and error values are stored as objects.
      Object o[][] = {

        { FLAGS,            String.valueOf(flags) },
        { TID,              tid },
        { STATE,            String.valueOf(state) },
        { OWNER,            String.valueOf(owner) },
        { DATE,             Long.toString(timestamp) },
        { LASTCHANGE,       Long.toString(lastTimeChanged) },
        { LASTACCESS,       Long.toString(lastTimeAccessed) },
        { SENDER,           sender },
        { RECEIVER,         receiver },
        { MSGTYPE,          msgType },
        { RFCNAME,          functionName },
        { SYSTATINFO,       systatInfo },
        { SOURCESYSTEM,     sourceSystem },
        { TARGETSYSTEM,     targetSystem },
        { IDOCNUMBERS,      idocNumber },
        { SVCPARMS,         svcParameter },
        { SERVICE,          service },
        { AUX1,             aux1 },
        { AUX2,             aux2 },
        { AUX3,             String.valueOf(aux3) },
        { AUDITLOG,         auditLog.toValues() },
        { LASTERRMSG,       lastErrorMsg.getValues() }
      };
      
      Values values = new Values(o);

      return values;

    }

  }


  /**
   * aux3 auxiliary "counter" access
   */
  synchronized int incAux() {
    // Marks the object dirty and returns the value after incrementing; starting from 0, the first
    // call returns 1.
    modified();
    return ++aux3;
  }


  /**
   * Adds a message entry to the in-memory audit log if logging is enabled.
   */
  void log(int type, int pattern, String[] par) {

    // With logging disabled nothing happens at all: the dirty bit and lastTimeChanged are left as
    // they were.
    if (!logEnabled())
      return;
    
    modified();
    // The local timestamp hides the field of the same name; the field is not changed here.
    long timestamp = System.currentTimeMillis();
    // Locks the audit log on its own, since this method does not hold the instance lock.
    synchronized(auditLog) {
      auditLog.add(timestamp, type, pattern, par, (byte)2);
    }
  }


  /**
   *
   * Add an audit log entry to the transaction that simply includes
   * a single String
   */
  void log(int type, int pattern, String par) {
    // Wraps a single parameter in a one-element array for the method above.
    log(type, pattern, new String[] { par });
  }


  /**
   *  Adds the specified Throwable to the audit log. This is also used to
   *  update the last error message property based on the most recent 
   *  exception in the audit log
   */
  void log( Throwable t ) {

    // Unlike the other log methods, this one does not check logEnabled(), so errors are always
    // recorded and always mark the object dirty.
    modified();
    long timestamp = System.currentTimeMillis();

    synchronized(auditLog) {

      // For both SAP exception kinds the minor code fills the type slot and the major code fills
      // the pattern slot of the entry. A linked throwable, if present, is logged in place of the
      // message arguments.
      if ( t instanceof SAPAdapterException ) {
        
        SAPAdapterException sapEx = (SAPAdapterException)t;
        Throwable linkedThrowable = sapEx.getLinkedThrowable();
        
        if ( linkedThrowable != null ) {
          auditLog.add(
            timestamp, 
            sapEx.getMinor(), 
            sapEx.getMajor(), 
            (Throwable)linkedThrowable, 
            (byte)3);
        } else {
          auditLog.add(
            timestamp, 
            sapEx.getMinor(), 
            sapEx.getMajor(), 
            sapEx.getErrorMessageArgs(), 
            (byte)3);        
        }
       
      } else if ( t instanceof SAPBasicException ) {
        
        SAPBasicException sapEx = (SAPBasicException)t;
        Throwable linkedThrowable = sapEx.getThrowable();
        
        if ( linkedThrowable != null ) {
          auditLog.add(
            timestamp, 
            sapEx.getMinor(), 
            sapEx.getMajor(), 
            (Throwable)linkedThrowable, 
            (byte)3);
        } else {
          auditLog.add(
            timestamp, 
            sapEx.getMinor(), 
            sapEx.getMajor(), 
            sapEx.getParms(), 
            (byte)3);
        }

      } else {
      	
        // Any other throwable is recorded only by its toString() text.
        auditLog.add(timestamp, t.toString());   
      }
      
      // The last error message is updated if the newest audit log entry
      // is more recent than the current one
      AuditEntry ae = auditLog.getLastEntry();
      // The newest entry becomes the last error only if its timestamp is strictly later; an entry
      // added in the same millisecond as the current last error does not replace it.
      if ( lastErrorMsg == null || (ae.getTimestamp() > lastErrorMsg.getTimestamp())) {
        lastErrorMsg = ae;
      }      
    }

  }


  String getLastErrorMessage() { 
    // Relies on lastErrorMsg being non-null, which every constructor shown ensures.
    return lastErrorMsg.getMessage();
  }
  

  /**
   * Returns the audit logs Values only with readable date representations.
   * Does not modify the log itself, only returns a copy in readable form.
   */
  Values[] getLogDisplayEntries() {
    synchronized(auditLog) {
      // Locked so the display form is built from a consistent log while other threads may be
      // appending.
      return auditLog.toDisplayValues();
    }
  }


  /**
   * Returns the audit log entries as plain objects.
   */
  AuditEntry[] getAuditLogEntries() {
    synchronized(auditLog) {
      return auditLog.getEntries();
      }
  }


  private boolean _equals(Transaction xtn, boolean restricted) {

    if (this==xtn)
      return true;

    // The whole flags byte is compared, including the dirty bit, so two transactions that differ
    // only in whether they have been stored are unequal.
    if ((flags != xtn.flags))
      return false; 
    if (owner != xtn.owner)
      return false;
    if (state != xtn.state)
      return false; 
    if (aux3 != xtn.aux3)
      return false;
    // Creation and change times are compared only in full mode; lastTimeAccessed is never
    // compared.
    if (!restricted) { 
      if (timestamp != xtn.timestamp)
        return false;
      if (lastTimeChanged != xtn.lastTimeChanged)
        return false;
    }

    if (unequal(tid, xtn.tid))
      return false;
    if (unequal(sender, xtn.sender))
      return false;
    if (unequal(receiver, xtn.receiver))
      return false;
    if (unequal(msgType, xtn.msgType))
      return false;
    if (unequal(functionName, xtn.functionName))
      return false;
    if (unequal(systatInfo, xtn.systatInfo))
      return false;
    if (unequal(sourceSystem, xtn.sourceSystem))
      return false;
    if (unequal(targetSystem, xtn.targetSystem))
      return false;
    if (unequal(service, xtn.service))
      return false;
    if (unequal(aux1, xtn.aux1))
      return false;
    if (unequal(aux2, xtn.aux2))
      return false;
    if (unequal(idocNumber, xtn.idocNumber))
      return false;
    if (unequal(svcParameter, xtn.svcParameter))
      return false;
    
    // Compare last error messages
    if ( ! lastErrorMsg._equals( xtn.lastErrorMsg, restricted ) )
      return false;
      
    // Restricted mode stops before the audit log; equals(Transaction) then compares the log
    // entries without regard to order.
    if (restricted) // called from equals()
      return true;

    return auditLog._equals(xtn.auditLog, restricted);
  }


  /**
   * Tests entire object.
   */
  public boolean _equals(Transaction xtn) {
    return _equals(xtn, false);
  }

    
  /**
   * Tests entire object.
   */
  public synchronized boolean equals(Object o) {

    // Overrides Object.equals with the full comparison, including timestamps and an ordered audit
    // log comparison.
    if (o==null || !(o instanceof Transaction))
      return false;
    else
      return _equals((Transaction)o, false);
  }


  /**
   * Restricted equals method, to be used after deserialization.
   */
  synchronized boolean equals(Transaction xtn) {

    // This overload is picked whenever the argument's static type is Transaction, so such calls
    // get the restricted comparison, not the full one in equals(Object).
    if (xtn==null)
      return false;
    if (xtn==this)
      return true;
    if (!_equals(xtn, true))
      return false;

    // Compare AuditLogs entry by entry, regardless of order
    Vector log1 = (Vector)auditLog.getLog().clone();
    Vector log2 = (Vector)xtn.auditLog.getLog().clone();

    // Matches entries as a multiset. For example, with logs [a, b] and [b, a], a is matched at
    // index 1 of the second list, then b at index 0, and both lists end up empty.
    while (log1.size() > 0 && log2.size() > 0) {
      boolean found = false;
      AuditEntry ent1 = (AuditEntry)log1.get(0);
      for (int i = 0; i < log2.size(); i++)
        if (ent1.equals((AuditEntry)log2.get(i))) {
          log1.remove(0);
          log2.remove(i);
          found = true;
          break;
        }
      if (!found)
        return false;
    }
    // Catches the case where one log still has entries after the other ran out, e.g. [a, a]
    // against [a].
    if (log1.size() != log2.size() || log1.size() > 0)
      return false;
    return true;
  }


  /**
   * Copies data from another transaction to this one.
   */
  void copyFrom(Transaction xtn) {

    if (xtn==null)
      return;

    // Fields are assigned, not cloned, so afterwards both transactions share the same audit log,
    // last error entry and arrays.
    flags           = xtn.flags;
    state           = xtn.state;
    owner           = xtn.owner;
    aux3            = xtn.aux3;
    timestamp       = xtn.timestamp;
    lastTimeChanged = xtn.lastTimeChanged;
    lastTimeAccessed = xtn.lastTimeAccessed;
    tid             = xtn.tid;
    sender          = xtn.sender;
    receiver        = xtn.receiver;
    msgType         = xtn.msgType;
    functionName    = xtn.functionName;
    systatInfo      = xtn.systatInfo;
    sourceSystem    = xtn.sourceSystem;
    targetSystem    = xtn.targetSystem;
    service         = xtn.service;
    aux1            = xtn.aux1;
    aux2            = xtn.aux2;
    lastErrorMsg    = xtn.lastErrorMsg;
    idocNumber      = xtn.idocNumber;
    svcParameter    = xtn.svcParameter;
    auditLog        = xtn.auditLog;

  }


  /**
   * Returns a line-by-line text dump of the transaction.
   */
  public String toString() {

    // One value per line. Owner, aux fields and lastTimeAccessed are not included, so this text is
    // not a complete record of the object.
    FastStringBuffer fb = new FastStringBuffer(DEFAULT_SIZE);

    fb.append(String.valueOf(flags)).append('\n');
    fb.append(tid).append('\n');
    fb.append(sender).append('\n');
    fb.append(receiver).append('\n');
    fb.append(msgType).append('\n');
    fb.append(functionName).append('\n');
    fb.append(systatInfo).append('\n');
    fb.append(sourceSystem).append('\n');
    fb.append(targetSystem).append('\n');
    // An array is written as the literal "null", or as its length followed by one line per
    // element.
    if (idocNumber==null)
      fb.append("null\n");
    else {
      fb.append(idocNumber.length+"\n");
      for (int i = 0; i < idocNumber.length; i++)
        fb.append(idocNumber[i]).append('\n');
    }
    if (svcParameter==null)
      fb.append("null\n");
    else {
      fb.append(svcParameter.length+"\n");
      for (int i = 0; i < svcParameter.length; i++)
        fb.append(svcParameter[i]).append('\n');
    }
    fb.append(String.valueOf(state)).append('\n');
    fb.append(String.valueOf(timestamp)).append('\n');
    fb.append(String.valueOf(lastTimeChanged)).append('\n');
    fb.append(lastErrorMsg.toString()).append('\n');
    fb.append(service).append('\n');
    fb.append(auditLog.toString()).append('\n');

    return fb.toString();

  }

  BinCoder toBinCoder() {

    // The write order here is the read order of the byte[] constructor; both must change together.
    BinCoder bc = new BinCoder(DEFAULT_SIZE);

    bc.writeByte(flags);
    bc.writeInt(state);
    bc.writeInt(owner);
    bc.writeInt(aux3);
    bc.writeLong(timestamp);
    bc.writeLong(lastTimeChanged);
    bc.writeLong(lastTimeAccessed);
    bc.writeString(tid);
    bc.writeString(sender);
    bc.writeString(receiver);
    bc.writeString(msgType);
    bc.writeString(functionName);
    bc.writeString(systatInfo);
    bc.writeString(sourceSystem);
    bc.writeString(targetSystem);
    bc.writeString(service);
    bc.writeString(aux1);
    bc.writeString(aux2);
    bc.writeStringArray(idocNumber);
    bc.writeStringArray(svcParameter);
    lastErrorMsg.toBinCoder(bc);
    auditLog.toBinCoder(bc);

    return bc;

  }


  /**
   * Puts the routing information needed for a confirmation
   * into the pipeline.
   */
  final synchronized void getRoutingInfoForConfirm(IData pipeline) {

    // Writes the TID and routing fields under the same keys used in the Values form, plus
    // "$action" set to ACTION_CONFIRM, then releases the cursor.
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
    idc.put(TID, tid);
    idc.put(SENDER, sender);
    idc.put(RECEIVER, receiver);
    idc.put(MSGTYPE, msgType);
    idc.put("$action", ACTION_CONFIRM);
    idc.destroy();
  }


  /**
   * Update outbound transaction state, depending upon the success or
   * failure of previous EXECUTE/COMMIT call.
   */
  final synchronized void updateState(int action, Object caller, Throwable error) {

    // With an error, a non-confirm action on an already rolled-back transaction returns at once
    // without logging. Otherwise the error is logged, and a confirm on a rolled-back or committed
    // transaction keeps its state. Every other error case is handled as a rollback, without
    // checking the owner.
    if (error != null) {
      if (action != ACTION_CONFIRM && state == STATE_ROLLEDBACK)
        return;
      log(error);
      if (action==ACTION_CONFIRM && 
          (state==STATE_ROLLEDBACK || state==STATE_COMMITTED))
        return;
      action = ACTION_ROLLBACK;
    }
    else if (owner==0 || caller==null || owner!=caller.hashCode()) // If lock isn't ours
      return;

    // Without an error, control only gets here when the caller's hashCode matches the stored owner
    // code; an unlocked transaction (owner 0) or a null caller is left unchanged.
    String[] msg;
    String callerStr = caller==null ? "null" : caller.toString();

    // For example, ACTION_EXECUTE with no error and a matching caller is logged once to the server
    // log and once to the audit log, moves the state to committed and releases the owner.
    switch(action) {
    case ACTION_EXECUTE:
    case ACTION_COMMIT: 
      msg = new String[]{callerStr,tid};
      Log.log(3, 110, msg);
      log(3, 110, msg);
      setState(STATE_COMMITTED);
      setOwner(null);
      break;
    case ACTION_ROLLBACK: 
      msg = new String[]{callerStr,tid};
      Log.log(4, 110, msg);
      log(4, 110, msg);
      setState(STATE_ROLLEDBACK);
      setOwner(null);
      break;
    case ACTION_CONFIRM: 
      msg = new String[]{callerStr,tid};
      Log.log(5, 110, msg);
      log(5, 110, msg);
      setState(STATE_CONFIRMED);
      setOwner(null);
      break;
    default: 
      // An unknown action is only logged; state and owner stay unchanged.
      msg = new String[] {tid, getStateString(action)};
      Log.log(35, 110, msg);
      log(35, 110, msg);
    }
  }


    /**
     * Returns the file for a transaction. The TID is left-padded with '_'
     * to 24 characters and split into three 8-character path parts, each
     * taking every third character: baseDir + part1/part2/part3 + extension.
     * The first two parts form the directory, which is created on demand
     * if write access is requested.
     */
    static final File getFilePath(
        String baseDir,
        String tid,
        String extension,
        boolean writeAccess) {

      // Null input or a TID outside 1 to 24 characters gives null, so callers must handle a
      // missing path.
      if (tid==null || baseDir==null)
        return null;
      int len = tid.length();

      if (len <= 0 || len > 24)
        return null;

      FastStringBuffer fb = new FastStringBuffer();
      // Short TIDs are left-padded with '_'. For example, "ABC" becomes 21 underscores followed by
      // "ABC", so the three parts are "_______A", "_______B" and "_______C".
      if (len >= 24)
        fb.append(tid);
      else
        fb.append('_', 24-len).append(tid);

      char[] buf = new char[26];
      char[] tidChar = fb.getBuffer();

      // Characters 0, 3, 6 and so on make up part one, characters 1, 4, 7 and so on part two, and
      // characters 2, 5, 8 and so on part three, with a separator after each of the first two
      // parts.
      buf[0] = tidChar[0];
      buf[1] = tidChar[3];
      buf[2] = tidChar[6];
      buf[3] = tidChar[9];
      buf[4] = tidChar[12];
      buf[5] = tidChar[15];
      buf[6] = tidChar[18];
      buf[7] = tidChar[21];
      buf[8] = File.separatorChar;
      buf[9] = tidChar[1];
      buf[10] = tidChar[4];
      buf[11] = tidChar[7];
      buf[12] = tidChar[10];
      buf[13] = tidChar[13];
      buf[14] = tidChar[16];
      buf[15] = tidChar[19];
      buf[16] = tidChar[22];
      buf[17] = File.separatorChar;
      buf[18] = tidChar[2];
      buf[19] = tidChar[5];
      buf[20] = tidChar[8];
      buf[21] = tidChar[11];
      buf[22] = tidChar[14];
      buf[23] = tidChar[17];
      buf[24] = tidChar[20];
      buf[25] = tidChar[23];

      fb.reset();
      // The first 17 characters are part one, a separator and part two, forming the directory.
      // baseDir is joined without adding a separator, so it must end with one for these parts to
      // sit inside it.
      fb.append(baseDir).append(buf, 0, 17);

      File file = new File(fb.toString());

      // When the directories cannot be created, the cause is only logged and the file path is
      // still returned, so a later write is where the failure surfaces.
      if (writeAccess)
        if (!file.exists()) {
          if (!file.mkdirs()) {         
          
           // Need to determine whether we can't write 
           // into the first directory or the last
           FastStringBuffer fbTempFile = new FastStringBuffer();
        	   	
           // Checks the first level on its own, then the first and second levels together, to
           // report which level could not be created or written.
           fbTempFile.append(baseDir).append(buf, 0, 8);
           file = new File(fbTempFile.toString());        	
           if (!file.exists()) {
          	Log.log(20, 110, "getFilePath()", tid, 
          	        "First directory " + fbTempFile + " could not be created");
           } else {
            if (!file.canWrite()) {
          	Log.log(20, 110, "getFilePath()", tid, 
          	        "First directory " + fbTempFile + " cannot be written");
            }
            fbTempFile.append(buf, 8, 9);
            file = new File(fbTempFile.toString());   	
            if (!file.exists()) {
          	Log.log(20, 110, "getFilePath()", tid, 
          	        "Second directory " + fbTempFile + " could not be created");
            } else if (!file.canWrite()) {
          	Log.log(20, 110, "getFilePath()", tid, 
          	        "Second directory " + fbTempFile + " cannot be written");
            }
           }           	        	  
          }
        }  
      // Adds the final separator, part three and the extension to the directory path.
      fb.append(buf, 17, 9).append(extension);

      file = new File(fb.toString());

      return file;
    }


    static final String getTIDfromFile(File f) {

      if (f==null)
        return null;

      String filePath = f.getAbsolutePath();
      // The three parts with their two separators take 26 characters, so at least one more
      // character must precede them.
      if (filePath==null || filePath.length() < 27)
        return null;

      // Only ".xtn" and ".xml" files are recognized; any other name gives null.
      if (filePath.endsWith(".xtn"))
        filePath = filePath.substring(
            0, 
            filePath.length()-".xtn".length());
      else if (filePath.endsWith(".xml"))
        filePath = filePath.substring(
            0,
            filePath.length()-".xml".length());
      else
        return null;

      if (filePath.length() < 27)
        return null;

      // Takes the trailing 26 characters and reverses the interleaving of getFilePath: for i from
      // 0 to 7, characters i, 9+i and 18+i become TID positions 3i, 3i+1 and 3i+2.
      char[] buf = filePath.substring(filePath.length()-26).toCharArray();
      char[] tidChar = new char[24];

      int j = 0;
      for (int i = 0; i < 8; i++) {
        tidChar[j++] = buf[0 + i];
        tidChar[j++] = buf[9 + i];
        tidChar[j++] = buf[18 + i];
      }

      // Padding is not removed, so a file made for "ABC" gives back the padded 24-character
      // string.
      return new String(tidChar);

}


    /**
     * Formats a time in millis as a date string.
     */
    static final String getDateString(long time) {
      // Always formats with the shared default format in the server's default time zone.
      return getDateString(time, true);
    }


    static final String getDateString(long time, boolean localToIS) {

      String dateStr = null;

      // With localToIS true, the shared default format is used under its own lock.
      if (localToIS) {
        synchronized(defaultDateFormat) {
          dateStr = defaultDateFormat.format(new Date(time));
        }
      } else {
        Locale l = InvokeState.getCurrentLocale();
        SimpleDateFormat df = null;
        synchronized(Transaction.class) {
          if (l == null || l.equals(lastLocale))
            df = lastDateFormat;
          else {
            df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z", l);
            lastDateFormat = df;
            lastLocale = l;
          }
        }        
        synchronized(defaultDateFormat) {
          dateStr = defaultDateFormat.format(new Date(time));
        }
      }

      return dateStr;
    }


    /**
     * Extracts the time in long format from a date string.
     */
    static final long getTimeFromDate(String dateStr) throws ParseException {
      // The shared format is used here under the same lock that getDateString takes around it.
      synchronized(defaultDateFormat) {
        // Lenient parsing also accepts out-of-range field values, which roll over into the next
        // field; the setting stays on the shared format afterwards.
        defaultDateFormat.setLenient(true);
        Date date = defaultDateFormat.parse(dateStr);

        return date.getTime();
      }
    }

    
    /**
     * Compare two Strings for inequality, handles nulls properly.
     */
    static final boolean unequal(String a, String b) {

      // Two nulls count as equal, so unequal(null, null) is false and unequal(null, "x") is true.
      if (a == null)
        return (b != null);
      else
        return !a.equals(b);

    }


    /**
     * Compare two String arrays for inequality.
     */
    static final boolean unequal(String[] a, String[] b) {

      // Exactly one null array counts as unequal; after that, arrays of the same length are
      // compared element by element with the null-aware string check, e.g. {"a", null} equals
      // {"a", null}.
      if ((a != null) != (b != null))
        return true;
      if (a == null)
        return false;
      if (a.length != b.length)
        return true;
      for (int i = 0; i < a.length; i++)
        if (unequal(a[i], b[i]))
          return true;
      return false;

    }


  }
