package com.wm.adapter.sap.xtn;

import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.util.BinCoder;
import com.wm.adapter.sap.util.Error;
import com.wm.adapter.sap.util.Log;
import com.wm.app.b2b.server.InvokeState;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.io.Serializable;

/**
 * An entry in the audit log.<br>
 * <br>
 * This class represents a single entry in an {@link AuditLog}. If the {@link #type} field 
 * is {@link #TYPE_UNDEF} the other fields are undefined. Valid entries have a 
 * {@link #TYPE_STR}, {@link #TYPE_LOG} or {@link #TYPE_EXC} type. The interpretation
 * of all other fields depends on this type:
 * <ul>
 * <li>{@link #TYPE_STR}: A basic audit entry. 
 * The {@link #args} field array contains the message, {@link #minor} and {@link #major} are 
 * {@link #UNDEFINED_CODE}.</li>
 * <li>{@link #TYPE_LOG}: An entry from the packages log file. {@link #minor} and {@link #major} denote 
 * a message codetuple and {@link #args} contains the values for substitution in this message.</li>
 * <li>{@link #TYPE_EXC}: An entry from the adapters error log (for internal error). {@link #minor} and 
 * {@link #major} denote a message codetuple and {@link #args} contains the values for substitution 
 * in this message. When created from a {@link Throwable}, there is only one
 * {@link #args} field containing its localized message.</li>
 * </ul>
 */
public final class AuditEntry implements ValuesCodable, Serializable {
	
    /**
     * Changing the field layout without keeping this value breaks Java deserialization of stored
     * entries.
     */
    private static final long serialVersionUID = -3970524056420062228L;

	/** the timestamp for this entry */
	private long timestamp;
	
	/** the minor code (see {@link Log}) */
	private int minor;

	/** the major code (see {@link Log}) */
	private int major;
	
	/** the arguments of this log entry (see {@link Log} and {@link Log#getMessage(int, int, String[])}) */
	private String[] args;
	
	/** this log entry's message (only lazily computed) */
	private String msg;

	/** the type of this audit log entry (see constants below) */
	private byte type;
	
	/** The log entry is undefined */
	static final byte TYPE_UNDEF = 0;
	
	/** The entry is a plain string */
	static final byte TYPE_STR = 1;
	
	/** The entry is from the log file */ 
	static final byte TYPE_LOG = 2;
	
	/** The entry is from the error file (internal errors) */
	static final byte TYPE_EXC = 3;
	
	/** This is the code if no minor or major code is defined. */ 
	static final int UNDEFINED_CODE = -1;
	
	/** field name for the timestamp */
	public static final String DATE = "date";
	
	/** field name for the message */
	public static final String MSG = "message";
	
	/** field name for the minor */
	private static final String MINOR = "minor";

	/** field name for the major */
	private static final String MAJOR = "major";
	
	/**
	 * Field name for the args.
	 */
	private static final String ARGS = "args";
	
	/** field name for the type */
	private static final String TYPE = "type";
	
	/** the default size of the {@link BinCoder} byte array */
	public static final int DEFAULT_SIZE = 512;
	
	// -----------------------------------------------------------------------------------------
	
	/** an undefined entry */
	AuditEntry() {
		// An undefined entry has a null args array; getMessage returns the empty msg at once.
		this.timestamp = System.currentTimeMillis();
		this.minor = UNDEFINED_CODE;
		this.major = UNDEFINED_CODE;
		this.type = TYPE_UNDEF;
		this.msg = "";
	}

	/** a string audit entry */
	AuditEntry(long timestamp, String arg) {
		this.timestamp = timestamp;
		this.minor = UNDEFINED_CODE;
		this.major = UNDEFINED_CODE;
		this.args = new String[] { arg };
		this.type = TYPE_STR;
		// msg is never null for a string entry, so getMessage does not fall back to args.
		this.msg = (arg == null) ? "" : arg;
	}

	/** a log or exception entry */
	AuditEntry(long timestamp, int minor, int major, String[] args, byte type) {
		this.timestamp = timestamp;
		this.minor = minor;
		this.major = major;
		this.args = args;
		this.type = type;
		// msg is still null at this point, so the message is built now from the codes and args.
		this.msg = getMessage();
	}

	/** a log or exception entry */
	AuditEntry(long timestamp, int minor, int major, Throwable error, byte type) {
		this.timestamp = timestamp;
		this.minor = minor;
		this.major = major;
		// The error is turned into text in the caller's locale at creation, so the stored text
		// does not follow later locale changes.
		this.args = new String[] {
			Error.getLocalizedMessage(InvokeState.getCurrentLocale(), error)
		};
		this.type = type;
		this.msg = getMessage();
	}
	
