// Replacement of the connector library's Codecs, written for this project's callers.
package com.sap.conn.jco.util;

public final class Codecs {
    public static final class Hex {
        private static final char[] D = "0123456789ABCDEF".toCharArray();

        public static String encode(byte[] b) {
            if (b == null) return null;
            char[] c = new char[b.length * 2];
            for (int i = 0; i < b.length; i++) {
                c[2 * i] = D[(b[i] >> 4) & 15];
                c[2 * i + 1] = D[b[i] & 15];
            }
            return new String(c);
        }

        public static byte[] decode(String s) {
            if (s == null) return null;
            if (s.length() % 2 != 0) throw new IllegalArgumentException("odd number of hex digits: " + s);
            byte[] b = new byte[s.length() / 2];
            for (int i = 0; i < b.length; i++) {
                int h = Character.digit(s.charAt(2 * i), 16), l = Character.digit(s.charAt(2 * i + 1), 16);
                if (h < 0 || l < 0) throw new IllegalArgumentException("not a hex digit in " + s);
                b[i] = (byte) (h << 4 | l);
            }
            return b;
        }
    }
}
