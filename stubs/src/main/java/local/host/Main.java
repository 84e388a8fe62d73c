// Stand-in host start: loads the package WmSAP in the server root (the working directory), serves HTTP on its
// primary port and reads commands.
package local.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wm.app.b2b.server.ContentHandler;
import com.wm.app.b2b.server.ContentHandlerFactory;
import com.wm.app.b2b.server.HTTPState;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.b2b.server.ServerStartupNotifier;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.StateManager;
import com.wm.app.b2b.server.UserManager;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.net.HttpHeader;
import com.wm.util.Config;
import com.wm.util.Values;
import com.wm.util.coder.IDataXMLCoder;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public final class Main {
    private static final String PKG = "WmSAP";

    public static void main(String[] args) throws Exception {
        start();
        BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = r.readLine()) != null && command(line, System.out); ) System.out.flush();
        stop();
        System.exit(0);
    }

    private static final List<String> startup = new ArrayList<>(), shutdown = new ArrayList<>();
    private static HttpServer http;

    // the host's part of a start: server root, manifest, runtime, the package's startup services
    public static void start() throws Exception {
        File root = Host.root();
        for (String d : new String[] {"config", "logs", "packages/" + PKG + "/config", "packages/" + PKG + "/logs", "packages/" + PKG + "/txStore", "packages/" + PKG + "/ns"})
            new File(root, d).mkdirs();
        // the primary port (watt.server.port, 5555 in a new server.cnf; 0: a free one, written back) serves HTTP on loopback
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Config.getIntProperty(5555, "watt.server.port")), 0);
        if (!String.valueOf(port()).equals(Config.getProperty("watt.server.port"))) Config.setProperty("watt.server.port", String.valueOf(port()));
        http.createContext("/invoke/", Main::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        InvokeState st = InvokeState.create();
        st.setUser(UserManager.getUser("Administrator"));
        st.setSession(StateManager.createContext(Long.MAX_VALUE, "console", st.getUser())); // a user's session that does not expire (Integer.MAX_VALUE marks a scheduler's)
        InvokeState.setCurrentState(st);

        try (InputStream in = Main.class.getResourceAsStream("/" + PKG + "/manifest.txt")) {
            if (in == null) throw new IllegalStateException("manifest " + PKG + "/manifest.txt not on the classpath");
            for (String l : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                String[] w = l.trim().split("\\s+");
                if (w.length == 2 && w[0].equals("startup")) startup.add(w[1]);
                if (w.length == 2 && w[0].equals("shutdown")) shutdown.add(w[1]);
                if (w.length == 2 && w[0].equals("file")) packageFile(root, w[1]);
                if (w.length == 4 && w[0].equals("service")) Service.register(w[1], p -> Service.doInvoke(w[2], w[3], p));
            }
        }
        HostServices.register();
        PackageManager.getPackage(PKG);
        Namespace.current().loadRecords(new File(root, "packages"));
        local.art.Runtime.start();
        for (String s : startup) run(s);
        Server.setRunning(true);
        ServerStartupNotifier.serverStarted();
        System.out.println("Package " + PKG + " loaded in " + root + ". Commands: invoke <folder:service> [pipeline.xml] | "
            + "post <content-type> <folder:service>[?name=value&...] <file> | erp ... | quit");
    }

    // a file the package ships (WmSAP/<path> on the classpath), put into packages/WmSAP/<path> unless it is there
    private static void packageFile(File root, String path) throws Exception {
        File to = new File(root, "packages/" + PKG + "/" + path);
        if (to.exists()) return;
        try (InputStream in = Main.class.getResourceAsStream("/" + PKG + "/" + path)) {
            if (in == null) throw new IllegalStateException("package file " + PKG + "/" + path + " not on the classpath");
            to.getParentFile().mkdirs();
            java.nio.file.Files.copy(in, to.toPath());
        }
    }

    // one console line; false once it is quit
    public static boolean command(String line, PrintStream out) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return true;
        if (line.equals("quit")) return false;
        String[] w = line.split("\\s+");
        try {
            if (w[0].equals("invoke") && (w.length == 2 || w.length == 3)) {
                IData in = w.length == 3 ? new IDataXMLCoder().readFromFile(new File(w[2])) : new Values();
                new IDataXMLCoder().encode(out, Service.doInvoke(NSName.create(w[1]), in));
            } else if (w[0].equals("post") && w.length == 4) {
                HttpHeader res = new HttpHeader();
                byte[] b;
                try (InputStream in = new FileInputStream(w[3])) {
                    b = post(w[1], w[2], new HttpHeader(), in, res);
                }
                res.getFields().forEach((k, v) -> out.println(k + ": " + v));
                out.write(b);
                out.println();
            } else if (w[0].equals("erp")) {
                local.erp.ErpConsole.command(line.substring(3).trim(), out);
            } else {
                out.println("unknown command: " + line);
            }
        } catch (Throwable t) {
            out.println("error: " + t);
        }
        return true;
    }

    public static void stop() {
        for (String s : shutdown) run(s);
        Server.setRunning(false);
    }

    private static void run(String svc) {
        try {
            Service.doInvoke(NSName.create(svc), new Values());
        } catch (Throwable t) {
            System.out.println("error in " + svc + ": " + t);
            Server.logError(t);
        }
    }

    public static HttpServer http() { return http; }

    public static int port() { return http.getAddress().getPort(); }

    // POST /invoke/folder/service[?query]: the body through post, its reply with the content type of the request
    // unless the content handler set one; a failure answers 500 with its text
    private static void serve(HttpExchange x) throws java.io.IOException {
        InvokeState.setCurrentState(InvokeState.create());
        String type = x.getRequestHeaders().getFirst("Content-Type"), q = x.getRequestURI().getRawQuery();
        HttpHeader req = new HttpHeader(), res = new HttpHeader();
        x.getRequestHeaders().forEach((k, v) -> req.addField(k, v.get(0)));
        res.addField("Content-Type", type);
        byte[] b;
        int status = 200;
        try (InputStream in = x.getRequestBody()) {
            // Unlike Integration Server, which also runs an /invoke/ GET with its query string as
            // input, every request here, whatever its method, goes through the content handler
            // registered for its Content-Type. A request without a registered type is answered
            // 500.
            b = post(type, x.getRequestURI().getPath().substring(8).replace('/', ':') + (q == null ? "" : "?" + q), req, in, res);
        } catch (Throwable t) {
            status = 500;
            b = String.valueOf(t).getBytes(StandardCharsets.UTF_8);
            res.setField("Content-Type", "text/plain; charset=utf-8");
        }
        res.getFields().forEach((k, v) -> { if (v != null) x.getResponseHeaders().set(k, v); });
        x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    // a POST of the body as that content type to the service, through the registered content handler, as the HTTP
    // listener (and the console's post) hands it; the URL's query arguments (folder:service?name=value&...) join the
    // decoded input; returns the reply body, its header fields in res
    private static byte[] post(String type, String svc, HttpHeader req, InputStream body, HttpHeader res) throws Exception {
        String[] url = svc.split("\\?", 2);
        svc = url[0];
        ContentHandlerFactory f = ServerAPI.getContentHandler(type);
        if (f == null) throw new IllegalArgumentException("no content handler for " + type);
        ContentHandler h = f.create();
        HTTPState state = new HTTPState();
        req.addField("Content-Type", type);
        state.setProtocolProperty("Req_Header", req);
        state.setProtocolProperty("Res_Header", res);
        InvokeState st = InvokeState.getCurrentState();
        st.setProtocolInfoIf(state);
        try {
            Values input = h.getInputValues(body, st);
            for (String a : url.length > 1 ? url[1].split("&") : new String[0]) {
                String[] kv = a.split("=", 2);
                input.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            Values result;
            try {
                result = Values.use(Service.doInvoke(NSName.create(svc), input));
            } catch (Exception e) { // the listener answers a failed service with its error, encoded by the content handler
                result = Service.throwError(e);
            }
            if (state.getProtocolProperty("Response") instanceof byte[] b) return b;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            h.putOutputValues(out, result, st);
            return out.toByteArray();
        } finally {
            st.setProtocolInfoIf(null);
        }
    }
}
