package com.wm.adapter.sap.bapi;

/**
 * This is the class for a keyfield.
 * It serves to get some information of a keyfield like
 * internal and external name
 * associated business object  
 */
class KeyfieldDataHolder extends DdicDataHolder implements IKeyfield 
{
    /**
     * Changing this id makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 2969166904864476257L;
	protected String verbName;
	protected String externalName;
	protected String objectName;
	protected String objectTypeName;

    public KeyfieldDataHolder(String systemId)
    {
    	super(systemId);
    }

    /**
     * Returns the name of the busines object.
     * The name corresponds to its visible SAP name, e.g. "Material".
     * @return business object name.
     */
    public String getObjectName()
	{
        return objectName;
    }

    /**
     * Returns the internal name of the busines object.
     * The name corresponds to its internal SAP ID, e.g. "BUS1127".
     * @return business object name.
     */
    public String getObjectTypeName()
	{
        return objectTypeName;
    }

	/**
	 * Returns the name of the verb.
	 * The name corresponds to its visible SAP name, e.g. "SaveReplica".
	 * @return verb name.
	 */
	public String getDisplayName()
	{
		// The display name comes from externalName, while the internal name comes from verbName.
		return externalName;
	}

	/**
	 * Returns the internal name of the verb.
	 * The name corresponds to its internal SAP ID, e.g. "SAVEREPLICA".
	 * @return verb name.
	 */
	public String getInternalName()
	{
		return verbName;
	}

    /**
     * Returns a human readable string representation with label.
     * @return String
     */
	public String toString()
	{
		return "BOR Keyfield: " + externalName + " internal name: " + verbName;
	}

} // class KeyfieldDataHolder
