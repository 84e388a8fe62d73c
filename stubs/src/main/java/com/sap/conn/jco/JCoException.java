// Replacement of the connector library's JCoException, written for this project's callers.
package com.sap.conn.jco;

public class JCoException extends Exception {
    private final int group;
    private final String key;

    public JCoException(int group, String key, String message) { this(group, key, message, null); }

    public JCoException(int group, String key, String message, Throwable cause) {
        super(message, cause);
        this.group = group;
        this.key = key;
    }

    public int getGroup() { return group; }

    public String getKey() { return key; }

    public String toString() { return getClass().getName() + ": (" + group + ") " + key + ": " + getMessage(); }
}
