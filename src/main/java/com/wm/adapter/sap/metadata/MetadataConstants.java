/*
 * Collects the shared constants of the SAP adapter metadata layer: fully qualified class names of
 * connection factories, listeners, services and notification handlers, resource-bundle keys, group
 * names, and the field keys grouped by the node kind they belong to. Each member is an implicitly
 * public static final field with a literal initializer, so the Java compiler copies each value
 * into every class that reads it, and changing a value here requires recompiling those classes.
 * The interface declares no methods and holds no mutable state.
 */
package com.wm.adapter.sap.metadata;

/**
 * Constants used for metadata
 */
public interface MetadataConstants
{
    /*
    * WILDCARDS
    */

    public static final String WILDCARD_SYMBOL = "*";

    /*
    * RECTYPE
    */

    public final static byte RECTYPE_LOCAL = 0;

    /*
    * WM_PUSH_EVENT
    */

    public final static String WM_PUSH_EVENT = "WM_PUSH_EVENT";

    /*
    * SAP GUI SETTINGS
    */

    public final static int SAPGUI_OFF = 0;
    /**
     * Continues the SAP GUI settings after SAPGUI_OFF (0), so the three settings take the
     * consecutive int values 0, 1 and 2.
     */
    public final static int SAPGUI_ON = 1;
    public final static int SAPGUI_HIDDEN = 2;

    /*
    * SNC SECURITY QOP
    */

    /**
     * SNC plain text (only authentication).
     */
    public final static int SNC_PLAIN_TEXT = 1;

    /**
    * SNC integrity protected (authentication and integrity).
    */
    public final static int SNC_INTEGRITY_PROTECTED = 2;

    /**
    * SNC privacy protected.
    */
    public final static int SNC_PRIVACY_PROTECTED = 3;

    /**
    * SNC default security level.
    */
    public final static int SNC_DEFAULT_SECURITY = 8;

    /**
    * SNC maximum security level that is available.
    */
    public final static int SNC_MAX_SECURITY = 9;

    /*
    * NODE NAME PREFIXES
    */

    public final static String CONNECTION_NODE_PREFIX = "connNode_";
    /**
     * Neither prefix starts with the other ("connNode_" against "lsNode_"), so a string that
     * begins with one of them never begins with the other.
     */
    public final static String LISTENER_NODE_PREFIX = "lsNode_";

    /*
    * CONNECTION AND LISTENER TYPES
    */

    public final static String CONNECTION_TYPE_SAP   = "com.wm.adapter.sap.spi.SAPConnectionFactory";
    /**
     * Like the other type constants below, this is a plain string holding a fully qualified class
     * name, not a Class reference, so renaming or moving the named class still compiles while this
     * string keeps the old name; both connection types name classes in com.wm.adapter.sap.spi.
     */
    public final static String CONNECTION_TYPE_EMPTY = "com.wm.adapter.sap.spi.EmptyConnectionFactory";

    /**
     * Listener types name classes in com.wm.adapter.sap.listener, a different package from the
     * connection factories in spi.
     */
    public final static String LISTENER_TYPE_RFC     = "com.wm.adapter.sap.listener.RFCListener";
    public final static String LISTENER_TYPE_ROUTING = "com.wm.adapter.sap.listener.RoutingListener";

    /*
    * SERVICE TYPES
    */

