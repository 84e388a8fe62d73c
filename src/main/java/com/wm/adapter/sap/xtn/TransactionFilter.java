package com.wm.adapter.sap.xtn;

import com.wm.adapter.sap.util.Log;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.text.ParseException;
import java.util.regex.Pattern;

///////////////////////////////////////////////////////////////////////////////
//
// TransactionFilter stores the criteria used to filter transactions.
// 
////////////////////////////////////////////////////////////////////////////////
public final class TransactionFilter implements ValuesCodable
{
	private boolean empty; // empty filter
	private boolean checkState; // checkstate
	private boolean checkDate; // check date
	private String sender;
	private String receiver;
	private String msgType;
	private String tid;
	
	private String regExpErrorMsg;
	
	private Pattern senderP; // sender regular expression
	private Pattern receiverP; // receiver regular expression
	private Pattern msgTypeP; // message type regular expression
	private Pattern tidP; // tid regular expression

	private int state; // matching state
	private long begin; // begin time 
	private long end; // end time 
	
	private long totalCount; // total number of transactions
	
	long maxCount;
	
	private static final String EMPTY = "empty";
	private static final String CHK_STA = "checkState";
	private static final String CHK_DAT = "checkDate";
	private static final String SENDER = "sender";
	private static final String RECVR = "receiver";
	private static final String MSG_TYP = "msgType";
	private static final String TID = "tid";
	private static final String STATE = "state";
	private static final String BEGIN = "begin";
	private static final String END = "end";

	/**
	 * Compiles expression and catches exceptions.
	 *
	 * @param	patternStr	pattern to be compiled
	 * @return	compiled pattern
	 */
	private Pattern toPattern(String patternStr) {
		// A null or empty string means there is no criterion for that field. An invalid expression
		// also yields null, so the criterion is dropped and the only trace is getRegExpError.
		if (patternStr == null || patternStr.length() == 0) return null;
		
		try {
			return Pattern.compile(patternStr);
		}	catch (Exception e) {
			regExpErrorMsg = Log.getMessage(42, 110, e.getLocalizedMessage());
			Log.log(42, 110, e);
			return null;
		}
		
	}

	/**
	 * Blank constructor.
	 * <b>NOTE:</b> Must set values via {@link TransactionFilter#setValues} before using filter.
	 */
	public TransactionFilter() {
		// With no criteria set, matches accepts every non-null transaction.
		empty = true;  // empty filter
	}

	
	/**
	 * Instantiates a new TransactionFilter.
	 *
	 * @param sender regular expression matching sender
	 * @param receiver regular expression matching receiver
	 * @param msgType regular expression matching message type
	 * @param tid regular expression matching transaction ID
	 * @param state state to match
	 * @param begin begin date (note, only applied if &gt;= 0)
	 * @param end end date (note, only applied if &gt; begin)
	 */
	public TransactionFilter(String sender, String receiver, String msgType, String tid, int state, long begin, long end) {

		this.sender=sender;
		this.receiver=receiver;
		this.msgType=msgType;
		this.tid=tid;
		
		regExpErrorMsg = null;
			
		senderP= toPattern(sender);
		receiverP= toPattern(receiver);
		msgTypeP= toPattern(msgType);
		tidP= toPattern(tid);
		this.state=state;
		this.begin=begin;
		this.end=end;

		// set flags, used for quick checks
		checkState=(state != -1);				// true if state set
		// Dates are checked only for a real range. For example, begin 100 and end 200 is checked,
		// while begin 0 and end 0, or begin -1, is not.
		checkDate= (begin >= 0 && end > begin);	// true if begin and end set and end > begin
	
		totalCount=0; // total number of transactions
		maxCount = 0;
		
		// The empty check is used to avoid checking (and substituting) for null-initialized fields in 
		// Transaction. If nothing is being checked, there is no need to loop through the transactions
		// to check each one.		
		empty= (senderP == null && receiverP == null && msgTypeP == null && tidP == null && !checkState && !checkDate);
	}
	
