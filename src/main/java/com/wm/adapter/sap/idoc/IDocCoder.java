package com.wm.adapter.sap.idoc;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocIllegalTypeException;
import com.sap.conn.idoc.IDocSegment;
import com.wm.adapter.sap.mime.CoderBase;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.FastBufferedWriter;
import com.wm.adapter.sap.util.FastStringBuffer;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adapter.sap.util.SAPConfig;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;
import com.wm.util.Name;
import com.wm.util.Values;
import com.wm.util.coder.InvalidDatatypeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

public class IDocCoder extends CoderBase implements IDocConstants
{
  private static final Name _NAME_SEGMENT = Name.create("SEGMENT");

  private static final String _NAME_BEGIN = "BEGIN";
  private static final String _NAME_EDI_DC40 = "EDI_DC40";
  private static final String _NAME_EDI_DC = "EDI_DC";
  private static final String _NAME_IDOC = "IDOC";
  
  boolean _escape50 = true;

  private String _rootTag;
  
  // the flag to indicate if _50Escaping is on by default
  private static boolean _escaping50 = true; 
  
  // the caches
  private static Hashtable<String, String> _xmlNames;
  private static Hashtable<String, String> _abapNames;

  static {
    // create the caches
    _xmlNames = new Hashtable<String, String>(3121);
    _abapNames = new Hashtable<String, String>(3121);

    // initialize the _50Escaping flag from the watt.sap.idocxml.escaping config parameter
    String escape50 = SAPConfig.getProperty( "4.6", "watt.sap.idocxml.escaping" );
    _escaping50 = escape50.equals("5.0");
  }
  
  /**
   * Constructs a coder, with the escape type based on the property _watt.sap.idocxml.escaping_
   */
  public IDocCoder()
  {
    this( _escaping50 );
  }
  
  /**
   * Constructs a coder, with a specified escape type
   * @param use50Escaping specifies whether to use 5.0 escaping {@code true} or 4.6 {@code false} 
   */
  public IDocCoder(boolean use50Escaping)
  {
    _escape50 = use50Escaping;
  }
  
  /**
   * Decode an XML document into an iData object.
   *
   * @param doc document to decode
   * @return result of decode (IData object)
   * @exception WMDocumentException
   */
  public final Values decodeDocument(Document doc)
    throws WMDocumentException
  {
    Node idocNode;
    Node node;
    Object elementName;

    idocNode = doc.getFirstElement();// Root node of IDoc
    // An input with no root element cannot hold any IDoc and is rejected.
    if (idocNode == null) {
      throw new WMDocumentException(com.wm.adapter.sap.util.Error.getErrorMessage(
                        108,
                        WmSAPExceptionBundle.IDOCS_SEGMENT_EMPTY_TYPE)
                     );
    }

    Values val = new Values();
    //
    // If the tag contained in a node is IDOC, there seems to be
    // an exception. In this case we just write the text of the contained
    // EXCEPTION element to the pipeline variable $error.

    for ( node = idocNode; node != null; node = node.getNextSiblingWm() ) {
        elementName = node.getLocalName();
        if (elementName != null) {
          // An IDOC element at the top level carries an error report, not documents; only its
          // EXCEPTION text is kept, as $error.
          if ( elementName.equals(_NAME_IDOC) ) {
            //
            // There seems to be an exception --> store it in $error
            Node eNode = getFirstChild(node, "EXCEPTION");
            if (eNode != null)
              val.put("$error", eNode.getText());
          }
          else { // MUST be iDoc , probably more to follow
            // The root tag is remembered as the ABAP name of the top-level element, and every IDOC
            // child beneath it is decoded into one list.
            _rootTag = getABAPName(elementName.toString()); // First level tag
            int idocNr;
            IDataDocumentList idocList = new IDataDocumentList();

            List idocs = getChildrenByName(node, _NAME_IDOC);
            idocNr = idocs.size();

            // Loop over IDocs
            for ( int i = 0; i < idocNr; i++ ) {
              IDataDocument idoc = decodeIDoc((Node)idocs.elementAt(i), i);
              try
              {
                // The list holds a single IDoc type; a document of a different type stops the
                // whole decode.
                idocList.add(idoc);
              }
              catch (IDocIllegalTypeException ite)
              {
                throw new WMDocumentException( com.wm.adapter.sap.util.Error.getErrorMessage(
                                  108,
                                  WmSAPExceptionBundle.IDOCS_ILLEGAL_IDOC_TYPE,
                                  idoc.getIDocType(), idocList.getIDocType())
                               );
              }
            } // for idocNr

            val.put("iDocList", idocList);
          }
        } // if elementName != null
      }// for all added document nodes

    return val;
  }

