/*
 * Tests business object events with a local ERP system. A connection, listener BOPROG and
 * notifications are created; the ERP raises events or pushes them by tRFC. receive, set as each
 * notification's service, queues what arrives in SEEN, and received hands the entries out in
 * order. Event receiver couplings are also checked directly through coupling. drop deletes the
 * nodes listed in NODES after all tests.
 */
package com.wm.adapter.sap.bo;

import static local.host.Started.run;
import static local.host.Started.settings;
import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.util.Values;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import local.host.Started;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Business object events: receiver couplings in the ERP stand-in and events reaching the event handlers. */
public class BoEventTest {
    /**
     * receive may be called on another thread than the test that polls and removes entries. A
     * CopyOnWriteArrayList allows both without explicit locking.
     */
    static final List<Values> SEEN = new CopyOnWriteArrayList<>();
    /**
     * Each row holds a delete service, its input key for the node name, and from index 2 on, the
     * nodes to delete with that service.
     */
    static final String[][] NODES = {{"wm.art.dev.notification:deleteListenerNotificationNode", "notificationName", "bo:remote", "bo:local"},
        {"wm.art.dev.listener:deleteListenerNode", "listenerName", "bo:listener"}, {"wm.art.dev.connection:deleteConnectionNode", "connectionAlias", "bo:conn"}};

    /**
     * Handler service of the notifications: copies the pipeline's entries into a new Values and
     * queues it.
     */
    public static final void receive(IData p) {
        Values c = new Values();
        c.copyFrom(p);
        SEEN.add(c);
    }

    /**
     * Fixes system ERP, client 800, type BUS2032, event CREATED and the receiver type. more holds
     * name/value pairs read two at a time and put afterwards, so ("eventName", "CHANGED") replaces
     * CREATED. An odd count makes more[i + 1] throw.
     */
    static Values coupling(String op, String rectype, String... more) throws Exception {
        Values v = settings("systemId", "ERP", "$client", "800", "internalName", "BUS2032", "eventName", "CREATED", "receiverType", rectype);
        for (int i = 0; i < more.length; i += 2) v.put(more[i], more[i + 1]);
        return Started.invoke("wm.sap.Bo:" + op, v);
    }

    /**
     * Creates the notification on bo:listener with receive as its service. The settings varargs
     * are passed as one Object[].
     */
    static void notification(String name, String template, String... settings) throws Exception {
        Started.notification(name, "bo:listener", template, BoEventTest.class.getName() + ":receive", (Object[]) settings);
    }

    static Values received() throws Exception {
        // Waits at most 100 x 50 ms = 5 s. If nothing arrived, remove(0) throws and the test
        // fails.
        for (int i = 0; i < 100 && SEEN.isEmpty(); i++) Thread.sleep(50);
        return SEEN.remove(0);
    }

    @BeforeAll
    static void nodes() throws Exception {
        // Order matters: the listener refers to the connection's alias BoSys, and enabling needs
        // the listener.
        Started.connection("bo:conn", "BoSys", "RFCUSER");
        Started.listener("bo:listener", "BOPROG", "BoSys");
        Started.enableListener("bo:listener");
    }

    @AfterAll
    static void drop() {
        // Tries each listed node. The empty catch skips nodes that do not exist, for example when
        // a test failed before creating them.
        for (String[] o : NODES) for (int i = 2; i < o.length; i++) try { run(o[0], o[1], o[i]); } catch (Exception absent) { }
    }