    public final static String SERVICE_SYNC_RFC_INVOKE      = "com.wm.adapter.sap.cci.SyncRFCInvoke";
    /**
     * Each service type names a class in com.wm.adapter.sap.cci; Java class names are
     * case-sensitive, so anything built from these strings depends on their exact spelling.
     */
    public final static String SERVICE_PING                 = "com.wm.adapter.sap.cci.Ping";
    public final static String SERVICE_GETATTRIBUTES        = "com.wm.adapter.sap.cci.GetAttributes";
    public final static String SERVICE_GETTHROUGHPUT        = "com.wm.adapter.sap.cci.GetThroughput";
    public final static String SERVICE_CONNECT              = "com.wm.adapter.sap.cci.Connect";
    public final static String SERVICE_CREATE_TID           = "com.wm.adapter.sap.cci.CreateTID";
    public final static String SERVICE_CONFIRM_TID          = "com.wm.adapter.sap.cci.ConfirmTID";
    public final static String SERVICE_LOCK_SESSION         = "com.wm.adapter.sap.cci.LockSession";
    public final static String SERVICE_INVOKE               = "com.wm.adapter.sap.cci.Invoke";
    /**
     * The SERVICE_INVOKE value is a prefix of this one, so a startsWith test on these strings
     * cannot tell the two services apart, while equals can.
     */
    public final static String SERVICE_INVOKE_TRANSACTION   = "com.wm.adapter.sap.cci.InvokeTransaction";
    public final static String SERVICE_SEND_IDOC            = "com.wm.adapter.sap.cci.SendIDoc";
    public final static String SERVICE_BAPI_COMMIT          = "com.wm.adapter.sap.cci.BAPICommit";
    public final static String SERVICE_BAPI_ROLLBACK        = "com.wm.adapter.sap.cci.BAPIRollback";
    public final static String SERVICE_SYNC_RFC_TRANSPORT   = "com.wm.adapter.sap.cci.SyncRFCTransport";
    public final static String SERVICE_SYNC_ALE_TRANSPORT   = "com.wm.adapter.sap.cci.SyncALETransport";
    public final static String SERVICE_SYNC_BAPI_TRANSPORT  = "com.wm.adapter.sap.cci.SyncBAPITransport";

    /*
    * NOTIFICATION HANDLER TYPES
    */

    public final static String NOTIFICATION_SYNC_RFC_HANDLER                = "com.wm.adapter.sap.lino.SyncRFCHandler";
    /**
     * The constant name says ALE while the string names the SyncIDocHandler class;
     * NOTIFICATION_ASYNC_ALE_HANDLER pairs the same way with AsyncIDocHandler.
     */
    public final static String NOTIFICATION_SYNC_ALE_HANDLER                = "com.wm.adapter.sap.lino.SyncIDocHandler";
    public final static String NOTIFICATION_SYNC_ROUTING_HANDLER            = "com.wm.adapter.sap.lino.SyncRoutingHandler";
    public final static String NOTIFICATION_ASYNC_RFC_HANDLER               = "com.wm.adapter.sap.lino.AsyncRFCHandler";
    /**
     * The Remote and Local business-object event handlers are two distinct strings that are
     * identical up to their final word.
     */
    public final static String NOTIFICATION_ASYNC_BOE_HANDLER_REMOTE        = "com.wm.adapter.sap.lino.AsyncBOEventHandlerRemote";
    public final static String NOTIFICATION_ASYNC_BOE_HANDLER_LOCAL         = "com.wm.adapter.sap.lino.AsyncBOEventHandlerLocal";
    public final static String NOTIFICATION_ASYNC_ALE_HANDLER               = "com.wm.adapter.sap.lino.AsyncIDocHandler";
    /**
     * The broker-direct variant is its own class name, distinct from AsyncIDocHandler, even though
     * both strings share the AsyncIDoc start.
     */
    public final static String NOTIFICATION_ASYNC_ALE_BROKER_DIRECT         = "com.wm.adapter.sap.lino.AsyncIDocBrokerDirect";
    /**
     * This is the only handler string in the group whose class name starts with Polling rather
     * than Sync or Async.
     */
    public final static String NOTIFICATION_POLLING_FLAT_ALE_READER         = "com.wm.adapter.sap.lino.PollingFlatIDocReader";

    /*
    * RESOURCE BUNDLE KEYS
    */

