/*
 * These are pipeline services for browsing and managing the SAP transactions held by
 * SAPTransactionManager, plus helpers that classify a pipeline, merge a stored message body into
 * it and fill in a routing server name. list is the main path. It reads action, paging, sort and
 * filter inputs, and may delete transactions. It then builds an optional TransactionFilter,
 * fetches a sorted TransactionImage array and writes one page of rows back into the pipeline. The
 * filter criteria live in static fields, so every caller shares them, and they carry over from one
 * list call to the next. Most services wrap the pipeline in an IDataPipelineCursor and destroy it
 * when they finish.
 */
package wm.sap;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.lino.SyncRoutingHandler;
import com.wm.adapter.sap.listener.RoutingListener;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.Error;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.xtn.SAPTransactionManager;
import com.wm.adapter.sap.xtn.TransactionFilter;
import com.wm.adapter.sap.xtn.TransactionImage;
import com.wm.adk.notification.WmListenerNotification;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.text.ParseException;

public final class Transaction implements Constants 
{
  static final Transaction _instance = new Transaction();

  static Transaction _newInstance()
  {
    return new Transaction();
  }

  static Transaction _cast(Object o)
  {
    return (Transaction) o;
  }

// fields
  
   
  private static String senderFilter      = null;
  /**
   * Together with senderFilter above, these static fields remember the list filter criteria
   * between calls. They are shared by every caller, so one request's filter settings affect the
   * next request that omits them.
   */
  private static String receiverFilter    = null;
  private static String msgTypeFilter     = null;
  private static String stateFilter       = null;
  private static String tidFilter         = null;
  private static String beginDateFilter   = null;
  private static String endDateFilter     = null;
  /**
   * Page size for list, 20 by default. list only replaces it with a requested value above 5.
   */
  private static int    pageEntries       = 20;

// methods

