/*
 * Describes a routing node whose fields pick a transport and its parameters, with a fixed
 * five-field request signature. fillWmTemplateDescriptor lays out the fields and binds each to a
 * domain, registerResourceDomain supplies the static lists and marks the two transport-parameter
 * domains as dynamic, and adapterResourceDomainLookup answers those two. Picking a transport
 * drives the parameter names, and picking a parameter name drives its allowed values. The chosen
 * transport is kept in _transport and read by getTransportParameterNames, so a names lookup must
 * set it before that helper runs.
 */
package com.wm.adapter.sap.metadata;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.SAPAdapterManager;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.service.transport.ITransport;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.PipelineRecordProperties;
import com.wm.adk.metadata.ResourceDomainDataProvider;
import com.wm.adk.metadata.ResourceDomainValues;
import com.wm.adk.metadata.WmAdapterAccess;
import com.wm.adk.metadata.WmTemplateDescriptor;
import com.wm.pkg.art.metadata.ComplexTemplate;

import java.util.Arrays;
import java.util.Locale;

/**
 * This class contains the data and the logic to construct a tree
 * of resource domains to be used by any sap routing node.
 */
public class ResourceDomainRouting implements Constants, ResourceDomainHandler, MetadataConstants {
    private static final String _DOMAIN_TRANSPORTS = "transports";
    private static final String _DOMAIN_TP_NAMES = "transportParamNames";
    private static final String _DOMAIN_TP_VALUES = "transportParamValues";
    private static final String _DOMAIN_MONITORIDOCS = "monitorIDocs";
    private static final String _DOMAIN_REQUEST_NAMES = "requestNames";
    private static final String _DOMAIN_REQUEST_TYPES = "requestTypes";
    /**
     * Row 0 holds field names and row 1 their types, position by position, and they serve as the
     * fixed requestNames and requestTypes lists; all three rows go to
     * NodeDescription.setSignaturePlusProperties.
     */
    private static final String[][] _REQUEST_SIGNATURE = new String[][] { { "sender", "receiver", "msgType", "$tid", "$action" }, { "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String" }, { "true", "true", "true", "false", "false" } };

    /**
     * Written by each transportParamNames lookup and read only by getTransportParameterNames, so
     * the latest lookup decides what the helper sees.
     */
    private String _transport = null;

    public void fillWmTemplateDescriptor(WmTemplateDescriptor d, Locale l) throws AdapterException {
        d.createGroup("publicTransportService", new String[] {
                      "sender", "receiver", "msgType", "transport", _DOMAIN_TP_NAMES, _DOMAIN_TP_VALUES, _DOMAIN_MONITORIDOCS, _DOMAIN_REQUEST_NAMES, _DOMAIN_REQUEST_TYPES, "requestSignature" });
        d.setRequired("sender");
        d.setRequired("receiver");
        d.setRequired("msgType");
        // Nine matches the longest list getTransportParameterNames returns, the one for XML.
        d.setMaxSeqLength(_DOMAIN_TP_NAMES, 9);
        d.setMaxSeqLength(_DOMAIN_TP_VALUES, 9);
        // Request names and types are fixed, so they are hidden and bound to domains without
        // dependencies.
        d.setHidden(_DOMAIN_REQUEST_NAMES);
        d.setHidden(_DOMAIN_REQUEST_TYPES);
        d.setHidden("requestSignature");
        d.createFieldMap(new String[] {
                         _DOMAIN_TP_NAMES, _DOMAIN_TP_VALUES }, false, true);
        d.createFieldMap(new String[] {
                         _DOMAIN_REQUEST_NAMES, _DOMAIN_REQUEST_TYPES, "requestSignature" }, false, true);
        d.createTuple(new String[] {
                      _DOMAIN_REQUEST_NAMES, _DOMAIN_REQUEST_TYPES });
        d.setResourceDomain("transport", _DOMAIN_TRANSPORTS, null);
        d.setResourceDomain(_DOMAIN_MONITORIDOCS, _DOMAIN_MONITORIDOCS, null);
        // Chained dependencies: parameter names refresh from the chosen transport, and parameter
        // values refresh from the chosen parameter names.
        d.setResourceDomain(_DOMAIN_TP_NAMES, _DOMAIN_TP_NAMES, new String[] {
                            "transport" });
        d.setResourceDomain(_DOMAIN_TP_VALUES, _DOMAIN_TP_VALUES, new String[] {
                            _DOMAIN_TP_NAMES });
        d.setResourceDomain(_DOMAIN_REQUEST_NAMES, _DOMAIN_REQUEST_NAMES, null);
        d.setResourceDomain(_DOMAIN_REQUEST_TYPES, _DOMAIN_REQUEST_TYPES, null);
        d.setResourceDomain("requestSignature", "outputFieldNames", new String[] {
                            _DOMAIN_REQUEST_NAMES, _DOMAIN_REQUEST_TYPES });
        d.setDescriptions(SAPAdapter.getInstance().getAdapterResourceBundleManager(), l);
        d.setPassFullPipeline(true);
        d.setSignatureWrapped(false);
        d.setShowConnectionName(false);
    }

