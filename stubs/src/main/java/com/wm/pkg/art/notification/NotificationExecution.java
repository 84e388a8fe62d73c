// Stand-in for the host server's adapter runtime: which notification ran an event, with its results, written for this project's callers; not the original.
package com.wm.pkg.art.notification;

import com.wm.adk.notification.NotificationResults;
import com.wm.adk.notification.WmListenerNotification;
import com.wm.adk.notification.WmUnconnectedListener;
import java.util.List;

public class NotificationExecution {
    WmListenerNotification notification;
    NotificationResults results;

    public NotificationExecution(WmUnconnectedListener listener, List notifications, Object data) {}

    public void setResults(WmListenerNotification n, NotificationResults r) { notification = n; results = r; }
}
