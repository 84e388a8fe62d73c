package wm.sap;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.mapping.UserExitService;
import com.wm.adapter.sap.mapping.UserExitServiceManager;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

/**
 * Cbr manages the routing services registered per message type with the shared
 * UserExitServiceManager, separately for inbound and outbound.
 */
public final class Cbr implements Constants
{
  static final Cbr _instance = new Cbr();
  static Cbr _newInstance() { return new Cbr(); }
  static Cbr _cast(Object o) { return (Cbr)o; }

  private static UserExitServiceManager mgr =
    UserExitServiceManager.getInstance();

  public static final void getRoutingServices(IData pipeline)
    throws ServiceException
  {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

    // get return array of msgTypes
    String[] msgTypes = mgr.getMessageTypes();

    // create a none entry
    Values none = new Values();
    // One "$none" entry is shared by every message type and direction, always first in each list
    // and always marked inactive.
    none.put("serviceName", "$none");
    none.put("isActive", "false");

    // construct an array to hold all available routing services
    IData[] routingServices = new IData[msgTypes.length];

    // for each msgType, get available UserExitService implementations
    for(int i=0; i<msgTypes.length; i++)
    {
      Values routingService = new Values();
      routingService.put("msgType", msgTypes[i]);

      // first get inbound routings
      UserExitService[] routings = mgr.get(msgTypes[i], true);

      // create enough space to fit routings plus a $none entry
      IData[] services = new IData[routings.length+1];
      services[0] = none.getIData();

      // fill services array elements with available routings
      for (int j=0; j<routings.length; j++)
      {
        Values service = new Values();
        service.put("serviceName", routings[j].getService());
        service.put("isActive", routings[j].isActive()+"");
        services[j+1] = service.getIData();
      }
      routingService.put("infoInbound", services);

      // repeat process for outbound routings
      routings = mgr.get(msgTypes[i], false);
      services = new IData[routings.length+1];
      services[0] = none.getIData();

      for (int j=0; j<routings.length; j++)
      {
        Values service = new Values();
        service.put("serviceName", routings[j].getService());
        service.put("isActive", routings[j].isActive()+"");
        services[j+1] = service.getIData();
      }
      routingService.put("infoOutbound", services);
      routingServices[i] = routingService.getIData();
    }
    idc.put("services", routingServices);
    idc.destroy();
  }

  public static final void saveRoutingSettings(IData pipeline)
    throws ServiceException
  {
    // ignore input/output and force save
    mgr.save();
  }

  public static final void updateRoutingService(IData pipeline)
    throws ServiceException
  {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

    // get the required input request parameter
    String msgType = idc.getString("msgType");
    // Unlike register and unregister, these inputs are not trimmed, so a value of only spaces
    // passes the check.
    if (msgType == null || msgType.length() == 0)
      throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
        101,
        WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER,
        "msgType");
    String serviceName = idc.getString("serviceName");
    if (serviceName == null || serviceName.length() == 0)
      throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
        101,
        WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER,
        "serviceName");
    boolean isInbound = true;
    // "isInbound" defaults to true when it is absent; it is read only when the key is present.
    if (idc.first("isInbound"))
      isInbound = idc.getBoolean("isInbound");

    // The cursor is destroyed before the update, so an exception from update leaves no cursor
    // open.
    idc.destroy();

    // fire update
    mgr.update(msgType, serviceName, isInbound);
  }

  public static final void registerService(IData pipeline)
    throws ServiceException
  {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

    // get the required input request parameter
    String msgType = idc.getString("msgType");
    // Inputs are trimmed before the emptiness check, so a value of only spaces counts as missing.
    if (msgType != null)
      msgType = msgType.trim();
    if (msgType == null || msgType.length() == 0)
      throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
        101,
        WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER,
        "msgType");
    String serviceName = idc.getString("serviceName");
    if (serviceName != null)
      serviceName = serviceName.trim();
    if (serviceName == null || serviceName.length() == 0)
      throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
        101,
        WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER,
        "serviceName");

    // check if the service name is valid
    String msg = null;
    // The name is checked for valid syntax first, because NSName.create below needs a well-formed
    // name.
    if ((msg = NSName.validateName(serviceName)) != null)
      throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
        101,
        WmSAPExceptionBundle.ADMIN_ERROR,
        msg);

    // check if the service exists
    if (!Namespace.current().nodeExists(NSName.create(serviceName)))
      throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
        101,
        WmSAPExceptionBundle.ADMIN_NON_EXISTING_NODE,
        serviceName);

    // check if it's an inbound routing
    boolean isInbound = true;
    if (idc.first("isInbound"))
      isInbound = idc.getBoolean("isInbound");

    // add to UserExitServiceManager
    boolean activated = mgr.add(msgType, serviceName, isInbound);

    // set activated attribute in idata
    idc.last();
    idc.insertAfter("activated", "" + activated);

    // if not activated, set activeService attribute for user feedback
    if (!activated)
    {
      String activeService = mgr.getActive(msgType, isInbound);
      // "$none" is reported when no service is active for the message type and direction.
      if (activeService == null)
        activeService = "$none";
      idc.insertAfter("activeService", activeService);
    }
    idc.destroy();

    // save the settings
    mgr.save();
  }

  public static final void unregisterService(IData pipeline)
    throws ServiceException
  {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

    // get the required input request parameter
    String msgType = idc.getString("msgType");
    if (msgType != null)
      msgType = msgType.trim();
    if (msgType == null || msgType.length() == 0)
      throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
        101,
        WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER,
        "msgType");
    String serviceName = idc.getString("serviceName");
    if (serviceName != null)
      serviceName = serviceName.trim();
    if (serviceName == null || serviceName.length() == 0)
      throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
        101,
        WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER,
        "serviceName");

    // check if the service name is valid
    String msg = null;
    // The service must still exist in the namespace to be unregistered, so a routing that names a
    // deleted service fails this check.
    if ((msg = NSName.validateName(serviceName)) != null)
      throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
        101,
        WmSAPExceptionBundle.ADMIN_ERROR,
        msg);

    // check if the service exists
    if (!Namespace.current().nodeExists(NSName.create(serviceName)))
      throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
        101,
        WmSAPExceptionBundle.ADMIN_NON_EXISTING_NODE,
        serviceName);

    // check if it's an inbound routing
    boolean isInbound = true;
    if (idc.first("isInbound"))
      isInbound = idc.getBoolean("isInbound");

    // remove from UserExitServiceManager
    boolean wasActive = mgr.remove(msgType, serviceName, isInbound);

    // set wasActive attribute in idata
    idc.last();
    idc.insertAfter("wasActive", "" + wasActive);

    // save the settings
    mgr.save();

    idc.destroy();
  }
}
