package com.wm.adapter.sap.spi;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.jco.JCoIDoc;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoContext;
import com.sap.conn.jco.JCoCustomDestination;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoRuntimeException;
import com.sap.conn.jco.JCoThroughput;
import com.sap.conn.jco.monitor.JCoConnectionData;
import com.sap.conn.jco.monitor.JCoDestinationMonitor;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.idoc.IDataDocument;
import com.wm.adapter.sap.idoc.IDataSegment;
import com.wm.adapter.sap.metadata.MetadataConstants;
import com.wm.adapter.sap.monitor.IMonitor;
import com.wm.adapter.sap.monitor.TaskMonitor;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.rfc.Throughput;
import com.wm.adapter.sap.util.Error;
import com.wm.adapter.sap.util.FastStringBuffer;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adapter.sap.util.SAPConfig;
import com.wm.adapter.sap.util.SAPUserStore;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.codec.Base64;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class ClientConnection implements Constants, MetadataConstants {

	/** Foreground task name for the monitor */
	private String _requestName = null;

	/** The outbound connection to SAP */
	private JCoDestination _rfcClient = null;

	/** The X509 certificate for SNC */ 
	private X509Certificate _cert = null;

	/** Repository for all available RFC */
	private JCoRepository _rfcRepository = null;

	/** Repository for all available IDoc types */
	private IDocRepository _idocRepository = null;
	
	/** Throughput for this connection */
	private Throughput _throughput = null;
	
	private SAPSystem _sapSystem = null;
	
	private LoginInfo _loginInfo = null;
	
	/** Internal connection pool name */
	private String _poolName =  null;
	
	private boolean _defaultLogin = true;
	
	/**
	 * Gets a client instance which handles the communitcation with the SAP system.
	 * @param sapSystem The SAPSystem instance which gives information about the connection.
	 * @param loginInfo The login inforamtion for this connection.
	 * @throws SAPBasicException
	 */
	protected ClientConnection(SAPSystem sapSystem, LoginInfo loginInfo) throws SAPBasicException {
				
		if(loginInfo == null)
			loginInfo = new LoginInfo(null, sapSystem);
		
		_sapSystem = sapSystem;
		_rfcRepository = sapSystem.getRFCRepository();
		_loginInfo = loginInfo;
		_defaultLogin = loginInfo.defaultLogin();
		
		_poolName = loginInfo.getPoolName();
		
		if(_rfcRepository ==null)
			throw Error.createBasicException(103, WmSAPExceptionBundle.CON_NO_RFC_REPO, sapSystem.getAlias());
	
		_requestName = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_CLIENT, new String[]{_sapSystem.getAlias()});
		
		getRFCClient();

	}
	
	/**
	 * The internal method for creating the client connection.
	 * @throws SAPBasicException
	 */
	private void getRFCClient() throws SAPBasicException {
		// The destination is created once and reused; every public operation calls this first, so
		// a failed creation is retried on the next call.
		if(_rfcClient != null) return;
		try {
			// if we have the default login, we use the connection to the SAP system
			if(_defaultLogin && !_sapSystem.useSNC()) 
				_rfcClient = _sapSystem.getDestination();
			else {
				JCoCustomDestination customDestination = _sapSystem.getDestination().createCustomDestination();
				JCoCustomDestination.UserData userLogonData = customDestination.getUserLogonData();
				// logon to SAP with an SSO ticket
				if(_loginInfo.getUser().equals("$MYSAPSSO2$")) {
					userLogonData.setClient(_loginInfo.getClient());
					userLogonData.setLanguage(_loginInfo.getLanguage());
					userLogonData.setSSOTicket(_loginInfo.getPassword());
					userLogonData.setUser(null);

				}
				// logon to SAP with user and password
				else {
					userLogonData.setUser(_loginInfo.getUser());
					userLogonData.setClient(_loginInfo.getClient());
					userLogonData.setPassword(_loginInfo.getPassword());
					userLogonData.setLanguage(_loginInfo.getLanguage());
				}
					
				if(_sapSystem.useSNC()) {
					_cert = SAPAdapterUtil.getCertificate();
					int sapEncodedRelease = customDestination.getAttributes().getPartnerReleaseNumber();
					// A partner release of 0 is treated as 711 so that the certificate branch
					// below still runs when the destination reports no partner release.
					if (sapEncodedRelease == 0) {
						sapEncodedRelease = 711;
					}

					// The X.509 certificate is attached only when one is available and the partner
					// release exceeds 463; otherwise the logon data carries only the user or
					// ticket set above.
					if(_cert != null && sapEncodedRelease > 463) {
						byte[] encodedCert = null;
						try {
							encodedCert = _cert.getEncoded();
						} catch (CertificateEncodingException e) {
							throw Error.createBasicException(103, WmSAPExceptionBundle.CON_MISSING_CERT, e.getLocalizedMessage());
						}
						// The DER bytes of the certificate are Base64-encoded into a string
						// because the logon data accepts the certificate as text.
						String data = new String(Base64.encode(encodedCert, false));
						userLogonData.setX509Certificate(data);
					}
				}
				_rfcClient = customDestination;
			}
			// With SNC the pool name is rebuilt from the certificate subject, so connections of
			// different certificate holders land in different pools.
			if(_sapSystem.useSNC()) {
				Log.log(5, 103, _sapSystem.getSAPSystemID(), _sapSystem.getRelease());
				_cert = SAPAdapterUtil.getCertificate();
				if(_cert == null)
					Log.log(4, 103);
				else {
					_poolName = _loginInfo.getPoolName(_cert);
				}
			}
			// The throughput object is created only when performance printing is on; otherwise
			// _throughput stays null and the synchronized blocks and getThroughputValues skip it.
			if(SAPConfig.printPerformance) {
				JCoThroughput destinationThroughput = _rfcClient.getThroughput();
				// An existing Throughput on the destination is reused so that all connections
				// sharing the destination add to the same counters.
				if(destinationThroughput != null && destinationThroughput instanceof Throughput)
					_throughput = (Throughput)destinationThroughput;
				else {

					_throughput = new Throughput(_poolName);
					_rfcClient.setThroughput(_throughput);

				}
			}
			// do some more logging
			_rfcClient.getAttributes();
			if(!_sapSystem.useSNC()) 
				Log.log(8, 103, new String[] {_sapSystem.getAlias(),  _sapSystem.getSAPSystemID(), _loginInfo.getUser(), _loginInfo.getClient(), _loginInfo.getLanguage()});
			else 
				Log.log(6, 103, _sapSystem.getSAPSystemID(), _sapSystem.getRelease());
			
		} catch (SAPBasicException be) {
			// Logon details are logged only without SNC.
			if(!_sapSystem.useSNC())
				Log.log(9, 103, new String[] {_sapSystem.getAlias(), _loginInfo.getUser(), _loginInfo.getClient(), _loginInfo.getLanguage(), be.getMessage()});
			throw be;
		} catch (Throwable t) {
			if(!_sapSystem.useSNC())
				Log.log(9, 103, new String[] {_sapSystem.getAlias(), _loginInfo.getUser(), _loginInfo.getClient(), _loginInfo.getLanguage(), t.getMessage()});
			throw Error.createBasicException(103, WmSAPExceptionBundle.CON_GENERAL_CLIENT_ERROR, "ClientConnection.getRFCClient()", t);
		}
	
	}
	
