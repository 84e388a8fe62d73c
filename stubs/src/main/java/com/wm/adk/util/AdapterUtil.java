// Stand-in for the host server's adapter runtime: helpers, written for this project's callers; not the original.
package com.wm.adk.util;

import java.util.Locale;

public final class AdapterUtil {
    private AdapterUtil() {}
    public static Locale getServerLocale() { return Locale.getDefault(); }
}
