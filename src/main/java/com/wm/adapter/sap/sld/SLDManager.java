package com.wm.adapter.sap.sld;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.SAPAdapterManager;
import com.wm.adapter.sap.SAPListener;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.cci.SyncRFCInvoke;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.lino.SyncRFCHandler;
import com.wm.adapter.sap.lino.SyncRoutingHandler;
import com.wm.adapter.sap.listener.RFCListener;
import com.wm.adapter.sap.metadata.MetadataConstants;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.spi.SAPConnectionFactory;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.app.b2b.server.ACLManager;
import com.wm.app.b2b.server.FlowManager;
import com.wm.app.b2b.server.FlowSvcImpl;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceSetupException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.app.b2b.ws.codegen.FlowGenUtil;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowMapSet;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.WmPathInfo;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.ns.ConnectionDataNodeManager;
import com.wm.pkg.art.ns.ListenerManager;
import com.wm.pkg.art.ns.NotificationNode;
import com.wm.util.ByteOutputBuffer;
import com.wm.util.Values;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Keeps the SLD configuration in three static maps of pending entries: SAP systems, listeners and
 * routing notifications. setSAPNodes turns these entries into Integration Server nodes and removes
 * each entry whose nodes were written. An entry stays in its map until a later run succeeds for
 * it.
 */
public class SLDManager implements Constants, MetadataConstants {
    
    // configuration for RFC client (connection) 
    protected static String minimumPoolSize = "1";
    /**
     * Used as the pool bounds of every generated connection node, so each SLD connection pools
     * between 1 and 10 connections. These are strings because they go straight into the connection
     * manager settings.
     */
    protected static String maximumPoolSize = "10";

    // some HashMaps with SAP metadata
    private static HashMap _sapSystems                    = new HashMap();
    /**
     * Keyed by listener alias. pullSLDData(), putSAPListener and setSAPNodes all write to this
     * map, and each write holds this map's monitor.
     */
    private static HashMap _sapListeners                  = new HashMap();
    /**
     * Keyed by routing rule name, and each value is the rule's IData. Every access in setSAPNodes
     * holds this map's monitor.
     */
    private static HashMap _routingNotifications          = new HashMap();
    
    // cached package name detected for the generated nodes
    private static String _packageName                    = null;
    
    // SLD singleton
    private static SLDManager _singleton           = null;
    
    // prevent direct instantiation
    private SLDManager() { }
    
    // get the singleton instance
    public static final synchronized SLDManager getInstance() {
        // After the first successful call the same instance is returned, and the SLD data is not
        // read again.
        if (_singleton != null) return _singleton;
        
        // synchronizeSAPSystems runs only when the singleton is first created. Any failure there
        // is rethrown as an ExceptionInInitializerError carrying error 100.
        try {
            // _singleton is assigned before synchronizeSAPSystems runs. If that call fails, it is
            // reset, so the next call creates the instance and reads the SLD data again.
            _singleton = new SLDManager();
            synchronizeSAPSystems();
        } catch (Exception e) {
            _singleton = null;
            // Builds the localised message for error 100 from the bundle key and the cause.
            String message = com.wm.adapter.sap.util.Error.getErrorMessage
                                   (100, WmSAPExceptionBundle.BASIC_OBJ_CREATION_ERROR, e);
            throw new ExceptionInInitializerError(message);
        }
        
        return _singleton;
    }

    /** Irrecoverably clear all data. */
    public static final void clear() {
        // Clears only the systems and listeners. Routing notifications stay, and so does the
        // cached package name, so a later synchronizeSAPSystems can still find
        // _routingNotifications non-empty.
        _sapSystems.clear();
        _sapListeners.clear();
    }

    /** 
     * Pull the SLD data from the configuration source, if no data is available. Then push the 
     * data from memory to the configuration source.    
     */
    public static final void synchronizeSAPSystems() {
        // justPulled is set only when the data was read in this call, so writing back happens only
        // straight after a read. If either map already holds entries, the call does nothing.
        boolean justPulled = false;
        // The locks are taken in the order _sapSystems, then _sapListeners. Code that needs both
        // maps must take them in this same order to avoid deadlock.
        synchronized (_sapSystems) {
            synchronized (_sapListeners) {
                // Reading happens only when both maps are empty, so entries already in memory are
                // never overwritten by the file or remote data.
                if(_sapSystems.isEmpty() && _sapListeners.isEmpty()) {
                    // only read information from SLD data source, if there is
                    // nothing in the lists
                    pullSLDData();
                    justPulled = true;
                    // Both log calls use the adapter's message numbering, with group 113.
                    Log.log(5, 113);  
                }
                // This check always succeeds inside the block above. Because it sits outside that
                // block, nothing is pushed when the read was skipped.
                if (justPulled) {
                    // Writes the data just read back to the configuration store. That includes
                    // routing notifications read from gateway.cnf, so after the first pull the
                    // combined data ends up in sld.cnf.
                    pushSLDData();
                    Log.log(6, 113);
                }
            }
        }
    }
    
    /** Create or update all connection/listener/service nodes for the SLD. */  
    public static final void setSAPNodes(IDataPipelineCursor idc) {
        // Collects one summary line per category. The caller receives it under "$message".
        IData messages = IDataFactory.create(3);
        IDataPipelineCursor mCursor = new IDataPipelineCursor(messages.getCursor());
        int before;
        int diff;
        synchronized (_sapSystems) {
            // The size is recorded before the loop so that diff is the number of entries handled
            // and removed in this run. For example, 5 systems before and 3 remaining gives the
            // message "2 of 5".
            before = _sapSystems.size();
            
            // Removing through the iterator is the only safe way to drop entries while walking the
            // map.
            for (Iterator it = _sapSystems.values().iterator(); it.hasNext();) {
                // A system is removed only when both its connection node and all its adapter
                // service nodes were set. Otherwise it stays for the next run. An exception from
                // either call stops the whole method, and the remaining categories are not
                // processed.
                SAPSystem sapSystem = (SAPSystem)it.next();
                
                // only handle SAP systems that are available
                if (SAPSystem.mgr.isAvailable(sapSystem)) 
                  if (setConnectionNode(sapSystem) && setASNodes(sapSystem)) it.remove();
            }
            
            // Counts how many systems were handled in this run.
            diff = before - _sapSystems.size();
            mCursor.put("SAP Systems", Log.getMessage(11, 113, 
                    "" + diff,"" + before));
            Log.log(11, 113, "" + diff, "" + before );  
        }
        
        // create/update all *listener* nodes
        synchronized (_sapListeners) {
            // The same pattern applies to listeners, counted separately from the systems.
            before = _sapListeners.size();
            
            for (Iterator it = _sapListeners.values().iterator(); it.hasNext();) {
                // A listener is handled only when the SAP system named by its repository alias
                // exists and answers a ping, because the listener node depends on that repository
                // server.
                SAPListener sapListener = (SAPListener)it.next();
                
                // get an existing SAP system from the pool of all SAP systems
                SAPSystem sapSystem = SAPSystem.mgr.getSAPSystem(sapListener.getRepositoryAlias());
                // If the repository system is unknown or unreachable, the listener stays in the
                // map for a later run.
                if(sapSystem != null && sapSystem.ping())
                  if(setListenerNode(sapListener)&& setANNodes(sapListener)) it.remove();
            }
            
            // Counts how many listeners were handled in this run.
            diff = before - _sapListeners.size();
            mCursor.put("SAP Listener", Log.getMessage(11, 113, 
                     "" + diff,"" + before));
            Log.log(11, 113, "" + diff, "" + before  );  
        }
        // create/update all *routing notification* nodes
        synchronized (_routingNotifications) {
            // Routing notifications do not need an SAP system to be available.
            before = _routingNotifications.size();
            
            for (Iterator it = _routingNotifications.values().iterator(); it.hasNext();) {
                // A rule is removed only when setRNNode returns true.
                IData rr = (IData)it.next();
                
                if (setRNNode(rr)) it.remove();
            }
            
            // Counts how many routing notifications were handled in this run.
            diff = before  - _routingNotifications.size();
            mCursor.put("Routing Notifications", Log.getMessage(11, 113,
                                             "" + diff, "" + before));
            Log.log(11, 113,"" + diff, "" + before  );  

        }
        
        // The cursor must be destroyed before the messages record is handed to the pipeline.
        mCursor.destroy();
        // The caller's pipeline receives one entry per category, with the counts worked out above.
        idc.put("$message", messages);
    } 
    
    /**
     * Reads configuration bytes from the local config directory. sld.cnf is always tried first;
     * the given legacy file name is used only when sld.cnf is missing. Returns null when neither
     * file exists.
     */
    public static final byte[] read(String fileName) {
         FileInputStream is = null;

         // try to get the configuration from the configuration source;
         // if none is available, try to get an old *.cnf file
         try {
             is = new FileInputStream(new File(WMSAP_DIR_CONFIG + "sld.cnf"));
         } catch (FileNotFoundException e) {
             // Falls back to the legacy *.cnf file named by the caller.
             try {
                 is = new FileInputStream(new File(WMSAP_DIR_CONFIG + fileName));
             } catch (FileNotFoundException e2) {
                 // A null result tells pullSLDData that no data is available.
                 return null;
             }                 
         }
         
         // Reads in 8 KB chunks. A loop ending at read <= 0 also stops on end of stream, which
         // read reports as -1.
         byte b[]        = new byte[8192];
         // The buffer grows as needed, so the file size is not limited by the chunk size.
         ByteOutputBuffer out = new ByteOutputBuffer();
         // Holds the number of bytes returned by each read.
         int read;
         
         // If an I/O error happens, the bytes read so far are still returned and the error is only
         // logged, so a caller may receive partial data.
         try {
             // The inner try absorbs EOFException so that it ends the read normally.
             try {
                 while ((read = is.read(b)) > 0) out.write(b, 0, read);
             } catch(EOFException ignore) { }
             
             // The stream is closed here only on the path without an IOException.
             is.close();
         } catch (IOException ioe) {
             // The read failure is logged under group 113.
             Log.log(2, 113, ioe);
         }    
         
         // Returns whatever bytes were read before any failure.
         return out.toByteArray();
     }
     
     /**
      * Overwrites sld.cnf with the given bytes. The method is synchronized so that two saves
      * cannot interleave their writes to the file.
      */
     public static final synchronized void save(byte b[]) {
         // Held outside the try so that it is in scope for the whole write.
         FileOutputStream os = null;
         
         // Any failure here is logged and swallowed, so callers get no sign that saving failed.
         try {
             // Always writes to sld.cnf, even when the data was originally read from a legacy file
             // name.
             os = new FileOutputStream(new File(WMSAP_DIR_CONFIG + "sld.cnf"));
             
             // Writes the whole encoded array in one call.
             os.write(b);
             // Flushes the written bytes to the file.
             os.flush();
         } catch (Exception e) {
             // The save failure is logged under group 113.
             Log.log(3, 113, e);
         }        
     }

