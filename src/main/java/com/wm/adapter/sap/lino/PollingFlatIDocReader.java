/*
 * Polls for IDocs in flat-file port mode and runs each poll as an SAP transaction. Configuration
 * arrives through setters: IDoc type, CIM type and release feed the logged IDoc id, and the file
 * port settings are grouped in the descriptor. Resource-domain and signature calls all go to a
 * ResourceDomainALE created in the constructor. runNotification builds a fresh LNState, reads
 * $action and $tid from its pipeline, opens the transaction, saves the body and optionally stores
 * document info. It then calls init and process and always records the outcome with updateState
 * before clearing the state.
 */
package com.wm.adapter.sap.lino;

import com.sap.conn.jco.AbapException;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.idoc.IDataDocument;
import com.wm.adapter.sap.listener.BasicListener;
import com.wm.adapter.sap.metadata.IAdapterTemplateALE;
import com.wm.adapter.sap.metadata.ResourceDomainALE;
import com.wm.adapter.sap.metadata.ResourceDomainHandler;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.Error;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adapter.sap.xtn.SAPTransactionManager;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.PipelineRecordProperties;
import com.wm.adk.metadata.ResourceDomainDataProvider;
import com.wm.adk.metadata.ResourceDomainValues;
import com.wm.adk.metadata.WmAdapterAccess;
import com.wm.adk.metadata.WmTemplateDescriptor;
import com.wm.adk.notification.WmPollingNotification;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.pkg.art.metadata.ComplexTemplate;

import java.util.Locale;

import javax.resource.ResourceException;

/**
 * Polling notification for IDocs in flat-file port mode. The file port
 * settings are grouped under "FilePort" in the template descriptor.
 */