 /**
  * Query the transactions from the transaction manager's persistence store.
  */
  public static final void list(IData pipeline)
    throws ServiceException
  {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
	
    // When the transaction manager is not initialized, message 43 is both logged and returned as
    // $fault, and nothing is listed.
    if(!SAPTransactionManager.initialized()){
      idc.put("$fault", Log.getMessage(43, 101));
      Log.log(43, 101);
      idc.destroy();
      return;
    }
    // Any $dir other than a case-insensitive "ascending", including null, becomes "descending".
    // The normalized word is echoed back as $dir.
    boolean ascending = false;
    String direction = idc.getString("$dir");
    if ((direction == null) || !direction.equalsIgnoreCase("ascending"))
      direction = "descending";
    else
      ascending = true;
    
    // Only "prev" changes the paging below, so a null chunk behaves like "next".
    String chunk = idc.getString("$chunk");
    if (chunk == null) chunk = "next";
    
    String key = idc.getString("$sortKey");
    if (key == null)
      key = "date";
    
    String tid = idc.getString("$tid");
    String action = idc.getString("$action");
    String mode = idc.getString("mode");
    if (mode == null) mode = "";
    // Only Delete, DeleteAll, DeleteSelected and View change behaviour; any other action just
    // lists.
    if (action == null) action = "List"; // Show Transactions
    
    try {
      // Single and full deletes run before the filters are read, so the page built below already
      // reflects the removal.
      if (action.equalsIgnoreCase("Delete")) {
        if(SAPTransactionManager.delete(tid)) {
          idc.put("$message", Log.getMessage(29, 101, tid));
        } else {
          idc.put("$fault", Log.getMessage(30, 101, tid));
        }
      } else if (action.equalsIgnoreCase("DeleteAll")) {
        SAPTransactionManager.deleteAll();
        idc.put("$message", Log.getMessage(31, 101));
      }
      
      // With mode "Apply Filter", a filter field missing from the pipeline clears its stored
      // criterion. In any other mode a missing field keeps the previous value. Example: one call
      // sends senderFC "A"; a later call without senderFC and with an empty mode still filters on
      // "A".
      boolean updateFilter = mode.equalsIgnoreCase("Apply Filter");
      
      if (idc.first("senderFC")) {
        senderFilter = (String)idc.getValue();
      } else if (updateFilter) {
        senderFilter = null;
      }
      
      if (idc.first("receiverFC")) {
        receiverFilter = (String)idc.getValue();
      } else if (updateFilter) {
        receiverFilter = null;
      }
      
      if (idc.first("msgTypeFC")) {
        msgTypeFilter =  (String)idc.getValue();
      } else if (updateFilter) {
        msgTypeFilter = null;
      }
      
      if (idc.first("stateFC")) {
        stateFilter = (String)idc.getValue();
      } else if (updateFilter) {
        stateFilter = null;
      }

      if (idc.first("tidFC")) {
        tidFilter = (String)idc.getValue();
      } else if (updateFilter) {
        tidFilter = null;
      }
      
      if (idc.first("startDateFC")) {
        beginDateFilter = (String)idc.getValue();
      } else if (updateFilter) {
        beginDateFilter = null;
      }
      
      if (idc.first("endDateFC")) {
        endDateFilter = (String)idc.getValue();
      } else if (updateFilter) {
        endDateFilter = null;
      }
      
      // The stored page size is the default here. A request of 3 is ignored and the previous size
      // is kept, while 10 becomes the new shared size.
      int entries = idc.getIntTrimmed("pageEntries", pageEntries);
      if (entries > 5) {
        pageEntries = entries;
      }
      
      // A value of -1 in state, beginDate or endDate means that criterion does not restrict the
      // query.
      int state = -1;
      long beginDate = -1;
      long endDate =-1;
      String dateFilter = "";
      
      // An unknown state name yields -1. A fault is reported, but listing continues with no state
      // restriction.
      if ((stateFilter != null) && (stateFilter.length() > 0)) {
        state = com.wm.adapter.sap.service.Transaction.toState(stateFilter);
      
        if (state == -1) {
          idc.put("$fault", "Invalid Transaction Filter State: " + stateFilter);
        }
      }
      
      try {
        // When only an end date is given and it parses to a positive time, beginDate becomes 0, so
        // the range runs from the epoch to the end date.
        if ( (endDateFilter != null) && (endDateFilter.length() > 0)) {
          dateFilter = endDateFilter;
          endDate = TransactionFilter.getTimeFromDate(dateFilter);
      
          if (endDate > 0) {
            beginDate = 0;
          }
        }
      
        // When only a begin date is given, the end of the range becomes the current time. If the
        // end date fails to parse, the begin date is never parsed.
        if ( (beginDateFilter != null) && (beginDateFilter.length() > 0)) {
          dateFilter = beginDateFilter;
          beginDate = TransactionFilter.getTimeFromDate(dateFilter);
      
          if (endDate == -1) {
            endDate = System.currentTimeMillis();
          }
      }

      } catch (ParseException e) {    
        // dateFilter holds whichever date string was being parsed when the exception occurred, so
        // the fault names the bad input.
        idc.put("$fault", "Invalid Date Format: " +  dateFilter + " - use format: \"" + "yyyy-MM-dd HH:mm:ss.SSS z" + "\"");
      }
      
      // The filter stays null when no criterion applies, and getAll then receives null. A date
      // range counts only if beginDate is at least 0 and endDate is not before it. A tidFilter on
      // its own does not create a filter; it is passed only when another criterion does.
      TransactionFilter filter = null;
      if ( (senderFilter != null) || 
           (receiverFilter != null) || 
           (msgTypeFilter != null) || 
           (state != -1) ||
           (beginDate >= 0 && endDate >= beginDate) ) {
        
        filter = new TransactionFilter(senderFilter, 
                                       receiverFilter, 
                                       msgTypeFilter, 
                                       tidFilter,
                                       state, 
                                       beginDate, 
                                       endDate);
        
        // A bad regular expression is reported as $fault, but the filter object is still used for
        // the deletion and the query below.
        String errMsg = filter.getRegExpError();
        if (errMsg != null) {
          idc.put("$fault", errMsg);
        }
      }
      
      // DeleteSelected runs after the filter is built, so it removes the transactions that match
      // the current criteria.
      if (action.equalsIgnoreCase("DeleteSelected")) {
        SAPTransactionManager.deleteAll(filter);
        idc.put("$message", Log.getMessage(32, 101));
      }
      
      // An unrecognized $sortKey falls back to sort key 1, as for date. The original key string is
      // still echoed back in $sortKey.
      int sortKey = 1;
      
      if (key.equalsIgnoreCase("date")) {
        sortKey = 1;
      } else if (key.equalsIgnoreCase("state")) {
        sortKey = 2;
      } else if (key.equalsIgnoreCase("$tid")) {
        sortKey = 6;
      } else if (key.equalsIgnoreCase("sender")) {
        sortKey = 3;
      } else if (key.equalsIgnoreCase("receiver")) {
        sortKey = 4;
      } else if (key.equalsIgnoreCase("msgType")) {
        sortKey = 5;
      }
      
      TransactionImage xtns[] = SAPTransactionManager.getAll(filter, ascending, sortKey);
      
      if (xtns != null && xtns.length > 0) {
        int i,j,diff;
        // $from is the 1-based index of the first row on the previous page. For "next" it is
        // advanced by one page into a 0-based index. Example: from 1 with a page of 20 gives i =
        // 20, which shows rows 21 to 40.
        int delta = pageEntries;
        String fromIndex = idc.getString("$from");
        
        if ((fromIndex == null) || (action.equalsIgnoreCase("Delete")) || (action.equalsIgnoreCase("View"))) {
          i = 0;
        } else {
          i = Integer.parseInt(fromIndex) + delta - 1;
        }
        
        // Delete and View redisplay the page that starts at $from. If that start now equals the
        // list length, one page is stepped back. Example: 21 rows, from 21, the one row on the
        // last page is deleted, 20 rows remain, i = 20 equals the length and drops to 0.
        if ((fromIndex != null) && ((action.equalsIgnoreCase("Delete") || action.equalsIgnoreCase("View")))) {
          i = Integer.parseInt(fromIndex) - 1;
          if (i == xtns.length)
            i -= delta;
        }
        
        // Example: from 41 with a page of 20 gives i = 20, which shows rows 21 to 40. A missing
        // $from makes parseInt throw, and the outer catch turns that into a ServiceException.
        if (chunk.equalsIgnoreCase("prev")) {
          i = Integer.parseInt(fromIndex) - delta - 1;
        }
        
        // A start past the end moves to the start of the last page. Example: 45 rows with a page
        // of 20 gives (44 / 20) * 20 = 40, so rows 41 to 45 are shown.
        if (i < 0) i = 0;
        if (i >= xtns.length) i = ((xtns.length - 1) / delta) * delta;
        diff = xtns.length - i;
      
        // When the rows left fit in one page, the page is shrunk to that count and $maxReached is
        // set. This also happens when exactly one full page remains.
        if (diff <= delta) {
          delta = diff;
          idc.put("$maxReached", "true");
        }
        
        IData chunkList[] = new IData[delta];
          
        // Written back as a 1-based index so that the next call's paging arithmetic can start from
        // it.
        idc.put("$from",  ""+(i+1));
            
        for (j=0; (j < delta)  && (i < xtns.length); j++, i++) {
          Object[][] o = new Object[][] { 
                                          { "date", xtns[i].getDate()}, 
                                          { "$tid", xtns[i].getTID()}, 
                                          { "state", xtns[i].getStateString()}, 
                                          { "sender", xtns[i].getSender()}, 
                                          { "receiver", xtns[i].getReceiver()}, 
                                          { "msgType", xtns[i].getMsgType()}
                                        };
            
          chunkList[j] = IDataFactory.create(o);
        }
        
        // After the loop, i is the 0-based index just past the last row shown, which equals that
        // row's 1-based position. Example: start 20 with 20 rows gives $to = 40.
        idc.put("$to", ""+i);
        idc.put("$sortKey", key);
        idc.put("transactionsCount", xtns.length);
        idc.put("$dir", direction);
        idc.put("transactions", chunkList);
      } else {
        idc.put("transactionsCount", 0);
      }
      // transactionsTotalCount is output only when the filter's total differs from the number of
      // rows returned. Otherwise the key is removed, so no value from an earlier pipeline remains.
      if (filter != null && xtns != null && filter.getTotalCount() != xtns.length) {
        idc.put("transactionsTotalCount", filter.getTotalCount());
      } else {
        idc.remove("transactionsTotalCount");
      }
      
      // Any remembered criterion that the request did not send is added back to the pipeline, so
      // the caller sees the filter that is still in force.
      if (!idc.first("startDateFC") && (beginDateFilter != null) ) {
        idc.insertAfter("startDateFC", beginDateFilter);
      }
      if (!idc.first("endDateFC") && (endDateFilter != null) ) {
        idc.insertAfter("endDateFC", endDateFilter);
      }
      if (!idc.first("tidFC") && (tidFilter != null) ) {
        idc.insertAfter("tidFC", tidFilter);
      }
      if (!idc.first("senderFC") && (senderFilter != null) ) {
        idc.insertAfter("senderFC", senderFilter);
      }
      if (!idc.first("receiverFC") && (receiverFilter != null) ) {
        idc.insertAfter("receiverFC", receiverFilter);
      }
      if (!idc.first("msgTypeFC") && (msgTypeFilter != null) ) {
        idc.insertAfter("msgTypeFC", msgTypeFilter);
      }
      if (!idc.first("stateFC") && (stateFilter != null) ) {
        idc.insertAfter("stateFC", stateFilter);
      }
      if (!idc.first("pageEntries") ) {
        idc.insertAfter("pageEntries", pageEntries+"");
      }

    } catch (Exception e) {     
      // Every exception, including parse failures in paging, is converted to a ServiceException,
      // and the finally block still destroys the cursor.
      throw Error.convertToServiceException(e);
    } finally {
      idc.destroy();
    }
  }

