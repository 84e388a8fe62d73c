/*
 * Adapts a synchronous notification so each incoming event is run as an SAP transaction around a
 * service call. runNotification reads $action and $tid from the event pipeline and opens the
 * transaction through SAPTransactionManager. It can then save the message body and document info,
 * calls init and process in that order, and finishes by recording the outcome with updateState and
 * closing the request monitor. Resource-domain and signature calls are forwarded to the
 * subclass-supplied template; descriptor filling and registration also go to a ResourceDomainSync
 * instance. The lifecycle callbacks refresh the shared listener field, whose storeMsgBody and
 * logTransactionStatus flags steer the transaction setup.
 */
package com.wm.adapter.sap.lino;

import com.sap.conn.jco.AbapException;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.listener.BasicListener;
import com.wm.adapter.sap.metadata.ResourceDomainHandler;
import com.wm.adapter.sap.metadata.ResourceDomainSync;
import com.wm.adapter.sap.monitor.IMonitor;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.Error;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adapter.sap.xtn.SAPTransactionManager;
import com.wm.adk.cci.record.WmRecord;
import com.wm.adk.cci.record.WmRecordFactory;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.PipelineRecordProperties;
import com.wm.adk.metadata.ResourceDomainDataProvider;
import com.wm.adk.metadata.ResourceDomainValues;
import com.wm.adk.metadata.WmAdapterAccess;
import com.wm.adk.metadata.WmTemplateDescriptor;
import com.wm.adk.notification.NotificationResults;
import com.wm.adk.notification.SyncNotificationResults;
import com.wm.adk.notification.WmSyncListenerNotification;
import com.wm.data.IData;
import com.wm.pkg.art.metadata.ComplexTemplate;

import java.util.Locale;

import javax.resource.ResourceException;

/**
 * Base class for synchronous listener notifications. Incoming events are
 * passed on to the configured service.
 */
