/*
 * Handles an asynchronous RFC listener notification. The setters store template properties from
 * the listener configuration, and supports matches an incoming call by function name alone. init
 * records routing information for the transaction with the function name and no partner numbers.
 * It then adds an _env entry holding the transaction id as trackId, and otherwise returns the
 * pipeline unchanged.
 */
package com.wm.adapter.sap.lino;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.metadata.IAdapterTemplateRFC;
import com.wm.adapter.sap.metadata.ResourceDomainRFCRequest;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.xtn.SAPTransactionManager;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import javax.resource.ResourceException;

/**
 *  Asynchronous RFC Listener notification handler.
 */
public class AsyncRFCHandler
    extends BasicAsyncListenerNotification
    implements IAdapterTemplateRFC, Constants
{
    /**
     * Default name and group patterns, returned by the getters until a setter replaces them.
     */
    private String          _functionPattern = "RFC*";
    private String          _groupPattern = "*";

    private String          _functionName;
    private String          _groupName;
    private String          _functionDescription;

    private String[]        _requestNames;
    private String[]        _requestTypes;
    private boolean[]       _requestUsages;
    private String[]        _requestSignature;

    public void setFunctionPattern(String value)
                                                { _functionPattern        = value;      }
    public void setGroupPattern(String value)
                                                { _groupPattern           = value;      }
    public void setGroupName(String value)
                                                { _groupName              = value;      }
    public void setFunctionName(String value)
                                                { _functionName           = value;      }
    public void setFunctionDescription(String value)
                                                { _functionDescription    = value;      }

    public void setRequestNames(String[] value) { _requestNames     = value;            }
    public void setRequestTypes(String[] value) { _requestTypes     = value;            }
    public void setRequestUsages(boolean[] value)
                                                { _requestUsages    = value;            }
    public void setRequestSignature(String[] value)
                                                { _requestSignature = value;            }

    /**
     * getters for the template properties
     */
    public String getFunctionPattern()          { return _functionPattern;              }   
    public String getGroupPattern()             { return _groupPattern;                 }   
    public String getFunctionName()             { return _functionName;                 }   

    /**
     *  constructor: create delegate for ResourceDomainHandler
     */
    public AsyncRFCHandler()
    {
        super();
        // The RFC request template answers the resource-domain and signature calls that the base
        // class delegates.
        template = new ResourceDomainRFCRequest();
    }

    /** 
     *  Template methods.
     */
    public boolean supports(Object data) throws ResourceException
    {
        // Only _functionName is compared. The pattern, group and signature fields play no part in
        // matching.
        return SyncRFCHandler.checkRFCMatch( (IData)data, _functionName );
    }  

    /**
     *  Initializes the pipeline for use by Event Registry
     *  @param tid transaction id
     *  @param pipeline to process
     *  @return modified pipeline
     *  @exception java.lang.Exception from anywhere
     */
    protected IData init(String tid, IData pipeline) throws Exception
    {
        // An RFC has no sender or recipient partner, so both are null and the function name stands
        // in as the routing key.
        SAPTransactionManager.setRoutingInfo(tid, null, null, _functionName);
        Log.logXtn(6, 115, tid, _functionName);
    
        IDataPipelineCursor idc = new IDataPipelineCursor( pipeline.getCursor() );
        // trackId lets later processing tie the published document back to this transaction id.
        idc.put( "_env", IDataFactory.create( new Object[][] {{"trackId", tid}} ) );
        idc.destroy();

        return pipeline;
    }
}
