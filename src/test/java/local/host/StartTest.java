/*
 * Starts the host once through Started and checks that the package's startup services loaded
 * without error. It also checks that wm.sap.Admin:about reports library versions, both as a
 * service and from a console line. A second test runs Main as a separate JVM in a temporary
 * directory and feeds it console commands on standard input ending with quit. It then reads that
 * JVM's server log to see that shutdown ran.
 */
package local.host;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @Test
    void startupServicesRunAndAboutGivesTheLibraryVersions() throws Exception {
        Started.host();
        // A non-null load error for any of these fails the test with the service name as its
        // message.
        for (String s : new String[] {"registerAdapter", "registerLocalConnection", "registerRoutingListener",
                "registerExitManager", "registerContentHandlers", "registerTransactionStore"})
            assertNull(Namespace.getService(NSName.create("wm.sap.Admin", s)).getLoadErr(), s);
        Values about = Started.invoke("wm.sap.Admin:about", new Object[0][]).getValues("systemAttributes");
        assertTrue(about.getString("jcoVersion").startsWith("3."));
        assertTrue(about.getString("idocVersion").startsWith("3."));
        assertTrue(Started.console("invoke wm.sap.Admin:about").contains("jcoVersion"));
    }

    @Test
    void quitRunsTheShutdownServices(@TempDir Path root) throws Exception {
        // One IData XML file serves all three console commands, each taking the keys it needs.
        Files.writeString(root.resolve("q.xml"), "<IDataXMLCoder version=\"1.0\"><value name=\"listenerName\">q:l</value><value name=\"listenerNode\">q:l</value>"
            + "<value name=\"notificationName\">q:n</value><value name=\"packageName\">WmSAP</value><value name=\"listenerTemplate\">com.wm.adapter.sap.listener.RFCListener</value>"
            + "<value name=\"notificationTemplate\">com.wm.adapter.sap.lino.SyncRFCHandler</value><value name=\"serviceName\">wm.sap.Admin:about</value></IDataXMLCoder>");
        // Same java binary and class path, with the temporary directory as working directory, so
        // the child's logs land under root.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), Main.class.getName()).directory(root.toFile()).redirectErrorStream(true).start();
        p.getOutputStream().write(("invoke wm.art.dev.listener:createListenerNode q.xml\ninvoke wm.art.dev.notification:createListenerNotificationNode q.xml\n"
            + "invoke pub.art.notification:enableListenerNotification q.xml\nquit\n").getBytes(StandardCharsets.UTF_8));
        // Closing stdin after quit ends the input; all output is read before waitFor, so a full
        // pipe cannot stall the child.
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Waits at most 60 seconds; exit code 0 and no "error in" text mean every command
        // succeeded.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue(), out);
        assertFalse(out.contains("error in"), out);
        String log = Files.readString(root.resolve("logs/server.log"));
        assertTrue(log.contains("TransactionManager: Stopped"));
        // The listener created from the console must still be identified when shutdown stops it.
        assertFalse(log.contains("Could not identify listener"), log);
    }
}
