/*
 * Admin services for the per-system SAP metadata caches. They list, inspect and evict cached RFC
 * function templates, structure definitions, IDoc types, business objects and ALE mappings. Each
 * method wraps the pipeline in an IDataPipelineCursor and reads its inputs. It then resolves the
 * SAPRepository for "systemId" through the shared adapter manager and calls that repository's RFC,
 * IDoc or BO sub-repository. Results go back into the pipeline, mostly under "values". The class
 * keeps no cache state of its own: the only shared field is the static manager, and the cached
 * entries live inside the repositories it returns.
 */
package wm.sap;

import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoRepository;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.SAPAdapterManager;
import com.wm.adapter.sap.SAPRepository;
import com.wm.adapter.sap.bapi.IBORepository;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Values;
import com.wm.util.sort.QuickSort;
import com.wm.util.sort.Sortable;

public final class Cache implements Constants {
  static final Cache _instance = new Cache();
  static Cache _newInstance() { return new Cache(); }
  static Cache _cast(Object o) { return (Cache)o; }

  /**
   * Resolved once when the class loads and shared by every service method; each systemId lookup
   * below goes through this single manager.
   */
  private static SAPAdapterManager _mgr = SAPAdapterManager.getInstance();

  public static final void listSystems(IData pipeline)
  throws ServiceException
  {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
    String[] systemIds = _mgr.getRepositorySystemIds();
    // Sized to every known system ID, but systems without a repository are skipped by the continue
    // below. Their slots stay null, so the output array can hold null entries.
    Values[] systemsV = new Values[systemIds.length];

    for (int i=0; i<systemIds.length; i++)
    {
        SAPRepository sapRep = _mgr.getRepository(systemIds[i]);

        // skip this entry if no repository
        if(sapRep == null)
          continue;

        JCoRepository rfcRep = sapRep.getRFCRepository();
        IBORepository boRep = null;
        IDocRepository idocRep = null;

        // The IDoc repository is fetched before the BO repository. If getIDocRepository throws,
        // boRep is never assigned, so the business object and ALE counts also report "0" even when
        // a BO repository exists.
        try
        {
          idocRep = sapRep.getIDocRepository();
          boRep = sapRep.getBORepository();
        }
        catch(Exception e)
        {
          // ignore, the counts default to zero
        }

        int structureCount = 0;
        int functionCount = 0;

        // With no RFC repository, both structure and function counts stay at their initial 0.
        if(rfcRep != null)
        {
          structureCount = rfcRep.getCachedRecordMetaDataNames().length;
          functionCount = rfcRep.getCachedFunctionTemplateNames().length;
        }

        systemsV[i] = new Values();
        systemsV[i].put("systemId", systemIds[i]);
        // Counts are stored as strings by concatenation, so 12 cached structures becomes "12".
        systemsV[i].put("structureCount", structureCount + "");
        systemsV[i].put("functionCount", functionCount + "");

        if(boRep != null) {
          int businessObjectCount = boRep.sizeOfBusinessObjectCache();
          int aleMappingCount = boRep.sizeOfALECache();
          systemsV[i].put("businessObjectCount", businessObjectCount + "");
          systemsV[i].put("aleMappingCount", aleMappingCount + "");
        }
        else {
          systemsV[i].put("businessObjectCount", "0");
          systemsV[i].put("aleMappingCount", "0");
        }

        if(idocRep != null) {
          // Each row of the cached IDoc type table counts as one IDoc, so a table of 4 rows
          // reports "4".
          int idocCount = idocRep.getCachedIDocTypes().length;
          systemsV[i].put("iDocCount", idocCount + "");
        }
        else
          systemsV[i].put("iDocCount", "0");
    }

    // put the information back to the pipeline
    idc.put("systemIds", systemsV);
    idc.destroy();
  }

  public static final void listFunctions(IData pipeline)
  throws ServiceException
  {
    // mapping variable
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

    String systemId = idc.getString("systemId");
    SAPRepository sapRep = _mgr.getRepository(systemId);

    // An unknown system returns early and leaves no "values" key in the pipeline.
    if(sapRep == null)
      return;

    // Stays null when there is no RFC repository or no function name list, and that null is still
    // put under "values".
    Values[] functionsV = null;
    JCoRepository rfcRep = sapRep.getRFCRepository();

    if(rfcRep != null)
    {
      /* get the functions out of the cache */
      String[] functions = rfcRep.getCachedFunctionTemplateNames();

      if(functions != null)
      {
        // The sorted array returned by QuickSort replaces the original, so names are listed
        // alphabetically.
        functions = QuickSort.sort(functions);
        functionsV = new Values[functions.length];

        for(int i = 0; i < functions.length; i++)
        {
          functionsV[i] = new Values();
          functionsV[i].put("functionName", functions[i]);
        }
      }
    }

    // put the functions back into the pipeline
    idc.put("values", functionsV);
    idc.destroy();
  }

