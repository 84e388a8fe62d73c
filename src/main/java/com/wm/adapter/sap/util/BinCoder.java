package com.wm.adapter.sap.util;

import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;

import java.security.MessageDigest;

/**
 * Binary Coding of integers, longs and strings.<br>
 * Methods to encode integers, longs and strings in byte arrays, or decode them
 * from a byte array, according to the Java encoding rules.<br>
 * The first {@link BinCoder#HEADER_SIZE HEADER_SIZE} bytes contain some magic
 * numbers to detect that the byte buffer is of the right type. With the
 * {@link BinCoder#getHashAlgo() getHashAlgo()} and
 * {@link BinCoder#getVersion() getVersion()} methods you can get the hash
 * algorithm and the version of this BinCoder.
 * 
 */
public final class BinCoder {

  /**
   * type of hash algorithm: basic hash
   */
  public final static byte HASH_BASIC  = 1;

  /**
   * type of hash algorithm: hash for big msgs
   */
  public final static byte HASH_MDA    = 2;

  public final static byte HASH_XXX    = 3;

  /**
   * maximum version ID this BinCoder supports
   */
  public final static int VERSION     = 1;

  /**
   * number of bytes of a BinCoder header (magic numbers, size, ...)
   */
  public final static int HEADER_SIZE = 12;

  /**
   * internal data of the BinCoder. This level of indirection is needed to get
   * the copy constructor to share the buffer.
   */
  final class BCData {
    byte[] buf;
    int    size;
    int    pos;

    /**
     * Only reads use this. For a buffer built from an array, size is the array length, so reads
     * past the written data but inside the array are not caught.
     */
    private final void checkCapacity(int len) throws SAPBasicException {
      if (pos + len > size) {
        throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_EXCEPTION,
            "BinCoder checkCapacity(): Trying to read beyond array boundary. "
                + "pos=" + pos + " len=" + len);
      }
    }

