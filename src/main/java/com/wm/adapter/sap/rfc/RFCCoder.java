/*
 * Converts between pipeline Values and XML documents that carry RFC calls, responses and errors in
 * four layouts: the XRFC 1.0 envelope, a SOAP envelope, a BizTalk envelope with a biztalk_1 root,
 * and the older SAP-RFC 0.9 form. encode picks the layout from the instance flags useBizTalk,
 * useSOAP and version10 and writes the matching header, body and footer. It uses a coder
 * repository, looked up from the pipeline's serverName on first use, to decide which function
 * parameters belong in a request or a response. decodeDocument works the other way, choosing
 * doDecode or doDecode09 from the root element and setting those same flags as it goes, so a later
 * encode on the same instance follows the last document it decoded.
 */
package com.wm.adapter.sap.rfc;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoListMetaData;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.SAPRepository;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.coder.IRFCCoderRepository;
import com.wm.adapter.sap.mime.CoderBase;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.FastBufferedWriter;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adapter.sap.util.SAPConfig;
import com.wm.adapter.sap.util.Timestamp;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Base64;
import com.wm.util.List;
import com.wm.util.Name;
import com.wm.util.Table;
import com.wm.util.Values;
import com.wm.util.coder.InvalidDatatypeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * An instance is stateful and not meant to be shared between concurrent calls. Encoding stores
 * confirm, request, the resolved repository and the indentation depth in fields. Decoding
 * overwrites version10, may switch the instance to SOAP mode, and advances the nextNum counter.
 */
public final class RFCCoder extends CoderBase implements Constants
{
  private static final Name SOAPENV_URI = Name.create("http://schemas.xmlsoap.org/soap/envelope/");
  private static final Name SOAPENCODING_URI = Name.create("http://schemas.xmlsoap.org/soap/encoding/");
  private static final Name SOAPRFC_FUNCTIONS_URI = Name.create("urn:sap-com:document:sap:rfc:functions");
  /**
   * The SOAP fault namespace is the envelope namespace itself. In SOAP mode doDecode therefore
   * accepts a Fault element in either this namespace or the RFC properties namespace.
   */
  private static final Name SOAPFAULT_URI = SOAPENV_URI;

  private static final String BIZTALK_DOC_PREFIX = "doc";

  private static final String BIZTALK_SERVERERROR_PREFIX = "sap";

  /**
   * BizTalk addresses are built by prefixing this to a pipeline sender or receiver, for example
   * receiver "ABC" becomes "urn:sap-com:logical-system:ABC". The two defaults below are used when
   * the value is null.
   */
  private static final String BIZTALK_LOGICAL_SYSTEM_URI_PREFIX  = "urn:sap-com:logical-system:";
  private static final String BIZTALK_DEFAULT_RECEIVER           = "urn:sap-com:sap-business-connector";
  private static final String BIZTALK_DEFAULT_SENDER             = "urn:sap-com:sap-business-connector";
  /**
   * Indexed directly by RFC type code in getTypeName, so the order here must match the codes the
   * repository returns. Index 0 is "chars", 4 is "bin" and 10 is "i1".
   */
  private static final String[] rfcTypeNames =
      {"chars",
       "date"  ,
       "decimal",
       "time"  ,
       "bin"   ,
       "table" ,
       "num"   ,
       "float",
       "int",
       "i2",
       "i1"
      };

  /**
   * Namespace prefixes and name suffixes used in element names. rfcResponse is appended to a
   * function name for a response element, and rfcException is appended for an ABAP exception in
   * the BizTalk layout.
   */
  private static final String rfcProperties = "rfcprop";
  private static final String sapTransport  = "saptr";
  private static final String rfcResponse   = ".Response";
  private static final String rfcException  = ".Exception";
  private static final String rfcFunctions  = "rfc";

  /* Default xml version for newly created coders: 1.0 unless 0.9 is configured */
  private static boolean send10 = true;

  /**
   * Stays null until the first doEncode, doEncodeBizTalk or doEncode09 call resolves it. After
   * that it is kept, so an instance reused for a pipeline with a different serverName still uses
   * the first system's repository.
   */
  protected IRFCCoderRepository repository;
  private boolean useSOAP = false;
  private boolean useBizTalk = false;
  /**
   * Copied from send10 at construction, so later calls to setDefaultVersion do not affect existing
   * instances. doDecode sets it to true and doDecode09 to false, and encode reads it to choose
   * between the 1.0 and 0.9 layouts.
   */
  private boolean version10;

  private static final String soapEnvelope = "SOAP-ENV";
  private static final String sapEnvelope = "sap";
  /**
   * Prefix for the Envelope-level Header and Body elements written by doEncode and
   * encodeRfcXmlHeader. setMode keeps it in step with useSOAP.
   */
  private String usedEnvelope = sapEnvelope;

  /**
   * Suffix counter for the synthetic "__0", "__1", ... keys that decodeParam09 gives to elements
   * without a t attribute. It is never reset, so numbering continues across all documents decoded
   * by one instance.
   */
  private int nextNum = 0;

  /**
   * Initialize the default xml version from the configuration.
   */
  static {
    // Runs once when the class loads, so send10 is set before any constructor copies it.
    // setDefaultVersion maps every value other than "1.0" to 0.9 and writes the normalised value
    // back to the configuration.
    setDefaultVersion(SAPConfig.getProperty("1.0", "watt.sap.rfcxml.version"));
  }

  /**
   * Constructor for the XRFC Coder. The repository with information about rfc functions and structures
   * is looked up when encoding.
   */
  public RFCCoder()
  {
    // A null repository is resolved on the first encode from the pipeline's serverName, or from
    // the local coder repository when no system matches.
    this((IRFCCoderRepository)null, false);
  }
  
  /**
   * Constructor for the XRFC Coder with information about rfc functions and structures from the given repository.
   * @param repository the repository with information about rfc functions and structures
   */
  
  public RFCCoder(IRFCCoderRepository repository)
  {
    this(repository,false);
  }

  public RFCCoder(boolean useBizTalk)
  {
    this((IRFCCoderRepository)null, useBizTalk);
  }

  /**
   * All other constructors delegate here. The SOAP flag always starts false and can be changed
   * only by setMode or by decoding a SOAP envelope.
   */
  public RFCCoder(IRFCCoderRepository repository, boolean useBizTalk)
  {
    this.repository = repository;
    version10 = send10;
    this.useBizTalk = useBizTalk;
  }


  /**
   * Change the coder mode from SAP or SOAP.
   * 
   * @param useSOAP
   *            <code>false</code> for SAP and
   *            <code>true</code> for SOAP
   */
  public void setMode(boolean useSOAP)
  {
    // The flag also changes decoding: in SOAP mode doDecode expects function elements in the SOAP
    // RFC namespace and honours mustUnderstand on unknown headers. decodeDocument only ever
    // switches an instance to SOAP and never back.
    this.useSOAP = useSOAP;
    if (useSOAP)
    {
      usedEnvelope = soapEnvelope;
    }
    else
    {
      usedEnvelope = sapEnvelope;
    }
  }

  /**
   * Set the default xml version 1.0 or 0.9 used by the coder.
   * <p>
   * This sets the xml version to be used for newly created coders,
   * but does NOT change the xml version of existing coders.
   * 
   * @param versionString
   *            <code>"1.0"</code> selects version 1.0, any other
   *            value selects <code>"0.9"</code>
   * @see #getDefaultVersion()
   */
  public static final synchronized void setDefaultVersion(String versionString)
  {
    // A null argument throws NullPointerException here. Any string other than exactly "1.0", such
    // as "2.0" or "1.0 ", selects 0.9, and the stored property is always one of the two normalised
    // values.
    send10 = versionString.equals("1.0");
    SAPConfig.setProperty("watt.sap.rfcxml.version", send10 ? "1.0" : "0.9");
  }

  /** 
   * Get the default xml version 1.0 or 0.9 used by the coder.  That
   * is, the xml version used by coders when they are
   * created.  See setDefaultVersion
   * 
   * @see #setDefaultVersion(String)
   */
  public static final synchronized String getDefaultVersion()
  {
    return send10 ? "1.0" : "0.9";
  }

