/*
 * Checks the adapter's landscape-directory support through its admin services. Settings are stored
 * and read back, and registration posts to a local SldServer. Stored landscape data is saved, read
 * and migrated into connection nodes. The first test starts the server before registering and
 * stops it in finally, after which a registration must report a fault. The second works on the
 * package's sld.cnf and on the SLD alias of the adapter manager, both global state that other
 * tests also see.
 */
package com.wm.adapter.sap.sld;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.adapter.sap.SAPAdapterManager;
import com.wm.util.Values;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import local.host.Host;
import local.host.Started;
import local.sld.SldServer;
import org.junit.jupiter.api.Test;

class SLDTest {
    @Test
    void adapterRegistersWithTheLandscapeDirectoryItsSettingsPointAt() throws Exception {
        // The server is created with port 0, and the port it reports is what goes into the
        // settings.
        SldServer sld = new SldServer(0);
        try {
            Values p = Started.invoke("wm.sap.Admin:getProperties", new Object[0][]);
            assertNull(p.get("$fault"));
            // The key is padded with spaces; the read-back checks that it is stored trimmed.
            p.put("adapterKey", " sldTestAdapter ");
            p.put("sldHost", "127.0.0.1");
            p.put("sldPort", String.valueOf(sld.port()));
            p.put("sldUser", "sldadmin");
            p.put("sldPasswd", "secret");
            Started.invoke("wm.sap.Admin:setProperties", p);
            Values q = Started.invoke("wm.sap.Admin:getProperties", new Object[0][]);
            assertEquals(String.valueOf(sld.port()), q.getString("sldPort"));
            assertEquals("sldTestAdapter", q.getString("adapterKey"));

            // Success is reported in $message, and failure in $fault rather than by an exception.
            Values r = Started.invoke("wm.sap.SLD:registerAdapterInstance", new Object[0][]);
            assertNull(r.get("$fault"));
            assertNotNull(r.getString("$message"));
            // received() lists registrations in arrival order, so index 0 is this call's and index
            // 1 the next one's.
            SldServer.Registration got = sld.received().get(0);
            assertEquals("sldadmin", got.user());
            assertEquals("secret", got.password());
            assertEquals("2.0", got.dsVersion());
            assertTrue(got.xml().contains("<ThirdPartySystem name=\"sldTestAdapter\""), got.xml());
            // The absence of "${" shows that every placeholder in the registration template got a
            // value.
            assertFalse(got.xml().contains("${"), got.xml());
            assertTrue(got.xml().contains(":" + local.host.Main.port() + "\">"), got.xml()); // the port the host serves HTTP on
            // A non-ASCII key must arrive unchanged in the registration XML.
            p.put("adapterKey", "Lager-M\u00fcnchen");
            Started.invoke("wm.sap.Admin:setProperties", p);
            Started.invoke("wm.sap.SLD:registerAdapterInstance", new Object[0][]);
            assertTrue(sld.received().get(1).xml().contains("<ThirdPartySystem name=\"Lager-M\u00fcnchen\""), sld.received().get(1).xml());
        } finally {
            sld.stop();
        }
        // Once the server is stopped, registration reports $fault with no $message instead of
        // throwing.
        Values r = Started.invoke("wm.sap.SLD:registerAdapterInstance", new Object[0][]);
        assertNotNull(r.getString("$fault"));
        assertNull(r.get("$message"));
    }

    @Test
    void storedLandscapeDataIsSavedReadAndMigratedToConnectionNodes() throws Exception {
        // The stored data holds one server, SLDSYS, and one routing rule, SLDRULE, using the RFC
        // transport to it. It is kept as UTF-8 bytes so the read-back can compare them byte for
        // byte.
        byte[] cnf = ("<SLD><list name=\"servers\"><record javaclass=\"com.wm.pkg.sap.ServerInfo\"><value name=\"serverName\">SLDSYS</value>"
            + "<value name=\"client\">800</value><value name=\"user\">RFCUSER</value><value name=\"pwd\">cHc=</value><value name=\"language\">EN</value>"
            + "<value name=\"appServerHost\">localhost</value><value name=\"systemNumber\">00</value></record></list>"
            + "<list name=\"listeners\"/><list name=\"routingNotifications\"><record javaclass=\"wm.PartnerMgr.gateway.RoutingRule\"><value name=\"name\">SLDRULE</value>"
            + "<value name=\"sender\">SLDSND</value><value name=\"receiver\">SLDRCV</value><value name=\"msgType\">DEBMAS</value><value name=\"transport\">RFC</value>"
            + "<record name=\"transportParams\"><value name=\"server\">SLDSYS</value></record></record></list></SLD>").getBytes(StandardCharsets.UTF_8);
        // A routing notification matching the rule must exist for migration to report it as 1 of
        // 1.
        Started.notification("sap.route.SLDSND.SLDRCV:DEBMAS", "wm.sap.internal.ls:routingListener", "SyncRoutingHandler", "pub.sap.transport.RFC:OutboundProcess");
        // a remote store that cannot be reached fails the migration, and a later one reads the data again
        SAPAdapterManager.getInstance().setSLDAlias("NOSUCHALIAS");
        // An alias that cannot be reached makes the migration throw. Setting "(local)" again is
        // needed for every step after it.
        assertThrows(Exception.class, () -> Started.invoke("wm.sap.Admin:migrateSLDData", new Object[0][]));
        SAPAdapterManager.getInstance().setSLDAlias("(local)");
        // without any stored data nothing is read, and empty data is stored
        Files.deleteIfExists(new File(Host.root(), "packages/WmSAP/config/sld.cnf").toPath());
        // Synchronizing with no sld.cnf still leaves a sap.cnf containing a servers list.
        SLDManager.synchronizeSAPSystems();
        assertTrue(new String(SLDManager.read("sap.cnf"), StandardCharsets.UTF_8).contains("<list name=\"servers\">"));
        Started.invoke("wm.sap.Admin:saveSLDData", new Object[][] {{"bytes", cnf}});
        assertArrayEquals(cnf, (byte[]) Started.invoke("wm.sap.Admin:readSLDData", new Object[][] {{"fileName", "sap.cnf"}}).get("bytes"));
        Values msg = Started.invoke("wm.sap.Admin:migrateSLDData", new Object[0][]).getValues("$message");
        // Both the SAP system and the routing notification must be migrated, each reported as 1 of
        // 1.
        assertTrue(msg.getString("SAP Systems").contains("1 of 1"), msg.getString("SAP Systems"));
        assertTrue(msg.getString("Routing Notifications").contains("1 of 1"), msg.getString("Routing Notifications"));
        Values node = Arrays.stream(Started.invoke("wm.sap.Admin:listConnections", new Object[0][]).getValuesArray("connDataNode"))
            .filter(c -> "SLDSYS".equals(c.getString("alias"))).findFirst().orElseThrow();
        // The migrated connection node must come out enabled.
        assertEquals("enabled", node.getString("connectionState"));
    }
}
