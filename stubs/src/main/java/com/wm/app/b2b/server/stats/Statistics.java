// Stand-in for the host server's statistics (memory figures of this JVM); not the original.
package com.wm.app.b2b.server.stats;

import com.wm.util.Values;

public class Statistics {
    public static Values getStatValues() {
        Runtime r = Runtime.getRuntime();
        long total = r.totalMemory(), free = r.freeMemory(), max = r.maxMemory();
        Values v = new Values();
        v.put("totalMem", String.valueOf(total / 1024));
        v.put("freeMem", String.valueOf(free / 1024));
        v.put("usedMemPer", String.valueOf((total - free) * 100 / max));
        return v;
    }
}
