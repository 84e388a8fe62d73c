/*
 * Abstract base for an SAP business object instance identified by logical system, object type and
 * key, and tied to a resolved SAPSystem. The constructor either looks the system up from the
 * logical system string, or takes the given system and only logs whether the string agrees with
 * it. It then loads type metadata through the subclass hook getBusinessObjectMetaData and takes
 * the object name from that metadata. The four string fields are exposed under the keys
 * logicalSystem, objectName, objectTypeName and objectID through getIData/setIData and
 * getValue/setValue, and setting logicalSystem through either path reruns the system lookup.
 * Equality and toString rely on the system's ID and client.
 */
package com.wm.adapter.sap.bo;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.bapi.IBusinessObject;
import com.wm.adapter.sap.bapi.IKeyfield;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.Error;
import com.wm.adapter.sap.util.FastStringBuffer;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.coder.Codable;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;

public abstract class IBOInstance implements Serializable, Codable, IDataCodable, Constants {

	/**
	 * Type metadata returned by getBusinessObjectMetaData during construction; its getName
	 * supplies objectName and its getKeyfield serves getKeyFieldMetaData.
	 */
	protected IBusinessObject boMetaData;
	
	protected SAPSystem sapSystem;
	/**
	 * Logical system as the constructor received it, or a string that setLogicalSystem accepted
	 * and resolved to a system.
	 */
	protected String ls;
	protected String objectTypeName;
	protected String objectName;
	protected String objectId;
	
	public SAPSystem getSAPSystem() {
		return this.sapSystem;
	}

	public String getLogicalSystem() {
		return this.ls;
	}

	public String getName() {
		return this.objectName;
	}

	public String getObjectType() {
		return this.objectTypeName;
	}
    
	public String getObjectId() {
		return this.objectId;
	}

	/**
	 * Accepts only two layouts: 8 characters starting with LS, or 10 characters with CLNT at
	 * positions 3-6, ignoring case; anything else, null included, throws. For LSABC100 the system
	 * ID is ABC and the client 100, and ABCCLNT100 gives the same pair.
	 */
	public void setLogicalSystem(String ls) throws SAPBasicException {	
		if (ls == null || ls.length() < 8) {
			throw Error.createBasicException(107, WmSAPExceptionBundle.BO_LS_UNEXPECTED_VALUE, ls);
		}
		
		if (ls.length() == 8) {	// LSNNNMMM  (N: SAPSystem, M: Client)
			if (!ls.toUpperCase().startsWith("LS")) {
				throw Error.createBasicException(107, WmSAPExceptionBundle.BO_LS_UNEXPECTED_VALUE, ls);
			}
		} else { // NNNCLNTMMM
			// Any length of 9 or more is checked here, but only length 10 gets past the branch
			// below.
			if (!ls.substring(3, 7).equalsIgnoreCase("CLNT")) {
				throw Error.createBasicException(107, WmSAPExceptionBundle.BO_LS_UNEXPECTED_VALUE, ls);
			}
		}
				
		String systemId, client;
		if (ls.length() == 8) {
			systemId = ls.substring(2, 5);
			client = ls.substring(5, 8);
		} else if (ls.length() == 10) {
			systemId = ls.substring(0, 3);
			client = ls.substring(7, 10);
		} else {
			throw Error.createBasicException(107, WmSAPExceptionBundle.BO_LS_UNEXPECTED_VALUE, ls);
		}
		// A match replaces sapSystem; the ls field is assigned only once a system is found.
		if ((systemId != null) && (client != null)) {
			sapSystem = SAPSystem.mgr.getFirstMatchingSAPSystem(systemId, client);
		}
		// If the lookup yields null, sapSystem is left null when this throws.
		if (sapSystem == null) {
			throw Error.createBasicException(100,
					WmSAPExceptionBundle.BASIC_NO_SAP_SYSTEM_FOR_GIVEN_SYSTEMID_CLIENT,
					        systemId, client);
		}
		this.ls = ls;
	}
  
	/**
	 * Only the first key is kept. The metadata check runs after the assignment, so objectId
	 * changes even when this throws, and the message names the current system.
	 */
	public void setObjectId(String[] boKeys) throws SAPBasicException {
		objectId = boKeys[0];
		if (boMetaData == null) {
		  throw Error.createBasicException(103, WmSAPExceptionBundle.CON_NO_RFC_REPO, sapSystem.getSAPSystemID());
		}
	}

	public IKeyfield getKeyFieldMetaData(String keyfieldName) {
		return boMetaData.getKeyfield(keyfieldName);
	}
	
    protected IBOInstance(SAPSystem sapSystem, String ls, String boType, String[] boKeys) {
		this.sapSystem = sapSystem;

		// A null sapSystem is looked up from ls. Otherwise ls is kept as received (it may be empty,
		// see SAP note 1342823); isValidLogicalSystem only logs a mismatch.
		if (sapSystem == null) {
			setLogicalSystem(ls); // sapSystem wird gesetzt!
		} else {
			isValidLogicalSystem(ls);
			this.ls = ls;
		}

		this.objectTypeName = boType;
		// getBusinessObjectMetaData is an overridable call made during construction; sapSystem, ls
		// and objectTypeName are already set when it runs. setObjectId and getName must come after
		// it because both use boMetaData.
		this.boMetaData = getBusinessObjectMetaData();
		setObjectId(boKeys);
		this.objectName = boMetaData.getName();
    }

