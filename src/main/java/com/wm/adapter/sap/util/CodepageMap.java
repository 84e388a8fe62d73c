package com.wm.adapter.sap.util;

import com.wm.adapter.sap.resources.WmSAPExceptionBundle;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * Class to map SAP codepages to mime charset and Java encoding.<br>
 * <br>
 * 
 */
public final class CodepageMap {

  /** Singleton pattern. **/
  private static CodepageMap _singleton = getInstance();

  /** Hash table for CpMaps identified by codepage . **/
  private static Hashtable   _cpTable   = new Hashtable(50);

  /**
   * Local initializer.
   * 
   * Initialize main table.
   */
  static {
    // add codepages currently supported by SAP and/or WMJ
    CpMap aCPMap = _singleton.new CpMap("0100", "Cp273", "CP273",
        "IBM273", false);
    // Lookups lowercase the key first, so every alias must be stored in lowercase or it can never
    // be found.
    _cpTable.put("0100", aCPMap);
    _cpTable.put("cp273", aCPMap);
    _cpTable.put("ibm273", aCPMap);

    aCPMap = _singleton.new CpMap("0120", "Cp500", "IBM500",
        "EBCDIC 0697/0500", false);
    _cpTable.put("0120", aCPMap);
    _cpTable.put("cp500", aCPMap);
    _cpTable.put("ibm500", aCPMap);

    aCPMap = _singleton.new CpMap("0410", "Cp1025", "CP1025", "IBM1025", false);
    _cpTable.put("0410", aCPMap);
    _cpTable.put("cp1025", aCPMap);
    _cpTable.put("ibm1025", aCPMap);

    aCPMap = _singleton.new CpMap("0610", "Cp1026", "CP1026", "IBM1026", false);
    _cpTable.put("0610", aCPMap);
    _cpTable.put("cp1026", aCPMap);
    _cpTable.put("ibm1026", aCPMap);

    aCPMap = _singleton.new CpMap("0700", "Cp875", "CP875", "EBCDIC-GREEK",
        false);
    _cpTable.put("0700", aCPMap);
    _cpTable.put("cp875", aCPMap);
    _cpTable.put("ibm875", aCPMap);

    aCPMap = _singleton.new CpMap("0800", "Cp424", "CP424", "EBCDIC-CP-HE",
        false);
    _cpTable.put("0800", aCPMap);
    _cpTable.put("cp424", aCPMap);
    _cpTable.put("ibm424", aCPMap);
    _cpTable.put("ebcdic-cp-he", aCPMap);

    aCPMap = _singleton.new CpMap("1100", "ISO8859_1", "iso-8859-1",
        "Latin 1", false);
    _cpTable.put("1100", aCPMap);
    // 1150 is an alias of the 1100 entry, so getCodepage("1150") returns "1100".
    _cpTable.put("1150", aCPMap);
    _cpTable.put("iso8859_1", aCPMap);
    _cpTable.put("iso-8859-1", aCPMap);

    aCPMap = _singleton.new CpMap("1401", "ISO8859_2", "iso-8859-2",
        "Latin 2", false);
    _cpTable.put("1401", aCPMap);
    _cpTable.put("iso8859_2", aCPMap);
    _cpTable.put("iso-8859-2", aCPMap);

    aCPMap = _singleton.new CpMap("1500", "ISO8859_5", "iso-8859-5",
        "Cyrillic", false);
    _cpTable.put("1500", aCPMap);
    _cpTable.put("iso8859_5", aCPMap);
    _cpTable.put("iso-8859-5", aCPMap);

    aCPMap = _singleton.new CpMap("1600", "ISO8859_3", "iso-8859-3",
        "Latin 3", false);
    _cpTable.put("1600", aCPMap);
    _cpTable.put("iso8859_3", aCPMap);
    _cpTable.put("iso-8859-3", aCPMap);

    aCPMap = _singleton.new CpMap("1610", "ISO8859_9", "iso-8859-9",
        "Latin 5/Turkish", false);
    _cpTable.put("1610", aCPMap);
    _cpTable.put("iso8859_9", aCPMap);
    _cpTable.put("iso-8859-9", aCPMap);

    aCPMap = _singleton.new CpMap("1700", "ISO8859_7", "iso-8859-7", "Greek",
        false);
    _cpTable.put("1700", aCPMap);
    _cpTable.put("iso8859_7", aCPMap); // usual Java encoding name
    _cpTable.put("iso-8859-7", aCPMap); // usual web encoding name

    aCPMap = _singleton.new CpMap("1800", "ISO8859_8", "iso-8859-8", "Hebrew",
        false);
    _cpTable.put("1800", aCPMap);
    _cpTable.put("iso8859_8", aCPMap);
    _cpTable.put("iso-8859-8", aCPMap);

    aCPMap = _singleton.new CpMap("1900", "ISO8859_4", "iso-8859-4",
        "Lithuanian", false);
    _cpTable.put("1900", aCPMap);
    _cpTable.put("iso8859_4", aCPMap);
    _cpTable.put("iso-8859-4", aCPMap);

    aCPMap = _singleton.new CpMap("8000", "Cp943", "Shift_JIS", "Kanji, Japanese",
        true);
    _cpTable.put("8000", aCPMap);
    _cpTable.put("sjis", aCPMap);
    _cpTable.put("shift-jis", aCPMap);
    _cpTable.put("shift_jis", aCPMap);

    aCPMap = _singleton.new CpMap("8300", "Big5", "Big5", "Traditional Chinese",
        true);
    _cpTable.put("8300", aCPMap);
    _cpTable.put("big5", aCPMap);

    aCPMap = _singleton.new CpMap("8400", "GB2312", "GB2312", "English Chinese",
        true);
    _cpTable.put("8400", aCPMap);
    _cpTable.put("gb2312_80", aCPMap);
    _cpTable.put("gb2312-80", aCPMap);
    _cpTable.put("gb2312", aCPMap);

    aCPMap = _singleton.new CpMap("8500", "KSC5601", "KSC5601", "Korean", true);
    _cpTable.put("8500", aCPMap);
    _cpTable.put("ksc5601", aCPMap);

    aCPMap = _singleton.new CpMap("8600", "TIS620", "TIS-620", "Thai", true);
    _cpTable.put("8600", aCPMap);
    _cpTable.put("tis620", aCPMap); // Java name
    _cpTable.put("tis-620", aCPMap); // MIME/IANA name

    aCPMap = _singleton.new CpMap("4110",
        "UTF8", "utf-8", "UTF8", true);
    _cpTable.put("4110", aCPMap);
    _cpTable.put("utf8", aCPMap);
    _cpTable.put("utf-8", aCPMap);

    // generic UTF-16; not registered under its codepage, "4102" is taken by UTF-16BE below
    aCPMap = _singleton.new CpMap("4102",
        "UTF16", "utf-16", "UTF16", true);
    // This entry carries codepage "4102", so getCodepage("utf-16") returns "4102" even though the
    // key "4102" leads to the big-endian entry.
    _cpTable.put("utf16", aCPMap);
    _cpTable.put("utf-16", aCPMap);
    _cpTable.put("unicode", aCPMap);

    // 4103: UTF-16 little-endian
    aCPMap = _singleton.new CpMap("4103",
        "UTF-16LE", "utf-16le", "UTF16LE", true);
    _cpTable.put("4103", aCPMap);
    _cpTable.put("utf16le", aCPMap);
    _cpTable.put("utf-16le", aCPMap);
    _cpTable.put("little-endian unicode", aCPMap);

    // 4102: UTF-16 big-endian
    aCPMap = _singleton.new CpMap("4102",
        "UTF16", "utf-16be", "UTF16BE", true);
    // This overwrites no earlier "4102" key. It must stay the only put of "4102" or a later one
    // would win.
    _cpTable.put("4102", aCPMap);
    _cpTable.put("utf16be", aCPMap);
    _cpTable.put("utf-16be", aCPMap);
    _cpTable.put("big-endian unicode", aCPMap);

  }