  /**
   * Encode an iData object into XML document.
   *
   * @param os destination output stream
   * @param values iData to encode
   * @exception IOException
   */
  public final void encode(OutputStream os, Values values)
    throws IOException, InvalidDatatypeException
  {
    // handle no input
    if (values == null) {
      values = new Values();
    }

    FastBufferedWriter bWriter;

    IDataPipelineCursor ipc = new IDataPipelineCursor(values.getCursor());

    // set the encoding to use
    String encoding = ipc.getString("$encoding");
    // An empty $encoding is ignored so the coder's current encoding stays in effect; without any
    // ISO encoding, UTF-8 is used.
    if (encoding != null && encoding.length() != 0) {
      setEncoding(encoding);
    }

    if (getIsoEncoding() != null)
      bWriter = new FastBufferedWriter(new OutputStreamWriter(os, getIsoEncoding()));
    else
      bWriter = new FastBufferedWriter(new OutputStreamWriter(os, "UTF8"));


    // Check, if we have errors or a IDataDocument-List
    boolean isError;
    String errorStr = null;
    int      idocNr;

    isError = ipc.first("$error");// Analyze $error parameter
    if (isError) {
      errorStr = ipc.getString();
    }

    idocNr = 0;
    if (ipc.first("iDocList")) {
      IDocDocumentList idocDL = (IDocDocumentList) ipc.getValue();
      idocNr = idocDL.getNumDocuments();
    }

    // With $error or an empty list, the output is a bare IDOC root, holding only an EXCEPTION
    // element when $error is set; an error wins over a non-empty list.
    if (isError || idocNr == 0) {  // Either $error or list is empty
      setRootTag(_NAME_IDOC);
      xmlHeader(bWriter);
      getHeader(bWriter);

      // Might be only an $error denoting an exception
      //
      //
      if (isError) {
        openTag(bWriter, "EXCEPTION", false);
        xmlEncodeString(bWriter, errorStr);
        closeTag(bWriter, "EXCEPTION", false);
      }

      getFooter(bWriter);
    }
    else {    // List found, no $error
      IDocDocument idoc;
      // The cursor still points at iDocList here, because it was the last key looked up above.
      IDocDocumentList idocList = (IDocDocumentList) ipc.getValue();

      idoc = idocList.first();

      // Root-Tag for first IDoc type
      String name = idoc.getIDocTypeExtension();
      if ((name == null) || (name.trim().length() == 0)) // if extension empty use base-type
        name = idoc.getIDocType();
      setRootTag(getXMLName(name));
      xmlHeader(bWriter);
      getHeader(bWriter);

      // Loop over IDocs
      for (int i = 0; i < idocNr; i++) {
        idoc = (IDocDocument) idocList.get(i);
        // IDataDocument has its own overload that writes the record data held in IData instead of
        // the typed getters.
        if (idoc instanceof IDataDocument)
          encodeDocument(bWriter, (IDataDocument) idoc);
        else
          encodeDocument(bWriter, idoc);
      }  // Loop i over all IDocs

      getFooter(bWriter);
    }

    // Only flushed, never closed, so the caller keeps ownership of the output stream.
    bWriter.flush();

  }