  /*************** Dump Coder **************/


  /**
   * Puts the header of a SOAP document into the stream.
   */

  protected void getSOAPHeader(FastBufferedWriter stream) throws IOException
  {
    // Unlike getHeader, the SOAP envelope declares an encodingStyle and carries no version
    // attribute. The element prefix is always SOAP-ENV, whatever usedEnvelope holds.
    stream.write("<" + soapEnvelope + ":Envelope xmlns:" + soapEnvelope + "=\"");
    stream.write(SOAPENV_URI.toString());
    stream.write("\" " + soapEnvelope + ":encodingStyle=\"");
    stream.write(SOAPENCODING_URI.toString());
    stream.write("\">\n");
  }

  /**
   * Puts the footer of a SOAP document into the stream.
   */

  protected void getSOAPFooter(FastBufferedWriter stream) throws IOException
  {
    stream.write("</" + soapEnvelope + ":Envelope>\n");
  }

  /**
   * The BizTalk root binds its namespace as the default namespace, so the unprefixed header and
   * body elements written later belong to it.
   */
  protected void getBizTalkHeader(FastBufferedWriter stream) throws IOException
  {
    stream.write("<biztalk_1 xmlns=\"");
    stream.write(BIZTALKENV_URI.toString());
    stream.write("\">\n");
  }

  protected void getBizTalkFooter(FastBufferedWriter stream) throws IOException
  {
    stream.write("</biztalk_1>\n");
  }

  /**
   * Puts the header of a XML document into the stream.
   */

  @Override
  protected void getHeader(FastBufferedWriter stream) throws IOException
  {
    // The XRFC 1.0 envelope always writes version="1.0", independent of the instance's version10
    // flag. That flag only decides whether this header is used at all.
    stream.write("<" + sapEnvelope + ":Envelope xmlns:" + sapEnvelope + "=\"");
    stream.write(SAPENV_URI.toString());
    stream.write("\" version=\"1.0\">\n");
  }

  /**
   * puts the footer of a XML document into the stream.
   */

  @Override
  protected void getFooter(FastBufferedWriter stream) throws IOException
  {
    stream.write("</" + sapEnvelope + ":Envelope>\n");
  }

  /**
   * puts the header of a XRFC 0.9 document into the stream.
   */

  protected void getHeader09(FastBufferedWriter stream) throws IOException
  {
    // The 0.9 root has no namespace, and decodeDocument matches its name without regard to case.
    stream.write("<SAP-RFC>\n");
  }

  /**
   * puts the footer of a XRFC 0.9 document into the stream.
   */

  protected void getFooter09(FastBufferedWriter stream) throws IOException
  {
    stream.write("</SAP-RFC>\n");
  }

  /**
   * Returns the typename as it shall be specified in the <b>t</b> attribute.
   */
  protected String getTypeName(int rfcType)
  {
    // Codes at or beyond the table length give "unknown". For example, code 6 gives "num", while
    // code 17 gives "unknown".
    if (rfcType < rfcTypeNames.length){
      return rfcTypeNames[rfcType];
    }else{
      return "unknown";
    }
  }

  /**
   * puts an opening tag into the stream.
   */
  protected void openTag(FastBufferedWriter stream,
      String name, String rfcType, boolean std)
  throws IOException
  {
    // The nest depth is raised before padding, so each opening tag is indented one level deeper
    // than its parent. std decides whether a newline follows the tag. Callers pass false when text
    // content follows on the same line.
    if (pretty)
      pad2(stream, ++nest);
    stream.write('<');
    stream.write(name);
    stream.write(" t=\"");
    stream.write(rfcType);
    stream.write("\">");
    if (std)
      stream.write("\n");
  }

  protected void openTag(FastBufferedWriter stream,
      String name, String rfcType)
  throws IOException
  {
    // Uses pretty as the newline flag, so child elements start on a new line only in pretty mode.
    openTag(stream, name, rfcType, pretty);
  }

  /**
   * puts an empty tag into the stream. 
   */
  protected void emptyTag(FastBufferedWriter stream,
      String name, String rfcType)
  throws IOException
  {
    // In template mode an empty element is written as an explicit opening and closing pair with no
    // content between, rather than as a self-closing tag.
    if (isTemplateMode()) {
      openTag(stream, name, rfcType, false);
      closeTag(stream, name, false);
    } else {
    
      // Pads to nest+1 without changing nest, so the empty element lines up with the children of
      // the currently open tag.
      if (pretty)
        pad2(stream, nest+1);
      stream.write('<');
      stream.write(name);
      stream.write(" t=\"");
      stream.write(rfcType);
      stream.write("\"/>");
      if (pretty)
        stream.write("\n");
    }
  }

  /**
   * Writes an Values as XML Document representing a SAP XML Transport document into the given stream.
   * 
   * @param os the stream to write the XML document to
   * @param data the Values to be coded to XML
   */
  public void encode(OutputStream os, Values data)
      throws IOException, InvalidDatatypeException
  {
    // A non-empty "$encoding" in the pipeline changes the coder's encoding for this and later
    // calls on the same instance. An empty string is ignored.
    String myEncoding = data.getString("$encoding");
    if( myEncoding != null && myEncoding.length() != 0)
        setEncoding(myEncoding);
      
    FastBufferedWriter stream = null;
    // The writer uses the coder's ISO encoding name when one is set and falls back to UTF8
    // otherwise.
    if (getIsoEncoding() != null)
      stream = new FastBufferedWriter(new OutputStreamWriter(os, getIsoEncoding()));
    else
      stream = new FastBufferedWriter(new OutputStreamWriter(os, "UTF8"));
    
    // The XML declaration comes first. BizTalk takes precedence over SOAP, and SOAP over the
    // version flag, so version10 only matters for the plain XRFC layout. For example, an instance
    // with both useBizTalk and useSOAP set writes a BizTalk document.
    xmlHeader(stream);

    if (useBizTalk)
    {
      getBizTalkHeader(stream);
      doEncodeBizTalk(stream, data);
      getBizTalkFooter(stream);
    }
    else if (useSOAP)
    {
      getSOAPHeader(stream);
      doEncode(stream, data);
      getSOAPFooter(stream);
    }
    else
    {
      if (version10) 
      {
        getHeader(stream);
        doEncode(stream, data);
        getFooter(stream);
      }
      else
      {
        getHeader09(stream);
        doEncode09(stream, data);
        getFooter09(stream);
      }
    }
    // The writer is flushed but not closed, so the caller keeps ownership of os and must close it.
    stream.flush();
  }

  /**
   * Get the Mimetype of the Decoder.
   * @return the mimtype as String
   */

  @Override
  public String getContentType()
  {
    // Only the BizTalk flag changes the reported type; SOAP and both XRFC versions report the same
    // RFC content type.
    if (useBizTalk) {
      return "application/x-sap.busdoc";
    } else {
      return "application/x-sap.rfc";
    }
  }

