package com.wm.adapter.sap.bapi;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapterManager;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.Error;
import com.wm.util.Values;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/** ALE Interface for only one BAPI.<P>
 * Not all BAPIs can be called via ALE, therefore it is important to be sure
 * that the desired BAPI has a common interface. <BR>
 * Methods to supply that information are provided. You may either search
 * the ALE interface by corresponding <code>IDOCs</code> or for <code>BAPIs</code>.<BR>
 * If it can be called through ALE, then it provides also methods to obtain
 * information regarding ALE-specific <code>BAPI</code> parameters as
 * <code>ALEParameter</code> objects.
 */

public class ALEInterface implements Serializable, Constants {
	private static final long serialVersionUID = -4424025252040135604L;
	private String msgtype;
	private String idoc;
	private String objname;
	private String bapi;
	private Values aleByPara = null;
	private Values aleBySegment = null;
	private Values aleBySegmentField = null;

	/** This searches the common ALE interface for a given <code>BAPI</code>
	 *
	 * @param systemId The name of the connected SAP system
	 * @param function Should be either ALE_ASYNC_BAPI_TO_IDOC (to search by <code>BAPI</code>)
	 *           or ALE_ASYNC_IDOC_TO_BAPI (to search by IDOC)
	 * @param mestyp The message type (if the function was called to obtain the ALE interface of an idoc)
	 * @param idoctyp The idoc type (if the function was called to obtain the ALE interface of an idoc)
	 * @param objectname The business object name (for business objects)
	 * @param method the business method (BAPI) name (for business objects)
	 */
	private ALEInterface(String systemId, String function, String mestyp, String idoctyp, String objectname, String method)
	throws SAPBasicException {

	// An unknown system id is not checked here; the lookup result is used directly.
	SAPSystem sapSystem = SAPAdapterManager.getInstance().getFirstMatchingSAPSystem(systemId);
	JCoRepository repository = sapSystem.getRFCRepository();


	JCoFunction rfunction = null;
	try{
		// check if the base BAPIs are available on this system
		JCoMetaData table = repository.getStructureDefinition("BDI_PARSEG");
		if (table == null) {
			throw Error.createBasicException(107, WmSAPExceptionBundle.BAPI_UNSUPPORTED_SAP_SYSTEM_RELEASE);
		}

		JCoFunctionTemplate template = repository.getFunctionTemplate(function);
		rfunction = template.getFunction();
	} catch (JCoException e) {
		// Any JCo failure while reading metadata is reported as the same unsupported-release
		// error.
		throw Error.createBasicException(107, WmSAPExceptionBundle.BAPI_UNSUPPORTED_SAP_SYSTEM_RELEASE);
	}

		// set the search arguments ...
		JCoParameterList inputs = rfunction.getImportParameterList();
		// Only non-null arguments are set, so each factory fills just the search keys it was given
		// and the others keep their SAP defaults.
		if (mestyp!=null) {
			inputs.setValue("MESTYPE", mestyp);
		}
		if (idoctyp!=null) {
			inputs.setValue("IDOCTYPE", idoctyp);
		}
		if (objectname!=null) {
			inputs.setValue("OBJECTNAME", objectname);
		}
		if (method!=null) {
			inputs.setValue("METHOD", method);
		}

		try {
			sapSystem.invokeWithRepoDest(rfunction);
		} catch (JCoException e) {
			// Only these two keys become a "no ALE interface" error; the message names the message
			// type when one was given, otherwise object.method, for example
			// "BUS2032.CREATEFROMDAT2". Any other JCo error is ignored and the export parameters
			// are read as they stand.
			if ((e.getKey().equals("NO_ALE_INTERFACE")) || (e.getKey().equals("INTERNAL_ERROR"))) {
				throw Error.createBasicException(107, WmSAPExceptionBundle.BAPI_NO_ALE_INTERFACE_FOR_BAPI,
					mestyp!=null ? mestyp : objectname+"."+method, sapSystem.getSAPSystemID());
			}
		}

		JCoParameterList outputs = rfunction.getExportParameterList();
		JCoStructure bapifac;
		// The function name picks which export structure holds the interface, so only the two ALE
		// function names are accepted.
		if (function.equals("ALE_ASYNC_BAPI_TO_IDOC")) {
			bapifac = outputs.getStructure("BAPI_ALE_INTERFACE");
		} else if (function.equals("ALE_ASYNC_IDOC_TO_BAPI")) {
			bapifac = outputs.getStructure("ALE_BAPI_INTERFACE");
		} else {
			throw Error.createBasicException(107, WmSAPExceptionBundle.BAPI_INVALID_FUNCTION, function);
		}
		JCoParameterList tables  = rfunction.getTableParameterList();
		JCoTable scalestable = tables.getTable("BAPI_PARAMETER_SCALES");
		JCoTable vectortable = tables.getTable("BAPI_PARAMETER_VECTOR");
		
		int scalars = scalestable.getNumRows();
		int vectors = vectortable.getNumRows();
		int rows = scalars+vectors;
		// With no parameter rows the object is returned with every field null, and callers then
		// see null names and empty lookups.
		if (rows==0) {
			return; // no such parameters => idoc not configured as apl or no matching idoc
		}

		// The structure is read by position: 0 object, 1 BAPI, 2 message type, 3 IDoc type.
		objname = bapifac.getString(0);
		bapi = bapifac.getString(1);
		msgtype = bapifac.getString(2);
		idoc = bapifac.getString(3);
		// Each map is sized by its row count, for example 3 scalar rows and 2 vector rows give
		// aleByPara a size of 5.
		aleByPara = new Values(rows);
		if (vectors!=0) {
			aleBySegment = new Values(vectors);
		}
		if (scalars!=0) {
			aleBySegmentField = new Values(scalars);
		}

		// Scalar rows map one segment field each, keyed as "segment.field"; a repeated key keeps
		// only the last row.
		for (int i=0; i<scalars; i++) {
			ALEParameter p = new ALEParameter();
			p.parameter = scalestable.getString(0);
			p.editelem = scalestable.getString(1);
			p.segment = scalestable.getString(2);
			p.field = scalestable.getString(3);
			p.tabelem = scalestable.getString(4).equals("X");
			aleBySegmentField.put(p.segment+"."+p.field, p);

			// Several rows can share one BAPI parameter, so they are collected in a Vector per
			// editelem, in table order.
			Vector pv = (Vector)aleByPara.get(p.editelem);
			if (pv==null) {
				pv = new Vector(5);
			}
			pv.addElement(p);
			aleByPara.put(p.editelem, pv);
			// getString reads the current row, so the cursor must be moved forward explicitly for
			// each row.
			scalestable.nextRow();
		}

		for (int i=0; i<vectors; i++) {
			ALEParameter p = new ALEParameter();
			p.parameter = vectortable.getString(0);
			p.editelem = vectortable.getString(1);
			p.segment = vectortable.getString(2);
			// Vector rows describe a whole segment, so the field is left empty, which is what
			// fullSegment tests for.
			p.field = "";
			p.tabelem = vectortable.getString(4).equals("X");
			// Keyed by segment alone, so a second row for the same segment replaces the first.
			aleBySegment.put(p.segment, p);

			Vector pv = (Vector)aleByPara.get(p.editelem);
			if (pv==null) {
				pv = new Vector(5);
			}
			pv.addElement(p);
			aleByPara.put(p.editelem, pv);
			vectortable.nextRow();
		}
	}


