/*
 * Routes adapter log messages and JCo/IDoc traces to the server journal, filtered per facility.
 * The static block runs once and first loads the trace directory. It then calls init(), which
 * splits the server log path, registers the "SAP" component and its facilities, and creates the
 * journal producer. Finally it registers the singleton as listener for log-level changes and for
 * JCo and IDoc traces. _facList, indexed by facility code minus 100, is the state that
 * logLevelChanged writes and _log and getLevel read. logXtn also records each message against a
 * transaction id.
 */
package com.wm.adapter.sap.util;

import com.sap.conn.idoc.IDocTraceListener;
import com.sap.conn.idoc.jco.JCoIDoc;
import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoTraceListener;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.resources.WmSAPLogBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.xtn.SAPTransactionManager;
import com.wm.adk.i18n.AdapterResourceBundleManager;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.JournalLog;
import com.wm.app.log.JournalLogProducer;
import com.wm.util.ILogLevelChangeListener;
import com.wm.util.JournalLogger;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 *  Adapter log/trace methods
 */
public final class Log implements JCoTraceListener, IDocTraceListener, Constants, LogMsg, ILogLevelChangeListener {
	
	/**
	 * Updates _facList for each facility whose level really changed. It groups the changed codes
	 * by their old/new level pair and logs one message (minor 19, major 101) per pair. Codes
	 * outside the table, or whose level is unchanged, are skipped.
	 */
	public void logLevelChanged(int[] facCodes, String[] newFacLevels, String[] oldFacLevels, String newCompLevel,
			String oldCompLevel) {
		HashMap<String, FastStringBuffer> lvlChanges = new HashMap<String, FastStringBuffer>();
		for (int i=0; i < facCodes.length; i++) {
			int index = facCodes[i] - 100;
			int newLevel = JournalLogger.getISLevel(newFacLevels[i]);
			if ((index >= 0) && (index < _facList.length) && (newLevel != _facList[index].level)) {
				// Example: facility 102 going from level 5 to 7 gives key "6.8" and buffer "[102".
				// A later code with the same change is appended as " 103".
				String key = (_facList[index].level + 1) + "." + (newLevel + 1);
				FastStringBuffer changes = lvlChanges.get(key);
				if (changes == null) {
					changes = new FastStringBuffer().append("[").append(facCodes[i] + "");
				} else {
					changes.append(" ").append(facCodes[i] + "");
				}
				lvlChanges.put(key, changes);
				_facList[index].level = newLevel;
				// A negative level disables the facility, so _log and getLevel then treat it as
				// off.
				_facList[index].enabled = newLevel >= 0 ? true: false;
				// JCo trace facility: map server log level to JCo trace level
				if (facCodes[i] == 102) {
					int jcoLvl = 0;
					// Maps levels 5–10 to JCo trace levels 2, 3, 4, 6, 7 and 8; any other level
					// leaves 0, which turns JCo and IDoc tracing off. Example: level 8 sets JCo
					// trace 6.
					switch (newLevel) {
					case 5:
						jcoLvl = 2;
						break;
					case 6:
						jcoLvl = 3;
						break;
					case 7:
						jcoLvl = 4;
						break;
					case 8:
						jcoLvl = 6;
						break;						
					case 9:
						jcoLvl = 7;
						break;
					case 10:
						jcoLvl = 8;
						break;
					default:
						break;
					}
					// Failures from the JCo or IDoc libraries are swallowed so one failed trace
					// switch does not stop the remaining level updates.
					try {
						JCo.setTrace(jcoLvl, null);
						JCo.setProperty("jco.trace_path", jcoTraceDirectory);
					} catch (Throwable t) {
					}
					try {
						JCoIDoc.getIDocFactory().setTrace(jcoLvl, null);
					} catch (Throwable t) {
					}
					JCo.setProperty("cpic.trace", SAPConfig.getIntProperty(0,0,"watt.sap.debug.CPICtrace") + "");
				}
			}
		}
		Set<String> changes = lvlChanges.keySet();
		for (String change : changes) {
			try {
				FastStringBuffer facs = lvlChanges.get(change);
				String facList = facs.append("]").toString();
				// "[all]" replaces the list only when the changed codes appear exactly as the full
				// ascending space-separated run built in initFacilities.
				if (facList.indexOf(_allFacilities) >= 0) {
					facList = "[all]";
				}
				int index = change.indexOf('.');
				// Reverses the +1 offset used in the key. "6.8" becomes old level 5 and new level
				// 7.
				int oldLvl = Integer.parseInt(change.substring(0, index)) - 1;
				int newLvl = Integer.parseInt(change.substring(index + 1)) - 1;
				log(19, 101, oldLvl + "", newLvl + "", facList);
			} catch (Exception ex) {
				// ignore
			}
		}
	}

