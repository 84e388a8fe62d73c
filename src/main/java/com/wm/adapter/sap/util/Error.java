package com.wm.adapter.sap.util;

import com.sap.conn.jco.JCoException;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.error.SAPAdapterConnectionException;
import com.wm.adapter.sap.error.SAPAdapterException;
import com.wm.adapter.sap.error.SAPAdapterServiceException;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adk.error.AdapterException;
import com.wm.adk.error.AdapterServiceException;
import com.wm.adk.i18n.AdapterResourceBundleManager;
import com.wm.app.b2b.server.ServiceException;
import com.wm.util.SpecifiedLocale;

import java.util.Locale;

/**
 * helper methods for creating SAP adapter specific
 * message objects and decorating exceptions
 * with al wide variety of messages
 */
public class Error {

	// ----------------------------------------------------------------------------------------------------
	// Constants
	// ----------------------------------------------------------------------------------------------------

	/**
	 * the exception message bundle manager
	 */
	private static final AdapterResourceBundleManager _ebm = SAPAdapter.getInstance().getExceptionBundleManager();


	// ----------------------------------------------------------------------------------------------------
	// static methods
	// ----------------------------------------------------------------------------------------------------


	/**
	 * create an adapter specific exception
	 *
	 * @param major      major error code
	 * @param minor      minor error code
	 * @param parms      error message parameter fields
	 */
	public final static SAPBasicException createBasicException(int major, int minor, String[] parms) {
		return new SAPBasicException(major, minor, parms);
	}

	/**
	 * create an adapter specific exception
	 *
	 * @param major      major error code
	 * @param minor      minor error code
	 * @param parm       error message parameter field
	 */
	public final static SAPBasicException createBasicException(int major, int minor, String parm) {
		return new SAPBasicException(major, minor, new String[] { parm });
	}

	/**
	 * create an adapter specific exception
	 *
	 * @param major      major error code
	 * @param minor      minor error code
	 * @param parm0      first error message parameter field
	 * @param parm1      second error message parameter field
	 */
	public final static SAPBasicException createBasicException(int major, int minor, String parm0, String parm1) {
		return new SAPBasicException(major, minor, new String[] { parm0, parm1 });
	}

	/**
	 * create an adapter specific exception
	 *
	 * @param major      major error code
	 * @param minor      minor error code
	 */
	public final static SAPBasicException createBasicException(int major, int minor) {
		return new SAPBasicException(major, minor);
	}

	/**
	 * create an adapter specific exception
	 *
	 * @param major      major error code
	 * @param minor      minor error code
	 * @param t          nested/parent exception
	 */
	public final static SAPBasicException createBasicException(int major, int minor, Throwable t) {
		// If t is already an SAPBasicException it is returned unchanged, so major and minor are
		// ignored and the original codes and message win; wrapping happens only once.
		return t instanceof SAPBasicException ? (SAPBasicException)t : new SAPBasicException(major, minor, t);
	}

	/**
	 * create an adapter specific exception
	 *
	 * @param major      major error code
	 * @param minor      minor error code
	 * @param parm       error message parameter field
	 * @param t          nested/parent exception
	 */
	public final static SAPBasicException createBasicException(int major, int minor, String parm, Throwable t) {
		// As above, parm is dropped when t is already an SAPBasicException.
		return t instanceof SAPBasicException ? (SAPBasicException)t : new SAPBasicException(major, minor, parm, t);
	}

	/**
	 * create an adapter specific exception
	 *
	 * @param major      major error code
	 * @param minor      minor error code
	 * @param parms      error message parameter fields
	 */
	public final static SAPAdapterException createAdapterException(int major, int minor, String[] parms) {
		return new SAPAdapterException(major, minor, parms, null, null);
	}

	/**
	 * create an adapter specific exception
	 *
	 * @param major      major error code
	 * @param minor      minor error code
	 * @param parm       error message parameter field
	 */
	public final static SAPAdapterException createAdapterException(int major, int minor, String parm) {
		return new SAPAdapterException(major, minor, new String[] { parm }, null, null);
	}

	/**
	 * create an adapter specific exception
	 *
	 * @param major      major error code
	 * @param minor      minor error code
	 * @param parm0      first error message parameter field
	 * @param parm1      second error message parameter field
	 */
	public final static SAPAdapterException createAdapterException(int major, int minor, String parm0, String parm1) {
		return new SAPAdapterException(major, minor, new String[] { parm0, parm1 }, null, null);
	}