	/** Searches the ALE interface for a given IDOC
	 *
	 * @param msgtyp The message type (which we deal with here at the interface were this IDOC and its BAPI may be found)
	 * @param idoc IDOC Name.
	 * @param systemId connected JCo system.
	 * @return an ALE interface for the given idoc
	 */
	public static ALEInterface createByIdoc(String msgtyp, String idoc, String systemId)
	throws SAPBasicException {

		return new ALEInterface(systemId, "ALE_ASYNC_IDOC_TO_BAPI", msgtyp, idoc, null, null);
	}

	/** Searches the ALE interface for a given IDOC
	 *
	 * @param msgtyp The message type (which we deal with here at the interface were this IDOC and its BAPI may be found)
	 * @param sapAlias the alias under which you registered the SAP system
	 * @return an ALE interface for the given idoc
	 */
	public static ALEInterface createByIdoc(String msgtyp, String sapAlias)
	throws SAPBasicException {

		return new ALEInterface(sapAlias, "ALE_ASYNC_IDOC_TO_BAPI", msgtyp, null, null, null);
	}

	/** Searches the ALE interface for a given business command
	 *
	 * @param busobj BOR business object name
	 * @param bapi name of the BAPI for the business object
	 * @param systemId the alias under which you registered the SAP system.
	 * @return an ALE interface for the given <busobj>.<bapi> business command
	 */
	public static ALEInterface createByBapi(String busobj, String bapi, String systemId)
	throws SAPBasicException {

		return new ALEInterface(systemId, "ALE_ASYNC_BAPI_TO_IDOC", null, null, busobj, bapi);
	}

