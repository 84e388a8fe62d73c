// Stand-in for the host server's service invoker and registry, written for this project's callers; not the original.
package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.net.HttpHeader;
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

    public static void unregister(String fullName) {
        HANDLERS.remove(fullName);
        NSName n = NSName.create(fullName);
        if (Namespace.current().getNode(n) instanceof BaseService b && b.getClass() == BaseService.class) Namespace.current().deleteNode(n);
    }

    public static ServiceHandler getHandler(String fullName) { return HANDLERS.get(fullName); }

    // the Java service method of "folder:name" (public static, one IData/Values argument), or null
    public static Method javaService(String folder, String name) {
        try {
            for (Method m : Class.forName(folder, false, Service.class.getClassLoader()).getMethods())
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
        InvokeState st = InvokeState.getCurrentState();
        if (st == null) InvokeState.setCurrentState(st = InvokeState.create());
        Object node = Namespace.current().getNode(full);
        st.getCallStack().push(node);
        try {
            ServiceHandler h = HANDLERS.get(full);
            if (h != null) {
                IData out = h.invoke(pipeline);
                return out == null ? pipeline : out;
            }
            Method m = javaService(folder, name);
            if (m != null) return invokeJava(m, pipeline);
            if (node instanceof FlowSvcImpl f && f.getFlowRoot() != null) {
                f.getFlowRoot().run(pipeline);
                return pipeline;
            }
            throw new ServiceException("Service " + full + " not found");
        } finally {
            st.getCallStack().pop();
        }
    }

    private static IData invokeJava(Method m, IData pipeline) throws Exception {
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

    public static Values throwError(String msg) {
        return new Values(new Object[][] {{"$error", msg}, {"$errorType", ServiceException.class.getName()}});
    }

    public static Values throwError(Throwable t) {
        Values v = throwError(t.getMessage() != null ? t.getMessage() : t.toString());
        v.put("$errorType", t.getClass().getName());
        return v;
    }

    private static HTTPState http() {
        InvokeState s = InvokeState.getCurrentState();
        return s != null && s.getProtocolInfoIf() instanceof HTTPState h ? h : null;
    }

    // the reply body of the current HTTP request (read back by the start's "post" command)
    public static void setResponse(byte[] body) {
        HTTPState h = http();
        if (h != null) h.setProtocolProperty("Response", body);
    }

    public static HttpHeader getHttpResponseHeader() {
        HTTPState h = http();
        return h == null ? null : (HttpHeader) h.getProtocolProperty("Res_Header");
    }
}
