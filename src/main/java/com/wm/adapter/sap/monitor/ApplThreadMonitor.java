package com.wm.adapter.sap.monitor;

/**
 * Per-thread monitor state, kept in a list owned by TaskMonitor; the thread writes its own fields
 * while other threads read them through getApplThread.
 */
class ApplThreadMonitor {



  protected Thread myThread; // task for which monitor works
  protected String threadName; // name of Task to monitor
  protected TaskMonitor myMonitor; // associated TaskMonitor is kept here
  protected long firstTaskTS; // timestamp of start
  protected long sumTaskTime; // already finished tasks (user/req)

  protected ApplThreadMonitor nextAppl; // next ApplThread monitor in list
                                        // managed in TaskMonitor

  private boolean active; // TRUE if task's monitor is active
  private boolean foreignCompActive; // TRUE if comp from other pool is active

  private String userName; // Name of User that obtained stream
  private String reqName; // Name of Request recently monitored
  private String taskName; // Path of Adapter Task/Svc
  private String compName; // Name of recently monitored component

  private String action; // comp action type:
                         // ' ' request/component start/end

  private long reqTS; // last start of request
  private long taskTS; // last start of task
  private long compTS; // last start/end of comp

  /**
   * getApplThread compares this count before and after copying, so a start or end call that ran in
   * between makes it copy again.
   */
  private long callCount; // #method calls since init; used to detect
                          // changes made while a copy is being taken

  private boolean callActive; // (subjects to be switched only in threads)
                              // true =>  another start/end method
                              //          is active. Need to wait
                              // false => no other method running; change
                              //          may not cause inconsistencies


  private CompSingleMonitor headCompSingleList;
  private CompSingleMonitor tailCompSingleList;

  protected ApplThreadMonitor() {

  }

  /**
   * Resets the entry so it can be reused; the thread name and the next link are left as they are.
   */
  protected void clear() {

       // clear
       myThread = null;

       myMonitor = null;

       this.headCompSingleList = null;
       this.tailCompSingleList = null;

       active=false;
       callActive = false;
       foreignCompActive = false;

       action = null;
       compName = null;
       taskName = null;
       reqName = null;
       userName = null;

       sumTaskTime = 0l;
       firstTaskTS = 0l;

       compTS = 0l;
       taskTS = 0l;
       reqTS = 0l;

       callCount = 0l;
  }

  /**
   * Walks the whole TaskMonitor list and unlinks every node as it goes. Dead threads are removed
   * from TaskMonitor. With clearOnly set, no copies are made and the result is null. An empty list
   * or no live threads also gives null.
   */
  protected static ApplThreadOverview[] getApplThreads(boolean clearOnly) {

    // get last/current statistic

       ApplThreadOverview[] resultOverviews;
       ApplThreadOverview headOverview = null;
       ApplThreadOverview tailOverview = null;
       ApplThreadOverview hlpOverview;

       int arrayCount = 0;

       ApplThreadMonitor hlpAppl = TaskMonitor.getApplThreadList();
       ApplThreadMonitor hlpAppl2;

       if (hlpAppl == null)
         return null;

       do {
           if (hlpAppl.myThread.isAlive()) {
             if (!clearOnly) {
                 hlpOverview = hlpAppl.getApplThread();
                 if (headOverview != null ) {
                     tailOverview.nextOverview = hlpOverview;
                     tailOverview = hlpOverview;
                 } else {
                     headOverview = tailOverview = hlpOverview;
                 }
                 ++arrayCount;
             }
           } else {
               TaskMonitor.removeThread(hlpAppl.myThread);
               hlpAppl.myThread = null;
           }
           // get next in list
           hlpAppl2 = hlpAppl;
           hlpAppl = hlpAppl.nextAppl;
           // Each nextAppl link is cut once it has been followed, so after this call no node
           // points to another.
           hlpAppl2.nextAppl = null;
       }
       while (hlpAppl != null);
       if (arrayCount != 0 && !clearOnly) {
          resultOverviews = new ApplThreadOverview[arrayCount];
          hlpOverview = headOverview;

          for (int i=0; i<arrayCount; i++) {
            resultOverviews[i] = hlpOverview;
            hlpOverview = hlpOverview.nextOverview;
           }
          return resultOverviews;
       }
       return null;
  }

