// Replacement of the host server's utility library (ByteOutputBuffer), written for this project's callers; not the original.
package com.wm.util;

public class ByteOutputBuffer extends java.io.ByteArrayOutputStream {
}
