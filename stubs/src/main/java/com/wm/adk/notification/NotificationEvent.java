// Stand-in for the host server's adapter runtime: an incoming event handed to a notification, written for this project's callers; not the original.
package com.wm.adk.notification;

public class NotificationEvent {
    private final Object data;

    public NotificationEvent(Object data) { this.data = data; }
    public Object getData() { return data; }
}
