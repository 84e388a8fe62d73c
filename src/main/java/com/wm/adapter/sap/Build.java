package com.wm.adapter.sap;

public class Build {
    /**
     * Returns the full adapter version string.
     * @return full version string.
     */
    public static String getVersion(){
        // The full version has four numeric parts plus a build number, and its prefix matches
        // getMajorVersion.
        return "10.1.0.0.1009";
    }
    
    /**
     * Returns the major version string.
     * @return major version string.
     */
    public static String getMajorVersion(){
    	return "10.1";
    }
}
