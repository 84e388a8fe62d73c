package com.wm.adapter.sap.bapi;

import java.io.Serializable;

/**
 * This is the interface for a keyfield.
 */
public interface IKeyfield extends IVerb, IDdicReference, Serializable
{
} // interface IKeyfield
