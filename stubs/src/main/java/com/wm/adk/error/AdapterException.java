// Stand-in for the host server's adapter runtime: adapter exception with a message key, written for this project's callers; not the original.
package com.wm.adk.error;

import com.wm.adk.i18n.AdapterResourceBundleManager;
import com.wm.data.IData;
import javax.resource.ResourceException;

public class AdapterException extends ResourceException implements LoggableException {
    private final AdapterResourceBundleManager mgr;
    private final String key;
    private final String[] args;
    private final IData detail;
    private String nodeName;
    private boolean logged;

    public AdapterException(AdapterResourceBundleManager mgr, String key, String[] args, IData detail, Throwable t) {
        super(key);
        this.mgr = mgr; this.key = key; this.args = args; this.detail = detail;
        if (t != null) { setLinkedException(t instanceof Exception ? (Exception) t : new Exception(t)); initCause(t); }
    }

    public String getErrorKey() { return key; }
    public String[] getErrorMessageArgs() { return args; }
    public Throwable getLinkedThrowable() { return getCause(); }
    public String getMessage() {
        return mgr != null ? mgr.getStringResourceClientLocale(key, args) : key + (args == null ? "" : " " + java.util.Arrays.toString(args));
    }
    public String getNodeName() { return nodeName; }
    public void setNodeName(String n) { nodeName = n; }
    public boolean logged() { return logged; }
    public void setLogged(boolean b) { logged = b; }
}
