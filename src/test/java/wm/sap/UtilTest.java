/*
 * Exercises wm.sap.Util services and the pub.public-xml email and ftp outbound services through
 * the Started harness. The listener test builds a listener node and a notification node, then has
 * the console play an ERP call that reaches the echo method defined here. The date test parses
 * each formatted timestamp back and compares it to one fixed instant. The email and ftp tests each
 * run a minimal server on a loopback socket in a background future, which records the conversation
 * as text for the assertions made after the service returns.
 */
package wm.sap;

import static local.host.Started.run;
import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.util.Config;
import com.wm.util.Table;
import com.wm.util.Values;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import local.host.Started;
import org.junit.jupiter.api.Test;

public class UtilTest {
    /**
     * Target service of the notification node: REQUTEXT "hi" becomes ECHOTEXT "util hi", the exact
     * value the console check looks for.
     */
    public static final void echo(IData p) {
        Values v = Values.use(p);
        v.put("ECHOTEXT", "util " + v.getString("REQUTEXT"));
    }

    @Test
    void listenerAndNotificationNodesMadeByUtilTakeTheErpCall() throws Exception {
        // UTILSYS is the alias later passed as serverAlias to the listener node.
        Started.connection("utilTest:conn", "UTILSYS", "RFCUSER");
        assertNotNull(run("wm.sap.Util:setListenerNode", "packageName", "WmSAP", "folderName", "utilTest", "programId", "UTILPROG",
            "gatewayHost", "localhost", "gatewayService", "sapgw00", "serverAlias", "UTILSYS", "threadCount", "1").getString("$message"));
        // The node name is the folder, lsNode_ and the programId of the previous call; each array
        // holds one entry, binding STFC_CONNECTION to echo.
        assertNotNull(run("wm.sap.Util:setListenerNotificationNodes", "packageName", "WmSAP", "folderName", "utilTest", "listenerNodeName", "utilTest:lsNode_UTILPROG",
            "functionNames", new String[] {"STFC_CONNECTION"}, "services", new String[] {UtilTest.class.getName() + ":echo"}).getString("$message"));
        // Naming a listener node that does not exist gives no $message.
        assertNull(run("wm.sap.Util:setListenerNotificationNodes", "packageName", "WmSAP", "folderName", "utilTest", "listenerNodeName", "utilTest:lsNode_NONE",
            "functionNames", new String[] {"RFC_PING"}, "services", new String[] {UtilTest.class.getName() + ":echo"}).get("$message"));
        // The listener has to run before the console can deliver the ERP call to it.
        Started.enableListener("utilTest:lsNode_UTILPROG");
        // The request is written in the IDataXMLCoder form the console reads, with REQUTEXT set to
        // hi.
        Path in = Files.writeString(Files.createTempFile("util", ".xml"), "<IDataXMLCoder version=\"1.0\"><value name=\"REQUTEXT\">hi</value></IDataXMLCoder>");
        assertTrue(Started.console("erp call UTILPROG STFC_CONNECTION " + in).contains("<value name=\"ECHOTEXT\">util hi</value>"));
        // Leaving out programId and the other listener settings makes setListenerNode throw rather
        // than return a message.
        assertThrows(Exception.class, () -> run("wm.sap.Util:setListenerNode", "packageName", "WmSAP", "folderName", "utilTest", "gatewayHost", "localhost"));
    }

