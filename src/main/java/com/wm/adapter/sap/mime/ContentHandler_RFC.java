/*
 * Converts an incoming RFC request body into Values with one RFCCoder, and encodes the service
 * result back onto the response stream, timing both under a per-user request monitor.
 * getInputValues decodes the body, remembers the "$rfcname" value and copies any "x-tid" header
 * into "$tid". putOutputValues puts that RFC name into the output, encodes it, logs timings, ends
 * the monitored request and sets the Content-Type. The coder, monitor, RFC name and timestamps are
 * instance state shared by the two calls, so getInputValues is expected to run first.
 */
package com.wm.adapter.sap.mime;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.monitor.IMonitor;
import com.wm.adapter.sap.monitor.TaskMonitor;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.rfc.RFCCoder;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPConfig;
import com.wm.app.b2b.server.ContentHandler;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ProtocolInfoIf;
import com.wm.data.IDataCursor;
import com.wm.net.HttpHeader;
import com.wm.util.Values;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ContentHandler_RFC implements ContentHandler, Constants {

     /**
        RFC coder (use of RFC coder imposes restrictions concerning reentrance).
     */
    private RFCCoder rfcCoder;

    /**
     * Filled by getInputValues; putOutputValues subtracts them to report parse, service and total
     * times.
     */
    private long start, decoded;

    // statistics
    private IMonitor monitor;
    private String userName = null;
    private String requestName;

    /**
     * Holds the "$rfcname" of the decoded request; it is null if getInputValues did not run or the
     * input had no such entry.
     */
    private String rfcName;

    public ContentHandler_RFC() {

        this.rfcCoder = new RFCCoder();
        requestName = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_CONTENTHANDLER_XRFC);
    }

    // Incoming Values (decoding via RFCCoder)
    public Values getInputValues(InputStream is, InvokeState st)  throws IOException {

        // Uses "Default" when the invoke state carries no user, keeping the monitor key non-null.
        userName = st.getUser() != null ? st.getUser().getName() : "Default";
        monitor = TaskMonitor.getRequestMonitor(userName, requestName);
        monitor.startComponent("contentHandler.rfcXML");

        start = System.currentTimeMillis();
        monitor.startComponent("contentHandler.decode");
        Values input = rfcCoder.decode(is);
        monitor.endComponent("contentHandler.decode");

        // Kept so the response can carry the same RFC name even when the service output omits it.
        rfcName = input.getString("$rfcname");

        // keep tid from the request header, if any
        String tid = getTID(st);
        // "$tid" is added only when the request header has an "x-tid" field.
        if (tid != null) input.put("$tid", tid);

        decoded = System.currentTimeMillis();

        return input;
    }

    // Outgoing Values (encoding via RFCCoder)
    public void putOutputValues(OutputStream os, Values out, InvokeState st) throws IOException {

        // just in case getInputValues was not invoked before
        if (userName == null) userName = st.getUser() != null ? st.getUser().getName() : "Default";
        if (monitor == null) monitor = TaskMonitor.getRequestMonitor(userName, requestName);

        IDataCursor idc = out.getCursor();
        // When the output has no "$rfcname", the remembered name is inserted before the first
        // entry, so it leads the Values handed to the encoder. An existing entry is left
        // untouched.
        if (!idc.first("$rfcname")) {

            idc.first();
            idc.insertBefore("$rfcname", this.rfcName);
        }
        idc.destroy();

        long stEncode = System.currentTimeMillis();

        monitor.startComponent("contentHandler.encode");
        rfcCoder.encode(os, out);
        monitor.endComponent("contentHandler.encode");

        long encoded = System.currentTimeMillis();

        // Example: start=0, decoded=30, stEncode=530, encoded=545 logs parsing 30, rendering 15,
        // service 500 and total 545 ms.
        if (SAPConfig.printPerformance) {
            Log.log(5, 109, "XML parsing (ms):               " + (decoded - start));
            Log.log(5, 109, "XML rendering (ms):             " + (encoded - stEncode));
            Log.log(5, 109, "Time of service execution (ms): " + (stEncode - decoded));
            Log.log(5, 109, "Total time in SAP adapter (ms): " + (encoded - start));
        }

        // From here on rfcCoder is null, so this instance serves a single decode/encode pair.
        rfcCoder = null;

        monitor.endComponent("contentHandler.rfcXML");
        // Ends the inner components first, then the request.
        monitor.endRequest(requestName);

        setContentType(st);
    }

    public String getContentType() {
        return "application/x-sap.rfc";
    }

    /**
     * Returns null when no protocol info or no "Req_Header" object exists.
     */
    protected String getTID(InvokeState st) {

        ProtocolInfoIf httpstate = st.getProtocolInfoIf();
        if (httpstate != null) {

            HttpHeader hh = (HttpHeader)httpstate.getProtocolProperty("Req_Header");
            if (hh != null) return hh.getFieldValue("x-tid");
        }

        return null;
    }

    protected void setContentType(InvokeState st) {

        ProtocolInfoIf httpstate = st.getProtocolInfoIf();
        if (httpstate != null) {
            HttpHeader hh = (HttpHeader)httpstate.getProtocolProperty("Res_Header");
            if (hh != null) hh.setField("Content-Type", "application/x-sap.rfc");
        }
    }
}
