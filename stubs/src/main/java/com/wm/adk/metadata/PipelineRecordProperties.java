// Stand-in for the host server's adapter runtime: a record of a node's signature, written for this project's callers; not the original.
package com.wm.adk.metadata;

public class PipelineRecordProperties extends PipelineVariableProperties {
    private final PipelineVariableProperties[] contents;

    public PipelineRecordProperties(String name, int type, PipelineVariableProperties[] contents) {
        super(name, type);
        this.contents = contents;
    }
    public PipelineVariableProperties[] getRecordContents() { return contents; }

    public PipelineVariableProperties findByPath(String path) {
        int i = path.indexOf('/');
        String head = i < 0 ? path : path.substring(0, i);
        for (PipelineVariableProperties p : contents) {
            if (!p.getName().equals(head)) continue;
            if (i < 0) return p;
            if (p instanceof PipelineRecordProperties) return ((PipelineRecordProperties) p).findByPath(path.substring(i + 1));
        }
        return null;
    }
}
