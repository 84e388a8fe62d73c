// Stand-in for the host server's build information, written for this project's callers; not the original.
package com.wm.app.b2b.server;

public class Build {
    /**
     * These are fixed values here, while the real server reports the version it is running.
     */
    public static String getMajorVersion() { return "10.1"; }
    public static String getVersion() { return "10.1.0.0"; }
    public static int getInternalVersion() { return 24; }
}
