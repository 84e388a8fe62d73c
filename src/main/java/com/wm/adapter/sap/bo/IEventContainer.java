/*
 * Wraps one event received from an SAP system: the receiver type, the event's business object
 * instance and a creation timestamp in the system's time zone. The element-array constructor scans
 * name/value records for the creation date, the creation time and the object reference. It builds
 * a BOInstanceEvent from the packed reference string via createBOInstance, then asks that object's
 * SAPSystem to turn date and time into a Calendar. getIData and setIData store and restore the
 * three parts, with setIData writing into the existing event object. createEventId forms a dotted
 * identifier from type, event, receiver, system and client.
 */
package com.wm.adapter.sap.bo;

import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.Error;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class IEventContainer implements Cloneable, Serializable, IDataCodable, BOConstants {

	private static final long serialVersionUID = 7346173775886946735L;

	/**
	 * Built by SAPSystem.getTimestamp from the event's date and time strings; serialized as a
	 * Date.
	 */
	protected Calendar timestamp = null;
	protected String recType = null;
	protected BOInstanceEvent evtObject  = null;
	
	public String getReceiverType() {
		return this.recType;
	}
	
	public BOInstanceEvent getEvtObject() {
		return this.evtObject;
	}
	
	public Calendar getTimestamp() {
		return this.timestamp;
	}

	public IEventContainer(SAPSystem sapSystem, String evtName, String recType, IData[] elements) {
		String date = null;
		String time = null;

		this.recType = recType;

		// Each element is a record with ELEMENT and VALUE fields; entries with a null or empty
		// value are skipped, and name must be non-null for the others.
		for (int i = 0; i < elements.length; i++) {
			IData data = elements[i];			
			IDataPipelineCursor cursor = new IDataPipelineCursor(data.getCursor());
			String name = cursor.getString("ELEMENT");
			String value = cursor.getString("VALUE");
			cursor.destroy();
			
			// The stop test runs before the current element is read, so the loop ends at the
			// element after the last of the three was found.
			if ((date != null) && (time != null) && (evtObject != null)) {
				break;
			} else if ((value != null) && (value.length() != 0)) {
				if (name.equals("_EVT_CREATION_DATE")) {
					date = value;
				} else if (name.equals("_EVT_CREATION_TIME")) {
					time = value;
				} else if (name.equals("_EVT_OBJECT")) {
					// Passing evtName makes createBOInstance build a BOInstanceEvent, which also
					// receives the whole element array. A null result leaves evtObject null, so a
					// later _EVT_OBJECT entry can still fill it.
					evtObject = (BOInstanceEvent) createBOInstance(sapSystem, data, evtName, elements);
				}
			}
		}
		// Needs evtObject set, so the elements must hold a usable _EVT_OBJECT entry; date or time
		// may still be null here.
		timestamp = evtObject.getSAPSystem().getTimestamp(date, time);
	}

	public IEventContainer(String recType, BOInstanceEvent evtObject, String date, String time) {
		this.recType = recType;
		this.evtObject = evtObject;
		if (evtObject == null) {
			String message = Error.getErrorMessage(100, WmSAPExceptionBundle.BASIC_OBJ_CREATION_ERROR, toString()); 
			throw new ExceptionInInitializerError(message);
		}
		timestamp = evtObject.getSAPSystem().getTimestamp(date, time);
	}
	
	protected IBOInstance createBOInstance(SAPSystem sapSystem, IData element) {
		return createBOInstance(sapSystem, element, null, null);
	}
	
	/**
	 * VALUE packs the reference as fixed columns: characters 0-9 hold the logical system, 10-19
	 * the object type and the rest the key, each trimmed. Only TYPE o with more than 20 characters
	 * and a non-blank key yields an instance; otherwise the result is null.
	 */
	protected IBOInstance createBOInstance(SAPSystem sapSystem, IData element, String evtName, IData [] elements) {
		IDataPipelineCursor idc = new IDataPipelineCursor(element.getCursor());
		String type = idc.getString("TYPE");
		String name = idc.getString("ELEMENT");
		String length = idc.getString("ELEMLENGTH");
		String idx = idc.getString("TAB_INDEX");
		String value = idc.getString("VALUE");
		idc.destroy();

		if (!type.equals("o")) return null;
		if (value.length() <= 20) return null;
		String ls = value.substring(0, 10).trim();
		
		Log.log(3, 107, name + '[' + idx + ']' + '(' + length + ')', value); 
		if ((value != null) && (value.length() > 0)) {
			String boType = value.substring(10, 20).trim();
			String[] boKeys = new String[1];
			boKeys[0] = value.substring(20).trim();
			if ((boKeys[0] != null) && (boKeys[0].length() > 0)) {
				if (evtName != null) {
					return new BOInstanceEvent(sapSystem, ls, boType, boKeys, evtName, elements);
				} else {
					return new BOInstance(sapSystem, ls, boType, boKeys);
				}
			}
		}
		return null;
	}

	
	public IData getIData() {
		Object[][] o = { 
			{"eventObject", evtObject.getIData()},
			{"receiverType", recType},
			{"timeStamp", timestamp.getTime()},
		};
		
		return IDataFactory.create(o);
	}

	/**
	 * evtObject must already exist, since its fields are overwritten rather than replaced; the
	 * timestamp is rebuilt in the event system's time zone.
	 */
	public void setIData(IData data) {
		IDataPipelineCursor idc = new IDataPipelineCursor(data.getCursor());
		if (idc.first("eventObject")) {
			evtObject.setIData(idc.getIData());
		}
		if (idc.first("receiverType")) {
			recType = idc.getString();
		}
		if (idc.first("timeStamp")) {
			Calendar c = Calendar.getInstance();
			c.clear();
			c.setTimeZone(evtObject.getSAPSystem().getTimezone());
			c.setTime((Date) idc.getValue());
			timestamp = c;
		}
		idc.destroy();
	}

	public String toString() {
		return createEventId(evtObject.getObjectType(), evtObject.getEventMetaData().getDisplayName(), recType,
			evtObject.getSAPSystem().getSAPSystemID(), evtObject.getSAPSystem().getClient());
	}
	
	/**
	 * Parts are appended only when non-empty. For ORDER, CREATED, R, ABC and 100 the result is
	 * ORDER.CREATED.R(ABC-100), and an empty event name gives ORDER.R(ABC-100).
	 */
	public final static String createEventId(String objectType, String eventName, String receiverType,
	                                         String systemId, String client) {
		StringBuffer buffer = new StringBuffer(64);
		buffer.append(objectType);
		if ((eventName != null) && (eventName.length() != 0)) {
			buffer.append('.').append(eventName);
		}
		if ((receiverType != null) && (receiverType.length() != 0)) {
			buffer.append('.').append(receiverType);
		}
		if ((systemId != null) && (systemId.length() != 0)) {
			buffer.append('(').append(systemId);
		}
		if ((client != null) && (client.length() != 0)) {
			buffer.append('-').append(client).append(')');
		}
		return buffer.toString();
	}

	/**
	 * Takes type, system ID and client from the instance, so its sapSystem must be set.
	 */
	public final static String createEventId(IBOInstance boInstance, String eventName, String receiverType) {
		return createEventId(boInstance.getObjectType(), eventName, receiverType,
            boInstance.getSAPSystem().getSAPSystemID(), boInstance.getSAPSystem().getClient());
	}

}
