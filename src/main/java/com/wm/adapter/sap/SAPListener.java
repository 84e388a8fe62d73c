package com.wm.adapter.sap;

import com.sap.conn.idoc.jco.JCoIDoc;
import com.sap.conn.idoc.jco.JCoIDocHandler;
import com.sap.conn.idoc.jco.JCoIDocHandlerFactory;
import com.sap.conn.idoc.jco.JCoIDocServer;
import com.sap.conn.idoc.jco.JCoIDocServerContext;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoRuntimeException;
import com.sap.conn.jco.server.JCoServer;
import com.sap.conn.jco.server.JCoServerContextInfo;
import com.sap.conn.jco.server.JCoServerErrorListener;
import com.sap.conn.jco.server.JCoServerExceptionListener;
import com.sap.conn.jco.server.JCoServerRunnable;
import com.sap.conn.jco.server.JCoServerState;
import com.sap.conn.jco.server.JCoServerStateChangedListener;
import com.sap.conn.jco.server.JCoServerThreadStarter;
import com.wm.adapter.sap.error.SAPAdapterConnectionException;
import com.wm.adapter.sap.error.SAPAdapterException;
import com.wm.adapter.sap.listener.Listener;
import com.wm.adapter.sap.listener.ListenerThread;
import com.wm.adapter.sap.listener.RFCListener;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.rfc.Throughput;
import com.wm.adapter.sap.util.FastStringBuffer;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPConfig;
import com.wm.app.b2b.server.Scheduler;
import com.wm.pkg.art.error.DetailedException;
import com.wm.util.CronJob;
import com.wm.util.Values;
import com.wm.util.coder.Codable;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The core implementation of a SAP listener (to a SAP system).
 *
 *
 */
public class SAPListener implements Cloneable, Codable, Constants, JCoServerStateChangedListener

{
    private static final int STATE_STOPPED  = 0;
    private static final int STATE_STOPPING = 1;
    private static final int STATE_STARTED  = 2;
    private static final int STATE_ALIVE    = 3;

    private static final boolean   debug    = false;  

    private String                   _alias; 

    private String                   _progID; 

    private String                   _gwHost; 

    private String                   _gwService; 

    private String                   _repositoryAlias; 

    private int                      _threadCount; 

    private long                     _listenerStarts; 

    private boolean                  _trace; 


    private Notifications            _notifications; 

    private boolean                  _logTransactionStatus = false; 

    private boolean                  _storeMsgBody = false; 


    private SAPSystem                _sap;     

    private JCoIDocServer            _jcoServer; 

    private int                      _state;   

    private String                   _identifier; 

    private Hashtable<String, Throwable>     _errors; 


    private CronJob                  listenerRestarter = null;

    private ThrowableListener        throwableListener = null;

    private RFCListener              rfcListener; 

    private Listener        serverHandler;

    public  Throughput               throughput; 


   /**
   * Starts the JCo server threads as named listener threads.
   *
   */
   static class ISThreadStarter implements JCoServerThreadStarter
   {
      private int        _count;
      private String     _alias;
      private JCoServer  _jcoServer;

      ISThreadStarter(JCoServer jcoServer, String alias)
      {  _jcoServer = jcoServer;
         _alias     = alias;
         _count     = 0;
      }

      public void start(JCoServerRunnable jcoServerThreadToBeStarted) throws Exception
      {
          String threadNum;

          // Locks on the shared server so that concurrent thread starts each get a distinct
          // sequence number.
          synchronized (_jcoServer)
          {  threadNum = _count++ + "";
          }

          // The router string is appended directly to the gateway host with no separator between
          // them.
          String threadName = "sap.rfc.Listener-\"" + _alias + "\"-" + _jcoServer.getProgramID() + "-"
                              + _jcoServer.getSAPRouterString() + _jcoServer.getGatewayHost() + "-" + threadNum;

          ListenerThread isServerThread = new ListenerThread(jcoServerThreadToBeStarted);
          isServerThread.setName(threadName);
          isServerThread.start();

          Log.log(3, 104, threadName);
      }
   }


   /**
   * Logs exceptions and errors of the JCo server and records them
   * while the server is started or alive.
   *
   */
   static class ThrowableListener implements JCoServerExceptionListener, JCoServerErrorListener
   {
      private SAPListener  _listener;
      private String       _alias;

      private ThrowableListener()
      {
      }

      ThrowableListener(SAPListener listener, String alias)
      {  _alias    = alias;
         _listener = listener;
      }