  public final String getContentType() {
    return "application/x-sap.idoc";
  }

  /**
   * Method to create a XML header for the current document.
   * Simply writes the current root tag <_rootDocName>.
   */
  protected final void getHeader(FastBufferedWriter bWriter)
    throws IOException
  {
    // Writes whatever the root tag currently is; setRootTag must be called before the header and
    // footer, or both use a stale tag from an earlier call.
    bWriter.write('<');
    bWriter.write(_rootTag);
    bWriter.write(">\n");
  }

  /**
   * Method to create XML footer.
   * Simply writes a closing tag.
   */
  protected final void getFooter(FastBufferedWriter bWriter)
    throws IOException
  {
    bWriter.write("</");
    bWriter.write(_rootTag);
    bWriter.write(">\n");
  }


  protected IDataDocument decodeIDoc(Node idocNode, int idocIdx)
    throws WMDocumentException
  {
     Node node;
     Object elementName;

      IDataDocument idoc = new IDataDocument();
      IDataSegment rootSegment = (IDataSegment)idoc.getRootSegment();

      // Loop over all children, special care on EDI_DC40 / EDI_DC
      for ( node = idocNode.getFirstChildWm(); node != null; node = node.getNextSiblingWm() ) {
        elementName = node.getLocalName();
        if (elementName != null) {
          if (elementName.equals(_NAME_EDI_DC40) || elementName.equals(_NAME_EDI_DC)) {
            // decode these fields to the control record
            IData control = decodeControl(node, elementName.toString(), idocIdx);
            idoc.setIDocVersion(control);
          }
          else { // regular segment child
            // Every direct child other than the control record must be marked SEGMENT="1"; any
            // other element makes the whole document invalid.
            if ("1".equals(node.getAttributeValue(null,_NAME_SEGMENT))) {

              IDataSegment ds = new IDataSegment(idoc, getABAPName(elementName.toString()));
              rootSegment.addChild(ds);
              decodeSegment(node, ds);
            }
            else {
              String err = com.wm.adapter.sap.util.Error.getErrorMessage( 108,
                                      WmSAPExceptionBundle.IDOCS_INVALID_IDOC_XML,
                                      elementName.toString() );
              throw new WMDocumentException(err);
            }
          }
        } // if name != null
      }// for all document nodes

    return idoc;
  }

  protected IData decodeControl(Node ctrNode, String ctrSegmentName, int idocIdx)
    throws WMDocumentException
  {
    // let's map all settings into a data record, because we have no control
    // fields yet....

    Node node;

    IData ctrData = SAPAdapterUtil.createIData();
    IDataCursor idc = ctrData.getCursor();
    for ( node = ctrNode.getFirstChildWm(); node != null; node = node.getNextSiblingWm() )
      decodeParam(node, idc);

    // Generate an DOCNUM entry if non given...
    IDataPipelineCursor ipc = new IDataPipelineCursor(idc); // Wrapper

    String tnr = ipc.getString("DOCNUM");
    if (tnr == null || tnr.length() == 0) {

      // When DOCNUM is missing, a placeholder is built from a fixed number followed by the
      // document's position in the list, so each IDoc in one XML file gets a different DOCNUM.
      long    fixUniqueNumber = 47110815;
      StringBuffer uid = new StringBuffer(20);
      uid.append("0000" + fixUniqueNumber);
      uid.append(IDocConverter.intToString(idocIdx, 4));
      ipc.put("DOCNUM", uid.toString());
    }

    // A missing client defaults to "000", and a missing TABNAM defaults to the name of the control
    // element itself.
    tnr = ipc.getString("MANDT");
    if (tnr == null || tnr.length() == 0) {
      ipc.put("MANDT", "000");
    }

    // Preset Table-Name to segment name
    tnr = ipc.getString("TABNAM");
    if (tnr == null || tnr.length() == 0) {
      ipc.put("TABNAM", ctrSegmentName);
    }

    // convert time and date strings into the ABAP notation
    tnr = ipc.getString("CRETIM");
    // CRETIM arrives as HHMMSS and is stored as HH:MM:SS, e.g. 134501 becomes 13:45:01; values of
    // any other length are kept unchanged.
    if (tnr != null && tnr.length() == 6) {
      tnr = tnr.substring(0,2) + ":" + tnr.substring(2,4) + ":" + tnr.substring(4);
      ipc.setValue(tnr);
    }
    tnr = ipc.getString("CREDAT");
    // CREDAT arrives as YYYYMMDD and is stored as YYYY-MM-DD, e.g. 20240131 becomes 2024-01-31.
    if (tnr != null && tnr.length() == 8) {
      tnr = tnr.substring(0,4) + "-" + tnr.substring(4,6) + "-" + tnr.substring(6);
      ipc.setValue(tnr);
     }
    ipc.destroy();
    return ctrData;
  }

