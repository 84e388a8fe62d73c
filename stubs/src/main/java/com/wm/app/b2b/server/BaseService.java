// Stand-in for the host server's service node (Java, flow or registered service), written for this project's callers; not the original.
package com.wm.app.b2b.server;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSService;

public class BaseService extends NSService {
    private String template, templateType, loadErr;

    public BaseService(Package pkg, NSName name) {
        this.pkg = pkg;
        this.nsName = name;
    }

    public void setTemplate(String t) { template = t; }
    public void setTemplateType(String t) { templateType = t; }
    public String getLoadErr() { return loadErr; }
    public void setLoadErr(String msg) { loadErr = msg; }
}
