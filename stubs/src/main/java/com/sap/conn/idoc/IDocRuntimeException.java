// Replacement of the IDoc library's unchecked exception, written for this project's callers.
package com.sap.conn.idoc;

public class IDocRuntimeException extends RuntimeException {
    public IDocRuntimeException(String message, Throwable cause) { super(message, cause); }
}
