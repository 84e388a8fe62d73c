/*
 * These are pipeline utility services. One flattens Table values into record lists, one formats a
 * date and time into a timestamp string, and three create adapter nodes through SAPAdapterUtil.
 * The node services all follow the same steps: they check that the required string inputs are
 * present and throw a missing-parameter adapter exception for the first one absent. They then
 * attempt creation and put a success message in the pipeline only when it succeeds. A creation
 * failure produces no output at all rather than an exception, so callers can only detect it by the
 * missing $message.
 */
package wm.sap;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPListener;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.Error;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Table;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class Util implements Constants
{
  static final Util _instance = new Util();

  static Util _newInstance()
  {
    return new Util();
  }

  static Util _cast(Object o)
  {
    return (Util) o;
  }

   /**
    * Only top-level pipeline entries are visited; each Table value is replaced in place by its
    * getValues() result, and nested records are not searched.
    */
   public static final void tablesToRecordLists(IData pipeline) {
    IDataCursor idc = pipeline.getCursor();

    for(boolean loop = idc.first();
        loop;
        loop = idc.next())
    {
      Object o = idc.getValue();

      if(o instanceof Table) {
        idc.setValue(((Table)o).getValues());
      }
    }
  }



  /**
   * Format a date and time to a given pattern.
   *
   * @param DATE (String, input)
   * @param TIME (String, input)
   * @param timezone (String, input)
   * @param pattern (String, input)
   *                The pattern describing the date and time format
   * @param timeStamp (String, output)
   *                  The formatted date and time
   */
  public static final void formatDate(IData pipeline)
    throws ServiceException
  {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
    String date = idc.getString("DATE");
    String time = idc.getString("TIME");
    String pattern = idc.getString("pattern");
    String timeZoneId = idc.getString("timezone");

    // DATE and TIME are required, while a missing pattern falls back to the same format the
    // transaction date filters use.
    if((date == null) || (date.length() == 0))
      throw Error.createAdapterServiceException(101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "DATE");
    if((time == null) || (time.length() == 0))
      throw Error.createAdapterServiceException(101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "TIME");
    if((pattern == null) || (pattern.length() == 0))
      pattern = "yyyy-MM-dd HH:mm:ss.SSS z";

    Calendar c = Calendar.getInstance();
    int year, month, day, hour, minute, second;
    // clear() resets every field, including milliseconds, so a parsed timestamp ends in .000
    // instead of taking the current milliseconds.
    c.clear();

    if(date != null && time != null) {
      // This is the separated layout, read by fixed positions: yyyy-MM-dd with HH:mm:ss. The
      // separator characters are never checked. One is subtracted from the month because Calendar
      // months start at 0.
      if(date.length() == 10 && time.length() == 8) {
        year   =  Integer.parseInt(date.substring(0, 4));
        month  = (Integer.parseInt(date.substring(5, 7)) - 1);
        day    =  Integer.parseInt(date.substring(8, 10));
        hour   =  Integer.parseInt(time.substring(0, 2));
        minute =  Integer.parseInt(time.substring(3, 5));
        second =  Integer.parseInt(time.substring(6, 8));
        c.set(year, month, day, hour, minute, second);
        // An unknown zone ID yields GMT, as TimeZone.getTimeZone does.
        c.setTimeZone(TimeZone.getTimeZone(timeZoneId));
      }
      else if (date.length() == 8 && time.length() == 6) {
         // This is the compact layout, yyyyMMdd with HHmmss, again read by fixed positions.
         year   =  Integer.parseInt(date.substring(0, 4));
         month  = (Integer.parseInt(date.substring(4, 6)) - 1);
         day    =  Integer.parseInt(date.substring(6, 8));
         hour   =  Integer.parseInt(time.substring(0, 2));
         minute =  Integer.parseInt(time.substring(2, 4));
         second =  Integer.parseInt(time.substring(4, 6));
         c.set(year, month, day, hour, minute, second);
         c.setTimeZone(TimeZone.getTimeZone(timeZoneId));
      }
      else {
        // Any other length combination ignores the inputs and uses the current time in the JVM's
        // default zone.
        c.setTime(new Date());
        c.setTimeZone(TimeZone.getDefault());
      }
    }
    else {
      c.setTime(new Date());
      c.setTimeZone(TimeZone.getDefault());
    }

    // Month and day names follow the current invocation's locale. An invalid pattern throws from
    // SimpleDateFormat and is not caught here.
    SimpleDateFormat sdf = new SimpleDateFormat(pattern, InvokeState.getCurrentLocale());
    idc.put("timeStamp", sdf.format(c.getTime()));
    idc.destroy();
  }
  
  
  
  /**
   * Creates a synchronous listener notification node for each
   * function name / service pair.
   */
  public static final void setListenerNotificationNodes (IData pipeline) 
    throws ServiceException 
  {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
    String packageName = idc.getString("packageName");
    String folderName  = idc.getString("folderName");
    String listenerNodeName = idc.getString("listenerNodeName");
    
	String[] functionNames = idc.getStringArray("functionNames");
  	String[] services = idc.getStringArray("services");
    
    if((packageName == null) || (packageName.length() == 0))
        throw Error.createAdapterServiceException(101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "packageName");
    
    if((folderName == null) || (folderName.length() == 0))
      throw Error.createAdapterServiceException(101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "folderName");
      
  	if((listenerNodeName == null) || (listenerNodeName.length() == 0))
  	  throw Error.createAdapterServiceException(101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "listenerNodeName");
  	 
  	if((functionNames == null) || (functionNames.length == 0))
  	  throw Error.createAdapterServiceException(101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "functionNames");
  
  	if((services == null) || (services.length == 0))
	  throw Error.createAdapterServiceException(101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "services"); 
  
  	// Once one node fails, && skips the remaining calls, so later pairs are not created. A thrown
  	// exception clears success, so the success message does not appear after a failure.
  	boolean success = true;
  	// services is indexed by the functionNames position, so it needs at least as many entries. A
  	// shorter array throws an exception inside the try, and that exception clears success.
  	for (int i = 0; i < functionNames.length; i++) {
  	  try {
        success = success && SAPAdapterUtil.setSynchronousListenerNotificationNode(packageName, 
                                                                                   folderName,
                                                                                   listenerNodeName,
                                                                                   functionNames[i],
                                                                                   services[i]);
      } catch (Exception e) {
        // a failure clears success
        success = false;
      }
  	}
    // Message 38 is the only output; a failed node leaves the pipeline without $message.
    if (success)
      idc.put("$message", Log.getMessage(38, 101));
      
    idc.destroy();      
  }

  /**
   * Creates a listener node for the given program id and gateway.
   */
  public static final void setListenerNode (IData pipeline) 
    throws ServiceException 
  {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
    String packageName = idc.getString("packageName");
    String folderName  = idc.getString("folderName");
    String listenerAlias  = idc.getString("listenerAlias");
    String programId = idc.getString("programId");
    String gwHost = idc.getString("gatewayHost");
    String gwService = idc.getString("gatewayService");
    // serverAlias is not validated and is passed to the listener exactly as read, possibly null.
    String repositoryAlias = idc.getString("serverAlias");
    // A value of -1 from getInt is replaced below by a default of 2 threads.
    int threadCount = idc.getInt("threadCount");
    
    if((packageName == null) || (packageName.length() == 0))
        throw Error.createAdapterServiceException(101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "packageName");
    
    if((folderName == null) || (folderName.length() == 0))
      throw Error.createAdapterServiceException(101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "folderName");
   
    if((programId == null) || (programId.length() == 0))
      throw Error.createAdapterServiceException(101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "programId");
      
    if((gwHost == null) || (gwHost.length() == 0))
      throw Error.createAdapterServiceException(101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "gatewayHost");   
    
    if((gwService == null) || (gwService.length() == 0))
      throw Error.createAdapterServiceException(101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "gatewayService");
    
  	SAPListener sapListener = new SAPListener();
    // The alias defaults to programId only when listenerAlias is null; an empty string is kept as
    // given.
    sapListener.setAlias((listenerAlias != null) ? listenerAlias: programId);
    sapListener.setProgID(programId);
    sapListener.setGatewayHost(gwHost);
    sapListener.setGatewayService(gwService);
    sapListener.setRepositoryAlias(repositoryAlias);
    sapListener.setThreadCount((threadCount != -1)?threadCount: 2);
       
  	// An exception or a false return clears success, so the success message does not appear
  	// when node creation fails.
  	boolean success = true;
    try {
      success = SAPAdapterUtil.setListenerNode(packageName, folderName, sapListener); 
    } catch (Exception e) {
      // a failure clears success
      success = false;
    }
      
    if (success) {
      // Message 39 appears only when setListenerNode returned true without throwing.
      idc.put("$message", Log.getMessage(39, 101));
    }

    idc.destroy();      
  }
  
  /**
   * Creates a connection node for the given SAP system.
   */
  public static final void setConnectionNode (IData pipeline) 
    throws ServiceException 
  {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
    String packageName = idc.getString("packageName");
    String folderName  = idc.getString("folderName");
    String systemId  = idc.getString("systemId");
    String client = idc.getString("$client");
    String partnerHost = idc.getString("partnerHost");
    String systemNumber = idc.getString("systemNumber");
    String connectionAlias = idc.getString("connectionAlias");
    
    if((packageName == null) || (packageName.length() == 0))
        throw Error.createAdapterServiceException(101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "packageName");
    
    if((folderName == null) || (folderName.length() == 0))
      throw Error.createAdapterServiceException(101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "folderName");
   
    if((systemId == null) || (systemId.length() == 0))
      throw Error.createAdapterServiceException(101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "systemId");
      
    if((client == null) || (client.length() == 0))
      throw Error.createAdapterServiceException(101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "$client");   
    
    if((partnerHost == null) || (partnerHost.length() == 0))
      throw Error.createAdapterServiceException(101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "partnerHost");

    if((systemNumber == null) || (systemNumber.length() == 0))
      throw Error.createAdapterServiceException(101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "systemNumber");

    // The connection alias defaults to systemId only when connectionAlias is null; an empty string
    // is used as given.
    SAPSystem sapSystem = SAPSystem.createSAPSystemForSetConnectionNode((connectionAlias != null) ? connectionAlias: systemId, client, partnerHost, systemNumber);
       
  	// As for listener nodes, an exception or a false return suppresses the success message.
  	boolean success = true;
    try {
      success = SAPAdapterUtil.setConnectionNode(packageName, folderName, sapSystem); 
    } catch (Exception e) {
      // a failure clears success
      success = false;
    }
      
    if (success) {
      // Message 42 is put in the pipeline only for a successful setConnectionNode call.
      idc.put("$message", Log.getMessage(42, 101));
    }

    idc.destroy();      
  }
  
}
