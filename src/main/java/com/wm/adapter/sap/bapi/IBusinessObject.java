package com.wm.adapter.sap.bapi;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoStructure;
import com.wm.adapter.sap.SAPAdapterManager;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.Error;
import com.wm.adapter.sap.util.Log;

import java.io.Serializable;

/**
 * 
 * The interfaces with uppercase names like IKeyfield or IBapi are a collection
 * of beans for objects of kind virtual business object, BAPI, keyfield, event.
 * 
 * These objects can be obtained by using some find/get methods 
 * of following interface.
 */
public abstract class IBusinessObject implements Serializable 
{
    protected String systemId;
	protected String objectName;
	protected String objectType;

    /**
     * Filled from column 2 of BASEDATA once the RETURN code has been checked.
     */
    protected String modObjectType;

    protected IBusinessObject parentBO;
	protected IBusinessObject[] childBOs;

	/**
	 * The constructor calls the system at once, so it throws if the type info call fails or RETURN
	 * does not start with "0000".
	 */
	protected IBusinessObject(String name, String typeName, String systemID, 
                              IBusinessObject extendsObject) throws SAPBasicException
	{
		this.objectName = name;
		this.objectType = typeName;
		this.systemId = systemID;
        this.parentBO = extendsObject;    

        // extract to be used metadata
        extractMetadata();
    }
    
    protected JCoParameterList extractMetadata() throws SAPBasicException
    {
        // retrieve system from manager
        SAPSystem sapSystem = SAPAdapterManager.getInstance().getFirstMatchingSAPSystem(systemId);
                
        // first check system entry for needed metadata for extraction
        JCoRepository repository = sapSystem.getRFCRepository();
        JCoMetaData verbTable = null;
        JCoMetaData paramTable = null;
        
        // retrieve structure definition of to be identified function
        try
        {
            verbTable = repository.getStructureDefinition("SWOTLV");
            paramTable = repository.getStructureDefinition("SWOTLQ");
        } 
        catch(JCoException e)
		{
			// system error: The structure '%1' is not part of the SAP 
			// system '%2'. 
			throw Error.createBasicException(107, 
                  WmSAPExceptionBundle.BAPI_STRUCT_NOT_FOUND,
                  "SWOTLV/SWOTLV", sapSystem.getSAPSystemID());
		}

        // examine metadata for object type table
        if(verbTable != null && paramTable != null)
        {
            JCoFunction function = null;
            
            // extract data from system for additional table needed for BAPI 
            try
            {
                JCoFunctionTemplate template = repository.getFunctionTemplate("SWO_QUERY_OBJTYPE_INFO");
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
            JCoParameterList inputs = function.getImportParameterList();
			inputs.setValue("OBJTYPE", objectType);
            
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

            JCoParameterList outputs = function.getExportParameterList();
            JCoStructure ret = outputs.getStructure("RETURN");
                        
            // The first RETURN field must equal "0000" after trimming; any other code is treated
            // as a wrong object type.
            if (!ret.getString(0).trim().equals("0000"))
			{
    			// system error: The object's data structure has an unexpected layout.
    			throw Error.createBasicException(107,
                      WmSAPExceptionBundle.BAPI_WRONG_OBJECTTYPE);
            }

            JCoStructure objinfo = outputs.getStructure("BASEDATA");
            modObjectType = objinfo.getString(2);
            
            // Logs message 107 with the object name and system id once the metadata has loaded.
            Log.log(1, 107, objectName, systemId);
			return function.getTableParameterList();
        }
        else
        {
            // The function '%1' is not available in the SAP System. A 
            // prerequisite is missing
            throw Error.createBasicException(107,
                  WmSAPExceptionBundle.BAPI_MISSING_REQUIRED_SAP_SYSTEM_API);
        }
    }
	
	protected void setChildren(IBusinessObject[] childBusinessObjects)
	{
		this.childBOs = childBusinessObjects;
	}

	/**
	 * Returns the SAP object name of this virtual business object.
	 * @return business object name.
	 */
	public String getName()
	{
		return objectName;	
	}

	/**
	 * Returns the internal object type of this virtual business object.
	 * @return business object type.
	 */
	public String getType()
	{
		return objectType;
	}

	/**
	 * Returns the system ID of this virtual business object.
	 * @return the SAP system's identifier.
	 */
	public String getSystemId()
	{
		return systemId;
	}

	/**
	 * Returns true if the business object has an parent business object.
	 * @return boolean true if business object has a parent.
	 */
	public boolean hasParent()
	{
		return (parentBO != null);	
	}

	/**
	 * Returns the parent business object or null if none exists.
	 * @return Business object instance of the parent.
	 */
	public IBusinessObject getParent() throws SAPBasicException
	{
        if(hasParent())
		{
			return parentBO;	
        }
		else
		{
			return null;
		}
	}
	
	/**
	 * Returns the parent business object type and name or null if none exists.
	 * @return array of the parent's internal type and business object name
	 */
	public String[] getParentName()
	{
		if (hasParent())
		{
			IBusinessObject bo = getParent();
			String[] parent = new String[2];
			parent[0] = bo.getType();
			parent[1] = bo.getName();
			return parent;
		}
		else
			return null;
	}

	/**
	 * Returns true if this BUSINESSOBJECT has virtual childs.
	 * @return boolean true if it has childs.
	 */
	public boolean hasChilds()
	{
		return ((this.childBOs != null) && (this.childBOs.length != 0));	
	}
	
	/**
	 * Returns a child business object or null if none exists.
	 * @return Business object instance of the child
	 */
	public IBusinessObject getChild(int index) throws SAPBasicException
	{
        if(hasChilds())
		{
            // The index is not range-checked; an index outside the child array throws
            // ArrayIndexOutOfBoundsException.
            return this.childBOs[index];    
        }
		else
		{
            return null;
        }
    }
	
	/**
	 * Returns a two-dimensional array of business object names with internal type.
	 * @return String array of childs with internal type and business object name.
	 */
	public String[][] getChildNames()
	{
		// Returns null both when no child array is set and when it is empty. Row 0 holds types and
		// row 1 holds names.
		if (this.childBOs == null) 
            return null;
		else 
		{
            int size = this.childBOs.length;
            
			if(size == 0) 
			{
                return null;
            }
            else 
			{
				String[][] childNames = new String[2][size];
				
                for(int i=0; i<size; i++)
                {
                    childNames[0][i] = childBOs[i].getType();
                    childNames[1][i] = childBOs[i].getName();
				}
				return childNames;
            }
        }
	}

	public abstract String hasEvent(String eventName); 
	public abstract IEvent getEvent(String eventName) throws SAPBasicException;
    public abstract String[] getEventNames();

	public abstract boolean hasKeyfield(String keyfieldName); 
	public abstract IKeyfield getKeyfield(String keyfieldName) throws SAPBasicException;
    public abstract String[] getKeyfieldNames();
			
    public abstract String hasBapi(String bapiName);
    public abstract IBapi getBapi(String bapiName) throws SAPBasicException;
    public abstract String[] getBapiNames();
}
