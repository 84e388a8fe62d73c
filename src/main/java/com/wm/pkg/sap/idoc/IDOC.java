package com.wm.pkg.sap.idoc;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.idoc.IDocConstants;
import com.wm.adapter.sap.idoc.IDocConverter;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.Log;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IDataCursor;
import com.wm.util.Table;
import com.wm.util.Values;

/**
 * A class representing an IDOC.
 * <CODE>IDOCSegment</CODE> objects can be added to and read (as <CODE>Values</CODE>) from an <CODE>IDOC</CODE> object.
 */
public class IDOC implements IDocConstants {

	/** The root IData of this idoc. Holds the control and data tables or the iDocList */
	private Values _idoc;
	/** The control record of this idoc. Has just one row. */
	private Table _ctrTable;
	/** The data records of this idoc. Can have an arbitrary number of rows */
	private Table _dataTable;
	/** the IDOCControl object as better API for the control record */
	private IDOCControl _control=null;
	/** flag whether this idoc object is presented in V3 format */
	private boolean _version3=false;
	/** the jCo IDocDocumentList */
	private IDocDocumentList _idocList = null;
	/** an array of Values objects, each of those represent an IDoc segment */
	private Values _data[] = null;
	
	/**
	 * This flag indicates that (maybe) more than just the control record
	 * was changed
	 */
	private boolean _segmentOperation;


	
	/**
	 * creates an IDOC object from a Values object
	 * @param idoc
	 */
	public IDOC(Values idoc) throws Exception{
            setValues(idoc);
			_segmentOperation = false;
	}

	/**
	 * Creates a new IDOC object with version 2 idoc format.
	 * @see IDOC(boolean)
	 */
	public IDOC() {
		this(false);
	}
	/**
	 * Constructor for creating a new IDoc
	 * @param version3 create a V3 idoc if <CODE>true</CODE>, else V2
	 */
	public IDOC(boolean version3) {
            Values newIDoc = new Values();
			String ctrTab = "EDI_DC";
			String dataTab = "EDI_DD";
			String ctrPar = "IDOC_CONTROL";
			String dataPar = "IDOC_DATA";
			String ctrlField[] = FIELDS_CTR;
			if(version3){
				// This assigns the parameter, not the _version3 field; setValues sets the field
				// from the table keys.
				version3 = true;
				ctrTab = "EDI_DC40";
				dataTab = "EDI_DD40";
				ctrPar = "IDOC_CONTROL_REC_40";
				dataPar = "IDOC_DATA_REC_40";
				ctrlField = FIELDS_CTR_40;
			}
						
            Table ctrlnew = new Table(ctrTab, ctrlField);
            Values ctrl = new Values();
            for (int i=0;i<ctrlField.length;i++){
				ctrl.put(ctrlField[i], "");
			}
			// Every control field starts empty except TABNAM, which names the control table for
			// the chosen version.
			ctrl.put("TABNAM", ctrTab);
            ctrlnew.addRow(ctrl);

            Table datanew = new Table(dataTab, FIELDS_DATA);

            newIDoc.put(ctrPar, ctrlnew );
            newIDoc.put(dataPar, datanew); 
            try {
                // setValues cannot fail here because both tables are present, so the empty catch
                // only satisfies the checked signature.
                setValues(newIDoc);
            } catch (Exception e) {}
			_segmentOperation = false;	
	}
	
