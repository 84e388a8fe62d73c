/*
 * Holds one business-object event: the internal verb name and the external name that
 * BusinessObject.extractVerbs fills in from a VERBS row. BusinessObject.extractParameters later
 * adds the event's parameters through the inherited addParameter.
 */
package com.wm.adapter.sap.bapi;

class EventDataHolder extends ParameterListDataHolder implements IEvent
{
    private static final long serialVersionUID = -3795268973560371809L;
    /**
     * Set from VERBS column 1; also used as the key into BusinessObject's verb2external map.
     */
    protected String verbName;
    /**
     * Set from VERBS column 22; used as this event's key in BusinessObject's eventData map.
     */
    protected String externalName;
    
    /**
     * Constructor
     * @param bobj 
     */
    public EventDataHolder(BusinessObject bobj) {
        super(bobj);
    }

    /* (non-Javadoc)
     * @see com.wm.adapter.sap.bapi.IVerb#getObjectName()
     */
    @Override
    public String getObjectName() {
        return bo.getName();
    }

    /* (non-Javadoc)
     * @see com.wm.adapter.sap.bapi.IVerb#getObjectTypeName()
     */
    @Override
    public String getObjectTypeName() {
        return bo.getType();
    }

    /* (non-Javadoc)
     * @see com.wm.adapter.sap.bapi.IVerb#getDisplayName()
     */
    @Override
    public String getDisplayName() {
        // The external name is what callers see, so it matches the names getEventNames lists.
        return externalName;
    }
    
    /* (non-Javadoc)
     * @see com.wm.adapter.sap.bapi.IVerb#getInternalName()
     */
    @Override
    public String getInternalName() {
        return verbName;
    }

    
    @Override
    public String toString() {
        return "BOR Event: " 
        	+ externalName
        	+ " internal name: "
        	+ verbName;
    }
}
