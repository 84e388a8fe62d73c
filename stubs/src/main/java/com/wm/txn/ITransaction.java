// Stand-in for the host server's transaction interface, written for this project's callers; not the original.
package com.wm.txn;

public interface ITransaction {
}
