// Replacement of the IDoc library's document implementation (control record EDI_DC40 and segment tree), written for this project's callers.
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import local.erp.idoc.IDocTypes;

public class Document extends Record implements IDocDocument {
    private final Segment root;

    public Document(IDocRepository repository, String idocType, String extension, String release) throws IDocMetaDataUnavailableException {
        super(IDocTypes.record("EDI_DC40"));
        if (repository == null) throw new IDocMetaDataUnavailableException("No IDoc repository for IDoc type " + idocType);
        SegmentMetaData m = (SegmentMetaData) repository.getRootSegmentMetaData(idocType, extension, release, null);
        if (m == null) throw new IDocMetaDataUnavailableException("IDoc type " + idocType + " is unknown in repository " + repository.getName());
        root = new Segment(this, null, m);
        put(0, "EDI_DC40");
        put(md.indexOf0("IDOCTYP"), idocType);
        put(md.indexOf0("CIMTYP"), extension);
        put(md.indexOf0("DOCREL"), release);
        Date now = new Date();
        put(md.indexOf0("CREDAT"), new SimpleDateFormat("yyyyMMdd").format(now));
        put(md.indexOf0("CRETIM"), new SimpleDateFormat("HHmmss").format(now));
    }

    Segment root() { return root; }

    private String c(String f) { return values[md.indexOf0(f)]; }

    private void s(String f, String v) throws IDocConversionException {
        try {
            setValue(f, v);
        } catch (IDocFieldNotFoundException e) {
            throw new IDocRuntimeException(e.getMessage(), e);
        }
    }

    private Date d(String f) {
        try {
            return getValue(f) instanceof Date d ? d : null;
        } catch (Exception e) {
            throw new IDocRuntimeException(e.getMessage(), e);
        }
    }

    public void checkMandatoryFields() throws IDocSyntaxException {
        for (String f : new String[] {"IDOCTYP", "MESTYP"})
            if (c(f).isBlank()) throw new IDocSyntaxException("Mandatory control record field " + f + " is empty");
    }

    public void checkSyntax() throws IDocSyntaxException {
        checkFieldValues();
        root.checkSyntax();
        for (Segment x : root.tree()) x.checkFieldValues();
    }

