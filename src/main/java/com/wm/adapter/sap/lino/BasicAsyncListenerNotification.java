/*
 * Base class for asynchronous SAP listener notifications. Metadata and signature calls are passed
 * to a template object that each subclass sets in its constructor. runNotification drives one
 * event: it starts the transaction, saves the message body and status data when a tid is present,
 * lets the subclass reshape the pipeline in init, publishes it in process, and in all cases
 * updates the transaction state and closes the monitor entries. Each lifecycle callback refreshes
 * the listener reference, whose flags control body storage and status logging.
 */
package com.wm.adapter.sap.lino;

import com.sap.conn.jco.AbapException;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.listener.BasicListener;
import com.wm.adapter.sap.metadata.ResourceDomainHandler;
import com.wm.adapter.sap.monitor.IMonitor;
import com.wm.adapter.sap.monitor.TaskMonitor;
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
import com.wm.adk.notification.AsyncNotificationResults;
import com.wm.adk.notification.NotificationEvent;
import com.wm.adk.notification.NotificationResults;
import com.wm.adk.notification.WmAsyncListenerNotification;
import com.wm.data.IData;
import com.wm.pkg.art.metadata.ComplexTemplate;
import com.wm.pkg.art.ns.ListenerManager;
import com.wm.pkg.art.ns.ListenerNode;
import com.wm.pkg.art.ns.NotificationManager;
import com.wm.pkg.art.ns.NotificationNode;

import java.util.Locale;

import javax.resource.ResourceException;

/**  
 * Processing of the call back event methods from Event Registry.
 * All notifications can receive the listener node for parameter data.
 */
