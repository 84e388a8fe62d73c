package com.wm.adapter.sap.metadata;

/**
 * <code>IAdapterTemplateRFC</code> provides RFC interfaces for classes that represent SAP RFC functionality in AdapterTemplate
 *
 */
public interface IAdapterTemplateRFC 
{
	/**
	 * Gets function name for this RFC AdapterTemplate.
     * 
     * @return the RFC function name.
	 */
    public abstract String getFunctionName ();
}
