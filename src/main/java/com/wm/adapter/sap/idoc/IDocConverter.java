package com.wm.adapter.sap.idoc;

import com.sap.conn.idoc.IDocException;
import com.sap.conn.idoc.IDocIllegalTypeException;
import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.util.I18NConverters;
import com.sap.i18n.cp.ConvertCToX;
import com.sap.i18n.cp.ConvertXToC;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.CodepageMap;
import com.wm.adapter.sap.util.FastStringBuffer;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adapter.sap.util.SAPConfig;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.util.JavaWrapperType;
import com.wm.util.List;
import com.wm.util.Table;
import com.wm.util.Values;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class IDocConverter implements IDocConstants{
    /**
     * Encodes and decodes names between ABAP form and XML form; every segment and field name that
     * enters or leaves an IData document passes through it, and its escaping mode is also part of
     * the XML-name cache key.
     */
    private IDocCoder _idocCoder; 
    
    private HashSet _scalarSegments = null;
    /**
     * Paths left out of IData output, built as "/" plus structure name or segment path plus "/"
     * plus field name or tag; null turns every filter check off.
     */
    private HashSet _unselectedFields = null;
    /**
     * Set when an IDoc's control record is written and read by every data record of that IDoc;
     * _segNum is reset to 0 per IDoc and incremented once per segment, so these fields carry state
     * between calls within one conversion.
     */
    private String _docNum;
    private String _client;
    private int    _segNum;
    /**
     * Structure metadata looked up by the public toString; its field names and byte lengths drive
     * the fixed-width layout, so the private text writers depend on that lookup having run first.
     */
    private JCoMetaData _ctrTable;
    private JCoMetaData _dataTable;
    private int _ctrFieldCount;
    private int _dataFieldCount;
    /**
     * True only for a non-Unicode system whose codepage uses two bytes per character; field widths
     * are then measured in codepage bytes through the two converters below.
     */
    private boolean _isMixedByte;
    private String _sapEncoding;
    /**
     * When non-null, the text writers take segment names, hierarchy levels and field layouts from
     * repository metadata for this release instead of from each segment.
     */
    private String _release;
    private ConvertCToX _c2xConverter = null;
    private ConvertXToC _x2cConverter = null;
    
    /**
     * Source of segment metadata; given to a constructor or replaced by the public toString with
     * the SAP system's IDoc repository.
     */
    private IDocRepository _repository;
    
    /**
     * Scalar segment path sets keyed by document type name, shared by all instances and guarded by
     * synchronizing on the map itself.
     */
    private static HashMap _scalarSegmentsOfDoc = new HashMap(97);

    /**
     * Hidden key marking a record as a segment in IData documents; it is added on output and
     * removed again on input.
     */
    private static String segmentTag = "@SEGMENT";
    
    /**
     * When true, control record dates and times are converted in the direction each method asks
     * for; when false, most output paths turn them into ISO form only.
     */
    private static boolean _ISODateTimeFormatCorrection = true;
    /**
     * When true, segments with no kept fields and no children that are not mandatory are dropped
     * from IData output.
     */
    private static boolean _removeEmptySegments = true;
    /**
     * Per-segment arrays of XML field names, keyed by escaping mode plus record metadata name.
     */
    private static HashMap<String,String[]> _segmentXMLNameCache;
    
    
// static init
    static {
        // Only the values "no" or "false", in any case and with surrounding blanks, switch the
        // correction off; any other value, including null, keeps it on.
        String ISODateTimeCorrection = SAPConfig.getProperty("true", "watt.sap.idoc.ISODateTimeFormatCorrection");
        if(ISODateTimeCorrection != null &&
           (ISODateTimeCorrection.trim().equalsIgnoreCase("no") || ISODateTimeCorrection.trim().equalsIgnoreCase("false")))  {
            _ISODateTimeFormatCorrection = false;
        }
        // The reverse test: only "yes" or "true" keeps empty segments, so by default they are
        // removed.
        String keepEmptySegments = SAPConfig.getProperty("true", "watt.sap.idoc.keepEmptySegments");
        if(keepEmptySegments != null && 
           (keepEmptySegments.trim().equalsIgnoreCase("yes") || keepEmptySegments.trim().equalsIgnoreCase("true")))  {
            _removeEmptySegments = false;
        }
        _segmentXMLNameCache = new HashMap<String,String[]>(3126);
    }

    /**
     * Uses the coder's default escaping and leaves the repository null, so conversions from tables
     * can place segments only by their numbers unless a repository is given.
     */
    public IDocConverter() {
        _idocCoder = new IDocCoder();
    }
/*
 * @param repository the IDoc repository for meta data retrieval 
 */
    public IDocConverter(IDocRepository repository) {
        // Chains to the no-argument constructor for the coder, then keeps the repository used to
        // attach metadata to root segments read from tables.
        this();
        _repository = repository;
    }

    /**
     * Picks the coder's escaping mode; the repository stays null as with the no-argument
     * constructor.
     */
    public IDocConverter(boolean use50Escaping) {
        _idocCoder = new IDocCoder(use50Escaping);
    }

/*
 * Converts a <code>IDocDocumentList</code> object into 
 * an IData object containing the RFC name and the
 * tables for control and data records.
 *
 * @param idocList the <code>IDocDocumentList</code> holding instances of IDoc
 * @return IData object containing the RFC name, control and data tables.
 */	
    public final IData toTables(com.sap.conn.idoc.IDocDocumentList idocList) {
        // An empty list gives an empty IData with no RFC name and no tables.
        IData idata = SAPAdapterUtil.createIData();
        int numIDocs = idocList.getNumDocuments();
        if (numIDocs > 0) {
            com.sap.conn.idoc.IDocDocument idoc = idocList.first();
            String tableStructureName = idoc.getTableStructureName();
        
            Table ctrTable;
            Table dataTable;
            // The first IDoc decides the layout for the whole list: "EDI_DC40" picks the 40 tables
            // and IDOC_INBOUND_ASYNCHRONOUS, any other name the older tables and
            // INBOUND_IDOC_PROCESS; every later IDoc is written into these same two tables.
            boolean isVersion3 = "EDI_DC40".equals(tableStructureName);
            if(isVersion3) {
                ctrTable  = new Table("EDI_DC40", FIELDS_CTR_40);
                dataTable = new Table("EDI_DD40", FIELDS_DATA_40);
            } else {
                ctrTable  = new Table("EDI_DC", FIELDS_CTR);
                dataTable = new Table("EDI_DD", FIELDS_DATA);
            }
            // processing IDoc's
            for (int i=0; i<numIDocs; ++i) {
                // Each IDoc appends one control row and then its data rows; its position is passed
                // so a missing document number can be built from it.
                toTables(idocList.get(i), ctrTable, dataTable, i);
            }

            IDataCursor idc = idata.getCursor();
            // Keys go in a fixed order, RFC name then control table then data table; main reads
            // the tables back by this position.
            idc.insertAfter("$rfcname", isVersion3 ? "IDOC_INBOUND_ASYNCHRONOUS" : "INBOUND_IDOC_PROCESS");
            idc.insertAfter(isVersion3 ? "IDOC_CONTROL_REC_40" : "IDOC_CONTROL", ctrTable);
            idc.insertAfter(isVersion3 ? "IDOC_DATA_REC_40" : "IDOC_DATA", dataTable);
            idc.destroy();
        }
        
        return idata;
    }

/*
 * Converts an IData objects into an IDataDocumentList object containing 
 * <code>IDataDocument</code> objects for all IDocs.
 *
 * @param idata   IData objects containing a document list
 * @return IDataDocumentList object containing IData instances of IDoc.
 */	
    public final IDataDocumentList toIDoc(IData idata) throws SAPBasicException {
        IDataDocumentList idocList = new IDataDocumentList();
        if (idata != null) {
            IDataCursor idc = idata.getCursor();
            // process the first document record (keys starting with @ are skipped)
            while (idc.next()) {
                String key = idc.getKey();
                if (key==null || key.length()==0 || key.charAt(0)=='@')
                    continue; // skip artificial keys
                Object value = idc.getValue();
                if (!(value instanceof IData)) // skip other document objects
                    continue;
                Values doc = Values.use((IData)value);
                // The IDOC entry holds either one IDoc record or an array of them, one per IDoc.
                Object idocData = doc.get("IDOC");   // it is IData or IData[]
                if (idocData != null) {
                    IDataDocument idoc = null;
                    try {
                        // A single IData becomes one IDoc with index 0; an array becomes one IDoc
                        // per element with its position as index, which feeds the default document
                        // number.
                        if(idocData instanceof IData) {
                            idoc = toIDoc((IData)idocData, 0);
                            idocList.add(idoc);
                        }
                        else if (idocData instanceof IData[]) {
                            IData[] idocs = (IData[])idocData;
                            for (int i=0; i<idocs.length; ++i) {
                                idoc = toIDoc(idocs[i], i);
                                idocList.add(idoc);
                            }
                        }
                        else {
                            // Any other value type under IDOC is rejected with error 108 naming
                            // the class.
                            throw new SAPBasicException(108, WmSAPExceptionBundle.IDOCS_ILLEGAL_IDOC_DATA_TYPE,
                                                   idocData.getClass().getName());
                        }
                    }
                    catch (IDocIllegalTypeException ex) {
                        // A type clash while adding to the list is reported as error 108 with the
                        // IDoc's type and the list's type.
                        throw new SAPBasicException(108, WmSAPExceptionBundle.IDOCS_ILLEGAL_IDOC_DATA_TYPE,
                                                    idoc.getIDocType(), idocList.getIDocType());
                    }
                }
                break;
            }
            idc.destroy();
        }
        return idocList;
    } 

    public final IDataDocumentList toIDoc(Object ctrTable, Object dataTable)  {
        IDataDocumentList idocList = new IDataDocumentList();
        // Missing tables give an empty list rather than an error.
        if(ctrTable == null || dataTable == null) {
            return idocList;
        }
        // Each table may be either an IData array or a Table; both are read row by row through the
        // same index logic.
        boolean ctrIsArray = ctrTable instanceof IData[];
        boolean dataIsArray = dataTable instanceof IData[];
        int ctrRows = ctrIsArray ? ((IData[])ctrTable).length : ((Table)ctrTable).getRowCount();
        int dataRows = dataIsArray ? ((IData[])dataTable).length : ((Table)dataTable).getRowCount();
        // Shared across all control rows, so data rows must be ordered with each IDoc's rows
        // directly after the previous IDoc's rows.
        int dataIndex = 0;
        List list = new List();
        for(int ctrIndex = 0; ctrIndex < ctrRows; ctrIndex++) {
            IData ctrRecord = ctrIsArray ? ((IData[])ctrTable)[ctrIndex] : ((Table)ctrTable).getRow(ctrIndex);
            IDataPipelineCursor ipc = new IDataPipelineCursor(ctrRecord.getCursor());
            String idocNumber = ipc.getString("DOCNUM");
            // A six-character CRETIM such as "123456" becomes "12:34:56", and an eight-character
            // CREDAT becomes four, two and two characters joined by '-'; values of other lengths
            // stay as they are.
            if(_ISODateTimeFormatCorrection) {
                String creationTime = ipc.getString("CRETIM");
                if(creationTime != null && creationTime.length() == 6) {
                    creationTime = creationTime.substring(0,2) + ":" + creationTime.substring(2,4) + ":" + creationTime.substring(4);
                    ipc.setValue(creationTime);
                }
                String creationDate = ipc.getString("CREDAT");
                if(creationDate != null && creationDate.length() == 8) {
                    creationDate = creationDate.substring(0,4) + "-" + creationDate.substring(4,6) + "-" + creationDate.substring(6);
                    ipc.setValue(creationDate);
                }
            }
            ipc.destroy();
            // The list is a stack of open segments from the root down to the last added segment;
            // it starts again from the root for every IDoc.
            list.reset();  // resets the segment list that collects hierarchically the added segments
            IDataDocument idoc;
            try {
                idoc = new IDataDocument(ctrRecord);
                idocList.add(idoc);
                IDataSegment rootSegment = (IDataSegment)idoc.getRootSegment();
                // With a repository the root gets metadata, which the name-based placement in
                // toIDoc(List, ...) walks when a data row lacks segment numbers.
                if(_repository != null) {
                    rootSegment.setSegmentMetaData(_repository);
                }
                list.reset();
                // The root is stored with segment number 0, the parent number that top-level rows
                // carry.
                list.addElement(new Segment(rootSegment,0,rootSegment.getSegmentMetaData()));
            }
            catch(IDocException ex)  {
                Log.log(1, 102, ex.getMessage());
            }

            // Rows are consumed until one has a non-empty DOCNUM that differs from this IDoc's
            // non-empty number; that row is left for the next control row. Example: control DOCNUM
            // "A" with rows "A", "A", "B" takes two rows, and the third starts the next IDoc. Rows
            // with an empty DOCNUM, or all rows when the control number is empty, go to the
            // current IDoc.
            while(dataIndex < dataRows) {
                IData data = dataIsArray ? ((IData[])dataTable)[dataIndex] : ((Table)dataTable).getRow(dataIndex); 
                // Null rows are skipped but still advance the index.
                if(data != null) {
                    IDataPipelineCursor dataCursor =  new IDataPipelineCursor(data.getCursor());
                    String docNum = dataCursor.getString("DOCNUM");
                    if(idocNumber != null && docNum != null && idocNumber.length() > 0 && docNum.length() > 0 && !idocNumber.equals(docNum)) {
                        // reading data for next idoc
                        dataCursor.destroy();
                        break;
                    }
                    // Places this row's segment under the right open segment and pushes it onto
                    // the stack.
                    toIDoc(list, dataCursor);
                    dataCursor.destroy();
                }
                dataIndex++;
            }
        }
        return idocList;
    }
    
/*
 * Converts an <code>IDocDocument</code> object into
 * a flat-file string representation
 *
 * @param idocList the <code>IDocDocumentList</code> object holding instances of IDocs.
 * @return  <code>String</code> object that represents
 *     a flat-file definition of and IDoc.
 */	
    public final String toString(com.sap.conn.idoc.IDocDocumentList idocList, String alias, String encoding, String release, boolean externalSegName) throws SAPBasicException {
        int numIDocs = idocList.getNumDocuments(); 
        if (numIDocs > 0) {
            com.sap.conn.idoc.IDocDocument idoc = idocList.first();
            String tableStructureName = idoc.getTableStructureName();
        
            // The alias must name a configured SAP system, otherwise error 100 is raised.
            SAPSystem sapSystem = SAPSystem.mgr.getSAPSystem(alias);
            if (sapSystem == null){
                throw new SAPBasicException(100,
                        WmSAPExceptionBundle.BASIC_NO_SAP_SYSTEM_FOR_GIVEN_ALIAS,
                        alias);
            }
            JCoRepository rfcRepository = sapSystem.getRFCRepository();
                        
            // An empty encoding, or UTF-8 in either spelling, is replaced by the SAP system's own
            // encoding.
            if(encoding==null || encoding.length()==0 || 
               encoding.equalsIgnoreCase("UTF-8") || encoding.equalsIgnoreCase("UTF8")) {
                encoding = sapSystem.getEncoding();
            }
            // A Unicode system never uses mixed-byte mode whatever encoding is given; a
            // non-Unicode system uses it only for two-byte codepages, mapped to an SAP codepage
            // for the converters.
            _isMixedByte = !sapSystem.isUnicodeSystem() && CodepageMap.is2Byte(encoding);
            if(_isMixedByte) {
                _sapEncoding = CodepageMap.getCodepage(encoding);
                _c2xConverter = I18NConverters.getConvertCToX(_sapEncoding);
                _x2cConverter = I18NConverters.getConvertXToC(_sapEncoding);
            }
            _release = release;
            
            // The system's IDoc repository replaces any repository given to the constructor, so
            // later metadata lookups on this instance use it.
            _repository = sapSystem.getIDocRepository();
            
            try {
                // Exactly "EDI_DC" chooses the older structures; any other name, including null,
                // chooses the 40 structures. A JCo failure becomes error 102.
                if("EDI_DC".equals(tableStructureName)) {
                    _ctrTable  = rfcRepository.getStructureDefinition("EDI_DC");
                    _dataTable = rfcRepository.getStructureDefinition("EDI_DD");
                }
                else {
                    _ctrTable  = rfcRepository.getStructureDefinition("EDI_DC40");
                    _dataTable = rfcRepository.getStructureDefinition("EDI_DD40");
                }
            } catch (JCoException ex) {
                throw com.wm.adapter.sap.util.Error.createBasicException(102, WmSAPExceptionBundle.JCO_EXCEPTION, ex);
            }
            _ctrFieldCount = _ctrTable.getFieldCount();
            _dataFieldCount = _dataTable.getFieldCount();
            
            // Initial buffer capacity is the sum of getNumSegments over all IDocs less one per
            // IDoc, times 1024; two IDocs reporting 5 and 3 segments give (8 - 2) * 1024 = 6144
            // characters.
            int numSegments = 0;
            for(int i=0; i<numIDocs; i++)
                numSegments += idocList.get(i).getNumSegments();
            numSegments -= numIDocs;
            FastStringBuffer buf = new FastStringBuffer(numSegments * 1024);
        
            for (int i=0; i<numIDocs; ++i) {
                idoc = idocList.get(i);
            
                // Metadata from the repository is attached only when no release is forced, because
                // with a release the writers look metadata up themselves.
                if(_repository != null && idoc instanceof IDataDocument && release == null) {
                    ((IDataSegment)idoc.getRootSegment()).setSegmentMetaData(_repository);
                }

                // Each IDoc adds one control line and its data lines to the same buffer, in list
                // order.
                toString(idoc, buf, i, externalSegName);                
            }
            return buf.toString();
        }
        else {
            return "";
        }
    }

/*
 * Converts an <code>IDocDocumentList</code> object into
 * an IData object containing one IData object for each IDoc.
 *
 * @param idocList the <code>IDocDocumentList</code> holding instances of IDoc
 * @return IData object containing one IData object for each IDoc.
 */	
    public final IData toDocument(com.sap.conn.idoc.IDocDocumentList idocList) {
        IData idocContainer = SAPAdapterUtil.createIData();
        IData[] idocDatas;

        int numIDocs = idocList.getNumDocuments();
        if (numIDocs > 0) {
            // obtain document type from the first document
            com.sap.conn.idoc.IDocDocument idoc = idocList.first();
            // The root element name is the type extension unless watt.sap.ignoreCIMTYP is "true"
            // or the extension is blank, in which case the basic IDoc type is used; either way it
            // is turned into an XML name.
            String rootName = idoc.getIDocTypeExtension();
            String igCimtyp = SAPConfig.getProperty("false", "watt.sap.ignoreCIMTYP");
            if (igCimtyp.equalsIgnoreCase("true") || rootName == null || rootName.trim().length() == 0) {
                rootName = idoc.getIDocType();
            } 
            rootName = _idocCoder.getXMLName(rootName);
        
            IDataCursor idc = idocContainer.getCursor();
            IData idocRoot = SAPAdapterUtil.createIData();
            // Result layout is {rootName: {IDOC: IData[]}}; the array is placed before it is
            // filled, and filling it afterwards is visible through the same reference.
            idc.insertAfter(rootName, idocRoot);
            idc.destroy();
            idc = idocRoot.getCursor();
            idocDatas = new IData[numIDocs];
            idc.insertAfter("IDOC", idocDatas);
            idc.destroy();
    
            // processing to IData(s) IDocs
            for (int i=0; i<numIDocs; ++i) {
                // Each IDoc in the list becomes one element, built independently from the others.
                idocDatas[i] = toDocument(idocList.get(i));
            }
        }

        return idocContainer;    
    }

/*
 * Sets the specified document type used for scalar segment detection
 * @param documentName the name of the IS record document type
 */	
    public final void setDocument(String documentName) throws SAPBasicException {
        setDocument(documentName, false);
    }
    
/*
 * Sets the specified document type used for scalar segment detection.
 * @param documentName the name of the IS record document type
 * @param refresh set to <code>true</code> to clear document from cache
 */	
    public final void setDocument(String documentName, boolean refresh) throws SAPBasicException {
        // Precondition: the name must resolve to a node in the current namespace and that node
        // must be a record document type, otherwise error 108 is raised.
        NSNode nsNode = Namespace.current().getNode(NSName.create(documentName));
        if(nsNode == null) {
            throw new SAPBasicException(108, WmSAPExceptionBundle.IDOCS_NON_EXISTING_DOCUMENT_TYPE, 
                                        documentName);
        }
        if(!nsNode.getNodeTypeObj().equals(NSRecord.TYPE)) {
            throw new SAPBasicException(108, WmSAPExceptionBundle.IDOCS_WRONG_DOCUMENT_TYPE, documentName);
        }
        // The lock is held across lookup, build and store, so the shared map is never read while
        // another thread changes it.
        synchronized(_scalarSegmentsOfDoc) {
            // Refresh drops the cached set so it is rebuilt from the document type as it now
            // stands.
            if(refresh) {
                _scalarSegmentsOfDoc.remove(documentName);
                _scalarSegments = null;
            }
            else {
                _scalarSegments = (HashSet)_scalarSegmentsOfDoc.get(documentName);
            }
            if(_scalarSegments == null) {
                _scalarSegments = new HashSet(17);
                // Starts at level 0 with an empty path; paths are recorded only from level 2 down.
                searchForSegmentRecords((NSRecord)nsNode, "", 0);
                // The same set object is cached and kept in this instance.
                _scalarSegmentsOfDoc.put(documentName, _scalarSegments);
            }
        }
    }

/*
 * Sets the field paths that are left out when IDocs are converted to IData.
 */	
    public final void setSegmentFieldFilter(HashSet segFieldFilter) {
        // The set is kept by reference; null switches every filter off.
        _unselectedFields = segFieldFilter;
    }
            
    // private methods - helpers

/**
 * Adds the control record and the data records of an
 * <code>IDocDocument</code> object to the given tables.
 *
 * @param idoc <code>IDocDocument</code> object.
 * @param ctrTable the table receiving the control record
 * @param dataTable the table receiving the data records
 * @param index the index of the IDoc in its list
 */
    private void toTables(com.sap.conn.idoc.IDocDocument idoc, Table ctrTable, Table dataTable, int index) {
        Values values = new Values();
        IDataCursor idc = values.getCursor();
        IDataPipelineCursor ipc = new IDataPipelineCursor(idc);
        // control record
        if(idoc instanceof IDataDocument) {
            // Control fields are produced with useISO true, so with correction on the date and
            // time end in ISO form in the table row.
            toControlRecord((IDataDocument)idoc, idc, true);
        }
        else {
            toControlRecord(idoc, idc, true);
        }
        // A missing number becomes a fixed prefix plus the index padded to four digits, so index 3
        // ends in "0003"; a missing client becomes "000". Both go into the row and into _docNum
        // and _client for the data rows that follow.
        _docNum = ipc.getString("DOCNUM");
        if(_docNum == null || _docNum.length() == 0) {
            _docNum = "000047110815" + intToString(index, 4);
            ipc.put("DOCNUM",_docNum);
        }
        _client = ipc.getString("MANDT");
        if(_client == null || _client.length() == 0) {
            _client = "000";
            ipc.put("MANDT",_client);
        }
        ipc.destroy();
        ctrTable.addRow(values);
        // data records
        _segNum = 0;
        com.sap.conn.idoc.IDocSegment segment = idoc.getRootSegment();
        com.sap.conn.idoc.IDocSegment[] segments = segment.getChildren();
        for (int i=0; i<segments.length; ++i) {
            toTables(segments[i], dataTable, 0);
        }      
    }

/**
 * Converts a segment and its children into
 * data table rows.
 * @param segment an IDocSegment object 
 * @param dataTable a Table object which will hold the data records
 * @param index the segment number of the parent segment
 */
    private void toTables(com.sap.conn.idoc.IDocSegment segment, Table dataTable, int index) {
        Object[] objects = null;
        // Pre-increment in visit order makes the first segment 1. Example: top-level A (1) with
        // child B (2), then top-level C (3); B's parent number is 1 and C's is 0.
        int segNum = ++_segNum;
        String segmentType = segment.getType();

        // segment records
        Values values = new Values();
        IDataCursor idc = values.getCursor();
        // An IDataSegment copies every stored field, empty ones included; a JCo segment copies
        // only non-empty values, by field name.
        if(segment instanceof IDataSegment) {
            IData segmentData = ((IDataSegment)segment).recordData;
            IDataCursor fieldCursor = segmentData.getCursor();
            boolean hasMoreFields = fieldCursor.first();
            while (hasMoreFields) {
                idc.insertAfter(fieldCursor.getKey(), fieldCursor.getValue());
                hasMoreFields = fieldCursor.next();
            }
            fieldCursor.destroy();
        }
        else {
            int numFields = segment.getNumFields();
            String fieldValue;
            for(int i = 0; i < numFields; i++) {
                fieldValue = segment.getString(i);
                if(fieldValue.length() > 0) {
                    idc.insertAfter(segment.getName(i), fieldValue);
                }
            }
        }
        idc.destroy();
        
        // data record

        if(dataTable.name == "EDI_DD") {
            objects = new Object[] { segmentType, _client, _docNum, intToString(segNum,6), segmentType, 
                                             intToString(index, 6), intToString(segment.getHierarchyLevel(),2), "0", values 
                                           };
        }
        else {
            objects = new Object[] { segmentType, _client, _docNum, intToString(segNum,6), 
                                    intToString(index, 6), intToString(segment.getHierarchyLevel(),2), values 
                                   };
        }
        
        dataTable.addRow(objects);
        // Children are written right after their parent, so a parent's number always precedes
        // theirs, and each child gets this segment's number as parent.
        com.sap.conn.idoc.IDocSegment[] segments = segment.getChildren();
        for (int i=0; i<segments.length; i++) {
            toTables(segments[i], dataTable, segNum);
        }
    }

    /**
     * Builds the control record from the JCo getters in a fixed order; DOCTYP is written only for
     * structures other than EDI_DC40.
     */
    private void toControlRecord(com.sap.conn.idoc.IDocDocument idoc, IDataCursor idc, boolean useISO) {
        String tableStructureName = getTableStructureName(idoc);
        boolean v3 = "EDI_DC40".equals(tableStructureName);
        idc.insertAfter("TABNAM", tableStructureName);
        idc.insertAfter("MANDT", idoc.getClient());
        idc.insertAfter("DOCNUM", idoc.getIDocNumber());
        idc.insertAfter("DOCREL", idoc.getIDocSAPRelease());
        idc.insertAfter("STATUS", idoc.getStatus());
        if(!v3) {
            idc.insertAfter("DOCTYP", idoc.getIDocCompoundType());
        }
        idc.insertAfter("DIRECT", idoc.getDirection()); 
        idc.insertAfter("OUTMOD", idoc.getOutputMode()); 
        idc.insertAfter("EXPRSS", idoc.getExpressFlag());
        idc.insertAfter("TEST", idoc.getTestFlag());
        idc.insertAfter("IDOCTYP", idoc.getIDocType());
        idc.insertAfter("CIMTYP", idoc.getIDocTypeExtension());
        idc.insertAfter("MESTYP", idoc.getMessageType());
        idc.insertAfter("MESCOD", idoc.getMessageCode());
        idc.insertAfter("MESFCT", idoc.getMessageFunction());
        idc.insertAfter("STD", idoc.getEDIStandardFlag());
        idc.insertAfter("STDVRS", idoc.getEDIStandardVersion());
        idc.insertAfter("STDMES", idoc.getEDIMessageType());
        idc.insertAfter("SNDPOR", idoc.getSenderPort());
        idc.insertAfter("SNDPRT", idoc.getSenderPartnerType());
        idc.insertAfter("SNDPFC", idoc.getSenderPartnerFunction());
        idc.insertAfter("SNDPRN", idoc.getSenderPartnerNumber());
        idc.insertAfter("SNDSAD", idoc.getSenderAddress());
        idc.insertAfter("SNDLAD", idoc.getSenderLogicalAddress());
        idc.insertAfter("RCVPOR", idoc.getRecipientPort());
        idc.insertAfter("RCVPRT", idoc.getRecipientPartnerType());
        idc.insertAfter("RCVPFC", idoc.getRecipientPartnerFunction());
        idc.insertAfter("RCVPRN", idoc.getRecipientPartnerNumber());
        idc.insertAfter("RCVSAD", idoc.getRecipientAddress());
        idc.insertAfter("RCVLAD", idoc.getRecipientLogicalAddress());
        String creationDate = idoc.getCreationDateAsString();
        // With correction on, useISO true turns "123456" into "12:34:56" and false turns
        // "12:34:56" back into "123456", with dates likewise between eight and ten characters;
        // with it off, compact values always become ISO whatever useISO says.
        if(_ISODateTimeFormatCorrection) {
            if(useISO && creationDate.length() == 8) {
                creationDate = creationDate.substring(0,4) + '-' + creationDate.substring(4,6) +  
                               '-' + creationDate.substring(6);
            }
            else if(!useISO && creationDate.length() == 10) {
                creationDate = creationDate.substring(0,4) + creationDate.substring(5,7) + creationDate.substring(8);
            }
            idc.insertAfter("CREDAT", creationDate);
            String creationTime = idoc.getCreationTimeAsString();
            if(useISO && creationTime.length() == 6) {
                creationTime = creationTime.substring(0,2) + ':' + creationTime.substring(2,4) + 
                               ':' + creationTime.substring(4);
            }
            else if(!useISO && creationTime.length() == 8) {
                creationTime = creationTime.substring(0,2) + creationTime.substring(3,5) + creationTime.substring(6);
            }
            idc.insertAfter("CRETIM", creationTime);
        }
        else {
            if(creationDate.length() == 8) {
                creationDate = creationDate.substring(0,4) + '-' + creationDate.substring(4,6) +  
                               '-' + creationDate.substring(6);
            }
            idc.insertAfter("CREDAT", creationDate);
            String creationTime = idoc.getCreationTimeAsString();
            if(creationTime.length() == 6) {
                creationTime = creationTime.substring(0,2) + ':' + creationTime.substring(2,4) + 
                               ':' + creationTime.substring(4);
            }
            idc.insertAfter("CRETIM", creationTime);
        }
        idc.insertAfter("REFINT", idoc.getEDITransmissionFile());
        idc.insertAfter("REFGRP", idoc.getEDIMessageGroup());
        idc.insertAfter("REFMES", idoc.getEDIMessage());
        idc.insertAfter("ARCKEY", idoc.getArchiveKey());
        idc.insertAfter("SERIAL", idoc.getSerialization());

    }

    /**
     * A null or empty structure name counts as "EDI_DC40".
     */
    private String getTableStructureName(com.sap.conn.idoc.IDocDocument idoc) {
        String tableStructureName = idoc.getTableStructureName();
        if(tableStructureName == null || tableStructureName.length() == 0) {
            tableStructureName = "EDI_DC40";
        }
        return tableStructureName;
    }

    /**
     * Same output as toControlRecord but skips each field whose path is "/" + structure + "/" +
     * name in _unselectedFields, e.g. "/EDI_DC40/SNDPRN"; it needs a non-null filter set.
     */
    private void toControlRecordWithFilter(com.sap.conn.idoc.IDocDocument idoc, IDataCursor idc, boolean useISO) {
        String tableStructureName = getTableStructureName(idoc);
        boolean v3 = "EDI_DC40".equals(tableStructureName);
        String pathName = "/" + tableStructureName + "/";
        if(!_unselectedFields.contains(pathName + "TABNAM")) {  
            idc.insertAfter("TABNAM", tableStructureName);
        }
        if(!_unselectedFields.contains(pathName + "MANDT")) {  
            idc.insertAfter("MANDT", idoc.getClient());
        }
        if(!_unselectedFields.contains(pathName + "DOCNUM")) {  
            idc.insertAfter("DOCNUM", idoc.getIDocNumber());
        }
        if(!_unselectedFields.contains(pathName + "DOCREL")) {  
            idc.insertAfter("DOCREL", idoc.getIDocSAPRelease());
        }
        if(!_unselectedFields.contains(pathName + "STATUS")) {  
            idc.insertAfter("STATUS", idoc.getStatus());
        }
        if(!v3) {
            if(!_unselectedFields.contains(pathName + "DOCTYP")) {  
                idc.insertAfter("DOCTYP", idoc.getIDocCompoundType());
            }
        }
        if(!_unselectedFields.contains(pathName + "DIRECT")) {  
            idc.insertAfter("DIRECT", idoc.getDirection());
        }
        if(!_unselectedFields.contains(pathName + "OUTMOD")) {  
            idc.insertAfter("OUTMOD", idoc.getOutputMode());
        }
        if(!_unselectedFields.contains(pathName + "EXPRSS")) {  
            idc.insertAfter("EXPRSS", idoc.getExpressFlag());
        }
        if(!_unselectedFields.contains(pathName + "TEST")) {  
            idc.insertAfter("TEST", idoc.getTestFlag());
        }
        if(!_unselectedFields.contains(pathName + "IDOCTYP")) {  
            idc.insertAfter("IDOCTYP", idoc.getIDocType());
        }
        if(!_unselectedFields.contains(pathName + "CIMTYP")) {  
            idc.insertAfter("CIMTYP", idoc.getIDocTypeExtension());
        }
        if(!_unselectedFields.contains(pathName + "MESTYP")) {  
            idc.insertAfter("MESTYP", idoc.getMessageType());
        }
        if(!_unselectedFields.contains(pathName + "MESCOD")) {  
            idc.insertAfter("MESCOD", idoc.getMessageCode());
        }
        if(!_unselectedFields.contains(pathName + "MESFCT")) {  
            idc.insertAfter("MESFCT", idoc.getMessageFunction());
        }
        if(!_unselectedFields.contains(pathName + "STD")) {  
            idc.insertAfter("STD", idoc.getEDIStandardFlag());
        }
        if(!_unselectedFields.contains(pathName + "STDVRS")) {  
            idc.insertAfter("STDVRS", idoc.getEDIStandardVersion());
        }
        if(!_unselectedFields.contains(pathName + "STDMES")) {  
            idc.insertAfter("STDMES", idoc.getEDIMessageType());
        }
        if(!_unselectedFields.contains(pathName + "SNDPOR")) {  
            idc.insertAfter("SNDPOR", idoc.getSenderPort());
        }
        if(!_unselectedFields.contains(pathName + "SNDPRT")) {  
            idc.insertAfter("SNDPRT", idoc.getSenderPartnerType());
        }
        if(!_unselectedFields.contains(pathName + "SNDPFC")) {  
            idc.insertAfter("SNDPFC", idoc.getSenderPartnerFunction());
        }
        if(!_unselectedFields.contains(pathName + "SNDPRN")) {  
            idc.insertAfter("SNDPRN", idoc.getSenderPartnerNumber());
        }
        if(!_unselectedFields.contains(pathName + "SNDSAD")) {  
            idc.insertAfter("SNDSAD", idoc.getSenderAddress());
        }
        if(!_unselectedFields.contains(pathName + "SNDLAD")) {  
            idc.insertAfter("SNDLAD", idoc.getSenderLogicalAddress());
        }
        if(!_unselectedFields.contains(pathName + "RCVPOR")) {  
            idc.insertAfter("RCVPOR", idoc.getRecipientPort());
        }
        if(!_unselectedFields.contains(pathName + "RCVPRT")) {  
            idc.insertAfter("RCVPRT", idoc.getRecipientPartnerType());
        }
        if(!_unselectedFields.contains(pathName + "RCVPFC")) {  
            idc.insertAfter("RCVPFC", idoc.getRecipientPartnerFunction());
        }
        if(!_unselectedFields.contains(pathName + "RCVPRN")) {  
            idc.insertAfter("RCVPRN", idoc.getRecipientPartnerNumber());
        }
        if(!_unselectedFields.contains(pathName + "RCVSAD")) {  
            idc.insertAfter("RCVSAD", idoc.getRecipientAddress());
        }
        if(!_unselectedFields.contains(pathName + "RCVLAD")) {  
            idc.insertAfter("RCVLAD", idoc.getRecipientLogicalAddress());
        }
        // Date and time are fetched and converted only when not filtered out, with the same
        // direction rules as toControlRecord.
        if(_ISODateTimeFormatCorrection) {
            if(!_unselectedFields.contains(pathName + "CREDAT")) {
                String creationDate = idoc.getCreationDateAsString();
                if(useISO && creationDate.length() == 8) {
                    creationDate = creationDate.substring(0,4) + '-' + creationDate.substring(4,6) +  
                                   '-' + creationDate.substring(6);
                }
                else if(!useISO && creationDate.length() == 10) {
                    creationDate = creationDate.substring(0,4) + creationDate.substring(5,7) + creationDate.substring(8);
                }
                idc.insertAfter("CREDAT", creationDate);
            }
            if(!_unselectedFields.contains(pathName + "CRETIM")) {  
                String creationTime = idoc.getCreationTimeAsString();
                if(useISO && creationTime.length() == 6) {
                    creationTime = creationTime.substring(0,2) + ':' + creationTime.substring(2,4) + 
                                   ':' + creationTime.substring(4);
                }
                else if(!useISO && creationTime.length() == 8) {
                    creationTime = creationTime.substring(0,2) + creationTime.substring(3,5) + creationTime.substring(6);
                }
                idc.insertAfter("CRETIM", creationTime);
            }
        }
        else {
            if(!_unselectedFields.contains(pathName + "CREDAT")) {
                String creationDate = idoc.getCreationDateAsString();
                if(creationDate.length() == 8) {
                    creationDate = creationDate.substring(0,4) + '-' + creationDate.substring(4,6) +  
                                   '-' + creationDate.substring(6);
                }
                idc.insertAfter("CREDAT", creationDate);
            }
            if(!_unselectedFields.contains(pathName + "CRETIM")) {  
                String creationTime = idoc.getCreationTimeAsString();
                if(creationTime.length() == 6) {
                    creationTime = creationTime.substring(0,2) + ':' + creationTime.substring(2,4) + 
                                   ':' + creationTime.substring(4);
                }
                idc.insertAfter("CRETIM", creationTime);
            }
        }
        if(!_unselectedFields.contains(pathName + "REFINT")) {  
            idc.insertAfter("REFINT", idoc.getEDITransmissionFile());
        }
        if(!_unselectedFields.contains(pathName + "REFGRP")) {  
            idc.insertAfter("REFGRP", idoc.getEDIMessageGroup());
        }
        if(!_unselectedFields.contains(pathName + "REFMES")) {  
            idc.insertAfter("REFMES", idoc.getEDIMessage());
        }
        if(!_unselectedFields.contains(pathName + "ARCKEY")) {  
            idc.insertAfter("ARCKEY", idoc.getArchiveKey());
        }
        if(!_unselectedFields.contains(pathName + "SERIAL")) {  
            idc.insertAfter("SERIAL", idoc.getSerialization());
        }
    }
    
    /**
     * Copies every field of the stored control record in its stored order, converting only CRETIM
     * and CREDAT, and returns the structure name it settled on.
     */
    private String toControlRecord(IDataDocument idoc, IDataCursor idc, boolean useISO) {
    
        IDataPipelineCursor ipc = new IDataPipelineCursor(idoc.recordData.getCursor());
        String tableStructureName;
        // An empty TABNAM is set to EDI_DC40 inside the document's own record; a missing one is
        // inserted into the output only, before the copy loop runs.
        if(ipc.first("TABNAM")) {
            tableStructureName = ipc.getString();
            if(tableStructureName == null || tableStructureName.length() == 0) {
                tableStructureName = "EDI_DC40";
                ipc.setValue(tableStructureName);
            }
        }
        else {
            tableStructureName = "EDI_DC40";
            idc.insertAfter("TABNAM", tableStructureName);
        }
        boolean hasMoreFields = ipc.first();
        while (hasMoreFields) {
            String fieldName = ipc.getKey();
            String fieldValue = ipc.getString();
            // Null values are copied as null without conversion.
            if(fieldValue != null) {
                // Same direction rules as the JCo variant: with correction on, useISO chooses
                // between ISO and compact; with it off, compact values always become ISO.
                if(_ISODateTimeFormatCorrection) {
                    if(useISO && "CRETIM".equals(fieldName) && fieldValue.length() == 6) {
                        fieldValue = fieldValue.substring(0,2) + ':' + fieldValue.substring(2,4) + 
                                     ':' + fieldValue.substring(4);
                    }
                    else if(!useISO && "CRETIM".equals(fieldName) && fieldValue.length() == 8) {
                        fieldValue = fieldValue.substring(0,2) + fieldValue.substring(3,5) + fieldValue.substring(6);
                    }
                    else if(useISO && "CREDAT".equals(fieldName) && fieldValue.length() == 8) {
                        fieldValue = fieldValue.substring(0,4) + '-' + fieldValue.substring(4,6) + '-' + fieldValue.substring(6);
                    }
                    else if(!useISO && "CREDAT".equals(fieldName) && fieldValue.length() == 10) {
                        fieldValue = fieldValue.substring(0,4) + fieldValue.substring(5,7) + fieldValue.substring(8);
                    }
                }
                else {
                    if("CRETIM".equals(fieldName) && fieldValue != null && fieldValue.length() == 6) {
                        fieldValue = fieldValue.substring(0,2) + ':' + fieldValue.substring(2,4) + 
                                     ':' + fieldValue.substring(4);
                    }
                    else if("CREDAT".equals(fieldName) && fieldValue != null && fieldValue.length() == 8) {
                        fieldValue = fieldValue.substring(0,4) + '-' + fieldValue.substring(4,6) +
                                     '-' + fieldValue.substring(6);
                    }
                }
            }
            idc.insertAfter(fieldName, fieldValue);
            hasMoreFields = ipc.next();
        }
        ipc.destroy();
        return tableStructureName;
    }
    
/**
 * Converts an IData object into IDoc object.
 *
 * @param idata the IData object which contains the control and segment records
 * @param index the index of the IDoc in its list
 * @return IDoc object
 */
    private IDataDocument toIDoc(IData idata, int index) {
        IDataDocument idoc = new IDataDocument();
        IDataSegment rootSegment = (IDataSegment)idoc.getRootSegment();
        
        // processing the elements of IData
        IDataCursor idc = idata.getCursor();
        boolean hasMoreFields = idc.first();
        while (hasMoreFields) {
            Object segmentValue = idc.getValue();
            if(segmentValue != null) {
                // Keys are XML names and are decoded to ABAP form; values that are neither IData
                // nor IData arrays, such as "@BEGIN", fall through every branch and are ignored.
                String segmentName = _idocCoder.getABAPName(idc.getKey());
                // The array test runs first, so any array, whatever its key, becomes repeated
                // top-level segments; null elements are logged with their position and skipped.
                if(segmentValue instanceof IData[]) {  // processing nested arrays
                    IData[] segments = (IData[])segmentValue;
                    for(int i = 0; i< segments.length; i++) {
                        if(segments[i] == null) {
                            Log.log(17, 108, 
                                idoc.getIDocType(), segmentName, i+"");
                        }
                        else {
                            IDataSegment segment = new IDataSegment(idoc, segmentName);
                            rootSegment.addChild(segment);
                            toIDoc(segments[i], segment);
                        }
                    }
                }
                else if((segmentName.equals("EDI_DC") || segmentName.equals("EDI_DC40"))) {
                    IData ctrSegment = toIDocControl((IData)segmentValue, index);
                    idoc.setIDocVersion(ctrSegment);
                }
                else if(segmentValue instanceof IData) {
                    IDataSegment segment = new IDataSegment(idoc, segmentName);
                    rootSegment.addChild(segment);
                    toIDoc((IData)segmentValue, segment);
                }
            }
            hasMoreFields = idc.next();
        }
        idc.destroy();
        return idoc;
    }

    private IData toIDocControl(IData ctrRecord, int index) {
        // The fields are copied into a new IData, so the removals and edits below leave the
        // caller's record unchanged.
        IData ctrFields = SAPAdapterUtil.createIData();
        IDataCursor idc = ctrRecord.getCursor();
        IDataCursor ctrCursor = ctrFields.getCursor();
        boolean hasMoreFields = idc.first();
        
    // copy the fields of the control record
        while (hasMoreFields) {
            ctrCursor.insertAfter(idc.getKey(), idc.getValue());
            hasMoreFields = idc.next();
        }
        
        IDataPipelineCursor ipc = new IDataPipelineCursor(ctrCursor);
        
        // set the MANDT and DOCNUM
        ipc.remove(segmentTag);
        String idocNumber = ipc.getString("DOCNUM");
        // Missing DOCNUM and MANDT get the same defaults as in toTables, with the index padded to
        // four digits.
        if(idocNumber == null || idocNumber.length() == 0) {
            idocNumber = "000047110815" + intToString(index, 4);
            ipc.put("DOCNUM",idocNumber);
        }
        String client = ipc.getString("MANDT");
        if(client == null || client.length() == 0) {
            ipc.put("MANDT","000");
        }
        
        String creationTime = ipc.getString("CRETIM");
        // With correction on, compact values become ISO ("123456" to "12:34:56"); with it off, ISO
        // values become compact ("12:34:56" to "123456"). Other lengths stay unchanged.
        if(_ISODateTimeFormatCorrection) {
            if(creationTime != null && creationTime.length() == 6) {
                creationTime = creationTime.substring(0,2) + ":" + creationTime.substring(2,4) + ":" + creationTime.substring(4);
                ipc.setValue(creationTime);
            }
            String creationDate = ipc.getString("CREDAT");
            if(creationDate != null && creationDate.length() == 8) {
                creationDate = creationDate.substring(0,4) + "-" + creationDate.substring(4,6) + "-" + creationDate.substring(6);
                ipc.setValue(creationDate);
            }
        }
        else {
            if(creationTime != null && creationTime.length() == 8) {
                creationTime = creationTime.substring(0,2) + creationTime.substring(3,5) + creationTime.substring(6);
                ipc.setValue(creationTime);
            }
            String creationDate = ipc.getString("CREDAT");
            if(creationDate != null && creationDate.length() == 10) {
                creationDate = creationDate.substring(0,4) + creationDate.substring(5,7) + creationDate.substring(8);
                ipc.setValue(creationDate);
            }
        }
    
        ipc.destroy();
        return ctrFields;
    }

/**
 * Fills a <code>IDataSegment</code> object from a <code>IData</code>
 * object. The method is called recursively to implement the nested
 * structure of the IData object.
 *
 * @param idata   a <code>IData</code> object
 * @param segment a <code>IDataSegment</code> object instance to be filled with the fields from <code>idata</code>
 */
    private void toIDoc(IData idata, IDataSegment segment) {
        // Builds the segment's field record; nested records become child segments, added before
        // the fields are set.
        IData fields = SAPAdapterUtil.createIData();
    
        IDataCursor idc = idata.getCursor();
        IDataCursor fieldsCursor = fields.getCursor();
        boolean hasMoreFields = idc.first();
        while (hasMoreFields) {
            Object fieldValue = idc.getValue();
            if(fieldValue != null) {
                // Empty strings are dropped, so a field holding "" is treated like an absent one.
                if(fieldValue instanceof String) {
                    if(((String)fieldValue).length() > 0) {
                        String fieldName = _idocCoder.getABAPName(idc.getKey());
                        fieldsCursor.insertAfter(fieldName, fieldValue);
                    }
                }
                else if(fieldValue instanceof IData[]) {  // process nested arrays
                    String fieldName = _idocCoder.getABAPName(idc.getKey());
                    IData[] childSegments = (IData[])fieldValue;
                
                    for(int i = 0; i < childSegments.length; i++) { 
                        if(childSegments[i] == null) {
                            Log.log(17, 108, "", fieldName, i+"");
                        }
                        else {
                            IDataSegment childSegment = new IDataSegment(fieldName);
                            segment.addChild(childSegment);
                            toIDoc(childSegments[i], childSegment);
                        }
                    }
                }
                else if(fieldValue instanceof IData) {
                    String fieldName = _idocCoder.getABAPName(idc.getKey());
                    IDataSegment childSegment = new IDataSegment(fieldName);
                    segment.addChild(childSegment);
                    toIDoc((IData)fieldValue, childSegment);
                }
                else if((fieldValue instanceof Integer) || (fieldValue instanceof Double) ||
                        (fieldValue instanceof byte[])) {
                    String fieldName = _idocCoder.getABAPName(idc.getKey());
                    fieldsCursor.insertAfter(fieldName, fieldValue);
                }
            }
            hasMoreFields = idc.next();
        }
        // remove segment tag 
        if(fieldsCursor.first(segmentTag)) {
            fieldsCursor.delete();
        }
    
        idc.destroy();
        fieldsCursor.destroy();
    
        // Fields are set only once the whole subtree below this segment is built.
        segment.setSDataRecord(fields);
    }

    /**
     * Adds one data row as a segment below the right open segment. The SDATA record is copied into
     * a new IData, and a row without SDATA yields a segment with no fields.
     */
    private void toIDoc(List segmentList, IDataPipelineCursor ipc) {
        IData sdata = ipc.getIData("SDATA");
        IData segmentData = SAPAdapterUtil.createIData();
        IDataCursor segmentCursor = segmentData.getCursor();
        boolean hasMoreFields;
        if(sdata != null) {
            IDataCursor sdataCursor = sdata.getCursor();
            hasMoreFields = sdataCursor.first();
            while (hasMoreFields) {
                segmentCursor.insertAfter(sdataCursor.getKey(), sdataCursor.getValue());
                hasMoreFields = sdataCursor.next();
            }
            sdataCursor.destroy();
        }
        
        segmentCursor.destroy();
        
        // Missing segment numbers come back as -1, which selects placement by metadata instead of
        // by number.
        int pSegNum = ipc.getInt("PSGNUM", -1);
        int segNum = ipc.getInt("SEGNUM", -1);
        String segmentName = ipc.getString("SEGNAM");

        IDataSegment idSegment = new IDataSegment(segmentName, segmentData);
        
        Segment segment = (Segment)segmentList.lastElement();
        
        IDocSegmentMetaData md = null;
        // Without both numbers the place is found from metadata, starting at the metadata of the
        // last added segment.
        if(segNum == -1 || pSegNum == -1) {
            // try segment name and type to obtain parent segment
            md = segment._segmentMD;
            // is segment at same level or in the middle , type nor definition
            while(md != null && !md.getType().equals(segmentName) && !md.getDefinition().equals(segmentName)) {
                // is segment at next level , type or definition
                if(md.getChildByType(segmentName) != null) {
                    md = md.getChildByType(segmentName);
                    break;
                }
                if(md.getChildByDefinition(segmentName) != null) {
                    md = md.getChildByDefinition(segmentName);
                    break;
                }
                if(md.getParent() == null) {
                    break;
                }
                // is segment at previous level , type or definition
                if(md.getParent().getChildByType(segmentName) != null) {
                    md = md.getParent().getChildByType(segmentName);
                    break;
                }
                if(md.getParent().getChildByDefinition(segmentName) != null) {
                    md = md.getParent().getChildByDefinition(segmentName);
                    break;
                }
                md = md.getParent();
                if(md.isRoot()) {
                    break;
                }
            }
            // remove all elements except root element
            if(md.isRoot()) {
                segment = (Segment)segmentList.elementAt(0);
                segmentList.reset();
                segmentList.addElement(segment);
            }
            else {
                // Pops open segments until the top sits at the level of md's parent. Example: the
                // top is at level 2 and md is a same-level sibling whose parent is at level 1,
                // giving one pop; when md was found as a child of the top, nothing is popped.
                while(md.getParent().getHierarchyLevel() != segment._segmentMD.getHierarchyLevel()) {
                    segmentList.removeLastElement();
                    segment = (Segment)segmentList.lastElement();
                }
            }
        }
        else {
            // With numbers, PSGNUM 0 means top level and resets the stack to the root.
            if(pSegNum == 0) {
                segment = (Segment)segmentList.elementAt(0);
                segmentList.reset();
                segmentList.addElement(segment);
            }
            else {
                // Otherwise pops until the top's segment number equals PSGNUM. Example: rows (1,
                // parent 0), (2, parent 1), (3, parent 1) leave root,1,2 after the second row; the
                // third pops 2 and is added under 1. The parent must still be on the stack, i.e.
                // an ancestor of the last added segment.
                while(pSegNum != segment._segNum) {
                    segmentList.removeLastElement();
                    segment = (Segment)segmentList.lastElement();
                }
            }
        }
        segment._segment.addChild(idSegment);
        // The new segment becomes the top of the stack so the next row can be its child; in the
        // numbered case its metadata is null.
        segmentList.addElement(new Segment(idSegment,segNum, md));
    }
    
    /**
     * Writes one control line and then the data lines depth-first; the control writer sets _docNum
     * and _client, which every data line reads, and _segNum restarts at 0 per IDoc.
     */
    private void toString(com.sap.conn.idoc.IDocDocument idoc, FastStringBuffer buf, int index, boolean externalSegName) throws SAPBasicException {
        if(idoc instanceof IDataDocument) {
            toControlString((IDataDocument)idoc, buf, index);
        } 
        else {
            toControlString(idoc, buf, index);
        }
        _segNum = 0;
        com.sap.conn.idoc.IDocSegment segment = idoc.getRootSegment();
        com.sap.conn.idoc.IDocSegment[] segments = segment.getChildren();
        if(_release == null) {
            for (int i=0; i<segments.length; ++i) {
                toString(segments[i], buf, 0, null, externalSegName);
            }
        }
        else {
            // With a release, root metadata for the IDoc type, extension and release must exist in
            // the repository, else error 105; top-level segments whose type is not a child in that
            // metadata are left out with their subtrees.
            String idocType = idoc.getIDocType();
            String cimType = idoc.getIDocTypeExtension();
            IDocSegmentMetaData rootMD = _repository.getRootSegmentMetaData(idocType, cimType, _release, null);
            if(rootMD == null) {
                throw new SAPBasicException(105, WmSAPExceptionBundle.REP_MISSING_IDOC_METADATA,
                                            IDataDocument.createIDocId(idocType, cimType, _release), _repository.getName()
                                           );
            }
            for (int i=0; i<segments.length; ++i) {
                IDocSegmentMetaData childMD = rootMD.getChildByType(segments[i].getType());
                if(childMD != null) {
                    toString(segments[i], buf, 0, childMD, externalSegName);
                }
            }
        }
    }

    private void toControlString(com.sap.conn.idoc.IDocDocument idoc, FastStringBuffer buf, int index) {
        try {
            // Missing number or client are filled as in toTables and written back into the IDoc
            // itself; a failure there is logged and writing goes on.
            _docNum = idoc.getIDocNumber();
            if(_docNum == null || _docNum.length() == 0) {
                _docNum = "000047110815" + intToString(index, 4);
                idoc.setIDocNumber(_docNum);
            }
            _client = idoc.getClient();
            if(_client == null || _client.length() == 0) {
                _client = "000";
                idoc.setClient(_client);
            }
        }
        catch(IDocException ex) {
            Log.log(1, 102, ex.getMessage());
        }
        
        // Fields are taken by position in the control structure's order and padded with spaces to
        // each byte length, e.g. "ABC" in a 10-byte field gives "ABC" plus seven spaces. ISO forms
        // go back to compact, so "12:34:56" is written as "123456".
        for(int i = 0; i < _ctrFieldCount; i++) {
            String fieldName = _ctrTable.getName(i);
            String fieldValue = idoc.getString(i);
            if("CRETIM".equals(fieldName) && fieldValue != null && fieldValue.length() == 8) {
                fieldValue = fieldValue.substring(0,2) + fieldValue.substring(3,5) + fieldValue.substring(6);
            }
            else if("CREDAT".equals(fieldName) && fieldValue != null && fieldValue.length() == 10) {
                fieldValue = fieldValue.substring(0,4) + fieldValue.substring(5,7) + fieldValue.substring(8);
            }
            buf.append(fieldValue);
            int ctrSize = _ctrTable.getByteLength(i);
            if(fieldValue != null) {
                ctrSize -= fieldValue.length(); 
            }
            buf.append(' ',ctrSize);
        }
        buf.append('\n');
    }

    private void toControlString(IDataDocument idoc, FastStringBuffer buf, int index) {
    
        // Reads fields of the stored record by the structure's field names, so the line follows
        // the structure's order whatever order the record has; the DOCNUM and MANDT defaults are
        // written into that stored record.
        IDataPipelineCursor ipc = new IDataPipelineCursor(idoc.recordData.getCursor());
        _docNum = ipc.getString("DOCNUM");
        if(_docNum == null || _docNum.length() == 0) {
            _docNum = "000047110815" + intToString(index, 4);
            ipc.put("DOCNUM",_docNum);
        }
        _client = ipc.getString("MANDT");
        if(_client == null || _client.length() == 0) {
            _client = "000";
            ipc.put("MANDT",_client);
        }
        for(int i = 0; i < _ctrFieldCount; i++) {
            String fieldName = _ctrTable.getName(i);
            String fieldValue = ipc.getString(fieldName);
            if("CRETIM".equals(fieldName) && fieldValue != null && fieldValue.length() == 8) {
                fieldValue = fieldValue.substring(0,2) + fieldValue.substring(3,5) + fieldValue.substring(6);
            }
            else if("CREDAT".equals(fieldName) && fieldValue != null && fieldValue.length() == 10) {
                fieldValue = fieldValue.substring(0,4) + fieldValue.substring(5,7) + fieldValue.substring(8);
            }
            buf.append(fieldValue);
            int ctrSize = _ctrTable.getByteLength(i);
            if(fieldValue != null) {
                ctrSize -= fieldValue.length(); 
            }
            buf.append(' ',ctrSize);
        }
        buf.append('\n');
        ipc.destroy();
    }
    
    private void toString(com.sap.conn.idoc.IDocSegment segment, FastStringBuffer buf, int index, IDocSegmentMetaData segmentMD, boolean externalSegName) {
        String segmentName = "<unknown>";
        int hLevel = 0;
        // Without a release, name and level come from the segment, externalSegName choosing the
        // definition name over the type, and the level stays 0 when the segment has no metadata;
        // with a release both come from the metadata passed in.
        if(_release == null) {
            segmentName = externalSegName ? segment.getDefinition() : segment.getType();
            IDocSegmentMetaData segMetaData = segment.getSegmentMetaData();
            if(segMetaData != null) {
                hLevel = segMetaData.getHierarchyLevel();
            }
        }
        else {
            segmentName = segmentMD.getDefinition();
            hLevel = segmentMD.getHierarchyLevel();
        }
        int segNum = ++_segNum;
        
        // A nine-field data structure gets the eight-column header with the repeated name and a
        // trailing "0"; any other count gets the six-column header. Each column is padded to the
        // structure's byte length, and the parent number is the index argument.
        if(_dataFieldCount == 9) {
            addDataHeader(buf, segmentName, _dataTable.getByteLength(0));
            addDataHeader(buf, _client, _dataTable.getByteLength(1));
            addDataHeader(buf, _docNum, _dataTable.getByteLength(2));
            addDataHeader(buf, intToString(segNum,6), _dataTable.getByteLength(3));
            addDataHeader(buf, segmentName, _dataTable.getByteLength(4));
            addDataHeader(buf, intToString(index,6), _dataTable.getByteLength(5));
            addDataHeader(buf, intToString(hLevel,2), _dataTable.getByteLength(6));
            addDataHeader(buf, "0", _dataTable.getByteLength(7));
        }
        else {
            addDataHeader(buf, segmentName, _dataTable.getByteLength(0));
            addDataHeader(buf, _client, _dataTable.getByteLength(1));
            addDataHeader(buf, _docNum, _dataTable.getByteLength(2));
            addDataHeader(buf, intToString(segNum,6), _dataTable.getByteLength(3));
            addDataHeader(buf, intToString(index,6), _dataTable.getByteLength(4));
            addDataHeader(buf, intToString(hLevel,2), _dataTable.getByteLength(5));
        }
        // Field widths come from record metadata; without metadata no data fields are written and
        // the line holds only the header.
        IDocRecordMetaData recordMetaData = (_release == null) ? segment.getRecordMetaData() : segmentMD.getRecordMetaData(); 
        int numFields = (recordMetaData != null) ? recordMetaData.getNumFields() : 0;

        if(_isMixedByte) {
            // IDataSegment fields are read by name, JCo segment fields by position; a failed
            // lookup is logged and nothing is written for that field.
            if(segment instanceof IDataSegment) {
                for(int i = 0; i < numFields; i++) {
                    try {
                        addDataFieldMixed(buf, segment.getString(recordMetaData.getName(i)), recordMetaData.getLength(i));
                    }
                    catch(IDocException ex) {
                        Log.log(1, 102, ex);
                    }
                }
            }
            else {
                for(int i = 0; i < numFields; i++) {
                    addDataFieldMixed(buf, segment.getString(i), recordMetaData.getLength(i));
                }
            }
        }
        else {
            if(segment instanceof IDataSegment) {
                for(int i = 0; i < numFields; i++) {
                    try {
                        addDataField(buf, segment.getString(recordMetaData.getName(i)), recordMetaData.getLength(i));
                    }
                    catch(IDocException ex) {
                        Log.log(1, 102, ex);
                    }
                }
            }
            else {
                for(int i = 0; i < numFields; i++) {
                    addDataField(buf, segment.getString(i), recordMetaData.getLength(i));
                }
            }
        }
        buf.append('\n');
        com.sap.conn.idoc.IDocSegment segments[] = segment.getChildren();
        // Children get this segment's number as parent; with a release, children whose type is not
        // in this segment's metadata are left out.
        if(_release == null) {
            for (int i=0; i<segments.length; ++i) {
                toString(segments[i], buf, segNum, null, externalSegName);
            }
        }
        else {
            for (int i=0; i<segments.length; ++i) {
                IDocSegmentMetaData childSegmentMD = segmentMD.getChildByType(segments[i].getType());
                if(childSegmentMD != null) {
                    toString(segments[i], buf, segNum, childSegmentMD, externalSegName);
                }
            }
        }
    }
    
    /**
     * Writes the value and pads with spaces up to fieldSize; unlike addDataField it never cuts a
     * long value, and the length is subtracted only for a non-null value.
     */
    private void addDataHeader(FastStringBuffer buf, String fieldName, int fieldSize) {
    
        buf.append(fieldName);
        if(fieldName != null) {
            fieldSize -= fieldName.length();
        }
        buf.append(' ',fieldSize);
    }

    /**
     * Cuts longer values and pads shorter ones, so the column is always fieldSize characters:
     * "ABCDEFG" in 5 gives "ABCDE", "AB" gives "AB" plus three spaces, and null gives five spaces.
     */
    private void addDataField(FastStringBuffer buf, String fieldValue, int fieldSize) {
        int fieldLength = 0;
        if(fieldValue != null) {
            fieldLength = fieldValue.length();
            buf.append((fieldLength > fieldSize) ? fieldValue.substring(0,fieldSize) : fieldValue);
        }
        buf.append(' ',fieldSize-fieldLength);
    }

    /**
     * Measures the value in codepage bytes; when that exceeds fieldSize only the first fieldSize
     * bytes are converted back to characters. Padding is fieldSize minus the byte count, so three
     * two-byte characters in a 10-byte field get four spaces.
     */
    private void addDataFieldMixed(FastStringBuffer buf, String fieldValue, int fieldSize) {
        int fieldLength = 0;
        if(fieldValue != null) {
        
            char[] cs = fieldValue.toCharArray();  
            byte[] bs = _c2xConverter.ConvertArr(cs, 0, cs.length);
            
            fieldLength = bs.length;
            if(fieldLength > fieldSize) {
                fieldLength = fieldSize;
                cs = _x2cConverter.ConvertArr(bs, 0, fieldSize);
            }
            buf.append(cs);
        }
        buf.append(' ',fieldSize-fieldLength);
    }
    
/**
 * Searches for segment fields (record or record-reference) inside the NS document node tree starting from
 * nsRecord. Records below the second level are collected by path; the non-array ones are
 * added to the scalar segments.
 *
 * @param nsRecord    the <code>NSRecord</code> containing the document record fields
 * @param segmentPath the path of segments parent records (path parents of nsRecord in the doc's node tree)
 * @param level       the number of parent records (level of nsRecord in the doc's node tree)
 */
    private void searchForSegmentRecords(NSRecord nsRecord, String segmentPath, int level) {
        NSField[] nsFields = nsRecord.getFields();
        int fieldLength = nsFields.length;
    
        for(int i = 0; i < fieldLength; i++) {  // search all elements of the node trees
            int fieldType = nsFields[i].getType();
            if(fieldType == 2 || fieldType == 4) { // a nested node tree (record or record reference)
                String newSegmentPath = segmentPath;
                if(level > 1) {  // only segment levels are part of the path
                    newSegmentPath += "/" + nsFields[i].getName();
                    // Only records without array dimensions are scalar; arrays are still searched
                    // for scalar children.
                    if(nsFields[i].getDimensions()==0) { // skip arrays
                        _scalarSegments.add(newSegmentPath);
                    }
                }
                searchForSegmentRecords((NSRecord)nsFields[i], newSegmentPath, level+1);
            }
        }
    }
    

    private IData toDocument(com.sap.conn.idoc.IDocDocument idoc) {
        String tableStructureName = getTableStructureName(idoc);
        // Output order is the "@BEGIN" tag, the control record under its structure name, then the
        // segments.
        IData idocData = SAPAdapterUtil.createIData();    // containing @BEGIN, @SEGMENT tags, optionally segments
    // control record
        IData ctrData = SAPAdapterUtil.createIData();
        IDataCursor ctrCursor = ctrData.getCursor();
        String pathName = "/" + tableStructureName + "/";    
        // add the segment tag to the control record
        if(_unselectedFields == null || !_unselectedFields.contains(pathName + segmentTag)) {
            ctrCursor.insertAfter(segmentTag, "1");
        }
        // copy the idoc entries of the control record
        if(idoc instanceof IDataDocument) {
            toControlRecord((IDataDocument)idoc, ctrCursor, false);
        }
        else {
            if(_unselectedFields != null) {
                toControlRecordWithFilter(idoc, ctrCursor, false);
            }
            else {
                toControlRecord(idoc, ctrCursor, false);
            }
        }
        ctrCursor.destroy();
        
    // copy  control record and segment records
        IDataCursor idocCursor = idocData.getCursor();

        // add the begin tag for IDoc
        if(_unselectedFields == null || !_unselectedFields.contains(pathName + "@" + "BEGIN")) {
            idocCursor.insertAfter("@" + "BEGIN", "1");
        }
        idocCursor.insertAfter(tableStructureName, ctrData);
        // all segment records
        com.sap.conn.idoc.IDocSegment segment = idoc.getRootSegment();
        com.sap.conn.idoc.IDocSegment[] segments = segment.getChildren();
        // Each true result means the segment went into a list under its name; when the next
        // sibling has another type, or this is the last one, that list is swapped for an IData
        // array. Example: types A, A, B turn A's list of two into an array at the second A, and
        // B's list of one at the end.
        int lastIndex = segments.length-1;
        for (int i=0; i<segments.length; ++i) {
            String segmentName = segments[i].getType();
            String nextSegmentName = (i>=lastIndex ? "" : segments[i+1].getType());
            // filter tag /SEGxxx
            if(_unselectedFields == null || 
               !_unselectedFields.contains( "/" + _idocCoder.getXMLName(segmentName) )) {
                // segments[i] is converted and appended; nextSegmentName is used to record the end of the array (next segment's name different)
                if(toDocument(segments[i], idocCursor, "") && !segmentName.equals(nextSegmentName)) {
                    ArrayList siblingList = (ArrayList)idocCursor.getValue();
                    IData[] siblingArray = (IData[])siblingList.toArray(new IData[siblingList.size()]);
                    idocCursor.setValue(siblingArray);
                }
            }
        }

        idocCursor.destroy();
        return idocData;
    }

    /**
     * Builds one segment record, children first and then fields placed ahead of them, and appends
     * it to the parent cursor; returns true when the cursor is left on a list entry for this name
     * that the caller must turn into an array.
     */
    private boolean toDocument(com.sap.conn.idoc.IDocSegment segment, IDataCursor idocCursor, String segPath) {
        IData segmentData = SAPAdapterUtil.createIData();
        IDataCursor segmentCursor = segmentData.getCursor();
        // generate nested segment records
        String segmentName = segment.getType();
        String segmentXMLName = _idocCoder.getXMLName(segmentName);
        // Path example: segment B under parent path "/A" gives "/A/B", checked against both the
        // scalar set and the filter.
        String segmentPath = segPath + "/" + segmentXMLName;
        String segmentPath_ = segmentPath + "/";
        com.sap.conn.idoc.IDocSegment[] childSegment = segment.getChildren();
        int lastIndex = childSegment.length-1;
        for(int i=0; i<childSegment.length; ++i) {
            String childSegmentName = childSegment[i].getType();
            String nextChildSegmentName = (i>=lastIndex ? "" : childSegment[i+1].getType());
            // filter tag /SEGxxx/SEGxxx
            if(_unselectedFields == null || 
               !_unselectedFields.contains(segmentPath_ + _idocCoder.getXMLName(childSegmentName))) {
                // child segment is converted and appended; nextChildSegmentName is used to record the end of the array (next segment's name different)
                if(toDocument(childSegment[i], segmentCursor, segmentPath) && !childSegmentName.equals(nextChildSegmentName)) {
                    ArrayList<IData> siblingList = (ArrayList)segmentCursor.getValue();
                    IData[] siblingArray = (IData[])siblingList.toArray(new IData[siblingList.size()]);
                    segmentCursor.setValue(siblingArray);
                }
            }
        }
        // move to beginning of segment data
        segmentCursor.first();
        // add segment fields
        if(segment instanceof IDataSegment) {
            IDataCursor fieldCursor = ((IDataSegment)segment).recordData.getCursor();
            boolean hasMoreFields;
            if(_unselectedFields != null) {
                // An IDataSegment copies every stored field with its value type unchanged, empty
                // ones included, and is never removed as empty.
                hasMoreFields = fieldCursor.last();
                while (hasMoreFields) {
                    String fieldName = _idocCoder.getXMLName(fieldCursor.getKey());
                    if(!_unselectedFields.contains(segmentPath_ + fieldName)) {
                        segmentCursor.insertBefore(fieldName, fieldCursor.getValue());
                    }
                    hasMoreFields = fieldCursor.previous();
                }
            }
            else {
                hasMoreFields = fieldCursor.last();
                while (hasMoreFields) {
                    segmentCursor.insertBefore(_idocCoder.getXMLName(fieldCursor.getKey()), fieldCursor.getValue());
                    hasMoreFields = fieldCursor.previous();
                }
            }
            fieldCursor.destroy();
        }
        else {
            int numFields = segment.getNumFields();
            IDocSegmentMetaData segMetaData = segment.getSegmentMetaData();
            IDocRecordMetaData recordMetaData = segMetaData.getRecordMetaData();
            String fieldValue;
            for(int i = numFields-1; i >= 0; i--) { // reverse order, since each field is inserted before the previous one
                fieldValue = segment.getString(i);
                // Empty field values are skipped and count as absent for the empty-segment check.
                if(fieldValue.length() != 0) {
                    String fieldName = _idocCoder.getXMLName(segment.getName(i));
                    if(_unselectedFields == null || !_unselectedFields.contains(segmentPath_ + fieldName)) {
                        // The type code is -1 for plain text; the case comments give the others.
                        // Parsing trims blanks, so " 42 " becomes Integer 42, while a value such
                        // as "4X" raises error 108 naming field, value and type.
                        int javaType = SAPAdapterUtil.getJavaWrapperType(recordMetaData, i);
                        Object value = fieldValue;
                        if(javaType != -1) {
                            try {
                                switch(javaType) {
                                
                                    case 4: // double
                                    value = new Double(Double.parseDouble(fieldValue.trim()));
                                    break;
                                
                                    case 6: // integer
                                    value = new Integer(Integer.parseInt(fieldValue.trim()));
                                    break;
                                
                                    case 10: // byte array
                                    value = segment.getByteArray(i);
                                    break;
                                }
                            }
                            catch(Throwable th) {
                                throw new SAPBasicException(108, WmSAPExceptionBundle.IDOCS_FIELD_VALUE_DATATYPE_ERROR, 
                                                            new String[] {fieldName, fieldValue, JavaWrapperType.getNames()[javaType]}
                                                           );
                            }
                        }
                        segmentCursor.insertBefore(fieldName, value);
                    }
                }
            }
            // Drops a segment left with no entries that is not mandatory when removal is on. The
            // return value says whether an entry with this name already exists and leaves the
            // cursor on it, so an open list of earlier siblings still gets finalized when the
            // dropped segment was the last of its run.
            if(_removeEmptySegments && !segmentCursor.first() && !segMetaData.isMandatory()) { // empty segment?
            // check preceding arrays
                segmentCursor.destroy();
                return idocCursor.last(segmentXMLName);
            }
        }
        
        // add hidden segment tag

        if(_unselectedFields == null || !_unselectedFields.contains(segmentPath_ + segmentTag)) {
            // The hidden tag goes in front of all fields unless its path is filtered.
            segmentCursor.insertBefore(segmentTag, "1");
        }
        // record the segment data
        if(_scalarSegments != null && _scalarSegments.contains(segmentPath)) {  // scalar segment?
            idocCursor.last();
            idocCursor.insertAfter(segmentXMLName, segmentData);    // insert as a simple scalar record
            return false;
        }
        else {  // must be an optional or repeatable segment
            // last(name) finds the latest entry with this name; for adjacent siblings that is the
            // open list of the current run, otherwise a new list is started at the end.
            if(idocCursor.last(segmentXMLName)) {  // look for previous segments of this name
                ArrayList<IData> segmentList = (ArrayList<IData>)idocCursor.getValue();
                segmentList.add(segmentData);
            }
            else {  // create new dynamic array
                idocCursor.last();
                ArrayList<IData> segmentList = new ArrayList<IData>();
                segmentList.add(segmentData);
                idocCursor.insertAfter(segmentXMLName, segmentList);
            }
        }
        return true;
    }
    
    
// HELPERS
    private String[] getXMLNamesForSegment(com.sap.conn.idoc.IDocSegment segment) {
        // Key example: escaping on and record metadata name "X" gives "1X". Returned arrays are
        // the cached ones, shared by every caller.
        String segmentKey = (_idocCoder._escape50 ? "1" : "0") + segment.getRecordMetaData().getName();
        
        // Shared by all instances, so it is locked. The key is the escaping mode and the record
        // metadata name; a null entry in the result means the XML name equals the ABAP name.
        synchronized(_segmentXMLNameCache) {
            String[] names = _segmentXMLNameCache.get(segmentKey);
            if(names != null) {
                return names;
            }
            
            int numFields = segment.getNumFields();
            String[] nameCache = new String[numFields];
            // Entry i holds the XML name for field i only when encoding changes it; fields with
            // null names keep null.
            for(int i=0;i<numFields;i++) {
                nameCache[i] = null;
                String fieldName = segment.getName(i);
                if(fieldName != null) {
                    String xmlName = _idocCoder.getXMLName(fieldName);
                    if(!xmlName.equals(fieldName)) {
                        nameCache[i] = xmlName;
                    }
                }
            }
            _segmentXMLNameCache.put(segmentKey, nameCache);
            return nameCache;
        }
    }

    
    
//------------------  H E L P E R   M E T H O D S  ---------------------------

    public static String intToString(int num, int len) {
        // Left-pads with zeros up to len, so (42, 6) gives "000042"; a number already len digits
        // long gets no padding.
        FastStringBuffer result = new FastStringBuffer(len);
        String intStr = Integer.toString(num);
        int slen = len - intStr.length();
        result.append('0',slen);
        result.append(intStr);
        return result.toString();
    }

    public static int valToInt(String key) {
        // Returns the parsed value, or 0 for null and for any text Integer.valueOf rejects, such
        // as "12a" or " 5".
        if( key == null ) return 0;
        try
        {
            return Integer.valueOf(key).intValue();
        }
        catch ( Exception e )
        {
            return 0;
        }
    }

    
    /*
    * Converts an external segment name into its internal name
    * by cutting off a trailing version number and mapping a '2' at the
    * second position of E, Y or Z names to '1'.
    * @param  externalName the external segment name
    * @param  forceCutOff  inverts the length condition for cutting off the version
    * @return the internal segment name
    */
    public static final String getInternalName(String externalName, boolean forceCutOff) {
        // Precondition: at least two characters. Names with '1' second and not starting with 'Y'
        // are returned as they are unless forced.
        if(externalName.charAt(1) == '1' && externalName.charAt(0) != 'Y' && !forceCutOff) {
            return externalName;
        }
        boolean version = true;
        // Checks that the last three characters are digits, the version to cut off.
        for(int i=externalName.length()-1; version && i > externalName.length()-4; i--) {
            if(!Character.isDigit(externalName.charAt(i))) {
                version = false;
            }
        }
        StringBuffer internalName;
        // ^ binds tighter than &&, so this reads version && (length > 7 XOR forceCutOff). Example:
        // "E2EDK01003" (10 characters) is cut to "E2EDK01" and mapped below to "E1EDK01".
        if(version && externalName.length() > 7 ^ forceCutOff) {
            int len = externalName.length()-4;
            // A short stem ending in '_' loses the underscore too: "Z2AB_001" becomes "Z2AB" and
            // then "Z1AB"; otherwise only the three digits go.
            if(len < 7 && externalName.charAt(len) == '_') {
                internalName = new StringBuffer(externalName.substring(0,len));
            }
            else {
                internalName = new StringBuffer(externalName.substring(0,len+1));
            }
        }
        else {
            internalName = new StringBuffer(externalName);
        }
        // E, Y or Z in either case with '2' second has it replaced by '1'; other names stay as
        // they are.
        switch(internalName.charAt(0)) {
        
            case 'Y':
            case 'Z':
            case 'E':
            case 'y':
            case 'z':
            case 'e':
            if(internalName.charAt(1)=='2') {
                internalName.setCharAt(1,'1');
            }
            default:
            break;
        }
        
        return internalName.toString();
    }
    
    /**
     * _segNum is the SEGNUM from the data row (0 for the root, -1 when the row had none), and
     * _segmentMD may be null when no metadata is known.
     */
    protected class Segment { // holds a segment with its number and meta data
        private int _segNum;
        private IDataSegment _segment;
        private IDocSegmentMetaData _segmentMD;
    
        protected Segment(IDataSegment segment, int segNum, IDocSegmentMetaData segmentMD) {
            _segment = segment;
            _segNum = segNum;
            _segmentMD = segmentMD;
        }
    }
    
    
    /**
     * Reads an IDoc file named by the first argument through IDocCoder.decode, expects a list
     * under "iDocList", converts it to tables and back, and prints both results.
     */
    public static void main(String strings[]) {
        IDocCoder coder =  new IDocCoder();
        try {
            File file = new File(strings[0]);
            FileInputStream fileinputstream = new FileInputStream(file);
            Values values = coder.decode(fileinputstream);
            IDocConverter transformer = new IDocConverter();
            IDataDocumentList idocList = (IDataDocumentList) values.get("iDocList");
            IData idata = transformer.toTables(idocList);
            System.out.println("Table representation is " + idata);
        // reverse 
            IDataPipelineCursor ipc = new IDataPipelineCursor(idata.getCursor());
            // Skips the first entry, the RFC name, and takes the next two as the control and data
            // tables, in the order toTables inserts them.
            ipc.first();
            ipc.next();
            Table ctrTable = (Table)ipc.getValue();
            ipc.next();
            Table dataTable = (Table)ipc.getValue();
            ipc.destroy();

            idocList = transformer.toIDoc(ctrTable, dataTable);
            System.out.println("reverse conversion from tables ...");
            for(int i=0; i<idocList.getNumDocuments(); i++) {
                System.out.println(String.valueOf(i+1) + ".Document");
                System.out.println(idocList.get(i).toString());
            }

        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

}