    @Test
    void eventsOfTheErpReachTheRemoteAndLocalHandlers() throws Exception {
        // The remote notification is expected to register receiver type WMBEM01100 in the ERP,
        // active, with destination BOPROG.
        notification("bo:remote", "AsyncBOEventHandlerRemote", "businessObjectType", "BUS2032", "businessObjectVerbName", "CREATED");
        Values c = coupling("getEventReceiverCoupling", "WMBEM01100");
        assertEquals("true", c.getString("isActive"));
        assertEquals("BOPROG", c.getString("destination"));
        assertEquals("SWW_WI_CREATE_VIA_EVENT", c.getString("receiverFM"));
        // The ERP raises CREATED for object 0000004711. The handler gets eventObject with the
        // external names SalesOrder and Created.
        assertTrue(Started.console("erp event BUS2032 0000004711 CREATED").contains("raised"));
        Values ev = received();
        assertEquals("WMBEM01100", ev.getString("receiverType"));
        Values o = ev.getValues("eventObject");
        assertEquals("0000004711", o.getString("objectID"));
        assertEquals("SalesOrder", o.getString("objectName"));
        assertEquals("Created", o.getString("eventName"));

        // The local handler uses receiverFM Z_WM_PUSH and type WMBEM00000 with no destination. Its
        // event arrives as a tRFC call of WM_PUSH_EVENT to BOPROG whose data is read from an IData
        // XML file.
        notification("bo:local", "AsyncBOEventHandlerLocal", "businessObjectType", "BUS2032", "businessObjectVerbName", "CREATED", "receiverFM", "Z_WM_PUSH");
        c = coupling("getEventReceiverCoupling", "WMBEM00000");
        assertEquals("Z_WM_PUSH", c.getString("receiverFM"));
        assertEquals("", c.getString("destination"));
        Path push = Files.writeString(Files.createTempFile("push", ".xml"), "<IDataXMLCoder version=\"1.0\"><value name=\"EVENTNAME\">CREATED</value>"
            + "<value name=\"EVENTOBJECTTYPE\">BUS2032</value><value name=\"EVENTOBJECTID\">0000004712</value><value name=\"RECEIVERTYPE\">WMBEM00000</value></IDataXMLCoder>");
        Started.console("erp trfc BOPROG WM_PUSH_EVENT " + push);
        assertEquals("0000004712", received().getString("EVENTOBJECTID"));

        // Disabling sets the coupling inactive. Updating the event to CHANGED leaves the CREATED
        // coupling "undefined", and enabling activates the CHANGED one.
        run("pub.art.notification:disableListenerNotification", "notificationName", "bo:remote");
        assertEquals("false", coupling("getEventReceiverCoupling", "WMBEM01100").getString("isActive"));
        run("wm.art.dev.notification:updateListenerNotificationNode", "notificationName", "bo:remote",
            "notificationSettings", settings("businessObjectType", "BUS2032", "businessObjectVerbName", "CHANGED"));
        assertEquals("undefined", coupling("getEventReceiverCoupling", "WMBEM01100").getString("isActive"));
        run("pub.art.notification:enableListenerNotification", "notificationName", "bo:remote");
        assertEquals("true", coupling("getEventReceiverCoupling", "WMBEM01100", "eventName", "CHANGED").getString("isActive"));
    }

    @Test
    void receiverCouplingServices() throws Exception {
        // Created inactive, then enabled, disabled and deleted. After deletion isActive reads
        // "undefined".
        coupling("createEventReceiverCoupling", "ZWMTEST", "receiverFM", "Z_RECEIVE", "destination", "ZDEST", "isActive", "false");
        Values c = coupling("getEventReceiverCoupling", "ZWMTEST");
        assertEquals("false", c.getString("isActive"));
        assertEquals("Z_RECEIVE", c.getString("receiverFM"));
        assertEquals("ZDEST", c.getString("destination"));
        coupling("enableEventReceiverType", "ZWMTEST");
        assertEquals("true", coupling("getEventReceiverCoupling", "ZWMTEST").getString("isActive"));
        coupling("disableEventReceiverType", "ZWMTEST");
        assertEquals("false", coupling("getEventReceiverCoupling", "ZWMTEST").getString("isActive"));
        coupling("deleteEventReceiverCoupling", "ZWMTEST");
        assertEquals("undefined", coupling("getEventReceiverCoupling", "ZWMTEST").getString("isActive"));
        // A create without receiverFM fails with a message naming it. An unknown system NOSYS also
        // fails.
        assertTrue(assertThrows(Exception.class, () -> coupling("createEventReceiverCoupling", "ZWMTEST")).getMessage().contains("receiverFM"));
        assertThrows(Exception.class, () -> run("wm.sap.Bo:getEventReceiverCoupling", "systemId", "NOSYS", "$client", "800", "internalName", "BUS2032",
            "eventName", "CREATED", "receiverType", "ZWMTEST"));
    }
}
