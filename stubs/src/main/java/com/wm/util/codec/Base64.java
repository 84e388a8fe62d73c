// Replacement of the host server's utility library (codec.Base64), written for this project's callers; not the original.
package com.wm.util.codec;

public class Base64 {
    public static byte[] encode(byte[] b, boolean lineBreaks) {
        return (lineBreaks ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder()).encode(b);
    }
}
