/*
 * Extends the request resource domain handling with business object event selection. It adds an
 * event (verb) name field whose choices depend on the chosen business object type, and it composes
 * a ResourceDomainBO for the pattern, type and name fields. Descriptor setup and registration run
 * the event-specific part, then the composed object, then the inherited part; lookup tries the
 * composed object first. A receiver type of 0, fixed at construction, adds a required receiverFM
 * field and makes the WM_PUSH_EVENT function stand in for the business object event in lookups and
 * signatures.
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

/*******************************************************************************
 * ResourceDomainBOEvent process business object event.<br>
 * Be able to register new resource domains for a given template.<br>
 *******************************************************************************/
public class ResourceDomainBOEvent extends ResourceDomainRequest
{
    // resource domain
    private static final String _DOMAIN_BO_VERBNAMES = "businessObjectVerbNames";

    /**
     * This handler is composed rather than inherited, so its lookups are tried first and any
     * non-null result ends the lookup.
     */
    private ResourceDomainBO _rdb        = null;
    /**
     * Only a comparison with 0 matters in this class; any other value takes the plain business
     * object event path.
     */
    private byte             _receiverType;

    public ResourceDomainBOEvent(byte receiverType)
    {
        super();
        _receiverType = receiverType;
        _rdb = new ResourceDomainBO();
    }

    // persistent & adapter domain values
    public void fillWmTemplateDescriptor(WmTemplateDescriptor d, Locale l) throws AdapterException
    {
        // generic record for business object event
        if (_receiverType == 0)
        {
            // With receiver type 0 the group gains a sixth field, receiverFM, which is also marked
            // required.
            d.createGroup("businessObjectEvent", new String[] {"businessObjectPattern", "businessObjectType", "businessObjectName", "businessObjectVerbName", "correlationFM", "receiverFM"});
            d.setRequired("receiverFM");
        } else
        {
            d.createGroup("businessObjectEvent", new String[] {"businessObjectPattern", "businessObjectType", "businessObjectName", "businessObjectVerbName", "correlationFM"});
        }
        // The field keeps the name businessObjectVerbName internally; only the label shown for it
        // changes.
        d.setDisplayName("businessObjectVerbName", "businessObjectEventName");
        d.setResourceDomain("businessObjectVerbName", _DOMAIN_BO_VERBNAMES, new String[] { "businessObjectType" });

        // include control information
        _rdb.fillWmTemplateDescriptor(d, l);
        // The dependencies are stored before the inherited fill runs; they name the type and verb
        // fields that select the signature.
        super.setSignatureDependencies(new String[] { "businessObjectType", "businessObjectVerbName" });
        super.fillWmTemplateDescriptor(d, l);
    }

    // associate resource domain names with the value providers (this, adapterResourceDomainLookup)
    public void registerResourceDomain(ResourceDomainDataProvider provider, WmAdapterAccess access, String templateName) throws AdapterException
    {
        // list of business object events
        access.addResourceDomainLookup(templateName, _DOMAIN_BO_VERBNAMES, provider);

        // include control information
        _rdb.registerResourceDomain(provider, access, templateName);
        super.registerResourceDomain(provider, access, templateName);
    }

    // dynamic list of business object events
    public ResourceDomainValues[] adapterResourceDomainLookup(SAPSystem sapSystem, String resourceDomainName, String[][] values) throws AdapterException
    {
        // Business object domains are answered first, and a null result means the name is not one
        // of them.
        ResourceDomainValues[] rdv = _rdb.adapterResourceDomainLookup(sapSystem, resourceDomainName, values);
        if (rdv != null)
        {
            return rdv;
        }

        if (resourceDomainName.equals(_DOMAIN_BO_VERBNAMES))
        {
            ResourceDomainValues rdv0 = null;
            // values[0][0] is the businessObjectType, the one declared dependency; when no type is
            // chosen, an empty list is returned without querying the repository.
            if (values[0][0] == null || values[0][0].length() == 0)
            {
                rdv0 = new ResourceDomainValues(resourceDomainName);
            } else
            {
                String[] evtNames = sapSystem.getBoRepository().getBusinessObjectByType(values[0][0]).getEventNames();

                rdv0 = new ResourceDomainValues(resourceDomainName, evtNames);
            }
            return new ResourceDomainValues[] { rdv0 };
        }

        // let's check push event special case
        if (_receiverType == 0)
        {
            // For receiver type 0 the caller's dependency values are replaced, so the inherited
            // lookup sees only the function name WM_PUSH_EVENT in values[0][0].
            values = new String[][] { { "WM_PUSH_EVENT" } };
        }
        // include standard nodes information
        return super.adapterResourceDomainLookup(sapSystem, resourceDomainName, values);
    }

    public void setSignatureProperties(SAPSystem sapSystem, PipelineRecordProperties requestSigProps, PipelineRecordProperties replySigProps, ComplexTemplate wmTemplate) throws AdapterException
    {
        // The template must implement IAdapterTemplateBOVerb, or this cast throws.
        String boVerbName = ((IAdapterTemplateBOVerb)wmTemplate).getBusinessObjectVerbName();
        String objectType  = ((IAdapterTemplateBOVerb)wmTemplate).getBusinessObjectType();

        // Nothing is written to the signature properties until both the type and the verb are set.
        if (objectType != null && boVerbName != null)
        {
            NodeDescription nd = null;

            if (_receiverType == 0)
            {
                // With receiver type 0, the RFC metadata of WM_PUSH_EVENT is used whatever object
                // type and verb were chosen.
                nd = new NodeDescriptionRFC(sapSystem.getRFCRepository(), "WM_PUSH_EVENT");
            } else
            {
                nd = new NodeDescriptionBOEvent(sapSystem, objectType, boVerbName);
            }

            // The extra request signature from the inherited request handling is passed along, and
            // the last argument is null.
            nd.setSignatureProperties(requestSigProps, replySigProps, getRequestSignaturePlus(), (String[][])null);
        }
    }
}
