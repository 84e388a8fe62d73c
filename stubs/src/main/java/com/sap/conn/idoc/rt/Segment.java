// Replacement of the IDoc library's segment implementation (a node of a document's segment tree), written for this project's callers.
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocIllegalTypeException;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentIterator;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.IDocSyntaxException;
import java.util.ArrayList;
import java.util.List;

public class Segment extends Record implements IDocSegment {
    private final SegmentMetaData smd;
    private final Document doc;
    private Segment parent;
    final List<Segment> kids = new ArrayList<>();

    Segment(Document doc, Segment parent, SegmentMetaData smd) {
        super(smd.record());
        this.doc = doc;
        this.parent = parent;
        this.smd = smd;
    }

    private SegmentMetaData childMd(String type) throws IDocIllegalTypeException {
        IDocSegmentMetaData m = type == null ? null : smd.getChildByType(type);
        if (m == null && type != null) m = smd.getChildByDefinition(type);
        if (m == null) throw new IDocIllegalTypeException(this, "Segment " + type + " is not a child of " + smd.getType() + " in " + doc.getIDocType());
        return (SegmentMetaData) m;
    }

    /** Appends a child in the given order, as received (no grouping). */
    public Segment append(String type) throws IDocIllegalTypeException {
        Segment s = new Segment(doc, this, childMd(type));
        kids.add(s);
        return s;
    }

    private int rank(SegmentMetaData m) { return List.of(smd.getChildren()).indexOf(m); }

    public IDocSegment addChild(String type) throws IDocIllegalTypeException { return addChild(type, true); }

    public IDocSegment addChild(String type, boolean subsequent) throws IDocIllegalTypeException {
        SegmentMetaData m = childMd(type);
        int at = kids.size(), r = rank(m);
        for (int i = 0; i < kids.size(); i++) {
            int k = rank(kids.get(i).smd);
            if (subsequent ? k > r : k >= r) { at = i; break; }
        }
        Segment s = new Segment(doc, this, m);
        kids.add(at, s);
        return s;
    }

    public IDocSegment addSibling() throws IDocIllegalTypeException { return addSibling(true); }
    public IDocSegment addSibling(String type) throws IDocIllegalTypeException { return addSibling(type, true); }

    public IDocSegment addSibling(boolean subsequent) throws IDocIllegalTypeException {
        if (parent == null) throw new IDocIllegalTypeException(this, "The root segment has no siblings");
        Segment s = new Segment(doc, parent, smd);
        parent.kids.add(parent.kids.indexOf(this) + (subsequent ? 1 : 0), s);
        return s;
    }

    public IDocSegment addSibling(String type, boolean subsequent) throws IDocIllegalTypeException {
        if (parent == null) throw new IDocIllegalTypeException(this, "The root segment has no siblings");
        return parent.addChild(type, subsequent);
    }

    public void checkChildSegmentsOccurrenceLimits() throws IDocSyntaxException { checkChildren(false); }
    public void checkMandatoryChildSegments() throws IDocSyntaxException { checkChildren(true); }

    private void checkChildren(boolean mandatoryOnly) throws IDocSyntaxException {
        for (IDocSegmentMetaData m : smd.getChildren()) {
            int n = getNumChildren(m.getType());
            if (n < m.getMinOccurrence() || !mandatoryOnly && n > m.getMaxOccurrence())
                throw new IDocSyntaxException("Segment " + m.getType() + " occurs " + n + " times under " + smd.getType()
                        + ", allowed " + m.getMinOccurrence() + ".." + m.getMaxOccurrence());
        }
    }

    public void checkSyntax() throws IDocSyntaxException {
        checkChildren(false);
        for (Segment s : kids) s.checkSyntax();
    }

    /**
     * The options are ignored in this stub, so the full check always runs; the library's method
     * takes them to choose which checks run.
     */
    public void checkSyntax(int options) throws IDocSyntaxException { checkSyntax(); }

    public void disableFieldValueChecking(boolean c) { valueCheck = false; if (c) kids.forEach(s -> s.disableFieldValueChecking(true)); }
    public void enableFieldValueChecking(boolean c) { valueCheck = true; if (c) kids.forEach(s -> s.enableFieldValueChecking(true)); }
    public void disableFieldDatatypeChecking(boolean c) { typeCheck = false; if (c) kids.forEach(s -> s.disableFieldDatatypeChecking(true)); }
    public void enableFieldDatatypeChecking(boolean c) { typeCheck = true; if (c) kids.forEach(s -> s.enableFieldDatatypeChecking(true)); }

    public String getType() { return smd.getType(); }
    public String getDefinition() { return smd.getDefinition(); }
    public String getDescription() { return smd.getDescription(); }
    public IDocSegmentMetaData getSegmentMetaData() { return smd; }
    public IDocDocument getDocument() { return doc; }
    public IDocSegment getParent() { return parent; }
    public int getHierarchyLevel() { return smd.getHierarchyLevel(); }
    public boolean isRoot() { return parent == null; }
    public boolean isChild() { return parent != null; }
    public boolean isParent() { return !kids.isEmpty(); }
    public boolean isLeaf() { return kids.isEmpty(); }
    public IDocSegment getChild(int i) { return kids.get(i); }
    public IDocSegment[] getChildren() { return kids.toArray(new IDocSegment[0]); }
    public IDocSegment[] getChildren(String t) { return kids.stream().filter(s -> s.getType().equals(t)).toArray(IDocSegment[]::new); }
    public int getNumChildren() { return kids.size(); }
    public int getNumChildren(String t) { return getChildren(t).length; }
    public int getNumDescendants() { return tree().size(); }
    public int getNumDescendants(String t) { return (int) tree().stream().filter(s -> s.getType().equals(t)).count(); }
    public IDocSegmentIterator getChildrenIterator() { return new SegmentIterator(this, SegmentIterator.CHILDREN); }
    public IDocSegmentIterator getChildrenIterator(String t) { return new SegmentIterator(this, SegmentIterator.CHILDREN, t); }
    public IDocSegmentIterator getDescendantsIterator() { return new SegmentIterator(this, SegmentIterator.DESCENDANTS); }

