// Replacement of the host server's data coder library (Coder), written for this project's callers; not the original.
package com.wm.util.coder;

public abstract class Coder {
}
