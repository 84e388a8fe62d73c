// Replacement of the IDoc library's field data types, written for this project's callers.
package com.sap.conn.idoc;

public enum IDocDatatype { STRING, INTEGER, DECIMAL, BINARY, DATE, TIME }
