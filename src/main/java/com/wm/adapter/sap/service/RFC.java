/*
 * Static pipeline services that move data between the integration server and SAP RFC through JCo.
 * getRFCServerAttributes copies the connection attributes of the inbound call on the current
 * listener thread into the pipeline. decode parses RFC-XML given as a string, a byte array or a
 * parsed Document into values with RFCCoder, and encode does the reverse using the SAP system's
 * coder repository. createTemplate walks a function's JCo metadata through the recursive
 * createFieldTemplate, createStructureTemplate and createTableTemplate helpers to build a sample
 * values tree, then encodes it in template mode. encode and createTemplate destroy their pipeline
 * cursor on both the normal and the exception path.
 */
package com.wm.adapter.sap.service;

import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.server.JCoServerContext;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.coder.IRFCCoderRepository;
import com.wm.adapter.sap.listener.ListenerThread;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.rfc.RFCCoder;
import com.wm.adapter.sap.util.CodepageMap;
import com.wm.adapter.sap.util.Error;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.xml.Document;
import com.wm.util.Table;
import com.wm.util.Values;

import java.io.UnsupportedEncodingException;

public final class RFC implements Constants {
  /**
   * Shared instance; the class holds no instance state, so the public services are all static
   * methods.
   */
  static final RFC _instance = new RFC();

  static RFC _newInstance() {
    return new RFC();
  }

  static RFC _cast(Object o) {
    return (RFC) o;
  }
  
  /**
   * Get the RFC attributes for the current RFC execution within the current
   * transaction.
   * 
   * pipeline
   * rfcAttributes    IData               RFC connection attributes. The content
   *     destination      String          of this IData object is described in
   *     ownHost          String          detail in com.sap.conn.jco.JCoAttributes
   *     partnerHost      String
   *     systemNumber     String
   *     systemID         String
   *     client           String
   *     user             String
   *     language         String
   *     ISOLanguage      String
   *     ownCodepage      String
   *     partnerCodepage  String
   *     ownRelease       String
   *     partnerRelease   String
   *     kernelRelease    String
   *     partnerType      String
   *     trace            String
   *     rfcRole          String
   *     ownType          String
   *     CPICConversationID String
   *     encoding         String
   *     charset          String     
   */
  public static final void getRFCServerAttributes( IData pipeline ) throws ServiceException
  {
    // The server context exists only on a listener thread, so a call from any other thread fails
    // at once with error 104 instead of reading attributes.
    Thread cur = Thread.currentThread();

    if(!(cur instanceof ListenerThread))
      throw Error.createAdapterServiceException(104, WmSAPExceptionBundle.LISTENER_THREAD_IS_NON_LISTENER_THREAD);

    JCoServerContext serverContext = ((ListenerThread)cur).getContext();
    JCoAttributes attr = serverContext.getConnectionAttributes();

    IData   rfcAttrib = IDataFactory.create();
    IDataCursor idcA = rfcAttrib.getCursor();

    // insertAfter appends each key in turn, so the output keeps the order documented in the method
    // comment.
    idcA.insertAfter("destination",       attr.getDestination()     );
    idcA.insertAfter("ownHost",           attr.getHost()            );
    idcA.insertAfter("partnerHost",       attr.getPartnerHost()     );
    idcA.insertAfter("systemNumber",      attr.getSystemNumber()    );
    idcA.insertAfter("systemID",          attr.getSystemID()        );
    idcA.insertAfter("client",            attr.getClient()          );
    idcA.insertAfter("user",              attr.getUser()            );
    idcA.insertAfter("language",          attr.getLanguage()        );
    idcA.insertAfter("ISOLanguage",       attr.getISOLanguage()     );
    idcA.insertAfter("ownCodepage",       attr.getOwnCodepage()     );
    idcA.insertAfter("partnerCodepage",   attr.getPartnerCodepage() );
    idcA.insertAfter("ownRelease",        attr.getRelease()         );
    idcA.insertAfter("partnerRelease",    attr.getPartnerRelease()  );
    idcA.insertAfter("kernelRelease",     attr.getKernelRelease()   );
    // Non-String attribute values are concatenated with "" so that every entry in rfcAttributes is
    // a String.
    idcA.insertAfter("partnerType",       "" + attr.getPartnerType()     );
    idcA.insertAfter("trace",             "" + attr.getTrace()           );
    idcA.insertAfter("rfcRole",           "" + attr.getRfcRole()         );
    idcA.insertAfter("ownType",           "" + attr.getType()            );
    idcA.insertAfter("CPICConversationID",attr.getCPICConversationID()   );
    idcA.insertAfter("encoding",          attr.getOwnEncoding()            );
    idcA.insertAfter("charset",           attr.getOwnCharset()             );

    // put adds rfcAttributes to the pipeline, or replaces an existing entry of that name.
    IDataPipelineCursor idc = new IDataPipelineCursor( pipeline.getCursor() );
    idc.put("rfcAttributes", rfcAttrib);
    idc.destroy();
  }

