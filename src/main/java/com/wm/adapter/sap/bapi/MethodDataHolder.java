package com.wm.adapter.sap.bapi;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoRepository;
import com.wm.adapter.sap.SAPAdapterManager;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.coder.IDataCodable;

/**
 * This class stores the method definition data of a business object and can be
 * converted to and from an IData representation.
 */
public class MethodDataHolder extends ParameterListDataHolder implements IBapi, IDataCodable {

	private static final long serialVersionUID = 577090033366778714L;
	protected String verbName;    // sap verb name e.g. "GetDetail"
	protected String externalName; // bapi function name e.g. "GetDetail"
	protected String  abapName;
	protected boolean isStatic;
	protected boolean isDialog;
	protected boolean isFactory;
	/**
	 * isFactory() computes the factory flag once and caches it here; setIData sets isFactory and
	 * this flag, so a restored value is returned without recomputation.
	 */
	private boolean _factoryFlagChecked = false;

	/**
	 * Constructor used when the method data is restored from its IData representation.
	 */
	public MethodDataHolder() {}

	/**
	 * The business object supplies the name, type, system id and key fields that the lookups below
	 * depend on.
	 */
	public MethodDataHolder(BusinessObject bobj) {
		super(bobj);
	}

	/* (non-Javadoc)
	 * @see com.wm.adapter.sap.IObject#getName()
	 */
	public String getObjectName() {
		return bo.getName();
	}
	/* (non-Javadoc)
	 * @see com.wm.adapter.sap.bapi.IObject#getType()
	 */
	public String getObjectTypeName() {
		return bo.getType();
	}

	/**
	 * Returns the external name of the BAPI which relates to the 
	 * "Name" attribute of the "methodType" XML element:<br>
	 * 
	 * <pre>
	 * &lt;methodType&gt;
	 *    &lt;ID value="GetList"/&gt;
	 *    &lt;Name value="<b>GetList</b>"/&gt;
	 *    &lt;time_stamp value="20000927030140"/&gt;
	 *    &lt;time_stamp_GUID value="616D 55 737841 19<b></b>4741 124"/&gt;
	 *    &lt;signature_time value="20000927030141"/&gt;
	 * &lt;/methodType&gt;
	 * </pre>
	 * or <code>null</code> if not issued.
	 */
	public String getDisplayName() {
		return externalName;
	}

    /**
	 * Returns the internal name of the BAPI which relates to 
	 * the "Name" attribute of the "business" XML element.
	 * <pre>
	 * &lt;verbData Name="<b>SalesOrder</b>"/&gt;
	 *...
	 * &lt;bapiData&gt;
	 * &lt;methodData&gt;
	 * &lt;verbData Name="<b>SalesOrder</b>"/&gt;
	 * </pre>
	 * Returns <code>null</code> if not issued.
	 * @return the internal name
	 */
	public String getInternalName() {
		return verbName;
	}

    /**
     * Returns the ABAP name of the BAPI.
     * @throws SAPBasicException if no name defined
     */
    public String getImplementationName() throws SAPBasicException {
    	if(abapName != null && abapName.length() > 0) {
    		return abapName;
    	} 
    	// An empty ABAP name counts as undefined, the same as null.
    	throw com.wm.adapter.sap.util.Error.createBasicException(107, WmSAPExceptionBundle.BAPI_RFC_NOT_DEFINED_FOR_BAPI, bo.getName() + "." + externalName,bo.systemId);
    }

	public boolean isDialog() {
		return isDialog;
	}
	public boolean isStatic() {
		return isStatic;
	}
	/**
	 * The result is cached after the first call, including when it returns early; a JCoException
	 * leaves the flag set with isFactory false, so later calls return false without retrying.
	 */
	public boolean isFactory() throws SAPBasicException {
		if(_factoryFlagChecked) return isFactory;
		_factoryFlagChecked = true;
		isFactory = false;
		String[] keys = bo.getKeyfieldNames();
		// A business object without key fields never has factory methods.
		if(keys == null || keys.length == 0) return isFactory;
		try {
			SAPSystem sapSystem = SAPAdapterManager.getInstance().getFirstMatchingSAPSystem(bo.systemId);
			JCoRepository repository = sapSystem.getRFCRepository();
			JCoListMetaData paras = repository.getFunctionInterface(abapName);
			// a factory method exports every key field of the business object
			for (int i = 0; i < keys.length; i++) {
				String keyinternal = bo.getKeyfield(keys[i]).getInternalName();
				boolean found = false;
				// Every parameter with a matching name is checked, so one non-export match is
				// enough to reject the method.
				for (int j = 0; j < paras.getFieldCount(); j++) {
					if(paras.getName(j).equals(keyinternal)) {
						found = true;
						if(!paras.isExport(j)) {
							isFactory = false;
							return false;
						}
					}
				}
				// A key field absent from the function interface also rules out a factory method.
				if(!found) {
					isFactory = false;
					return false;
				}
			}
		} catch (JCoException e) {
			throw com.wm.adapter.sap.util.Error.createBasicException(107, WmSAPExceptionBundle.BAPI_ERROR_ON_RETRIEVING_FACTORY_PROPERTY, e);
		}
		isFactory = true;
		return true;
	}
	public String toString() {
		return "BOR Method "+ externalName + " (=" + verbName + ") isStatic=" + isStatic + " isDialog=" + isDialog + " abapname=" + abapName;
	}

	/* (non-Javadoc)
	 * @see com.wm.util.coder.IDataCodable#setIData(com.wm.data.IData)
	 */
	public void setIData(IData idata) {
		// Keys missing from the IData leave the current field values unchanged.
		IDataPipelineCursor idc = new IDataPipelineCursor(idata.getCursor());
		if(idc.first("INTERNAL_NAME")) verbName = idc.getString();
		if(idc.first("EXTERNAL_NAME")) externalName = idc.getString();
		if(idc.first("ABAP_NAME")) abapName = idc.getString();
		if(idc.first("STATIC")) isStatic = idc.getBoolean();
		if(idc.first("DIALOG")) isDialog = idc.getBoolean();
		if(idc.first("FACTORY")) { isFactory = idc.getBoolean(); _factoryFlagChecked = true; }
		idc.destroy();
	}
	/* (non-Javadoc)
	 * @see com.wm.util.coder.IDataCodable#getIData()
	 */
	public IData getIData() {
		IData idata = SAPAdapterUtil.createIData();
		IDataCursor idc = idata.getCursor();
		idc.insertAfter("INTERNAL_NAME",verbName);
		idc.insertAfter("EXTERNAL_NAME",externalName);
		idc.insertAfter("ABAP_NAME",abapName);
		// Booleans are stored as strings, e.g. "true", and setIData reads them back through
		// getBoolean.
		idc.insertAfter("STATIC",Boolean.toString(isStatic));
		idc.insertAfter("DIALOG",Boolean.toString(isDialog));
		idc.insertAfter("FACTORY",Boolean.toString(isFactory));
		idc.destroy();
		return idata;
	}
}
