// Stand-in for the host server's adapter runtime: the values of one resource domain, written for this project's callers; not the original.
package com.wm.adk.metadata;

public class ResourceDomainValues {
    final String name;
    final String[] values;
    boolean disabled, complete;

    public ResourceDomainValues(String name) { this(name, new String[0]); }
    public ResourceDomainValues(String name, String[] values) { this.name = name; this.values = values; }
    public void setDisabled(boolean b) { disabled = b; }
    public void setComplete(boolean b) { complete = b; }
}
