// Stand-in for the host server's adapter runtime: node files under the server root and property setting, written for this project's callers; not the original.
package com.wm.pkg.art.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;
import com.wm.util.coder.IDataXMLCoder;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import local.host.Host;

final class Store {
    private Store() {}

    static File file(String pkg, String name) {
        NSName n = NSName.create(name);
        return new File(Host.root(), "packages/" + pkg + "/ns/" + n.getInterfaceName().replace('.', '/') + "/" + n.getNodeName() + "/node.ndf");
    }

    static void save(String pkg, String name, Values v) throws Exception {
        File f = file(pkg, name);
        f.getParentFile().mkdirs();
        new IDataXMLCoder().writeToFile(f, v);
    }

    static void delete(String pkg, String name) {
        File f = file(pkg, name);
        f.delete();
        f.getParentFile().delete();
    }

    // the stored nodes of one adapter type, of one kind
    static List<Values> load(String adapterType, String kind) throws Exception {
        List<Values> out = new ArrayList<>();
        File[] pkgs = new File(Host.root(), "packages").listFiles(File::isDirectory);
        if (pkgs == null) return out;
        for (File p : pkgs) {
            Path ns = p.toPath().resolve("ns");
            if (!Files.isDirectory(ns)) continue;
            List<Path> files;
            try (Stream<Path> s = Files.walk(ns)) {
                files = s.filter(f -> f.getFileName().toString().equals("node.ndf")).sorted().toList();
            }
            for (Path f : files) {
                Values v = Values.use(new IDataXMLCoder().readFromFile(f.toFile()));
                if (kind.equals(v.getString("artNodeType")) && adapterType.equals(v.getString("adapterTypeName"))) out.add(v);
            }
        }
        return out;
    }

    // sets each value through the bean's setter, converting strings to the setter's type
    static void setProperties(Object bean, IData props) throws Exception {
        if (props == null) return;
        IDataCursor c = props.getCursor();
        while (c.next()) {
            String k = c.getKey();
            Object v = c.getValue();
            if (k == null || k.isEmpty() || v == null) continue;
            String setter = "set" + Character.toUpperCase(k.charAt(0)) + k.substring(1);
            for (Method m : bean.getClass().getMethods()) {
                if (!m.getName().equals(setter) || m.getParameterCount() != 1) continue;
                Object a = convert(v, m.getParameterTypes()[0]);
                if (a == null) continue;
                m.invoke(bean, a);
                break;
            }
        }
        c.destroy();
    }

    private static Object convert(Object v, Class<?> t) {
        if (t.isInstance(v)) return v;
        if (v instanceof String s) {
            s = s.trim();
            if (t == int.class || t == Integer.class) return s.isEmpty() ? null : Integer.valueOf(s);
            if (t == long.class || t == Long.class) return s.isEmpty() ? null : Long.valueOf(s);
            if (t == boolean.class || t == Boolean.class) return Boolean.valueOf(s);
        }
        if (v instanceof String[] a && t == boolean[].class) {
            boolean[] b = new boolean[a.length];
            for (int i = 0; i < a.length; i++) b[i] = Boolean.parseBoolean(a[i]);
            return b;
        }
        return null;
    }

    static Object create(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
