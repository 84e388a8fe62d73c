/*
 * Supplies the request half of a node's signature: a hidden requestSignature field fed by a
 * requestNames/requestTypes tuple, whose two domains are registered as dynamic lookups. A lookup
 * fetches the SAP signature for the current service name and stores it in the inherited signature
 * field, so that field is state shared with subclasses and later calls. Subclasses override
 * getRequestSignaturePlus to append fixed fields, and set signatureDependencies before calling
 * fillWmTemplateDescriptor so the lookups depend on their own key field.
 */
package com.wm.adapter.sap.metadata;

import com.wm.adapter.sap.SAPAdapter;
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
 * of resource domains to be used by any sap request node.
 */
public class ResourceDomainRequest extends ResourceDomainBasic {
    private static final String _DOMAIN_REQUEST_NAMES = "requestNames";
    private static final String _DOMAIN_REQUEST_TYPES = "requestTypes";

    /**
     * Extra request fields to add to the signature.
     *
     * @return String[][] where array index 0=names, 1=types, or null if none.
     */
    public String[][] getRequestSignaturePlus() {
        // Null selects the plain branches of adapterResourceDomainLookup; an override puts names
        // in row 0 and types in row 1, which the lookup appends through finalizeSignature.
        return (String[][]) null;
    }

    public void fillWmTemplateDescriptor(WmTemplateDescriptor d, Locale l) throws AdapterException {
        d.createGroup("signatureRequest", new String[] {
                      _DOMAIN_REQUEST_NAMES, _DOMAIN_REQUEST_TYPES, "requestUsages", "requestSignature" });
        d.setHidden("requestSignature");
        d.createFieldMap(new String[] {
                         _DOMAIN_REQUEST_NAMES, _DOMAIN_REQUEST_TYPES, "requestUsages", "requestSignature" }, false, true);
        d.createTuple(new String[] {
                      _DOMAIN_REQUEST_NAMES, _DOMAIN_REQUEST_TYPES });
        // signatureDependencies must already be set by the caller; both domains use the same list,
        // so they refresh together.
        d.setResourceDomain(_DOMAIN_REQUEST_NAMES, _DOMAIN_REQUEST_NAMES, signatureDependencies);
        d.setResourceDomain(_DOMAIN_REQUEST_TYPES, _DOMAIN_REQUEST_TYPES, signatureDependencies);
        // requestSignature draws on requestFieldNames and follows the two tuple columns, with
        // requestUsages passed as the last argument.
        d.setResourceDomain("requestSignature", requestFieldNames, new String[] {
                            _DOMAIN_REQUEST_NAMES, _DOMAIN_REQUEST_TYPES }, "requestUsages");
        d.setDescriptions(SAPAdapter.getInstance().getAdapterResourceBundleManager(), l);
        d.setPassFullPipeline(true);
        d.setSignatureWrapped(false);
        d.setShowConnectionName(false);
    }

    public void registerResourceDomain(ResourceDomainDataProvider provider,
                                       WmAdapterAccess access,
                                       String templateName) throws AdapterException {
        // resources
        access.addResourceDomainLookup(templateName, _DOMAIN_REQUEST_NAMES, provider);
        access.addResourceDomainLookup(templateName, _DOMAIN_REQUEST_TYPES, provider);
    }

    public ResourceDomainValues[] adapterResourceDomainLookup(SAPSystem sapSystem,
                                                              String resourceDomainName,
                                                              String[][] values)
            throws AdapterException {
        ResourceDomainValues rdv0 = null;
        ResourceDomainValues rdv1 = null;

        // Either name does the same work and returns both lists, names first then types, matching
        // the tuple built in fillWmTemplateDescriptor.
        if ((resourceDomainName.equals(_DOMAIN_REQUEST_NAMES)) || (resourceDomainName.equals(_DOMAIN_REQUEST_TYPES))) {
            String[][] addInputs = getRequestSignaturePlus();

            // get signature for existing service name
            //
            try {
                // The service name comes from the first column of the dependency values; the
                // result overwrites the signature field on every lookup, even when it is null.
                signature = sapSystem.getSignature(SAPAdapterUtil.getColumn(values, 0));
            } catch (SAPBasicException ex) {
                // SAP-side failures are rethrown as AdapterException, the only checked exception
                // this method declares.
                throw com.wm.adapter.sap.util.Error.createAdapterException(ex);
            }

            // existing service name but no signature or have a name but don't know
            // service type yet -- return empty values
            //
            if ((addInputs == null) && ((signature == null) || (signature.requestSignature == null))) {
                rdv0 = new ResourceDomainValues(_DOMAIN_REQUEST_NAMES);
                rdv1 = new ResourceDomainValues(_DOMAIN_REQUEST_TYPES);
            }
            // have signature but no extra fields to add.
            //  return values as is
            //
            else if (addInputs == null) {
                rdv0 = new ResourceDomainValues(_DOMAIN_REQUEST_NAMES, signature.getInputFieldNames());
                rdv1 = new ResourceDomainValues(_DOMAIN_REQUEST_TYPES, signature.getInputFieldTypes());
            }
            // have extra fields to add.
            // return values with extra fields
            //
            else {
                rdv0 = new ResourceDomainValues(_DOMAIN_REQUEST_NAMES, finalizeSignature(signature.getInputFieldNames(), addInputs[0]));
                rdv1 = new ResourceDomainValues(_DOMAIN_REQUEST_TYPES, finalizeSignature(signature.getInputFieldTypes(), addInputs[1]));
            }

            // Marked complete in every branch, the empty one included.
            rdv0.setComplete(true);
            rdv1.setComplete(true);
            return new ResourceDomainValues[] {
                rdv0, rdv1
            };
        }
        // Any other domain name gets a single empty list rather than null.
        return new ResourceDomainValues[] { new ResourceDomainValues(resourceDomainName) };
    }
}
