// Stand-in for the host server's adapter runtime: base of adapter service templates, written for this project's callers; not the original.
package com.wm.adk.cci.interaction;

import com.wm.adk.cci.record.WmRecord;
import com.wm.adk.connection.WmConnectionSpec;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.WmTemplateDescriptor;
import com.wm.data.IData;
import com.wm.pkg.art.metadata.ComplexTemplate;
import java.util.Locale;
import javax.resource.ResourceException;

public abstract class WmAdapterService implements ComplexTemplate {
    private WmManagedConnection connection;

    public abstract WmRecord execute(WmManagedConnection connection, WmRecord input) throws ResourceException;
    public abstract void fillWmTemplateDescriptor(WmTemplateDescriptor d, Locale l) throws AdapterException;

    public WmConnectionSpec getConnectionSpec(IData pipeline) throws ResourceException { return null; }

    public void setConnection(WmManagedConnection c) { connection = c; }
    public WmManagedConnection retrieveConnection() { return connection; }
}
