package com.wm.adapter.sap.metadata;

import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.Log;
import com.wm.adk.metadata.PipelineRecordProperties;
import com.wm.adk.metadata.PipelineVariableProperties;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.ContentTypeFactory;
import com.wm.util.Values;

import java.util.Vector;

/**
 * Base class for node metadata descriptions. Subclasses generate
 * an NSRecord that is registered as a document type in the
 * configured folder and package.<br>
 *
 * Assumes that passed-in information is correct. (No length
 * checking, no boundary checking).<br>
 */

public abstract class NodeDescription
{
    /**
    * The folder in wm.
    */
    protected String folderName;

    /**
    * The package in webMethods.
    */
    protected String packageName;

    /**
    * The name of the node.
    */
    protected String nodeName;

    /**
    * The namespace name of the node.
    */
    protected NSName nsName;

    /**
    * An object representing the request signature.
    */
    protected Object requestSignature;

    /**
    * An object representing the reply signature.
    */
    protected Object replySignature;

     /**
    * ID of the call that is issued to get or set the input part
    *  of a document type.
    **/

    public static final int INPUT  = 1;

    /**
    * ID of the call that is issued to get or set the output part
    *  of a document type.
    **/
    public static final int OUTPUT = 2;

    /**
     * Set on each isRequired call. It holds the last stype passed in and is not read anywhere else
     * in this class.
     */
    private int _stype;

    //------------------------------------------------
    // Setters & Getters
    //------------------------------------------------

    public void setFolder(String value)
    {
        folderName = value;
    }

    public void setNodeName(String value)
    {
        nodeName = value;
    }

    /**
    * Set the name of the WM package in
    * which to register the call handler.
    * @param value  a string with the package name
    */
    public void setPackageName(String value)
    {
        packageName = value;
    }