  /**
   * Decode a segment to a IDataRecord. The record is hung as the
   * data part of the segment.
   */
  protected void decodeSegment(Node segmentNode, IDataSegment dataSegment)
    throws WMDocumentException
  {
    Node node;
    IData dataFields = SAPAdapterUtil.createIData();

    IDataCursor idc = dataFields.getCursor();
    Object elementName;

    // Handle all sub-elements
    for ( node = segmentNode.getFirstChildWm(); node != null; node = node.getNextSiblingWm() ) {
      elementName = node.getLocalName();
      if (elementName != null) {

        // Children marked SEGMENT="1" become nested segments; all other children are read as
        // fields of this segment.
        if ("1".equals(node.getAttributeValue(null,_NAME_SEGMENT))) {
          IDataSegment ds = new IDataSegment(getABAPName(elementName.toString()));
          dataSegment.addChild(ds);
          decodeSegment(node, ds);
        }
        else {
          decodeParam(node, idc);
        }
      } // elementName != null
    } // all subordinate elements



    // The field record is attached only after all children are read, so nested segments are added
    // before the parent's own data.
    idc.destroy();
    dataSegment.setSDataRecord(dataFields);
  } // Decode Segment


  /**
   * Encode a IDocDocument
   */
  protected void encodeDocument(FastBufferedWriter bWriter, IDocDocument idoc)
    throws IOException
  {
    openTag(bWriter, _NAME_IDOC, _NAME_BEGIN);

    // write the control record
    encodeControl(bWriter, idoc);

    // write the segment list here
    IDocSegment rs = idoc.getRootSegment();
    IDocSegment childs[] = rs.getChildren();
    for (int i = 0; i < childs.length; i++) {
      encodeSegment(bWriter, childs[i]);
    }

    closeTag(bWriter, _NAME_IDOC);
  }

  /**
   * Encode an IDataDocument
   */
  protected void encodeDocument(FastBufferedWriter bWriter, IDataDocument idoc)
    throws IOException
  {
    openTag(bWriter, _NAME_IDOC, _NAME_BEGIN);
    encodeControl(bWriter, idoc);

    // write the segment list here
    IDataSegment rs = (IDataSegment)(idoc.getRootSegment());
    IDocSegment childs[] = rs.getChildren();
    for (int i = 0; i < childs.length; i++) {
      encodeSegment(bWriter, (IDataSegment)(childs[i]));
    }

    closeTag(bWriter, _NAME_IDOC);
  }