    /**
     * Put a SAPListener in the list of managed SAPListener. 
     * @param sapListener the SAPListener to put 
     */
    public static final void putSAPListener (SAPListener sapListener) {
        // Entries without an alias are ignored, because the alias is the map key.
        if(sapListener == null || sapListener.getAlias() == null) return;
        
        // Putting an entry with an existing alias replaces the earlier listener.
        synchronized(_sapListeners) {
            // The listener will be turned into a node on the next setSAPNodes run.
            _sapListeners.put(sapListener.getAlias(), sapListener);    
        }
    }

    /** 
     * Pull the SLD data from the given configuration source!
     * @return a Values object containing the decoded data, or null if none is available
     */ 
    private static Values pullSLDData(String fileName) { 
        // An empty alias or "(local)" means the data is read from local files. Any other alias
        // names a remote server, where the admin service is invoked instead.
        String isAlias = SAPAdapterManager.getInstance().getSLDALias();
        // The service invoked on the remote server to return the stored SLD bytes.
        String serviceName = "wm.sap.Admin:readSLDData";

        // Stays null when no data is available, in which case the method returns null.
        byte bytes[] = null;
        // A missing, empty or "(local)" alias selects the local files.
        if(isAlias == null || isAlias.length() == 0 || isAlias.equals("(local)")) 
            bytes = read(fileName);
        else {
            // Holds the response of the remote invoke.
            IData pipeline = null;
            // The pipeline for wm.server.remote:invoke. The call runs with SESSION scope on the
            // server named by the alias.
            Object[][] o = { { "fileName",  fileName },
                             { "$alias",    isAlias },
                             { "$service",  serviceName },
                             { "$scope",    "SESSION" } };
        
            // invoke the remote service
            try {
                // Any failure of the remote call, including Errors, is rethrown as an
                // SAPBasicException that names the service.
                pipeline = Service.doInvoke("wm.server.remote", "invoke", (IData)IDataFactory.create(o));
            } catch(Throwable t) {
                // Only the message of the cause is kept, not the cause itself.
                throw new SAPBasicException
                          (113, WmSAPExceptionBundle.SLD_ERROR_ON_INVOKING_REMOTE_SERVICE, serviceName, t.getMessage());
            }

            // get the returned byte array from the response pipeline
            IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
            // A response without "bytes" leads to the null return below.
            bytes = (byte[])(byte[]) idc.get("bytes");
            // The cursor is released once the bytes have been taken.
            idc.destroy();
        }
        
        // catch SLD data not available situation
        if (bytes == null) return null;
        
        // decode byte array and return decoded Values object
        Values values = null;
        // A decoding failure is only logged, and the method then returns null as if no data
        // existed.
        try {
            // A new coder is created for each call.
            SLDCoder coder = new SLDCoder();
            // Decodes the bytes into the Values structure read by pullSLDData().
            values = coder.decode(new ByteArrayInputStream(bytes));
        } catch(IOException ioe) {
            // The decode failure is logged under group 101.
            Log.log(4, 101, ioe);  
        }
        
        // Returns null both when no bytes were found and when decoding failed.
        return values;     
    }
    
    /** 
     * Pull the SLD data from the configuration source!
     */ 
    private static void pullSLDData() { 

        // sap.cnf is the legacy name for systems and listeners. Because pullSLDData(String) tries
        // sld.cnf first, both calls in this method may read the same file. When no data is
        // available, empty data is used.
        Values values = pullSLDData("sap.cnf");
        if (values == null) values = new Values();
        
        // The "servers" and "listeners" entries are the same keys that getValues() writes.
        Vector sapSystems   = (Vector)values.get("servers");
        // May be null when the data holds no listeners.
        Vector sapListeners = (Vector)values.get("listeners");

        // create and put loaded SAPSystems into map
        if (sapSystems != null) {
            // Entries without an alias are skipped.
            for (int i = 0; i < sapSystems.size(); i++) { 
                // Each element is cast to SAPSystem.
                SAPSystem sapSystem = (SAPSystem)sapSystems.elementAt(i);
                // A later entry with the same alias replaces an earlier one.
                if (sapSystem != null && sapSystem.getAlias() != null)
                  _sapSystems.put(sapSystem.getAlias(), sapSystem);
            }
        }

        // create and put loaded SAPListeners into map
        if (sapListeners != null) {
            // Entries without an alias are skipped.
            for (int i = 0; i < sapListeners.size(); i++) { 
                // Each element is cast to SAPListener.
                SAPListener sapListener = (SAPListener)sapListeners.elementAt(i);
                // A later entry with the same alias replaces an earlier one.
                if (sapListener != null && sapListener.getAlias() != null)
                  _sapListeners.put(sapListener.getAlias(), sapListener);
            }
        } else if (sapSystems != null) {
            // get/update AdapterNotifications that are owned by the Listener
            for (int i = 0; i < sapSystems.size(); i++) { 
                // This branch runs only when the data has no "listeners" entry but has systems.
                SAPSystem sapSystem = (SAPSystem)sapSystems.elementAt(i);
    
                // Systems without an alias are skipped.
                if(sapSystem != null && sapSystem.getAlias() != null) {
                    // The system's notifications are handed to every listener of the system.
                    Values notifications = sapSystem.getNotifications();
    
                    // A system's listeners are keyed by its alias, or by "<alias>_<n>" when it has
                    // several, so a system alias "A" does not match the listener keys "A1" or "AB".
                    for (Iterator it = _sapListeners.keySet().iterator(); it.hasNext();) {
                        // Listener keys are alias strings.
                        String key = (String)it.next();
                        
                        // Only listeners of this system are updated.
                        if (key.equals(sapSystem.getAlias()) || key.startsWith(sapSystem.getAlias() + "_")) {
                          // Replaces the listener's adapter notifications with those of the
                          // system.
                          SAPListener sapListener = (SAPListener)_sapListeners.get(key);
                          // The listener keeps the same notifications object that the system
                          // holds.
                          sapListener.setAdapterNotifications(notifications);
                        }
                    }
                }
            }
        }
        
        // Logs that the systems and listeners have been loaded.
        Log.log(4, 113);  

        // read routing notifications from dynamic SLD
        values = pullSLDData("gateway.cnf");
        if (values == null) values = new Values();
        // Routing rules are stored in one of two layouts: a list under "routingNotifications",
        // which getValues() writes, or a map by name under "RoutingRuleManager". The list layout
        // takes precedence.
        Object o = values.get("routingNotifications");
        
        
        // routing notifications stored as a list
        if (o != null) {
            // Rules are keyed by their "name" entry, and rules without a name are skipped.
            for (int i = 0; i < ((Vector)o).size(); i++) { 
                // Each list element is a Values object.
                Values routingRule = (Values)((Vector)o).elementAt(i);
                // A later rule with the same name replaces an earlier one.
                if (routingRule != null && routingRule.get("name") != null)
                  _routingNotifications.put(routingRule.get("name"), routingRule.getIData());
            }
        
        // routing rules stored by name under "RoutingRuleManager"
        } else {
           // Used only when the list layout is absent.
           o = (Values)values.get("RoutingRuleManager");
           // If neither layout is present, no routing notifications are loaded.
           if(o != null) {
               // keys() and elements() are walked side by side, which assumes both enumerate the
               // entries in the same order.
               Enumeration keys = ((Values)o).keys();
               // The values enumeration is matched by position with the keys enumeration.
               Enumeration elements = ((Values)o).elements();
              
               // Each step reads one key and one value.
               while(keys.hasMoreElements()) {
                   // The key is the rule name.
                   String name = (String)keys.nextElement();
                   // The value is the rule's IData.
                   IData data = (IData)elements.nextElement();
                   // Entries with a null key or value are skipped.
                   if (data != null && name != null)
                     _routingNotifications.put(name, data);
               }
           } 
        }
        
        // Logs that the routing notifications have been loaded.
        Log.log(10, 113);
    } 
    
    /** 
     * Push the SLD data from memory to the configuration source!
     */ 
    private static void pushSLDData() { 
        // The service invoked on the remote server to store the SLD bytes.
        String serviceName = "wm.sap.Admin:saveSLDData";
        // Stays null if encoding fails, and then nothing is saved or sent.
        byte bytes[]       = null;

        // Encodes all three maps in the layout that pullSLDData() reads back.
        try {
            // A new coder is created for each call.
            SLDCoder coder = new SLDCoder();
            // getValues() provides the servers, listeners and routing notifications.
            bytes = coder.encodeToBytes(getValues());
        } catch(IOException ioe) {
            // The encode failure is logged under group 101.
            Log.log(4, 101, ioe);  
            return;
        }

        // The same alias rule as in reading: an empty alias or "(local)" stores the data locally.
        String isAlias = SAPAdapterManager.getInstance().getSLDALias();        
        // A missing, empty or "(local)" alias selects local storage.
        if(isAlias == null || isAlias.length() == 0 || isAlias.equals("(local)")) {
            // the alias has been removed or set to (local); so store the
            // configuration data locally
            save(bytes);
        } else {
            // The bytes are sent to the remote admin service in SESSION scope.
            Object[][] o = { { "bytes",    bytes },
                             { "$alias",   isAlias },
                             { "$service", serviceName },
                             { "$scope",   "SESSION" } };
        
            // invoke the remote service
            try {
                // The result of the remote call is not checked; only exceptions count as failure.
                Service.doInvoke("wm.server.remote", "invoke", (IData)IDataFactory.create(o));
            } catch(Throwable t) {
                // Any remote failure is rethrown as an SAPBasicException that names the service.
                throw new SAPBasicException
                          (113, WmSAPExceptionBundle.SLD_ERROR_ON_INVOKING_REMOTE_SERVICE, serviceName, t.getMessage());
            }
        }  
    }
    
 
    /** 
     * Set repository server connection node.
     * @param sapSystem SAPSystem containing all properties needed for the connection.
     * @return true if setting node was OK, false if the node is no connection node
     * @exception  com.wm.adapter.sap.error.SAPBasicException thrown in case of any error
     */

