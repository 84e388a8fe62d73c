// Replacement of the connector library's JCoCustomDestination, written for this project's callers.
package com.sap.conn.jco;

public interface JCoCustomDestination extends JCoDestination {
    interface UserData {
        void setUser(String user);
        void setPassword(String password);
        void setClient(String client);
        void setLanguage(String language);
        void setSSOTicket(String ticket);
        void setX509Certificate(String certificate);
    }

    UserData getUserLogonData();
}
