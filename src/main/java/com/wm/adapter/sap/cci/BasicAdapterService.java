package com.wm.adapter.sap.cci;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.metadata.ResourceDomainBasic;
import com.wm.adapter.sap.metadata.ResourceDomainHandler;
import com.wm.adapter.sap.monitor.IMonitor;
import com.wm.adapter.sap.monitor.TaskMonitor;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.spi.BasicConnectionFactory;
import com.wm.adapter.sap.spi.SAPConnection;
import com.wm.adapter.sap.spi.SAPConnectionSpec;
import com.wm.adapter.sap.util.Error;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adapter.sap.util.SAPUserStore;
import com.wm.adapter.sap.xtn.SAPTransactionManager;
import com.wm.adk.cci.interaction.WmAdapterService;
import com.wm.adk.cci.record.WmRecord;
import com.wm.adk.connection.WmConnectionSpec;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.PipelineRecordProperties;
import com.wm.adk.metadata.ResourceDomainDataProvider;
import com.wm.adk.metadata.ResourceDomainValues;
import com.wm.adk.metadata.WmAdapterAccess;
import com.wm.adk.metadata.WmTemplateDescriptor;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.pkg.art.metadata.ComplexTemplate;

import java.util.Hashtable;
import java.util.Locale;

import javax.resource.ResourceException;

/**
 * Base class for adapter services. execute runs init and then process on a fresh ASState, and
 * wraps every failure in an AdapterException.
 */
public abstract class BasicAdapterService extends WmAdapterService implements ResourceDomainHandler, Constants
{
  protected ResourceDomainHandler template = null;

  protected abstract void init( ASState state ) throws Exception;
  protected abstract void process( ASState state ) throws Exception;

  public WmRecord execute( WmManagedConnection connection, WmRecord input ) throws ResourceException
    {
      ASState state = new ASState();

      // get the input IData and create a cursor on it
      state.pipeline = input.getIData();
      // A missing input IData is replaced by an empty one and attached to the input record, so the
      // returned record always carries a pipeline.
      if( state.pipeline == null )
        {
          state.pipeline = IDataFactory.create();
          input.setIData( state.pipeline );
        }
      state.idc = new IDataPipelineCursor( state.pipeline.getCursor() );

      // validate user's password
      state.sapConn = (SAPConnection) connection;

      // The password is checked only when $user is supplied. An empty $pass falls back to the
      // password stored for that user in SAPUserStore, if one exists.
      String user = state.idc.getString( "$user" );
      if( user != null )
        {
          String pass = state.idc.getString( "$pass" );
          if( pass == null || pass.length() == 0 )
            {
              SAPUserStore.SAPUser u = SAPUserStore.get( user );
              if( u != null )
                {
                  user = u.getName();
                  pass = u.getPassword();
                }
            }
          // A null password is still passed to validatePassword, for example when $user is given
          // without $pass and the store has no entry for that user.
          if( !state.sapConn.validatePassword( pass ) )
            throw Error.createAdapterException( 116,
                                                WmSAPExceptionBundle.ADASERVICE_INVALID_PASSWORD,
                                                user );
        }

      try
        {
          // subservice specific initialization
          init( state );
        }
      catch( AdapterException e )
        {
          // AdapterExceptions are rethrown unchanged so they are not wrapped twice by the
          // Throwable branch below.
          throw e;
        }
      catch( SAPBasicException e )
        {
          throw Error.createAdapterException( e );
        }
      catch( Throwable e )
        {
          throw Error.createAdapterException( 116,
                                              WmSAPExceptionBundle.ADASERVICE_EXCEPTION,
                                              e );
        }

      // The monitor is started only after init succeeds, so a failing init produces no monitor
      // request.
      IMonitor monitor = TaskMonitor.getRequestMonitor( SAPAdapterUtil.getCurrentUser(), state.requestName );
      monitor.startComponent( "adapterService.execute" );

      // process the request
      Throwable error = null;

      try
        {
          // Every exception is wrapped. Before it is rethrown, error is set so that the finally
          // block can report the failure to the transaction manager.
          process( state );
        }
      catch( SAPBasicException e )
        {
          error = e;
          throw Error.createAdapterException( e );
        }
      catch( Throwable e )
        {
          error = e;
          throw Error.createAdapterException( 116,
                                              WmSAPExceptionBundle.ADASERVICE_EXCEPTION,
                                              e );
        }
      finally
        {
          // Runs on success and on failure. A null error marks success, and the tid is null when
          // no transaction was started.
          SAPTransactionManager.updateState( this, state.action, state.tid, error );
          state.idc.destroy();
          monitor.endComponent( "adapterService.execute" );
          monitor.endRequest( state.requestName );
        }

      return( input );
    }

