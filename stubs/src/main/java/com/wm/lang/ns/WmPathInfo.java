// Stand-in for the host server's pipeline path (names with type and dimension per level), written for this project's callers; not the original.
package com.wm.lang.ns;

public class WmPathInfo {
    private final String[] names;
    private final int[] types, dims;

    private WmPathInfo(String[] names, int[] types, int[] dims) {
        this.names = names;
        this.types = types;
        this.dims = dims;
    }

    public static WmPathInfo getPath(String name, int type, int dim) {
        return new WmPathInfo(new String[] {name}, new int[] {type}, new int[] {dim});
    }

    public static WmPathInfo getPath(String[] names, int[] types, int[] dims) { return new WmPathInfo(names, types, dims); }

    public String[] getNames() { return names; }
    public int[] getDimensions() { return dims; }

    public String toString() { return String.join("/", names); }
}