    public final static String RESOURCEBUNDLEKEY_LOOKUP            = "LOOKUP";
    /**
     * Each bundle key is an upper-case string equal to the part of its constant name after
     * RESOURCEBUNDLEKEY_, for example DDIC for RESOURCEBUNDLEKEY_DDIC; resource bundle lookups by
     * key are case-sensitive.
     */
    public final static String RESOURCEBUNDLEKEY_DDIC              = "DDIC";
    public final static String RESOURCEBUNDLEKEY_STATISTICS        = "STATISTICS";
    public final static String RESOURCEBUNDLEKEY_CBR               = "CBR";
    public final static String RESOURCEBUNDLEKEY_TRANSACTIONS      = "TRANSACTIONS";
    public final static String RESOURCEBUNDLEKEY_SAPUSERS          = "SAPUSERS";
    public final static String RESOURCEBUNDLEKEY_SETTINGS          = "SETTINGS";
    public final static String RESOURCEBUNDLEKEY_MONITORING        = "MONITORING";
    public final static String RESOURCEBUNDLEKEY_DSPPAGENAME       = "DSPPAGENAME";

    /*
    * ONLINE HELP KEYS
    */
    public final static String BASE_HELPURL = "/WmSAP/doc/OnlineHelp/wwhelp/wwhimpl/js/html/wwhelp.htm?context=Help&topic=";

    /*
    * GROUPS
    */

    public final static String GROUP_LINO_SYNC              = "linoSync";
    /**
     * Group names are lower camel case and do not copy their constant names letter for letter; for
     * example, GROUP_EXTERNALRFCSERVER holds externalRfcServer.
     */
    public final static String GROUP_SAPSYSTEM              = "sapSystem";
    public final static String GROUP_LOGINDEFAULTS          = "loginDefaults";
    public final static String GROUP_SERVERLOGON            = "serverLogon";
    public final static String GROUP_EXTERNALRFCSERVER      = "externalRfcServer";
    public final static String GROUP_ADVANCEDSETTINGS       = "advancedSettings";
    public final static String GROUP_SECURITYOPTIONS        = "securityOptions";
    public final static String GROUP_TXN_PROPERTIES         = "txnProperties";

    /**
     * These four keys sit among the group names but carry the FIELD_ prefix, and their values are
     * field keys in lower camel case like the other FIELD_ constants.
     */
    public final static String FIELD_LOGTRANSACTIONSTATUS   = "logTransactionStatus";
    public final static String FIELD_STOREMSGBODY           = "storeMsgBody";
    public final static String FIELD_MONITORIDOCS           = "monitorIDocs";
    public final static String FIELD_FORWARDCONFIRMEVENT    = "forwardConfirmEvent";

    /*
    * CORE NODE FIELDS - WmPublicClientService/WmPublicTransportService SPECIFIC
    */

    public final static String GROUP_PUB_SAP_CLIENT         = "publicClientService";
    /**
     * Paired with GROUP_PUB_SAP_CLIENT; both values begin with public and end with Service, and
     * they differ only in the word between.
     */
    public final static String GROUP_PUB_SAP_TRANSPORT      = "publicTransportService";

    /*
    * CORE NODE FIELDS
    */

    public final static String GROUP_SIGNATURE_REQUEST      = "signatureRequest";
    /**
     * signatureRequest and signatureReply reverse the word order of the field keys
     * FIELD_REQUEST_SIGNATURE (requestSignature) and FIELD_REPLY_SIGNATURE (replySignature), so
     * the group and field strings never collide.
     */
    public final static String GROUP_SIGNATURE_REPLY        = "signatureReply";
    public final static String GROUP_FUNCTION_INVOCATION    = "functionInvocation";
    public final static String GROUP_BO_EVENT               = "businessObjectEvent";
    public final static String GROUP_IDOC                   = "idoc";

