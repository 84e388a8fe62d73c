package com.wm.adapter.sap.metadata;

import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.ResourceDomainDataProvider;
import com.wm.adk.metadata.ResourceDomainValues;
import com.wm.adk.metadata.WmAdapterAccess;
import com.wm.adk.metadata.WmTemplateDescriptor;

import java.util.Locale;

/**
 * This class contains the data and the logic to construct a tree
 * of resource domains to be used by any sap request/reply node.
 */
public class ResourceDomainRequestReply extends ResourceDomainRequest {
    private static final String _DOMAIN_REPLY_NAMES = "replyNames";
    private static final String _DOMAIN_REPLY_TYPES = "replyTypes";

    /**
     * Signature plus results.
     * Array index values: 0=names, 1=types
     *
     * @return String[][] where array index 0=names, 1=types.
     */
    public String[][] getReplySignaturePlus() {
        return (String[][]) null;
    }

    /**
     * Fill template descriptor.
     *
     * @param d
     * @param l
     * @throws AdapterException
     */
    public void fillWmTemplateDescriptor(WmTemplateDescriptor d, Locale l) throws AdapterException {
        d.createGroup("signatureReply", new String[] {
                      _DOMAIN_REPLY_NAMES, _DOMAIN_REPLY_TYPES, "replyUsages", "replySignature" });
        d.setHidden("replySignature");
        d.createFieldMap(new String[] {
                         _DOMAIN_REPLY_NAMES, _DOMAIN_REPLY_TYPES, "replyUsages", "replySignature" }, false, true);
        d.createTuple(new String[] {
                      _DOMAIN_REPLY_NAMES, _DOMAIN_REPLY_TYPES });
        // The reply names and types share signatureDependencies with the request side, so changing
        // the function refreshes both sides.
        d.setResourceDomain(_DOMAIN_REPLY_NAMES, _DOMAIN_REPLY_NAMES, signatureDependencies);
        d.setResourceDomain(_DOMAIN_REPLY_TYPES, _DOMAIN_REPLY_TYPES, signatureDependencies);
        d.setResourceDomain("replySignature", replyFieldNames, new String[] {
                            _DOMAIN_REPLY_NAMES, _DOMAIN_REPLY_TYPES }, "replyUsages");

        super.fillWmTemplateDescriptor(d, l);
    }

    public void registerResourceDomain(ResourceDomainDataProvider provider,
                                       WmAdapterAccess access,
                                       String templateName) throws AdapterException {
        // Only the reply names and types are registered here. The request domains are registered
        // by the superclass.
        access.addResourceDomainLookup(templateName, _DOMAIN_REPLY_NAMES, provider);
        access.addResourceDomainLookup(templateName, _DOMAIN_REPLY_TYPES, provider);
        super.registerResourceDomain(provider, access, templateName);
    }

    public ResourceDomainValues[] adapterResourceDomainLookup(SAPSystem sapSystem,
                                                              String resourceDomainName,
                                                              String[][] values)
            throws AdapterException {
        ResourceDomainValues rdv0 = null;
        ResourceDomainValues rdv1 = null;

        if ((resourceDomainName.equals(_DOMAIN_REPLY_NAMES)) || (resourceDomainName.equals(_DOMAIN_REPLY_TYPES))) {
            String[][] addOutputs = getReplySignaturePlus();

            // get signature for existing service name
            //
            try {
                // This is the same signature fetch as on the request side, keyed by the value in
                // column 0. A reply and a request lookup each fetch it again and overwrite the
                // shared signature field.
                signature = sapSystem.getSignature(SAPAdapterUtil.getColumn(values, 0));
            } catch (SAPBasicException ex) {
                throw com.wm.adapter.sap.util.Error.createAdapterException(ex);
            }

            // existing service name but no signature or have a name but don't know
            // service type yet -- return empty values
            //
            if ((addOutputs == null) && ((signature == null) || (signature.replySignature == null))) {
                rdv0 = new ResourceDomainValues(_DOMAIN_REPLY_NAMES);
                rdv1 = new ResourceDomainValues(_DOMAIN_REPLY_TYPES);
            }
            // have signature but no extra fields to add.
            //  return values as is
            //
            else if (addOutputs == null) {
                rdv0 = new ResourceDomainValues(_DOMAIN_REPLY_NAMES, signature.getOutputFieldNames());
                rdv1 = new ResourceDomainValues(_DOMAIN_REPLY_TYPES, signature.getOutputFieldTypes());
            }
            // have extra fields to add.
            // return values with extra fields
            //
            else {
                rdv0 = new ResourceDomainValues(_DOMAIN_REPLY_NAMES, finalizeSignature(signature.getOutputFieldNames(), addOutputs[0]));
                rdv1 = new ResourceDomainValues(_DOMAIN_REPLY_TYPES, finalizeSignature(signature.getOutputFieldTypes(), addOutputs[1]));
            }

            rdv0.setComplete(true);
            rdv1.setComplete(true);
            return new ResourceDomainValues[] {
                rdv0, rdv1
            };
        }
        // Any domain that is not a reply domain is delegated to the request handler.
        return super.adapterResourceDomainLookup(sapSystem, resourceDomainName, values);
    }
}