	/**
	 * create an adapter specific exception
	 *
	 * @param major      major error code
	 * @param minor      minor error code
	 */
	public final static SAPAdapterException createAdapterException(int major, int minor) {
		return new SAPAdapterException(major, minor, null, null, null);
	}

	/**
	 * create an adapter specific exception
	 *
	 * @param major      major error code
	 * @param minor      minor error code
	 * @param t          nested/parent exception
	 */
	public final static SAPAdapterException createAdapterException(int major, int minor, Throwable t) {
		// An existing SAPAdapterException passes through as is; any other Throwable, including an
		// SAPBasicException, is wrapped with no message parameters.
		return t instanceof SAPAdapterException ? (SAPAdapterException)t : new SAPAdapterException(major, minor, null, null, t);
	}

	/**
	 * create an adapter specific exception
	 *
	 * @param e          the basic exception to wrap
	 */
	public final static SAPAdapterException createAdapterException(SAPBasicException e) {
		return new SAPAdapterException(e);
	}

	/**
	 * create an adapter specific exception
	 *
	 * @param major      major error code
	 * @param minor      minor error code
	 * @param parms      error message parameter fields
	 */
	public final static SAPAdapterConnectionException createAdapterConnectionException(int major, int minor, String[] parms) {
		return new SAPAdapterConnectionException(major, minor, parms, null, null);
	}

	/**
	 * create an adapter specific exception
	 *
	 * @param major      major error code
	 * @param minor      minor error code
	 * @param parm       error message parameter field
	 */
	public final static SAPAdapterConnectionException createAdapterConnectionException(int major, int minor, String parm) {
		return new SAPAdapterConnectionException(major, minor, new String[] { parm }, null, null);
	}

	/**
	 * create an adapter specific exception
	 *
	 * @param major      major error code
	 * @param minor      minor error code
	 * @param parm0      first error message parameter field
	 * @param parm1      second error message parameter field
	 */
	public final static SAPAdapterConnectionException createAdapterConnectionException(int major, int minor, String parm0, String parm1) {
		return new SAPAdapterConnectionException(major, minor, new String[] { parm0, parm1 }, null, null);
	}

	/**
	 * create an adapter specific exception
	 *
	 * @param major      major error code
	 * @param minor      minor error code
	 */
	public final static SAPAdapterConnectionException createAdapterConnectionException(int major, int minor) {
		return new SAPAdapterConnectionException(major, minor, null, null, null);
	}

	/**
	 * create an adapter specific exception
	 *
	 * @param major      major error code
	 * @param minor      minor error code
	 * @param t          nested/parent exception
	 */
	public final static SAPAdapterConnectionException createAdapterConnectionException(int major, int minor, Throwable t) {
		// An existing SAPAdapterConnectionException passes through untouched; the given codes
		// apply only to a new wrapper.
		return t instanceof SAPAdapterConnectionException ? (SAPAdapterConnectionException)t : new SAPAdapterConnectionException(major, minor, null, null, t);
	}

	/**
	 * create an adapter specific exception
	 *
	 * @param e          the basic exception to wrap
	 */
	public final static SAPAdapterConnectionException createAdapterConnectionException(SAPBasicException e) {
		return new SAPAdapterConnectionException(e);
	}

	/**
	 * create an adapter specific exception
	 *
	 * @param major      major error code
	 * @param minor      minor error code
	 * @param parms      error message parameter fields
	 */
	public final static SAPAdapterServiceException createAdapterServiceException(int major, int minor, String[] parms) {
		return new SAPAdapterServiceException(major, minor, parms, null, null);
	}

	/**
	 * create an adapter specific exception
	 *
	 * @param major      major error code
	 * @param minor      minor error code
	 * @param parm       error message parameter field
	 */
	public final static SAPAdapterServiceException createAdapterServiceException(int major, int minor, String parm) {
		return new SAPAdapterServiceException(major, minor, new String[] { parm }, null, null);
	}

	/**
	 * create an adapter specific exception
	 *
	 * @param major      major error code
	 * @param minor      minor error code
	 * @param parm0      first error message parameter field
	 * @param parm1      second error message parameter field
	 */
	public final static SAPAdapterServiceException createAdapterServiceException(int major, int minor, String parm0, String parm1) {
		return new SAPAdapterServiceException(major, minor, new String[] { parm0, parm1 }, null, null);
	}

	/**
	 * create an adapter specific exception
	 *
	 * @param major      major error code
	 * @param minor      minor error code
	 */
	public final static SAPAdapterServiceException createAdapterServiceException(int major, int minor) {
		return new SAPAdapterServiceException(major, minor, null, null, null);
	}

