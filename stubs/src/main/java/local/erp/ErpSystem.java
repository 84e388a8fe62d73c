// Stand-in for the ERP system, in the same process; written for this project's callers.
package local.erp;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRepository;

public final class ErpSystem {
    public static void callServer(String programId, JCoFunction f, String tid) throws JCoException {
        throw new UnsupportedOperationException();
    }

    public static JCoRepository getRepository() { throw new UnsupportedOperationException(); }
}
