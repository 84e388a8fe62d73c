/*
 * Reads metadata from an SAP system's RFC repository and returns it to the pipeline as arrays of
 * IData rows. The rows describe either the parameters of a function module or the fields of a
 * structure plus its total length. Requested names are trimmed and uppercased before lookup, and a
 * name that is absent or not found raises a service exception. releaseSession hands the pipeline
 * to the session manager.
 */
package com.wm.adapter.sap.service;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoRepository;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPRepository;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.spi.SessionManager;
import com.wm.adapter.sap.util.Error;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

public final class Client implements Constants {

static final Client _instance = new Client();
/** @exclude */
static Client _newInstance() { return new Client(); }
/** @exclude */
static Client _cast(Object o) { return (Client)o; }


/**
 * 	<P>Use this service to get the interface of an SAP function module. It will throw an exception if the function
 *  module doesn't exist on the SAP system.
 */
public static final void getFunctionInterface(IData pipeline) throws ServiceException {
IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
String rfcName = idc.getTrimmedString("$rfcname");
if(rfcName==null || rfcName.length()==0) throw Error.createAdapterServiceException(105, WmSAPExceptionBundle.REP_FUNCTION_NAME_IS_REQUIRED);
rfcName = rfcName.toUpperCase();
idc.setValue(rfcName);
JCoRepository repository;
// systemId serves only as a fallback. If the SAP system cannot be resolved, the repository
// registered under this id is used; with no id or no such repository, the original exception is
// rethrown.
String systemID = idc.getTrimmedString("systemId");
try {
	SAPSystem sapSystem = SAPAdapterUtil.getSAPSystem(idc);
	repository = sapSystem.getRFCRepository();
	// On success, systemID becomes the resolved system's id, which the not-found message below
	// reports.
	systemID = sapSystem.getSAPSystemID();
} catch(SAPBasicException e) {
	if(systemID==null || systemID.length()==0) throw e;
	SAPRepository sapRep = SAPSystem.mgr.getRepository(systemID);
	if(sapRep==null) throw e;
	repository = sapRep.getRFCRepository();
}

JCoListMetaData fparams = null;
try {
	fparams = repository.getFunctionInterface(rfcName.trim());
} catch(JCoException e) { throw Error.createBasicException(102, WmSAPExceptionBundle.JCO_EXCEPTION, Error.getMessage(e));}
if(fparams==null)
	throw Error.createAdapterServiceException(105, WmSAPExceptionBundle.REP_FUNCTION_NON_EXISTING, rfcName, systemID);
// One row is built per interface parameter, in repository order.
IData[] fparamsV = new IData[fparams.getFieldCount()];
for(int i=0;i<fparamsV.length;i++) {
	fparamsV[i] = IDataFactory.create();
	IDataCursor idcP = fparamsV[i].getCursor();
	// For table and structure parameters, tabName holds the record type name; for plain fields, it
	// holds the referenced field name.
	boolean isTableOrStruct = fparams.isTable(i) || fparams.isStructure(i);
	String fieldName = isTableOrStruct ? fparams.getRecordTypeName(i) : fparams.getRecordFieldName(i);
	idcP.insertAfter("paramClass", SAPAdapterUtil.getParameterClass(fparams, i));
	idcP.insertAfter("parameter",fparams.getName(i));
	idcP.insertAfter("tabName",fieldName);
	idcP.insertAfter("type",fparams.getTypeAsString(i));
	// Numbers are stored as strings; for example, 2 decimals becomes "2".
	idcP.insertAfter("length",SAPAdapterUtil.getFieldLength(fparams, repository, i)+"");
	idcP.insertAfter("decimals",fparams.getDecimals(i)+"");
	idcP.insertAfter("optional",fparams.isOptional(i)?SAPAdapterUtil.yesNo(true):SAPAdapterUtil.yesNo(false));
	// default appears only on optional parameters with a non-null default, so required parameters
	// never carry one.
	if(fparams.isOptional(i))
		if(fparams.getDefault(i)!=null)
			idcP.insertAfter("default",fparams.getDefault(i));
	// Only the row cursor is released; the filled row stays in the array.
	idcP.destroy();
}
idc.put("params",fparamsV);
idc.destroy();
}

public static final void getStructureDefinition(IData pipeline) throws ServiceException {
IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
String struct = idc.getTrimmedString("structName");
if(struct==null || struct.length()==0) throw Error.createAdapterServiceException(105, WmSAPExceptionBundle.REP_STRUCTURE_NAME_IS_REQUIRED);
struct = struct.toUpperCase();
idc.setValue(struct);
// Unlike getFunctionInterface, this has no fallback repository, so a failure to resolve the system
// propagates directly.
SAPSystem sapSystem = SAPAdapterUtil.getSAPSystem(idc);
JCoRepository repository = sapSystem.getRFCRepository();
JCoRecordMetaData fields = null;
try {
	fields = repository.getStructureDefinition(struct.trim());
} catch(JCoException e) { throw Error.createBasicException(102, WmSAPExceptionBundle.JCO_EXCEPTION, Error.getMessage(e));}
if(fields==null)
	throw Error.createAdapterServiceException(105, WmSAPExceptionBundle.REP_STRUCTURE_NON_EXISTING, struct, sapSystem.getSAPSystemID());
IData[] fieldsV = new IData[fields.getFieldCount()];
for(int i=0;i<fieldsV.length;i++) {
	fieldsV[i] = IDataFactory.create();
	IDataCursor idcF = fieldsV[i].getCursor();
	idcF.insertAfter("fieldName", fields.getName(i));
	String tabName = fields.getRecordTypeName(i);
	// tabName is added only when JCo reports a record type for the field.
	if(tabName!=null)
		idcF.insertAfter("tabName", tabName);
	// position is 1-based, so the first field is "1".
	idcF.insertAfter("position", ""+(i+1));
	idcF.insertAfter("length", ""+SAPAdapterUtil.getFieldLength(fields, repository, i));
	idcF.insertAfter("decimals", ""+fields.getDecimals(i));
	idcF.insertAfter("type", fields.getTypeAsString(i));
	idcF.insertAfter("description", fields.getDescription(i));
	idcF.destroy();
}
idc.put("fields", fieldsV);
// tabLength is the record length of the whole structure as reported by JCo.
idc.put("tabLength", ""+fields.getRecordLength());
idc.destroy();
}

public static final void releaseSession(IData pipeline) throws ServiceException { SessionManager.releaseConnection(pipeline); }

} // end of class Client
