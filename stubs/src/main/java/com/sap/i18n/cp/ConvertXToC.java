// Replacement of the connector library's character converter, written for this project's callers.
package com.sap.i18n.cp;

public interface ConvertXToC {
    char[] ConvertArr(byte[] bytes, int offset, int length);
}
