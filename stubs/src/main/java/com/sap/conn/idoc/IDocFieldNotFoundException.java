// Replacement of the IDoc library's exception for an unknown field, written for this project's callers.
package com.sap.conn.idoc;

public class IDocFieldNotFoundException extends IDocException {
    private final String field;
    public IDocFieldNotFoundException(IDocRecord record, String field, String message) { super(3, message); this.field = field; }
    public String getFieldName() { return field; }
}