	/** Returns an ALE parameter that describes a segment .
	 * Only those ALE parameters that really have something to do with a segment (OUT-table-parameters).
	 * are part of this access method
	 *
	 * @return a <code>ALEParameter</code> or null.
	 * @see com.wm.adapter.sap.bapi.ALEParameter
	 */
	public ALEParameter getSegment(String segment) {
		if (aleBySegment!=null) {
			return (ALEParameter)aleBySegment.get(segment);
		}
		return null;
	}

	/** Returns an ALE parameter that describes a field of a segment .
	 * Table parameters that match fields are part of this access method.
	 *
	 * @return a <code>ALEParameter</code> or null.
	 * @see com.wm.adapter.sap.bapi.ALEParameter
	 */
	public ALEParameter getSegmentField(String segment, String field) {
		if (aleBySegmentField!=null) {
			return (ALEParameter)aleBySegmentField.get(segment+"."+field);
		}
		return null;
	}

	/** Returns all ALE parameters that belong to the given BAPI parameter name.
	 *
	 * @return an array of <code>ALEParameter</code> or an empty array.
	 * @see com.wm.adapter.sap.bapi.ALEParameter
	 */
	public ALEParameter[] getBapiParameter(String para) {
		if (aleByPara!=null) {
			Vector v = (Vector)aleByPara.get(para);
			// The Vector is copied under its lock so the returned array is a snapshot that callers
			// can change freely.
			if (v!=null) synchronized(v) {
				ALEParameter[] arr = new ALEParameter[v.size()];
				v.copyInto(arr);
				return arr;
			}
		}
		return new ALEParameter[0];
	}

	/** Returns the message type that is serviced via the ALE mechanismns.
	 */
	public String getMessageType() {
		return msgtype;
	}

	/** Returns the IDOC type that is processed via the ALE mechanisms for the
	 * service.
	 */
	public String getIdocType() {
		return idoc;
	}

	/** Returns the business object of this business commend that is the
	 * service interfaces that could have posted the IDOC via the ALE
	 * mechanisms.
	 */
	public String getBusinessObject() {
		return objname;
	}

	/** Returns the name of the BAPI that may execute to execute the
	 * business command and that is service interfaces that could have
	 * posted the IDOC via the ALE mechanisms.
	 */
	public String getBapiName() {
		return bapi;
	}

	/** Returns an Array of Strings of all BAPI Parameters that are
	 * defined for this ALE interface.
	 */
	public String[] getBapiParameterNames() {
		// Returns null rather than an empty array when nothing is defined, unlike
		// getBapiParameter.
		int rows = aleByPara!=null ? aleByPara.size() : 0;
		if (rows==0) {
			return null;
		}
		String[] out = new String[rows];
		Enumeration e = aleByPara.keys();
		int i = 0;
		// The order follows the Values key enumeration, not the order of the SAP tables.
		while (e.hasMoreElements()) {
			out[i] = (String)e.nextElement();
			i++;
		}

		return out;
	}
}
