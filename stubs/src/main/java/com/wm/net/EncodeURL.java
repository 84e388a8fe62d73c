// Stand-in for the host server's URL encoder, written for this project's callers; not the original.
package com.wm.net;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class EncodeURL {
    public static String encode(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }
}
