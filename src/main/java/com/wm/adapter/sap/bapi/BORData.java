package com.wm.adapter.sap.bapi;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoTable;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class extends the IBORepository class and performs the expensive task of 
 * reading and processing metadata.
 */
public class BORData extends IBORepository
{
    // ALE interface cache, keyed by "msgtype.idoctype" and by "object.bapi"
    private Hashtable _aleByIDoc;
    /**
     * Both ALE maps hold ALEInterface values or, for a failed lookup, the SAPBasicException it
     * raised. A value may be either type, so readers must check before casting.
     */
    private Hashtable _aleByBapi;

    // mappings between RFC function names and BAPI keys
    private Hashtable _bapiByFunction;
    /**
     * These two are inverse maps, RFC name to BapiKey and BapiKey to RFC name. They are filled
     * together row by row, so a later row with the same RFC or the same key overwrites the earlier
     * entry.
     */
    private Hashtable _functionByBapi;

    private static final long serialVersionUID = -7288824693653410949L;

    /**
     * The constructor for the Business Object Repository.
     * 
     * @param systemId
     */
    public BORData(String systemId) throws SAPBasicException {
        super(systemId);
    }

    /**
     * Extract meta information about Business objects.
     */
    @Override
    protected JCoParameterList extractMetadata() throws SAPBasicException {
        // The hashtables are created here rather than in the constructor, so they are replaced
        // each time metadata is extracted. Before the first extraction they are null.
        JCoParameterList table = super.extractMetadata();
        
        // initialize all meta data hashes
        _aleByIDoc = new Hashtable(11);
        _aleByBapi = new Hashtable(11);
        _bapiByFunction = new Hashtable(89);
        _functionByBapi = new Hashtable(89);
        
        // If the newer query fails with a SAPBasicException, the list is rebuilt through the older
        // query. An exception from that fallback reaches the caller.
        try {
            buildBapiList();
        } catch (SAPBasicException bapiExc) {
            Log.log(1,102,bapiExc.getMessage());
            Log.log(2,107);
            buildBapiListOldStyle();
        }
        return table;
    }
        
    /**
     * Clears the entire cache. 
     */
    @Override
    public void clearCache() {
        super.clearCache();
        // Each map is cleared under its own lock, one after the other. A reader may therefore see
        // one map cleared while another still holds entries.
        synchronized ( _aleByBapi ) {
            _aleByBapi.clear();
        }
        synchronized ( _aleByIDoc ) {
            _aleByIDoc.clear();
        }
        synchronized ( _bapiByFunction ) {
            _bapiByFunction.clear();
        }
        synchronized ( _functionByBapi ) {
            _functionByBapi.clear();
        }
    }

    /**
     * Return the number of ALE interfaces in the cache.
     * 
     * @return the number of ALE interfaces
     */
    @Override
    public int sizeOfALECache() {
        // the number of entries in the Bapi cache is equivalent
        //  to the number of ALE interfaces in the cache
        return _aleByBapi.size();
    }
    
    /**
     * Return a string array that lists all ALE interface keys by Message type
     * 
     * @return a string array that contains all ALE interface keys by Message Type
     */
    @Override
    public String[] listALECacheByMessagetype() {
        return extractKeyList(_aleByIDoc);
    }
    
    /**
     * Return a string array that lists all ALE interface keys by BAPI
     * 
     * @return a string array that contains all ALE interface keys by BAPI.
     */
    @Override
    public String[] listALECacheByBapi() {
        return extractKeyList(_aleByBapi);
    }
    
    /**
     * Remove the indicated ALE interface from the cache (if present). The ALE 
     * interface is looked up by its associated BAPI.
     * 
     * @param objname
     * @param bapiname
     */
    public void removeALEInterfaceByBapi(String objname, String bapiname) {
        removeALEInterfaceByBapi(objname + "." + bapiname);
    }

