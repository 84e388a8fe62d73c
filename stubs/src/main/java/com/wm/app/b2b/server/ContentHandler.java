// Stand-in for the host server's content handler (decodes a request body, encodes the reply); not the original.
package com.wm.app.b2b.server;

import com.wm.util.Values;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ContentHandler {
    Values getInputValues(InputStream is, InvokeState state) throws IOException;
    void putOutputValues(OutputStream os, Values out, InvokeState state) throws IOException;
    String getContentType();
}
