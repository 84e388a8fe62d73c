/*
 * Defines a service-level adapter exception identified by a "major.minor" key in the adapter's
 * exception bundle. Its three constructors take a SAPBasicException, separate numbers, or a
 * prebuilt key. Each constructor formats the message text up front with the Error helper and
 * passes it to the base class together with the bundle name, pipeline and cause. getMessage and
 * toString use the server locale, and getLinkedThrowable returns no cause.
 */
package com.wm.adapter.sap.error;

import com.wm.adapter.sap.SAPAdapter;
import com.wm.adk.error.AdapterServiceException;
import com.wm.adk.util.AdapterUtil;
import com.wm.data.IData;

import java.util.Locale;

public class SAPAdapterServiceException extends AdapterServiceException
{
    private final static long   serialVersionUID = -4059367345913684090L;

    /**
     * Constructs an adapter service exception using the specified information
     * @param e SAPBasicException equivalent exception
     */
    public SAPAdapterServiceException(SAPBasicException e)
    {
        // Delegates with a null pipeline, then copies the basic exception's stack trace.
        this(e.getMajor(), e.getMinor(), e.getParms(), null, e.getThrowable());

        if (e.getStackTrace() != null)
            setStackTrace(e.getStackTrace());
    }

	public SAPAdapterServiceException(
		int major, 
		int minor,
		String[] messageParms,
		IData pipeline,
		Throwable t)
	{
        // The numeric form builds the key as major + "." + minor, so 12 and 5 give "12.5". The
        // message text is formatted here from the same numbers and parameters.
        super(SAPAdapter.getInstance().getExceptionBundleManager(),
        		null,
                major+"."+minor,
                messageParms,
                SAPAdapter.WMSAP_EXCEPTION_BUNDLE,
                pipeline,
                t,
                com.wm.adapter.sap.util.Error.getErrorMessage(major, minor, messageParms), true);

        // Copying the cause's trace makes the exception show where the original failure occurred.
        if (t != null && t.getStackTrace()!=null)
            setStackTrace(t.getStackTrace());
	}

    /**
     * Define AdapterServiceException using an error key.
     * 
     * @param errorKey String error key in the form major.minor
     */
    public SAPAdapterServiceException(
            String errorKey,
            String[] messageParms,
            IData pipeline,
            Throwable t)
    {
        // The key is passed on as given. Callers must supply the "major.minor" form that the
        // bundle lookup expects.
        super(SAPAdapter.getInstance().getExceptionBundleManager(),
                null,
                errorKey,
                messageParms,
                SAPAdapter.WMSAP_EXCEPTION_BUNDLE,
                pipeline,
                t,
                com.wm.adapter.sap.util.Error.getErrorMessage(errorKey, messageParms), true);

        if (t != null && t.getStackTrace()!=null)
            setStackTrace(t.getStackTrace());
    }

	/**
	 * All text goes through the shared Error helper, so the bundle lookup lives in one place.
	 */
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

	/**
	 * Returns null whatever cause was passed to a constructor.
	 */
	public Throwable getLinkedThrowable()
    {
        return null;
    }
}
