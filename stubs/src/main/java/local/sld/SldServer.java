// Stand-in for the landscape directory server: an HTTP server on loopback that takes the registration POST
// on /sld/ds, answers 200 and keeps what it got; written for this project's callers (wm.sap.SLD), not the original.
package local.sld;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SldServer {
    /** One registration: the basic-auth user and password, the data supplier version header and the XML body. */
    public record Registration(String user, String password, String dsVersion, String xml) {}

    private final HttpServer http;
    private final List<Registration> received = new CopyOnWriteArrayList<>();

    /** Starts on 127.0.0.1 at the port given (0: a free port). */
    public SldServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/sld/ds", this::handle);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public List<Registration> received() { return received; }

    public void stop() { http.stop(0); }

    private void handle(HttpExchange x) throws IOException {
        // Any credentials, or none, are accepted and every POST answers 200, unlike the SLD, which
        // rejects a registration without valid authentication.
        try (x) {
            if (!x.getRequestMethod().equals("POST")) {
                x.sendResponseHeaders(405, -1);
                return;
            }
            String auth = x.getRequestHeaders().getFirst("Authorization"), user = null, password = null;
            if (auth != null && auth.startsWith("Basic ")) {
                String up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
                int c = up.indexOf(':');
                user = c < 0 ? up : up.substring(0, c);
                password = c < 0 ? "" : up.substring(c + 1);
            }
            String xml = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(new Registration(user, password, x.getRequestHeaders().getFirst("dsxmlversion"), xml));
            System.out.println("SLD registration from user " + user + ":\n" + xml);
            x.sendResponseHeaders(200, -1);
        }
    }

    /** Runs on its own: java local.sld.SldServer [port] */
    public static void main(String[] args) throws IOException {
        SldServer s = new SldServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("SLD stand-in listening on 127.0.0.1:" + s.port() + "/sld/ds");
    }
}