      public void serverExceptionOccurred(JCoServer server,
                                          String connectionID,
                                          JCoServerContextInfo serverCtx,
                                          Exception e)
      {
          // Events from other JCo servers are ignored. Only this listener's server is handled.
          if ( server != _listener._jcoServer ) {
              return;
          }

          // Uses the connection ID from the server context when there is one. An empty ID falls
          // back to a startup marker, so errors without a connection share one key and overwrite
          // each other.
          String connID = serverCtx == null ? connectionID : serverCtx.getConnectionID();
          if ( connID == null || connID.length() == 0 ) {
              connID = "<" + _listener._identifier + " startup>";
          }

          JCoServerState state = server.getState();
          String msg = e.getLocalizedMessage();
          if ( msg == null ) {
              msg = e.toString();
          }

          Log.log(5, 104, new String[]{_alias, state.toString(), connID, msg});

          // Errors are recorded only while the server is STARTED or ALIVE. startJCoServer reads
          // them to decide whether a start failed. Errors in other states are only logged.
          if ( state == JCoServerState.STARTED ) {
              synchronized (_listener._errors) {
                  _listener._errors.put(connID, e);
              }
          }

          if ( state == JCoServerState.ALIVE ) {
              synchronized (_listener._errors) {
                  _listener._errors.put(connID, e);
              }
          }
      }

      public void serverErrorOccurred(JCoServer server,
                                      String connectionID,
                                      JCoServerContextInfo serverCtx,
                                      Error e)
      {
          if ( server != _listener._jcoServer ) {
              return;
          }

          // Uses the same keying as for exceptions, so an error and an exception on one connection
          // replace each other in _errors.
          String connID = serverCtx == null ? connectionID : serverCtx.getConnectionID();
          if ( connID == null || connID.length() == 0 ) {
              connID = "<" + _listener._identifier + " startup>";
          }

          JCoServerState state = server.getState();
          String msg = e.getLocalizedMessage();
          if ( msg == null ) {
              msg = e.toString();
          }

          Log.log(5, 104, new String[]{_alias, state.toString(), connID, msg});

          if ( state == JCoServerState.STARTED ) {
              synchronized (_listener._errors) {
                  _listener._errors.put(connID, e);
              }
          }

          if ( state == JCoServerState.ALIVE ) {
              synchronized (_listener._errors) {
                  _listener._errors.put(connID, e);
              }
          }
      }
   }


   /**
   * Hands out the listener's server handler for incoming IDocs.
   *
   */
   static class IDocHandlerFactory implements JCoIDocHandlerFactory
   {
      private Listener  _serverHandler;

      IDocHandlerFactory(Listener serverHandler)
      {  _serverHandler = serverHandler;
      }

      /**
       * Every server context gets the same shared handler instance, so the handler must allow
       * calls from several server threads at once.
       */
      public JCoIDocHandler getIDocHandler(JCoIDocServerContext serverCtx)
      {  return _serverHandler;
      }
   }


   /**
   * Constructs a new instance of SAPListener.
   *
   */
   public SAPListener()

   {
       _state         = STATE_STOPPED;
       _notifications = new Notifications();
   }




   /**
   * Constructs a new instance of SAPListener.
   *
   */
   public SAPListener(RFCListener _RFCListener)
   throws  SAPAdapterException

   {
       this();

       // The repository alias must name a known SAP system before any field is set. Otherwise
       // construction fails at once.
       SAPSystem sapSys = SAPSystem.mgr.getSAPSystem(_RFCListener.getRepositoryServer());
       if (sapSys == null)
       throw com.wm.adapter.sap.util.Error.createAdapterException(104,
                                              WmSAPExceptionBundle.LISTENER_REPO_ALIAS_UNDEFINED,
                                              _RFCListener.getRepositoryServer());


       try {
             rfcListener       = _RFCListener;
             _sap              = sapSys;
             _alias            = (_RFCListener.getListenerNode().getNSName()).getFullName();
             _trace            = _RFCListener.createTrace();
             _threadCount      = _RFCListener.getThreadCount();
             _progID           = _RFCListener.getProgramId();
             _gwService        = _RFCListener.getGatewayService();
             _gwHost           = _RFCListener.getGatewayHost();
             _repositoryAlias  = _RFCListener.getRepositoryServer();
             _listenerStarts   = 0;
             _errors           = new Hashtable<>();

             // This listener is registered with the manager before the JCo server is created, as the
             // server reads its properties through the manager. If creation throws, it is removed again.
             SAPSystem.mgr.putSAPListener(this);
             
             // The handler and the error listener must exist before createJCoServer, which wires
             // them into the server.
             serverHandler = new Listener(this);
             throwableListener = new ThrowableListener(this, _alias);
             
             createJCoServer();
             // Needs _jcoServer, so it must come after createJCoServer. The ThrowableListener
             // startup marker uses this value.
             _identifier = _alias +"\"-" + _jcoServer.getProgramID() + "-"+ _jcoServer.getSAPRouterString() + _jcoServer.getGatewayHost();
       }
       catch (DetailedException ex)
       {
            // Any DetailedException during setup is reported as a missing listener alias, whatever
            // its actual cause.
            throw com.wm.adapter.sap.util.Error.createBasicException(100, WmSAPExceptionBundle.BASIC_NO_SAP_LISTENER_ALIAS_GIVEN);
       }
       catch (JCoException ex)
       {
            SAPSystem.mgr.removeSAPListener(this);
            throw com.wm.adapter.sap.util.Error.createAdapterException(104,
                                                   WmSAPExceptionBundle.LISTENER_ERROR_ON_INITIALIZING_LISTENER,
                                                   ex.getLocalizedMessage());
       }
        catch (JCoRuntimeException ex)
        {
             SAPSystem.mgr.removeSAPListener(this);
             throw com.wm.adapter.sap.util.Error.createAdapterException(104,
                                                    WmSAPExceptionBundle.LISTENER_ERROR_ON_INITIALIZING_LISTENER,
                                                    ex.getLocalizedMessage());
        }
   }