  /**
   * Reads the transaction parameters <code>$action</code> and <code>$tid</code> from
   * the input. If a tid is given, the transaction is initiated, the message body is
   * stored and the target system is recorded.
   *
   * Also implicitly sets routing info to <code>null</code>. You have to set routing
   * information yourself using the {@link SAPTransactionManager SAPTransactionManager} class.
   *
   * @param state
   * @exception AdapterException
   */
  protected void initTransaction( ASState state ) throws AdapterException
    {
      initTransaction( state, true );
    }

  /**
   * Reads the transaction parameters <code>$action</code> and <code>$tid</code> from
   * the input. If a tid is given, the transaction is initiated, the message body is
   * stored and the target system is recorded.
   *
   * If the boolean property <code>setRoutingInfo</code> is set to true, then
   * this method also sets the routing info to <code>null</code>. If you don't want the routing
   * information to be deleted, pass <code>false</code> as the value of this parameter.
   *
   * @param state
   * @param setRoutingInfo
   * @exception AdapterException
   */
  protected void initTransaction( ASState state, boolean setRoutingInfo ) throws AdapterException
    {
      // a $tid value means the adapter service belongs to a transaction
      state.action = state.idc.getInt( "$action", 1 );
      // An empty $tid is treated the same as a missing one, and no transaction is started. $action
      // defaults to 1 when it is absent.
      String tid_ = state.idc.getString( "$tid" );
      if( tid_ != null && tid_.length() > 0 )
        {
          // store our tid
          state.tid = tid_;
          // initiate transaction on our end
          boolean logTransactionStatus = SAPAdapterUtil.onOff(
            ((BasicConnectionFactory) state.sapConn.getFactory()).getLogTransactionStatus() );
          boolean storeMsgBody = SAPAdapterUtil.onOff(
            ((BasicConnectionFactory) state.sapConn.getFactory()).getStoreMsgBody() );
          try
            {
              // The transaction must be initiated before the routing info, message body and target
              // system are recorded under this tid.
              SAPTransactionManager.initiateTransaction( this,
                                                         state.action,
                                                         state.tid,
                                                         logTransactionStatus,
                                                         storeMsgBody );
            }
          catch( SAPBasicException ex )
            {
              throw Error.createAdapterException( ex );
            }

          // clear routing info
          if( setRoutingInfo )
            {
              SAPTransactionManager.setRoutingInfo( state.tid, null, null, null );
            }
          // store message body
          SAPTransactionManager.saveMessageBody( state.tid, state.pipeline );
          // set target system in XTN status
          SAPTransactionManager.setTargetSystem( state.tid, state.sapConn.getSAPSystem().getAlias() );
        }
    }

  /**
   * Invokes the RFC through the {@link SAPConnection SAPConnection}, as part of the
   * transaction if a tid is set, and logs the call.
   *
   * @param state
   * @param rfcName
   * @param queueName
   * @throws Exception
   */
  protected void executeRFC( ASState state, String rfcName, String queueName ) throws Exception
    {
      // With a tid, only action 1 (invoke) and action 4 (confirm) do anything. Any other action
      // value makes this method do nothing.
      if (state.tid != null)
        {
          // CASE 1: Transaction: We call the function via SAPConnection method
          //
          if( state.action == 1 )
            {
              // Transactional calls take no reply fields, so replyFields is used only on the
              // non-transactional path.
              state.sapConn.invokeTransaction( rfcName, state.tid, queueName, state.pipeline );
              String[] fields = new String[]
                { rfcName, state.sapConn.getSAPSystem().getAlias(), state.tid };
              Log.logXtn( 4, 116, state.tid, fields );
            }
          else if( state.action == 4 )
            {
              state.sapConn.confirmTID( state.tid );
              Log.logXtn( 2, 116, state.tid, state.tid );
            }
        }
      else
        {
          // CASE 2: No Transaction: We call the function normally and after that, we log
          // the function name and the SAP system
          //
          state.sapConn.invoke( rfcName, state.pipeline, state.replyFields );
          Log.log( 3, 116,
                   rfcName,
                   state.sapConn.getSAPSystem().getAlias() );
        }
    }