  protected void doEncode(FastBufferedWriter stream, Values dataV) throws IOException
  {
    // The cursor works on the caller's Values directly. Entries inserted or removed here, such as
    // serverName and $call, change the pipeline the caller passed in.
    IDataPipelineCursor idc = new IDataPipelineCursor(dataV.getCursor());

    Values errorInfo = null;
    // For an error pipeline without its own serverName, the name is copied from the original
    // pipeline stored under $errorInfo/$pipeline and appended at the end. This lets the repository
    // lookup below still find the right system.
    if (idc.first("$errorInfo")) {
      errorInfo = idc.getValues();
    }
    if (errorInfo != null) {
      if (idc.first("serverName") == false) {
        Values pipeline = errorInfo.getValues("$pipeline");
        if (pipeline != null) {
          idc.last();
          idc.insertAfter("serverName", pipeline.get("serverName"));
        }
      }
    }

    String alias = idc.getString("serverName");


    // The repository is resolved only when the instance has none. A known server alias gives that
    // system's repository; otherwise the failure is logged and the local coder repository is used.
    if(repository==null){
      // no coder repository, get it via the server from the 
      // SAPRepository
      SAPSystem sapSystem = SAPSystem.mgr.getSAPSystem(alias);
      if(sapSystem!=null){
        repository = sapSystem.getRFCCoderRepository();
      }else{
        Log.log(15, 105);
        repository = SAPRepository.getLocalCoderRepository();
      }
    }

    // confirm and request are instance fields. encodeRfcXmlHeader reads confirm, so they must be
    // set before the header is written. Removing $call keeps the flag out of the pipeline after
    // encoding.
    String rfcname  = idc.getString("$rfcname");
    String call     = idc.getString("$call");
    String action   = idc.getString("$action");
    // Any $error entry marks an exception, whatever its value, because only the key's presence is
    // tested.
    boolean exception = idc.first("$error");
    confirm = (action != null) && action.equals("4");
    request = (call != null) && call.equals("true");
    idc.remove("$call");

    try
    {
      JCoListMetaData fparams = null;
      if (rfcname != null){
        fparams = repository.getFunctionInterface(rfcname);
      }

      // The header is written before the body branches are checked. The branches are tried in the
      // order confirm, exception, request, response. For example, a pipeline with $action "4" and
      // an $error entry produces only an empty Body.
      encodeRfcXmlHeader(stream, dataV);

      if (confirm)
      {
        emptyTag(stream, usedEnvelope + ":Body");
      }
      else if (exception)
      {
        openTag(stream, usedEnvelope + ":Body");
        // In SOAP mode the Fault element takes the envelope prefix, otherwise the rfcprop prefix.
        // In both cases the call passes the rfcprop prefix and the RFC properties namespace.
        openTag(stream, (useSOAP?usedEnvelope:rfcProperties) + ":Fault", rfcProperties, RFC_PROPERTIES_URI);
        encodeException(stream, dataV);    
        closeTag(stream, (useSOAP?usedEnvelope:rfcProperties) + ":Fault");
        closeTag(stream, usedEnvelope + ":Body");
        
      }
      else if (request)
      {
        // Without a function name or a known interface there is nothing to list, so an empty Body
        // is written. encode still adds the envelope footer after this return.
        if (rfcname == null || fparams == null){
          emptyTag(stream, usedEnvelope + ":Body");
          return;
        }

        openTag(stream, usedEnvelope + ":Body");
        openTag(stream, rfcFunctions + ":" + getXMLName(rfcname), rfcFunctions, (useSOAP?SOAPRFC_FUNCTIONS_URI:RFC_FUNCTIONS_URI));
        // A request lists import and changing parameters, plus table parameters that are not
        // exports. A parameter missing from the pipeline, or set to null, is left out, and each
        // present value is written by encodeParam according to its runtime type.
        for (int i = 0; i < fparams.getFieldCount(); i++)
        {
          String paramName = fparams.getName(i);
          if (fparams.isImport(i) || fparams.isChanging(i))
          {
            if (fparams.isStructure(i) || fparams.isTable(i))
            {
              Object param = idc.get(paramName);
              if (param != null)
                encodeParam(stream, paramName, param);
            }
            else
            {
              Object param = idc.get(paramName);
              if (param != null)
              {
                encodeParam(stream, paramName,param);
              }
            }
          }
          else if (fparams.isTable(i) && !fparams.isExport(i))
          {
            Object tab = idc.get(paramName);
            if (tab != null)
            {
              encodeParam(stream, paramName, tab);
            }
          }
        }
        closeTag(stream, rfcFunctions + ":" + getXMLName(rfcname));
        closeTag(stream, usedEnvelope + ":Body");
      }
      else
      {
        if (rfcname == null || fparams == null){
          emptyTag(stream, usedEnvelope + ":Body");
          return;
        }

        openTag(stream, usedEnvelope +":Body");
        // The response element is the XML form of the function name with ".Response" appended.
        // doDecode strips this suffix to tell a response from a request.
        openTag(stream, rfcFunctions + ":" + getXMLName(rfcname) + rfcResponse, rfcFunctions,
            (useSOAP?SOAPRFC_FUNCTIONS_URI:RFC_FUNCTIONS_URI));
        // A response lists export and changing parameters, plus table parameters that are not
        // imports. A table flagged neither import nor export therefore appears in both requests
        // and responses.
        for (int i = 0; i < fparams.getFieldCount(); i++)
        {
          String paramName = fparams.getName(i);
          if (fparams.isExport(i) || fparams.isChanging(i))
          {
            if (fparams.isStructure(i) || fparams.isTable(i))
            {
              Object param = idc.get(paramName);
              if (param != null)
                encodeParam(stream, paramName, param);
            }
            else
            {
              Object param = idc.get(paramName);
              if (param != null)
              {
                encodeParam(stream, paramName,param);
              }
            }
          }
          else if (fparams.isTable(i) && !fparams.isImport(i))
          {
            Object tab = idc.get(paramName);
            if (tab != null)
            {
              encodeParam(stream, paramName, tab);
            }
          }
        }
        closeTag(stream, rfcFunctions + ":" + getXMLName(rfcname) + rfcResponse);
        closeTag(stream, usedEnvelope + ":Body");
      }
    }
    catch(IOException e)
    {
      // I/O failures are rethrown unchanged. Any other failure, such as a repository or metadata
      // error, is wrapped in an IOException that keeps the original as its cause. The cursor is
      // destroyed on both paths before the exception leaves.
      Log.log(1, 109, e);
      idc.destroy();
      throw e;
    }
    catch (Exception e)
    {
      Log.log(1, 109, e);
      idc.destroy();
      throw new IOException(e.getMessage(), e);
    }
    idc.destroy();
  }


  protected void doEncodeBizTalk(FastBufferedWriter stream, Values dataV) throws IOException
  {

    // The setup matches doEncode: serverName is recovered from $errorInfo, the repository is
    // resolved lazily and $call is removed from the caller's pipeline. $action is not read, so the
    // BizTalk layout has no confirm branch.
    IDataPipelineCursor idc = new IDataPipelineCursor(dataV.getCursor());

    Values errorInfo = null;
    if (idc.first("$errorInfo")) {
      errorInfo = idc.getValues();
    }
    if (errorInfo != null) {
      if (idc.first("serverName") == false) {
        Values pipeline = errorInfo.getValues("$pipeline");
        if (pipeline != null) {
          idc.last();
          idc.insertAfter("serverName", pipeline.get("serverName"));
        }
      }
    }

    String alias       = idc.getString("serverName");

    if(repository==null){
      // no coder repository, get it via the server from the
      // SAPRepository
      SAPSystem sapSystem = SAPSystem.mgr.getSAPSystem(alias);
      if(sapSystem!=null){
        repository = sapSystem.getRFCCoderRepository();
      }else{
        Log.log(15, 105);
        repository = SAPRepository.getLocalCoderRepository();
      }
    }

    String rfcname = idc.getString("$rfcname");
    String call    = idc.getString("$call");
    boolean exception = idc.first("$error");
    request = (call != null) && call.equals("true");
    idc.remove("$call");

    try
    {
      JCoListMetaData fparams = null;
      if (rfcname != null){
        fparams = repository.getFunctionInterface(rfcname);
      }

      encodeBizTalkHeader(stream, dataV);

      // An error pipeline takes precedence over request and response. encodeBizTalkException
      // decides between a generic Fault and a function-specific exception element.
      if (exception)
      {
        openTag(stream, "body");
        encodeBizTalkException(stream, dataV, rfcname);
        closeTag(stream, "body");
      }
      else if (request)
      {
        if (rfcname == null || fparams == null){
          emptyTag(stream, "body");
          return;
        }
        openTag(stream, "body");
        // The function element carries the doc prefix with the BizTalk RFC namespace. The
        // selection of request parameters below is the same as in doEncode.
        openTag(stream, BIZTALK_DOC_PREFIX + ":" + getXMLName(rfcname), BIZTALK_DOC_PREFIX, BIZTALK_RFC_URI, new Values(REM_BIZ_NS));
        for (int i = 0; i < fparams.getFieldCount(); i++)
        {
          String paramName = fparams.getName(i);
          if (fparams.isImport(i) || fparams.isChanging(i))
          {
            if (fparams.isStructure(i) || fparams.isTable(i))
            {
              Object param = idc.get(paramName);
              if (param != null)
                encodeParam(stream, paramName, param);
            }
            else
            {
              Object param = idc.get(paramName);
              if (param != null)
              {
                encodeParam(stream, paramName,param);
              }
            }
          }
          else if (fparams.isTable(i) && !fparams.isExport(i))
          {
            Object tab = idc.get(paramName);
            if (tab != null)
            {
              encodeParam(stream, paramName, tab);
            }
          }
        }
        closeTag(stream, BIZTALK_DOC_PREFIX + ":" + getXMLName(rfcname));
        closeTag(stream, "body");
      }
      else
      {
        if (rfcname == null || fparams == null){
          emptyTag(stream, "body");
          return;
        }
        openTag(stream, "body");
        openTag(stream, BIZTALK_DOC_PREFIX + ":" + getXMLName(rfcname) + rfcResponse, BIZTALK_DOC_PREFIX, BIZTALK_RFC_URI, new Values(REM_BIZ_NS));
        for (int i = 0; i < fparams.getFieldCount(); i++)
        {
          String paramName = fparams.getName(i);
          // Unlike the XRFC response in doEncode, only export parameters qualify here, plus tables
          // that are not imports. Changing parameters are not written in a BizTalk response.
          if (fparams.isExport(i))
          {
            if (fparams.isStructure(i) || fparams.isTable(i))
            {
              Object param = idc.get(paramName);
              if (param != null)
                encodeParam(stream, paramName, param);
            }
            else
            {
              Object param = idc.get(paramName);
              if (param != null)
              {
                encodeParam(stream, paramName,param);
              }
            }
          }
          else if (fparams.isTable(i) && !fparams.isImport(i))
          {
            Object tab = idc.get(paramName);
            if (tab != null)
            {
              encodeParam(stream, paramName, tab);
            }
          }
        }
        closeTag(stream, BIZTALK_DOC_PREFIX + ":" + getXMLName(rfcname) + rfcResponse);
        closeTag(stream, "body");
      }
    }
    catch(IOException e)
    {
      Log.log(1, 109, e);
      idc.destroy();
      throw e;
    }
    catch (Exception e)
    {
      Log.log(1, 109, e);
      idc.destroy();
      throw new IOException(e.getMessage(), e);
    }
    idc.destroy();
  }

