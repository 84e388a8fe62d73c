/*
 * Persists adapter transactions in a MySQL database. Each row holds the tid, sender, receiver,
 * message type, state, timestamp and, in the flow column, a binary image of the whole Transaction,
 * from which get and list rebuild objects. Message bodies are stored separately as XML files, one
 * per tid, under a base directory. A small static pool of JDBC connections, filled by the
 * constructor, is borrowed and returned around each data statement, while a separate primary
 * connection serves table creation and cleanup. The connections and base directory are static, so
 * constructing another store replaces them for all instances, and the constructor must run before
 * any other method.
 */
package com.wm.adapter.sap.xtn;

import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.BinCoder;
import com.wm.adapter.sap.util.Log;
import com.wm.data.IData;
import com.wm.util.Values;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Stack;
import java.util.Vector;

///////////////////////////////////////////////////////////////////////////////
//
// The TransactionStore class holds the set of Transaction objects
// associated with an adapter, and maps each tid to a Transaction in its 
// RDBMS
//
////////////////////////////////////////////////////////////////////////////////



public final class SQLTransactionStore extends TransactionStore {

	/**
	 * Upper bound on pool size: the constructor uses its maxConn only when it is 1 or 2, and
	 * otherwise opens this many connections.
	 */
	private static final int MAX_CONN = 3;// max number of connections in pool
	/**
	 * Milliseconds that getSQLConnection waits, once, for a connection to be released before
	 * giving up.
	 */
	private static final int WAIT_INTERVAL = 1000; // time to hang during getConnect for free connection

	protected final String TAB_TX_LOG = "WMTRANSACTION_LOG";
	protected final String TAB_TX_DOC = "WMTRANSACTION_DOC";
	protected final String TAB_TX = "WMTRANSACTION";

	protected final String IDX_TX_LOG = "TID_TRANSLOG_INDX"; 
	protected final String IDX_TX_DOC = "TID_TRANSDOC_INDX";
	protected final String IDX_TX = "TID_TRANS_INDX";


	protected final String[] TABTX_FLD = { "flags", "owner", "tid", "sender", "receiver", "msgType", "functionName", "systatInfo", "srcSystem", "targetSystem", "service", "aux1", "aux2", "state", "owner", "aux3, timestamp","lastTimeChanged", "lastTimeAccessed" };

