/*
 * Services that read an SAP system's business object repository and write definitions of business
 * objects, their BAPIs, keyfields, events and parameters back into the IData pipeline. Each
 * service method opens a pipeline cursor, reads systemId and its other inputs, and resolves the
 * system through the shared SAPAdapterManager. It then walks repository to business object to
 * member and puts the results on the same cursor. Missing required names throw a service exception
 * before any lookup, while lookup failures either land in errorMessage with a log entry or are
 * converted to a ServiceException. getBAPIInterface and getKeyfieldProperties also read the JCo
 * RFC repository for field type, length and decimals.
 */
package wm.sap;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoRepository;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.SAPAdapterManager;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.bapi.ALEInterface;
import com.wm.adapter.sap.bapi.IBORepository;
import com.wm.adapter.sap.bapi.IBapi;
import com.wm.adapter.sap.bapi.IBusinessObject;
import com.wm.adapter.sap.bapi.IDdicReference;
import com.wm.adapter.sap.bapi.IEvent;
import com.wm.adapter.sap.bapi.IKeyfield;
import com.wm.adapter.sap.bapi.IParameter;
import com.wm.adapter.sap.bapi.IParameterList;
import com.wm.adapter.sap.bapi.WrongTypeKindException;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Values;
import com.wm.util.sort.QuickSort;

/**
 * Every service method is static and reads and writes only the pipeline passed in, so none of them
 * depends on a Bapi instance.
 */
public final class Bapi implements Constants {
    /**
     * _instance, _newInstance and _cast give callers a shared instance, a fresh instance, or a
     * cast of an object to this type; the static services keep no instance state.
     */
    static final Bapi _instance = new Bapi();

    static Bapi _newInstance() {
        return new Bapi();
    }

    static Bapi _cast(Object o) {
        return (Bapi) o;
    }