    @Test
    void formatDateAndTablesToRecordLists() throws Exception {
        // The pattern carries the zone name, so parsing the output recovers the exact instant;
        // noon in New York in January is 17:00 UTC, as EST is five hours behind.
        String pattern = "yyyy-MM-dd HH:mm:ss zzz";
        long noonNewYork = ZonedDateTime.of(2024, 1, 31, 12, 0, 0, 0, ZoneId.of("America/New_York")).toInstant().toEpochMilli();
        // The dashed and colon form and the compact form must give the same instant.
        for (String[] dt : new String[][] {{"2024-01-31", "12:00:00"}, {"20240131", "120000"}}) {
            String ts = run("wm.sap.Util:formatDate", "DATE", dt[0], "TIME", dt[1], "timezone", "America/New_York", "pattern", pattern).getString("timeStamp");
            assertEquals(noonNewYork, new SimpleDateFormat(pattern, Locale.getDefault()).parse(ts).getTime(), ts);
        }
        // A missing DATE or an empty TIME makes formatDate throw.
        assertThrows(Exception.class, () -> run("wm.sap.Util:formatDate", "TIME", "120000"));
        assertThrows(Exception.class, () -> run("wm.sap.Util:formatDate", "DATE", "20240131", "TIME", ""));

        // One row under two columns; the service turns each named Table into an array with one
        // record per row, while a non-table input such as text passes through unchanged.
        Table t = new Table(new String[] {"MATNR", "MENGE"});
        t.addRow(new Object[] {"M-01", "3"});
        Values out = run("wm.sap.Util:tablesToRecordLists", "ITEMS", t, "text", "kept");
        Values[] rows = out.getValuesArray("ITEMS");
        assertEquals(1, rows.length);
        assertEquals("M-01", rows[0].getString("MATNR"));
        assertEquals("kept", out.getString("text"));
    }

    @Test
    void emailOutboundProcessMailsTheDocumentToTheMailHost() throws Exception {
        Started.host();
        // Port 0 takes a free ephemeral port on loopback, and a backlog of one is enough for the
        // single session expected.
        ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Minimal SMTP host: greets with 220, answers 250 to each command, 354 to DATA, then keeps
        // body lines up to the lone dot, so the returned text is the whole session.
        CompletableFuture<String> mail = CompletableFuture.supplyAsync(() -> {
            StringBuilder got = new StringBuilder();
            try (host; Socket s = host.accept(); BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    PrintWriter w = new PrintWriter(s.getOutputStream(), true)) {
                w.print("220 mail host\r\n");
                w.flush();
                // The loop ends at QUIT or end of stream, flushing after every reply so the client
                // never waits on a buffered answer.
                for (String l; (l = r.readLine()) != null && !l.equals("QUIT"); w.flush()) {
                    got.append(l).append('\n');
                    if (!l.equals("DATA")) w.print("250 ok\r\n");
                    else {
                        w.print("354 go on\r\n");
                        w.flush();
                        for (String d; !(d = r.readLine()).equals("."); ) got.append(d).append('\n');
                        w.print("250 queued\r\n");
                    }
                }
                w.print("221 bye\r\n");
            } catch (Exception e) {
                // Any failure, including the stream ending before the lone dot, is appended, so a
                // broken session shows up in the assertion messages.
                got.append(e);
            }
            return got.toString();
        });
        // Points the mail code at the fake host's port; the finally block clears it again so later
        // tests do not inherit it.
        Config.setProperty("watt.server.smtpServerPort", String.valueOf(host.getLocalPort()));
        try {
            Values params = new Values(new Object[][] {{"to", "erp-team@example.org"}, {"from", "adapter@example.org"}, {"subject", "Order 4711"},
                {"mailhost", InetAddress.getLoopbackAddress().getHostAddress()}, {"contenttype", "text/xml"}});
            Values out = Started.invoke("pub.public-xml:email",
                new Object[][] {{"data", new Values(new Object[][] {{"content", "<ORDERS05><IDOC/></ORDERS05>"}})}, {"transportParams", params}});
            assertNull(out.get("$error"), out.getString("$error"));
            // The server socket is closed by the try-with-resources after one session, which is
            // why the later send finds no mail host.
            String text = mail.get(10, TimeUnit.SECONDS);
            assertTrue(text.contains("RCPT TO:<erp-team@example.org>"), text);
            assertTrue(text.contains("Subject: Order 4711"), text);
            // Lines are joined with a newline, so the blank line between headers and body appears
            // as two newlines before the document.
            assertTrue(text.contains("Content-Type: text/xml\n\n<ORDERS05><IDOC/></ORDERS05>"), text);
            // the mail host gone: the error comes back in the output
            assertNotNull(Started.invoke("pub.public-xml:email",
                new Object[][] {{"data", new Values(new Object[][] {{"content", "x"}})}, {"transportParams", params}}).getString("$error"));
        } finally {
            Config.setProperty("watt.server.smtpServerPort", null);
        }
        // Without transportParams, or with no content either, the service reports $error in its
        // output rather than throwing.
        assertNotNull(run("pub.public-xml:email", "data", new Values()).getString("$error"));
        assertNotNull(run("pub.public-xml:email",
            "data", new Values(new Object[][] {{"content", "x"}})).getString("$error"));
    }

