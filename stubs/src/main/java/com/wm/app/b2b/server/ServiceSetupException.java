// Stand-in for the host server's service setup error, written for this project's callers; not the original.
package com.wm.app.b2b.server;

public class ServiceSetupException extends ServiceException {
    public ServiceSetupException(String msg) { super(msg); }
}
