// Stand-in for the host server's protocol (HTTP) information of an invoke, written for this project's callers; not the original.
package com.wm.app.b2b.server;

public interface ProtocolInfoIf {
    Object getProtocolProperty(String key);
}
