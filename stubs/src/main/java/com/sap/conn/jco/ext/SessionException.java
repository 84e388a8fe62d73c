// Replacement of the connector library's SessionException, written for this project's callers.
package com.sap.conn.jco.ext;

public class SessionException extends RuntimeException {
    public enum Type { CREATE_SESSION, RESTORE_SESSION }

    public SessionException(Type type, String message) { super(type + ": " + message); }
}
