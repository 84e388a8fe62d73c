// Replacement of the host server's data coder library (IDataCodable), written for this project's callers; not the original.
package com.wm.util.coder;

import com.wm.data.IData;

public interface IDataCodable {
    IData getIData();

    void setIData(IData data);
}