  public static final void listStructures(IData pipeline)
  throws ServiceException
  {
    // mapping variable
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

    String systemId = idc.getString("systemId");
    SAPRepository sapRep = _mgr.getRepository(systemId);

    if(sapRep == null)
      return;

    String[] structs = null;
    // As in listFunctions, "values" is set to null when no RFC repository or name list is
    // available.
    Values[] structsV = null;
    JCoRepository rfcRep = sapRep.getRFCRepository();

    if(rfcRep != null) {
      structs = rfcRep.getCachedRecordMetaDataNames();

      if(structs != null) {
        // Sorted copy replaces the cache's own ordering before the rows are built.
        structs = QuickSort.sort(structs);
        structsV = new Values[structs.length];

        for(int i=0; i<structs.length; i++) {
          structsV[i] = new Values();
          structsV[i].put("structName", structs[i]);
        }
      }
    }

    // put the structures back into the pipeline
    idc.put("values", structsV);
    idc.destroy();
  }

  public static final void listALEMappings(IData pipeline)
  {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

    String systemId = idc.getString("systemId");
    // Starts as an empty array so any failure below leaves an empty listing rather than an error.
    // For example, a null BO repository makes the listALECacheByBapi call throw, and the empty
    // catch swallows it.
    String[] bapis = new String[0];

    try
    {
      SAPRepository sapRep = _mgr.getRepository(systemId);

      // Returning here from inside the try skips the output entirely, so an unknown system yields
      // no "values" key.
      if(sapRep == null)
        return;

      bapis = sapRep.getBORepository().listALECacheByBapi();
    }
    catch(Exception e)
    {
    }

    Values[] bapisV = new Values[bapis.length];

    for(int i=0; i<bapis.length; i++)
    {
      bapisV[i] = new Values();
      bapisV[i].put("bapiName", bapis[i]);
    }

    idc.put("values", bapisV);
    idc.destroy();
  }

  /**
   *
   * listBusinessObjects
   *
   * Retrieves from the cache a listing of Business Objects currently attached
   * to the SAP Repository.
   *
   */
  public static final void listBusinessObjects(IData pipeline)
  {
    // mapping variable
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

    String systemId = idc.getString("systemId");
    // The listing is read as a two-row table indexed by column: row 0 holds internal names and row
    // 1 display names.
    String[][] businessObjects = new String[0][0];
    int length=0;

    try
    {
      IBORepository  boRep = null;
      SAPRepository sapRep = _mgr.getRepository(systemId);

      if(sapRep == null)
        return;

      boRep = sapRep.getBORepository();
      if(boRep!=null)
      {
        businessObjects = boRep.listBusinessObjectCache();
      }
      // The entry count comes from row 0. When boRep is null the initial String[0][0] has no row
      // 0, so this index throws. The catch then leaves length at 0 and the output is an empty
      // array.
      length = (businessObjects!=null) ? businessObjects[0].length : length;
    }
    catch(Exception e)
    {
      // ignore, return an empty array
    }

    // With row 0 holding 3 names, three entries are built, pairing businessObjects[0][i] with
    // businessObjects[1][i].
    Values[] businessObjectsV = new Values[length];

    for(int i=0; i<length; i++)
    {
      businessObjectsV[i] = new Values();
      businessObjectsV[i].put("objectName", businessObjects[1][i]);
      businessObjectsV[i].put("internalName", businessObjects[0][i]);
      // The sort key makes the QuickSort below order entries by internal name rather than display
      // name.
      businessObjectsV[i].setSortKey("internalName");
    }

    // put the Business Objects back into the pipeline
    idc.put("values", QuickSort.sort((Sortable[]) businessObjectsV));
    idc.destroy();
  }

  public static final void listIDocs(IData pipeline)
  throws ServiceException
  {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
    String systemId = idc.getString("systemId");
    SAPRepository sapRep = _mgr.getRepository(systemId);

    if(sapRep != null)
    {
      IDocRepository idocRep = sapRep.getIDocRepository();

      if(idocRep != null)
      {
        // Each row carries the IDoc type, CIM type and release in columns 0, 1 and 2. These are
        // the same three values removeIDoc needs as input.
        String[][] idocTypes = idocRep.getCachedIDocTypes();
        // Rows are built as plain IData documents through IDataFactory instead of Values.
        IData[] data = new IData[idocTypes.length];

        for(int i = 0; i < idocTypes.length; i++)
        {
          data[i] = IDataFactory.create();
          IDataCursor dataCursor = data[i].getCursor();
          dataCursor.insertAfter("iDocType", idocTypes[i][0]);
          dataCursor.insertAfter("cimType", idocTypes[i][1]);
          dataCursor.insertAfter("iDocRelease", idocTypes[i][2]);
          dataCursor.destroy();
        }
        // "values" is only set when both the system and its IDoc repository exist; otherwise the
        // pipeline gets no output.
        idc.put("values", data);
      }
    }
    idc.destroy();
  }