//*****************************************************************************************************************************************
// Set of RFC client methods

	/**
	 * Releases the lock for communication with an RFC server.
	 * This method ends the stateful session on the destination.
	 * @see #lock(String)
	 * @see #lockSecure(String)
	 */
	protected synchronized void releaseLock() {
		_loginInfo.setSessionID(null);
		_loginInfo.setSecure(false);
		try {
			if(_rfcClient != null)
				JCoContext.end(_rfcClient);
		} catch (Exception e) {
			Log.log(1, 102, e);
		}
	}
	
	/**
	 * Locks a connection.
	 * Begins a stateful session on the destination for the given sessionID.
	 * @param sessionID
	 * @see #lockSecure(String)
	 * @see #releaseLock()
	 */
	synchronized void lock(String sessionID) {
		getRFCClient();
		_loginInfo.setSessionID(sessionID);
		_loginInfo.setSecure(_sapSystem.useSNC());
		// A failure to begin the stateful context is only logged; the session ID is already
		// stored, so isLocked is the reliable check.
		try {
			JCoContext.begin(_rfcClient);
		} catch (Exception e) {
			Log.log(1, 102, e);
		}
	}
	
	/**
	 * Locks a connection.
	 * Begins a stateful session on the destination for the given sessionID.
	 * @param sessionID
	 * @see #releaseLock()
	 * @see #lock(String)
	 */
	synchronized void lockSecure(String sessionID) {
		getRFCClient();
		_loginInfo.setSessionID(sessionID);
		_loginInfo.setSecure(_sapSystem.useSNC());

		try {
			JCoContext.begin(_rfcClient);
		} catch (Exception e) {
			Log.log(1,102, e);
		}
	}
	
	/**
	 * Checks if the connection to an RFC server is in a stateful (locked) session.
	 * @return true if the connection is locked
	 * @see #releaseLock()
	 * @see #lock(String)
	 * @see #lockSecure(String)
	 */
	protected final boolean isLocked() {
		// Without a destination there can be no stateful session.
		if(_rfcClient == null)return false;
		return JCoContext.isStateful(_rfcClient);
	}

	
	/**
	 * Performs an RFC call.
	 * @param rfcName The RFC name to execute.
	 * @param pipeline The pipeline providing the input values and receiving the output values.
	 * @param replyFields 
	 * @throws SAPBasicException the various error are described in this exception and each have their own error code.
	 */
	@SuppressWarnings("rawtypes")
	protected final void invoke(String rfcName, IData pipeline, Hashtable<String, Hashtable> replyFields) throws SAPBasicException {
		IMonitor monitor = TaskMonitor.getRequestMonitor(SAPAdapterUtil.getCurrentUser(), _requestName);
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
		// All timestamps start equal so that, if a step throws before its own timestamp is taken,
		// the derived durations in the finally block come out as 0 rather than garbage.
		long startTime = System.nanoTime(), 				// start time for the whole call
			 marshStartTime	= startTime, 					// start time for JCo connect and marshalling
			 rfcStartTime = startTime, 						// start time for JCo execute() and calling RFC
			 unmarshStartTime = startTime,					// start time for unmarshalling
			 endTime = startTime;							// end time, when all work is done
		JCoFunction function = null;
		String encoding = "";

		try {
			monitor.startComponent("client.invoke");

			JCoFunctionTemplate funTpl = _rfcRepository.getFunctionTemplate(rfcName);
			if(funTpl == null)
				throw Error.createBasicException(105, WmSAPExceptionBundle.REP_FUNCTION_NON_EXISTING, rfcName, _sapSystem.getSAPSystemID());
			
			monitor.startComponent("client.logon");
			getRFCClient();
			monitor.endComponent("client.logon");

			function = funTpl.getFunction();
	
			Log.log(1, 106, rfcName, _sapSystem.getAlias());
	
			marshStartTime = System.nanoTime();
			// set the input values
			monitor.startComponent("client.marshalling");
			SAPAdapterUtil.setInputValues(idc, function);
			monitor.endComponent("client.marshalling");
			
			// Execute the RFC
			
			SAPAdapterUtil.setSessionLastCall(true);
			rfcStartTime = System.nanoTime();
			monitor.startComponent("client.execute");
			function.execute(_rfcClient);
			monitor.endComponent("client.execute");
	
			unmarshStartTime = System.nanoTime();
			// Get the return values
			monitor.startComponent("client.unmarshalling");
			SAPAdapterUtil.getOutputValues(idc, function,replyFields);
			monitor.endComponent("client.unmarshalling");
			endTime = System.nanoTime();
			encoding = _rfcClient.getAttributes().getOwnEncoding();

		} catch (AbapException e) {
			// Exception while executing the RFC on the server
			monitor.endComponent("client.execute");

			monitor.startComponent("client.unmarshalling");
			unmarshStartTime = System.nanoTime();
			if(function!=null)
				SAPAdapterUtil.getOutputValues(idc, function,replyFields);
			monitor.endComponent("client.unmarshalling");
			endTime = System.nanoTime();
			
			throw Error.createBasicException(100, WmSAPExceptionBundle.BASIC_ABAP_EXCEPTION, e);
		} catch (JCoRuntimeException e) {
			// JCo runtime error
			throw Error.createBasicException(102, WmSAPExceptionBundle.JCO_EXCEPTION, e);			
		}  catch (JCoException e) {
			// JCo error
			throw Error.createBasicException(102, WmSAPExceptionBundle.JCO_EXCEPTION, Error.getMessage(e));
		} catch (Throwable t) {
			// Unknown error at some point in time
			throw Error.createBasicException(103, WmSAPExceptionBundle.CON_GENERAL_CLIENT_ERROR, "ClientConnection.invoke()", t);
		}
		finally {
					
			// Nanosecond differences are divided by 1,000,000 to give milliseconds, for example
			// 2,500,000 ns becomes 2 ms; fractions are truncated.
			long rfcTime = (unmarshStartTime - rfcStartTime)/1000000;
			long totalTime = (endTime - startTime)/1000000;

			// store performance information
			idc.put("$runtime", totalTime);
			idc.put("$rfctime", rfcTime);
			idc.put("$encoding", encoding);
			idc.put("$call", "false");
			if(SAPConfig.printPerformance && _throughput != null) {
				// The shared Throughput is locked because several connections may add to its
				// counters at the same time.
				synchronized (_throughput) {
					_throughput.marshallTime += (rfcStartTime - marshStartTime)/1000000;
					_throughput.unmarshallTime += (endTime - unmarshStartTime)/1000000;
					_throughput.prepareTime += (marshStartTime - startTime)/1000000;
					_throughput.middlewareTime += rfcTime;
					_throughput.totalTime += totalTime;
					_throughput.log();
				}
			}
			
			monitor.endComponent("client.invoke");
			monitor.endRequest(_requestName);
			// Resets the session flag set before execute, on success and on failure.
			SAPAdapterUtil.setSessionLastCall();
			idc.destroy();
		}
	}
	
	/**
	 * Executes an RFC as transactional RFC.
	 * More information about transactional RFCs can be found in the SAP documentation.
	 * @param rfcname
	 * @param tid
	 * @param queueName
	 * @param pipeline
	 * @throws SAPBasicException
	 */
	protected final void invokeTransaction(String rfcname, String tid, String queueName, IData pipeline) throws SAPBasicException {
		IMonitor monitor = null;
		try {
			long startTime = System.nanoTime();

			monitor = TaskMonitor.getRequestMonitor(SAPAdapterUtil.getCurrentUser(), _requestName);
			monitor.startComponent("client.invokeTransaction");

			JCoFunctionTemplate funTpl = _rfcRepository.getFunctionTemplate(rfcname);
			if(funTpl == null)
				throw Error.createBasicException(106, WmSAPExceptionBundle.RFC_FUNCTION_NAME_IS_INVALID, rfcname);
			
			monitor.startComponent("client.logon");
			getRFCClient();
			monitor.endComponent("client.logon");
			JCoFunction function = funTpl.getFunction();
			
			Log.log(2, 106, rfcname, _sapSystem.getAlias());
			Log.log(8, 110, tid, _sapSystem.getAlias());
	
			long marshStartTime = System.nanoTime(), rfcStartTime;
			
			// set the input values
			monitor.startComponent("client.marshalling");
			IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
			SAPAdapterUtil.setInputValues(idc, function);
			monitor.endComponent("client.marshalling");

			// Execute the RFC
			SAPAdapterUtil.setSessionLastCall(true);
			rfcStartTime = System.nanoTime();
			monitor.startComponent("client.execute");
			// The tid, and the queue name if given, are passed to JCo so SAP can process the call
			// once per transaction ID.
			function.execute(_rfcClient, tid, queueName);
			monitor.endComponent("client.execute");
			long endTime = System.nanoTime();

			long rfcTime = (endTime - rfcStartTime)/1000000;
			long totalTime = (endTime - startTime)/1000000;
			// store performance information
			idc.put("$runtime", totalTime);
			idc.put("$rfctime", rfcTime);
			idc.put("$encoding", _rfcClient.getAttributes().getOwnEncoding());
			idc.put("$call", "false");			

			if(SAPConfig.printPerformance && _throughput != null) {
				synchronized (_throughput) {
					_throughput.marshallTime = _throughput.marshallTime + (rfcStartTime - marshStartTime)/1000000;
					_throughput.prepareTime = _throughput.prepareTime + (marshStartTime - startTime)/1000000;
					_throughput.middlewareTime = _throughput.middlewareTime + rfcTime;
					_throughput.totalTime = _throughput.totalTime + totalTime;
					_throughput.log();
				}
			}
			idc.destroy();
			
		} catch (AbapException e) {
			throw Error.createBasicException(100, WmSAPExceptionBundle.BASIC_ABAP_EXCEPTION, e);
		} catch (JCoRuntimeException e) {
			// JCo runtime error
			throw Error.createBasicException(102, WmSAPExceptionBundle.JCO_EXCEPTION, e);
		} catch (JCoException e) {
			// JCo error
			throw Error.createBasicException(102, WmSAPExceptionBundle.JCO_EXCEPTION, Error.getMessage(e));
		} catch (Throwable t) {
			// Unknown error at some point in time
			throw Error.createBasicException(103, WmSAPExceptionBundle.CON_GENERAL_CLIENT_ERROR, "ClientConnection.invokeTransaction()", t);
			
		} finally {
			
			if(monitor != null) {
				monitor.endComponent("client.invokeTransaction");
				monitor.endRequest(_requestName);
			}
			SAPAdapterUtil.setSessionLastCall();
		}
	}
	
	/**
	 * Sends one or more IDoc(s).
	 * @param idocList
	 * @param tid
	 * @param queueName
	 * @param pipeline
	 * @throws SAPBasicException
	 */
	protected final void sendIDoc(IDocDocumentList idocList, String tid, String queueName, IData pipeline) throws SAPBasicException {
			
		IMonitor monitor = null;
		try {
			monitor = TaskMonitor.getRequestMonitor(SAPAdapterUtil.getCurrentUser(), _requestName);
			monitor.startComponent("client.sendIDoc");
			int numDocs = idocList.getNumDocuments();
			// An empty list is only logged; nothing is sent and no timing keys are written to the
			// pipeline.
			if(numDocs == 0) {
				Log.log(12, 108);
			} else {

				long startTime = System.nanoTime();
				IDocDocument idoc = idocList.first();
				// The log reports the extension type of the first IDoc when present, otherwise its
				// basic type; all IDocs are assumed to share it.
				String idocType = idoc.getIDocTypeExtension();
				if(idocType == null || idocType.trim().length()==0)
					idocType = idoc.getIDocType();
			
				monitor.startComponent("client.logon");
				getRFCClient();
				monitor.endComponent("client.logon");
	
				// set segment meta data for all IDocs in the IDocList
				// the structure of these IDocs must be a IDataDocument instance created from a IDataNode, because
				// otherwise all segment fields of the IDocs looks as they are HEX fields. Thus the SAPJCo can not correctly marshall the data to the R/3 system
				long marshStartTime = System.nanoTime();
				monitor.startComponent("client.marshalling");
				
				// The IDoc repository is loaded lazily on the first send and kept for later sends.
				if(_idocRepository == null)
					_idocRepository = _sapSystem.getIDocRepository();
				for(int i=0; i<numDocs; i++) {
					idoc = idocList.get(i);
					if(idoc instanceof IDataDocument) {
						((IDataSegment)idoc.getRootSegment()).setSegmentMetaData(_idocRepository);
					}
				}
				monitor.endComponent("client.marshalling");
				
				
				Log.log(13, 108, ""+numDocs, idocType, _sapSystem.getAlias());
				Log.log(8, 110, tid, _sapSystem.getAlias());

				// print some information about the IDocs
				if(Log.getLevel(108) > 8) {
					for(int i=0; i<numDocs; i++)
						Log.log(15, 108, i+"", idocList.get(i).getNumSegments()+"");
				}
	
				// send the IDocs
				SAPAdapterUtil.setSessionLastCall(true);
				long rfcStartTime = System.nanoTime(), endTime;
				monitor.startComponent("client.execute");
				try {
					// With a queue name the IDocs go out as queued ('Q') transactional calls,
					// otherwise as plain transactional ('0') calls.
					if(queueName!=null)
						JCoIDoc.send(idocList, 'Q', _rfcClient, tid, queueName);
					else
						JCoIDoc.send(idocList, '0', _rfcClient, tid);
				} catch (UnsupportedOperationException e) {
					throw Error.createBasicException(108, WmSAPExceptionBundle.IDOCS_STRUCTURE_DOESNT_FIT_WITH_METADATA, idocType);
				} catch (JCoException je) {
					throw Error.createBasicException(102, WmSAPExceptionBundle.JCO_EXCEPTION, je);
				} catch (Throwable t) {
					throw Error.createBasicException(103, WmSAPExceptionBundle.CON_GENERAL_CLIENT_ERROR, "com.sap.conn.idoc.jco.JCoIDoc.send()", t);
				} finally {
					monitor.endComponent("client.execute");
				}
				
				endTime = System.nanoTime();
				
				
				long rfcTime = (endTime - rfcStartTime)/1000000;
				long totalTime = (endTime - startTime)/1000000;
				IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
				idc.put("$runtime", totalTime);
				idc.put("$rfctime", rfcTime);
				idc.put("$encoding", _rfcClient.getAttributes().getOwnEncoding());
				idc.put("$call", "false");
				if(SAPConfig.printPerformance && _throughput != null) {
					synchronized (_throughput) {
						_throughput.marshallTime = _throughput.marshallTime + (rfcStartTime - marshStartTime)/1000000;
						_throughput.prepareTime = _throughput.prepareTime + (marshStartTime - startTime)/1000000;
						_throughput.middlewareTime = _throughput.middlewareTime + rfcTime;
						_throughput.totalTime = _throughput.totalTime + totalTime;
						_throughput.log();
					}
				}
				idc.destroy();
			}
		} catch (JCoRuntimeException e) {
			// JCo runtime error
			throw Error.createBasicException(102, WmSAPExceptionBundle.JCO_EXCEPTION, e);
		} catch (JCoException e) {
			// JCo error
			throw Error.createBasicException(102, WmSAPExceptionBundle.JCO_EXCEPTION, e);
		} catch (Throwable t) {
			// Unknown error at some point in time
			throw Error.createBasicException(103, WmSAPExceptionBundle.CON_GENERAL_CLIENT_ERROR, "ClientConnection.sendIDoc()", t);
		} finally {
			
			if(monitor != null) {
				monitor.endComponent("client.sendIDoc");
				monitor.endRequest(_requestName);
			}
			SAPAdapterUtil.setSessionLastCall();
		}
	}

	/**
	 * Confirms that a transaction was executed on the server.
	 * This methode simply calls JCoDestination.confirmTID(String)
	 * @param tid
	 * @throws SAPBasicException
	 * @see JCoDestination
	 */
	protected final void confirmTID(String tid) throws SAPBasicException {
		IMonitor monitor = null;
		try {
			monitor = TaskMonitor.getRequestMonitor(SAPAdapterUtil.getCurrentUser(), _requestName);
			monitor.startComponent("client.confirmTID");
			getRFCClient();
			Log.log(7, 110, tid, _sapSystem.getAlias());
			_rfcClient.confirmTID(tid);
		} catch (JCoRuntimeException e) {
			// JCo runtime error
			throw Error.createBasicException(102, WmSAPExceptionBundle.JCO_EXCEPTION, e);
		} catch (JCoException e) {
			// JCo error
			throw Error.createBasicException(102, WmSAPExceptionBundle.JCO_EXCEPTION, Error.getMessage(e));
		} catch (Throwable t) {
			// Unknown error at some point in time
			throw Error.createBasicException(103, WmSAPExceptionBundle.CON_GENERAL_CLIENT_ERROR, "com.sap.conn.jco.JCoDestination.confirmTID()", t);
		}
		finally {
			if(monitor != null) {
				monitor.endComponent("client.confirmTID");
				monitor.endRequest(_requestName);
			}
		}
	}

	/**
	 * This method calls JCoDestination.createTID() to create a transaction ID.
	 * @return Transaction ID.
	 * @throws SAPBasicException
	 */
	protected final String createTID() throws SAPBasicException {
		IMonitor monitor = null;
		try {
			monitor = TaskMonitor.getRequestMonitor(SAPAdapterUtil.getCurrentUser(), _requestName);
			monitor.startComponent("client.createTID");
			getRFCClient();
			String tid =  _rfcClient.createTID();
			return tid;
		} catch (JCoRuntimeException e) {
			// JCo runtime error
			throw Error.createBasicException(102, WmSAPExceptionBundle.JCO_EXCEPTION, e);
		} catch (JCoException e) {
			// JCo error
			throw Error.createBasicException(102, WmSAPExceptionBundle.JCO_EXCEPTION, Error.getMessage(e));
		} catch (Throwable t) {
			// Unknown error at some point in time
			throw Error.createBasicException(103, WmSAPExceptionBundle.CON_GENERAL_CLIENT_ERROR, "com.sap.conn.jco.JCoDestination.createTID()", t);
		}
		finally {
			if(monitor != null) {
				monitor.endComponent("client.createTID");
				monitor.endRequest(_requestName);
			}
		}
	}
	
	/**
	 * Checks whether a connection to an RFC server is available and usable.
	 *	@see JCoDestination#ping()
	 * @throws SAPBasicException
	  */
	protected final void ping() throws SAPBasicException {
		IMonitor monitor = null;
		try {
			monitor = TaskMonitor.getRequestMonitor(SAPAdapterUtil.getCurrentUser(), _requestName);
			monitor.startComponent("client.ping");
			getRFCClient();
			_rfcClient.ping();
		} catch (JCoRuntimeException e) {
			// JCo runtime error
			throw Error.createBasicException(102, WmSAPExceptionBundle.JCO_EXCEPTION, e);
		} catch (JCoException e) {
			// JCo error
			throw Error.createBasicException(102, WmSAPExceptionBundle.JCO_EXCEPTION, e);
		} catch (Throwable t) {
			// Unknown error at some point in time
			throw Error.createBasicException(103, WmSAPExceptionBundle.CON_GENERAL_CLIENT_ERROR, "com.sap.conn.jco.JCoDestination.ping()", t);
		}
		finally {
			if(monitor != null) {
				monitor.endComponent("client.ping");
				monitor.endRequest(_requestName);
			}
		}
	}
	
	/**
	 * Gets the RFC client (outbound) connection attributes. 
	 * @param pipeline
	 * @throws SAPBasicException
	 */
	protected final void getAttributes(IData pipeline) throws SAPBasicException {
		IMonitor monitor = null;
		try {
			monitor = TaskMonitor.getRequestMonitor(SAPAdapterUtil.getCurrentUser(), _requestName);
			monitor.startComponent("client.getAttributes");
			getRFCClient();
			JCoAttributes attr = _rfcClient.getAttributes();

			IData rfcAttrib = IDataFactory.create();
			IDataCursor idcA = rfcAttrib.getCursor();
			idcA.insertAfter("destination", attr.getDestination());
			idcA.insertAfter("ownHost", attr.getHost());
			idcA.insertAfter("partnerHost", attr.getPartnerHost());
			idcA.insertAfter("systemNumber", attr.getSystemNumber());
			idcA.insertAfter("systemID", attr.getSystemID());
			idcA.insertAfter("client", attr.getClient());
			idcA.insertAfter("user", attr.getUser());
			idcA.insertAfter("language", attr.getLanguage());
			idcA.insertAfter("ISOLanguage", attr.getISOLanguage());
			idcA.insertAfter("ownCodepage", attr.getOwnCodepage());
			idcA.insertAfter("partnerCodepage", attr.getPartnerCodepage());
			idcA.insertAfter("ownRelease", attr.getRelease());
			idcA.insertAfter("partnerRelease", attr.getPartnerRelease());
			idcA.insertAfter("kernelRelease", attr.getKernelRelease());
			idcA.insertAfter("partnerType", attr.getPartnerType()+"");
			idcA.insertAfter("trace", attr.getTrace() +"");
			idcA.insertAfter("rfcRole", attr.getRfcRole() +"");
			idcA.insertAfter("ownType", attr.getType()+"");
			idcA.insertAfter("CPICConversationID", attr.getCPICConversationID());
			idcA.insertAfter("encoding", attr.getOwnEncoding());
			idcA.insertAfter("charset", attr.getOwnCharset());
			idcA.insertAfter("bytesPerChar", ""+ attr.getOwnBytesPerChar());
			idcA.destroy();
			
			IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
			idc.put("rfcAttributes", rfcAttrib);
			idc.destroy();
			
		} catch (JCoRuntimeException e) {
			// JCo runtime error
			throw Error.createBasicException(102, WmSAPExceptionBundle.JCO_EXCEPTION, e);
		} catch (JCoException e) {
			// JCo error
			throw Error.createBasicException(102, WmSAPExceptionBundle.JCO_EXCEPTION, Error.getMessage(e));
		} catch (Throwable t) {
			// Unknown error at some point in time
			throw Error.createBasicException(103, WmSAPExceptionBundle.CON_GENERAL_CLIENT_ERROR, "com.sap.conn.jco.JCoDestination.getAttributes()", t);
		} finally {
			if(monitor != null) {
				monitor.endComponent("client.getAttributes");
				monitor.endRequest(_requestName);
			}
		}
	}

	/**
	 * Provides the current throughput values of this connection.
	 * @param pipeline
	 * @throws SAPBasicException
	 */
	protected final void getThroughputValues(IData pipeline) throws SAPBasicException { 

		getRFCClient();
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
		idc.put("connectionName", _poolName);
		if(_throughput != null) {
		idc.put("numberOfCalls", _throughput.getNumCalls());
		idc.put("numberOfBytesSent", _throughput.getNumSentBytes());
		idc.put("numberOfBytesReceived", _throughput.getNumReceivedBytes());

		idc.put("marshallingTime", _throughput.marshallTime);
		idc.put("unmarshallingTime", _throughput.unmarshallTime);
		idc.put("timeForPreparation", _throughput.prepareTime);
		idc.put("timeForMiddlewareCalls", _throughput.middlewareTime);
		idc.put("timeForAdapterServiceCalls", _throughput.serviceTime);
		idc.put("totalTime", _throughput.totalTime);

		// The values are copied to the pipeline before an optional reset, so the caller gets the
		// totals up to this call.
		if(idc.getBoolean("reset"))
			_throughput._reset();
		}

		idc.destroy();

	}	
		
	@SuppressWarnings("rawtypes")
	final String getRFCClientHandle() {
		getRFCClient();
		try {
			long threadID = Thread.currentThread().getId();
			// The ping makes sure the current thread holds a live connection before its handle is
			// looked up.
			_rfcClient.ping();
			JCoDestinationMonitor monitor = _rfcClient.getMonitor();
			List<? extends JCoConnectionData> list = monitor.getConnectionsData();

			Iterator iterator = list.iterator();
			JCoConnectionData connData;
			for (; iterator.hasNext();) {
				connData = (JCoConnectionData)iterator.next();
				if(threadID == connData.getThreadId()) {
					return connData.getConnectionHandleAsString();
				}
			}
			return "-";
		} catch (JCoRuntimeException e) {
			return "-";
		} catch (JCoException e) {
			return "-";
		}
	}
	
	final String getRFCClientAttributes() {
		getRFCClient();
		String attr = _rfcClient.hashCode() +": " + _rfcClient.toString();
		return attr;
	}
	
	/**
	 * Checks if there is a connection to the SAP system.
	 * @return true if the SAP system answers a ping, otherwise false.
	 */
	protected final boolean isConnected() {
		try {
			getRFCClient();
			_rfcClient.ping();
			return true;
		} catch(Throwable t) {
			return false;
		}
	}
	
	/**
	 * Validates if the login was correct.
	 * @param password The password to check.
	 * @return true if the password is correct, otherwise false.
	 */
	protected final boolean validateLogin(String password) {
		// With SNC there is no password to compare, so any password is accepted.
		if(_sapSystem.useSNC())return true;
		return _loginInfo.getPassword().equals(password);
	}
	
	/**
	 * Checks if this client is using secure netework connections (SNC).
	 * @return true if SNC is used.
	 */
	protected final boolean usesSNC() {
		return _sapSystem.useSNC();
	}
	
	protected final SAPSystem getSAPSystem() {
		return _sapSystem;
	}
	
	protected final LoginInfo getLoginInfo() {
		return _loginInfo;
	}
	
	protected final Throughput getThroughput() {
		return _throughput;
	}
	
	protected final String getSysID() {
		return _sapSystem.getSAPSystemID();
	}

	protected final String getPoolName() {
		return _poolName;
	}
	
	/**
	 * Holds the logon values for one connection and derives its pool name; defaultLogin is true
	 * only while user, password, language and client all equal the system defaults.
	 */
	public static final class LoginInfo {
		
		private String user, 		// The user name or the SSO ticket marker
					   pass, 		// The password or the SSO ticket
					   client,	 	// The client number
					   language, 	// The login language
					   sessionID, 	// The lock session ID
					   poolName;	// ConnectionPool name of the ClientConnection which belongs to the login information
		
		private boolean secure = false, 	// will be in sync with the current secure state of the ClientConnection.
						defaultLogin = true;  	// does not differ from default system login
		private SAPSystem sapSystem;
	
		public static final String delimiter = "&%";
		
		public LoginInfo(IData pipeline, SAPSystem sys) {
			sapSystem = sys;
			// Without a pipeline all values come straight from the system, and defaultLogin stays
			// true.
			if(pipeline == null) {
				user = sys.getUser();
				pass = sys.getPassword();
				client = sys.getClient();
				language = sys.getLanguage();
				return;
			}
			
			IDataPipelineCursor ipc = new IDataPipelineCursor(pipeline.getCursor());
			String userIn = ipc.getString("$user");
			String passIn = null;
			String langIn = ipc.getString("$language");
			String clientIn = ipc.getString("$client");
			
  			passIn = ipc.getString("$pass");
			ipc.destroy();
			
			// if no user was set, the user for the default system connection is used
			if(userIn == null || userIn.length() == 0) {
				user = sys.getUser();
				pass = sys.getPassword();
			} else {
				// check, if the user alias is oK and get the associated user from UserStore
				// if the alias was ok (it has been found in SAPUserStore), we don't have to
				// validate the password, because it is correct already
				if(passIn == null || passIn.length()==0) {
					SAPUserStore.SAPUser u = SAPUserStore.get(userIn);
					if(u != null) {
						user = u.getName();
						pass = u.getPassword();
						Log.log(57, 101, userIn, user); // alias used
					} else {
						Log.log(53, 101, userIn); // user alias not found
					}
				} 
				// this means, the user alias was not found. Thus assume, we have a valid user
				if(user == null) {
					user = userIn.trim();
					pass = passIn==null?"":passIn;
				}
				// compare the user/password with the system default
				if(!(user.equalsIgnoreCase(sys.getUser()) && pass.equals(sys.getPassword())))
					defaultLogin = false;
			}
			
			// set the language
			if(langIn == null || langIn.length() == 0) {
				language = sys.getLanguage();
			}	 else {
				language = langIn.trim();
				if(!language.equalsIgnoreCase(sys.getLanguage()))
					defaultLogin = false;
			}
			
			// set the client
			if(clientIn == null || clientIn.length() == 0) {
				client = sys.getClient();
			} else {
				client = clientIn.trim();
				if(!client.equalsIgnoreCase(sys.getClient()))
					defaultLogin = false;
			}
		}
	
		public String getPoolName() {
			return getPoolName(null);
		}
		
		/**
		 * With SNC the pool name is rebuilt on every call, so a changed certificate gives a new
		 * name; without SNC it is computed once and cached.
		 */
		public String getPoolName(X509Certificate cert) {

			if(sapSystem.useSNC()) {
				if(cert == null)
					cert = SAPAdapterUtil.getCertificate();

				if(cert == null) {
					Log.log(4,103);
					// use the SNC name, because we cannot get the certificate information
					FastStringBuffer buf = new FastStringBuffer();
					// The pool name joins system ID, identity, client and upper-case language with
					// "&%", for example "ABC&%CN=x&%100&%EN".
					buf.append(sapSystem.getSAPSystemID()).append(LoginInfo.delimiter);
					buf.append(sapSystem.getSNCMyName()).append(LoginInfo.delimiter);
					buf.append(client).append(LoginInfo.delimiter);
					buf.append(language.toUpperCase());
					poolName = buf.toString();
					
				} else {
					FastStringBuffer buf = new FastStringBuffer();
					buf.append(sapSystem.getSAPSystemID()).append(LoginInfo.delimiter);
					buf.append(cert.getSubjectDN().getName()).append(LoginInfo.delimiter);
					buf.append(client).append(LoginInfo.delimiter);
					buf.append(language.toUpperCase());
					poolName = buf.toString();
				}
			} else {
				// just use the available information
				if(poolName != null) return poolName;
				FastStringBuffer buf = new FastStringBuffer();
				buf.append(sapSystem.getSAPSystemID()).append(LoginInfo.delimiter);
				// use the hash of the SSO ticket instead of the user name
				if(user!=null && user.equals("$MYSAPSSO2$")) {
					// For SSO logons the hash of the ticket stands in for the user name, so the
					// ticket text never appears in the pool name.
					buf.append(pass!=null?(pass.hashCode()+""):"").append(LoginInfo.delimiter);
				} else {
					buf.append(user!=null?user.toUpperCase():"").append(LoginInfo.delimiter);
				}
				buf.append(client!=null?client.toUpperCase():"").append(LoginInfo.delimiter);
				buf.append(language!=null?language.toUpperCase():"");
				poolName = buf.toString();
			}

			return poolName;
		}
		
		@Override
		public String toString() {
			FastStringBuffer sb = new FastStringBuffer(200);
			sb.append("default=").append(defaultLogin+"");
			sb.append(" user=").append(user);
			// Only the hash of the password is printed; a null password would throw here.
			sb.append(" pass=").append(pass.hashCode()+"");
			sb.append(" client=").append(client);
			sb.append(" lang=").append(language);
			sb.append(" sessID=").append(sessionID);
			sb.append(" secure=").append(secure+"");
			return sb.toString();
		}
		
		public final void setSessionID(String ssnID) {
			sessionID = ssnID;
		}
		
		public final void setSecure(boolean sicher) {
			secure = sicher;
		}
		
		public final String getUser() { return user; }
		public final String getPassword() { return pass; }
		public final String getClient() { return client; }
		public final String getLanguage() { return language; }
		public final String getSessionID() { return sessionID; }
		public final String getAlias() { return sapSystem.getAlias(); }
		public final boolean isSecure() { return secure; }
		public final boolean defaultLogin() { return defaultLogin; }
	
	}	// LoginInfo

}
