// Replacement of the IDoc library's list of IDocs of one type, written for this project's callers.
package com.sap.conn.idoc;

public interface IDocDocumentList {
    String getIDocType();
    String getIDocTypeExtension();
    String getSystemRelease();
    String getApplicationRelease();
    int getNumDocuments();
    IDocDocument get(int index);
    IDocDocument first();
    IDocDocument[] toArray();
    IDocDocument addNew() throws IDocMetaDataUnavailableException;
    boolean add(IDocDocument doc) throws IDocIllegalTypeException;
    boolean isCompatible(IDocDocument doc);
}