  /**
   * Returns the <i>one</i> (<i>one</i> = "single" = singleton) instance of the
   * class.
   * 
   * @return The singleton instance. Initialize if needed.
   */
  private static synchronized CodepageMap getInstance() {
    // This runs from the first static field initializer, before _cpTable exists. The static block
    // relies on _singleton being set because CpMap is an inner class and needs an enclosing
    // instance.
    if (_singleton != null) {
      return _singleton;
    }

    try {
      _singleton = new CodepageMap();
    } catch (Exception e) {
      String message = Error.getErrorMessage(100,
          WmSAPExceptionBundle.BASIC_OBJ_CREATION_ERROR, e);
      throw new ExceptionInInitializerError(message);
    }
    return _singleton;
  }

  /**
   * Returns the Java {@link java.lang.String String} encoding for a given SAP
   * codepage. Make sure it is properly initialized.
   * 
   * @param key
   *          codepage string
   * 
   * @return The Java encoding to use, lowercased if the JVM does not support
   *         it as is. Or <code>null</code> for unknown codepage.
   */
  public static final String getEncoding(String key) {
    if (key == null) {
      return null;
    }
    CpMap c = getCPMap(key.toLowerCase());
    if (c == null)
      return null;
    String cp = c.encoding;
    try {
      // The following code only to check whether the JVM can handle it.
      byte b[] = { 'Z' };
      // Decoding one byte is only a probe for JVM support. On failure the name is lowercased and
      // returned anyway, not checked again.
      String s = new String(b, cp);
      s = "" + s;
    } catch (java.io.UnsupportedEncodingException e) {
      cp = cp.toLowerCase();
    }
    return cp;
  }