  /**
   * Encode the control record out of the plain IDoc
   * @param idoc document to encode
   */
  protected void encodeControl(FastBufferedWriter bWriter, IDocDocument idoc)
    throws IOException
  {
    String name;
    String val;

    name = idoc.getTableStructureName();
    // Documents with no table structure name are written as EDI_DC40.
    if ((name == null) || (name.length() == 0))
      name = _NAME_EDI_DC40; // Default for unguided

    // write the control record fields
    openTag(bWriter, name, _NAME_SEGMENT.toString());

    encodeParam(bWriter, "TABNAM", name);
    encodeParam(bWriter, "MANDT", idoc.getClient());
    encodeParam(bWriter, "DOCNUM", idoc.getIDocNumber());
    encodeParam(bWriter, "DOCREL", idoc.getIDocSAPRelease());
    encodeParam(bWriter, "STATUS", idoc.getStatus());

    // DOCTYP is only sent for EDI_DC
    if(_NAME_EDI_DC.equals(name))
        encodeParam(bWriter, "DOCTYP", idoc.getIDocCompoundType());

    encodeParam(bWriter, "DIRECT", idoc.getDirection());
    encodeParam(bWriter, "OUTMOD", idoc.getOutputMode());
    encodeParam(bWriter, "EXPRSS", idoc.getExpressFlag());
    encodeParam(bWriter, "TEST", idoc.getTestFlag());

    encodeParam(bWriter, "IDOCTYP", idoc.getIDocType());
    encodeParam(bWriter, "CIMTYP", idoc.getIDocTypeExtension());
    encodeParam(bWriter, "MESTYP", idoc.getMessageType());
    encodeParam(bWriter, "MESCOD", idoc.getMessageCode());
    encodeParam(bWriter, "MESFCT", idoc.getMessageFunction());

    encodeParam(bWriter, "STD", idoc.getEDIStandardFlag());
    encodeParam(bWriter, "STDVRS", idoc.getEDIStandardVersion());
    encodeParam(bWriter, "STDMES", idoc.getEDIMessageType());

    encodeParam(bWriter, "SNDPOR", idoc.getSenderPort());
    encodeParam(bWriter, "SNDPRT", idoc.getSenderPartnerType());
    encodeParam(bWriter, "SNDPFC", idoc.getSenderPartnerFunction());
    encodeParam(bWriter, "SNDPRN", idoc.getSenderPartnerNumber());
    encodeParam(bWriter, "SNDSAD", idoc.getSenderAddress());
    encodeParam(bWriter, "SNDLAD", idoc.getSenderLogicalAddress());

    encodeParam(bWriter, "RCVPOR", idoc.getRecipientPort());
    encodeParam(bWriter, "RCVPRT", idoc.getRecipientPartnerType());
    encodeParam(bWriter, "RCVPFC", idoc.getRecipientPartnerFunction());
    encodeParam(bWriter, "RCVPRN", idoc.getRecipientPartnerNumber());
    encodeParam(bWriter, "RCVSAD", idoc.getRecipientAddress());
    encodeParam(bWriter, "RCVLAD", idoc.getRecipientLogicalAddress());

    val = idoc.getCreationDateAsString();
    // Reverses the decode conversion: YYYY-MM-DD becomes YYYYMMDD, e.g. 2024-01-31 becomes
    // 20240131.
    if (val.length() == 10)
      val = val.substring(0,4) + val.substring(5,7) + val.substring(8);
    encodeParam(bWriter, "CREDAT", val);

    val = idoc.getCreationTimeAsString();
    // HH:MM:SS becomes HHMMSS, e.g. 13:45:01 becomes 134501.
    if (val.length() == 8)
      val = val.substring(0,2) + val.substring(3,5) + val.substring(6);
    encodeParam(bWriter, "CRETIM", val);

    encodeParam(bWriter, "REFINT", idoc.getEDITransmissionFile());
    encodeParam(bWriter, "REFGRP", idoc.getEDIMessageGroup());
    encodeParam(bWriter, "REFMES", idoc.getEDIMessage());
    encodeParam(bWriter, "ARCKEY", idoc.getArchiveKey());
    encodeParam(bWriter, "SERIAL", idoc.getSerialization());

    closeTag(bWriter, name);
  }

