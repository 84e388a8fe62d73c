package com.wm.adapter.sap.bapi;

import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class represents a Business object. It stores information on BAPI methods, events and 
 * keyfields.
 */
public class BusinessObject extends IBusinessObject
{
    /**
     * All four maps are recreated on each metadata extraction. keyData, eventData and methodData
     * are keyed by external name. verb2external maps an internal verb name to its external name.
     */
    protected HashMap keyData;
    protected HashMap eventData;
    protected HashMap methodData;
    protected HashMap verb2external;

    private static final long serialVersionUID = 2969166904864476257L;

    /**
     * Creates a Business Object with the indicated name for the indicated 
     * System Id.
     * If the Business Object cannot be created either because of an error
     * in communication with the SAP system or because the indicated object
     * cannot be found, a SAPBasicException (or an appropriate sub-type)
     * will be thrown.
     *  
     * 
     * @param objectName the name of the business object
     * @param objectType the type of the business object
     * @param systemId the id of the system this business object uses
     * @param parentBusinessObject the parent business object, if any
     */
    protected BusinessObject(
            String objectName, 
            String objectType, 
            String systemId,
            IBusinessObject parentBusinessObject) throws SAPBasicException {

        super(objectName, objectType, systemId, parentBusinessObject);
    }

    /**
     * Extract Metadata.
     */
    @Override
    protected JCoParameterList extractMetadata() throws SAPBasicException {
        JCoParameterList tables = super.extractMetadata();
        
        keyData = new HashMap(2);
        eventData = new HashMap(5);
        methodData = new HashMap(7);
        verb2external = new HashMap(11);
        
        // Verbs must be extracted before parameters. extractParameters resolves each row's verb
        // through verb2external, which extractVerbs fills.
        extractVerbs(tables.getTable("VERBS"));
        extractParameters(tables.getTable("PARAMETERS"));

        return tables;
    }
    
    /**
     * Checks whether the named keyfield exists in this Business Object. 
     * Execution is deferred to the parent Business Object (if present) if
     * the named keyfield is not found.
     * 
     * @param key the name under which the keyfield is defined
     * 
     * @see com.wm.adapter.sap.bapi.IBusinessObject#hasKeyfield(String)
     */
    @Override
    public boolean hasKeyfield(String key) {
        boolean hasKey = false;
        
        // is the key entry defined within our own repository?
        synchronized ( keyData ) {
            // A keyfield is looked up only by external name. Keyfields are never entered into
            // verb2external, so internal names are not resolved here.
            hasKey = keyData.containsKey(key);
        }
        if (hasKey) return hasKey;
        
        // is there a parent BO?
        if (parentBO != null) {
            return this.parentBO.hasKeyfield(key);
        }
        
        return false;
    }
    
    /**
     * Returns the requested Keyfield definition if it exists. The parent
     * Business Object is consulted if the requested keyfield cannot be found
     * in this Business Object. Otherwise, a SAPBasicException is thrown.
     * 
     * @param key the name under which the Keyfield can be found.
     * 
     * @return the IKeyfield object defined for the keyfield name
     * 
     * @see com.wm.adapter.sap.bapi.IBusinessObject#getKeyfield(String)
     */
    @Override
    public IKeyfield getKeyfield(String key) throws SAPBasicException {
        IKeyfield event = (IKeyfield) getVerb(keyData, key);
        if (event != null) return event;

        // The parent is queried with hasKeyfield before getKeyfield is called, so a miss in the
        // whole chain ends in this object's exception, naming this object.
        if (parentBO != null && parentBO.hasKeyfield(key)) {
            return parentBO.getKeyfield(key);
        }
        
        throw com.wm.adapter.sap.util.Error.createBasicException( 
                107,
                WmSAPExceptionBundle.BAPI_MISSING_VERB, 
                key,
                objectName);
    }

    /**
     * Returns a String array containing the names of keyfields. Keyfields 
     * of a parent object (if present) will be added to this list.  
     * If no keyfields are found for the Business Object and a parent is 
     * not present, then an empty (i.e. zero-length) 
     * array of Strings is returned
     * 
     * @return String[] String array containing the keyfield names
     * 
     * @see com.wm.adapter.sap.bapi.IBusinessObject#getKeyfieldNames()
     */
    @Override
    public String[] getKeyfieldNames() {
        if (parentBO == null) return getNames(keyData);

        // This object's names come first, then parent names that are not already present. A name
        // defined in both places appears once. contains makes the merge quadratic in list length.
        ArrayList thisList 
                = new ArrayList(Arrays.asList(getNames(keyData)));

        String[] parentList = parentBO.getKeyfieldNames();
        for (int i=0; i<parentList.length; i++) {
            String name = parentList[i];
            if (!thisList.contains(name)) thisList.add(name);
        }

        String[] names = new String[thisList.size()];
        return (String[]) thisList.toArray(names);
    }
   
