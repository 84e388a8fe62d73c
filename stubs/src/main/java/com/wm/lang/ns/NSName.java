// Stand-in for the host server's namespace name ("folder.sub:node"), written for this project's callers; not the original.
package com.wm.lang.ns;

public class NSName {
    private final String full;

    protected NSName(String full) { this.full = full; }

    public static NSName create(String fullName) { return new NSName(fullName); }

    public static NSName create(String folder, String node) {
        return new NSName(node == null || node.isEmpty() ? folder : folder + ":" + node);
    }

    public String getFullName() { return full; }

    public String getInterfaceName() {
        int i = full.indexOf(':');
        return i < 0 ? full : full.substring(0, i);
    }

    public String getNodeName() {
        int i = full.indexOf(':');
        return i < 0 ? "" : full.substring(i + 1);
    }

    // null when valid, else the reason
    public static String validateName(String name) {
        if (name == null || name.isEmpty()) return "name is empty";
        int i = name.indexOf(':');
        if (i != name.lastIndexOf(':') || i == 0 || i == name.length() - 1) return "invalid name: " + name;
        for (String p : name.split("[.:]", -1)) {
            if (p.isEmpty() || Character.isDigit(p.charAt(0))) return "invalid name: " + name;
            for (char c : p.toCharArray())
                if (!Character.isLetterOrDigit(c) && c != '_' && c != '-' && c != '$') return "invalid character '" + c + "' in " + name;
        }
        return null;
    }

    public boolean equals(Object o) { return o instanceof NSName n && n.full.equals(full); }
    public int hashCode() { return full.hashCode(); }
    public String toString() { return full; }
}
