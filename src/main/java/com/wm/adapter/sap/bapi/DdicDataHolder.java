package com.wm.adapter.sap.bapi;

import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;

/**
 * Base class for dictionary references. definitionKind chooses between a type name (1) and a
 * structure with an optional field (any other value).
 */
abstract class DdicDataHolder implements IDdicReference
{
    protected String systemId = null;
    
    protected String ddicStruct = null;
    protected String ddicField = null;
    protected String ddicTypeName = null;
    protected byte definitionKind;
    
    public DdicDataHolder(String systemId) {
        this.systemId = systemId;
    }
    /**
     * Returns the reference for this DdicReference
     * This depends on the definitionKind of this DdicReference. For a type
     * name definition the type name is returned. Otherwise, if a field is
     * set, a String e.g. "EKPO-WERKS" is returned, else a String e.g. "MARA".
     * 
     * @return String the reference... 
     */
    @Override
    public String getDdicReference() {
        switch(definitionKind) {
        case 1:
            return ddicTypeName;
            
        default:                
            // An empty field name counts the same as null. For example, struct "MARA" with field
            // "" gives "MARA", and with field "MATNR" gives "MARA-MATNR".
            if (ddicField != null && !ddicField.equals("")) {
                return ddicStruct + "-" + ddicField;
            }
            else return ddicStruct;
        }
    }
    
    /**
     * Retrieves the kind of DDic definition this object represents
     * Can be:<br>
     * <li> IDdicReference.STRUCT_FIELD_DEFINITION
     * <li> IDdicReference.TYPENAME_DEFINITION
     * @return a byte indicating this definitionType
     */
    @Override
    public byte getDefinitionKind() {
        return definitionKind;
    }
    /**
     * Retrieves this object's DDic structure. This is usually a transparent
     * table-name.
     */
    @Override
    public String getDdicStructure() throws WrongTypeKindException {
        // This returns the stored value whatever definitionKind is, and may return null for a
        // type-name definition.
        return ddicStruct;
    }
    
    /**
     * Retrieves the name of this object's DDic field or RFC-parameter.
     * This is used in conjunction with getDdicStruct.
     */
    @Override
    public String getDdicFieldname() throws WrongTypeKindException {
        return ddicField;
    }
    
    /**
     * Retrieves the name of this object's DDic Type.
     * @throws WrongTypeKindException if no type name is set
     */
    @Override
    public String getDdicTypename() throws WrongTypeKindException {
        // This throws whenever no type name is stored, even if definitionKind is 1.
        if (ddicTypeName != null) {
            return ddicTypeName;
        }
        
        String exMsg = SAPAdapter.getMessage(
                WmSAPResourceBundle.WMSAP_BAPI_PARM_VIA_STRUCT_AND_FIELD);
        throw new WrongTypeKindException(exMsg);
    }
}
