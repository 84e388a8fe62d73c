// Replacement of the host server's data coder library (CoderExceptionBundle), written for this project's callers; not the original.
package com.wm.util.coder.resources;

import java.util.ListResourceBundle;

public class CoderExceptionBundle extends ListResourceBundle {
    public static final String IDATAXMLCODER_DECODING_2 = "IDATAXMLCODER_DECODING_2";

    protected Object[][] getContents() {
        return new Object[][] {{IDATAXMLCODER_DECODING_2, "Cannot decode element or class {1}"}};
    }
}