	/**
	 * create an adapter specific exception
	 *
	 * @param major      major error code
	 * @param minor      minor error code
	 * @param t          nested/parent exception
	 */
	public final static SAPAdapterServiceException createAdapterServiceException(int major, int minor, Throwable t) {
		// An existing SAPAdapterServiceException passes through untouched; the given codes apply
		// only to a new wrapper.
		return t instanceof SAPAdapterServiceException ? (SAPAdapterServiceException)t : new SAPAdapterServiceException(major, minor, null, null, t);
	}

	/**
	 * create an adapter specific exception
	 *
	 * @param e          the basic exception to wrap
	 */
	public final static SAPAdapterServiceException createAdapterServiceException(SAPBasicException e) {
		return new SAPAdapterServiceException(e);
	}

	/**
	 * get message
	 *
	 * @param major     major error code
	 * @param minor     minor error code
	 * @returns         message in the clients locale
	 */
	public final static String getErrorMessage(int major, int minor) {
		// Resource keys are built as "major.minor", so major 3 and minor 17 look up "3.17"; the
		// bundle must use the same form.
		return _ebm.getStringResourceClientLocale(major + "." + minor);
	}

	/**
	 * get message
	 *
	 * @param errorCode error code
	 * @param parms     arguments to the error message
	 * @returns         message in the clients locale
	 */
	public final static String getErrorMessage(String errorCode, String[] parms) {
		return _ebm.getStringResourceClientLocale(errorCode, parms);
	}

	/**
	 * get message
	 *
	 * @param major     major error code
	 * @param minor     minor error code
	 * @param parms     arguments to the error message
	 * @returns         message in the clients locale
	 */
	public final static String getErrorMessage(int major, int minor, String[] parms) {
		return _ebm.getStringResourceClientLocale(major + "." + minor, parms);
	}

	/**
	 * get message
	 *
	 * @param major     major error code
	 * @param minor     minor error code
	 * @param parm      argument to the error message
	 * @returns         message in the clients locale
	 */
	public final static String getErrorMessage(int major, int minor, String parm) {
		return _ebm.getStringResourceClientLocale(major + "." + minor, new String[] { parm });
	}

	/**
	 * get message
	 *
	 * @param major     major error code
	 * @param minor     minor error code
	 * @param parm0     msg arg 0..
	 * @returns         message in the clients locale
	 */
	public final static String getErrorMessage(int major, int minor, String parm0, String parm1) {
		return _ebm.getStringResourceClientLocale(major + "." + minor, new String[] { parm0, parm1 });
	}

	/**
	 * get message
	 *
	 * @param major     major error code
	 * @param minor     minor error code
	 * @param parm0     msg arg 0..
	 * @returns         message in the clients locale
	 */
	public final static String getErrorMessage(int major, int minor, String parm0, String parm1, String parm2) {
		return _ebm.getStringResourceClientLocale(major + "." + minor, new String[] { parm0, parm1, parm2 });
	}

	/**
	 * get a message with meaningful info related 
	 * to the cause
	 *
	 * @param major     major error code
	 * @param minor     minor error code
	 * @param t         the cause whose message is used as msg arg 0
	 * @returns         message in the clients locale
	 */
	public final static String getErrorMessage(int major, int minor, Throwable t) {
		// The cause text becomes message argument 0, so the bundle entry for this code should
		// reference {0} for the cause to show up.
		String eMsg;
		// JCo exceptions get their own text, which also appends the nested cause; t must not be
		// null here.
		if(t instanceof JCoException) {
			eMsg = getMessage((JCoException)t);
		} else {
			eMsg = t.getLocalizedMessage();
			// Some exceptions carry no message, so toString() at least gives the class name.
			if(eMsg==null)
				eMsg = t.toString();
		}
		return _ebm.getStringResourceClientLocale(major + "." + minor, new String[] { eMsg });
	}

	/**
	 * called to retrieve an appropriate exception message
	 * for the specified exception
	 *
	 * @param locale  Locale in which the message will be displayed
	 * @param t       the Throwable from which the message will be derived
	 * @returns       the localized message as described above
	 */
	public final static String getLocalizedMessage(Locale locale, Throwable t) {
		// A null Throwable yields null, which replaceMessage treats as nothing to substitute.
		if (t != null) {
			String message = null;
			if (t instanceof JCoException) {
				// Prefixes the JCo group and key, e.g. "(104) JCO_ERROR_SYSTEM_FAILURE - text".
				message = "(" + ((JCoException) t).getGroup() + ") " + ((JCoException) t).getKey() + " - " + t.getLocalizedMessage();
			} else 
			if (t instanceof SpecifiedLocale) {
				// SpecifiedLocale exceptions can render in the requested locale; all others use
				// their default localized text.
				message = t.getClass().getName() + " - " + ((SpecifiedLocale) t).getLocalizedMessage(locale);
			} else {
				message = t.getClass().getName() + " - " + t.getLocalizedMessage();
			} 
			return message;
		}
		return null;
	}

