// Replacement of the host server's utility library (BasisRuntimeException), written for this project's callers; not the original.
package com.wm.util;

public class BasisRuntimeException extends RuntimeException {
    public BasisRuntimeException(String code) {
        super(code);
    }

    public BasisRuntimeException(String code, Object[] args) {
        super(code + (args == null ? "" : " " + java.util.Arrays.toString(args)));
    }
}
