/*
 * Keeps an ordered list of key/value pairs, where a key may appear more than once, and exposes it
 * through cursors that walk and edit the list from one current node. Cursor does the real work.
 * SharedCursor wraps a Cursor and throws DataException when a read or edit has no current node.
 * keyMap caches, per key, the single node that holds it, a duplicate count, or a marker for a
 * known miss, so that first(key) can often skip the scan. Every insert, delete and rename goes
 * through addKeyToMap or removeKeyFromMap to keep that cache in step with the list. keyMap is not
 * serialized and is rebuilt from the list after reading.
 */
package com.wm.adapter.sap.util;

import com.wm.data.DataException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;
import com.wm.txn.ITransaction;
import com.wm.txn.TransactionException;
import com.wm.util.BasisRuntimeException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;

public final class SAPMemData implements IData, Serializable {

    static final long serialVersionUID = -1671214344935862567L;

    /**
     * Set while toString runs, so a nested value that leads back to this instance prints a marker
     * instead of recursing without end.
     */
    private transient boolean recursed = false;
    /**
     * Head and tail of the doubly linked list; both are null while the list is empty.
     */
    private Element first;
    private Element last;
    /**
     * Element count, raised by addAsFirst, addAsLast and a splice in the middle, and lowered by
     * Element.delete.
     */
    private int size;

    private static final boolean debug = false;
    /**
     * Shared sentinel stored in keyMap to record that a key was searched for and not found,
     * compared by reference only. It is built through a throwaway instance because Element is an
     * inner class that needs an enclosing SAPMemData.
     */
    private static final Element NOT_INCLUDED = new SAPMemData().createElement();

    /**
     * Per-key lookup cache. A missing entry means nothing is known about the key, and first(key)
     * must scan.
     */
    private transient HashMap<Object, KeyMapElement> keyMap = new HashMap<Object, KeyMapElement>(100);

    private SAPMemData() {
    }

    /**
     * Default deserialization restores the list fields. keyMap is then rebuilt by walking from
     * first, so duplicates are counted again in list order and no cached misses survive.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        keyMap = new HashMap<Object, KeyMapElement>(100);
        for (Element e = first; e != null; e = e.next)
            addKeyToMap(e);
    }

    private Element createElement() {
        return new Element();
    }

    public static SAPMemData create() {
        return new SAPMemData();
    }

    /**
     * Returns a new empty instance; the cursor uses it to create the nested values for
     * insertDataBefore and insertDataAfter.
     */
    public SAPMemData newInstance() {
        return new SAPMemData();
    }

    @Override
    public IDataCursor getCursor() {
        return new Cursor();
    }

    /**
     * Returns the concrete Cursor type, so callers can reach _insertAfter and _next, which
     * IDataCursor does not declare.
     */
    public Cursor _getCursor() {
        return new Cursor();
    }

    public IDataSharedCursor getSharedCursor() {
        // The shared cursor wraps a fresh plain cursor, so it starts before the first element.
        return new SharedCursor((Cursor)this.getCursor());
    }

    /**
     * Index, tree and hash cursors are not provided; each request throws a runtime error that
     * names the unsupported interface.
     */
    public IDataIndexCursor getIndexCursor() {
        throw new BasisRuntimeException("BAC.0001.0033", new String[] { "IDataIndexCursor" });
    }

    public IDataTreeCursor getTreeCursor() {
        throw new BasisRuntimeException("BAC.0001.0033", new String[] { "IDataTreeCursor" });
    }

    public IDataHashCursor getHashCursor() {
        throw new BasisRuntimeException("BAC.0001.0033", new String[] { "IDataHashCursor" });
    }

    public int getSize() {
        return size;
    }

    /**
     * An unknown key, or one cached as a miss, gets a new entry pointing at e. A key already
     * present gets its count raised and is flagged as duplicated, which makes first(key) scan from
     * then on. Example: adding key a twice gives count 2 and hasDuplicates true, and element stays
     * the first node added.
     */
    private void addKeyToMap(Element e) {
        KeyMapElement mapElem = keyMap.get(e.key);
        if (mapElem != null) {
            if (mapElem.element == NOT_INCLUDED) {
                keyMap.put(e.key, new KeyMapElement(e));
            } else {
                mapElem.count++;
                mapElem.hasDuplicates = true;
            }
        } else {
            keyMap.put(e.key, new KeyMapElement(e));
        }
    }

