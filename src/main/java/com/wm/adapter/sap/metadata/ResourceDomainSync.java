/*
 * Adds a single forwardConfirmEvent setting to a node, offered as a fixed on/off list. The list is
 * registered once as a static domain, so no lookup is needed. The remaining handler methods give
 * fixed answers: no lookup values, every value accepted, and no signature changes.
 */
package com.wm.adapter.sap.metadata;

import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.PipelineRecordProperties;
import com.wm.adk.metadata.ResourceDomainDataProvider;
import com.wm.adk.metadata.ResourceDomainValues;
import com.wm.adk.metadata.WmAdapterAccess;
import com.wm.adk.metadata.WmTemplateDescriptor;
import com.wm.pkg.art.metadata.ComplexTemplate;

import java.util.Locale;

/**
 * This class contains the resource domain for the forward confirm event
 * setting of a sync node.
 */
public class ResourceDomainSync implements ResourceDomainHandler, MetadataConstants {
    private static final String _DOMAIN_FORWARDCONFIRMEVENT = "forwardConfirmEvent";

    public void fillWmTemplateDescriptor(WmTemplateDescriptor d, Locale l) throws AdapterException {
        d.createGroup("linoSync", new String[] { _DOMAIN_FORWARDCONFIRMEVENT });
        // A null dependency list leaves the field without driving fields; its choices come from
        // the static domain registered below.
        d.setResourceDomain(_DOMAIN_FORWARDCONFIRMEVENT, _DOMAIN_FORWARDCONFIRMEVENT, null);
        // Labels are resolved from the adapter's resource bundle for the given locale.
        d.setDescriptions(SAPAdapter.getInstance().getAdapterResourceBundleManager(), l);
    }

    public void registerResourceDomain(ResourceDomainDataProvider provider,
                                       WmAdapterAccess access,
                                       String templateName) throws AdapterException {
        // resources
        access.addResourceDomain(templateName, new ResourceDomainValues(_DOMAIN_FORWARDCONFIRMEVENT, SAPAdapterUtil.onOff()));
    }

    public ResourceDomainValues[] adapterResourceDomainLookup(SAPSystem sapSystem,
                                                              String resourceDomainName,
                                                              String[][] values)
            throws AdapterException {
        // No lookup is registered by this class, so null is returned for every domain name.
        return null;
    }

    public Boolean adapterCheckValue(SAPSystem sapSystem,
                                     String resourceDomainName,
                                     String[][] values,
                                     String testValue)
            throws AdapterException {
        // Any value passes, since the only domain is a fixed list.
        return Boolean.TRUE;
    }

    /**
     * The setting adds nothing to the request or reply signature, so the method leaves both
     * properties unchanged.
     */
    public void setSignatureProperties(SAPSystem sapSystem,
                                       PipelineRecordProperties requestSigProps,
                                       PipelineRecordProperties replySigProps,
                                       ComplexTemplate wmTemplate) throws AdapterException {
    }
}
