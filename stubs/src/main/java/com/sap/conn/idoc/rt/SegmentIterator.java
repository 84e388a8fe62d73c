// Replacement of the IDoc library's segment iterator (children or descendants, optionally of one type), written for this project's callers.
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SegmentIterator implements IDocSegmentIterator {
    public static final int CHILDREN = 5, DESCENDANTS = 6;
    private final Iterator<IDocSegment> it;

    public SegmentIterator(IDocSegment segment, int mode) { this(segment, mode, null); }

    public SegmentIterator(IDocSegment segment, int mode, String type) {
        List<IDocSegment> l = new ArrayList<>();
        collect(segment, mode == DESCENDANTS, type, l);
        it = l.iterator();
    }

    private static void collect(IDocSegment s, boolean deep, String type, List<IDocSegment> l) {
        for (IDocSegment c : s.getChildren()) {
            if (type == null || type.equals(c.getType())) l.add(c);
            if (deep) collect(c, true, type, l);
        }
    }

    public boolean hasNext() { return it.hasNext(); }
    public IDocSegment next() { return it.next(); }
}
