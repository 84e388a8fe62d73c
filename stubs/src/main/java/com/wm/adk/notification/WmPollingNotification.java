// Stand-in for the host server's adapter runtime: base of polling notifications, written for this project's callers; not the original.
package com.wm.adk.notification;

import javax.resource.ResourceException;

public abstract class WmPollingNotification extends WmNotification {
    public abstract void runNotification() throws ResourceException;
}