  protected void encodeControl(FastBufferedWriter bWriter, IDataDocument idoc)
    throws IOException
  {
    IDataCursor idc = idoc.recordData.getCursor();
    IDataPipelineCursor ipc = new IDataPipelineCursor(idc);
    String tabName = ipc.getString("TABNAM");

    if (tabName == null || tabName.length() == 0)
    {
      tabName = _NAME_EDI_DC40;
    }

    String name = tabName;

    // A control record with no fields is written as a single self-closing tag, and the cursor is
    // not walked.
    if (Values.use(idoc.recordData).size() == 0) {
      emptyTag( bWriter, tabName, _NAME_SEGMENT.toString() );
    } else {

      openTag( bWriter, tabName, _NAME_SEGMENT.toString() );

     //
     // Send all fields, even non-filled ones, except DOCTYP for EDI_DC40
     //
      for (boolean hasMoreFields = ipc.first(); hasMoreFields; hasMoreFields = ipc.next())
      {
        String key = ipc.getKey();
        String val = ipc.getTrimmedString();

        // Empty control fields are still written as empty tags so the receiver sees the complete
        // control record.
        if (val == null || val.length() == 0)
        {
          // only empty for "docTyp" if it is an "EDI_DC40" tag
          if(!("DOCTYP".equals(key) && _NAME_EDI_DC40.equals(name)))
          {
              //Include empty fields from the control record, except 'DOCTYP' for 'EDI_DC40' type
              emptyTag(bWriter, key);
          }
        }
        else
        {
          // CRETIM and CREDAT are stored in ABAP notation and written in XML form, the reverse of
          // decodeControl.
          if ("CRETIM".equals(key) && val.length() == 8) {
            val = val.substring(0,2) + val.substring(3,5) + val.substring(6);
          }  else {
            if ("CREDAT".equals(key) && val.length() == 10) {
              val = val.substring(0,4) + val.substring(5,7) + val.substring(8);
            } else {
              // DOCTYP is not sent for EDI_DC40
              if("DOCTYP".equals(key) && _NAME_EDI_DC40.equals(name))
                  continue;
            }
          }

          openTag(bWriter, key, false);
          xmlEncodeString(bWriter, val);
          closeTag(bWriter, key, false);
        }
      }

    ipc.destroy();
    closeTag(bWriter, tabName);
    }

  }

  public void encodeSegment(FastBufferedWriter bWriter, IDocSegment dataSegment)
    throws IOException
  {
    // write the data records
    int i = 0, l;
    String val;

    String name = getXMLName(dataSegment.getType());

    l = dataSegment.getNumFields();
    // Finds the first field with a non-empty string value; i keeps that index for the write loop
    // below.
    for (i = 0; i < l; i++)
    {
      val = dataSegment.getString(i);
      if (val != null && val.length() > 0)
        break;
    }

    // A segment with no children and no non-empty field collapses to a self-closing tag; i
    // reaching l means the scan above found no non-empty field.
    if(dataSegment.getNumChildren() == 0 && i >= l)
    {
      // completely empty segment
      emptyTag(bWriter, name, _NAME_SEGMENT.toString());
    }
    else
    {
        openTag(bWriter, name, _NAME_SEGMENT.toString());

        // write non-empty parameters and all child segments - skip the initial empty
        for (i = i; i < l; i++) {
          val = dataSegment.getString(i);
          if (val != null && val.length() > 0) {
              encodeParam(bWriter, dataSegment.getName(i), val);
          }
        }


        IDocSegment childs[] = dataSegment.getChildren();
        for (i = 0; i < childs.length; i++) {
          encodeSegment(bWriter, childs[i]);
        }

        closeTag(bWriter, name);
    }
  }

