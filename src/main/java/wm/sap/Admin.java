/*
 * Connects the SAP adapter to the server through a set of static services: startup hooks, a
 * shutdown hook and the services behind the admin pages. At startup, registerAdapter checks the
 * server build and the JCo and IDoc library versions, stores the adapter manager in the shared
 * _mgr field, creates the default SAPUser and SAPUsers principals and ACLs, and registers the
 * adapter. Its finally block always adds the admin menu and schedules waitForServerStartup, which
 * starts the cluster manager, the user store and the transaction store once the server is up. The
 * other register* hooks each start one subsystem; on failure they catch the error and record it as
 * a load error on their own service node. getProperties and setProperties read and write settings
 * through _mgr, so they depend on registerAdapter having reached the manager lookup, while the
 * list and create services delegate to generic adapter admin services and then adjust the pipeline
 * those services return.
 */
package wm.sap;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.SAPAdapterManager;
import com.wm.adapter.sap.listener.RoutingListener;
import com.wm.adapter.sap.mapping.UserExitServiceManager;
import com.wm.adapter.sap.metadata.MetadataConstants;
import com.wm.adapter.sap.mime.HandlerFactory_BAPI;
import com.wm.adapter.sap.mime.HandlerFactory_IDOC;
import com.wm.adapter.sap.mime.HandlerFactory_RFC;
import com.wm.adapter.sap.monitor.MonitorConfig;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.rfc.RFCCoder;
import com.wm.adapter.sap.sld.SLDManager;
import com.wm.adapter.sap.spi.EmptyConnectionFactory;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.LogMsg;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adapter.sap.util.SAPConfig;
import com.wm.adapter.sap.util.SAPUserStore;
import com.wm.adapter.sap.xtn.ClusterManager;
import com.wm.adapter.sap.xtn.SAPTransactionManager;
import com.wm.adk.admin.AdapterAdmin;
import com.wm.app.b2b.server.ACLManager;
import com.wm.app.b2b.server.Build;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.b2b.server.ServerStartupNotifier;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.UserManager;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.util.Config;
import com.wm.util.Values;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class Admin implements Constants, LogMsg, MetadataConstants
{

  static final Admin _instance = new Admin();

  static Admin _newInstance() { return new Admin(); }

  static Admin _cast(Object o) { return (Admin)o; }

  /**
   * Each ACL kind has its own bit, so the values setACL returns can be combined and tested against
   * zero.
   */
  private static final byte _FLAG_ACL_WRITE = 1;
  private static final byte _FLAG_ACL_READ  = 2;
  private static final byte _FLAG_ACL_BROWSE= 4;
  private static final byte _FLAG_ACL_EXECUTE=8;

  /**
   * Assigned once in registerAdapter and then read by getProperties and setProperties; it stays
   * null if registerAdapter fails before that assignment.
   */
  private static SAPAdapterManager _mgr = null;

  /**
   * Moves three settings from the server configuration into the adapter configuration under new
   * names and clears the old keys, so each legacy value is carried over at most once; save runs
   * even when nothing was moved.
   */
  private static void remapConfigSwitches(){
    String prop, optProp = "watt.PartnerMgr.xtn.store.fastAsyncMode";
    if( (prop = Config.getProperty(optProp))!=null ){
      Config.setProperty(optProp,null);
      SAPConfig.setProperty("watt.sap.xtn.fastAsyncMode",prop);
    }
    optProp = "watt.PartnerMgr.xtn.store.timeToLive";
    if( (prop = Config.getProperty(optProp))!=null ){
      Config.setProperty(optProp,null);
      SAPConfig.setProperty("watt.sap.xtn.cacheTimeToLive",prop);
    }
    optProp = "watt.PartnerMgr.xtn.store.flushPeriod";
    if( (prop = Config.getProperty(optProp))!=null ){
      Config.setProperty(optProp,null);
      SAPConfig.setProperty("watt.sap.xtn.cacheFlushPeriod",prop);
    }
    SAPConfig.save();
  }

  /**
   * Each aclMap row is a {namespace, group} pair. A row is applied only when the namespace has no
   * ACL of this kind or has a different group, so a repeat call with the same map changes nothing
   * and returns 0. The matching conf file is saved only if some row changed, and the method
   * returns the kind's flag in that case. An aclType outside the four flags leaves set at 0 and
   * saves nothing.
   */
  private static byte setACL(int aclType, String[][] aclMap)
    throws IOException {
      byte set = 0;
      File aclMapFile = null;
      switch(aclType){
        case _FLAG_ACL_WRITE:
          for(int i=0; i<aclMap.length; i++){
            String oldAcl = ACLManager.getWriteAclGroup(aclMap[i][0]);
            if( oldAcl==null || !oldAcl.equals(aclMap[i][1]) ){
              ACLManager.setWriteAclGroup(aclMap[i][0], aclMap[i][1] );
              set |= _FLAG_ACL_WRITE;
            }
          }
          aclMapFile = new File(Server.getConfDir(), "aclwrite.cnf");
          break;
        case _FLAG_ACL_READ:
          for(int i=0; i<aclMap.length; i++){
            String oldAcl = ACLManager.getReadAclGroup(aclMap[i][0]);
            if( oldAcl==null || !oldAcl.equals(aclMap[i][1]) ){
              ACLManager.setReadAclGroup(aclMap[i][0], aclMap[i][1]);
              set |= _FLAG_ACL_READ;
            }
          }
          aclMapFile = new File(Server.getConfDir(), "aclread.cnf");
          break;
        case _FLAG_ACL_BROWSE:
          for(int i=0; i<aclMap.length; i++){
            String oldAcl = ACLManager.getBrowseAclGroup(aclMap[i][0]);
            if( oldAcl==null || !oldAcl.equals(aclMap[i][1]) ){
              ACLManager.setBrowseAclGroup(aclMap[i][0], aclMap[i][1] );
              set |= _FLAG_ACL_BROWSE;
            }
          }
          aclMapFile = new File(Server.getConfDir(), "acllist.cnf");
          break;
        case _FLAG_ACL_EXECUTE:
          for(int i=0; i<aclMap.length; i++){
            String oldAcl = ACLManager.getAclGroup(aclMap[i][0]);
            if( oldAcl==null || !oldAcl.equals(aclMap[i][1]) ){
              ACLManager.setAclGroup(aclMap[i][0], aclMap[i][1]);
              set |= _FLAG_ACL_EXECUTE;
            }
          }
          aclMapFile = new File(Server.getConfDir(), "aclmap_sm.cnf");
          break;
      }
      if( set != 0 ){
        ACLManager.saveAclMap(aclMapFile);
      }
      return set;
    }

  /**
   * Both log wrappers swallow any failure of the logger itself, so logging inside a catch block
   * cannot replace the startup error being reported.
   */
  private static void log(int minor,int major,Throwable t){
    try {
      Log.log(minor,major,t);
    } catch(Throwable e){}
  }

  private static void log(int minor,int major){
    try {
      Log.log(minor,major);
    } catch(Throwable e){}
  }

  /**
   * Logs the throwable on the server, then marks the given service node as not loaded in the WmSAP
   * package and sets its load error, so the failure shows against that service. When the throwable
   * has no message, its toString is used instead; for a bare NullPointerException that gives
   * "java.lang.NullPointerException".
   */
  private static void logStartupError(NSName nsName,Throwable t)
  throws ServiceException {
    Server.logError(t);
    com.wm.app.b2b.server.Package pkg = (com.wm.app.b2b.server.Package)Namespace.current().getPackage("WmSAP");
    String msg = t.getLocalizedMessage();
    if( msg==null || msg.length()==0 ){
      msg = t.toString();
    }
    if( pkg!=null ){
      pkg.getState().setNotLoaded(nsName,msg);
    }
    Namespace.getService(nsName).setLoadErr(msg);
  }

  /**
   * Accepts only strings shaped like "3.<major>.<minor> <rest>". For example, "3.0.20 (build
   * info)" is cut at the first space to "3.0.20", loses "3." to become "0.20", and splits into
   * major 0 and minor 20; that passes a required 0.18. A string with no space, a leading space
   * after trimming, a prefix other than "3.", or a non-numeric part all raise the prepared
   * exception.
   */
  private static void verifyRequiredLibVersion(String libVersion, int major, int minor, int msgKey) throws Exception {
    Exception e = new Exception(SAPAdapter.getMessage(msgKey,major+"",minor+"",(minor-1)+""));
    if( libVersion==null ) throw e;
    String version = libVersion.trim();
    //only the part before the first space is the version
    int spaceIdx = version.indexOf(' ');
    if (spaceIdx <= 0) throw e;
    version = version.substring(0, spaceIdx);
    //strip "3."
    if (!version.startsWith("3.")) throw e;
    version = version.substring(2);
    //extract minor and major numbers
    int dotIdx = version.indexOf('.');
    // Because the minor is taken as everything after the first dot, a fourth component such as
    // "0.20.1" fails to parse and is rejected through the NumberFormatException branch.
    if (dotIdx <= 0) throw e;
    try {
      int _major = Integer.parseInt(version.substring(0, dotIdx));
      // The minor is compared only when the major equals the required one: with a required 0.18,
      // "3.1.4" is accepted because 1 > 0.
      if (_major < major) {
        throw e;
      }
      int _minor = Integer.parseInt(version.substring(dotIdx+1));
      if (_major == major && _minor < minor) {
        throw e;
      }
    } catch (NumberFormatException nfe) {
      //version format not understood
      throw e;
    }
  }

  /**
   * Any failure in the try block is caught and reported rather than thrown. The finally block runs
   * whether or not registration succeeded: it clears connExceptionSet, adds the admin menu, and
   * schedules waitForServerStartup.
   */
  public static final void registerAdapter(IData pipeline)
  throws ServiceException {
    try {
      log(14,101);
      
      //check internal build version
      if( Build.getInternalVersion() < 24 ){
        // The build check comes first, so on a server that is too old nothing else is touched.
        Exception e = new Exception(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_IS_REQUIRED_VERSION,"10","1"));
        throw e;
      }

      log(25,101);
      //checkJAR: try to invoke some API to quickly check: have we jcomw Jar?
      String jcoVersion = "";
      // The JCo calls sit in their own try block so their errors can be translated.
      // NoClassDefFoundError means incomplete jars, UnsatisfiedLinkError means the native layer
      // could not be linked, and any other throwable is rethrown unchanged to the outer catch.
      String jcoMWName = "";
      String jcoMWVersion = "";
      String jcoNativeLayerVers = "";
      String jcoIDocVersion = "";
      try {
        jcoVersion = com.sap.conn.jco.JCo.getVersion();
        jcoMWName = com.sap.conn.jco.JCo.getMiddlewareProperty("jco.middleware.name");
        jcoMWVersion = com.sap.conn.jco.JCo.getMiddlewareProperty("jco.middleware.version");
        jcoNativeLayerVers = com.sap.conn.jco.JCo.getMiddlewareProperty("jco.middleware.native_layer_version");
      } catch (Throwable t) {
        if ( t instanceof java.lang.NoClassDefFoundError ) {
          throw new Exception(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_JCO_INCOMPLETE));
        } else if ( t instanceof java.lang.UnsatisfiedLinkError ) {
          throw new Exception(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_JCO_MISSING_PATCHES));
        }
        throw t;
      }
      Log.log(26, 101, jcoVersion+" "+jcoMWName, jcoMWVersion);
      if( jcoNativeLayerVers != null)
        Log.log(27, 101, jcoNativeLayerVers);

      //checkIDOCJAR
      try {
        // The IDoc library is probed separately, so a missing IDoc jar gets its own message even
        // when JCo itself loaded.
        jcoIDocVersion = com.sap.conn.idoc.jco.JCoIDoc.getVersion();
      } catch (Throwable t) {
        if ( t instanceof java.lang.NoClassDefFoundError ) {
          throw new Exception(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_JCO_IDOC_MISSING));
        }
        throw t;
      }
      Log.log(44, 101, jcoIDocVersion);

      //check versions
      //The required major and minor version of the 3.x library are passed as the
      // second and third arguments; they are also put into the message, followed by
      // (minor-1) as the highest version that can not be used.
      verifyRequiredLibVersion(jcoVersion, 0, 18, WmSAPResourceBundle.WMSAP_JCO_REQUIRED_VERSION);
      // Both checks throw into the outer catch, so a version that is too old stops registration
      // before the manager, users or ACLs are created.
      verifyRequiredLibVersion(jcoIDocVersion, 0, 12, WmSAPResourceBundle.WMSAP_IDOCLIB_REQUIRED_VERSION);

      // getLocalSystem is called only for its side effect; the result is discarded.
      _mgr = SAPAdapterManager.getInstance();
      _mgr.getLocalSystem();
      remapConfigSwitches();

      //create default user and group if they do not exist
      com.wm.app.b2b.server.Group sapGroup = com.wm.app.b2b.server.UserManager.getGroup("SAPUsers");
      // The user is created only if it does not exist, with a random password: a 130-bit
      // SecureRandom number written in base 32. An existing user keeps its password.
      com.wm.app.b2b.server.User sapUser = com.wm.app.b2b.server.UserManager.getUser("SAPUser");
      if( sapUser==null ){
        sapUser = com.wm.app.b2b.server.UserManager.addUser("SAPUser");
        sapUser.setPassword(new java.math.BigInteger(130, new java.security.SecureRandom()).toString(32));
        com.wm.app.b2b.server.UserManager.save();
      }
      // The user is added to the group only when the group is created here, so an existing
      // SAPUsers group is never changed.
      if( sapGroup==null ){
        sapGroup = com.wm.app.b2b.server.UserManager.addGroup("SAPUsers");
        if( sapGroup!=null && sapUser!=null ){
          sapGroup.add(sapUser);
        }
        com.wm.app.b2b.server.UserManager.save();
      }
      // The ACL named SAPUsers admits the Administrators, Developers and SAPUsers groups and is
      // created only once.
      if( ACLManager.getGroup("SAPUsers") == null ){
        com.wm.app.b2b.server.Group[] sapUsers_allow = {
          UserManager.getGroup("Administrators"),
          UserManager.getGroup("Developers"),
          UserManager.getGroup("SAPUsers")
        };
        ACLManager.addGroup("SAPUsers", sapUsers_allow, null );
        ACLManager.save();
      }

      //set access to wM and sap namespaces
      String aclProp = SAPConfig.getProperty("","watt.sap.aclset");
      // The namespace ACLs are applied only while watt.sap.aclset is not "true". The flag is set
      // only when at least one ACL actually changed. If every ACL already matched, the flag stays
      // unset and the same comparison runs again on the next start.
      if( aclProp==null || !aclProp.equals("true") ){
        String[][] wAclMap = {
          {"wm.sap"    ,"WmPrivate"},
          {"pub.sap"   ,"WmPrivate"}
        };
        String[][] rAclMap = {
          {"wm.sap"    ,"WmPrivate"},
          {"pub.sap"   ,"WmPrivate"}
        };
        String[][] bAclMap = {
          {"wm.sap"    ,"WmPrivate"}
        };
        String[][] eAclMap = {
          {"wm.sap"    ,"Administrators"},
          {"wm.sap.Dev","Developers"},
          {"wm.sap.internal","Internal"},
          {"sample.sap.idoc.Mappings","SAPUsers"},
          {"pub.sap.monitor.idoc:trace","SAPUsers"},
          {"pub.sap.transport.ALE:InboundProcess","SAPUsers"},
          {"pub.sap.transport.BAPI:InboundProcess","SAPUsers"},
          {"pub.sap.transport.RFC:InboundProcess","SAPUsers"},
          {"pub.sap.transport.XML:InboundProcess","SAPUsers"},
          {"pub.sap.transport.ALE:OutboundProcess","SAPUsers"},
          {"pub.sap.transport.BAPI:OutboundProcess","SAPUsers"},
          {"pub.sap.transport.RFC:OutboundProcess","SAPUsers"},
          {"pub.sap.transport.XML:OutboundProcess","SAPUsers"}
        };
        // The flags are distinct bits and each setACL call returns either 0 or its own bit, so
        // adding them gives the same result as OR-ing them.
        byte set = 0;
        set += setACL(_FLAG_ACL_WRITE,wAclMap);
        set += setACL(_FLAG_ACL_READ ,rAclMap);
        set += setACL(_FLAG_ACL_BROWSE ,bAclMap);
        set += setACL(_FLAG_ACL_EXECUTE,eAclMap);
        if( set!=0 ){
          SAPConfig.setProperty("watt.sap.aclset","true");
          SAPConfig.save();
        }
      }

      //Init connection exception set if first adapter calls
      SAPAdapter.connExceptionSet = new HashMap(13);
      // connExceptionSet is created empty just before registration so that the catch block can
      // tell a general failure from failures tied to particular connections.
      AdapterAdmin.registerAdapter(SAPAdapter.getInstance());
    } catch (Throwable t) {
      // An empty or null set means the failure was not tied to a connection, so it is recorded as
      // a startup error on registerAdapter. Otherwise only the connection aliases are logged.
      if (SAPAdapter.connExceptionSet == null || SAPAdapter.connExceptionSet.isEmpty()) {
        //something wrong has happened
        logStartupError(NSName.create("wm.sap.Admin","registerAdapter"),t);
        log(7, 101,t);
      } else {
        //have invalid connection node(s)
        Iterator it = SAPAdapter.connExceptionSet.keySet().iterator();
        // Builds a comma-separated list of quoted keys; for the keys A and B the message is "A",
        // "B".
        String key, alias, msg = null;
        while (it.hasNext()) {
          key = (String)it.next();
          alias = "\""+key+"\"";
          msg = (msg==null ? alias : msg+", "+alias);
        }
        if (msg != null)
          Log.log(20, 103, msg);
      }
    } finally {
      // Cleared in every case, so later code never sees a set left over from startup.
      SAPAdapter.connExceptionSet = null;
      try {
        Object[][] o =
            { { "name", "WmSAP" }, { "service",
                "wm.sap.Admin:getMenu" } };
        IData data = IDataFactory.create(o);
        Service.doInvoke(NSName.create("wm.server.ui:addMenu"), data);
      } catch (Throwable t) {
        logStartupError(NSName.create("wm.sap.Admin", "registerAdapter"), t);
        log(8, 101, t);
      }
      //run the remaining startup once the server is up
      ServerStartupNotifier startupNotifier = new ServerStartupNotifier();
      // Deferred to server startup, so the cluster and transaction store are started only after
      // the rest of the server is running, even when registration above failed.
      startupNotifier.registerForStartup("wm.sap.Admin:waitForServerStartup", null);
    }
  }

  public static final void registerRoutingListener(IData pipeline)
  throws ServiceException {
    try {
      //Launch interface ensuring listening for routing requests from SAP R3.
      RoutingListener.getInstance();
    } catch (Throwable t) {
      logStartupError(NSName.create("wm.sap.Admin","registerRoutingListener"),t);
      log(10,101,t);
    }
  }

  public static final void registerLocalConnection(IData pipeline)
  throws ServiceException {
    try {
      //Create node for empty connection instance.
      EmptyConnectionFactory.createConnectionNode();
    } catch (Throwable t) {
      logStartupError(NSName.create("wm.sap.Admin","registerLocalConnection"),t);
      log(9,101,t);
    }
  }

  public static final void registerExitManager(IData pipeline)
  throws ServiceException {
    try {
      UserExitServiceManager.getInstance().load();
    } catch (Throwable t) {
      logStartupError(NSName.create("wm.sap.Admin","registerExitManager"),t);
      log(11,101,t);
    }
  }

  public static final void registerContentHandlers(IData pipeline) throws ServiceException {
    try {
      ServerAPI.registerContentHandler("application/x-sap.rfc",new  HandlerFactory_RFC());
      ServerAPI.registerContentHandler("application/x-sap.idoc",new HandlerFactory_IDOC());
      ServerAPI.registerContentHandler("application/x-sap.busdoc",new HandlerFactory_BAPI());
    } catch (Throwable t) {
      logStartupError(NSName.create("wm.sap.Admin","registerContentHandlers"),t);
      log(12,101,t);
    }
  }

  public static final void waitForServerStartup(IData input)
  throws ServiceException {
    try {
      //Start ClusterManager
      ClusterManager.startup();
      // The order is cluster manager, then user store, then transaction store. Any failure is
      // recorded against the registerTransactionStore node.
      SAPUserStore.init();
      //start transaction store
      SAPTransactionManager.startup();
    } catch (Throwable t) {
      logStartupError(NSName.create("wm.sap.Admin","registerTransactionStore"),t);
      Log.log(13,101,t);
    }
  }

  public static final void registerTransactionStore(IData pipeline)
  throws ServiceException {
    try {
      // The transaction directory is created if it is missing. The return value of mkdirs is not
      // checked, so a failure here shows up only later.
      File xtnDir = new File(WMSAP_DIR_XTN);
      if( !xtnDir.exists() ){
        xtnDir.mkdirs();
      }
      //Call one more time, in case it was not invoked before
      ClusterManager.startup();
      // The transaction store is started only when the cluster manager reports itself initialized;
      // otherwise a message is logged and the store stays down, while the completion message below
      // is still logged.
      if (!ClusterManager.initialized()) {
        log(8, 118);
      } else {
        SAPTransactionManager.startup();
      }
      log(15,101);
    } catch (Throwable t) {
      logStartupError(NSName.create("wm.sap.Admin","registerTransactionStore"),t);
      log(13,101,t);
    }
  }

  public static final void unregisterAdapter(IData pipeline)
  throws ServiceException {
    try {
      // The shutdown order is the reverse of startup: the adapter is unregistered first, then the
      // cluster manager, the transaction store and the manager are shut down.
      AdapterAdmin.unregisterAdapter(SAPAdapter.getInstance());
      ClusterManager.shutdown();
      SAPTransactionManager.shutdown();
      SAPAdapterManager.shutdown();
    } catch (Throwable t) {
      throw com.wm.adapter.sap.util.Error.convertToServiceException(t);
    }
  }

  public static final void migrateSLDData(IData pipeline) throws ServiceException {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
    try {
      // getInstance is called only for its side effect; the returned instance is discarded before
      // the static setSAPNodes call.
      SLDManager.getInstance();
      SLDManager.setSAPNodes(idc);
    } catch(Throwable t) {
      throw com.wm.adapter.sap.util.Error.convertToServiceException(t);
    } finally {
      idc.destroy();
    }
  }

  public static final void readSLDData(IData pipeline) throws ServiceException {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
    try{
      // Reads fileName from the pipeline and puts the file content back under bytes.
      idc.put("bytes",SLDManager.read(idc.getString("fileName")));
    }catch(Throwable t){
      throw com.wm.adapter.sap.util.Error.convertToServiceException(t);
    }finally{
      idc.destroy();
    }
  }

  public static final void saveSLDData(IData pipeline) throws ServiceException {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
    // The cursor is destroyed before save, so the pipeline is no longer touched while the bytes
    // are written.
    byte[] bytes = (byte[])idc.get("bytes");
    idc.destroy();
    SLDManager.save(bytes);
  }

  public static final void about(IData pipeline) throws ServiceException {
    IDataCursor idc = pipeline.getCursor();
    // Moving to the last position makes insertAfter add systemAttributes at the end of the
    // pipeline.
    idc.last();
    Object[][] o = {
      {"jcoVersion",com.sap.conn.jco.JCo.getVersion()},
      {"jcoMiddleware",com.sap.conn.jco.JCo.getMiddlewareProperty("jco.middleware.name")},
      {"jcoMiddlewareVersion",com.sap.conn.jco.JCo.getMiddlewareProperty("jco.middleware.version")},
      {"jcoNativeLayerVersion",com.sap.conn.jco.JCo.getMiddlewareProperty("jco.middleware.native_layer_version")},
      {"jcoNativeLayerPath",com.sap.conn.jco.JCo.getMiddlewareProperty("jco.middleware.native_layer_path")},
      {"idocVersion",com.sap.conn.idoc.jco.JCoIDoc.getVersion()},
      {"osVersion",System.getProperty("os.version")},
      {"currentUser",System.getProperty("user.name")},
      {"workingDirectory",System.getProperty("user.dir")}
    };
    idc.insertAfter("systemAttributes",new Values(o).getIData());
    idc.destroy();
  }

  //input:    empty
  //output:   sldAliases,sldAlias,timeout,timeoutCheckPeriod,poolSize,waitForPool,
  //          checkTime,responseTime,sncLibPath,xrfcVersion,throughput,
  //          monitor,SLD settings,clusterState (and cluster details)
  public static final void getProperties(IData pipeline) throws ServiceException {

    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

    try {
      // serverList writes a servers entry into the same pipeline; it is read and removed below, so
      // callers see only the derived sldAliases.
      Service.doInvoke("wm.server.remote","serverList",pipeline);
    } catch(Throwable t) {
      throw com.wm.adapter.sap.util.Error.convertToServiceException(t);
    }

    String[] sldAliases = ((Values)idc.get("servers")).getValueKeys();
    idc.remove("servers");

    // "(local)" always comes first, followed by the configured server aliases; for the servers A
    // and B the array is ["(local)", "A", "B"].
    ArrayList<String> list = new ArrayList<>(sldAliases.length+1);
    list.add("(local)");
    for(int i=0; i<sldAliases.length; i++){
      list.add(sldAliases[i]);
    }
    idc.put("sldAliases",list.toArray());

    // These reads go through _mgr, so this service depends on registerAdapter having set it.
    idc.put("sldAlias",_mgr.getSLDALias());
    idc.put("timeout",_mgr.getIdleTimeout());
    idc.put("timeoutCheckPeriod",_mgr.getCheckPeriodTime());
    idc.put("poolSize",_mgr.getMaxPooledConnections());
    idc.put("waitForPool",_mgr.getMaxWaitForPool());
    idc.put("checkTime",SAPAdapterManager.getListenerCheckTime());
    idc.put("responseTime",SAPAdapterManager.getListenerResponseTime());
    idc.put("sncLibPath",_mgr.getSNCLibPath());
    idc.put("xrfcVersion",RFCCoder.getDefaultVersion());
    idc.put("throughput",SAPConfig.printPerformance);
    idc.put("monitor",MonitorConfig.monitorEnabled());

    SLD.getSettings(idc);

    // There are three outcomes. With no shared store, clusterState is false. With a shared store
    // and an initialized cluster, clusterState is true and the store, access and member details
    // are added. With a shared store but an uninitialized cluster, clusterState is false and a
    // $fault message is added and logged.
    if(ClusterManager.adapterSharesStore()){
      if(ClusterManager.initialized()){
        idc.put("clusterState",true);
        idc.put("clusterStore",ClusterManager.getStoreName());
        idc.put("clusterAccess",ClusterManager.getClusterAccess());
        idc.put("clusterList",ClusterManager.listClusterAdapters());
      }else{
        idc.put("clusterState",false);
        idc.put("$fault",Log.getMessage(43,101));
        Log.log(43,101);
      }
    }else{
      idc.put("clusterState",false);
    }

    idc.destroy();

  }

  //input: sldAlias,timeout,timeoutCheckPeriod,poolSize,waitForPool,
  //          checkTime,responseTime,sncLibPath,xrfcVersion,throughput,
  //          monitor,SLD settings
  public static final void setProperties(IData pipeline) throws ServiceException {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
    // Every value is applied to the running components before anything is persisted. A missing or
    // malformed entry fails partway through, leaving earlier settings applied but not saved.
    _mgr.setSLDAlias(idc.getString("sldAlias"));
    _mgr.setIdleTimeout(idc.getInt("timeout"));
    _mgr.setCheckPeriodTime(idc.getInt("timeoutCheckPeriod"));
    _mgr.setPoolSize(idc.getInt("poolSize"));
    _mgr.setWaitForPool(idc.getInt("waitForPool"));
    SAPAdapterManager.setListenerCheckTime(idc.getInt("checkTime"));
    SAPAdapterManager.setListenerResponseTime(idc.getInt("responseTime"));
    _mgr.setSNCLibPath(idc.getString("sncLibPath"));
    RFCCoder.setDefaultVersion(idc.getString("xrfcVersion"));
    SAPConfig.setThroughput(idc.getBoolean("throughput"));
    SAPConfig.enableMonitoring(idc.getBoolean("monitor"));

    SLD.setSettings(idc);

    idc.destroy();
    // Saved after the cursor is destroyed and after every setter has run, so only a complete set
    // of changes is written.
    SAPConfig.save();
  }

  public static final void getMenu(IData pipeline) throws ServiceException {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
    try{//We call getMenu from wm.art.adapter.deployment pkg and point the urls to WmSAP.
      // Reuses the generic adapter menu and changes only the first "WmART/" in each URL to
      // "WmSAP/": the main url, the first three tabs, and the last tab.
      Service.doInvoke(NSName.create("wm.art.adapter.deployment:getMenu"),pipeline);
      String url = idc.getString("url");
      url = url.replaceFirst("WmART/","WmSAP/");
      idc.put("url",url);
      // The loop expects at least three tabs; the last tab is handled separately after it.
      int lim = 3;
      Values[] tabs = idc.getValuesArray("tabs");
      for(int i=0; i<lim; i++){
        String tab = (String)tabs[i].get("url");
        tab = tab.replaceFirst("WmART/","WmSAP/");
        tabs[i].setValue("url",tab);
      }
      Values aboutTab = tabs[tabs.length-1];
      aboutTab.setValue("url",((String)aboutTab.get("url")).replaceFirst("WmART/","WmSAP/"));
    }catch(Throwable t){
      throw com.wm.adapter.sap.util.Error.convertToServiceException(t);
    }finally{
      idc.destroy();
    }
  }

  public static final void listConnections(IData pipeline)
  throws ServiceException {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
    try{
      // Limits the listing to SAP connection resources before the generic listResources service
      // runs on the same pipeline.
      idc.put("connectionTypes",new String[]{com.wm.adapter.sap.spi.SAPConnectionFactory.class.getName()});
      com.wm.app.b2b.server.Service.doInvoke("wm.art.admin.connection",
                                             "listResources",
                                             pipeline);
    }catch( Throwable t ){
      throw com.wm.adapter.sap.util.Error.convertToServiceException(t);
    }
    // Each returned connection node gets an alias property, or "" when none is set. The internal
    // empty-connection node is skipped and gets no alias entry.
    IData[] connData = idc.getIDataArray("connDataNode");
    if( connData!=null ){
      for(int i=0; i<connData.length; i++){
        IDataPipelineCursor dc = new IDataPipelineCursor(connData[i].getCursor());
        String connNodeName = dc.getString("connectionAlias");
        if( connNodeName!=null &&
            !connNodeName.equalsIgnoreCase("wm.sap.internal.cs:emptyConnection") ){
          String connAlias = SAPAdapterUtil.getConnectionProperty(connNodeName,"alias");
          if( connAlias==null ) connAlias = "";
          dc.put("alias",connAlias);
        }
        dc.destroy();
      }
    }
    idc.destroy();
  }

  public static final void listListeners(IData pipeline)
  throws ServiceException {
    try{
      com.wm.app.b2b.server.Service.doInvoke("wm.art.admin",
                                             "retrieveListeners",
                                             pipeline);
    }catch (Throwable t){
      throw com.wm.adapter.sap.util.Error.convertToServiceException(t);
    }
  }

  public static final void listNotifications(IData pipeline)
  throws ServiceException {
    try {
      com.wm.app.b2b.server.Service.doInvoke("wm.art.admin",
                                             "retrieveListenerNotifications",
                                             pipeline);
    } catch (Throwable t) {
      throw com.wm.adapter.sap.util.Error.convertToServiceException(t);
    }
  }

  /**
   * Creates a connection resource. If a folder name is given, a unique
   * resource name is generated from the connection alias:
   *  connNode_<alias> followed by a 4-digit counter if the name is taken.
   * @param pipeline
   * @throws ServiceException
   */
  public static final void createConnectionNode(IData pipeline)
  throws ServiceException {
    
    // If the pipeline carries no resource folder, the requested resourceName is passed to
    // createResource unchanged.
    IDataPipelineCursor idc =  new IDataPipelineCursor(pipeline.getCursor());
    String folderName = idc.getString("resourceFolderName");
    Namespace ns = Namespace.current();

    if (folderName!=null && folderName.length() > 0) {
      int i = 0, len = 4;
      try {
        String alias = idc.getString(".CPROP.alias");
        String ext = "";
        // A null alias gives the base name "connNode_". Surrounding whitespace in the alias is
        // trimmed.
        String nodeName = "connNode_" + (alias==null ? "" : alias.trim());
        String fullNodeName;
        // The bare name is tried first; each name that is already taken moves to the next
        // zero-padded suffix. For the alias PRD in folder f, this tries f:connNode_PRD, then
        // f:connNode_PRD0001, then f:connNode_PRD0002, and so on. An invalid candidate name stops
        // the loop with a ServiceException.
        for (i=1; i<9999; i++){
          fullNodeName = folderName + ":" + nodeName + ext;
          String err = NSName.validateName(fullNodeName);
          if( err!=null ) throw new ServiceException(err);
          NSName nodeNSName = NSName.create(fullNodeName);
          if (!ns.nodeExists(nodeNSName)) break;
          ext = Integer.toString(i);
          while (ext.length() < len) ext = "0" + ext;
        }
        // Only the name without the folder is stored, since the folder is already in
        // resourceFolderName.
        idc.put("resourceName", nodeName + ext);
      } catch(Throwable t) {
         throw com.wm.adapter.sap.util.Error.convertToServiceException(t);
      } finally{
        idc.destroy();
      }
    }

    // Creation is delegated to the generic service, which reads the updated pipeline, including
    // any generated resourceName.
    try {
      com.wm.app.b2b.server.Service.doInvoke("wm.art.admin.connection",
                                             "createResource",
                                             pipeline);
    } catch(Throwable t) {
      throw com.wm.adapter.sap.util.Error.convertToServiceException(t);
    } finally{
      idc.destroy();
    }
  }


}