	/**
	 * Private so that _singleton is the only instance registered with the server and the trace
	 * libraries.
	 */
	private Log() {
	}

	/**
	 * Per-facility state; level defaults to 0 until logLevelChanged supplies a server level.
	 */
	private static class FacInfo {
		
		public int level;
		public boolean enabled;
		
	}
	
	/** Log file directory name */
	private static String _logDir = "";
	/** JCo trace directory name */
	private static final String jcoTraceDirectory;
	
	private static String _logFile = "";
	private static String _logFileFullName = "";
	private static String _allFacilities = "";
	
	/** Adapter log bundle manager for resolving msg IDs */
	private static  AdapterResourceBundleManager _lbm = SAPAdapter.getInstance().getLogBundleManager();
	
	private static final Log _singleton = new Log();

	/** Initialization flag */
	private static boolean _initialized;
	/** Adapter log file directory plus pattern from server config */
	private static String _serverOptLog;
	
	/** Array of facilities enabled/disabled and log levels */
	private static FacInfo[] _facList = null;

	/** Journal log producer for adapter-specific logging */
	private static JournalLogProducer _logProducer = null;
	
	/**
	 * Builds the table once, sized by the largest code minus 100. Listed codes are enabled and
	 * gaps are disabled. Example: codes {100, 101, 103} give four entries with index 2 disabled,
	 * and _allFacilities "100 101 102 103".
	 */
	private static void initFacilities() {
		int maxIndex = Integer.MIN_VALUE;
		if (_facList == null) {
			int i;
			for (i = 0; i < LogMsg.FacilityList.length; i++) {
				int facIndex = LogMsg.FacilityList[i] - 100;
				if (facIndex > maxIndex) {
					maxIndex = facIndex;
				}
			}
			_facList = new FacInfo[maxIndex + 1];
			for (i = 0; i <= maxIndex; i++) {
				_facList[i] = new FacInfo();
				_facList[i].enabled = false;
			}
			for (i = 0; i < LogMsg.FacilityList.length; i++) {
				int j = LogMsg.FacilityList[i] - 100;
				_facList[j].enabled = true;
			}
			StringBuffer sb = new StringBuffer();
			for (i = 0; i <= maxIndex; i++) {
				sb.append((100 + i) + " ");
			}
			// Drops the trailing space so the string can match the bracketed list built in
			// logLevelChanged.
			_allFacilities = sb.deleteCharAt(sb.length() - 1).toString();
		}
	}
	
