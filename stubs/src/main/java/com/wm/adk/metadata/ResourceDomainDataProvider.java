// Stand-in for the host server's adapter runtime: source of resource domain values, written for this project's callers; not the original.
package com.wm.adk.metadata;

import com.wm.adk.error.AdapterException;

public interface ResourceDomainDataProvider {
    ResourceDomainValues[] adapterResourceDomainLookup(String serviceName, String resourceDomainName, String[][] values) throws AdapterException;
    Boolean adapterCheckValue(String serviceName, String resourceDomainName, String[][] values, String testValue) throws AdapterException;
}
