// Stand-in for the host server's adapter runtime: where templates register their resource domains (design-time only: not kept), written for this project's callers; not the original.
package com.wm.adk.metadata;

public class WmAdapterAccess {
    public void addResourceDomain(String templateName, ResourceDomainValues values) {}
    public void addResourceDomain(String templateName, ResourceDomainValues[] values) {}
    public void addResourceDomainLookup(String templateName, String domainName, ResourceDomainDataProvider provider) {}
}