  /*
  ** 1. managing components from thread-pool
  */


  // when starting a Monitor
  protected void startRequest(TaskMonitor monitor, String userName,
                              String reqName, long currentTS) {

    // set new values
       this.callActive = true;
       // callActive stays true while the fields are rewritten, so a reader waits instead of
       // copying a half-updated state.
       this.active=true;
       this.foreignCompActive = false;
       this.myMonitor = monitor;

       this.userName = userName; // Name of User that obtained stream
       this.reqName = reqName; // Name of Request being monitored
       this.taskName = reqName; // Path of Adapter Task/Svc

       this.compName = "noComponentActive";
       this.action = " ";

       // sumTaskTime and firstTaskTS are kept across requests

       this.compTS = currentTS; // last start of comp (stat)
       this.taskTS = currentTS; // last start of task request
       this.reqTS = currentTS; // last start of task request
       this.callCount++;
       this.callActive = false;
  }


  // when ending a Service
  protected void endRequest(long currentTS) {

    // set new values
       this.callActive = true;
       this.active=false;
       this.foreignCompActive = false;
       this.myMonitor = null;

       this.action = null;
       this.compName = null;
       this.taskName = null;
       this.reqName = null;
       this.userName = null;

       // Adds the time of this request to the running total; firstTaskTS is never reset here.
       this.sumTaskTime += (currentTS - this.taskTS);
       // first never cleared

       this.compTS = 0l;
       this.taskTS = 0l;
       this.reqTS = 0l;
       this.callCount++;
       this.callActive = false;
  }

  // when starting a component
  protected void startComponent (String compName, boolean foreign,
                                 long currentTS) {

       // Each update is framed by callActive and a callCount increment, so a concurrent reader
       // will retry.
       this.callActive = true;
       this.compTS = currentTS;   // monitor.startComponent
       this.foreignCompActive = foreign; // startComponent stack arg 0
       this.compName = compName;
       this.action = " ";
       this.callCount++;
       this.callActive = false;
  }

  // when ending a component: the parent component becomes current again
  protected void endComponent (String componentName, boolean foreign,
                               long currentTS) {


       callActive = true;
       this.compTS = currentTS;
       this.compName = componentName;
       this.foreignCompActive = foreign;
       this.action = " ";
       this.callCount++;
       this.callActive = false;
  }


  /*********************************************************
   * ACCESS ACTIVE MEMBERS IN THIS THREAD MONITOR
   * (used by all threadpool threads)
   *********************************************************
   */


  //get COMP element either from free list, from main list or via init
  protected CompSingleMonitor getCompElem() {

    CompSingleMonitor retComp = null;

    if (this.headCompSingleList == this.tailCompSingleList ||
        this.headCompSingleList == null ||
        this.tailCompSingleList  == null) {

       synchronized (this) {
           if (this.headCompSingleList == this.tailCompSingleList) {
               if (this.headCompSingleList != null) {
                 retComp = this.headCompSingleList;
                 this.tailCompSingleList = null;
                 this.headCompSingleList = null;
               }

               CompSingleMonitor hlpComp;
               for (int i=0; i<MonitorConfig.initFreeCompNum; i++) {
                   hlpComp = new CompSingleMonitor(i);
                   if (i > 0) {
                      this.tailCompSingleList.succ = hlpComp;
                      this.tailCompSingleList = hlpComp;
                   } else {
                     this.headCompSingleList = this.tailCompSingleList = hlpComp;
                   }
               }
               if (retComp == null) {
                  retComp = this.headCompSingleList;
                  // Pops the first new element when no element was left over; this assumes
                  // initFreeCompNum is at least 1.
                  this.headCompSingleList = this.headCompSingleList.succ;
               } // else retComp was saved previously from tail of the list,
                 // all others are immediately inited (but not serial!)
           } else {
              retComp = this.headCompSingleList;
              this.headCompSingleList = this.headCompSingleList.succ;
           }
       }
    } else {
         retComp = this.headCompSingleList;
         this.headCompSingleList = this.headCompSingleList.succ;
    }
    return retComp;
  }



