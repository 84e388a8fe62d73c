// Replacement of the IDoc library's exception for missing IDoc metadata, written for this project's callers.
package com.sap.conn.idoc;

public class IDocMetaDataUnavailableException extends IDocException {
    public IDocMetaDataUnavailableException(String message) { super(5, message); }
    public IDocMetaDataUnavailableException(String message, Throwable cause) { super(5, message, cause); }
}
