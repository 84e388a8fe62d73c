// Stand-in for the host server's adapter runtime: a plain field of a node's signature, written for this project's callers; not the original.
package com.wm.adk.metadata;

public class PipelineFieldProperties extends PipelineVariableProperties {
    public PipelineFieldProperties(String name, int type) { super(name, type); }
}