public abstract class BasicAsyncListenerNotification
                      extends WmAsyncListenerNotification
                      implements ResourceDomainHandler, Constants
{
    /**
     * Set by subclass constructors. Every delegating method below needs it to be non-null.
     */
    protected ResourceDomainHandler  template = null;
    /**
     * Refreshed by the lifecycle callbacks. While it is null, runNotification stores the message
     * body and logs status by default.
     */
    protected BasicListener          listener = null;
    /**
     * Decides whether SYSTAT01 status data is saved for an event that has a tid. The IDoc handler
     * changes it through setMonitorIDocs.
     */
    protected boolean                monitorIDocs = true;
    
    /**
     * Monitor request name, read once from the resource bundle and used both to open and to close
     * the monitor request.
     */
    private String _requestName = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_NOTIFYPUBLISHDOCUMENT);

    /** 
     *  Following methods simply delegate to template.
     */
    public void fillWmTemplateDescriptor(WmTemplateDescriptor d, Locale l)
        throws AdapterException
    {
        template.fillWmTemplateDescriptor(d,l);
    }
    
	public void registerResourceDomain(ResourceDomainDataProvider p,
	                                   WmAdapterAccess a,
	                                   String templateName)
	    throws AdapterException
    {
		// The templateName argument is ignored. The runtime class name is passed instead, so each
		// concrete subclass registers under its own name.
		template.registerResourceDomain(p, a, this.getClass().getName());
    }

    public ResourceDomainValues[] adapterResourceDomainLookup
        (SAPSystem sysConn, String ed1, String[][] props)
        throws AdapterException
    {
		return template.adapterResourceDomainLookup(sysConn, ed1, props);
	}

    public Boolean adapterCheckValue
        (SAPSystem sysConn, String ed1, String[][] props, String ed2)
        throws AdapterException
    {
		return template.adapterCheckValue(sysConn, ed1, props, ed2);
	}
	
    public void setSignatureProperties
        (SAPSystem sysConn, PipelineRecordProperties inputDocProps,
         PipelineRecordProperties outputDocProps,
         ComplexTemplate wmTemplate)
        throws AdapterException
    {
		template.setSignatureProperties(sysConn, inputDocProps, outputDocProps, wmTemplate);
	}

    protected void setDocumentProperties
        (PipelineRecordProperties outputDocProps)
        throws ResourceException
    {
        PipelineRecordProperties requestSigProps;
        
        // The first child of the output document properties is treated as the request signature.
        // No output properties are passed, because an asynchronous notification returns nothing.
        requestSigProps = (PipelineRecordProperties) outputDocProps.getRecordContents()[0];
        setSignatureProperties(SAPAdapterUtil.getSAPSystem(this),
                               requestSigProps, null, this);
    }

    /**
     * Event Registry callback to receive message and pass it to listener
     * for processing. 
     *
     * @param event - Event Registry event
     *
     * @return the notification results
     */
    public NotificationResults runNotification(NotificationEvent event)
        throws ResourceException
    {
        IData pipeline = (IData) event.getData();
        IMonitor monitor;
        monitor = TaskMonitor.getRequestMonitor(SAPAdapterUtil.getCurrentUser(), _requestName);
        
        IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
        // When "$action" is absent, 1 is used. The tid may be null, and later steps that need it
        // are skipped in that case.
        int action = idc.getInt("$action", 1);
        String tid = idc.getString("$tid");
        idc.destroy();
        
        boolean storeMsgBody = true;
        boolean logTransactionStatus = true;
        
        if (listener != null)
        {
            storeMsgBody = listener.storeMsgBody;
            logTransactionStatus = listener.logTransactionStatus;
        }
        AsyncNotificationResults results = null;
        try
        {
            // The transaction is started before anything else, so it is in place for the
            // message-body, routing and state calls that follow.
            SAPTransactionManager.initiateTransaction(this, action, tid, logTransactionStatus, storeMsgBody);
        }
        catch (SAPBasicException ex)
        {
            throw Error.createAdapterException(ex);
        }
        // The body is saved before init runs, so it is the incoming pipeline and not the converted
        // document.
        if (tid != null)
        {
            SAPTransactionManager.setAsync(tid, true);
            if (storeMsgBody)
                SAPTransactionManager.saveMessageBody(tid, pipeline);
            if (monitorIDocs)
                SAPAdapterUtil.storeSystat01Info(this, pipeline);
        }
        String notifNodeName = nodeName();
        // Replaced with an empty string only for the log entry.
        if (notifNodeName == null)
            notifNodeName = "";
        Log.logXtn(10, 115, tid, notifNodeName);
        try
        {
            pipeline = init(tid, pipeline);
        }
        catch (AdapterException e)
        {
            throw e;
        }
        catch (SAPBasicException e)
        {
            throw Error.createAdapterException(e);
        }
        catch (Throwable e)
        {
            throw Error.createAdapterException(115,
                                               WmSAPExceptionBundle.NOTIFICATION_EXCEPTION,
                                               e);
        }
        // The results start with no error. The finally block marks them if publishing fails.
        results = new AsyncNotificationResults( super.nodeName(), false, null);
        Throwable error = null;
        try
        {
            monitor.startComponent("notify.publish");
            process(tid, pipeline);
        }
        catch (AbapException e)
        {
            // An AbapException leaves as a RuntimeException; error is recorded so updateState
            // below is given the exception.
            error = e;
            throw new RuntimeException(e);
        }
        catch (Throwable e)
        {
            error = e;
            throw Error.createAdapterException(115,
                                               WmSAPExceptionBundle.NOTIFICATION_EXCEPTION,
                                               (Throwable) e);
        }
        finally
        {
            if (error != null)
            {
                results.setHadError(true);
                results.setErrorInfo(error);
            }
            SAPTransactionManager.updateState(this, action, tid, error);
            
            monitor.endComponent("notify.publish");
            monitor.endRequest(_requestName);
        }
        
        return results;
    }

    /** 
     * Startup callback from Event Registry; refreshes the listener reference.
     */
    public void startupCallBack() throws ResourceException
    {
        // Each callback below first lets the superclass handle the event, and then looks up the
        // listener again so its flags match the current configuration.
        super.startupCallBack();
        receiveListener();
    }

    /** 
     * Enable callback from Event Registry; refreshes the listener reference.
     */ 
    public void enableCallBack() throws ResourceException
    {
        super.enableCallBack();
        receiveListener();
    }


    /** 
     * Disable callback from Event Registry; refreshes the listener reference.
     */
    public void disableCallBack() throws ResourceException
    {
        super.disableCallBack();
        receiveListener();
    }
    
    /**
     * Called by Event Registry to notify us that the channel has been updated.
     */ 
    public void updateCallBack() throws ResourceException
	{
        super.updateCallBack();
        receiveListener();
	}


    /**
     * Called by Event Registry to notify us that the channel has been deleted.
     */ 
	public void deleteCallBack() throws ResourceException
	{
		super.deleteCallBack();	
        receiveListener();
	}

    // ---------------------------------------------------------------------------------------
    // The process methods, which subclasses may override.
    // ---------------------------------------------------------------------------------------

    /**
     *  Initializes the pipeline for use by Event Registry.
     *  @param tid transaction id
     *  @param pipeline to process
     *  @return modified pipeline
     *  @exception java.lang.Exception from anywhere
     */
    protected IData init(String tid, IData pipeline) throws Exception
    {
        return pipeline;
    }

    /**
     *  Sends a notification based on the pipeline.
     *  @param tid transaction id
     *  @param pipeline to process
     *  @exception java.lang.Exception from anywhere
     */
    protected void process(String tid, IData pipeline) throws Exception
    {
        WmRecord input;
    
        // The record name is not used for the notification itself. The pipeline is wrapped as the
        // record's content.
        input = WmRecordFactory.getFactory().createWmRecord ("nameNotUsed");
        input.setIData(pipeline);
        // The tid is passed with the notification only when one exists.
        if (tid != null)
        {
            super.doNotify(input, tid);
        }
        else    // no transaction id
        {
            super.doNotify(input);
        }
        Log.logXtn(2, 115, tid, outputRecordName());
    }

    /**
     *  Retrieve the BasicListener instance for this notification from Event Registry.
     */
    private void receiveListener()
    {
        String name = "";
        try
        {
            name = super.nodeName();
            NotificationNode nn;
            // The notification node names its listener node, and that node supplies the
            // BasicListener whose flags runNotification reads.
            nn = NotificationManager.getManager().getNotificationNode(name);
            ListenerNode ln;
            ln = ListenerManager.getManager().getListener(nn.getListenerNodeName());
            listener = (BasicListener) ln.getListener();
        }
        catch (Exception e)
        {
            String eMsg = e.getLocalizedMessage();
            if (eMsg == null)
                eMsg = e.toString();
            Log.log(9, 115, name, eMsg);
        }
    }


    /** 
     * Implementation of toString for debugging purposes.
     * @return a string representation of this object
     */
    public String toString()
    {
        String name = super.toString();
        // For a default form such as "com.x.AsyncIDocHandler@1f", the package prefix and the "@"
        // suffix are removed, leaving "AsyncIDocHandler".
        int left  = name.lastIndexOf('.');
        int right = name.lastIndexOf('@');
        return name.substring(left + 1, right); 
    }
}