    /**
     * The pattern keys (functionPattern, groupPattern, businessObjectPattern) are distinct strings
     * from the matching name keys (functionName, groupName, businessObjectName).
     */
    public final static String FIELD_FUNCTION_PATTERN       = "functionPattern";
    public final static String FIELD_GROUP_PATTERN          = "groupPattern";
    public final static String FIELD_FUNCTION_NAME          = "functionName";
    public final static String FIELD_GROUP_NAME             = "groupName";
    public final static String FIELD_FUNCTION_DESCRIPTION   = "functionDescription";
    public final static String FIELD_BO_PATTERN             = "businessObjectPattern";
    public final static String FIELD_BO_NAME                = "businessObjectName";
    public final static String FIELD_BO_TYPE                = "businessObjectType";
    public final static String FIELD_BO_VERBNAME            = "businessObjectVerbName";
    public final static String FIELD_BO_EVENTNAME           = "businessObjectEventName";
    public final static String FIELD_CORRELATION_FM         = "correlationFM";
    public final static String FIELD_RECEIVER_FM            = "receiverFM";
    /**
     * Request keys come as a set of names, types and usages, mirrored by the reply keys below;
     * NodeDescription.SignatureInfo likewise keeps names and types as parallel Vectors indexed by
     * position.
     */
    public final static String FIELD_REQUEST_NAMES          = "requestNames";
    public final static String FIELD_REQUEST_TYPES          = "requestTypes";
    public final static String FIELD_REQUEST_USAGES         = "requestUsages";
    public final static String FIELD_REQUEST_SIGNATURE      = "requestSignature";
    public final static String FIELD_REPLY_NAMES            = "replyNames";
    public final static String FIELD_REPLY_TYPES            = "replyTypes";
    public final static String FIELD_REPLY_USAGES           = "replyUsages";
    public final static String FIELD_REPLY_SIGNATURE        = "replySignature";
    /**
     * transportParamNames and transportParamValues are separate keys, and FIELD_TRANSPORTPARAMS
     * further down (transportParams) is a third, distinct string.
     */
    public final static String FIELD_TP_NAMES               = "transportParamNames";
    public final static String FIELD_TP_VALUES              = "transportParamValues";

    /*
    * CONNECTION FIELDS
    */

    public final static String FIELD_ALIAS                  = "alias";
    /**
     * Connection field keys are plain lower camel case; FIELD_PASSWORD and the other password
     * constants hold only the name of a field, never a credential value.
     */
    public final static String FIELD_USER                   = "user";
    public final static String FIELD_PASSWORD               = "password";
    public final static String FIELD_CLIENT                 = "client";
    public final static String FIELD_LANGUAGE               = "language";
    public final static String FIELD_CONNECTIONTYPE         = "connectionType";
    public final static String FIELD_REPOSITORYSERVER       = "repositoryServer";
    public final static String FIELD_APPSERVERHOST          = "appServerHost";
    public final static String FIELD_ROUTERSTRING           = "routerString";
    public final static String FIELD_MESSAGESERVERHOST      = "messageServerHost";
    public final static String FIELD_LOADBALANCING          = "loadBalancing";
    public final static String FIELD_LOGONGROUP             = "logonGroup";
    /**
     * This string key is separate from the int constants SAPGUI_OFF, SAPGUI_ON and SAPGUI_HIDDEN
     * near the top of the interface.
     */
    public final static String FIELD_SAPGUI                 = "sapGui";
    public final static String FIELD_RFCTRACE               = "rfcTrace";
    public final static String FIELD_ABAPDEBUG              = "abapDebug";
    /**
     * sncMode and sncQualityOfService are field keys only; the SNC_ int constants near the top
     * take the values 1, 2, 3, 8 and 9, which do not form a contiguous range.
     */
    public final static String FIELD_SNCMODE                = "sncMode";
    public final static String FIELD_SNCQUALITYOFSERVICE    = "sncQualityOfService";
    public final static String FIELD_SNCMYNAME              = "sncMyName";
    public final static String FIELD_AUTH_SERVICE           = "authService";
    public final static String FIELD_SNCPARTNERNAME         = "sncPartnerName";

    /*
    * WmPublicClientService NODE FIELDS
    */

