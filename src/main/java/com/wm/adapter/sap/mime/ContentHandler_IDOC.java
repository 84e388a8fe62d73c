/*
 * Decodes an incoming IDoc request body into Values with IDocCoder, and encodes the service output
 * back onto the response stream. Both steps are timed under a per-user request monitor.
 * getInputValues opens the "contentHandler.iDocXML" component and records timestamps.
 * putOutputValues closes that component, ends the request and sets the response Content-Type.
 * Monitor, user name and timestamps pass between the two calls through instance fields, so
 * getInputValues is expected to run first.
 */
package com.wm.adapter.sap.mime;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.idoc.IDocCoder;
import com.wm.adapter.sap.monitor.IMonitor;
import com.wm.adapter.sap.monitor.TaskMonitor;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPConfig;
import com.wm.app.b2b.server.ContentHandler;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ProtocolInfoIf;
import com.wm.net.HttpHeader;
import com.wm.util.Values;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ContentHandler_IDOC implements ContentHandler, Constants {


   /**
    * start is taken just before decoding and decoded just after the TID lookup. putOutputValues
    * derives parse, service and total times from them, and they stay 0 if getInputValues never
    * ran.
    */
   private long start, decoded;

   // statistics
   private IMonitor monitor;
   private String userName = null;
   private String _requestName;



   public ContentHandler_IDOC () {

       _requestName = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_CONTENTHANDLER_IDOCXML);
 }


   // Incoming Values (decoding via IDocCoder)
   public Values getInputValues(InputStream is, InvokeState st)  throws IOException {

       // Falls back to "Default" when the invoke state has no user, so the monitor lookup never
       // gets a null name.
       userName = st.getUser() != null ? st.getUser().getName() : "Default";
       monitor = TaskMonitor.getRequestMonitor(userName, _requestName);
       monitor.startComponent("contentHandler.iDocXML");

       start = System.currentTimeMillis();
       monitor.startComponent("contentHandler.decode");
       Values input = new IDocCoder().decode(is);
       monitor.endComponent("contentHandler.decode");

       // keep tid from the request header, if any
       String tid = getTID(st);
       // Without an "x-tid" request header, nothing is added here and the decoded Values are
       // returned as they are.
       if (tid != null)
           input.put("$tid", tid);

       decoded = System.currentTimeMillis();

       return input;
   }

   // Outgoing Values (encoding via IDocCoder)
   public void putOutputValues(OutputStream os, Values out, InvokeState st) throws IOException {

       // just in case getInputValues was not invoked before
       if (userName == null) userName = st.getUser() != null ? st.getUser().getName() : "Default";
       // A fresh lookup here means this instance never started the iDocXML component that is ended
       // below.
       if (monitor == null) monitor = TaskMonitor.getRequestMonitor(userName, _requestName);

       long stEncode = System.currentTimeMillis();

       monitor.startComponent("contentHandler.encode");
       new IDocCoder().encode(os, out);
       monitor.endComponent("contentHandler.encode");


       long encoded = System.currentTimeMillis();

       // Example: start=1000, decoded=1040, stEncode=1300, encoded=1320 logs parsing 40, rendering
       // 20, service 260 and total 320 ms.
       if (SAPConfig.printPerformance) {
           Log.log(5, 109, "XML parsing (ms):               " + (decoded - start));
           Log.log(5, 109, "XML rendering (ms):             " + (encoded - stEncode));
           Log.log(5, 109, "Time of service execution (ms): " + (stEncode - decoded));
           Log.log(5, 109, "Total time in SAP adapter (ms): " + (encoded - start));
       }

       // The outer component is closed only after encoding, and the request is ended last, so
       // encode time falls inside it.
       monitor.endComponent("contentHandler.iDocXML");
       monitor.endRequest(_requestName);

       setContentType(st);
   }

   public String getContentType() {

       return "application/x-sap.idoc";
   }

   /**
    * Returns the "x-tid" field of the HTTP request header, or null when there is no protocol info
    * or no "Req_Header" property.
    */
   protected String getTID(InvokeState st) {

       ProtocolInfoIf httpstate = st.getProtocolInfoIf();
       if (httpstate != null) {

           HttpHeader hh = (HttpHeader)httpstate.getProtocolProperty("Req_Header");
           if (hh != null) return hh.getFieldValue("x-tid");
       }

       return null;
   }

   /**
    * Sets the header only when protocol info and a "Res_Header" object exist; otherwise the
    * response keeps whatever Content-Type it had.
    */
   protected void setContentType(InvokeState st) {

       ProtocolInfoIf httpstate = st.getProtocolInfoIf();
       if (httpstate != null) {
           HttpHeader hh = (HttpHeader)httpstate.getProtocolProperty("Res_Header");
           if (hh != null) hh.setField("Content-Type", "application/x-sap.idoc");
       }
   }
}
