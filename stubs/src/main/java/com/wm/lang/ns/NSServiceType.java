// Stand-in for the host server's service type ("flow", "java", "adapter"...), written for this project's callers; not the original.
package com.wm.lang.ns;

public class NSServiceType {
    public static final NSServiceType FLOW = new NSServiceType("flow"), JAVA = new NSServiceType("java");
    private final String type;

    public NSServiceType(String type) { this.type = type; }

    public boolean isFlowService() { return "flow".equals(type); }
    public boolean equals(Object o) { return o instanceof NSServiceType t && t.type.equals(type); }
    public int hashCode() { return type.hashCode(); }
    public String toString() { return type; }
}
