// Stand-in for the host server's port manager: the stand-in host opens no ports; not the original.
package com.wm.app.b2b.server;

public class PortManager {
    public static void init() {}
    public static String[] getAllPorts() { return new String[0]; }
}
