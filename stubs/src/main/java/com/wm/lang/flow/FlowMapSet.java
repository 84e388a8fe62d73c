// Stand-in for the host server's flow MAP set rule (a fixed value, optionally with %variables%); not the original.
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.WmPathInfo;
import com.wm.util.Values;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlowMapSet extends FlowElement {
    private WmPathInfo field;
    private Object input;
    private NSField inputType;
    private boolean overwrite, variables;

    public FlowMapSet(Values v) { super(v); }

    public void setField(WmPathInfo p) { field = p; }
    public WmPathInfo getField() { return field; }
    public void setInput(Object o) { input = o; }
    public Object getInput() { return input; }
    public NSField getInputType() { return inputType; }
    public void setOverwrite(boolean b) { overwrite = b; }
    public void setVariables(boolean b) { variables = b; }

    public void run(IData pipeline) {
        Values p = FlowMap.parent(pipeline, field, true);
        String key = FlowMap.last(field);
        if (p == null || (!overwrite && p.get(key) != null)) return;
        Object val = input;
        if (variables && val instanceof String s) {
            Matcher m = Pattern.compile("%([^%]+)%").matcher(s);
            StringBuilder b = new StringBuilder();
            while (m.find()) {
                Object x = Values.use(pipeline).get(m.group(1));
                m.appendReplacement(b, Matcher.quoteReplacement(x == null ? "" : x.toString()));
            }
            val = m.appendTail(b).toString();
        }
        p.put(key, val);
    }
}
