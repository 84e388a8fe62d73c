// Stand-in for the host server's adapter runtime: design-time description of a template (display only: not kept), written for this project's callers; not the original.
package com.wm.adk.metadata;

public class WmTemplateDescriptor extends WmDescriptor {
    public void createFieldMap(String[] names, boolean editable) {}
    public void createFieldMap(String[] names, boolean editable, boolean fillable) {}
    public void createTuple(String[] names) {}
    public void setResourceDomain(String name, String domain, String[] dependencies) {}
    public void setResourceDomain(String name, String domain, String[] dependencies, String parameter) {}
    public void setMaxSeqLength(String name, int n) {}
    public void setDisplayName(String name, String display) {}
}
