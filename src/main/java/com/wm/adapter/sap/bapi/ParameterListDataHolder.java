/*
 * Collects the parameter definitions of one business object member under their external names, and
 * keeps a second map from each definition's parameter field to that external name. addParameter
 * fills both maps. The getters read them and raise an error when the declared count noOfParas
 * differs from the number of stored definitions.
 */
package com.wm.adapter.sap.bapi;

import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;

import java.util.Collection;
import java.util.HashMap;

class ParameterListDataHolder implements IParameterList {

	private static final long serialVersionUID = 5016597081319673285L;
	/**
	 * Definitions keyed by external name; a second definition with the same external name replaces
	 * the first.
	 */
	private HashMap _paras;
	/**
	 * Maps each definition's parameter field to its external name, so hasParameter accepts that
	 * name too.
	 */
	private HashMap _verb2external;
	/**
	 * Declared count that both getters check against the map size; addParameter leaves it
	 * unchanged.
	 */
	protected int noOfParas = 0;
	
	protected BusinessObject bo;

	public ParameterListDataHolder() {
		_paras = new HashMap(11);
		_verb2external = new HashMap(11);
	}

	public ParameterListDataHolder(BusinessObject bobj) {
		bo = bobj;
		_paras = new HashMap(11);
		_verb2external = new HashMap(11);
	}
	
	/* (non-Javadoc)
	 * @see com.wm.adapter.sap.bapi.IParameterList#getParameters()
	 */
	public IParameter[] getParameters() throws SAPBasicException {
		// An empty list yields null here, but an empty array from getParameterNames.
		if(noOfParas == 0) {
			return null;
		}
		synchronized (_paras) {
			Collection mapSet = _paras.values();
			if(noOfParas != mapSet.size()) {
				throw com.wm.adapter.sap.util.Error.createBasicException(107, WmSAPExceptionBundle.BAPI_PARAMETER_COUNT_DIFFERS_FROM_DESC);
			}
			return (IParameter[]) (IParameter[]) mapSet.toArray(new IParameter[mapSet.size()]);
		}
	}

	/* (non-Javadoc)
	 * @see com.wm.adapter.sap.bapi.IParameterList#getParameterNames()
	 */
	public String[] getParameterNames() throws SAPBasicException {
		if(noOfParas == 0) {
			return new String[0];
		}
		String[] buffer = BusinessObject.getNames(_paras);
		if(noOfParas != buffer.length) {
			throw com.wm.adapter.sap.util.Error.createBasicException(107, WmSAPExceptionBundle.BAPI_PARAMETER_COUNT_DIFFERS_FROM_DESC);
		}
		return buffer;
	}

	/* (non-Javadoc)
	 * @see com.wm.adapter.sap.bapi.IParameterList#getParameter(java.lang.String)
	 */
	public IParameter getParameter(String name) throws SAPBasicException {
		IParameter para = (IParameter) _paras.get(name);
		if(para == null) {
			throw com.wm.adapter.sap.util.Error.createBasicException(107, WmSAPExceptionBundle.BAPI_PARAMETER_NOT_FOUND, name);
		}
		return para;
	}

	/* (non-Javadoc)
	 * @see com.wm.adapter.sap.bapi.IParameterList#hasParameter(java.lang.String)
	 */
	public String hasParameter(String name) {
		// A key of _paras comes back unchanged, a parameter field name comes back as its
		// registered external name, and anything else gives null.
		if(_paras.containsKey(name)) {
			return name;
		} else {
			String extVerbName = (String)_verb2external.get(name);
			if(extVerbName != null) {
				return extVerbName;
			}
		}
		return null;
	}

	public void addParameter(ParameterDataHolder pDef) {
		synchronized (_paras) {
			_paras.put(pDef.externalName, pDef);
		}
		synchronized (_verb2external) {
			_verb2external.put(pDef.parameter, pDef.externalName);
		}
	}
}
