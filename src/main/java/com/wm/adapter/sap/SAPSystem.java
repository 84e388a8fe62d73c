/*
 * Holds the logon and connection settings of one SAP system and turns them into JCo destination
 * properties, a metadata repository and RFC calls. Settings arrive either through the
 * connection-factory constructor, which trims and normalises them, or through the Codable setValue
 * keys when stored configuration is read back; getValueKeys and getValue write them out again.
 * initRepository registers a repository destination and a SAPRepository with the shared
 * SAPAdapterManager, and the repository getters call it lazily while _rep is null. Runtime
 * attributes of the remote system are read through the client destination into RTProperties and
 * cached until reset. The pool and locked-connection methods read JCo monitors of the client
 * destination and its custom destinations.
 */
package com.wm.adapter.sap;

import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoRuntimeException;
import com.sap.conn.jco.monitor.JCoConnectionData;
import com.sap.conn.jco.monitor.JCoDestinationMonitor;
import com.wm.adapter.sap.bapi.IBORepository;
import com.wm.adapter.sap.coder.IRFCCoderRepository;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.metadata.NodeDescription;
import com.wm.adapter.sap.metadata.NodeDescriptionALE;
import com.wm.adapter.sap.metadata.NodeDescriptionBOEvent;
import com.wm.adapter.sap.metadata.NodeDescriptionRFC;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.sld.SLDManager;
import com.wm.adapter.sap.spi.ClientConnection;
import com.wm.adapter.sap.spi.SAPConnectionFactory;
import com.wm.adapter.sap.spi.SAPConnectionSpec;
import com.wm.adapter.sap.util.FastStringBuffer;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adk.connection.WmConnectionSpec;
import com.wm.data.IData;
import com.wm.util.Base64;
import com.wm.util.Values;
import com.wm.util.coder.Codable;
import com.wm.util.sort.QuickSort;
import com.wm.util.sort.Sortable;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

/**
 *
 * Data structure representing the SAP system.
 *
 */
