// Stand-in for the host server's port manager: it lists the primary port that the start serves HTTP on
// (watt.server.port, default 5555) as its HTTP listener; not the original.
package com.wm.app.b2b.server;

import com.wm.util.Config;

public class PortManager {
    public static void init() {}
    public static String[] getAllPorts() { return new String[] {"HTTPListener@" + Config.getProperty("5555", "watt.server.port")}; }
}
