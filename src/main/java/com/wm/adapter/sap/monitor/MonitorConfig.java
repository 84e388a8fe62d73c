package com.wm.adapter.sap.monitor;

/**
 * Default initialization of monitoring parameters.
 * 
 */
public class MonitorConfig
{
    /**
     * These values are the criterion argument of the top-n queries. Any other value makes
     * getTopComponents return null.
     */
    public static final int
        TOPGROSSTIME = 0,
        TOPNETTIME = 1,
        TOPOUTDATA = 2,
        TOPCALLNUM = 3;
    
    /**
     * Request result codes. The two TOOMANY codes match the initMaxReqCompLow and
     * initMaxReqCompHigh limits below.
     */
    public static final int
        REQOK = 0,
        REQCOMPNOTCLOSED = 1,
        REQCOMPTOOMANYLOW = 2,
        REQCOMPTOOMANYHIGH = 3;
    
    public static final int
	REQOVERVIEWNONE = 0,
	REQOVERVIEWALL = 1;
    
    public static final String
        VALUE_ON = "on",
        VALUE_OFF = "off";
    
    /**
     * initMonitorSwitch holds one of these values. Only SWITCH_ON counts as enabled.
     */
    protected static final int
        SWITCH_OFF = 0,
        SWITCH_ON = 1;
    
    protected static final int 
    	STATE_STARTED = 1,
    	STATE_ENDED = 2,
    	STATE_CONDENSED = 3,
    	STATE_REMOVED = 4;
    
    /**
     * <code>public static int initNrTops</code><br>
     * Number of elements in topn lists. The default value is 100.
     * The value can be set dynamically from outside.
     *
     */
    // Default is 100.
    public static int initNrTops = 100;
    /**
     * <code>public static int initMaxCompRet</code><br>
     * Maximum number of components returned by the component queries.
     * The default value is 5000.
     * The value can be set dynamically from outside.
     */
    // Default is 5000.
    public static int initMaxCompRet = 5000;
    
    /**
     * <code>protected static int initMonitorSwitch</code><br>
     * Switch enabling and disabling all Wmj Response Monitor functionality.
     * The default value is 1 (switch on).
     * The value can be set dynamically from outside.
     */
    protected static int initMonitorSwitch = SWITCH_ON;
    /**
     * <code>protected static int initThreadNum</code><br>
     * Number of states in readylist not yet condensed and not yet in multiuse.
     * Default is 200.
     */
    protected static int initThreadNum = 200;
    /**
     * <code>protected static int initFreeCompNum</code><br>
     * Number of states in multiuse until requested freed states is
     * executed.
     * Default is 50.
     */
    protected static int initFreeCompNum = 50;
    /**
     * <code>protected static int initMaxFreeCompNum</code><br>
     * Number of states in multiuse for request to free states.
     * Default is 200.
     */
    protected static int initMaxFreeCompNum = 200;
    /**
     * <code>protected static int initCondenseSleep</code><br>
     * Time to sleep in milliseconds until condense thread is working on
     * readylists again.
     * Default is 10000 (10 seconds).
     */
    protected static int initCondenseSleep = 10000;
    /**
     * <code>protected static int initCondenseStart</code><br>
     * Time to start condense thread in readylists.
     * Default is 60000.
     */
    protected static int initCondenseStart = 60000;
    /**
     * <code>protected static int initMaxReqCompLow</code><br>
     * Maximum number of components in one request with message being logged.
     * Default is 500.
     */
    protected static int initMaxReqCompLow = 500;
    /**
     * <code>protected static int initMaxReqCompHigh</code><br>
     * Maximum number of components in one request with failure being raised.
     * Default is 600.
     */
    protected static int initMaxReqCompHigh = 600;
    /** Prefix for names of monitor threads.
     */
    protected static String
            threadPrefix = "Jarm";
    /** Suffix for name of condense thread.
     */
    protected static String
            threadCondenseSuffix = "Condense";
    
    /** Switch monitoring on.
     */
    public static void enableMonitor() {
        // These static fields are not volatile, so other threads may see a change late.
        initMonitorSwitch = SWITCH_ON;
    }
    
    /** Switch monitoring off.
     */
    public static void disableMonitor() {
        initMonitorSwitch = SWITCH_OFF;
    }
    
    /** Check the enable flag.
     *
     * @return true if monitoring enabled
     */
    public static boolean monitorEnabled() {
        return initMonitorSwitch == SWITCH_ON;
    }
}
