package com.wm.adapter.sap.service;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocException;
import com.sap.conn.idoc.IDocSegment;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.idoc.IDataDocument;
import com.wm.adapter.sap.idoc.IDataDocumentList;
import com.wm.adapter.sap.lino.SyncRoutingHandler;
import com.wm.adapter.sap.listener.RoutingListener;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adapter.sap.util.SAPConfig;
import com.wm.adapter.sap.xtn.AuditEntry;
import com.wm.adapter.sap.xtn.SAPTransactionManager;
import com.wm.adapter.sap.xtn.TransactionImage;
import com.wm.adk.notification.WmListenerNotification;
import com.wm.app.b2b.server.FlowManager;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.util.Table;
import com.wm.util.Values;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Service to trace IDoc processing status and generate SYSTAT01s.
 */
public final class MonitorIDocs implements Constants {
    /**
     * Shared instance, used to create the inner EDIStatus objects.
     */
    static final MonitorIDocs _instance = new MonitorIDocs();

    /**
     * Create a new instance of this class.
     *
     * @return a new MonitorIDocs
     */
    static MonitorIDocs _newInstance() {
        // Each call returns a distinct object, separate from _instance.
        return new MonitorIDocs();
    }

    /**
     * Casts the given object to MonitorIDocs.
     *
     * @exception java.lang.ClassCastException if the object is not a
     *                                          MonitorIDocs
     * @return the object as MonitorIDocs
     */
    static MonitorIDocs _cast(Object o) {
        return (MonitorIDocs) o;
    }

    /********************************************************************************
     * private static final data
     ********************************************************************************/
    private static final String _FIELD_DOCNUM_S = "DOCNUM_S";
    private static final String _FIELD_CREDAT_R = "CREDAT_R";
    private static final String _FIELD_CRETIM_R = "CRETIM_R";
    private static final String _FIELD_STATUS_R = "STATUS_R";

    private static final String _PARAM_SOURCE_SYSTEM = "SOURCE_SYSTEM";
    private static final String _TABLE_IDOCINFO = "T_IDOCINFO";

    private static final String[] _TABLE_IDOCINFO_COLUMNS = new String[] {
            _FIELD_DOCNUM_S, "CREDAT_S", "CRETIM_S", "UPDDAT_S", "UPDTIM_S",
            _FIELD_CREDAT_R, _FIELD_CRETIM_R, "DOCNUM_R", _FIELD_STATUS_R };

    private static final String _IDOC_SYSTAT01 = "SYSTAT01";
    private static final String _SEGMENT_E1STATS = "E1STATS";

    private static final String _FIELD_LOGDAT = "LOGDAT";
    private static final String _FIELD_LOGTIM = "LOGTIM";
    private static final String _FIELD_REPID = "REPID";
    private static final String _FIELD_ROUTID = "ROUTID";
    private static final String _FIELD_STACOD = "STACOD";
    private static final String _FIELD_STATXT = "STATXT";
    private static final String _FIELD_STAPA1 = "STAPA1";
    private static final String _FIELD_STAPA2 = "STAPA2";
    private static final String _FIELD_STAPA3 = "STAPA3";
    private static final String _FIELD_STAPA4 = "STAPA4";
    private static final String _FIELD_STATYP = "STATYP";

    private static final String _VALUE_DOCNUM = "0000000000000042";
    private static final String _VALUE_MESTYP = "STATUS";
    private static final String _VALUE_DIRECT = "2";
    private static final String _VALUE_STACOD = "SAPD0001";
    private static final String _VALUE_XXXPRT = "LS";

    private static final String _VALUE_SNDPRN = "BUSCON";

    /**
     * This is read once when the class is loaded, so a change to the property needs a reload to
     * take effect.
     */
    private static String _logicalSystem = System.getProperty(
            "watt.sap.systat01.partnerNumber", _VALUE_SNDPRN);

    /**
     * These formats give SAP style dates and times, for example 20240131 and 235959.
     */
    private static SimpleDateFormat _dateFormater = new SimpleDateFormat("yyyyMMdd");
    private static SimpleDateFormat _timeFormater = new SimpleDateFormat("HHmmss");

    /********************************************************************************
     * public static methods
     ********************************************************************************/

