// Stand-in for the host server's adapter runtime: base of the adapter's pooled connections, written for this project's callers; not the original.
package com.wm.adk.connection;

import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.ResourceDomainDataProvider;
import com.wm.adk.metadata.WmAdapterAccess;
import java.io.PrintWriter;
import java.util.Objects;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

public abstract class WmManagedConnection implements ManagedConnection, ResourceDomainDataProvider {
    private WmManagedConnectionFactory factory;
    private ConnectionRequestInfo requestInfo;
    private PrintWriter log;

    protected abstract boolean cleanupRequiredAfterConnectionUse();
    protected abstract void cleanupConnectionAfterUse() throws ResourceException;
    protected abstract boolean initializationRequired();
    protected abstract void destroyConnection() throws ResourceException;
    public abstract void registerResourceDomain(WmAdapterAccess access) throws AdapterException;

    protected void initializeConnection(Subject subject, ConnectionRequestInfo info) throws ResourceException {}
    protected boolean setupRequiredBeforeConnectionUse(Subject subject, ConnectionRequestInfo info) { return false; }
    protected void setupConnectionBeforeUse(Subject subject, ConnectionRequestInfo info) throws ResourceException {}
    protected boolean connectionMatches(Subject subject, ConnectionRequestInfo info) { return true; }

    public WmManagedConnectionFactory getFactory() { return factory; }

    void init(WmManagedConnectionFactory f, Subject subject, ConnectionRequestInfo info) throws ResourceException {
        factory = f;
        requestInfo = info;
        if (initializationRequired()) initializeConnection(subject, info);
    }

    boolean matches(Subject subject, ConnectionRequestInfo info) {
        return Objects.equals(requestInfo, info) && connectionMatches(subject, info);
    }

    /**
     * Returns this managed connection itself as the handle. The JCA contract instead has
     * getConnection hand out a separate application-level connection handle.
     */
    public Object getConnection(Subject subject, ConnectionRequestInfo info) throws ResourceException {
        if (setupRequiredBeforeConnectionUse(subject, info)) setupConnectionBeforeUse(subject, info);
        return this;
    }
    public void cleanup() throws ResourceException { if (cleanupRequiredAfterConnectionUse()) cleanupConnectionAfterUse(); }
    public void destroy() throws ResourceException { destroyConnection(); }
    public void associateConnection(Object connection) {}
    /**
     * Listeners are dropped, so no connection events such as close or error ever reach a pool.
     * Under the JCA contract, registered listeners are notified of those events.
     */
    public void addConnectionEventListener(ConnectionEventListener l) {}
    public void removeConnectionEventListener(ConnectionEventListener l) {}
    public XAResource getXAResource() throws ResourceException { throw new ResourceException("no XA"); }
    public LocalTransaction getLocalTransaction() throws ResourceException { throw new ResourceException("no local transaction"); }
    public ManagedConnectionMetaData getMetaData() { return null; }
    public void setLogWriter(PrintWriter out) { log = out; }
    public PrintWriter getLogWriter() { return log; }
}
