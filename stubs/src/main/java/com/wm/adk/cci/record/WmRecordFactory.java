// Stand-in for the host server's adapter runtime: creates records, written for this project's callers; not the original.
package com.wm.adk.cci.record;

public class WmRecordFactory {
    private static final WmRecordFactory FACTORY = new WmRecordFactory();

    public static WmRecordFactory getFactory() { return FACTORY; }
    public WmRecord createWmRecord(String name) { return new WmRecord(name); }
}
