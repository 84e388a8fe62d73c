// Replacement of the connector library's character converter, written for this project's callers.
package com.sap.i18n.cp;

public interface ConvertCToX {
    byte[] ConvertArr(char[] chars, int offset, int length);
}
