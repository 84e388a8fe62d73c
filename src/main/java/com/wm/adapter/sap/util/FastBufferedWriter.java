package com.wm.adapter.sap.util;

import java.io.IOException;
import java.io.Writer;

/**
 * buffered output I/O using a Writer
 */
public final class FastBufferedWriter 
{

	// ----------------------------------------------------------------------------------------------------
	// Fields
	// ----------------------------------------------------------------------------------------------------

	/**
	 * writer
	 */
	Writer writer;

	/**
	 * data initialized in the constructor
	 */
	char buf[];
	/**
	 * capacity is fixed at construction; buf never grows, so overflow is handled by flushing
	 * instead.
	 */
	int capacity;
	/**
	 * Number of chars in buf not yet handed to writer; always between 0 and capacity.
	 */
	int pos;


	// ----------------------------------------------------------------------------------------------------
	// Constructors
	// ----------------------------------------------------------------------------------------------------

	/**
	 * Create a new FastBufferedWriter on top of the specified Writer and using the default 16K buffer.
	 *
	 * @param writer    		a Writer
	 */
	public FastBufferedWriter(Writer writer) {
		this(writer, 16*1024);
	}

	/**
	 * Create a new FastBufferedWriter on top of the specified Writer using a custom size buffer.
	 *
	 * @param writer           a Writer
	 * @param capacity         the size of the buffer in chars
	 */
	public FastBufferedWriter(Writer writer, int capacity) {
		this.writer = writer;
		this.capacity = capacity;
		this.buf = new char[capacity];
		this.pos = 0;
	}

	/**
	 * make sure that the spefied capacity is available in the buffer
	 */
	public final void ensureCapacity(int capacity) throws IOException {
		// Despite the name, this only flushes: when the requested end position exceeds capacity
		// the buffer is emptied so the next write starts at 0.
		if(this.capacity < capacity) {
			flushBuffer();
		}
	}

	/**
	 * flush operation
	 */

	public final void flush() throws IOException {
		flushBuffer();
		// Pending chars must reach writer before it is flushed, or they would stay behind in buf.
		writer.flush();
	}

	/**
	 * flush the buffer
	 */

	private final void flushBuffer() throws IOException {
		writer.write(buf, 0, pos);
		pos = 0;
	}


	// ----------------------------------------------------------------------------------------------------
	// string buffer
	// ----------------------------------------------------------------------------------------------------

	public final void write(String value) throws IOException {
		if(value==null) {
			return;
		}
		int len = value.length();
		// A string longer than the whole buffer can never fit, so pending chars are flushed first
		// to keep order and the string goes straight to writer.
		if(len>capacity) {
			flushBuffer();
			writer.write(value);
			return;
		}
		// pos + len is the end position after the copy; if that exceeds capacity the buffer is
		// flushed first, so the copy starts at 0 and len <= capacity fits.
		ensureCapacity(pos + len);
		value.getChars(0, len, buf, pos);
		pos += len;
	}

	public final void write(char value) throws IOException {
		ensureCapacity(pos+1);
		buf[pos++] = value;
	}

}
