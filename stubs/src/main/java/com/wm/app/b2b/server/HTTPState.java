// Stand-in for the host server's HTTP request state (headers by property name, client certificates); not the original.
package com.wm.app.b2b.server;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

public class HTTPState implements ProtocolInfoIf {
    private final Map<String, Object> props = new HashMap<>();
    private X509Certificate[] certs;

    public Object getProtocolProperty(String key) { return props.get(key); }
    public void setProtocolProperty(String key, Object v) { props.put(key, v); }
    /**
     * This is always null here because nothing sets it, while the real state holds the
     * certificates a client presented.
     */
    public X509Certificate[] getCertificateChain() { return certs; }
}