	public Values getValues(){
		commitChanges();
		if (_data != null){
			Log.log(1,108,_data.length + "");
			if (_data.length > 0){
				Log.log(2,108,IDOCSegment.getInternalName(_data[0].getString("SEGNAM")),_data[0].getValues("SDATA").toString());
			}
		}
		return _idoc;
	
	}
	public void commitChanges(){
		// The control record is always written back first, so both branches below convert or copy
		// the current control values.
		_ctrTable.updateRow(0, _control.getValues());
		// Any segment insert, append, removal or field change (or a segment handed out) forces a full
		// rebuild of the document list from the tables, since segment numbers may have shifted.
		if (_segmentOperation){
			_segmentOperation = false;
			_dataTable.setRows(_data);
			IDocConverter conv = new IDocConverter();
			// Both V2 and V3 table entries are removed so the root holds only "iDocList" after the
			// first commit.
			_idoc.remove("IDOC_CONTROL_REC_40");
			_idoc.remove("IDOC_DATA_REC_40");
			_idoc.remove("IDOC_CONTROL");
			_idoc.remove("IDOC_DATA");
			_idocList = conv.toIDoc(_ctrTable,_dataTable);
			_idoc.put("iDocList", _idocList);
		}
		else if (_idocList == null) {
			IDocConverter conv = new IDocConverter();
			// removing all unnecessary entries
			_idoc.remove("IDOC_CONTROL_REC_40");
			_idoc.remove("IDOC_DATA_REC_40");
			_idoc.remove("IDOC_CONTROL");
			_idoc.remove("IDOC_DATA");
			
			_idocList = conv.toIDoc(_ctrTable,_dataTable);
			_idoc.put("iDocList", _idocList);

		}
		else {
			// only the control record changed: copy its fields into the existing document
			IDataCursor idc = _control.getValues().getCursor();
			// Only the first document of the list receives the control fields; fields the document
			// rejects are skipped silently.
			IDocDocument document = _idocList.first();
			boolean hasMoreElements = idc.first();
			while(hasMoreElements){
				try {
				document.setValue(idc.getKey(), idc.getValue());
				} catch(Exception e){ }
				hasMoreElements = idc.next();
			}
			idc.destroy();
		}
	}
	
	/** 
	 * retrieves the control record of this idoc as a <CODE>IDOCControl</CODE>
	 * object
	 * @return the control record
	 */	
	public IDOCControl getControlRecord(){
		return _control;
	}
	
	/**
	 * finds the first segment of the type <CODE>segmentName</CODE> contained
	 * in this idoc.
	 * @param segmentName the name of the segment, e.g. E1BPACCR09
	 * @return the first segment of type <CODE>segmentName</CODE> or
	 * <CODE>null</CODE> if this idoc has no such segment or invalid input
	 */
	public IDOCSegment findSegment(String segmentName){
		return findSegment(segmentName,0);
	}

	/**
	 * finds the first segment of the type <CODE>segmentName</CODE>, starting
	 * at segment index <CODE>from</CODE> contained in this idoc.
	 * @param segmentName the name of the segment, e.g. E1BPACCR09
	 * @param from the segment index where to start searching
	 * @return the first segment of type <CODE>segmentName</CODE> or
	 * <CODE>null</CODE> if this idoc has no such segment or invalid input
	 */
	public IDOCSegment findSegment(String segmentName, int from){
		if ((_data == null)||(segmentName == null)||(from<0))
			return null;
		
		for (int i=from;i<_data.length;i++){
			if (segmentName.equals(getSegmentName(_data[i]))){
				// the segment shares _data[i], so a change made through it must be committed
				_segmentOperation = true;
				IDOCSegment segment = new IDOCSegment(_data[i]);
				segment.setIndex(i);
				return segment;
			}
		}
		return null;
		
	}
	/**
	 * Finds the first segment with fieldName = value.
	 * @param segmentName 
	 * @param fieldName
	 * @param value 
	 * @return segment or null
	 */
	public IDOCSegment findSegment(String segmentName, String fieldName, String value){
		if (_data == null)
			return null;

		IDOCSegment segment = findSegment(segmentName);
				
		// Each found segment has a valid index; the loop resumes one past it, so every match of
		// segmentName is tested once and null is returned when none has the wanted field value.
		while ((segment != null)&&(segment.getIndex()<_data.length)){
			String sdata = segment.getSDATA(fieldName);
			if ((sdata != null)&&(sdata.equals(value)))
				return segment;
			segment = findSegment(segmentName, segment.getIndex()+1);
		}
		return segment;
	}
	
	/** 
	 * retrieves the internal name of the given segment
	 * @param segment
	 * @return the name of the segment
	 */
	private String getSegmentName(Values segment){
		if (segment == null)
			return "";
		String tableName = segment.getString("SEGNAM");
		return IDOCSegment.getInternalName(tableName);
	}
	
