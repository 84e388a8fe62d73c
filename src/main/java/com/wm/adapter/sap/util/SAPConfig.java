package com.wm.adapter.sap.util;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.monitor.MonitorConfig;
import com.wm.adapter.sap.monitor.TaskMonitor;
import com.wm.app.b2b.server.Server;
import com.wm.util.Config;

import java.io.IOException;

/**
 * Holds static access to server configuration properties under the watt.sap prefix. The static
 * block runs once, when the class is first loaded, and it sets the flags and the monitor state
 * from the configuration at that moment.
 */
public class SAPConfig
 implements Constants {

    /**
     * Performance control is used to determine whether performance information should be
     * printed.
     */
    public static boolean printPerformance = false;

    /**
     * Control is used to determine whether created outbound IDocs
     * should have the IDoc Partner Profile IDoc Type Release set.
     */
    public static boolean useIDocPartnerProfileRelease = false;
    
    static {
        // process throughput parameter
        String performance = Config.getProperty("false", "watt.sap.throughput");
        // Only the exact lowercase string "true" enables throughput output. Values such as "TRUE"
        // or "yes" leave it off.
        if (performance.equals("true")) {
            printPerformance = true;
        }
        
        // process use Partner Profile Release for IDoc creation
        String useIDocPPRel = Config.getProperty("watt.sap.idoc.usePartnerProfileRelease");
        // This property has no default value, hence the null check. It accepts "yes" or "true" in
        // any case, and surrounding whitespace is ignored.
        if( useIDocPPRel != null ) {
            if( useIDocPPRel.trim().equalsIgnoreCase("yes") || useIDocPPRel.trim().equalsIgnoreCase("true") ) {
                useIDocPartnerProfileRelease = true;
            }            
        }
        
        // The monitor's current state serves as the default. When the property is unset, the
        // monitor is switched to the state it already has, and only the exact value "true" enables
        // it.
        String monitorSwitch = Config.getProperty(MonitorConfig.monitorEnabled() + "", "watt.sap.monitor");
        if (monitorSwitch.equals("true")) {
            MonitorConfig.enableMonitor();
        } else {
            MonitorConfig.disableMonitor();
        }    
    }

    /**
     * Updates the flag and the configuration property together. The value is not persisted to disk
     * until save() is called.
     */
    public static final synchronized void setThroughput(boolean verbose) {
        SAPConfig.printPerformance = verbose;
        SAPConfig.setProperty("watt.sap.throughput", SAPConfig.printPerformance + "");
    }

    /**
     * Disabling the monitor also clears TaskMonitor, so any collected monitoring data is lost and
     * is not restored by enabling it again.
     */
    public static final synchronized void enableMonitoring(boolean enabled) {
        SAPConfig.setProperty("watt.sap.monitor", (enabled == true ? "true" : "false"));
        if (enabled) {
            MonitorConfig.enableMonitor();
        } else {
            MonitorConfig.disableMonitor();
            TaskMonitor.clear();
        }
    }

    /**
     * Returns an integer value from the server configuration with key provided.
     * If that entry is not set or can not be parsed the default value is returned.
     * The minimum value can be 1 or higher.
     */
    public static final int getIntProperty(int defaultValue, String key) {
        // Uses a minimum of 1. For example, a configured "0" or "-5" yields 1.
        return SAPConfig.getIntProperty(defaultValue, 1, key);
    }

    /**
     * Returns an integer value from the server configuration with key provided.
     * If that entry is not set or can not be parsed the default value is returned.
     * A parsed value below the given minimum is raised to the minimum.
     */
    public static final int getIntProperty(int defaultValue, int min, String key) {
        // If parsing fails, the default is returned without being clamped to the minimum. For
        // example, "abc" with a default of 0 and a minimum of 1 returns 0.
        int returnValue = defaultValue;
        String str = Config.getProperty(Integer.toString(defaultValue), key);
        try {
            // Any parse failure is caught below, including one caused by a null string.
            returnValue = Integer.parseInt(str);
            // Only parsed values are raised to the minimum. For example, a value of 3 with a
            // minimum of 5 becomes 5.
            if (returnValue < min) {
                returnValue = min;
            }
        } catch (Exception e) {
            // we stay with the default value
        }
        return returnValue;
    }

    public static final String getProperty(String defaultValue, String key) {
        return Config.getProperty(defaultValue, key);
    }

    public static final String getProperty(String key) {
        return Config.getProperty(key);
    }

    public static final void setProperty(String key, int value) {
        Config.setProperty(key, Integer.toString(value));
    }

    public static final void setProperty(String key, String value) {
        Config.setProperty(key, value);
    }

    /**
     * Removes the entry by setting it to null.
     */
    public static final void deleteProperty(String key) {
        Config.setProperty(key, null);
    }

    /**
     * Writes the whole server configuration, including any properties set through this class.
     */
    public static final void save() {
        try {
            Server.saveConfiguration();
        } catch (IOException e) {
            // An IOException is only printed to stderr. The caller cannot tell that the save
            // failed, and the in-memory values stay changed.
            System.err.println(e);
        }
    }
}
