// Stand-in for the host server's package (a folder under <root>/packages with its ns/ node files); not the original.
package com.wm.app.b2b.server;

import com.wm.lang.ns.NSName;
import com.wm.util.Values;
import com.wm.util.coder.IDataXMLCoder;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import local.host.Host;

public class Package {
    private final String name;
    private final State state = new State();

    public Package(String name) { this.name = name; }

    public String getName() { return name; }
    public State getState() { return state; }
    public File getDir() { return new File(Host.root(), "packages/" + name); }

    // <package>/ns/<folder>/<sub>/<node>
    public File getNodeDir(NSName n) {
        return new File(getDir(), "ns/" + n.getInterfaceName().replace('.', '/') + (n.getNodeName().isEmpty() ? "" : "/" + n.getNodeName()));
    }

    public void addToNode(NSName n, String fileName, Values v) throws Exception {
        File d = getNodeDir(n);
        d.mkdirs();
        new IDataXMLCoder().writeToFile(new File(d, fileName), v);
    }

    public String toString() { return name; }

    public static class State {
        private final Map<String, String> errors = new LinkedHashMap<>();

        public synchronized void setNotLoaded(NSName svc, String msg) { errors.put(svc.getFullName(), msg); }
    }
}