  protected void encodeSegment( FastBufferedWriter bWriter, IDataSegment dataSegment )
    throws IOException
  {

    IDataCursor idc = dataSegment.recordData.getCursor();

    String name = getXMLName(dataSegment.getType());

    // A segment is collapsed to a self-closing tag only when it has neither fields nor children;
    // fields are written as stored, empty ones included.
    if( Values.use(dataSegment.recordData).size() == 0 && dataSegment.getNumChildren() == 0) {
      emptyTag( bWriter, name, _NAME_SEGMENT.toString() );
    }
    else {
      openTag( bWriter, name, _NAME_SEGMENT.toString() );
      //
      // Now work on the data values
      //
      boolean hasMoreFields = idc.first();
      while( hasMoreFields )
      {
        encodeParam( bWriter, idc.getKey(), idc.getValue() );
        hasMoreFields = idc.next();
      }
      idc.destroy();

      IDocSegment childs[] = dataSegment.getChildren();
      for (int i = 0; i < childs.length; i++) {
        encodeSegment(bWriter, (IDataSegment)(childs[i]));
      }

      closeTag(bWriter, name);
    }
  }

  /**
   * Method to encode an IDataDocument as XML to the given writer.
   * Main use for this method is to encode the document in the IData for client use.
   *
   * @param bWriter destination writer
   * @param idoc IDoc to be encoded
   * @exception  IOException on error
   */
   public void encodeIDataDocument(FastBufferedWriter bWriter, IDataDocument idoc)
     throws IOException
   {
    // Use IDoc type as tag
    String name = idoc.getIDocTypeExtension();
    if ((name == null) || (name.trim().length() == 0)) // if extension empty use base-type
        name = idoc.getIDocType();

    setRootTag(getXMLName(name));
    getHeader(bWriter);
    encodeDocument(bWriter, idoc);
    getFooter(bWriter);
  }

  public void encodeIDataDocumentList(FastBufferedWriter bWriter, IDataDocumentList idocList)
    throws IOException
  {
    int idocNr = idocList.getNumDocuments();
    // An empty list is written as a bare self-closing IDOC tag with no header or footer.
    if (idocNr == 0) {  // list is empty
      emptyTag(bWriter, _NAME_IDOC);
    }
    else {    // List found
      IDocDocument idoc;

      idoc = idocList.first();

      // Root-Tag for first IDoc type

      String name = idoc.getIDocTypeExtension();
      if ((name == null) || (name.trim().length() == 0)) // if extension empty use base-type
          name = idoc.getIDocType();
      setRootTag(getXMLName(name));
      getHeader(bWriter);
      // Loop over IDocs
      for (int i = 0; i < idocNr; i++) {
        idoc = (IDocDocument) idocList.get(i);
        // Every entry is cast to IDataDocument, so this list may hold only that kind of document.
        encodeDocument(bWriter, (IDataDocument)(idoc));
      } // Loop i over all IDocs
      getFooter(bWriter);
    }
  }
  
  /**
   * Converts an XML name into an ABAP name
   * 
   * @param XMLName the name to convert
   * @return the converted name
   */
  public final String getABAPName(String XMLName) {

    String aname;
  
    // see if this argument is in the cached table
    if (XMLName == null || XMLName.length() == 0)
      return XMLName;
    else
      aname = (String) _abapNames.get(XMLName);
  
    if (aname != null)
      return aname;
  
    // add special idoc transformations before super.from Names
    if (XMLName.charAt(0) == '_') { // vendor IDoc
      // A "_-" prefix is the 4.6 vendor-extension form and is left to the base coder; any other
      // leading underscore takes the form _NS-NAME and becomes /NS/NAME.
      if (XMLName.charAt(1) == '-') // handle 4.6 vendor extensions encoding
        aname = super.getABAPName(XMLName);
      else {
        FastStringBuffer abname = new FastStringBuffer(128);
        int posPlusOne;
        abname.append('/');
        posPlusOne = XMLName.indexOf('-', 1);
        abname.append(XMLName.substring(1, posPlusOne));
        abname.append('/');
        abname.append(XMLName.substring(posPlusOne + 1));
        // Dots in the name part become '|' in the ABAP name.
        abname.replace('.', '|');
  
        aname = abname.toString();
      }
    } else
      aname = super.getABAPName(XMLName);
  
    // add name to the cache
    _abapNames.put(XMLName, aname);
  
    return aname;
  }

