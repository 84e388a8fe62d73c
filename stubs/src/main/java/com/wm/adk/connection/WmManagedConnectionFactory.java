// Stand-in for the host server's adapter runtime: base of the adapter's connection factories, written for this project's callers; not the original.
package com.wm.adk.connection;

import com.wm.adk.error.AdapterException;
import com.wm.adk.info.ResourceAdapterMetadataInfo;
import com.wm.adk.metadata.WmDescriptor;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Set;
import javax.resource.ResourceException;
import javax.resource.cci.ConnectionSpec;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

public abstract class WmManagedConnectionFactory implements ManagedConnectionFactory {
    private String nodeName;
    private transient PrintWriter log;

    public abstract WmManagedConnection createManagedConnectionObject(Subject subject, ConnectionRequestInfo info) throws ResourceException;
    public abstract void fillResourceAdapterMetadataInfo(ResourceAdapterMetadataInfo info, Locale locale) throws AdapterException;
    public abstract void fillWmDescriptor(WmDescriptor descriptor, Locale locale) throws AdapterException;

    public ConnectionRequestInfo getConnectionRequestInfo(ConnectionSpec spec) { return null; }
    public int queryTransactionSupportLevel() { return 0; }
    public String getNodeName() { return nodeName; }
    public void setNodeName(String name) { nodeName = name; }

    public void initCallBack() throws ResourceException {}
    public void startupCallBack() throws ResourceException {}
    public void enableCallBack() throws ResourceException {}
    public void updateCallBack() throws ResourceException {}
    public void shutdownCallBack() throws ResourceException {}

    public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo info) throws ResourceException {
        WmManagedConnection mc = createManagedConnectionObject(subject, info);
        mc.init(this, subject, info);
        return mc;
    }
    /**
     * The ConnectionManager is ignored and this managed factory is returned. In JCA, this method
     * returns a client-facing connection factory that routes requests through the given manager.
     */
    public Object createConnectionFactory(ConnectionManager cm) { return this; }
    public Object createConnectionFactory() { return this; }
    @SuppressWarnings("rawtypes")
    public ManagedConnection matchManagedConnections(Set set, Subject subject, ConnectionRequestInfo info) {
        for (Object o : set)
            if (o instanceof WmManagedConnection && ((WmManagedConnection) o).matches(subject, info)) return (ManagedConnection) o;
        return null;
    }
    public void setLogWriter(PrintWriter out) { log = out; }
    public PrintWriter getLogWriter() { return log; }
}