 /**
  * @See com.wm.adapter.sap.service.Transaction.get(IData pipeline)
  * @param pipeline Pipeline Object
  * @throws ServiceException Service Exception
  */
  public static final void get(IData pipeline)
    throws ServiceException
  {
    com.wm.adapter.sap.service.Transaction.get(pipeline);
  }

 /**
  * inspect a pipeline to see which kind of message (IDoc, RFM, BAPI, XML) it represents
  */
  public static final void inspectPipeline (IData pipeline)
   throws ServiceException
  {
    // The checks run in priority order and the first match wins. A pipeline holding both IDOC_DATA
    // and bapiName is reported as "idoc".
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
    String represents = "unknown";
  
    if ( idc.first("iDocList") ||
         idc.first("IDOC_DATA")  ||
         idc.first("IDOC_DATA_REC_40")) {
      represents = "idoc";
    } else if (idc.first("$rfcname")) {
      represents = "rfm";
    } else if (idc.first("bapiName")) {
      represents = "bapi";
    } else if (idc.first("document")) {
      represents = "xml";
    } 
    idc.put("represents", represents);
    idc.destroy();
  }
  
 /**
  * Merges the stored message body of the transaction into the pipeline.
  * @param pipeline Pipeline Object
  * @throws ServiceException Service Exception
  */
  public static final void getMessageBody(IData pipeline)
    throws ServiceException
  {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
    String tid = com.wm.adapter.sap.service.Transaction.getTID(idc);
    
    try {
      // A stored body is merged into the pipeline. A missing body sets $msgBodyNotFound to "true",
      // and any exception sets it to "error" instead of being rethrown.
      IData msgBody = SAPTransactionManager.getMessageBody(tid);
      
      if (msgBody != null) {
     	IDataUtil.merge(msgBody, pipeline); 
      } else {
    	idc.put("$msgBodyNotFound", "true");  
      }      
    } catch (Exception e) {
      idc.put("$msgBodyNotFound", "error");	
    } finally {
      idc.destroy();  
    }
  }
  