public final class SAPSystem
    implements Cloneable, Codable, Constants
{
  /**
   * Shared adapter manager that acts as the registry of systems, repositories and repository
   * destinations; instances reach it through this static field.
   */
  public static SAPAdapterManager mgr = SAPAdapterManager.getInstance();

  /**
   * Name under which the client destination is looked up in JCoDestinationManager and from which
   * the repository destination name is derived; kept trimmed so that lookups and the comparison
   * with _repositoryAlias match.
   */
  private String _alias = ""; // MUST BE TRIMMED
  private String _routerString = "";
  private String _client = "";
  private String _user = "";
  private String _password = "";
  private String _language = "";
  private String _appServerHost = "";
  private String _systemNumber = "";
  private boolean _loadBalancing = false;
  private String _messageServerHost = "";
  private String _systemID = "";
  private String _logonGroup = "";
  private String _connectionType = "";
  private String _programID = "";
  private String _gatewayHost = "";
  private String _gatewayService = "";
  /**
   * Alias of the system that serves metadata; it equals _alias unless the factory names another
   * system the manager already knows, in which case getJCoDestinationProperties points JCo at that
   * destination.
   */
  private String _repositoryAlias = ""; // MUST BE TRIMMED
  private boolean _sncMode = false;
  /**
   * SNC quality of protection level; the factory constructor accepts only 1, 2, 3, 8 or 9 and
   * otherwise uses 8, which is also the default here and the fallback for a parse failure in
   * setValue.
   */
  private int _sncQualityOfService = 8;
  private String _sncMyName = "";
  private String _sncPartnerName = "";
  private boolean _trace = false;
  /**
   * Value sent as jco.client.use_sapgui; getSapGui reports it only for connection type 3.
   */
  private int _sapGui = 0;
  private SAPConnectionFactory _connFactory = null;
  /**
   * Attribute snapshot taken from the connection factory; equals and equalAttributes compare
   * systems by this object alone, and it stays null for systems built by the other constructors.
   */
  private SAPConnectionFactory.SAPConnAttributes _connAttrib = null;

  /**
   * Flags copied from the factory and written out under logTransactionStatus and storeMsgBody;
   * this class only stores and reports them.
   */
  private boolean _logTransactionStatus = false;
  private boolean _storeMsgBody = false;
  /**
   * Runtime attributes of the remote system; the attribute getters create it lazily, reset
   * replaces it, and the two-argument RTProperties constructor sets it directly for the local
   * system.
   */
  private RTProperties _rtProperties;

  /**
   * Client destination looked up by _alias; it stays null for the local system and after a failed
   * lookup, in which case the pool and locked-connection methods return empty results.
   */
  private JCoDestination _clientDestination = null;

  /** The SAPRepository for this connection */
  private SAPRepository _rep = null;

  /** Is this system the IS itself. */
  private boolean _isLocalSystem = false;

  /** The name of the connection node according to the connection factory.
    */
  private String _connNodeName = null;

  /** The outbound services and notifications of this system. */
  private AdapterServices _adapterServices = new AdapterServices();

  /** Determines the time zone under that business object time stamps are set. */
  private TimeZone _timeZone;

  /** The empty constructor. */
  public SAPSystem()
  {
  }


  /**
   * Creates SAPSystem from a SAPConnectionFactory
   *
   * @param sapConnFactory the sap connection factory
   * @throws IllegalArgumentException if failes to map a sap connection factory data to a sap system.
   *
   * @see com.wm.adapter.sap.spi.SAPConnectionFactory
   */
  public SAPSystem(SAPConnectionFactory sapConnFactory)
    throws IllegalArgumentException
  {
    // The alias is trimmed first because it becomes both the destination name and the
    // repository-alias fallback further down.
    _alias = sapConnFactory.retrieveAlias().trim();
    _connAttrib = sapConnFactory.getAttributes();
    _connFactory = sapConnFactory;

    if (_connAttrib._routerString == null)
    {
      _routerString = "";
    }
    else
    {
      _routerString = _connAttrib._routerString.trim();
    }

    // A missing client defaults to "000"; a trimmed client longer than three characters is
    // rejected, so "1000" throws IllegalArgumentException with a localised message while "100" is
    // kept.
    if (_connAttrib._client == null)
    {
      _client = "000";
    }
    else
    {
      String client = _connAttrib._client.trim();
      if (client.length() > 3)
      {
        String exMsg = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_WRONG_CLIENT_FORMAT, client);
        throw new IllegalArgumentException(exMsg);
      }

      _client = client;
    }

    if (_connAttrib._user == null)
    {
      _user = "";
    }
    else
    {
      // User, language, hosts and system ID are upper-cased after trimming; password, client,
      // router string, program ID and the SNC names keep their case.
      _user = _connAttrib._user.trim().toUpperCase();
    }

    if (_connAttrib._password == null)
    {
      _password = "";
    }
    else
    {
      _password = _connAttrib._password.trim();
    }

    if (_connAttrib._language == null)
    {
      _language = "";
    }
    else
    {
      _language = _connAttrib._language.trim().toUpperCase();
    }

    if (_connAttrib._appServerHost == null)
    {
      _connAttrib._appServerHost = "";
    }
    else
    {
      _appServerHost = _connAttrib._appServerHost.trim().toUpperCase();
    }

    if (_connAttrib._systemNumber == null)
    {
      _systemNumber = "";
    }
    else
    {
      _systemNumber = _connAttrib._systemNumber.trim();
    }

    _loadBalancing = _connAttrib._loadBalancing;

    if (_connAttrib._messageServerHost == null)
    {
      _messageServerHost = "";
    }
    else
    {
      _messageServerHost = _connAttrib._messageServerHost.trim().toUpperCase();
    }

    if (_connAttrib._logonGroup == null)
    {
      _logonGroup = "";
    }
    else
    {
      _logonGroup = _connAttrib._logonGroup.trim();
    }

    if (_connAttrib._systemId == null)
    {
      _systemID = "";
    }
    else
    {
      _systemID = _connAttrib._systemId.trim().toUpperCase();
    }

    if (_connAttrib._connectionType == null)
    {
      _connectionType = "";
    }
    else
    {
      _connectionType = _connAttrib._connectionType.trim();
    }

    if (_connAttrib._gatewayHost == null)
    {
      _gatewayHost = "";
    }
    else
    {
      _gatewayHost = _connAttrib._gatewayHost.trim().toUpperCase();
    }

    // Without a configured gateway service the name sapgw00 is used, so a factory-built system
    // always has a value to emit as jco.client.gwserv.
    if (_connAttrib._gatewayService == null)
    {
      _gatewayService = "sapgw00";
    }
    else
    {
      _gatewayService = _connAttrib._gatewayService.trim();
    }

    if (_connAttrib._programId == null)
    {
      _programID = "";
    }
    else
    {
      _programID = _connAttrib._programId.trim();
    }

    // A named repository server is used only if the manager already knows a system under that
    // alias when this constructor runs; otherwise, and when none is configured, this system serves
    // its own metadata.
    if (_connAttrib._repositoryServer == null || _connAttrib._repositoryServer.length() == 0)
    {
      _repositoryAlias = _alias;
    }
    else
    {
      SAPSystem sapSystem = mgr.getSAPSystem(_connAttrib._repositoryServer);
      if (sapSystem != null)
      {
        _repositoryAlias = _connAttrib._repositoryServer;
      }
      else
      {
        _repositoryAlias = _alias;
      }
    }

    // Trace, sapGui, SNC mode and the status flags are copied as they are; only the QoP level
    // below is checked.
    _trace = _connAttrib._rfcTrace;
    _sapGui = _connAttrib._sapGui;
    // Kept so that getConnectionSpec can tie connection specs to the node that created this
    // system.
    _connNodeName = sapConnFactory.getNodeName();

    _sncMode = _connAttrib._sncMode;

    // accept only known SNC quality of protection levels
    switch (_connAttrib._sncQualityOfService)
    {
    case 1:
    case 2:
    case 3:
    case 8:
    case 9:
        _sncQualityOfService = _connAttrib._sncQualityOfService;
        break;
    // Any other level, for example 0 or 5, is replaced by 8 instead of being passed to JCo.
    default:
        _sncQualityOfService = 8;
        break;
    }

    if (_connAttrib._sncMyName == null)
    {
        _sncMyName = "";
    }
    else
    {
        _sncMyName = _connAttrib._sncMyName.trim();
    }

    if (_connAttrib._sncPartnerName == null)
    {
        _sncPartnerName = "";
    }
    else
    {
        _sncPartnerName = _connAttrib._sncPartnerName.trim();
    }

    _logTransactionStatus = _connAttrib._logTransactionStatus;
    _storeMsgBody = _connAttrib._storeMsgBody;

    _isLocalSystem = false;
  }

  /**
   * Creates SAPSystem from some properties
   *
   * @param connectionAlias the alias of the connection
   * @param client a client id
   * @param partnerHost the host of remote sap system
   * @param systemNumber a number bewteen 00 and 99
   */
  private SAPSystem(String connectionAlias, String client, String partnerHost, String systemNumber)
  {
      // Fills only alias, client, host and system number; the message server host is set to the
      // same host, and _connAttrib and _connFactory stay null.
      _alias = connectionAlias.trim();
      _client = client.trim();
      _appServerHost = partnerHost.trim().toUpperCase();
      _messageServerHost = _appServerHost;
      _systemNumber = systemNumber.trim();
      _isLocalSystem = false;
  }


  /**
   * Creates SAPSystem from alias, client id, host and system number
   *
   * @param connectionAlias the alias of the connection
   * @param client a client id
   * @param partnerHost the host of rfc system
   * @param systemNumber a number bewteen 00 and 99
   */
  public static SAPSystem createSAPSystemForSetConnectionNode(String connectionAlias,
                                                              String client,
                                                              String partnerHost,
                                                              String systemNumber)
  {
      // The returned system has no connection factory, so getJCoDestinationProperties takes the
      // non-pooled branch and getMaxPoolSize returns 0.
      SAPSystem sapsys = new SAPSystem(connectionAlias, client, partnerHost, systemNumber);
      return sapsys;
  }

  /**
   * Creates the SAPSystem representing the local system.
   */
  static SAPSystem createLocalSystem()
  {
      // The local system uses one fixed marker for both alias and repository alias and is flagged
      // local before initRepository, so no client or repository destination is created for it and
      // the local RFC repository is attached instead.
      SAPSystem localSys = new SAPSystem();
      localSys._alias =  "\u3c00!#LocalRepoAlias#!";
      localSys._repositoryAlias =  "\u3c00!#LocalRepoAlias#!";
      localSys._isLocalSystem = true;
      // This constructor stores the new object into _rtProperties itself, so the local system
      // reports system ID "(local)" and non-Unicode without contacting a remote system; the
      // reference need not be kept here.
      localSys.new RTProperties("(local)", false);
      localSys.initRepository();

      return localSys;
    }

  private void createMasterClientDestination()
  {
    // Skipped when a destination already exists and always for the local system. A failed lookup
    // is only logged and leaves _clientDestination null, so a later call tries again.
    if (_clientDestination == null && !_isLocalSystem)
    {
      try
      {
        _clientDestination = JCoDestinationManager.getDestination(_alias);
      }
      catch (JCoException e)
      {
        Log.log(1, 102, com.wm.adapter.sap.util.Error.getMessage(e));
      }
    }
  }

  /**
   * Initializes the repository for this system and caches it.
   *
   */
  public final void initRepository()
  {
    // The client destination is created first so that it exists even when the manager already
    // holds a repository for this system.
    createMasterClientDestination();

    // The manager keeps one SAPRepository per system; an existing one is reused as is.
    SAPRepository rep = mgr.getRepository(this);
    if (rep == null)
    {
        if (!_isLocalSystem)
        {
            // A remote system registers its repository destination with the manager before the
            // SAPRepository is created; the local system has none.
            mgr.putRepositoryDestination(this);
        }
        _rep = new SAPRepository(this);

        // When putRepository returns false the manager keeps a different repository for this
        // system, and that one is adopted so this system and the manager share the same instance.
        if(!mgr.putRepository(this, _rep)) {
            _rep = mgr.getRepository(this);
        }

        if (_isLocalSystem)
        {
          // The local system reads RFC metadata from the local RFC repository instead of a remote
          // destination.
          _rep.setRFCRepository(SAPRepository.getLocalRFCRepository());
        }
    } else {
        _rep = rep;
    }
  }

  /**
   * Creates a property set for building a SAP destination.
   *
   * @param isRepoDest <code>true</code> if the <code>JCoDestination</code> to be
   *  created will serve to access the meta data repository only,
   *  <code>false</code> otherwise
   */
  public Properties getJCoDestinationProperties(boolean isRepoDest)
  {
    // A new Properties object is built on each call, so field changes take effect in the next
    // destination created from it.
    Properties prop = new Properties();

    prop.setProperty("jco.client.user",   _user);
    prop.setProperty("jco.client.client", _client);
    prop.setProperty("jco.client.passwd", _password);
    prop.setProperty("jco.client.client", _client);

    // Language is left out when empty rather than sent as an empty value.
    if(_language != null && _language.length() > 0) {
      prop.setProperty("jco.client.lang", _language);
    }

    // Trace is sent as "1" or "0" and the sapGui setting as its decimal string.
    prop.setProperty("jco.client.trace", _trace ? "1":"0");

    prop.setProperty("jco.client.use_sapgui", _sapGui+"");

    // Router string, gateway host and service, connection type and program ID are set only when
    // non-empty.
    if (_routerString.length() > 0) {
      prop.setProperty("jco.client.saprouter", _routerString);
    }

    if (_gatewayHost.length() > 0) {
      prop.setProperty("jco.client.gwhost", _gatewayHost);
    }

    if (_gatewayService.length() > 0) {
      prop.setProperty("jco.client.gwserv", _gatewayService);
    }

    if (_connectionType.length() > 0) {
      prop.setProperty("jco.client.type", _connectionType);
    }

    if (_programID.length() > 0 ) {
      prop.setProperty("jco.client.tpname", _programID);
    }

    // Use a separate repository destination if one is configured.
    if (_repositoryAlias != null && _repositoryAlias.length()>0 && !_repositoryAlias.equals(_alias))
    {
      // If the repository system is no longer registered with the manager, no
      // repository_destination property is set.
      SAPSystem repoSystem = mgr.getSAPSystem(_repositoryAlias);
      if (repoSystem != null)
      {
        prop.setProperty("jco.destination.repository_destination", _repositoryAlias);
      }
    }

    // With SNC, mode 1, both names, the manager's library path and the QoP level are set; an
    // available certificate is added as Base64 of its encoded form, and an encoding failure is
    // logged while the property is left out.
    if (_sncMode) {
      X509Certificate cert = SAPAdapterUtil.getCertificate();

      prop.setProperty("jco.client.snc_mode", "1");
      prop.setProperty("jco.client.snc_myname", _sncMyName);
      prop.setProperty("jco.client.snc_partnername", _sncPartnerName);

      prop.setProperty("jco.client.snc_lib", mgr.getSNCLibPath());
      prop.setProperty("jco.client.snc_qop", _sncQualityOfService+"");

      if (cert != null) {
        try {
          prop.setProperty("jco.client.x509cert", java.util.Base64.getEncoder().encodeToString(cert.getEncoded()));
        } catch (java.security.cert.CertificateEncodingException e) {
          Log.log(1, 102, "SAPSystem.getJCoDestinationProperties(): " + e.getMessage());
        }
      }

    } else {
      prop.setProperty("jco.client.snc_mode", "0");
    }

    // Exactly one address set is emitted: logon group, system ID and message server for load
    // balancing, otherwise application server host and system number.
    if (_loadBalancing) {
      prop.setProperty("jco.client.group", _logonGroup);
      prop.setProperty("jco.client.r3name", _systemID);
      prop.setProperty("jco.client.mshost", _messageServerHost);
    } else {
      prop.setProperty("jco.client.ashost", _appServerHost);
      prop.setProperty("jco.client.sysnr", _systemNumber);
    }

    // For a poolable factory the check period is a tenth of the expiration time but at least 100:
    // an expire timeout of 5000 gives 500, one of 600 gives 60 and so 100. Peak limit and pool
    // capacity both take the factory's maximum pool size.
    if ( (_connFactory != null) && _connFactory._isPoolable() ) {
        int expireTimeout =  _connFactory._getExpireTimeout();
        int expirePeriod = (expireTimeout / 10) > 100 ? (expireTimeout / 10) : 100;

        prop.setProperty("jco.destination.expiration_check_period", ""+expirePeriod);
        prop.setProperty("jco.destination.expiration_time", ""+expireTimeout);
        prop.setProperty("jco.destination.max_get_client_time", ""+_connFactory._getBlockingTimeout());
        prop.setProperty("jco.destination.peak_limit", ""+_connFactory._getMaxPoolSize());
        prop.setProperty("jco.destination.pool_capacity", ""+_connFactory._getMaxPoolSize());
    } else {
        //non pooled connections.
        prop.setProperty("jco.destination.expiration_check_period", "100");
        // Systems without a poolable factory get a one-connection pool with 100 for each timing
        // value.
        prop.setProperty("jco.destination.expiration_time", "100");
        prop.setProperty("jco.destination.max_get_client_time", "100");
        prop.setProperty("jco.destination.peak_limit", "1");
        prop.setProperty("jco.destination.pool_capacity", "1");
    }

    // A repository destination without SNC replaces the pool settings with the manager's global
    // values: check period and maximum wait are multiplied by 1000 and the idle timeout by 60000,
    // so an idle timeout of 5 becomes 300000. With SNC the connection's own pool settings remain.
    if (isRepoDest && !_sncMode) {
        // Overwrite Auto Configuration for Repo Destination
        prop.setProperty("jco.destination.expiration_check_period", 1000*mgr.getCheckPeriodTime()+"");
        prop.setProperty("jco.destination.expiration_time", 60000*mgr.getIdleTimeout()+"");
        prop.setProperty("jco.destination.max_get_client_time", 1000*mgr.getMaxWaitForPool()+"");

        prop.setProperty("jco.destination.peak_limit", mgr.getMaxPooledConnections()+"");
        prop.setProperty("jco.destination.pool_capacity", mgr.getMaxPooledConnections()+"");
    }

    return prop;
  }

  public final String getConnNodeName() {
    return _connNodeName;
  }
  /**
   * Returns Repository for this System. We keep one Repository for each SAPSystem !!!
   * @return JCoRepository the RFC repository.
   */
  public final JCoRepository getRFCRepository()
  {
    // The repository is created on first use; after deleteRepository the next call rebuilds it.
    if (_rep == null) {
        initRepository();
    }

    return _rep.getRFCRepository();
  }

  /**
   * Returns IDoc repository for this System. We keep one Repository for each SAPSystem !!!
   * @return the IDoc repository, or <code>null</code> for the local system.
   */
  public final IDocRepository getIDocRepository()
  {
      // The local system has no IDoc repository and returns null, so callers must handle it; a
      // remote system asks its SAPRepository for the valid IDoc repository.
      if (_isLocalSystem) {
          return null;
      }

      if (_rep == null) {
          initRepository();
      }

    return _rep.getValidIDocRepository();
  }

  /**
   * Returns the business object repository for this System. We keep one Repository for each SAPSystem !!!
   * @return com.wm.adapter.sap.bapi.IBORepository the business object repository.
   */
  public final IBORepository getBoRepository()
  {
      // As for IDocs, the local system returns null; otherwise the SAPRepository supplies its
      // valid business object repository.
      if (_isLocalSystem) {
          return null;
      }

      if (_rep == null) {
          initRepository();
      }

    return _rep.getValidBORepository();
  }

  /**
   * @return IRFCCoderRepository
   */
  public final IRFCCoderRepository getRFCCoderRepository()
  {
      // Same lazy initialisation as the other getters, but with no local-system check, so the
      // local system's SAPRepository answers too.
      if (_rep == null) {
          initRepository();
      }

    return _rep.getRFCCoderRepository();
  }

  /**
   * Returns the RFC listener repository for this System. We keep one Repository for each SAPSystem !!!
   * @return JCoRepository the RFC listener repository.
   */
  public final JCoRepository getRFCListenerRepository() {

      // Lazily initialises the repository like the other getters and then returns the listener
      // repository held by the SAPRepository.
      if (_rep == null) {
          initRepository();
      }

    return _rep.getRFCListenerRepository();
  }

  /**
   * Builds the node description for an RFC (one value), a business object event
   * (two values) or an ALE message (four values).
   */
  public final NodeDescription getSignature(String[] values) throws SAPBasicException {
      // The number of values selects the description: one value is an RFC name, two build a
      // business object event from this system, and four build an ALE description whose last value
      // becomes true only for "true" in any case. Any other count returns null and generates
      // nothing.
      NodeDescription nd = null;

      if (values.length == 1) {
          nd = new NodeDescriptionRFC(getRFCRepository(), values[0]);
      } else if (values.length == 2){
          nd = new NodeDescriptionBOEvent(this, values[0], values[1]);
      } else if (values.length == 4) {
          nd = new NodeDescriptionALE(getIDocRepository(), values[0], values[1], values[2], new Boolean(values[3]).booleanValue());
      }

      if (nd != null) {
          nd.generateNodeDescription();
      }

      return nd;
  }

  /**
   * Request a BO list from SAP
   * @param boPattern the pattern to be employed for the search
   */
  public final Values[] requestBusinessObjectList(String boPattern)
  {
      // A null or blank pattern is logged and widened to "*".
      if ( boPattern == null || boPattern.trim().length() == 0 ) {
          Log.log(24, 101);
          boPattern = "*";
      }

      String[][] objectNames;

      IBORepository bor = getBoRepository();
      // The repository answers with two parallel rows: row 0 holds internal names and row 1 the
      // object names at the same index.
      objectNames = bor.getBusinessObjectNames(boPattern);

      // No result or an empty first row gives an empty array rather than null.
      if ( (objectNames == null) || (objectNames[0].length == 0 ) ) {
        return new Values[0];
      } else {
        Values[] businessObjectsV = new Values[objectNames[0].length];

        for ( int i = 0; i < objectNames[0].length; i++ ) {
          businessObjectsV[i] = new Values();
          businessObjectsV[i].put("internalName", objectNames[0][i]);
          businessObjectsV[i].put("objectName", objectNames[1][i]);
          // Every entry sorts by internalName, so the returned array is ordered by that name.
          businessObjectsV[i].setSortKey("internalName");
        }

        return (Values[]) QuickSort.sort((Sortable[]) businessObjectsV);
      }
  }

  /**
   * Request RFC list from SAP
   * @param functionPattern the pattern to be employed for the search
   * @param groupPattern the group to be searched for (optional)
   * @return values array containing function data
   */
  public final Values[] requestFunctionList(String functionPattern, String groupPattern)
  {
      // tmp doubles as the RFC pipeline: FUNCNAME and GROUPNAME are inputs of RFC_FUNCTION_SEARCH,
      // and FUNCTIONS is read back from the same object.
      Values tmp = new Values();

      if ( functionPattern == null || functionPattern.trim().length() == 0 ) {
          Log.log(24, 101);
          functionPattern = "*";
      }

      Values[] functions = null;

      // The function and group patterns are trimmed and upper-cased before the search.
      tmp.put("FUNCNAME", functionPattern.trim().toUpperCase());

      if (groupPattern != null) {
          tmp.put("GROUPNAME", groupPattern.trim().toUpperCase());
      }

      // Any exception from the search is swallowed and leaves functions null.
      try
      {
          invokeWithRepoDest("RFC_FUNCTION_SEARCH", tmp);
          functions = tmp.getValuesArray("FUNCTIONS");
      }
      catch (Exception e)
      {
      }

      // Special treatment for WM_PUSH_EVENT: add it to the result if it matches the pattern.
      int idx = functionPattern.lastIndexOf('*');
      // The pattern is cut at its last '*' and compared, ignoring case, with the start of
      // WM_PUSH_EVENT: "wm_p*" gives "wm_p" and matches, "*" gives "" and matches, "RFC*" does
      // not.
      if (idx != -1) {
          functionPattern = functionPattern.substring(0, idx);
      }

      int len = functionPattern.length();
      if (len <= "WM_PUSH_EVENT".length() && functionPattern.equalsIgnoreCase("WM_PUSH_EVENT".substring(0, len)))
      {
          Object[][] functionFields = {
                { "FUNCNAME","WM_PUSH_EVENT" },
                { "GROUPNAME","WEBM" },
                { "APPL", "" },
                { "HOST", "" },
                { "STEXT","" }
            };

          // The synthetic WM_PUSH_EVENT entry is appended after the search results, or becomes the
          // only entry when the search gave nothing.
          Values pe = new Values(functionFields);
          if (functions == null) {
              functions = new Values[] {pe};
          } else {
              ArrayList<Values> tmpList = new ArrayList<Values>(Arrays.asList(functions));
              tmpList.add(pe);

              Values[] listArg = new Values[tmpList.size()];
              functions = tmpList.toArray(listArg);
          }
      }

      // Null comes back when the search failed and the pattern does not match WM_PUSH_EVENT.
      return functions;
  }


  /**
   * Executes the named RFC via the repository destination, reading the input
   * from and writing the output to the pipeline.
   */
  public final void invokeWithRepoDest(String rfcname, IData pipeline) {
    try {

      // The function template comes from this system's RFC repository, but the call itself runs on
      // the repository destination rather than the client destination.
      JCoRepository repository = getRFCRepository();
      JCoFunctionTemplate funTpl = repository.getFunctionTemplate(rfcname);

      JCoFunction function = funTpl.getFunction();

      JCoDestination rtRFCRepoDestination = getRFCRepoDestination();

      // Inputs are taken from the pipeline before execute, and outputs are written back into the
      // same pipeline afterwards.
      IDataPipelineCursor idc =  new IDataPipelineCursor(pipeline.getCursor());

      Log.log(1, 106, rfcname, _alias);
      SAPAdapterUtil.setInputValues(idc, function);
      function.execute(rtRFCRepoDestination);
      SAPAdapterUtil.getOutputValues(idc, function, null);
      idc.destroy();

    } catch(AbapException e) {

      // ABAP and JCo exceptions are both wrapped into an unchecked basic exception with the JCo
      // error key, so callers see no checked exception.
      throw com.wm.adapter.sap.util.Error.createBasicException(102, WmSAPExceptionBundle.JCO_EXCEPTION, e);
    } catch (JCoException e) {

      throw com.wm.adapter.sap.util.Error.createBasicException(102, WmSAPExceptionBundle.JCO_EXCEPTION, e);
    }
  }

  /**
   * Executes a JCoFunction via the repository destination.
   */
  public final void invokeWithRepoDest(JCoFunction function) throws JCoException {
    try {

      // Unlike the pipeline variant, the caller prepares the function and reads its results, and a
      // JCoException reaches the caller unchanged.
      JCoDestination rtRFCRepoDestination = getRFCRepoDestination();

      Log.log(1, 106, function.getName(), _alias);
      function.execute(rtRFCRepoDestination);

    } catch (JCoException e) {
        throw e;
    }
  }

  /**
   * Invokes a JCoFunction in the SAP System via the client destination.
   */
  public final void invokeWithClientDest(JCoFunction function) throws JCoException {
      try {

          Log.log(1, 106, function.getName(), _alias);
          // Runs on the client destination, which is null for the local system and after a failed
          // lookup, so callers need a remote system whose destination was found.
          function.execute(_clientDestination);

      } catch (JCoException e) {
          throw e;
      }
  }

  /**
   * Constructs a java.util.Calendar object from the Strings obtained via <i>date</i>
   * and <i>time</i> representing date and time information from SAP.
   */
  public final Calendar getTimestamp(String date, String time)
  {
      // clear() empties every field first, so nothing left over from getInstance, such as
      // milliseconds, ends up in a parsed timestamp.
      Calendar c = Calendar.getInstance();
      c.clear();

      // Null date or time falls back to the current time.
      if(date == null || time == null) {
          c.setTime(new Date());
      } else if(date.length() == 10 && time.length() == 8) {
          // Separated form: year at 0 to 3, month at 5 to 6, day at 8 to 9, and hour, minute,
          // second at 0, 3 and 6 of the time; separator characters are not checked. A month of
          // "03" becomes 2 because Calendar months start at 0.
          int year=Integer.parseInt(date.substring(0, 4));
          int month=Integer.parseInt(date.substring(5, 7))-1;
          int day=Integer.parseInt(date.substring(8, 10));
          int hour=Integer.parseInt(time.substring(0, 2));
          int minute=Integer.parseInt(time.substring(3, 5));
          int second=Integer.parseInt(time.substring(6, 8));
          c.set(year, month, day, hour, minute, second);
      } else if(date.length() == 8 && time.length() == 6) {
          // Compact form: an 8-character yyyyMMdd date and a 6-character HHmmss time. Any other
          // length pair uses the current time, and non-digits at the number positions throw
          // NumberFormatException.
          int year=Integer.parseInt(date.substring(0, 4));
          int month=Integer.parseInt(date.substring(4, 6))-1;
          int day=Integer.parseInt(date.substring(6, 8));
          int hour=Integer.parseInt(time.substring(0, 2));
          int minute=Integer.parseInt(time.substring(2, 4));
          int second=Integer.parseInt(time.substring(4, 6));
          c.set(year, month, day, hour, minute, second);
      } else {
          c.setTime(new Date());
      }

      // The zone comes from getTimezone, which may run RFC_SYSTEM_INFO on the first call.
      c.setTimeZone(getTimezone());
      return c;
  }


  /**
   * Returns the time zone under that business object time stamps are set.
   * This value is obtained by invoking the function RFC_SYSTEM_INFO on
   * the remote system.
   *
   * @return the time zone
   */
  public final TimeZone getTimezone()
  {
      // Once set, the zone is returned without another RFC call.
      if (_timeZone != null) {
          return _timeZone;
      }

      Values tmp = new Values();
      // RFCTZONE from the RFCSI_EXPORT structure is treated as seconds and multiplied by 1000 for
      // setRawOffset, so 3600 becomes 3600000, one hour ahead of UTC.
      invokeWithRepoDest("RFC_SYSTEM_INFO", tmp);

      Values rfcsi_export = tmp.getValues("RFCSI_EXPORT");
      int offset = rfcsi_export.getInt("RFCTZONE");

      _timeZone = TimeZone.getDefault();
      _timeZone.setRawOffset(offset * 1000);

      return _timeZone;
  }


  /**
   * Invokes a real ping at the remote system.
   *
   * @return <code>true</code> if the ping completed sucessfully,
   *  <code>false</code> otherwise
   */
  public final boolean ping()
  {
      try
      {
          // Uses the repository destination; any JCoException turns into false, while runtime
          // exceptions propagate.
          JCoDestination rtRFCRepoDestination = getRFCRepoDestination();
          rtRFCRepoDestination.ping();

      } catch(JCoException e)
      {
          return false;
      }

      return true;
  }


  /**
   * Returns basic propoerties of this SAP system, such as encoding, codepage, etc.
   *
   * @return a JCoAttributes object
   */
  public final JCoAttributes getAttributes()
  {
      JCoAttributes attribs;

      try
      {
          // Attributes come from the repository destination; a JCoException is rethrown wrapped in
          // an unchecked RuntimeException.
          JCoDestination rtRFCRepoDestination = getRFCRepoDestination();
          attribs = rtRFCRepoDestination.getAttributes();
      }
      catch(JCoException e)
      {
          throw new RuntimeException(e);
      }

      return attribs;
  }


  final JCoDestination getRFCRepoDestination() throws JCoException
  {
      // The manager's cached repository destination is used when present; otherwise one is
      // registered on demand and looked up again.
      JCoDestination rtRFCRepoDestination = mgr.getRepositoryDestination(this);

      if(rtRFCRepoDestination == null)
      {
          mgr.putRepositoryDestination(this);
          rtRFCRepoDestination = mgr.getRepositoryDestination(this);
      }

      return rtRFCRepoDestination;
  }

  /**
   * Resets all cached system properties.
   */
  protected void reset()
  {
      // Building RTProperties reads the attributes through the client destination immediately, so
      // a SAPBasicException from an unreachable system surfaces here.
      _rtProperties = new RTProperties();
  }

  /**
   * Removes the repository and its destination of this system from the manager.
   */
  public void deleteRepository()
  {
      // The destination is removed before the repository; any failure is ignored, and _rep is
      // cleared regardless so that the next repository getter runs initRepository again.
      try {
          mgr.removeRepositoryDestination(this);
          mgr.removeRepository(this);
      } catch (Exception e) {

      } finally {
          _rep = null;
      }
  }

  public void delete()
  {
      // Unregisters this system from the manager and drops the client destination, so the pool and
      // locked-connection methods report nothing afterwards.
      mgr.removeSAPSystem(this);
      _clientDestination = null;
  }

  public boolean equalAttributes(SAPConnectionFactory.SAPConnAttributes attributes)
  {
    // Null never matches; otherwise the attribute object's equals decides against this system's
    // factory snapshot.
    if (attributes == null) {
        return false;
    }

    return attributes.equals(_connAttrib);
  }

  public final JCoDestination getDestination()
  {
      return _clientDestination;
  }

  final String getRepoID()
  {
    return getSAPSystemID();
  }

  final String getRepoDestinationName()
  {
    // Without SNC the repository destination gets its own name, the alias plus a fixed suffix;
    // with SNC the alias itself is used.
    return _sncMode ? _alias : _alias + "_#RepoDest#!";
  }

  public final String getSAPSystemID()
  {
      // Each runtime getter creates RTProperties on first use, which contacts the remote system
      // and may throw SAPBasicException.
      if(_rtProperties == null) {
        _rtProperties = new RTProperties();
      }
      return _rtProperties._sysId;
  }

  public final String getEncoding()
  {
      if(_rtProperties == null) {
        _rtProperties = new RTProperties();
      }
      return _rtProperties._rfcClientEncoding;
  }

  public final int getEncodedRelease()
  {
      if(_rtProperties == null) {
        _rtProperties = new RTProperties();
      }
      return _rtProperties._sapEncodedRelease;
  }

  public final String getRelease()
  {
      if(_rtProperties == null) {
        _rtProperties = new RTProperties();
      }
      return _rtProperties._sapRelease;
  }

  public final boolean isUnicodeSystem()
  {
      if(_rtProperties == null) {
        _rtProperties = new RTProperties();
      }
      return _rtProperties._unicodeSystem;
  }

  public int getMaxPoolSize() {
    // 0 when there is no connection factory, as for systems built from properties and for the
    // local system.
    return (_connFactory == null) ? 0 : _connFactory._getMaxPoolSize();
  }

    /**
     * Runtime attributes of the remote system; being an inner class, its constructors read the
     * enclosing system's destination and log fields and store themselves in it.
     */
    public class RTProperties
    {
        private String _sysId = "";
        private String _rfcClientEncoding = "";
        private String _sapRelease = "";
        private int _sapEncodedRelease = 0;
        private boolean _unicodeSystem = false;

        protected RTProperties(String sysID, boolean unicode)
        {
            _sysId           = sysID;
            _unicodeSystem   = unicode;
            // Registers itself as the enclosing system's properties, so a caller can construct it
            // and discard the reference.
            _rtProperties    = this;
        }

        private RTProperties() throws SAPBasicException
        {
            JCoAttributes attrib;
            try
            {
                // Makes sure the client destination exists before reading its attributes; a
                // JCoException is wrapped as a basic exception.
                createMasterClientDestination();
                attrib = _clientDestination.getAttributes();
            }
            catch(JCoException e)
            {
                throw com.wm.adapter.sap.util.Error.createBasicException(100,
                        WmSAPExceptionBundle.BASIC_RT_ATTRIBUTES_ERROR, e);
            }

            try
            {
                int version = 0;
                _sysId           = attrib.getSystemID();

                // Logs the logon details at two levels; the password is not among the logged
                // values.
                Log.log(8, 103, new String[] { _alias, _sysId, _user, _client, _language } );
                Log.log(10, 103, new String[] { _alias, _user, _client, _language } );

                _rfcClientEncoding = attrib.getOwnEncoding(); // The encoding used by the JCo Client
                // The system counts as Unicode when the partner code page starts with "41" or the
                // client's own encoding starts with "utf-16" in any case.
                _unicodeSystem   = attrib.getPartnerCodepage().startsWith("41") ||
                                   _rfcClientEncoding.toLowerCase().trim().startsWith("utf-16");

                _sapRelease = attrib.getPartnerRelease();
                if( _sapRelease.length() == 0 )
                {
                // The release string must be at least 3 characters "\d\d[a-zA-Z0-9]". So
                // use a default value.
                        _sapRelease = "46D";
                }

                // Partner type '2' is fixed at 200. Otherwise the first two characters give
                // hundreds and tens, and the third adds its digit value or, for a letter, its
                // distance from 'A': "46D" gives 400 + 60 + 3 = 463 and "700" gives 700.
                if ( attrib.getPartnerType() == '2' ) {
                  version = 200;
                } else {
                  version = ( _sapRelease.charAt(0) - 48 ) * 100;
                  version += ( _sapRelease.charAt(1) - 48 ) * 10;
                  if ( Character.isDigit( _sapRelease.charAt(2) ) ) {
                    version += ( _sapRelease.charAt(2) - 48 );
                  } else {
                    version += ( _sapRelease.charAt(2) - 65 );
                  }
                }

                _sapEncodedRelease = version;
            }
            catch( RuntimeException e)
            {
                // Runtime failures while reading the attributes, such as a release shorter than
                // three characters, are wrapped the same way as the destination error.
                throw com.wm.adapter.sap.util.Error.createBasicException(100,
                        WmSAPExceptionBundle.BASIC_RT_ATTRIBUTES_ERROR, e);
            }
        }
    }

    /**
     * Read-only view of one connection's monitor data: session, ABAP logon values, host,
     * conversation ID and group name.
     */
    public class LockedConnectionInfo
    {
        private JCoConnectionData connectionData;

        protected LockedConnectionInfo(JCoConnectionData connectionData)
        {
            this.connectionData = connectionData;
        }

        public final String getSessionID()
        {
            return connectionData.getSessionId();
        }

        public final String getUser()
        {
            return connectionData.getAbapUser();
        }

        public final String getClient()
        {
            return connectionData.getAbapClient();
        }

        public final String getLanguage()
        {
            return connectionData.getAbapLanguage();
        }

        public final String getHost()
        {
            return connectionData.getAbapHost();
        }

        public final String getConversationID()
        {
            return connectionData.getConvId();
        }


        /**
         * The pool name reported here is the monitor's group name.
         */
        public final String getPoolName() {
            return connectionData.getGroupName();
        }


    }

    public int getPoolCount() {
        // Counts the client destination, its repository destination when JCo reports one, and each
        // custom destination: two custom IDs plus a repository destination give 2 + 2 = 4, without
        // one 2 + 1 = 3. A JCo runtime error is logged and 0 is returned.
        if (_clientDestination == null)
            return 0;

        int count = 0;

        try {
            String destinationID = _clientDestination.getDestinationID();
            List<String> customDestinationIDs = JCo.getCustomDestinationIDs(destinationID);
            String repositoryDestinationID = JCo.getRepositoryDestinationID(destinationID);

            count = customDestinationIDs.size() + (repositoryDestinationID ==  null ? 1 : 2);

        } catch (JCoRuntimeException jre) {
            Log.log(1, 102, "SAPSystem.getPoolCount(): " + jre.getMessage());
        }

        return count;
    }


    public SAPAdapterManager.PoolInfo[] getPoolInfos() {

        // Collects one PoolInfo per monitor, client destination first, then its repository
        // destination if present, then each custom destination that has a monitor.
        Vector<SAPAdapterManager.PoolInfo> pools = new Vector<SAPAdapterManager.PoolInfo>();

        if (_clientDestination != null) {
            try {
              SAPAdapterManager mgr = SAPAdapterManager.getInstance();

              String destinationID = _clientDestination.getDestinationID();
              JCoDestinationMonitor destinationMonitor =  _clientDestination.getMonitor();

              List<String> customDestinationIDs = JCo.getCustomDestinationIDs(destinationID);

              // PoolInfo is an inner class of the manager, so it is created through the manager
              // instance.
              pools.add( mgr.new PoolInfo(destinationMonitor) );

              // A failure reading the repository monitor or a single custom monitor is ignored so
              // the remaining pools are still listed; an earlier failure is logged and the pools
              // collected so far are returned.
              try {
                  JCoDestinationMonitor repoMon = _clientDestination.getRepositoryDestinationMonitor();
                  if(repoMon != null) {
                      pools.add( mgr.new PoolInfo(repoMon) );
                  }
              } catch (JCoRuntimeException e) {
              }

              for(int i=0; i<customDestinationIDs.size(); i++) {
                  String iDestinationID =  customDestinationIDs.get(i);
                  try {
                    JCoDestinationMonitor iDestinationMonitor = JCo.getDestinationMonitor(iDestinationID);
                    if (iDestinationMonitor != null) {
                        pools.add( mgr.new PoolInfo(iDestinationMonitor) );
                    }
                  } catch  (JCoRuntimeException e) {
                 }
            }

          } catch (JCoRuntimeException jre) {
                Log.log(1, 102, "SAPSystem.getPoolInfos(): " + jre.getMessage());
          }
        }
        // An array is returned in every case, empty when there is no client destination.
        SAPAdapterManager.PoolInfo[] poolInfos = new SAPAdapterManager.PoolInfo[pools.size()];
        pools.copyInto(poolInfos);
        pools.clear();
        return poolInfos;
    }


    public synchronized int getLockedConnectionCount() {

        // Without a client destination there is nothing to inspect and the count is 0.
        if (_clientDestination == null)
            return 0;

        int lockedSessionCounter = 0;

        try {
            JCoDestinationMonitor destinationMonitor = _clientDestination.getMonitor();
            List<? extends JCoConnectionData> lockedConnectionsData = destinationMonitor.getConnectionsData();
            for ( int i = 0; i < lockedConnectionsData.size(); i++ ) {
                // A connection is counted when its state has the bit of value 2 set; the same test
                // runs over each custom destination's connections, while the repository
                // destination is not included.
                if ( (lockedConnectionsData.get(i).getState() & 2) != 0)
                      lockedSessionCounter++;
            }

            String destID = destinationMonitor.getDestinationID();
            List<String> customDestinationIDs = JCo.getCustomDestinationIDs(destID);
            for (int i = 0; i < customDestinationIDs.size(); i++) {
                JCoDestinationMonitor iDestinationMonitor = JCo.getDestinationMonitor(customDestinationIDs.get(i));
                if (iDestinationMonitor != null) {
                    List<? extends JCoConnectionData> lockedCustomConnectionsData = iDestinationMonitor.getConnectionsData();
                    for ( int j = 0; j < lockedCustomConnectionsData.size(); j++ ) {
                        if ( (lockedCustomConnectionsData.get(j).getState() & 2) != 0)
                            lockedSessionCounter++;
                    }
                }
            }

        } catch (JCoRuntimeException jre) {
            // A JCo runtime error is logged and the count reached so far is returned.
            Log.log(1, 102, "SAPSystem.getLockedConnectionCount(): " + jre.getMessage());

        }

        return lockedSessionCounter;
    }

    public synchronized LockedConnectionInfo[] getLockedConnectionInfo() {
        // Selects the same connections as getLockedConnectionCount but wraps each in a
        // LockedConnectionInfo; both methods synchronize on this system.
        Vector<LockedConnectionInfo> lockedConnections = new Vector<LockedConnectionInfo>();

        if (_clientDestination != null) {
            try {
                JCoDestinationMonitor destinationMonitor = _clientDestination.getMonitor();
                List<? extends JCoConnectionData> lockedConnectionsData = destinationMonitor.getConnectionsData();
                for ( int i = 0; i < lockedConnectionsData.size(); i++ ) {
                    if ( (lockedConnectionsData.get(i).getState() & 2) != 0)
                        lockedConnections.add( new LockedConnectionInfo(lockedConnectionsData.get(i)) );
                }

                List<String> customDestinationIDs = JCo.getCustomDestinationIDs(destinationMonitor.getDestinationID());

                for (int i = 0; i < customDestinationIDs.size(); i++) {
                    JCoDestinationMonitor iDestinationMonitor = JCo.getDestinationMonitor(customDestinationIDs.get(i));
                    if (iDestinationMonitor != null) {
                        List<? extends JCoConnectionData> lockedCustomConnectionsData = iDestinationMonitor.getConnectionsData();
                        for ( int j = 0; j < lockedCustomConnectionsData.size(); j++ ) {
                            if ( (lockedCustomConnectionsData.get(j).getState() & 2) != 0)
                                lockedConnections.add(new LockedConnectionInfo(lockedCustomConnectionsData.get(j)));
                        }
                    }
                }

            } catch (JCoRuntimeException jre) {
                Log.log(1, 102, "SAPSystem.getLockedConnectionInfo(): " + jre.getMessage());

            }
          }
        // The array is sized to the matches and is empty when nothing matched or no client
        // destination exists.
        LockedConnectionInfo[] lockedConnInfo = new LockedConnectionInfo[lockedConnections.size()];
        lockedConnections.copyInto(lockedConnInfo);
        lockedConnections.clear();

        return lockedConnInfo;
    }


  /** Implements the Codable interface. */
  public String[] getValueKeys() {
    // The 27 keys written when a system is stored; getValue answers each of them, and setValue
    // reads all except abapDebug, plus upper-case keys and the listener and flow holders.
    String[] keys = { "serverName",
                      "routerString",
                      "client",
                      "user",
                      "pwd",
                      "language",
                      "appServerHost",
                      "systemNumber",
                      "loadBalancing",  // boolean
                      "messageServerHost",
                      "systemID",
                      "logonGroup",
                      "connectionType",
                      "gatewayHost",
                      "gatewayService",
                      "programID",
                      "repository",
                      "trace",  // boolean
                      "abapDebug",
                      "sapGui",
                      "sncMode",
                      "sncQualityOfService",
                      "sncMyName",
                      "sncPartnerName",
                      "logTransactionStatus",  // boolean
                      "storeMsgBody",   // boolean
                      "outboundServices"
                    };
    return keys;
  }

  /**
   * Implements the Codable interface.
   *
   * @return depending on the key to access data, an object is returned.
   */
  public Object getValue(String key) {
    if (key.equals("serverName")) { return _alias; }
    if (key.equals("routerString")) { return _routerString; }
    if (key.equals("client")) { return _client; }
    if (key.equals("user")) { return _user; }
    // The password is stored Base64-encoded from its UTF-8 form, and setValue decodes it again
    // under pwd.
    if (key.equals("pwd")) { return Base64.encodeUTF8(_password); }
    if (key.equals("language")) { return _language; }
    if (key.equals("appServerHost")) { return _appServerHost; }
    if (key.equals("systemNumber")) { return _systemNumber; }
    // Booleans and numbers are written as strings, "true"/"false" and decimal, matching how
    // setValue parses them back.
    if (key.equals("loadBalancing")) { return (_loadBalancing ? "true" : "false"); }
    if (key.equals("messageServerHost")) { return _messageServerHost; }
    if (key.equals("systemID")) { return _systemID; }
    if (key.equals("logonGroup")) { return _logonGroup; }
    if (key.equals("connectionType")) { return _connectionType; }
    if (key.equals("gatewayHost")) { return _gatewayHost; }
    if (key.equals("gatewayService")) { return _gatewayService; }
    if (key.equals("programID")) { return _programID; }
    if (key.equals("repository")) { return _repositoryAlias; }
    if (key.equals("trace")) { return (_trace ? "true" : "false"); }
    // abapDebug is always written as "false" and never read back.
    if (key.equals("abapDebug")) { return "false"; }
    if (key.equals("sapGui")) { return _sapGui+""; }
    if (key.equals("sncMode")) { return (_sncMode ? "true" : "false"); }
    if (key.equals("sncQualityOfService")) { return _sncQualityOfService+""; }
    if (key.equals("sncMyName")) { return _sncMyName; }
    if (key.equals("sncPartnerName")) { return _sncPartnerName; }
    if (key.equals("logTransactionStatus")) { return _logTransactionStatus ? "true" : "false"; }
    if (key.equals("storeMsgBody")) { return _storeMsgBody ? "true" : "false"; }
    if (key.equals("outboundServices")) { return _adapterServices; }

    // Unknown keys give null.
    return null;
  }

  /**
   * Implements the Codable interface.
   *
   * @param key the name of the field which must be set.
   * @param value the value to be set.
   */
  @Override
  public void setValue(String key, Object value) {
        // Null is treated as the empty string, so string keys become empty, boolean keys false and
        // numeric keys fall back to their defaults. Values are stored as given, without the
        // trimming and upper-casing the factory constructor applies.
        if (value == null) {
            value = "";
        }
        if (key.equals("serverName")) {
            _alias = (String)value;
        } else if (key.equals("appServerHost")) {
            _appServerHost = (String)value;
        } else if (key.equals("routerString")) {
            _routerString = (String)value;
        } else if (key.equals("systemNumber")) {
            _systemNumber = (String)value;
        } else if (key.equals("client")) {
            _client = (String)value;
        } else if (key.equals("pwd")) {
            _password = Base64.decodeUTF8((String)value);
        } else if (key.equals("user")) {
            _user = (String)value;
        } else if (key.equals("language")) {
            _language = (String)value;
        } else if (key.equals("trace")) {
            // The lower-case keys expect "true" for booleans while the upper-case keys further
            // down expect "1": TRACE=1 turns tracing on, but trace=1 leaves it off.
            _trace = "true".equals((String)value);
        } else if (key.equals("sapGui")) {
            try {
                _sapGui = Integer.parseInt((String)value);
            }

            catch (Exception e) {
                _sapGui = 0;
            }

        } else if (key.equals("gatewayHost")) {
            _gatewayHost = (String)value;
        } else if (key.equals("gatewayService")) {
            _gatewayService = (String)value;
        } else if (key.equals("connectionType")) {
            _connectionType = (String)value;
        } else if (key.equals("programID")) {
            _programID = (String)value;
        } else if (key.equals("repository")) {
            _repositoryAlias = (String)value;
        } else if (key.equals("loadBalancing"))  {
            _loadBalancing = "true".equals((String)value);
        } else if (key.equals("messageServerHost")) {
            _messageServerHost = (String)value;
        } else if (key.equals("systemID")) {
            _systemID = (String)value;
        } else if (key.equals("logonGroup")) {
            _logonGroup = (String)value;
        } else if (key.equals("sncMode"))  {
            _sncMode = "true".equals((String)value);
        } else if (key.equals("sncQualityOfService")) {
            try {
                // Unlike the factory constructor, any integer is accepted here without checking it
                // against the known levels; only a parse failure gives 8.
                _sncQualityOfService = Integer.parseInt((String)value);
            }

            catch (Exception e) {
                _sncQualityOfService = 8;
            }

        } else if (key.equals("sncMyName")) {
            _sncMyName = (String)value;
        } else if (key.equals("sncPartnerName")) {
            _sncPartnerName = (String)value;
        } else if (key.equals("logTransactionStatus")) {
            _logTransactionStatus = "true".equals((String)value);
        } else if (key.equals("storeMsgBody")) {
            _storeMsgBody = "true".equals((String)value);
        } else if (key.equals("outboundServices")) {
            _adapterServices = (AdapterServices)value;
        } else if (key.equals("lsMgr")) {
            // Each stored listener is renamed after this system and registered with SLDManager: a
            // single listener takes the alias itself, three become alias_0, alias_1 and alias_2.
            // The alias therefore has to be set before this key is applied.
            Listeners holder = new Listeners();
            holder = (Listeners)value;
            Vector listeners = holder.getListeners();
            for (int i = 0; i < listeners.size(); i++) {
                String alias = (listeners.size() > 1) ? _alias + "_" + i : _alias;

                SAPListener sapListener = (SAPListener)listeners.get(i);
                sapListener.setAlias(alias);

                SLDManager.putSAPListener(sapListener);
            }
        } else if (key.equals("flowMapMgr")) {
            // flowMapMgr fills the same outbound service holder as outboundServices.
            _adapterServices = (AdapterServices)value;
        } else if (key.equals("NAME")) {
            _alias = (String)value;
        } else if (key.equals("SERVER")) {
            _appServerHost = (String)value;
        } else if (key.equals("ROUTER")) {
            _routerString = (String)value;
        } else if (key.equals("SYS_NUM")) {
            _systemNumber = (String)value;
        } else if (key.equals("CLIENT")) {
            _client = (String)value;
        } else if (key.equals("PASS")) {
            // PASS carries the password as plain text, PASS64 Base64-encoded.
            _password = (String)value;
        } else if (key.equals("PASS64")) {
            _password = Base64.decodeUTF8((String)value);
        } else if (key.equals("USER")) {
            _user = (String)value;
        } else if (key.equals("LANG")) {
            _language = (String)value;
        } else if (key.equals("TRACE")) {
            _trace = "1".equals((String)value);
        } else if (key.equals("GW_HOST")) {
            _gatewayHost = (String)value;
        } else if (key.equals("GW_SERVER")) {
            _gatewayService = (String)value;
        } else if (key.equals("TYPE")) {
            _connectionType = (String)value;
        } else if (key.equals("TPNAME")) {
            _programID = (String)value;
        } else if (key.equals("LOAD_BALANCING"))  {
            _loadBalancing = "1".equals((String)value);
        } else if (key.equals("LB_HOST")) {
            _messageServerHost = (String)value;
        } else if (key.equals("LB_SYS")) {
            _systemID = (String)value;
        } else if (key.equals("LB_GROUP")) {
            _logonGroup = (String)value;
        } else if (key.equals("SNC_MODE"))  {
            _sncMode = "1".equals((String)value);
        } else if (key.equals("SNC_QOP")) {
            try {
                _sncQualityOfService = Integer.parseInt((String)value);
            }

            catch (Exception e) {
                _sncQualityOfService = 8;
            }

        } else if (key.equals("SNC_MYNAME")) {
            _sncMyName = (String)value;
        } else if (key.equals("SNC_PARTNERNAME")) {
            _sncPartnerName = (String)value;
        }
    }

    public String getAlias() {
      return _alias;
    }

    public String getRouterString() {
      return _routerString;
    }

    public String getClient() {
      return _client;
    }

    public String getUser() {
      return _user;
    }

    public String getPassword() {
      return _password;
    }

    public String getLanguage() {
      return _language;
    }

    public String getAppServerHost() {
      return _appServerHost;
    }

    public String getSystemNumber() {
      return _systemNumber;
    }

    public boolean useLoadBalancing() {
      return _loadBalancing;
    }

    public String getMessageServerHost() {
      return _messageServerHost;
    }

    public String getSystemID() {
      return _systemID;
    }

    public String getLogonGroup() {
      return _logonGroup;
    }

    public String getConnectionType() {
      return _connectionType;
    }

    /**
     * Connection type "3" or a null type counts as an application server system; an empty type
     * does not.
     */
    public boolean isR3Server() {
      return (_connectionType == null || _connectionType.equals("3"));
    }

    public String getProgramID() {
      return _programID;
    }

    public String getGatewayHost() {
      return _gatewayHost;
    }

    public String getGatewayService() {
      return _gatewayService;
    }

    public String getRepositoryAlias()
    {
        return _repositoryAlias;
    }



    public boolean useSNC() {
      return _sncMode;
    }

    public int getSNCQualityOfService() {
      return _sncQualityOfService;
    }

    public String getSNCMyName() {
      return _sncMyName;
    }

    public String getSNCPartnerName() {
      return _sncPartnerName;
    }

    public boolean useTrace() {
      return _trace;
    }

    public int getSapGuiValue() {
      return _sapGui;
    }

    public int getSapGui() {
      // Reports the sapGui setting only for connection type "3" and 0 otherwise, while
      // getSapGuiValue returns the raw value.
      return _connectionType.equals("3") ? _sapGui : 0;
    }

    public boolean logTransactionStatus() {
        return _logTransactionStatus;
    }


    public boolean storeMsgBody() {
        return _storeMsgBody;
    }


    public Values getAdapterServices() {
        return _adapterServices.getAdapterServices();
    }

    public Values getNotifications() {
        return _adapterServices.getNotifications();
    }

    /**
     * Holder for outbound services and notifications; only outbound_flows is written out, while
     * setValue also fills the notifications from inbound_flows.
     */
    public static class AdapterServices implements Codable {

        private Values _adapterServices;
        private Values _notifications;

        public AdapterServices()
        {
            _adapterServices = new Values();
            _notifications   = new Values();
        }

        protected Values getAdapterServices() {
            return _adapterServices;
        }

        protected Values getNotifications() {
            return _notifications;
        }

        public Object getValue(String key) {
                return key.equals("outbound_flows") ? _adapterServices : null;
        }


        public void setValue(String key, Object value) {
            if (key.equals("outbound_flows")) {
                _adapterServices = (Values)value;
            } else if (key.equals("inbound_flows")) {
                _notifications = (Values)value;
            }
        }


        public String[] getValueKeys() {
                String[] keys = { "outbound_flows" };
                return keys;
        }

    }

    /**
     * Codable wrapper around the listener list under listenersInfo; SAPSystem.setValue consumes it
     * under lsMgr and registers each listener.
     */
    public static class Listeners implements Codable {

        private Vector _listeners;

        public Listeners() {
            _listeners = new Vector();
        }

        protected Vector getListeners() {
            return _listeners;
        }

        public Object getValue(String key) {
                return key.equals("listenersInfo") ? _listeners : null;
        }


        public void setValue(String key, Object value) {
            if (key.equals("listenersInfo")) {
                _listeners = (Vector)value;
            }
        }


        public String[] getValueKeys() {
                String[] keys = { "listenersInfo" };
                return keys;
        }

    }


    public final WmConnectionSpec getConnectionSpec(IData pipeline)
    {
        String sessionID = null;
        // Logon info comes from the pipeline and this system; with SNC the current session ID is
        // attached to both the logon info and the spec, otherwise the spec gets a null session ID.
        ClientConnection.LoginInfo logInfo = new ClientConnection.LoginInfo(pipeline, this);

        if (_sncMode)
        {
            sessionID = SAPAdapterUtil.getCurrentSessionID();
            logInfo.setSessionID(sessionID);
        }

        SAPConnectionSpec connSpec = new SAPConnectionSpec(logInfo, sessionID);
        // The node name links the spec to the connection node that created this system.
        connSpec.setConnectionNodeName(_connNodeName);

        return connSpec;
    }


    public String toString() {
        FastStringBuffer buf = new FastStringBuffer();
        // The kind letter picks the fields: L with system ID, message server and group, 3 with
        // host and system number, E with program, gateway host and service. Then come T for trace,
        // S for SNC and the sapGui value, e.g. "SAPSystem[A, U, 3, H, 00, (T S0)]"; the password
        // is not included.
        buf.append("SAPSystem[").append(_alias).append(", ").append (_user).append(", ");
        if (useLoadBalancing()) {
          buf.append("L, ").append(_systemID).append(", ")
                .append(_messageServerHost).append(", ")
                .append(_logonGroup).append(", ");
        } else if (isR3Server()) {
            buf.append("3, ").append(_appServerHost).append(", ").append(_systemNumber).append(", ");
        } else {
            buf.append("E, ").append(_programID).append(", ").append(_gatewayHost).append(", ").append(_gatewayService).append(", ");
        }

        buf.append('(').append(_trace?'T':' ').append(' ').append(_sncMode?'S':' ');
        buf.append(Integer.toString(getSapGui())).append(')');

        buf.append(']');

        return buf.toString();
    }


  /**
   * equals
   *
   * @param obj the object to compare this SAPSystem to
   * @return boolean
   */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof SAPSystem)) {
            return false;
        } else {
            SAPSystem sapSystem = (SAPSystem)obj;

            if (sapSystem == this)
                return true;

            // Two distinct systems compare equal exactly when their factory attribute snapshots
            // are equal, whatever their other fields hold.
            return _connAttrib.equals(sapSystem._connAttrib);
        }
    }

    /**
     * clone creates a copy of this SAPSystem.
     * @return Object
     */
    @Override
    public Object clone() {
        try {
            // Shallow copy: the clone shares destination, repository, runtime properties and
            // adapter services with the original; if cloning fails, the failure is logged and this
            // instance is returned.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            Log.log(3, 100);

        }

        return this;
    }

    /**
     * Returns a new holder whose outbound service and notification sets are both empty.
     */
    public static final AdapterServices createAdapterServices() {
        return new AdapterServices();
    }

    /**
     * Returns a new holder with an empty listener list.
     */
    public static final Listeners createListeners() {
        return new Listeners();
    }
}