    public final static String FIELD_$TID                   = "$tid";
    /**
     * The dollar sign is legal in Java identifiers, so these constant names keep it (FIELD_$TID),
     * and every string value in this block also starts with $.
     */
    public final static String FIELD_$ACTION                = "$action";
    public final static String FIELD_$CALL                  = "$call";
    public final static String FIELD_$QUEUENAME             = "$queueName";
    public final static String FIELD_$CLIENT                = "$client";
    public final static String FIELD_$USER                  = "$user";
    public final static String FIELD_$PASS                  = "$pass";
    public final static String FIELD_$LANGUAGE              = "$language";
    public final static String FIELD_$RUNTIME               = "$runtime";
    public final static String FIELD_$CONNECTIONNAME        = "$connectionName";
    /**
     * $rfcname and $rfctime are all lower case after the dollar sign, unlike $queueName or
     * $connectionName, so any case-sensitive lookup must use exactly this casing.
     */
    public final static String FIELD_$RFCNAME               = "$rfcname";
    public final static String FIELD_$RFCTIME               = "$rfctime";
    public final static String FIELD_$ENCODING              = "$encoding";

    /*
    * RFCLISTENER NODE FIELDS
    */

    public final static String FIELD_PROGRAM_ID             = "programId";
    /**
     * The constant abbreviates the key, but the stored strings are the full words gatewayHost and
     * gatewayService.
     */
    public final static String FIELD_GWY_HOST               = "gatewayHost";
    public final static String FIELD_GWY_SERVICE            = "gatewayService";
    public final static String FIELD_THREAD_CNT             = "threadCount";
    public final static String FIELD_UNICODE                = "unicode";
    public final static String FIELD_RFCATTRIBUTES          = "rfcAttributes";
    public final static String FIELD_SYSTEMID               = "systemId";
    public final static String FIELD_SYSTEMNUMBER           = "systemNumber";
    public final static String FIELD_DESTINATION            = "destination";
    public final static String FIELD_OWNHOST                = "ownHost";
    public final static String FIELD_PARTNERHOST            = "partnerHost";
    /**
     * ISOLanguage, like CPICConversationID below, starts with capital letters instead of the lower
     * camel case of its neighbours; String.equals treats it as different from isoLanguage.
     */
    public final static String FIELD_ISOLANGUAGE            = "ISOLanguage";
    public final static String FIELD_OWNCODEPAGE            = "ownCodepage";
    public final static String FIELD_PARTNERCODEPAGE        = "partnerCodepage";
    public final static String FIELD_OWNRELEASE             = "ownRelease";
    public final static String FIELD_PARTNERRELEASE         = "partnerRelease";
    public final static String FIELD_KERNELRELEASE          = "kernelRelease";
    public final static String FIELD_PARTNERTYPE            = "partnerType";
    public final static String FIELD_TRACE                  = "trace";
    public final static String FIELD_RFCROLE                = "rfcRole";
    public final static String FIELD_OWNTYPE                = "ownType";
    public final static String FIELD_CPICCONVERSATIONID     = "CPICConversationID";
    public final static String FIELD_CHARSET                = "charset";
    public final static String FIELD_BYTESPERCHAR           = "bytesPerChar";
    public final static String FIELD_XMLTYPE                = "xmlType";
    public final static String FIELD_USETTEXTXML            = "useTextXml";
    public final static String FIELD_USEUTF8                = "useUTF8";
    /**
     * httpUser and httpPassword are separate keys from the connection keys user and password.
     */
    public final static String FIELD_HTTPUSER               = "httpUser";
    public final static String FIELD_HTTPPASSWORD           = "httpPassword";
    public final static String FIELD_USEBAPI                = "useBAPI";
    public final static String FIELD_SERVERNAME             = "serverName";

    /*
    * SyncRFCInvoke NODE FIELDS
    */

    public final static String FIELD_RESPONSE_TIME          = "responseTime";

    /*
    * SyncRFCTransport/SyncALETransport/SyncBAPITransport NODE FIELDS
    */