    /**
     * The options are ignored in this stub, so the full check always runs; the library's method
     * takes them to choose which checks run.
     */
    public void checkSyntax(int options) throws IDocSyntaxException { checkSyntax(); }
    public void disableFieldValueChecking(boolean p) { valueCheck = false; if (p) root.disableFieldValueChecking(true); }
    public void enableFieldValueChecking(boolean p) { valueCheck = true; if (p) root.enableFieldValueChecking(true); }
    public void disableFieldDatatypeChecking(boolean p) { typeCheck = false; if (p) root.disableFieldDatatypeChecking(true); }
    public void enableFieldDatatypeChecking(boolean p) { typeCheck = true; if (p) root.enableFieldDatatypeChecking(true); }
    public int getNumSegments() { return root.getNumDescendants(); }
    public int getNumSegments(String t) { return root.getNumDescendants(t); }
    public IDocSegment getRootSegment() { return root; }
    public Date getCreationDate() { return d("CREDAT"); }
    public Date getCreationTime() { return d("CRETIM"); }
    public String getCreationDateAsString() { return c("CREDAT"); }
    public String getCreationTimeAsString() { return c("CRETIM"); }
    public void setCreationDate(Date v) throws IDocConversionException { s("CREDAT", new SimpleDateFormat("yyyyMMdd").format(v)); }
    public void setCreationTime(Date v) throws IDocConversionException { s("CRETIM", new SimpleDateFormat("HHmmss").format(v)); }
    public void setCreationDate(String v) throws IDocConversionException { s("CREDAT", v); }
    public void setCreationTime(String v) throws IDocConversionException { s("CRETIM", v); }
    public String getExpressFlag() { return c("EXPRSS"); }
    public String getTableStructureName() { return c("TABNAM"); }
    public String getArchiveKey() { return c("ARCKEY"); }
    public void setArchiveKey(String v) throws IDocConversionException { s("ARCKEY", v); }
    public String getClient() { return c("MANDT"); }
    public void setClient(String v) throws IDocConversionException { s("MANDT", v); }
    public String getDirection() { return c("DIRECT"); }
    public void setDirection(String v) throws IDocConversionException { s("DIRECT", v); }
    public String getEDIMessage() { return c("REFMES"); }
    public void setEDIMessage(String v) throws IDocConversionException { s("REFMES", v); }
    public String getEDIMessageGroup() { return c("REFGRP"); }
    public void setEDIMessageGroup(String v) throws IDocConversionException { s("REFGRP", v); }
    public String getEDIMessageType() { return c("STDMES"); }
    public void setEDIMessageType(String v) throws IDocConversionException { s("STDMES", v); }
    public String getEDIStandardFlag() { return c("STD"); }
    public void setEDIStandardFlag(String v) throws IDocConversionException { s("STD", v); }
    public String getEDIStandardVersion() { return c("STDVRS"); }
    public void setEDIStandardVersion(String v) throws IDocConversionException { s("STDVRS", v); }
    public String getEDITransmissionFile() { return c("REFINT"); }
    public void setEDITransmissionFile(String v) throws IDocConversionException { s("REFINT", v); }
    public String getIDocNumber() { return c("DOCNUM"); }
    public void setIDocNumber(String v) throws IDocConversionException { s("DOCNUM", v); }
    public String getIDocSAPRelease() { return c("DOCREL"); }
    public void setIDocSAPRelease(String v) throws IDocConversionException { s("DOCREL", v); }
    public String getIDocCompoundType() { return c("IDOCTYP"); }
    public void setIDocCompoundType(String v) throws IDocConversionException { s("IDOCTYP", v); }
    public String getIDocType() { return c("IDOCTYP"); }
    public void setIDocType(String v) throws IDocConversionException { s("IDOCTYP", v); }
    public String getIDocTypeExtension() { return c("CIMTYP"); }
    public void setIDocTypeExtension(String v) throws IDocConversionException { s("CIMTYP", v); }
    public String getMessageCode() { return c("MESCOD"); }
    public void setMessageCode(String v) throws IDocConversionException { s("MESCOD", v); }
    public String getMessageFunction() { return c("MESFCT"); }
    public void setMessageFunction(String v) throws IDocConversionException { s("MESFCT", v); }
    public String getMessageType() { return c("MESTYP"); }
    public void setMessageType(String v) throws IDocConversionException { s("MESTYP", v); }
    public String getOutputMode() { return c("OUTMOD"); }
    public void setOutputMode(String v) throws IDocConversionException { s("OUTMOD", v); }
    public String getRecipientAddress() { return c("RCVSAD"); }
    public void setRecipientAddress(String v) throws IDocConversionException { s("RCVSAD", v); }
    public String getRecipientLogicalAddress() { return c("RCVLAD"); }
    public void setRecipientLogicalAddress(String v) throws IDocConversionException { s("RCVLAD", v); }
    public String getRecipientPartnerFunction() { return c("RCVPFC"); }
    public void setRecipientPartnerFunction(String v) throws IDocConversionException { s("RCVPFC", v); }
    public String getRecipientPartnerNumber() { return c("RCVPRN"); }
    public void setRecipientPartnerNumber(String v) throws IDocConversionException { s("RCVPRN", v); }
    public String getRecipientPartnerType() { return c("RCVPRT"); }
    public void setRecipientPartnerType(String v) throws IDocConversionException { s("RCVPRT", v); }
    public String getRecipientPort() { return c("RCVPOR"); }
    public void setRecipientPort(String v) throws IDocConversionException { s("RCVPOR", v); }
    public String getSenderAddress() { return c("SNDSAD"); }
    public void setSenderAddress(String v) throws IDocConversionException { s("SNDSAD", v); }
    public String getSenderLogicalAddress() { return c("SNDLAD"); }
    public void setSenderLogicalAddress(String v) throws IDocConversionException { s("SNDLAD", v); }
    public String getSenderPartnerFunction() { return c("SNDPFC"); }
    public void setSenderPartnerFunction(String v) throws IDocConversionException { s("SNDPFC", v); }
    public String getSenderPartnerNumber() { return c("SNDPRN"); }
    public void setSenderPartnerNumber(String v) throws IDocConversionException { s("SNDPRN", v); }
    public String getSenderPartnerType() { return c("SNDPRT"); }
    public void setSenderPartnerType(String v) throws IDocConversionException { s("SNDPRT", v); }
    public String getSenderPort() { return c("SNDPOR"); }
    public void setSenderPort(String v) throws IDocConversionException { s("SNDPOR", v); }
    public String getSerialization() { return c("SERIAL"); }
    public void setSerialization(String v) throws IDocConversionException { s("SERIAL", v); }
    public String getStatus() { return c("STATUS"); }
    public void setStatus(String v) throws IDocConversionException { s("STATUS", v); }
    public String getTestFlag() { return c("TEST"); }
    public void setTestFlag(String v) throws IDocConversionException { s("TEST", v); }
}
