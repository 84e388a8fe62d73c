// Stand-in for the host server's adapter runtime: the registered adapter types, written for this project's callers; not the original.
package com.wm.pkg.art.deployment;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdapterTypeManager {
    private static final Map<String, WmAdapterType> TYPES = new LinkedHashMap<>();

    public static synchronized WmAdapterType getAdapterType(String name) { return TYPES.get(name); }
    public static synchronized void register(WmAdapterType t) { TYPES.put(t.getName(), t); }
    public static synchronized void unregister(String name) { TYPES.remove(name); }

    // the name of the type that offers the class, else of the only registered type
    public static synchronized String typeFor(String className) {
        for (WmAdapterType t : TYPES.values()) if (t.offers(className)) return t.getName();
        return TYPES.size() == 1 ? TYPES.keySet().iterator().next() : null;
    }
}
