// Stand-in for the host server's adapter runtime: base of an adapter, written for this project's callers; not the original.
package com.wm.adk;

import com.wm.adk.error.AdapterException;
import com.wm.adk.i18n.AdapterResourceBundleManager;
import com.wm.adk.info.AdapterTypeInfo;
import java.util.Locale;

public abstract class WmAdapter {
    private AdapterResourceBundleManager rbm;

    protected WmAdapter() throws AdapterException {
        initialize();
    }

    public abstract void initialize() throws AdapterException;
    public abstract void fillAdapterTypeInfo(AdapterTypeInfo info, Locale locale);
    public abstract String getAdapterName();
    public abstract String getAdapterVersion();
    public abstract String getAdapterJCASpecVersion();
    public abstract String getAdapterResourceBundleName();
    public abstract int getAdapterMajorCode();

    public void cleanup() {}
    public String[] getUiItemNames() { return new String[0]; }
    public String getUiItemUrl(String item) { return null; }

    public synchronized AdapterResourceBundleManager getAdapterResourceBundleManager() {
        if (rbm == null) rbm = new AdapterResourceBundleManager(getAdapterResourceBundleName(), getClass().getClassLoader());
        return rbm;
    }
}
