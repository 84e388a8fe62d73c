/*
 * Builds the resource domains for an RFC request node by pairing a ResourceDomainRFC helper with
 * the generic request behaviour inherited from ResourceDomainRequest. Template filling,
 * registration and lookup go to the helper first and then to the superclass. The request signature
 * is written through the NodeDescription that the helper returns for the chosen system and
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
 * of resource domains to be used exclusively by a sap rfc 
 * request node. 
 */
public class ResourceDomainRFCRequest extends ResourceDomainRequest {
    /**
     * Created once in the constructor and only read afterwards, so every call on one instance
     * works through the same helper.
     */
    private ResourceDomainRFC _rdb = null;

    /**
     * Default constructor.
     */
    public ResourceDomainRFCRequest() {
        _rdb = new ResourceDomainRFC();
    }

    public void fillWmTemplateDescriptor(WmTemplateDescriptor d, Locale l) throws AdapterException {
        _rdb.fillWmTemplateDescriptor(d, l);
        // Must come before super.fillWmTemplateDescriptor, which reads signatureDependencies when
        // it binds requestNames and requestTypes; this makes those lookups refresh when
        // functionName changes.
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
        // Null from the helper means it does not answer this domain name, so the superclass
        // answers; it returns an array even for names it does not know.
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
        // Only request-side extras are passed; the reply extras argument is null for a
        // request-only node.
        nd.setSignatureProperties(requestSigProps, replySigProps, getRequestSignaturePlus(), (String[][]) null);
    }
}
