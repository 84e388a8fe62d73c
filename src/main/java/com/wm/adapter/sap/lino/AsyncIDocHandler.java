/*
 * Turns an asynchronous IDoc listener notification into a pipeline document. init takes the
 * IDocDocumentList from the incoming pipeline, records routing information for the transaction,
 * and converts the list with IDocConverter. The segment layout comes from the publishable document
 * when one is named, and it is reloaded only after setRequestNames has run again. When field
 * filtering is enabled in configuration and some request field is marked unused, setRequestNames
 * builds a set of unused field and segment paths for the converter to skip. setRequestUsages must
 * be called before setRequestNames, or that set is not built.
 */
package com.wm.adapter.sap.lino;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.idoc.IDataDocument;
import com.wm.adapter.sap.idoc.IDocConverter;
import com.wm.adapter.sap.metadata.IAdapterTemplateALE;
import com.wm.adapter.sap.metadata.ResourceDomainALE;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.Error;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adapter.sap.util.SAPConfig;
import com.wm.adapter.sap.xtn.SAPTransactionManager;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.util.HashSet;
import java.util.Iterator;

import javax.resource.ResourceException;

/**
 *  Asynchronous IDoc Listener notification handler.
 */
public class AsyncIDocHandler
    extends BasicAsyncListenerNotification
    implements IAdapterTemplateALE, Constants
{
    private String          _idocType = "SYIDOC01";
    private String          _cimType;
    private String          _idocRelease;
    private boolean         _idocVersion2;
    private String[]        _requestNames;
    private String[]        _requestTypes;
    private String[]        _requestSignature;
    private boolean[]       _requestUsages;

    private boolean         _filteringRequired = false;
    private boolean         _refreshSegmentSet = false;
    private HashSet         _unselectedFields = null;

    /**
     * Static, so one configuration value applies to every handler instance in the JVM.
     */
    private static boolean  _filteringAllowed  = false;

    static
    {
        // Only "yes" or "true", trimmed and in any case, enables filtering. Any other value, or
        // any exception while reading the property, leaves filtering off.
        try
        {
            // look for filtering option in a config property; defaults to false
            String val = SAPConfig.getProperty("false", "watt.sap.notification.filterIDocFields");
            if (val != null && (val.trim().equalsIgnoreCase("yes") || val.trim().equalsIgnoreCase("true")) )
                _filteringAllowed = true;
        }
        catch (Exception e) {}
    }

    /**
     *  stubs for IAdapterTemplateALE
     */
    public void setIdocType(String value)       { _idocType    = value;                 }
    public void setCimType(String value)        { _cimType     = value;                 }
    public void setIdocRelease(String value)    { _idocRelease = value;                 }
    public void setIdocVersion2(boolean value)  { _idocVersion2 = value;                }
    
    public void setRequestTypes(String[] value)
                                                { _requestTypes     = value;            }
    public void setRequestSignature(String[] value)
                                                { _requestSignature = value;            }

    /**
     *  controls whether SYSTAT01 information is stored for received IDocs.
     */
    public void setMonitorIDocs(String value)   { monitorIDocs = SAPAdapterUtil.onOff (value); }

    /**
     * getters for the template properties
     */
    public String getIdocType()                 { return _idocType;                     }   
    public String getCimType()                  { return _cimType;                      }   
    public String getIdocRelease()              { return _idocRelease;                  }   
    public boolean isIdocVersion2()             { return _idocVersion2;                 }   

    /**
     * Filtering is needed only when at least one usage flag is false. For example, {true, false,
     * true} sets the flag, while an empty or all-true array leaves it false.
     */
    public void setRequestUsages(boolean[] value)
    {
        _filteringRequired = false;
        _requestUsages = value;
        // avoid filtering when all fields are used
        for (int i=0; i < _requestUsages.length; i++)
        {
            if (! _requestUsages[i])
            {
                _filteringRequired = true;
                break;
            }
        }
    }

    /**
     * The filter set is built only from the usage flags already stored, so setRequestUsages has to
     * come first. _requestUsages[i] must line up with value[i].
     */
    public void setRequestNames(String[] value)
    {
        _requestNames = value;
        // Set on every call, even when no filter is built, so the next init reloads the segment
        // set for the new names.
        _refreshSegmentSet = true;
        if (_filteringAllowed && _filteringRequired)
        {
            if (value == null || _requestUsages == null)
                return;
            _unselectedFields = new HashSet(value.length);
            HashSet segmentsWithSelectedFields = new HashSet(value.length);
            String delimiter = "IDOC[]";
            // The cut position is taken from the first name only and then applied to every name
            // that contains the delimiter, so all such names must share the same prefix length.
            int startIndex = _requestNames[0].indexOf(delimiter);
            startIndex += delimiter.length();
            if (startIndex < 0)
            {
                startIndex = 0;
            }
            for (int i = 0; i < _requestNames.length; i++)
            {
                String fieldName = _requestNames[i];
                if (fieldName.contains(delimiter))
                {
                    // cut off leading IDOC[]/ 
                    fieldName = fieldName.substring(startIndex, fieldName.length());
                }
                // For a name such as "IDOC[]/SEG[].F1", the cut at index 6 leaves "/SEG[].F1", and
                // these two replacements turn it into "/SEG/F1".
                fieldName = fieldName.replace('.', '/');
                fieldName = fieldName.replace("[]", "");
                if (_requestUsages[i] == false)
                {
                    _unselectedFields.add(fieldName);
                    
                    // Each parent path of an unused field is also marked unused. For "/SEG/F1",
                    // the search starts at index 1, finds the slash at 4 and adds "/SEG", then
                    // stops. The leading slash at index 0 never produces an empty prefix.
                    int j = fieldName.indexOf("/", 1);
                    for(; j > 0; j = fieldName.indexOf("/", j+1))
                    {
                        String segmentName = fieldName.substring(0, j);
                        _unselectedFields.add(segmentName);
                    }
                }
                else
                {
                    // Parent paths of used fields are collected so those segments can be taken out
                    // of the unused set below.
                    int j = fieldName.indexOf("/", 1);
                    for(; j > 0; j = fieldName.indexOf("/", j+1))
                    {
                        String segmentName = fieldName.substring(0, j);
                        segmentsWithSelectedFields.add(segmentName);
                    }
                }
            }
            // A segment stays filtered only if none of its fields is used. A segment holding both
            // a used and an unused field is kept, and only its unused fields are dropped.
            Iterator it = segmentsWithSelectedFields.iterator();
            while (it.hasNext())
            {
                _unselectedFields.remove((String) it.next());
            }
        }
    }

    /**
     *  constructor: create delegate for ResourceDomainHandler
     */
    public AsyncIDocHandler()
    {
        super();
        template = new ResourceDomainALE();
    }

    /**
     *  Template support method.
     */
    public boolean supports(Object data) throws ResourceException
    {
        // Matches on IDoc type, CIM type and release, all delegated to SyncIDocHandler.
        return SyncIDocHandler.checkIDocMatch( (IData)data, _idocType, _cimType, _idocRelease );
    }  

    // initialize case: received listener notification
    protected IData init(String tid, IData pipeline) throws Exception
    {
        Log.logXtn(5, 115, tid, IDataDocument.createIDocId(_idocType, _cimType, _idocRelease));

        // the pipeline contains an IDocDocumentList
        IDataPipelineCursor idc = new IDataPipelineCursor( pipeline.getCursor());
        IDocDocumentList idocList = (IDocDocumentList)idc.get( "iDocList" );
        
        // The cursor is released before any exception below, so it is not left open.
        idc.destroy();
            
        if ( idocList == null ) 
        {
            throw Error.createAdapterException( 108,
                                                WmSAPExceptionBundle.IDOCS_MISSING_IDOC_TABLES,
                                                "iDocList");       
        }

        // For an empty list, routing is recorded without sender or recipient, and the event is
        // only logged; conversion still runs on the empty list.
        if (idocList.getNumDocuments() < 1)
        {
            SAPTransactionManager.setRoutingInfo(tid, null, null, _idocType);
            Log.log(12, 108);
        }
        else
        {
            // Routing uses only the first IDoc's partner numbers, even when the list holds several
            // IDocs.
            IDocDocument idoc = idocList.first();
            SAPTransactionManager.setRoutingInfo(tid, idoc.getSenderPartnerNumber(),
                                                 idoc.getRecipientPartnerNumber(), _idocType);
        }
        // Convert the IDocDocumentList directly to IData; the segment structure
        // is taken from the publishable document when one is set.
        
        String conformsTo = _pubRecNodeName.getFullName();
        IDocConverter converter = new IDocConverter();
        
        if (conformsTo != null && conformsTo.length() > 0)
        {
            // Passing the refresh flag and then clearing it means the document's segment set is
            // reloaded once per setRequestNames call, not on every notification.
            converter.setDocument(conformsTo, _refreshSegmentSet);
            _refreshSegmentSet = false;
        }
        // Both conditions are checked again here, so a filter set left over from an earlier
        // configuration is not applied when filtering is off.
        if (_filteringAllowed && _filteringRequired)
        converter.setSegmentFieldFilter(_unselectedFields);
        // The returned pipeline is the converter's document and not the incoming one, so trackId
        // is added to this new pipeline.
        pipeline = converter.toDocument( idocList );
        
        idc = new IDataPipelineCursor( pipeline.getCursor());
        idc.put( "_env", IDataFactory.create( new Object[][] {{"trackId", tid}} ) );
        idc.destroy();

        return pipeline;
    }
}