   /**
    * Returns the <code>RFCListener</code> ARTifacts of this SAP Listener.
    *
    * @return the <code>RFCListener</code> ARTifacts.
    */ 
   public RFCListener getARTListener()
   {  return rfcListener; 

   }


   /**
   * Returns the alias of this SAP Listener.
   *
   * @return the alias.
   */
   public String getAlias()
   {  return _alias;
   }


   /**
   * Returns the defined program ID of this SAP Listener.
   *
   * @return the program ID.
   */
   public String getProgID()
   {  return _progID;
   }


   /**
   * Returns the host name of the SAP gateway to which
   * this SAP Listener is connected.
   *
   * @return the host name.
   */
   public String getGatewayHost()
   {  return _gwHost;
   }


   /**
   * Returns the gateway service usded by this SAP Listener.
   *
   * @return the gateway service.
   */
   public String getGatewayService()
   {  return _gwService;
   }


   /**
   * Returns the alias of the SAP repository to be used by this
   * SAP Listener.
   *
   * @return the repository alias.
   */
   public String getRepositoryAlias()
   {  return _repositoryAlias;
   }


   /**
   * Returns the SAP system instance this SAP Listener is
   * connected with.
   *
   * @return the SAP system instance.
   */
   public SAPSystem getSAPSystem()
   {  return _sap;
   }


   /**
   * Returns a flag indicating if protocol (RFC trace)
   * is enabled for this SAP Listener.
   *
   * @return the RFC trace enabled flag.
   */
   public boolean useTrace()
   {  return _trace;
   }


   /**
    * Returns the thread count defined for this SAP Listener.
    *
    * @return the thread count.
    */
   public int getThreadCount()
   {  return _threadCount;
   }


   /**
   * Returns the number of times the listener thread has been
   * started.
   *
   * @return the start count.
   */
   public long listenerThreadStarts()
   {  return _listenerStarts;
   }


   /**
   * Returns a flag indicating if relevant information concerning the
   * processing status of an IDoc is written to the unique ID of the
   * corresponding wM transaction record.
   *
   * @return the transaction status logging option.
   */
   public boolean logTransactionStatus()
   {  return _logTransactionStatus;
   }


   /**
   * Returns a flag indicating if IDoc messages in a unique ID
   * of the corresponding  wM transaction record are stored.
   *
   * @return the message body storage option.
   */
   public boolean storeMsgBody()
   {  return _storeMsgBody;
   }


   /**
   * Returns the adapter notifications for this SAP Listener.
   *
   * @return the registered notifications.
   */
   public Values getAdapterNotifications()
   {  return  _notifications.getNotifications();

   }


   /**
   * Set the alias of this SAP Listener.
   *
   */
   public void setAlias(String alias)
   {  _alias = alias;

   }


   /**
   * Set the program ID this SAP Listener should use
   * when it registers at the given SAP gateway.
   *
   */
   public void setProgID(String value)
   {  _progID = value;

   }


   /**
   * Set the host name of the SAP gateway to connect to.
   *
   */
   public void setGatewayHost(String value)
   {  _gwHost = value;

   }


   /**
   * Set the gateway service to be used by this SAP Listener.
   *
   */
   public void setGatewayService(String value)
   {  _gwService = value;

   }


   /**
   * Set the alias of the SAP repository to be used by this
   * SAP Listener.
   *
   */
   public void setRepositoryAlias(String value)
   {  _repositoryAlias = value;

   }


   /**
   * Set the RFC trace flag for this SAP Listener (for debugging purpose).
   *
   */
   public void setTrace(boolean trace)
   {  _trace = trace;

   }


   /**
   * Set the thread count for this SAP Listener.
   *
   */
   public void setThreadCount(int threadCount)
   {  _threadCount = threadCount > 0 ? threadCount : 1 ;

   }


   /**
   * Set the adapter notifications for this SAP Listener.
   *
   */
   public void setAdapterNotifications(Values ns)
   {  _notifications.setNotifications(ns);

   }


   /**
   * Returns a flag indicating if this SAP Listener is
   * started.
   *
   * <p>Although a SAP Listener started is not necessarily
   * in status running, i.e. is not connected with a SAP gateway.
   * </p>
   * <p>
   * To check wether this SAP Listener is connected with a SAP
   * gateway use method isRunning()
   * </p>
   * @return the started flag.
   */
   public boolean isStarted()
   {  return _state == STATE_STARTED;

   }


   /**
   * Returns a flag indicating if this SAP Listener is
   * stopped.
   * <p>
   *
   * @return the stopped flag.
   */
   public boolean isStopped()
   {  return _state == STATE_STOPPED;

   }


