package com.wm.adapter.sap.bo;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.data.IData;

/**
 * The <code>EventContainer</code> represents the event object container sent
 * by SAP on an Event raise.<br>
 */
public class EventContainer extends IEventContainer implements Constants {

	private static final long serialVersionUID = -7575647890890227844L;

	private static final String _CORR_OBJECT = "CORR_OBJECT";
	private IBOInstance _corrObject = null;

	public EventContainer(SAPSystem sapSystem, String evtName, String recType, IData[] elements) {
		super(sapSystem, evtName, recType, elements);
		// Only the first CORR_OBJECT element is used; the loop stops once it is set.
		for (int i = 0; i < elements.length; i++) {
			String name;
			IData data = elements[i];
			IDataPipelineCursor cursor = new IDataPipelineCursor(data.getCursor());
			name = cursor.getString(BOConstants.CFIELD_NAME_ELEMENT);
			cursor.destroy();
			if(_corrObject != null) break;
			if(name.equals(_CORR_OBJECT)) 
				_corrObject = this.createBOInstance(sapSystem, data);
		}
	}
	/**
	 * Returns the correlation object of this event.
	 * @return the IBOInstance object or <code>null</code> if not defined for this event.
	 */
	public IBOInstance getCorrelationObject() {
		return _corrObject;
	}
	/**
	 * @see com.wm.util.coder.IDataCodable#getIData()
	 */
	public IData getIData() {
		IData data = super.getIData();
		if(_corrObject != null) {
			IDataPipelineCursor idc = new IDataPipelineCursor(data.getCursor());
			idc.put("correlationObject", _corrObject.getIData());
			idc.destroy();
		}
		return data;
	}
	/**
	 * @see com.wm.util.coder.IDataCodable#setIData(com.wm.data.IData)
	 */
	public void setIData(IData data) {
		super.setIData(data);
		IDataPipelineCursor idc = new IDataPipelineCursor(data.getCursor());
		if(idc.first("correlationObject")) {
			// A container built without a correlation object creates it from the stored data.
			if(_corrObject == null) {
				IDataPipelineCursor corr = new IDataPipelineCursor(idc.getIData().getCursor());
				_corrObject = new BOInstance(evtObject.getSAPSystem(), corr.getString("logicalSystem"),
					corr.getString("objectTypeName"), new String[] {corr.getString("objectID")});
				corr.destroy();
			}
			_corrObject.setIData(idc.getIData());
		}
		idc.destroy();
	}
}
