// Replacement of the IDoc library's segment metadata (a node of an IDoc type's segment tree), written for this project's callers.
package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.IDocSegmentMetaData;
import java.util.ArrayList;
import java.util.List;

public class SegmentMetaData implements IDocSegmentMetaData {
    private final String type, definition, description;
    private final int level;
    private final long min, max;
    private final SegmentMetaData parent;
    private final List<SegmentMetaData> children = new ArrayList<>();
    private final RecordMetaData record;

    public SegmentMetaData(SegmentMetaData parent, String type, String definition, long min, long max, String description) {
        this.parent = parent;
        this.type = type;
        this.definition = definition;
        this.min = min;
        this.max = max;
        this.description = description;
        this.level = parent == null ? 0 : parent.level + 1;
        this.record = new RecordMetaData(definition);
        if (parent != null) parent.children.add(this);
    }

    public RecordMetaData record() { return record; }
    public String getType() { return type; }
    public String getDefinition() { return definition; }
    public String getDescription() { return description; }
    public int getHierarchyLevel() { return level; }
    public boolean isMandatory() { return min > 0; }
    /**
     * Always false in this stub, whereas the IDoc library reports whether the segment type is
     * actually qualified according to its metadata.
     */
    public boolean isQualified() { return false; }
    public boolean isRoot() { return parent == null; }
    public long getMinOccurrence() { return min; }
    public long getMaxOccurrence() { return max; }
    public IDocSegmentMetaData getParent() { return parent; }
    public IDocSegmentMetaData[] getChildren() { return children.toArray(new IDocSegmentMetaData[0]); }
    public IDocSegmentMetaData getChild(int i) { return children.get(i); }
    public IDocRecordMetaData getRecordMetaData() { return record; }

    public IDocSegmentMetaData getChildByType(String t) {
        for (SegmentMetaData c : children) if (c.type.equals(t)) return c;
        return null;
    }

    public IDocSegmentMetaData getChildByDefinition(String d) {
        for (SegmentMetaData c : children) if (c.definition.equals(d)) return c;
        return null;
    }

    /** Finds a segment of this tree by type or definition. */
    public SegmentMetaData find(String name) {
        for (SegmentMetaData c : children) {
            SegmentMetaData f = c.type.equals(name) || c.definition.equals(name) ? c : c.find(name);
            if (f != null) return f;
        }
        return null;
    }
}
