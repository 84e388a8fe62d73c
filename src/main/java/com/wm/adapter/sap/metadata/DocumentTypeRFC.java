package com.wm.adapter.sap.metadata;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoRepository;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.Error;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

/**
 * <code>DocumentTypeRFC</code> implements a document type description generation for an
 * RFC structure. 
 * 
 * For details, refer to {@link NodeDescriptionRFC} class.
 *
 */
public class DocumentTypeRFC extends NodeDescriptionRFC
{
	/**
	 * Constructor for node description generation purposes.
	 * 
	 * @param repository	repository where the description will be taken from.
	 * @param structName	name of the RFC structure.
	 */
	public DocumentTypeRFC (JCoRepository repository, String structName)
	{
		super (repository, structName);
	}
	
	/**
	 * Generates actual description for the document type.
	 *
	 * @return	node description.
	 * @throws SAPBasicException if SAP JCO exception occurs or the structure does not exist.
	 */
	@Override
	public Object generateNodeDescription () throws SAPBasicException
	{
		JCoRecordMetaData struct = null;
		
		try
		{
			// JCo errors are rethrown as SAPBasicException, while a null definition is handled
			// below as a missing structure.
			struct = repository.getStructureDefinition (name);
		} 
		catch (JCoException e)
		{
			throw Error.createBasicException (102, WmSAPExceptionBundle.JCO_EXCEPTION, e);
		}
		
		NSField field = new NSRecord (Namespace.current(), nodeName, 0);
		if (struct != null)
		{
			genRecordDescription(field, nodeName, "", "", false, struct);

			NSRecord theRecord;
			// genRecordDescription receives the field but cannot replace the reference, so this
			// check always finds the NSRecord created above; the else branch gives an empty
			// record.
			if (field instanceof NSRecord)
			{
				theRecord = (NSRecord) field;
			}
			else
			{
				theRecord = new NSRecord(Namespace.current(), nodeName, 0);
			}
			// The comment names the structure and the source repository on the generated document
			// type.
			theRecord.setComment(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_COMMENT_GENERATE_DOCTYPE,
			                                             new String[]{name, repository.getName()}));
			
			return theRecord;
		}
		else
		{
			throw new SAPBasicException(105, WmSAPExceptionBundle.REP_STRUCTURE_NON_EXISTING, name, repository.getName());
		}
	}
}
