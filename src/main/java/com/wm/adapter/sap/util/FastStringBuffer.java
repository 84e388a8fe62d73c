/*
 * A growable char buffer for building strings: each append copies into buf at pos, growing the
 * array through ensureCapacity first, and toString copies out the first pos chars. reset and
 * setLength only move pos, so older chars stay in the array. getBuffer returns the live array,
 * which ensureCapacity replaces when it grows, so a reference taken earlier stops seeing later
 * appends.
 */
package com.wm.adapter.sap.util;

/**
 * a simple no frills String buffer 
 *
 */
public final class FastStringBuffer 
{

	// ----------------------------------------------------------------------------------------------------
	// Fields
	// ----------------------------------------------------------------------------------------------------

	/**
	 * data
	 */
	private char buf[];
	private int capacity;
	private int pos = 0;


	// ----------------------------------------------------------------------------------------------------
	// Consteructors
	// ----------------------------------------------------------------------------------------------------

	public FastStringBuffer() {
		this(256);
	}

	public FastStringBuffer(int size) {
		// Clamps the size to at least one char so the array is never empty.
		if (size < 1)
			size = 1;
		this.capacity = size;
		this.buf = new char[size];
		this.pos = 0;
	}

	public void ensureCapacity(int capacity) {
		if(this.capacity >= capacity)
			return;

		// Below 10000 the capacity doubles plus one, e.g. 256 becomes 513; from 10000 up it jumps
		// to twice the request minus the old capacity, e.g. old 10000 and request 12000 give
		// 14000, which already covers the request.
		do {
			if(this.capacity<10000)
				this.capacity = 2 * this.capacity + 1;
			else
				this.capacity = 2 * capacity - this.capacity;
		} while (this.capacity<capacity);

		char[] newbuf = new char[this.capacity];
		// Only the first pos chars are carried over into the new array.
		System.arraycopy(buf, 0, newbuf, 0, pos);
		buf = newbuf;
	}

	/**
	 * reset this buffer, forget about the current content
	 */
	public void reset() {
		this.pos = 0;
	}

	/**
	 * return the current length of this buffer
	 */
	public int getLength() {
		return pos;
	}

	public void setLength(int length) {
		// Can only shrink; negative lengths and lengths at or past pos are ignored.
		if(length>=0 && length<pos)
			pos = length;
	}


	// ----------------------------------------------------------------------------------------------------
	// append
	// ----------------------------------------------------------------------------------------------------

	public FastStringBuffer append(String value) {
		if(value==null)
			return this;
		int len = value.length();
		ensureCapacity(pos + len);
		value.getChars(0, len, buf, pos);
		pos += len;
		return this;
	}
	
	public FastStringBuffer append(String value, int maxLen) {
		if(value==null || maxLen<=0)
			return this;
		int len = value.length();
		// Keeps only a prefix, e.g. "ABCDEF" with maxLen 3 appends "ABC".
		if(maxLen<len)
			len = maxLen;
		ensureCapacity(pos + len);
		value.getChars(0, len, buf, pos);
		pos += len;
		return this;
	}

	public FastStringBuffer append(char value) {
		ensureCapacity(pos + 1);
		buf[pos++] = value;
		return this;
	}

	public FastStringBuffer append(char sign, int count) {
		ensureCapacity(pos + count);
		for(int i=0;i<count;i++) 
			buf[pos++] = sign;
		return this;
	}

	public FastStringBuffer append(char[] buffer) {
		if(buffer==null)
			return this;
		return append(buffer, 0, buffer.length);
	}

	/**
	 * Copies the first count chars of buffer, starting at its index 0.
	 */
	public FastStringBuffer append(char[] buffer, int count) {
		ensureCapacity(pos + count);
		for(int i=0;i<count;i++)
			buf[pos++] = buffer[i];
		return this;
	}

	/**
	 * Here count is the start offset in buffer and length is the number of chars copied.
	 */
	public FastStringBuffer append(char[] buffer, int count, int length) {
		if(buffer==null)
			return this;
		ensureCapacity(pos + length);
		System.arraycopy(buffer, count, buf, pos, length);
		pos += length;
		return this;
	}

	/**
	 * Left-pads with '0' up to charsToPad chars, e.g. 5 and "42" give "00042"; longer strings are
	 * appended unchanged.
	 */
	public FastStringBuffer append(int charsToPad, String s) {
		int strlen = s.length();	
		if (strlen < charsToPad)
			append('0', charsToPad - strlen);
		return append(s);
	}

	public FastStringBuffer replace(char oldChar, char newChar) {
		for (int i=0;i<pos;i++) { 
			if (buf[i] == oldChar) { 
				buf[i] = newChar;
			}
		}
		return this;
	}


	// ----------------------------------------------------------------------------------------------------
	// toString
	// ----------------------------------------------------------------------------------------------------

	public String toString() {
		return new String(buf, 0, pos);
	}

	public char[] getBuffer() {
		return buf;
	}
}
