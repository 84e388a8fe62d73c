package com.wm.adapter.sap.idoc;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocException;
import com.sap.conn.idoc.IDocIllegalTypeException;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.rt.BasicDocumentList;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.FastBufferedWriter;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.coder.IDataCodable;

import java.io.StringWriter;
import java.util.Arrays;

/**
 * IDataDocumentList is a class to hold a set of IDocs of the same type.
 */
public class IDataDocumentList extends BasicDocumentList implements IDataCodable 
{
    private static final long serialVersionUID = 1000L;
    
    /**
     * IDoc Type.
     * @serial _idocType
     */    
    private String _idocType;
    
    /**
     * IDoc Type Extension.
     * @serial _idocTypeExt
     */    
    private String _idocTypeExt;
    
    /**
     * Application Release for these IDocs.
     * @serial _appRelease
    */
    private String _appRelease;
    
    /**
     * SystemRelease
     * @serial _systemRelease
    */
    private String _systemRelease;
    
    /**
     * is the Release Specified (have we received the first doc so know about compatibility)
     * @serial _idocSpecified
    */
    private boolean _idocSpecified;
    
    /**
     * Constructs new empty document list for later assignment of IDoc Type and IDoc Type Extension from first added IDocIntf doc.
     */
    public IDataDocumentList()
    {
        _idocType = "";
        _idocTypeExt = "";
        _appRelease = "";
        // Every constructor starts at release "4", so the "4" comparisons in addNew and the
        // shorter addDocument overloads are true unless the field is changed.
        _systemRelease = "4";
        _idocSpecified = false;
    }
    
    /**
     * Constructs new empty <b>IDocIntf</b> document list for later assignment of IDoc Type Extension from first added IDocIntf doc.
     * @param idocType The IDoc defintion name (corresponds to IDoc Type).
     */
    public IDataDocumentList(String idocType)
    {
        _idocType = idocType;
        _idocTypeExt = "";
        _appRelease = "";
        _systemRelease = "4";
        // The type is fixed here even if the argument is null, so add will then reject every
        // document.
        _idocSpecified = true;
    }

    /**
     * Constructs a new <b>IDocIntf</b> document list containing the given document.
     * @param doc The document.
     */
    public IDataDocumentList(IDocDocument doc)
    {
        _idocType = doc.getIDocType();
        _idocTypeExt = doc.getIDocTypeExtension();
        _appRelease = (doc.getIDocSAPRelease()==null)?"":doc.getIDocSAPRelease();
        _systemRelease = "4";
        _idocSpecified = true;
        // The document is stored without a compatibility check, because it defines the list type.
        m_list.add(doc);        
    }
    
    /**
     * Get the system release.
     * @return the system release.
     */
    @Override
    public String getSystemRelease() { return _systemRelease; }
    
    /**
     * Get the application release.
     * @return the application release.
     */
    @Override
    public String getApplicationRelease() { return _appRelease; }
    
    /**
     * Returns the IDoc Type (i.e. the IDoc defintion name).
     */
    @Override
    public String getIDocType()
    {
        return _idocType;
    }

    /**
     * Returns the IDoc Type Extension. The Type Extension is an optional part of the IDoc Type, it will only be set when using application specific segments.
     * A zero length string ("") is equivalent to null.
     */
    @Override
    public String getIDocTypeExtension()
    {
        return _idocTypeExt;
    }
    
    /**
     * Creates a new IDoc for this list, adds it to the list and retruns it.
     */
    @Override
    public IDocDocument addNew() throws IDocMetaDataUnavailableException
    {
        // A list whose type has not been fixed yet cannot create documents; callers get null
        // instead of an exception.
        if( !_idocSpecified) return null;
        try 
        {
            // The third argument is a plain string comparison against "4", so any release string
            // starting with "4" or higher sorts at or above it; the default "4" makes it true.
            IDataDocument doc = new IDataDocument(_idocType, _idocTypeExt, (_systemRelease.compareTo("4") >= 0));
            m_list.add(doc);
            return doc;
        } 
        catch (IDocException e) 
        { 
            // Any creation failure is rethrown as a metadata error with the original as cause.
            throw new IDocMetaDataUnavailableException("", e); 
        }
    }

