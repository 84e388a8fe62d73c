package com.wm.adapter.sap.bapi;

import com.wm.adapter.sap.error.SAPBasicException;

import java.io.Serializable;

/**
 * This is an interface for a list of IParameter.<p> 
 * See {@link IParameter}.
 */
public interface IParameterList extends Serializable
{
    // Register a parameter using data according to "value holder" object design pattern
    public void addParameter(ParameterDataHolder theParm);

	/**
	 * Returns an array of the parameter names of the list.
	 * @return array of String containing all names of the parameters of the list. 
	 * Returns null if to list contains no parameters.
	 */
	public String[] getParameterNames() throws SAPBasicException;

	/**
	 * Returns an array of IParameter of the list.
	 * @return array of IParameter of the list. 
     * Returns null if the parameter list is empty.
	 */
	public IParameter[] getParameters() throws SAPBasicException;

    /**
	 * Returns the parameter with given name. (either the SAP or internal name).
	 * If no parameter with given name exists null is returned.
	 */
	public IParameter getParameter(String parameterName) throws SAPBasicException;

	/**
	 * Checks whether a parameter with given name exists. (either the SAP or internal name).
	 * @param parameterName the name the parameter.
	 * @return exists returns a constant which specifies whether it is a SAP or internal name,
	 * 		if parameter name does not exists return null.
	 */
	public String hasParameter(String parameterName);
}
