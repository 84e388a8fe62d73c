// Replacement of the host server's XML library (WMDocumentException), written for this project's callers; not the original.
package com.wm.lang.xml;

public class WMDocumentException extends RuntimeException {
    public WMDocumentException(String msg) {
        super(msg);
    }

    public WMDocumentException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
