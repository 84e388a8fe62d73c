/*
 * Supplies the business object type and name choices for an adapter template. It declares both
 * fields as one tuple driven by the required businessObjectPattern field, registers one provider
 * for both domains, and answers lookups from a cached list fetched from the SAP system. The cached
 * list and the pattern it was fetched for are per-instance state. Each lookup first re-syncs them,
 * and a changed pattern drops the cache so that the next fetch uses the new pattern.
 */
package com.wm.adapter.sap.metadata;

import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.util.Log;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.ResourceDomainDataProvider;
import com.wm.adk.metadata.ResourceDomainValues;
import com.wm.adk.metadata.WmAdapterAccess;
import com.wm.adk.metadata.WmTemplateDescriptor;
import com.wm.util.Values;

import java.util.Locale;

/*******************************************************************************
 * ResourceDomainBO process business objects.<br>
 * Be able to register new resource domains for a given template.<br>
 *******************************************************************************/
public class ResourceDomainBO implements MetadataConstants
{
    // resource domain
    public static final String DEFAULT_BO_PATTERN = "BPJOB";

    /**
     * These domain names link the descriptor fields, the provider registration and the lookup
     * dispatch, so all three places must use the same strings.
     */
    private static final String _DOMAIN_BO_NAMES = "businessObjectNames";
    private static final String _DOMAIN_BO_TYPES = "businessObjectTypes";

    // support list of business objects
    private String _boPattern = DEFAULT_BO_PATTERN;
    /**
     * Holds the rows from the last successful fetch, which are read by the keys internalName and
     * objectName; it stays null until a fetch succeeds.
     */
    private Values[] _businessObjects  = null;

    // persistent & adapter domain values
    public void fillWmTemplateDescriptor(WmTemplateDescriptor d, Locale l) throws AdapterException
    {
        // generic record for business objects
        d.setRequired("businessObjectPattern");
        // Type and name form one tuple, so the lookup returns both lists together, with index i of
        // each list describing the same object.
        d.createTuple(new String[] {"businessObjectType", "businessObjectName"});
        d.setResourceDomain("businessObjectType", _DOMAIN_BO_TYPES, new String[] {"businessObjectPattern"});
        d.setResourceDomain("businessObjectName", _DOMAIN_BO_NAMES, new String[] {"businessObjectPattern"});
    }

    // associate resource domain names with the value providers (this, adapterResourceDomainLookup)
    public void registerResourceDomain(ResourceDomainDataProvider provider, WmAdapterAccess access, String templateName) throws AdapterException
    {
        // list of business objects
        access.addResourceDomainLookup(templateName, _DOMAIN_BO_TYPES, provider);
        access.addResourceDomainLookup(templateName, _DOMAIN_BO_NAMES, provider);
    }

    // dynamic list of business objects
    public ResourceDomainValues[] adapterResourceDomainLookup(SAPSystem sapSystem, String resourceDomainName, String[][] values) throws AdapterException
    {
        ResourceDomainValues rdv0 = null;
        ResourceDomainValues rdv1 = null;

        // Either domain name triggers the same work and returns both lists; any other name falls
        // through to null, so a wrapping handler can try its own domains.
        if (resourceDomainName.equals(_DOMAIN_BO_TYPES) || resourceDomainName.equals(_DOMAIN_BO_NAMES))
        {
            // values[0][0] is the businessObjectPattern value, which is the single dependency
            // declared for both domains.
            syncBusinessObjectList(sapSystem, values[0][0]);

            // A failed or not-yet-made fetch leaves the cache null, which gives two empty domains
            // instead of an error.
            if (_businessObjects == null)
            {
                rdv0 = new ResourceDomainValues(_DOMAIN_BO_TYPES);
                rdv1 = new ResourceDomainValues(_DOMAIN_BO_NAMES);
                return(new ResourceDomainValues[] { rdv0, rdv1 });
            }
            else
            {
                String[] boTypes = new String[_businessObjects.length];
                String[] boNames = new String[_businessObjects.length];
                for (int i = 0; i < _businessObjects.length; i++)
                {
                    boTypes[i] = (String)_businessObjects[i].get("internalName");
                    boNames[i] = (String)_businessObjects[i].get("objectName");
                }

                // type
                rdv0 = new ResourceDomainValues(_DOMAIN_BO_TYPES, boTypes);
                // name
                rdv1 = new ResourceDomainValues(_DOMAIN_BO_NAMES, boNames);
                // Only the name list is disabled; the type list stays selectable.
                rdv1.setDisabled(true);

                return(new ResourceDomainValues[] { rdv0, rdv1 });
            }
        }

        // Null tells the caller that this handler does not own the domain name.
        return null;
    }

    private void syncBusinessObjectList(SAPSystem sapSystem, String boPattern)
    {
        // A trailing asterisk is dropped, so 'BPJOB*' and 'BPJOB' make the same request and share
        // the cache.
        if (boPattern != null && boPattern.endsWith("*")) { boPattern = boPattern.substring(0, boPattern.length() - 1); }
        
        // The comparison ignores case, so 'bpjob' keeps a list fetched for 'BPJOB', although
        // _boPattern then stores the new spelling.
        if (!boPattern.equalsIgnoreCase(_boPattern))
        {
            _businessObjects = null;
        }
        _boPattern = boPattern;
        
        try
        {
            // Fetch failures are only logged, so the cache stays null and the next lookup fetches
            // again.
            if (_businessObjects == null)
            {
                _businessObjects = sapSystem.requestBusinessObjectList(_boPattern);
            }
        }
        catch (Exception e) { Log.log(1, 102, e.getLocalizedMessage()); }
    }
}
