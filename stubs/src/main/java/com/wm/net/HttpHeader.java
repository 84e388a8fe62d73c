// Stand-in for the host server's HTTP header set, written for this project's callers; not the original.
package com.wm.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeader {
    private final Map<String, String> fields = new LinkedHashMap<>();

    public void addField(String name, String value) { fields.put(name, value); }
    public void setField(String name, String value) { addField(name, value); }

    public String getFieldValue(String name) {
        for (Map.Entry<String, String> e : fields.entrySet()) if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
        return null;
    }

    public Map<String, String> getFields() { return fields; }
}