    /**
     * Remove the indicated ALE interface from the cache (if present). The ALE 
     * interface is looked up by its associated BAPI.  
     * 
     * @param bkey
     */
    @Override
    public void removeALEInterfaceByBapi(String bkey) {
        // The entry is removed from the BAPI map first. Its IDoc key is then rebuilt from the
        // removed interface, so both indexes lose the same entry. A cached exception has no IDoc
        // key, so it only leaves the BAPI map.
        Object o = null;
        synchronized ( _aleByBapi ) {
            o = _aleByBapi.remove(bkey);
        }
        
        if (o != null && o instanceof ALEInterface) {
            ALEInterface ale = (ALEInterface) o;
            synchronized(_aleByIDoc) {
                _aleByIDoc.remove(ale.getMessageType() + "." + ale.getIdocType());
            }
        }
    }

    /**
     * Remove the indicated ALE interface from the cache (if present). The ALE 
     * interface is looked up by any IDoc belonging to this ALE interface.  
     * 
     *  
     * @param msgtype
     * @param idoc
     */
    public void removeALEInterfaceByIdoc(String msgtype, String idoc) {
        removeALEInterfaceByIdoc(msgtype + "." + idoc);
    }

    /**
     * Remove the indicated ALE interface from the cache (if present). The ALE 
     * interface is looked up by any IDoc belonging to this ALE interface.  
     * 
     *  
     * @param ikey
     */
    public void removeALEInterfaceByIdoc(String ikey) {
        // This mirrors removal by BAPI. The BAPI key comes from the removed interface, for example
        // "BUS2032.CREATEFROMDAT2".
        Object o = null;
        synchronized ( _aleByIDoc ) {
            o = _aleByIDoc.remove(ikey);
        }
        
        if (o != null && o instanceof ALEInterface) {
            ALEInterface ale = (ALEInterface) o;
            synchronized(_aleByBapi) {
                _aleByBapi.remove(ale.getBusinessObject() + "." + ale.getBapiName());
            }
        }
    }
    
    /**
     * Return the ALE Interface associated with the indicated BAPI. 
     * Empty entries will be cached to save unnecessary metadata reads.
     * 
     * @param objectName
     * @param bapiName
     * @return the ALE interface representation
     */
    @Override
    public ALEInterface getALEInterfaceForBapi(String objectName, String bapiName) 
    throws SAPBasicException {
        // The key is built as "object.bapi", the same format addALEInterfaceToCache uses for the
        // BAPI map.
        String key = objectName + '.' + bapiName;
        // This read takes no lock. Two threads that both miss may both create the interface, and
        // the later put wins.
        Object obj = _aleByBapi.get(key);
        
        if (obj != null) {
            // A cached failure is thrown again as the same exception instance, without another
            // query to the SAP system.
            if (obj instanceof SAPBasicException) throw (SAPBasicException) obj;
            return (ALEInterface) obj;
        }
        
        ALEInterface ale;
        try {
            ale = ALEInterface.createByBapi(objectName, bapiName, systemId);
        } catch (SAPBasicException sapExc) {
            // build a cache entry for the negative result
            synchronized(_aleByBapi) {
                // The negative result is stored only under the BAPI key. The IDoc side is unknown
                // because no interface was created.
                _aleByBapi.put(key, sapExc);
            }
            throw sapExc;
        }
        
        // A successful lookup fills both maps, so a later IDoc lookup for the same interface is
        // served from the cache.
        addALEInterfaceToCache(ale);
        return ale;
    }
    
    /**
     * Return the ALE Interface associated with the indicated IDoc type.
     *  
     * @param msgType
     * @param idocType
     * @return the ALE interface representation
     */
    @Override
    public ALEInterface getALEInterfaceForIdoc(String msgType, String idocType) 
    throws SAPBasicException {
        // The key is built as "msgtype.idoctype", for example "ORDERS.ORDERS05".
        String key = msgType + '.' + idocType;
        Object obj = _aleByIDoc.get(key);
        
        if (obj != null) {
            if (obj instanceof SAPBasicException) throw (SAPBasicException) obj;
            return (ALEInterface) obj;
        }
        
        ALEInterface ale;
        try {
            ale = ALEInterface.createByIdoc(msgType, idocType, systemId);
        } catch (SAPBasicException sapExc) {
            // build a cache entry for the negative result
            synchronized(_aleByIDoc) {
                // A failed IDoc lookup is cached only under the IDoc key.
                _aleByIDoc.put(key, sapExc);
            }
            throw sapExc;
        }
        
        addALEInterfaceToCache(ale);
        return ale;
    }

    
    /**
     * Retrieves the object and method name for a given RFC name.
     * 
     * @param rfcName name of RFC to retrieve
     * @return the BapiKey holding object and method name
     * @throws SAPBasicException if the RFC is not used as a BAPI
     */
    @Override
    public BapiKey getBapiByFunction(String rfcName) throws SAPBasicException {
        // Only the RFC-to-BAPI map is consulted. If no BAPI list has been built, every name is
        // reported as not used as a BAPI.
        BapiKey bkey = (BapiKey) _bapiByFunction.get(rfcName);
        
        if (bkey == null) {
            throw com.wm.adapter.sap.util.Error.createBasicException(
                    107,
                    WmSAPExceptionBundle.BAPI_RFC_NOT_USED_AS_BAPI,
                    rfcName,
                    systemId);
        }
        
        return bkey;
    }

