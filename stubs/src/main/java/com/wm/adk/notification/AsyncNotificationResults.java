// Stand-in for the host server's adapter runtime: outcome of an asynchronous notification, written for this project's callers; not the original.
package com.wm.adk.notification;

public class AsyncNotificationResults extends NotificationResults {
    public AsyncNotificationResults(String nodeName, boolean hadError, Throwable errorInfo) { super(nodeName, hadError, errorInfo); }
}