  /**
   * Decodes an RFC-XML document and copies the decoded values into the given
   * values object.
   * 
   * in                               Values    
   *    xmlData                       String    RFC-XML document, or
   *    bytes                         byte[]    RFC-XML document, or
   *    node                          Document  already parsed document
   *    $encoding                     String    set from the XML prolog if missing
   * 
   * out                              Values (same as in)
   * 
   */     
  public static final Values decode(Values in) throws ServiceException {
    
    // out is the same object as in, so the caller's Values is changed in place and also returned.
    Values out = in;
    if(in == null) {
      return null;
    }

    // Determine the encoding for the XML document from the XML prolog in the XML data.
    String xmlString = in.getString("xmlData");
    String encodingP = in.getString("$encoding");
    String isoEncoding = null;

    Document doc = null;
    byte[]   data = null;
    if(xmlString != null) {
      // Only the first 256 characters (64*4) are scanned for the prolog; a 1000-character document
      // is searched in 0..255, and a shorter one is searched whole.
      char[] searchIn = xmlString.substring(0, Math.min(xmlString.length(), 64*4)).toCharArray();
      String encoding = SAPAdapterUtil.guess_XML_Encoding(searchIn);
      if( encoding != null && encoding.length() != 0 ) {

        // determine then the corresponding ISO encoding which this encoding represents.
        if( encodingP == null) {
          // $encoding is only filled in when the caller gave none; a caller-supplied value is kept
          // even if it differs from the prolog.
          out.put("$encoding", encoding); // modifies input!!
        }

        // The prolog name is lowercased before lookup, and its mapped Java charset is later passed
        // to the coder.
        isoEncoding = CodepageMap.getEncoding(encoding.toLowerCase());

        if( isoEncoding != null ) {
          try {
            // The string is turned back into bytes in the charset named by its own prolog, so the
            // byte stream agrees with what the XML declares.
            data = xmlString.getBytes( isoEncoding );
          } catch( UnsupportedEncodingException e ) {
            throw Error.convertToServiceException( e );
          }
        } 
        else {
          try {
            // Without a usable prolog charset the bytes are UTF-8, falling back to the platform
            // default only if UTF8 is unsupported.
            data = xmlString.getBytes( "UTF8" );
          } 
          catch( UnsupportedEncodingException e ) {
            data = xmlString.getBytes();
          }
        }
      }
      else {
        try {
          data = xmlString.getBytes( "UTF8" );
        } 
        catch( UnsupportedEncodingException e ) {
          data = xmlString.getBytes();
        }
      }
    }
    else {

      // Not XML data, check for an already parsed Document
      Object o;

      // maybe a byte array is available?
      if ((o = in.get("bytes")) != null && o instanceof byte[]) {
        data = (byte[]) o;
      }
      else
        if ((o = in.get("node")) != null && o instanceof Document) {
          doc = (Document) o;
        }
        else {
          throw Error.createAdapterServiceException(109, WmSAPExceptionBundle.XML_MISSING_INPUT_PARAMETER);
        }
    }

    try {
      RFCCoder coder = new com.wm.adapter.sap.rfc.RFCCoder();
      if( isoEncoding != null ) {
        coder.setEncoding(isoEncoding);
      }
      // data is non-null on the xmlData and bytes paths, and doc is used only on the node path.
      if( data != null ) {
        // Decoded values are copied into the same object the caller passed in.
        out.copyFrom( coder.decodeFromBytes( data ) );
      } else {
        out.copyFrom( coder.decodeDocument( doc ) );
      }
    } catch( Exception e ) {
      // Any failure while decoding is rethrown as a ServiceException.
      throw Error.convertToServiceException( e );
    }
                                         
    return out;
  }
  