  protected void encodeRfcXmlHeader(FastBufferedWriter stream, Values data) throws IOException
  {

    // The header is optional. It is written only when at least one of sender, receiver or $tid is
    // non-empty, so a confirm with none of these produces no Confirm element.
    if (data != null)
    {
      //are sender, receiver and tid empty? if yes, no header needed
      String sender = data.getString("sender");
      String receiver = data.getString("receiver");
      String tid = data.getString("$tid");

      boolean senderNull = (sender == null || sender.length() == 0);
      boolean receiverNull = (receiver == null || receiver.length() == 0);
      boolean tidNull = (tid == null || tid.length() == 0);

      if (!senderNull || !receiverNull || !tidNull)
      {
        // The RFC properties namespace is passed only on the Header element. The rfcprop-prefixed
        // Transaction, Queue and Confirm children below rely on that declaration.
        openTag(stream, usedEnvelope + ":Header", rfcProperties, RFC_PROPERTIES_URI);
        if (!senderNull)
        {
          openTag(stream, sapTransport + ":From", sapTransport, SAP_TRANSPORT_URI, false);

          xmlEncodeString(stream, sender);

          closeTag(stream, sapTransport + ":From", false);
        }
        if (!receiverNull)
        {
          openTag(stream, sapTransport + ":To", sapTransport, SAP_TRANSPORT_URI, false);

          xmlEncodeString(stream, receiver);

          closeTag(stream, sapTransport + ":To", false);
        }
        if (!tidNull)
        {
          // The transaction ID, and the queue name that belongs to it, are written only when $tid
          // is present. A non-null but empty $queueName still produces an empty Queue element.
          openTag(stream, rfcProperties + ":Transaction", false);
          xmlEncodeString(stream, tid);
          closeTag(stream, rfcProperties + ":Transaction", false);

          String queueName = data.getString("$queueName");
          if (queueName != null)
          {
            openTag(stream, rfcProperties + ":Queue", false);
            xmlEncodeString(stream, queueName);
            closeTag(stream, rfcProperties + ":Queue", false);
          }
        }
        // confirm was set in doEncode from $action "4", so a confirmation carries its Confirm flag
        // in the header and an empty Body.
        if (confirm)
        {
          emptyTag(stream, rfcProperties + ":Confirm");
        }
        closeTag(stream, usedEnvelope + ":Header");
      }
    }
  }

  protected void encodeBizTalkHeader(FastBufferedWriter stream, Values data) throws IOException
  {

    // Each call creates a new message ID and timestamp. Both are written without XML escaping,
    // unlike the values taken from the pipeline.
    String messageID   = SAPAdapterUtil.createTransactionID();
    String sender      = data.getString("sender");
    String receiver    = data.getString("receiver");
    String timeStamp   = new Timestamp().toString();
    String tid         = data.getString("$tid");

    openTag(stream, "header");

    openTag(stream, "delivery");

    openTag(stream, "message");

    openTag(stream, "messageID", false);
    stream.write(messageID);
    closeTag(stream, "messageID", false);

    openTag(stream, "sent", false);
    stream.write(timeStamp);
    closeTag(stream, "sent", false);

    closeTag(stream, "message");
    // The to/from section is written when any of tid, sender or receiver is non-null. Unlike the
    // XRFC header, an empty string counts as present here.
    if (tid != null || sender != null || receiver != null)
    {
      // A missing receiver becomes the default URN, and a given one is prefixed as a logical
      // system. For example, receiver "ABC" becomes "urn:sap-com:logical-system:ABC".
      if (receiver == null)
      {
        receiver = BIZTALK_DEFAULT_RECEIVER;
      }
      else
      {
        receiver = BIZTALK_LOGICAL_SYSTEM_URI_PREFIX + receiver;
      }
      openTag(stream, "to");

      openTag(stream, "address", false);
      xmlEncodeString(stream, receiver);
      closeTag(stream, "address", false);

      if (tid != null)
      {
        openTag(stream, "state");
        openTag(stream, "referenceID", false);
        xmlEncodeString(stream, tid);
        closeTag(stream, "referenceID", false);
        closeTag(stream, "state");
      }
      closeTag(stream, "to");

      if (sender == null)
      {
        sender = BIZTALK_DEFAULT_SENDER;
      }
      else
      {
        sender = BIZTALK_LOGICAL_SYSTEM_URI_PREFIX + sender;
      }
      openTag(stream, "from");

      openTag(stream, "address", false);
      xmlEncodeString(stream, sender);
      closeTag(stream, "address", false);

      closeTag(stream, "from");
    }

    closeTag(stream, "delivery");

    closeTag(stream, "header");
  }