    /**
     * Checks whether the indicated event is supported by this Business 
     * Object or by the parent business object (if present). The event is 
     * looked up by its external name or by its internal name, i.e. the verb
     * used internally by the SAP system.
     * 
     * @param eventName the name of the event to look up
     * @return the external name of the event (for example an ALE message
     *         type) or null if no entry can be found
     * 
     * @see com.wm.adapter.sap.bapi.IBusinessObject#hasEvent(String)
     */
    @Override
    public String hasEvent(String eventName) {
        String extEventName = null;
        
        // The lock on verb2external is nested inside the lock on eventData. hasBapi nests it
        // inside methodData, so the lock order is always map first, then verb2external.
        synchronized ( eventData ) {
            // A name is first tried as an external name, which is returned unchanged. Otherwise it
            // is tried as an internal verb name and mapped to its external name.
            if (eventData.containsKey(eventName)) extEventName = eventName;
            else {
                synchronized ( verb2external ) {
                    // verb2external is shared by events and methods. An internal method name
                    // passed here can therefore return that method's external name.
                    extEventName = (String) verb2external.get(eventName); 
                }
            }
        }
        
        if (extEventName != null) return extEventName;
        if (parentBO != null) return parentBO.hasEvent(eventName);
        
        return null;
    }
    
    /**
     * Returns the named event from this Business Object if present. If no 
     * event for the indicated name can be found, then the parent Business
     * Object - if present - is consulted. 
     * As a last resort, a SAPBasicException is thrown if the indicated 
     * event is referenced neither in this Business Object nor in a parent 
     * Business Object.
     * 
     * @param eventName the name of the event to retrieve
     * 
     * @return the IEvent definition corresponding to the indicated event name
     *         if found in this or a parent Business Object
     * 
     * @throws SAPBasicException if the requested event could not be found in
     *         this Business Object or in a parent Business Object
     * 
     * @see com.wm.adapter.sap.bapi.IBusinessObject#getEvent(String)
     */
    @Override
    public IEvent getEvent(String eventName) throws SAPBasicException {
        // getVerb looks up only by external name. An internal name that hasEvent accepts is not
        // found here, and if the parent cannot resolve it, the call throws.
        IEvent event = (IEvent) getVerb(eventData, eventName);
        if (event != null) return event;
        
        if (parentBO != null && parentBO.hasEvent(eventName) != null) {
            return parentBO.getEvent(eventName);
        }

        throw com.wm.adapter.sap.util.Error.createBasicException (
                107,
                WmSAPExceptionBundle.BAPI_MISSING_VERB, 
                eventName,
                objectName);
    }

    /**
     * Returns a list containing the names of all events. 
     * Event names of parent Business Objects (if present) are included 
     * in this list.
     * If no events are found for the Business Object and if no parent 
     * Business Object is present, an empty (i.e. zero-length) array of strings will be 
     * returned.
     *  
     * @return String[] the array containing the event names
     * 
     * @see com.wm.adapter.sap.bapi.IBusinessObject#getEventNames()
     */
    @Override
    public String[] getEventNames() {
        if (parentBO == null) return getNames(eventData);

        ArrayList thisList 
                = new ArrayList(Arrays.asList(getNames(eventData)));

        String[] parentList = parentBO.getEventNames();
        for (int i=0; i<parentList.length; i++) {
            String name = parentList[i];
            if (!thisList.contains(name)) thisList.add(name);
        }

        String[] names = new String[thisList.size()];
        return (String[]) thisList.toArray(names);
    }

