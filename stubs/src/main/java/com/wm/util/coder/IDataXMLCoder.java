// Replacement of the host server's data coder library (IDataXMLCoder), written for this project's callers; not the original.
// Form: <IDataXMLCoder version="1.0"> holds the top record's entries: <value name="k">text</value>, <number type="Integer">, <boolean>, <bytes> (base64), <null/>, <record javaclass="c"> (IData; c = Values or a Codable/IDataCodable/ValuesCodable class), <list> (Vector), <array type="component class">, <object javaclass="c"> (other Serializable, base64); list/array items have no name.
package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Values;
import com.wm.util.coder.resources.CoderExceptionBundle;
import java.io.*;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;

public class IDataXMLCoder {
    private final String root;
    private final boolean valuesForm;
    private final boolean indent;

    public IDataXMLCoder() {
        this("IDataXMLCoder", false, true);
    }

    // valuesForm: plain records read as Values, Values written without javaclass (XMLCoder)
    IDataXMLCoder(String root, boolean valuesForm, boolean indent) {
        this.root = root;
        this.valuesForm = valuesForm;
        this.indent = indent;
    }

    /**
     * Entries of the top record are written straight under the root element, while the host
     * server's IDataXMLCoder first wraps them in one record element that carries a javaclass;
     * plain IData records nested deeper are also written here without a javaclass, where the host
     * server's coder names the implementing class.
     */
    public void encode(OutputStream os, IData data) throws IOException {
        Writer w = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + " version=\"1.0\">");
        entries(w, data, 1);
        nl(w, 0);
        w.write("</" + root + ">\n");
        w.flush();
    }

    public IData decode(InputStream is) throws IOException {
        Element e;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            e = f.newDocumentBuilder().parse(is).getDocumentElement();
        } catch (org.xml.sax.SAXException | javax.xml.parsers.ParserConfigurationException x) {
            throw new InvalidDatatypeException(x.getMessage());
        }
        // fill takes the root's child elements as the top record's entries, so a document written
        // by the host server's coder decodes here as a single entry with an empty name that holds
        // the wrapping record, not as the entries themselves.
        IData d = valuesForm ? new Values() : IDataFactory.create();
        fill(d, e);
        return d;
    }

    public byte[] encodeToBytes(IData data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encode(out, data);
        return out.toByteArray();
    }

    public IData decodeFromBytes(byte[] b) throws IOException {
        return decode(new ByteArrayInputStream(b));
    }

    public IData readFromFile(File f) throws IOException {
        try (InputStream is = new BufferedInputStream(new FileInputStream(f))) {
            return decode(is);
        }
    }

    public void writeToFile(File f, IData data) throws IOException {
        try (OutputStream os = new FileOutputStream(f)) {
            encode(os, data);
        }
    }

    // ---- writing

    private void nl(Writer w, int depth) throws IOException {
        if (indent) w.write("\n" + "  ".repeat(depth));
    }

    private void entries(Writer w, IData d, int depth) throws IOException {
        if (d == null) return;
        IDataCursor c = d.getCursor();
        for (boolean ok = c.first(); ok; ok = c.next()) entry(w, c.getKey(), c.getValue(), depth);
        c.destroy();
    }

    private void entry(Writer w, String name, Object o, int depth) throws IOException {
        nl(w, depth);
        String a = name == null ? "" : " name=\"" + esc(name) + "\"";
        Class<?> k = o == null ? null : o.getClass();
        String pkg = k == null ? "" : k.getPackageName();
        if (o == null) {
            w.write("<null" + a + "/>");
        } else if (o instanceof String) {
            String s = (String) o;
            if (s.chars().anyMatch(ch -> ch < 0x20 && ch != '\t' && ch != '\n' && ch != '\r' || ch >= 0xFFFE))
                text(w, "value", a + " base64=\"true\"", Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)));
            else text(w, "value", a, esc(s));
        } else if (o instanceof Number && (pkg.equals("java.lang") || pkg.equals("java.math"))) {
            text(w, "number", a + " type=\"" + k.getSimpleName() + "\"", o.toString());
        } else if (o instanceof Boolean) {
            text(w, "boolean", a, o.toString());
        } else if (o instanceof byte[]) {
            text(w, "bytes", a, Base64.getEncoder().encodeToString((byte[]) o));
        } else if (o instanceof Object[]) {
            // The type attribute holds the Java name of the component class, such as
            // java.lang.String, and read loads it back as a class; the host server's coder writes
            // a kind such as value or record there, together with a depth attribute.
            w.write("<array" + a + " type=\"" + esc(k.getComponentType().getName()) + "\">");
            for (Object i : (Object[]) o) entry(w, null, i, depth + 1);
            close(w, "array", depth);
        } else if (o instanceof Vector) {
            w.write("<list" + a + ">");
            for (Object i : (Vector<?>) o) entry(w, null, i, depth + 1);
            close(w, "list", depth);
        } else if (o instanceof Values || o instanceof IDataCodable || o instanceof ValuesCodable || o instanceof Codable || o instanceof IData) {
            boolean plain = o instanceof Values ? valuesForm : !(o instanceof IDataCodable || o instanceof ValuesCodable || o instanceof Codable);
            w.write("<record" + a + (plain ? "" : " javaclass=\"" + k.getName() + "\"") + ">");
            if (o instanceof Values || !(o instanceof IDataCodable || o instanceof ValuesCodable || o instanceof Codable)) entries(w, (IData) o, depth + 1);
            else if (o instanceof IDataCodable) entries(w, ((IDataCodable) o).getIData(), depth + 1);
            else if (o instanceof ValuesCodable) entries(w, ((ValuesCodable) o).getValues(), depth + 1);
            else {
                Codable cd = (Codable) o;
                String[] keys = cd.getValueKeys();
                if (keys != null) for (String key : keys) entry(w, key, cd.getValue(key), depth + 1);
            }
            close(w, "record", depth);
        } else if (o instanceof Serializable) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(b)) {
                out.writeObject(o);
            }
            text(w, "object", a + " javaclass=\"" + k.getName() + "\"", Base64.getEncoder().encodeToString(b.toByteArray()));
        } else {
            text(w, "value", a, esc(o.toString()));
        }
    }

    private void text(Writer w, String tag, String attrs, String body) throws IOException {
        w.write("<" + tag + attrs + ">" + body + "</" + tag + ">");
    }

    private void close(Writer w, String tag, int depth) throws IOException {
        nl(w, depth);
        w.write("</" + tag + ">");
    }

    private static String esc(String s) {
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\r': b.append("&#13;"); break;
                case '\t': b.append("&#9;"); break;
                case '\n': b.append("&#10;"); break;
                default: b.append(ch);
            }
        }
        return b.toString();
    }

    // ---- reading

    private void fill(IData d, Element e) {
        IDataCursor c = d.getCursor();
        c.last();
        for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) c.insertAfter(((Element) n).getAttribute("name"), read((Element) n));
        c.destroy();
    }

    private Object read(Element e) {
        String tag = e.getTagName(), text = e.getTextContent(), cls = e.getAttribute("javaclass");
        try {
            switch (tag) {
                case "null": return null;
                case "value":
                    return "true".equals(e.getAttribute("base64")) ? new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8) : text;
                case "boolean": return Boolean.valueOf(text.trim());
                case "bytes": return Base64.getMimeDecoder().decode(text);
                case "number": {
                    String t = e.getAttribute("type");
                    Class<?> k = load((t.equals("BigDecimal") || t.equals("BigInteger") ? "java.math." : "java.lang.") + t);
                    return k.getConstructor(String.class).newInstance(text.trim());
                }
                case "list": {
                    Vector<Object> v = new Vector<>();
                    for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
                        if (n instanceof Element) v.addElement(read((Element) n));
                    return v;
                }
                case "array": {
                    Vector<Object> v = new Vector<>();
                    for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
                        if (n instanceof Element) v.addElement(read((Element) n));
                    Object a = Array.newInstance(load(e.getAttribute("type")), v.size());
                    for (int i = 0; i < v.size(); i++) Array.set(a, i, v.get(i));
                    return a;
                }
                case "object":
                    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(text))) {
                        protected Class<?> resolveClass(ObjectStreamClass d) throws ClassNotFoundException {
                            return load(d.getName());
                        }
                    }) {
                        return in.readObject();
                    }
                case "record": return record(e, cls);
                default:
            }
        } catch (InvalidDatatypeException x) {
            throw x;
        } catch (Exception x) {
            throw bad(tag + " " + e.getAttribute("name") + " " + cls + ": " + x);
        }
        throw bad(tag);
    }

    private Object record(Element e, String cls) throws Exception {
        if (cls.isEmpty() || cls.equals(Values.class.getName())) {
            IData d = valuesForm || !cls.isEmpty() ? new Values() : IDataFactory.create();
            fill(d, e);
            return d;
        }
        Constructor<?> ctor = load(cls).getDeclaredConstructor();
        ctor.setAccessible(true);
        Object o = ctor.newInstance();
        IData d = new Values();
        fill(d, e);
        if (o instanceof IDataCodable) ((IDataCodable) o).setIData(d);
        else if (o instanceof ValuesCodable) ((ValuesCodable) o).setValues((Values) d);
        else if (o instanceof Codable) {
            IDataCursor c = d.getCursor();
            for (boolean ok = c.first(); ok; ok = c.next()) if (c.getValue() != null) ((Codable) o).setValue(c.getKey(), c.getValue());
        } else throw bad(cls);
        return o;
    }

    private static Class<?> load(String name) throws ClassNotFoundException {
        ClassLoader l = Thread.currentThread().getContextClassLoader();
        try {
            return Class.forName(name, true, l != null ? l : IDataXMLCoder.class.getClassLoader());
        } catch (ClassNotFoundException x) {
            return Class.forName(name);
        }
    }

    private static InvalidDatatypeException bad(String what) {
        return new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.IDATAXMLCODER_DECODING_2, "", what);
    }
}