   /**
   * Returns a flag indicating if this SAP Listener is
   * running, i.e. is connected with a SAP gateway.
   * <p>
   * To check wether this SAP Listener is started
   * use method isStarted()
   * </p>
   * @return the running flag.
   */
   public boolean isRunning()
   {  return _state == STATE_ALIVE;

   }


   /**
   * Retrieve the property with the given name of this listener.
   *
   */
   public Object getValue(String key)
   {
       if (key.equals("alias"))
       {  return _alias;
       }
       if (key.equals("programID"))
       {  return _progID;
       }
       if (key.equals("repository"))
       {  return _repositoryAlias;
       }
       if (key.equals("gatewayHost"))
       {  return _gwHost;
       }
       if (key.equals("gatewayService"))
       {  return _gwService;
       }
       // The thread count is returned as an Integer, while the boolean options are returned as
       // "true"/"false" strings.
       if (key.equals("threadCount"))
       {  return new Integer(_threadCount);
       }
       if (key.equals("trace"))
       {  return ""+_trace;
       }
       if (key.equals("logTransactionStatus") )
       {  return  (_logTransactionStatus ? "true" : "false");
       }
       if (key.equals("storeMsgBody") )
       {  return  (_storeMsgBody ? "true" : "false");
       }
       if (key.equals("inboundServices"))
       {  return _notifications;
       }

       return null;
   }


   /**
   * Sets the given value of the specified property of this listener.
   *
   * @param   value  the value of the specified property.
   */
    @Override
   public void setValue(String key, Object value)
   {
       if (key.equals("alias"))
       {  _alias = (String) value;
       }
       else
       if (key.equals("programID"))
       {  _progID = (String) value;
       }
       else
       if (key.equals("gatewayHost"))
       {  _gwHost = (String) value;
       }
       else
       if (key.equals("gatewayService"))
       {  _gwService = (String) value;
       }
       else
       if (key.equals("repository"))
       {  _repositoryAlias = (String) value ;
       }
       else
       if (key.equals("threadCount"))
       {  _threadCount =  (Integer) value;
       }
       else
       if (key.equals("logTransactionStatus") )
       {  _logTransactionStatus = "true".equals( (String) value);
       }
       else
       if (key.equals("storeMsgBody") )
       {  _storeMsgBody = "true".equals( (String) value);
       }
       else
       if (key.equals("inboundServices"))
       {  _notifications = (Notifications) value;
       }
       else
       if (key.equals("trace"))
       {  if (value instanceof java.lang.Integer)
               _trace = ((Integer) value).intValue() == 1;
          else
          if (value instanceof java.lang.String)
               _trace = ((String) value).equals("true");
          else
               _trace = false;

       }
       else


       // --> Compatibility: <--

       if (key.equals("progid"))
       {  _progID = (String) value;
       }
       else
       if (key.equals("service"))
       {  _gwService = (String) value;
       }
       else
       if (key.equals("numThreads"))
       {  _threadCount =  (Integer) value;
       }
       else
       if (key.equals("server"))
       {  _gwHost = (String) value;
       }

   }


   /**
   * Return the keys for all settable properties of this connection.
   *
   */
    @Override
   public String[] getValueKeys()
   {  String[] s = new String[] {   "alias",
                                    "programID",
                                    "gatewayHost",
                                    "gatewayService",
                                    "repository",
                                     "threadCount",
                                     "trace",
                                     "logTransactionStatus",
                                     "storeMsgBody",
                                     "inboundServices"
                                 }; return s;
   }

   
   


   private void createJCoServer() throws JCoException
   {  
      // The server is looked up by the listener alias, so the JCo server configuration must be
      // registered under that same name.
      _jcoServer = JCoIDoc.getServer(_alias);
      _jcoServer.setRepository(_sap.getRFCListenerRepository());
      _jcoServer.setIDocRepository(_sap.getIDocRepository());
      com.sap.conn.jco.server.DefaultServerHandlerFactory.FunctionHandlerFactory factory =
          new com.sap.conn.jco.server.DefaultServerHandlerFactory.FunctionHandlerFactory();

      // The same handler serves generic function calls, security checks and TID handling.
      factory.registerGenericHandler(serverHandler);
      _jcoServer.setCallHandlerFactory(factory);
      _jcoServer.setSecurityHandler(serverHandler);
      _jcoServer.setTIDHandler(serverHandler);
      _jcoServer.setIDocHandlerFactory( new IDocHandlerFactory(serverHandler));
      _jcoServer.addServerExceptionListener(throwableListener);               
      _jcoServer.addServerErrorListener(throwableListener);
      _jcoServer.setServerThreadStarter( new ISThreadStarter( _jcoServer, _alias ) );

      

      // The monitor is fetched once here, and the thread count getters below also read from it.
      _jcoServer.getMonitor();

        if (SAPConfig.printPerformance) {
            throughput = new Throughput(_alias);
            _jcoServer.setThroughput(throughput);
        }
   }


