package com.wm.adapter.sap.cci;

import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.metadata.MetadataConstants;
import com.wm.adapter.sap.metadata.ResourceDomainPub;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adk.connection.WmConnectionSpec;
import com.wm.adk.metadata.PipelineRecordProperties;
import com.wm.data.IData;

import javax.resource.ResourceException;

/**
 * Abstract class, from which publicly available client services descend.
 * 
 */
public abstract class PublicClientService extends BasicAdapterService implements MetadataConstants {
    /*=======================================================
     | i n s t a n c e   v a r i a b l e   d e c l a r a t i o n s  
    =======================================================*/
    // bean-like properties
    /**
     * Array of names of input fields and IData document name.
     */
    protected String[] requestNames;
    /**
     * Array of types of input fields and IData document name.
     */
    protected String[] requestTypes;
    /**
     * Signature of the service input.
     */
    protected String[] requestSignature;
    /**
     * Array of names of output fields and IData document name.
     */
    protected String[] replyNames;
    /**
     * Array of types of output fields and IData document name.
     */
    protected String[] replyTypes;
    /**
     * Signature of the service output.
     */
    protected String[] replySignature;


    /*=======================================================
     | c o d e
    =======================================================*/
    /**
     * Bean setter.
     * 
     * @param value value to set
     */
    public void setRequestNames (String[] value) {
        // The bean setters store the given array reference as it is; later changes the caller
        // makes to that array show through here.
        requestNames = value;
    }


    /**
     * Bean setter.
     * 
     * @param value value to set
     */
    public void setRequestTypes (String[] value) {
        requestTypes = value;
    }


    /**
     * Bean setter.
     * 
     * @param value value to set
     */
    public void setRequestSignature (String[] value) {
        requestSignature = value;
    }


    /**
     * Bean setter.
     * 
     * @param value value to set
     */
    public void setReplyNames (String[] value) {
        replyNames = value;
    }


    /**
     * Bean setter.
     * 
     * @param value value to set
     */
    public void setReplyTypes (String[] value) {
        replyTypes = value;
    }


    /**
     * Bean setter.
     * 
     * @param value value to set
     */
    public void setReplySignature (String[] value) {
        replySignature = value;
    }



    /**
     * Default constructor.
     */
    public PublicClientService () {
        super();
        // Every public client service gets a fresh ResourceDomainPub as its template. Subclass
        // constructors cast template to that type, so it must be set before they run.
        super.template = new ResourceDomainPub();
    }


    /**
     * Identifies this service as a client service.
     * 
     * @param   is the pub document describing the service inputs
     * @param   os the pub document describing the service outputs
     *
     * @throws  ResourceException if an error occurs accessing the pub document
     */
    protected void setSignatureProperties (PipelineRecordProperties is, PipelineRecordProperties os) throws ResourceException {
        // The null first and last arguments mark this as a client service signature with only
        // input and output records.
        setSignatureProperties(null, is, os, null);
    }


    /**
     * This method builds a connection specification to be used to create connections.
     * 
     * <p>Invokes the {@link SAPAdapterUtil#getSAPSystem} method to retrieve a logical SAP system using the
     * aliases in the input IData.</p>
     * 
     * @param   pipeline needed to get the system alias
     *
     * @return  the connection spec for the desired system
     *
     * @throws  ResourceException if any error occurs
     */
    public WmConnectionSpec getConnectionSpec (IData pipeline) throws ResourceException {
        // The alias lookup reads from a cursor over the pipeline, and the finally block releases
        // that cursor on every path.
        IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
        try {
            SAPSystem sapSys = SAPAdapterUtil.getSAPSystem(idc);
            return sapSys.getConnectionSpec(pipeline);
        }
        // report a failed system lookup as a ResourceException
        catch (SAPBasicException e){
            // Only the localized message carries over to the ResourceException; the original
            // exception is not attached as its cause.
            throw new ResourceException(e.getLocalizedMessage());
        }
        finally {
            idc.destroy();
        }
    }
}