	/**
	 * puts a segment field in a segment and inserts or updates if it is already 
	 * set.
	 * 
	 * @param segmentNumber the segment-number 
	 * @param segmentName name of the segment type, e.g. "E1BPACHE09"
	 * @param fieldName the fields name to be put into the IDOC
	 * @param value its value
	 * @return old value if updated or <CODE>null</CODE> if inserted
	 */
	public Object put(int segmentNumber, String segmentName,
							String fieldName, String value) throws ServiceException {

		Values segment = _data[segmentNumber];
		String tabNam = IDOCSegment.getInternalName((String)segment.get("SEGNAM"));
		// The write happens only when the segment at segmentNumber is of the named type; otherwise
		// a ServiceException carries the index, the expected and the actual name.
		if (segmentName.equals(tabNam)){
			_segmentOperation = true;
			return ((Values)segment.get("SDATA")).put(fieldName, value);
		}
		else {
			SAPBasicException ex =
				new SAPBasicException(108,
					WmSAPExceptionBundle.IDOCS_WRONG_SEGMENT_TYPE,
					new String[] { "" + segmentNumber, segmentName, tabNam });
			throw new ServiceException(ex);
		}
	}

	/**
	 * Inserts a new IDOCSegment as the first occurence of the given
	 * segment type.
	 *  
	 * @param segmentName the name of the Segment to insert
	 * @param newSegment the new segment
	 */
	public void insert(String segmentName, IDOCSegment newSegment){
		insert(1,segmentName, newSegment, 0, false);
	}
	
	/**
	 * Inserts a new IDOCSegment as the first occurence of the given
	 * segment type.
	 *  
	 * @param segmentName the name of the Segment to insert
	 * @param newSegment the new segment
	 * @param asChild if true, the segment will be a child of the first occurence
	 */
	public void insert(String segmentName, IDOCSegment newSegment, boolean asChild){
		insert(1,segmentName, newSegment, 0, asChild);
	}
	
	/**
	 * Inserts a new IDOCSegment as the first occurence of the given
	 * segment type.
	 *  
	 * @param segmentName the name of the Segment to insert
	 * @param newSegment the new segment
	 * @param offset integer index from that position on for searching segments
	 */
	public void insert(String segmentName, IDOCSegment newSegment, int offset){
		insert(1,segmentName, newSegment, offset, false);
	}

	/**
	 * Inserts a new IDOCSegment as the first occurence of the given
	 * segment type.
	 *  
	 * @param segmentName the name of the Segment to insert
	 * @param newSegment the new segment
	 * @param offset integer index from that position on for searching segments
	 * @param asChild if true, the segment will be a child of the first occurence
	 */
	public void insert(String segmentName, IDOCSegment newSegment, int offset, boolean asChild){
		insert(1,segmentName, newSegment, offset, asChild);
	}
	
	/**
	 * Inserts a new IDOCSegment at the given position of the given
	 * segment type. The segment will be inserted AFTER the segment
	 * found at the given position.
	 *  
	 * @param count the index of the segment type occurence before the new segment
	 * @param segmentName the name of the Segment to insert
	 * @param newSegment the new segment
	 */
	public void insert(int count, String segmentName, IDOCSegment newSegment){
		insert(count, segmentName, newSegment, 0, false);
	}
	