    public boolean remove() { return parent != null && parent.removeChild(this); }
    public boolean removeChild(IDocSegment child) {
        boolean r = kids.remove(child);
        if (r) ((Segment) child).parent = null;
        return r;
    }

    /** The segments below this one in document order. */
    List<Segment> tree() {
        List<Segment> l = new ArrayList<>();
        for (Segment s : kids) {
            l.add(s);
            l.addAll(s.tree());
        }
        return l;
    }

    private List<Segment> after() {
        List<Segment> all = doc.root().tree();
        return all.subList(all.indexOf(this) + 1, all.size());
    }

    private List<Segment> before() {
        List<Segment> all = doc.root().tree();
        return isRoot() ? List.of() : all.subList(0, all.indexOf(this));
    }

    private List<Segment> sibs(boolean next) {
        if (parent == null) return List.of();
        int i = parent.kids.indexOf(this);
        return next ? parent.kids.subList(i + 1, parent.kids.size()) : parent.kids.subList(0, i);
    }

    private static IDocSegment pick(List<Segment> l, boolean last, String t, int f, String v) {
        IDocSegment r = null;
        for (Segment s : l) {
            if ((t == null || t.equals(s.getType())) && (f < 0 || f < s.values.length && s.values[f].equals(v == null ? "" : v))) {
                r = s;
                if (!last) break;
            }
        }
        return r;
    }

    private int field(String t, String name) throws IDocFieldNotFoundException {
        SegmentMetaData m = ((SegmentMetaData) doc.root().getSegmentMetaData()).find(t);
        if (m == null) throw new IDocFieldNotFoundException(this, name, "Unknown segment type " + t);
        try {
            return m.record().indexOf(name);
        } catch (IDocFieldNotFoundException e) {
            throw new IDocFieldNotFoundException(this, name, e.getMessage());
        }
    }

    public IDocSegment getFirstChild() { return pick(kids, false, null, -1, null); }
    public IDocSegment getFirstChild(String t) { return pick(kids, false, t, -1, null); }
    public IDocSegment getFirstChild(String t, int f, String v) { return pick(kids, false, t, f, v); }
    public IDocSegment getFirstChild(String t, String f, String v) throws IDocFieldNotFoundException { return pick(kids, false, t, field(t, f), v); }
    public IDocSegment getLastChild() { return pick(kids, true, null, -1, null); }
    public IDocSegment getLastChild(String t) { return pick(kids, true, t, -1, null); }
    public IDocSegment getLastChild(String t, int f, String v) { return pick(kids, true, t, f, v); }
    public IDocSegment getLastChild(String t, String f, String v) throws IDocFieldNotFoundException { return pick(kids, true, t, field(t, f), v); }
    public IDocSegment getFirstDescendant(String t) { return pick(tree(), false, t, -1, null); }
    public IDocSegment getFirstDescendant(String t, int f, String v) { return pick(tree(), false, t, f, v); }
    public IDocSegment getFirstDescendant(String t, String f, String v) throws IDocFieldNotFoundException { return pick(tree(), false, t, field(t, f), v); }
    public IDocSegment getNextDescendant(String t) { return getFirstDescendant(t); }
    public IDocSegment getNextDescendant(String t, int f, String v) { return getFirstDescendant(t, f, v); }
    public IDocSegment getNextDescendant(String t, String f, String v) throws IDocFieldNotFoundException { return getFirstDescendant(t, f, v); }
    public IDocSegment getNext() { return pick(after(), false, null, -1, null); }
    public IDocSegment getNext(String t) { return pick(after(), false, t, -1, null); }
    public IDocSegment getNext(String t, int f, String v) { return pick(after(), false, t, f, v); }
    public IDocSegment getNext(String t, String f, String v) throws IDocFieldNotFoundException { return pick(after(), false, t, field(t, f), v); }
    public IDocSegment getPrevious() { return pick(before(), true, null, -1, null); }
    public IDocSegment getPrevious(String t) { return pick(before(), true, t, -1, null); }
    public IDocSegment getPrevious(String t, int f, String v) { return pick(before(), true, t, f, v); }
    public IDocSegment getPrevious(String t, String f, String v) throws IDocFieldNotFoundException { return pick(before(), true, t, field(t, f), v); }
    public IDocSegment getNextSibling() { return pick(sibs(true), false, null, -1, null); }
    public IDocSegment getNextSibling(String t) { return pick(sibs(true), false, t, -1, null); }
    public IDocSegment getNextSibling(String t, int f, String v) { return pick(sibs(true), false, t, f, v); }
    public IDocSegment getNextSibling(String t, String f, String v) throws IDocFieldNotFoundException { return pick(sibs(true), false, t, field(t, f), v); }
    public IDocSegment getPreviousSibling() { return pick(sibs(false), true, null, -1, null); }
    public IDocSegment getPreviousSibling(String t) { return pick(sibs(false), true, t, -1, null); }
    public IDocSegment getPreviousSibling(String t, int f, String v) { return pick(sibs(false), true, t, f, v); }
    public IDocSegment getPreviousSibling(String t, String f, String v) throws IDocFieldNotFoundException { return pick(sibs(false), true, t, field(t, f), v); }
}
