/*
 * Drives the SAPUsers update, get and list services through Started.invoke and checks each answer
 * against what SAPUserStore then holds, including after a reload.
 */
package wm.sap;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.adapter.sap.util.SAPUserStore;
import com.wm.util.Values;
import local.host.Started;
import org.junit.jupiter.api.Test;

class SAPUsersTest {
    /**
     * Maps the arguments onto the service's input keys; $subAction selects the edit mode, and this
     * test uses Add and Put.
     */
    static Values update(String alias, String name, String pw, String pw2, String mode) throws Exception {
        return Started.invoke("wm.sap.SAPUsers:update", new Object[][] {{"userAlias", alias}, {"userName", name}, {"userPassword", pw},
            {"userPassword2", pw2}, {"$subAction", mode}});
    }

    @Test
    void editRulesAndTheStoredAccounts() throws Exception {
        // A mismatched confirmation password and a Put of a not-yet-stored alias must both fault,
        // and the next check confirms neither left an account behind.
        assertNotNull(update("usrTest", "u1", "pw", "other", "Add").get("$fault"));
        assertNotNull(update("usrTest", "u1", "pw", "pw", "Put").get("$fault"));
        assertNull(SAPUserStore.get("usrTest"));
        assertNotNull(update("usrTest", "u1", "pw", "pw", "Add").get("$message"));
        // A second Add of an alias that already exists faults instead of overwriting it.
        assertNotNull(update("usrTest", "u1", "pw", "pw", "Add").get("$fault"));
        assertNotNull(update("usrTest", "u2", "pw2", "pw2", "Put").get("$message"));
        assertEquals("u2", Started.invoke("wm.sap.SAPUsers:get", new Object[][] {{"userAlias", "usrTest"}}).getString("userName"));

        // Reloading before the read checks that the Put reached what load reads back, not only the
        // entry held in memory.
        SAPUserStore.load();
        assertEquals("pw2", SAPUserStore.get("usrTest").getPassword());
        Values list = Started.invoke("wm.sap.SAPUsers:list", new Object[][] {{"$action", "delete"}, {"userAlias", "usrTest"}});
        assertNotNull(list.get("$message"));
        assertNull(SAPUserStore.get("usrTest"));
        assertEquals(String.valueOf(SAPUserStore.size()), list.getString("userCount"));
    }
}