  /**
   * Produces a RFC-XML document using SAP RFC meta data and sets all values in
   * the given values object. The values object may already contain values. In
   * this case the corresponding RFC fields will be set from these values.
   * 
   * pipeline 
   * $rfcname           String
   * $encoding          String
   * +$envelope         String (SOAP, bXML)
   * $call              String (true, false)
   * *<field>           Object (complex fields denoted as IData/Values,
   *                            simple fields as Strings) <field> specifies
   *                            a member in the given RFC (see JCoField)
   * 
   * &lt;out                             Values
   * &lt;  xmlData           String
   * &lt;  contentType       String
   */
  public static final void encode(IData pipeline) throws ServiceException {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
    try {
      String encoding  = idc.getString("$encoding");
      String envelope  = idc.getString("$envelope");
      // Only the exact strings "bXML" and "SOAP" select an envelope; null or any other value
      // leaves both flags false.
      boolean bXML  = envelope != null && envelope.equals("bXML");
      boolean soap = envelope != null && envelope.equals("SOAP");

      IRFCCoderRepository rep = null;
      // The target SAP system is resolved from the pipeline, and its coder repository supplies the
      // RFC metadata for encoding.
      SAPSystem sapSystem = SAPAdapterUtil.getSAPSystem(idc);
      rep = sapSystem.getRFCCoderRepository();
                                        
      RFCCoder coder = new RFCCoder( rep, bXML );

      coder.setMode(soap);

      if( encoding != null ) {
        coder.setEncoding(encoding);
      }
      // Read after setEncoding so it reflects the requested encoding, and reused to turn the
      // result bytes into a string.
      String isoEncoding = coder.getIsoEncoding();
      // The whole pipeline is passed as input, so pipeline fields named after RFC parameters
      // supply the encoded values.
      byte[] result = coder.encodeToBytes(Values.use(pipeline));
      
      // Error keys are cleared only after encoding succeeded; on failure they remain as they were.
      idc.remove("$error");
      idc.remove("$errorType");

      // The bytes are decoded with the same charset that produced them, with UTF-8 used when the
      // coder reports none.
      if( isoEncoding != null ) {
        idc.put( "xmlData", new String( result, isoEncoding ) );
      } else {
        idc.put( "xmlData", new String( result, "UTF8" ) );
      }
      idc.put( "contentType", coder.getContentType() );

    } catch (Exception e) {
      // The cursor is released before rethrowing, because the destroy call after the try block is
      // skipped on failure.
      idc.destroy();
      throw Error.convertToServiceException(e);
    }
    idc.destroy();
  }

  /**
   * Create a template which can be used in the integration samples of WmSAP.
   * 
   * pipeline 
   * $rfcname             String
   * $encoding            String
   * +$envelope           String (SOAP, bXML)
   * $call                String (true, false)
   * &lt;out                Values
   * &lt;  xmlData           String
   */   
  public static final void createTemplate( IData pipeline ) throws ServiceException {
      IDataPipelineCursor idc = new IDataPipelineCursor( pipeline.getCursor() );
      try {
          String rfcname = idc.getString("$rfcname");
          // A missing or empty function name fails with error 105. The name is uppercased before
          // it is looked up, so "abc" is looked up as "ABC".
          if( rfcname == null || rfcname.length() == 0 ) {
              throw Error.createAdapterServiceException(105, WmSAPExceptionBundle.REP_FUNCTION_NAME_IS_REQUIRED );
          }                                                      
          rfcname = rfcname.toUpperCase();
          String call = idc.getString("$call");
          // request is true only for the exact string "true". A request template then holds import
          // and changing parameters, and any other value gives a response template with export and
          // changing parameters.
          boolean request = call != null && call.equals("true");

          String envelope  = idc.getString("$envelope");
          boolean bXML  = envelope != null && envelope.equals("bXML");
          boolean soap = envelope != null && envelope.equals("SOAP");

          Values template = new Values();

          IRFCCoderRepository rep = null;
          SAPSystem sapSystem = SAPAdapterUtil.getSAPSystem(idc);
          rep = sapSystem.getRFCCoderRepository();

          template.put("serverName", sapSystem.getAlias());

          JCoRepository repository = sapSystem.getRFCRepository();
          template.put( "$rfcname", rfcname );
          template.put( "$call", call );
          // Fixed placeholder sender and receiver values are put into every template.
          template.put( "sender", "BC1" );
          template.put( "receiver", "BC2" );
		  JCoListMetaData fparams = repository.getFunctionInterface(rfcname);
          // An unknown function yields a null interface, which is reported as error 105 with the
          // function name and the system ID.
          if( fparams == null ) {
              throw Error.createAdapterServiceException(105, WmSAPExceptionBundle.REP_FUNCTION_NON_EXISTING, rfcname, sapSystem.getSAPSystemID());
          }
          // Table parameters not already matched by the import or export branches reach the third
          // branch, so they appear in both request and response templates.
          for(int i=0;i<fparams.getFieldCount();++i) {
              if( request && (fparams.isImport(i) || fparams.isChanging(i) ) ) {
                  createFieldTemplate(repository,template, fparams, i);
              } else 
              if( !request && (fparams.isExport(i) || fparams.isChanging(i) ) ) { 
                  createFieldTemplate(repository,template, fparams, i);
              } else 
			  if( fparams.isTable(i) ) {
				  JCoRecordMetaData recElems = repository.getStructureDefinition(fparams.getRecordTypeName(i));
                  createTableTemplate(repository,template, recElems, fparams.getName(i) );
              }
          }

          RFCCoder coder = new RFCCoder( rep, bXML );

          coder.setMode(soap);

          String encoding  = idc.getString("$encoding");
          // An explicit $encoding wins; otherwise the SAP system's own encoding from its
          // connection attributes is used.
          if( encoding != null && encoding.length() != 0 ) {
              coder.setEncoding(encoding);
          } else {
              String ownEncoding = sapSystem.getAttributes().getOwnEncoding();
              coder.setEncoding(ownEncoding);
          }
          coder.setTemplateMode(true);

          byte[] result = coder.encodeToBytes(template);       
          String isoEncoding = coder.getIsoEncoding();

          // Unlike encode, the fallback here is the platform default charset rather than UTF-8.
          if( isoEncoding != null ) {
              idc.put( "xmlData", new String( result, isoEncoding ) );
          } else {
              idc.put( "xmlData", new String( result ) );
          }

          // $submit is added only for request templates.
          if( request ) {
              idc.put( "$submit", "foo" );
          }

      } catch (Exception e) {
          idc.destroy();
          throw Error.convertToServiceException(e);
      }
      idc.destroy();
  }