	/**
	 * Returns true when value equals LS+ID+client or ID+CLNT+client, ignoring case. Otherwise it
	 * logs one message picked by the first failing check (empty, too short, wrong prefix or
	 * marker, wrong system ID, wrong client) and returns false. The constructor ignores the
	 * result, so a mismatch never stops construction.
	 */
	private boolean isValidLogicalSystem(String value) throws SAPBasicException {
		String lsv1 = "LS" + sapSystem.getSAPSystemID() + sapSystem.getClient();
		String lsv2 = sapSystem.getSAPSystemID() + "CLNT" + sapSystem.getClient();
		if (lsv1.equalsIgnoreCase(value) || lsv2.equalsIgnoreCase(value)) {
			return true;
		} else {
			if (value.length() == 0) {
				Log.log(4, 107);
			} else if (value.length() < 8) {
			    Log.log(7, 107, value);	
			} else if (value.length() == 8 && !value.toUpperCase().startsWith("LS")) { // LSV1
				Log.log(7, 107, value);
			} else if (value.length() == 8 && !value.substring(2, 5).equalsIgnoreCase(sapSystem.getSAPSystemID())) {
				Log.log(5, 107, value.substring(2, 5), sapSystem.getSAPSystemID());
			} else if (value.length() == 8 && !value.substring(5, 8).equalsIgnoreCase(sapSystem.getClient())) {
				Log.log(6, 107, value.substring(5, 8), sapSystem.getClient());
			} else if (value.length() == 10 && !value.substring(3, 7).equalsIgnoreCase("CLNT")) { // LSV2
				Log.log(7, 107, value);
			} else if (value.length() == 10 && !value.substring(0, 3).equalsIgnoreCase(sapSystem.getSAPSystemID())) {
				Log.log(5, 107, value.substring(0, 3), sapSystem.getSAPSystemID());
			} else if (value.length() == 10 && !value.substring(7, 10).equalsIgnoreCase(sapSystem.getClient())) {
				Log.log(6, 107, value.substring(7, 10), sapSystem.getClient());
			} else {
				Log.log(7, 107, value);
			}
			return false;
		}
	}
		
    public abstract IBusinessObject getBusinessObjectMetaData();
    
	/**
	 * Keys match getValueKeys and setIData, so the result can be fed back through setIData.
	 */
	public IData getIData() {
		Object[][] o = { 
			{"logicalSystem", ls},
			{"objectName", objectName},
			{"objectTypeName", objectTypeName},
			{"objectID", objectId}
		};
		return IDataFactory.create(o);
	}


	public void setIData(IData data) {
		// Each key is optional; an absent key leaves the field unchanged. logicalSystem goes
		// through setLogicalSystem, so it may throw and replaces both sapSystem and ls.
		IDataPipelineCursor idc = new IDataPipelineCursor(data.getCursor());
		if (idc.first("logicalSystem")) {
			setLogicalSystem(idc.getString());
		}
		if (idc.first("objectName")) {
			objectName = idc.getString();
		}
		if (idc.first("objectTypeName")) {
			objectTypeName = idc.getString();
		}
		if (idc.first("objectID")) {
			objectId = idc.getString();
		}
		idc.destroy();
	}


	public Object getValue(String key) {
		if (key.equals("logicalSystem")) {
			return ls;					  
		} else if (key.equals("objectName")) {
			return objectName;					 
		} else if (key.equals("objectTypeName")) {
			return objectTypeName;					 
		} else if (key.equals("objectID")) {
			return objectId;					 
		} else {
			return null;
		}
	}

	/**
	 * Unknown keys are ignored and values are cast to String; logicalSystem reruns the system
	 * lookup and may throw.
	 */
	public void setValue(String key, Object value) {
		if (key.equals("logicalSystem")) {
			setLogicalSystem((String)value);
		} else if (key.equals("objectName")) {
			objectName = (String)value;
		} else if (key.equals("objectTypeName")) {
			objectTypeName = (String)value;
		} else if (key.equals("objectID")) {
			objectId = (String)value;
		}
	}
			
	public String[] getValueKeys() {
		String[] s = { "logicalSystem", "objectName", "objectTypeName", "objectID" };
		return s;
	}

	
	/**
	 * Gives e.g. ClassName[ORDER[ABC-100](42)] with an object ID, or ClassName[ORDER[ABC-100]]
	 * without one; sapSystem must be set.
	 */
	public String toString() {		
		FastStringBuffer buf = new FastStringBuffer();
		buf.append(getClass().getName());
		buf.append('[').append(objectTypeName);
		buf.append('[').append(sapSystem.getSAPSystemID()).append('-').append(sapSystem.getClient()).append(']');
		if (objectId != null) {
			buf.append('(').append(objectId).append(")]");
		} else {
			buf.append(']');
		}
		return buf.toString();
	}
	
	/**
	 * Equal only to a BOInstance with the same system ID, client, object type and object ID;
	 * logical system and object name are not compared. objectId is compared with equals directly,
	 * unlike the other fields.
	 */
	public boolean equals(Object o) {
		if (o != null && o instanceof BOInstance) {
			BOInstance bo = (BOInstance) o;
			if (!sameString(sapSystem.getSAPSystemID(), bo.getSAPSystem().getSAPSystemID())) return false;
			if (!sameString(sapSystem.getClient(), bo.getSAPSystem().getClient())) return false;
			if (!sameString(objectTypeName, bo.getObjectType())) return false;
			if (!objectId.equals(bo.getObjectId())) return false;
			return true;
		} else {
			return false;
		}
	}

	// null-safe comparison of string contents
	private static boolean sameString(String first, String second) {
		return first == null ? second == null : first.equals(second);
	}
}
