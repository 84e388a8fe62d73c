package com.wm.adapter.sap.monitor;

/**
 * Interface for the handling of monitoring information.
 * 
 */
public interface IMonitor
{
    /** Handle closing of the whole request.
     * @param reqName  name of request
     */
    void endRequest(String reqName);
    
    /** Handle start of a component for a specific request.
     * @param compName name of component
     */
    void startComponent(String compName);
    
    /** Handle end of a component.
     * @param compName  name of component
     */
    void endComponent(String compName);

}
