// Stand-in for the host server's namespace: the nodes it holds, by full name; not the original.
package com.wm.app.b2b.server.ns;

import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Values;
import com.wm.util.coder.IDataXMLCoder;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public class Namespace {
    private static final Namespace CURRENT = new Namespace();
    private final Map<String, NSNode> nodes = new ConcurrentHashMap<>();

    public static Namespace current() { return CURRENT; }

    public NSNode getNode(NSName n) { return n == null ? null : getNode(n.getFullName()); }

    // a node made here, else a service the registry or a Java class answers for
    public NSNode getNode(String name) {
        NSNode n = name == null ? null : nodes.get(name);
        return n != null ? n : name == null ? null : getService(NSName.create(name));
    }

    public boolean nodeExists(NSName n) { return getNode(n) != null; }

    public void makeNode(NSNode n) { nodes.put(n.getNSName().getFullName(), n); }

    public NSNode deleteNode(NSName n) { return nodes.remove(n.getFullName()); }

    public Package getPackage(String name) { return PackageManager.getPackage(name); }

    public static BaseService getService(NSName n) {
        if (n == null) return null;
        NSNode x = CURRENT.nodes.get(n.getFullName());
        if (x != null) return x instanceof BaseService b ? b : null;
        if (Service.getHandler(n.getFullName()) == null && Service.javaService(n.getInterfaceName(), n.getNodeName()) == null) return null;
        BaseService b = new BaseService(null, n);
        CURRENT.nodes.put(n.getFullName(), b);
        return b;
    }

    // reads the document types (node.ndf files with a "record") kept under <packages>/<pkg>/ns/
    public void loadRecords(File packagesDir) throws Exception {
        File[] pkgs = packagesDir.listFiles(File::isDirectory);
        if (pkgs == null) return;
        for (File p : pkgs) {
            Path ns = p.toPath().resolve("ns");
            if (!Files.isDirectory(ns)) continue;
            List<Path> files;
            try (Stream<Path> s = Files.walk(ns)) {
                files = s.filter(f -> f.getFileName().toString().equals("node.ndf")).toList();
            }
            for (Path f : files) {
                IData d = new IDataXMLCoder().readFromFile(f.toFile());
                Object rec = Values.use(d).get("record");
                if (!(rec instanceof IData r)) continue;
                Path rel = ns.relativize(f.getParent());
                int k = rel.getNameCount();
                NSName name = NSName.create(rel.subpath(0, k - 1).toString().replace(File.separatorChar, '.'), rel.getName(k - 1).toString());
                NSRecord node = (NSRecord) field(Values.use(r));
                node.setNSName(name);
                node.setPackage(PackageManager.getPackage(p.getName()));
                makeNode(node);
            }
        }
    }

    private NSField field(Values v) {
        String type = v.getString("field_type");
        int dim = v.getInt("field_dim", 0);
        NSField f = "record".equals(type) ? new NSRecord(this, v.getString("field_name"), dim)
            : new NSField(this, v.getString("field_name"), "object".equals(type) ? 3 : 1, dim);
        f.setOptional("true".equals(v.getString("field_opt")));
        f.setComment(v.getString("node_comment"));
        Values[] kids = v.getValuesArray("rec_fields");
        if (f instanceof NSRecord r && kids != null) for (Values c : kids) r.addField(field(c));
        return f;
    }
}