	/**
	 * Determines if the specified transaction meets the filter criteria.
	 * @param xtn the Transaction to test
	 * @return true if job matches filter, false otherwise
	 */ 
	public boolean matches(Transaction xtn) {
				
		if (xtn == null) return false;	// null Transaction never matches
		
		if (empty) return true; // reject nothing
		
		if (checkState) { // only bother if looking at state
			if (xtn.getState() != state) return false;
		}
		
		if (checkDate) { // only bother if checking dates
			// Both bounds are inclusive, so a change time equal to begin or end still matches.
			if (xtn.lastTimeChanged() < begin || xtn.lastTimeChanged() > end) return false;
		}
		
		if (senderP!=null) { 	
			// The whole value must match. For example, "A.*" matches "ABC", but "B" does not.
			if (!senderP.matcher(xtn.getSender()).matches()) return false;
		}
		
		if (receiverP!=null) {
			if (!receiverP.matcher(xtn.getReceiver()).matches()) return false;
		}

		if (msgTypeP!=null) {
			if (!msgTypeP.matcher(xtn.getMsgType()).matches()) return false;
		}

		if (tidP!=null) {
			if (!tidP.matcher(xtn.getTID()).matches()) return false;
		}

		return true;
	}


	/** Indicates whether filter is actually set or not.
	 * @return true if filter is blank, false otherwise
	 */
	public boolean isEmpty() {
		return empty;
	}

	public int getState() {
		return state;
	}
		
	public String getSender() {
		return sender;
	}
		
	public String getReceiver() {
		return receiver;
	}
		
	public String getMsgType() {
		return msgType;
	}

	public String getRegExpError() {
		return regExpErrorMsg;
	}	
	/**
	 * Returns the total number of transactions that match the specified filter. 
	 * This method does not cause the values to be queried again; it gets the value 
	 * from the field <code>totalCount</code>.
	 *
	 * @return The total number of matching transactions.
	 */
	public long getTotalCount() {
		return totalCount;
	}

	/**
	 * Returns the long time corresponding to the date string
	 */
	public static long getTimeFromDate(String dateStr) throws ParseException {
		return Transaction.getTimeFromDate(dateStr);
	}

	/**
	 * Set the total number of transactions that match the specified filter. 
	 */
	void setTotalCount(long count) {
		// A negative count is stored as 0.
		totalCount = (count < 0)?0:count;
	}
	

	/**
	 *  Set the attribute values for the TransactionFilter using a Values object
	 *  based on the structure produced by getValues.
	 *  @param v input values used to set up the TransactionFilter
	 */
	public void setValues(Values v) {
						
		if (v == null) return; // short-circuit

		// The flags are taken as stored and not recomputed from the patterns. If a pattern fails
		// to compile here, empty may be false while that criterion is skipped.
		empty= v.getBoolean(EMPTY); // boolean
		checkState= v.getBoolean(CHK_STA);
		checkDate= v.getBoolean(CHK_DAT);
		sender = v.getString(SENDER);
		receiver = v.getString(RECVR);
		msgType = v.getString(MSG_TYP);
		tid = v.getString(TID);
		state= v.getInt(STATE);
		begin= v.getLong(BEGIN);
		end= v.getLong(END);

		// reset regexp error
		regExpErrorMsg = null;
		// compile patterns
		senderP= toPattern(sender);
		receiverP= toPattern(receiver);
		msgTypeP= toPattern(msgType);
		tidP= toPattern(tid);
	}
	
	/** Produces a Values object representing this TransactionFilter.
	 * @return values representation of the filter
	 */
	public Values getValues() {
		// Only the criteria are encoded. totalCount and maxCount are not included and are not
		// restored by setValues.
		Object[][] entries = {
			{ EMPTY, String.valueOf(empty) },
			{ CHK_STA, String.valueOf(checkState) },
			{ CHK_DAT, String.valueOf(checkDate) },
			{ SENDER, sender }, 
			{ RECVR, receiver },
			{ MSG_TYP, msgType },
			{ TID, tid }, 
			{ STATE, String.valueOf(state) },
			{ BEGIN, String.valueOf(begin) },
			{ END, String.valueOf(end) } 
		};
		return new Values(entries);
	}
	
}
