package com.wm.adapter.sap.monitor;

import java.io.Serializable;

/**
 * A ApplThreadOverview is a copy of the public accessible attributes
 * of a ApplThreadMonitor except the free element chain.
 */
public class ApplThreadOverview implements Serializable {
	
	private static final long serialVersionUID = -3760720560013431193L;

	public transient Thread myThread; // task for which monitor works
  public String threadName; // name of Task to monitor

  public long firstTaskTS; // timestamp of start
  public long sumTaskTime; // already finished tasks (user/req)

  public boolean active; // TRUE if task's monitor is active

  public String userName; // Name of User that obtained stream
  public String reqName; // Name of Request recently monitored
  public String taskName; // Path of Adapter Task/Svc
  public String compName; // Name of recently monitored component


  public  String action; // comp action type:
                         // ' ' request/component start/end

  public long reqTime; // time since start of request
  public long taskTime; // time since start of task
  public long compTime; // time since last start/end of comp

  /**
   * Links snapshots only while getApplThreads collects them into an array.
   */
  protected ApplThreadOverview nextOverview;

}
