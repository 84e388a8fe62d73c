// Replacement of the host server's utility library (JavaWrapperType), written for this project's callers; not the original.
package com.wm.util;

public class JavaWrapperType {
    private static final String[] NAMES = {"java.lang.String", "java.lang.Boolean", "java.lang.Byte", "java.lang.Character",
        "java.lang.Double", "java.lang.Float", "java.lang.Integer", "java.lang.Long", "java.lang.Short", "java.util.Date", "byte[]"};

    public static String[] getNames() {
        return NAMES.clone();
    }
}
