// Replacement of the host server's utility library (ILogLevelChangeListener), written for this project's callers; not the original.
package com.wm.util;

public interface ILogLevelChangeListener {
    void logLevelChanged(int[] facCodes, String[] newFacLevels, String[] oldFacLevels, String newCompLevel, String oldCompLevel);
}
