// Replacement of the host server's data library (DataException), written for this project's callers; not the original.
package com.wm.data;

public class DataException extends Exception {
    public DataException(String msg) {
        super(msg);
    }
}
