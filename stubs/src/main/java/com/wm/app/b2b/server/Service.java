// Stand-in for the host server's service invoker and registry, written for this project's callers; not the original.
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import local.host.ServiceHandler;

public class Service {
    private static final Map<String, ServiceHandler> HANDLERS = new ConcurrentHashMap<>();

    public static void register(String fullName, ServiceHandler h) { HANDLERS.put(fullName, h); }

    public static void unregister(String fullName) { HANDLERS.remove(fullName); }

    public static ServiceHandler getHandler(String fullName) { return HANDLERS.get(fullName); }

    public static Map<String, ServiceHandler> handlers() { return HANDLERS; }

    // the Java service method of "folder:name", or null
    public static Method javaService(String folder, String name) {
        try {
            for (Method m : Class.forName(folder).getMethods())
                if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 1
                        && IData.class.isAssignableFrom(m.getParameterTypes()[0])) return m;
        } catch (ClassNotFoundException | LinkageError e) { }
        return null;
    }

    public static IData doInvoke(NSName svc, IData pipeline) throws Exception {
        return doInvoke(svc.getInterfaceName(), svc.getNodeName(), pipeline);
    }

    public static IData doInvoke(String folder, String name, Session session, IData pipeline) throws Exception {
        InvokeState prev = InvokeState.getCurrentState(), st = InvokeState.create();
        st.setSession(session);
        if (prev != null) { st.setUser(prev.getUser()); st.setProtocolInfoIf(prev.getProtocolInfoIf()); }
        InvokeState.setCurrentState(st);
        try {
            return doInvoke(folder, name, pipeline);
        } finally {
            InvokeState.setCurrentState(prev);
        }
    }

    public static Values doInvoke(String folder, String name, Values pipeline) throws Exception {
        return Values.use(doInvoke(folder, name, (IData) pipeline));
    }

    public static IData doInvoke(String folder, String name, IData pipeline) throws Exception {
        String full = folder + ":" + name;
        if (pipeline == null) pipeline = new Values();
        ServiceHandler h = HANDLERS.get(full);
        if (h != null) {
            IData out = h.invoke(pipeline);
            return out == null ? pipeline : out;
        }
        Method m = javaService(folder, name);
        if (m == null) throw new ServiceException("Service " + full + " not found");
        Object arg = m.getParameterTypes()[0] == Values.class ? Values.use(pipeline) : pipeline;
        try {
            Object out = m.invoke(null, arg);
            return out instanceof IData d ? d : pipeline;
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof Exception x) throw x;
            throw new ServiceException(t);
        }
    }

    public static Session getSession() { return InvokeState.getCurrentSession(); }
}