    /**
     * Checks whether the indicated BAPI is supported by this Business Object or
     * by an inherited Business Object (if present). The BAPI is looked up
     * by the "external" name under which the BAPI is declared in the Interface
     * Repository. If that fails, the indicated name is treated as an
     * internal BAPI name.
     * 
     * @param bapiName
     * @return the external BAPI name or null if none is found
     * 
     * @see com.wm.adapter.sap.bapi.IBusinessObject#hasBapi(String)
     */
    @Override
    public String hasBapi(String bapiName) {
        String extBAPIName = null;
        
        synchronized ( methodData ) {
            if (methodData.containsKey(bapiName)) extBAPIName = bapiName;
            else {
                synchronized ( verb2external ) {
                    extBAPIName = (String) verb2external.get(bapiName);
                }
            }
        }
        
        if (extBAPIName != null) return extBAPIName;
        if (parentBO != null) return parentBO.hasBapi(bapiName);
        
        return null;
    }
    /**
     * Returns the named BAPI from this Business Object, if present. Otherwise,
     * a parent Business Object (if present) is consulted. If the indicated 
     * BAPI cannot be found in either Business Object, a SAPBasicException
     * (appropriately subtyped) is thrown.
     * 
     * @param bapiName
     * @return the IBapi definition for the indicated name
     * 
     * @throws SAPBasicException
     *
     * @see com.wm.adapter.sap.bapi.IBusinessObject#getBapi(String)
     */
    @Override
    public IBapi getBapi(String bapiName) throws SAPBasicException {
        IBapi bapi = (IBapi) getVerb(methodData, bapiName);
        if (bapi != null) return bapi;
        
        if (parentBO != null && parentBO.hasBapi(bapiName) != null) {
            return parentBO.getBapi(bapiName);
        }

        throw com.wm.adapter.sap.util.Error.createBasicException (
                107,
                WmSAPExceptionBundle.BAPI_MISSING_VERB, 
                bapiName,
                objectName);
    }
    
    /**
     * Returns a list containing the names of all BAPI's supported by this 
     * Business Object and those supported by inherited Business Objects. 
     * If no BAPI's are supported by this Business Object, an empty (i.e. 
     * zero-length) array of Strings is returned.
     * 
     * @return String[] the array containing all names for the BAPI's of this Business Object
     * 
     * @see com.wm.adapter.sap.bapi.IBusinessObject#getBapiNames()
     */
    @Override
    public String[] getBapiNames() {
        if (parentBO== null) return getNames(methodData);

        ArrayList thisList 
                = new ArrayList(Arrays.asList(getNames(methodData)));

        String[] parentList = parentBO.getBapiNames();
        for (int i=0; i<parentList.length; i++) {
            String name = parentList[i];
            if (!thisList.contains(name)) thisList.add(name);
        }

        String[] names = new String[thisList.size()];
        return (String[]) thisList.toArray(names);
    }

    // private methods below
    
    /**
     * Extract parameters for event/bapi/function.
     * 
     * @param parastable
     */
    private void extractParameters(JCoTable parastable) {
        int rows = parastable.getNumRows();
        // An empty table returns at once. Otherwise the loop reads the current row and advances
        // with nextRow, without resetting to the first row.
        if (rows == 0) return;
        
        for (int i=0; i<rows; i++) {
            ParameterListDataHolder pList = null;

            String verbName = parastable.getString(1);
            // Rows whose verb was not registered by extractVerbs give null and are skipped.
            // Keyfield rows are always skipped, because keyfields are never added to
            // verb2external.
            String extVerbName = (String) verb2external.get(verbName);
            
            char paramType = parastable.getChar(2);
            
            switch(paramType) {
            case 'M':  // method or function
                if (extVerbName != null) {
                    pList = (ParameterListDataHolder) methodData.get(extVerbName);
                }
                break;
            case 'E':  // event
                if (extVerbName != null) {
                    pList = (ParameterListDataHolder) eventData.get(extVerbName);
                }
                break;
            default:
                break;
            }
            
            if (pList != null) {
                ParameterDataHolder pdef = new ParameterDataHolder(systemId);
                pdef.verbName = verbName;
                pdef.parameter = parastable.getString(4);
                pdef.externalName = parastable.getString(12);
        
                char refType = parastable.getChar(13);
                
                switch(refType) {
                    
                // A reference type of 'O' marks a parameter defined by a type name (definitionKind
                // 1). Every other value uses struct and field (definitionKind 0).
                case 'O':
                    pdef.ddicTypeName    = parastable.getString(34);
                    pdef.definitionKind 
                            = 1;
                    break;
                
                default:
                    pdef.functionParaName = parastable.getString(5);
                    pdef.ddicStruct  = parastable.getString(14);
                    pdef.ddicField   = parastable.getString(15);
                    pdef.definitionKind 
                            = 0;
                }
                
                // The column holds "X" when the parameter is mandatory, so optional is its
                // negation. Any other value, including blank, means optional.
                pdef.optional   = !parastable.getString(17).equals("X");
                pdef.multilined = parastable.getString(18).equals("X");
                    
                String dir = parastable.getString(16);
                // "I" maps to 0 and "E" maps to 1. Every other code maps to 2.
                if (dir.equals("I")) {
                    pdef.direction = 0;
                }
                else if (dir.equals("E")) {
                    pdef.direction = 1;
                }
                else {
                    pdef.direction = 2;
                }
                
                pList.addParameter(pdef);
            }
            parastable.nextRow();
        }
    }
    