  // put COMP list back
  protected synchronized void putCompElemList(CompSingleMonitor headOfList) {

    // the list from requestMonitor shouldn't be null but just in case
    if (headOfList != null) {

       CompSingleMonitor tailOfList = headOfList;
       long firstSeqNumber;
       long lastSeqNumber;

       if (this.headCompSingleList != null ) {

          firstSeqNumber = this.headCompSingleList.sequenceNumber;
          lastSeqNumber =  this.tailCompSingleList.sequenceNumber;

       } else {
          firstSeqNumber = 0l;
          if (this.tailCompSingleList != null )
             lastSeqNumber =  this.tailCompSingleList.sequenceNumber;
          else
             lastSeqNumber =  0l;
       }


       // When the free list spans initMaxFreeCompNum or more, the returned chain is unlinked
       // element by element and not kept.
       if ((lastSeqNumber - firstSeqNumber) >= MonitorConfig.initMaxFreeCompNum ) {
         do {
           if (tailOfList.pred != null)
              tailOfList.pred.succ = null;
           tailOfList.parentComp = null;
           tailOfList.pred = null;
           tailOfList.nextMainComp = null;
           tailOfList = tailOfList.succ;
         } while (tailOfList != null);
         // don't release list
       } else {

         tailOfList.sequenceNumber = ++lastSeqNumber;
         while (tailOfList.succ != null) {
            tailOfList = tailOfList.succ;
            tailOfList.sequenceNumber = ++lastSeqNumber;
         }
         if (this.headCompSingleList == null ) {
             this.headCompSingleList = headOfList;
         } else {
             this.tailCompSingleList.succ = headOfList;
           }
         this.tailCompSingleList = tailOfList;
       }
    }
  }


  // get approved COPY
  protected ApplThreadOverview getApplThread() {

    ApplThreadOverview applOverview = new ApplThreadOverview();
    boolean ready;
    long currentTS;
    long hlpCallCount;

    if (this.active == false  ) {
       applOverview.myThread = this.myThread;
       applOverview.threadName = this.threadName;
       applOverview.firstTaskTS = this.firstTaskTS;
       applOverview.sumTaskTime = this.sumTaskTime;
       applOverview.active = false;

       applOverview.action = null;
       applOverview.compName = null;
       applOverview.taskName = null;
       applOverview.reqName = null;
       applOverview.userName = null;

       applOverview.reqTime = 0l;
       applOverview.taskTime = 0l;
       applOverview.compTime = 0l;
    } else {

         ready = false;
        do {
         if (this.callActive == false) {
	         currentTS = System.currentTimeMillis();

	         hlpCallCount = this.callCount; // save call counter

	         applOverview.myThread = this.myThread;
	         applOverview.threadName = this.threadName;
	         applOverview.active = this.active; // Should now active in all cases

	         applOverview.userName = this.userName; // Name of User that obtained stream
	         applOverview.reqName = this.reqName; // Name of Request being monitored
	         applOverview.taskName = this.taskName; // Path of Adapter Task/Svc
	         applOverview.compName = this.compName;
	         applOverview.action = this.action;

	         applOverview.firstTaskTS = this.firstTaskTS;

	         applOverview.reqTime = currentTS - this.reqTS;
	         applOverview.taskTime = currentTS - this.taskTS;
	         applOverview.compTime = currentTS - this.compTS;
	         // The total includes the time of the request still running.
	         applOverview.sumTaskTime = this.sumTaskTime + applOverview.reqTime;

	         if (this.callActive == false && hlpCallCount == this.callCount )
	             ready = true;
         	}
		 if (!ready){
			 try {
				 Thread.sleep(5);
			 } catch (InterruptedException e) {

			 }
		 }
        } while (ready == false);
    }

    return applOverview;
  }
}
