// Stand-in for the host server's adapter runtime: a connection node: its factory, properties and connection pool, written for this project's callers; not the original.
package com.wm.pkg.art.ns;

import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.connection.WmManagedConnectionFactory;
import com.wm.app.b2b.server.PackageManager;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.pkg.art.util.StringUtil;
import com.wm.util.Config;
import com.wm.util.Values;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;

public class ConnectionDataNode extends NSNode {
    public static final String NODE_STYPE_CONNECTION_DATA = "ConnectionData";
    final String packageName, adapterTypeName;
    String factoryType;
    Values props, managerProps;
    private volatile boolean enabled;
    private WmManagedConnectionFactory factory;
    private final List<WmManagedConnection> idle = new ArrayList<>();
    private int inUse;

    ConnectionDataNode(String name, String pkg, String adapterType, String factoryType, IData props, IData managerProps) {
        setNSName(NSName.create(name));
        setPackage(PackageManager.getPackage(pkg));
        this.packageName = pkg;
        this.adapterTypeName = adapterType;
        set(factoryType, props, managerProps);
    }

    void set(String factoryType, IData props, IData managerProps) {
        this.factoryType = factoryType;
        this.props = Values.use(props == null ? IDataFactory.create() : props);
        this.managerProps = Values.use(managerProps == null ? IDataFactory.create() : managerProps);
    }

    public boolean isEnabled() { return enabled; }
    public IData getConnectionProperties() { return props; }
    public String getIRTNodeType() { return NODE_STYPE_CONNECTION_DATA; }
    public WmManagedConnectionFactory getFactory() { return factory; }

    void save() throws Exception {
        Values p = new Values();
        p.copyFrom(props);
        if (p.getString("password") != null) p.put("password", StringUtil.encString(p.getString("password")));
        Store.save(packageName, getNSName().getFullName(), new Values(new Object[][] {
            {"artNodeType", "connection"}, {"adapterTypeName", adapterTypeName}, {"connectionAlias", getNSName().getFullName()},
            {"packageName", packageName}, {"connectionFactoryType", factoryType}, {"connectionSettings", p},
            {"connectionManagerSettings", managerProps}, {"enabled", String.valueOf(enabled)}}));
    }

    static ConnectionDataNode from(Values v) {
        Values p = new Values();
        p.copyFrom(v.getValues("connectionSettings"));
        if (p.getString("password") != null) p.put("password", StringUtil.decString(p.getString("password")));
        return new ConnectionDataNode(v.getString("connectionAlias"), v.getString("packageName"), v.getString("adapterTypeName"),
            v.getString("connectionFactoryType"), p, v.getValues("connectionManagerSettings"));
    }

    WmManagedConnectionFactory newFactory() throws Exception {
        WmManagedConnectionFactory f = (WmManagedConnectionFactory) Store.create(factoryType);
        f.setNodeName(getNSName().getFullName());
        Store.setProperties(f, props);
        return f;
    }

    // creates the factory, runs its callbacks and opens the minimum pool, or one test connection unless validation is bypassed
    synchronized void enable(boolean startup) throws Exception {
        if (enabled) return;
        factory = newFactory();
        enabled = true;
        try {
            if (startup) { factory.initCallBack(); factory.startupCallBack(); } else factory.enableCallBack();
        } catch (Exception e) {
            enabled = false; // a refused enable is not shut down: the alias may belong to another node
            throw e;
        }
        try {
            int min = poolable() ? managerProps.getInt("minimumPoolSize", 1) : 0;
            boolean test = min == 0 && !"true".equalsIgnoreCase(Config.getProperty("false", "watt.art.connection.byPassConnValidation").trim());
            for (int i = 0; i < min || test && i == 0; i++) idle.add((WmManagedConnection) factory.createManagedConnection(null, null));
            if (!poolable()) { idle.forEach(ConnectionDataNode::destroy); idle.clear(); }
        } catch (Exception e) {
            disable();
            throw e;
        }
    }

    synchronized void disable() {
        if (!enabled) return;
        enabled = false;
        for (WmManagedConnection c : idle) destroy(c);
        idle.clear();
        try { factory.shutdownCallBack(); } catch (ResourceException e) { System.err.println("[art] " + getNSName() + ": " + e); }
        notifyAll();
    }

    private boolean poolable() { return !"false".equalsIgnoreCase(managerProps.getString("poolable")); }

    private static void destroy(WmManagedConnection c) {
        try { c.destroy(); } catch (ResourceException e) { System.err.println("[art] " + e); }
    }

    // hands out a pooled connection that matches the request info, creating one while the pool has room
    public synchronized WmManagedConnection getConnection(ConnectionRequestInfo cri) throws ResourceException {
        long end = System.currentTimeMillis() + managerProps.getInt("blockingTimeout", 1000);
        while (true) {
            if (!enabled) throw new ResourceException("connection " + getNSName() + " is not enabled");
            WmManagedConnection c = (WmManagedConnection) factory.matchManagedConnections(new HashSet<>(idle), null, cri);
            if (c != null) idle.remove(c);
            else if (idle.size() + inUse < managerProps.getInt("maximumPoolSize", 10) || !poolable())
                c = (WmManagedConnection) factory.createManagedConnection(null, cri);
            else if (!idle.isEmpty()) { destroy(idle.remove(0)); continue; }
            if (c != null) {
                c.getConnection(null, cri);
                inUse++;
                return c;
            }
            long wait = end - System.currentTimeMillis();
            if (wait <= 0) throw new ResourceException("no free connection in pool " + getNSName());
            try { wait(wait); } catch (InterruptedException e) { throw new ResourceException(e); }
        }
    }

    public synchronized void releaseConnection(WmManagedConnection c, boolean broken) {
        inUse--;
        try { c.cleanup(); } catch (ResourceException e) { broken = true; }
        if (broken || !enabled || !poolable()) destroy(c); else idle.add(c);
        notifyAll();
    }
}
