// Stand-in for the host server's adapter runtime: failure of an adapter service, written for this project's callers; not the original.
package com.wm.adk.error;

import com.wm.adk.i18n.AdapterResourceBundleManager;
import com.wm.data.IData;

public class AdapterServiceException extends AdapterException {
    private final String text;
    private final Throwable wrapped;

    public AdapterServiceException(AdapterResourceBundleManager mgr, String majorCode, String key, String[] args,
            String bundleName, IData pipeline, Throwable t, String message, boolean fatal) {
        super(mgr, key, args, pipeline, t);
        this.text = message;
        this.wrapped = t;
    }
    public Throwable getWrappedException() { return wrapped; }
    public String getMessage() { return text != null ? text : super.getMessage(); }
}