    /**
     * Evaluate all verbs received from the SAP initialization call.
     *  
     * @param verbsTable JCo table parameter of the SAP initialization call
     */
    private void extractVerbs(JCoTable verbsTable) {
        // The cursor is reset to the first row because the loop reads the current row and advances
        // after each pass.
        verbsTable.firstRow();
        int rows = verbsTable.getNumRows();
        
        if (rows == 0) return;
        
        for (int i=0; i<rows; i++) {
            if (verbsTable.getString(2).equals("K")) {
                String defObjectTypeName = verbsTable.getString(11);
                // A holder is created for every keyfield row, but it is stored only when the
                // defining object type is this type or modObjectType. Inherited keyfields are left
                // to the parent.
                KeyfieldDataHolder kDef = new KeyfieldDataHolder(systemId);
                
                if (defObjectTypeName.equals(this.objectType) 
                        || defObjectTypeName.equals(modObjectType) ) {
                    kDef.verbName = verbsTable.getString(1);
                    kDef.externalName = verbsTable.getString(22);
                    kDef.objectTypeName = objectType;
                    kDef.objectName = objectName;
                    kDef.ddicField = verbsTable.getString(5);
                    kDef.ddicStruct = verbsTable.getString(4);
                    
                    synchronized ( keyData ) {
                        // A repeated external name replaces the earlier keyfield.
                        keyData.put(kDef.externalName, kDef);
                    }
                }
            }
            else if (verbsTable.getString(2).equals("E") 
                    && !verbsTable.getString(55).equals("X") ) {
                String defObjectTypeName = verbsTable.getString(11);
                EventDataHolder eDef = new EventDataHolder(this);
                
                if (defObjectTypeName.equals(objectType) 
                        || defObjectTypeName.equals(modObjectType)) {
                    eDef.verbName = verbsTable.getString(1);
                    eDef.externalName = verbsTable.getString(22);
                    eDef.noOfParas = verbsTable.getInt(39);
                    
                    synchronized ( eventData ) {
                        eventData.put(eDef.externalName, eDef);
                    }
                    synchronized ( verb2external ) {
                        verb2external.put(eDef.verbName , eDef.externalName);
                    }
                }
            }
            else if (verbsTable.getString(2).equals("M") 
                    && verbsTable.getString(51).equals("X") ) {
                MethodDataHolder mDef = new MethodDataHolder(this);
                mDef.verbName = verbsTable.getString(1);
                mDef.externalName = verbsTable.getString(22);
                mDef.isStatic = verbsTable.getString(48).equals("X");
                    mDef.isDialog = verbsTable.getString(14).equals("X");
                mDef.abapName = verbsTable.getString(21);
                mDef.noOfParas = verbsTable.getInt(39);

                synchronized ( methodData ) {
                    methodData.put(mDef.externalName, mDef);
                }
                synchronized ( verb2external ) {
                    verb2external.put(mDef.verbName, mDef.externalName);
                }
            }
            verbsTable.nextRow();
        }
    }
    
    /**
     * Returns the IVerb associated with the indicated name in 
     * the supplied HashMap
     * 
     * @param map collection to get verb from
     * @param verbName the name of the requested verb
     * @return the verb, or null if none is found
     */
    private IVerb getVerb(HashMap map, String verbName) {
        Object o = null;
        
        if (map != null) {
            synchronized (map) {
                o = map.get(verbName);
            }
        }
        
        if (o != null) return (IVerb) o;
        return null;
    }

    /**
     * Extracts the names present in the indicated HashMap.
     *  
     * @param map collection
     * @return String[] names present in the indicated HashMap
     */
    protected static String[] getNames(HashMap map) {
        // Iteration stops after size keys. This holds under the map's lock as long as every writer
        // also synchronizes on the map.
        synchronized (map) {
            int size = map.size();

            if (size == 0) return new String[0];
            String[] keys = new String[size];
            
            Iterator it = map.keySet().iterator();
            for (int i=0; i<size; i++) {
                String name = (String) it.next();
                keys[i] = name;
            }
            
            return keys;
        }
    }
}
