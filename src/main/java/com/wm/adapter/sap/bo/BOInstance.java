/*
 * Run-time business object instance whose metadata is looked up by type name in its SAP system's
 * repository.
 */
package com.wm.adapter.sap.bo;

import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.bapi.IBORepository;
import com.wm.adapter.sap.bapi.IBusinessObject;

/**
 * The <code>BOInstance</code> class represents a run time business object instance.
 */
public class BOInstance extends IBOInstance {

	private static final long serialVersionUID = 6965849721287616472L;

	public BOInstance(SAPSystem sapSystem, String ls, String boType, String[] boKeys) {
		super(sapSystem, ls, boType, boKeys);
	}

	/**
	 * @see com.wm.adapter.sap.bo.IBOInstance#getBusinessObjectMetaData()
	 */
	public IBusinessObject getBusinessObjectMetaData() {
		IBORepository bor = null;
		// Returns null instead of failing when there is no SAP system or no repository; the
		// repository is fetched only once.
		if(sapSystem == null || (bor = sapSystem.getBoRepository()) == null) return null;
		return bor.getBusinessObjectByType(objectTypeName);
	}
}