	/**
	 * Inserts a new IDOCSegment at the given position of the given
	 * segment type. The segment will be inserted AFTER the segment
	 * found at the given position.
	 *  
	 * @param count the index of the segment type occurence before the new segment
	 * @param segmentName the name of the Segment to insert
	 * @param newSegment the new segment
	 * @param offset integer number for from that position on 
	 * for searching the segment of segmentName type. 
	 * @param asChild if true, PSGNUM will be set to the parent 
	 * segment's number.  
	 */
	public void insert(int count, String segmentName, IDOCSegment newSegment, int offset, boolean asChild){
		
			if ((_data == null)||(newSegment == null))
			   	return;
			
			if (_data.length == 0) {
				append(newSegment);
				return;
			}
			
			// The new array is one longer than _data; every slot is filled either in the copy loop
			// below or in one of the two branches, so no entry is left null.
			Values newData[] = new Values[_data.length + 1];
			Values segmentValues = newSegment.getValues();
			_segmentOperation = true;
			IDOCSegment.getInternalName((String)segmentValues.get("SEGNAM"));
			int i;
			// Segments before offset are copied unchanged and never matched, so a segmentName
			// occurring only before offset is treated as not found and the new segment is appended
			// at the end.
			System.arraycopy(_data, 0, newData, 0, offset);
			// count selects the count-th match at or after offset; with count 1 the first match
			// wins. A count of zero or less never reaches zero on pre-decrement, so the segment is
			// appended at the end.
			int counter = count;
			for (i=offset;i<_data.length;++i){
				String tabNam = IDOCSegment.getInternalName((String)_data[i].get("SEGNAM"));
				// The pre-decrement runs only when the name matches, so counter counts matches,
				// not positions; e.g. count 2 breaks on the second matching segment.
				if (segmentName.equals(tabNam) && --counter == 0)
					break;
				newData[i] = _data[i];
			}
			// Reaching the end of _data means no matching occurrence was found; _data is known to
			// be non-empty here, so i-1 is a valid last index.
			if ( i == _data.length ){
				// segment type not found: append the new segment at the end
				segmentValues.put("MANDT", _data[i-1].get("MANDT"));
				segmentValues.put("DOCNUM", _data[i-1].get("DOCNUM"));
				// SEGNUM is a six-digit, zero-padded, one-based number; e.g. a last SEGNUM of
				// "000007" gives "000008".
				segmentValues.put("SEGNUM", IDocConverter.intToString(IDocConverter.valToInt(_data[i-1].getString("SEGNUM"))+1,6));
				if (asChild)
					segmentValues.put("PSGNUM", _data[i-1].get("SEGNUM"));
				else 
					segmentValues.put("PSGNUM", "000000");
				segmentValues.put("DTINT2", "0");
				newData[i] = segmentValues;
				Log.log(3,7,IDOCSegment.getInternalName(segmentValues.getString("SEGNAM")),String.valueOf(i));
			} else {
				// take MANDT and DOCNUM from the found segment, number the new one right after it
				Values segBefore = _data[i];
				// Zero doubles as "no following segment", since SEGNUM values start at 1 and never
				// equal 0.
				int psgnumAfter = 0;
				if (_data.length != i + 1){
					Values segAfter = _data[i+1];
					psgnumAfter = IDocConverter.valToInt(segAfter.getString("PSGNUM"));
				}
				int segnumBefore = IDocConverter.valToInt(segBefore.getString("SEGNUM"));
				
				segmentValues.put("MANDT", segBefore.get("MANDT"));
				segmentValues.put("DOCNUM", segBefore.get("DOCNUM"));
				segmentValues.put("DTINT2", "0");
				segmentValues.put("SEGNUM", IDocConverter.intToString(segnumBefore+1,6));
				// If the following segment is a child of segBefore (its PSGNUM equals segBefore's
				// SEGNUM), the new segment is made a child of segBefore too even when asChild is
				// false, so it lands inside that child group instead of splitting it; otherwise it
				// becomes a sibling sharing segBefore's parent.
				if ((!asChild)&&(segnumBefore != psgnumAfter))
					segmentValues.put("PSGNUM", segBefore.get("PSGNUM"));
				else 
					segmentValues.put("PSGNUM", IDocConverter.intToString(segnumBefore,6));
				
				newData[i] = _data[i];
				newData[i+1] = segmentValues;
				Log.log(3,108,
				IDOCSegment.getInternalName(segmentValues.getString("SEGNAM")),
				""+(i+1));
				// renumber all following segments and their parent references
				for (int j=i+2; j<newData.length;j++){
					_data[j-1].put("SEGNUM", IDocConverter.intToString(
									IDocConverter.valToInt((String)_data[j-1].get("SEGNUM"))+1,
									6));
					int psgnum = IDocConverter.valToInt((String)_data[j-1].get("PSGNUM"));
					if (psgnum > (i+1)){
						_data[j-1].put("PSGNUM", 
						IDocConverter.intToString(
							psgnum+1,
							6));
					}
						newData[j] = _data[j-1];
				}
				
			}
		// The new segment's Values object is stored by reference, so later changes made through
		// newSegment show up in this idoc.
		_data = newData;
			
		
	}
	
