// Stand-in for the host server's adapter runtime: base of notifications that a listener feeds, written for this project's callers; not the original.
package com.wm.adk.notification;

import javax.resource.ResourceException;

public abstract class WmListenerNotification extends WmNotification {
    public abstract boolean supports(Object data) throws ResourceException;
    public abstract NotificationResults runNotification(NotificationEvent event) throws ResourceException;
}
