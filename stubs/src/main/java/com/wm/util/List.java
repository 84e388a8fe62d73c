// Replacement of the host server's utility library (List), written for this project's callers; not the original.
package com.wm.util;

public class List extends java.util.Vector<Object> {
    public void reset() {
        removeAllElements();
    }

    public Object removeLastElement() {
        return isEmpty() ? null : remove(size() - 1);
    }
}
