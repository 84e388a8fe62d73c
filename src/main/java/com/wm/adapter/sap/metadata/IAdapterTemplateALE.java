package com.wm.adapter.sap.metadata;

/**
 * <code>IAdapterTemplateALE</code> provides ALE interfaces for classes that represent SAP ALE functionality in AdapterTemplate
 *
 */
public interface IAdapterTemplateALE 
{
	/**
	 * Gets IDoc type for this ALE AdapterTemplate.
     * 
     * @return the IDoc type name.
	 */
    public abstract String getIdocType ();
	
	/**
	 * Gets IDoc extended type for this ALE AdapterTemplate.
     * 
     * @return the IDoc extended type name.
	 */
    public abstract String getCimType ();
	
	/**
	 * Gets IDoc release for this ALE AdapterTemplate.
     * 
     * @return the IDoc release name.
	 */
    public abstract String getIdocRelease ();

	/**
	 * Gets flag for this ALE AdapterTemplate that shows if IData format should comply with IData document format Release 2.0 (for IDoc segments) 
     * 
     * @return <code>true</code> if compatibility with IData Release 2 format is needed, <code>false</code> otherwise.
	 */
    public abstract boolean isIdocVersion2 ();
}
