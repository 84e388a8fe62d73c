// Replacement of the host server's utility library (Name), written for this project's callers; not the original.
package com.wm.util;

import java.util.concurrent.ConcurrentHashMap;

// interned: one instance per string, so == and equals agree
public final class Name {
    private static final ConcurrentHashMap<String, Name> all = new ConcurrentHashMap<>();
    private final String s;

    private Name(String s) {
        this.s = s;
    }

    public static Name create(String s) {
        return s == null ? null : all.computeIfAbsent(s, Name::new);
    }

    public String toString() {
        return s;
    }
}