  protected void encodeBizTalkException(FastBufferedWriter stream, Values data, String rfcname) throws IOException
  {
    // An ABAP exception is recognised in one of two ways. One is a JCoException object kept as a
    // private pipeline value. The other is an $errorType ending in "JCO$AbapException", in which
    // case the $error text is used as the message.
    Exception ex = (Exception) data.getPrivate("$exception");
    boolean fmException   = false;
    String message = "";
    String errorType = data.getString("$errorType");
    if (ex != null && ex instanceof JCoException) {
      JCoException rex = (JCoException) ex;
      // group of an ABAP exception raised by the function module
      if (rex.getGroup() == 126) {
        fmException = true;
      }
      message = rex.getMessage();
    } else if (errorType != null && errorType.endsWith("JCO$AbapException")) {
      fmException = true;
      message = data.getString("$error");
    }

    // When the pipeline has no $rfcname, the name is taken from the original pipeline saved under
    // $errorInfo/$pipeline, if present.
    if (rfcname == null) {
      Values errorInfo = data.getValues("$errorInfo");
      if (errorInfo != null) {
        Values origPipeline = errorInfo.getValues("$pipeline");
        if (origPipeline != null) {
          rfcname = origPipeline.getString("$rfcname");
        }
      }
    }

    // Both an ABAP exception and a known function name are needed for the function-specific
    // element. Every other case, including an ABAP exception whose function name cannot be found,
    // falls back to a generic sap:Fault.
    if (!(fmException && rfcname != null))
    {
      //normal Serverexception
      openTag(stream, BIZTALK_SERVERERROR_PREFIX + ":Fault", BIZTALK_SERVERERROR_PREFIX, BIZTALK_ERROR_URI, new Values(REM_BIZ_NS));
      encodeException(stream, data);
      closeTag(stream, BIZTALK_SERVERERROR_PREFIX + ":Fault");
    }
    else
    {
      //we got an ABAP Exception, so we can set the proper XRFC
      openTag(stream, BIZTALK_DOC_PREFIX + ":" + rfcname + rfcException, BIZTALK_DOC_PREFIX, BIZTALK_RFC_URI, new Values(REM_BIZ_NS));

      openTag(stream, "Name", false);
      xmlEncodeString(stream, message);
      closeTag(stream, "Name", false);

      closeTag(stream, BIZTALK_DOC_PREFIX + ":" + rfcname + rfcException);
    }

  }

  protected void doEncode09(FastBufferedWriter stream, Values dataV) throws IOException
  {
    // The setup matches doEncode: serverName is recovered from $errorInfo, the repository is
    // resolved lazily and $call is removed from the caller's pipeline.
    IDataPipelineCursor idc = new IDataPipelineCursor(dataV.getCursor());

    Values errorInfo = null;
    if (idc.first("$errorInfo")) {
      errorInfo = idc.getValues();
    }
    if (errorInfo != null) {
      if (idc.first("serverName") == false) {
        Values pipeline = errorInfo.getValues("$pipeline");
        if (pipeline != null) {
          idc.last();
          idc.insertAfter("serverName", pipeline.get("serverName"));
        }
      }
    }

    String alias       = idc.getString("serverName");

    if(repository==null){
      // no coder repository, get it via the server from the 
      // SAPRepository
      SAPSystem sapSystem = SAPSystem.mgr.getSAPSystem(alias);
      if(sapSystem!=null){
        repository = sapSystem.getRFCCoderRepository();
      }else{
        Log.log(15, 105);
        repository = SAPRepository.getLocalCoderRepository();
      }
    }

    String rfcname = idc.getString("$rfcname");
    String call    = idc.getString("$call");
    request = (call != null) && call.equals("true");
    idc.remove("$call");

    // With neither a function name nor error details, nothing is written inside the SAP-RFC root
    // that encode already opened.
    if (rfcname == null && errorInfo == null){
      return;
    }

    try
    {
      // The 0.9 header is always written, as an empty header element when there is no sender or
      // receiver.
      encodeRfcXmlHeader09(stream, dataV);

      // A request is checked before the error case, so a pipeline with $call "true" and an $error
      // entry is still written as a call.
      if (request)
      {
        // An unknown function interface ends the body after the header, leaving the root with only
        // the header inside.
        JCoListMetaData fparams = repository.getFunctionInterface(rfcname);
        if (fparams == null)
        {
          return;
        }

        openTag(stream, "call");
        openTag(stream, rfcname);

        for (int i = 0; i < fparams.getFieldCount(); i++)
        {
          String paramName = fparams.getName(i);
          if (fparams.isImport(i) || fparams.isChanging(i))
          {
            if (fparams.isStructure(i))
            {
              // 17: structure type
              Values param = idc.getValues(paramName);
              if (param != null)
                encodeParam09(stream, paramName, 17, param, fparams.getRecordTypeName(i));
            }
            else
            {
              Object param = idc.get(paramName);
              if (param != null)
              {
                encodeParam09(stream, paramName, fparams.getType(i), param, null);
              }
            }
          }
          else if (fparams.isTable(i) && !fparams.isExport(i))
          {
            // 99: table type
            Object tab = idc.get(paramName);
            if (tab != null)
            {
              encodeParam09(stream, paramName, 99, tab, fparams.getRecordTypeName(i));
            }
          }
        }
        closeTag(stream, rfcname);
        closeTag(stream, "call");
      }
      else if (errorInfo != null || idc.first("$error")) {

        // rfcname can be null here only when errorInfo is non-null, because the early return above
        // handles the case where both are null.
        if (rfcname == null) {
          Values origPipeline = errorInfo.getValues("$pipeline");
          if (origPipeline != null) {
            rfcname = origPipeline.getString("$rfcname");
          }
        }

        // An ABAP exception is written as an empty element named by the $error text. Any other
        // error is wrapped as text inside an SBC_EXCEPTION element, which doDecode09 reads back
        // the same way.
        boolean rfcException = idc.getString("$errorType") != null && idc.getString("$errorType").endsWith("JCO$AbapException");

        openTag(stream, "exception");

        openTag(stream, rfcname);

        if (rfcException) {
          emptyTag(stream, idc.getString("$error"));
        } else {
          openTag(stream, "SBC_EXCEPTION", false);
          xmlEncodeString(stream, idc.getString("$error"));
          closeTag(stream, "SBC_EXCEPTION", false);
        }

        closeTag(stream, rfcname);
        closeTag(stream, "exception");
      }
      else
      {
        // The return section lists export and changing parameters, plus tables that are not
        // imports. Structures use the type code 17 and tables the code 99, like the call section.
        JCoListMetaData fparams = repository.getFunctionInterface(rfcname);
        if (fparams == null)
        {
          return;
        }

        openTag(stream, "return");
        openTag(stream, rfcname);

        for (int i = 0; i < fparams.getFieldCount(); i++)
        {
          String paramName = fparams.getName(i);
          if (fparams.isExport(i) || fparams.isChanging(i))
          {
            if (fparams.isStructure(i))
            {
              Values param = idc.getValues(paramName);
              if (param != null)
                encodeParam09(stream, paramName, 17, param, fparams.getRecordTypeName(i));
            }
            else
            {
              Object param = idc.get(paramName);
              if (param != null)
              {
                encodeParam09(stream, paramName, fparams.getType(i), param, null);
              }
            }
          }
          else if (fparams.isTable(i) && !fparams.isImport(i))
          {
            Object tab = idc.get(paramName);
            if (tab != null)
            {
              encodeParam09(stream, paramName, 99, tab, fparams.getRecordTypeName(i));
            }
          }
        }
        closeTag(stream, rfcname);
        closeTag(stream, "return");
      }
    }
    catch(IOException e)
    {
      Log.log(1, 109, e);
      idc.destroy();
      throw e;
    }
    catch (Exception e)
    {
      Log.log(1, 109, e);
      idc.destroy();
      throw new IOException(e.getMessage(), e);
    }
    idc.destroy();
  }