	protected final String[] TABTX_TYPE = { "VARCHAR", "BYTE", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "BYTE", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "BYTE", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "BYTE","VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "INTEGER", "TIMESTAMP"};

	protected final String[] TABTX_LOG_FLD = { "tid", "creationdate", "message" };

	protected final String[] TABTX_LOG_TYPE = { "VARCHAR", "TIMESTAMP", "VARCHAR" };

	protected final String TABTX_LOG_INSERT = "INSERT INTO WMTRANSACTION_LOG (tid, creationdate, message) VALUES (?,?,?)";

	/**
	 * add binds the seven placeholders in this column order, with flow receiving the bytes
	 * produced by image().
	 */
	protected final String TABTX_INSERT = "INSERT INTO WMTRANSACTIONS (tid,sender,receiver,msgType,flow,state,wmTime) VALUES (?,?,?,?,?,?,?)";
					
	protected final String TABTX_UPDATE_SRM = "UPDATE WMTRANSACTIONS set sender=?, receiver=?, msgType=? where tid=?";
	
	protected final String TABTX_UPDATE_STATE = "UPDATE WMTRANSACTIONS set state=? where tid=?";

	
	/**
	 * All three are static and assigned by the constructor, so every instance shares the base
	 * directory and primary connection of the most recently built store.
	 */
	private static String xtnBaseDirectory;
	private static Connection _conn;
	private static Statement _s_add;

	////////////////////////////////////////////////////////////////////////////////
	// Connection Pool
	////////////////////////////////////////////////////////////////////////////////
	private static Stack freeConnectionPool = null;

	/**
	 * Pops a free connection from the stack. If none is free, it waits once for up to
	 * WAIT_INTERVAL for a notify from releaseSQLConnection and throws if the stack is still empty,
	 * so callers fail after about a second instead of blocking. Synchronizing on the pool requires
	 * the constructor to have created it.
	 */
	private static Connection getSQLConnection() throws Exception {
		Connection connection;

		synchronized(freeConnectionPool) {
			if (freeConnectionPool.empty()) {
				try { freeConnectionPool.wait(WAIT_INTERVAL); } catch (Exception e) {}
				if (freeConnectionPool.empty()) throw new Exception("");
			}
			connection=(Connection) freeConnectionPool.pop();
		}

		return connection;
	}


	/**
	 * Null is ignored, and a connection already on the stack is not pushed twice, so a double
	 * release cannot hand one connection to two callers; notify wakes a single thread waiting in
	 * getSQLConnection.
	 */
	private static void releaseSQLConnection(Connection conn) {
		if (conn == null) return;
		synchronized(freeConnectionPool) {
			if (freeConnectionPool.contains(conn)) return;
			freeConnectionPool.push(conn);
			freeConnectionPool.notify();
		}
	}


	/**
	 * Opens one connection for the pool to the named database on the local MySQL server. On a
	 * driver-load or connect failure it prints the error and returns null instead of throwing.
	 */
	private static Connection createSQLConnection(String database, String user, String passwd) {
		Connection conn = null;

		// load JDBC driver
		try {
			Class.forName("com.mysql.jdbc.Driver").newInstance();
		} catch (java.lang.Exception ex) {
			System.out.println("Exception while creating instance of MySQL JDBC driver: " +
				ex.getMessage());
			return conn;
		}

		// Connect to RDBMS
		try {
			conn = DriverManager.getConnection(
				"jdbc:mysql://localhost:3306/" + database +
				"?user=" + user + "&password=" + passwd
			);
		} catch (SQLException ex) {
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState:     " + ex.getSQLState());
			System.out.println("VendorError:  " + ex.getErrorCode());
			return conn;
		}

		return conn;
	}


	/**
	 * The table-creation helpers run on the primary connection _conn, not a pooled one, so they
	 * need the constructor to have completed.
	 */
	private void createWmTxTable() throws SQLException {

		Statement st = null;
		st = _conn.createStatement();
		st.execute("CREATE TABLE " + TAB_TX + "(" +
			TABTX_FLD[0] + " VARCHAR(50) NOT NULL UNIQUE, " +
			TABTX_FLD[1] + " VARCHAR(50), " +
			TABTX_FLD[2] + " VARCHAR(50), " +
			TABTX_FLD[3] + " VARCHAR(50), " +
			TABTX_FLD[4] + " VARCHAR(50), " +
			TABTX_FLD[5] + " INTEGER, " +
			TABTX_FLD[6] + " TIMESTAMP(14)" +
			")"
		);
		st.close();
	}


	private void createWmTxLogTable() throws SQLException {
		Statement st = null;
		// LOG table
		st = _conn.createStatement();
		st.execute("CREATE TABLE " + TAB_TX_LOG + "(" +
			TABTX_FLD[0] + " VARCHAR(50) NOT NULL, " +
			"creationdate TIMESTAMP, " +
			"message VARCHAR(255)" +
			")"
		);
		st.close();
	}


	private void createWmTxDocTable() throws SQLException {
		Statement st = null;
		// DOC table
		st = _conn.createStatement();
		st.execute("CREATE TABLE " + TAB_TX_DOC + "(" +
			"tid VARCHAR(50) NOT NULL, " +
			"creationdate TIMESTAMP, " +
			"message VARCHAR(255)" +
			")"
		);
		st.close();
	}


	/**
	 * Rejects a null or empty baseDir, database, user or passwd with an exception naming that
	 * parameter. It then loads the driver and opens the primary connection, printing and
	 * rethrowing any error. Only after that is the pool replaced by a new stack.
	 */
	public SQLTransactionStore(String baseDir, String database, int maxConn, String user, String passwd) throws Exception {
	
		if ((baseDir == null) || (baseDir.length() == 0)) {
			throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_MISSING_REQUIRED_PARAMETER, "baseDir");
		}
		if ((database == null) || (database.length() == 0)) {
			throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_MISSING_REQUIRED_PARAMETER, "database");
		}
		if ((user == null) || (user.length() == 0)) {
			throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_MISSING_REQUIRED_PARAMETER, "user");
		}
		if ((passwd == null) || (passwd.length() == 0)) {
			throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_MISSING_REQUIRED_PARAMETER, "passwd");
		}

		xtnBaseDirectory=baseDir;
		
		try {
			Class.forName("com.mysql.jdbc.Driver").newInstance();
		} catch (java.lang.Exception ex) {
			System.out.println("Exception while creating instance of MySQL JDBC driver: " +
				ex.getMessage());
			throw ex;
		}
		try {
			_conn = DriverManager.getConnection(
				"jdbc:mysql://localhost:3306/" + database +
				"?user=" + user + "&password=" + passwd
			);
		} catch (SQLException ex) {
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState:     " + ex.getSQLState());
			System.out.println("VendorError:  " + ex.getErrorCode());
			throw ex;
		}

		_conn.getMetaData();
		freeConnectionPool = new Stack();
		// For example, maxConn 2 opens 2 connections, while maxConn 0 or 5 opens MAX_CONN, that is
		// 3.
		for (int i = 0; i < ((maxConn > 0 && maxConn < MAX_CONN) ? maxConn : MAX_CONN); i++)
			freeConnectionPool.push(createSQLConnection(database, user, passwd));
	}

	/** The transaction's binary image, as the file store writes it; the row column flow holds it. */
	private static byte[] image(Transaction xtn) {
		// updated() is applied before encoding, so the stored image reflects it; add and update
		// both go through here.
		xtn.updated();
		BinCoder bc = xtn.toBinCoder();
		bc.prepareToWrite();
		// Only the first getSize() bytes of the coder's array are kept, so no capacity beyond the
		// written content is stored.
		return Arrays.copyOf(bc.getByteArray(), bc.getSize());
	}

	
	public String getName() {
		return "SQL Tx Store";
	}


	public void add(Transaction xtn) throws Exception {
		if (xtn == null) {
			throw new Exception(Log.getMessage(29, 110));
		}
		if (xtn.getTID() == null) {
			throw new Exception(Log.getMessage(28, 110));
		}
		Connection conn;
		// The connection is borrowed before the try, so when none is free the exception propagates
		// and there is nothing to release.
		conn = getSQLConnection();
		try (PreparedStatement ps = conn.prepareStatement(TABTX_INSERT)) {
			ps.setString(1, xtn.getTID());
			ps.setString(2, xtn.getSender());
			ps.setString(3, xtn.getReceiver());
			ps.setString(4, xtn.getMsgType());
			ps.setBytes(5, image(xtn));
			ps.setInt(6, xtn.getState());
			ps.setTimestamp(7, new Timestamp(xtn.getTimestamp()));
			ps.executeUpdate();
		} finally {
			// Runs even when the insert fails, so the pooled connection is always returned.
			releaseSQLConnection(conn);
		}
	}




	/**
	 * Closes the primary connection opened by the constructor, if there is one; pooled connections
	 * are separate objects.
	 */
	public void cleanup() throws Exception {
		if (_conn != null)
		_conn.close();
	}


	public boolean delete(String tid) throws Exception {
		if ((tid == null) || (tid.length() == 0)) {
			return false;
		}

		Connection conn=null;

		// Any failure, including no free connection, is logged and reported as false rather than
		// thrown. The update count and the result of File.delete are ignored, so true is returned
		// even when the tid had no row or no body file.
		try {
			conn = getSQLConnection();
			try (PreparedStatement ps = conn.prepareStatement("DELETE FROM WMTRANSACTIONS WHERE tid=?")) {
				ps.setString(1, tid);
				ps.executeUpdate();
				// Removes the XML body file that saveMessageBody wrote for this tid, after the row
				// delete has run.
				Transaction.getFilePath(xtnBaseDirectory, tid, ".xml", false).delete();
			} finally {
				releaseSQLConnection(conn);
			}

			return true;
		} catch (Exception se) {
			Log.log(28, 110);
			return false;
		}
	}


	public int deleteAll(TransactionFilter filter, int maxCount) throws Exception {
		Connection conn=null;
		if (filter != null) {
			// An empty filter is treated the same as no filter.
			if (filter.isEmpty()) filter=null;
		}

		// Borrows a pooled connection and returns it at once; the count reported is always 0.
		conn = getSQLConnection();

		releaseSQLConnection(conn);

		return 0;
	}


	// get transaction for tid
	public Transaction get(String tid) throws Exception {
		Transaction xtn=null;
		Connection conn;

		try {
			conn = getSQLConnection();
			try (PreparedStatement ps = conn.prepareStatement("SELECT flow FROM WMTRANSACTIONS WHERE tid=?")) {
				ps.setString(1, tid);
				ResultSet rs = ps.executeQuery();
				// Only flow is read, and the whole Transaction is rebuilt from that image; xtn
				// stays null when no row has this tid. Closing the statement also closes its
				// result set.
				if (rs.next()) xtn = new Transaction(rs.getBytes(1));
			} finally {
				releaseSQLConnection(conn);
			}

			return xtn;
		} catch (Exception se) {
			// Errors, including no free connection, are logged and then rethrown to the caller.
			Log.log(28, 110);
			throw se;
		}
	}




	public void init() throws Exception {
		if (_conn == null) _conn=null;

		Log.log(27, 110, this.getClass().getName());
	}


	public TransactionImage[] list(TransactionFilter filter) throws Exception {
		TransactionImage[] xtnList=null;

		Connection conn;
		try {
			conn = getSQLConnection();
			Vector<TransactionImage> v = new Vector<TransactionImage>();
			int count = 0;
			try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT flow FROM WMTRANSACTIONS")) {
				// count includes every row read, not only matches, so setTotalCount records the
				// table size. For example, 10 rows with 3 matches yield 3 images and a total of
				// 10.
				for (; rs.next(); count++) {
					Transaction xtn = new Transaction(rs.getBytes(1));
					// Filtering happens in memory after each row is decoded, because the SELECT
					// has no WHERE clause.
					if (filter == null || filter.matches(xtn)) v.add(new TransactionImage(xtn));
				}
			} finally {
				releaseSQLConnection(conn);
			}
			if (filter != null) filter.setTotalCount(count);
			xtnList = v.toArray(new TransactionImage[v.size()]);
		} catch (Exception se) {
			// On any failure the error is logged and null is returned, not an empty array.
			Log.log(28, 110);

		}

		return xtnList;
	}


	public void update(Transaction xtn) {
		if (xtn == null) {
			Log.log(29, 110);
		}

		Connection conn = null;
		try {
			if (xtn.getTID() != null) {

				conn = getSQLConnection();
				// Rewrites the searchable columns and a fresh image for the row with this tid;
				// timestamps are not rewritten.
				try (PreparedStatement ps = conn.prepareStatement("UPDATE WMTRANSACTIONS SET sender=?, receiver=?, msgType=?, flow=?, state=? WHERE tid=?")) {
					ps.setString(1, xtn.getSender());
					ps.setString(2, xtn.getReceiver());
					ps.setString(3, xtn.getMsgType());
					ps.setBytes(4, image(xtn));
					ps.setInt(5, xtn.getState());
					ps.setString(6, xtn.getTID());
					ps.executeUpdate();
				} catch (SQLException e) {
					// On an SQL error the transaction is marked as failed before rethrowing. The
					// outer handler logs the error, so update itself never throws.
					xtn.updateFailed();
					throw e;
				} finally {
					releaseSQLConnection(conn);
				}
			} else {
				// A transaction without a TID is only logged, and nothing is written.
				Log.log(31, 110);
			}
		} catch (Exception e) {
			Log.log(25, 110, e);
		};
	}
	
	public String saveMessageBody(String tid, IData pipeline) throws Exception {
		try {
			// Encodes the pipeline as XML into the tid's file under the base directory and returns
			// the file's path; errors are logged and rethrown.
			File file = Transaction.getFilePath(xtnBaseDirectory, tid, ".xml", true);
			IDataXMLCoder coder = new IDataXMLCoder();
			FileOutputStream os = new FileOutputStream(file);
			coder.encode(os, pipeline);
			os.flush();
			os.close();
			return file.getPath();
		} catch (Exception e) {
			Log.log(23, 110, e);
			throw e;
		}
	}

	public IData getMessageBody(String tid) throws Exception{
		try {
			// Decodes the file that saveMessageBody wrote for the same tid; a missing file or a
			// decode error is logged and rethrown.
			File file = Transaction.getFilePath(xtnBaseDirectory, tid, ".xml", false);
			IDataXMLCoder coder = new IDataXMLCoder();
			FileInputStream is = new FileInputStream(file);
			IData pipeline = coder.decode(is);
			is.close();
			return pipeline;
		} catch (Exception e) {
			Log.log(24, 110, e);
			throw e;
		}
	}


	/**
	 * Clears the entire cluster.
	 * @see TransactionStore#clearCluster
	 */
	public void clearCluster() throws Exception {
		Connection conn=null;

		// Only checks out a pooled connection and returns it, so this throws when none is free
		// within WAIT_INTERVAL.
		conn = getSQLConnection();

		releaseSQLConnection(conn);

	}


	/** 
	 * @see TransactionStore#listCluster()
	 */
	public ClusteredAdapter[] listCluster() throws Exception {
		// Always null, so callers get null rather than an empty array.
		return null;
	}

	
	/**
	 * @see TransactionStore#heartbeat
	 */
	public void heartbeat(String hostID, int load) throws Exception {
	}

	
	/**
	 * @see TransactionStore#getDiagnostics(boolean)
	 */
	public Values getDiagnostics(boolean reset) {
		// Builds a new empty Values on each call; reset is not consulted.
		return new Values();	
	}
	
		/**
		 * @see TransactionStore#register(String)
		 */
		public void register(String hostID) throws Exception {
		}

		/**
			 * @see TransactionStore#unregister (String)
			 */
			public void unregister(String hostID) throws Exception {
			}
}
