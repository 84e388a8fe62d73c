// Replacement of the connector library's DefaultThroughput, written for this project's callers.
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoThroughput;

/**
 * Counts only calls and bytes; the library's DefaultThroughput also records call times.
 */
public class DefaultThroughput implements JCoThroughput {
    private long calls, sent, received;

    public synchronized long getNumCalls() { return calls; }
    public synchronized long getNumSentBytes() { return sent; }
    public synchronized long getNumReceivedBytes() { return received; }
    public synchronized void reset() { calls = sent = received = 0; }

    public synchronized void record(long sentBytes, long receivedBytes) {
        calls++;
        sent += sentBytes;
        received += receivedBytes;
    }
}
