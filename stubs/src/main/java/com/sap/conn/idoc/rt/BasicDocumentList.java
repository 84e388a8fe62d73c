// Replacement of the IDoc library's basic document list, written for this project's callers.
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocIllegalTypeException;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BasicDocumentList implements IDocDocumentList {
    protected List<Object> m_list = new ArrayList<>();
    private IDocRepository repository;
    private String type = "", extension = "", release = "";

    public BasicDocumentList() {}

    public BasicDocumentList(IDocRepository repository, String type, String extension, String release) {
        this.repository = repository;
        this.type = type;
        this.extension = extension == null ? "" : extension;
        this.release = release == null ? "" : release;
    }

    public String getIDocType() { return type; }
    public String getIDocTypeExtension() { return extension; }
    public String getSystemRelease() { return release; }
    public String getApplicationRelease() { return ""; }
    public int getNumDocuments() { return m_list.size(); }
    public IDocDocument get(int i) { return (IDocDocument) m_list.get(i); }
    public IDocDocument[] toArray() { return m_list.toArray(new IDocDocument[0]); }
    public IDocDocument first() { return m_list.isEmpty() ? null : get(0); }

    public IDocDocument addNew() throws IDocMetaDataUnavailableException {
        IDocDocument d = new Document(repository, type, extension, release);
        m_list.add(d);
        return d;
    }

    public boolean isCompatible(IDocDocument d) {
        return d != null && Objects.equals(d.getIDocType(), type)
                && Objects.equals(Objects.toString(d.getIDocTypeExtension(), ""), extension);
    }

    public boolean add(IDocDocument d) throws IDocIllegalTypeException {
        if (!isCompatible(d)) throw new IDocIllegalTypeException(d, "IDoc of type " + (d == null ? null : d.getIDocType()) + " does not fit a list of " + type);
        return m_list.add(d);
    }
}
