package com.wm.adapter.sap.error;

import com.sap.conn.jco.JCoException;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adk.error.AdapterConnectionException;
import com.wm.adk.util.AdapterUtil;
import com.wm.data.IData;

import java.util.Locale;

public class SAPAdapterConnectionException extends AdapterConnectionException
                                                       implements
                                                               Constants
{
    private final static long serialVersionUID = 1823668752033795994L;

    /**
     * Constructs an adapter connection exception using the specified information
     * @param major major error number
     * @param minor minor error number
     * @param parms String[] message parameters
     * @param detail Additional information to help the flow designer determine the context of the exception
     * @param throwable original exception thrown 
     */
    public SAPAdapterConnectionException(
                                final int major,
                                final int minor,
                                String[] parms,
                                IData detail,
                                Throwable throwable)
    {
        // The major number alone is passed as the first key and "major.minor" as the full error
        // key, e.g. 106 and "106.3".
        super(SAPAdapter.getInstance().getExceptionBundleManager(), major+"",
                                                    major+"."+minor, parms, detail, throwable);

         // Takes over the cause's stack trace so the log shows where the JCo error started.
         if (throwable != null && throwable.getStackTrace()!=null)
             setStackTrace(throwable.getStackTrace());

         // JCo error groups: only group 103 is treated as fatal
         if (throwable != null && throwable instanceof JCoException)
         switch(((JCoException)throwable).getGroup())
         {
             
         case 103:

             setFatal(true);
             break;
  
         // These groups are listed only for reference and fall through to the non-fatal default.
         case 102:
         case 105:
         case 110:
         case 122:
         case 123:
         case 126:
         case 127:
         default:

             setFatal(false);
             break;
         }
         else
            setFatal(false);
    }        

    /**
     * Constructs an adapter connection exception using the specified information
     * @param e SAPBasicException equivalent exception
     */
    public SAPAdapterConnectionException(SAPBasicException e)
    {
        this(e.getMajor(), e.getMinor(), e.getParms(), null, e.getThrowable());

        // Replaces the stack trace with that of the wrapped exception so the original throw site
        // is kept.
        if (e.getStackTrace() != null)
            setStackTrace(e.getStackTrace());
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
}
