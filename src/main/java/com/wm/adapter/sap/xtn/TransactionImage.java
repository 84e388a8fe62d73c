/*
 * Holds a snapshot of one transaction's identifying and status fields, taken either from a live
 * Transaction or from a Values map. The Transaction constructor assigns each field from the
 * matching getter, while the Values constructor goes through setValues. getValues writes the same
 * fields under the short key constants, so its output can be fed back to setValues. The nested
 * comparator orders images by a single field chosen with a SORT_* constant, and can reverse that
 * order.
 */
package com.wm.adapter.sap.xtn;

import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Comparator;

/**
 * This class represents a snapshot of a transaction at a specific point in time.
 */
public final class 
TransactionImage implements ValuesCodable {

	/**
	 * Compares two images on one field, so a whole list can be ordered with Arrays.sort.
	 */
	public static class
	TransactionComparator implements Comparator<TransactionImage> {
		/**
		 * One of the SORT_* constants. Any other value, SORT_UNDEF included, makes every pair
		 * compare equal, so Arrays.sort's stable object sort leaves the list in its input order.
		 */
		private int key;
		private boolean ascending;
		public TransactionComparator(int key, boolean ascending) {
			this.key       = key;
			this.ascending = ascending;
		}
		public int compare(TransactionImage t1, TransactionImage t2) {
			int result;
			switch(this.key) {
			case SORT_DATE:
				// Compares explicitly instead of subtracting, because narrowing a long difference
				// to int could flip its sign.
				result = t1.timestamp < t2.timestamp ? -1 : t1.timestamp > t2.timestamp ? +1 : 0;
				break;
			case SORT_STATE:
				result = t1.state - t2.state;
				break;
			case SORT_SENDER:
				// Sender, receiver, message type and TID are compared with String.compareTo, so a
				// null value on t1 throws NullPointerException.
				result = t1.sender.compareTo(t2.sender);
				break;
			case SORT_RECEIVER:
				result = t1.receiver.compareTo(t2.receiver);
				break;
			case SORT_MSGTYPE:
				result = t1.msgType.compareTo(t2.msgType);
				break;
			case SORT_TID:
				result = t1.tid.compareTo(t2.tid);
				break;
			default:
				result = 0;
			}
			// Negating the result reverses the order. For timestamps 5 and 9 the result is -1,
			// which becomes +1 when descending, so the later image sorts first.
			return this.ascending ? result : -result;
		}
	}

	private TransactionImage() {
	}
		
	/**
	 * A null Values leaves every field at its default, because setValues returns early.
	 */
	TransactionImage(Values v) {
		setValues(v);
	}
	
	TransactionImage(Transaction xtn) {		
		this.tid = xtn.getTID();
		this.sender = xtn.getSender();
		this.receiver = xtn.getReceiver();
		this.msgType = xtn.getMsgType();
		this.state = xtn.getState();
		this.date = xtn.getDate();
		this.systatInfo = xtn.getSystatInfo();
		this.lastErrorMessage = xtn.getLastErrorMessage();
		this.sourceSystem = xtn.getSourceSystem();
		this.targetSystem = xtn.getTargetSystem();
		this.idocNumber = xtn.getIDocNumbers();
		this.logEntries = xtn.getAuditLogEntries();
		this.logDisplayValues = xtn.getLogDisplayEntries();
		this.lastTimeChanged = xtn.lastTimeChanged();
		this.timestamp = xtn.getTimestamp();		
		this.systatReported = xtn.wasSystatReported();
	}
	
	public int getState() { return this.state; }
	
	public long lastTimeChanged() { return this.lastTimeChanged; }
	
	public boolean wasSystatReported() { return this.systatReported; }
	
	public String getTID() { return this.tid; }
	
	public String getSender() { return this.sender; }

	public String getReceiver() { return this.receiver; }

	public String getMsgType() { return this.msgType; }

	public String getStateString() { return Transaction.getStateString(this.state); }

	public String getDate() { return this.date; }

	public String getLastErrorMessage() { return this.lastErrorMessage; }

	/**
	 * The first three characters of systatInfo hold the mandant, the next three the system ID and
	 * the rest the server name. For example, "100ABChost1" gives "100", "ABC" and "host1". A
	 * non-null string shorter than three, or six, characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getMandant() { return this.systatInfo == null ? null : this.systatInfo.substring(0,3); }

	public String getSysID() { return this.systatInfo == null ? null : this.systatInfo.substring(3,6); }

	public String getServerName() { return this.systatInfo == null ? null : this.systatInfo.substring(6); }

	public String getSourceSystem() { return this.sourceSystem; }

	public String getTargetSystem() { return this.targetSystem; }

	public String[] getIDocNumbers() { return this.idocNumber; }

	public AuditEntry[] getAuditLogEntries() { return this.logEntries; }

	public Values[] getLogDisplayEntries() { return this.logDisplayValues; }

	/**
	 * Values for the comparator's key; SORT_UNDEF falls into its default branch.
	 */
	public static final int SORT_UNDEF    = 0;
	public static final int SORT_DATE     = 1; // by timestamp
	public static final int SORT_STATE    = 2; // by state
	public static final int SORT_SENDER   = 3; // by sender
	public static final int SORT_RECEIVER = 4; // by receiver
	public static final int SORT_MSGTYPE  = 5; // by message type
	public static final int SORT_TID      = 6; // by tid
	
	private long timestamp;
	private long lastTimeChanged;
	private String tid;
	private String sender;
	private String receiver;
	private String msgType;
	private String date;
	private String systatInfo;
	private String lastErrorMessage;
	private String sourceSystem;
	private String targetSystem;
	private String[] idocNumber;	
	private AuditEntry[] logEntries;
	private Values[] logDisplayValues;
	private boolean systatReported;
	private int state;

    /**
     * Map keys shared by getValues and setValues. Renaming one breaks reading any Values written
     * under the old key.
     */
    private static final String TSTA = "tsta";
    private static final String LSTCHG = "lstchg";
    private static final String TID = "tid";
    private static final String SENDER = "sender";
    private static final String RECVER = "recver";
    private static final String MSGTYP = "msgtyp";
    private static final String DATE = "date";
    private static final String SYSINF = "sysinf";
    private static final String LERR = "lerr";
    private static final String SRCSYS = "srcsys";
    private static final String TGTSYS = "tgtsys";
    private static final String IDOCNUM = "idocnum";
    private static final String LOGENT = "logent";
    private static final String LOGDISP = "logdisp";
    private static final String SYSREP = "sysrep";
    private static final String STATE = "state";
    
	/**
	 * The timestamp, last change time, systat flag and state are put in as strings, while
	 * setValues reads them back with getLong, getBoolean and getInt. Arrays are put in as they
	 * are.
	 */
	public Values getValues() {    
        Object[][] o = {
      		  {  TSTA,  String.valueOf (this.timestamp) },
      		  {  LSTCHG,  String.valueOf (this.lastTimeChanged) },
      		  {  TID,  this.tid },
      		  {  SENDER,  this.sender },
      		  {  RECVER,  this.receiver },
      		  {  MSGTYP,  this.msgType },
      		  {  DATE,  this.date },
      		  {  SYSINF,  this.systatInfo },
      		  {  LERR, this.lastErrorMessage },
      		  {  SRCSYS, this.sourceSystem },
      		  {  TGTSYS, this.targetSystem },
      		  {  IDOCNUM, this.idocNumber },
      		  {  LOGENT, this.logEntries },
      		  {  LOGDISP, this.logDisplayValues },
      		  {  SYSREP, String.valueOf(this.systatReported) },
      		  {  STATE, String.valueOf(this.state) }       		      		  
        };
        return new Values(o);
    }
    
    public void setValues(Values v) {
        // A null argument leaves all current fields unchanged.
        if(v == null) return;
        this.timestamp = v.getLong (TSTA);
        this.lastTimeChanged = v.getLong (LSTCHG);
        this.tid = v.getString(TID);
        this.sender = v.getString(SENDER);
        this.receiver = v.getString(RECVER);
        this.msgType = v.getString(MSGTYP);
        this.date = v.getString(DATE);
        this.systatInfo = v.getString(SYSINF);
        this.lastErrorMessage = v.getString(LERR);
        this.sourceSystem = v.getString(SRCSYS);
        this.targetSystem = v.getString(TGTSYS);
        this.idocNumber = v.getStringArray(IDOCNUM);
        // Audit entries are read as a Values array and are converted into AuditEntry objects
        // further down.
        Values[] logEnt = (Values[])(Values[])v.get(LOGENT);
        this.logDisplayValues = (Values[])(Values[])v.get(LOGDISP);
        this.systatReported = v.getBoolean (SYSREP);
        this.state = v.getInt(STATE);
        // When no entries are present, logEntries keeps its previous value, which is null on a new
        // instance.
        if(logEnt != null) {
            this.logEntries = new AuditEntry[logEnt.length];
            int i = 0;
            // Builds one AuditEntry per Values element, in the same order.
            while(i<this.logEntries.length) {
                this.logEntries[i] = new AuditEntry(logEnt[i]);
                i++;
            }
        }
    }  
}
