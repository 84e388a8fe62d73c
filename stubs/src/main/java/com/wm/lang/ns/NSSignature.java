// Stand-in for the host server's service signature (input and output records), written for this project's callers; not the original.
package com.wm.lang.ns;

public class NSSignature {
    private final NSRecord in, out;

    public NSSignature(NSRecord in, NSRecord out) { this.in = in; this.out = out; }

    public NSRecord getInput() { return in; }
}
