// Stand-in for the host server's adapter runtime: an adapter service node: runs its template with a connection of its connection node, written for this project's callers; not the original.
package com.wm.pkg.art.ns;

import com.wm.adk.cci.interaction.WmAdapterService;
import com.wm.adk.cci.record.WmRecord;
import com.wm.adk.cci.record.WmRecordFactory;
import com.wm.adk.connection.WmConnectionSpec;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSServiceType;
import com.wm.pkg.art.error.DetailedException;
import com.wm.util.Values;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.resource.spi.ConnectionRequestInfo;

public class AdapterServiceNode extends BaseService {
    public static final NSServiceType NODE_TYPE_ADAPTER_SERVICE = new NSServiceType("adapter");
    static final Map<String, AdapterServiceNode> NODES = new LinkedHashMap<>();
    final String packageName, adapterTypeName;
    String template, connectionName;
    Values settings;

    AdapterServiceNode(String name, String pkg, String adapterType) {
        super(PackageManager.getPackage(pkg), NSName.create(name));
        serviceType = NODE_TYPE_ADAPTER_SERVICE;
        this.packageName = pkg;
        this.adapterTypeName = adapterType;
    }

    void set(Values v) {
        template = v.getString("serviceTemplate");
        connectionName = v.getString("connectionAlias");
        settings = Values.use(v.getValues("adapterServiceSettings") == null ? IDataFactory.create() : v.getValues("adapterServiceSettings"));
        setTemplate(template);
    }

    void save() throws Exception {
        Store.save(packageName, getNSName().getFullName(), new Values(new Object[][] {
            {"artNodeType", "adapterService"}, {"adapterTypeName", adapterTypeName}, {"serviceName", getNSName().getFullName()},
            {"packageName", packageName}, {"serviceTemplate", template}, {"connectionAlias", connectionName}, {"adapterServiceSettings", settings}}));
    }

    // runs the template's execute with a pooled connection and the pipeline as its input record
    IData invoke(IData pipeline) throws Exception {
        WmAdapterService svc = (WmAdapterService) Store.create(template);
        Store.setProperties(svc, settings);
        ConnectionDataNode cn = ConnectionDataNodeManager.getConnectionDataNode(connectionName);
        WmManagedConnection c = cn.getConnection(null);
        boolean broken = false;
        try {
            svc.setConnection(c);
            WmConnectionSpec spec = svc.getConnectionSpec(pipeline);
            if (spec != null) {
                ConnectionDataNode target = spec.getConnectionNodeName() == null ? cn : ConnectionDataNodeManager.getConnectionDataNode(spec.getConnectionNodeName());
                ConnectionRequestInfo cri = target.getFactory() == null ? null : target.getFactory().getConnectionRequestInfo(spec);
                if (target != cn || cri != null) {
                    WmManagedConnection other = target.getConnection(cri);
                    cn.releaseConnection(c, false);
                    cn = target;
                    c = other;
                    svc.setConnection(c);
                }
            }
            WmRecord in = WmRecordFactory.getFactory().createWmRecord("input");
            in.setIData(pipeline);
            WmRecord out = svc.execute(c, in);
            return out == null ? pipeline : out.getIData();
        } catch (Exception e) {
            broken = e instanceof com.wm.adk.error.AdapterConnectionException;
            throw e;
        } finally {
            svc.setConnection(null);
            cn.releaseConnection(c, broken);
        }
    }

    static synchronized List<AdapterServiceNode> nodes() { return new ArrayList<>(NODES.values()); }

    static AdapterServiceNode add(AdapterServiceNode n) throws Exception {
        String name = n.getNSName().getFullName();
        synchronized (AdapterServiceNode.class) {
            if (NODES.containsKey(name) || Namespace.current().nodeExists(n.getNSName())) throw new DetailedException("node exists: " + name);
            NODES.put(name, n);
        }
        Namespace.current().makeNode(n);
        Service.register(name, n::invoke);
        return n;
    }

    static AdapterServiceNode get(String name) throws DetailedException {
        AdapterServiceNode n;
        synchronized (AdapterServiceNode.class) { n = NODES.get(name); }
        if (n == null) throw new DetailedException("adapter service node not found: " + name);
        return n;
    }

    static void delete(String name, boolean files) throws Exception {
        AdapterServiceNode n = get(name);
        synchronized (AdapterServiceNode.class) { NODES.remove(name); }
        Service.unregister(name);
        Namespace.current().deleteNode(n.getNSName());
        if (files) Store.delete(n.packageName, name);
    }
}