  /**
   * Returns the MIME '<code>charset</code>' for a given SAP codepage. Make sure
   * it is properly initialized.
   * 
   * @param key
   *          codepage string
   * 
   * @return The MIME 'charset' to use or <code>null</code> for unknown
   *         codepage.
   */
  public static final String getMimeCharset(String key) {
    if (key == null) {
      return null;
    }
    CpMap c = getCPMap(key.toLowerCase());
    if (c == null)
      return null;
    return c.mimeCharset;
  }

  /**
   * Returns the <code>boolean</code> indicate whether a given SAP codepage is a
   * two byte charset. Make sure it is properly initialized.
   * 
   * @param key
   *          codepage string
   * 
   * @return <code>true</code> if a given SAP codepage is a two byte charset.
   *         <code>false</code> for unknown codepage.
   */
  public static final boolean is2Byte(String key) {
    if (key == null) {
      return false;
    }
    CpMap c = getCPMap(key.toLowerCase());
    if (c == null)
      return false;
    return c.is2byte;
  }

  /**
   * Returns the codepage (as a string). Make sure it is properly initialized.
   * 
   * @param key
   *          codepage string
   * 
   * @return The codepage (as a string) or <code>null</code> for unknown
   *         codepage.
   */
  public static final String getCodepage(String key) {
    if (key == null) {
      return null;
    }
    CpMap c = getCPMap(key.toLowerCase());
    if (c == null)
      return null;
    return c.codepage;
  }

  /**
   * Get a Hashtable entry for doing mapping of SAP codepage to either MIME
   * charset or the Java encoding.
   * 
   * @param cp
   *          string to search CpMap for.
   * 
   * @return CpMap entry.
   */
  private static CpMap getCPMap(String cp) {
    if (cp == null)
      return null;
    // Lowercasing again here keeps lookups case-insensitive even for callers that skip it.
    return (CpMap)_cpTable.get(cp.toLowerCase());
  }

  /**
   * Class for one codepage map entry.
   * <p>
   * One map entry has five entries:<br>
   * <ul>
   * <li>codepage <br>
   * <li>encoding<br>
   * <li>mimeCharset
   * <li>desc<br>
   * <li> is2byte
   * </ul>
   * 
   */
  class CpMap {

    /** SAP codepage. **/
    String  codepage;

    /** Java Encoding name. **/
    String  encoding;

    /** RFC/MIME/IANA defined 'charset' value. **/
    String  mimeCharset;

    /** A description of this Codepage. **/
    String  desc;

    /** Flag telling whether this codepage is a two bytecodepage. **/
    boolean is2byte;

    /**
     * CpMap constructor setting codepage parameters of this CpMap entry.
     * 
     * @param codepage
     *          SAP codepage
     * @param encoding
     *          Java encoding name
     * @param mimeCharset
     *          RFC/MIME/IANA defined 'charset' value
     * @param desc
     *          Description of the CP
     * @param is2byte
     *          Two byte codepage
     */
    public CpMap(String codepage, String encoding, String mimeCharset,
        String desc, boolean is2byte) {
      this.codepage = codepage;
      this.encoding = encoding;
      this.mimeCharset = mimeCharset;
      this.desc = desc;
      this.is2byte = is2byte;
    }
  }

}
