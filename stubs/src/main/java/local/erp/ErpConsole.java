// Stand-in for the ERP system's test tools: the start's `erp ...` console commands.
package local.erp;

import java.io.PrintStream;

public final class ErpConsole {
    public static void command(String args, PrintStream out) throws Exception {
        throw new UnsupportedOperationException();
    }
}
