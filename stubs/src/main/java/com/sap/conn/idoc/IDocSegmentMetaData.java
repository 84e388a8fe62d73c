// Replacement of the IDoc library's segment metadata (a node of an IDoc type's segment tree), written for this project's callers.
package com.sap.conn.idoc;

public interface IDocSegmentMetaData {
    String getType();
    String getDefinition();
    String getDescription();
    int getHierarchyLevel();
    boolean isMandatory();
    boolean isQualified();
    boolean isRoot();
    long getMinOccurrence();
    long getMaxOccurrence();
    IDocSegmentMetaData getParent();
    IDocSegmentMetaData[] getChildren();
    IDocSegmentMetaData getChild(int index);
    IDocSegmentMetaData getChildByType(String type);
    IDocSegmentMetaData getChildByDefinition(String definition);
    IDocRecordMetaData getRecordMetaData();
}
