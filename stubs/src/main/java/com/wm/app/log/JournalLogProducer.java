// Stand-in for the host server's log producer: formats "major.minor" bundle messages into the server log; not the original.
package com.wm.app.log;

import com.wm.app.b2b.server.JournalLog;
import java.text.MessageFormat;
import java.util.ResourceBundle;

public class JournalLogProducer {
    private String bundle, productId = "";

    public void setDefaultBundle(String b) { bundle = b; }
    public void setDefaultProductId(String id) { productId = id; }

    public void logEntry(int major, int minor, int severity, Object unused, Object[] args) {
        String key = major + "." + minor, msg;
        try {
            msg = MessageFormat.format(ResourceBundle.getBundle(bundle).getString(key), args == null ? new Object[0] : args);
        } catch (Exception e) {
            msg = java.util.Arrays.toString(args);
        }
        JournalLog.write(productId + "." + String.format("%04d", major) + "." + String.format("%04d", minor) + " " + severity, msg, null);
    }
}
