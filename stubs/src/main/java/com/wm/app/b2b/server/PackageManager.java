// Stand-in for the host server's package manager, written for this project's callers; not the original.
package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PackageManager {
    private static final Map<String, Package> PACKAGES = new ConcurrentHashMap<>();

    public static Package getPackage(String name) { return name == null ? null : PACKAGES.computeIfAbsent(name, Package::new); }

    public static void registerBaseService(Package pkg, BaseService svc, boolean replace) {
        svc.setPackage(pkg);
        if (replace || !Namespace.current().nodeExists(svc.getNSName())) Namespace.current().makeNode(svc);
    }
}
