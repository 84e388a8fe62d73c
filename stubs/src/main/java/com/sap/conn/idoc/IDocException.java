// Replacement of the IDoc library's base checked exception, written for this project's callers.
package com.sap.conn.idoc;

public class IDocException extends Exception {
    public IDocException(int group, String message) { super(message); }
    public IDocException(int group, String message, Throwable cause) { super(message, cause); }
}
