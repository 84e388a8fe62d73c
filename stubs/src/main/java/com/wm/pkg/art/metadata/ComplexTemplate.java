// Stand-in for the host server's adapter runtime: marks a template (service or notification) whose signature the runtime builds, written for this project's callers; not the original.
package com.wm.pkg.art.metadata;

public interface ComplexTemplate {
}
