// Stand-in for the host server's access control lists: in memory, saved under <root>/config/; not the original.
package com.wm.app.b2b.server;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import local.host.Host;

// ACL files: acls.cnf (acl=allowed groups|denied groups) and one name=acl map per kind
public class ACLManager {
    private static final Map<String, Properties> MAPS = new TreeMap<>();
    private static final Properties ACLS = load("acls.cnf");

    static {
        for (String f : new String[] {"aclmap_sm.cnf", "aclread.cnf", "aclwrite.cnf", "acllist.cnf"}) MAPS.put(f, load(f));
        for (String a : new String[] {"Administrators", "Developers", "Internal", "Anonymous", "Replicators"})
            ACLS.putIfAbsent(a, a.equals("Internal") ? "Administrators" : a + "|");
        ACLS.putIfAbsent("Default", "Everybody|");
        ACLS.putIfAbsent("WmPrivate", "Administrators,Developers|");
    }

    private static File file(String name) { return new File(Server.getConfDir(), name); }

    private static Properties load(String name) {
        Properties p = new Properties();
        File f = file(name);
        if (f.isFile()) {
            try (Reader r = new FileReader(f)) {
                p.load(r);
            } catch (IOException e) {
                Server.logError(e);
            }
        }
        return p;
    }

    private static void store(Properties p, File f) throws IOException {
        f.getParentFile().mkdirs();
        try (Writer w = new FileWriter(f)) {
            p.store(w, null);
        }
    }

    // the ACL of a node: its own entry, else the nearest folder's, else null
    private static synchronized String get(String map, String name) {
        Properties p = MAPS.get(map);
        for (String n = name; n != null && !n.isEmpty(); ) {
            String acl = p.getProperty(n);
            if (acl != null) return acl;
            int i = Math.max(n.lastIndexOf(':'), n.lastIndexOf('.'));
            n = i < 0 ? null : n.substring(0, i);
        }
        return null;
    }

    private static synchronized void set(String map, String name, String acl) {
        if (acl == null) MAPS.get(map).remove(name);
        else MAPS.get(map).setProperty(name, acl);
    }

    public static String getAclGroup(String name) { return get("aclmap_sm.cnf", name); }
    public static String getReadAclGroup(String name) { return get("aclread.cnf", name); }
    public static String getWriteAclGroup(String name) { return get("aclwrite.cnf", name); }
    public static String getBrowseAclGroup(String name) { return get("acllist.cnf", name); }
    public static void setAclGroup(String name, String acl) { set("aclmap_sm.cnf", name, acl); }
    public static void setReadAclGroup(String name, String acl) { set("aclread.cnf", name, acl); }
    public static void setWriteAclGroup(String name, String acl) { set("aclwrite.cnf", name, acl); }
    public static void setBrowseAclGroup(String name, String acl) { set("acllist.cnf", name, acl); }

    public static synchronized void saveAclMap(File f) throws IOException {
        Properties p = MAPS.get(f.getName());
        if (p != null) store(p, f);
    }

    // the groups allowed by the ACL, or null when there is no such ACL
    public static synchronized Group[] getGroup(String acl) {
        String v = ACLS.getProperty(acl);
        if (v == null) return null;
        List<Group> l = new ArrayList<>();
        for (String g : v.split("\\|", -1)[0].split(",")) if (!g.isEmpty()) l.add(UserManager.addGroup(g));
        return l.toArray(new Group[0]);
    }

    public static synchronized void addGroup(String acl, Group[] allow, Group[] deny) {
        ACLS.setProperty(acl, names(allow) + "|" + names(deny));
    }

    private static String names(Group[] gs) {
        List<String> l = new ArrayList<>();
        if (gs != null) for (Group g : gs) if (g != null) l.add(g.getName());
        return String.join(",", l);
    }

    public static synchronized void save() throws IOException { store(ACLS, file("acls.cnf")); }
}
