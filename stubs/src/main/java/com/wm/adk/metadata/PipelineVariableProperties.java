// Stand-in for the host server's adapter runtime: one variable of a node's signature, written for this project's callers; not the original.
package com.wm.adk.metadata;

public abstract class PipelineVariableProperties {
    private final String name;
    private final int type;
    private boolean required;

    protected PipelineVariableProperties(String name, int type) { this.name = name; this.type = type; }
    public String getName() { return name; }
    public int getType() { return type; }
    public void setRequired(boolean b) { required = b; }
}