    private static boolean setConnectionNode(SAPSystem sapSystem) {
        // Reuses an existing connection node whose alias matches the system. If none matches, the
        // default name is used.
        String connectionAlias = getConnectionNodeName(sapSystem);
        // Pool settings for the generated connection node. The values are passed as strings; the
        // bounds come from the static settings.
        Object[][] cmp = {
            { "poolable",               "true" },
            { "minimumPoolSize",        minimumPoolSize },
            { "maximumPoolSize",        maximumPoolSize },
            { "poolIncrementSize",      "1" },
            { "blockingTimeout",        "1000" },
            { "expireTimeout",          "1000" },
            { "startupRetryCount",      "0" },
            { "startupBackoffSecs",     "10" }
        };

        // Connection properties copied from the SAP system. Boolean flags are converted with the
        // SAPAdapterUtil helpers before they are stored.
        Object[][] cp = {
            { "alias",                  sapSystem.getAlias() },
            { "user",                   sapSystem.getUser() },
            { "password",               sapSystem.getPassword() },
            { "client",                 sapSystem.getClient() },
            { "language",               sapSystem.getLanguage() },
            { "appServerHost",          sapSystem.getAppServerHost() },
            { "systemNumber",           sapSystem.getSystemNumber() },
            { "routerString",           sapSystem.getRouterString() },
            { "loadBalancing",          SAPAdapterUtil.onOff(sapSystem.useLoadBalancing()) },
            { "logonGroup",             sapSystem.getLogonGroup() },
            { "messageServerHost",      sapSystem.getMessageServerHost() },
            { "systemId",               sapSystem.getSystemID() },
            { "connectionType",         SAPAdapterUtil.isExternal(sapSystem.getConnectionType()) },
            { "programId",              sapSystem.getProgramID() },
            { "gatewayHost",            sapSystem.getGatewayHost() },
            { "gatewayService",         sapSystem.getGatewayService() },
            { "repositoryServer",       sapSystem.getRepositoryAlias() },
            { "sapGui",                 SAPAdapterUtil.onOffHidden(sapSystem.getSapGui()) },
            { "rfcTrace",               SAPAdapterUtil.onOff(sapSystem.useTrace()) },
            { "sncMode",                SAPAdapterUtil.onOff(sapSystem.useSNC()) },
            { "sncQualityOfService",     SAPAdapterUtil.getSncQoS(sapSystem.getSNCQualityOfService()) },
            { "sncMyName",              sapSystem.getSNCMyName() },
            { "sncPartnerName",         sapSystem.getSNCPartnerName() },
            { "logTransactionStatus",   SAPAdapterUtil.onOff(sapSystem.logTransactionStatus()) },
            { "storeMsgBody",           SAPAdapterUtil.onOff(sapSystem.storeMsgBody()) }
        };

        // The input for the node create and update services. The same record serves both calls.
        Object[][] pipelineValues = { 
            { "adapterTypeName",             SAPAdapter.getInstance().getAdapterName() },
            { "connectionFactoryType",       SAPConnectionFactory.class.getName() },
            { "packageName",                 guessPackageName() },
            { "connectionAlias",             connectionAlias },
            { "connectionManagerSettings",   IDataFactory.create(cmp) },
            { "connectionSettings",          IDataFactory.create(cp) }	
        };

        // Built once and passed to whichever service is invoked below.
        IData data = IDataFactory.create(pipelineValues);
        
        // Any exception is rethrown as error 101 with the node name. It ends the whole setSAPNodes
        // run.
        try { 
            // see, if we have to create the connection node
            NSNode nsNode = Namespace.current().getNode(connectionAlias);
            // No node exists yet, so a new connection node is created.
            if (nsNode == null) {
                // Creates the connection node.
                Service.doInvoke(NSNAME_CONNECTION_CREATE_NODE, data);
                // Logs that the node was created.
                Log.log(33, 101, connectionAlias);

            // if node is a connection node, update node
            } else if (SAPAdapterUtil.isConnectionNode(nsNode) ) {
                // check, if the connection node is enabled
                boolean enabled = SAPAdapterUtil.isConnectionEnabled(connectionAlias);
                // An enabled node is disabled before the update.
                if (enabled) {
                    // disable the connection node prior to the update
                    SAPAdapterUtil.disableConnectionNode(connectionAlias);
                }
                // update the connection node with the new values
                Service.doInvoke(NSNAME_CONNECTION_UPDATE_NODE, data);
                // The node is enabled after every update, so even a node that was disabled before
                // ends up enabled.
                SAPAdapterUtil.enableConnectionNode(connectionAlias);

                // Logs that the node was updated.
                Log.log(34, 101, connectionAlias);
            } else {
                // The name is taken by a node of another type, so it is left untouched. The system
                // then stays pending.
                Log.log(35, 101, connectionAlias);  
                // Returning false keeps the system in the map for a later run.
                return false;
             
            }
            
            // Reached after a create or an update.
            return true;

        } catch (Exception e) {
            // Error 101 reports the node name and the message of the cause.
            throw new SAPBasicException
                      (101, 
                       WmSAPExceptionBundle.ADMIN_ERROR_ON_SETTING_NODE, 
                       connectionAlias, 
                       e.getMessage() ); 
        }
    }
    
    /**
     * Creates or updates the listener node. An enabled listener is disabled for the update and
     * enabled again only if it is then really disabled.
     */
    private static boolean setListenerNode(SAPListener sapListener) {
        // Reuses an existing listener node whose alias matches. If none matches, the default name
        // is used.
        String listenerAlias = getListenerNodeName(sapListener);
        // Listener settings. The retry limit of 5 and the backoff of 10 are fixed for every SLD
        // listener.
        Object[][] lp = { 
            { "gatewayHost",            sapListener.getGatewayHost() },
            { "gatewayService",         sapListener.getGatewayService() },
            { "programId",              sapListener.getProgID() },
            { "repositoryServer",       sapListener.getRepositoryAlias() },
            { "threadCount",            "" + sapListener.getThreadCount() },
            { "rfcTrace",               SAPAdapterUtil.onOff(sapListener.useTrace()) },
            { "logTransactionStatus",   SAPAdapterUtil.onOff(sapListener.logTransactionStatus()) },
            { "storeMsgBody",           SAPAdapterUtil.onOff(sapListener.storeMsgBody()) },
            { "retryLimit",             "5" },
            { "retryBackoffTimeout",    "10" }
        };
        
        // The input for the listener create and update services.
        Object[][] pipelineValues = { 
            { "listenerName",           listenerAlias },
            { "listenerTemplate",       RFCListener.class.getName() },
            { "packageName",            guessPackageName() },
            { "listenerSettings",       IDataFactory.create(lp) }
        };

        // The same record serves both create and update.
        IData data = IDataFactory.create(pipelineValues);
        
        // Records whether the listener was enabled before the update, so that only such a listener
        // is enabled again.
        boolean enabled = false;        
        // Any exception is rethrown as error 101 with the listener name.
        try { 
            // see, if we have to create an *Listener* node
            NSNode nsNode = Namespace.current().getNode(listenerAlias);
            // No node exists yet, so a new listener node is created.
            if (nsNode == null) {
                // Creates the listener node.
                Service.doInvoke(NSNAME_LISTENER_CREATE_NODE, data);
                // Logs that the node was created.
                Log.log(33, 101, listenerAlias);
            } else if(SAPAdapterUtil.isListenerNode(nsNode)){
                // Check, if the *listener* is to be enabled
                enabled = SAPAdapterUtil.isListenerEnabled(listenerAlias);
                // An enabled listener is disabled before the update.
                if (enabled) {
                    // disable the *Listener* node prior to the update
                    SAPAdapterUtil.disableListenerNode(listenerAlias);
                }
                    
                // update the *listener* node with the new values
                if(!SAPAdapterUtil.isListenerEnabled(listenerAlias)) { 
                    // update the node, if not enabled
                    Service.doInvoke(NSNAME_LISTENER_UPDATE_NODE, data);
                    // The update runs only when the listener really is disabled. If disabling did
                    // not take effect, the update is skipped, and true is still returned.
                    Log.log(34, 101, listenerAlias);
                } else {
                    // the listener is still enabled; skip updating
                    Log.log(36, 101, listenerAlias);
                }
            } else {
                // The name is taken by a node of another type, so it is left untouched.
                Log.log(35, 101, listenerAlias);  
                // Returning false keeps the listener in the map for a later run.
                return false;
            } 
             
            // Re-enables the listener only when it was enabled before and is still disabled now.
            // Otherwise the message logged is 37.
            if(enabled && !SAPAdapterUtil.isListenerEnabled(listenerAlias)) { 
                // Restores the enabled state the listener had before the update.
                SAPAdapterUtil.enableListenerNode(listenerAlias);
            } else
                if(enabled) 
                    Log.log(37, 101, listenerAlias); 
            
            // Reached after a create, an update or a skipped update.
            return true;

        } catch (Exception e) {
            // Error 101 reports the listener name and the message of the cause.
            throw new SAPBasicException
                        (101, 
                         WmSAPExceptionBundle.ADMIN_ERROR_ON_SETTING_NODE, 
                         listenerAlias, 
                         e.getMessage() ); 
        }
    }
    
    /* Detect the default package of the adapter. */
    private static String guessPackageName() {
        // a package name has already been determined
        if(_packageName != null) return _packageName;
        
        // Takes the package of the first adapter service node found, then the package of the first
        // adapter notification node. If neither exists, "Default" is returned. A found name is
        // cached; "Default" is not cached, so the search runs again next time.
        synchronized(_sapSystems) {
            // Systems are searched before listeners.
            for (Iterator it = _sapSystems.values().iterator(); it.hasNext();) {
                // Each system lists its adapter services by function name.
                SAPSystem sapSystem = (SAPSystem)it.next();
            
                // try to get a node from an outbound AdapterService
                Values adapterServices = sapSystem.getAdapterServices();
                
                // The key is a function name; its value is the service node name.
                String key;
                // The first service node that exists decides the package.
                for (Enumeration e = adapterServices.keys(); e.hasMoreElements();) {
                    // Each key is a string.
                    key = (String)e.nextElement();
                    
                    // Looks up the node by the service name stored under this key.
                    NSNode nsNode = Namespace.current().getNode(adapterServices.getString(key));
                    // Only an existing node can supply a package.
                    if(nsNode != null) {
                        // Caches the name so that later calls skip the search.
                        _packageName = nsNode.getPackage().getName();
                        // Returns the first package found.
                        return _packageName;
                    }
                }
            }
        }
       
        // Only the _sapListeners monitor is held here, after _sapSystems has been released.
        synchronized(_sapListeners) {
            // Listeners are searched after systems.
            for (Iterator it = _sapListeners.values().iterator(); it.hasNext();) {
                // Each listener lists its adapter notifications by function name.
                SAPListener sapListener = (SAPListener)it.next();
            
                // try to get a node from an inbound AdapterNotification
                Values notificationServices = sapListener.getAdapterNotifications();
                
                // The key is a function name; its value is the notification node name.
                String key;
                // The first notification node that exists decides the package.
                for (Enumeration ee = notificationServices.keys(); ee.hasMoreElements();) {
                    // Each key is a string.
                    key = (String)ee.nextElement();
                    
                    // Looks up the node by the notification name stored under this key.
                    NSNode nsNode = Namespace.current().getNode(notificationServices.getString(key));
                    // Only an existing node can supply a package.
                    if(nsNode != null) {
                        // Caches the name so that later calls skip the search.
                        _packageName = nsNode.getPackage().getName();
                        // Returns the first package found.
                        return _packageName;
                    }
                }
            }
        }

        // Returned when no node was found. This value is not cached.
        return "Default";                           
    }
    
