// Stand-in for the host server's user, written for this project's callers; not the original.
package com.wm.app.b2b.server;

import java.util.LinkedHashSet;
import java.util.Set;

public class User {
    private final String name;
    String password;
    final Set<String> groups = new LinkedHashSet<>();

    public User(String name) { this.name = name; }

    public String getName() { return name; }
    public void setPassword(String p) { password = p; }

    public String toString() { return name; }
}
