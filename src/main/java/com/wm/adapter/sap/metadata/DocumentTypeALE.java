package com.wm.adapter.sap.metadata;

import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.idoc.IDataDocument;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSRecord;

/**
 * <code>DocumentTypeALE</code> implements an IDoc document type description generation.
 * 
 * For details, refer to {@link NodeDescriptionALE} class.
 *
 */
public class DocumentTypeALE extends NodeDescriptionALE
{
	/**
	 * Constructor for node description registering purposes.
	 * 
	 * @param repository	repository where the node will be registered.
	 */
	public DocumentTypeALE (IDocRepository repository)
	{
		super(repository);
	}

	/**
	 * Constructor for node description generation purposes.
	 * 
	 * @param repository	repository where the description will be taken from.
	 * @param idocType		IDoc type to produce description for.
	 * @param cimType		IDoc type extension to produce description for.
	 * @param release		IDoc release to produce description for.
	 * @param version2		if true, then produces/registers IDoc type description for IDoc version 2 IData document.
	 */
	public DocumentTypeALE (IDocRepository repository, String idocType, String cimType, String release, boolean version2)
	{
		super(repository, idocType, cimType, release, version2);
	}

	/**
	 * Generates actual IDoc document type description.
	 *
	 * @return	node description.
	 * @throws SAPBasicException if the IDoc type does not exist in the repository.
	 */
	@Override
	public Object generateNodeDescription () throws SAPBasicException
	{
		IDocSegmentMetaData smd;
		
		// A null result means the type, extension and release combination is unknown in this
		// repository, which is reported as a missing IDoc type.
		smd = repository.getRootSegmentMetaData(idocType, cimType, release, null);
		if (smd == null)
			throw new SAPBasicException (105, WmSAPExceptionBundle.REP_IDOC_NON_EXISTING, IDataDocument.createIDocId(idocType, cimType, release), repository.getName());
		
		// The container record is named nodeName and its fields are added by genRecordDescription
		// from the root segment.
		NSRecord containerNSRecord = new NSRecord (Namespace.current(), nodeName, 0);
		genRecordDescription (containerNSRecord, smd);
		
		return containerNSRecord;
	}
}
