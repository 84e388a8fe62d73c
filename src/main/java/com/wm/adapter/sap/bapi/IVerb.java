package com.wm.adapter.sap.bapi;

import java.io.Serializable;

/**
 * This is the interface for a verb of BOR.
 * Verbs are e.g. keyfield, BAPI, event.
 */
public interface IVerb extends Serializable 
{  
    /**
     * Returns the name of the busines object.
     * The name corresponds to its visible SAP name, e.g. "Material".
     * @return business object name.
     */
    public String getObjectName(); 

    /**
     * Returns the internal name of the busines object.
     * The name corresponds to its internal SAP ID, e.g. "BUS1127".
     * @return business object name.
     */
    public String getObjectTypeName(); 

	/**
	 * Returns the name of the verb.
	 * The name corresponds to its visible SAP name, e.g. "SaveReplica".
	 * @return verb name.
	 */
	public String getDisplayName();

	/**
	 * Returns the internal name of the verb.
	 * The name corresponds to its internal SAP ID, e.g. "SAVEREPLICA".
	 * @return verb name.
	 */
	public String getInternalName();
}
