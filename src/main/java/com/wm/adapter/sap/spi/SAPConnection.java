package com.wm.adapter.sap.spi;

import com.sap.conn.idoc.IDocDocumentList;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.metadata.ResourceDomainHandler;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;

import java.util.Hashtable;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;

/**
 * This is an implementation of a connection instance (<code>WmManagedConnection</code>)
 * which is specific to the SAPConnection class.
 */
public class SAPConnection extends BasicConnection
	implements javax.resource.spi.LocalTransaction, Constants
{
	// The requested login information
	private ClientConnection.LoginInfo _logInfo	= null;
	// The client Connection (JCO)
	private ClientConnection _clientConnection = null;
	
	/**
	 * Loaded once per class from the SAP-connection template list and shared by all SAPConnection
	 * instances.
	 */
	private static Hashtable<String, ResourceDomainHandler> _templateObjects;

	static {
		// Kept outside the try so the catch can name the class that failed; if the name list
		// itself fails, c is null and the exception message is logged instead.
		Class c = null;
		try {
			_templateObjects = new Hashtable<String, ResourceDomainHandler>();
			ResourceDomainHandler templateObject;
			String[] templateObjectNameList = SAPAdapter.getInstance().getSupportedSAPConnectionTemplates();
			for (int i = 0; i < templateObjectNameList.length; i++) {
				c = Class.forName(templateObjectNameList[i]);
				templateObject = (ResourceDomainHandler) c.newInstance();
				_templateObjects.put(templateObjectNameList[i], templateObject);
			}
		} catch (Exception ex) {
			Log.log(2, 100, c != null ? c.getName() : String.valueOf(ex.getMessage()));
		}
	}

	protected Hashtable getTemplateObjects() {
		return _templateObjects;
	}

	/**
	 * Create a SAP connection.
	 */
	public SAPConnection (SAPSystem sapSystem, ConnectionRequestInfo cxRequestInfo)
		throws javax.resource.ResourceException
	{
		// Checked before anything else, because every later step reads the system.
		if (sapSystem == null) {
			throw com.wm.adapter.sap.util.Error.createAdapterException(100,
												WmSAPExceptionBundle.BASIC_NULL_REFERENCE, "sapSystem");
		}
		this.sapSystem = sapSystem;

		// Determine login data
		if (cxRequestInfo == null) {
			// With no request info, login data comes from the system's own settings.
			_logInfo = new ClientConnection.LoginInfo(null, sapSystem);

		} else {
			// Any non-null request info must be a SAPConnectionInfo, or this cast throws
			// ClassCastException.
			final SAPConnectionSpec connSpec = ((SAPConnectionInfo)cxRequestInfo).getConnSpec();
			_logInfo = connSpec.getLoginInfo();
		}

		// Create a client connection (native).
		// For SNC connections with a certificate, the client connection is
		// locked in the session manager.
		boolean newSNCConnectionWithCert = false;
		try {
			// The flag is decided before the client connection exists, but the lock is only taken
			// after ping succeeds, so a failed connect never leaves a lock behind.
			if (sapSystem.useSNC() &&
				SAPAdapterUtil.getCertificate() != null)
			{
				newSNCConnectionWithCert = true;
			}
			_clientConnection = new ClientConnection(this.sapSystem, _logInfo);
			// Pinging right away makes connection failures surface here, not on first use.
			_clientConnection.ping();
		} catch (com.wm.adapter.sap.error.SAPBasicException ex) {
			// The failure is reported under the system alias before it is rethrown.
			SAPAdapter.reportConnectionException(sapSystem.getAlias(), ex.getLocalizedMessage());
			throw com.wm.adapter.sap.util.Error.createAdapterConnectionException(ex);
		}

		// Lock the connection in the session manager when an SNC certificate is used
		if (newSNCConnectionWithCert) {
			// Only SNC connections with a certificate are locked automatically; others need
			// lockConnection.
			SessionManager.lockConnection(this, _clientConnection);
		}

		// Fetch the RFC repository if not already fetched
		this.sapSystem.getRFCRepository();

		// Log levels 11 and 14 pair the creation and destruction messages for the same alias and
		// pool.
		Log.log(11, 103,
					_logInfo.getAlias(), _logInfo.getPoolName(), getClass().getName());
	}

	/**
	 * Locks the client connection of this connection in the session manager.
	 */
	public final void lockConnection() throws SAPBasicException {
		SessionManager.lockConnection(this, _clientConnection);
	}

	/**
	 * Return true if setup is required before any operation can be performed.
	 * <p>This method returns false in the <code>SAPConnection's</code>
	 * implementation.</p>
	 */
	protected final boolean setupRequiredBeforeConnectionUse(javax.security.auth.Subject subject,
													   javax.resource.spi.ConnectionRequestInfo cxRequestInfo)
	{
		// No setup required
		return false;
	}

	/**
	 * Setup the connection before its use.
	 */
	protected final void setupConnectionBeforeUse(javax.security.auth.Subject subject,
											javax.resource.spi.ConnectionRequestInfo cxRequestInfo)
		throws javax.resource.ResourceException
	{
	}

	/**
	 * Return true if cleanup is required after the connection is used.
	 * <p>This method returns false in the <code>SAPConnection's</code>
	 * implementation.</p>
	 */
	protected final boolean cleanupRequiredAfterConnectionUse() {
		// No cleanup required
		return false;
	}

	/**
	 * Cleanup the connection after use.
	 * <p>This function is called before the connection is disconnected from
	 * the client/application, depending on the answer from
	 * <code>cleanupRequiredAfterConnectionUse()</code>.</p>
	 * <p>This method must be overriden in subclasses as needed.</p>
	 */
	protected void cleanupConnectionAfterUse()
		throws javax.resource.ResourceException
	{
	}

	/**
	 * Return true if initialization is required before any operation can be performed.
	 * <p>This method returns false in the <code>SAPConnection's</code>
	 * implementation.</p>
	 */
	protected final boolean initializationRequired() {
		// No initialization required
		return false;
	}

	/**
	 * Destroy the connection.
	 * <p>This function is called before the connection object (this) is destroyed</p>
	 * <p>This method must be overridden in subclasses as needed.</p>
	 */
	protected void destroyConnection()
		throws javax.resource.ResourceException
	{
		_clientConnection.releaseLock();
		Log.log(14, 103,
				_logInfo.getAlias(), _logInfo.getPoolName(), getClass().getName());
	}

	/**
	 * Return true if the passed subject and requestInfo match this connection,
	 * false otherwise.
	 */
	protected boolean connectionMatches(javax.security.auth.Subject subject, javax.resource.spi.ConnectionRequestInfo cxRequestInfo) {
		// Any connection matches any request, so the pool can hand out a connection made with
		// different login data.
		return true;
	}

	// Connection methods

	/**
	 * Interface to the ClientConnection
	 */
	public final boolean isConnected() {
		// Every delegate below assumes the constructor succeeded, so _clientConnection is never
		// null.
		return _clientConnection.isConnected();
	}
	
	public final boolean isLocked() {
		return _clientConnection.isLocked();
	}

	public final String getSessionID() {
		// A missing session ID is returned as an empty string, never null.
		String s = _clientConnection.getLoginInfo().getSessionID();
		return (s == null ? "" : s);
	}

	public final void ping()
		throws com.wm.adapter.sap.error.SAPBasicException
	{
		_clientConnection.ping();
	}

	public final void getAttributes(com.wm.data.IData pipeline)
		throws com.wm.adapter.sap.error.SAPBasicException
	{
		_clientConnection.getAttributes(pipeline);
	}

	public final void getThroughputValues(com.wm.data.IData pipeline)
		throws com.wm.adapter.sap.error.SAPBasicException
	{
		_clientConnection.getThroughputValues(pipeline);
	}

	/**
	 * TID handling, RFC invocation and IDoc sending, delegated to the client connection
	 */

	public final String createTID()
		throws com.wm.adapter.sap.error.SAPBasicException
	{
		return _clientConnection.createTID();
	}

	public final void confirmTID(String tid)
		throws com.wm.adapter.sap.error.SAPBasicException
	{
		_clientConnection.confirmTID(tid);
	}

	public final void invoke(String rfcname, com.wm.data.IData input, Hashtable<String, Hashtable> replyFields)
		throws com.wm.adapter.sap.error.SAPBasicException
	{
		_clientConnection.invoke(rfcname, input, replyFields);
	}

	public final void invokeTransaction(String rfcname, String tid, String queueName, com.wm.data.IData input)
		throws com.wm.adapter.sap.error.SAPBasicException
	{
		_clientConnection.invokeTransaction(rfcname, tid, queueName, input);
	}

	public final void sendIDoc(IDocDocumentList idoclist, String tid, String queueName, com.wm.data.IData input)
		throws com.wm.adapter.sap.error.SAPBasicException
	{
		_clientConnection.sendIDoc(idoclist, tid, queueName, input);
	}

	/**
	 * Returns true if the given password equals the password of the
	 * login info of this connection.
	 */
	public final boolean validatePassword(String enc_password) {
		// Compares against the stored password as given, with no decoding, and a null argument
		// gives false.
		return (enc_password != null &&
				enc_password.equals(_logInfo.getPassword()));
	}

	// Returns the login information of this connection
	final ClientConnection.LoginInfo getLogInfo() {
		return _logInfo;
	}

	// Empty LocalTransaction methods
    public void begin() throws ResourceException {}
    /**
     * Commit and rollback do nothing, so transactional behaviour rests on TIDs and queues in the
     * calls above.
     */
    public void commit() throws ResourceException {}
    public void rollback() throws ResourceException {}
}
