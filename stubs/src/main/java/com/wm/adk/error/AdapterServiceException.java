// Stand-in for the host server's adapter runtime: failure of an adapter service (a service error), written for this project's callers; not the original.
package com.wm.adk.error;

import com.wm.adk.i18n.AdapterResourceBundleManager;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

public class AdapterServiceException extends ServiceException {
    private final String key;
    private final String[] args;

    public AdapterServiceException(AdapterResourceBundleManager mgr, String majorCode, String key, String[] args,
            String bundleName, IData pipeline, Throwable t, String message, boolean fatal) {
        super(message != null ? message : mgr != null ? mgr.getStringResourceClientLocale(key, args) : key);
        this.key = key;
        this.args = args;
        if (t != null) initCause(t);
    }

    public String getErrorKey() { return key; }
    public String[] getErrorMessageArgs() { return args; }
    public Throwable getLinkedThrowable() { return getCause(); }
}
