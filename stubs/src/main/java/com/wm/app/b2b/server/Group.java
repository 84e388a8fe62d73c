// Stand-in for the host server's user group, written for this project's callers; not the original.
package com.wm.app.b2b.server;

public class Group {
    private final String name;

    public Group(String name) { this.name = name; }

    public String getName() { return name; }

    public void add(User u) { u.groups.add(name); }

    public String toString() { return name; }
}
