/*
 * Defines an adapter exception keyed as "major.minor" against the adapter's exception bundle, with
 * text resolved per locale by the shared Error helper. It can be built from a SAPBasicException or
 * from separate parts. It can convert itself into a SAPAdapterServiceException with the same key
 * and arguments. getMajor and getMinor parse the two numbers back out of the key.
 */
package com.wm.adapter.sap.error;

import com.wm.adapter.sap.SAPAdapter;
import com.wm.adk.error.AdapterException;
import com.wm.adk.error.AdapterServiceException;
import com.wm.adk.util.AdapterUtil;
import com.wm.data.IData;

import java.util.Locale;

public class SAPAdapterException extends AdapterException
{
    private final static long   serialVersionUID = 6795505690412123428L;

    /**
     * Constructs an adapter exception using the specified information
     * @param e SAPBasicException equivalent exception
     */
    public SAPAdapterException(SAPBasicException e)
    {
        // No detail document is carried over from the basic exception.
        this(e.getMajor(), e.getMinor(), e.getParms(), null, e.getThrowable());

        // Runs after the delegated constructor, so the basic exception's own stack trace replaces
        // the one copied from its cause.
        if (e.getStackTrace() != null)
            setStackTrace(e.getStackTrace());
    }

	public	SAPAdapterException(int major, int minor, String[] messageParms, IData detail,
			Throwable t)
	{
		super(SAPAdapter.getInstance().getExceptionBundleManager(), 
				major+"."+minor, messageParms, detail, t);

        // Copies the cause's stack trace, so the trace points at the original failure rather than
        // at this constructor.
        if (t != null && t.getStackTrace()!=null)
            setStackTrace(t.getStackTrace());
	}

    public AdapterServiceException getAdapterServiceException()
    {
        // The new service exception gets no pipeline. Its cause is whatever getLinkedThrowable
        // returns for this exception.
        return new SAPAdapterServiceException(getErrorKey(),
                getErrorMessageArgs(), null, getLinkedThrowable());
    }

	public String getLocalizedMessage(Locale l)
    {
        return com.wm.adapter.sap.util.Error.getLocalizedMessage(l, this);
    }

    @Override
	public String getMessage()
    {
        return getLocalizedMessage(AdapterUtil.getServerLocale());
    }

    @Override
	public String toString()
    {
        return getLocalizedMessage(AdapterUtil.getServerLocale());
    }

    public int getMajor()
    {
        // Example: key "12.5" gives 12. A key with no dot makes substring(0, -1) throw
        // StringIndexOutOfBoundsException.
        String errorKey = getErrorKey();
        String minor = errorKey.substring(0, errorKey.indexOf('.'));
        return Integer.parseInt(minor);
    }

    public int getMinor()
    {
        // Takes the text after the first dot, so "12.5" gives 5.
        String errorKey = getErrorKey();
        String minor = errorKey.substring(errorKey.indexOf('.') + 1,
                errorKey.length());
        return Integer.parseInt(minor);
    }
}
