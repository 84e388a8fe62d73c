/*
 * Matches incoming notifications against a key built from the configured IDoc type, CIM type,
 * release and version flag, and sets up a transaction context for each matched IDoc. The setters
 * fill the configuration. _getNotifKey builds the key on its first call and caches it, and
 * supports compares each notification's data with that cached key. init records the IDoc type as
 * routing info and logs an IDoc id. The broker settings are stored by their setters and grouped in
 * the template descriptor, and process does nothing with the pipeline.
 */
package com.wm.adapter.sap.lino;

import com.wm.adapter.sap.idoc.IDataDocument;
import com.wm.adapter.sap.metadata.IAdapterTemplateALE;
import com.wm.adapter.sap.metadata.ResourceDomainALE;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adapter.sap.xtn.SAPTransactionManager;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.WmTemplateDescriptor;
import com.wm.data.IData;

import java.util.Locale;

import javax.resource.ResourceException;

/**
 * The listener implementation for an idoc broker.<br>
 * The notification key is built from the idoc type, cim type, release and idoc version.
 */
public class AsyncIDocBrokerDirect extends BasicAsyncListenerNotification implements IAdapterTemplateALE {
    /**
     * Cached notification key; it stays null until _getNotifKey first runs and is never reset
     * afterwards.
     */
    private   String   _notifKey;

    /**
     * Default type, used when setIdocType is never called; it must stay non-null because the key
     * builder calls toUpperCase on it.
     */
    private   String   _idocType = "SYIDOC01";
    private   String   _cimType;
    private   String   _idocRelease;
    /**
     * Chooses the last character of the notification key: true appends "2", false appends "3".
     */
    private   boolean  _idocVersion2;
    private   String[] _requestNames;
    private   String[] _requestTypes;
    private   String[] _requestSignature;
    private   boolean[] _requestUsages;

    // broker settings
    private   String _brokerHost;
    private   String _brokerName;
    private   String _clientGroup;
    private   String _eventName;

    public void setIdocType(String value)           { _idocType = value;           }
    public void setCimType(String value)            { _cimType = value;            }
    public void setIdocRelease(String value)        { _idocRelease = value;        }
    public void setIdocVersion2(boolean value)      { _idocVersion2 = value;       }
    public void setRequestNames(String[] value)     { _requestNames = value;       }
    public void setRequestTypes(String[] value)     { _requestTypes = value;       }
    public void setRequestUsages(boolean[] value)   { _requestUsages = value;      }
    public void setRequestSignature(String[] value) { _requestSignature = value;   }
    /**
     * SAPAdapterUtil.onOff turns the text value into the inherited monitorIDocs field.
     */
    public void setMonitorIDocs(String value)       { monitorIDocs = SAPAdapterUtil.onOff( value ); }

    /**
     * The four broker setters fill the fields that fillWmTemplateDescriptor lists in its "Broker
     * Settings" group.
     */
    public void setBrokerHost(String value)            { _brokerHost = value;         }
    public void setBrokerName(String value)            { _brokerName = value;         }
    public void setClientGroup(String value)           { _clientGroup = value;        }
    public void setEventName(String value)             { _eventName = value;          }

    public String     getIdocType()                    { return _idocType;            }
    public String     getCimType()                     { return _cimType;             }
    public String     getIdocRelease()                 { return _idocRelease;         }
    public boolean    isIdocVersion2()                 { return _idocVersion2;        }

    public AsyncIDocBrokerDirect() {
        super();
        // Gives the inherited template field an ALE resource domain.
        template  = new ResourceDomainALE();
    }

    /********************************************************************************
     ****************************** Supports section ********************************
     ********************************************************************************/
    public String _getNotifKey() {
        // The key is built only once, so IDoc type, CIM type, release and version must be set
        // before the first call; setters called afterwards do not change the cached key.
        if ( _notifKey == null ) {
            StringBuffer sb = new StringBuffer( 50 );
            // Example: type "SYIDOC01", CIM type "ext", release "46c" and version 3 give
            // "SYIDOC01EXT46C3"; a null CIM type or release adds nothing.
            sb.append( _idocType.toUpperCase() ).append( _cimType == null ? "" : _cimType.toUpperCase() ).
               append( _idocRelease == null ? "" : _idocRelease.toUpperCase() ).append( _idocVersion2 ? "2" : "3" );
            _notifKey = sb.toString();
        }

        return _notifKey;
    }

    /**
     * A match needs data equal to the key, which is case-sensitive, so only an already upper-cased
     * key string matches; a null data argument throws a NullPointerException.
     */
    public boolean supports( Object data ) throws ResourceException {
        String key = _getNotifKey();
        // return true, if data equals the notification key
        return data.equals( key );
    }

    public void fillWmTemplateDescriptor(WmTemplateDescriptor descriptor, Locale locale) throws AdapterException {
        super.fillWmTemplateDescriptor(descriptor, locale);
        // Adds the broker properties as a separate group after the superclass has filled the
        // descriptor.
        descriptor.createGroup("Broker Settings", new String[] { "brokerHost", "brokerName", "clientGroup", "eventName" });
    }

    /**
     * Initialize a transaction context for an incoming idoc. The new transaction gets
     * the idoctype as routing info.
     */
    protected IData init(String tid, IData pipeline) throws Exception {
        // create a new transaction context
        SAPTransactionManager.setRoutingInfo( tid, null, null, _idocType );
        // The log entry uses an id built from type, CIM type and release, while the routing info
        // above uses the IDoc type alone.
        Log.logXtn( 5, 115, tid, IDataDocument.createIDocId( _idocType, _cimType, _idocRelease ) );

        // The pipeline is returned unchanged; unlike the business object handlers, no _env entry
        // is added here.
        return pipeline;
    }

    /********************************************************************************
     ***************************** Processing section *******************************
     ********************************************************************************/
    /**
     * Incoming IDocs are not processed by this listener.
     */
    protected void process(String tid, IData pipeline) throws Exception {
    }
}
