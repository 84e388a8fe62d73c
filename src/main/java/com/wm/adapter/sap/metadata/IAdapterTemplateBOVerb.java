package com.wm.adapter.sap.metadata;

/**
 * <code>IAdapterTemplateBOVerb</code> provides interfaces for classes that represent SAP BAPI verbs functionality in AdapterTemplate
 *
 */
public interface IAdapterTemplateBOVerb 
{
	/**
	 * Gets business object type for this BAPI verb AdapterTemplate.
     * 
     * @return the business object type name.
	 */
    public abstract String getBusinessObjectType();

	/**
	 * Gets business object name for this BAPI verb AdapterTemplate.
     * 
     * @return the business object name.
	 */
    public abstract String getBusinessObjectName ();

	/**
	 * Gets verb name for this BAPI verb AdapterTemplate.
     * 
     * @return the BAPI verb name.
	 */
    public abstract String getBusinessObjectVerbName ();
}
