/*
 * Defines an unchecked exception that carries major and minor error numbers, optional message
 * parameters and an optional cause. Every public constructor funnels into the private one. The
 * message is built on demand as "[SAP.major.minor] " followed by text from the Error helper, which
 * uses the cause when there is one and the parameters otherwise. The LoggableException methods
 * give fixed answers: the node name is null and logged is true, and both setters do nothing.
 */
package com.wm.adapter.sap.error;

import com.wm.adk.error.LoggableException;
import com.wm.data.IData;

/**
 * Runtime exception identified by a major and minor error number, with optional
 * message parameters and an optional cause.
 */
public class SAPBasicException extends RuntimeException implements LoggableException
{
    private final static long   serialVersionUID = 8168979084703354641L;

    final private int             minor ;
    final private int             major ;
    final private String[]      parms;
    final private Throwable     throwable;
    
    /**
     * Single target of all public constructors, so every field is assigned in one place.
     */
    private SAPBasicException(
            int major,
            int minor,
            String[] parms,
            IData pipeline,
            Throwable throwable)
	{
		this.minor = minor;
		this.major = major;
		this.parms = parms;
		this.throwable = throwable;

        // The stack trace is taken from the cause, so the exception points at the original
        // failure.
        if (throwable != null && throwable.getStackTrace()!=null)
            setStackTrace(throwable.getStackTrace());
	}

    public SAPBasicException(
            int major,
            int minor)
    {
        // With no parameters the message depends only on the two numbers.
        this(major, minor, (String[])null, (IData)null, (Throwable)null);
    }

    public SAPBasicException(
            int major,
            int minor,
            String[] parm)
    {
        this(major, minor, parm, (IData)null, (Throwable)null);
    }

	public	SAPBasicException(
			int	major, 
			int minor,
			String parm)
	{
        // A single parameter is wrapped into a one-element array.
        this(major, minor, new String[] {parm}, (IData)null, (Throwable)null);
	}

	public	SAPBasicException(
            int major,
            int minor,
            String parm1,
            String parm2)
    {
        this(major, minor, new String[] {parm1, parm2}, (IData)null, (Throwable)null);
    }

	public	SAPBasicException(
            int major,
            int minor,
            Throwable throwable)
    {
        this(major, minor, (String[])null, (IData)null, throwable);
    }

	public	SAPBasicException(
            int major,
            int minor,
            String parm,
            Throwable throwable)
    {
        // The cause's toString() becomes the second parameter, so throwable must not be null here.
        // A null cause throws NullPointerException while the arguments are built.
        this(major, minor, new String[] {parm, throwable.toString()}, (IData)null, throwable);
    }

    @Override
	public String getLocalizedMessage()
    {
        // Example: major 12 and minor 5 give the prefix "[SAP.12.5] ".
        String	emsg = "[SAP."+major+"."+minor + "] ";
        // When a cause is present, the text is built from it alone. Parameters passed alongside
        // it, as in the four-argument constructor, are not used for this text.
        if (throwable != null)
            emsg += com.wm.adapter.sap.util.Error.getErrorMessage(major, minor, throwable);
        else
            emsg += com.wm.adapter.sap.util.Error.getErrorMessage(major, minor, parms);
        
        return emsg;
    }

    @Override
	public String getMessage()
    {
        return getLocalizedMessage();
    }
    @Override
	public String toString()
    {
        return getLocalizedMessage();
    }

    public final int getMinor()
    {
        return minor;
    }

    public final int getMajor()
    {
        return major;
    }

    public final String[] getParms()
    {
        return parms;
    }

    public final Throwable getThrowable()
    {
        return throwable;
    }

	public String getNodeName()
	{
		return null;
	}

	public void setNodeName(String nodeName)
	{
		/* Noop method */
	}

	/**
	 * Always reports the exception as already logged. setLogged does not change this.
	 */
	public boolean logged()
	{
		return true;
	}

	public void setLogged(boolean status)
	{
		/* Noop method */
	}


}