    /**
     * The check is strict, so a write that would exactly fill the buffer still grows it. The new
     * size is twice the needed end position. For example, pos=110, len=4 and size=112 give a new
     * size of 228. Only bytes before pos are copied.
     */
    private final void ensureCapacity(int len) {
      if (pos + len < size) {
        return;
      }
      
      int newSize = 2 * (pos + len);
      byte newBuf[] = new byte[newSize];
      System.arraycopy(buf, 0, newBuf, 0, pos);
      size = newSize;
      buf = newBuf;
    }
  } // --- end of inner class BCData ---

  private final static byte MAGIC1 = 'J';

  private final static byte MAGIC2 = 'F';

  /**
   * Internal buffer data of this BinCoder.
   */
  private BCData            bcd;

  
  /**
   * Private default constructor. Not to be used.
   */
  private BinCoder() {
  }

  /**
   * Constructor.
   * 
   * @param size
   *          initial size of the internal byte buffer
   * 
   * @param hashAlgo
   *          Hashing algorithm, one of <b>HASH_BASIC</b>, <b>HASH_MDA</b> or
   *          <b>HASH_XXX</b>; out of range values are clamped. Currently all
   *          of them compute the basic hash.<br> Hash calculation happens only
   *          at {@link BinCoder#prepareToWrite() prepareToWrite()} and
   *          {@link BinCoder#isValidBuffer(byte[], boolean) isValidBuffer()}.
   */
  public BinCoder(int size, int hashAlgo) {
    // A negative size falls back to 100 payload bytes; the header is always added on top.
    if (size < 0) {
      size = 100;
    }

    // Header layout: bytes 0-1 magic, 2-5 used length and 6-9 hash (both little-endian, filled by
    // prepareToWrite), 10 hash algorithm, 11 version. Writing starts right after it.
    bcd = new BCData();
    bcd.size = size + HEADER_SIZE;
    bcd.buf = new byte[bcd.size];
    bcd.pos = HEADER_SIZE;

    bcd.buf[0] = MAGIC1;
    bcd.buf[1] = MAGIC2;
    bcd.buf[HEADER_SIZE - 2] = checkHashAlgo(hashAlgo);
    bcd.buf[HEADER_SIZE - 1] = VERSION;
  }

  /**
   * Short constructor. Wraps a call to the larger constructor with the default
   * hash value of HASH_BASIC.
   * 
   * @param size
   *          initial size of the internal byte buffer
   */
  public BinCoder(int size) {
    this(size, HASH_BASIC);
  }

  /**
   * BinCoder Constructor taking the byte buffer as source. The BinCoder is set
   * ready to read; use
   * {@link BinCoder#isValidBuffer(byte[], boolean) isValidBuffer()} explicitely
   * to check the hash value. Throws an exception if the arrays does not look
   * properly.
   * 
   * @param b
   *          byte buffer containing binary coded data
   * 
   * @exception SAPBasicException
   *              if the buffer does not start with the magic numbers, has an
   *              unknown hash type, or if the initial size is inconsistent
   */
  public BinCoder(byte[] b) {
    if (b == null)
      throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_EXCEPTION,
          "BinCoder Constructor: argument is empty.");
    if (b[0] != MAGIC1 || b[1] != MAGIC2)
      throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_EXCEPTION,
          "BinCoder Constructor: Invalid byte buffer (Magic Bytes).");
    if (b[HEADER_SIZE - 2] != HASH_BASIC
        && b[HEADER_SIZE - 2] != HASH_MDA
        && b[HEADER_SIZE - 2] != HASH_XXX)
      throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_EXCEPTION,
          "BinCoder Constructor: Invalid hash type " + b[HEADER_SIZE-2]);
    // Stored length, little-endian. For example, bytes 2-5 = 0x10,0x01,0,0 give 0x110 = 272.
    int l = (((b[2] & 0xff) << 0) + ((b[3] & 0xff) << 8)
        + ((b[4] & 0xff) << 16) + ((b[5] & 0xff) << 24));
    // The stored length only has to fit the array. Reads are bounded by the array length, not by
    // this value.
    if (l < 0 || l > b.length)
      throw new SAPBasicException(110, WmSAPExceptionBundle.XTN_EXCEPTION,
          "BinCoder Constructor: Invalid byte buffer (Size).");

    bcd = new BCData();
    bcd.size = b.length;
    // The caller's array is used directly, not copied, so later changes to it are seen by this
    // reader.
    bcd.buf = b;
    bcd.pos = HEADER_SIZE;
  }

  /**
   * Copy Constructor. Shares the internal data (buffer and position) of the
   * other BinCoder, so reading or writing from either object affects both.
   * 
   * @param bc
   *          the other BinCoder to be copied
   */
  public BinCoder(BinCoder bc) {
    // Both objects share one BCData, so position, size and buffer changes (including growth) are
    // seen by both.
    bcd = bc.bcd;
  }

  /**
   * Size of the buffer.
   * @return int size of the buffer
   */
  public int getSize() {
    // While writing, this is the bytes written including the 12-byte header. After prepareToWrite
    // it equals the length stored in bytes 2-5.
    return bcd.pos;
  }

  /**
   * Free Size of the buffer (when writing).
   * @return int free size of the buffer
   */
  public int getFreeSize() {
    return bcd.size - bcd.pos;
  }

  /**
   * The hash algorithm for this buffer.
   * 
   * @return int hash algorithm
   * @see BinCoder#HASH_BASIC
   * @see BinCoder#HASH_MDA
   * @see BinCoder#HASH_XXX
   */
  public int getHashAlgo() {
    return bcd.buf[HEADER_SIZE - 2];
  }

  /**
   * The version of this BinCoder.
   * 
   * @return int version of this BinCoder.
   * @see BinCoder#VERSION
   */
  public int getVersion() {
    return bcd.buf[HEADER_SIZE - 1];
  }

  /**
   * Check hash algorithm and clamp it to the valid range if the parameter is
   * not a valid value.
   * 
   * @see BinCoder#HASH_BASIC
   * @see BinCoder#HASH_MDA
   * @see BinCoder#HASH_XXX
   */
  private static byte checkHashAlgo(int hashAlgo) {
    if (hashAlgo < HASH_BASIC)
      return HASH_BASIC;
    if (hashAlgo > HASH_XXX)
      return HASH_XXX;
    return (byte)hashAlgo;
  }

  /** Standard Hash algorithm used e.g. in java.lang.String. */
  private static int hashBasic(byte b[], int len) {
    // Hashing starts after the header, so the length and hash fields can be written after hashing
    // without changing the result. Bytes are signed, so 0xff adds -1.
    int h = 17;
    // Limits the hash to the array even if the given length is larger.
    len = Math.min(len, b.length);
    for (int i = HEADER_SIZE; i < len;)
      h = 31 * h + b[i++];
    return h;
  }

  /**
   * Every algorithm value ends up in the basic hash.
   */
  private static int hashCode(int hashAlgo, byte buf[], int len) {
    switch (hashAlgo) {
    case HASH_BASIC:
      return hashBasic(buf, len);
    default:
      return hashBasic(buf, len);
    }
  }

  /**
   * Returns a hash code of this binary coded datastructure according to the
   * given algorithm.
   * 
   * @param hashAlgo
   *          the algorithm to be used (see {@link BinCoder#HASH_BASIC} ...)
   * @return int hashcode of this binary coded datastructure according to the
   *         given algorithm.
   */
  public int hashCode(int hashAlgo) {
    return hashCode(hashAlgo, bcd.buf, bcd.pos);
  }

  /**
   * Returns a hash code of this binary coded datastructure according to the
   * value of the <i>HashAlgo</i> field.
   * 
   * @return This data structure's hash code, according to the HashAlgo value.
   */
  public int hashCode() {
    // Hashes with the algorithm stored in header byte 10, over bytes 12 up to the current
    // position.
    return hashCode(bcd.buf[HEADER_SIZE - 2]);
  }

  /**
   * Checks that this byte array looks like a valid BinCoder buffer.
   * 
   * @param b
   *          the byte array to be tested
   * @param check
   *          if true verifies the stored hash value, if false skip this check
   * @return true if the byte array is not null and looks OK.
   */
  public static boolean isValidBuffer(byte b[], boolean check) {
    if (b == null || b.length < HEADER_SIZE)
      return false;
    if (b[0] != 'J' || b[1] != 'F')
      return false;
    if (b[HEADER_SIZE - 2] != HASH_BASIC 
        && b[HEADER_SIZE - 2] != HASH_MDA
        && b[HEADER_SIZE - 2] != HASH_XXX )
      return false;

    int len = (((b[2] & 0xff) << 0) + ((b[3] & 0xff) << 8)
        + ((b[4] & 0xff) << 16) + ((b[5] & 0xff) << 24));
    // The hash below covers only the first len bytes. Trailing bytes beyond the stored length are
    // ignored.
    if (b.length < len)
      return false;
    if (check) {
      int hash = (((b[6] & 0xff) << 0) + ((b[7] & 0xff) << 8)
          + ((b[8] & 0xff) << 16) + ((b[9] & 0xff) << 24));
      // The stored algorithm byte picks the hash. The value must match what prepareToWrite stored
      // for the same length.
      if (hash != hashCode(b[HEADER_SIZE - 2], b, len)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Gets the internal byte array.
   */
  public byte[] getByteArray() {
    return bcd.buf;
  }

  /**
   * Writes the magic numbers, buffer size and hash value into the buffer
   * header. Must be called exactly one time after the end of writing.
   */
  public void prepareToWrite() {
    // The algorithm byte is forced to HASH_BASIC before hashing, overriding the constructor's
    // choice. Header bytes are excluded from the hash, so writing them afterwards keeps it valid.
    bcd.buf[HEADER_SIZE - 2] = HASH_BASIC;
    int hash = hashCode(bcd.buf[HEADER_SIZE - 2]);

    bcd.buf[0] = MAGIC1;
    bcd.buf[1] = MAGIC2;

    // The used length is stored little-endian, the same layout that readInt and the byte[]
    // constructor decode.
    bcd.buf[2] = (byte)(bcd.pos >>> 0);
    bcd.buf[3] = (byte)(bcd.pos >>> 8);
    bcd.buf[4] = (byte)(bcd.pos >>> 16);
    bcd.buf[5] = (byte)(bcd.pos >>> 24);

    bcd.buf[6] = (byte)(hash >>> 0);
    bcd.buf[7] = (byte)(hash >>> 8);
    bcd.buf[8] = (byte)(hash >>> 16);
    bcd.buf[9] = (byte)(hash >>> 24);
  }

  /**
   * Writes one byte to the buffer and adjusts the buffer pointer.
   * 
   * @param b
   *          the byte to be written
   */
  public void writeByte(byte b) {
    bcd.ensureCapacity(1);
    bcd.buf[bcd.pos++] = b;
  }

  /**
   * Writes one int to the buffer and adjusts the buffer pointer.
   * 
   * @param i
   *          the int to be written
   */
  public void writeInt(int i) {
    bcd.ensureCapacity(4);
    bcd.buf[bcd.pos++] = (byte)(i >>> 0);
    bcd.buf[bcd.pos++] = (byte)(i >>> 8);
    bcd.buf[bcd.pos++] = (byte)(i >>> 16);
    bcd.buf[bcd.pos++] = (byte)(i >>> 24);
  }

  /**
   * Writes one long to the buffer and adjusts the buffer pointer.
   * 
   * @param l
   *          the long to be written.
   */
  public void writeLong(long l) {
    bcd.ensureCapacity(8);
    bcd.buf[bcd.pos++] = (byte)(l >>> 0);
    bcd.buf[bcd.pos++] = (byte)(l >>> 8);
    bcd.buf[bcd.pos++] = (byte)(l >>> 16);
    bcd.buf[bcd.pos++] = (byte)(l >>> 24);
    bcd.buf[bcd.pos++] = (byte)(l >>> 32);
    bcd.buf[bcd.pos++] = (byte)(l >>> 40);
    bcd.buf[bcd.pos++] = (byte)(l >>> 48);
    bcd.buf[bcd.pos++] = (byte)(l >>> 56);
  }

  /**
   * Writes one string and adjusts the buffer pointer.<br>
   * 
   * The first 4 bytes are an int to code the length of the string, followed by
   * a byte sequence coding the string in the platform default encoding.
   * 
   * @param str
   *          the String to be written.
   */
  public void writeString(String str) {
    // A null string is written as length -1 with no bytes. readString maps any negative length
    // back to null.
    if (str == null) {
      writeInt(-1);
    } else {
      // Uses the platform default charset. readString also decodes with the default, so the writer
      // and reader must run with the same default.
      byte b[] = str.getBytes();
      int len = b.length;
      writeInt(len);
      bcd.ensureCapacity(len);
      System.arraycopy(b, 0, bcd.buf, bcd.pos, len);
      bcd.pos += len;
    }
  }

  /**
   * Writes a byte array.
   * 
   * @param b
   *          the byte array to write.
   */
  public void writeByteArray(byte b[]) {
    // Null is written as -1, so it can be told apart from an empty array (length 0).
    if (b == null) {
      writeInt(-1);
    } else {
      int len = b.length;
      writeInt(len);
      bcd.ensureCapacity(len);
      System.arraycopy(b, 0, bcd.buf, bcd.pos, len);
      bcd.pos += len;
    }
  }

  /**
   * Writes a String array.
   * 
   * @param str
   *          the String array to write.
   */
  public void writeStringArray(String str[]) {
    if (str == null) {
      writeInt(-1);
    } else {
      int len = str.length;
      writeInt(len);
      // This reserves len bytes up front. Each writeString still grows the buffer as needed.
      bcd.ensureCapacity(len);
      for (int i = 0; i < len; i++) {
        writeString(str[i]);
      }
    }
  }

  /**
   * Reads one byte from the buffer and adjusts the buffer pointer.
   * 
   * @return The next byte from the input stream.
   */
  public byte readByte() {
    bcd.checkCapacity(1);
    return bcd.buf[bcd.pos++];
  }

  /**
   * Reads one int from the buffer and adjusts the buffer pointer.
   * 
   * @return int the read int
   */
  public int readInt() {
    bcd.checkCapacity(4);
    // Masking with 0xff stops sign extension of negative bytes. Operands are evaluated left to
    // right, so the bytes are consumed low to high.
    return (((bcd.buf[bcd.pos++] & 0xff) << 0)
        + ((bcd.buf[bcd.pos++] & 0xff) << 8)
        + ((bcd.buf[bcd.pos++] & 0xff) << 16)
        + ((bcd.buf[bcd.pos++] & 0xff) << 24));
  }

  /**
   * Reads one long from the buffer and adjusts the buffer pointer.
   * 
   * @return long The next long
   */
  public long readLong() {
    bcd.checkCapacity(8);
    // The 0xffL mask widens to long before shifting, so shifts of 32 and above keep their bits.
    return (((bcd.buf[bcd.pos++] & 0xffL) << 0)
        + ((bcd.buf[bcd.pos++] & 0xffL) << 8)
        + ((bcd.buf[bcd.pos++] & 0xffL) << 16)
        + ((bcd.buf[bcd.pos++] & 0xffL) << 24)
        + ((bcd.buf[bcd.pos++] & 0xffL) << 32)
        + ((bcd.buf[bcd.pos++] & 0xffL) << 40)
        + ((bcd.buf[bcd.pos++] & 0xffL) << 48)
        + ((bcd.buf[bcd.pos++] & 0xffL) << 56));
  }

  /**
   * Reads one String and adjusts the buffer pointer.<br>
   * 
   * The first four byte is an integer giving length of the string.
   * 
   * @return the string read
   */
  public String readString() {
    int len = readInt();
    // Any negative length, not only -1, reads as null.
    if (len < 0) {
      return null;
    } else {
      bcd.checkCapacity(len);
      String s = new String(bcd.buf, bcd.pos, len);
      bcd.pos += len;
      return s;
    }
  }

  /**
   * Reads a byte array.
   * 
   * @return the read byte array
   */
  public byte[] readByteArray() {
    int len = readInt();
    if (len < 0) {
      return null;
    } else {
      bcd.checkCapacity(len);
      byte b[] = new byte[len];
      System.arraycopy(bcd.buf, bcd.pos, b, 0, len);
      bcd.pos += len;
      return b;
    }
  }

  /**
   * Reads a String array.
   * 
   * @return the read String array
   */
  public String[] readStringArray() {
    // The count is not checked against the remaining bytes. Each readString checks its own data.
    int len = readInt();
    if (len < 0) {
      return null;
    } else {
      String str[] = new String[len];
      for (int i = 0; i < len; i++) {
        str[i] = readString();
      }
      return str;
    }
  }

  /**
   * Test harness for BinCoder class.
   * @param args parameters
   */
  public static void main (String[] args) throws Exception {
    java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
    md.digest ("Test dies ist ein Test".getBytes ("UTF-8"));
    BinCoder bc = new BinCoder (100);
    bc.writeInt (123);
    bc.writeByte ((byte)1);
    for (int i=0; i < 10000; ++i) {
        bc.writeString("dsfsdsdsdsdhslkdhflakdsfhalfd");
    }
    bc.prepareToWrite();
    System.out.println("hash = " + bc.hashCode());
  }
}
