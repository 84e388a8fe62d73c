// Stand-in for the host server's transaction error, written for this project's callers; not the original.
package com.wm.txn;

public class TransactionException extends Exception {
    public TransactionException(String msg) { super(msg); }
}
