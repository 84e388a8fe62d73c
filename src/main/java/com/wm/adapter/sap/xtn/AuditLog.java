package com.wm.adapter.sap.xtn;

import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.util.BinCoder;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.io.Serializable;
import java.util.Vector;

/**
 * A simple audit log for XTN server objects.
 */
final class AuditLog implements ValuesCodable, Serializable {

    private static final long serialVersionUID = 1505003599978701399L;

	/** the log entries */
	private Vector<AuditEntry> log;
	
	/** field name for the audit log entries */
	private static final String LOG = "log";
	
	/** the default size of the {@link BinCoder} byte array */
	public static final int DEFAULT_SIZE = 1024;
	
	// -----------------------------------------------------------------------------------------
	
	/**
	 * An audit log.
	 */
	public AuditLog() {
		this.log = new Vector<AuditEntry>();
	}

	/** create from {@link BinCoder} */
	public AuditLog(BinCoder bc) throws SAPBasicException {
		// A stored length of -1, written for a null log, reads as zero entries and gives an empty
		// log.
		int len = bc.readInt();
		log = new Vector<AuditEntry>();
		for (int i = 0; i < len; i++) {
			// Every entry reads its fields from the same shared BinCoder in turn, so the count
			// must match the entries that follow.
			log.add(new AuditEntry(bc));
		}
	}
	
	// -----------------------------------------------------------------------------------------
	
	/**
	 * Adds the message to the audit log (with {@link AuditEntry#TYPE_STR}).
	 * @param timestamp the time when this entry was created
	 * @param message the entry message
	 */
	void add(long timestamp, String message) {
		this.log.add(new AuditEntry(timestamp, message));
	}
	
	/**
	 * Adds a log entry.
	 * @param timestamp the time when this entry was created
	 * @param minor the minor code (see {@link Log})
	 * @param major the major code (see {@link Log})
	 * @param args the arguments of this log entry
	 * @param type the type of this audit log entry
	 */
	void add(long timestamp, int minor, int major, String[] args, byte type) {
		this.log.add(new AuditEntry(timestamp, minor, major, args, type));
	}

	/**
	 * Adds an error entry.
	 * @param timestamp the time when this entry was created
	 * @param minor the minor code (see {@link Log})
	 * @param major the major code (see {@link Log})
	 * @param exc the exception the information is created from
	 * @param type the type of this audit log entry
	 */
	void add(long timestamp, int minor, int major, Throwable exc, byte type) {
		this.log.add(new AuditEntry(timestamp, minor, major, exc, type));
	}
	
	/** return the last entry or null if this audit log is empty */
	AuditEntry getLastEntry() {
		if (log.isEmpty()) {
			return null;
		} else {
			// Vector is synchronized per call, but the isEmpty check and get are not one atomic
			// step.
			return log.get(log.size() - 1);
		}
	}

	/** compares with another audit log entry by entry, optionally ignoring the timestamps */
	public boolean _equals(AuditLog al, boolean ignoreTimeStamp) {
		if (this == al) return true;
		// A null al throws NullPointerException, and so does a null log after setValues.
		if (log.size() != al.log.size()) return false;
		for (int i = 0; i < log.size(); i++) {
			if (!log.get(i)._equals(al.log.get(i), ignoreTimeStamp)) return false;
		}
		return true;
	}

	/** compares all entries including their timestamps */
	public boolean equals(Object o) {
		if ((o == null) || !(o instanceof AuditLog)) return false;
		// Unlike AuditEntry.equals, timestamps must match here too.
		return _equals((AuditLog) o, false);
	}
	
	Values[] toValues() {
		Values[] arr = new Values[log.size()];
		for (int i = 0; i < log.size(); i++) {
			arr[i] = log.get(i).getValues();
		}
		return arr;
	}
	
	Values[] toDisplayValues() {
		Values[] arr = new Values[log.size()];
		for (int i = 0; i < log.size(); i++) {
			arr[i] = log.get(i).getDisplayValues();
		}
		return arr;
	}
	
	void fromValues(Values[] entry) {
		if (entry == null) return;
		// The whole log is replaced, and entries already in it are lost; a null array leaves the
		// log unchanged.
		log = new Vector<AuditEntry>(entry.length);
		for (int i = 0; i < entry.length; i++) {
			// An undefined entry is created first and then overwritten, so an entry from a null
			// Values keeps the current time and TYPE_UNDEF.
			AuditEntry ae = new AuditEntry();
			ae.setValues(entry[i]);
			log.add(ae);
		}
	}

	/** 
	 * Gets the values of this audit log. The fields of this audit log are
	 * labeled with certain names:
	 * <ul>
	 * <li>'LOG' denotes {@link #log}</li>
	 * </ul>
	 */
	public Values getValues() {
		Values v = new Values();
		// The Vector itself is stored, not a copy, so changes made through the Values show up in
		// this log.
		v.put(LOG, log);
		return v;
	}

	/** 
	 * Sets the fields of this audit log with the values given in 'v'
	 */
	public void setValues(Values val) {
		if (val != null) {
			// An unchecked cast: a Values with no LOG key sets log to null, and a value of the
			// wrong type fails only when an element is read.
			log = (Vector<AuditEntry>) val.get(LOG);
		}
	}

	BinCoder toBinCoder(BinCoder bc) {
		if (bc == null) bc = new BinCoder(DEFAULT_SIZE);
		if (log == null) {
			// -1 marks a null log, which is different from an empty one that writes 0.
			bc.writeInt(-1);
		} else {
			int size = log.size();
			bc.writeInt(size);
			// Each entry appends its fields to the same bc, so the output is the count followed by
			// the entries in order.
			for (int i = 0; i < size; i++) log.get(i).toBinCoder(bc);
		}
		return bc;
	}
	
	/**
	 * Gets the vector containing the audit log entries.
	 */
	Vector<AuditEntry> getLog() {
		// The live Vector is returned, so callers can change the log.
		return log;
	}
	
	/**
	 * Gets the list of audit log entries, or null if there are none.
	 */
	AuditEntry[] getEntries() {
		// An empty log gives null rather than an empty array, so callers must check for null.
		return (log == null || log.size() == 0) ? null : log.toArray(new AuditEntry[log.size()]);
	}
	
}