    /**
     * A key that is not flagged as duplicated is dropped at once. For a duplicated key the count
     * is decremented, and the entry is dropped only when the count was 1 or less before the
     * decrement. Example: count 2 becomes 1 and the entry stays, still flagged, so lookups keep
     * scanning; the next removal drops the entry.
     */
    private void removeKeyFromMap(Element e) {
        KeyMapElement mapElem = keyMap.get(e.key);
        if (mapElem != null) {
            if (mapElem.hasDuplicates) {
                if (mapElem.count-- <= 1) {
                    keyMap.remove(e.key);
                }
            } else {
                keyMap.remove(e.key);
            }
        }
    }

    @Override
    synchronized public String toString() {
        if (recursed)
            return " {*MemData " + hashCode() + " recursed*} ";
        recursed = true;
        Element de = first;
        StringBuffer sb = new StringBuffer();
        sb.append("{MemData:");
        while (de != null) {
            sb.append(de.key);
            sb.append("=");
            sb.append(de.value);
            de = de.next;
            // Leaves the loop before a comma can follow the last entry.
            if (de == null)
                break;
            sb.append(",");
        }
        sb.append("}");
        recursed = false;
        return sb.toString();
    }

    /**
     * One list node. It is an inner class, so its methods update the enclosing list's first, last,
     * size and keyMap directly.
     */
    private final class Element implements Serializable {

        static final long serialVersionUID = -3811989298497138477L;

        private Element prev;
        private Element next;
        private String key;
        private Object value;

        /**
         * Used only through createElement to build the NOT_INCLUDED sentinel.
         */
        private Element() {
        }

