// Replacement of the host server's data coder library (Codable), written for this project's callers; not the original.
package com.wm.util.coder;

public interface Codable {
    String[] getValueKeys();

    Object getValue(String key);

    void setValue(String key, Object value);
}
