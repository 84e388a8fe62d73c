/*
 * Scans an XML prolog one character at a time and extracts the value of its encoding
 * pseudo-attribute. The caller feeds characters to process, and the position in the prolog is kept
 * in _state between calls. _name buffers the value being collected, and _openQuote remembers which
 * quote opened it. process returns null while scanning, then the name once the value or the prolog
 * end is reached, or "" if no name was found.
 */
package com.wm.adapter.sap.util;

public final class EncodingScanner {

  private static final int STATE_INIT         = 0;
  private static final int STATE_PROLOG_BEG01 = 1;
  private static final int STATE_PROLOG_BEG02 = 2;
  private static final int STATE_PROLOG_BEG03 = 3;
  private static final int STATE_PROLOG_BEG04 = 4;
  private static final int STATE_PROLOG_BEG05 = 5;
  private static final int STATE_PROLOG_ENC01 = 6;
  private static final int STATE_PROLOG_ENC02 = 7;
  private static final int STATE_PROLOG_ENC03 = 8;
  private static final int STATE_PROLOG_ENC04 = 9;
  private static final int STATE_PROLOG_ENC05 = 10;
  private static final int STATE_PROLOG_ENC06 = 11;
  private static final int STATE_PROLOG_ENC07 = 12;
  private static final int STATE_PROLOG_ENC08 = 13;
  private static final int STATE_PROLOG_ENC09 = 14;
  private static final int STATE_PROLOG_ENC10 = 15;
  private static final int STATE_PROLOG_ENC11 = 16;
  private static final int STATE_PROLOG_NAM01 = 17;
  private static final int STATE_PROLOG_END01 = 18;
  private static final int STATE_DONE         = 19;
  
  /**
   * Collection stops at this many characters, so a 40-character value yields only its first 32.
   */
  private static final int MAX_NAME_LENGTH    = 32;

  /**
   * No case handles STATE_DONE, so once reached the state never changes and every later call
   * reports done again.
   */
  private int              _state             = STATE_INIT;
  /**
   * Only this quote ends the value; the other quote kind is appended as an ordinary character.
   */
  private char             _openQuote;
  private FastStringBuffer _name              = new FastStringBuffer();