  /**
   * Converts an ABAP name into an XML name
   * 
   * @param aname the ABAP name to convert
   * @return the corresponding XML name
   */
  public final String getXMLName(String aname) {

    String xname;
  
    // see if this argument is in the cached table
    if (aname == null || aname.length() == 0)
      return aname;
    else
      xname = (String) _xmlNames.get((_escape50 ? "1" : "0") + aname);
  
    if (xname != null)
      return xname;
  
    // With 5.0 escaping all names go through the base coder; the vendor-prefix handling below only
    // applies to 4.6 escaping.
    if (_escape50) {
      xname = super.getXMLName(aname);
    } else {
      // add special idoc transformations before super.to Names
      if (aname.charAt(0) == '/') // vendor IDoc
      {
        FastStringBuffer xname1 = new FastStringBuffer(128);
        int posPlusOne;
        xname1.append('_');
        posPlusOne = aname.indexOf('/', 1);
        xname1.append(aname.substring(1, posPlusOne));
        xname1.append('-');
        xname1.append(aname.substring(posPlusOne + 1));
        xname = xname1.toString();
      }else{
      	xname = aname ;
      }
      xname.replace('.', '|');  
    }
  
    // add name to the cache
    _xmlNames.put((_escape50 ? "1" : "0") + aname, xname);
  
    return xname;
  }
  
  private void emptyTag(FastBufferedWriter bWriter, String tagName, String valueName)
    throws IOException
  {
    // Indentation is one level deeper than the current nesting, and the nesting depth is not
    // changed, because there is no closing tag.
    if (pretty) {
      pad2(bWriter, nest+1);
    }

    bWriter.write('<');
    bWriter.write(tagName);
    bWriter.write(' ');
    bWriter.write(valueName);
    bWriter.write("=\"1\"/>");

    if (pretty) {
      bWriter.write("\n");
    }
  }

  private void openTag(FastBufferedWriter bWriter, String tagName, String valueName)
    throws IOException
  {
    openTag(bWriter, tagName, valueName, pretty);
  }

  private void openTag(FastBufferedWriter bWriter, String tagName, String valueName, boolean writeNewLine)
    throws IOException
  {
    if (pretty) {
      // Raises the nesting depth; the matching closeTag is expected to lower it again.
      pad2(bWriter, ++nest);
    }

    bWriter.write('<');
    bWriter.write(tagName);
    bWriter.write(' ');
    bWriter.write(valueName);
    bWriter.write("=\"1\">");

    if (writeNewLine)
      bWriter.write("\n");
  }

  public void setRootTag(String rootTag)
  {
    _rootTag = rootTag;
  }

  /**
   * Included so this coder can be run from the command line.
   * Decodes the IDoc XML file named by the first argument, prints the
   * resulting documents and encodes them again to standard output.
   *
   * @param args an array of command-line arguments
   *
   */
  public static void main(String args[])
  {
    IDocCoder idoccoder = new IDocCoder();

    try {
      File f = new File(args[0]);
      FileInputStream fis = new FileInputStream(f);

      // The decode result holds the documents under "iDocList", which is then encoded again
      // straight to standard output.
      Values val = idoccoder.decode(fis);

      IDataDocumentList idl = (IDataDocumentList)val.get("iDocList");

      // display the resulting IDataDocument
      for(int i = 0; i < idl.getNumDocuments(); i++)
      {
        System.out.println((i+1) + ".Document");
        System.out.println(idl.get(i).toString());
      }

      idoccoder.encode(System.out, val);

    }
    catch (Exception e) {
        e.printStackTrace();
    }

  }
}
