package com.wm.adapter.sap.bapi;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoTable;
import com.wm.adapter.sap.SAPAdapterManager;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.Error;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This is the interface for the BOR.
 * After the BOR is initialized the names of all its object types are loaded.
 * A client can find a business object by calling
 * {@link IBORepository#getBusinessObjectByType(String objectType <code>SAP internal ID</code>)} or
 * {@link IBORepository#getBusinessObject(String objectName <code>SAP Name of Object</code>)}.
 * For the object the methods getBapi(), getEvent(), getKeyfield() can be called to retrieve
 * the belonging stuff.
 */
public abstract class IBORepository implements Serializable {
	/**
	 * One manager instance is shared by every repository and looked up again on each metadata call
	 * by system id.
	 */
	protected static SAPAdapterManager mgr = SAPAdapterManager.getInstance();
	protected String systemId;
    /**
     * Maps SAP object type to object name; types with a blank name map to themselves, so every key
     * also has a non-empty value.
     */
    private HashMap _objectNameByObjectType = new HashMap(97);
    /**
     * Cache of built business objects keyed by object type; entries are added by putBusinessObject
     * and removed by removeBusinessObject or clearCache.
     */
    private HashMap _businessObjects = new HashMap(37);

    /**
     * Loads the object type list from the system before the instance is usable, so constructing a
     * repository needs a reachable SAP system.
     */
    protected IBORepository(String systemID) 
	{
        this.systemId = systemID;

        // extract all object types of this BOR
        extractMetadata();
    }
    
    /**
     * Queries all object types, including obsolete, delegated and implemented ones, and merges
     * them into the type-to-name map. Entries are only added or overwritten here, never removed,
     * so a type that disappears from the system stays mapped until clearCache. Throws when
     * SWOTFIND has fewer than three fields or the query function is missing.
     */
    protected JCoParameterList extractMetadata() throws SAPBasicException
    {
        // retrieve system from manager
        SAPSystem sapSystem = mgr.getFirstMatchingSAPSystem(systemId);
                
        // first check system entry for needed metadata for extraction
        JCoRepository repository = sapSystem.getRFCRepository();
        JCoMetaData objectTable = null;
        
        // retrieve structure definition of to be identified function
        try
        {
            objectTable = repository.getStructureDefinition("SWOTFIND");
        } 
        catch(JCoException e)
		{
			// system error: The structure '%1' is not part of the SAP 
			// system '%2'. 
			throw Error.createBasicException(107, 
                  WmSAPExceptionBundle.BAPI_STRUCT_NOT_FOUND,
                  "SWOTFIND", systemId);
		}

        // examine metadata for object type table
        if(objectTable != null && objectTable.getFieldCount() >= 3)
        {
            JCoFunction function = null;
            
            // extract data from system for additional table needed for BAPI 
            try
            {
                JCoFunctionTemplate template = repository.getFunctionTemplate("SWO_QUERY_OBJTYPES");
                function = template.getFunction();
            }
            catch(com.sap.conn.jco.JCoException e)
            {
                // The function '%1' is not available in the SAP System. A 
                // prerequisite is missing
                throw Error.createBasicException(107,
                      WmSAPExceptionBundle.BAPI_MISSING_REQUIRED_SAP_SYSTEM_API);
            }
            
            // fill metadata table of function
            // fill importing parameters
            JCoParameterList input = function.getImportParameterList();
            // The wildcard values request every object type and every release state.
            input.setValue("OBJTYPE", "*");
            input.setValue("RELEASED", "*");
            input.setValue("WITH_IMPLEMENTED", "X");
            input.setValue("WITH_OBSOLETE", "X");
            input.setValue("WITH_DELEGATED_OBJTYPES", "X");
            
            // invoke RFM with SAP repository destination
            try
            {
                sapSystem.invokeWithRepoDest(function);
            } 
            catch(JCoException e)
            {
                // An SAP Java Connector exception occurred during the SAP 
                // connection call.\n%1
                throw Error.createBasicException(102, 
                      WmSAPExceptionBundle.JCO_EXCEPTION, e);                        
            }
            
            // The returned list still holds the OBJTYPES table, now positioned past its last row
            // by buildObjectHash.
            JCoParameterList tables = function.getTableParameterList();

            // fill object type metadata to hash structure
  			buildObjectHash(tables.getTable("OBJTYPES"));

            return tables;
        }
        else
        {
            // The function '%1' is not available in the SAP System. A 
            // prerequisite is missing
            throw Error.createBasicException(107,
                  WmSAPExceptionBundle.BAPI_MISSING_REQUIRED_SAP_SYSTEM_API);
        }
    }
	
    /**
     * Each map is locked separately, so a reader may briefly see one map cleared while the other
     * is not.
     */
    public void clearCache() {
        synchronized(_businessObjects) {
            _businessObjects.clear();
        }

        synchronized(_objectNameByObjectType) {
            _objectNameByObjectType.clear();
        }
    }

    /**
	 * Returns the name of the SAP system for which the BOR was initialized.
	 * @return the SAP system's unique identifier.
	 */
	public String getName()
	{
        return systemId;
    }

    public abstract int sizeOfALECache();

    public abstract void removeALEInterfaceByBapi(String bapiName);

    /**
     * @return Array of value pairs
     */
    public abstract String[] listALECacheByMessagetype();
    
    /**
     * @return Array of value pairs
     */
    public abstract String[] listALECacheByBapi();

    public abstract ALEInterface getALEInterfaceForBapi(String bapiName, String messageTypeName) throws SAPBasicException;

    public abstract ALEInterface getALEInterfaceForIdoc(String idocName, String messageTypeName) throws SAPBasicException;

    /**
     * @return returns an instance of BapiKey
     */
    public abstract BapiKey getBapiByFunction(String functionName) throws SAPBasicException;

    public int sizeOfBusinessObjectCache() {
        return _businessObjects.size();
    }

    /**
     * Returns null rather than an empty array when nothing is cached. Row 0 holds object types and
     * row 1 holds names, in the same column order. This method does not lock the map.
     */
    public String[][] listBusinessObjectCache()
	{
        String[][] list = null;
   
        if(_businessObjects == null)
        {
            return list;
        } 
		else 
		{
            int numberOfBO = _businessObjects.size();
        
            if(numberOfBO == 0)
                return list;
    
            list = new String[2][numberOfBO];
                
            java.util.Iterator keys = _businessObjects.keySet().iterator();
            String key;
            for(int i = 0; keys.hasNext(); i++)	
			{
                key = (String) keys.next();
                list[0][i] = key;                
                list[1][i] = ((IBusinessObject) _businessObjects.get(key)).getName();
            }
			return list;
        }
    }

    public void removeBusinessObject(String boType) 
	{
        synchronized(_businessObjects) {
            _businessObjects.remove(boType);
        }
    }

    /**
     * Looks in the cache first. On a cache miss it resolves the name, reloading the type list once
     * if the type is unknown, and throws 105 if the type is still unknown. The new object is
     * cached before its children are resolved, so a subtype walk that reaches this type again
     * finds it in the cache instead of rebuilding it.
     */
    public IBusinessObject getBusinessObjectByType(String objectType) throws SAPBasicException
	{
        // map to internal name
        IBusinessObject bobj = null;
        bobj = (IBusinessObject) _businessObjects.get(objectType);
        if (bobj != null) 
		{
            return bobj;
        }
        else  
		{
            // Repeats the same cache lookup; with no lock held between the two reads, the result
            // can differ only if another thread added the entry in between.
            bobj = (IBusinessObject) _businessObjects.get(objectType);
            if (bobj != null) 
			{
                return bobj;
            } 
			else 
			{
				String name = (String) _objectNameByObjectType.get(objectType);
				if (name == null) 
				{
					extractMetadata();
					name = (String) _objectNameByObjectType.get(objectType);

					if (name == null) 
					{
						// Virtual business object with name '%1' does not exist in BOR of SAP system '%2'.
						throw new SAPBasicException(105,
                              WmSAPExceptionBundle.REP_BO_NON_EXISTING,
                              objectType, systemId);
					}
				}

                // The supertype chain is resolved recursively before this object exists, so every
                // ancestor is built and cached first.
                IBusinessObject parent = extractSuperObjectType(objectType);
                bobj = (IBusinessObject) _businessObjects.get(objectType);
                if (bobj != null)
                {
                    return bobj;
                }
                bobj = new BusinessObject(name, objectType, systemId, parent);
				putBusinessObject(bobj);
 				bobj.setChildren(extractSubObjectTypes(bobj));

				return bobj;
			}
        }
    }
    
    private void putBusinessObject(IBusinessObject bobj) 
	{
        synchronized(_businessObjects)
		{
            _businessObjects.put(bobj.getType(), bobj);
        }
    }
    
    /**
     * Looks up by display name instead of type. When several types share a name, the first key
     * found by HashMap iteration wins, so the result is not stable across runs.
     */
    public IBusinessObject getBusinessObject(String objectName) throws SAPBasicException
	{
        // map to internal name
        IBusinessObject bobj = null;
        String type = (String) getKeyByValue(_objectNameByObjectType, objectName);

        if (type == null) 
		{
            extractMetadata();
			type = (String) getKeyByValue(_objectNameByObjectType, objectName);
			if (type == null) 
						{
                // Virtual business object with name '%2' does not exist in BOR of SAP system '%3'.
                throw new SAPBasicException(105,
                      WmSAPExceptionBundle.REP_BO_NON_EXISTING,
                      objectName, systemId);
            }
        }

        bobj = (IBusinessObject) _businessObjects.get(type);
		if (bobj != null) 
				{
            return bobj;
        } 
				else 
				{
            IBusinessObject parent = extractSuperObjectType(type);
            bobj = (IBusinessObject) _businessObjects.get(type);
            if (bobj != null)
            {
                return bobj;
            }
            bobj = new BusinessObject(objectName, type, systemId, parent);
			putBusinessObject(bobj);
 			bobj.setChildren(extractSubObjectTypes(bobj));

			return bobj;
        }
    }
    
    /**
     * With no filter, or with "*", returns every type and name. Otherwise one trailing "*" is
     * removed and names are matched by prefix; only if no name matches are types matched by prefix
     * instead. For example, the filter "Mat*" becomes "Mat" and matches names starting with "Mat".
     * The result is null when the map is empty, but an array of length 0 when a filter matches
     * nothing.
     */
    public String[][] getBusinessObjectNames(String filter)
	{
		synchronized (_objectNameByObjectType)
		{
			String[][] list = null;
			
			// No filter?
			if(filter == null || filter.length() == 0 || filter.equals("*"))
			{
				// retrieve all from cache
				int numberOfBO = _objectNameByObjectType.size();
					
				if(numberOfBO == 0)
					return list;
					
				list = new String[2][numberOfBO];
					
				java.util.Iterator keys = _objectNameByObjectType.keySet().iterator();
				String key;
				for(int i = 0; keys.hasNext(); i++)	
				{
					key = (String) keys.next();
					list[0][i] = key;                
					list[1][i] = (String) _objectNameByObjectType.get(key);
				}
			}
			else
			{
				// Remove wildcards which will not work
				filter = filter.endsWith("*") ? filter.substring(0, filter.lastIndexOf("*")) : filter;
				
				ArrayList typeKeys = new ArrayList();
				ArrayList nameKeys = new ArrayList();
				// First try to search for object names with the filter
				java.util.Iterator keys  = _objectNameByObjectType.keySet().iterator();
				String key;
				String value;
				int i = 0;
				while(keys.hasNext())
				{
					key = (String) keys.next();
					value = (String) _objectNameByObjectType.get(key);
					if(value.startsWith(filter))
					{
						typeKeys.add(i, key);
						nameKeys.add(i, value);                
						i++;
					}
				}
		
				if(typeKeys.size() == 0)
				{
					keys  = _objectNameByObjectType.keySet().iterator();
					for(i = 0; keys.hasNext();)
					{
						key = (String) keys.next();
						// Try to search by object type
						if(key.startsWith(filter))
						{
							typeKeys.add(i, key);
							nameKeys.add(i, ((String) _objectNameByObjectType.get(key)));                
							i++;		                    
						}
					}
				}
		
				list = new String[2][typeKeys.size()]; 
				// toArray fills the presized arrays because their length equals the list size.
				list[0] = (String []) typeKeys.toArray(list[0]); 
				list[1] =  (String []) nameKeys.toArray(list[1]); 
			}
			return list;
		}
    }

    /**
     * Fills the map of object types to object names from the given table.
     */
    private void buildObjectHash(JCoTable objectTable)
	{
        // Reads columns 0 and 1 (type and name) of each row, advancing the row cursor by hand; the
        // table starts at its current row, so it must still be on the first row when passed in.
        int numRows = objectTable.getNumRows();

		synchronized (_objectNameByObjectType) 
		{
            for(int i = 0; i < numRows; i++) 
			{
				String ot = objectTable.getString(0);
				String on = objectTable.getString(1);
				
                if(on.length() != 0) 
				{
                    _objectNameByObjectType.put(ot, on);
                } 
				else 
				{
                    _objectNameByObjectType.put(ot, ot);
                }
                
				objectTable.nextRow();
            }
        }
    }

	/**
	 * Picks the SUPERTYPES row for this type with the greatest depth value above 0; if no such row
	 * exists, returns null. A parent that is missing from the cache is built recursively, which
	 * also resolves its own supertypes. A SAPBasicException raised while building the parent is
	 * swallowed and null is returned, but an unknown parent name throws 105.
	 */
	private IBusinessObject extractSuperObjectType(String objectTypeName) 
	{
		// retrieve system from manager
		SAPSystem sapSystem = mgr.getFirstMatchingSAPSystem(systemId);

		// first check system entry for needed metadata for extraction
		JCoRepository rfcRepository = sapSystem.getRFCRepository();
		JCoMetaData tableStruct = null;
		
		// retrieve structure definition of to be identified function
		try 
		{
			tableStruct = rfcRepository.getStructureDefinition("SWOTIP");

		} catch(JCoException e) 
				{
			// system error: The structure '%1' is not part of the SAP system '%2'.
			throw Error.createBasicException(107,
                  WmSAPExceptionBundle.BAPI_STRUCT_NOT_FOUND,
                  "SWOTIP", sapSystem.getSAPSystemID());
		}

		// examine metadata for object type table
		if(tableStruct != null && tableStruct.getFieldCount() >= 3) 
		{
			// extract data from system for additional table needed for BAPI invocation
			JCoFunction function = null;
			try 
			{
				JCoFunctionTemplate template = rfcRepository.getFunctionTemplate("SWO_QUERY_SUPERTYPES");
				function = template.getFunction();
		} 
			catch(com.sap.conn.jco.JCoException e) 
			{
				// The function '%1' is not available in the SAP System. A prerequisite is missing.
				throw Error.createBasicException(107,
                      WmSAPExceptionBundle.BAPI_MISSING_REQUIRED_SAP_SYSTEM_API);
			}

            // fill metadata table of function
            // fill importing parameters
			JCoParameterList input = function.getImportParameterList();
			input.setValue("OBJTYPE", objectTypeName);

            // invoke RFM with SAP repository destination
			try
			{
				sapSystem.invokeWithRepoDest(function);
			} 
			catch(JCoException e)
			{
                // An SAP Java Connector exception occurred during the SAP connection call.\n%1
				throw Error.createBasicException(102, 
                      WmSAPExceptionBundle.JCO_EXCEPTION, e);                        
            }

			JCoParameterList tables = function.getTableParameterList();

			JCoTable objectTable = tables.getTable("SUPERTYPES");

			int numRows = objectTable.getNumRows();
            int depth = 0;
            String parentType = null;

            for(int i = 0; i < numRows; i++) 
            {
                String ot = objectTable.getString(0); 
                String st = objectTable.getString(1); 
                int de = objectTable.getInt(2);
                
                // A depth of 0 or less is never selected, because depth starts at 0 and the
                // comparison is strict.
                if ((ot.equals(objectTypeName)) && (de > depth)) 
                {
                    depth = de;
                    parentType = st;
				}
                objectTable.nextRow();
			} 
            
            if (parentType == null) 
            {
                return null;
            }
            
            IBusinessObject bobj = (IBusinessObject)_businessObjects.get(parentType);
            if (bobj == null)
			{
				String name = (String) _objectNameByObjectType.get(parentType);
				if (name == null) 
				{
                    // Virtual business object with name '%2' does not exist in BOR of SAP system '%3'.
					throw new SAPBasicException(105,
                          WmSAPExceptionBundle.REP_BO_NON_EXISTING,
                          parentType, systemId);
				}
				
				try
				{
					IBusinessObject parent = extractSuperObjectType(parentType);
					bobj = (IBusinessObject)_businessObjects.get(parentType);
					if (bobj == null)
					{
						bobj = new BusinessObject(name, parentType, systemId, parent);
						putBusinessObject(bobj);
						bobj.setChildren(extractSubObjectTypes(bobj));
					}
				}
				catch(SAPBasicException e)
				{
					// ignore that
				}
			}

            return bobj;
		}
		else 
		{
			// The function '%1' is not available in the SAP System. A prerequisite is missing.
			throw Error.createBasicException(107,
                  WmSAPExceptionBundle.BAPI_MISSING_REQUIRED_SAP_SYSTEM_API);
		}
	}

	/**
	 * Builds and keeps a child only for SUBTYPES rows whose column 1 equals this
	 * object's type. Uncached children are created with this object as their parent and recurse to
	 * find their own subtypes. A failure inside that recursion is swallowed, leaving that child
	 * out.
	 */
	private IBusinessObject[] extractSubObjectTypes(IBusinessObject bo) 
	{
		// retrieve system from manager
        SAPSystem sapSystem = mgr.getFirstMatchingSAPSystem(systemId);

        // first check system entry for needed metadata for extraction
        JCoRepository rfcRepository = sapSystem.getRFCRepository();
        JCoMetaData tableStruct = null;
		
        // retrieve structure definition of to be identified function
		try 
		{
			tableStruct = rfcRepository.getStructureDefinition("SWOTIP");

		} catch(JCoException e)
                {
			// system error: The structure '%1' is not part of the SAP system '%2'.
			throw Error.createBasicException(107,
                  WmSAPExceptionBundle.BAPI_STRUCT_NOT_FOUND,
                  "SWOTIP", sapSystem.getSAPSystemID());
		}

		// examine metadata for object type table
        if(tableStruct != null && tableStruct.getFieldCount() >= 3)
        {
            // extract data from system for additional table needed for BAPI invocation
            JCoFunction function = null;
            try 
			{
				JCoFunctionTemplate template = rfcRepository.getFunctionTemplate("SWO_QUERY_SUBTYPES");
				function = template.getFunction();
            } 
            catch(com.sap.conn.jco.JCoException e)
            {
                // The function '%1' is not available in the SAP System. A 
                // prerequisite is missing.
                throw Error.createBasicException(107,
                      WmSAPExceptionBundle.BAPI_MISSING_REQUIRED_SAP_SYSTEM_API);
			}
			
            // fill importing parameters
			JCoParameterList input = function.getImportParameterList();
			input.setValue("OBJTYPE", bo.getType());

            // invoke RFM with SAP repository destination
			try
			{
				sapSystem.invokeWithRepoDest(function);
			} 
			catch(JCoException e)
			{
                // An SAP Java Connector exception occurred during the SAP connection call.\n%1
				throw Error.createBasicException(102, 
                      WmSAPExceptionBundle.JCO_EXCEPTION, e);                        
            }

			JCoParameterList tables = function.getTableParameterList();
			JCoTable objectTable = tables.getTable("SUBTYPES");
			
			ArrayList tmpList = new ArrayList();
			int numRows = objectTable.getNumRows();
			for(int i = 0; i < numRows; i++)
			{
				String childType = objectTable.getString(0); 
				String ownType = objectTable.getString(1); 

                IBusinessObject bobj = (IBusinessObject)_businessObjects.get(childType);
				if (bobj == null && ownType.equals(bo.getType()))
				{
					String name = (String) _objectNameByObjectType.get(childType);
					if (name == null) 
					{
                        // Virtual business object with name '%2' does not exist in BOR of SAP system '%3'.
						throw new SAPBasicException(105,
                              WmSAPExceptionBundle.REP_BO_NON_EXISTING,
                              childType, systemId);
                    }
					
                    try
					{
						// The parent is set to the object passed in, not looked up through
						// extractSuperObjectType, so no supertype query is made for the child.
						bobj = new BusinessObject(name, childType, systemId, bo);
						putBusinessObject(bobj);
   						bobj.setChildren(extractSubObjectTypes(bobj));
					}
					catch(SAPBasicException e)
					{
						// ignore that
                    }
				}
				if (ownType.equals(bo.getType())&& (bobj != null))
				{
					tmpList.add(bobj);
                }

                objectTable.nextRow();
			}

            return (IBusinessObject[])tmpList.toArray(new IBusinessObject[tmpList.size()]); 
		} 
		else 
		{
            // The function '%1' is not available in the SAP System. A 
            // prerequisite is missing.
            throw Error.createBasicException(107,
                  WmSAPExceptionBundle.BAPI_MISSING_REQUIRED_SAP_SYSTEM_API);
		}
    }

    // helper: returns the first key mapped to the given value, or null
    private static Object getKeyByValue(HashMap map, Object value) {
        Object result = null;

        synchronized(map) {
            // This extra check costs one full scan before the loop, so a miss is decided without
            // iterating twice.
            if (!map.containsValue(value)) {
                return null;
            }

            Iterator iter = map.keySet().iterator();
            for ( ; iter.hasNext(); ) {
                String key = (String) iter.next();
                Object val = map.get(key);
                if (val.equals(value)) {
                    result = key;
                    break;
                }
            }

            return result;
        }
    }

    /**
     * The inner class is non-static, so each instance holds a reference to its enclosing
     * repository.
     */
    public class BapiKey
    {
        private String _objectName;
        private String _bapiName;

        public BapiKey(String object, String bapi)
        {
            _objectName = object;
            _bapiName = bapi;
        }

        public String toString()
        {
            // The key is formatted as object name, a dot, then BAPI name, for example
            // "Material.SaveReplica".
            return _objectName + "." + _bapiName;
        }
        
        public String getObjectName()
        {
            return _objectName;
        }
        
        public String getBapiName()
        {
            return _bapiName;
        }
    }
}
