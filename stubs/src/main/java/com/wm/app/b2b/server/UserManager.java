// Stand-in for the host server's user store: users and groups in memory, saved in <root>/config/users.cnf; not the original.
package com.wm.app.b2b.server;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import local.host.Host;

// file lines: user.<name>=<password>|<group>,<group>  and  group.<name>=
public class UserManager {
    private static final Map<String, User> USERS = new LinkedHashMap<>();
    private static final Map<String, Group> GROUPS = new LinkedHashMap<>();

    static {
        for (String g : new String[] {"Everybody", "Administrators", "Developers", "Replicators", "Anonymous"}) GROUPS.put(g, new Group(g));
        for (String u : new String[] {"Administrator", "Default", "Developer"}) USERS.put(u, new User(u));
        GROUPS.get("Administrators").add(USERS.get("Administrator"));
        GROUPS.get("Developers").add(USERS.get("Developer"));
        File f = file();
        if (f.isFile()) {
            try (Reader r = new FileReader(f)) {
                Properties p = new Properties();
                p.load(r);
                for (String k : p.stringPropertyNames()) if (k.startsWith("group.")) addGroup(k.substring(6));
                for (String k : p.stringPropertyNames()) {
                    if (!k.startsWith("user.")) continue;
                    String[] v = p.getProperty(k).split("\\|", -1);
                    User u = addUser(k.substring(5));
                    u.password = v[0];
                    if (v.length > 1 && !v[1].isEmpty()) for (String g : v[1].split(",")) addGroup(g).add(u);
                }
            } catch (IOException e) {
                Server.logError(e);
            }
        }
    }

    private static File file() { return new File(Host.root(), "config/users.cnf"); }

    public static synchronized User getUser(String name) { return name == null ? null : USERS.get(name); }
    public static synchronized Group getGroup(String name) { return name == null ? null : GROUPS.get(name); }
    public static synchronized User getDefaultUser() { return USERS.get("Default"); }

    public static synchronized User addUser(String name) {
        User u = USERS.computeIfAbsent(name, User::new);
        u.groups.add("Everybody");
        return u;
    }

    public static synchronized Group addGroup(String name) { return GROUPS.computeIfAbsent(name, Group::new); }

    public static synchronized void save() throws IOException {
        File f = file();
        f.getParentFile().mkdirs();
        Properties p = new Properties();
        for (String g : GROUPS.keySet()) p.setProperty("group." + g, "");
        for (User u : USERS.values()) p.setProperty("user." + u.getName(), (u.password == null ? "" : u.password) + "|" + String.join(",", u.groups));
        try (Writer w = new FileWriter(f)) {
            p.store(w, null);
        }
    }
}