public abstract class BasicSyncListenerNotification extends WmSyncListenerNotification
implements ResourceDomainHandler, Constants {

	/**
	 * A second handler that is always present; descriptor filling and domain registration reach it
	 * after template.
	 */
	private ResourceDomainHandler _template = new ResourceDomainSync();
	/**
	 * Left null here; a subclass must assign it before any forwarding method runs, since each one
	 * dereferences it directly.
	 */
	protected ResourceDomainHandler template = null;
	/**
	 * Set by receiveListener on each lifecycle callback; while it is null, runNotification falls
	 * back to storing bodies and logging status.
	 */
	protected BasicListener listener = null;
	/**
	 * When true and a tid is present, runNotification stores document info from the pipeline.
	 */
	protected boolean monitorIDocs = true;
	/**
	 * Read in init: true hands the real service name to the transaction and marks it synchronous.
	 */
	protected boolean forwardConfirmEvent = false;
	/**
	 * Monitor request label, resolved once per instance and used to start and end every request.
	 */
	private String _requestName =
    SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_NOTIFYINVOKESERVICE);

	public BasicSyncListenerNotification() {
		super();
	}

	public void fillWmTemplateDescriptor(WmTemplateDescriptor d, Locale l)
	throws AdapterException {
		// Both handlers write into the same descriptor d, template first.
		template.fillWmTemplateDescriptor(d, l);
		_template.fillWmTemplateDescriptor(d, l);
	}

	public void registerResourceDomain(ResourceDomainDataProvider provider,
			                               WmAdapterAccess access,
			                               String templateName)
	throws AdapterException {
		// The templateName argument is not used; both handlers register under the runtime subclass
		// name.
		template.registerResourceDomain(provider, access, getClass().getName());
		_template.registerResourceDomain(provider, access, getClass().getName());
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

	protected void setDocumentProperties(
			                                 PipelineRecordProperties outputDocProps,
			                                 PipelineRecordProperties inputDocProps) throws ResourceException {
		// Each properties object must hold the signature record as its first content; an empty
		// contents array would throw here.
		PipelineRecordProperties requestSigProps =
		(PipelineRecordProperties) outputDocProps.getRecordContents()[0];
		PipelineRecordProperties replySigProps =
		(PipelineRecordProperties) inputDocProps.getRecordContents()[0];

		// Passes this as the ComplexTemplate, so the template fills signatures for this
		// notification.
		setSignatureProperties(SAPAdapterUtil.getSAPSystem(this),
			                     requestSigProps, replySigProps, this);
	}


	/**
	 * Handles an incoming notification event: sets up the transaction,
	 * invokes the configured service and records the transaction state.
	 */
    public com.wm.adk.notification.NotificationResults runNotification(
      com.wm.adk.notification.NotificationEvent event) throws
      javax.resource.ResourceException {
		// The event payload must be an IData; this same pipeline object is later handed to the
		// service.
		IData pipeline = (IData) event.getData();
		IMonitor monitor = com.wm.adapter.sap.monitor.TaskMonitor.getRequestMonitor(SAPAdapterUtil.getCurrentUser(),
			                                                                           _requestName);

		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
		int action = idc.getInt("$action", 1);
		// A null tid skips both the body saving and the document info step below.
		String tid = idc.getString("$tid");

		boolean storeMsgBody = true;
		boolean logTransactionStatus = true;
		// Without a resolved listener both flags stay true.
		if (listener != null) {
			storeMsgBody = listener.storeMsgBody;
			logTransactionStatus = listener.logTransactionStatus;
		}

		// initiate transaction
		try {
			SAPTransactionManager.initiateTransaction(this, action, tid,
				                                        logTransactionStatus,
				                                        storeMsgBody);
		} catch (SAPBasicException ex) {
			throw Error.createAdapterException(ex);
		}

		// save message body
		if (tid != null && storeMsgBody)
			SAPTransactionManager.saveMessageBody(tid, pipeline);

		// store document info
		if (tid != null && monitorIDocs)
			SAPAdapterUtil.storeSystat01Info(this, pipeline);

		NotificationResults results = null;
		Throwable error = null;
		// Process document
		try {
			// Each init failure ends the monitor request in its own catch, because the finally
			// that normally does this belongs to the next try; adapter exceptions pass through
			// unchanged and others are wrapped.
			init(tid, idc);
		} catch (AdapterException e) {
			monitor.endRequest(_requestName);
			throw e;
		} catch (SAPBasicException e) {
			monitor.endRequest(_requestName);
			throw Error.createAdapterException(e);
		} catch (Throwable e) {
			monitor.endRequest(_requestName);
			throw
			Error.createAdapterException(115,
				                             WmSAPExceptionBundle.NOTIFICATION_EXCEPTION, e);
		}

		try {
			monitor.startComponent("notify.invokeService");
			// process throws when the service reports an error, so every failure lands in a catch
			// with error set.
			results = process(tid, pipeline);
		} catch (AbapException e) {
			// An AbapException is assigned to error and rethrown unchecked, so updateState
			// below records it as the transaction error.
			error = e;
			throw new RuntimeException(e);
		} catch (Throwable e) {
			error = e;
			throw
			Error.createAdapterException(115,
				                             WmSAPExceptionBundle.NOTIFICATION_EXCEPTION, e);
		} finally {
			// Results are null here only when process threw; the placeholder gets the error info,
			// but the exception still propagates and it is not returned.
			if (results == null) {
				results = new SyncNotificationResults(super.nodeName(), false, null);
			}
			if (error != null && !results.hadError()) {
				results.setHadError(true);
				results.setErrorInfo(error);
			}
			// update state
			SAPTransactionManager.updateState(this, action, tid, error);
			monitor.endComponent("notify.invokeService");
			monitor.endRequest(_requestName);
			// The cursor is released last, after the monitor calls.
			idc.destroy();
		}

		return results;
	}

    /**
     * Each lifecycle callback re-resolves the listener after the base handling, so its flags
     * reflect the current configuration.
     */
    public void startupCallBack() throws javax.resource.ResourceException {
		super.startupCallBack();
		receiveListener();
	}

    public void enableCallBack() throws javax.resource.ResourceException {
		super.enableCallBack();
		receiveListener();
	}

    public void disableCallBack() throws javax.resource.ResourceException {
		super.disableCallBack();
		receiveListener();
	}

    public void updateCallBack() throws javax.resource.ResourceException {
		super.updateCallBack();
		receiveListener();
	}

    public void deleteCallBack() throws javax.resource.ResourceException {
		super.deleteCallBack();
		receiveListener();
	}

	/**
	 * Called to initialize state before receiving the notification event.
	 */
	protected void init(String tid, IDataPipelineCursor idc) throws Exception {
		// A null node name is logged as an empty string.
		String notifNodeName = nodeName();
		if (notifNodeName == null)
			notifNodeName = "";

		Log.logXtn(10, 115, tid, notifNodeName);

		// transaction settings
		if (forwardConfirmEvent) {
			// For example, forwardConfirmEvent true records the configured service's full name
			// with async false; false records the fixed marker string instead.
			SAPTransactionManager.setServiceName(tid, super._serviceName.getFullName());
			SAPTransactionManager.setAsync(tid, false);
		}
		else {
			SAPTransactionManager.setServiceName(tid, "!#NoConfirmSvc#!");
		}
	}

	/**
	 * Called to run processing for the notification event.
	 */
	protected NotificationResults process(String tid, IData pipeline)
	throws Exception {
		// wrap the pipeline as service input
		WmRecord input = WmRecordFactory.getFactory().createWmRecord("nameNotUsed");
		// The record name is not used; the pipeline itself becomes the service input.
		input.setIData(pipeline);

		Log.log(13, 115, _serviceName.getFullName());
		NotificationResults results = super.invokeService(input);
		if (results.hadError()) {
			// Turns a reported service error into an exception, so runNotification's catch sets
			// error and updateState sees it; error info that is not an Exception raises
			// ClassCastException, which the Throwable catch also handles.
			throw (Exception) results.getErrorInfo();
		} else {
			Log.logXtn(1, 115, tid,
				         _serviceName.getFullName());
		}

		return results;
	}

	public String receiveServiceName() {
		return _serviceName.getFullName();
	}

	/**
	 * Walks from the notification node to its listener node name, then to the listener node; any
	 * failure on the way, including a missing node or a listener that is not a BasicListener, is
	 * logged and leaves the field unchanged.
	 */
	private void receiveListener() {
		String name = "";
		try {
			name = super.nodeName();
			com.wm.pkg.art.ns.NotificationManager nMan =
			com.wm.pkg.art.ns.NotificationManager.getManager();
			com.wm.pkg.art.ns.NotificationNode nn =
			nMan.getNotificationNode(name);

			com.wm.pkg.art.ns.ListenerManager lMan =
			com.wm.pkg.art.ns.ListenerManager.getManager();
			com.wm.pkg.art.ns.ListenerNode ln =
			lMan.getListener(nn.getListenerNodeName());

			listener = (BasicListener) ln.getListener();
		} catch (Exception e) {
			// Falls back to toString when the exception has no localized message.
			String eMsg = e.getLocalizedMessage();
			if (eMsg == null)
				eMsg = e.toString();

			Log.log(9, 115, name, eMsg);
		}
	}

	public String toString() {
		String name = super.toString();
		// Keeps the text between the last '.' and the last '@'; for example "a.b.MyNotif@1a2b"
		// gives "MyNotif".
		return
		name.substring(name.lastIndexOf('.') + 1, name.lastIndexOf('@'));
	}
}
