// Replacement of the host server's data coder library (XMLCoderHelper), written for this project's callers; not the original.
package com.wm.util.coder;

public class XMLCoderHelper {
    // names are written XML-escaped in attributes; the parser already undoes that
    public static String decodeString(String s) {
        return s;
    }
}
