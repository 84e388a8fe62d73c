// Replacement of the host server's utility library (Sortable), written for this project's callers; not the original.
package com.wm.util.sort;

public interface Sortable {
    String getSortValue();
}