  /**
   * Feeds one character of an XML prolog into the scanner.
   *
   * @return the encoding name once the scan is done ("" if none was found),
   *         otherwise <code>null</code>
   */
  public final String process(final char c) {
    String ret = null;
    switch (_state) {
      // Everything before a '<' is ignored.
      case STATE_INIT:
        if ( c == '<') {
          _state=STATE_PROLOG_BEG01;
        }
        break;
      // A mismatch while matching "<?xml" (case-insensitive) resets to STATE_INIT without
      // re-examining that character, so a '<' that breaks a partial match does not start a new
      // one.
      case STATE_PROLOG_BEG01:
        if ( c == '?') {
          _state=STATE_PROLOG_BEG02;
        } else {
          _state=STATE_INIT;
        }
        break;
      case STATE_PROLOG_BEG02:
        if ( Character.toLowerCase(c) == 'x') {
          _state=STATE_PROLOG_BEG03;
        } else { 
          _state=STATE_INIT;
        }
        break;
      case STATE_PROLOG_BEG03:
        if ( Character.toLowerCase(c) == 'm') {
          _state=STATE_PROLOG_BEG04;
        } else {
          _state=STATE_INIT;
        }
        break;
      case STATE_PROLOG_BEG04:
        if ( Character.toLowerCase(c) == 'l') {
          _state=STATE_PROLOG_BEG05;
        } else {
          _state=STATE_INIT;
        }
        break;
      // Whitespace must follow "xml", so "<?xml-stylesheet" is rejected; the whitespace itself is
      // consumed and the scan moves to the between-tokens state.
      case STATE_PROLOG_BEG05:
        if ( Character.isWhitespace(c)) {
          _state=STATE_PROLOG_ENC02;
        } else {
          _state=STATE_INIT;
        }
        break;
      // Skips the remainder of a token that is not "encoding"; '?' may start the prolog end.
      case STATE_PROLOG_ENC01: // skip until whitespace
        if ( Character.isWhitespace(c)) { 
          _state=STATE_PROLOG_ENC02;
        } else if ( c == '?') {
          _state = STATE_PROLOG_END01;
        }
        break;
      // Between tokens: whitespace is skipped, 'e' may begin "encoding", and any other character
      // starts a token to skip.
      case STATE_PROLOG_ENC02: 
        if ( Character.toLowerCase(c) == 'e') {
          _state=STATE_PROLOG_ENC03;
        } else if ( c == '?') {
          _state=STATE_PROLOG_END01;
        } else if ( ! Character.isWhitespace(c)) {
          _state=STATE_PROLOG_ENC01;
        }
        break;
      // STATE_PROLOG_ENC03 through ENC09 match "ncoding" case-insensitively; any mismatch drops
      // into token skipping.
      case STATE_PROLOG_ENC03: 
        if ( Character.toLowerCase(c) == 'n')  {
          _state=STATE_PROLOG_ENC04;
        } else if ( c == '?') {
          _state=STATE_PROLOG_END01;
        } else {
          _state=STATE_PROLOG_ENC01;
        }
        break;
      case STATE_PROLOG_ENC04:
        if ( Character.toLowerCase(c) == 'c') {
          _state=STATE_PROLOG_ENC05;
        } else if ( c == '?') {
          _state=STATE_PROLOG_END01;
        } else {
          _state=STATE_PROLOG_ENC01;
        }
        break;
      case STATE_PROLOG_ENC05:
        if ( Character.toLowerCase(c) == 'o') {
          _state=STATE_PROLOG_ENC06;
        } else if ( c == '?') {
          _state=STATE_PROLOG_END01;
        } else {
          _state=STATE_PROLOG_ENC01;
        }
        break;
      case STATE_PROLOG_ENC06:
        if ( Character.toLowerCase(c) == 'd') {
          _state=STATE_PROLOG_ENC07;
        } else if ( c == '?') {
          _state=STATE_PROLOG_END01;
        } else {
          _state=STATE_PROLOG_ENC01;
        }
        break;
      case STATE_PROLOG_ENC07:
        if ( Character.toLowerCase(c) == 'i') {
          _state=STATE_PROLOG_ENC08;
        } else if ( c == '?') {
          _state=STATE_PROLOG_END01;
        } else {
          _state=STATE_PROLOG_ENC01;
        }
        break;
      case STATE_PROLOG_ENC08: 
        if ( Character.toLowerCase(c) == 'n') {
          _state=STATE_PROLOG_ENC09;
        } else if ( c == '?') {
          _state=STATE_PROLOG_END01;
        } else {
          _state=STATE_PROLOG_ENC01;
        }
        break;
      case STATE_PROLOG_ENC09: 
        if ( Character.toLowerCase(c) =='g') {
          _state=STATE_PROLOG_ENC10;
        } else if ( c == '?') {
          _state=STATE_PROLOG_END01;
        } else {
          _state=STATE_PROLOG_ENC01;
        }
        break;
      // Whitespace is allowed around '=', as in encoding = "x".
      case STATE_PROLOG_ENC10: 
        if ( c == '=') {
          _state=STATE_PROLOG_ENC11;
        } else if ( c == '?') {
          _state=STATE_PROLOG_END01;
        } else if ( ! Character.isWhitespace(c)) {
          _state=STATE_PROLOG_ENC01;
        }
        break;
      // Only a quoted value is collected; an unquoted one is skipped like any other token.
      case STATE_PROLOG_ENC11:
        if ( c == '"' || c == '\'') {
          _openQuote = c;
          _name.reset();
          _state = STATE_PROLOG_NAM01;
        } else if ( c == '?') {
          _state=STATE_PROLOG_END01;
        } else if ( ! Character.isWhitespace(c)) {
          _state=STATE_PROLOG_ENC01;
        }
        break;
      // For encoding='UTF-8' the characters U,T,F,-,8 are appended and the closing quote finishes
      // the scan, returning "UTF-8".
      case STATE_PROLOG_NAM01:
        if ( Character.isWhitespace(c) || c == _openQuote || c == '?' || c == '>')  {
          _state = STATE_DONE;
        } else {
          _name.append(c);
          if ( _name.getLength() == MAX_NAME_LENGTH ) {
            _state = STATE_DONE;
          }
        }
        break;
      // "?>" ends the scan with no name, returning ""; a further '?' resumes token skipping, and
      // other characters wait here for '>'.
      case STATE_PROLOG_END01:
        if ( c == '>') {
          _state=STATE_DONE;
        } else if ( c == '?') {
          _state=STATE_PROLOG_ENC01;
        }
        break;
    }

    // The name buffer is cleared after it is returned, so later calls in the done state return "".
    if ( _state == STATE_DONE ) {
      if ( _name.getLength() > 0 ) {
        ret = _name.toString();
        _name.reset();
      } else {
        ret = "";
      }
    }
    return ret;
  }
}