    /**
     * Create an array of keys used for the given data structure.
     * 
     * @param tab a Hashtable
     * @return an array of Strings with the keys to the data structure
     */
    private static String[] extractKeyList(Hashtable tab) {
        if (tab == null) return new String[0];
        
        // Size and enumeration happen under the table's lock, so the array length matches the
        // number of keys enumerated. Keys are cast to String, so a non-String key would fail here.
        synchronized(tab) {
            int rows = tab.size();
            if (rows == 0) return new String[0];
        
            String[] buffer = new String[rows];
            Enumeration e = tab.keys();
            int i = 0;
            while (e.hasMoreElements()) {
                buffer[i]= (String) e.nextElement();
                i++;
            }
            
            return buffer;
        }
    }
    
    // ___ Private methods (cache maintenance)

    /**
     * Adds an ALE Interface to the cache. This method is called only once the 
     * ALE Interface has been fully created. 
     * 
     * @param ale Successfully created ALE interface
     */
    private void addALEInterfaceToCache(ALEInterface ale) {
        String bkey = ale.getBusinessObject() + "." + ale.getBapiName();
        String ikey = ale.getMessageType() + "." + ale.getIdocType();
        
        // An existing entry is kept, including a cached exception stored under the same key. The
        // check and the put are not atomic together.
        if (_aleByBapi.get(bkey) == null) {
            synchronized(_aleByBapi) {
                _aleByBapi.put(bkey, ale);
            }
        }
        
        if (_aleByIDoc.get(ikey) == null) {
            synchronized(_aleByIDoc) {
                _aleByIDoc.put(ikey, ale);
            }
        }
    }

    /**
     * Build the BAPI list from the "old" query_api_methods function!
     * 
     * @exception SAPBasicException
     */
    private void buildBapiListOldStyle() throws SAPBasicException {
        SAPSystem sapSystem = mgr.getFirstMatchingSAPSystem(systemId);
        JCoRepository repository = sapSystem.getRFCRepository();
    
        // check if required structure is available!
        JCoMetaData bapiTable = null;

        try {
            bapiTable = repository.getStructureDefinition("SWOTMETHOD"); 
        } catch (JCoException e) {
            throw com.wm.adapter.sap.util.Error.createBasicException(
                    107,
                    WmSAPExceptionBundle.BAPI_STRUCT_NOT_FOUND, 
                    "SWOTMETHOD",
                    sapSystem.getSAPSystemID());
        }

        // The field positions read later (columns 2, 5 and 8) need at least 9 fields. A shorter or
        // missing structure is treated as the system API being unavailable.
        if ( bapiTable==null || bapiTable.getFieldCount() < 9 ) {
            throw com.wm.adapter.sap.util.Error.createBasicException(
                    107,
                    WmSAPExceptionBundle.BAPI_MISSING_REQUIRED_SAP_SYSTEM_API );
        }
        
        // build JCO function for querying all bapi methods
        JCoFunction function = null;
        try {
            JCoFunctionTemplate template 
                    = repository.getFunctionTemplate("SWO_QUERY_API_METHODS");
            function = template.getFunction();
        } catch (JCoException e) {
            throw com.wm.adapter.sap.util.Error.createBasicException(
                    107,
                    WmSAPExceptionBundle.BAPI_MISSING_REQUIRED_SAP_SYSTEM_API );
        }
        
        // set input parameters
        JCoParameterList input = function.getImportParameterList();
        // Texts are not requested. Object names are requested, because column 8 supplies the
        // business object name for each row.
        input.setValue("WITH_TEXTS", " ");
        input.setValue("WITH_OBJECT_NAMES", "X");
        
        try {
            sapSystem.invokeWithRepoDest(function);
        } catch (JCoException e) {
            throw com.wm.adapter.sap.util.Error.createBasicException(
                    102,
                    WmSAPExceptionBundle.JCO_EXCEPTION, 
                    e );
        }

        // build list of bapi names/method names/function names
        JCoParameterList tables = function.getTableParameterList();
        buildBapiHashOldStyle(tables.getTable("API_METHODS"));
    }
    