    /**
     * <i>Name:</i> idocTrace<br>
     * <p>
     * This service updates the information of the given IDocs with the newest
     * transaction information known for the sender system. Where the
     * transaction was routed to another IS or an SAP system, the information
     * is fetched from there.
     * <p>
     * The following table defines the specification of the input pipeline.
     * <table border=1>
     * <tr valign=top>
     * <td>Name</td>
     * <td>Type</td>
     * <td>Description</td>
     * </tr>
     * <tr valign=top>
     * <td>SOURCE_SYSTEM</td>
     * <td>java.lang.String</td>
     * <td>Name of sender system.</td>
     * </tr>
     * <tr valign=top>
     * <td>T_IDOCINFO</td>
     * <td>com.wm.util.Table</td>
     * <td>Array of IDoc Info that is monitored.</td>
     * </tr>
     * </table>
     * <p>
     * The following table defines the specification of the output pipeline.
     * <table border=1>
     * <tr valign=top>
     * <td>Name</td>
     * <td>Type</td>
     * <td>Description</td>
     * </tr>
     * <tr valign=top>
     * <td>[T_IDOCINFO]</td>
     * <td>com.wm.util.Table</td>
     * <td>Array of IDoc Info which has been monitored and updated.</td>
     * </tr>
     * </table>
     *
     * @param pipeline
     *            Pipeline containing the input values for this service.
     * @throws ServiceException
     *             Generated when a required input parameter is missing.
     */
    public static final void idocTrace(IData pipeline) throws ServiceException {
        // pipeline in
        IDataCursor idc = pipeline.getCursor();
        if (idc.first(_PARAM_SOURCE_SYSTEM)) {
            String sourceSystem = (String) idc.getValue();
            if (idc.first(_TABLE_IDOCINFO)) {
                // get input table
                Table inboundIDocInfo = (Table) idc.getValue();
                RoutingListener rl = RoutingListener.getInstance();
                int rowCount = inboundIDocInfo.getRowCount();
                ArrayList docNumbers = new ArrayList();
                for (int i = 0; i < rowCount; i++) {
                    Values values = inboundIDocInfo.getRow(i);
                    String docNum = values.getString(_FIELD_DOCNUM_S);
                    // Rows without DOCNUM_S are not passed to the transaction manager.
                    if (docNum != null) {
                        // add docnum to list
                        docNumbers.add(docNum);
                    }
                }

                // Get array with transactions corresponding to the received
                // IDocs. If it is null, the input remains unchanged; only
                // non-null elements carry information.
                TransactionImage[] xtnList = null;
                // The returned array holds only the matching transactions; each row is updated from
                // the one that carries its DOCNUM_S.
                xtnList = SAPTransactionManager.getImageList(sourceSystem,
                        docNumbers);
                // A null result leaves the input table unchanged in the pipeline.
                if (xtnList == null)
                    return;

                // get the updated Table Information
                for (int i = 0; i < rowCount; i++) {
                    TransactionImage xtn = null;
                    for (int j = 0; xtn == null && j < xtnList.length; j++)
                        if (xtnList[j] != null && xtnList[j].getIDocNumbers() != null
                                && java.util.Arrays.asList(xtnList[j].getIDocNumbers()).contains(inboundIDocInfo.getRow(i).getString(_FIELD_DOCNUM_S))) xtn = xtnList[j];
                    if (xtn != null) {
                        // find the routing notification of this transaction
                        Object[][] o = { { "sender",
                                xtn.getSender() }, { "receiver",
                                xtn.getReceiver() }, { "msgType",
                                xtn.getMsgType() }, };
                        // The notification is looked up by sender, receiver and message type of
                        // the transaction.
                        WmListenerNotification notif = rl
                                .findNotificationFor(IDataFactory.create(o));

                        if (notif != null
                                && notif instanceof SyncRoutingHandler) {
                            // routed by a routing handler: the info may have
                            // to be fetched from a remote IS
                            updateIDocInfo(inboundIDocInfo, i,
                                    (SyncRoutingHandler) notif, xtn);
                        } else {
                            updateIDocInfo(inboundIDocInfo, i, xtn);
                        }

                    }
                }

            } else {
                throw com.wm.adapter.sap.util.Error.createAdapterServiceException(112,
                        WmSAPExceptionBundle.MONITORING_MISSING_REQUIRED_PARAMETER,
                        _TABLE_IDOCINFO);
            }
        } else {
            throw com.wm.adapter.sap.util.Error.createAdapterServiceException(112,
                    WmSAPExceptionBundle.MONITORING_MISSING_REQUIRED_PARAMETER,
                    _PARAM_SOURCE_SYSTEM);
        }
    }

