// Replacement of the IDoc library's exception for an IDoc that breaks its syntax, written for this project's callers.
package com.sap.conn.idoc;

public class IDocSyntaxException extends IDocException {
    public IDocSyntaxException(String message) { super(6, message); }
}