    /**
     * Builds the JCo server configuration. The worker thread count, its minimum and the connection
     * count all equal the thread count. SNC requires a known library path.
     */
    public Properties getJCoServerProperties()
    {   Properties prop = new Properties();
        
        prop.setProperty("jco.server.progid", _progID);              
        prop.setProperty("jco.server.gwhost", _gwHost);
        prop.setProperty("jco.server.gwserv", _gwService);
        prop.setProperty("jco.server.connection_count", (_threadCount+""));
        prop.setProperty("jco.server.worker_thread_count", (_threadCount+""));
        prop.setProperty("jco.server.worker_thread_min_count", (_threadCount+""));
        prop.setProperty("jco.server.trace", (_trace ? "1" : "0"));
        prop.setProperty("jco.server.repository_destination", _repositoryAlias);
        // A startup delay of 0 removes any wait before the server first tries to connect.
        prop.setProperty("jco.server.max_startup_delay", "0");          

        // Important:
        // Reset SAPRouter
        prop.setProperty("jco.server.saprouter", "");


        
            if (rfcListener.usesSNC()) {
                String libPath = SAPSystem.mgr.getSNCLibPath();
                // SNC was requested but no library path is available, so the listener must not
                // start.
                if ( libPath != null && libPath.length() > 0 )
                {
                    prop.setProperty("jco.server.snc_mode", "1");
                    prop.setProperty("jco.server.snc_lib",  libPath);
                    prop.setProperty("jco.server.snc_myname", rfcListener.getSncMyName());
                    prop.setProperty("jco.server.snc_qop", rfcListener.sncQoPcode());
                }
                else 
                {   Log.log(14, 104);

                    throw new JCoRuntimeException(101,
                                                  "JCO_ERROR_CONFIGURATION",
                                                  "SNC is configured for listener " + _alias + " but no SNC library path is set");
                }
            }
            else
                prop.setProperty("jco.server.snc_mode", "0");
            

            if (SAPConfig.useIDocPartnerProfileRelease) {
                prop.setProperty("idoc.jco.server.usePartnerProfileRelease", "1");
            }
            else {
                prop.setProperty("idoc.jco.server.usePartnerProfileRelease", "0");
            }
            
    
            // Configure SAPRouter
            SAPSystem[] sapSys = SAPSystem.mgr.getSAPSystems();
            if ( sapSys != null
                 && sapSys.length > 0
                 && _gwHost != null )

            {
                    // The first matching system wins. Host names are compared without surrounding
                    // spaces and ignoring case.
                    for ( int i = 0; i < sapSys.length; i++ ) {
                        String appHost = sapSys[i].getAppServerHost();
                        if ( appHost != null
                               && appHost.trim().equalsIgnoreCase(_gwHost.trim())
                               && sapSys[i].getRouterString() != null
                               && sapSys[i].getRouterString().length() > 0  ) {
                                prop.setProperty("jco.server.saprouter", sapSys[i].getRouterString().trim());

                                Log.log(25, 104,
                                                   new String[]{_alias, 
                                                                sapSys[i].getRouterString().trim(),
                                                                appHost}
                                                  );
                                return prop;
                        }
                    }
            }

            return prop;
    }



   /**
   * Returns a loggable string representation of this SAP Listener.
   *
   * @return the string representation.
    */
   public String toString()
   {
       FastStringBuffer buf = new FastStringBuffer();

       buf.append("ListenerInstance[").append(_progID).append(", ").append(_gwHost).append(", ");
       buf.append(_gwService).append(", ").append(_repositoryAlias).append(", ");
       buf.append(Integer.toString(_threadCount)).append('(').append( _trace ? 'T' : ' ');
       buf.append( ")]");

       return buf.toString();

   }


   private boolean waitForServerToStop(int secondsToWait) {
       // Returns false at once unless the server is currently STOPPING. A server that is STARTED,
       // ALIVE or DEAD is never waited on here, so callers must issue stop() before calling this.
       if ( _jcoServer.getState() != JCoServerState.STOPPING ) {
           // Server not stopping
          return false;
       }

       // The timeout is counted in 100 ms polls. For example, 5 seconds gives 5000 / 100 = 50
       // polls. A non-positive value waits with no limit until the server reports STOPPED.
       int wait =  1000 * secondsToWait;
       int period = 100;
       int i=0;

       try {
       if ( wait > 0 ) {
           // A positive wait below one period still gets one poll. Integer division drops any
           // remainder, so 250 ms would give 2 polls.
           wait = wait < period ? 1 : wait/period;

           for ( i=0; i < wait; i++ ) {
               if ( _jcoServer.getState() != JCoServerState.STOPPED ) {
                  Thread.sleep(period);
               }
               else {
                  break;
               }
           }
       }
       else {
           while ( _jcoServer.getState() != JCoServerState.STOPPED ) {
               Thread.sleep(period);
           }
       }
       }
       catch (Exception ex) {
       }

       // The result comes from the state after the loop, so an interrupted sleep still reports the
       // real server state.
       return ( _jcoServer.getState() == JCoServerState.STOPPED );
   }