    /**
     * <i>Name:</i> report<br>
     * This service builds SYSTAT01 IDocs for all transactions whose status has
     * not been reported yet and sends them to the SAP systems concerned.
     * <p>
     * Only transactions having IDoc numbers, a server name, a system ID and a
     * client are processed, up to the limit set by
     * watt.sap.systat01.idocLimit.
     * <p>
     * All status segments for the same SAP server are collected in a single
     * SYSTAT01 IDoc, which is sent via createTID, sendIDoc and confirmTID.
     * Afterwards the transactions are marked as reported in the transaction
     * manager.
     *
     * @param pipeline
     *            Pipeline of this service; its content is not used.
     * @throws ServiceException
     *             if a ServiceException occurs.
     */
    public static final void report(IData pipeline) throws ServiceException {
        Log.log(26, 112);
        // The two tables are keyed by server alias. One holds the SYSTAT01 being built, the other
        // holds the TIDs to mark once that IDoc has been sent.
        Hashtable systatStore = new Hashtable(37);
        Hashtable xtnReportStore = new Hashtable(37);
        int idocCounter = 0;
        int idocLimit = SAPConfig.getIntProperty(50000,
                "watt.sap.systat01.idocLimit");

        // get all TransactionImages from the manager ...
        TransactionImage xtns[] = SAPTransactionManager.getAll();
        for (int i = 0; i < xtns.length; i++) {
            TransactionImage xtn = xtns[i];
            // ... and only process those that are ready and that we are allowed
            // to report on
            if (xtn != null && !xtn.wasSystatReported()
                    && xtn.getIDocNumbers() != null && xtn.getSysID() != null
                    && xtn.getMandant() != null && xtn.getServerName() != null) {

                // The counter counts transactions, not IDoc numbers. The loop stops at the first
                // eligible transaction past the limit, which defaults to 50000. Later transactions
                // wait for the next run.
                if (++idocCounter > idocLimit)
                    break; // limit number of processed idocs

                try {
                    Log.log(27, 112,
                            xtn.getTID());
                    // get server name
                    String alias = xtn.getServerName();
                    EDIStatus ediStatus = getEDIStatus(xtn);

                    Log.log(28, 112, ediStatus.status);

                    IDocDocument idoc;
                    Object object = systatStore.get(alias);
                    // One SYSTAT01 is built per server alias. Its control record and format come
                    // from the first transaction seen for that alias. The release check runs only
                    // once per alias.
                    if (object == null) {
                        // create systat idoc for this client
                        boolean version3 = true;
                        Object[][] o = { { "serverName",
                                alias }, { "$rfcname", "RFC_SYSTEM_INFO" } };
                        // The service pipeline is replaced here. Its original content is not used
                        // by this service.
                        pipeline = IDataFactory.create(o);

                        // If the RFC_SYSTEM_INFO call or the field read fails, the error is only
                        // logged and version3 stays true, so the IDoc3 format is used.
                        try {
                            pipeline = Service.doInvoke("pub.sap.client",
                                    "invoke", pipeline);

                            IDataPipelineCursor idc = new IDataPipelineCursor(
                                    pipeline.getCursor());

                            Values rfcsi_export = idc.getValues("RFCSI_EXPORT");

                            idc.destroy();

                            String release = rfcsi_export.getString("RFCSAPRL");

                            // SAP release 3.x systems get the IDoc2 format
                            if (release.startsWith("3"))
                                version3 = false;
                        } catch (Exception e) {
                            Server.logError(e);
                        }

                        Log.log(29, 112, alias, (version3 ? "3" : "2"));

                        idoc = createSystat(version3, xtn);

                        systatStore.put(alias, idoc);
                    } else {
                        idoc = (IDocDocument) object;
                    }

                    // add status to correct systat idoc
                    addSegments(idoc, xtn);

                    Vector transactionIDs;
                    object = xtnReportStore.get(alias);
                    if (object == null) {
                        // create and associate vector, holding the
                        // transactionIDs of the transactions to report
                        // for status back to the transaction manager
                        transactionIDs = new Vector(1000);
                        xtnReportStore.put(alias, transactionIDs);
                    } else {
                        transactionIDs = (Vector) object;
                    }

                    // add transactionID to vector; transactions with status
                    // 04 are not marked as reported
                    if (!ediStatus.status.equals(EDIStatus.STATUS_04))
                        transactionIDs.addElement(xtn.getTID());

                } catch (Exception e) {
                    // A failure for one transaction is logged and the loop continues. That
                    // transaction is not marked as reported.
                    Log.log(33, 112, e);
                    Server.logError(e);
                }

                // nullify the initial entry, its idocs have been put into
                // the "systatStore" hashtable
                xtns[i] = null;
            }

        } // for

        Enumeration en = systatStore.keys();
        while (en.hasMoreElements()) {
            String alias = (String) en.nextElement();
            IDocDocument idoc = (IDocDocument) systatStore.get(alias);

            IDataDocumentList idocList = new IDataDocumentList(idoc);

            // -1 because we don't want to count the root segment
            int idocSize = idoc.getNumSegments() - 1;

            Object[][] o = { { "serverName", alias },
                    { "iDocList", idocList } };
            pipeline = IDataFactory.create(o);
            // The entry is overwritten with an empty string instead of removed. This releases the
            // IDoc while the key enumeration is still running, and a put on an existing key does
            // not change the key set.
            systatStore.put(alias, ""); // nullify entry as soon as possible
            try {
                Log.log(30, 112,
                        String.valueOf(idocSize), alias);
                // The steps must run in this order: create TID, send, confirm. Transactions are
                // marked as reported only after all three calls succeed. If any call throws, the
                // IDs stay unreported and are picked up again by the next run.
                Service.doInvoke("pub.sap.client", "createTID", pipeline);
                Service.doInvoke("pub.sap.client", "sendIDoc", pipeline);
                Service.doInvoke("pub.sap.client", "confirmTID", pipeline);
                // now mark the transactions in the manager as reported,
                // using the vector assigned to this server
                Object obj = xtnReportStore.get(alias);
                if (obj != null) {
                    Vector transactionIDs = (Vector) obj;
                    int size = transactionIDs.size();
                    for (int j = 0; j < size; j++)
                        SAPTransactionManager
                                .systatReported((String) transactionIDs
                                        .elementAt(j));

                    transactionIDs = null;
                    xtnReportStore.remove(alias);
                }
            } catch (Exception e) {
                // A failed send leaves the TIDs of this alias in the report table and unmarked,
                // and the remaining aliases are still sent.
                Log.log(33, 112, e);
                Server.logError(e);
            }
        }

    }

