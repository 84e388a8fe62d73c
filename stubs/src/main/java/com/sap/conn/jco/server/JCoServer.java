// Replacement of the connector library's JCoServer, written for this project's callers.
package com.sap.conn.jco.server;

import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoThroughput;

public interface JCoServer {
    String getProgramID();
    String getGatewayHost();
    String getSAPRouterString();
    JCoServerState getState();
    JCoServerMonitor getMonitor();
    void setRepository(JCoRepository repository);
    void setCallHandlerFactory(DefaultServerHandlerFactory.FunctionHandlerFactory factory);
    void setSecurityHandler(JCoServerSecurityHandler handler);
    void setTIDHandler(JCoServerTIDHandler handler);
    void setServerThreadStarter(JCoServerThreadStarter starter);
    void setThroughput(JCoThroughput throughput);
    void setConnectionCount(int count);
    void addServerExceptionListener(JCoServerExceptionListener listener);
    void addServerErrorListener(JCoServerErrorListener listener);
    void addServerStateChangedListener(JCoServerStateChangedListener listener);
    void removeServerStateChangedListener(JCoServerStateChangedListener listener);
    void start();
    void stop();
    void release();
}
