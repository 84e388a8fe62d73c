// Stand-in for the host server's adapter runtime: outcome of a synchronous notification, written for this project's callers; not the original.
package com.wm.adk.notification;

public class SyncNotificationResults extends NotificationResults {
    public SyncNotificationResults(String nodeName, boolean hadError, Throwable errorInfo) { super(nodeName, hadError, errorInfo); }
}
