/*
 * Builds the resource domains for an RFC request/reply node by pairing a ResourceDomainRFC helper
 * with the request and reply behaviour inherited from ResourceDomainRequestReply. Each template,
 * registration and lookup call reaches the helper before the superclass chain. The signature
 * properties are written through the NodeDescription the helper builds for the chosen system and
 * template.
 */
package com.wm.adapter.sap.metadata;

import com.wm.adapter.sap.SAPSystem;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.PipelineRecordProperties;
import com.wm.adk.metadata.ResourceDomainDataProvider;
import com.wm.adk.metadata.ResourceDomainValues;
import com.wm.adk.metadata.WmAdapterAccess;
import com.wm.adk.metadata.WmTemplateDescriptor;
import com.wm.pkg.art.metadata.ComplexTemplate;

import java.util.Locale;

/**
 * This class contains the data and the logic to construct a tree
 * of resource domains to be used exclusively by a sap rfc request/reply
 * node. 
 */
public class ResourceDomainRFCRequestReply extends ResourceDomainRequestReply {
    /**
     * Assigned only in the constructor, so all methods of one instance share this helper.
     */
    private ResourceDomainRFC _rdb = null;

    /**
     * Default constructor.
     */
    public ResourceDomainRFCRequestReply() {
        _rdb = new ResourceDomainRFC();
    }

    public void fillWmTemplateDescriptor(WmTemplateDescriptor d, Locale l) throws AdapterException {
        _rdb.fillWmTemplateDescriptor(d, l);
        // Set before calling the superclass so that both the reply and request name/type domains,
        // which read signatureDependencies, depend on functionName.
        super.setSignatureDependencies(new String[] { "functionName" });
        super.fillWmTemplateDescriptor(d, l);
    }

    public void registerResourceDomain(ResourceDomainDataProvider provider,
                                       WmAdapterAccess access,
                                       String templateName) throws AdapterException {
        _rdb.registerResourceDomain(provider, access, templateName);
        super.registerResourceDomain(provider, access, templateName);
    }

    public ResourceDomainValues[] adapterResourceDomainLookup(SAPSystem sapSystem,
                                                              String resourceDomainName,
                                                              String[][] values)
            throws AdapterException {
        ResourceDomainValues[] rdv = _rdb.adapterResourceDomainLookup(sapSystem, resourceDomainName, values);
        // A null answer from the helper hands the name to the superclass chain, which tries the
        // reply domains, then the request domains, and otherwise returns an empty list.
        if (rdv == null) {
            rdv = super.adapterResourceDomainLookup(sapSystem, resourceDomainName, values);
        }

        return rdv;
    }

    public void setSignatureProperties(SAPSystem sapSystem,
                                       PipelineRecordProperties requestSigProps,
                                       PipelineRecordProperties replySigProps,
                                       ComplexTemplate wmTemplate) throws AdapterException {
        NodeDescription nd = _rdb.getNodeDescription(sapSystem, wmTemplate);
        // Unlike the request-only node, both request and reply extras are passed, each null unless
        // a subclass overrides its getter.
        nd.setSignatureProperties(requestSigProps, replySigProps, getRequestSignaturePlus(), getReplySignaturePlus());
    }
}