    /*************************************************************************
     * private static methods
     **************************************************************************/

    private static void updateIDocInfo(Table inboundIDocInfo, int row,
            SyncRoutingHandler notification, TransactionImage xtn) {

        // need get service name and check the service type
        String serviceName = notification.receiveServiceName();
        String transport = notification.getTransport();

        String isAlias = getISAlias(serviceName);

        // Only IS transport with no receiver set and an IS alias found in the receive service is
        // traced remotely. Everything else falls back to the local or SAP lookup.
        if ("IS".equals(transport) && xtn.getReceiver() == null
                && isAlias != null) {
            // routed to another IS: fetch the monitor information via
            // pub.sap.monitor.idoc:idocTrace on the target IS side
            Table outboundIDocInfo = new Table(_TABLE_IDOCINFO_COLUMNS);
            // Only this one row is sent. Row 0 of the returned table then replaces the row in the
            // input table.
            outboundIDocInfo.addRow(inboundIDocInfo.getRow(row));

            Object[][] o = {

            { "$alias", isAlias },
                    { "$service", "pub.sap.monitor.idoc:idocTrace" },
                    { "$scope", "SESSION" },

                    { _PARAM_SOURCE_SYSTEM, xtn.getSender() },
                    { _TABLE_IDOCINFO, outboundIDocInfo } };
            // If the remote call or the read of its result throws, the row keeps its previous
            // values.
            try {
                IData pipeline = IDataFactory.create(o);

                Service.doInvoke(NSName.create("wm.server.remote:invoke"),
                        pipeline);

                IDataCursor idc = pipeline.getCursor();
                idc.first(_TABLE_IDOCINFO);
                outboundIDocInfo = (Table) idc.getValue();
                idc.destroy();
                inboundIDocInfo.updateRow(row, outboundIDocInfo.getRow(0));
            } catch (Exception e) {

            }
        } else {
            updateIDocInfo(inboundIDocInfo, row, xtn);
        }

    }

