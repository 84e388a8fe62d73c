// Replacement of the connector library's repositories (custom and destination ones), written for this project's callers.
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoClassMetaData;
import com.sap.conn.jco.JCoCustomRepository;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoRequest;
import com.sap.conn.jco.monitor.JCoRepositoryMonitor;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import local.erp.Dictionary;

/** Caches metadata; with a destination (or as the ERP system's own repository) it gets missing metadata from the ERP stand-in's dictionary. */
public final class Repository implements JCoCustomRepository {
    private final String name;
    private final boolean erp;
    private volatile Destination dest;
    private final Map<String, JCoFunctionTemplate> functions = new ConcurrentHashMap<>();
    private final Map<String, JCoRecordMetaData> records = new ConcurrentHashMap<>();

    public Repository(String name, boolean erp) {
        this.name = name;
        this.erp = erp;
    }

    private boolean remote() throws JCoException {
        if (dest != null) dest.logon();
        return dest != null || erp;
    }

    public String getName() { return name; }

    public JCoFunctionTemplate getFunctionTemplate(String n) throws JCoException {
        JCoFunctionTemplate t = functions.get(n);
        if (t == null && remote() && (t = Dictionary.get().function(n)) != null) functions.put(n, t);
        return t;
    }

    public JCoRecordMetaData getStructureDefinition(String n) throws JCoException {
        JCoRecordMetaData r = records.get(n);
        if (r == null && remote() && (r = Dictionary.get().structure(n)) != null) records.put(n, r);
        return r;
    }

    public JCoRecordMetaData getRecordMetaData(String n) throws JCoException { return getStructureDefinition(n); }

    public JCoListMetaData getFunctionInterface(String n) throws JCoException {
        JCoFunctionTemplate t = getFunctionTemplate(n);
        return t == null ? null : ((Function.Template) t).getInterface();
    }

    public JCoFunction getFunction(String n) throws JCoException {
        JCoFunctionTemplate t = getFunctionTemplate(n);
        return t == null ? null : t.getFunction();
    }

    public JCoRequest getRequest(String n) throws JCoException {
        JCoFunctionTemplate t = getFunctionTemplate(n);
        return t == null ? null : (JCoRequest) t.getFunction().getImportParameterList();
    }

    public JCoClassMetaData getClassMetaData(String n) { return null; }
    public void removeFunctionTemplateFromCache(String n) { functions.remove(n); }
    public void removeRecordMetaDataFromCache(String n) { records.remove(n); }
    public void removeClassMetaDataFromCache(String n) {}
    public String[] getCachedFunctionTemplateNames() { return functions.keySet().stream().sorted().toArray(String[]::new); }
    public String[] getCachedRecordMetaDataNames() { return records.keySet().stream().sorted().toArray(String[]::new); }
    public String[] getCachedClassMetaDataNames() { return new String[0]; }

    public void clear() {
        functions.clear();
        records.clear();
    }

    /**
     * Always reports Unicode here, whereas the library's repositories report what the backend
     * system actually uses.
     */
    public boolean isUnicode() { return true; }
    public JCoRepositoryMonitor getMonitor() { return new JCoRepositoryMonitor() {}; }
    public void addFunctionTemplateToCache(JCoFunctionTemplate t) { functions.put(t.getName(), t); }
    public void addRecordMetaDataToCache(JCoRecordMetaData r) { records.put(r.getName(), r); }
    public void addClassMetaDataToCache(JCoClassMetaData c) { throw new UnsupportedOperationException("class metadata"); }
    public void setDestination(JCoDestination d) { dest = (Destination) d; }
    /**
     * The query mode is ignored, so metadata lookups behave the same in every mode. In the
     * library, this setting changes how a repository queries missing metadata.
     */
    public void setQueryMode(QueryMode mode) {}

    public void load(Reader reader) { throw new UnsupportedOperationException("repository files"); }
    public void save(Writer writer) { throw new UnsupportedOperationException("repository files"); }
}
