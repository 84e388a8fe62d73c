// Replacement of the host server's data coder library (Coder), written for this project's callers; not the original.
package com.wm.util.coder;

import com.wm.util.Values;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class Coder {
    public abstract void encode(OutputStream os, Values data) throws IOException, InvalidDatatypeException;

    public abstract Values decode(InputStream is) throws IOException, InvalidDatatypeException;

    public abstract String getContentType();

    public byte[] encodeToBytes(Values data) throws IOException, InvalidDatatypeException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encode(out, data);
        return out.toByteArray();
    }

    public Values decodeFromBytes(byte[] b) throws IOException, InvalidDatatypeException {
        return decode(new ByteArrayInputStream(b));
    }
}
