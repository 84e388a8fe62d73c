package com.wm.adapter.sap.monitor;

/**
 * Transfer state information from request monitor to topn lists
 * condensing the request information.
 * 
 */
class CondenseThread implements Runnable {
    
    /** Thread that executes this code.
     */
    private static Thread condenseThread = null;
    
    /** Timestamp of request list start of readylist.
     */
    private static long readyListStartTS;
    /** Request counter for readylist.
     */
    private static int reqMonCount;
    
    /** Constructor for condense thread.
     */
    protected CondenseThread() {
        super();
    }
    
    /** Return true if the condense thread is active.
     */
    protected static synchronized boolean condenseThreadActive() {
        if (condenseThread != null && condenseThread.isAlive()) {
            return true;
        }
        return false;
    }
    
    /**
     * Only one condense loop runs at a time. A second run() returns at once while the first thread
     * is alive.
     */
    private static synchronized boolean thisThreadShouldStart() {
        if (condenseThread != null &&
                condenseThread.isAlive()) {
            return false;
        }
        condenseThread = Thread.currentThread();
        return true;
    }
    
    private static synchronized void thisThreadShouldStop() {
        condenseThread = null;
    }
    
    @Override
    public void run() {
        RequestMonitor
                reqMon;
        
        if (! thisThreadShouldStart()) {
            return;
        }
        do {
            reqMonCount = 0;
            readyListStartTS = System.currentTimeMillis();
            // The ready list is drained completely. Requests not kept in any top-n list are freed
            // right away.
            while ((reqMon = RequestMonitor.getReadyList()) != null) {
                reqMon.updComponents();
                if (! reqMon.updTopRequests()) {
                    /* No storage in topn lists.
                     */
                    reqMon.freeRequest(0);
                }
                reqMonCount++;
            }
            // After each drain the loop sleeps for initCondenseSleep milliseconds.
            // threadShouldContinue always returns true, so the loop never ends and
            // thisThreadShouldStop is never reached.
            ApplThreadMonitor.getApplThreads(true);
            startConsumerThreads();
        } while (threadShouldContinue());
        thisThreadShouldStop();
    }
    
    private boolean threadShouldContinue() {
        try {
            // An interrupt only shortens the sleep and does not stop the thread.
            Thread.sleep(MonitorConfig.initCondenseSleep);
        } catch (InterruptedException e) {
        }
        return true;
    }
    
    /** Start threads for consumer of monitoring information.
     */
    private void startConsumerThreads() {
    }
    
}
