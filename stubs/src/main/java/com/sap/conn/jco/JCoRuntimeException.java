// Replacement of the connector library's JCoRuntimeException, written for this project's callers.
package com.sap.conn.jco;

/**
 * Unlike the library, toString here omits the group and the key.
 */
public class JCoRuntimeException extends RuntimeException {
    private final int group;
    private final String key;

    public JCoRuntimeException(int group, String key, String message) { this(group, key, message, null); }

    public JCoRuntimeException(int group, String key, String message, Throwable cause) {
        super(message, cause);
        this.group = group;
        this.key = key;
    }

    public int getGroup() { return group; }

    public String getKey() { return key; }
}