    /** 
     * Set all adapter service nodes corresponding to a SAP system. 
     * @param sapSystem SAPSystem
     */
    private static boolean setASNodes(SAPSystem sapSystem) {
        // Must give the same node name that setConnectionNode used, so that the services attach to
        // that connection.
        String connectionAlias = getConnectionNodeName(sapSystem);
        
        // check, if the connection node is enabled
        boolean enabled = SAPAdapterUtil.isConnectionEnabled(connectionAlias);

        // Failures, including a failed enable, are rethrown as an SLD connection enabling error
        // with group 113.
        try { 
            // enable the connection node, if it is disabled
            if (!enabled) SAPAdapterUtil.enableConnectionNode(connectionAlias);
            
            // Adapter services are keyed by RFC function name, and each value is the service node
            // name.
            Values adapterServices = sapSystem.getAdapterServices();

            // set all adapter services for the current SAPSystem
            String key;
            // Because of the short-circuit &&, the first service that fails stops all later
            // services from being set in this run. They are retried with the system.
            boolean success = true;
            // An empty set of services yields true.
            for (Enumeration e = adapterServices.keys(); e.hasMoreElements();) {
                // The key is the RFC function name.
                key = (String)e.nextElement();
                // Nothing is set for later services once one has failed.
                success = success && setASNode(connectionAlias, 
                                               key,
                                               adapterServices.getString(key)); 
            }
            
            // True only if every service node was set.
            return success; 
            
        } catch (Exception e) {
            // Reported with group 113 and the connection node name.
            throw new SAPBasicException
                      (113,
                       WmSAPExceptionBundle.SLD_ERROR_ON_ENABLING_CONNECTION,
                       connectionAlias,
                       e.getMessage() ); 
        }
    }
    
    /**
     * Update adapter service node.
     * @param connectionAlias name of the connection node
     * @param functionName RFC function name
     * @param serviceName name of the adapter service node */
    private static boolean setASNode(String connectionAlias, String functionName, String serviceName) {
        // The service node must already exist. This method only updates or converts an existing
        // node; it does not create a missing one.
        NSNode nsNode = Namespace.current().getNode(serviceName);
        // "Default" is used only when the node does not exist.
        String pkgName = "Default";

        // An existing node keeps the package it already belongs to.
        if(nsNode != null) {
            pkgName = nsNode.getPackage().getName();
        }
        
        // The function pattern is the RFC function name that the service invokes.
        Object[][] sp = { { "functionPattern",  functionName } };
        // The input for the adapter service create and update services.
        Object[][] pipelineValues = { 
            { "serviceName",              serviceName },
            { "serviceTemplate",          SyncRFCInvoke.class.getName() },
            { "packageName",              pkgName },
            { "connectionAlias",          connectionAlias },
            { "adapterServiceSettings",   IDataFactory.create(sp) }	
        };
        
        // The same record serves both the update and the create.
        IData data = IDataFactory.create(pipelineValues);

        // see, if we have to create an adapter service node
        try { 
            // destination function name does not exist
            if (nsNode == null) {
                // The node is missing, so it is logged and the system stays pending.
                Log.log(8, 113, serviceName);  
                // Returning false leaves the system in the map.
                return false;
            } else if(SAPAdapterUtil.isAdapterServiceNode(nsNode)) {
                // lock the *adapterservice* node prior to update
                SAPAdapterUtil.lockNode(serviceName);
                
                // The node is locked only for the duration of the update. If the update throws,
                // the unlock is skipped and the node stays locked.
                Service.doInvoke(NSNAME_AS_UPDATE_NODE, data);
                
                // unlock node(s)
                SAPAdapterUtil.unlockNode(serviceName);
                // Logs that the node was updated.
                Log.log(34, 101, serviceName);  

                // The node was updated.
                return true;
                
            } else if(isOutboundMap(nsNode)) {
            
                // An outbound map flow is replaced by an adapter service of the same name. The
                // delete must come first, because the create uses the same name.
                SAPAdapterUtil.deleteNode(serviceName, pkgName);
                
                // Creates the adapter service under the freed name.
                Service.doInvoke(NSNAME_AS_CREATE_NODE, data);
                
                // Logs that the node was created.
                Log.log(33, 101, serviceName);  
                 
                // The node was converted.
                return true;
                 
            } else {
               // Any other kind of node is left unchanged.
               Log.log(35, 101, serviceName);  
               // Returning false leaves the system in the map.
               return false;
            }
                
        } catch (Exception e) {
            // Error 101 reports the service name and the message of the cause.
            throw new SAPBasicException
                      (101,
                       WmSAPExceptionBundle.ADMIN_ERROR_ON_SETTING_NODE,
                       serviceName,
                       e.getMessage() ); 
        }
    }

    /** 
     * Set all adapter notification nodes corresponding to a SAPListener. 
     * @param sapListener SAPListener
     */
    private static boolean setANNodes(SAPListener sapListener) {
        // Must give the same node name that setListenerNode used.
        String listenerAlias = getListenerNodeName(sapListener);
        
        // Adapter notifications are keyed by RFC function name, and each value is the notification
        // node name.
        Values notificationServices = sapListener.getAdapterNotifications();

        // set all adapter notification nodes for the listener
        String key;
        // As in setASNodes, the first failure stops all later notifications from being set in this
        // run.
        boolean success = true;
        // An empty set of notifications yields true.
        for (Enumeration e = notificationServices.keys(); e.hasMoreElements();) {
            // The key is the RFC function name.
            key = (String)e.nextElement();
            
            // Nothing is set for later notifications once one has failed.
            success = success && setANNode(listenerAlias, 
                                           key,
                                           notificationServices.getString(key)); 
        }
        
        // True only if every notification node was set.
        return success;
    }


    // Update adapter notification node.
    private static boolean setANNode(String listenerNode, String functionName, String notificationName) {
        // As with adapter services, a missing node is never created here.
        NSNode nsNode = Namespace.current().getNode(notificationName);
        // "Default" is used only when the node does not exist.
        String pkgName = "Default";
        
        // An existing node keeps the package it already belongs to.
        if(nsNode != null) {
            pkgName = nsNode.getPackage().getName();
        }
        
        // provide settings in the notification signature
        Object[][] sp = { { "functionPattern",  functionName } };
        
        // "serviceName" is not set here. Each branch below adds it before the create or update
        // service is invoked.
        Object[][] pipelineValues = { 
            { "notificationName",         notificationName },
            { "notificationTemplate",     SyncRFCHandler.class.getName() },
            { "packageName",              pkgName },
            { "listenerNode",             listenerNode },
            { "requestRecordDef",         IDataFactory.create(0) },  // don't care
            { "replyRecordDef",           IDataFactory.create(0) },  // don't care
            { "notificationSettings",     IDataFactory.create(sp) }	
        };

        // Both branches add to this record through a cursor.
        IData data = IDataFactory.create(pipelineValues);

        // see, if we have to create an adapter notification node
        try { 
            // destination function name does not exist
            if (nsNode == null) {
                // The node is missing, so it is logged and the listener stays pending.
                Log.log(8, 113, notificationName);  
                // Returning false leaves the listener in the map.
                return false;

            // if the notification template is a *ns.notification* node, 
            // it will be updated
            } else if(SAPAdapterUtil.isNotificationNode(nsNode)) {
                // we need the full service name from the existing node
                // (information needed for the template)
                IDataPipelineCursor idc = new IDataPipelineCursor(data.getCursor());
                // An existing notification node keeps the service it already invokes.
                idc.put("serviceName", ((NotificationNode)nsNode).getServiceName());
                // The cursor is released after the entry is added.
                idc.destroy();
                
                // disable the notification node prior to the update
                boolean enabled = SAPAdapterUtil.isNotificationEnabled(notificationName);
                // Only a notification that was enabled is disabled, and only such a notification
                // is enabled again afterwards.
                if (enabled) {
                    // Disables the notification before the update.
                    SAPAdapterUtil.disableNotificationNode(notificationName);
                }

                // Updates the notification node.
                Service.doInvoke(NSNAME_AN_UPDATE_NODE, data);
                
                if (enabled) {
                    // Restores the enabled state.
                    SAPAdapterUtil.enableNotificationNode(notificationName);
                }

                // Logs that the node was updated.
                Log.log(34, 101, notificationName);  
                // The node was updated.
                return true;
                
            // if the notification template is *not* a *ns.notification* node, 
            // we check, if it is a two step flow that we can map
            } else if(SAPAdapterUtil.getInvokeCount(nsNode) != 2) {
                // skip any node that isn't a two step flow
                Log.log(9, 113, notificationName);  
                // Only flows with exactly two invoke steps are considered as inbound maps.
                return false;
                
            // we check, if the two step flow is actually an *inbound map* (mapSet)
            } else if(isInboundMap(nsNode)) {
                
                // if the first step invokes pub.remote:invoke, we create an own
                // service with the same ACLs that just calls this sequence
                String serviceName = SAPAdapterUtil.getFirstInvokeStep(nsNode).getService().getFullName();
                // If the first step is pub.remote:invoke, a wrapper service named
                // <flow>CallRemoteService is generated, and the new notification invokes that
                // wrapper. Otherwise the notification invokes the first step's service directly.
                // When no wrapper could be generated, the flow is kept and the listener stays
                // pending.
                if("pub.remote:invoke".equals(serviceName)) {
                    // Builds the wrapper name from the flow's full name.
                    serviceName = nsNode.getNSName().getFullName() + "CallRemoteService";
                    // Generates the wrapper service with the same ACLs as the flow.
                    if (!createCallRemoteService(nsNode, serviceName)) return false;
                }
            
                // The inbound map flow is deleted before the notification of the same name is
                // created.
                SAPAdapterUtil.deleteNode(notificationName, pkgName);

                // Adds the service that the new notification invokes.
                IDataPipelineCursor idc = new IDataPipelineCursor(data.getCursor());
                // This is either the first step's service or the wrapper.
                idc.put("serviceName", serviceName);
                // The cursor is released after the entry is added.
                idc.destroy();
                
                // Creates the notification node.
                Service.doInvoke(NSNAME_AN_CREATE_NODE, data);
                
                // Logs that the node was created.
                Log.log(33, 101, notificationName);  
                 
               // The inbound map was converted.
               return true;
                 
            } else {
                // Any other two-step flow is left unchanged.
                Log.log(35, 101, notificationName);  
               // Returning false leaves the listener in the map.
               return false;
            }
                
        } catch (Exception e) {
            // Error 101 reports the notification name and the message of the cause.
            throw new SAPBasicException
                      (101,
                       WmSAPExceptionBundle.ADMIN_ERROR_ON_SETTING_NODE,
                       notificationName,
                       e.getMessage() ); 
        }
    }

