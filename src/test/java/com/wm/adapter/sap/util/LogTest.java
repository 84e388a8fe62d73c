/*
 * Checks that the adapter's Log output follows the host's JournalLogger level for facility SAP. It
 * also checks that a connection with rfcTrace On writes its calls to the connector trace file. Log
 * checks read only what was appended to logs/server.log after a recorded byte offset, so output
 * from other tests does not count.
 */
package com.wm.adapter.sap.util;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.util.JournalLogger;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import local.host.Host;
import local.host.Started;
import org.junit.jupiter.api.Test;

class LogTest {
    /**
     * Returns the bytes from offset from to the file's current end as UTF-8; if from exceeds the
     * length, the array size is negative and this throws.
     */
    static String since(long from) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(Host.root() + "/logs/server.log", "r")) {
            byte[] b = new byte[(int) (f.length() - from)];
            f.seek(from);
            f.readFully(b);
            return new String(b, StandardCharsets.UTF_8);
        }
    }

    @Test
    void theHostLogLevelDecidesWhichAdapterMessagesAreWritten() throws Exception {
        Started.host();
        // The size now is the offset past which new lines are read.
        long from = new java.io.File(Host.root(), "logs/server.log").length();
        try {
            JournalLogger.setLevel("SAP", "warn");
            Log.log(14, 101);
            Log.log(17, 101, "node X");
            String warn = since(from);
            // Changing the level writes its own line, here from 4 to 3.
            assertTrue(warn.contains("Log level changed from 4 to 3 for the facilities: [all]"), warn);
            assertTrue(warn.contains("ACL map not saved when updating ACL info for node X"), warn);
            // At warn, the text expected from Log.log(14, 101) must be missing while the other
            // message appears.
            assertFalse(warn.contains("Starting SAP services"), warn);
            JournalLogger.setLevel("SAP", "off");
            // Moves the offset past what was just read, so the next check sees only output written
            // at level off.
            from += warn.getBytes(StandardCharsets.UTF_8).length;
            Log.log(25, 101);
            assertFalse(since(from).contains("Loading JCo libraries"));
        } finally {
            // Restored even on failure, because the final check and other tests expect info
            // output.
            JournalLogger.setLevel("SAP", "info");
        }
        Log.log(14, 101);
        assertTrue(since(from).contains("Starting SAP services"));
    }

    @Test
    void aConnectionsRfcTraceWritesItsCallsToTheConnectorTrace() throws Exception {
        Started.invoke("wm.sap.Admin:createConnectionNode", new Object[][] {{"resourceFolderName", "logtest"}, {"packageName", "WmSAP"}, {".CPROP.alias", "LOGTRC"},
            {".CPROP.user", "loguser"}, {".CPROP.password", "pw"}, {".CPROP.client", "800"}, {".CPROP.appServerHost", "localhost"}, {".CPROP.systemNumber", "00"}, {".CPROP.rfcTrace", "On"}});
        Started.run("pub.art.connection:enableConnection", "connectionAlias", "logtest:connNode_LOGTRC");
        Started.run("pub.sap.client:invoke", "serverName", "LOGTRC", "$rfcname", "STFC_CONNECTION", "REQUTEXT", "traced");
        // The trace file sits under the package's logs directory and names both the function and
        // the alias.
        assertTrue(java.nio.file.Files.readString(new java.io.File(Host.root(), "packages/WmSAP/logs/dev_jco_rfc.trc").toPath()).contains("execute STFC_CONNECTION on LOGTRC"));
    }
}
