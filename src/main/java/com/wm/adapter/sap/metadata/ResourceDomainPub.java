/*
 * Base handler for published client services. The request and reply signatures are fixed arrays,
 * with row 0 holding field names and row 1 Java type names, and they are exposed as hidden,
 * complete resource domains instead of being looked up from SAP. fillWmTemplateDescriptor declares
 * the hidden group, tuples and domains. registerResourceDomain turns the signature rows into value
 * lists, so requestSignature must be assigned before it runs. At runtime setSignatureProperties
 * hands both arrays to NodeDescription, and the nested Metadata class holds shared signature
 * tables for RFC client calls, transport requests and BAPI return structures.
 */
package com.wm.adapter.sap.metadata;

import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.PipelineRecordProperties;
import com.wm.adk.metadata.ResourceDomainDataProvider;
import com.wm.adk.metadata.ResourceDomainValues;
import com.wm.adk.metadata.WmAdapterAccess;
import com.wm.adk.metadata.WmTemplateDescriptor;
import com.wm.pkg.art.metadata.ComplexTemplate;

import java.util.Locale;

/*******************************************************************************
 * ResourceDomainPub provide a base publish resource domain.<br>
 *******************************************************************************/
public class ResourceDomainPub extends ResourceDomainBasic implements MetadataConstants
{
    // The metadata
    public static Metadata md;
    /**
     * This must be assigned before registerResourceDomain; its rows 0 and 1 become the request
     * names and request types domains.
     */
    public String[][] requestSignature = (String[][])null;
    /**
     * This may stay null, in which case the reply domains are registered empty.
     */
    public String[][] replySignature = (String[][])null;

    // The resource domains
    // input
    public static final String DOMAIN_REQUEST_NAMES = "requestNames";
    public static final String DOMAIN_REQUEST_TYPES = "requestTypes";
    // output
    public static final String DOMAIN_REPLY_NAMES = "replyNames";
    public static final String DOMAIN_REPLY_TYPES = "replyTypes";

    public ResourceDomainPub()
    {
	super();
        // md is static, so each construction replaces the instance that every caller sees, with
        // templateName taken from this object's runtime class.
        md = new Metadata(this);
    }

    // persistent & adapter domain values
    public void fillWmTemplateDescriptor(WmTemplateDescriptor d, Locale l) throws AdapterException
    {
        // group start
        d.createGroup( "publicClientService", new String[] { DOMAIN_REQUEST_NAMES, DOMAIN_REQUEST_TYPES, "requestSignature", DOMAIN_REPLY_NAMES, DOMAIN_REPLY_TYPES, "replySignature" });
        // All six fields are hidden, so their values come only from the registered domains.
        d.setHidden(DOMAIN_REQUEST_NAMES);
        d.setHidden(DOMAIN_REQUEST_TYPES);
        d.setHidden("requestSignature");
        d.setHidden(DOMAIN_REPLY_NAMES);
        d.setHidden(DOMAIN_REPLY_TYPES);
        d.setHidden("replySignature");
        // straightforward mapping
        d.createFieldMap(new String[] { DOMAIN_REQUEST_NAMES, DOMAIN_REQUEST_TYPES, "requestSignature" }, false);
        d.createFieldMap(new String[] { DOMAIN_REPLY_NAMES, DOMAIN_REPLY_TYPES, "replySignature" }, false);

        // tuples
        d.createTuple(new String[] { DOMAIN_REQUEST_NAMES, DOMAIN_REQUEST_TYPES });
        d.createTuple(new String[] { DOMAIN_REPLY_NAMES,   DOMAIN_REPLY_TYPES });

        // resource domains
        // input
        d.setResourceDomain(DOMAIN_REQUEST_NAMES,      DOMAIN_REQUEST_NAMES, null);
        d.setResourceDomain(DOMAIN_REQUEST_TYPES,      DOMAIN_REQUEST_TYPES, null);
        // output
        d.setResourceDomain(DOMAIN_REPLY_NAMES,        DOMAIN_REPLY_NAMES,   null);
        d.setResourceDomain(DOMAIN_REPLY_TYPES,        DOMAIN_REPLY_TYPES,   null);

        // support network node
        d.setResourceDomain("requestSignature", "inputFieldNames",  new String[] { DOMAIN_REQUEST_NAMES, DOMAIN_REQUEST_TYPES });
        d.setResourceDomain("replySignature",   "outputFieldNames", new String[] { DOMAIN_REPLY_NAMES,   DOMAIN_REPLY_TYPES });

        // default comments
        d.setDescriptions(SAPAdapter.getInstance().getAdapterResourceBundleManager(), l);
        d.setPassFullPipeline(true);

        // no need to wrapp up
        d.setSignatureWrapped(false);
        // server connection
        d.setShowConnectionName(false);
    }

