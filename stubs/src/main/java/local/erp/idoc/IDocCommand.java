// Stand-in for the ERP system's IDoc test tool behind the console's "erp idoc" command (written for this project).
package local.erp.idoc;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.jco.JCoIDoc;
import com.sap.conn.idoc.rt.Repository;
import com.sap.conn.idoc.rt.Tables;
import com.sap.conn.jco.JCoFunction;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import local.erp.ErpSystem;

public final class IDocCommand {
    /**
     * IDoc numbers here come from the clock, not from a number range as in a real system.
     */
    private static final AtomicLong DOCNUM = new AtomicLong(System.currentTimeMillis() / 1000 * 100);

    private IDocCommand() {}

    /** Parses the IDoc XML file and sends it as IDOC_INBOUND_ASYNCHRONOUS with a new TID to the server of programId. */
    public static void send(String programId, String idocXmlFile, PrintStream out) throws Exception {
        Repository repository = new Repository("ERP");
        IDocDocumentList list = JCoIDoc.getIDocFactory().getIDocXMLProcessor()
                .parse(repository, Files.readString(Path.of(idocXmlFile)));
        for (int i = 0; i < list.getNumDocuments(); i++) {
            IDocDocument doc = list.get(i);
            if (doc.getIDocNumber().isBlank()) doc.setIDocNumber(String.format("%016d", DOCNUM.incrementAndGet()));
            if (doc.getDirection().isBlank()) doc.setDirection("1");
        }
        JCoFunction f = ErpSystem.getRepository().getFunction("IDOC_INBOUND_ASYNCHRONOUS");
        Tables.fill(list, f, repository);
        String tid = UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase();
        ErpSystem.callServer(programId, f, tid);
        out.println("sent " + list.getNumDocuments() + " IDoc(s) of type " + list.getIDocType() + " to " + programId + " with TID " + tid);
    }
}