  /**
   * Puts the serverName of the matching synchronous routing notification
   * into the pipeline, unless it is already present.
   */
  public static final void inspectTransportParams(IData pipeline)
    throws ServiceException
  {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
    // A serverName already in the pipeline is kept and no routing lookup is done.
    if (idc.first("serverName"))
      return;
    try {
      RoutingListener rl = RoutingListener.getInstance();
      WmListenerNotification notif = rl.findNotificationFor(pipeline);
      // Only a synchronous routing handler can supply the server name. Otherwise the exception
      // cites the sender, receiver and msgType from the pipeline.
      if ( (notif == null) || !(notif instanceof SyncRoutingHandler)) {
        String sender = idc.getString("sender");
        String receiver = idc.getString("receiver");
        String msgType = idc.getString("msgType");
        throw Error.createAdapterServiceException(111,
                                                  WmSAPExceptionBundle.ROUTING_NOTIFICATION_MISSING,
                                                  new String[] {sender, receiver, msgType});
      }
      SyncRoutingHandler routeHandler = (SyncRoutingHandler) notif;  
      // The handler's transport value is the only source used here; a null value fails as a
      // missing required parameter.
      String alias = routeHandler.fetchTransportValue("serverName");
      if (alias == null) {
        throw Error.createAdapterServiceException(101,
                                                  WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER,
                                                  "serverName");
      } else
        idc.put("serverName", alias);
    } catch (Exception e) {
      // The adapter exceptions raised above also pass through this conversion before reaching the
      // caller.
      throw Error.convertToServiceException(e);
    } finally {
      idc.destroy();
    }
  }
}
