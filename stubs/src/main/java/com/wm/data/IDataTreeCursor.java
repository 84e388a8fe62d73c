// Replacement of the host server's data library (IDataTreeCursor), written for this project's callers; not the original.
package com.wm.data;

/**
 * Empty in this stub; the data library's interface declares cursor methods.
 */
public interface IDataTreeCursor {
}
