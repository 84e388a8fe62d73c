// Replacement of the host server's utility library (Config: host settings in <root>/config/server.cnf), written for this project's callers; not the original.
package com.wm.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

public class Config {
    private static Properties props;

    static File file() {
        return new File(System.getProperty("host.root", System.getProperty("user.dir")), "config/server.cnf");
    }

    private static synchronized Properties props() {
        if (props == null) {
            props = new Properties();
            File f = file();
            if (f.isFile()) {
                try (InputStream in = new FileInputStream(f)) {
                    props.load(in);
                } catch (IOException e) {
                    System.err.println("Config: cannot read " + f + ": " + e);
                }
            }
        }
        return props;
    }

    public static String getProperty(String key) {
        return props().getProperty(key);
    }

    public static String getProperty(String def, String key) {
        return props().getProperty(key, def);
    }

    public static int getIntProperty(int def, String key) {
        try {
            return Integer.parseInt(getProperty(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    // a null value removes the setting; every change is saved at once
    public static synchronized void setProperty(String key, String value) {
        if (value == null) props().remove(key);
        else props().setProperty(key, value);
        try {
            save();
        } catch (IOException e) {
            System.err.println("Config: cannot save " + file() + ": " + e);
        }
    }

    public static synchronized void save() throws IOException {
        File f = file();
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            props().store(out, "host settings");
        }
    }

    public static InetAddress getLocalHost() throws UnknownHostException {
        return InetAddress.getLocalHost();
    }
}
