/*
 * Offers five pipeline services that read, delete, create, disable and enable the coupling between
 * a business object's event and a receiver type in an SAP system, each through one
 * SWE_EVENT_REC_TYPE_* function called over RFC. Every service reads its required keys from the
 * pipeline cursor in a fixed order, looks up the SAP system for systemId and $client, fills the
 * function's import parameters and invokes it. JCo failures become adapter error 106, and the
 * cursor is destroyed in the finally block around the RFC step. Only the read service writes
 * results back to the pipeline; the services share no state.
 */
package wm.sap;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoStructure;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapterManager;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.Error;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

/**
 * This class contains services to access SAP's <cite>business object's</cite>
 * event receiver couplings, receiver types.
 */
public final class Bo
	implements Constants
{
	/**
	 * Eagerly created single instance; the services shown are all static, so it carries no state
	 * of its own.
	 */
	static final Bo _instance = new Bo();

	/**
	 * Returns a new instance on every call, unlike the shared _instance.
	 */
	static Bo _newInstance() { return new Bo(); }

	/**
	 * Plain cast, so a non-Bo argument throws ClassCastException and null comes back as null.
	 */
	static Bo _cast(Object o) { return (Bo)o; }

	/**
	 * Reads the coupling between a BusinessObject and a receiver type.
	 * 
	 * input:  systemId, $client, internalName (BusinessObject), eventName, receiverType
	 * output: internalName (BusinessObject), eventName, checkFM, receiverFM, destination, isActive
	 */
	public static final void getEventReceiverCoupling(IData pipeline) 
		throws ServiceException
	{		
		// get input parameters
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());	
		// Keys are checked one after another, so when several are missing the error 101 names only
		// the first one in this order: systemId, $client, internalName, eventName, receiverType.
		if (!idc.first("systemId")) {
			throw Error.createAdapterServiceException(101, 
											WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "systemId");
		}
		// getString reads the value at the position set by the preceding successful first call, so
		// each read must follow its own first check.
		String systemId = idc.getString();
		
		if (!idc.first("$client")) {
			throw Error.createAdapterServiceException(101, 
											WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "$client");
		}
		String client = idc.getString();

		// internalName of the BusinessObject
		if (!idc.first("internalName")) {
			throw Error.createAdapterServiceException(101, 
											WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "internalName");
		}
		String internalName = idc.getString();
		
		if (!idc.first("eventName")) {
			throw Error.createAdapterServiceException(101, 
											WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "eventName");
		}
		String eventName = idc.getString();
		
		if (!idc.first("receiverType")) {
			throw Error.createAdapterServiceException(101, 
											WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "receiverType");
		}
		String receiverType = idc.getString();
		
		// The system is looked up only after every input has been validated, so a missing
		// parameter (101) is reported before an unknown system/client pair (100).
		SAPSystem sapSystem = SAPAdapterManager.getInstance().getFirstMatchingSAPSystem(systemId, client);
		if (sapSystem == null) {
			throw Error.createAdapterServiceException(100, 
											WmSAPExceptionBundle.BASIC_NO_SAP_SYSTEM_FOR_GIVEN_SYSTEMID_CLIENT, 
											systemId, client);
		}
		
		try
		{			
			JCoRepository repository = sapSystem.getRFCRepository();		
			// A fresh function is built from the template for each call, so import values set here
			// do not leak into other invocations.
			JCoFunctionTemplate template = repository.getFunctionTemplate("SWE_EVENT_REC_TYPE_READ");
			JCoFunction function = template.getFunction();
			JCoParameterList inputs = function.getImportParameterList();			
			// set input parameters
			inputs.setValue("EVENT", eventName);
			inputs.setValue("OBJTYPE", internalName);
			inputs.setValue("RECTYPE", receiverType);
				
			// make RFC call
			sapSystem.invokeWithClientDest(function);
			
			// Export values are read only after the RFC call returns normally; an ABAP exception
			// jumps straight to the catch and skips everything up to the puts.
			JCoParameterList outputs = function.getExportParameterList();
			// get output parameters
			JCoStructure type_coupling = outputs.getStructure("TYPE_COUPLING");	
			// TYPE_COUPLING fields are read by position (1, 2, 4, 5, 8 and 12), so the result
			// depends on the structure's field layout; internalName and eventName are overwritten
			// with the values SAP returns.
			internalName = type_coupling.getString(1);
			eventName = type_coupling.getString(2);
			String receiverFM = type_coupling.getString(4);
			String checkFM = type_coupling.getString(5);
			String destination = type_coupling.getString(8);
			// Only the exact flag "X" means enabled; an empty or any other value yields false.
			boolean isEnabled = type_coupling.getString(12).equals("X");
					
			// assign outputs to be returned
			idc.put("internalName", internalName);
			idc.put("eventName", eventName);
			idc.put("checkFM", checkFM);
			idc.put("receiverFM", receiverFM);
			idc.put("destination", destination);
			// The flag is returned as the string "true" or "false", not as a boolean object.
			idc.put("isActive", ""+isEnabled);
		}
		catch (AbapException e) 
		{		
			// AbapException is caught before JCoException because it is a subtype; for READ_FAILED
			// only isActive is set, to "undefined", and no other outputs are written. Any other
			// ABAP key also returns normally with nothing added to the pipeline.
			if ("READ_FAILED".equals(e.getKey()))
				idc.put("isActive", "undefined");
		}
		catch (JCoException e) 
		{
			// Communication and other non-ABAP JCo failures are wrapped as adapter error 106 with
			// the original exception attached.
			throw Error.createAdapterServiceException(106, 
	  											WmSAPExceptionBundle.RFC_EXCEPTION, e);
		}
		finally {
			// Runs on success and on both catch paths, releasing the cursor after the outputs have
			// been put.
			idc.destroy();
		}
	}

	/**
	 * Deletes the coupling between a BusinessObject and a receiver type.
	 * 
	 * input:  systemId, $client, internalName (BusinessObject), eventName, receiverType
	 * output: -
	 */
	public static final void deleteEventReceiverCoupling(IData pipeline) 
		throws ServiceException
	{		
		// get input parameters
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());	
		// Same validation sequence as the read service; the first missing key decides which name
		// error 101 reports.
		if (!idc.first("systemId")) {
			throw Error.createAdapterServiceException(101, 
											WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "systemId");
		}
		String systemId = idc.getString();
		
		if (!idc.first("$client")) {
			throw Error.createAdapterServiceException(101, 
											WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "$client");
		}
		String client = idc.getString();

		// internalName of the BusinessObject
		if (!idc.first("internalName")) {
			throw Error.createAdapterServiceException(101, 
											WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "internalName");
		}
		String internalName = idc.getString();
		
		if (!idc.first("eventName")) {
			throw Error.createAdapterServiceException(101, 
											WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "eventName");
		}
		String eventName = idc.getString();
		
		if (!idc.first("receiverType")) {
			throw Error.createAdapterServiceException(101, 
											WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "receiverType");
		}
		String receiverType = idc.getString();
		
		// Resolved only after all five inputs are present.
		SAPSystem sapSystem = SAPAdapterManager.getInstance().getFirstMatchingSAPSystem(systemId, client);
		if (sapSystem == null) {
			throw Error.createAdapterServiceException(100, 
										WmSAPExceptionBundle.BASIC_NO_SAP_SYSTEM_FOR_GIVEN_SYSTEMID_CLIENT, 
										systemId, client);
		}
		
		try
		{			
			JCoRepository repository = sapSystem.getRFCRepository();		
			// The delete function takes the same three identifying keys as the read, plus
			// TRANSPORT and CLIENT.
			JCoFunctionTemplate template = repository.getFunctionTemplate("SWE_EVENT_REC_TYPE_DELETE");
			JCoFunction function = template.getFunction();
			JCoParameterList inputs = function.getImportParameterList();					
			//set input parameters
			inputs.setValue("TRANSPORT", "");
			// CLIENT is taken from the resolved system rather than from the $client input, which
			// was used only to choose that system.
			inputs.setValue("CLIENT", sapSystem.getClient());
			inputs.setValue("EVENT", eventName);
			inputs.setValue("OBJTYPE", internalName);
			inputs.setValue("RECTYPE", receiverType);
				
			// make RFC call
			sapSystem.invokeWithClientDest(function);
		}
		catch (JCoException e) 
		{
			// This service has no AbapException handler, so an ABAP exception, being a
			// JCoException, is also reported here as error 106.
			throw Error.createAdapterServiceException(106, 
				  							WmSAPExceptionBundle.RFC_EXCEPTION, e);
		}
		finally {
			idc.destroy();
		}
	}

	/**
	 * Creates a new coupling between a BusinessObject and a receiver type.
	 * 
	 * input:  systemId, $client, internalName (BusinessObject), eventName, receiverType,
	 * receiverFM, checkFM (optional), destination (optional), isActive (optional)
	 * output: -
	 */
	public static final void createEventReceiverCoupling(IData pipeline) 
		throws ServiceException
	{		
		// get input parameters
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());	
		// Required keys are checked before the optional ones, so a missing receiverFM is reported
		// even when optional values are supplied.
		if (!idc.first("systemId")) {
			throw Error.createAdapterServiceException(101, 
											WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "systemId");
		}		
		String systemId = idc.getString();
		
		if (!idc.first("$client")) {
			throw Error.createAdapterServiceException(101, 
											WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "$client");
		}	
		String client = idc.getString();

		// internalName of the BusinessObject
		if (!idc.first("internalName")) {
			throw Error.createAdapterServiceException(101, 
											WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "internalName");
		}
		String internalName = idc.getString();
		
		if (!idc.first("eventName")) {
			throw Error.createAdapterServiceException(101, 
											WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "eventName");
		}
		String eventName = idc.getString();
		
		if (!idc.first("receiverType")) {
			throw Error.createAdapterServiceException(101, 
											WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "receiverType");
		}
		String receiverType = idc.getString();
		// receiverFM is required only by this service; the others take no function module names.
		if (!idc.first("receiverFM")) {
			throw Error.createAdapterServiceException(101, 
											WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "receiverFM");
		}
		String receiverFM = idc.getString();
		
		// optional parameter
		String checkFM = "";
		if (idc.first("checkFM"))
			checkFM = idc.getString();

		// optional parameter
		String destination = "";
		if (idc.first("destination"))
			destination = idc.getString();
		
		// optional parameter
		// default: activate coupling between BusinessObject and receiver type
		boolean isActive = true;
		// isActive defaults to true, so a coupling created without this key is enabled; getBoolean
		// converts the pipeline value at the cursor.
		if (idc.first("isActive"))
			isActive = idc.getBoolean();
		
		SAPSystem sapSystem = SAPAdapterManager.getInstance().getFirstMatchingSAPSystem(systemId, client);
		if (sapSystem == null) {
			throw Error.createAdapterServiceException(100, 
										WmSAPExceptionBundle.BASIC_NO_SAP_SYSTEM_FOR_GIVEN_SYSTEMID_CLIENT, 
										systemId, client);
		}
		try
		{			
			JCoRepository repository = sapSystem.getRFCRepository();		
			JCoFunctionTemplate template = repository.getFunctionTemplate("SWE_EVENT_REC_TYPE_ENTER");
			JCoFunction function = template.getFunction();
			JCoParameterList inputs = function.getImportParameterList();					
			//set input parameters
			inputs.setValue("CLIENT", sapSystem.getClient());
			inputs.setValue("EVENT", eventName);
			inputs.setValue("OBJTYPE", internalName);
			inputs.setValue("RECTYPE", receiverType);
			// The optional check and receiver module names map to CHECKFB and RECFB; an omitted
			// checkFM is sent as empty.
			inputs.setValue("CHECKFB", checkFM);
			inputs.setValue("RECFB", receiverFM);
			inputs.setValue("RFC_DESTINATION", destination);
			// Boolean mapped to SAP's flag convention: true becomes "X", false becomes the empty
			// string, the reverse of the mapping used when reading.
			inputs.setValue("ENABLED", (isActive?"X":""));
			// Passed as the empty string on every call, like TRANSPORT in the delete service.
			inputs.setValue("IMPLICIT_TRANSPORT", "");

			// make RFC call
			sapSystem.invokeWithClientDest(function);
		}
		catch (JCoException e) 
		{
			// Any JCo failure, including an ABAP exception raised by the function, is reported as
			// error 106.
			throw Error.createAdapterServiceException(106, 
				  							WmSAPExceptionBundle.RFC_EXCEPTION, e);
		}
		finally {
			idc.destroy();
		}
	}

	/**
	 * Disables a receiver type from a BusinessObject's event.
	 * 
	 * input:  systemId, $client, internalName (BusinessObject), eventName, receiverType
	 * output: -
	 */
	public static final void disableEventReceiverType(IData pipeline) 
		throws ServiceException
	{		
		// get input parameters
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());	
		// Takes the same five required inputs as the delete service, validated in the same order.
		if (!idc.first("systemId")) {
			throw Error.createAdapterServiceException(101, 
											WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "systemId");
		}
		String systemId = idc.getString();
		
		if (!idc.first("$client")) {
			throw Error.createAdapterServiceException(101, 
											WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "$client");
		}
		String client = idc.getString();

		// internalName of the BusinessObject
		if (!idc.first("internalName")) {
			throw Error.createAdapterServiceException(101, 
										WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "internalName");
		}
		String internalName = idc.getString();
		
		if (!idc.first("eventName")) {
			throw Error.createAdapterServiceException(101, 
											WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "eventName");
		}
		String eventName = idc.getString();
		
		if (!idc.first("receiverType")) {
			throw Error.createAdapterServiceException(101, 
										WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "receiverType");
		}
		String receiverType = idc.getString();
		
		SAPSystem sapSystem = SAPAdapterManager.getInstance().getFirstMatchingSAPSystem(systemId, client);
		if (sapSystem == null) {
			throw Error.createAdapterServiceException(100, 
										WmSAPExceptionBundle.BASIC_NO_SAP_SYSTEM_FOR_GIVEN_SYSTEMID_CLIENT, 
										systemId, client);
		}
		
		try
		{
			JCoRepository repository = sapSystem.getRFCRepository();		
			// The disable function receives the resolved system's client and the three identifying
			// keys; no flag value is involved.
			JCoFunctionTemplate template = repository.getFunctionTemplate("SWE_EVENT_REC_TYPE_DISABLE");
			JCoFunction function = template.getFunction();
			JCoParameterList inputs = function.getImportParameterList();					
			//set input parameters
			inputs.setValue("CLIENT", sapSystem.getClient());
			inputs.setValue("EVENT", eventName);
			inputs.setValue("OBJTYPE", internalName);
			inputs.setValue("RECTYPE", receiverType);
				
			// make RFC call
			sapSystem.invokeWithClientDest(function);
		}
		catch (JCoException e) 
		{
			// ABAP exceptions are not handled separately here, so they also surface as error 106.
			throw Error.createAdapterServiceException(106, 
							  					WmSAPExceptionBundle.RFC_EXCEPTION, e);
		}
		finally {
			idc.destroy();
		}
	}

	/**
	 * Enables a receiver type of a BusinessObject's event.
	 */
	public static final void enableEventReceiverType(IData pipeline) 
		throws ServiceException
	{		
		// get input parameters
		IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());	
		// Requires the same five inputs as the disable service, checked in the same order with the
		// same error 101.
		if (!idc.first("systemId")) {
			throw Error.createAdapterServiceException(101, 
										WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "systemId");
		}	
		String systemId = idc.getString();
		
		if (!idc.first("$client")) {
			throw Error.createAdapterServiceException(101, 
										WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "$client");
		}	
		String client = idc.getString();

		// internalName of the BusinessObject
		if (!idc.first("internalName")) {
			throw Error.createAdapterServiceException(101, 
											WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "internalName");
		}
		String internalName = idc.getString();
		
		if (!idc.first("eventName")) {
			throw Error.createAdapterServiceException(101, 
										WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "eventName");
		}
		String eventName = idc.getString();
		
		if (!idc.first("receiverType")) {
			throw Error.createAdapterServiceException(101, 
										WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "receiverType");
		}
		String receiverType = idc.getString();
		
		SAPSystem sapSystem = SAPAdapterManager.getInstance().getFirstMatchingSAPSystem(systemId, client);
		if (sapSystem == null) {
			throw Error.createAdapterServiceException(100, 
										WmSAPExceptionBundle.BASIC_NO_SAP_SYSTEM_FOR_GIVEN_SYSTEMID_CLIENT, 
										systemId, client);
		}
		
		try
		{
			JCoRepository repository = sapSystem.getRFCRepository();		
			// Counterpart of the disable call; it sets the same four import parameters and only
			// the function name differs.
			JCoFunctionTemplate template = repository.getFunctionTemplate("SWE_EVENT_REC_TYPE_ENABLE");
			JCoFunction function = template.getFunction();
			JCoParameterList inputs = function.getImportParameterList();
			//set input parameters
			inputs.setValue("CLIENT", sapSystem.getClient());
			inputs.setValue("EVENT", eventName);
			inputs.setValue("OBJTYPE", internalName);
			inputs.setValue("RECTYPE", receiverType);
				
			// make RFC call
			sapSystem.invokeWithClientDest(function);
		}
		catch (JCoException e) 
		{
			// As in the other write services, every JCo failure, ABAP exceptions included, becomes
			// error 106, and the cursor is still destroyed in the finally block.
			throw Error.createAdapterServiceException(106, 
									WmSAPExceptionBundle.RFC_EXCEPTION, e);
		}
		finally {
			idc.destroy();
		}
	}
}
