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
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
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
        // Unlike Integration Server, where pub.remote:invoke calls the service on the aliased
        // remote server, this stub passes the pipeline to wm.server.remote invoke. That method
        // runs the service in this process, and only when the alias resolves to this machine.
        Service.register("pub.remote:invoke", p -> Service.doInvoke("wm.server.remote", "invoke", p));
        Service.register("pub.client:http", HostServices::http);
        Service.register("pub.client:smtp", HostServices::smtp);
        Service.register("pub.client:ftp", HostServices::ftp);
        com.wm.app.b2b.server.ServerAPI.registerContentHandler("text/xml", new com.wm.app.b2b.server.ContentHandlerFactory() {
            public com.wm.app.b2b.server.ContentHandler create() { return new XmlHandler(); }
        });
    }

    // the host's XML content handler: a posted document reaches the service parsed, as "node"; the output in the XML form of Values
    private static final class XmlHandler implements com.wm.app.b2b.server.ContentHandler {
        public Values getInputValues(InputStream is, com.wm.app.b2b.server.InvokeState st) {
            return new Values(new Object[][] {{"node", new com.wm.lang.xml.Document(is, null, null, false, true)}});
        }

        public void putOutputValues(java.io.OutputStream os, Values out, com.wm.app.b2b.server.InvokeState st) throws java.io.IOException {
            new com.wm.util.coder.XMLCoder().encode(os, out);
        }

        public String getContentType() { return "text/xml"; }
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
        // Only data/bytes and data/string are turned into a request body here. Any other data
        // input the public pub.client:http takes, such as form arguments, is not read and sends no
        // body. The reply always comes back as body/bytes.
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

    // to, cc, bcc, from, subject, mailhost (else watt.server.smtpServer; port watt.server.smtpServerPort, 25),
    // attachments[content, contenttype] -> one mail over SMTP, each attachment a MIME part; status
    private static IData smtp(IData p) throws Exception {
        Values in = Values.use(p);
        // Unlike the public pub.client:smtp, this stub reads no body or port input and does no
        // SMTP authentication. The port comes only from watt.server.smtpServerPort, or 25 if it is
        // unset. The mail text is built solely from the attachments.
        String host = in.getString("mailhost") != null ? in.getString("mailhost") : com.wm.util.Config.getProperty("localhost", "watt.server.smtpServer");
        String from = in.getString("from") == null ? "" : in.getString("from"), b = "part-" + System.nanoTime();
        StringBuilder m = new StringBuilder("From: " + from + "\r\nTo: " + in.getString("to") + "\r\n");
        if (in.getString("cc") != null) m.append("Cc: ").append(in.getString("cc")).append("\r\n");
        m.append("Subject: ").append(in.getString("subject") == null ? "" : in.getString("subject"))
            .append("\r\nMIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=").append(b).append("\r\n");
        Values[] att = in.getValuesArray("attachments");
        for (Values a : att == null ? new Values[0] : att) {
            Object c = a.get("content");
            // Each attachment's content is turned into text as UTF-8 and written into its MIME
            // part as is, with no transfer encoding and no file name. Binary content can therefore
            // arrive altered, which the public service avoids by encoding it.
            String text = c instanceof byte[] bytes ? new String(bytes, StandardCharsets.UTF_8) : c instanceof InputStream is ? new String(is.readAllBytes(), StandardCharsets.UTF_8) : String.valueOf(c);
            m.append("\r\n--").append(b).append("\r\nContent-Type: ").append(a.getString("contenttype") == null ? "text/plain" : a.getString("contenttype")).append("\r\n\r\n").append(text);
        }
        m.append("\r\n--").append(b).append("--");
        try (Socket s = new Socket(host, com.wm.util.Config.getIntProperty(25, "watt.server.smtpServerPort"))) {
            BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            smtp(r, w, null, "220");
            smtp(r, w, "HELO localhost", "250");
            smtp(r, w, "MAIL FROM:<" + from + ">", "250");
            for (String k : new String[] {"to", "cc", "bcc"})
                if (in.getString(k) != null) for (String t : in.getString(k).split("[,;]")) smtp(r, w, "RCPT TO:<" + t.trim() + ">", "25");
            smtp(r, w, "DATA", "354");
            smtp(r, w, m.toString().replace("\r\n.", "\r\n..") + "\r\n.", "250");
            smtp(r, w, "QUIT", "221");
        }
        return put(p, "status", "sent");
    }

    private static void smtp(BufferedReader r, Writer w, String cmd, String expect) throws Exception {
        if (cmd != null) {
            w.write(cmd + "\r\n");
            w.flush();
        }
        String l;
        do l = r.readLine(); while (l != null && l.length() > 3 && l.charAt(3) == '-');
        if (l == null || !l.startsWith(expect)) throw new ServiceException("mail host: " + (cmd == null ? "" : cmd.split("\r")[0] + ": ") + l);
    }

    // serverhost, serverport (21), username, password, dirpath, command put, remotefile, content -> the content stored on the FTP server
    private static IData ftp(IData p) throws Exception {
        Values in = Values.use(p);
        // The public pub.client:ftp takes many FTP commands. This stub carries out only put,
        // throws ServiceException for any other command, and returns no reply code or message.
        if (!"put".equalsIgnoreCase(in.getString("command"))) throw new ServiceException("ftp command not supported here: " + in.getString("command"));
        String dir = in.getString("dirpath") == null ? "" : in.getString("dirpath").replaceAll("^/+|/+$", "");
        String port = in.getString("serverport") == null || in.getString("serverport").isEmpty() ? "21" : in.getString("serverport");
        URL u = new URL("ftp://" + java.net.URLEncoder.encode(in.getString("username"), StandardCharsets.UTF_8) + ":"
            + java.net.URLEncoder.encode(in.getString("password"), StandardCharsets.UTF_8) + "@" + in.getString("serverhost") + ":" + port + "/"
            + (dir.isEmpty() ? "" : dir + "/") + in.getString("remotefile") + ";type=i");
        Object c = in.get("content");
        try (java.io.OutputStream o = u.openConnection().getOutputStream()) {
            o.write(c instanceof byte[] b ? b : c instanceof InputStream is ? is.readAllBytes() : String.valueOf(c).getBytes(StandardCharsets.UTF_8));
        }
        return p;
    }
}