public class PollingFlatIDocReader extends WmPollingNotification
	implements ResourceDomainHandler, IAdapterTemplateALE, Constants {

	/**
	 * Assigned a ResourceDomainALE by the constructor; every forwarding method below depends on
	 * it.
	 */
	protected ResourceDomainHandler template = null;
	/**
	 * Nothing in this class assigns it; while it is null, runNotification keeps true for both the
	 * body-storing and status-logging flags.
	 */
	protected BasicListener listener = null;
	/**
	 * Set from a text switch through setMonitorIDocs; gates document-info storage on each poll.
	 */
	protected boolean monitorIDocs = true;

	/**
	 * Default root type, used by init both for routing info and for the logged IDoc id.
	 */
	private String _idocType = "SYIDOC01";
	private String _cimType;
	private String _idocRelease;
	private boolean _idocVersion2;
	/**
	 * The request arrays are kept as given; nothing here checks that their lengths match.
	 */
	private String[] _requestNames;
	private String[] _requestTypes;
	private String[] _requestSignature;
	private boolean[] _requestUsages;
	/**
	 * File port settings; fillWmTemplateDescriptor lists these five in the FilePort group, so
	 * renaming a property means changing that list too.
	 */
	private String _adapterPath;
	private String _fileNamePattern;
	private int _bufferSize;
	private int _idocMax;
	private boolean _splitPacket;

	/**
	 * IDoc type. It is the root IDoc type like SYIDOC01, SYIDOC02...
	 * 
	 */
	public void setIdocType(String value) {
		_idocType = value;
	}

	/**
	 * IDoc custom type (CIM type).
	 * 
	 */
	public void setCimType(String value) {
		_cimType = value;
	}

	/**
	 * SAP IDoc release version.
	 * 
	 */
	public void setIdocRelease(String value) {
		_idocRelease = value;
	}

	/**
	 * Specifies if this adapter instance handles IDoc version 2.
	 * 
	 */
	public void setIdocVersion2(boolean value) {
		_idocVersion2 = value;
	}

	/**
	 * Specifies the request names.
	 * 
	 */
	public void setRequestNames(String[] value) {
		_requestNames = value;
	}

	/**
	 * Specifies the request types.
	 * 
	 */
	public void setRequestTypes(String[] value) {
		_requestTypes = value;
	}

	/**
	 * Specifies the request usages.
	 * 
	 */
	public void setRequestUsages(boolean[] value) {
		_requestUsages = value;
	}

	/**
	 * Specifies the request signatures.
	 * 
	 */
	public void setRequestSignature(String[] value) {
		_requestSignature = value;
	}

	/**
	 * Specifies if this listener should monitor IDocs.
	 * 
	 */
	public void setMonitorIDocs(String value) {
		// The string is converted by SAPAdapterUtil.onOff rather than parsed here.
		monitorIDocs = SAPAdapterUtil.onOff(value);
	}

	public void setAdapterPath(String value) {
		_adapterPath = value;
	}


	public void setBufferSize(int value) {
		_bufferSize = value;
	}

	public void setFileNamePattern(String value) {
		_fileNamePattern = value;
	}

	public void setIdocMax(int value) {
		_idocMax = value;
	}

	public void setSplitPacket(boolean value) {
		_splitPacket = value;
	}

	public String getIdocType() {
		return _idocType;
	}

	public String getCimType() {
		return _cimType;
	}

	public String getIdocRelease() {
		return _idocRelease;
	}

	public boolean isIdocVersion2() {
		return _idocVersion2;
	}

	/**
	 * Create an instance of PollingFlatIDocReader.
	 */
	public PollingFlatIDocReader() {
		// Created before any descriptor or domain call can happen, so template is non-null for
		// every forwarding method.
		template = new ResourceDomainALE();
	}

	public void fillWmTemplateDescriptor(WmTemplateDescriptor d, Locale l)
		throws AdapterException {
		template.fillWmTemplateDescriptor(d, l);
		// Group member names must match the setter-based property names; for example, setIdocMax
		// gives idocMax.
		d.createGroup("FilePort", new String[]{
					"adapterPath",
					"fileNamePattern",
					"bufferSize",
					"idocMax",
					"splitPacket"
				});
	}


	public void registerResourceDomain(ResourceDomainDataProvider provider,
		                               WmAdapterAccess access,
		                               String templateName)
		throws AdapterException {
		// Registers under the runtime class name; the templateName argument is not used.
		template.registerResourceDomain(provider, access, getClass().getName());
	}

	public ResourceDomainValues[] adapterResourceDomainLookup(
		                                                      SAPSystem sapSystem, String resourceDomainName,
		                                                      String[][] values)
		throws AdapterException {
		return template.adapterResourceDomainLookup(sapSystem,
			                                          resourceDomainName, values);
	}


	public Boolean adapterCheckValue(SAPSystem sapSystem, String resourceDomainName,
		                             String[][] values, String testValue)
		throws AdapterException {
		return template.adapterCheckValue(sapSystem,
			                                resourceDomainName, values,
			                                testValue);
	}

	public void setSignatureProperties(SAPSystem sapSystem,
		                               PipelineRecordProperties requestSigProps,
		                               PipelineRecordProperties replySigProps,
		                               ComplexTemplate wmTemplate)
		throws AdapterException {
		template.setSignatureProperties(sapSystem, requestSigProps,
			                              replySigProps, wmTemplate);
	}

	protected void setDocumentProperties(PipelineRecordProperties outputDocProps)
		throws ResourceException {
		// Only a request signature is supplied; the reply properties are passed as null.
		setSignatureProperties(SAPAdapterUtil.getSAPSystem(this), outputDocProps,
			                     null, this);
	}

	/**
	 * Per-poll holder that starts with a fresh empty pipeline, a null tid and action 1 until
	 * runNotification reads the pipeline.
	 */
	private final class LNState {
		public LNState() {
			tid = null;
			pipeline = IDataFactory.create();
		}

		private String tid;
		private IData pipeline;
		private int action = 1;
	}

	/**
	 * Polling entry point: sets up the transaction for the current state,
	 * runs processing and records the transaction state.
	 */
	public void runNotification() throws ResourceException {
		// A new state is built on each call, so nothing carries over between polls.
		LNState state = new LNState();
		// read transaction info from the pipeline
		IDataPipelineCursor idc = new IDataPipelineCursor(state.pipeline.getCursor());
		state.action = idc.getInt("$action", 1);
		state.tid = idc.getString("$tid");
		idc.destroy();

		boolean storeMsgBody = true;
		boolean logTransactionStatus = true;
		if (listener != null) {
			storeMsgBody = listener.storeMsgBody;
			logTransactionStatus = listener.logTransactionStatus;
		}

		// initiate transaction
		try {
			SAPTransactionManager.initiateTransaction(this, state.action, state.tid,
				                                        logTransactionStatus,
				                                        storeMsgBody);
		} catch (SAPBasicException ex) {
			throw Error.createAdapterException(ex);
		}

		// save message body
		SAPTransactionManager.saveMessageBody(state.tid, state.pipeline);

		// store document info
		if (monitorIDocs && state.tid != null) {
			// Runs only when monitoring is on and a tid was found.
			SAPAdapterUtil.storeSystat01Info(this, state.pipeline);
		}

		Throwable error = null;
		// Process document
		try {
			// Init failures propagate without updateState, because that call lives in the finally
			// of the next try; adapter exceptions pass through unchanged and others are wrapped.
			init(state);
		} catch (AdapterException e) {
			throw e;
		} catch (SAPBasicException e) {
			throw Error.createAdapterException(e);
		} catch (Throwable e) {
			throw
			Error.createAdapterException(115,
				                             WmSAPExceptionBundle.NOTIFICATION_EXCEPTION, e);
		}

		try {
			// Both catch branches record the error and wrap it with the same code, so updateState
			// in the finally sees any failure.
			process(state);
		} catch (AbapException e) {
			error = e;
			throw
			Error.createAdapterException(115,
				                             WmSAPExceptionBundle.NOTIFICATION_EXCEPTION, e);
		} catch (Throwable e) {
			error = e;
			throw
			Error.createAdapterException(115,
				                             WmSAPExceptionBundle.NOTIFICATION_EXCEPTION, e);
		} finally {
			// Runs on success with a null error and on failure with the caught throwable; the
			// state fields are then reset and the pipeline dropped.
			SAPTransactionManager.updateState(this, state.action, state.tid, error);
			state.action = 1;
			state.tid = null;
			state.pipeline = null;
		}

	}

	/**
	 * Called to initialize state before received notification event.
	 */
	public void init(LNState state) throws Exception {
		// Routing info carries only the IDoc type; the two middle values are passed as null.
		SAPTransactionManager.setRoutingInfo(state.tid, null, null, _idocType);
		// The logged id is built from the configured type, CIM type and release, with SYIDOC01 as
		// the type unless setIdocType changed it.
		Log.logXtn(5, 115, state.tid,
			         IDataDocument.createIDocId(_idocType, _cimType, _idocRelease));
	}

	/**
	 * Called to run business processing on the notification event.
	 */
	public void process(LNState state) throws Exception {
	}

}
