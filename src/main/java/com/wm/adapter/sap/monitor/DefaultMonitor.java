package com.wm.adapter.sap.monitor;

/**
 * Implementation for default reaction of the performance monitor to
 * monitor information.
 * Initiate event for further processing of monitor information.
 * 
 */
class DefaultMonitor implements IMonitor {
    
    /** Constructor for default monitor.
     */
    protected DefaultMonitor() {
    }
    
    /** Handle closing of the whole request.
     * @param reqName  name of request
     */
    @Override
    public void endRequest(String reqName) {
        // The condense thread is triggered at the end of every request, using the current time.
        // Start and end of components do nothing here.
        RequestMonitor.startCondenseThread(System.currentTimeMillis());
    }
    
    /** Handle start of a component for a specific request.
     * @param compName name of component
     */
    @Override
    public void startComponent(String compName) {
    }
    
    /** Handle end of a component.
     * @param compName  name of component
     */
    @Override
    public void endComponent(String compName) {
    }
    
}
