package com.wm.adapter.sap.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A small utility class used to set, format and parse IDOC timestamps. 
 * All timestamps are in local time (as opposed to GMT).
 */
public class Timestamp {

    private Date timestamp;

    /**
     * SimpleDateFormat is not thread-safe, so every parse on these shared instances is wrapped in
     * a synchronized block on the format itself.
     */
    private static final SimpleDateFormat _isoDate;
    private static final SimpleDateFormat _isoTime;
    private static final SimpleDateFormat _isoTimestamp;
    private static final SimpleDateFormat _timestamp;

    static {
        _isoDate = new SimpleDateFormat("yyyy-MM-dd");
        _isoTime = new SimpleDateFormat("HH:mm:ss");
        _isoTimestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");  // date and time
        // A serial such as "20240501100000" sorts in time order as plain text, since each field
        // has a fixed width.
        _timestamp = new SimpleDateFormat("yyyyMMddHHmmss");
    }
    /** Create a Timestamp for the current time. */
    public Timestamp() {
        this(new Date());
    }

    /** Create a Timestamp from a java Date */
    public Timestamp(Date d) {
        this.timestamp = d;
    }

    /** Create a Timestamp from a signature in form of YYYY-MM-DDThh:mm:ss. */
    public Timestamp(String timestamp) throws ParseException {
    	// Throws ParseException if the text does not begin with the date-time pattern; any text
    	// after a match is ignored.
    	synchronized (_isoTimestamp) {
    		this.timestamp = _isoTimestamp.parse(timestamp);
    	}
    }

    /** Create Timestamp from the Date and Time portion of a signature, in form of 
     * YYYY-MM-DD and hh:mm:ss. 
     */
    public Timestamp(String date, String time) throws ParseException {
        Date datepart;
        synchronized (_isoDate) {
        	datepart = _isoDate.parse(date);
        }
        Date timepart;
        synchronized (_isoTime) {
        	timepart = _isoTime.parse(time);
        }
        
        // The date and time are parsed separately, so each Date carries default parts (time of day
        // 00:00:00, date 1970-01-01) that must be dropped by copying only the wanted fields.
        GregorianCalendar timeCal = new GregorianCalendar();
        timeCal.setTime(timepart);

        GregorianCalendar dateCal = new GregorianCalendar();
        dateCal.setTime(datepart);

        // Starts from the current time, so the millisecond field keeps its current value; set()
        // replaces only year to second.
        GregorianCalendar timestampCal = new GregorianCalendar();
        timestampCal.set(
                dateCal.get(Calendar.YEAR),
                dateCal.get(Calendar.MONTH),
                dateCal.get(Calendar.DAY_OF_MONTH),
                timeCal.get(Calendar.HOUR_OF_DAY),
                timeCal.get(Calendar.MINUTE),
                timeCal.get(Calendar.SECOND)
                );
        this.timestamp = timestampCal.getTime();
    }

    /** Returns an IDOC Serial Number signature of the time */
    public String getIDOCSerial() {
        // Format calls on the shared instances are synchronized, like the parse calls.
        synchronized (_timestamp) {
            return _timestamp.format(this.timestamp);
        }
    }

    /** Returns a date signature (YYYY-MM-DD) */
    public String getDateSignature() {
        synchronized (_isoDate) {
            return _isoDate.format(this.timestamp);
        }
    }

    /** Returns a time signature (hh:mm:ss) */
    public String getTimeSignature() {
        synchronized (_isoTime) {
            return _isoTime.format(this.timestamp);
        }
    }

    /** Returns a date and time signature in form of yyyy-MM-dd'T'HH:mm:ss. */
    public String toString() {
        synchronized (_isoTimestamp) {
            return _isoTimestamp.format(this.timestamp);
        }
    }

    /** Create a timestamp from an IDOC serial number signature */
    public static Timestamp parseIDOCSerial(String serial) throws ParseException {
    	Date ts;
    	synchronized (_timestamp) {
    		ts = _timestamp.parse(serial);
    	}
        return new Timestamp(ts);
    }

    public static void main(String args[]) {

        Timestamp s;

        try {

            s = new Timestamp();

            System.out.println(s.getDateSignature());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
