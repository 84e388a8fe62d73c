// Replacement of the host server's utility library (SpecifiedLocale), written for this project's callers; not the original.
package com.wm.util;

import java.util.Locale;

public interface SpecifiedLocale {
    String getLocalizedMessage(Locale locale);
}