    /**
     * Returns true if document is compatable with list, otherwise false.
     */
    @Override
    public final boolean isCompatible(IDocDocument doc)
    {
        if( doc == null || !_idocSpecified) return false;
        if( doc.getIDocType() == null || !doc.getIDocType().equals(_idocType)) return false;
        // A document without an extension is compatible regardless of the list's extension,
        // matching the rule in add.
        if( doc.getIDocTypeExtension() != null)
        {
            if(! doc.getIDocTypeExtension().equals(_idocTypeExt)) return false;
        }
        return true;
    }

    /**
     * Add the document to this list if it is compatable.
     * IDocIntf document lists must contain document with compatable IDoc Type and Extensions.
     * If the list does not yet have a type defined for it (i.e. it is empty)
     * the first document added defines the list type (and and extension defined).
     * @param doc A compatable document to add.
     * @exception IDocIllegalTypeException The document is not compatable with the list.
     */
    @Override
    public final boolean add(IDocDocument doc) throws IDocIllegalTypeException
    {
        if(doc == null) throw new NullPointerException();
        if( _idocSpecified)
        {
            // A list typed through the String constructor can hold a null type; this rejects such
            // a list rather than letting equals below throw.
            if( _idocType == null || doc.getIDocType() == null) throw new IDocIllegalTypeException(doc,SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_IDOC_TYPE_MISSING));
            if( !doc.getIDocType().equals(_idocType)) throw new IDocIllegalTypeException(doc,SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_IDOC_WRONG_TYPE,doc.getIDocType(),_idocType));
            // A null extension on the incoming document matches any list extension; only a
            // non-null, different value is rejected.
            if( doc.getIDocTypeExtension() != null && !doc.getIDocTypeExtension().equals(_idocTypeExt)) throw new IDocIllegalTypeException(doc,SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_IDOC_WRONG_EXT,doc.getIDocTypeExtension(), _idocTypeExt));
        }
        else
        {
            _idocSpecified = true;
            _idocType = doc.getIDocType();
            // A null extension or release leaves the empty-string defaults in place, so later
            // equals checks never see null from these fields.
            if( doc.getIDocTypeExtension() != null) _idocTypeExt = doc.getIDocTypeExtension();
            if( doc.getIDocSAPRelease() != null) _appRelease = doc.getIDocSAPRelease();
        }
        
        return(m_list.add(doc));
    }

    /**
     * Add a new document of the list without any release or view defintion information.
     * If the list does not yet have a type defined for it (i.e. it is empty)
     * the type white is defined for it.
     * @param type The IDoc type to use for this document.
     * @return The new document.
     * @exception IDocException The document is not compatable with the list.
     */
    public final IDocDocument addDocument(String type) throws IDocException
    {
        // The single-argument overload checks only the type; the extension already stored on the
        // list is reused as is.
        if( _idocSpecified)
        {
            // Error code 4 is shared by every compatibility failure in the addDocument overloads.
            if( !_idocType.equals(type)) throw new IDocException(4,SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_IDOC_WRONG_TYPE,type,_idocType));
        }
        else
        {
            _idocSpecified = true;
            _idocType = type;
        }
        
        IDataDocument doc = new IDataDocument(type, _idocTypeExt, (_systemRelease.compareTo("4") >= 0));
        m_list.add(doc);
        return doc;        
    }

    /**
     * Add a new document of the list using the provided IDoc Type and CIM type (IDoc Type Extension).
     * If the list does not yet have a type defined for it (i.e. it is empty)
     * the type and extension are defined for it.
     *
     * @param idocType the <code>String</code> value of the IDoc type
     * @param extension the <code>String</code> value of the CIM type
     * 
     * @return an <code>IDocDocument</code> value
     *
     * @throws IDocException if the IDoc type or CIM type is not
     * compatible with the type for the document list.
     */
    public final IDocDocument addDocument(String idocType, String extension) throws IDocException
    {
        if( _idocSpecified)
        {
             if( !_idocType.equals(idocType)) throw new IDocException(4,SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_IDOC_WRONG_TYPE,idocType,_idocType));
             // Comparison is exact, so "" and null extensions are not treated as equal here,
             // unlike in add.
             if( _idocTypeExt == null ? extension != null : !_idocTypeExt.equals(extension)) throw new IDocException(4,SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_IDOC_WRONG_EXT,extension,_idocTypeExt));
        }
        else
        {
            _idocSpecified = true;
            _idocType = idocType;
            _idocTypeExt = extension;
        }

        IDataDocument doc = new IDataDocument(idocType, extension, (_systemRelease.compareTo("4") >= 0));
        m_list.add(doc);
        return doc;        
    }
    
    /**
     * Add a new document of the list using the provided IDoc Type, IDoc type Extension and SystemRelease (and no view definition information)
     * If the list does not yet have a type defined for it (i.e. it is empty)
     * the type white is defined for it.
     * @param type The IDoc type to use for this document.
     * @param iDocExtension the <code>String</code> value of the IDoc Extension
     * @param systemRelease the <code>String</code> value of the SystemRelease
     * @return The new document.
     * @exception IDocException The document is not compatible with the list.
     */
    public final IDocDocument addDocument(String type, String iDocExtension, String systemRelease) throws IDocException
    {
        if( _idocSpecified)
        {
             if( !_idocType.equals(type)) throw new IDocException(4,SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_IDOC_WRONG_TYPE,type,_idocType));
             if( _idocTypeExt == null ? iDocExtension != null : !_idocTypeExt.equals(iDocExtension)) throw new IDocException(4,SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_IDOC_WRONG_EXT,iDocExtension,_idocTypeExt));
        }
        else
        {
            _idocSpecified = true;
            _idocType = type;
            _idocTypeExt = iDocExtension;
        }
        
        // Unlike the shorter overloads, the release check uses the caller's systemRelease rather
        // than the list's own; a null systemRelease throws NullPointerException here, after the
        // list type may already have been fixed.
        IDataDocument doc = new IDataDocument(type, iDocExtension, (systemRelease.compareTo("4") >= 0));
        m_list.add(doc);
        return doc;        
    }

    /**
     * Add a new document of the list using the provided IDoc Type, IDoc type Extension, System Release and Application Release (and no view definition information)
     * If the list does not yet have a type defined for it (i.e. it is empty)
     * the type white is defined for it.
     * @param type The IDoc type to use for this document.
     * @param iDocExtension the <code>String</code> value of the IDoc Extension
     * @param systemRelease the <code>String</code> value of the SystemRelease
     * @param appRelease the <code>String</code> value of the Application Release for the backend system
     * @return The new document.
     * @exception IDocException The document is not compatible with the list.
     */
    public final IDocDocument addDocument(String type, String iDocExtension, String systemRelease, String appRelease) throws IDocException
    {
        if( _idocSpecified)
        {
             if( !_idocType.equals(type)) throw new IDocException(4,SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_IDOC_WRONG_TYPE,type,_idocType));
             if( _idocTypeExt == null ? iDocExtension != null : !_idocTypeExt.equals(iDocExtension)) throw new IDocException(4,SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_IDOC_WRONG_EXT,iDocExtension,_idocTypeExt));
             if( !_appRelease.equals(appRelease)) throw new IDocException(4,SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_IDOC_WRONG_REL,appRelease,_appRelease));
        }
        else
        {
            _idocSpecified = true;
            _idocType = type;
            _idocTypeExt = iDocExtension;
            _appRelease = appRelease;
        }
        
        // The new appRelease is stored only when this call fixes the list type; afterwards it must
        // equal the stored value, but the document itself is built without it.
        IDataDocument doc = new IDataDocument(type, iDocExtension, (systemRelease.compareTo("4") >= 0));
        m_list.add(doc);
        return doc;        
    }
    
    /**
      * Return an XML representation of the document list, Will export all document in the list.
      * @return The XML string.
      */
    public final String toXML()
    {
        StringWriter sw = new StringWriter();
        FastBufferedWriter writer = new FastBufferedWriter(sw);
        
        try
        {
            (new IDocCoder()).encodeIDataDocumentList(writer, this);
            // The buffered writer must be flushed before reading the StringWriter, or buffered
            // output would be missing from the result.
            writer.flush();
            sw.flush();
            return(sw.toString());
        }
        catch (Exception e)
        {
            // Any failure during encoding or flushing is reported as an IDoc I/O error with code
            // 108.
            throw com.wm.adapter.sap.util.Error.createBasicException(108, WmSAPExceptionBundle.IDOCS_IO_ERROR, e);
        }
        finally
        {
            try
            {
                // Closing a StringWriter has no effect on the returned string; exceptions from it
                // are ignored so they cannot mask the result or the encoding error.
                sw.close();
            }
            catch (Exception e) {}
        }
    }

   /**
      * Return an XML representation of the document list, Will export all document in the list.
      * @param systemRelease release deciding the escaping used; releases below "49" use the older escaping
      * @return The XML string.
      */
    public final String toXML(String systemRelease)
    {
        // Null or empty systemRelease keeps the newer escaping; only non-empty releases sorting
        // below "49" switch to the older one, e.g. "46C" gives false and "50" gives true.
        boolean is40 = true;
        if( systemRelease != null && systemRelease.length() > 0)
        {
            // This is lexicographic: "5" sorts above "49" but "100" sorts below it.
            if( systemRelease.compareTo("49") < 0 )
            {
                is40 = false;
            }
        }
              
        StringWriter sw = new StringWriter();
        FastBufferedWriter writer = new FastBufferedWriter(sw);
        
        try
        {
            (new IDocCoder(is40)).encodeIDataDocumentList(writer, this);
            writer.flush();
            sw.flush();
            return(sw.toString());
        }
        catch (Exception e)
        {
                throw com.wm.adapter.sap.util.Error.createBasicException(108, WmSAPExceptionBundle.IDOCS_IO_ERROR, e);
        }
        finally
        {
            try
            {
                sw.close();
            }
            catch (Exception e) {}
        }
    }

    ///////////////// IDataCodable interface implementation /////////////////////////
    
    public final void setIData(IData idata)
    {
        final IDataCursor idc = idata.getCursor();
        // Without an "iDocs" key the current contents are kept unchanged; with one, the list is
        // fully replaced, and type, extension and release fields are not updated from the new
        // documents.
        if( idc.first("iDocs") )
        {
            m_list.clear();
            // The value must be an IDataCodable array; any other type fails with
            // ClassCastException, and a null value fails in Arrays.asList.
            m_list.addAll( Arrays.asList((IDataCodable[])idc.getValue()));
        }            
        idc.destroy();    
    }
    
    @Override
    public final IData getIData()
    {
        final IData idata = SAPAdapterUtil.createIData();
        final IDataCursor idc = idata.getCursor();
        final int numIDocs = m_list.size();
        final IDataCodable[] idocs = new IDataCodable[numIDocs];

        for(int i=0; i<numIDocs; i++) 
        {
            // Every element must implement IDataCodable, or this cast fails; documents from
            // addDocument and addNew are IDataDocument instances.
            idocs[i] = (IDataCodable)m_list.get(i);
        }
        // Always writes the key, so an empty list produces an empty array under "iDocs", which
        // setIData then reads back as an empty list.
        idc.insertAfter("iDocs", idocs);
        idc.destroy();
        
        return idata;
    }

}