    private void buildBapiHashOldStyle(JCoTable bapiTable) {
        int rows = bapiTable.getNumRows();
        BapiKey bkey;
        
        for (int i=0; i<rows; i++) {
            // The columns are read from the current row, and nextRow at the end of the loop
            // advances it. This assumes the table cursor starts at the first row.
            String object = bapiTable.getString(8);
            String bapi   = bapiTable.getString(2);
            String rfc    = bapiTable.getString(5);

            bkey = new BapiKey(object, bapi);
            synchronized ( _bapiByFunction ) {
                _bapiByFunction.put(rfc, bkey);
            }
            synchronized ( _functionByBapi ) {
                _functionByBapi.put(bkey, rfc);
            }
            bapiTable.nextRow();
        }
    }

    /**
     * Build the BAPI list
     *  
     * @exception SAPBasicException
     */
    private void buildBapiList() throws SAPBasicException {
        SAPSystem sapSystem = mgr.getFirstMatchingSAPSystem(systemId);
        JCoRepository repository = sapSystem.getRFCRepository();
    
        // check if required structure is available!
        JCoMetaData bapiTable = null;

        try {
            bapiTable = repository.getStructureDefinition("SBF_BAPID"); 
        } catch (JCoException sapExc) {
            throw com.wm.adapter.sap.util.Error.createBasicException(
                    107,
                    WmSAPExceptionBundle.BAPI_STRUCT_NOT_FOUND, 
                    "SBF_BAPID",
                    sapSystem.getSAPSystemID());
        }

        // Column 4 is the highest one read in buildBapiHash, but the structure still has to have
        // at least 9 fields.
        if ( bapiTable==null || bapiTable.getFieldCount() < 9 ) {
            throw com.wm.adapter.sap.util.Error.createBasicException(
                    107,
                    WmSAPExceptionBundle.BAPI_MISSING_REQUIRED_SAP_SYSTEM_API );
        }
        
        // build JCO function for querying all bapi methods
        JCoFunction function = null;
        try {
            JCoFunctionTemplate template 
                    = repository.getFunctionTemplate("SBF_QUERY_API_METHODS");
            function = template.getFunction();
        } catch (JCoException e) {
            throw com.wm.adapter.sap.util.Error.createBasicException(
                    107,
                    WmSAPExceptionBundle.BAPI_MISSING_REQUIRED_SAP_SYSTEM_API );
        }
        
        try {
            sapSystem.invokeWithRepoDest(function);
        } catch (JCoException e) {
            throw com.wm.adapter.sap.util.Error.createBasicException(
                    102,
                    WmSAPExceptionBundle.JCO_EXCEPTION, 
                    e );
        }

        // build list of bapi names/method names/function names
        JCoParameterList tables = function.getTableParameterList();
        buildBapiHash(tables.getTable("BAPIS"));
    }
    
    private void buildBapiHash(JCoTable bapiTable) {
        int rows = bapiTable.getNumRows();
        BapiKey bkey;
        
        for (int i=0; i<rows; i++) {
            // In the newer table, the object, BAPI and RFC names sit at columns 2, 3 and 4.
            String object = bapiTable.getString(2);
            String bapi   = bapiTable.getString(3);
            String rfc    = bapiTable.getString(4);

            bkey = new BapiKey(object, bapi);
            synchronized ( _bapiByFunction ) {
                _bapiByFunction.put(rfc, bkey);
            }
            synchronized ( _functionByBapi ) {
                _functionByBapi.put(bkey, rfc);
            }
            
            bapiTable.nextRow();
        }
    }
}