  public static final void removeFunction(IData pipeline)
  throws ServiceException
  {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
    String systemId = idc.getString("systemId");
    String function = idc.getString("functionName");
    SAPRepository sapRep = _mgr.getRepository(systemId);
    JCoRepository rfcRep = null;


    // get a reference to the RFC repository
    if(sapRep != null)
      rfcRep = sapRep.getRFCRepository();

    // An unknown system or a missing RFC repository makes this a silent no-op with no error
    // reported.
    if(rfcRep != null)
      rfcRep.removeFunctionTemplateFromCache(function);

    idc.destroy();
  }

  public static final void removeStructure(IData pipeline)
  throws ServiceException
  {
    // mapping variables
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

    String systemId = idc.getString("systemId");
    String struct = idc.getString("structName");
    SAPRepository sapRep = _mgr.getRepository(systemId);
    JCoRepository rfcRep = null;

    // get a reference to the RFC repository
    if(sapRep != null)
      rfcRep = sapRep.getRFCRepository();

    // Same quiet handling as removeFunction: nothing happens when the system or its RFC repository
    // is missing.
    if(rfcRep != null)
      rfcRep.removeRecordMetaDataFromCache(struct);

    idc.destroy();
  }

  public static final void removeALEMapping(IData pipeline)
    throws ServiceException
  {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

    try
    {
      // grab out input variables

      // resolve the instance to be used within this invoke
      String systemId = idc.getString("systemId");
      // Both required inputs are checked before any repository lookup. A missing one raises an
      // adapter exception with code 101, which the catch below passes through
      // convertToServiceException.
      if(systemId == null)
        throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
          101,
          WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER,
          "systemId");
      String bapi = idc.getString("bapiName");
      if(bapi == null)
        throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
          101,
          WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER,
          "bapiName");

      IBORepository boRep = null;
      SAPRepository sapRep = _mgr.getRepository(systemId);

      // An unknown system returns without an error, even though both inputs were supplied.
      if(sapRep == null)
        return;

