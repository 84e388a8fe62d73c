// Replacement of the host server's data coder library (ValuesCodable), written for this project's callers; not the original.
package com.wm.util.coder;

import com.wm.util.Values;

public interface ValuesCodable {
    Values getValues();

    void setValues(Values values);
}
