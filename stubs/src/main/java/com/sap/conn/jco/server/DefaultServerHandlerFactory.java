// Replacement of the connector library's DefaultServerHandlerFactory, written for this project's callers.
package com.sap.conn.jco.server;

public class DefaultServerHandlerFactory {
    public static class FunctionHandlerFactory {
        private JCoServerFunctionHandler generic;

        public void registerGenericHandler(JCoServerFunctionHandler handler) { generic = handler; }

        /**
         * Returns the generic handler for every name; in JCo a handler registered for that
         * function name is chosen first.
         */
        public JCoServerFunctionHandler getCallHandler(JCoServerContext ctx, String functionName) { return generic; }
    }
}