      boRep = sapRep.getBORepository();
      if(boRep != null)
        boRep.removeALEInterfaceByBapi(bapi);
    }
    catch(Exception e)
    {
      idc.destroy();
      throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
    }
    finally
    {
      idc.destroy();
    }
  }

  public static final void removeBusinessObject(IData pipeline)
    throws ServiceException
  {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

    try
    {
      // grab out input variables
      // resolve the instance to be used within this invoke
      String systemId = idc.getString("systemId");
      if(systemId == null)
        throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
          101,
          WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER,
          "systemId");

      // check if the internal objectName was passed in
      String objectTypeName = idc.getString("internalName");
      // The object is identified by its internal name, the same value listBusinessObjects returns
      // under "internalName", not by its display name.
      if(objectTypeName == null)
          throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
            101,
            WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER,
            "internalName");

      IBORepository  boRep = null;
      SAPRepository sapRep = _mgr.getRepository(systemId);

      if(sapRep == null)
        return;

      boRep = sapRep.getBORepository();
      // A system without a BO repository is skipped silently rather than reported.
      if(boRep!=null)
        boRep.removeBusinessObject(objectTypeName);
    }
    catch(Exception e)
    {
      idc.destroy();
      throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
    }
    finally
    {
      idc.destroy();
    }
  }

  public static final void removeIDoc(IData pipeline)
  throws ServiceException
  {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
    String systemId = idc.getString("systemId");
    String idocType = idc.getString("iDocType");
    String cimType = idc.getString("cimType");
    String release = idc.getString("iDocRelease");
    SAPRepository sapRep = _mgr.getRepository(systemId);

    if(sapRep != null)
    {
      IDocRepository repository = sapRep.getIDocRepository();
      if(repository != null)
        repository.removeRootSegmentMetaDataTreeFromCache(idocType, cimType, release, null);
    }

    idc.destroy();
  }

  public static final void getFunctionInterface(IData pipeline)
  throws ServiceException
  {
    // mapping variables
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
    String systemID = idc.getString("systemId");
    String function = idc.getString("functionName");

    try {
      JCoListMetaData fparams = null;
      SAPRepository sapRep = _mgr.getRepository(systemID);

      if(sapRep == null)
        return;

      JCoRepository rfcRep = sapRep.getRFCRepository();

      if(rfcRep != null)
        fparams = rfcRep.getFunctionInterface(function);

      // Reached with null both when the RFC repository is missing and when the lookup finds
      // nothing. Either case is reported as the function not being cached.
      if(fparams == null)
        throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
          101,
          WmSAPExceptionBundle.ADMIN_FUNCTION_NOT_CACHED,
          function);

      // One output entry per field of the parameter list, and the same index i is passed to every
      // metadata accessor for that parameter.
      Values[] fparamsV = new Values[fparams.getFieldCount()];

      for (int i=0; i<fparamsV.length; i++) {
        fparamsV[i] = new Values();
        fparamsV[i].put("parameterType", SAPAdapterUtil.getParameterClass(fparams, i));
        fparamsV[i].put("parameterName", fparams.getName(i));
        fparamsV[i].put("tabName", fparams.getRecordTypeName(i));
        fparamsV[i].put("type", fparams.getTypeAsString(i));
        // The length is computed by SAPAdapterUtil from the metadata and the repository rather
        // than read directly, so it can depend on the repository.
        fparamsV[i].put("length", SAPAdapterUtil.getFieldLength(fparams, rfcRep, i));
        fparamsV[i].put("decimals", fparams.getDecimals(i));
        // The optional flag is rendered as localized yes or no display text from the resource
        // bundle, not as a boolean.
        fparamsV[i].put("optional", fparams.isOptional(i) ?
          SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_YES) :
          SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_NO));
      }
      idc.put("values", fparamsV);
    }
    catch(Exception e) {
      idc.destroy();
      throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
    }
    finally {
      idc.destroy();
    }
  }

  public static final void getStructureDefinition(IData pipeline)
  throws ServiceException
  {
    // mapping variables
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

    String systemID = idc.getString("systemId");
    String struct = idc.getString("structName");

    try {
      JCoRecordMetaData fields = null;
      SAPRepository sapRep = _mgr.getRepository(systemID);

      if(sapRep == null)
        return;

      JCoRepository rfcRep = sapRep.getRFCRepository();

      if(rfcRep != null)
        fields = rfcRep.getStructureDefinition(struct);

      // As in getFunctionInterface, a missing RFC repository and a failed lookup are both reported
      // as the structure not being cached.
      if(fields == null)
        throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
          101,
          WmSAPExceptionBundle.ADMIN_STRUCTURE_NOT_CACHED,
          struct);

      // One output entry per structure field, each read by field index i.
      Values[] fieldsV = new Values[fields.getFieldCount()];

      for (int i=0; i<fieldsV.length; i++) {
        fieldsV[i] = new Values();
        fieldsV[i].put("fieldName", fields.getName(i));
        fieldsV[i].put("tabName", fields.getRecordTypeName(i));
        fieldsV[i].put("length", SAPAdapterUtil.getFieldLength(fields, rfcRep, i));
        fieldsV[i].put("decimals", fields.getDecimals(i));
        fieldsV[i].put("type", fields.getTypeAsString(i));
        fieldsV[i].put("description", fields.getDescription(i));
      }

      // put the result back to the pipeline
      idc.put("values", fieldsV);
    }
    catch(Exception e) {
      idc.destroy();
      throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
    }
    finally {
      idc.destroy();
    }
  }

  public static final void clear(IData pipeline)
  throws ServiceException
  {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
    String systemID = idc.getString("systemId");

    // Without a systemId nothing is cleared and no error is raised.
    if(systemID != null)
    {
      SAPRepository sapRep = _mgr.getRepository(systemID);
      JCoRepository rfcRep = null;
      IDocRepository idocRep = null;
      IBORepository boRep = null;

      if(sapRep != null) {
        rfcRep = sapRep.getRFCRepository();
        idocRep = sapRep.getIDocRepository();
        boRep = sapRep.getBORepository();
      }

      if(rfcRep != null) {
        // Taking the name snapshots and removing the entries happen under one lock on the RFC
        // repository object. This only keeps out other code that synchronizes on that same object.
        synchronized(rfcRep) {
          String[] functionNames = rfcRep.getCachedFunctionTemplateNames();
          String[] structNames = rfcRep.getCachedRecordMetaDataNames();

          // Removal iterates the snapshot arrays taken above, so entries removed during the loop
          // cannot change what the loop visits.
          for(int i=0; i<functionNames.length; i++)
            rfcRep.removeFunctionTemplateFromCache(functionNames[i]);
          for(int i=0; i<structNames.length; i++)
            rfcRep.removeRecordMetaDataFromCache(structNames[i]);
        }
      }

      // The IDoc and business object caches are cleared by their own repositories, outside the RFC
      // lock.
      if(idocRep != null)
        idocRep.clear();

      if(boRep != null)
          boRep.clearCache();
    }
    idc.destroy();
  }
}
