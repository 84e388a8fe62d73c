// Stand-in for the host server's adapter runtime: outcome of running a notification, written for this project's callers; not the original.
package com.wm.adk.notification;

public class NotificationResults {
    private boolean hadError;
    private Throwable errorInfo;

    public NotificationResults(String nodeName, boolean hadError, Throwable errorInfo) {
        this.hadError = hadError; this.errorInfo = errorInfo;
    }
    public boolean hadError() { return hadError; }
    public void setHadError(boolean b) { hadError = b; }
    public Throwable getErrorInfo() { return errorInfo; }
    public void setErrorInfo(Throwable t) { errorInfo = t; }
}
