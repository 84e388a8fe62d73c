package com.wm.adapter.sap.util;

import java.io.File;
import java.io.FilenameFilter;

/** Filter trace files from a directory listing. */
public class TraceFilter implements FilenameFilter {

    /** Checks for .trc filenames. */
    public boolean accept(File dir, String name) {
        // Matching is case sensitive, so a name ending in ".TRC" is rejected.
        return 
        (name.endsWith(".trc")) ? true : false;
    }

}
