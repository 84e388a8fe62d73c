package com.wm.adapter.sap.monitor;

/**
 * Monitor of component statistics for a single adapter service invocation.
 * 
 */
class CompSingleMonitor {

    /** Previous component of requested service.
     */
    protected CompSingleMonitor pred;
    /** Succesor component of requested service.
     */
    protected CompSingleMonitor succ;
    /** Sequence number of request (order of arrival).
     */
    protected long sequenceNumber;
    /** Parent component.
     */
    protected CompSingleMonitor parentComp;
    /** Pointer to next main component.
     */
    protected CompSingleMonitor nextMainComp;
    
    /** Component name.
     */
    protected String compName;
    /** Flag for complete information about all childs of components.
     */
    protected boolean childComplete;
    /** Flag for foreign component.
     */
    protected boolean foreignComp;
    /** Flag for component done.
     */
    private boolean closed;
    /** Flag for component done and complete.
     */
    private boolean complete;
    /** Start time of component.
     */
    protected long startTS;
    /** Sub time of component.
     */
    protected long subTime;
    /** Gross time of component.
     */
    protected long grossTime;
    /** End time of component.
     */
    private long endTS;
    
    /** Level of service invocation.
     */
    private int level;
    
    /** Constructor for component statistics.
     *
     * @param seqNumber  sequence number of request
     */
    protected CompSingleMonitor(long seqNumber)
    {
	// Components form a doubly linked list through pred and succ in start order. nextMainComp
	// chains the top-level entries together.
	sequenceNumber = seqNumber;
    }

    /** Handle closing of the whole request.
	Check all components if they are already ended.
     */
    protected boolean endRequest(int dataLength, long currentTS)
    {
	CompSingleMonitor
		hlpComp;
	boolean
	        complete;
	
	// Every chained main component is visited. Any that is still open is force-closed as
	// incomplete, so the request reports false.
	complete = true;
	hlpComp = this;
	do {
	    if (! hlpComp.closed) {
		hlpComp.checkSubComponents();
		hlpComp.closed = true;
		hlpComp.complete = false;
	    }
	    if (complete &&
		    ! hlpComp.complete) {
		complete = false;
	    }
	    hlpComp = hlpComp.nextMainComp;
	} while (hlpComp != null);
	return complete;
    }

    /** Handle start of a component.
     *
     * @param compNameParam  name of component
     * @param foreign flag for foreign component
     */
    protected int startComponent(String compNameParam, boolean foreign,
	    long currentTS)
    {
	CompSingleMonitor
		hlpComp;
	
	// The parent is the nearest earlier component that is still open. Closed siblings are skipped,
	// so level is that parent's level plus 1, or 0 at the top.
	hlpComp = pred;
	while (hlpComp != null && hlpComp.closed) {
	    hlpComp = hlpComp.pred;
	}
	if (hlpComp != null) {
	    level = hlpComp.level + 1;
	    parentComp = hlpComp;
	} else {
	    parentComp = null;
	    level = 0;
	}
	complete = false;
	closed = false;
	childComplete = true;
	foreignComp = foreign;
	compName = compNameParam;
	startTS = currentTS;
	// -1 marks the times as unknown until the component ends.
	grossTime = -1;
	subTime = -1;
	endTS = -1;
	// Return level of component.
	return level;
    }

    /** Handle end of a component.
     * @param compNameParam  name of component
     */
    protected CompSingleMonitor endComponent(String compNameParam,
	    long currentTS)
    {
	CompSingleMonitor
		hlpComp;
	boolean
		compFound;
	
	compFound = false;
	hlpComp = this;
	// An end event matches the most recent open component with the same name. Closed components
	// with that name are skipped by stepping back through pred. A null result means no match was
	// found.
	while (! compFound && hlpComp != null) {
	    // Search backwards for an open component with the given name.
	    while (hlpComp != null &&
		    hlpComp.compName.compareTo(compNameParam) != 0) {
		// The first step away from this goes to its parent. After that the search walks pred.
		if (hlpComp.parentComp != null &&
			hlpComp == this) {
		    hlpComp = hlpComp.parentComp;
		} else {
		    hlpComp = hlpComp.pred;
		}
	    }
	    if (hlpComp != null) {
		if (! hlpComp.closed) {
		    compFound = true;
		} else {
		    hlpComp = hlpComp.pred;
		}
	    }
	}
	if (compFound) {
	    hlpComp.updateComponent(currentTS);
	    if (hlpComp.parentComp != null) {
		// The child's gross time is added to the parent's subTime, which feeds the parent's net
		// time.
		hlpComp.parentComp.updateParentComponent(hlpComp.grossTime);
	    }
	}
	return hlpComp;
    }
    
    /** Handle end of a component.
     *
     * @param currentTS  current time stamp
     */
    protected void updateComponent(long currentTS)
    {
	complete = checkSubComponents();
	closed = true;
	endTS = currentTS;
	grossTime = endTS - startTS;
    }

    /** Update current component during processing of child components.
     *
     * @param childGrossTime gross time of the child component
     */
    protected void updateParentComponent(long childGrossTime)
    {
	// Once one child's time is unknown, subTime stays -1 and no later child is added to it.
	if (childComplete) {
	    if (childGrossTime != -1) {
		if (subTime == -1) {
		    subTime = childGrossTime;
		} else {
		    subTime = subTime + childGrossTime;
		}
	    } else {
		childComplete = false;
		subTime = -1;
	    }
	}
    }
    
    /** Check all sub components if they are done and if they fulfill the
     * required conditions.
     */
    protected boolean checkSubComponents()
    {
	CompSingleMonitor
		hlpComp;
	boolean
		ok;
	
	ok = true;
	hlpComp = succ;
	// Descendants follow in succ order with a higher level. Only direct children, at level + 1,
	// are judged. An open child is closed recursively, and the parent loses its net time.
	while (hlpComp != null &&
		hlpComp.level > level) {
	    if (level == hlpComp.level - 1) {
		if (! hlpComp.closed) {
		    ok = false;
		    updateParentComponent(-1);
		    hlpComp.checkSubComponents();
		    hlpComp.closed = true;
		    hlpComp.complete = false;
		} else if (! hlpComp.complete) {
		    ok = false;
		}
	    }
	    hlpComp = hlpComp.succ;
	}
	return ok;
    }

    /** Get information for this component.
     */
    protected CompSingleOverview getCompOverview()
    {
	CompSingleOverview
		compOver;
	
	compOver = new CompSingleOverview();
	compOver.compName = compName;
	compOver.level = level;
	compOver.compStartTS = startTS;
        compOver.compGrossTime = grossTime;
	// Net time is -1 when the gross time is unknown or when any child's time was lost. Net time is
	// gross minus subTime, for example 100 - 30 = 70.
	if (grossTime == -1 || ! childComplete) {
	    compOver.compNetTime = -1;
	} else {
	    if (subTime != -1) {
		compOver.compNetTime = grossTime - subTime;
	    } else {
		compOver.compNetTime = grossTime;
	    }
	}
	return compOver;
    }
}