    /** 
     * Set the routing notification node for a routing rule. 
     * @param rrData routing rule data
     */
    private static boolean setRNNode(IData rrData) {
        // field that define server alias, system number and so on
            IDataPipelineCursor idc = new IDataPipelineCursor(rrData.getCursor());
           
            // sender of the IDoc
            String sender              = idc.getString("sender"); 
            // The sender, receiver and message type also form the notification node name.
            String receiver            = idc.getString("receiver");
            // The message type is the last part of the notification node name.
            String msgType             = idc.getString("msgType");;
            // The transport decides both the outbound settings and the generated service.
            String transport           = idc.getString("transport");
            // Transport parameters. getTransportParameterValues reads them without a null check.
            IData  tp                  = idc.getIData("transportParams");
            
            // Example: sender S, receiver R and message type M give "sap.route.<S>.<R>:<M>", with
            // each part passed through getFSName.
            String notificationName    = "sap.route." 
                                         + SAPAdapterUtil.getFSName(sender) + "." 
                                         + SAPAdapterUtil.getFSName(receiver) + ":" 
                                         + SAPAdapterUtil.getFSName(msgType); 
           
            // get flow service name of the routing rule
            String rrName              = idc.getString("flow");
            // An empty or missing pre-service and post-service both mean no extra step.
            String preService          = idc.getString("preService");
            if (preService == null) preService = "";
            // Used together with the pre-service to decide which flow sizes are accepted.
            String postService         = idc.getString("postService");
            if (postService == null) postService = "";
            
            // evaluate the status field
            boolean enabled = (idc.getInt("enabled") + idc.getInt("status")) == 2;
            // The rule is enabled only when both "enabled" and "status" are 1, so that the sum is
            // 2. This value decides whether a newly created node is enabled.
            idc.destroy();
            
        // The notification node that may already exist for this rule.
        NSNode rnNode       = Namespace.current().getNode(notificationName);
        // The routing rule's flow. It supplies the package and the number of invoke steps.
        NSNode rrNode       = Namespace.current().getNode(rrName);
                                                                    
        // "Default" is used only when the rule's flow does not exist.
        String pkgName         = "Default";
        // -1 marks a missing flow. That value takes no optimised path in getTransportService and
        // fails the step-count check.
        int invCount        = -1;
        
        // The package and the step count come from the rule's flow.
        if(rrNode != null) {
            // The node is created in the rule's own package.
            pkgName = rrNode.getPackage().getName();
            // The number of invoke steps is needed both here and in getTransportService.
            invCount = SAPAdapterUtil.getInvokeCount(rrNode);
        }
        
        // The request record of the routing notification. It holds five string fields, and
        // fieldTypes must stay parallel to fieldNames.
        String[] fieldNames = new String[] { "sender", "receiver", "msgType", "$tid", "$action" };
        // One type per field name, in the same order.
        String[] fieldTypes = new String[] { "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String" };
        // Describes the request record of the notification.
        Object[][] requestRecordDef = { 
            { "fieldNames",   fieldNames },
            { "fieldTypes",   fieldTypes },
        };
        
        // Both monitorIDocs and forwardConfirmEvent are always on for routing notifications.
        Object[][] notificationSettings = { 
            { "sender",               sender },
            { "receiver",             receiver },
            { "msgType",              msgType },
            { "transport",            getTransport(transport) },
            { "transportParamNames",  getTransportParameterNames(transport) },
            { "transportParamValues", getTransportParameterValues(transport, tp) },
            { "monitorIDocs",         SAPAdapterUtil.onOff(true) },
            { "forwardConfirmEvent",  SAPAdapterUtil.onOff(true) },
            { "requestNames",         fieldNames },
            { "requestTypes",         fieldTypes },
            { "requestSignature",     new String[0] },
        };
 
        // getTransportService is called while this array is built. That may generate and save a
        // flow service before it is known whether the node will be created at all.
        Object[][] pipelineValues = { 
            { "notificationName",          notificationName },
            { "packageName",               pkgName },
            { "listenerNode",              "wm.sap.internal.ls:routingListener" },
            { "notificationTemplate",      SyncRoutingHandler.class.getName() },
            { "serviceName",               getTransportService(
                                                            transport, 
                                                            tp, 
                                                            notificationName, 
                                                            pkgName,
                                                            invCount,
                                                            preService,
                                                            postService) },
            { "requestRecordDef",          IDataFactory.create(requestRecordDef) },
            { "replyRecordDef",            IDataFactory.create(0) },  // don't care
            { "notificationSettings",      IDataFactory.create(notificationSettings) }	
        };
        
        // The same record serves both the update and the create.
        IData data = IDataFactory.create(pipelineValues);
        
        // Any exception is rethrown as error 101 with the notification name.
        try { 
            // if the notification template is a *ns.notification* node, 
            // it will be updated
            if(SAPAdapterUtil.isNotificationNode(rnNode)) {
                // we need the full service name from the existing node
                // (information needed for the template)
                idc = new IDataPipelineCursor(data.getCursor());
                // An existing routing notification keeps the service it invokes, so the service
                // built above is not used.
                idc.put("serviceName", ((NotificationNode)rnNode).getServiceName());
                // The cursor is released after the entry is added.
                idc.destroy();
                
                // disable the notification node prior to the update
                enabled = SAPAdapterUtil.isNotificationEnabled(notificationName);
                // The enabled flag from the rule is replaced by the node's current state, and only
                // that state is restored after the update.
                if (enabled) SAPAdapterUtil.disableNotificationNode(notificationName);

                // Updates the notification node.
                Service.doInvoke(NSNAME_AN_UPDATE_NODE, data);
                
                // Restores the enabled state.
                if (enabled) SAPAdapterUtil.enableNotificationNode(notificationName);
                
                // Logs that the node was updated.
                Log.log(34, 101, notificationName);  
                // The node was updated.
                return true;
            }
            
            

            // destination function name does not exist
            if (rrNode == null) {
                // The rule's flow is missing, so it is logged and the rule stays pending.
                Log.log(8, 113, rrName);  
                // Returning false leaves the rule in the map.
                return false;

            // we ignore 4 step flows where no pre- or post- service has
            // been been specified
            } else if(invCount == 4 && (preService.length() == 0 || postService.length() == 0)) {
                // A four-step flow is accepted only when both a pre-service and a post-service are
                // set.
                Log.log(9, 113, rrName);  
                // Returning false leaves the rule in the map.
                return false;
                
            // we ignore 3 step flows where both pre- and post- services
            // have been set or none, because it's unclear, where to
            // add the outbound process
            } else if(invCount == 3  && 
                     ((preService.length() == 0 && postService.length() == 0) || 
                      (preService.length() != 0 && postService.length() != 0))) {
                // A three-step flow needs exactly one of the pre-service or the post-service.
                Log.log(9, 113, rrName);  
                // Returning false leaves the rule in the map.
                return false;
            
            } else if(invCount < 2 || invCount > 4) {
                // skip any flow that doesn't have two to four steps
                Log.log(9, 113, rrName);  
                // Only flows with two to four invoke steps are accepted.
                return false;
                
            // we check, if this is actually a routing rule, in order to
            // avoid deleting a node through this same interface
            } else if(isRoutingRule(rrNode)) {
            
                // The routing rule flow is replaced by the routing notification. Its ACLs were
                // reset to "Default" by isRoutingRule just before.
                SAPAdapterUtil.deleteNode(rrName, pkgName);
                
                // Creates the routing notification node.
                Service.doInvoke(NSNAME_AN_CREATE_NODE, data);
                 
                // A new node is enabled only when the rule had both enabled and status set.
                if (enabled) SAPAdapterUtil.enableNotificationNode(notificationName);
                
                // Logs that the node was created.
                Log.log(33, 101, notificationName);  
                 
                // The rule was converted.
                return true;
                 
            } else {
               // rrNode cannot be null here, so the rule name is always the one logged.
               Log.log(35, 101, rrNode == null ? notificationName : rrName);  
               // Returning false leaves the rule in the map.
               return false;
            } 
                
        } catch (Exception e) {
            // Error 101 reports the notification name and the message of the cause.
            throw new SAPBasicException
                      (101,
                       WmSAPExceptionBundle.ADMIN_ERROR_ON_SETTING_NODE,
                       notificationName,
                       e.getMessage() ); 
        }
    }
 
    /**
     * BAPI, RFC and XML keep their names, and any value starting with "ALE" becomes "ALE".
     * Everything else, such as B2B, Service, FTP or Email, becomes "IS". A null transport throws.
     */
    private static String getTransport(String transport) {
        // These three names are passed through unchanged.
        if(transport.equals("BAPI") || transport.equals("RFC") || transport.equals("XML"))
          return transport;
        // Variants of ALE are all reduced to "ALE".
        if(transport.startsWith("ALE")) return "ALE";
        
        // Every other transport is reported as "IS".
        return "IS";
    }

    /**
     * Must list the names in the same order that getTransportParameterValues lists the values. The
     * two arrays are read as parallel.
     */
    private static String[] getTransportParameterNames(String transport) {
        // ALE variants and RFC need only the server name.
        if(transport.startsWith("ALE") || transport.equals("RFC")) 
          return new String[] { "serverName" };

        // BAPI needs the server name and the mode.
        if(transport.equals("BAPI"))
          return new String[] { "serverName", "mode" };
        
        // XML has nine parameters, in this order.
        if(transport.equals("XML"))
          return new String[] { "xmlType", "url", "httpUser", "httpPassword", "useTextXml", 
                                "useUTF8", "useBAPI", "objectName", "bapiName" };
        
        // Other transports have no parameters.
        return new String[0];
    }

    /**
     * Some source keys differ from the parameter names: "server" feeds serverName, "object" feeds
     * objectName and "bapi" feeds bapiName. Missing entries give null elements.
     */
    private static String[] getTransportParameterValues(String transport, IData tp) {
        // Set in every branch below.
        String[] values = null;

        // Reads from tp without a null check.
        IDataPipelineCursor idc = new IDataPipelineCursor(tp.getCursor());
        // ALE variants and RFC take only the server.
        if(transport.startsWith("ALE") || transport.equals("RFC")) 
          values = new String[] { idc.getString("server") };
        else 
          if(transport.equals("BAPI")) 
            values = new String[] { idc.getString("server"), idc.getString("mode") };
          else 
            if(transport.equals("XML"))  
              values = new String[] { idc.getString("xmlType"), idc.getString("url"),
                                      idc.getString("httpUser"), idc.getString("httpPassword"), 
                                      idc.getString("useTextXml"), idc.getString("useUTF8"), 
                                      idc.getString("useBAPI"), idc.getString("object"), 
                                      idc.getString("bapi") };
            else 
              values = new String[0]; 
        // The cursor is released before the array is returned.
        idc.destroy();
        // For transports without parameters this is an empty array.
        return values;
    }
    