    public String getFolder()
    {
        return folderName;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public String getPackageName()
    {
        return packageName;
    }

    /**
     * The NSName is built once and then cached. A later setFolder or setNodeName does not change
     * it, so set the folder and node name before the first call, which includes any call to
     * registerDocumentType.
     */
    public NSName getNSName()
    {
        if(nsName==null)
           nsName = NSName.create(folderName, nodeName);

        return nsName;
    }

    public String[] getInputFieldNames()
    {
        // requestSignature must hold a SignatureInfo when this is called. Otherwise the cast
        // throws a ClassCastException.
        return ((SignatureInfo)requestSignature).getFieldNames();
    }

    public String[] getInputFieldTypes()
    {
        return ((SignatureInfo)requestSignature).getFieldTypes();
    }

    public String[] getOutputFieldNames()
    {
        // replySignature must hold a SignatureInfo here; otherwise the cast throws.
        return ((SignatureInfo)replySignature).getFieldNames();
    }

    public String[] getOutputFieldTypes()
    {
        return ((SignatureInfo)replySignature).getFieldTypes();
    }

    /**
    * Check to see if a signature field is required.
    * Happens on an individual basis.
    * @param stype specifies if we are working on a service's input or
    * output signature
    * @param fieldName the name of the field
    * @return <code>true</code> if field is required, else <code>false</code>.
    */
    public final boolean isRequired(int stype, String fieldName)
    {
        _stype = stype;

        SignatureInfo signatureInfo = null;

        // Any stype other than INPUT or OUTPUT returns false without reading either signature.
        switch(_stype)
        {
            case INPUT:
                 signatureInfo = ((SignatureInfo)requestSignature);
                 break;

            case OUTPUT:
                 signatureInfo = ((SignatureInfo)replySignature);
                 break;

            default:
                 return false;
        }

        if(signatureInfo!=null)
        {
            // Names are compared ignoring case, and the first match wins. For example, "Name" and
            // "NAME" are treated as the same field. No match, or a null signature, gives false.
            for(int i = 0; i < signatureInfo.size(); i++)
            {
                if(signatureInfo.getFieldName(i).equalsIgnoreCase(fieldName))
                {
                   return signatureInfo.isRequired(i);
                }
            }
        }

        return false;
    }

    /**
    * Place the document type (record) in the folder & package designated
    * during initialization. Create and initialize the record field
    * inside the document type.
    */
    public final void registerDocumentType() throws SAPBasicException
    {
        Namespace ns   = Namespace.current();
        NSName recordNSName = getNSName();
        String recordName   = recordNSName.getFullName();
        // The name is validated first, then checked for an existing node. Either failure throws
        // before anything is written to the package.
        String err = NSName.validateName(recordName);

        if (err != null)
        {
            throw new SAPBasicException(101, WmSAPExceptionBundle.ADMIN_ERROR, err);
        }
        else if (ns.nodeExists(recordNSName))
        {
            throw new SAPBasicException(101, WmSAPExceptionBundle.ADMIN_DOCUMENTTYPE_ALREADY_EXISTS, recordName);
        }

        com.wm.app.b2b.server.Package pkg = PackageManager.getPackage(packageName);
        // The subclass must return an NSRecord, or this cast throws.
        NSRecord theRecord = (NSRecord)generateNodeDescription();

        theRecord.setPackage(pkg);
        theRecord.setNSName(recordNSName);

        Values recordValues = new Values();
        recordValues.put("record", theRecord.getValues());

        try
        {
            // The node.ndf entry is added to the package before the node is made in the namespace.
            // If either step fails, the exception is wrapped with code 101. A failure in makeNode
            // leaves the package entry already added.
            pkg.addToNode(recordNSName, "node.ndf", recordValues);
            ns.makeNode(theRecord);
        }
        catch (Exception ee)
        {
           throw new SAPBasicException(101, WmSAPExceptionBundle.ADMIN_ERROR, ee);
        }
    }


    //------------------------------------------------
    // Auxiliary Methods
    //------------------------------------------------

    protected void addInputField(NSField field)
    {
        ((NSRecord)requestSignature).addField(field);
    }

    /**
     * Unlike the getters above, this cast requires replySignature to be an NSRecord.
     */
    protected void addOutputField(NSField field)
    {
        ((NSRecord)replySignature).addField(field);
    }

    /**
    * Apply Signature Plus settings to metadata template.
    * @param sigProps the PipelineProperties to apply SignaturePlus to.
    * @param signaturePlus an array of three (3) string arrays.
    * 1. fully qualified variable names, 2. access modes, 3. required flag
    */
    public static void setSignaturePlusProperties(PipelineRecordProperties sigProps, String[][] signaturePlus)
    {
        if (signaturePlus != null)
        {
            // The length of row 0 sets the number of entries. Row 2 must be at least that long, or
            // an ArrayIndexOutOfBoundsException is thrown. Row 1, the access modes, is not read
            // here.
            for (int i=0; i<signaturePlus[0].length; i++)
            {
                // new Boolean(String) is true only for "true" in any case. Null or any other text
                // gives false.
                boolean isRequired   = new Boolean(signaturePlus[2][i]);
                PipelineVariableProperties thisField = sigProps.findByPath(signaturePlus[0][i]);

                // if the field doesn't exist and it is required then complain about the field not existing
                if (thisField==null && isRequired)
                {
                    // A missing field is logged only when it is marked required. A missing
                    // optional field is skipped without a message.
                    Log.log(1, 117, signaturePlus[0][i]);
                }
                // if the field does exist then set its required status
                else if (thisField!=null)
                {
                    thisField.setRequired(isRequired);
                }
            }
        }
    }

    /**
    * Apply Signature Plus settings to metadata template.
    * @param inputProps the properties of the pipeline to be sent in
    * @param outputProps the properties of the pipeline after processing
    * @param inputSignaturePlus an array of three (3) string arrays.
    * 1. fully qualified variable names, 2. access modes, 3. required flag
    * @param outputSignaturePlus an array of three (3) string arrays.
    * 1. fully qualified variable names, 2. access modes, 3. required flag
    */
    public abstract void setSignatureProperties(PipelineRecordProperties inputProps, PipelineRecordProperties outputProps, String inputSignaturePlus[][], String outputSignaturePlus[][]);

    /*
    * Generate the document type that will be stored in the repository
    */
    public abstract Object generateNodeDescription() throws SAPBasicException;


    //---------------------------------------------------------
    // Used to hold field name and type information.
    //---------------------------------------------------------

    public class SignatureInfo
    {
        private int     _size = 0;
        private Vector  _fieldNames;
        private Vector  _fieldTypes;
        /**
         * The four vectors are filled together in addFieldName, so index i refers to the same
         * field in each.
         */
        private Vector  _fieldContentTypes;
        private Vector  _required;
        private String[] _fieldNamesList = null;
        private String[] _fieldTypesList = null;

        public SignatureInfo()
        {
            _fieldNames  = new Vector();
            _fieldTypes  = new Vector();
            _fieldContentTypes = new Vector();
            _required = new Vector();
        }

        public final String getFieldName(int i)
        {
            return (String)this._fieldNames.elementAt(i);
        }

        public final String getFieldType(int i)
        {
            return (String)this._fieldTypes.elementAt(i);
        }

        public final ContentType getFieldContentType(int i)
        {
            ContentType content = null;
            Namespace   ns  = Namespace.current();
            // A new ContentType is built on every call, using the current namespace. An index
            // outside the list throws from elementAt.
            content = ContentTypeFactory.create(ns, (Values)_fieldContentTypes.elementAt(i));
            return content;
        }

        public final boolean isRequired(int i)
        {
            return ((Boolean)this._required.elementAt(i)).booleanValue();
        }

        public final int size()
        {
            // _size is updated only in getList, so this check refreshes it after addFieldName has
            // cleared the caches.
            if (_fieldNamesList == null) getList();

            return this._size;
        }

        public final String[] getFieldNames()
        {
            if (_fieldNamesList == null) getList();

            // The cached array is returned as it is, not copied. A caller that changes it changes
            // what later callers see.
            return this._fieldNamesList;
        }

        public final String[] getFieldTypes()
        {
            // getList rebuilds both arrays at once, so checking either array is enough.
            if (_fieldTypesList == null) getList();

            return this._fieldTypesList;
        }

        public final void addFieldName(String name, String type, Values contentType, boolean required)
        {
            this._fieldNames.addElement(name);
            this._fieldTypes.addElement(type);
            this._fieldContentTypes.addElement(contentType);
            this._required.addElement(new Boolean(required));

            // Clearing both caches makes the next read rebuild the arrays and the size. For
            // example, with two fields read and then a third added, size() goes from 2 to 3.
            _fieldNamesList = null;
            _fieldTypesList = null;
        }

        private void getList()
        {
            // The size is taken from the names vector. The names and types vectors always grow
            // together, so their lengths match.
            this._size         = this._fieldNames.size();
            this._fieldNamesList = new String[this._size];
            this._fieldTypesList = new String[this._size];

            for (int i = 0; i < this._size; i++)
            {
                this._fieldNamesList[i] = (String)this._fieldNames.elementAt(i);
                this._fieldTypesList[i] = (String)this._fieldTypes.elementAt(i);
            }
        }
    }
}
