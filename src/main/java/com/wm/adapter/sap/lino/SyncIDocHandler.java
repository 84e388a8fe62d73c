package com.wm.adapter.sap.lino;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.idoc.IDataDocument;
import com.wm.adapter.sap.idoc.IDocConverter;
import com.wm.adapter.sap.metadata.IAdapterTemplateALE;
import com.wm.adapter.sap.metadata.ResourceDomainALE;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adapter.sap.util.SAPConfig;
import com.wm.adapter.sap.xtn.SAPTransactionManager;
import com.wm.data.IData;

import java.util.HashSet;
import java.util.Iterator;

import javax.resource.ResourceException;

/**
 * This class implements IAdapterTemplateALE and serves as a concrete lightweight listener node (lino) synchronous
 * IDoc notification handler. It matches incoming IDoc lists against the configured IDoc type, CIM extension and SAP
 * release and converts them into a document for the notification service.
 *
 */
public class SyncIDocHandler extends BasicSyncListenerNotification implements IAdapterTemplateALE, Constants {
    /* --------------------------------------------------------------------------------------------*/
    /**
     * supports method - match property
     */
    private String _idocType = "SYIDOC01";

    /**
     * supports method - match property
     */
    private String _cimType;

    /**
     * supports method - match property
     */
    private String _idocRelease;

    /**
     * supports method - match property
     */
    private boolean _idocVersion2;
    // runtime meta-data for target web service
    private String[] _requestNames;
    private String[] _requestTypes;
    private String[] _requestSignature; //NYI

    /**
     * Controls field pruning
     */
    private boolean[] _requestUsages;

    /* --------------------------------------------------------------------------------------------*/
    // global static variables
    /**
     * Controls filtering
     */
    private static boolean _filteringAllowed = false;

