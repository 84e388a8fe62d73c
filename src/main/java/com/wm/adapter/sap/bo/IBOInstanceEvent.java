/*
 * Read-only view of an event raised on a business object: its input parameter values, single
 * parameter lookups, and parameter and event metadata.
 */
package com.wm.adapter.sap.bo;

import com.wm.adapter.sap.bapi.IEvent;
import com.wm.adapter.sap.bapi.IParameter;
import com.wm.data.IData;
import com.wm.util.coder.Codable;

import java.io.Serializable;

public interface IBOInstanceEvent extends Serializable, Codable {

	IData getInputParameters();

	Object getInputParameter(String name);
	
	IParameter getParameterMetaData(String name);
	
	IEvent getEventMetaData();
}
