// Replacement of the IDoc library's segment iterator, written for this project's callers.
package com.sap.conn.idoc;

public interface IDocSegmentIterator extends java.util.Iterator<IDocSegment> {
}
