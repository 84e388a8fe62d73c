// Stand-in host: the host services the package invokes by name, registered with Service.register.
package local.host;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.util.Values;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

public class HostServices {
    public static final List<Values> MENUS = new CopyOnWriteArrayList<>();
    private static final Set<String> LOCKS = ConcurrentHashMap.newKeySet();

    public static void register() {
        Service.register("wm.server.ui:addMenu", p -> { MENUS.add(copy(p)); return p; });
        Service.register("wm.server.ns:lockNode", p -> put(p, "status", LOCKS.add(name(p)) ? "true" : "false"));
        Service.register("wm.server.ns:unLockNode", p -> put(p, "status", LOCKS.remove(name(p)) ? "true" : "false"));
        Service.register("wm.server.ns:deleteNode", HostServices::deleteNode);
        Service.register("wm.server:ping", p -> put(p, "date", new java.util.Date().toString()));
        Service.register("pub.remote:invoke", p -> Service.doInvoke("wm.server.remote", "invoke", p));
        Service.register("pub.client:http", HostServices::http);
    }

    private static Values copy(IData p) { Values v = new Values(); v.copyFrom(p); return v; }

    private static IData put(IData p, String k, Object v) { Values.use(p).put(k, v); return p; }

    private static String name(IData p) throws ServiceException {
        String n = Values.use(p).getString("node_nsName");
        if (n == null) throw new ServiceException("Missing input node_nsName");
        return n;
    }

    // removes the node from the namespace and the registry and its folder from the package
    private static IData deleteNode(IData p) throws Exception {
        NSName n = NSName.create(name(p));
        NSNode node = Namespace.current().getNode(n);
        if (node == null) return put(p, "aggregatedErrorForFolder", "Node " + n + " does not exist");
        Namespace.current().deleteNode(n);
        Service.unregister(n.getFullName());
        String pkg = Values.use(p).getString("node_pkg");
        if (pkg == null && node.getPackage() != null) pkg = node.getPackage().getName();
        if (pkg != null) {
            Path d = com.wm.app.b2b.server.PackageManager.getPackage(pkg).getNodeDir(n).toPath();
            if (Files.isDirectory(d)) try (Stream<Path> s = Files.walk(d)) {
                s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        LOCKS.remove(n.getFullName());
        return p;
    }

    // url, method, data/bytes|string, headers, auth/user,pass -> body/bytes, header/status, statusMessage, lines
    private static IData http(IData p) throws Exception {
        Values in = Values.use(p);
        HttpURLConnection c = (HttpURLConnection) new URL(in.getString("url")).openConnection();
        String method = in.getString("method");
        c.setRequestMethod(method == null ? "GET" : method.toUpperCase());
        Values h = in.getValues("headers"), auth = in.getValues("auth"), data = in.getValues("data");
        if (h != null) for (String k : h.getValueKeys()) c.setRequestProperty(k, String.valueOf(h.get(k)));
        if (auth != null && auth.getString("user") != null)
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                (auth.getString("user") + ":" + auth.getString("pass")).getBytes(StandardCharsets.UTF_8)));
        byte[] body = data == null ? null : data.get("bytes") instanceof byte[] b ? b
            : data.getString("string") == null ? null : data.getString("string").getBytes(StandardCharsets.UTF_8);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body);
        }
        int status = c.getResponseCode();
        byte[] reply;
        try (InputStream is = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
            reply = is == null ? new byte[0] : is.readAllBytes();
        }
        Values lines = new Values();
        for (Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet())
            if (e.getKey() != null) lines.put(e.getKey(), String.join(", ", e.getValue()));
        in.put("header", new Values(new Object[][] {{"status", String.valueOf(status)}, {"statusMessage", c.getResponseMessage()}, {"lines", lines}}));
        in.put("body", new Values(new Object[][] {{"bytes", reply}}));
        return p;
    }
}
