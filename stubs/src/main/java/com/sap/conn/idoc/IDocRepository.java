// Replacement of the IDoc library's IDoc metadata repository, written for this project's callers.
package com.sap.conn.idoc;

public interface IDocRepository {
    String getName();
    IDocSegmentMetaData getRootSegmentMetaData(String idocType, String extension, String systemRelease, String appRelease);
    IDocSegmentMetaData getSegmentMetaData(String idocType, String extension, String systemRelease, String appRelease, String definition);
    String[][] getCachedIDocTypes();
    void removeRootSegmentMetaDataTreeFromCache(String idocType, String extension, String systemRelease, String appRelease);
    void clear();
}