	/**
	 * Appends a new IDOCSegment to the idoc.
	 * 
	 * @param newSegment the new segment to be appended
	 */
     public void append(IDOCSegment newSegment){
		// _data is replaced by a one-longer copy on each append, so appending n segments costs
		// O(n^2) copying.
		Values newData[] = new Values[_data.length + 1];
		System.arraycopy(_data, 0, newData, 0, _data.length);
			Values segmentValues = newSegment.getValues();
			_segmentOperation = true;
		// With existing segments the new one continues the numbering of the last segment and
		// always becomes a top-level segment (PSGNUM "000000"), whatever PSGNUM it carried.
		if (_data.length>0){
			segmentValues.put("DOCNUM", _data[_data.length-1].get("DOCNUM"));
			segmentValues.put("SEGNUM", IDocConverter.intToString(IDocConverter.valToInt((String)_data[_data.length-1].get("SEGNUM"))+1,6));
			segmentValues.put("MANDT", _data[_data.length-1].get("MANDT"));
			segmentValues.put("PSGNUM", "000000");
		}
		else {
			// For the first segment MANDT and DOCNUM come from the segment itself, then the
			// control record, and only then fall back to fixed defaults.
			if (!segmentValues.containsKey("MANDT")){
				if (_control.getField("MANDT") == null)
					segmentValues.put("MANDT", "000");
				else 
					segmentValues.put("MANDT", _control.getField("MANDT"));
			}
			if (!segmentValues.containsKey("DOCNUM")){
				if (_control.getField("DOCNUM") == null)
					segmentValues.put("DOCNUM", "0000000008154711");
				else
					segmentValues.put("DOCNUM",_control.getField("DOCNUM"));
			}
			// The first segment always gets SEGNUM "000001", overriding any value it carried, so
			// numbering starts at one.
			segmentValues.put("SEGNUM", "000001");
			if (!segmentValues.containsKey("PSGNUM"))
					segmentValues.put("PSGNUM", "000000");
		}
		segmentValues.put("DTINT2", "0");
		newData[_data.length] = segmentValues;
		_data = newData;
	}

	/**
	 * Removes the given segment. If the segment is not present
	 * this method does nothing.
	 * @param segment
	 */
	public void removeSegment(IDOCSegment segment){
		if (segment == null)
			return;
		int pos = segment.getIndex();
		if (pos != -1)
			removeSegment(pos);
	}

	/**
	 * Removes the segment at the given index.
	 * @param pos index of the segment to remove
	 */
	public void removeSegment(int pos){
		// pos must lie in 0.._data.length-1; an empty idoc or an out-of-range pos fails with an
		// array index exception.
		Values newData[] = new Values[_data.length - 1];
		_segmentOperation = true;
		int i;
		for (i=0;i<pos;i++){
			newData[i] = _data[i];
		}
		// Later segments move one slot left and their SEGNUM drops by one. Only parent references
		// pointing past the removed number pos+1 are decremented; children of the removed segment
		// keep a PSGNUM that now names the segment that slid into its number.
		for (int j=pos+1; j< _data.length;j++){
			_data[j].put("SEGNUM",
				IDocConverter.intToString(
					IDocConverter.valToInt((String)_data[j].get("SEGNUM"))-1
				,6));
			int psgnum = IDocConverter.valToInt((String)_data[j].get("PSGNUM"));
			if(psgnum > (pos+1)){
				_data[j].put("PSGNUM", 
					IDocConverter.intToString(
						psgnum-1,
						6));				
			}
			newData[i] = _data[j];
			i++;
		}
		
		_data = newData;
	}

	/** 
	 * retrieves the segment at the given position i.
	 * @return the i-th segment or <CODE>null</CODE> if idoc has less than
	 * <CODE>i</CODE> segments.
	 */
	public IDOCSegment getSegment(int pos){
		// A negative pos is not checked and fails with an array index exception.
		if (pos < _data.length){
			_segmentOperation = true;
			IDOCSegment aSegment = new IDOCSegment(_data[pos]); 
			aSegment.setIndex(pos);
			return aSegment;
		}
		else return null;
	}
	