	private static void init() {

		if (_initialized)
			return;

		_serverOptLog = JournalLog.getLogOption();
		if (_serverOptLog != null) {
			// Splits the server log path after its last separator, keeping that separator on the
			// directory. Example: "logs/server.log" gives directory "logs/", full name
			// "server.log" and base name "server". A path with no separator uses "./".
			String fileNamePattern = _serverOptLog.replace('/', File.separatorChar);
			int lastSep = fileNamePattern.lastIndexOf(File.separator);
			if (lastSep >= 0) {
				_logDir = fileNamePattern.substring(0, lastSep + 1);
				_logFile = fileNamePattern.substring(lastSep + 1);
			} else {
				_logDir = "." + File.separator;
				_logFile = fileNamePattern;
			}

			_logFileFullName = _logFile;

			if (_logFile != null) {
				int pos = _logFile.lastIndexOf('.');
				if (pos >= 0)
					_logFile = _logFile.substring(0, pos);
			}
		}

		// register adapter's logging component
		JournalLogger.registerComponent("SAP", "Adapter for SAP");
		
		initFacilities();	
		
		Locale locale = InvokeState.getCurrentLocale();

		String bundle = "com.wm.adapter.sap.resources.WmSAPFacilitiesBundle";
		ResourceBundle rb = ResourceBundle.getBundle (bundle, locale);

		Locale gotThis = rb.getLocale();

		// If no bundle matches the requested language, the root bundle is used instead of one for
		// some other language.
		if (!gotThis.getLanguage().equals(locale.getLanguage())) {
			rb = ResourceBundle.getBundle (bundle, new Locale("",""));
		}

		
		String facilityDesc = "";
		int i, index;
		for (i = 0; i < LogMsg.FacilityList.length; i++) {
			index = LogMsg.FacilityList[i];
			// A missing description reuses the previous facility's text; the first facility falls
			// back to "".
			try {
				facilityDesc = rb.getString(Integer.toString(index));
			} catch (MissingResourceException ex) {
				// keep the previous description
			}
			// Facility ids are registered as four digits, e.g. 102 becomes "0102".
			JournalLogger.registerFacility("SAP", new DecimalFormat("0000").format(LogMsg.FacilityList[i]), facilityDesc);
		}
		_logProducer = JournalLog.newProducer();
		
		if (_logProducer == null) {
			// log producer could not be created
			String exMsg = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_LOG_PROD_NOT_INITIALIZED);
			// _initialized stays false here, so the failed setup is not marked complete.
			throw new IllegalStateException(exMsg);
		}
		_logProducer.setDefaultBundle(SAPAdapter.WMSAP_LOG_BUNDLE);
		_logProducer.setDefaultProductId(
				"SAP");
		
