// Replacement of the connector library's connection attributes, written for this project's callers.
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoAttributes;
import local.erp.ErpSystem;

public final class Attributes implements JCoAttributes {
    private final String dest, user, client, sysnr, conv;
    private final char role;
    private final String[] lang;
    private final boolean trace;

    public Attributes(String dest, String user, String client, String lang, String sysnr, char role, String conv, boolean trace) {
        this.dest = dest;
        this.user = user;
        this.client = client;
        this.lang = Destination.language(lang);
        this.sysnr = sysnr;
        this.role = role;
        this.conv = conv;
        this.trace = trace;
    }

    public String getDestination() { return dest; }
    public String getHost() {
        try { return java.net.InetAddress.getLocalHost().getHostName(); } catch (java.net.UnknownHostException e) { return "localhost"; }
    }
    public String getPartnerHost() { return ErpSystem.host(); }
    public String getSystemID() { return ErpSystem.info("sid"); }
    public String getSystemNumber() { return sysnr; }
    public String getClient() { return client; }
    public String getUser() { return user; }
    public String getLanguage() { return lang[0]; }
    public String getISOLanguage() { return lang[1]; }
    /**
     * The own codepage, charset, encoding, bytes per char and both system types are fixed in this
     * stub. The library reports them for the actual connection.
     */
    public String getOwnCodepage() { return "4110"; }
    public String getOwnCharset() { return "UTF8"; }
    public String getOwnEncoding() { return "UTF-8"; }
    public int getOwnBytesPerChar() { return 1; }
    public String getPartnerCodepage() { return "4103"; }
    public String getRelease() { return ErpSystem.info("kernel"); }
    public String getPartnerRelease() { return ErpSystem.info("release"); }
    public int getPartnerReleaseNumber() { return Integer.parseInt(ErpSystem.info("release")); }
    public String getKernelRelease() { return ErpSystem.info("kernel"); }
    public char getType() { return 'E'; }
    public char getPartnerType() { return '3'; }
    public char getRfcRole() { return role; }
    public String getCPICConversationID() { return conv; }
    public boolean getTrace() { return trace; }

    public String toString() { return "Attributes[" + dest + ", " + user + "@" + getSystemID() + "/" + client + ", role " + role + "]"; }
}
