package com.wm.adapter.sap.bapi;

/**
 * This is the interface for events.
 */
public interface IEvent extends IVerb, IParameterList
{
}