        Element(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Unlinks this node, moves first or last when the node was at an end, lowers size and
         * unregisters the key. A cursor on this node must pick its new position before calling
         * this, because the links are changed here.
         */
        void delete() {
            size--;
            if (prev == null)
                SAPMemData.this.first = next;
            else
                prev.next = next;
            if (next == null)
                SAPMemData.this.last = prev;
            else
                next.prev = prev;
            prev = null;
            removeKeyFromMap(this);
        }

        /**
         * Inserting before this node is done as inserting after its predecessor. With no
         * predecessor the new node becomes the head.
         */
        public Element insertBefore(String key, Object value) {
            Element item = new Element(key, value);

            insertAfter(prev, item);
            addKeyToMap(item);
            return item;
        }

        public Element insertAfter(String key, Object value) {
            Element item = new Element(key, value);

            insertAfter(this, item);
            addKeyToMap(item);
            return item;
        }

        /**
         * Three cases: with no predecessor e becomes the head, with the tail as predecessor e is
         * appended, and otherwise e is spliced between p and p.next, fixing the back link of the
         * following node and the size.
         */
        private void insertAfter(Element p, Element e) {
            if (p == null) {
                e.addAsFirst();
            } else if (p == last) {
                e.addAsLast();
            } else {
                e.next = p.next;
                e.prev = p;
                p.next = e;
                if (e.next != null)
                    e.next.prev = e;
                size++;
                addKeyToMap(e);
            }
        }

        /**
         * On an empty list the node becomes both head and tail and gets a fresh key entry.
         * Otherwise it is linked after the current tail.
         */
        void addAsLast() {
            if (size == 0) {
                first = this;
                last = this;
                this.next = null;
                this.prev = null;
                keyMap.put(this.key, new KeyMapElement(this));
            } else {
                this.prev = last;
                this.next = null;
                last.next = this;
                last = this;
                addKeyToMap(this);
            }
            size++;
        }

        /**
         * Registers the key through addKeyToMap, so a new head with a repeated key marks the entry
         * as duplicated and first(key) falls back to scanning.
         */
        void addAsFirst() {
            if (size == 0) {
                first = this;
                last = this;
                this.next = null;
                this.prev = null;
            } else {
                this.prev = null;
                this.next = first;
                first.prev = this;
                first = this;
            }
            addKeyToMap(this);
            size++;
        }

        /**
         * Reference equality is checked first, and length and hash are compared before the full
         * equals. This assumes that k is non-null; an element with a null key never matches.
         */
        final boolean keyMatch(String k) {
            if (key == k)
                return true;
            if (key == null)
                return false;
            if (key.length() != k.length())
                return false;
            if (key.hashCode() != k.hashCode())
                return false;
            return key.equals(k);
        }

        public boolean keyMatch(Element e) {
            return keyMatch(e.key);
        }

        /**
         * The scan starts at the node after this one, so this node itself never matches. Returns
         * null when no later node has the key.
         */
        public Element next(String key) {
            for (Element ne = next; ne != null; ne = ne.next) {
                if (ne.keyMatch(key)) {
                    return ne;
                }
            }
            return null;
        }

        /**
         * Mirror of next(key): the scan starts at the predecessor and walks toward the head.
         */
        public Element previous(String key) {
            for (Element ne = prev; ne != null; ne = ne.prev) {
                if (ne.keyMatch(key)) {
                    return ne;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return key + ":" + value;
        }
    }

    /**
     * Holds one position in the list. now is null when the cursor sits before the first element,
     * which is also where a new cursor starts.
     */
    final class Cursor implements IDataCursor {

        private Element now;

        Cursor() {
        }

        /**
         * Starts on the given node; getCursorClone uses this to give a copy the same position.
         */
        Cursor(Element now) {
            init(now);
        }

        Element getElement() {
            return now;
        }

        private void init(Element now) {
            this.now = now;
        }

        public void setErrorMode(int m) {
            // i don't support them
        }

        public DataException getLastError() {
            // i don't support them
            return null;
        }

        public boolean hasMoreErrors() {
            // i don't support them
            return false;
        }

        /**
         * Moves before the first element, so the next call to next() lands on first.
         */
        public void home() {
            now = null;
        }

        /**
         * Returns null both when no node is current and when the current key is null, so null
         * alone does not tell which.
         */
        public String getKey() {
            if (now == null)
                return null;
            return now.key;
        }

        public Object getValue() {
            if (now == null)
                return null;
            return now.value;
        }

        /**
         * A null key is rejected even when no node is current. The old key is unregistered before
         * the rename and the new key registered after it, which keeps the keyMap counts right.
         * With no current node nothing changes.
         */
        public void setKey(String key) {
            if (key == null)
                throw new BasisRuntimeException("BAC.0001.0060");
            if (now != null) {
                removeKeyFromMap(now);
                now.key = key;
                addKeyToMap(now);
            }
        }

        /**
         * Only the value changes, so keyMap needs no update. The call is ignored when no node is
         * current.
         */
        public void setValue(Object value) {
            if (now != null)
                now.value = value;
        }

        /**
         * Moves to the successor when one exists, otherwise to the predecessor, before unlinking.
         * The result tells whether a successor existed. Example: in a,b,c with the cursor on c,
         * the cursor ends on b and the call returns false. Deleting the only node leaves the
         * cursor before-first.
         */
        public boolean delete() {
            if (now == null)
                return false;
            Element e = now;
            boolean more = (e.next != null);
            if (more)
                now = e.next;
            else
                now = e.prev;
            e.delete();
            return more;
        }

        /**
         * The cursor moves to the new node. With no current node the new node goes to the head,
         * while insertAfter in the same state appends at the tail.
         */
        public void insertBefore(String key, Object value) {
            if (key == null)
                throw new BasisRuntimeException("BAC.0001.0060");
            if (now != null) {
                now = now.insertBefore(key, value);
            } else { // no current element
                now = new Element(key, value);
                now.addAsFirst();
            }
        }

        public void insertAfter(String key, Object value) {
            if (key == null)
                throw new BasisRuntimeException("BAC.0001.0060");
            if (now != null) {
                now = now.insertAfter(key, value);
            } else { // no current element
                now = new Element(key, value);
                now.addAsLast();
            }
        }

        // we can insert NULL (Cursor API won't allow it)
        public void _insertAfter(String key, Object value) {
            if (now != null) {
                now = now.insertAfter(key, value);
            } else { // no current element
                now = new Element(key, value);
                now.addAsLast();
            }
        }

        /**
         * Inserts an empty nested instance under key and returns it, so the caller can fill it;
         * the cursor ends on the new node.
         */
        public IData insertDataBefore(String key) {
            if (key == null)
                throw new BasisRuntimeException("BAC.0001.0060");
            IData nd = newInstance();
            insertBefore(key, nd);
            return nd;
        }

        public IData insertDataAfter(String key) {
            if (key == null)
                throw new BasisRuntimeException("BAC.0001.0060");
            IData nd = newInstance();
            insertAfter(key, nd);
            return nd;
        }

        // _next() can move cursor past the end
        public void _next() {
            now = now.next;

        }

        /**
         * From before-first this moves to the head. At the tail the cursor stays where it is and
         * the call returns false. On an empty list now stays null and the call returns false.
         */
        public boolean next() {
            if (now == null) {
                now = first;
            } else if (now.next == null) {
                return false;
            } else {
                now = now.next;
            }
            return (now != null);
        }

        /**
         * From before-first this defers to first(key), which may answer from keyMap. Otherwise it
         * scans forward from the next node, and the position is unchanged on a miss.
         */
        public boolean next(String key) {
            if (now == null)
                return first(key);
            Element next = now.next(key);
            if (next != null) {
                now = next;
                return true;
            }
            return false;
        }

        /**
         * From before-first this moves to the tail, so a fresh cursor can walk backwards. At the
         * head the cursor stays and the call returns false.
         */
        public boolean previous() {
            if (now == null) {
                now = last;
            } else if (now.prev == null) {
                return false;
            } else {
                now = now.prev;
            }
            return (now != null);
        }

        /**
         * From before-first this searches from the tail through last(key). Otherwise it scans
         * backward from the previous node and keeps the position on a miss.
         */
        public boolean previous(String key) {
            if (now == null)
                return last(key);
            Element prev = now.previous(key);
            if (prev != null) {
                now = prev;
                return true;
            }
            return false;
        }

        /**
         * Returns false only for an empty list, which leaves the cursor before-first.
         */
        public boolean first() {
            now = first;
            return (now != null);
        }

        /**
         * A cached unique hit or a cached miss answers directly. Otherwise the list is scanned; a
         * hit is written back into keyMap only for an unknown key, so duplicate bookkeeping stays.
         */
        public boolean first(String key) {
            // try to get the element from the key map first
            if (key == null)
                return false;
            KeyMapElement kme = keyMap.get(key);
            // A duplicated key cannot be answered from the cache, because element names only one
            // of several nodes, so such keys fall through to the scan.
            if (kme != null && !kme.hasDuplicates) {
                if (kme.element == NOT_INCLUDED)
                    return false;
                now = kme.element;
                return true;
            }
            // we will use the keys length/hashcode as a shortcut in the search
            int keyLength = key.length();
            int keyHash = key.hashCode();

            for (Element e = first; e != null; e = e.next) {
                // Reference comparison catches the same String object without computing the
                // length, hash or equals.
                if (e.key == key) {
                    now = e;
                    if (kme == null)
                        keyMap.put(key, new KeyMapElement(e));
                    return true;
                } else if (e.key != null && e.key.length() == keyLength && e.key.hashCode() == keyHash && e.key.equals(key)) {
                    now = e;
                    if (kme == null)
                        keyMap.put(key, new KeyMapElement(e));
                    return true;
                }
            }
            // Records the miss, so a repeat lookup of the same absent key returns false without
            // scanning. A later insert of that key replaces the marker in addKeyToMap.
            keyMap.put(key, new KeyMapElement(NOT_INCLUDED));
            return false;
        }

        public boolean last() {
            now = last;
            return (now != null);
        }

        /**
         * Does not consult keyMap. It checks the tail and then scans backward, so the result is
         * the last node with the key; on a miss the position is unchanged.
         */
        public boolean last(String key) {
            if (last == null || key == null)
                return false;
            if (last.keyMatch(key)) {
                now = last;
                return true;
            }
            Element el = last.previous(key);
            if (el != null) {
                now = el;
                return true;
            }
            return false;
        }

        public void destroy() {
            // currently nothing to do
        }

        /**
         * Reports whether next() would move: from before-first that means the list is not empty,
         * otherwise whether the current node has a successor.
         */
        public boolean hasMoreData() {
            if (now == null)
                return (first != null);
            return (now.next != null);
        }

        /**
         * The clone starts on the same node, but later moves of either cursor do not affect the
         * other.
         */
        public IDataCursor getCursorClone() {
            return new Cursor(now);
        }

        @Override
        public String toString() {
            if (now == null)
                return "Cursor:null-" + 0 + "-" + null;
            return "Cursor:" + now.key + "-" + 0 + "-" + null;
        }

    }

    /**
     * Adapts Cursor to IDataSharedCursor. Reads and edits need a current node and otherwise throw
     * DataException with a code for the operation, and each result passes through errorCheck.
     * Cursor.hasMoreErrors always returns false, so errorCheck never throws here.
     */
    final class SharedCursor implements IDataSharedCursor {

        private Cursor dc;

        SharedCursor(Cursor dc) {
            this.dc = dc;
        }

        public void home() throws DataException {
            dc.home();
            errorCheck();
        }

        public String getKey() throws DataException {
            if (dc.getElement() == null) {
                throw new DataException("BAC.0004.0012");
            }
            return errorCheck(dc.getKey());
        }

        public Object getValue() throws DataException {
            if (dc.getElement() == null) {
                throw new DataException("BAC.0004.0013");
            }
            return errorCheck(dc.getValue());
        }

        /**
         * Returns the stored object itself, exactly as getValue does.
         */
        public Object getValueReference() throws DataException {
            if (dc.getElement() == null) {
                throw new DataException("BAC.0004.0014");
            }
            return errorCheck(dc.getValue());
        }

        /**
         * setKey, setValue and delete share one error code when no node is current.
         */
        public void setKey(String key) throws DataException {
            if (dc.getElement() == null) {
                throw new DataException("BAC.0004.0015");
            }
            dc.setKey(key);
            errorCheck();
        }

        public void setValue(Object value) throws DataException {
            if (dc.getElement() == null) {
                throw new DataException("BAC.0004.0015");
            }
            dc.setValue(value);
            errorCheck();
        }

        public boolean delete() throws DataException {
            if (dc.getElement() == null) {
                throw new DataException("BAC.0004.0015");
            }
            return errorCheck(dc.delete());
        }

        /**
         * Needs no current node, because the underlying insert also works from before-first. A
         * null key still throws the runtime error from Cursor.
         */
        public void insertBefore(String key, Object value) throws DataException {
            dc.insertBefore(key, value);
            errorCheck();
        }

        public void insertAfter(String key, Object value) throws DataException {
            dc.insertAfter(key, value);
            errorCheck();
        }

        public IData insertDataBefore(String key) throws DataException {
            return errorCheck(dc.insertDataBefore(key));
        }

        public IData insertDataAfter(String key) throws DataException {
            return errorCheck(dc.insertDataAfter(key));
        }

        public boolean next() throws DataException {
            return errorCheck(dc.next());
        }

        public boolean previous() throws DataException {
            return errorCheck(dc.previous());
        }

        public boolean first() throws DataException {
            return errorCheck(dc.first());
        }

        public boolean last() throws DataException {
            return errorCheck(dc.last());
        }

        public boolean hasMoreData() throws DataException {
            return errorCheck(dc.hasMoreData());
        }

        /**
         * Drops the wrapped cursor, so this shared cursor must not be used afterwards. Calling
         * destroy again does nothing.
         */
        public void destroy() {
            if (dc != null)
                dc.destroy();
            dc = null;
        }

        /**
         * Wraps a clone of the plain cursor, which gives an independent shared cursor at the same
         * position.
         */
        public IDataSharedCursor getCursorClone() throws DataException {
            return errorCheck(new SharedCursor((Cursor) dc.getCursorClone()));
        }

        public boolean first(String key) throws DataException {
            return errorCheck(dc.first(key));
        }

        public boolean last(String key) throws DataException {
            return errorCheck(dc.last(key));
        }

        public boolean next(String key) throws DataException {
            return errorCheck(dc.next(key));
        }

        public boolean previous(String key) throws DataException {
            return errorCheck(dc.previous(key));
        }

        /**
         * Transactions are not supported: this reports false, starting or joining one throws, and
         * the abort and commit callbacks do nothing.
         */
        public boolean isTXNSupported() {
            return false;
        }

        public ITransaction startTXN() throws TransactionException {
            throw new TransactionException("BAC.0003.0029");
        }

        public void txnJoin(ITransaction txn) throws TransactionException {
            throw new TransactionException("BAC.0003.0029");
        }

        public void txnAborted() {
        }

        public void txnCommitted() {
        }

        /**
         * Each overload returns its argument unchanged after checking the wrapped cursor for a
         * pending error.
         */
        private boolean errorCheck(boolean ret) throws DataException {
            if (dc.hasMoreErrors()) {
                throw dc.getLastError();
            }
            return ret;
        }

        private IDataSharedCursor errorCheck(IDataSharedCursor ret) throws DataException {
            if (dc.hasMoreErrors()) {
                throw dc.getLastError();
            }
            return ret;
        }

        private IData errorCheck(IData ret) throws DataException {
            if (dc.hasMoreErrors()) {
                throw dc.getLastError();
            }
            return ret;
        }

        private String errorCheck(String ret) throws DataException {
            if (dc.hasMoreErrors()) {
                throw dc.getLastError();
            }
            return ret;
        }

        private Object errorCheck(Object ret) throws DataException {
            if (dc.hasMoreErrors()) {
                throw dc.getLastError();
            }
            return ret;
        }

        private void errorCheck() throws DataException {
            if (dc.hasMoreErrors()) {
                throw dc.getLastError();
            }
        }
    }

    /**
     * Cache entry for one key. element is the node holding the key, or NOT_INCLUDED for a known
     * miss. count is how many nodes share the key, and once hasDuplicates is set, lookups scan the
     * list.
     */
    final private class KeyMapElement {
        boolean hasDuplicates;
        short count;
        Element element;

        private KeyMapElement() {
        }

        public KeyMapElement(Element e) {
            count = 1;
            element = e;
            hasDuplicates = false;
        }
    }
}
