// Replacement of the connector library's AbapException, written for this project's callers.
package com.sap.conn.jco;

public class AbapException extends JCoException {
    public AbapException(String key) { this(key, key); }

    public AbapException(String key, String message) { super(126, key, message); }
}
