package com.wm.adapter.sap;

import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.jco.JCoIDoc;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoCustomRepository;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoExtendedFieldMetaData;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoRuntimeException;
import com.wm.adapter.sap.bapi.BORData;
import com.wm.adapter.sap.bapi.IBORepository;
import com.wm.adapter.sap.coder.IRFCCoderRepository;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.JCoLinkedRepository;
import com.wm.adapter.sap.util.Log;
import com.wm.data.IData;

import java.util.Hashtable;

/**
This class encapsulates and provides access to the different repositories:
<ul>
<li>RFC repository.
	<br>A {@link com.wm.adapter.sap.util.JCoLinkedRepository JCoLinkedRepository}
		that is linked to the {@link SAPRepository.LocalRFCRepository
		LocalRFCRepository} as its fallback.</li>
<li>IDoc repository.
	<br>This is not created by default. It can be initialized only by
		calling {@link #getValidIDocRepository() getValidIDocRepository}.</li>
<li>BOR.
	<br>This is not created by default. It can be initialized only by
		calling {@link #getValidBORepository() getValidBORepository}.</li>
<li>IRFCCoderRepository.
	<br>This repository is a thin wrapper to the RFC repository and provides
		just the restricted set of {@link IRFCCoderRepository IRFCCoderRepository}
		methods.</li>
<li>{@link SAPRepository.LocalRFCRepository LocalRFCRepository}.
	<br>This repository holds locally defined RFC meta data.</li>
<li>{@link SAPRepository.LocalCoderRepository LocalCoderRepository}.
	<br>This repository holds manually defined coder meta data, so that no
		real RFC repository is needed.</li>
</ul>

@see Constants
@see com.wm.adapter.sap.util.JCoLinkedRepository JCoLinkedRepository
@see com.wm.adapter.sap.bapi.BORData BORData
 */
