package com.wm.adapter.sap.bapi;

import java.io.Serializable;

/**
 * This is the interface for a DDIC reference.
 */
public interface IDdicReference extends Serializable
{    
    /**
     * These values double as indexes into typekindTexts, so they must stay 0 and 1 in that order.
     */
    public final static byte TYPEKIND_STRUCTURE_FIELD = 0;
    public final static byte TYPEKIND_TYPENAME = 1;
    /**
     * The array is indexed by getDefinitionKind, so its entries must stay in the same order as the
     * type kind constants.
     */
    public final static String[] typekindTexts = { "Structure-Field", "TypeName" };

    /**
     * Returns the DDIC reference of the type kind.
     * The reference is structure & fieldname if the type kind is TYPEKIND_STRUCTURE_FIELD or
     * just the typename if the type kind is TYPEKIND_TYPENAME.
     * @return DDIC reference of the type kind.
     */
    public String getDdicReference();

    /**
     * Returns the type kind of the DDIC reference.
     * @return definition kind or reference type
     */
    public byte getDefinitionKind();

    /**
     * Returns the structure of a type kind structure&fieldname.
     * @return DDIC structure name
     */
    public String getDdicStructure() throws WrongTypeKindException;

    /**
     * Returns the field of a type kind structure&fieldname.
     * @return DDIC field name
     */
    public String getDdicFieldname() throws WrongTypeKindException;

    /**
     * Returns the DDIC typename of a TYPEKIND_TYPENAME.
     * @return DDIC typename
     */
    public String getDdicTypename() throws WrongTypeKindException;
}
