// Replacement of the connector library's JCoAttributes, written for this project's callers.
package com.sap.conn.jco;

public interface JCoAttributes {
    String getDestination();
    String getHost();
    String getPartnerHost();
    String getSystemID();
    String getSystemNumber();
    String getClient();
    String getUser();
    String getLanguage();
    String getISOLanguage();
    String getOwnCodepage();
    String getOwnCharset();
    String getOwnEncoding();
    int getOwnBytesPerChar();
    String getPartnerCodepage();
    String getRelease();
    String getPartnerRelease();
    int getPartnerReleaseNumber();
    String getKernelRelease();
    char getType();
    char getPartnerType();
    char getRfcRole();
    String getCPICConversationID();
    boolean getTrace();
}