    private static void updateIDocInfo(Table inboundIDocInfo, int row,
            TransactionImage xtn) {

        String alias = xtn.getTargetSystem();
        // With a target system, the dates come from that SAP system via IDOC_DATE_TIME_GET.
        // Without one, they come from the local audit log of the transaction.
        if (alias != null) {// need updated Table Information
            updateIDocInfoOnSAPSystem(inboundIDocInfo, row, alias, xtn);
        } else {
            // track audit log on local IS
            Values values = inboundIDocInfo.getRow(row);
            EDIStatus edistatus = getEDIStatus(xtn);
            // Only the receiver side columns CREDAT_R, CRETIM_R and STATUS_R are overwritten; the
            // sender columns keep their input values.
            values.put(_FIELD_CREDAT_R, edistatus.datum);
            values.put(_FIELD_CRETIM_R, edistatus.time);
            values.put(_FIELD_STATUS_R, edistatus.status);
            inboundIDocInfo.updateRow(row, values);
        }
    }

    private static void updateIDocInfoOnSAPSystem(Table inboundIDocInfo,
            int row, String alias, TransactionImage xtn) {

        Table outboundIDocInfo = new Table(_TABLE_IDOCINFO_COLUMNS);
        outboundIDocInfo.addRow(inboundIDocInfo.getRow(row));

        Object[][] o = { { "serverName", alias },
                { "$rfcname", "IDOC_DATE_TIME_GET" },
                { _PARAM_SOURCE_SYSTEM, xtn.getSender() },
                { _TABLE_IDOCINFO, outboundIDocInfo } };

        // If the RFC call throws, the row keeps its previous values.
        try {
            IData pipeline = IDataFactory.create(o);

            Service.doInvoke(NSName.create("pub.sap.client:invoke"), pipeline);
            IDataCursor idc = pipeline.getCursor();
            idc.first(_TABLE_IDOCINFO);
            outboundIDocInfo = (Table) idc.getValue();
            idc.destroy();
            inboundIDocInfo.updateRow(row, outboundIDocInfo.getRow(0));
        } catch (Exception e) {

        }
    }

    private static String getISAlias(String serviceName) {
        NSNode nsNode = Namespace.current().getNode(serviceName);
        FlowRoot flow = FlowManager.getFlowByName(nsNode.getNSName());
        if (flow == null) {
            return null;
        }
        // The alias is taken only from a wm.server.remote:invoke step inside the flow of the
        // receive service. A Java service or a flow without such a step gives null.
        FlowInvoke inv = SAPAdapterUtil.findInvoke(flow,
                "wm.server.remote:invoke", 1);
        if (inv == null)
            return null;

        FlowMap inv_input = inv.getInputMap();

        if (inv_input != null) {
            // only remote invokes of these services route IDocs to another IS
            String remoteInvokeServiceName = SAPAdapterUtil.getMapSetValue(
                    inv_input,
                    "$service");

            // Only remote invokes of these two services count as routing IDocs to another IS; any
            // other target gives null.
            if (remoteInvokeServiceName.equals("pub.sap.transport.ALE:InboundProcess")
                    || remoteInvokeServiceName.equals("pub.sap.client:sendIDoc"))
                return SAPAdapterUtil.getMapSetValue(inv_input,
                        "$alias");
            return null;
        }
        return null;
    }

    private static IDocDocument createSystat(boolean version3,
            TransactionImage xtn) {
        String mandt = xtn.getMandant();
        String sysId = xtn.getSysID();
        IDataDocument idoc = null;
        try {
            idoc = new IDataDocument(_IDOC_SYSTAT01, null, version3);

            idoc.setValue("DOCNUM", _VALUE_DOCNUM);
            idoc.setValue("DIRECT", _VALUE_DIRECT);
            idoc.setValue("MANDT", mandt);
            // The receiver is addressed by system ID and client. For example, system "ABC" with
            // client "100" gives port "SAPABC" and partner "ABCCLNT100".
            idoc.setValue("RCVPOR", "SAP" + sysId);
            idoc.setValue("RCVPRT", _VALUE_XXXPRT);
            idoc.setValue("RCVPRN", sysId + "CLNT"
                    + mandt);
            idoc.setValue("SNDPOR", "WmSAP");
            idoc.setValue("SNDPRT", _VALUE_XXXPRT);
            // The sender partner comes from watt.sap.systat01.partnerNumber and defaults to
            // "BUSCON".
            idoc.setValue("SNDPRN", _logicalSystem);
            idoc.setValue("MESTYP", _VALUE_MESTYP);
        } catch (IDocException e) {
        }

        // If the IDocDocument constructor throws, null is returned. If a later setValue throws, a
        // partly filled IDoc is returned.
        return idoc;
    }

