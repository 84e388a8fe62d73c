/*
 * Identifies a connection request by the pool name of its login info and the upper-cased session
 * ID. Specs with the same pool and session compare equal and share a hash code. The key and its
 * hash are computed once in the constructor.
 */
package com.wm.adapter.sap.spi;

import com.wm.adapter.sap.util.FastStringBuffer;
import com.wm.adk.connection.WmConnectionSpec;

/**
 * Class for connection spec for sap adapter, which wraps a SAP LoginInfo.
 */
public final class SAPConnectionSpec extends WmConnectionSpec {

    private ClientConnection.LoginInfo loginInfo;
    private String sessionID;
    private String key;
    private int hcode;

    public SAPConnectionSpec(ClientConnection.LoginInfo info, String ssnID) {
        loginInfo = info;
        sessionID = ssnID;
        compKey();
    }

    public ClientConnection.LoginInfo getLoginInfo() {
        return loginInfo;
    }

    /**
     * Appends "&%" after the pool name and after the session ID, and a null part becomes empty, so
     * pool P with session abc gives "P&%ABC&%".
     */
    private void compKey() {
        FastStringBuffer buf = new FastStringBuffer();
        buf.append(loginInfo!=null ? loginInfo.getPoolName() : "").append("&%");
        buf.append(sessionID!=null ? sessionID.toUpperCase() : "").append("&%");
        key = buf.toString();
        hcode = key.hashCode();
    }

    public String getLoggableName() {
        return loginInfo.getUser() + ":" + loginInfo.getClient() + ":" + loginInfo.getLanguage();
    }

    public boolean equals(Object object) {
        if (object!=null && object instanceof SAPConnectionSpec) {
            SAPConnectionSpec spec = (SAPConnectionSpec) object;
            return spec.getKey().equals(getKey());
        }
        return false;
    }

    public int hashCode() {
        return hcode;
    }

    public String getKey() {
        return key;
    }
}