  /**
   * The request and reply field-name properties must be set before the template fills the
   * descriptor.
   */
  public void fillWmTemplateDescriptor( WmTemplateDescriptor d, Locale l ) throws AdapterException
    {
      ((ResourceDomainBasic) template).requestFieldNames = "inputFieldNames";
      ((ResourceDomainBasic) template).replyFieldNames = "outputFieldNames";
      template.fillWmTemplateDescriptor( d, l );
    }

  public void registerResourceDomain( ResourceDomainDataProvider provider, WmAdapterAccess access, String templateName ) throws AdapterException
    {
      // The registered domain is named after this concrete class, and the templateName argument is
      // ignored.
      template.registerResourceDomain( provider, access, getClass().getName() );
    }

  public ResourceDomainValues[] adapterResourceDomainLookup( SAPSystem sapSystem, String resourceDomainName, String[][] values ) throws AdapterException
    {
      return template.adapterResourceDomainLookup( sapSystem, resourceDomainName, values );
    }

  public Boolean adapterCheckValue( SAPSystem sapSystem, String resourceDomainName, String[][] values, String testValue ) throws AdapterException
    {
      return template.adapterCheckValue( sapSystem, resourceDomainName, values, testValue );
    }

  public void setSignatureProperties( SAPSystem sapSystem, PipelineRecordProperties requestSigProps, PipelineRecordProperties replySigProps, ComplexTemplate wmTemplate ) throws AdapterException
    {
      template.setSignatureProperties( sapSystem, requestSigProps, replySigProps, wmTemplate );
    }

  protected void setSignatureProperties( PipelineRecordProperties inputSigProps, PipelineRecordProperties outputSigProps ) throws ResourceException
    {
      setSignatureProperties( SAPAdapterUtil.getSAPSystem( retrieveConnection() ), inputSigProps, outputSigProps, this );
    }

  public WmConnectionSpec getConnectionSpec( IData pipeline ) throws ResourceException
    {
      try
        {
          // define parameter filtering
          SAPConnection sapConn = (SAPConnection) retrieveConnection();
          // A null result means that no custom connection spec applies. Default-login specs also
          // return null.
          if( sapConn == null )
            return null;
          SAPSystem sapSys = sapConn.getSAPSystem();
          SAPConnectionSpec connSpec = (SAPConnectionSpec) sapSys.getConnectionSpec( pipeline );
          if( (connSpec == null) || (connSpec.getLoginInfo().defaultLogin()) )
            return null;
          return( connSpec );
        }
      catch( SAPBasicException e )
        {
          throw new ResourceException( e.getLocalizedMessage() );
        }
    }

  /**
   * Returns the part of the inherited string representation between the last
   * '.' and the last '@'.
   */
  public String toString()
    {
      String name = super.toString();
      // For example, "a.b.Connect@1f2" gives "Connect". This assumes that both '.' and '@' are
      // present.
      return( name.substring( name.lastIndexOf('.') + 1,
                              name.lastIndexOf('@') ));
    }

  /**
   * A state object representing the specific state of an adapter service.
   * It moves data between the phases of the service invocation (from
   * <code>init</code> to <code>process</code>).
   */
  
  public final class ASState
  {
    /** The SAP connection object. */
    public SAPConnection sapConn;
    /** A cursor onto the input pipeline. */
    public IDataPipelineCursor idc;
    /** The input pipeline. */
    public IData pipeline;
    /** The request name used for monitoring. */
    public String requestName;
	/** Reply fields passed to the RFC invocation; may be null. */
    public Hashtable replyFields;
    /** The transaction id if the service runs within a transaction, otherwise null. */
    public String tid;
    /** Indicates the status of the adapter service within the transaction. */
    public int action;
    /**
     * Not set by the constructor, so it stays null unless a subclass assigns it.
     */
    public ResourceDomainBasic template;
    
    public ASState()
    {
      // Action 1 is the default, matching the default read by initTransaction.
      this.action = 1;
      this.tid = null;
      this.requestName = null;
      this.replyFields = null;
      this.pipeline = null;
      this.idc = null;
      this.sapConn = null;
    }
  }

}
