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
 * ResourceDomainHandler interface.<br> 
 *******************************************************************************/
public interface ResourceDomainHandler
{
    // persistent & adapter domain values
    public void fillWmTemplateDescriptor(WmTemplateDescriptor d, Locale l) throws AdapterException;

    // associate resource domain names with the value providers (this, adapterResourceDomainLookup)
    public void registerResourceDomain(ResourceDomainDataProvider provider, WmAdapterAccess access, String templateName) throws AdapterException;

    // adapter domain values
    public ResourceDomainValues[] adapterResourceDomainLookup(SAPSystem sapSystem, String resourceDomainName, String[][] values) throws AdapterException;

    // adapter field validation
    public Boolean adapterCheckValue(SAPSystem sapSystem, String resourceDomainName, String[][] values, String testValue) throws AdapterException;

    // Adapter callback routine to set the runtime network signatureVector properties
    public void setSignatureProperties(SAPSystem sapSystem, PipelineRecordProperties requestSigProps, PipelineRecordProperties replySigProps, ComplexTemplate wmTemplate) throws AdapterException;
}
