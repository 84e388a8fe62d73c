/*
 * Adds IDoc settings to the request resource domain: it groups the IDoc fields, makes idocType
 * required, registers an on/off domain for monitorIDocs and declares signature dependencies before
 * delegating to the parent. For signature properties it reads the IDoc settings from the template,
 * builds a NodeDescriptionALE against the system's IDoc repository and lets it set required flags
 * and request extras.
 */
package com.wm.adapter.sap.metadata;

import com.sap.conn.idoc.IDocRepository;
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

public class ResourceDomainALE extends ResourceDomainRequest
{
  private static final String _DOMAIN_MONITORIDOCS = "monitorIDocs";
  public static final String DEFAULT_IDOC_TYPE = "SYIDOC01";

  public void fillWmTemplateDescriptor(WmTemplateDescriptor d, Locale l)
    throws AdapterException
  {
    d.createGroup("idoc", new String[] { "idocType", "cimType", "idocRelease", "idocVersion2", "monitorIDocs" });

    d.setRequired("idocType");

    d.setResourceDomain("monitorIDocs", "monitorIDocs", null);

    // Only these four fields are declared as signature dependencies; monitorIDocs is not among
    // them.
    super.setSignatureDependencies(new String[] { "idocType", "cimType", "idocRelease", "idocVersion2" });

    super.fillWmTemplateDescriptor(d, l);
  }

  public void registerResourceDomain(ResourceDomainDataProvider provider, WmAdapterAccess access, String templateName)
    throws AdapterException
  {
    access.addResourceDomain(templateName, new ResourceDomainValues(
      "monitorIDocs", 
      SAPAdapterUtil.onOff()));

    super.registerResourceDomain(provider, access, templateName);
  }

  public void setSignatureProperties(SAPSystem sapSystem, PipelineRecordProperties requestSigProps, PipelineRecordProperties replySigProps, ComplexTemplate wmTemplate)
    throws AdapterException
  {
    // The template must implement IAdapterTemplateALE, or these casts throw ClassCastException.
    String idocType = ((IAdapterTemplateALE)wmTemplate).getIdocType();

    String cimType = ((IAdapterTemplateALE)wmTemplate).getCimType();

    String idocRelease = ((IAdapterTemplateALE)wmTemplate).getIdocRelease();

    boolean idocVersion2 = ((IAdapterTemplateALE)wmTemplate).isIdocVersion2();

    IDocRepository rep = sapSystem.getIDocRepository();
    NodeDescriptionALE nd = new NodeDescriptionALE(rep, idocType, cimType, idocRelease, idocVersion2);

    nd.setSignatureProperties(requestSigProps, replySigProps, getRequestSignaturePlus(), (String[][])null);
  }
}