    public void registerResourceDomain(ResourceDomainDataProvider provider,
                                       WmAdapterAccess access,
                                       String templateName) throws AdapterException {
        // resources
        access.addResourceDomain(templateName, new ResourceDomainValues(_DOMAIN_TRANSPORTS, new String[] { "IS", "ALE", "BAPI", "RFC", "XML" }));
        // Only these two domains are resolved on demand; every other domain here is a fixed list
        // given once at registration.
        access.addResourceDomainLookup(templateName, _DOMAIN_TP_NAMES, provider);
        access.addResourceDomainLookup(templateName, _DOMAIN_TP_VALUES, provider);
        access.addResourceDomain(templateName, new ResourceDomainValues(_DOMAIN_MONITORIDOCS, SAPAdapterUtil.onOff()));
        // Taken from the same table that setSignatureProperties uses, so the hidden lists and the
        // signature always agree.
        access.addResourceDomain(templateName, new ResourceDomainValues(_DOMAIN_REQUEST_NAMES, _REQUEST_SIGNATURE[0]));
        access.addResourceDomain(templateName, new ResourceDomainValues(_DOMAIN_REQUEST_TYPES, _REQUEST_SIGNATURE[1]));
    }

    public ResourceDomainValues[] adapterResourceDomainLookup(SAPSystem sapSystem,
                                                              String resourceDomainName,
                                                              String[][] values)
            throws AdapterException {
        ResourceDomainValues rdv0 = null;

        if (resourceDomainName.equals(_DOMAIN_TP_NAMES)) {
            // The first dependency value is the chosen transport; it is stored in the field
            // because getTransportParameterNames reads it from there.
            _transport = values[0][0];

            // With no transport chosen, an empty list is returned and the helper, which calls
            // equals on _transport, is not reached.
            if (_transport == null) {
                rdv0 = new ResourceDomainValues(resourceDomainName);
            } else {
                rdv0 = new ResourceDomainValues(resourceDomainName, getTransportParameterNames());
            }

            return new ResourceDomainValues[] { rdv0 };
        } else if (resourceDomainName.equals(_DOMAIN_TP_VALUES)) {
            // Here the dependency is transportParamNames, so the first value is the parameter
            // whose choices are wanted; the matching below ignores case.
            String transportParamName = values[0][0];

            if ((transportParamName != null) && transportParamName.equalsIgnoreCase("serverName")) {
                SAPSystem[] sapSystems = SAPAdapterManager.getInstance().getSAPSystems();

                int size = sapSystems.length;
                // The array is sized to the system count and trimmed to the entries filled once
                // the local repository alias has been skipped. With zero systems it stays empty.

                String[] serverNames = new String[size];

                String alias;
                int j = 0;

                // The loop runs over every entry of sapSystems.
                for (int i = 0; i < sapSystems.length; i++) {
                    alias = sapSystems[i].getAlias();

                    // skip the local repository alias
                    if (!alias.equals("\u3c00!#LocalRepoAlias#!") && (j < size)) {
                        serverNames[j++] = alias;
                    }
                }

                // Trims the unused tail: with three systems, one of which carries the skipped
                // alias, j ends at 2 and the list holds two names.
                serverNames = Arrays.copyOf(serverNames, j);

                rdv0 = new ResourceDomainValues(resourceDomainName, serverNames);
            } else if ((transportParamName != null) && transportParamName.equalsIgnoreCase("mode")) {
                // mode appears among the parameter names only when the transport is BAPI.
                rdv0 = new ResourceDomainValues(resourceDomainName, ITransport.TRANSPORT_BAPI_MODES);
            } else if ((transportParamName != null) && transportParamName.equalsIgnoreCase("xmlType")) {
                rdv0 = new ResourceDomainValues(resourceDomainName, ITransport.TRANSPORT_XML_DIALECTS);
            } else if ((transportParamName != null) && (transportParamName.equalsIgnoreCase("useTextXml") || transportParamName.equalsIgnoreCase("useUTF8") || transportParamName.equalsIgnoreCase("useBAPI"))) {
                // These three flags share one yes/no list.
                rdv0 = new ResourceDomainValues(resourceDomainName, SAPAdapterUtil.yesNo());
            } else {
                // Any other parameter, such as url or httpUser, and a null name, get an empty
                // list.
                rdv0 = new ResourceDomainValues(resourceDomainName);
            }

            return new ResourceDomainValues[] { rdv0 };
        }
        // Domains other than the two registered lookups get an empty list.
        return new ResourceDomainValues[] { new ResourceDomainValues(resourceDomainName) };
    }

    public Boolean adapterCheckValue(SAPSystem sapSystem,
                                     String resourceDomainName,
                                     String[][] values,
                                     String testValue)
            throws AdapterException {
        // Every value is accepted for every domain.
        return Boolean.TRUE;
    }

    public void setSignatureProperties(SAPSystem sapSystem,
                                       PipelineRecordProperties requestSigProps,
                                       PipelineRecordProperties replySigProps,
                                       ComplexTemplate wmTemplate) throws AdapterException {
        // Only the request side is set, from the fixed table; replySigProps, the SAP system and
        // the template are not used.
        NodeDescription.setSignaturePlusProperties(requestSigProps, _REQUEST_SIGNATURE);
    }

    // helpers
    private String[] getTransportParameterNames() {
        // Matching is case-sensitive against the transport list registered above; IS or any
        // unlisted value yields no parameters. Example: BAPI gives serverName and mode.
        if (_transport.equals("ALE") || _transport.equals("RFC")) {
            return new String[] { "serverName" };
        } else if (_transport.equals("BAPI")) {
            return new String[] { "serverName", "mode" };
        } else if (_transport.equals("XML")) {
            return new String[] { "xmlType", "url", "httpUser", "httpPassword", "useTextXml", "useUTF8", "useBAPI", "objectName", "bapiName" };
        } else {
            return new String[0];
        }
    }
}