    /**
     * Starts the JCo server and polls its state until it reaches ALIVE, DEAD or STOPPED, or until
     * the timeout passes. Throws if the server is not ALIVE or if any error was recorded during
     * startup.
     */
    private void startJCoServer(int secondsToWait) throws SAPAdapterConnectionException {
        // Errors from an earlier start are discarded so that only failures from this attempt
        // decide the outcome.
        _errors.clear();

        if (SAPConfig.printPerformance) {

            if (throughput != null) {
                throughput._reset();
            }
        }

        long startTime = System.currentTimeMillis();
        int checkPeriod = 200;

        try {
            // The connection count follows the configured thread count on every start, so a
            // changed thread count takes effect on the next start.
            _jcoServer.setConnectionCount(_threadCount);

            _jcoServer.start();

        } catch (Throwable t) {
            // A failing start() is only logged here. The polling loop below still runs and reports
            // the failure through the server state and the recorded errors.
            String msg = t.getMessage();
            Log.log(1, 102, msg);
        }

        boolean success = false;

        try {

            // With a timeout of zero or less, the loop never runs, success stays false, and the
            // method always throws.
            long timeOut = (startTime + 1000 * secondsToWait);
            int i = 0;

            while (System.currentTimeMillis() < timeOut) {
                Thread.sleep(checkPeriod);

                JCoServerState state = _jcoServer.getState();
                // The state is polled every 200 ms. A 30-second timeout allows about 150 checks.
                if (state == JCoServerState.ALIVE) { // success

                    success = true;
                    break;

                } else if (state == JCoServerState.DEAD || state == JCoServerState.STOPPED) {
                    break; // all hope lost

                } else { // keep trying
                    i++;
                    continue;
                }
            }

        } catch (Exception ex) {
            // Ignore.
        }

        // Reaching ALIVE is not enough. Any exception or error recorded by ThrowableListener
        // during startup also causes the start to fail.
        if (success && _errors.size() <= 0) { // all fine, don't continue.
            return;
        }

        Throwable t = null;
        String errMsg = null;

        // Errors are keyed by connection ID in a Hashtable, which has no defined order. The
        // message reported is from whichever error the enumeration returns last, not necessarily
        // the most recent one.
        synchronized (_errors) {
            Enumeration errorEnum = _errors.elements();
            while (errorEnum.hasMoreElements()) {
                t = (java.lang.Throwable) errorEnum.nextElement();
            }
        }

        if (t != null) {
            errMsg = t.getLocalizedMessage();
        }

        // A fallback message is used when no error was recorded, as after a timeout or a
        // DEAD/STOPPED state without any exception.
        if (errMsg == null) {
            errMsg = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_STARTUP_ERROR);
        }