    /**
     * Fetched once when the class loads and shared by all services; each call picks its target
     * with getFirstMatchingSAPSystem(systemId).
     */
    private static SAPAdapterManager _mgr = SAPAdapterManager.getInstance();
   /**
    * Requires defObjectTypeName and bapiName, and outputs internalName, functionName, a sorted
    * parameterNames, isStatic and isDialog, plus messageType and isFactory when they can be read.
    */
   public static final void getBAPIDefinition(
      IData pipeline
      )
      throws ServiceException
   {
      IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
      String systemId      = idc.getString("systemId");
      String objectTypeName;
      String bapiName;
      IBORepository  bor   = null;
      IBusinessObject bo   = null;
      IBapi           bapi = null;
      // extract the params
      if (idc.first("defObjectTypeName"))
         objectTypeName = idc.getString();
      else {
          // Error code 101 with the missing parameter's name; the repository is not contacted when
          // an input is missing.
          throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
                    101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER,
                    "defObjectTypeName");
      }
      if (idc.first("bapiName"))
         bapiName = idc.getString();
      else {
          throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
                    101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER,
                    "bapiName");
      }
      // A repository or lookup failure does not throw: the message goes into errorMessage, is
      // logged, and the method returns normally, so callers must test errorMessage rather than
      // catch.
      try {
          bor = _mgr.getFirstMatchingSAPSystem(systemId).getBoRepository();
          bo = bor.getBusinessObjectByType(objectTypeName);
          bapi = bo.getBapi(bapiName);
          idc.put("internalName",  bapi.getInternalName());
          idc.put("functionName",   bapi.getImplementationName());
          idc.put("parameterNames", QuickSort.sort(bapi.getParameterNames()));
          idc.put("isStatic", bapi.isStatic());
          idc.put("isDialog", bapi.isDialog());
      } catch (SAPBasicException e) {
          idc.put("errorMessage", e.getLocalizedMessage());
          idc.destroy();
          Log.log(24, 101);      
          return;
      }
      
      try{
        // The ALE interface is looked up by the business object's name, not by the type name given
        // as input.
        ALEInterface ale = bor.getALEInterfaceForBapi(bo.getName(), bapiName);
        // messageType is written only when an ALE interface exists; any exception from the lookup
        // is swallowed, so its absence is not an error.
        if(ale != null){
            idc.put("messageType", ale.getMessageType());
        }
      }catch(Exception e){
      }
          
      // Kept in its own try so a failure only leaves isFactory unset; the finally block is where
      // the cursor is destroyed on the success path.
      try { // IFactory
          idc.put("isFactory", bapi.isFactory());
      } catch (Exception e) {
      // Do nothing, don't set the field isFactory
      } finally {
        idc.destroy();
      }
   }

   /**
    * Requires defObjectTypeName and keyfieldName, and copies the keyfield's object name, object
    * type name, internal name and DDIC reference into the pipeline.
    */
   public static final void getKeyfieldDefinition(
      IData pipeline
      )
      throws ServiceException
   {
      IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
      String systemId = null;
      String objectTypeName;
      String keyfieldName;
      IBORepository   bor;
      IBusinessObject bo;
      IKeyfield       keyfield = null;
      // extract the params
      systemId = idc.getString("systemId");
      if (idc.first("defObjectTypeName"))
         objectTypeName = idc.getString();
      else
        throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
                    101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER,
                    "defObjectTypeName");
      if (idc.first("keyfieldName"))
         keyfieldName = idc.getString();
      else
        throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
                    101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER,
                    "keyfieldName");

      // Lookup failures destroy the cursor and then rethrow as a ServiceException, unlike
      // getBAPIDefinition, which reports through errorMessage.
      try {
          bor = _mgr.getFirstMatchingSAPSystem(systemId).getBoRepository();
          bo = bor.getBusinessObjectByType(objectTypeName);
          keyfield = bo.getKeyfield(keyfieldName);
          idc.put("defObjectName"    , keyfield.getObjectName());
          idc.put("defObjectTypeName", keyfield.getObjectTypeName());
          idc.put("internalName"     , keyfield.getInternalName());
          idc.put("ddicReference", keyfield.getDdicReference());
      } catch (SAPBasicException e) {
          idc.destroy();
          throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
      }

      try {
          // Only some reference kinds have a DDIC structure; a WrongTypeKindException leaves
          // ddicStructure unset and is not an error.
          idc.put("ddicStructure", keyfield.getDdicStructure());
      } catch (WrongTypeKindException e) {
      } finally {
          idc.destroy();
      }

   }

   /**
    * Requires defObjectTypeName and eventName, and outputs the event's object names, internal name
    * and a sorted parameterNames.
    */
   public static final void getEventDefinition(
      IData pipeline
      )
      throws ServiceException
   {
      IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
      String systemId = idc.getString("systemId");
      String objectTypeName;
      String eventName;
      IBORepository bor;
      IBusinessObject bo;
      IEvent event = null;
      // extract the params
      if (idc.first("defObjectTypeName"))
         objectTypeName = idc.getString();
      else
          throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
                    101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER,
                    "defObjectTypeName");
      if (idc.first("eventName"))
         eventName = idc.getString();
      else
          throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
                    101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER,
                    "eventName");
      try {
         bor = _mgr.getFirstMatchingSAPSystem(systemId).getBoRepository();
         bo  = bor.getBusinessObjectByType(objectTypeName);
         event = bo.getEvent(eventName);
         idc.put("defObjectName"       , event.getObjectName());
         idc.put("defObjectTypeName"   , event.getObjectTypeName());
         idc.put("internalName"        , event.getInternalName());
         idc.put("parameterNames"      , QuickSort.sort(event.getParameterNames()));
      } catch (SAPBasicException e) {
         idc.destroy();
         throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
      }
   }

   /**
    * Needs either internalName or objectName, not both; outputs the object's type and name, its
    * parent and children, and sorted keyfield, event and BAPI names.
    */
   public static final void getObjectDefinition(
      IData pipeline
      )
      throws ServiceException
   {
      IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
      String systemId;
      String internalName;
      String objectName;
      IBORepository  bor;
      IBusinessObject bo = null;
      String[]        bapiNames;
      String[]        boKeyfieldNames = null;
      String[]        eventNames;
      // extract the params
      systemId     = idc.getString("systemId");
      internalName = idc.getString("internalName");
      objectName   = idc.getString("objectName");
      // Both values null or empty is the only rejected case, for example internalName "" with
      // objectName null; the message names internalName even though objectName would also do.
      if ((internalName==null || internalName.length()==0) &&
          (objectName  ==null || objectName.length()  ==0)) {
          idc.put("errorMessage", com.wm.adapter.sap.util.Error.getErrorMessage(
                    101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER,
                    "internalName"));
          idc.destroy();
          Log.log(24, 101);      
          return;
      }
      try {
         bor = _mgr.getFirstMatchingSAPSystem(systemId).getBoRepository();
         // internalName takes precedence: if it is non-empty, objectName is ignored even when both
         // are supplied.
         if (internalName != null && internalName.length() > 0)
            bo = bor.getBusinessObjectByType(internalName);
         else
            if (objectName != null)
               bo = bor.getBusinessObject(objectName);
         boKeyfieldNames = bo.getKeyfieldNames();
         eventNames      = bo.getEventNames();
         bapiNames       = bo.getBapiNames();
      } catch (SAPBasicException e) {
          // Same soft failure as getBAPIDefinition: errorMessage is set, the error is logged, and
          // the method returns without throwing.
          idc.put("errorMessage", e.getLocalizedMessage());
          idc.destroy();
          Log.log(24, 101);      
          return;
      }
      // The parent pair holds the internal name at index 0 and the object name at index 1; a null
      // pair means no parent and no parent fields are written.
      String[] parentObjectName = bo.getParentName();
      String[][] childObjectNames = bo.getChildNames();
      
      idc.put("internalName", bo.getType());
      idc.put("objectName" , bo.getName());
      if(parentObjectName != null){
          idc.put("parentInternalName", parentObjectName[0]);
          idc.put("parentObjectName", parentObjectName[1]);
      }
      if(childObjectNames != null){
        // childObjectNames holds two parallel rows, internal names in row 0 and object names in
        // row 1, so row 1 must be at least as long as row 0.
        Values[] childObjectsNamesV = new Values[childObjectNames[0].length];
        for(int i = 0; i < childObjectNames[0].length; i++){
            childObjectsNamesV[i] = new Values();
            childObjectsNamesV[i].put("internalName", childObjectNames[0][i]);
            childObjectsNamesV[i].put("objectName", childObjectNames[1][i]);
            // The sort key makes QuickSort order the records by internalName; for rows {"B","A"}
            // and {"bN","aN"} the output is A/aN then B/bN.
            childObjectsNamesV[i].setSortKey("internalName");
        }
        idc.put("childObjects", QuickSort.sort(childObjectsNamesV));
      }
      // Empty name arrays are left out of the pipeline entirely instead of being written as empty
      // arrays.
      if (boKeyfieldNames.length > 0)
         idc.put("keyfieldNames", QuickSort.sort(boKeyfieldNames));
      if (eventNames.length > 0)
         idc.put("eventNames"   , QuickSort.sort(eventNames));
      if (bapiNames.length > 0)
         idc.put("bapiNames"    , QuickSort.sort(bapiNames));
      idc.destroy();
   }

   /**
    * Requires defObjectTypeName and parameterName plus one of bapiName or eventName, and describes
    * that parameter's name, optionality, table flag, direction, type and DDIC data.
    */
   public static final void getParameterDefinition(
      IData pipeline
      )
      throws ServiceException
   {
      IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
      String  systemId;
      String  objectTypeName;
      String  parameterName;
      String  verbName;
      String  internalName;
      IBORepository  bor;
      IBusinessObject bo;
      IParameterList  verb = null;
      IParameter      parameter = null;
      // extract the params
      systemId     = idc.getString("systemId");
      if (idc.first("defObjectTypeName"))
         objectTypeName = idc.getString();
      else
         throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
                 101,
                 WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER,
                 "defObjectTypeName");
                 
      if (idc.first("parameterName"))
         parameterName = idc.getString();
      else
          throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
                    101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER,
                    "parameterName");
      try{            
          bor = _mgr.getFirstMatchingSAPSystem(systemId).getBoRepository();
          bo = bor.getBusinessObjectByType(objectTypeName);
          internalName = null;
          verbName = idc.getString("bapiName");
          // bapiName wins when both are present; a BAPI parameter reports its implementation name,
          // while an event parameter reports its internal name.
          if (verbName != null){
            verb      = bo.getBapi(verbName);
            parameter = verb.getParameter(parameterName);
 	    internalName = parameter.getImplementationName();
          }
          else{
            verbName = idc.getString("eventName");
            if (verbName != null){
              verb      = bo.getEvent(verbName);
              parameter = verb.getParameter(parameterName);
              internalName = parameter.getInternalName();
            }
            else{
                // Neither bapiName nor eventName is present, so the error names bapiName as the
                // missing input.
                throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
                            101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER,
                            "bapiName");
            }
          }
          
          idc.put("internalName"              , internalName);
          idc.put("isOptional"                , parameter.isOptional());
	      idc.put("isTable"                 , parameter.isMultilined());
          // Direction and definition kind serve as indexes into fixed text arrays, so their values
          // must stay within those arrays' bounds.
          idc.put("direction"           , IParameter.directionTexts[parameter.getDirection()]);
          idc.put("type"                , IDdicReference.typekindTexts[parameter.getDefinitionKind()]);
          idc.put("ddicReference"       , parameter.getDdicReference());
      }catch (SAPBasicException e) {
         idc.destroy();
         throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
      }

      try {
         // As in getKeyfieldDefinition, ddicStructure is optional and is skipped when the
         // parameter's reference kind has none.
         idc.put("ddicStructure"    , parameter.getDdicStructure());
      } catch (WrongTypeKindException e) {
      // nothing to do
      } finally {
         idc.destroy();
      }

   }

    /**
     * Passes objectName through as a pattern with no required-input check and puts the system's
     * business object list under values.
     */
    public static final void listObjects(
      IData pipeline
      )
      throws ServiceException
    {
      IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
      String  systemId    = idc.getString("systemId");
      String  boPattern   = idc.getString("objectName");
      
      SAPSystem sapSystem =  _mgr.getFirstMatchingSAPSystem(systemId);
      idc.put("values", sapSystem.requestBusinessObjectList(boPattern));
      idc.destroy();
    }
 		
	/**
	 * Builds one IData per BAPI parameter, merging repository data (direction, name, optionality)
	 * with RFC metadata of the implementing function (type, length, decimals, table name).
	 */
	public static final void getBAPIInterface(
	      IData pipeline
	      )
	      throws ServiceException
	   {
	      IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
	      String systemId     = idc.getString("systemId");
	      String objectTypeName;
	      String bapiName;
	      String[] parameterNames;
	      IBapi bapi = null;
	      // extract the params
	      if (idc.first("defObjectTypeName"))
	         objectTypeName = idc.getString();
	      else
	          throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
	                    101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER,
	                    "defObjectTypeName");      
	      if (idc.first("bapiName"))
	         bapiName = idc.getString();
	      else {
	          throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
	                    101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER,
	                    "bapiName");
	      }
	      
	      SAPSystem sapSystem = null;
	      try{
    	      sapSystem = _mgr.getFirstMatchingSAPSystem(systemId);
    	      IBORepository  bor   = sapSystem.getBoRepository();
    	      IBusinessObject bo   = bor.getBusinessObjectByType(objectTypeName);
    	      bapi = bo.getBapi(bapiName);
                        
              JCoRepository repository = sapSystem.getRFCRepository();
	       JCoMetaData fparams = null;
              // A JCoException is wrapped as a basic exception with code 102 so the outer catch
              // converts it like every other lookup failure.
              try{
	         fparams = repository.getFunctionInterface(bapi.getImplementationName());
              }catch(JCoException e){
                throw com.wm.adapter.sap.util.Error.createBasicException(102,
                                              WmSAPExceptionBundle.JCO_EXCEPTION, e);
              }
                // Sorting the names first makes the parameters array alphabetical by BAPI
                // parameter name.
                parameterNames = QuickSort.sort(bapi.getParameterNames());
                
                IData[] bapiParams = new IData[parameterNames.length];
                for(int i = 0; i < bapiParams.length; i++){
		    bapiParams[i] = IDataFactory.create();
                    IParameter parameter = bapi.getParameter(parameterNames[i]);   
                    // The metadata index is found by implementation name, because the function
                    // interface knows the function module's parameter names rather than the BAPI's
                    // names.
                    int index = fparams.indexOf(parameter.getImplementationName());
               
                    IDataCursor idcP = bapiParams[i].getCursor();
                    // Direction 0 maps to "I", 1 to "E", and any other value to "C"; for example,
                    // direction 2 yields "C".
                    idcP.insertAfter("parameterType",
                        (parameter.getDirection() == 0 ? "I" :
                                (parameter.getDirection() == 1 ? "E" : "C")));
                    idcP.insertAfter("parameterName", parameter.getName());
                    idcP.insertAfter("type", fparams.getTypeAsString(index)); 
                    // Length and decimals are turned into strings by concatenation, so this list
                    // carries text where getKeyfieldProperties writes the raw values.
                    idcP.insertAfter("length", ""+SAPAdapterUtil.getFieldLength(fparams, repository, index));
                    idcP.insertAfter("decimals", ""+fparams.getDecimals(index));
                    // isOptional holds the localized yes or no display text rather than a boolean.
                    idcP.insertAfter("isOptional", (parameter.isOptional() ?
                                                    SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_YES) :
                                                    SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_DISPLAYVALUE_NO)));
                    // tabName names the record type for table parameters and for STRUCTURE fields;
                    // scalar parameters get no tabName.
                    if(parameter.isMultilined() || "STRUCTURE".equals(fparams.getTypeAsString(index)))
	                idcP.insertAfter("tabName", fparams.getRecordTypeName(index));
                    idcP.destroy();                              
	        }
                idc.put("parameters", bapiParams);
	 }catch (SAPBasicException e) {
                throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
         }finally{
                // The cursor is destroyed here on both the success and the failure path.
                idc.destroy();
        }
	}
	
	/**
	 * Requires defObjectTypeName and keyfieldName, and reports type, length and decimals of the
	 * keyfield's field inside its DDIC structure in the RFC repository.
	 */
	public static final void getKeyfieldProperties(
	      IData pipeline
	      )
	      throws ServiceException
	   {
	      IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
	      String systemId = idc.getString("systemId");
	      String objectTypeName;
	      String keyfieldName;
	      IKeyfield keyfield = null;
	      
	      // extract the params
	      if (idc.first("defObjectTypeName"))
	         objectTypeName = idc.getString();
	      else
	        throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
	                    101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER,
	                    "defObjectTypeName");
	      if (idc.first("keyfieldName"))
	         keyfieldName = idc.getString();
	      else
	        throw com.wm.adapter.sap.util.Error.createAdapterServiceException(
	                    101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER,
	                    "keyfieldName");

		SAPSystem sapSystem = null;
	      try {
	          sapSystem = _mgr.getFirstMatchingSAPSystem(systemId);
            IBORepository   bor = sapSystem.getBoRepository();
            IBusinessObject bo = bor.getBusinessObjectByType(objectTypeName);
            keyfield = bo.getKeyfield(keyfieldName);
	      } catch (SAPBasicException e) {
	          idc.destroy();
	          throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
	      }

          JCoRepository repository = sapSystem.getRFCRepository();
 
   	    try {
              // The structure comes from the keyfield's DDIC structure name and the field position
              // from its DDIC field name, and both come from the keyfield lookup above.
              JCoMetaData struct = repository.getStructureDefinition(keyfield.getDdicStructure());
              int index = struct.indexOf(keyfield.getDdicFieldname());
              idc.put("type", struct.getTypeAsString(index));
              // Length is computed by SAPAdapterUtil from the structure metadata and the
              // repository rather than read from a single field attribute.
              idc.put("length", SAPAdapterUtil.getFieldLength(struct, repository, index));
              idc.put("decimals", struct.getDecimals(index));
	      } catch (WrongTypeKindException e) {
          } catch (AbapException ae) {
          } catch (JCoException e) {
              // JCo failures are wrapped with code 102 and rethrown, while the finally block still
              // destroys the cursor.
              throw com.wm.adapter.sap.util.Error.createBasicException(102,
                                          WmSAPExceptionBundle.JCO_EXCEPTION, e);
	      } finally {
	          idc.destroy();
	      }
	   }
}
