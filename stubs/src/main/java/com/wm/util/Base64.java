// Replacement of the host server's utility library (Base64), written for this project's callers; not the original.
package com.wm.util;

import java.nio.charset.StandardCharsets;

public class Base64 {
    public static byte[] encode(byte[] b) {
        return java.util.Base64.getEncoder().encode(b);
    }

    public static byte[] decode(byte[] b) {
        return java.util.Base64.getMimeDecoder().decode(b);
    }

    public static String encodeUTF8(String s) {
        return s == null ? null : new String(encode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.US_ASCII);
    }

    public static String decodeUTF8(String s) {
        return s == null ? null : new String(decode(s.getBytes(StandardCharsets.US_ASCII)), StandardCharsets.UTF_8);
    }
}