    public final static String FIELD_MODE                   = "mode";
    public final static String FIELD_WAIT                   = "wait";
    public final static String FIELD_URL                    = "url";
    public final static String FIELD_SENDER                 = "sender";
    public final static String FIELD_RECEIVER               = "receiver";
    public final static String FIELD_MSGTYPE                = "msgType";
    public final static String FIELD_TRANSPORT              = "transport";
    public final static String FIELD_RESULT                 = "result";
    /**
     * Return starts with an upper-case letter, unlike result just above and the other keys in this
     * block; String.equals is case-sensitive, so it never matches return.
     */
    public final static String FIELD_RETURN                 = "Return";

    /*
    * AsyncBOEventHandlerRemote NODE FIELDS
    */

    public final static String FIELD_EVENTOBJECT            = "eventObject";
    public final static String FIELD_CORRELATIONOBJECT      = "correlationObject";
    public final static String FIELD_LOGICALSYSTEM          = "logicalSystem";
    public final static String FIELD_INTERNALNAME           = "internalName";
    public final static String FIELD_OBJECTTYPENAME         = "objectTypeName";
    public final static String FIELD_OBJECTNAME             = "objectName";
    public final static String FIELD_OBJECTID               = "objectID";
    public final static String FIELD_EVENTNAME              = "eventName";
    public final static String FIELD_RECEIVERTYPE           = "receiverType";
    /**
     * timeStamp capitalises the S, so String.equals does not treat it as equal to timestamp.
     */
    public final static String FIELD_TIMESTAMP              = "timeStamp";
    public final static String FIELD_FIELDS                 = "fields";

    /*
    * AsyncIDocBrokerDirect NODE FIELDS
    */

    public final static String FIELD_BAPINAME               = "bapiName";
    /**
     * bapiName is a separate string from FIELD_USEBAPI (useBAPI) in the listener block.
     */
    public final static String FIELD_TRANSPORTPARAMS        = "transportParams";

    /*
    * AsyncIDocHandler NODE FIELDS
    */

    public final static String FIELD_IDOCLIST               = "iDocList";
    /**
     * iDocList spells the word with a capital D, while idocType, idocRelease and idocVersion2 keep
     * idoc all lower case, so case-sensitive lookups must match each spelling.
     */
    public final static String FIELD_IDOCTYPE               = "idocType";
    public final static String FIELD_CIMTYPE                = "cimType";
    public final static String FIELD_IDOCRELEASE            = "idocRelease";
    public final static String FIELD_IDOCVERSION2           = "idocVersion2";

    /*
    * GetThroughput/GetAttributes NODE FIELDS
    */

    public final static String FIELD_RESET                  = "reset";
    /**
     * This key has no dollar sign, so connectionName is a different string from
     * FIELD_$CONNECTIONNAME ($connectionName).
     */
    public final static String FIELD_CONNECTION_NAME        = "connectionName";
    public final static String FIELD_NUMBER_OF_CALLS        = "numberOfCalls";
    public final static String FIELD_NUMBER_OF_BYTES_SENT   = "numberOfBytesSent";
    public final static String FIELD_NUMBER_OF_BYTES_RECEIVED = "numberOfBytesReceived";
    public final static String FIELD_MARSHALLING_TIME       = "marshallingTime";
    public final static String FIELD_UNMARSHALLING_TIME     = "unmarshallingTime";
    /**
     * The constant names do not predict the word order: timeForPreparation and the two timeFor
     * keys after it put time first, while marshallingTime, unmarshallingTime and totalTime put it
     * last.
     */
    public final static String FIELD_PREPARATION_TIME       = "timeForPreparation";
    public final static String FIELD_MIDDLEWARE_TIME        = "timeForMiddlewareCalls";
    public final static String FIELD_ADAPTER_SERVICE_TIME   = "timeForAdapterServiceCalls";
    public final static String FIELD_TOTAL_TIME             = "totalTime";
}
