package com.wm.adapter.sap.xtn;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.util.BinCoder;
import com.wm.adapter.sap.util.FastStringBuffer;
import com.wm.data.IData;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Base class for transaction persistence. Subclasses supply the storage, and this class adds
 * sorting on top of list(filter).
 */
public abstract class 
TransactionStore implements Constants {
	
	/**
	 * File extensions for a stored transaction record and for its message body.
	 */
	public static final String XTN_FILE_EXTENSION = ".xtn";
	public static final String MSG_FILE_EXTENSION = ".xml";
	
    /**
     * a class for capturing the cluster information of an adapter.
     */
    public static final class ClusteredAdapter implements ValuesCodable {
    	String server;
    	String ip_address;
    	String port;
    	int status;
    	int load;
    	long lastHeartbeat;
    	private static final String DELIMITER = "_";
        public static final String FILE_EXTENSION = ".hst";
    	
    	ClusteredAdapter() {
	    }
    	
    	/**
    	 * Fields are read in the same order that toBinCoder writes them: three strings, two ints,
    	 * then a long. Changing one order without the other corrupts the decoding.
    	 */
    	ClusteredAdapter(byte[] b) {
    		BinCoder bc = new BinCoder(b);
    		this.server = bc.readString();
    		this.ip_address = bc.readString();
    		this.port = bc.readString();
    		this.status = bc.readInt();
    		this.load = bc.readInt();
    		this.lastHeartbeat = bc.readLong();
    	}
    	
    	public String getFileName() {
    		return new FastStringBuffer(100).append(this.server).append(DELIMITER).append(this.ip_address).append(DELIMITER)
    		                                .append(this.port).append(FILE_EXTENSION).toString();
    	}
    	
    	// encoding and decoding of values...
		/**
		* Returns a <code>BinCoder</code> object, representing this <code>ClusteredAdapter</code>
		* @return BinCoder
    	*/
    	public BinCoder toBinCoder() {
    		// The 100 passed here is only a starting capacity. It does not limit the length of the
    		// encoded strings.
    		BinCoder bc = new BinCoder(100);
            bc.writeString(this.server);
            bc.writeString(this.ip_address);
            bc.writeString(this.port);
            bc.writeInt(this.status);
            bc.writeInt(this.load);
            bc.writeLong(this.lastHeartbeat);
            return bc;
    	}
    	
        /**
        * Returns a <code>Values</code> object, representing this <code>ClusteredAdapter</code>
        *
        * @see    #setValues
        */
        public Values getValues() {
	    	Values v = new Values();
	    	v.put("host", this.server);
	    	v.put("ip_addr", this.ip_address);
	    	v.put("port", this.port);
	    	// The Values keys ("host", "state", "heartbeat") differ from the field names, and
	    	// setValues must use the same keys.
	    	v.put("state", this.status);
	    	v.put("load", this.load);
	    	v.put("heartbeat", this.lastHeartbeat);
	    	return v;
        }

        /**
        * Populates this <code>ClusteredAdapter</code> object using information contained
        * within the given <code>Values</code> object.
        * 
        * @see  #getValues
        */
        public void setValues(Values v) {
            // A null input leaves every field unchanged.
            if(v == null) return;
            this.server = v.getString("host");
            this.ip_address = v.getString("ip_addr");
            this.port = v.getString("port");	    	
	    	this.status = v.getInt("state");
	    	this.load = v.getInt("load");
	    	this.lastHeartbeat = v.getLong("heartbeat");
        }
    }
        
    /**
     * initializes the store
     * @throws java.lang.Exception
     */
    abstract void init() throws Exception;

    /**
     * cleans up the store
     * @throws java.lang.Exception
     */
	abstract void cleanup() throws Exception;

	/**
	 * returns a 'pretty name' that identifies the store.
	 * @return store name
	 */
	abstract String getName();
		
	/**
	 * adds a new <code>Transaction</code> to the store
	 * @param xtn the <code>Transaction</code> to add 
	 */
	abstract void add(Transaction xtn) throws Exception;
	
	/**
	 * gets a <code>Transaction</code> from the store (Transactions are identified by the TID)
	 * @param tid the TransactionID
	 * @return <code>Transaction</code>
	 */
	abstract Transaction get(String tid) throws Exception;
	
	/**
	 * updates a <code>Transaction</code>
	 * @param xtn the <code>Transaction</code> to update
	 */
	abstract void update(Transaction xtn) throws Exception;

	/**
	 * Stores a message body separately from the transaction record under the given TID.
	 */
	abstract String saveMessageBody(String tid, IData body) throws Exception;

	abstract IData getMessageBody(String tid) throws Exception;
	
	/**
	 * deletes a <code>Transaction</code> from the store.
	 * @param tid of the <code>Transaction</code> to delete
	 * @return true the transaction was deleted, false otherwise.  
	 */
	abstract boolean delete(String tid) throws Exception;
	
	/**
	 * Deletes all transactions from this store matching the given user-specified criteria.
	 * @param filter - a <code>TransactionFilter</code> object specifying the selection criteria
	 * @return the number of deleted transactions
	 */
	abstract int deleteAll(TransactionFilter filter, int deleteCapacity) throws Exception;
	
	/**
	 * Returns all transactions in the store that match the given user-specified criteria.<br>
	 * @param filter - a <code>TransactionFilter</code> object specifying the selection criteria
	 * @return an array of <code>TransactionImage</code>s matching the filter
	 * @throws Exception
	 */	
	abstract TransactionImage[] list(TransactionFilter filter) throws Exception;

	/**
	 * Sorts the given transaction list in place; a null list is left untouched.
	 */	
	private static void sortTransactionList(TransactionImage[] xtnList, boolean ascending, int sortKey) {
		// sort the list...
		if(xtnList == null) return;
		// Arrays.sort on objects is stable, so entries that compare as equal keep the order that
		// list(filter) returned.
		Comparator<TransactionImage> cmp = new TransactionImage.TransactionComparator(sortKey,ascending);		
		Arrays.sort(xtnList,cmp);		
	}
	
	/**
	 * Returns the filtered list sorted by the given SORT_* key and direction. A null result from
	 * list(filter) is returned as null.
	 */
	TransactionImage[] list(TransactionFilter filter, boolean ascending, int sortKey) throws Exception {
		TransactionImage[] xtnList = list(filter);
		sortTransactionList(xtnList,ascending,sortKey);
		return xtnList;
	}
		
	/**
	 * Clears all cluster information from the store.
	 * @throws java.lang.Exception
	 */
	abstract void clearCluster() throws Exception;
	
	/**
	 * returns a list of the <code>ClusteredAdapter</code>s in the store.
	 * @return an array of <code>ClusteredAdapter</code> objects
	 */
	abstract ClusteredAdapter[] listCluster() throws Exception ;
	
	/**
	 * reports a 'heartbeat' for a given server
	 * @param server - the name of the server
	 * @param listenerState - state of the listeners
	 */
	abstract void heartbeat(String server, int listenerState) throws Exception;

	/**
	 * returns diagnostic information
	 * @param fullDump - whether to return all information or an excerpt.
	 * @return Values describing the state of the store.
	 */
	abstract Values getDiagnostics(boolean fullDump);

	/**
	 * reports a 'register' for a given server
	 * @param server - the name of the server
	 */
	abstract void register(String server) throws Exception;	
	/**
	 * reports a 'unregister' for a given server
	 * @param server - the name of the server
	 */
	abstract void unregister(String server) throws Exception;	

}
