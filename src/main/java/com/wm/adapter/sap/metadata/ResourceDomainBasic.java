/*
 * Abstract base for resource domain handlers that supplies permissive defaults. Every value check
 * passes and setting signature properties does nothing. Subclasses also get shared fields for
 * signature dependencies and the signature node, plus a helper that merges two name arrays while
 * dropping blank entries. Descriptor filling, registration and lookup are left to subclasses, as
 * ResourceDomainHandler requires.
 */
package com.wm.adapter.sap.metadata;

import com.wm.adapter.sap.SAPSystem;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.PipelineRecordProperties;
import com.wm.pkg.art.metadata.ComplexTemplate;

import java.util.ArrayList;

/*******************************************************************************
 * ResourceDomainBasic basic resource domain adapter.<br> 
 *******************************************************************************/
public abstract class ResourceDomainBasic implements ResourceDomainHandler, MetadataConstants
{
    // request, reply field names
    public String requestFieldNames = "outputFieldNames";
    public String replyFieldNames   = "inputFieldNames";

    // signature dependencies
    protected String[] signatureDependencies = null;

    // signature node
    protected NodeDescription signature = null;

    // set dependency fields 
    protected void setSignatureDependencies(String[] value)
    {
        // The array reference is stored as given, so later changes to the caller's array show
        // through.
        signatureDependencies = value;
    }

    // adapter field validation
    public Boolean adapterCheckValue(SAPSystem sapSystem, String resourceDomainName, String[][] values, String testValue) throws AdapterException
    {
        // skip any validation
        return Boolean.TRUE;
    }

    // Adapter callback routine to set the runtime network signatureVector properties
    public void setSignatureProperties(SAPSystem sapSystem, PipelineRecordProperties requestSigProps, PipelineRecordProperties replySigProps, ComplexTemplate wmTemplate) throws AdapterException
    {
        /* do nothing */
    }

    // return a list without empty entry
    protected String[] finalizeSignature(String[] values, String[] addValues)
    {
        // Order is kept, with the non-empty entries of values first and then those of addValues;
        // for example, {"A", "", null, "B"} and {"C"} give {"A", "B", "C"}.
        ArrayList<Object> items = new ArrayList<Object>();
        for (int i = 0; i < values.length; i++)
        {
            String nextItem = values[i];
            if (nextItem != null && nextItem.length() > 0)
            {
                items.add(nextItem);
            }
        }
        // addValues may be null or empty, but values itself is dereferenced and must not be null.
        if (addValues != null && addValues.length > 0)
        {
            for (int i = 0; i < addValues.length; i++)
            {
                String nextItem = addValues[i];
                if (nextItem != null && nextItem.length() > 0)
                {
                    items.add(nextItem);
                }
            }
        }
        // back to a String[]
        return (String[]) items.toArray(new String[items.size()]);
    }
}
