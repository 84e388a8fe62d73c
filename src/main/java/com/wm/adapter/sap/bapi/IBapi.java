package com.wm.adapter.sap.bapi;

import com.wm.adapter.sap.error.SAPBasicException;

/**
 * This is the interface for a BAPI.
 */
public interface IBapi extends IVerb, IParameterList
{
    /**
     * Returns the BAPI's implementation name.
     * @return implementation name
     */
    public abstract String getImplementationName() throws SAPBasicException;

	/**
	 * Returns true if the BAPI is static.
	 * @return true if static, false otherwise.
	 */
	public boolean isStatic();
	
	/**
	 * Returns true if the BAPI is a dialog function.
	 * @return true if dialog function, false otherwise.
	 */
	public boolean isDialog();

	/**
	 * Returns true if the BAPI is a factory function.
	 * @return true if factory function, false otherwise.
	 */
	public boolean isFactory() throws SAPBasicException;

} // interface IBapi