	/** Puts the values to this idoc. Will detect the idoc version automatically 
	  */
	private void setValues(Values idoc) throws Exception{
		// The version is taken from the data table's key; the control table is then looked up
		// independently under either key.
		_idoc = idoc;
		_dataTable = null;
		if (idoc.containsKey("IDOC_DATA")){
			_version3=false;
			_dataTable = (Table)idoc.get("IDOC_DATA");	
		}
		else if (idoc.containsKey("IDOC_DATA_REC_40")){
			_version3=true;
			_dataTable = (Table)idoc.get("IDOC_DATA_REC_40");	
		}	
		
		_ctrTable = null;
		if (idoc.containsKey("IDOC_CONTROL")){
			_ctrTable = (Table)idoc.get("IDOC_CONTROL");			
		}
		else if (idoc.containsKey("IDOC_CONTROL_REC_40")){
			_ctrTable = (Table)idoc.get("IDOC_CONTROL_REC_40");				
		}
		
		// If either table is missing the tables are rebuilt from the JCo document list; without
		// one the input is rejected.
		if((_dataTable == null)||(_ctrTable == null)){
			if(idoc.containsKey("iDocList")){
				IDocDocumentList documentlist = (IDocDocumentList) idoc.get("iDocList");
				IDocConverter conv = new IDocConverter();
				Values values = Values.use(conv.toTables(documentlist));
				_ctrTable = (Table)values.get(1);
				_dataTable = (Table)values.get(2);
			} else {	
	        	throw new SAPBasicException(108, WmSAPExceptionBundle.IDOCS_NO_CONTROL_AND_DATA_TABLES);
			}
		} 
		_data = _dataTable.getValues();
		Log.log(1,108,_data.length + "");		
		// Only row 0 of the control table is used; the control record is expected to have exactly
		// one row.
		_control = new IDOCControl(_ctrTable.getRow(0));
	}
	
	/** Prints the idoc version and the number of segments */
	@Override
	public String toString(){
		return "[IDOC version "+(_version3?"3":"2")
					+": "+_data.length+" segments]";
	}
	
	/**
	 * returns the size of the idocs data
	 * 
	 * @return the idocs size (i.e. number of segments)
	 */
	public int size(){	
		return _data.length; 
	}

