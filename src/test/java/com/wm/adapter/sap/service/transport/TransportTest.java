package com.wm.adapter.sap.service.transport;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.adapter.sap.listener.RoutingTest;
import com.wm.util.Values;
import java.util.UUID;
import local.erp.ErpSystem;
import local.host.Started;
import org.junit.jupiter.api.Test;

/** The outbound transports (the package's SyncALE/RFC/BAPITransport services) as routing rules and their callers use them. */
class TransportTest {
    static final String A = RoutingTest.ALIAS;

    static Values call(String transport, Object[][] in) throws Exception {
        return Started.invoke("pub.sap.transport." + transport + ":OutboundProcess", in);
    }

    static String error(String transport, Object[][] in) {
        return assertThrows(Exception.class, () -> call(transport, in)).getMessage();
    }

    static Object[][] order(String po, Object[] extra) {
        return new Object[][] {{"serverName", A}, {"objectName", "SalesOrder"}, {"bapiName", "CreateFromDat2"}, extra,
            {"OrderHeaderIn", new Values(new Object[][] {{"DOC_TYPE", "TA"}, {"SALES_ORG", "1000"}, {"PURCH_NO_C", po}})},
            {"OrderItemsIn", new Values[] {new Values(new Object[][] {{"MATERIAL", "M-01"}, {"TARGET_QTY", "2"}})}},
            {"OrderPartners", new Values[] {new Values(new Object[][] {{"PARTN_ROLE", "AG"}, {"PARTN_NUMB", "4711"}})}}};
    }

    @Test
    void idocsCallsAndBapisGoToTheErpSystem() throws Exception {
        RoutingTest.landscape();
        String tid = UUID.randomUUID().toString().substring(0, 8);
        Values dc = new Values(new Object[][] {{"TABNAM", "EDI_DC40"}, {"IDOCTYP", "DEBMAS06"}, {"MESTYP", "DEBMAS"}, {"SNDPRN", "TRANSPORT"}, {"DIRECT", "2"}});
        Values dd = new Values(new Object[][] {{"SEGNAM", "E1KNA1M"}, {"SEGNUM", "000001"}, {"PSGNUM", "000000"}, {"HLEVEL", "01"},
            {"SDATA", new Values(new Object[][] {{"MSGFN", "009"}, {"KUNNR", "4714"}, {"NAME1", tid}})}});
        String padded = call("ALE", new Object[][] {{"serverName", A}, {"$tid", tid}, {"IDOC_CONTROL_REC_40", new Values[] {dc}},
            {"IDOC_DATA_REC_40", new Values[] {dd}}}).getString("$tid");
        assertEquals("Y".repeat(16) + tid, padded);
        call("ALE", new Object[][] {{"serverName", A}, {"$tid", tid}, {"$action", "4"}});
        assertEquals("IDOC_INBOUND_ASYNCHRONOUS", ErpSystem.getTIDs().get(padded));
        assertTrue(ErpSystem.getConfirmedTIDs().contains(padded));
        assertTrue(ErpSystem.getIDocs().stream().anyMatch(d -> String.valueOf(d.get("data")).contains("SDATA=0094714      " + tid)));

        assertEquals("via msgType", call("RFC", new Object[][] {{"serverName", A}, {"msgType", "STFC_CONNECTION"}, {"REQUTEXT", "via msgType"}}).getString("ECHOTEXT"));
        call("RFC", new Object[][] {{"serverName", A}, {"$tid", "Q" + tid}, {"$queueName", "TRANSPORTQ"}, {"$rfcname", "STFC_CONNECTION"}});
        assertEquals("STFC_CONNECTION TRANSPORTQ", ErpSystem.getTIDs().get("Q" + tid));

        Values bapi = call("BAPI", order(tid, new Object[] {"$mode", BAPI.SYNC_MODE}));
        assertFalse(bapi.getValues("$key").getString("SalesDocument").isBlank());
        assertEquals("S", ((com.wm.util.Table) bapi.get("Return")).getValues()[0].getString("TYPE"));
        bapi = call("BAPI", order(tid, new Object[] {"$tid", "B" + tid})); // with a TID the BAPI goes as its ALE IDoc
        assertEquals("IDOC_INBOUND_ASYNCHRONOUS", ErpSystem.getTIDs().get(bapi.getString("$tid")));
        assertTrue(ErpSystem.getIDocs().stream().anyMatch(d -> String.valueOf(d.get("control")).contains("IDOCTYP=SALESORDER_CREATEFROMDAT202")
            && String.valueOf(d.get("data")).contains(tid)));
    }

    @Test
    void transportsRefuseWhatTheyCannotCarry() throws Exception {
        RoutingTest.landscape();
        assertTrue(error("ALE", new Object[][] {{"serverName", A}}).contains("No IDoc found"));
        assertTrue(error("RFC", new Object[][] {{"serverName", A}, {"REQUTEXT", "x"}}).contains("non-empty function module name"));
        Object[][] bo = {{"serverName", A}, {"objectName", "SalesOrder"}, {"bapiName", "CreateFromDat2"}};
        String tid = UUID.randomUUID().toString().substring(0, 8);
        assertTrue(error("BAPI", new Object[][] {bo[0], bo[1], bo[2], {"$tid", tid}, {"$mode", BAPI.SYNC_MODE}}).contains("asynchronously"));
        assertTrue(error("BAPI", new Object[][] {bo[0], bo[1], bo[2], {"mode", BAPI.ASYNC_MODE}}).contains("synchronously"));
        assertTrue(error("RFC", new Object[][] {{"serverName", "NOSUCHSYSTEM"}, {"$rfcname", "STFC_CONNECTION"}}).contains("NOSUCHSYSTEM"));
    }
}