    /**
     * Returns the service that the routing notification invokes. A two-step rule uses a shared
     * outbound process or a local service directly. Any other rule gets a generated
     * <notificationName>CallOutboundProcess flow.
     */
    private static String getTransportService(String transport, 
                                              IData tp, 
                                              String notificationName, 
                                              String pkgName,
                                              int invCount,
                                              String preService,
                                              String postService) {
        
        // remote call
        boolean isLocalCall = false;
        // Set only for the B2B and Service transports.
        String tpService = null;
        
        // For B2B and Service, an empty or "(local)" server alias means the target is called in
        // this server.
        if(transport.startsWith("B2B") || transport.startsWith("Service")) {
            // Reads the server alias and the target service from the transport parameters.
            IDataPipelineCursor idc = new IDataPipelineCursor(tp.getCursor());
            // Decides whether the target is local.
            String serverAlias = idc.getString("serverAlias");
            // A missing, empty or "(local)" alias means a local call.
            isLocalCall = (serverAlias == null || serverAlias.length() == 0 || serverAlias.equals("(local)")); 
            // Example: the servicePath "a.b" and the service "svc" give "a.b:svc".
            tpService = idc.getString("servicePath") + ":" + idc.getString("service");
            // The cursor is released after the values are read.
            idc.destroy();
        }
        
        //
        // OPTIMIZATION START
        // 
        
        // use the ALE outbound process
        if(transport.startsWith("ALE") && invCount == 2) 
            return "pub.sap.transport.ALE:OutboundProcess";

        // use the BAPI outbound process
        if(transport.equals("BAPI") && invCount == 2) 
            return "pub.sap.transport.BAPI:OutboundProcess";

        // use the RFC outbound process
        if(transport.equals("RFC") && invCount == 2) 
            return "pub.sap.transport.RFC:OutboundProcess";

        // use the XML outbound process
        if(transport.equals("XML") && invCount == 2) 
            return "pub.sap.transport.XML:OutboundProcess";

        // use the local service directly and do not generate an extra service
        if((transport.startsWith("B2B") || transport.startsWith("Service")) && isLocalCall && invCount == 2)
            return tpService;

        // 
        // OPTIMIZATION END
        // 

        String outboundTransportServiceName = notificationName + "CallOutboundProcess"; 

        // create outbound transport service
        createCallOutboundTransportService(outboundTransportServiceName, pkgName, transport, tp,
                                           invCount, preService, postService);
        
        // The name is returned even when the flow already existed and was not regenerated, or when
        // the transport is unknown and nothing was generated.
        return outboundTransportServiceName;
    }
    
    /** 
     * Collect the SLD data held in memory.
     * @return SLD data to be stored
     */ 
    private static Values getValues() { 
        // The key names must match those read back in pullSLDData(). The maps are read here
        // without their locks.
        Object[][] o = { { "servers",               new Vector(_sapSystems.values()) },
                         { "listeners",             new Vector(_sapListeners.values()) },
                         { "routingNotifications",  new Vector(_routingNotifications.values()) } };
        
        // Wraps the three lists in one Values object for encoding.
        return new Values(o);
    }

    /** 
     * Deep clone the data from the source to the target map. 
     * @param srcMap Source Map
     * @param targetMap Target Map
     */ 
    private static void deepClone(HashMap srcMap, HashMap targetMap) {
        // putAll copies every entry first. Systems and listeners are then replaced by clones,
        // while other values stay shared with the source map.
        targetMap.putAll(srcMap);
        
        // Each key is a string.
        String key;
        // Holds the value under the current key.
        Object o;
        // Walks the source map, so every copied entry is visited once.
        for (Iterator it = srcMap.keySet().iterator(); it.hasNext();) {
            // Keys are cast to String.
            key = (String) it.next();
            // Looks up the value for the key.
            o = srcMap.get(key);
            
            // A system is replaced by its own clone.
            if(o instanceof SAPSystem) {
                // Cast before cloning.
                SAPSystem sapSystem = (SAPSystem)o;
                // Replaces the shared reference with the clone.
                targetMap.put(key, sapSystem.clone());
            } else if(o instanceof SAPListener) {
                // A listener is replaced by its own clone.
                SAPListener sapListener = (SAPListener)o;
                // Replaces the shared reference with the clone.
                targetMap.put(key, sapListener.clone());
            }
        }
    }

    /*
     * MAP DETECTION FOR operational metadata storage.
     */
     
    /** 
     * Tests, if a service is a SAP RFC outbound map by checking the invoked
     * services of the flow.
     */ 
    private static boolean isOutboundMap(NSNode nsNode) {
        // check, if the service is a *flow*
        FlowRoot flow = FlowManager.getFlowByName(nsNode.getNSName());
        // A node that is not a flow is never treated as an outbound map.
        if(flow == null) return false;

        // check the invoked services to be sure that this is actually an outbound map
        return 
          SAPAdapterUtil.findInvoke(flow, "OutboundMap") != null ||
          SAPAdapterUtil.findInvoke(flow, "sap.map:outbound", 1) != null ||
          SAPAdapterUtil.findInvoke(flow, "sap:OutboundRFC", 1) != null ;
    }

    /** 
     * Tests, if a service is a SAP RFC inbound map by checking the service name
     * pattern and the input map of the invoke step.
     */ 
    private static boolean isInboundMap(NSNode nsNode) {
        // check, if the node is in the inbound folder
        if(!nsNode.getNSName().getInterfaceName().toString()
                      .startsWith("sap.inbound")) return false;

        // check, if the service is a flow invoking an inbound map
        FlowRoot flow = FlowManager.getFlowByName(nsNode.getNSName());
        // A node that is not a flow is never treated as an inbound map.
        if(flow == null) return false;
        // Tries three ways to name the inbound map invoke, in order. The first match is the invoke
        // that is checked.
        FlowInvoke invoke = SAPAdapterUtil.findInvoke(flow, "InboundMap"); 
        
        // The second form is searched with the extra argument 1.
        if(invoke == null)
            invoke = SAPAdapterUtil.findInvoke(flow, "sap.map:inbound", 1);

        // The third form is searched with the extra argument 1.
        if(invoke == null)
            invoke = SAPAdapterUtil.findInvoke(flow, "sap:InboundRFC", 1);
            
        // No inbound map invoke was found.
        if(invoke == null) return false;

        // Without an input map, the flow is not an inbound map.
        FlowMap inputs = invoke.getInputMap(); 
        // Only the values set in the input map are checked.
        if(inputs != null) {
            
            // The set values of serverName and $rfcname must name this same flow.
            String serverName = SAPAdapterUtil.getMapSetValue(inputs, "serverName");
            // The RFC name, checked together with the server name.
            String rfcname    = SAPAdapterUtil.getMapSetValue(inputs, "$rfcname");

            // check, if rfc and system match to the service's name
            return serverName != null && rfcname != null &&
                   createInboundFlowName(serverName, rfcname).equals(nsNode.getNSName());
        } 
        // Reached when the invoke has no input map.
        return false; 
    }

    /** 
     * Tests, if a service is a SAP routing rule and resets its ACLs to "Default".
     * @return always true
     */ 
    private static boolean isRoutingRule(NSNode nsNode) {
        // Every node reaching this check is accepted, and as a side effect its four ACLs are reset
        // to "Default" before the node is deleted.
        String ifName = nsNode.getNSName().getInterfaceName().toString();
        // Sets the execute ACL.
        ACLManager.setAclGroup(ifName, "Default");
        // Sets the read ACL.
        ACLManager.setReadAclGroup(ifName, "Default");
        // Sets the write ACL.
        ACLManager.setWriteAclGroup(ifName, "Default");
        // Sets the browse ACL.
        ACLManager.setBrowseAclGroup(ifName, "Default");
        // Always true, so the branch that calls it never skips a node.
        return true;
    }
    
    /**
     * The name of the inbound flow for a server and an RFC function.
     */
    private static NSName createInboundFlowName(String serverName, String rfcname) {
        // Example: the server S and the RFC "/X/F" give "sap.inbound.<S>:_X_F", with getFSName
        // applied to S.
        return NSName.create("sap.inbound." + SAPAdapterUtil.getFSName(serverName),
                             rfcname.replace('/', '_')); 
    }

    /** 
     * Create outbound transport service. If it is detected that nothing is to be done,
     * <code>false</code> is returned. 
     * 
     * @return success flag
     */
    private static boolean createCallOutboundTransportService
                               (String outboundTransportServiceName, 
                                String pkgName,
                                String transport,
                                IData tp,
                                int invCount,
                                String preService,
                                String postService) {
        // Any exception is rethrown as error 101 with the service name.
        try {
           
            // The flow is saved in the package given by the caller.
            com.wm.app.b2b.server.Package pkg = PackageManager.getPackage(pkgName);
            // The name of the flow to be generated.
            NSName flowName = NSName.create(outboundTransportServiceName);
            
            // destination service already exists, so do not overwrite it
            if(Namespace.current().getNode(flowName) != null) {
                // An existing node with this name is never overwritten, so manual edits survive
                // later runs.
                Log.log(41, 101, flowName.getFullName());
                // The existing node is left unchanged.
                return false;
            }
            
            // create service and flow
            FlowSvcImpl svc = new FlowSvcImpl(pkg, flowName, null);
            // Set by the transport branch below.
            FlowRoot root = null;
            
            // remote call
            if(transport.startsWith("B2B") || transport.startsWith("Service")) {
                // The server alias, the target service and the value scope come from the transport
                // parameters.
                IDataPipelineCursor idc = new IDataPipelineCursor(tp.getCursor());
                // The server that the generated flow will call.
                String serverAlias = idc.getString("serverAlias"); 
                // Example: the servicePath "a.b" and the service "svc" give "a.b:svc".
                String service = idc.getString("servicePath") + ":" + idc.getString("service"); 
                // The scope passed on to the remote invoke.
                String scope = idc.getString("valueScope");
                // The cursor is released after the values are read.
                idc.destroy();

                // Builds a remote invoke, with the optional pre- and post-services.
                root = generateRemoteInvoke(serverAlias, service, scope, preService, postService);
                
            } else if(transport.startsWith("FTP")) {
                // Builds an FTP put of the document.
                root = generateFTPInvoke(tp, preService, postService);
                
            } else if(transport.startsWith("Email")) {
                // Builds an SMTP send with the document as an attachment.
                root = generateEmailInvoke(tp, preService, postService);
                
            } else if(transport.startsWith("ALE")) {
                // Builds a call to the ALE outbound process.
                root = generateTransportInvoke("pub.sap.transport.ALE:OutboundProcess", preService, postService); 
            } else if(transport.equals("BAPI")) {
                // Builds a call to the BAPI outbound process.
                root = generateTransportInvoke("pub.sap.transport.BAPI:OutboundProcess", preService, postService); 
            } else if(transport.equals("RFC")) {
                // Builds a call to the RFC outbound process.
                root = generateTransportInvoke("pub.sap.transport.RFC:OutboundProcess", preService, postService); 
            } else if(transport.equals("XML")) {
                // Builds a call to the XML outbound process.
                root = generateTransportInvoke("pub.sap.transport.XML:OutboundProcess", preService, postService); 
            } else {
                // An unknown transport generates nothing.
                return false;
            }
            
            // associate flow and service
            svc.setFlowRoot(root);

            // svc was just created with new and cannot be null here, so the flow is always
            // registered and saved.
            if (svc == null) {
                // Logs under 6 with group 101.
                Log.log(6, 101, flowName.getFullName());
            } else {
                // register flow
                PackageManager.registerBaseService(pkg, svc, true);
                // Saves the flow in the package.
                FlowManager.saveFlow(pkg, root, flowName);
            }

            // Reached after the flow has been registered and saved.
            return true;
            
        } catch(Exception e) {
            // Error 101 reports the service name and the message of the cause.
            throw new SAPBasicException
                      (101,
                       WmSAPExceptionBundle.ADMIN_ERROR_ON_SETTING_NODE,
                       outboundTransportServiceName,
                       e.getMessage() ); 
        }
    }

