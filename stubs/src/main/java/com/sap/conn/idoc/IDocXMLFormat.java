// Replacement of the IDoc library's IDoc XML formats, written for this project's callers.
package com.sap.conn.idoc;

public enum IDocXMLFormat { DEFAULT, LINES }
