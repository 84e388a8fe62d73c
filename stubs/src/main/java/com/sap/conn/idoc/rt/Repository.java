// Replacement of the IDoc library's repository: IDoc type metadata of the ERP stand-in, cached per type, written for this project's callers.
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegmentMetaData;
import java.util.LinkedHashMap;
import java.util.Map;
import local.erp.idoc.IDocTypes;

public class Repository implements IDocRepository {
    private final String name;
    private final Map<String, SegmentMetaData> cache = new LinkedHashMap<>();

    public Repository(String name) { this.name = name; }

    private static String key(String t, String e, String r) { return t + "\t" + (e == null ? "" : e) + "\t" + (r == null ? "" : r); }

    public String getName() { return name; }

    public synchronized IDocSegmentMetaData getRootSegmentMetaData(String idocType, String extension, String release, String appRelease) {
        String k = key(idocType, extension, release);
        SegmentMetaData m = cache.get(k);
        // Extension, release and application release are ignored when the tree is built, since
        // only the IDoc type reaches IDocTypes.root; the library's repository loads its metadata
        // from the connected SAP system instead.
        if (m == null && (m = IDocTypes.root(idocType)) != null) cache.put(k, m);
        return m;
    }

    public IDocSegmentMetaData getSegmentMetaData(String idocType, String extension, String release, String appRelease, String definition) {
        SegmentMetaData root = (SegmentMetaData) getRootSegmentMetaData(idocType, extension, release, appRelease);
        return root == null ? null : root.find(definition);
    }

    public synchronized String[][] getCachedIDocTypes() {
        return cache.keySet().stream().map(k -> k.split("\t", -1)).toArray(String[][]::new);
    }

    public synchronized void removeRootSegmentMetaDataTreeFromCache(String idocType, String extension, String release, String appRelease) {
        cache.remove(key(idocType, extension, release));
    }

    public synchronized void clear() { cache.clear(); }
}
