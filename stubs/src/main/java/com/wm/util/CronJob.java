// Replacement of the host server's utility library (CronJob), written for this project's callers; not the original.
package com.wm.util;

import java.util.Timer;
import java.util.TimerTask;

// a repeating task on a shared daemon timer; the host's Scheduler creates and cancels these
public class CronJob {
    private static final Timer timer = new Timer("CronJob", true);
    private final String name;
    private final TimerTask task;

    public CronJob(String name, Runnable r, long startMillis, long intervalMillis) {
        this.name = name;
        task = new TimerTask() {
            public void run() {
                r.run();
            }
        };
        long delay = Math.max(0, startMillis - System.currentTimeMillis());
        if (intervalMillis > 0) timer.schedule(task, delay, intervalMillis);
        else timer.schedule(task, delay);
    }

    public String toString() {
        return "CronJob " + name;
    }

    public void cancel() {
        task.cancel();
    }
}
