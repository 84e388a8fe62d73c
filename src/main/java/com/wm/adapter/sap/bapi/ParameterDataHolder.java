package com.wm.adapter.sap.bapi;

/**
 * Holds one business object method parameter, keyed by its external name and mapped from its verb
 * parameter name.
 */
class ParameterDataHolder extends DdicDataHolder implements IParameter {

	private static final long serialVersionUID = 8551024837083238946L;
	/**
	 * The name returned by getInternalName; getName returns externalName instead.
	 */
	protected String verbName;
	protected String parameter;
	protected String externalName;
	/**
	 * The function module parameter name returned by getImplementationName.
	 */
	protected String functionParaName;
	protected boolean optional;
	protected boolean multilined; 
	/**
	 * Holds one of the direction values defined in IParameter.
	 */
	protected byte direction; 

	public ParameterDataHolder(String systemId) {
		super(systemId);
	}

	/* (non-Javadoc)
	 * @see com.wm.adapter.sap.bapi.IParameter#getName()
	 */
	public String getName() {
		return externalName;
	}
	
	public String getInternalName() {
		return verbName;
	}

	/* (non-Javadoc)
	 * @see com.wm.adapter.sap.bapi.IParameter#getImplementationName()
	 */
	public String getImplementationName() {
		return functionParaName;
	}


	/**
	 * Gets the optional.
	 * @return Returns the optional parameter
	 */
	public boolean isOptional() {
		return optional;
	}

	/**
	 * Gets the multilined.
	 * @return Returns a boolean flag.
	 */
	public boolean isMultilined() {
		return multilined;
	}
	/**
	 * The direction is defined in {@link IParameter}.
	 */
	public byte getDirection() {
		return direction;
	}

	public String toString() {
		return "BOR Parameter "+externalName + " at verb " + verbName + " parameter="+ parameter + " functionParaName=" + functionParaName + " optional=" + optional + " direction=" + direction;
	}
}
