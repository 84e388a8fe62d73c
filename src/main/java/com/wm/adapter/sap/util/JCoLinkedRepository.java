/*
 * Wraps a primary JCo custom repository and optionally links a second repository behind it. The
 * six lookup methods (function template, function interface, structure definition, record
 * metadata, function, request) ask the primary first and fall back to the linked one. A lookup
 * falls back when the primary returns null or throws a JCoException. Every other method, including
 * class metadata, cache, load/save, destination and query-mode calls, goes only to the primary.
 * The link is set once with setNextRepository and is read by each lookup call.
 */
package com.wm.adapter.sap.util;

import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoClassMetaData;
import com.sap.conn.jco.JCoCustomRepository;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoRequest;
import com.sap.conn.jco.monitor.JCoRepositoryMonitor;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/** Custom repository that falls back to a linked next repository for metadata lookups */

public class JCoLinkedRepository implements JCoCustomRepository {
    /**
     * Primary repository, asked first by every lookup and the only target of all other calls.
     */
    private JCoCustomRepository _jcoRepo ;

    /**
     * Fallback for the lookup methods; stays null until setNextRepository receives a non-null
     * value.
     */
    private JCoRepository _nextRepo;

    protected JCoLinkedRepository () {
    }

    public JCoLinkedRepository (String repoName){
        _jcoRepo = JCo.createCustomRepository(repoName);
        _nextRepo = null;
    }

    public JCoLinkedRepository (JCoCustomRepository jcoCustRepo){
        this._jcoRepo = jcoCustRepo;
        _nextRepo = null;
    }

    public String getName() {
        return _jcoRepo.getName();
    }

    /**
     * Example: if the primary throws for "Z_FN" and the next repository returns a template, that
     * template is returned and the exception is dropped. If the next repository also returns null,
     * or is unset, the saved exception is rethrown.
     */
    public JCoFunctionTemplate getFunctionTemplate(String functionName)  throws JCoException {
        JCoException exp = null;
        JCoFunctionTemplate result = null;
        try {
            result = _jcoRepo.getFunctionTemplate(functionName);
            if (result != null) return result;
        } catch (JCoException e) {
            exp = e;
        }
        if (_nextRepo != null) {
            result =  _nextRepo.getFunctionTemplate(functionName);
            if (result != null) return result;
        }
        // Reached only when neither repository produced a result. An exception thrown by the next
        // repository is not caught, so it propagates instead of the saved one.
        if (exp != null) throw exp;
        return result;
    }

    /**
     * Same fallback order as getFunctionTemplate: primary result, then next repository, then the
     * primary's saved exception, then null.
     */
    public JCoListMetaData getFunctionInterface(String functionName) throws JCoException {
        JCoException exp = null;
        JCoListMetaData result = null;
        try {
            result = _jcoRepo.getFunctionInterface(functionName);
            if (result != null) return result;
        } catch (JCoException e) {
            exp = e;
        }
        if (_nextRepo != null) {
            result = _nextRepo.getFunctionInterface(functionName);
            if (result != null) return result;
        }
        if (exp != null) throw exp;
        return result;
    }

    public JCoRecordMetaData getStructureDefinition(String structName) throws JCoException {
        JCoException exp = null;
        JCoRecordMetaData result = null;
        try {
            result = _jcoRepo.getStructureDefinition(structName);
            if (result != null) return result;
        } catch (JCoException e) {
            exp = e;
        }
        if (_nextRepo != null) {
            result = _nextRepo.getStructureDefinition(structName);
            if (result != null) return result;
        }
        if (exp != null) throw exp;
        return result;

    }

    /**
     * Same fallback order as getFunctionTemplate.
     */
    public JCoRecordMetaData  getRecordMetaData(String structName) throws JCoException {
        JCoException exp = null;
        JCoRecordMetaData result = null;
        try {
            result = _jcoRepo.getRecordMetaData(structName);
            if (result != null) return result;
        } catch (JCoException e) {
            exp = e;
        }
        if (_nextRepo != null) {
            result = _nextRepo.getRecordMetaData(structName);
            if (result != null) return result;
        }
        if (exp != null) throw exp;
        return result;
    }

    public JCoFunction getFunction(String functionName) throws JCoException {
        JCoException  exp = null;
        JCoFunction  result = null;
        try {
            result = _jcoRepo.getFunction(functionName);
            if (result != null) return result;
        } catch (JCoException e) {
            exp = e;
        }
        if (_nextRepo != null) {
            result = _nextRepo.getFunction(functionName);
            if (result != null) return result;
        }
        if (exp != null) throw exp;
        return result;
    }

    public JCoRequest getRequest(String functionName) throws JCoException {
        JCoException  exp = null;
        JCoRequest  result = null;
        try {
            result = _jcoRepo.getRequest(functionName);
            if (result != null) return result;
        } catch (JCoException e) {
            exp = e;
        }
        if (_nextRepo != null) {
            result = _nextRepo.getRequest(functionName);
            if (result != null) return result;
        }
        if (exp != null) throw exp;
        return result;
    }

    /**
     * Only the primary's cache is changed; entries cached in the next repository stay.
     */
    public void removeFunctionTemplateFromCache(String name) {
        _jcoRepo.removeFunctionTemplateFromCache(name);

    }

    public void removeRecordMetaDataFromCache(String name) {
        _jcoRepo.removeRecordMetaDataFromCache(name);
    }

    public String[] getCachedFunctionTemplateNames() {
        return _jcoRepo.getCachedFunctionTemplateNames();
    }

    public String[] getCachedRecordMetaDataNames() {
        return _jcoRepo.getCachedRecordMetaDataNames();
    }

    public void clear() {
        _jcoRepo.clear();
    }

    public boolean isUnicode() {
        return _jcoRepo.isUnicode();
    }

    public JCoRepositoryMonitor getMonitor() {
        return _jcoRepo.getMonitor();
    }

    public String[] getCachedClassMetaDataNames() {
        return _jcoRepo.getCachedClassMetaDataNames();
    }

    /**
     * No fallback here: a miss or exception from the primary is returned or thrown as is.
     */
    public JCoClassMetaData getClassMetaData(String name) throws JCoException {
        return _jcoRepo.getClassMetaData(name);
    }

    public void removeClassMetaDataFromCache(String name) {
        _jcoRepo.removeClassMetaDataFromCache(name);
        
    }

    public void load(Reader reader) throws IOException {
        _jcoRepo.load(reader);
    }

    public void save(Writer writer) throws IOException {
        _jcoRepo.save(writer);
    }

    public void addClassMetaDataToCache(JCoClassMetaData meta) {
        _jcoRepo.addClassMetaDataToCache(meta);
    }

    public void addFunctionTemplateToCache(JCoFunctionTemplate data) {
        _jcoRepo.addFunctionTemplateToCache(data);

    }

    public void addRecordMetaDataToCache(JCoRecordMetaData data) {
        _jcoRepo.addRecordMetaDataToCache(data);

    }

    /**
     * Only the primary is bound to the destination; the next repository keeps whatever binding it
     * already has.
     */
    public void setDestination(JCoDestination destination) throws JCoException {
        _jcoRepo.setDestination(destination);
    }

    public void setQueryMode(QueryMode queryMode) {
        _jcoRepo.setQueryMode(queryMode);
    }

    public JCoRepository getNextRepository() {
        return _nextRepo;
    }

    /**
     * A null argument is ignored, so an existing link cannot be cleared through this method.
     */
    public void setNextRepository(JCoRepository next) {
        if (next != null)
            this._nextRepo = next;
    }

}