	/**
	 * return the message for the specified exception in the specified locale
	 *
	 * @param locale  the locale for which 
	 * @param e       the expception for hich we wish the message
	 *
	 * @return        the exception message
	 */
	public static final String getLocalizedMessage(Locale locale, AdapterException e) {
		// The message is looked up by the exception's own key and args, then prefixed, e.g. key
		// "3.17" gives "[SAP.3.17] text".
		String emsg = getErrorMessage(e.getErrorKey(), e.getErrorMessageArgs());
		emsg = "[SAP." + e.getErrorKey() + "] " + emsg;
		// A {0} left in the text is filled with the linked throwable's message.
		return replaceMessage(emsg, locale, e.getLinkedThrowable());
	}

	/**
	 * return the message for the specified exception in the specified locale
	 *
	 * @param locale  the locale for which 
	 * @param e       the expception for hich we wish the message
	 *
	 * @return        the exception message
	 */
	public final static String getLocalizedMessage(Locale locale, AdapterServiceException e) {
		String emsg = getErrorMessage(e.getErrorKey(), e.getErrorMessageArgs());
		emsg = "[SAP." + e.getErrorKey() + "] " + emsg;
		// Same as the AdapterException variant, but the nested cause comes from
		// getWrappedException().
		return replaceMessage(emsg, locale, e.getWrappedException());
	}

	/**
	 * If the error message contains {0} then replace it with an appropriate message
	 * if none is found, just return the error message as is
	 *
	 * @param  emsg     the message text
	 * @param  locale   the locale to use
	 * @param  t        the Throwable that is nested
	 *
	 * @return the message
	 */
	private static String replaceMessage(String emsg, Locale locale, Throwable t) {
		if (t != null) {
			StringBuffer msgB = new StringBuffer(emsg);
			if (msgB == null) {
				return emsg;
			}

			// Only the first "{0}" is replaced; later occurrences remain literal.
			int j = msgB.indexOf("{0}");
			String errorMessage = getLocalizedMessage(locale, t);
			// When the text has no {0} or the cause gives no message, the text is returned
			// unchanged.
			if (errorMessage != null && j >= 0) {
				msgB.replace(j, j + "{0}".length(), errorMessage);
			}
			return msgB.toString();
		}
		return emsg;
	}

	/**
	 * convert the specified Throwable into a ServiceException
	 *
	 * @return                the ServiceException itself or a new one wrapping the Throwable
	 * @param  t              the Throwable to convert
	 */
	public static ServiceException convertToServiceException(Throwable t) {
		if (t instanceof ServiceException) {
			return (ServiceException) t;
		}

		ServiceException se = new ServiceException(t);
		// The wrapper takes the cause's stack trace so logs point to where t was thrown rather
		// than to this helper.
		se.setStackTrace(t.getStackTrace());
		return se;
	}

	/**
	 * convert the specified Throwable into a RuntimeException
	 *
	 * @return                the RuntimeException itself or a new one wrapping the Throwable
	 * @param  t              the Throwable to convert
	 */
	public static RuntimeException convertToRuntimeException(Throwable t) {
		if (t instanceof RuntimeException) {
			return (RuntimeException) t;
		}

		RuntimeException se = new RuntimeException(t);
		// The wrapper takes the cause's stack trace so logs point to where t was thrown rather
		// than to this helper.
		se.setStackTrace(t.getStackTrace());
		return se;
	}

	/**
	 * provide an interpretation of the invocation exception
	 *
	 * In many standard cases, the localized message on a nested exception
	 * would usually be more meaningfull than the string of the
	 * top level exeption ....
	 */
	public static String getMessage(JCoException e) {
		String eMsg = e.getLocalizedMessage();
		if (eMsg == null)
			eMsg = e.toString();

		Throwable cause = e.getCause();
		if(cause!=null) {
			String causeMsg = cause.getLocalizedMessage();
			// The cause text is appended only if it adds something, e.g. "call failed: connection
			// refused"; a case-insensitive duplicate is skipped.
			if(causeMsg!=null && !causeMsg.equalsIgnoreCase(eMsg)) 
				eMsg += ": " + causeMsg;
		}

		return eMsg;
	}

}