	/** Testing */
   public static void main(String argv[]){
	 try {
	 IDOC idoc = new IDOC();
	 IDOCControl ctrl = idoc.getControlRecord();
	 String docnum = "0000047112211178";
	 String mandt = "000";
	 ctrl.setField("DOCNUM", docnum);
	 ctrl.setField("MANDT", mandt);
	 ctrl.setField("DOCTYP", "MATMAS02");
	 ctrl.setField("DIRECT", "1");
	 ctrl.setField("RCVPOR", "BLABLA");
	 ctrl.setField("RCVPRT", "LS");
	 ctrl.setField("RCVPRN", "SAPBC");
	 ctrl.setField("SNDPOR", "SAPALR");
	 ctrl.setField("SNDPRT", "LS");
	 ctrl.setField("SNDPRN", "FCBCLNT000");
	 ctrl.setField("CREDAT", "19990914");
	 ctrl.setField("CRETIM", "153522");
	 ctrl.setField("MESTYP", "MATMAS");		
	 ctrl.setField("IDOCTYP", "MATMAS02");
	 ctrl.setField("SERIAL", "19990914153522");
	 IDOCSegment seg1 = new IDOCSegment("E1MARAM");
	 seg1.setSDATA("MSGFN", "005");
	 seg1.setSDATA("MATNR", "BOXKEKSE");
	 seg1.setSDATA("ERSDA", "19980318");
	 seg1.setSDATA("ERNAM", "SAMPLEUSR");
	 seg1.setSDATA("PSTAT", "KBG");
	 seg1.setSDATA("MTART", "FERT");
	 seg1.setSDATA("MBRSH", "L");
	 seg1.setSDATA("MATKL", "G1113");
	 seg1.setSDATA("MEINS", "PCE");
	 seg1.setSDATA("BLANZ", "000");
	 seg1.setSDATA("BRGEW", "0.550");
	 seg1.setSDATA("NTGEW", "0.000");
	 seg1.setSDATA("GEWEI", "KGM");
	 seg1.setSDATA("VOLUM", "0.000");
	 seg1.setSDATA("WESCH", "0.000");
	 seg1.setSDATA("LAENG", "0.000");
	 seg1.setSDATA("BREIT", "0.000");
	 seg1.setSDATA("HOEHE", "0.000");
	 seg1.setSDATA("ERGEW", "0.000");
	 seg1.setSDATA("ERVOL", "0.000");
	 seg1.setSDATA("GEWTO", "0.0");
	 seg1.setSDATA("VOLTO", "0.0");
	 seg1.setSDATA("FUELG", "0");
	 seg1.setSDATA("STFAK", "0");
	 seg1.setSDATA("MHDRZ", "0");
	 seg1.setSDATA("MHDBZ", "0");
	 seg1.setSDATA("MHDLP", "0");
	 seg1.setSDATA("VPSTA", "KBG");
	 seg1.setSDATA("MSTDE", "00000000");
	 seg1.setSDATA("MSTDV", "00000000");
	 seg1.setSDATA("COMPL", "00");
	 seg1.setSDATA("GEWTO_NEW", "0.0");
	 seg1.setSDATA("VOLTO_NEW", "0.0");
	 IDOCSegment seg2 = new IDOCSegment("E1MAKTM");
	 seg2.setSDATA("MSGFN", "005");
	 seg2.setSDATA("SPRAS", "D");
	 seg2.setSDATA("MAKTX", "Schachtel mit Keksli");
	 seg2.setSDATA("SPRAS_ISO", "DE");
	 IDOCSegment seg3 = new IDOCSegment("E1MARCM");
	 seg3.setSDATA("MSGFN", "005");
	 seg3.setSDATA("WERKS", "0001");
	 seg3.setSDATA("PSTAT", "BG");
	 seg3.setSDATA("PLIFZ", "0");
	 seg3.setSDATA("WEBAZ", "0");
	 seg3.setSDATA("PERKZ", "M");
	 seg3.setSDATA("AUSSS", "0.00");
	 seg3.setSDATA("BESKZ", "E");
	 seg3.setSDATA("MINBE", "0.000");
	 seg3.setSDATA("EISBE", "0.000");
	 seg3.setSDATA("BSTMI", "0.000");
	 seg3.setSDATA("BSTMA", "0.000");
	 seg3.setSDATA("BSTFE", "0.000");
	 seg3.setSDATA("BSTRF", "0.000");
	 seg3.setSDATA("MABST", "0.000");
	 seg3.setSDATA("LOSFX", "0.00");
	 seg3.setSDATA("AUSDT", "00000000");
	 seg3.setSDATA("BEARZ", "0.00");
	 seg3.setSDATA("RUEZT", "0.00");
	 seg3.setSDATA("TRANZ", "0.00");
	 seg3.setSDATA("BASGM", "0.0000");
	 seg3.setSDATA("DZEIT", "0");
	 seg3.setSDATA("MAXLZ", "0");
	 seg3.setSDATA("UEETO", "0.0");
	 seg3.setSDATA("WZEIT", "0");
	 seg3.setSDATA("VZUSL", "0.00");
	 seg3.setSDATA("UMLMC", "0.000");
	 seg3.setSDATA("LGRAD", "0.0");
	 seg3.setSDATA("OBJID", "00000000");
	 seg3.setSDATA("MTVFP", "02");
	 seg3.setSDATA("VRVEZ", "0.00");
	 seg3.setSDATA("VBAMG", "0.000");
	 seg3.setSDATA("VBEAZ", "0.00");
	 seg3.setSDATA("TRAME", "0.000");
	 seg3.setSDATA("FXHOR", "000");
	 seg3.setSDATA("VINT1", "000");
	 seg3.setSDATA("VINT2", "000");
	 seg3.setSDATA("LOSGR", "1.000");
	 seg3.setSDATA("KAUSF", "0.00");
	 seg3.setSDATA("TAKZT", "0");
	 seg3.setSDATA("AWSLS", "000001");
	 seg3.setSDATA("VRBDT", "00000000");
	 seg3.setSDATA("VRBFK", "0.00");
	 seg3.setSDATA("AUTRU", "X");
	 seg3.setSDATA("PRENO", "00000000");
	 seg3.setSDATA("PREND", "00000000");
	 seg3.setSDATA("PRENG", "00000000");
	 seg3.setSDATA("PRFRQ", "0");
	 seg3.setSDATA("SHZET", "00");
	 seg3.setSDATA("MMSTD", "00000000");
	 seg3.setSDATA("DPLHO", "0");
	 seg3.setSDATA("MINSL", "0.000");
	 seg3.setSDATA("MAXSL", "0.000");
	 seg3.setSDATA("FIXSL", "0.000");
	 seg3.setSDATA("LTINC", "0.000");
	 seg3.setSDATA("COMPL", "00");
	 seg3.setSDATA("EISLO", "0.000");
	 IDOCSegment seg4 = new IDOCSegment("E1MBEWM");
	 seg4.setSDATA("MSGFN", "005");
	 seg4.setSDATA("BWKEY", "0001");
	 seg4.setSDATA("VPRSV", "S");
	 seg4.setSDATA("VERPR", "0.00");
	 seg4.setSDATA("STPRS", "15.50");
	 seg4.setSDATA("PEINH", "1");
	 seg4.setSDATA("BKLAS", "7920");
	 seg4.setSDATA("VJVPR", "S");
	 seg4.setSDATA("VJVER", "0.00");
	 seg4.setSDATA("VJSTP", "15.50");
	 seg4.setSDATA("LFGJA", "1998");
	 seg4.setSDATA("LFMON", "04");
	 seg4.setSDATA("ZKPRS", "0.00");
	 seg4.setSDATA("ZKDAT", "00000000");
	 seg4.setSDATA("BWPRS", "0.00");
	 seg4.setSDATA("BWPRH", "0.00");
	 seg4.setSDATA("VJBWS", "0.00");
	 seg4.setSDATA("VJBWH", "0.00");
	 seg4.setSDATA("VVJLB", "0.000");
	 seg4.setSDATA("VVMLB", "0.000");
	 seg4.setSDATA("VVSAL", "0.00");
	 seg4.setSDATA("ZPLPR", "0.00");
	 seg4.setSDATA("ZPLP1", "0.00");
	 seg4.setSDATA("ZPLP2", "0.00");
	 seg4.setSDATA("ZPLP3", "0.00");
	 seg4.setSDATA("ZPLD1", "00000000");
	 seg4.setSDATA("ZPLD2", "00000000");
	 seg4.setSDATA("ZPLD3", "00000000");
	 seg4.setSDATA("BWPH1", "0.00");
	 seg4.setSDATA("BWPS1", "0.00");
	 seg4.setSDATA("ABWKZ", "00");
	 seg4.setSDATA("PSTAT", "BG");
	 seg4.setSDATA("KALN1", "000100126602");
	 seg4.setSDATA("KALNR", "000100126603");
	 seg4.setSDATA("VERS1", "00");
	 seg4.setSDATA("VERS2", "00");
	 seg4.setSDATA("VERS3", "00");
	 seg4.setSDATA("PPRDZ", "000");
	 seg4.setSDATA("PPRDL", "000");
	 seg4.setSDATA("PPRDV", "000");
	 seg4.setSDATA("PDATZ", "0000");
	 seg4.setSDATA("PDATL", "0000");
	 seg4.setSDATA("PDATV", "0000");
	 seg4.setSDATA("EKALR", "X");
	 seg4.setSDATA("VPLPR", "0.00");
	 seg4.setSDATA("VJBKL", "7920");
	 seg4.setSDATA("VJPEI", "1");
	 seg4.setSDATA("BWPEI", "0");

		idoc.append(seg1);
		for (int i=0;i<idoc._data.length;++i)
			System.out.println("Segment "+i+": "+idoc._data[i]);
		idoc.insert("E1MARAM",seg3,true);
		for (int i=0;i<idoc._data.length;++i)
			System.out.println("Segment "+i+": "+idoc._data[i]);
		idoc.insert("E1MARAM",seg2);
		for (int i=0;i<idoc._data.length;++i)
			System.out.println("Segment "+i+": "+idoc._data[i]);
		idoc.insert("E1MARCM",seg4);
		for (int i=0;i<idoc._data.length;++i)
			System.out.println("Segment "+i+": "+idoc._data[i]);

		
	 } catch(Exception e){
		System.out.println(e);	
		e.printStackTrace();
	 }
     System.exit(0);
   }

}
