// Replacement of the IDoc library's exception for a wrong IDoc or segment type, written for this project's callers.
package com.sap.conn.idoc;

public class IDocIllegalTypeException extends IDocException {
    public IDocIllegalTypeException(IDocRecord record, String message) { super(4, message); }
}
