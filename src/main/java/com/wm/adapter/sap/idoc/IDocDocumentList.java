package com.wm.adapter.sap.idoc;

import com.sap.conn.idoc.IDocIllegalTypeException;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.coder.IDataCodable;

/**
 * <B>IDocDocumentList</B> wraps a list of JCo IDoc documents, as IDocDocument wraps one document,
 * so that the list a listener receives can stand in a pipeline and be written in the IData form.
 * All calls forward to the wrapped list; documents are handed out wrapped.
 */
public class IDocDocumentList implements com.sap.conn.idoc.IDocDocumentList, IDataCodable {

	/**
	 * All state lives in the wrapped JCo list; this class keeps no copy of the documents.
	 */
	private com.sap.conn.idoc.IDocDocumentList _jcoList;

	public IDocDocumentList(com.sap.conn.idoc.IDocDocumentList jcoList) {
		_jcoList = jcoList;
	}

	public final String getIDocType() { return _jcoList.getIDocType(); }
	public final String getIDocTypeExtension() { return _jcoList.getIDocTypeExtension(); }
	public final String getSystemRelease() { return _jcoList.getSystemRelease(); }
	public final String getApplicationRelease() { return _jcoList.getApplicationRelease(); }
	public final int getNumDocuments() { return _jcoList.getNumDocuments(); }
	public final boolean isCompatible(com.sap.conn.idoc.IDocDocument doc) { return _jcoList.isCompatible(doc); }

	public final com.sap.conn.idoc.IDocDocument get(int index) {
		// Each call wraps the document anew, so two calls for one index give two wrapper objects
		// over the same document.
		return new IDocDocument(_jcoList.get(index));
	}

	public final com.sap.conn.idoc.IDocDocument first() {
		// An empty list gives null rather than an index error.
		return getNumDocuments() == 0 ? null : get(0);
	}

	public final com.sap.conn.idoc.IDocDocument[] toArray() {
		// Sized by the count at call time; documents added afterwards are not in the array.
		com.sap.conn.idoc.IDocDocument[] docs = new com.sap.conn.idoc.IDocDocument[getNumDocuments()];
		for (int i = 0; i < docs.length; i++)
			docs[i] = get(i);
		return docs;
	}

	public final com.sap.conn.idoc.IDocDocument addNew() throws IDocMetaDataUnavailableException {
		// The new document is handed out wrapped, as in get.
		return new IDocDocument(_jcoList.addNew());
	}

	public final boolean add(com.sap.conn.idoc.IDocDocument doc) throws IDocIllegalTypeException {
		// The document is passed on to the JCo list as given.
		return _jcoList.add(doc);
	}

	public final void setIData(IData idata) {
	}

	/**
	 * The list as IData: the wrapped documents under "iDocs", as IDataDocumentList writes them.
	 */
	public final IData getIData() {
		IData idata = SAPAdapterUtil.createIData();
		IDataCursor idc = idata.getCursor();
		// An empty list stores an empty array under "iDocs", not null.
		idc.insertAfter("iDocs", toArray());
		idc.destroy();
		return idata;
	}
}