		_initialized = true;
		// Runs last so that a callback arriving during registration already finds _facList and
		// _logProducer set.
		JournalLogger.registerLevelChangeListener("SAP", _singleton, true);
	}
	
	/**
	 * Returns the directory where journal log file resides.
	 * 
	 */
	public static String getLogDir() {
		return _logDir;
	}

	public static String getLogFile() {
		return _logFile;
	}
	
	public static String getLogFileFullName() {
		return _logFileFullName;
	}

	//SAPJCO traces
	//SAPIDOC traces
	public void trace(int level, String message) {
		// The JCo/IDoc trace level is ignored; every trace line goes out as minor 1 on facility
		// 102 and is filtered by that facility's settings.
		log(1, 102, message);
	}

	/**
	 * Returns Integer.MAX_VALUE for a disabled facility, otherwise its current level. major must
	 * be a code whose index lies within _facList.
	 */
	public static final int getLevel(int major) {
		int index = major - 100;
		if (!_facList[index].enabled) {
			return Integer.MAX_VALUE;
		}
		return _facList[index].level;
	}

	private static final void _log(int minor, int major, Object[] args) {
		
		int index = major - 100;
		if (!_facList[index].enabled) {
			return;
		}
		// A message is written only when its bundle severity is at or below the facility level.
		// With the default level 0, only severity 0 or lower passes.
		int severity = WmSAPLogBundle.getSeverity(major, minor);
		if (severity > _facList[index].level) {
			return;
		}

		_logProducer.logEntry(major, minor, severity, null, args);
		
	}

	/**
	 * Bypasses facility and severity filtering and uses the caller's severity as given.
	 */
	public static final void log(int minor, int major, int severity, Object[] args) {
		
		_logProducer.logEntry(major, minor, severity, null, args);
			
	}

	public static final void log(int minor, int major) {
		
		_log(minor, major, null);
		
	}


	public static final void log(int minor, int major, String arg1) {
		
		String[] args = {arg1};
		_log(minor, major, args);
		
	}
	
	public static final void log(int minor, int major, String arg1, String arg2) {
		
		String[] args = {arg1, arg2};
		_log(minor, major, args);
		
	}

	public static final void log(int minor, int major, String arg1, String arg2, String arg3) {
		
		String[] args = {arg1, arg2, arg3};
		_log(minor, major, args);
		
	}

	public static final void log(int minor, int major, Throwable e) {
		// Uses toString() when the exception has no localized message, so the argument is never
		// null.
		String msg = e.getLocalizedMessage();
		if (msg == null) {
			msg = e.toString();
		}
		_log(minor, major, new String[] {msg});
	}
	
	public static final void log(int minor, int major, Date date) {
		
		String[] args = {date.toString()};
		_log(minor, major, args);
		
	}
	
	public static final void log(int minor, int major, Object[] args) {
		
		_log(minor, major, args);
			
	}


	/**
	 * Records the message in the transaction log for tid before the filtered journal log; the
	 * transaction record does not depend on facility filtering.
	 */
	public static final void logXtn(int minor, int major, String tid) {
		SAPTransactionManager.log(tid, minor, major, null);
		log(minor, major);
	}

	
	public static final void logXtn(int minor, int major, String tid, String arg1) {
		SAPTransactionManager.log(tid, minor, major, new String[] {arg1});
		log(minor, major, arg1);
	}
	
	public static final void logXtn(int minor, int major, String tid, String arg1, String arg2) {
		SAPTransactionManager.log(tid, minor, major, new String[] {arg1, arg2});
		log(minor, major, arg1, arg2);
	}

	public static final void logXtn(int minor, int major, String tid, String[] args) {
		SAPTransactionManager.log(tid, minor, major, args);
		log(minor, major, args);
	}

	/**
	 * The transaction log receives the exception itself, while the journal gets only its message
	 * text.
	 */
	public static final void logXtn(int minor, int major, String tid, Throwable e) {
		SAPTransactionManager.log(tid, e);
		log(minor, major, e);
	}

	/**
	 * Returns the log message for the given minor and major codes.
	 */
	public static final String getMessage (int minor, int major) {
		// Keys are "major.minor", e.g. major 101 and minor 19 resolve "101.19" in the client
		// locale.
		return _lbm.getStringResourceClientLocale(major + "." + minor);
	}

	public static final String getMessage (int minor, int major, Object args[]) {
		return _lbm.getStringResourceClientLocale(major + "." + minor, args);
	}
	
	public static final String getMessage (int minor, int major, String arg1) {
		return _lbm.getStringResourceClientLocale(major + "." + minor, new String[] {arg1});
	}

	public static final String getMessage (int minor, int major, String arg1, String arg2) {
		return _lbm.getStringResourceClientLocale(major + "." + minor, new String[] {arg1, arg2});
	}

	public static final String getMessage (int minor, int major, String arg1, String arg2, String arg3) {
		return _lbm.getStringResourceClientLocale(major + "." + minor, new String[] {arg1, arg2, arg3});
	}

	
	static {
		
		// Trace directory from SAPConfig, using WMSAP_DIR_LOGS and the watt.sap.jco.trace.dir
		// setting.
		String dir = SAPConfig.getProperty(WMSAP_DIR_LOGS, "watt.sap.jco.trace.dir");
		jcoTraceDirectory = dir;

		// The static block comes after every static field initializer, so init() does not have
		// _facList reset to null afterwards and finds _lbm and _singleton already set.
		init();
		
		try {
			// Listener registration failures from JCo or IDoc are ignored, so class loading still
			// succeeds without trace capture.
			JCo.addTraceListener(_singleton);
		} catch (Throwable t) {}

		try {
			JCoIDoc.getIDocFactory().addTraceListener(_singleton);
		} catch (Throwable t) {}
		
	}
	
}