    /** 
     * Creates an additional service and move the invoke <code>pub.remote:invoke</code> there. 
     * The ACLs will be transfered over to the newly generated service. If anything is detected
     * that should not be touched, <code>false</code> is returned, no exception is thrown.
     *              
     * @param nsNode current name space node containing the information from the SLD entry
     * @param remoteServiceName name of the remote service that invokes <code>pub.remote:invoke</code>.
     *                 
     * @return information, if the operation was successful 
     * 
     */    
    private static boolean createCallRemoteService(NSNode nsNode, String remoteServiceName) 
                                                          throws  ServiceSetupException {
        // check, if the node is in the inbound folder
        if(!nsNode.getNSName().getInterfaceName().toString()
                      .startsWith("sap.inbound")) return false;

        // Only flows in sap.inbound with a pub.remote:invoke step that sets $alias and $service
        // are handled. Every other case returns false without throwing.
        FlowRoot flow = FlowManager.getFlowByName(nsNode.getNSName());

        // gracefully return without doing anything (do not throw an exception)
        if(flow == null) return false;
    
        // Searches for pub.remote:invoke with the extra argument 1.
        FlowInvoke invoke = SAPAdapterUtil.findInvoke(flow, "pub.remote:invoke", 1);
        // Without the remote invoke, nothing is generated.
        if(invoke == null) return false;
        
        // The remote target is taken from the set values of the invoke's input map.
        FlowMap inputs = invoke.getInputMap(); 
        // Without an input map, nothing is generated.
        if(inputs != null) {
            // get values to generate the service call to pub.remote:invoke
            String alias    = SAPAdapterUtil.getMapSetValue(inputs, "$alias");
            // The service to be called remotely.
            String service  = SAPAdapterUtil.getMapSetValue(inputs, "$service");
            // A null scope is allowed, and is passed on to the generated map as it is.
            String scope    = SAPAdapterUtil.getMapSetValue(inputs, "$scope"); 
            
            // Without an alias and a service, nothing is generated.
            if(alias == null || service == null) return false;

            // The wrapper is placed in the same package as the inbound flow.
            com.wm.app.b2b.server.Package pkg = PackageManager.getPackage(nsNode.getPackage().getName());

            // generate new flow and service
            NSName flowName = NSName.create(remoteServiceName);

            // The wrapper service under the given name.
            FlowSvcImpl svc = new FlowSvcImpl(pkg, flowName, null);
            // The wrapper has no pre- or post-service.
            FlowRoot root = generateRemoteInvoke(alias, service, scope, null, null);
            
            // associate flow and service
            svc.setFlowRoot(root);
            // svc cannot be null here, so the wrapper is always given its signature, registered,
            // and given the copied ACLs.
            if (svc == null) {
                // Logs under 6 with group 101.
                Log.log(6, 101, flowName.getFullName());
            } else {
                // create and set default signature ($alias, $service, $scope)
                NSRecord requestRecord = new NSRecord(nsNode.getNamespace());
                // The three inputs are added to the request record: $alias, $service and $scope.
                requestRecord.addField("$alias", 1, 0);
                requestRecord.addField("$service", 1, 0);
                requestRecord.addField("$scope", 1, 0);
                // The signature has no output record.
                NSSignature sig = new NSSignature(requestRecord, null);
                // Sets the signature on the wrapper service.
                svc.setSignature(sig);

                // register flow and copy ACLs
                PackageManager.registerBaseService(pkg, svc, true);
                // The execute, read, write and browse ACLs are copied from the inbound flow. The
                // flow is deleted afterwards by setANNode.
                String 
                    oldName = nsNode.getNSName().getFullName(),
                    eAcl      = ACLManager.getAclGroup(oldName),
                    rAcl      = ACLManager.getReadAclGroup(oldName),
                    wAcl      = ACLManager.getWriteAclGroup(oldName),
                    bAcl      = ACLManager.getBrowseAclGroup(oldName);
                // Applies the copied execute ACL.
                ACLManager.setAclGroup(remoteServiceName, eAcl);
                // Applies the copied read ACL.
                ACLManager.setReadAclGroup(remoteServiceName, rAcl);
                // Applies the copied write ACL.
                ACLManager.setWriteAclGroup(remoteServiceName, wAcl);
                // Applies the copied browse ACL.
                ACLManager.setBrowseAclGroup(remoteServiceName, bAcl);
                
                // Saves the wrapper flow.
                FlowManager.saveFlow(pkg, root, flowName);
            }
            // The wrapper was generated.
            return true;
        } else
            return false;
    }
    
    /** 
     * Generates the flow for a remote service call. 
     */    
    private static FlowRoot generateRemoteInvoke(String alias, String service, String scope, 
                                               String preService, String postService) {
        // The service is normalised to its full name through NSName before it is set in the map.
        String targetService = NSName.create(service).getFullName();
        
         // set the input map
        FlowMap inMap = new FlowMap(null);
        // These set rules fill the inputs of pub.remote:invoke.
        inMap.setMode("INPUT");
        
        // set the alias
        FlowMapSet setRule = new FlowMapSet(null);
        // The first set rule gives $alias.
        setRule.setField(WmPathInfo.getPath("$alias", 1, 0));
        // The rule is named after the field.
        setRule.setName("$alias");
        // The value is the server alias.
        setRule.setInput(alias);
        // Each rule overwrites any value already in the pipeline.
        setRule.setOverwrite(true);
        
        // Adds the $alias rule to the map.
        inMap.addNode(setRule);
        
        // set the target scope 
        setRule = new FlowMapSet(null);
        // The second set rule gives $scope.
        setRule.setField(WmPathInfo.getPath("$scope", 1, 0));
        // The rule is named after the field.
        setRule.setName("$scope");
        // The value is the scope from the parameters.
        setRule.setInput(scope);
        // Overwrites any value already in the pipeline.
        setRule.setOverwrite(true);
        
        // Adds the $scope rule to the map.
        inMap.addNode(setRule);
        
        // set the service with its full name
        setRule = new FlowMapSet(null);
        // The third set rule gives $service.
        setRule.setField(WmPathInfo.getPath("$service", 1, 0));
        // The rule is named after the field.
        setRule.setName("$service");
        // The value is the full service name.
        setRule.setInput(targetService);
        // Overwrites any value already in the pipeline.
        setRule.setOverwrite(true);
       
        // Adds the $service rule to the map.
        inMap.addNode(setRule);

        // generate the service sequence        
        return generateServiceCallSequence(
                                  "pub.remote:invoke", 
                                  inMap, 
                                  preService, 
                                  postService);  
    }

    /** 
     * Generates the outbound transport flow for SMTP.  
     */    
    private static FlowRoot generateEmailInvoke(IData tp, String preService, String postService)
                                                             throws Exception {
        // Each SMTP field is taken from the transport parameter of the same name. Missing entries
        // are set as null.
        IDataPipelineCursor idc = new IDataPipelineCursor(tp.getCursor());
        
        // set the input map
        FlowMap inMap = new FlowMap(null);
        // These rules fill the inputs of pub.client:smtp.
        inMap.setMode("INPUT");
        
        // contenttype is set inside the attachments list, not at the top level.
        FlowMapSet setRule = new FlowMapSet(null);
        // The path attachments/contenttype, with its own dimensions per level.
        setRule.setField(WmPathInfo.getPath(new String[] { "attachments", "contenttype" }, new int[] { 2, 1 }, new int[] { 1, 0 }));
        // The rule is named after the field.
        setRule.setName("contenttype");
        // The value comes from the parameters.
        setRule.setInput(idc.getString("contenttype"));
        // Overwrites any value already in the pipeline.
        setRule.setOverwrite(true);
         
        // Adds the contenttype rule.
        inMap.addNode(setRule);
        
        // Sets the "to" field.
        setRule = new FlowMapSet(null);
        // A top-level field.
        setRule.setField(WmPathInfo.getPath("to", 1, 0));
        // The rule is named after the field.
        setRule.setName("to");
        // The value comes from the parameters.
        setRule.setInput(idc.getString("to"));
        // Overwrites any value already in the pipeline.
        setRule.setOverwrite(true);
        
        // Adds the "to" rule.
        inMap.addNode(setRule);
        
        // Sets the "cc" field.
        setRule = new FlowMapSet(null);
        // A top-level field.
        setRule.setField(WmPathInfo.getPath("cc", 1, 0));
        // The rule is named after the field.
        setRule.setName("cc");
        // The value comes from the parameters.
        setRule.setInput(idc.getString("cc"));
        // Overwrites any value already in the pipeline.
        setRule.setOverwrite(true);
        
        // Adds the "cc" rule.
        inMap.addNode(setRule);
        
        // Sets the "bcc" field.
        setRule = new FlowMapSet(null);
        // A top-level field.
        setRule.setField(WmPathInfo.getPath("bcc", 1, 0));
        // The rule is named after the field.
        setRule.setName("bcc");
        // The value comes from the parameters.
        setRule.setInput(idc.getString("bcc"));
        // Overwrites any value already in the pipeline.
        setRule.setOverwrite(true);
        
        // Adds the "bcc" rule.
        inMap.addNode(setRule);
        
        // Sets the "subject" field.
        setRule = new FlowMapSet(null);
        // A top-level field.
        setRule.setField(WmPathInfo.getPath("subject", 1, 0));
        // The rule is named after the field.
        setRule.setName("subject");
        // The value comes from the parameters.
        setRule.setInput(idc.getString("subject"));
        // Overwrites any value already in the pipeline.
        setRule.setOverwrite(true);
        
        // Adds the "subject" rule.
        inMap.addNode(setRule);
        
        // Sets the "from" field.
        setRule = new FlowMapSet(null);
        // A top-level field.
        setRule.setField(WmPathInfo.getPath("from", 1, 0));
        // The rule is named after the field.
        setRule.setName("from");
        // The value comes from the parameters.
        setRule.setInput(idc.getString("from"));
        // Overwrites any value already in the pipeline.
        setRule.setOverwrite(true);
        
        // Adds the "from" rule.
        inMap.addNode(setRule);
        
        // Sets the "mailhost" field.
        setRule = new FlowMapSet(null);
        // A top-level field.
        setRule.setField(WmPathInfo.getPath("mailhost", 1, 0));
        // The rule is named after the field.
        setRule.setName("mailhost");
        // The value comes from the parameters.
        setRule.setInput(idc.getString("mailhost"));
        // Overwrites any value already in the pipeline.
        setRule.setOverwrite(true);
        
        // Adds the "mailhost" rule.
        inMap.addNode(setRule);
        
        // Copies data/content into attachments/content, so the document is sent as an attachment.
        inMap.addNode(
          FlowGenUtil.getFlowMapCopy(
            new String[] { "data", "content" }, new int[] { 2, 3 }, new int[] { 0, 0 },
            new String[] { "attachments", "content" }, new int[] { 2, 3 }, new int[] { 1, 0 })); 
        // Drops the data record after the copy, so it is not passed to the mail service.
        inMap.addNode(
          FlowGenUtil.getFlowMapDelete("data", 2, 0)); 

        // generate the service sequence        
        return generateServiceCallSequence(
                                  "pub.client:smtp", 
                                  inMap, 
                                  preService, 
                                  postService);  
    }

