// Stand-in for the host server's namespace node, written for this project's callers; not the original.
package com.wm.lang.ns;

import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.util.Values;

public class NSNode {
    protected NSName nsName;
    protected Package pkg;
    protected Namespace ns;
    protected String comment;

    public NSNode() { ns = Namespace.current(); }

    public NSNode(Namespace ns, NSName name) { this.ns = ns; this.nsName = name; }

    public NSName getNSName() { return nsName; }
    public void setNSName(NSName n) { nsName = n; }
    public Package getPackage() { return pkg; }
    public void setPackage(Package p) { pkg = p; }
    public Namespace getNamespace() { return ns; }
    public void setComment(String c) { comment = c; }
    public String getNodeTypeObj() { return "node"; }

    public Values getValues() {
        Values v = new Values();
        v.put("node_nsName", nsName == null ? null : nsName.getFullName());
        v.put("node_pkg", pkg == null ? null : pkg.getName());
        v.put("node_type", getNodeTypeObj());
        if (comment != null) v.put("node_comment", comment);
        return v;
    }

    public String toString() { return String.valueOf(nsName); }
}