    // associate resource domain names with the value providers (this, adapterResourceDomainLookup)
    public void registerResourceDomain(ResourceDomainDataProvider provider, WmAdapterAccess access, String templateName) throws AdapterException
    {
    	// Any failure, including a null requestSignature or one with fewer than two rows, is
    	// rethrown as a single AdapterException for registration errors that carries the original
    	// exception.
    	try
    	{
    		// input
    		ResourceDomainValues rdv1 = new ResourceDomainValues(DOMAIN_REQUEST_NAMES, requestSignature[0]);
    		ResourceDomainValues rdv2 = new ResourceDomainValues(DOMAIN_REQUEST_TYPES, requestSignature[1]);
    		rdv1.setComplete(true);
    		rdv2.setComplete(true);
    		// register complete item
    		access.addResourceDomain( templateName, new ResourceDomainValues[] {rdv1, rdv2} );
    
    		// output
    		if (replySignature != null)
    		{
    			rdv1 = new ResourceDomainValues(DOMAIN_REPLY_NAMES, replySignature[0]);
    			rdv2 = new ResourceDomainValues(DOMAIN_REPLY_TYPES, replySignature[1]);
    		} else
    		{
    			// With no reply signature, empty reply domains are still registered, so both reply
    			// domain names exist.
    			rdv1 = new ResourceDomainValues(DOMAIN_REPLY_NAMES);
    			rdv2 = new ResourceDomainValues(DOMAIN_REPLY_TYPES);
    		}
    		rdv1.setComplete(true);
    		rdv2.setComplete(true);
    		// register complete item
    		access.addResourceDomain(templateName, new ResourceDomainValues[] { rdv1, rdv2 });
    	} catch(Exception e)
    	{
    		throw com.wm.adapter.sap.util.Error.createAdapterException( 101, WmSAPExceptionBundle.ADMIN_ERROR_ON_REGISTER_RESOURCE_DOMAIN, e);
    	}
    }

    // adapter domain values
    public ResourceDomainValues[] adapterResourceDomainLookup(SAPSystem sapSystem, String resourceDomainName, String[][] values) throws AdapterException
    {
        // nothing at this time
        return new ResourceDomainValues[] { new ResourceDomainValues(resourceDomainName) };
    }

    // Adapter callback routine to set the runtime network signatureVector properties
    public void setSignatureProperties(SAPSystem sapSystem, PipelineRecordProperties requestSigProps, PipelineRecordProperties replySigProps, ComplexTemplate wmTemplate) throws AdapterException
    {   
        // Both signatures go to the shared NodeDescription helper, and replySignature may be null
        // here.
        NodeDescription.setSignaturePlusProperties(requestSigProps, requestSignature);
        NodeDescription.setSignaturePlusProperties(replySigProps,   replySignature);
    }

    // Metadata
    public static class Metadata
    {
        /**
         * This is the fully qualified class name of the owner, for example
         * 'com.wm.adapter.sap.metadata.ResourceDomainPub' for a plain ResourceDomainPub, or the
         * subclass's name for a subclass.
         */
        protected final String templateName;

        /**
         * Only the owner's class is read; the owner itself is not kept.
         */
        protected Metadata(Object owner)
        {
            templateName = owner.getClass().getName();
        }

        // RFC client service
        public static final String[][] baseClientRequest   = { { "serverName", "$client", "$user", "$pass", "$language" },
                     { "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String" },
                     { "true", "false", "false", "false", "false" } };
        /**
         * Each table has three rows of equal length: field names, Java type names, and a
         * true/false flag. Column i of every row describes one field, and this reply table has
         * four columns.
         */
        public static final String[][] baseClientReply     = { { "$runtime",   "$rfctime",   "$encoding",    "$call" },
                     { "java.lang.Long",   "java.lang.Long", "java.lang.String", "java.lang.String" },
                     { "true",        "true",       "true",           "true" } };

        // transport request
        public static final String[][] baseTransportRequest   = { { "transportParams.serverName", "$action", "$tid", "$queueName" },
                     { "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String" },
                     { "true", "false", "false", "false" } };

        /**
         * This table has fourteen columns, all typed String except Return.ROW, which is Integer.
         */
        public static final String[][] bapiReturn        = { { "Return.TYPE",  "Return.ID",  "Return.NUMBER",  "Return.MESSAGE",   "Return.LOG_NO", "Return.LOG_MSG_NO", "Return.MESSAGE_V1", "Return.MESSAGE_V2", "Return.MESSAGE_V3", "Return.MESSAGE_V4", "Return.PARAMETER", "Return.ROW",   "Return.FIELD",   "Return.SYSTEM" },
                         { "java.lang.String",  "java.lang.String" , "java.lang.String",  "java.lang.String", "java.lang.String", "java.lang.String",  "java.lang.String",  "java.lang.String",  "java.lang.String",  "java.lang.String",  "java.lang.String",  "java.lang.Integer", "java.lang.String", "java.lang.String" },
                         { "true",        "true",       "true",           "true",         "true",           "true",           "true",           "true",           "true",           "true",           "true",           "true",         "true",         "true" } };

    }

}