    @Test
    void ftpOutboundProcessStoresTheDocumentOnTheFtpServer() throws Exception {
        // Control port plus a separate data port that the EPSV reply hands out for the passive
        // transfer.
        ServerSocket ctl = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()), data = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Minimal FTP server: answers by command word, reads the stored file from the data socket
        // until the client closes it, then confirms with 226.
        CompletableFuture<String> got = CompletableFuture.supplyAsync(() -> {
            StringBuilder seen = new StringBuilder();
            try (ctl; data; Socket s = ctl.accept(); BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    PrintWriter w = new PrintWriter(s.getOutputStream(), true)) {
                w.print("220 ftp\r\n");
                // Stops when writing fails or the stream ends; the check on QUIT below ends the
                // session normally.
                for (String l; w.checkError() == false && (l = r.readLine()) != null; ) {
                    seen.append(l).append('\n');
                    // Only the first word picks the reply, except EPSV, which is compared as the
                    // whole line.
                    String c = l.split(" ")[0];
                    w.print(c.equals("USER") ? "331 pass\r\n" : c.equals("PASS") ? "230 in\r\n" : c.equals("CWD") ? "250 ok\r\n" : c.equals("QUIT") ? "221 bye\r\n"
                        : l.equals("EPSV") ? "229 passive (|||" + data.getLocalPort() + "|)\r\n" : c.equals("STOR") ? "150 send\r\n" : "200 ok\r\n");
                    w.flush();
                    if (c.equals("STOR")) {
                        try (Socket d = data.accept()) { seen.append(new String(d.getInputStream().readAllBytes())).append('\n'); }
                        w.print("226 stored\r\n");
                        w.flush();
                    }
                    if (c.equals("QUIT")) break;
                }
            } catch (Exception e) {
                seen.append(e);
            }
            return seen.toString();
        });
        // The test expects dirpath "/inbound/" to arrive as CWD inbound, without its slashes.
        Values params = new Values(new Object[][] {{"serverhost", InetAddress.getLoopbackAddress().getHostAddress()}, {"serverport", String.valueOf(ctl.getLocalPort())},
            {"username", "erp"}, {"password", "secret"}, {"dirpath", "/inbound/"}});
        Values out = Started.invoke("pub.public-xml:ftp",
            new Object[][] {{"data", new Values(new Object[][] {{"content", "<ORDERS05/>"}})}, {"transportParams", params}, {"$tid", "0A0B0C0D0E0F101112131415"}});
        assertNull(out.get("$error"), out.getString("$error"));
        String seen = got.get(10, TimeUnit.SECONDS);
        assertTrue(seen.contains("USER erp\nPASS secret\n"), seen);
        assertTrue(seen.contains("CWD inbound\n"), seen);
        assertTrue(seen.contains("STOR 0A0B0C0D0E0F101112131415.xml\n<ORDERS05/>"), seen);
        // Without transportParams the ftp service reports $error instead of connecting.
        assertNotNull(run("pub.public-xml:ftp", "data", new Values(new Object[][] {{"content", "x"}})).getString("$error"));
    }
}
