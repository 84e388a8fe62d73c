// Stand-in for the host server's adapter runtime: record holding a pipeline, written for this project's callers; not the original.
package com.wm.adk.cci.record;

import com.wm.data.IData;

public class WmRecord {
    private final String name;
    private IData data;

    public WmRecord(String name) { this.name = name; }
    public String getRecordName() { return name; }
    public IData getIData() { return data; }
    public void setIData(IData data) { this.data = data; }
}
