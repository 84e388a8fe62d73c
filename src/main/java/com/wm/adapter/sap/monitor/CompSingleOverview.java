package com.wm.adapter.sap.monitor;

import java.io.Serializable;

/**
 * Overview of statistics for a single component within a single request.
 * 
 */
public class CompSingleOverview implements Serializable {
    
    /**
     * Changing the fields without updating this ID breaks deserialization of existing serialized
     * data.
     */
    private static final long serialVersionUID = 8199602729672764145L;

    /** Component name.
     */
    public String compName;
    /** Level of service invocation.
     */
    public int level;
    /** Start time of component.
     */
    public long compStartTS;
    /** Gross time of component.
     */
    public long compGrossTime;
    /** Net time of component.
     */
    public long compNetTime;
}
