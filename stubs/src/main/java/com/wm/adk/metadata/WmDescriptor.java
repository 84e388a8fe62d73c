// Stand-in for the host server's adapter runtime: design-time description of a node's properties (display only: not kept), written for this project's callers; not the original.
package com.wm.adk.metadata;

import com.wm.adk.i18n.AdapterResourceBundleManager;
import java.util.Locale;

public class WmDescriptor {
    public void createGroup(String group, String[] names) {}
    public void setValidValues(String name, String[] values) {}
    public void setDescriptions(AdapterResourceBundleManager rbm, Locale locale) {}
    public void setPassFullPipeline(boolean b) {}
    public void setSignatureWrapped(boolean b) {}
    public void setShowConnectionName(boolean b) {}
    public void setPassword(String name, boolean b) {}
    public void setMinStringLength(String name, int n) {}
    public void setMaxStringLength(String name, int n) {}
    public void setRequired(String name) {}
    public void setRequired(String name, boolean b) {}
    public void setHidden(String name) {}
}
