// Replacement of the host server's data coder library (XMLCoder), written for this project's callers; not the original.
package com.wm.util.coder;

import com.wm.util.Values;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Values in the XML form of IDataXMLCoder, root element <Values>; nested records decode as Values
// and Values carry no javaclass (the form that sld/SLDCoder reads back)
public class XMLCoder extends Coder {
    private final IDataXMLCoder form;

    public XMLCoder() {
        this(false);
    }

    public XMLCoder(boolean indent) {
        form = new IDataXMLCoder("Values", true, indent);
    }

    public void encode(OutputStream os, Values data) throws IOException {
        form.encode(os, data);
    }

    public Values decode(InputStream is) throws IOException {
        return (Values) form.decode(is);
    }

    public String getContentType() {
        return "text/xml";
    }

    public void writeToFile(File f, Values data) throws IOException {
        try (OutputStream os = new FileOutputStream(f)) {
            encode(os, data);
        }
    }
}