  /**
   * Dispatches on the runtime class of data. Strings, Integer, Double and byte[] become leaf
   * elements. IData becomes a structure element and IData[] or Table a table element. Any other
   * class, such as Long or BigDecimal, raises InvalidDatatypeException.
   */
  protected void encodeParam09(FastBufferedWriter stream, String name, int type, Object data, String structName) throws IOException
  {
    // A null value and an empty string both give a self-closing element that carries only the type
    // name.
    if (data == null)
    {
      emptyTag(stream, name, getTypeName(type));
    }
    else if (data instanceof String)
    {
      if (((String) data).length() == 0)
      {
        emptyTag(stream, name, getTypeName(type));
      }
      else
      {
        openTag(stream, name, getTypeName(type), false);
        xmlEncodeString(stream, (String)data);
        closeTag(stream, name, false);
      }
    }
    else if (data instanceof IData)
    {
      // Fields are matched by position: the i-th cursor entry is written with the i-th type from
      // the repository. The record's entries must therefore follow the structure's field order,
      // and entries beyond the field count are not written.
      int [] fieldTypes = repository.getStructFieldTypes(structName);

      if (name == null)
        openTag(stream, structName);
      else
        openTag(stream, name, structName);

      IDataCursor idc = ((IData) data).getCursor();
      idc.first();
      for (int i = 0; i < fieldTypes.length; i++)
      {
        encodeParam09(stream, idc.getKey(), fieldTypes[i], idc.getValue(), null);
        idc.next();
      }
      idc.destroy();

      if (name == null)
        closeTag(stream, structName);
      else
        closeTag(stream, name);
    }
    else if (data instanceof IData[])
    {
      IData[] dat = (IData[])data;
      // A table becomes a wrapper whose t attribute is "table." plus the structure name, with one
      // structure-named element per row. For example, name "ITEMS", structure "ITEM" and two rows
      // give an ITEMS element with t="table.ITEM" and two ITEM children. An empty array gives a
      // self-closing wrapper.
      if (dat.length == 0) {
        emptyTag(stream, name, "table." + structName);
      } else {
        openTag(stream, name, "table." + structName);
        int [] fieldTypes = repository.getStructFieldTypes(structName);
        for (int i = 0; i < dat.length; i++)
        {
          openTag(stream, structName);
          IDataCursor idc = dat[i].getCursor();
          idc.first();
          for (int j = 0; j < fieldTypes.length; j++)
          {
            encodeParam09(stream, idc.getKey(), fieldTypes[j], idc.getValue(), null);
            idc.next();
          }
          idc.destroy();
          closeTag(stream, structName);
        }
        closeTag(stream, name);
      }
    }
    else if (data instanceof Table)
    {
      // Same layout as the IData[] case, with rows read through the Table's row accessor.
      Table dat = (Table)data;
      int count = dat.getRowCount();
      if (count == 0) {
        emptyTag(stream, name, "table." + structName);
      } else {
        openTag(stream, name, "table." + structName);
        int [] fieldTypes = repository.getStructFieldTypes(structName);
        for (int i = 0; i < count; i++)
        {
          openTag(stream, structName);
          IDataCursor idc = dat.getRow(i).getCursor();
          idc.first();
          for (int j = 0; j < fieldTypes.length; j++)
          {
            encodeParam09(stream, idc.getKey(), fieldTypes[j], idc.getValue(), null);
            idc.next();
          }
          idc.destroy();
          closeTag(stream, structName);
        }
        closeTag(stream, name);
      }
    }
    else if (data instanceof Integer)
    {
      // Integer and Double values are written in their toString form, with no padding or
      // formatting for the RFC type.
      openTag(stream, name, getTypeName(type), false);
      stream.write(data.toString());
      closeTag(stream, name, false);
    }
    else if (data instanceof Double)
    {
      openTag(stream, name, getTypeName(type), false);
      stream.write(data.toString());
      closeTag(stream, name, false);
    }
    else if (data instanceof byte[])
    {
      // Binary values are written as Base64 text.
      openTag(stream, name, getTypeName(type), false);
      stream.write(new String(Base64.encode((byte[]) data)));
      closeTag(stream, name, false);
    }
    else
    {
      throw(new InvalidDatatypeException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ERROR_ENCODING,
          data.getClass().getName(), data.toString())));
    }
  }

  protected void encodeRfcXmlHeader09(FastBufferedWriter stream, Values data) throws IOException
  {
    // A null pipeline also gives an empty header element, so the 0.9 document always has a header.
    if (data == null)
    {
      emptyTag(stream, "header");
    }
    else
    {
      //are sender and receiver empty? if yes, no header needed
      String sender = data.getString("sender");
      String receiver = data.getString("receiver");

      boolean senderNull = (sender == null || sender.length() == 0);
      boolean receiverNull = (receiver == null || receiver.length() == 0);

      // Only from and to are written in the 0.9 header. The transaction ID is not encoded,
      // although doDecode09 reads a transaction element.
      if (senderNull && receiverNull)
      {
        emptyTag(stream, "header");
      }
      else
      {
        openTag(stream, "header");
        if (!senderNull)
        {
          openTag(stream, "from", false);

          xmlEncodeString(stream, sender);

          closeTag(stream, "from", false);
        }
        if (!receiverNull)
        {
          openTag(stream, "to", false);

          xmlEncodeString(stream, receiver);

          closeTag(stream, "to", false);
        }
        closeTag(stream, "header");
      }
    }
  }


  /***************** Parse Coder ***************/

  /**
   * Parses and returns RPC relevant information as Values.
   * @param doc the XML-Document to parse
   * @return the RPC relevant information as Values
   * @exception WMDocumentException if the document is empty or not a valid XRFC document
   */
  @Override
  public final Values decodeDocument(Document doc) throws WMDocumentException
  {

    // This has to be the root element of the document
    Node rfcxml = doc.getFirstElement();
    // The first element decides the format. A document with no element is rejected as empty.
    if (rfcxml == null)
    {
      throw(new WMDocumentException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DOC_EMPTY_DOC,"XRFC")));
    }

    Node root = rfcxml;

    // Siblings without a local name are skipped. The first named node either returns a decode
    // result or throws, so the loop never looks past it.
    while (root != null)
    {
      String rootName = root.getLocalName();
      if (rootName == null)
      {
        root = root.getNextSiblingWm();
        continue;
      }
      else
      {
        if (rootName.equals("Envelope"))
        {
          // A SOAP namespace switches the instance to SOAP mode before decoding. The XRFC
          // namespace leaves the current mode unchanged, and any other namespace is rejected.
          Name nsuri = root.getNamespaceUri();
          if (SOAPENV_URI.equals(nsuri))
            setMode(true);
          else if (!SAPENV_URI.equals(nsuri))
          {
            throw(new WMDocumentException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DOC_WRONG_NS_FOR, "XRFC",
                    nsuri.toString(),rootName)));

          }
          return doDecode(root);
        }
        else if (rootName.equalsIgnoreCase("SAP-RFC"))
        {
          // The 0.9 root name is matched without regard to case, and no namespace is checked.
          return doDecode09(root);
        }
        else
        {
          throw(new WMDocumentException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DOC_WRONG_ROOT_TAG, "XRFC",rootName)));
        }
      }
    }
    // Reached only when no sibling has a local name.
    return(new Values());
  }

  /**
   * Parse an XRFC 1.0 or SOAP envelope into Values.
   *
   * @param root the envelope element
   * @return the RPC relevant information as Values
   * @exception WMDocumentException if the envelope is not a valid XRFC document
   */
  protected Values doDecode(Node root) throws WMDocumentException
  {
    // Setting version10 here means a later encode on this instance writes the 1.0 layout, matching
    // the document just decoded.
    version10 = true; // set global version flag for get coder calls

    boolean bodyExists       = false;
    // extract rfc relevant data from the message
    Values rfcStruct = new Values();
    IDataCursor rfcStructC = rfcStruct.getCursor();
    // sbcHeader collects transport header data separately from the RFC parameters and is returned
    // as a nested entry. The "$" placeholders are replaced by any To or From element found.
    Values sbcHeader = new Values();

    // always put receiver & sender in the sbcHeader, even empty, to know,
    // we have a sbcHeader Object.
    sbcHeader.put("receiver","$");
    sbcHeader.put("sender","$");

    for (Node partNode = root.getFirstChildWm(); partNode != null; partNode = partNode.getNextSiblingWm())
    {
      String part = partNode.getLocalName();
      if (part == null)
      {
        continue;
      }
      else if (part.equals("Header"))
      {
        // decodeRfcXmlHeader first collects everything into sbcHeader. Transaction data is then
        // moved from there to the top level of the result.
        decodeRfcXmlHeader(partNode, sbcHeader);

        String tid = sbcHeader.getString("$tid");
        // $action and $queueName are moved only when a transaction ID is present. For example, a
        // header with Confirm but no Transaction leaves $action "4" inside sbcHeader and adds no
        // top-level $action.
        if (tid != null)
        {
          sbcHeader.remove("$tid");
          rfcStructC.insertAfter("$tid", tid);

          String queueName = sbcHeader.getString("$queueName");
          String action    = sbcHeader.getString("$action");
          // A transaction without a Confirm element gets action "1", and a confirmed one keeps the
          // "4" set by decodeRfcXmlHeader.
          if (action != null)
          {
            sbcHeader.remove("$action");
            rfcStructC.insertAfter("$action", action);
          }
          else
          {
            rfcStructC.insertAfter("$action", "1");
          }

          if (queueName != null)
          {
            sbcHeader.remove("$queueName");
            rfcStructC.insertAfter("$queueName", queueName);
          }
        }
      }
      else if (part.equals("Body"))
      {
        // A Body must be present, but it may be empty. Each child is a Fault, a function element
        // in the namespace expected for the current mode, or an error.
        bodyExists = true;
        for (Node modeNode = partNode.getFirstChildWm(); modeNode != null; modeNode = modeNode.getNextSiblingWm())
        {
          String mode = modeNode.getLocalName();
          if (mode == null)
          {
            continue;
          }
          else if (mode.equals("Fault"))
          {
            Name nsuri = modeNode.getNamespaceUri();
            // After a fault, $call is set to "false", so the decoded result reads as a response
            // carrying an error.
            if (RFC_PROPERTIES_URI.equals(nsuri) || (useSOAP && SOAPFAULT_URI.equals(nsuri)))
            {
              decodeException(modeNode, rfcStructC);
              rfcStructC.insertAfter("$call", "false");
            }
            else
            {
              throw(new WMDocumentException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DOC_WRONG_NS_FOR,
                      "XRFC", modeNode.getNamespaceUri().toString(),mode.toString())));
            }
          }
          else if ((!useSOAP && RFC_FUNCTIONS_URI.equals(modeNode.getNamespaceUri())) ||
              (useSOAP && SOAPRFC_FUNCTIONS_URI.equals(modeNode.getNamespaceUri())))
          {
            // The element's local name is the XML form of the function name. Its child elements
            // are decoded as parameters before the $call and $rfcname entries are appended after
            // them.
            String rfcName = mode;

            for (Node paramNode = modeNode.getFirstChildWm(); paramNode != null; paramNode = paramNode.getNextSiblingWm())
            {
              decodeParam(paramNode, rfcStructC);
            }
            // A name ending in ".Response" marks a response, and the 9-character suffix is removed
            // before conversion to the ABAP name. For example, "Z_FUNC.Response" gives "Z_FUNC"
            // and $call "false".
            if (rfcName.endsWith(".Response"))
            {
              rfcStructC.insertAfter("$call", "false");
              rfcStructC.insertAfter("$rfcname", getABAPName(rfcName.substring(0, rfcName.length() - ".Response".length())));
            }
            else
            {
              rfcStructC.insertAfter("$call", "true");
              rfcStructC.insertAfter("$rfcname", getABAPName(rfcName));
            }
          }
          else
          {
            // Children of Body that are neither Fault nor in the expected functions namespace are
            // rejected, including SOAP RFC elements when the instance is not in SOAP mode.
            throw(new WMDocumentException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DOC_WRONG_MODE, "XRFC", mode)));
          }
        }
      }
      else
      {
        throw(new WMDocumentException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DOC_WRONG_PART, "XRFC", part)));
      }
    }

    if (!bodyExists)
    {
      throw(new WMDocumentException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DOC_MISSING_BODY, "XRFC","XRFC")));
    }

    // sbcHeader is always added, so the result holds at least receiver and sender under it.
    if (sbcHeader.size() >= 0){
      rfcStructC.insertAfter("sbcHeader", sbcHeader);
    }

    rfcStructC.destroy();
    // After the cursor is released, any entry under the uppercase key SBCHEADER, such as a decoded
    // parameter of that name, is dropped. The sbcHeader entry added above stays.
    rfcStruct.remove("SBCHEADER");
    return rfcStruct;
  }

  protected void decodeRfcXmlHeader(Node header, Values sbcHeader)
      throws WMDocumentException
  {
    // Known header elements must be in their own namespace. To and From must use the transport
    // namespace, and Transaction, Queue and Confirm the RFC properties namespace. A wrong
    // namespace aborts the decode.
    for (Node infoNode = header.getFirstChildWm(); infoNode != null; infoNode = infoNode.getNextSiblingWm())
    {
      String info = infoNode.getLocalName();
      if (info == null)
      {
        continue;
      }
      else if (info.equals("To"))
      {
        if (SAP_TRANSPORT_URI.equals(infoNode.getNamespaceUri()))
        {
          sbcHeader.put("receiver", infoNode.getText());
        }
        else
        {
          String exMsg = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_XRFC_WRONG_NAMESPACE,
              infoNode.getNamespaceUri().toString(),info.toString());
          throw(new WMDocumentException(exMsg));
        }
      }
      else if (info.equals("Transaction"))
      {
        if (RFC_PROPERTIES_URI.equals(infoNode.getNamespaceUri()))
        {
          sbcHeader.put("$tid", infoNode.getText());
        }
        else
        {
          String exMsg = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_XRFC_WRONG_NAMESPACE,
              infoNode.getNamespaceUri().toString(),info.toString());
          throw(new WMDocumentException(exMsg));
        }
      }
      else if (info.equals("Queue"))
      {
        if (RFC_PROPERTIES_URI.equals(infoNode.getNamespaceUri()))
        {
          sbcHeader.put("$queueName", infoNode.getText());
        }
        else
        {
          String exMsg = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_XRFC_WRONG_NAMESPACE,
              infoNode.getNamespaceUri().toString(),info.toString());
          throw(new WMDocumentException(exMsg));
        }
      }
      else if (info.equals("Confirm"))
      {
        if (RFC_PROPERTIES_URI.equals(infoNode.getNamespaceUri()))
        {
          sbcHeader.put("$action", "4");
        }
        else
        {
          String exMsg = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_XRFC_WRONG_NAMESPACE,
              infoNode.getNamespaceUri().toString(),info.toString());
          throw(new WMDocumentException(exMsg));
        }
      }
      else if (info.equals("From"))
      {
        if (SAP_TRANSPORT_URI.equals(infoNode.getNamespaceUri()))
        {
          sbcHeader.put("sender", infoNode.getText());
        }
        else
        {
          String exMsg = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_XRFC_WRONG_NAMESPACE,
              infoNode.getNamespaceUri().toString(),info.toString());
          throw(new WMDocumentException(exMsg));
        }
      }
      else
      {
        // unknown headers marked mustUnderstand are rejected
        if (useSOAP) {
          // Only the exact value "1" in the SOAP envelope namespace triggers rejection. Outside
          // SOAP mode every unknown header is kept.
          String mustUnderstand = infoNode.getAttributeValue(SOAPENV_URI, Name.create("mustUnderstand"));
          if ((mustUnderstand != null) && mustUnderstand.equals("1"))
          {
            String exMsg = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_XRFC_DOES_NOT_UNDERSTABD_HDR, info.toString());
            throw(new WMDocumentException(exMsg));
          }
        }
        // additional headers are put in the sbcHeader
        sbcHeader.put(info.toString(), infoNode.getText());
      }
    }
  }

  /**
   * Parses and returns RPC relevant information of an XRFC 0.9 document as Values.
   * @param root the SAP-RFC element
   * @return the RPC relevant information as Values
   * @exception WMDocumentException if the document contains an unknown mode
   */

  protected Values doDecode09(Node root) throws WMDocumentException
  {
    // Setting version10 to false means a later encode on this instance writes the 0.9 layout.
    version10 = false; // set global version flag for get coder calls

    // extract rfc relevant data from the message
    Values rfcStruct = new Values();
    Values sbcHeader = new Values();
    IDataCursor rfcStructC = rfcStruct.getCursor();
    // always put receiver & sender in the sbcHeader, even empty, to know,
    // we have a sbcHeader Object.
    sbcHeader.put("receiver", "$");
    sbcHeader.put("sender","$");

    for (Node modeNode = root.getFirstChildWm(); modeNode != null; modeNode = modeNode.getNextSiblingWm())
    {
      String mode = modeNode.getLocalName();
      if (mode == null)
        continue;

      // "header" is matched with exact case, while call, return, confirm and exception ignore
      // case.
      if (mode.equals("header")){
        decodeRfcXmlHeader09(modeNode, sbcHeader);
        String tid = sbcHeader.getString("$tid");
        if (tid != null)
        {
          sbcHeader.remove("$tid");
          rfcStructC.insertAfter("$tid", tid);
          // In 0.9 a transaction always gets action "1". A separate confirm element, if present,
          // later sets the action to "4".
          rfcStructC.insertAfter("$action", "1");
        }
      }
      else if (mode.equalsIgnoreCase("call") || 
          mode.equalsIgnoreCase("return"))
      {
        // Each function element inside call or return adds its decoded parameters and then its
        // $rfcname. The 0.9 name is used as written, without ABAP name conversion.
        if (mode.equalsIgnoreCase("call"))
          rfcStructC.insertAfter("$call", "true");
        else
          rfcStructC.insertAfter("$call", "false");

        for (Node rfcNameNode = modeNode.getFirstChildWm(); rfcNameNode != null; rfcNameNode = rfcNameNode.getNextSiblingWm())
        {
          String rfcName = rfcNameNode.getLocalName();
          if (rfcName == null)
            continue;
          for (Node paramNode = rfcNameNode.getFirstChildWm(); paramNode != null; paramNode = paramNode.getNextSiblingWm())
          {
            decodeParam09(paramNode, rfcStructC);
          }
          rfcStructC.insertAfter("$rfcname", rfcName);
        }
      }
      else if (mode.equalsIgnoreCase("confirm"))
      {
        // first() moves the cursor onto $action, so last() below returns it to the end. Without
        // that, entries added after a confirm element would be inserted in the middle of the
        // result.
        if (rfcStructC.first("$action"))
          rfcStructC.setValue("4");
        else
        {
          rfcStructC.last();
          rfcStructC.insertAfter("$action", "4");
        }
        rfcStructC.last();
      }
      else if (mode.equalsIgnoreCase("exception"))
      {
        // An exception section produces $error and $rfcname but no $call entry.
        for (Node rfcNameNode = modeNode.getFirstChildWm(); rfcNameNode != null; rfcNameNode = rfcNameNode.getNextSiblingWm())
        {
          String rfcName = rfcNameNode.getLocalName();
          if (rfcName == null)
            continue;

          for (Node errorNode = rfcNameNode.getFirstChildWm(); errorNode != null; errorNode = errorNode.getNextSiblingWm())
          {
            String error = errorNode.getLocalName();
            if (error == null)
              continue;
            // The SBC_EXCEPTION element carries the error text as content, and any other element
            // name is itself the ABAP exception name. This mirrors what doEncode09 writes.
            if (error.equals("SBC_EXCEPTION"))
              rfcStructC.insertAfter("$error", errorNode.getText());
            else
              rfcStructC.insertAfter("$error", error);
          }
          rfcStructC.insertAfter("$rfcname", rfcName);
        }
      }
      else
      {
        throw(new WMDocumentException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DOC_WRONG_MODE, "XRFC", mode)));
      }
    }

    if (sbcHeader.size() >= 0)
      rfcStructC.insertAfter("sbcHeader",  sbcHeader);
    rfcStructC.destroy();
    rfcStruct.remove("SBCHEADER");
    return rfcStruct;
  }

  protected void decodeParam09(Node paramNode, IDataCursor paramValsC)
  throws WMDocumentException
  {
    String param = paramNode.getLocalName();
    if (param == null)
      return;

    // Only the first attribute with local name t is used, whatever its namespace.
    String paramType = null;
    for (Attribute attr = paramNode.getFirstAttribute(); attr != null; attr = attr.getNext())
    {
      if (attr.getLocalName().equals("t"))
      {
        paramType = attr.getValue();
        break;
      }
    }

    // An element without a type is stored under a generated key such as "__0", holding its text,
    // instead of under its own name.
    if (paramType == null)
    {
      paramValsC.insertAfter("__" + (nextNum++), paramNode.getText());
    }
    else if (paramType.startsWith("table"))
    {
      // The six characters of "table." are dropped to get the row element name. For example,
      // t="table.ITEM" collects the ITEM children as rows, and each row's fields are decoded
      // recursively into one Values.
      String rowElem = paramType.substring(6);
      List rows = getChildrenByName(paramNode, rowElem);
      Values[] hits = new Values[0];
      // When no row elements are found, the parameter is stored as an empty array rather than left
      // out.
      if (rows != null)
      {
        int rowCount = rows.size();
        hits = new Values[rowCount];
        // each row element becomes one Values entry
        for (int i = 0; i <  rows.size(); i++)
        {
          hits[i] = new Values();
          IDataCursor contentC = hits[i].getCursor();
          
          Node row = (Node)rows.elementAt(i);
          
          
          for(Node field = row.getFirstChildWm(); field != null; field = field.getNextSiblingWm())
          {
             decodeParam09(field, contentC);
          }
          contentC.destroy();
        }
        
      }
      paramValsC.insertAfter(param,hits);
    }
    else
    {
      // For any other type, child elements make the parameter a structure. A leaf, or an element
      // whose children yield no entries, is stored as its text.
      Node child = paramNode.getFirstChildWm();
      if (child != null)
      {
        Values structVals = new Values();
        IDataCursor structValsC = structVals.getCursor();
        
        for (Node struct = child; struct != null; struct = struct.getNextSiblingWm())
        {
          decodeParam09(struct, structValsC);
        }
        structValsC.destroy();
        
        if (structVals.size() > 0)
          paramValsC.insertAfter(param, structVals);
        else
          paramValsC.insertAfter(param,paramNode.getText());
      }
      else
      {
        paramValsC.insertAfter(param,paramNode.getText());
      }
    }
  }
  
  protected void decodeRfcXmlHeader09(Node header, Values sbcHeader)
      throws WMDocumentException
  {
    // The 0.9 header elements are matched by exact lowercase name with no namespace check. The
    // transaction ID is stored under $tid for doDecode09 to move to the top level.
    for (Node infoNode = header.getFirstChildWm(); infoNode != null; infoNode = infoNode.getNextSiblingWm())
    {
      String info = infoNode.getLocalName();
      if (info == null)
      {
        continue;
      }
      else if (info.equals("to"))
      {
        sbcHeader.put("receiver",infoNode.getText());
      }
      else if (info.equals("transaction"))
      {
        sbcHeader.put("$tid", infoNode.getText());
      }
      else if (info.equals("from"))
      {
        sbcHeader.put("sender", infoNode.getText());
      }
      else
      {
        // Unknown header elements are kept in sbcHeader under their own local name.
        sbcHeader.put(info, infoNode.getText());
      }
    }
  }

  /* Testing */
  
  public static void main(String[] args)
  {
    // Test entry point: decodes the XML file named by the first argument, prints the result, and
    // then prints sample conversions between XML and ABAP names. Any failure, including a missing
    // argument, is printed as a stack trace.
    RFCCoder blubb = new RFCCoder();
    try {
      File document = new File(args[0]);
      FileInputStream docstream = new FileInputStream(document);
      Values stuff = blubb.decode(docstream);
      System.out.println(stuff);
      System.out.println("XML:WEB_--2EADR    ABAP:"+blubb.getABAPName("WEB_--2EADR"));
      System.out.println("XML:CITY_--26CODE  ABAP:"+blubb.getABAPName("CITY_--26CODE"));
      System.out.println("XML:_-FHB_-NAME    ABAP:"+blubb.getABAPName("_-FHB_-NAME"));
      System.out.println("XML:ALDERISKRASS   ABAP:"+blubb.getABAPName("ALDERISKRASS"));
      System.out.println("XML:_--32STEP      ABAP:"+blubb.getABAPName("_--32STEP"));
      System.out.println();
      System.out.println("ABAP:WEB.ADR       XML:"+blubb.getXMLName("WEB.ADR"));
      System.out.println("ABAP:CITY&CODE     XML:"+blubb.getXMLName("CITY&CODE"));
      System.out.println("ABAP:/FHB/NAME     XML:"+blubb.getXMLName("/FHB/NAME"));
      System.out.println("ABAP:ALDERISKRASS  XML:"+blubb.getXMLName("ALDERISKRASS"));
      System.out.println("ABAP:2STEP         XML:"+blubb.getXMLName("2STEP"));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

  }


}
