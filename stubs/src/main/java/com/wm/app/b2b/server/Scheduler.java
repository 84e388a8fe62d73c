// Stand-in for the host server's scheduler (the data library's CronJob runs the task); not the original.
package com.wm.app.b2b.server;

import com.wm.util.CronJob;

public class Scheduler {
    // start is a time in ms since the epoch, period in ms (0 = once)
    public static CronJob scheduleTask(String name, Runnable r, long start, long period) { return new CronJob(name, r, start, period); }

    public static void cancelTask(CronJob job) { if (job != null) job.cancel(); }
}