  /**
   * Dispatches one field by its metadata: a structure becomes nested Values, a table becomes a
   * Table, and a simple field becomes an empty string. It recurses with createStructureTemplate
   * and createTableTemplate to any depth.
   */
  private static void createFieldTemplate(com.sap.conn.jco.JCoRepository repository, com.wm.util.Values parent, com.sap.conn.jco.JCoMetaData recdef, int i) {
      try{
          if( recdef.isStructure(i) ) {
              JCoRecordMetaData recElems = repository.getStructureDefinition(recdef.getRecordTypeName(i));
              createStructureTemplate(repository,parent, recElems, recdef.getName(i) );
          } else 
          if( recdef.isTable(i) ) {
              JCoRecordMetaData recElems = repository.getStructureDefinition(recdef.getRecordTypeName(i));
              createTableTemplate(repository,parent, recElems, recdef.getName(i) );
          } else {
              parent.put(recdef.getName(i), "" );
          }
      }catch(JCoException e){
          // The JCoException is wrapped by createBasicException and thrown; the method declares no
          // checked exceptions, so the thrown value must be unchecked.
          throw Error.createBasicException(102, WmSAPExceptionBundle.JCO_EXCEPTION, e);
      }
  }

  /**
   * Builds one nested Values holding a template entry for every field of the structure, then
   * stores it in the parent under fieldName.
   */
  private static void createStructureTemplate(com.sap.conn.jco.JCoRepository repository, com.wm.util.Values parent, com.sap.conn.jco.JCoMetaData recdef, String fieldName ) {
      Values struct = new Values();
      for( int i=0;i<recdef.getFieldCount();++i) {
          createFieldTemplate(repository,struct,recdef,i);
      }
      parent.put(fieldName,struct);
  }

  /**
   * Builds a sample table with one row. A table whose only column has an empty name is handled
   * separately: when that column's type code is 99, its nested record metadata gives the row,
   * wrapped in a one-element Table array; otherwise the value is a one-element array holding an
   * empty string.
   */
  private static void createTableTemplate(com.sap.conn.jco.JCoRepository repository, com.wm.util.Values parent, com.sap.conn.jco.JCoMetaData recdef, String fieldName ) {
      Values struct = new Values();
      // Sized to the field count; the length check below relies on it, and in the normal case it
      // receives the column names.
      String[] fields = new String[recdef.getFieldCount()];
      if( fields.length == 1 && recdef.getName(0).length() == 0 ) {
          if( recdef.getType(0) == 99 ) {
              JCoMetaData innerTab = recdef.getRecordMetaData(0);
              String[] innerFields = new String[innerTab.getFieldCount()];
              for( int i=0;i<innerFields.length;++i ) {
                  createFieldTemplate(repository,struct,innerTab,i);
                  innerFields[i] = innerTab.getName(i);
              }
              Table tab = new Table(innerTab.getName(),innerFields);
              tab.addRow(struct);
              parent.put(fieldName, new Table[] { tab });
          } else {
              parent.put(fieldName, new String[] { "" } );
          }
      } else {
          for( int i=0;i<fields.length;++i ) {
              createFieldTemplate(repository,struct,recdef,i);
              fields[i] = recdef.getName(i);
          }
          // The table is named after the record type, and its single row holds the empty field
          // templates built above.
          Table tab = new Table(recdef.getName(),fields);
          tab.addRow(struct);
          parent.put( fieldName, tab);
      }
  }
}
