// Stand-in for the host server's adapter runtime: the service templates of a connection factory, written for this project's callers; not the original.
package com.wm.adk.info;

import java.util.ArrayList;
import java.util.List;

public class ResourceAdapterMetadataInfo {
    public final List<String> serviceTemplates = new ArrayList<>();

    public void addServiceTemplate(String className) { serviceTemplates.add(className); }
}
