// Stand-in for the host server's adapter runtime: connection failure, written for this project's callers; not the original.
package com.wm.adk.error;

import com.wm.adk.i18n.AdapterResourceBundleManager;
import com.wm.data.IData;

public class AdapterConnectionException extends AdapterException {
    private final String majorCode;
    private boolean fatal;

    public AdapterConnectionException(AdapterResourceBundleManager mgr, String majorCode, String key, String[] args, IData detail, Throwable t) {
        super(mgr, key, args, detail, t);
        this.majorCode = majorCode;
    }
    public void setFatal(boolean fatal) { this.fatal = fatal; }
}
