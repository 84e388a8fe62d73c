package com.wm.adapter.sap.monitor;

import java.io.Serializable;

/**
 * Overview of statistics for all executions of single component.
 * 
 */
public class ComponentOverview implements Serializable {

    
    /**
     * Changing the fields without updating this ID breaks deserialization of existing serialized
     * data.
     */
    private static final long serialVersionUID = -5661977659346650774L;

    /** Component name.
     */
    public String compName;
    
    /** Number of executions of component.
     */
    public long compAccNr;
    /** Number of gross time values accummulated in average value.
     */
    public long compAccGrossTimeFilled;
    /** Number of net time values accummulated in average value.
     */
    public long compAccNetTimeFilled;
    /** Accummulated gross time of all executions of component.
     */
    public long compAccGrossTime;
    /** Accummulated net time of all executions of component.
     */
    public long compAccNetTime;
    /** Average gross time of all executions of component.
    <code>0</code> means no values.
     */
    public long compAvgGrossTime;
    /** Average net time of all executions of component.
    <code>0</code> means no values.
     */
    public long compAvgNetTime;
    
    /** Number of output data values accummulated in average value.
     */
    public long compAccOutDataFilled;
    /** Accummulated output data of all executions of component.
     */
    public long compAccOutData;
    /** Average output data of all executions of component.
    <code>0</code> means no values.
     */
    public long compAvgOutData;
};