    /** 
     * Generates the outbound transport flow for FTP. 
     */    
    private static FlowRoot generateFTPInvoke(IData tp, 
                                              String preService, 
                                              String postService)
                                              throws Exception {
        // The FTP fields are taken from the transport parameters. The command is always "put".
        IDataPipelineCursor idc = new IDataPipelineCursor(tp.getCursor());
        
        // set the input map
        FlowMap inMap = new FlowMap(null);
        // These rules fill the inputs of pub.client:ftp.
        inMap.setMode("INPUT");
        // Sets "serverhost".
        FlowMapSet setRule = new FlowMapSet(null);
        // A top-level field.
        setRule.setField(WmPathInfo.getPath("serverhost", 1, 0));
        // The rule is named after the field.
        setRule.setName("serverhost");
        // The value comes from the parameters.
        setRule.setInput(idc.getString("serverhost"));
        // Overwrites any value already in the pipeline.
        setRule.setOverwrite(true);
        
        // Adds the serverhost rule.
        inMap.addNode(setRule);

        // Sets "serverport".
        setRule = new FlowMapSet(null);
        // A top-level field.
        setRule.setField(WmPathInfo.getPath("serverport", 1, 0));
        // The rule is named after the field.
        setRule.setName("serverport");
        // The port is passed as the string found in the parameters.
        setRule.setInput(idc.getString("serverport"));
        // Overwrites any value already in the pipeline.
        setRule.setOverwrite(true);
        
        // Adds the serverport rule.
        inMap.addNode(setRule);
        
        // Sets "username".
        setRule = new FlowMapSet(null);
        // A top-level field.
        setRule.setField(WmPathInfo.getPath("username", 1, 0));
        // The rule is named after the field.
        setRule.setName("username");
        // The value comes from the parameters.
        setRule.setInput(idc.getString("username"));
        // Overwrites any value already in the pipeline.
        setRule.setOverwrite(true);
        
        // Adds the username rule.
        inMap.addNode(setRule);

        // Sets "password".
        setRule = new FlowMapSet(null);
        // A top-level field.
        setRule.setField(WmPathInfo.getPath("password", 1, 0));
        // The rule is named after the field.
        setRule.setName("password");
        // The value comes from the parameters.
        setRule.setInput(idc.getString("password"));
        // Overwrites any value already in the pipeline.
        setRule.setOverwrite(true);
        
        // Adds the password rule.
        inMap.addNode(setRule);
        
        // Sets "command".
        setRule = new FlowMapSet(null);
        // A top-level field.
        setRule.setField(WmPathInfo.getPath("command", 1, 0));
        // The rule is named after the field.
        setRule.setName("command");
        // The command is always "put".
        setRule.setInput("put");
        // Overwrites any value already in the pipeline.
        setRule.setOverwrite(true);
        
        // Adds the command rule.
        inMap.addNode(setRule);
        
        // Sets "dirpath".
        setRule = new FlowMapSet(null);
        // A top-level field.
        setRule.setField(WmPathInfo.getPath("dirpath", 1, 0));
        // The rule is named after the field.
        setRule.setName("dirpath");
        // The value comes from the parameters.
        setRule.setInput(idc.getString("dirpath"));
        // Overwrites any value already in the pipeline.
        setRule.setOverwrite(true);
        
        // Adds the dirpath rule.
        inMap.addNode(setRule);
        
        // Sets "remotefile".
        setRule = new FlowMapSet(null);
        // A top-level field.
        setRule.setField(WmPathInfo.getPath("remotefile", 1, 0));
        // The rule is named after the field.
        setRule.setName("remotefile");
        // %$tid% is replaced at run time because setVariables is on. Example: the tid T gives
        // "ftpfileT.data", so each transaction writes its own file.
        setRule.setInput("ftpfile%$tid%.data");
        // Turns on the variable substitution for this rule.
        setRule.setVariables(true);
        // Overwrites any value already in the pipeline.
        setRule.setOverwrite(true);
        
        // Adds the remotefile rule.
        inMap.addNode(setRule);
        
        // Copies data/content into the top-level content, which is the body of the upload.
        inMap.addNode(FlowGenUtil.getFlowMapCopy(
                           new String[] { "data","content" }, new int[] { 2,3 }, new int[] { 0,0 },
                           new String[] { "content" }, new int[] { 3 }, new int[] { 0 })); 
        // Drops the data record after the copy.
        inMap.addNode(FlowGenUtil.getFlowMapDelete("data", 2, 0)); 
        
        // Wraps the FTP call with the optional pre- and post-services.
        return generateServiceCallSequence(
                                  "pub.client:ftp", 
                                  inMap,  
                                  preService, 
                                  postService);  
    }
    
    /**
     * Generates the outbound transport flow for transports that have their 
     * own outbound process.
     */    
    private static FlowRoot generateTransportInvoke(String mainService, 
                                              String preService, 
                                              String postService) {
         // A null input map means the outbound process receives the pipeline unchanged.
         return generateServiceCallSequence(
                                  mainService, 
                                  null, 
                                  preService, 
                                  postService);  
    }

    /** 
     * Generates service sequence for sending a IS document to an outbound transport
     * service with an optional pre or post processing service being called.
     */    
    private static FlowRoot generateServiceCallSequence(String mainService,
                                                        FlowMap inMap, 
                                                        String preService, 
                                                        String postService) {
        
        // The order of the steps is pre-service, then main service, then post-service. A null or
        // empty pre- or post-service adds no step.
        FlowRoot map = new FlowRoot(null);
        
        // pre processing flow component
        if(preService != null && preService.length() > 0) {
            // The step description for the pre-service.
            Values v = new Values();
            // An invoke step.
            v.put("type", "INVOKE");
            // The comment marks the step in the flow.
            v.put("comment", "PRE PROCESSING");
            // The service that the step invokes.
            v.put("service", preService);

            // Creates the invoke step.
            FlowInvoke call = new FlowInvoke(v);
            // Adds the pre-service as the first step.
            map.addNode(call);
        }
        
        // The step description for the main service.
        Values invokeValues = new Values();
        // An invoke step.
        invokeValues.put("type", "INVOKE");
        // The comment marks the step in the flow.
        invokeValues.put("comment", "INVOKE SERVICE");
        // The service that the step invokes.
        invokeValues.put("service", mainService);

        // The main invoke is the only step that gets the input map.
        FlowInvoke invoke = new FlowInvoke(invokeValues);
        // A null map leaves the pipeline unchanged.
        invoke.setInputMap(inMap);
        // Adds the main step.
        map.addNode(invoke);
        
        // post processing flow component
        if(postService != null && postService.length() > 0) {
            // The step description for the post-service.
            Values v = new Values();
            // An invoke step.
            v.put("type", "INVOKE");
            // The comment marks the step in the flow.
            v.put("comment", "POST PROCESSING");
            // The service that the step invokes.
            v.put("service", postService);

            // Creates the invoke step.
            FlowInvoke call = new FlowInvoke(v);
            // Adds the post-service as the last step.
            map.addNode(call);
        }
        
        // Returns the finished flow.
        return map;
    }

    /* 
     * Returns the connection node name for a given SAP system representation
     * or a default name
     *
     * @param sapSystem the SAP system for which the connection node name is searched
     * @return connection node name
     */  
    private static String getConnectionNodeName(SAPSystem sapSystem) {
        // The first connection node whose alias matches the system's alias, ignoring case, is
        // returned. Its alias comes from the node's "alias" property, or from the text after
        // ":connNode_" when the properties cannot be read.
        String connectionAlias = null;
        // Lists the connection nodes of this adapter and factory type.
        String nodes[] = ConnectionDataNodeManager.getManager().getConnectionDataNodeNames
          (SAPAdapter.getInstance().getAdapterName(), SAPConnectionFactory.class.getName());
          
        // A null system is not searched. It then fails in the default name below.
        if (nodes != null && sapSystem != null) {  
            // Nodes are checked in the order returned by the manager.
            for(int i = 0; i < nodes.length; i++) {
                // The alias found for this node.
                String alias = null;
                // Keeps the current node name for the return.
                connectionAlias = nodes[i];
    
                // Reading the properties may fail with a DetailedException.
                try {
                    // Reads the alias from the node's properties. A node without an "alias"
                    // property leaves alias null, and the comparison below then throws.
                    IData data = ConnectionDataNodeManager.getConnectionDataNode
                               (connectionAlias).getConnectionProperties();
                    
                    // Reads the alias through a cursor.
                    IDataPipelineCursor idc = new IDataPipelineCursor(data.getCursor());
                    // The alias stored in the node's properties.
                    alias = idc.getString("alias");
                } catch(DetailedException e) {
                    // get the alias part out of the connection node name
                    int pos = connectionAlias.lastIndexOf(":connNode_");
                    // Example: "x:connNode_ABC" gives "ABC". A name without the marker is used
                    // whole.
                    alias = pos < 0 ? connectionAlias
                                    : connectionAlias.substring(pos + ":connNode_".length());
                }
                
                // The comparison ignores case.
                if(alias.equalsIgnoreCase(sapSystem.getAlias()))
                  return connectionAlias;
            }
        }
        
        // connection node name has not been found, so we generate
        // a standard name out of the alias
        return "app.sap.connection:connNode_" + sapSystem.getAlias();
    }
    
    /* 
     * Returns the listener node name for a given SAPListener representation
     * or a default name
     *
     * @param sapListener the SAP listener for which the node name is searched
     * @return listener node name
     */    
    private static String getListenerNodeName(SAPListener sapListener) {
        // The first listener node whose name suffix after ":lsNode_" matches the listener's alias,
        // ignoring case, is returned. Otherwise "app.sap.listener:lsNode_<alias>" is used.
        String listenerAlias = null;
        // Lists the listener nodes of this adapter. The array is used without a null check.
        IData[] nodes = ListenerManager.queryAllListeners
                         (SAPAdapter.getInstance().getAdapterName(), 
                          SyncRFCHandler.class.getName());
          
        // Nodes are checked in the order returned by the manager.
        for(int i = 0; i < nodes.length; i++) {
            // Reads each node's name through a cursor.
            IDataPipelineCursor idc = new IDataPipelineCursor(nodes[i].getCursor());
            // The full name of the listener node.
            listenerAlias = idc.getString("listenerNodeName");

            // get the alias part out of the listener node name
            int pos = listenerAlias.lastIndexOf(":lsNode_");
            // Example: "x:lsNode_L1" gives "L1". A name without the marker is used whole.
            String alias = pos < 0 ? listenerAlias
                                   : listenerAlias.substring(pos + ":lsNode_".length());
            
            // The comparison ignores case.
            if(alias.equalsIgnoreCase(sapListener.getAlias()))
              return listenerAlias;
        }
        
        // listener node name has not been found, so we generate
        // a standard name out of the alias
        return "app.sap.listener:lsNode_" + sapListener.getAlias();
    }
   
   /**
    * Prints the getFSName result for one sample name. The adapter is not used.
    */
   public static void main(String args[]) throws Exception {
       // The sample input.
       String name  = "4sender";
       // Prints the file-system name produced by getFSName.
       System.out.println(SAPAdapterUtil.getFSName(name));     
   }
}
