// Stand-in for the host server's service error, written for this project's callers; not the original.
package com.wm.app.b2b.server;

public class ServiceException extends Exception {
    public ServiceException() { super(); }
    public ServiceException(String msg) { super(msg); }
    public ServiceException(Throwable t) { super(t == null ? null : t.getMessage() != null ? t.getMessage() : t.toString(), t); }

    public Throwable getWrappedException() { return getCause(); }
}
