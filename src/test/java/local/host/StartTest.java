package local.host;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;
import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void startupServicesRunAndAboutGivesTheLibraryVersions() throws Exception {
        Started.host();
        for (String s : new String[] {"registerAdapter", "registerLocalConnection", "registerRoutingListener",
                "registerExitManager", "registerContentHandlers", "registerTransactionStore"})
            assertNull(Namespace.getService(NSName.create("wm.sap.Admin", s)).getLoadErr(), s);
        Values about = Started.invoke("wm.sap.Admin:about", new Object[0][]).getValues("systemAttributes");
        assertTrue(about.getString("jcoVersion").startsWith("3."));
        assertTrue(about.getString("idocVersion").startsWith("3."));
        assertTrue(Started.console("invoke wm.sap.Admin:about").contains("jcoVersion"));
    }
}
