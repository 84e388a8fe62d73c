// Stand-in for the host server's adapter runtime: reversible encoding of stored passwords (its own: a marker and Base64), written for this project's callers; not the original.
package com.wm.pkg.art.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class StringUtil {
    private static final String MARK = "{b64}";

    private StringUtil() {}

    public static String encString(String s) {
        if (s == null || s.startsWith(MARK)) return s;
        return MARK + Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String decString(String s) {
        if (s == null || !s.startsWith(MARK)) return s;
        return new String(Base64.getDecoder().decode(s.substring(MARK.length())), StandardCharsets.UTF_8);
    }
}