        throw com.wm.adapter.sap.util.Error.createAdapterConnectionException(104,
                WmSAPExceptionBundle.LISTENER_ERROR_ON_INITIALIZING_LISTENER,
                errMsg);
    }

   
   /**
    * Starts the listener only when the JCo server is STOPPED, or is DEAD and then stops within the
    * stop timeout. In any other state this returns quietly with no change. If startJCoServer
    * throws, _state stays STARTED and the restarter is not scheduled.
    */
   public synchronized void startListener() 
   throws SAPAdapterConnectionException
   
   {
       // make sure there is a SAP system instance defined
       if (getSAPSystem() == null)
       
           throw com.wm.adapter.sap.util.Error.createAdapterConnectionException(104,
                                                           WmSAPExceptionBundle.LISTENER_ERROR_ON_INITIALIZING_LISTENER,
                                                           "sapSystem null");

       // check state of jco server. only start if it is in the state STOPPED
       JCoServerState serverState = _jcoServer.getState();
       
       // A DEAD server cannot be started directly. It must be stopped first so that it reaches
       // STOPPED.
       if (serverState == JCoServerState.DEAD)
       {  // stop the server before start
          
          try {_jcoServer.stop();} catch (Exception ex) {}

          // wait for server to stop
          waitForServerToStop(SAPAdapterManager.getListenerStopTimeout());
          
          // update local var
          serverState = _jcoServer.getState();
       }
       
       if (serverState != JCoServerState.STOPPED)
         return;


       // reset start count
       _listenerStarts = 0;


       // set state to started
       _state  = STATE_STARTED;

       // add this as a serverStateChanged listener
       _jcoServer.addServerStateChangedListener(this);

       startJCoServer(SAPAdapterManager.getListenerStartTimeout());

       // init restart thread for this SAP Listener. The purpose is to check
       // after a certain time if listener is alive or not.
       
       initRestarter();

       // set internal state
       _state  = STATE_ALIVE;
       Log.log(2, 104,_gwHost, _progID,_gwService);
   }


   /**
    * Cancels the periodic restarter first, so it cannot restart the server while it is being
    * stopped. _state stays STOPPING if the server does not reach STOPPED within the timeout.
    */
   protected void stopListener()
   {
        if (listenerRestarter != null) {
            Scheduler.cancelTask(listenerRestarter);
            listenerRestarter = null;
        }

        _state = STATE_STOPPING;
        JCoServerState state = _jcoServer.getState();

        // A stop already in progress is awaited before deciding whether to stop again.
        if (state == JCoServerState.STOPPING) { // unclean stop ongoing
            waitForServerToStop(SAPAdapterManager.getListenerStopTimeout());
            state = _jcoServer.getState();
        }

        if (state == JCoServerState.STOPPED) { // no problem
            _state = STATE_STOPPED;

            return;
        }

        // state is not stopped. try again...
        Log.log(6, 104,_progID,_gwHost, _gwService);

        _jcoServer.stop();
        waitForServerToStop(SAPAdapterManager.getListenerStopTimeout());

        if (_jcoServer.getState() != JCoServerState.STOPPED) {
            Log.log(7, 104,
                                  new String[]{ _progID,
                                                _gwHost,
                                                _gwService,
                                                getStateAsString()}
                                );
        } else { // everything ok.
            _state  = STATE_STOPPED;

            Log.log(8, 104, _progID,_gwHost, _gwService);

            // The state listener is removed only after a confirmed stop. After a failed stop it
            // stays registered, and startListener may add it again later.
            _jcoServer.removeServerStateChangedListener(this);
        }
    }





   /**
   * Stop and start this SAP Listener.
   *
   * <p>Called periodically by a scheduled task to ensure that the
   * SAP Listener is running properly.
   * </p>
   */
   private void restartListener()
   {

	   Log.log(9, 104,
                       _progID, _gwHost, getStateAsString());

	   JCoServerState serverState = _jcoServer.getState();
       // Acts only when the listener is meant to be running but the JCo server is neither ALIVE
       // nor STARTED. A listener that was stopped on purpose is never restarted.
       if ( (_state == STATE_STARTED || _state == STATE_ALIVE)

           && serverState != JCoServerState.ALIVE
           && serverState != JCoServerState.STARTED) {

		    Log.log(12, 104,
			     _progID,_gwHost, _gwService);

		try
		{
            // check state of jco server. only start if it is in the state STOPPED
            if (serverState == JCoServerState.DEAD) {

                _jcoServer.stop();
                // wait up to one check period less 5 seconds
                waitForServerToStop( 60 * SAPAdapterManager.getListenerCheckTime() - 5 );
                serverState = _jcoServer.getState();
            }
            
            if (serverState == JCoServerState.STOPPED) {

            	Log.log(12, 104,
                                                _progID, _gwHost, _gwService);

                startJCoServer( 60 * SAPAdapterManager.getListenerCheckTime() - 5 );
            }
            

		}
		catch (Throwable t)
		{
			// Ignore any throwable.

			Log.log(13, 104,
                                t.toString(), t.getMessage() );

		}

	   }
   }


   /***
   * Captures the server state changes, i.e. logs them and counts
   * the starts of the listener thread.
   *
   */
   public void serverStateChangeOccurred(JCoServer server,
                                             JCoServerState oldState,
                                             JCoServerState newState)
   {

       if ( server != _jcoServer ) {

	       return;
       }

	   // The state-change message is built and logged only above level 6, which saves formatting
	   // work on every transition.
	   if ( Log.getLevel(104) > 6 )
	   {  Object[]  stateArgs =
	       new Object[] {  getListenerStateString(oldState),
			                       getListenerStateString(newState),
			                       _progID,
                                _gwHost};

           Log.log(11, 104, stateArgs);

       }

       // Only transitions into ALIVE are counted. A repeated ALIVE to ALIVE notification does not
       // increase the count.
       if (listenerThreadBorn(oldState, newState)) {
		  _listenerStarts++;
	   }
   }


   private final boolean listenerThreadBorn(JCoServerState oldState,
                                                JCoServerState newState)
   {  return ( oldState != JCoServerState.ALIVE && newState == JCoServerState.ALIVE) ;
   }


   // Returns a short string representation of a JCo server state.
   private String getListenerStateString(JCoServerState state)
   {
       FastStringBuffer buf = new FastStringBuffer((int)16);

       buf.append('[');

       if ( state == JCoServerState.DEAD ) {

           buf.append('D');

       }
       else if ( state == JCoServerState.STOPPED ) {

           buf.append('O');

       }
       else if ( state == JCoServerState.STOPPING ) {

           buf.append('P');

       }
       else if ( state == JCoServerState.STARTED ) {

           buf.append('S');

       }
       else if ( state == JCoServerState.ALIVE ) {

           buf.append('L');

       }

       buf.append(']');

       return buf.toString();
   }


   public int getActiveThreadCount()
   {  return  _jcoServer.getMonitor().getCurrentServerThreadCount();
   }


   public int getBusyThreadCount()
   {  return  _jcoServer.getMonitor().getUsedServerThreadCount();
   }


   public int getMaximumBusyThreadCount()
   {  return  _jcoServer.getMonitor().getMaximumUsedServerThreadCount();
   }
   
   
   public void cleanup()
   {  stopListener();
      
      // A release failure is logged and not rethrown, so the listener is still unregistered and
      // the repository cleanup still runs.
      try {  _jcoServer.release();} catch (JCoRuntimeException e) 
      {
          Log.log(1, 102,
                  e.getMessage());
      }
      
      SAPSystem.mgr.removeSAPListener(this);
      // This runs after removeSAPListener, so this listener no longer counts as a user of the
      // repository.
      SAPSystem.mgr.deleteSAPSystemRepoIfUnused(_sap, 0);
   }

   
   public String getStateAsString()
   {  JCoServerState state = _jcoServer == null ? JCoServerState.STOPPED : _jcoServer.getState();
      
      if (state == JCoServerState.STARTED)
        return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_LISTENER_STARTED);

      if (state == JCoServerState.STOPPED)
        return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_LISTENER_STOPPED);

      if (state == JCoServerState.STOPPING)
        return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_LISTENER_STOPPING);

      if (state == JCoServerState.ALIVE)
        return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_LISTENER_ALIVE);

      if (state == JCoServerState.DEAD)
        return SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_LISTENER_DEAD);
      
      return state.toString();
   }
   
   public void initRestarter()
   {  if (listenerRestarter != null)
      {  Scheduler.cancelTask(listenerRestarter);
         listenerRestarter = null;
      }

      // The check time is in minutes. For example, 5 minutes gives 5 * 60 * 1000 = 300000 ms, used
      // both as the first delay and as the repeat period.
      long mTimeout = SAPAdapterManager.getListenerCheckTime() * 60 * 1000;
      listenerRestarter = Scheduler.scheduleTask("WmSAP Listener Restarter/"+_alias,
                                                 getListenerRestarter(),
                                                 (new Date().getTime() + mTimeout),
                                                 mTimeout);
   }
   
   private Runnable getListenerRestarter()
   {  SAPListener listenerInstance = this;

      return new Runnable()
             {  public void run()
                {   
                	listenerInstance.restartListener();
                    
                }

             };  
                    
   }

    @Override
    public boolean equals( Object obj ) 
    {
        if ( obj == null || !(obj instanceof SAPListener) )
            return false;
        
        SAPListener sapListener = (SAPListener)obj;
        
        // The fields compared below include the thread count and the boolean options. Runtime
        // state such as _sap, _jcoServer, _state, _identifier and _errors is left out.
        if (sapListener == this)
            return true;

        // Assumes program ID, gateway host, gateway service and repository alias are non-null on
        // this instance, or equals throws NullPointerException.
        if ( !(_progID.equals(sapListener.getProgID())) )
            return false;
        
        if ( !(_gwHost.equals(sapListener.getGatewayHost())) )
            return false;
        
        if ( !(_gwService.equals(sapListener.getGatewayService())))
            return false;
        
        if ( !(_repositoryAlias.equals(sapListener.getRepositoryAlias())))
            return false;
        
        if ( _threadCount != sapListener.getThreadCount() )
            return false;
        
        // XOR is true only when the two flags differ.
        if ( _trace ^ sapListener.useTrace() )
            return false;
        
        if ( _logTransactionStatus ^ sapListener.logTransactionStatus() )
            return false;
        
        if ( _storeMsgBody ^ sapListener.storeMsgBody() )
            return false;
        
        // Ignore _sap, _jcoServer, _state, _identifier, _errors.


        return true;
    }    
    
   /**
    * Returns a clone of this SAP Listener.
    *
    * <p><b>Note:</b> It is <b>not</b> guaranteed that a new clone differs from this one.
    * </p>
    *
    * @return the clone.
    */
    public Object clone()
    {	 Object clone;

	 // super.clone() is a shallow copy. The clone shares _jcoServer, _errors, _notifications and
	 // the handlers with this instance.
	 try
	 {  clone = super.clone();
	 }
	 catch (CloneNotSupportedException e)
	 {  Log.log(3, 100);
	    // If cloning is refused, this instance itself is returned, so callers cannot rely on
	    // getting a distinct object.
	    return this;
	 }

       return clone;
    }       
    
    
   /**
   * Main class for keeping track of the listener bindings.
   *
   * <p>This class is used together with class SAPListener to manage adapter
   * services and how they are bound to an inbound transaction.
   *
   * @see                      com.wm.adapter.sap.SAPListener
   */

   public class Notifications implements Codable
   {
      private  Values   _notifications;


      /**
       * Constructs a new instance of Notifications.
       *
       */
      public Notifications()
      {  _notifications    = new Values();

      }


      /**
       * Returns the list of registered notifications.
       *
       * @return the list of notifications.
       */
      public Values getNotifications()
      {  return  _notifications;

      }


      /**
       * Set the list of notifications.
       *
       */
      public void setNotifications(Values value)
      {
          _notifications = value;
      }


      /**
       * Retrieve the property with the given name.
       *
       */
       public Object getValue(String key)
       {
            if (key.equals("inbound_flows"))
            {  return _notifications;
            }
            return null;
       }



      /**
      * Sets the given value of the specified property of this notifications.
      *
      * @param   value  the value of the specified property.
      */
       public void setValue(String key, Object value)
       {
            if (key.equals("inbound_flows"))
            {
                _notifications = (Values) value;
            }
       }


      /**
      * Return the keys for all settable properties of this notifications.
      *
      */
       public String[] getValueKeys()
       {  return new String[] {  "inbound_flows" };
       }
   }     
}
