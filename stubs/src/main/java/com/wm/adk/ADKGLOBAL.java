// Stand-in for the host server's adapter runtime: constants, written for this project's callers; not the original.
package com.wm.adk;

import com.wm.adk.i18n.AdapterResourceBundleManager;

public final class ADKGLOBAL {
    /**
     * Null in this stub, unlike the host runtime's manager, so AdapterException falls back to
     * showing the key and arguments.
     */
    public static final AdapterResourceBundleManager ERROR_RESOURCE_BUNDLE_MGR = null;
    private ADKGLOBAL() {}
}
