package com.wm.adapter.sap.bapi;

import java.io.Serializable;

/**
 * This is the interface for a parameter which is contained in a parameter list.
 * See {@link IParameterList}.
 */
public interface IParameter extends Serializable, IDdicReference
{
    /**
     * The direction constants index directionTexts, so IMPORTING, EXPORTING and CHANGING must stay
     * 0, 1 and 2 in that order.
     */
    public final static byte IMPORTING = 0;
    public final static byte EXPORTING = 1;
    public final static byte CHANGING = 2;
    
    /**
     * The text at each position names the direction with the same value; a new direction needs a
     * text at its index.
     */
    public final static String[] directionTexts = {"Importing", "Exporting", "Changing"};

	/**
	 * Returns the name of the parameter.
	 * The name corresponds to its visible SAP name.
	 * @return parameter name.
	 */
	public String getName();

	/**
	 * Returns the internal name of the parameter.
	 * The name corresponds to its internal SAP ID.
	 * @return parameter name.
	 */
	public String getInternalName();

	/** 
	 * Returns the implementation name of the parameter.
	 * This name corresponds with the BAPI's practical implemenation in the SAP system core.
	 * @return BAPI's implementation parameter name. 
	 */
	public String getImplementationName();
	
    /**
	 * Returns true if the parameter is optional, false if it is mandatory.
	 * @return boolean true if optional, false if mandatory.
	 */
	public boolean isOptional();

	/**
	 * Returns true if the parameter contains multiline data.
	 * The parameter may either be used as parameter of a BAPI or as field of in event.
	 * @return boolean true if multilined, otherwise false.
	 */
	public boolean isMultilined();

	/**
	 * Returns the parameter direction as constant value.
	 * Allowed directions are import (request structure), export (response structure)
	 * and changing (both structures).
	 * @return {@link #IMPORTING} if importing data is going to be filled into a message
	 * return {@link #EXPORTING} if exporting data is going to be filled out of a message
	 * return {@link #CHANGING} if changing data is going to be filled both into and out of
	 * a message.
	 */
	public byte getDirection();

}