    private static void addSegments(IDocDocument idoc, TransactionImage xtn) {
        String tid = xtn.getTID();
        String mandt = xtn.getMandant();
        String sysId = xtn.getSysID();
        // A null sender, receiver or message type appears as the text "null" in the route, for
        // example "A/null/ORDERS".
        String routid = xtn.getSender() + "/" + xtn.getReceiver() + "/"
                + xtn.getMsgType();
        EDIStatus ediStatus = getEDIStatus(xtn);
        String status = ediStatus.status;
        String statxt = ediStatus.statxt;
        String statyp = ediStatus.statyp;
        String logdat = ediStatus.datum;
        String logtim = ediStatus.time;
        int paramLength;
        // The status text is split across STAPA1 to STAPA4 in chunks of paramLength. With IDoc3, a
        // 120 character text gives 0-50, 50-100 and 100-120, and STAPA4 stays empty. With IDoc2,
        // the same text gives 0-20, 20-40 and 40-60, and STAPA4 takes the whole rest, 60-120, so
        // only the first three fields are bounded.
        if (idoc.getTableStructureName().equals("EDI_DC40"))
            paramLength = 50; // in IDoc3 statxt is broken into 4 fields of
                              // length 50
        else
            paramLength = 20; // in IDoc2 the fields are of length 20

        int messLength = statxt.length();
        String stapa1 = "";
        String stapa2 = "";
        String stapa3 = "";
        String stapa4 = "";
        if (messLength <= paramLength) {
            stapa1 = statxt.substring(0, messLength);
        } else {
            stapa1 = statxt.substring(0, paramLength);

            if (messLength <= 2 * paramLength)
                stapa2 = statxt.substring(paramLength, messLength);
            else {
                stapa2 = statxt.substring(paramLength, 2 * paramLength);

                if (messLength <= 3 * paramLength)
                    stapa3 = statxt.substring(2 * paramLength, messLength);
                else {
                    stapa3 = statxt.substring(2 * paramLength, 3
                            * paramLength);
                    stapa4 = statxt.substring(3 * paramLength, messLength);
                }
            }
        }

        IDocSegment rootSegment = idoc.getRootSegment();
        // One segment pair or single segment is added per IDoc number of the transaction, all
        // under the same root.
        String[] idocNumbers = xtn.getIDocNumbers();

        // add the segment
        for (int j = 0; j < idocNumbers.length; j++) {
            // For status 12, an extra E1STATS segment with status 06 and type "I" is added before
            // the regular segment. So each IDoc number gets two segments.
            if (status.equals(EDIStatus.STATUS_12)) {

                String sta12txt = SAPAdapter
                        .getMessage(WmSAPResourceBundle.WMSAP_SYSTAT01_STATUS_TEXT_INFO);

                try {
                    IDocSegment segment = rootSegment
                            .addChild(_SEGMENT_E1STATS);

                    segment.setValue("MANDT", mandt);
                    segment.setValue("DOCNUM",
                            idocNumbers[j]);
                    segment.setValue("STATUS",
                            EDIStatus.STATUS_06);
                    segment.setValue("ARCKEY", tid);
                    segment.setValue(_FIELD_LOGDAT, logdat);
                    segment.setValue(_FIELD_LOGTIM, logtim);
                    segment.setValue(_FIELD_REPID, "webMethods Adapter for SAP");
                    segment.setValue(_FIELD_ROUTID, routid);
                    segment.setValue(_FIELD_STACOD, _VALUE_STACOD);
                    // The resource text is cut at its placeholders {0} to {3}. STATXT and STAPA1
                    // get the text before {0}. STAPA2 starts 4 characters after the index of {0},
                    // skipping "{0}" plus one character. STAPA3 and STAPA4 start 5 characters
                    // after {1} and {2}, skipping the placeholder plus two characters. Each then
                    // has the route, system ID or client appended. Changing the message layout in
                    // the bundle shifts these offsets.
                    segment.setValue(_FIELD_STATXT,
                            sta12txt.substring(0, sta12txt.indexOf("{0}")));
                    segment.setValue(
                            _FIELD_STAPA1,
                            sta12txt.substring(0, sta12txt.indexOf("{0}")));
                    segment.setValue(
                            _FIELD_STAPA2,
                            sta12txt.substring(sta12txt.indexOf("{0}") + 4,
                                    sta12txt.indexOf("{1}"))
                                    + routid + ",");
                    segment.setValue(
                            _FIELD_STAPA3,
                            sta12txt.substring(sta12txt.indexOf("{1}") + 5,
                                    sta12txt.indexOf("{2}"))
                                    + sysId + ",");
                    segment.setValue(
                            _FIELD_STAPA4,
                            sta12txt.substring(sta12txt.indexOf("{2}") + 5,
                                    sta12txt.indexOf("{3}"))
                                    + mandt + ".");
                    segment.setValue(_FIELD_STATYP, "I");

                } catch (IDocException e) {
                }
            }

            try {
                IDocSegment segment = rootSegment.addChild(_SEGMENT_E1STATS);

                segment.setValue("MANDT", mandt);
                segment.setValue("DOCNUM",
                        idocNumbers[j]);
                segment.setValue("STATUS", status);
                segment.setValue("ARCKEY", tid);
                segment.setValue(_FIELD_LOGDAT, logdat);
                segment.setValue(_FIELD_LOGTIM, logtim);
                segment.setValue(_FIELD_REPID, "webMethods Adapter for SAP");
                segment.setValue(_FIELD_ROUTID, routid);
                segment.setValue(_FIELD_STACOD, _VALUE_STACOD);
                segment.setValue(_FIELD_STATXT, statxt);
                segment.setValue(_FIELD_STAPA1, stapa1);
                segment.setValue(_FIELD_STAPA2, stapa2);
                segment.setValue(_FIELD_STAPA3, stapa3);
                segment.setValue(_FIELD_STAPA4, stapa4);
                segment.setValue(_FIELD_STATYP, statyp);

            } catch (IDocException e) {
            }
        }
    }

