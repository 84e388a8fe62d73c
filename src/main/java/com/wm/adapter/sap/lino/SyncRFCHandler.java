package com.wm.adapter.sap.lino;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.metadata.IAdapterTemplateRFC;
import com.wm.adapter.sap.metadata.ResourceDomainRFCRequestReply;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adapter.sap.xtn.SAPTransactionManager;
import com.wm.data.IData;

import javax.resource.ResourceException;

/**
 * This class implements IAdapterTemplateRFC and serves as a concrete lightweight listener node (lino) synchronous RFC
 * notification handler. It matches incoming calls against the configured function name.
 *
 */
public class SyncRFCHandler extends BasicSyncListenerNotification implements IAdapterTemplateRFC, Constants {
    /* --------------------------------------------------------------------------------------------*/
    /**
     * supports method - match property
     */
    private String _functionPattern = "RFC*";

    /**
     * supports method - match property
     */
    private String _groupPattern = "*";

    /**
     * supports method - match property
     */
    private String _functionName;

    /**
     * supports method - match property for semantic value.
     */
    private String _groupName;

    /**
     * developer documentation
     */
    private String _functionDescription;

    /**
     * Stored for the configuration only; none of these arrays is read in this class.
     */
    private String[] _requestNames;
    private String[] _requestTypes;
    private String[] _replyNames;
    private String[] _replyTypes;
    private String[] _requestSignature; //NYI
    private String[] _replySignature; //NYI

    /**
     * Controls field pruning
     */
    private boolean[] _requestUsages; //reserved; currently not in device use

    /**
     * Controls field pruning
     */
    private boolean[] _replyUsages; //reserved; currently not in device use

    /* --------------------------------------------------------------------------------------------*/

    /**
     * @param value the new value for _functionPattern
     */
    public void setFunctionPattern(String value) {
        this._functionPattern = value;
    }

    /**
     * @param value the new value for _groupPattern
     */
    public void setGroupPattern(String value) {
        this._groupPattern = value;
    }

    /**
     * @param value the new value for _groupName
     */
    public void setGroupName(String value) {
        this._groupName = value;
    }

    /**
     * @param value the new value for _functionName
     */
    public void setFunctionName(String value) {
        this._functionName = value;
    }

    /**
     * @param value the new value for _functionDescription
     */
    public void setFunctionDescription(String value) {
        this._functionDescription = value;
    }

    /**
     * @param value the new value for _requestNames
     */
    public void setRequestNames(String[] value) {
        this._requestNames = value;
    }

    /**
     * @param value the new value for _requestTypes
     */
    public void setRequestTypes(String[] value) {
        this._requestTypes = value;
    }

    /**
     * @param value the new value for _requestUsages
     */
    public void setRequestUsages(boolean[] value) {
        this._requestUsages = value;
    }

    /**
     * @param value the new value for _requestSignature
     */
    public void setRequestSignature(String[] value) {
        this._requestSignature = value;
    }

    /**
     * @param value the new value for _replyNames
     */
    public void setReplyNames(String[] value) {
        this._replyNames = value;
    }

    /**
     * @param value the new value for _replyTypes
     */
    public void setReplyTypes(String[] value) {
        this._replyTypes = value;
    }

    /**
     * @param value the new value for _replyUsages
     */
    public void setReplyUsages(boolean[] value) {
        this._replyUsages = value;
    }

    /**
     * @param value the new value for _replySignature
     */
    public void setReplySignature(String[] value) {
        this._replySignature = value;
    }

    /**
     * @param value the new value for Confirm event parameter
     */
    public void setForwardConfirmEvent(String value) {
        this.forwardConfirmEvent = SAPAdapterUtil.onOff(value);
    }

    /**
     * @return String
     */
    public String getFunctionPattern() {
        return _functionPattern;
    }

    /**
     * @return String
     */
    public String getGroupPattern() {
        return _groupPattern;
    }

    /**
     * @return String
     */
    @Override
    public String getFunctionName() {
        return _functionName;
    }

    /*
     * ctor
     */
    public SyncRFCHandler() {
        super();

        /*
         * Set the parameter signature here: additional request values ($rfcname, $tid, $action) with their types and
         * flags.
         */
        final ResourceDomainRFCRequestReply template = new ResourceDomainRFCRequestReply() {
            @Override
            public String[][] getRequestSignaturePlus() {
                // Unlike the IDoc handler, only $rfcname is flagged true here; $tid and $action
                // are flagged false.
                String[][] values = {
                        {
                                "$rfcname",
                                "$tid",
                                "$action"
                        },
                        {
                                "java.lang.String",
                                "java.lang.String",
                                "java.lang.String"
                        },
                        {
                                "true",
                                "false",
                                "false"
                        }
                };
                return values;
            }
        };
        this.template = template;
    }

    /**
     * {@inheritDoc}
     */
    public boolean supports(Object data) throws ResourceException {
        // Matching uses only the exact function name; the function and group patterns play no
        // part.
        return checkRFCMatch((IData) data, this._functionName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void init(String tid, IDataPipelineCursor idc) throws Exception {
        super.init(tid, idc);

        // RFC calls carry no sender or receiver, so only the function name is routed.
        SAPTransactionManager.setRoutingInfo(tid, null, null, _functionName);

        Log.logXtn(6, 115, tid, _functionName);
    }

    /**
     * Utility to determine if the pipeline matches the provided RFC function name. It is re-used by multiple
     * objects.
     *
     * @param pipeline pipeline holding the called function name
     * @param functionName function name to match
     * @return true - match; false - no match
     */
    final static boolean checkRFCMatch(IData pipeline, String functionName) {
        boolean conformantFunction = false;

        IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

        String rfcName = idc.getString("$rfcname");
        idc.destroy();
        if (rfcName == null) {
            conformantFunction = false;
        } else {
            // The match ignores case, and a null configured function name never matches.
            conformantFunction = rfcName.equalsIgnoreCase(functionName);
        }
        return conformantFunction;
    }
} //end class
