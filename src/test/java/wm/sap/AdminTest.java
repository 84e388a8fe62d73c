/*
 * Exercises the wm.sap.Admin and wm.sap.Util services behind the package's admin pages. They read
 * and write properties, return the menu, create connection, listener and notification nodes and
 * list them, and reject incomplete or badly named node input. Listing services return record
 * arrays, which names flattens into key=alias strings for substring checks.
 */
package wm.sap;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.ServiceException;
import com.wm.util.Values;
import java.util.Arrays;
import local.host.Started;
import org.junit.jupiter.api.Test;

class AdminTest {
    static String names(Values v, String list, String key) {
        // For each record in list gives key=alias, for example adm.t:connNode_ADMT=ADMT, joined by
        // Arrays.toString.
        return Arrays.toString(Arrays.stream(v.getValuesArray(list)).map(x -> x.getString(key) + "=" + x.getString("alias")).toArray());
    }

    @Test
    void propertiesMenuAndTheNodeListsAndCreation() throws Exception {
        Values p = Started.invoke("wm.sap.Admin:getProperties", new Object[0][]);
        int timeout = p.getInt("timeout");
        // The timeout is read as an int but written as a string; the old value is written back
        // afterwards, so other tests see it unchanged.
        p.put("timeout", String.valueOf(timeout + 1));
        Started.invoke("wm.sap.Admin:setProperties", p);
        assertEquals(timeout + 1, Started.invoke("wm.sap.Admin:getProperties", new Object[0][]).getInt("timeout"));
        p.put("timeout", String.valueOf(timeout));
        Started.invoke("wm.sap.Admin:setProperties", p);

        Values menu = Started.invoke("wm.sap.Admin:getMenu", new Object[0][]);
        assertTrue(menu.getString("url").startsWith("/WmSAP/"));
        Values[] tabs = menu.getValuesArray("tabs");
        // Only the first and last tab are checked.
        assertTrue(tabs[0].getString("url").startsWith("/WmSAP/") && tabs[tabs.length - 1].getString("url").startsWith("/WmSAP/"));

        Object[][] conn = {{"resourceFolderName", "adm.t"}, {"packageName", "WmSAP"}, {".CPROP.alias", "ADMT"}, {".CPROP.user", "U1"},
            {".CPROP.password", "pw"}, {".CPROP.client", "100"}, {".CPROP.appServerHost", "localhost"}, {".CPROP.systemNumber", "00"}};
        assertEquals("connNode_ADMT", Started.invoke("wm.sap.Admin:createConnectionNode", conn).getString("resourceName"));
        // Repeating the same input creates a second node with the suffix 0001 instead of failing.
        assertEquals("connNode_ADMT0001", Started.invoke("wm.sap.Admin:createConnectionNode", conn).getString("resourceName"));
        String conns = names(Started.invoke("wm.sap.Admin:listConnections", new Object[0][]), "connDataNode", "connectionAlias");
        assertTrue(conns.contains("adm.t:connNode_ADMT=ADMT") && conns.contains("adm.t:connNode_ADMT0001=ADMT"), conns);
        // The package's internal empty connection must not be listed.
        assertFalse(conns.contains("emptyConnection"), conns);

        // The listener node is named lsNode_ plus the programId, which the later lookup of
        // adm.t:lsNode_ADMTPROG relies on.
        assertNotNull(Started.invoke("wm.sap.Util:setListenerNode", new Object[][] {{"packageName", "WmSAP"}, {"folderName", "adm.t"},
            {"programId", "ADMTPROG"}, {"gatewayHost", "localhost"}, {"gatewayService", "sapgw00"}, {"serverAlias", "ADMT"}}).get("$message"));
        assertNotNull(Started.invoke("wm.sap.Util:setListenerNotificationNodes", new Object[][] {{"packageName", "WmSAP"}, {"folderName", "adm.t"},
            {"listenerNodeName", "adm.t:lsNode_ADMTPROG"}, {"functionNames", new String[] {"STFC_CONNECTION"}},
            {"services", new String[] {"wm.sap.Admin:about"}}}).get("$message"));
        assertTrue(names(Started.invoke("wm.sap.Admin:listListeners", new Object[0][]), "listeners", "listenerNodeName")
            .contains("adm.t:lsNode_ADMTPROG"));
        // The notification node is named folder:function; orElseThrow fails the test if it is not
        // listed.
        Values n = Arrays.stream(Started.invoke("wm.sap.Admin:listNotifications", new Object[0][]).getValuesArray("notifications"))
            .filter(x -> "adm.t:STFC_CONNECTION".equals(x.getString("notificationNodeName"))).findFirst().orElseThrow();
        assertEquals("wm.sap.Admin:about", n.getString("serviceName"));
        assertEquals("adm.t:lsNode_ADMTPROG", n.getString("listenerNodeName"));
    }

    @Test
    void nodeCreationRefusesMissingInputAndIllegalNames() {
        // Input without a user and similar required keys must make setConnectionNode throw a
        // ServiceException.
        assertThrows(ServiceException.class, () -> Started.invoke("wm.sap.Util:setConnectionNode",
            new Object[][] {{"packageName", "WmSAP"}, {"folderName", "adm.e"}, {"systemId", "ADME"}, {"$client", "100"}, {"partnerHost", "localhost"}}));
        // An alias containing a space is refused, and the next check shows that no node
        // adm.e:connNode_a b exists.
        assertThrows(ServiceException.class, () -> Started.invoke("wm.sap.Admin:createConnectionNode",
            new Object[][] {{"resourceFolderName", "adm.e"}, {"packageName", "WmSAP"}, {".CPROP.alias", "a b"}}));
        assertThrows(Exception.class, () -> Started.invoke("pub.art.connection:queryConnectionState", new Object[][] {{"connectionAlias", "adm.e:connNode_a b"}}));
    }
}
