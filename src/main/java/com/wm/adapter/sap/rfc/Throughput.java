/*
 * Extends JCo's default throughput counters with six per-phase timing totals, kept in milliseconds
 * but fed with nanosecond durations. Callers add durations through the add methods, clear
 * everything with _reset, and log writes the name followed by the inherited call and byte counts
 * and each timing total.
 */
package com.wm.adapter.sap.rfc;

import com.sap.conn.jco.rt.DefaultThroughput;
import com.wm.adapter.sap.util.Log;

/** 
 * Title:        Throughput
 * Description:  subclass of com.sap.conn.jco.rt.DefaultThroughput 
 */

public final class Throughput extends DefaultThroughput implements Cloneable {

	/**
	 * Divisor from nanoseconds to milliseconds.
	 */
	public static final long SCALE1 = 1000 * 1000; 
	
	// general - to be used for sync and async RFC calls
	public volatile long marshallTime = 0;
	public volatile long unmarshallTime = 0;

	// sync RFC - run at client
	public volatile long middlewareTime = 0;
	public volatile long prepareTime = 0;  

	// async ext RFC,  RFC server - run at server
	public volatile long serviceTime = 0;
	public volatile long totalTime = 0;

	private String _name;
		
/**
 * Throughput constructor
 */
public Throughput(String name) {
	super();
	marshallTime = 0;
	unmarshallTime = 0;
	middlewareTime = 0;
	prepareTime = 0;
	serviceTime = 0;
	totalTime = 0;
	
	// A null name becomes empty, so the log prints nothing rather than "null".
	_name = name != null ? name : ""; 
}

public Object clone() {
	try {
		return super.clone();
	} catch (Exception e) {
		throw new IllegalStateException(e);
	}
}	

public final void _reset() {
	
	// Clears the inherited call and byte counts before the timing fields.
	super.reset();
	
	marshallTime = 0;
	unmarshallTime = 0;
	middlewareTime = 0;
	prepareTime = 0;
	serviceTime = 0;
	totalTime = 0;
}

/**
 * Each call truncates to whole milliseconds, e.g. 2,500,000 ns adds 2, while 900,000 ns adds 0.
 */
public void addMarshallTimeNano(long s) { marshallTime += (s / SCALE1); }
public void addUnmarshallTimeNano(long s) { unmarshallTime += (s / SCALE1); }
public void addMiddlewareTimeNano(long s) { middlewareTime += (s / SCALE1); }
public void addPrepareTimeNano(long s) { prepareTime += (s / SCALE1); }
public void addServiceTimeNano(long s) { serviceTime += (s / SCALE1); }
public void addTotalTimeNano(long s) { totalTime += (s / SCALE1); }

public synchronized void log() {
	Log.log(16, 106, "" + _name);	
	Log.log(5, 106, "" + super.getNumCalls());
	Log.log(6, 106, "" + super.getNumSentBytes());
	Log.log(7, 106, "" + super.getNumReceivedBytes());
	Log.log(8, 106, "" + marshallTime);
	Log.log(9, 106, "" + unmarshallTime);
	Log.log(10, 106, "" + prepareTime);
	Log.log(11, 106, "" + middlewareTime);
	Log.log(12, 106, "" + serviceTime);
	Log.log(13, 106, "" + totalTime);
}

}
