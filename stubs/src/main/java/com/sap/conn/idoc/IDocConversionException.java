// Replacement of the IDoc library's exception for a value that does not fit a field, written for this project's callers.
package com.sap.conn.idoc;

public class IDocConversionException extends IDocException {
    public IDocConversionException(IDocRecord record, String field, String message) { super(2, message); }
}