    private static EDIStatus getEDIStatus(TransactionImage xtn) {
        // EDIStatus is a non-static inner class, so it needs an enclosing instance. The shared
        // _instance provides it.
        EDIStatus ediStatus = _instance.new EDIStatus();
        AuditEntry[] logEntries = xtn.getAuditLogEntries();
        boolean found = false;
        long date = -1;
        // State 3 reports an error (11 or 23) and state 4 reports success (12 or 13). Any other
        // state is reported as not sent (04).
        switch (xtn.getState()) {
        case 3: // transaction ended in error
            ediStatus.status = EDIStatus.STATUS_11;
            ediStatus.statyp = EDIStatus.STATYP_ERROR;
            // The log is scanned from newest to oldest. A 110/2 entry seen first is therefore the
            // later one. When an older 110/4 entry is then found, the status changes from 11 to
            // 23.
            for (int i = logEntries.length - 1; i >= 0; i--) {
                int major = logEntries[i].getMajor();
                int minor = logEntries[i].getMinor();

                if (minor == 4
                        && major == 110) {
                    // an entry (110/4) followed later by an entry (110/2)
                    // gives status 23
                    if (found) {
                        ediStatus.status = EDIStatus.STATUS_23;
                        break;
                    }
                } else if (minor == 2
                        && major == 110) {
                    found = true;
                }
            }
            // The error text falls back to a resource message when the transaction has no last
            // error.
            ediStatus.statxt = xtn.getLastErrorMessage();
            if (ediStatus.statxt == null)
                ediStatus.statxt = SAPAdapter
                        .getMessage(WmSAPResourceBundle.WMSAP_SYSTAT01_STATUS_TEXT_ERROR_MISSING_ERROR_MESSAGE);
            date = xtn.lastTimeChanged();
            break;

        case 4:
            ediStatus.status = EDIStatus.STATUS_12;
            ediStatus.statyp = EDIStatus.STATYP_SUCCESS;
            // The scan runs newest first. The first 115/1 or 115/2 entry supplies the text and the
            // time. An older 110/4 entry then turns status 12 into 13. A 110/4 or 110/2 entry with
            // no newer 115 entry gives 04 (not sent). A 110/2 entry always ends the scan. If no
            // matching entry exists, the status stays 12 and the date stays -1.
            for (int i = logEntries.length - 1; i >= 0; i--) {
                int major = logEntries[i].getMajor();
                int minor = logEntries[i].getMinor();

                if (major == 115
                        && (minor == 1 || minor == 2)) {
                    if (!found) {
                        ediStatus.statxt = logEntries[i].getMessage();
                        date = logEntries[i].getTimestamp();
                        found = true;
                    }
                } else if (minor == 4
                        && major == 110) {

                    // a later (115/1) or (115/2) entry gives status 13
                    if (found) {
                        ediStatus.status = EDIStatus.STATUS_13;
                        break;
                    } else {
                        // otherwise the IDocs are marked as NOT SENT
                        ediStatus.statxt = SAPAdapter
                                .getMessage(WmSAPResourceBundle.WMSAP_SYSTAT01_STATUS_TEXT_ERROR_UNKNOWN_RECEIVER);
                        ediStatus.status = EDIStatus.STATUS_04;
                        ediStatus.statyp = EDIStatus.STATYP_ERROR;
                        date = xtn.lastTimeChanged();
                        break;
                    }

                } else if (minor == 2
                        && major == 110) {

                    if (!found) {
                        // no later (115/1) or (115/2) entry, we mark the
                        // IDocs as NOT SENT
                        ediStatus.statxt = SAPAdapter
                                .getMessage(WmSAPResourceBundle.WMSAP_SYSTAT01_STATUS_TEXT_ERROR_UNKNOWN_RECEIVER);
                        ediStatus.status = EDIStatus.STATUS_04;
                        ediStatus.statyp = EDIStatus.STATYP_ERROR;
                        date = xtn.lastTimeChanged();
                    }
                    break;
                }
            }
            break;

        default:
            // An undefined state still produces a report, with status 04 and error type.
            ediStatus.statxt = SAPAdapter
                    .getMessage(WmSAPResourceBundle.WMSAP_SYSTAT01_STATUS_TEXT_ERROR_UNDIFINED_STATE);
            ediStatus.status = EDIStatus.STATUS_04;
            ediStatus.statyp = EDIStatus.STATYP_ERROR;
            date = xtn.lastTimeChanged();
            break;
        }

        Date dateTime = null;
        // A date of -1 means no timestamp was taken from the transaction or its log, so the
        // current time is reported.
        if (date == -1)
            dateTime = new Date();
        else
            dateTime = new Date(date);

        synchronized (_dateFormater) {
            ediStatus.datum = _dateFormater.format(dateTime);
            ediStatus.time = _timeFormater.format(dateTime);
        }

        // If statxt is still null here, the fallback text is used. This keeps addSegments, which
        // calls statxt.length(), from receiving null.
        if (ediStatus.statxt == null)
            ediStatus.statxt = SAPAdapter
                    .getMessage(WmSAPResourceBundle.WMSAP_SYSTAT01_STATUS_TEXT_NULL);

        return ediStatus;
    }

    /*
     * Status information reported in an E1STATS segment.
     */
    private class EDIStatus {
        protected String status;
        public static final String STATUS_01 = "01";
        public static final String STATUS_03 = "03";
        public static final String STATUS_04 = "04"; // not sent
        public static final String STATUS_05 = "05";
        public static final String STATUS_06 = "06";
        public static final String STATUS_11 = "11";
        public static final String STATUS_12 = "12";
        public static final String STATUS_13 = "13";
        public static final String STATUS_14 = "14";
        public static final String STATUS_15 = "15";
        public static final String STATUS_16 = "16";
        public static final String STATUS_17 = "17";

        public static final String STATUS_23 = "23"; // error transaction that
                                                     // was terminated and
                                                     // completed later

        protected String statxt;
        protected String statyp;
        public static final String STATYP_ERROR = "E";
        public static final String STATYP_SUCCESS = "S";
        public static final String STATYP_INFO = "I";
        protected String datum;
        protected String time;
    }
}