    static {
        try {
            // The first argument is passed as the default, so an unset property reads as "false"
            // and filtering stays off.
            String filteringAllowedFlag = SAPConfig.getProperty("false", "watt.sap.notification.filterIDocFields");
            if (filteringAllowedFlag != null
                    && (filteringAllowedFlag.trim().equalsIgnoreCase("yes") || filteringAllowedFlag.trim()
                    .equalsIgnoreCase("true"))) {
                // Only "yes" or "true", ignoring case and surrounding spaces, turn filtering on;
                // any other value or any exception while reading leaves it off for every handler.
                _filteringAllowed = true;
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Controls filtering
     */
    private boolean _filteringRequired = false;
    
    /**
     * Used to determine when to refresh segment set on IDoc document -- try to only create set when namespace changes
     */
    private boolean _refreshSegmentSet = false;
    
    
    /**
     * Set controlling filtering based on removal (or persistence) of fields
     */
    private HashSet _unselectedFields = null;

    /* --------------------------------------------------------------------------------------------*/

    /**
     * @param value the new value for _idocType
     */
    public void setIdocType(String value) {
        this._idocType = value;
    }

    /**
     * @param value the new value for _cimType
     */
    public void setCimType(String value) {
        this._cimType = value;
    }

    /**
     * @param value the new value for _idocRelease
     */
    public void setIdocRelease(String value) {
        this._idocRelease = value;
    }

    /**
     * @param value the new value for _idocVersion2
     */
    public void setIdocVersion2(boolean value) {
        this._idocVersion2 = value;
    }

    /**
     * @param value the new value for _requestTypes
     */
    public void setRequestTypes(String[] value) {
        this._requestTypes = value;
    }

    /**
     * @param value the new value for _requestSignature
     */
    public void setRequestSignature(String[] value) {
        this._requestSignature = value;
    }

    /**
     * @param value the new value for monitorIDocs
     */
    public void setMonitorIDocs(String value) {
        this.monitorIDocs = SAPAdapterUtil.onOff(value);
    }

    /**
     * @param value the new value for forwardConfirmEvent
     */
    public void setForwardConfirmEvent(String value) {
        this.forwardConfirmEvent = SAPAdapterUtil.onOff(value);
    }

    /**
     * @return specified idoc name
     */
    @Override
    public String getIdocType() {
        return this._idocType;
    }

    /**
     * @return specified CIM type
     */
    @Override
    public String getCimType() {
        return this._cimType;
    }

    /**
     * @return specified SAP release number
     */
    @Override
    public String getIdocRelease() {
        return this._idocRelease;
    }

    /**
     * @return boolean
     */
    @Override
    public boolean isIdocVersion2() {
        return this._idocVersion2;
    }

    /**
     * @param value the new value for _requestUsages
     */
    public void setRequestUsages(boolean[] value) {
        // Reset first so that a new usage array with every entry true clears filtering left over
        // from an earlier call.
        this._filteringRequired = false;
        this._requestUsages = value;
        
        // A single false entry is enough to require filtering, so the scan stops at the first one;
        // a null array throws here.
        for (int i = 0; i < this._requestUsages.length; i++) {
            if (!this._requestUsages[i]) {
                this._filteringRequired = true;
                break;
            }
        }
    }

    /**
     * @param value the new value for _requestNames
     */
    public void setRequestNames(String[] value) {
        this._requestNames = value;
        // Always set, even when no filter is built, so the next init reloads the segment set for
        // the new names.
        this._refreshSegmentSet = true;
        
        // The filter set is only built when filtering is allowed, required and both arrays are
        // present, so setRequestUsages must run before setRequestNames or no filter is built.
        if (!_filteringAllowed || !_filteringRequired || value == null || this._requestUsages == null) {
            return;
        } else {
            this._unselectedFields = new HashSet(value.length);

            HashSet segmentsWithSelectedFields = new HashSet(value.length);
            
            final String delimiter = "IDOC[]";
            String fieldName;
            String segmentName;
            // The prefix offset is taken from the first name only and applied to every name that
            // contains the delimiter, so all names are assumed to share the same prefix.
            int startIndex = this._requestNames[0].indexOf(delimiter);
            
            // indexOf returns -1 when the delimiter is absent, and -1 plus 6 gives 5, so this
            // result is never below zero and the check below never fires.
            startIndex += delimiter.length();
            
            if (startIndex < 0) {
                startIndex = 0;
            }
            
            for (int i = 0; i < _requestNames.length; i++) {
                fieldName = this._requestNames[i];
                
                // Names without the delimiter are kept whole; only names carrying "IDOC[]" lose
                // the prefix.
                if (fieldName.contains(delimiter)) {
                    fieldName = fieldName.substring(startIndex, fieldName.length());
                }
                
                // Example: "E1SEG[].FIELD" becomes "E1SEG/FIELD", and each "/" then marks an
                // enclosing segment.
                fieldName = fieldName.replace('.', '/');
                fieldName = fieldName.replace("[]", "");
                
                // Unselected fields mark their enclosing segments too; selected fields keep theirs
                if (!this._requestUsages[i]) {
                    this._unselectedFields.add(fieldName);
                    
                    // The search starts at index 1, so a leading "/" is not treated as a segment
                    // boundary; "A/B/C" adds "A" and "A/B".
                    for (int j = fieldName.indexOf("/", 1); j > 0; j = fieldName.indexOf("/", j + 1)) {
                        segmentName = fieldName.substring(0, j);
                        this._unselectedFields.add(segmentName);
                    }
                } else {
                    for (int j = fieldName.indexOf("/", 1); j > 0; j = fieldName.indexOf("/", j + 1)) {
                        segmentName = fieldName.substring(0, j);
                        segmentsWithSelectedFields.add(segmentName);
                    }
                }
            }

            // A segment holding any selected field must survive, so it is removed from the pruning
            // set even if other fields in it were unselected.
            for (Iterator it = segmentsWithSelectedFields.iterator(); it.hasNext();) {
                this._unselectedFields.remove(it.next());
            }
        }
    }

    public SyncIDocHandler() {
        super();

        /*
         * Set the parameter signature here: additional request values ($tid, $action) with their types and flags.
         */
        final ResourceDomainALE template = new ResourceDomainALE() {
            @Override
            public String[][] getRequestSignaturePlus() {
                String[][] values = {
                        {
                                "$tid",
                                "$action"
                        },
                        {
                                "java.lang.String",
                                "java.lang.String"
                        },
                        {
                                "true",
                                "true"
                        }
                };
                return values;
            }
        };
        this.template = template;
    }

    /**
     * determines if this object supports (handles, processes or is interested in) the given request
     *
     * @param data request data to check against
     * @return <b>true</b>: idoc details match this object, <b>false</b>: match failed
     * @throws ResourceException <b>data</b> is invalid or no property could be obtained from object
     */
    public boolean supports(Object data) throws ResourceException {
        // A non-IData argument causes a ClassCastException here instead of a false result.
        return checkIDocMatch((IData) data, this._idocType, this._cimType, this._idocRelease);
    }

    /**
     * Utility to determine if the pipeline matches any of the provided IDoc parameter values. Since this
     * algorithm is somewhat involved it is re-used by multiple objects.
     *
     * @param pipeline pipeline holding the IDoc list
     * @param idocType idoc name
     * @param cimType CIM extension
     * @param idocRelease SAP Release number of IDoc structure
     * @return true - all match; false - not all match
     * @throws ResourceException
     */
    final static boolean checkIDocMatch(IData pipeline, String idocType, String cimType, String idocRelease) throws ResourceException {
        boolean conformantIDoc = false;
        IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

        IDocDocumentList idocList = (IDocDocumentList) idc.get("iDocList");
        // The cursor is released before the list is inspected, so the list reference is all that
        // remains in use.
        idc.destroy();

        if (idocList == null) { return false; }

        int numIDocs = idocList.getNumDocuments();
        // An empty list never matches, so the result stays false.
        if (numIDocs > 0) {
            // Only the first IDoc is checked and stands for the whole list.
            IDocDocument idoc = idocList.first();

            String idocCimType = idoc.getIDocTypeExtension();

            // At this point we have up to three criteria to match: IDoc, IDoc CIM extension, SAP Release;
            // check them all....
            if (idocType == null || idocType.length() == 0 || idocType.equalsIgnoreCase(idoc.getIDocType())) {
                // Pass - the subscription did not specify an IDoc type or
                // the idoc in the list is of the type in the subscription.
            } else {
                return false; // no match
            }

            if (cimType == null || cimType.length() == 0 || cimType.equalsIgnoreCase(idocCimType)) {
                // Pass - the subscription did not specify a CIM type or
                // the idoc in the list is of the type in the subscription.
            } else {
                return false; // no match
            }

            // Checked in both directions: an IDoc that carries a CIM extension is rejected when
            // the subscription names none, while an IDoc without one passes any subscription.
            if (idocCimType == null || idocCimType.length() == 0 || idocCimType.equalsIgnoreCase(cimType)) {
                // Pass - the idoc has no CIM type or
                // it matches the CIM type in the subscription.
            } else {
                return false; // no match
            }

            if (idocRelease == null || idocRelease.length() == 0 || idocRelease.equalsIgnoreCase(idoc.getIDocSAPRelease())) {
                // Pass - the subscription did not specify a release or
                // the idoc in the list is of the type in the subscription.
            } else {
                return false; // no match
            }

            conformantIDoc = true;
        }

        return conformantIDoc;
    }

    /**
     * Method used to perform any necessary setup for notification processing. Sets the routing information for the
     * transaction and converts the IDoc list of the pipeline into a document.
     *
     * @param tid name of the transaction
     * @param idc cursor for the current pipeline from entry node
     * @throws Exception if the IDoc list is missing or the conversion fails
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void init(String tid, IDataPipelineCursor idc) throws Exception {
        // parent sets default values
        super.init(tid, idc);

        // Logged before the list is checked, so the transaction id is recorded even when init then
        // fails.
        Log.logXtn(5, 115, tid, IDataDocument.createIDocId(_idocType, _cimType, _idocRelease));

        //Perform IDoc technology specific setup
        IDocDocumentList idocList = (IDocDocumentList) idc.get("iDocList");

        //remove from pipeline so references do not unnecessarily get copied
        idc.remove("iDocList");

        // Return an error if the IDoc list was not provided as an entry node parameter
        if (idocList == null) { throw com.wm.adapter.sap.util.Error.createAdapterException(108, WmSAPExceptionBundle.IDOCS_MISSING_IDOC_TABLES,
                "iDocList"); }
        // Log if the IDoc list count is 0
        if (idocList.getNumDocuments() < 1) {
            // An empty list still gets routing info under the configured IDoc type, with no
            // partner numbers, and processing carries on.
            SAPTransactionManager.setRoutingInfo(tid, null, null, _idocType);
            Log.log(12, 108);
        } else {
            IDocDocument idoc = idocList.first();
            SAPTransactionManager.setRoutingInfo(tid, idoc.getSenderPartnerNumber(), idoc.getRecipientPartnerNumber(), _idocType);
        }

        // Set up the converter for the document type the request record conforms to
        String conformsTo = _reqRecNodeName.getFullName();

        IDocConverter converter = new IDocConverter();

        if (conformsTo != null && conformsTo.length() > 0) {
            // The segment set is reloaded only once after new request names were set; later calls
            // reuse it.
            converter.setDocument(conformsTo, this._refreshSegmentSet);
            this._refreshSegmentSet = false;
        }

        // Without both flags the converter keeps every field, even if an unselected-field set
        // exists.
        if (_filteringAllowed && _filteringRequired) converter.setSegmentFieldFilter(_unselectedFields);

        // place the converted document in the pipeline
        idc.copyFrom(converter.toDocument(idocList));
    }
}