public class SAPRepository
	implements Constants
{
	private SAPSystem _sapSystem;
	private boolean _isRepForLocalSystem;

	private JCoLinkedRepository _rfcRep;
	private RFCListenerRepository _rfcListenerRep;
	private IBORepository _boRep;
	private IDocRepository _idocRep;
	private IRFCCoderRepository _rfcCoderRep;
	private static IRFCCoderRepository _localCoderRep;
	private static LocalRFCRepository _localRFCRep;

	/** Create repository for SAPSystem.
		The IDoc repository depends on a valid repository destination. */
	public SAPRepository (SAPSystem sapSystem)
	{
		_sapSystem = sapSystem;
		// Only the reserved alias marks the shared local system; for it no destination, IDoc or
		// BOR repository is created.
		_isRepForLocalSystem = (sapSystem.getAlias().equals("\u3c00!#LocalRepoAlias#!"));
	}

	/** Sets the RFC repository. */
	protected final void setRFCRepository(JCoLinkedRepository rfcRep)
	{
		_rfcRep = rfcRep;
	}

	/** Sets the BOR repository. */
	protected final void setBORepository(IBORepository boRep)
	{
		_boRep = boRep;
	}

	/** Returns the RFC repository, creating it on first use.
		A non-local repository falls back to the local RFC repository. */
	public final JCoCustomRepository getRFCRepository()
	{
		// Creation is lazy and unsynchronized, so concurrent first calls may each build and assign
		// a repository.
		if (_rfcRep == null) {
			if (_isRepForLocalSystem) {
				// local linked repo is a static
				_rfcRep = getLocalRFCRepository();
			}
			else {
				_rfcRep = new JCoLinkedRepository(_sapSystem.getRepoID());
				// The local repository is linked as the fallback before the destination is set, so
				// the locally defined templates stay reachable even when the SAP lookup fails.
				_rfcRep.setNextRepository(getLocalRFCRepository());
        try {
          _rfcRep.setDestination(_sapSystem.getRFCRepoDestination());
        } catch (JCoException je) {
          String msg = com.wm.adapter.sap.util.Error.getMessage(je);
          Log.log(1, 102, msg);
          _rfcRep = null;
          // The checked JCoException is logged and rethrown as a runtime exception with the same
          // group, key and message, because this getter declares no checked exceptions.
          throw new JCoRuntimeException(je.getGroup(), je.getKey(), je.getMessage(), je);
        }
			}
		}
		return _rfcRep;
	}

	/** Creates IDoc meta data repository. */
	final IDocRepository getValidIDocRepository()
	{
		// no idoc repository for the local system
		if (_idocRep == null && !_isRepForLocalSystem) {
			try {
				JCoDestination repoDest = _sapSystem.getRFCRepoDestination();
				_idocRep = JCoIDoc.getIDocRepository(repoDest);
			}
			catch (JCoException je) {
				String msg = com.wm.adapter.sap.util.Error.getMessage(je);
				Log.log(1, 102, msg);
				throw new JCoRuntimeException(je.getGroup(), je.getKey(), je.getMessage(), je);
			}
		}
		return _idocRep;
	}

	/** Returns already created IDoc repository. */
	public final IDocRepository getIDocRepository()
	{
		return _idocRep;
	}

	/** Creates BOR meta data repository. */
	final IBORepository getValidBORepository()
	{
		if (_boRep == null) {
			// The local system never gets a BOR repository, so this returns null for it.
			if (!_isRepForLocalSystem)
				_boRep = new BORData(_sapSystem.getSAPSystemID());
		}
		return _boRep;
	}

	/** Returns already created BOR repository. */
	public final IBORepository getBORepository()
	{
		return _boRep;
	}

	/** Returns the coder repository wrapping the RFC repository, creating it on first use. */
	protected final IRFCCoderRepository getRFCCoderRepository()
	{
		if (_rfcCoderRep == null)
			_rfcCoderRep = new RFCCoderRepository(getRFCRepository());
		return _rfcCoderRep;
	}

	/** The RFCListener makes its own repository as it requires the
		retrieved function template to have one extra field in it's
		table paramter. */
	protected final JCoRepository getRFCListenerRepository()
	{
		if (_rfcListenerRep == null) {
			_rfcListenerRep = new RFCListenerRepository(getRFCRepository());
		}
		return _rfcListenerRep;
	}

	/** Creates manual IRFCCoderRepository repository, so that RFCCoder can be
			used without a real client connection. */
	public final static synchronized IRFCCoderRepository getLocalCoderRepository()
	{
		// Synchronized, so only one shared local coder repository is ever created.
		if (_localCoderRep == null)
			_localCoderRep = new LocalCoderRepository();
		return _localCoderRep;
	}

	/** Creates local RFC meta data repository with the WM_PUSH_EVENT and
		SWW_WI_CREATE_VIA_EVENT function templates. */
	public final static synchronized JCoLinkedRepository getLocalRFCRepository()
	{
		// Synchronized, so only one shared local RFC repository is created, and it is the same
		// object linked as fallback in every non-local repository.
		if (_localRFCRep == null)
			_localRFCRep = new LocalRFCRepository();
		return _localRFCRep;
	}

	/** cleans all connection specific meta data. */
	public void cleanup ()
	{
		// The repositories are cleared before the references are dropped, so cached meta data is
		// released even if another holder still references them; the next getter call rebuilds
		// them.
		if (_idocRep != null)
			_idocRep.clear();
		if (_rfcRep != null)
			_rfcRep.clear();
		if (_rfcListenerRep != null)
			_rfcListenerRep.clear();

		// When this is the local system, _rfcRep is the shared static local repository; clearing
		// it keeps the built-in entries because that class's remove methods protect them.
		_rfcRep = null;
		_rfcListenerRep = null;
		_rfcCoderRep = null;
		_idocRep = null;
		_boRep = null;
	}

	public final void invokeWithRepoDest(String rfcname, IData pipeline)
	{
		_sapSystem.invokeWithRepoDest(rfcname, pipeline);
	}

/**
A JCoCustomRepository that adds a table parameter named &quot;SBCHEADER&quot;
with the record meta data &quot;SBCCALLENV&quot; at the end of the table parameter
list of a retrieved function template. */
public final class RFCListenerRepository extends JCoLinkedRepository
{
	private JCoRecordMetaData _sbcCallEnv;

	public RFCListenerRepository(JCoCustomRepository rep)
	{
		super(rep);
		_sbcCallEnv = JCo.createRecordMetaData("SBCCALLENV");
		// The two add calls give each field's length and offset twice, for a one-byte and a
		// two-byte layout; NAME is 32 or 64 long, and VALUE starts at 32 or 64 with length 255 or
		// 510.
		_sbcCallEnv.add("NAME", 0, 32, 0, 64, 0, 0, (String) null, null, (JCoExtendedFieldMetaData) null);
		_sbcCallEnv.add("VALUE", 0, 255, 32, 510, 64, 0, (String) null, null, (JCoExtendedFieldMetaData) null);
		// The record lengths are the field sums: 32 + 255 = 287 for one byte per character, and 64
		// + 510 = 574 for two bytes per character.
		_sbcCallEnv.setRecordLength(287, 574);
	}

	public final JCoFunctionTemplate getFunctionTemplate(String functionName)
			throws SAPBasicException
	{
		JCoFunctionTemplate ftempl = null;
		try {
			ftempl = super.getFunctionTemplate(functionName);
		}
		catch (JCoException je) {
			throw com.wm.adapter.sap.util.Error.createBasicException(102,
					WmSAPExceptionBundle.JCO_EXCEPTION, je);
		}

		// A missing template is reported as an error instead of returning null, so getFunction
		// never dereferences null.
		if (ftempl == null) {
			throw com.wm.adapter.sap.util.Error.createBasicException(104,
					WmSAPExceptionBundle.LISTENER_NO_FUNCTION_TEMPLATE, functionName);
		}

		// get old list
		JCoListMetaData tables = ftempl.getTableParameterList();

		// add tag header to it
		JCoListMetaData tableParameterList;
		// A function without table parameters still gets a list named TABLES with room for the
		// single SBCHEADER entry.
		if (tables == null)
			tableParameterList = JCo.createListMetaData("TABLES", 1);
		else {
			// JCo list meta data is rebuilt with one more slot than the retrieved list, because
			// SBCHEADER must be appended to it.
			tableParameterList = JCo.createListMetaData(tables.getName(), (tables.getFieldCount()+1));

			// create copy of list
			for (int i=0; i<tables.getFieldCount(); i++) {
				// The flags are rebuilt from the query methods because the list is copied field by
				// field; 1, 2, 4 and 8 mark optional, import, export and changing as the inline
				// comments say.
				int flags = (tables.isOptional(i)) ? 1 : 0; // optional
				if (tables.isImport(i)) flags |= 2; // import
				if (tables.isExport(i)) flags |= 4; // export
				if (tables.isChanging(i)) flags |= 8; // changing
				tableParameterList.add(tables.getName(i), tables.getType(i), tables.getRecordMetaData(i), flags);
			}
		}

		// add new one at the end lock it to avoid addition of any more parameters.
		tableParameterList.add("SBCHEADER", 99, _sbcCallEnv, 1);
		// Locking the list makes it read-only, so no further parameters can be appended to the
		// template handed out.
		tableParameterList.lock();

		// create new function
		return JCo.createFunctionTemplate(functionName,
											ftempl.getImportParameterList(),
											ftempl.getExportParameterList(),
											ftempl.getChangingParameterList(),
											tableParameterList,
											ftempl.getExceptionList());
	}

	public final JCoFunction getFunction(String functionName)
			throws SAPBasicException
	{
        JCoFunctionTemplate ftempl = getFunctionTemplate(functionName);
        return ftempl.getFunction();
    }
}

/**
	Wrapper to a {@link JCoCustomRepository JCoCustomRepository}, to provide access to IRFCCoderRepository methods only.
*/
public final class RFCCoderRepository implements IRFCCoderRepository
{
	private JCoCustomRepository _rep;
	private Hashtable<String,int[]> _structs;

	private RFCCoderRepository(JCoCustomRepository rep)
   {
	_structs = new Hashtable<String,int[]>(11);
	_rep = rep;
    }

	/** Name of the repository. */
	public final String getName ()
   {
	return _rep.getName();
    }

	/** Returns the JCoListMetaData of the function interface. If it
		cannot be retrieved, an empty list is returned. */
	public final JCoListMetaData getFunctionInterface(String functionName)
   {
	try {
		return _rep.getFunctionInterface(functionName);
	}
	catch (Exception ex) {
		return JCo.createListMetaData("PARAMS", 1);
	}
    }

	/** Returns the types of all elements in the given
		JCoRecordMetaData. If the structure definition cannot be
		retrieved, a zero-length array is returned. Otherwise an int
		array with the RFC types of the structure elements.
	*/
	public final int[] getStructFieldTypes(String structName)
   {
	// Field types are cached per structure name; a structure that could not be retrieved is not
	// cached, so it is looked up again on every call.
	int[] ftypes = _structs.get(structName);

	if (ftypes == null) {
		JCoRecordMetaData struct;
		try {
			struct = _rep.getStructureDefinition(structName);
		}
		catch (Exception ex) {
			struct = null;
	    }
	    if (struct == null)
		return new int[0];

	    	else {
				ftypes = new int[struct.getFieldCount()];
				for (int i=0; i<ftypes.length; i++)
				ftypes[i] = struct.getType(i);
				_structs.put(structName, ftypes);
			}
   	}
	return ftypes;
    }
}

/**
	Manually created IRFCCoderRepository.
 */
public final static class LocalCoderRepository implements IRFCCoderRepository
{
	private static String _name;
	private static Hashtable<String,JCoListMetaData> _fparams;
	private static Hashtable<String,int[]> _structs;

	static {
		_name = "LOCAL";
		_fparams = new Hashtable<String,JCoListMetaData>(17);
		_structs = new Hashtable<String,int[]>(17);
	}

	/** Fills the initial list that is available in this repository. */
	public LocalCoderRepository()
   {
		JCoListMetaData sbc_demo_copy = JCo.createListMetaData("SBC_DEMO_COPY", 2);
		sbc_demo_copy.add("INPUT", 0, 255, 510, 2);
		sbc_demo_copy.add("OUTPUT", 0, 255, 510, 4);
		_fparams.put("SBC_DEMO_COPY", sbc_demo_copy);

		JCoListMetaData sbc_test_basic = JCo.createListMetaData("SBC_TEST_BASIC", 3);
		sbc_test_basic.add("INPUT", 0, 255, 510, 2);
		sbc_test_basic.add("OUTPUT", 0, 255, 510, 4);
		_fparams.put("SBC_TEST_BASIC", sbc_test_basic);

		JCoListMetaData train415_get_connections = JCo.createListMetaData("TRAIN415_GET_CONNECTIONS", 2);
		train415_get_connections.add("CARRID", 0, 1, 2, 2);
		_fparams.put("TRAIN415_GET_CONNECTIONS", train415_get_connections);

		_structs.put("SBCBODY", new int[]{0});

		_structs.put("SPFLI", new int[]{0, 0, 6, 0,
																		0, 0, 0, 0, 0,
																		8, 3, 3, 2, 0,
																		0});
    }

	/** set name of repository */
	public final void setName(String name)
   {
	// _name is static, so renaming one instance renames every LocalCoderRepository.
	_name = name;
    }

	/** name of repository */
	public final String getName()
   {
	return _name;
    }

	/** Returns the function interface, or an empty list if it is unknown. */
	public final JCoListMetaData getFunctionInterface(String functionName)
   {
	JCoListMetaData ifc = _fparams.get(functionName);
	if (ifc != null)
		return ifc;
	else
	return JCo.createListMetaData("PARAMS", 1);
    }

	/** Returns the structure field types, or an empty array if the structure is unknown. */
   public final int[] getStructFieldTypes(String structName)
   {
   	int[] fieldTypes = (int[])_structs.get(structName);
	if (fieldTypes != null)
		return fieldTypes;
	else
		return new int[0];
   }
}

/**
	The local RFC repository holding locally defined record meta data
	and function templates, e.g. WM_PUSH_EVENT.
*/
public static final class LocalRFCRepository extends JCoLinkedRepository
	implements Constants
{
  private static Hashtable<String,JCoRecordMetaData> _sMeta;
  private static Hashtable<String,JCoFunctionTemplate> _fTemplates;

  static {
    // these are required to prevent removal of any static information.
    _sMeta = new Hashtable<String,JCoRecordMetaData>(2);
    _fTemplates = new Hashtable<String,JCoFunctionTemplate>(2);
  }

  public LocalRFCRepository()
  {
      super("WmSAP Local RFC Repository");
      setRepository();
  }

  private void setRepository()
  {
      JCoRecordMetaData wmKeyValue = JCo.createRecordMetaData("WMKEYVALUE");
      wmKeyValue.add("NAME", 0, 64, 0, 128, 0);
      wmKeyValue.add("VALUE", 0, 255, 64, 510, 128);
      // This call goes straight to super, because this class's own addRecordMetaDataToCache skips
      // names held in _sMeta; the put into _sMeta must therefore come after it, as it does here.
      super.addRecordMetaDataToCache(wmKeyValue);
      _sMeta.put("WMKEYVALUE", wmKeyValue);

      JCoListMetaData fPushEventImport = JCo.createListMetaData("WM_PUSH_EVENT_import");
      fPushEventImport.add("EVENTNAME", 0, 32, 64, 2);
      fPushEventImport.add("EVENTOBJECTTYPE", 0, 10, 20, 2);
      fPushEventImport.add("EVENTOBJECTID", 0, 70, 140, 2);
      fPushEventImport.add("RECEIVERTYPE", 0, 14, 28, 2);
      fPushEventImport.add("CORRELATIONOBJECTID", 0, 70, 140, 3);
      fPushEventImport.add("TIMESTAMP_START", 0, 15, 30, 3);
      fPushEventImport.add("TIMESTAMP_STOP", 0, 15, 30, 3);
      fPushEventImport.add("BUSINESSDATA", 99, wmKeyValue, 3);
      fPushEventImport.add("ERRORTYPE", 0, 255, 510, 3);
      fPushEventImport.add("ERRORMESSAGE", 0, 1024, 2048, 3);
      fPushEventImport.add("ERRORMESSAGEDETAIL", 29, 64, 128, 3);
      fPushEventImport.lock();

      JCoFunctionTemplate pushEventTempl = JCo.createFunctionTemplate("WM_PUSH_EVENT",
                                      fPushEventImport,
                                      null,
                                      null,
                                      null,
                                      null);
      // Same ordering reason: the template is cached before it is put into _fTemplates, otherwise
      // this class's own add method would reject it.
      super.addFunctionTemplateToCache(pushEventTempl);
      _fTemplates.put("WM_PUSH_EVENT", pushEventTempl);

      JCoRecordMetaData swCont = JCo.createRecordMetaData("SWCONT");
      swCont.add("ELEMENT", 0, 32, 0, 64, 0);
      swCont.add("TAB_INDEX", 6, 6, 32, 12, 64);
      swCont.add("ELEMLENGTH", 6, 3, 38, 6, 76);
      swCont.add("TYPE", 0, 1, 41, 2, 82);
      swCont.add("VALUE", 0, 255, 42, 510, 84);
      super.addRecordMetaDataToCache(swCont);
      _sMeta.put("SWCONT", swCont);

      JCoListMetaData fSWWImport = JCo.createListMetaData("SWW_WI_CREATE_VIA_EVENT_import",5);
      fSWWImport.add("OBJTYPE", 0, 10, 20, 2);
      fSWWImport.add("OBJKEY", 0, 70, 140, 2);
      fSWWImport.add("EVENT", 0, 32, 64, 2);
      fSWWImport.add("RECTYPE", 0, 14, 28, 2);
      fSWWImport.add("EXCEPTIONS_ALLOWED", 0, 1, 2, 2);

      JCoListMetaData fSWWExport = JCo.createListMetaData("SWW_WI_CREATE_VIA_EVENT_export",1);
      fSWWExport.add("REC_ID", 0, 90, 180, 4);

      JCoListMetaData fSWWTables = JCo.createListMetaData("SWW_WI_CREATE_VIA_EVENT_table",1);
      fSWWTables.add("EVENT_CONTAINER", 99, swCont, 8);

      AbapException[] exceptionList =
      {
        new AbapException("CREATE_FAILED"),
        new AbapException("READ_FAILED")
      };

      fSWWImport.lock();
      fSWWExport.lock();
      fSWWTables.lock();

      JCoFunctionTemplate swwTempl = JCo.createFunctionTemplate("SWW_WI_CREATE_VIA_EVENT",
                                      fSWWImport,
                                      fSWWExport,
                                      null,
                                      fSWWTables,
                                      exceptionList);
      super.addFunctionTemplateToCache(swwTempl);
      _fTemplates.put("SWW_WI_CREATE_VIA_EVENT", swwTempl);
  }

  public final void removeFunctionTemplateFromCache(String functionName)
  {
    // Templates registered in _fTemplates are never removed from the cache, so WM_PUSH_EVENT and
    // SWW_WI_CREATE_VIA_EVENT survive a clear of the linked repository; any other name, but not
    // null, is passed on.
    if (functionName != null && !_fTemplates.containsKey(functionName))
      super.removeFunctionTemplateFromCache(functionName);
  }

  public final void removeRecordMetaDataFromCache(String recordName)
  {
    // Same rule as for function templates: WMKEYVALUE and SWCONT stay cached, while a null name is
    // ignored rather than passed to the superclass.
    if (recordName != null && !_sMeta.containsKey(recordName))
      super.removeRecordMetaDataFromCache(recordName);
  }

  public final JCoFunctionTemplate getFunctionTemplate(String functionName) throws JCoException
  {
     // The static map is checked first, so the built-in templates are returned even if the linked
     // cache no longer holds them.
     JCoFunctionTemplate templ = _fTemplates.get(functionName);
    if (templ != null)
      return templ;
    else
      return super.getFunctionTemplate(functionName);
  }

  public final void addFunctionTemplateToCache(JCoFunctionTemplate data)
  {
    // Adding a template whose name matches a built-in one is silently ignored, so callers cannot
    // replace the local definitions; null is ignored too.
    if(data != null)
    if(!_fTemplates.containsKey(data.getName()))
      super.addFunctionTemplateToCache(data);
  }

  public final void addRecordMetaDataToCache(JCoRecordMetaData data)
  {
    if(data != null)
    if(!_sMeta.containsKey(data.getName()))
      super.addRecordMetaDataToCache(data);
  }
 }

 public static void main(String agrs[])
 {
    JCoRepository localRep = getLocalRFCRepository();
    try {
    	JCoFunctionTemplate ft = localRep.getFunctionTemplate("WM_PUSH_EVENT");
	JCoFunction function = ft.getFunction();
	function.getImportParameterList();
    }catch(Exception ex){
    	ex.printStackTrace();
    }
 }
}