	/** create from {@link Values} */
	AuditEntry(Values v) {
		this();
		setValues(v);
	}
	
	/** create from {@link BinCoder} */
	AuditEntry(BinCoder bc) throws SAPBasicException {
		// The read order must match toBinCoder exactly: type, minor, major, timestamp, msg, args.
		type = bc.readByte();
		minor = bc.readInt();
		major = bc.readInt();
		timestamp = bc.readLong();
		msg = bc.readString();
		args = bc.readStringArray();
	}
	
	// -----------------------------------------------------------------------------------------
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public byte getType() {
		return type;
	}
	
	public int getMinor() {
		return minor;
	}
	
	public int getMajor() {
		return major;
	}
	
	/** compares with another entry, optionally ignoring the timestamp */
	public boolean _equals(AuditEntry ae, boolean ignoreTimeStamp) {
		// A null ae throws NullPointerException after the identity check.
		if (this == ae) return true;
		if (type != ae.type) return false;
		if (!ignoreTimeStamp && timestamp != ae.timestamp) return false;
		if (minor != ae.minor) return false;
		if (major != ae.major) return false;
		if (Transaction.unequal(msg, ae.msg)) return false;
		if (Transaction.unequal(args, ae.args)) return false;
		return true;
	}

	/** compares only type, minor, major, args and msg but not timestamp */
	public boolean equals(Object o) {
		if ((o == null) || !(o instanceof AuditEntry)) return false;
		// The timestamp is ignored here, so two entries written at different times with the same
		// content are equal.
		return _equals((AuditEntry) o, true);
	}
	
	BinCoder toBinCoder(BinCoder bc) {
		if (bc == null) bc = new BinCoder(DEFAULT_SIZE);
		bc.writeByte(type);
		bc.writeInt(minor);
		bc.writeInt(major);
		bc.writeLong(timestamp);
		bc.writeString(msg);
		bc.writeStringArray(args);
		return bc;
	}
	
	public String getMessage() {
		// A msg set by a constructor, setValues or BinCoder is returned as it is; it is computed
		// here only when it is null.
		if (msg != null) return msg;
		switch (type) {
		case TYPE_STR:
			// For a string entry the result is not cached in msg.
			return (args == null) ? null : args[0];
		case TYPE_LOG:
			if (args == null) {
				msg = Log.getMessage(minor, major);
			} else {
				msg = Log.getMessage(minor, major, args);
			}
			return msg;
		case TYPE_EXC:
			// Error.getErrorMessage takes major before minor, the reverse of Log.getMessage.
			msg = Error.getErrorMessage(major, minor, args);
			return msg;
		default:
			return null;
		}
	}
	
	public String toString() {
		return getMessage();
	}
	
	/** 
	 * Sets the fields of this audit log entry with the values given in 'v'
	 */
	public void setValues(Values v) {
		if (v == null) return;
		// setValues reads the keys as long and int, while getValues writes them as Strings; the
		// round trip relies on Values converting them.
		timestamp = v.getLong("date"); 
		minor = v.getInt("minor"); 
		major = v.getInt("major");
		msg = v.getString("message");
		args = v.getStringArray("args");
		type = (byte) v.getInt(TYPE);
	}
	
	/** 
	 * Gets the values of this audit log entry. The fields of this audit log entry are
	 * labeled with certain names:
	 * <ul>
	 * <li>'DATE' denotes {@link #timestamp}</li>
	 * <li>'MINOR' denotes {@link #minor}</li>
	 * <li>'MAJOR' denotes {@link #major}</li>
	 * <li>'MESSAGE' denotes {@link #msg}, i.e. the message of this audit log entry</li>
	 * <li>'ARGS' denotes {@link #args}</li>
	 * <li>'TYPE' denotes {@link #type}</li>
	 * </ul>
	 */
	public Values getValues() {
        Object[][] o = new Object[][] {
                {DATE, String.valueOf(timestamp)},
                {MINOR, String.valueOf(minor)},
                {MAJOR, String.valueOf(major)},
                {MSG, msg},
                {ARGS, args},
                {TYPE, String.valueOf(type)}
        };
        return new Values(o);
	}

	/** 
	 * Gets the 'important' values of this audit log entry for display. That is to say, at the moment 
	 * only the <code>DATE</code> ({@link #timestamp}) and the <code>MESSAGE</code> ({@link #getMessage()}) 
	 * and nothing else.
	 */
	public Values getDisplayValues() {
		Values v = new Values();
		// The timestamp is shown as a formatted date string rather than milliseconds.
		v.put(DATE, Transaction.getDateString(timestamp));
		v.put(MSG, getMessage());
		return v;
	}
	
}
