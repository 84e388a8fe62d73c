/*
 * Offers a function-module picker for a template. The user gives function and group patterns, the
 * name list is filled from the SAP system's function list for those patterns, and choosing a name
 * fills its description and function group as disabled values. Lookups for all three domains share
 * one per-instance cache of function rows and the pattern pair it was fetched for, re-synced at
 * the start of each lookup. getNodeDescription works apart from the cache, building the RFC node
 * description for the template's stored function name from the system's JCo repository.
 */
package com.wm.adapter.sap.metadata;

import com.sap.conn.jco.JCoRepository;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.util.Log;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.ResourceDomainDataProvider;
import com.wm.adk.metadata.ResourceDomainValues;
import com.wm.adk.metadata.WmAdapterAccess;
import com.wm.adk.metadata.WmTemplateDescriptor;
import com.wm.pkg.art.metadata.ComplexTemplate;
import com.wm.util.Values;

import java.util.Locale;

/*******************************************************************************
 * ResourceDomainRFC process unknown rfc.<br>
 * Be able to register new resource domains for a given template.<br>
 *******************************************************************************/
public class ResourceDomainRFC implements MetadataConstants
{
    // resource domain
    private static final String DOMAIN_FUNCTION_NAMES = "functionNames";
    private static final String DOMAIN_FUNCTION_DESCRIPTION = "functionDescription";
    private static final String DOMAIN_GROUP_NAME = "groupName";

    public static final String DEFAULT_FUNCTION_PATTERN = "RFC*";
    public static final String DEFAULT_GROUP_PATTERN = "*";
    /**
     * These defaults are only the first cache key; the first lookup still fetches, because the
     * cache starts null.
     */
    private String _functionPattern = DEFAULT_FUNCTION_PATTERN;
    private String _groupPattern = DEFAULT_GROUP_PATTERN;
    
    // support list of functions
    private Values[] _functions = null;

    // persistent & adapter domain values
    public void fillWmTemplateDescriptor(WmTemplateDescriptor d, Locale l) throws AdapterException
    {
        d.createGroup("functionInvocation", new String[] {"functionPattern", "groupPattern", "functionName", "functionDescription", "groupName" });
        d.setRequired("functionPattern");
        d.setRequired("groupPattern");
        // Description and group form a tuple and are filled together from one matching row.
        d.createTuple(new String[] { "functionDescription", "groupName" });
        // resource domain
        d.setResourceDomain("functionName",        DOMAIN_FUNCTION_NAMES,       new String[] {"functionPattern", "groupPattern"});
        d.setResourceDomain("functionDescription", DOMAIN_FUNCTION_DESCRIPTION, new String[] {"functionPattern", "groupPattern", "functionName"});
        d.setResourceDomain("groupName",           DOMAIN_GROUP_NAME,           new String[] {"functionPattern", "groupPattern", "functionName"});
    }

    // associate resource domain names with the value providers (this, adapterResourceDomainLookup)
    public void registerResourceDomain(ResourceDomainDataProvider provider, WmAdapterAccess access, String templateName) throws AdapterException
    {
        // list of functions
        access.addResourceDomainLookup(templateName, DOMAIN_FUNCTION_NAMES, provider);
        access.addResourceDomainLookup(templateName, DOMAIN_FUNCTION_DESCRIPTION, provider);
        access.addResourceDomainLookup(templateName, DOMAIN_GROUP_NAME, provider);
    }

    // dynamic list of RFCs
    public ResourceDomainValues[] adapterResourceDomainLookup(SAPSystem sapSystem, String resourceDomainName, String[][] values) throws AdapterException
    {
        ResourceDomainValues rdv0 = null;
        ResourceDomainValues rdv1 = null;
        if (resourceDomainName.equals(DOMAIN_FUNCTION_NAMES))
        {
            // Only the first value of each dependency is used.
            syncFunctionList(sapSystem, values[0][0], values[1][0]);

            // A null cache after a failed fetch gives an empty list instead of an error.
            if (_functions == null)
            {
                rdv0 = new ResourceDomainValues(resourceDomainName);
            }
            else 
            {
                String[] functionNames = new String[_functions.length];
                for (int i = 0; i < _functions.length; i++)
                {
                    // Rows are read by the column key FUNCNAME; the description and group below
                    // use STEXT and GROUPNAME.
                    functionNames[i] = (String)_functions[i].get("FUNCNAME");
                }

                rdv0 = new ResourceDomainValues(resourceDomainName, functionNames);
            }
            return(new ResourceDomainValues[] { rdv0 });
        }
        else if (resourceDomainName.equals(DOMAIN_FUNCTION_DESCRIPTION) || resourceDomainName.equals(DOMAIN_GROUP_NAME))
        {
            // values[2][0] is the chosen function name, which is null when nothing has been chosen
            // yet.
            String functionName = values[2][0];

            String description = null;
            String groupName = null;
            syncFunctionList(sapSystem, values[0][0], values[1][0]);

            // Both domains come back together, empty, when no function is chosen or no list is
            // cached.
            if (functionName == null || _functions == null)
            {
                rdv0 = new ResourceDomainValues(DOMAIN_FUNCTION_DESCRIPTION);
                rdv1 = new ResourceDomainValues(DOMAIN_GROUP_NAME); 
                return(new ResourceDomainValues[] { rdv0, rdv1 });
            }
            else
            {
                for (int i = 0; i < _functions.length; i++)
                {
                    // Names match ignoring case, so 'rfc_ping' finds a row whose FUNCNAME is
                    // 'RFC_PING', and the first matching row wins.
                    if (functionName.equalsIgnoreCase((String)_functions[i].get("FUNCNAME")))
                    {
                        description = (String)_functions[i].get("STEXT");
                        groupName = (String)_functions[i].get("GROUPNAME");
                        rdv0 = new ResourceDomainValues(DOMAIN_FUNCTION_DESCRIPTION, new String[] { description });
                        rdv1 = new ResourceDomainValues(DOMAIN_GROUP_NAME, new String[] { groupName });
                        // Both one-entry lists are disabled before they are returned.
                        rdv0.setDisabled(true);
                        rdv1.setDisabled(true);
                        return(new ResourceDomainValues[] { rdv0, rdv1 });
                    }

                }
            }
        }
        // This is reached for unknown domain names and also when no cached row matches the chosen
        // function name.
        return null;
    }

    // returns the node's description
    public NodeDescription getNodeDescription(SAPSystem sapSystem, ComplexTemplate wmTemplate)
    {
        // The cast requires the template to implement IAdapterTemplateRFC; the function name is
        // whatever the template stored.
        String functionName = ((IAdapterTemplateRFC)wmTemplate).getFunctionName();
        JCoRepository rep = sapSystem.getRFCRepository();
        return new NodeDescriptionRFC(rep, functionName);
    }

    private void syncFunctionList(SAPSystem sapSystem, String functionPattern, String groupPattern)
    {
        // A change in either pattern, compared ignoring case, drops the cache; the patterns are
        // used as given, with no asterisk stripping.
        if (!functionPattern.equalsIgnoreCase(_functionPattern) || !groupPattern.equalsIgnoreCase(_groupPattern))
        {
            _functions = null;
        }
        _functionPattern = functionPattern;
        _groupPattern = groupPattern;
        
        try
        {
            if (_functions == null)
            {
                // A failed fetch is only logged and leaves the cache null, so the next lookup
                // tries again.
                _functions = sapSystem.requestFunctionList(_functionPattern, _groupPattern);
            }
        }
        catch (Exception e) { Log.log(1, 102, e.getLocalizedMessage()); }
    }
}
