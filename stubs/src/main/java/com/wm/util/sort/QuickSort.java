// Replacement of the host server's utility library (QuickSort), written for this project's callers; not the original.
package com.wm.util.sort;

import java.util.Arrays;
import java.util.Comparator;

public class QuickSort {
    public static String[] sort(String[] a) {
        if (a != null) Arrays.sort(a, Comparator.nullsFirst(Comparator.naturalOrder()));
        return a;
    }

    public static Sortable[] sort(Sortable[] a) {
        if (a != null) Arrays.sort(a, Comparator.comparing(Sortable::getSortValue, Comparator.nullsFirst(Comparator.naturalOrder())));
        return a;
    }
}
