// Stand-in for the host server's adapter runtime: runtime failure with details, written for this project's callers; not the original.
package com.wm.pkg.art.error;

public class DetailedException extends RuntimeException {
    public DetailedException(String message) { super(message); }
    public DetailedException(String message, Throwable cause) { super(message, cause); }
}
