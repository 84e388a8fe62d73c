package com.wm.adapter.sap.coder;

import com.sap.conn.jco.JCoListMetaData;

/**
 * Interface to define the basic methods necessary to start an RFC transaction using the RFC Coder.
 * This interface is used by the RFC Coder when it uses JCO to retrieve information needed 
 * to perform the RFC. This allows for different implementations of how the repository gets this information.
 */
public interface IRFCCoderRepository
{
    /**
     * Returns the unique name of the repository
     * 
     * @return String
     */
    public String getName();

    /**
     * @param functionName Name of function to get information on
     * @return Record metadata describing this function
     */
    public JCoListMetaData getFunctionInterface(String functionName);

    /**
     * @param fieldName Name of field to get metadata for
     * @return Field metadata for this placeholder field
     */
    public int[] getStructFieldTypes(String fieldName);
}
