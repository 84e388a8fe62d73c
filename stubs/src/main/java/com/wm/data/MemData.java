// Replacement of the host server's data library: the IData implementation (ordered key/value entries, repeated keys allowed), written for this project's callers.
package com.wm.data;

import java.io.Serializable;
import java.util.ArrayList;

public class MemData implements IData, Serializable {
    private static final long serialVersionUID = 1L;
    final ArrayList<Object[]> list = new ArrayList<>();

    public IDataCursor getCursor() {
        return new Cursor(-1);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Object[] e : list) sb.append(sb.length() > 1 ? ", " : "").append(e[0]).append('=').append(e[1] == this ? "(this)" : e[1]);
        return sb.append('}').toString();
    }

    final class Cursor implements IDataCursor {
        int pos;

        Cursor(int pos) {
            this.pos = pos;
        }

        private Object[] cur() {
            return pos >= 0 && pos < list.size() ? list.get(pos) : null;
        }

        private int find(String key, int from, int step) {
            for (int i = from; key != null && i >= 0 && i < list.size(); i += step)
                if (key.equals(list.get(i)[0])) return i;
            return -1;
        }

        private boolean go(int i) {
            if (i < 0) return false;
            pos = i;
            return true;
        }

        public void home() { pos = -1; }
        public String getKey() { Object[] e = cur(); return e == null ? null : (String) e[0]; }
        public Object getValue() { Object[] e = cur(); return e == null ? null : e[1]; }
        public void setKey(String key) { Object[] e = cur(); if (e != null) e[0] = key; }
        public void setValue(Object value) { Object[] e = cur(); if (e != null) e[1] = value; }

        public boolean delete() {
            if (cur() == null) return false;
            list.remove(pos);
            if (pos < list.size()) return true;
            pos = list.size() - 1;
            return false;
        }

        public void insertBefore(String key, Object value) {
            if (cur() == null) pos = 0;
            list.add(pos, new Object[] {key, value});
        }

        public void insertAfter(String key, Object value) {
            pos = cur() == null ? list.size() : pos + 1;
            list.add(pos, new Object[] {key, value});
        }

        public IData insertDataBefore(String key) { IData d = new MemData(); insertBefore(key, d); return d; }
        public IData insertDataAfter(String key) { IData d = new MemData(); insertAfter(key, d); return d; }
        public boolean next() { return pos + 1 < list.size() && go(pos + 1); }
        public boolean next(String key) { return go(find(key, pos + 1, 1)); }
        public boolean previous() { return go(pos < 0 || pos > list.size() ? list.size() - 1 : pos - 1); }
        public boolean previous(String key) { return go(find(key, pos < 0 ? list.size() - 1 : pos - 1, -1)); }
        public boolean first() { return !list.isEmpty() && go(0); }
        public boolean first(String key) { return go(find(key, 0, 1)); }
        public boolean last() { return go(list.size() - 1); }
        public boolean last(String key) { return go(find(key, list.size() - 1, -1)); }
        /**
         * Does nothing in this stub, so the cursor stays usable; the data library's destroy
         * releases the cursor.
         */
        public void destroy() { }
        public boolean hasMoreData() { return pos + 1 < list.size(); }
        public IDataCursor getCursorClone() { return new Cursor(pos); }
    }
}
