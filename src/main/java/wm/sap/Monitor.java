/*
 * Serves monitoring tasks for adapter log files and JCo trace files: listing them, cutting them
 * into offset ranges, showing a range of text, and deleting traces. All inputs and outputs pass
 * through the IData pipeline, and results and errors are mostly reported as "message" or
 * "RFCmessage" strings rather than thrown. Log files live under Log.getLogDir() and traces under
 * jcoTraceDirectory; chopSAPLog, deleteSingle and parseFile resolve caller-given names against one
 * of them and use isInDirectory to refuse paths outside it. display instead strips any directory
 * from the name and accepts only JCo trace names or names found by getServerLogList, which getList
 * also uses for its log table.
 */
package wm.sap;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.LogMsg;
import com.wm.adapter.sap.util.SAPConfig;
import com.wm.adapter.sap.util.TraceFilter;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.net.EncodeURL;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Vector;

public final class Monitor
    implements Constants, LogMsg 
{
    public static final void chopSAPLog(IData pipeline) 
        throws ServiceException
    {
		IDataCursor cursor = pipeline.getCursor();

		// fullName
		if(!cursor.first("fullName")) {
			String exMsg = SAPAdapter.getMessage(
				WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING, "\"fullName\"");
			throw new ServiceException(exMsg);
		}
		String fullName= (String)cursor.getValue();
		if(fullName == null) {
			String exMsg = SAPAdapter.getMessage(
				WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING, "\"fullName\"");
			throw new ServiceException(exMsg);
		}
        // The name is appended to the log directory string, and the canonical-path check then
        // refuses anything that lands outside that directory, for example a name containing "..".
        fullName = Log.getLogDir() + fullName;
		if (!isInDirectory(new File(Log.getLogDir()), new File(fullName))) {
			String exMsg = SAPAdapter.getMessage(
				WmSAPResourceBundle.WMSAP_INVALID__LOG_FILE_PATH);
			throw new ServiceException(exMsg);
		}
		// The last path segment is used for messages and output; urlName is the URL-encoded full
		// path.
		String name = fullName.substring( fullName.lastIndexOf(File.separator)+1);
		String urlName = EncodeURL.encode(fullName);
		String message = "Ok";

		try {
			RandomAccessFile logFile = new RandomAccessFile(fullName, "r");
			long size = logFile.length();
			Vector<String> collectPosit = new Vector<String>(10);

			// Each pass records a start offset, skips 500000 bytes and finishes the current line,
			// so every part ends on a line boundary; a file of about 1,200,000 bytes gives starts
			// near 0, 500,000 and 1,000,000, three parts.
			long i = 0;
			int n = 0;
			int forward = 500000;
			while(i < size) {
				collectPosit.addElement(String.valueOf(i));
				n++;
				try {
				 	// Near the end of the file skipBytes stops short and readLine leaves the
				 	// pointer at the file length, which ends the loop.
				 	logFile.skipBytes(forward);
					logFile.readLine();
					i = logFile.getFilePointer();
				}
				catch (EOFException eof) {break; }

			}
			logFile.close();
			String numOfParts = String.valueOf(n);
			cursor.insertAfter("numOfParts", numOfParts);
			// Row 0 holds each part's start and row 1 its end, built by dropping the first start
			// and appending the file size: starts [0, 500123] with size 800000 give ends [500123,
			// 800000].
			String[][] parts= new String[2][n];
			// n is zero only for an empty file; the guard keeps removeElementAt(0) away from an
			// empty vector, leaving both rows empty.
			if(n>0){
			    collectPosit.copyInto(parts[0]);
			    collectPosit.removeElementAt(0);
			    collectPosit.addElement(String.valueOf(size));
			    collectPosit.copyInto(parts[1]);
			}
			cursor.insertAfter("parts", parts);
		}
		catch (java.io.IOException ioe) {
			   // A read failure is reported in "message" instead of being thrown, so "numOfParts"
			   // and "parts" may be missing from the output.
			   message = SAPAdapter.getMessage(
						WmSAPResourceBundle.WMSAP_ERROR_READING_LOG_FILE, name);
		}
		cursor.insertAfter("message", message);
		cursor.insertAfter("name", name);
		cursor.insertAfter("urlName", urlName);
		cursor.destroy();
	}

    public static final void deleteAll(IData pipeline) 
        throws ServiceException
    {
		IDataCursor cursor = pipeline.getCursor();

		// type
		if(!cursor.first("type")) {
			String exMsg = SAPAdapter.getMessage(
				WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING, "\"type\"");
			throw new ServiceException(exMsg);
		}
		String type = (String)cursor.getValue();
		if(type == null) {
			String exMsg = SAPAdapter.getMessage(
				WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING, "\"type\"");
			throw new ServiceException(exMsg);
		}
		Vector<String> failedOnes = new Vector<String>(5);

		// Only the type "RFC" deletes anything; any other value returns just an empty "failedList"
		// and no "RFCmessage".
		if (type.equals("RFC")) {
			File serverRoot = new File(jcoTraceDirectory);
			TraceFilter traceFilter = new TraceFilter();
			String[] dirContent = serverRoot.list(traceFilter);
			// list returns null when the trace directory is missing or unreadable; the caller then
			// gets only "invalidDir" and no "failedList".
			if (dirContent == null) {
				Log.log(34, 112, jcoTraceDirectory);
				cursor.insertAfter("invalidDir", jcoTraceDirectory);
				cursor.destroy();
				return ;
			}
			for (int i = 0; i < dirContent.length; i++) {
				File traceFile = new File(serverRoot, dirContent[i]);
				// Files whose delete fails are collected by name and reported as still open.
				if (!traceFile.delete()) {
					failedOnes.addElement(dirContent[i]);
				}
			}
			String RFCmessage = new String(
					(failedOnes.size() == 0) ? "Ok"
					: SAPAdapter.getMessage(
									WmSAPResourceBundle.WMSAP_TRACE_FILES_STILL_OPEN));
			cursor.insertAfter("RFCmessage", RFCmessage);
		}

		String failedList[] = new String[failedOnes.size()];
		failedOnes.copyInto(failedList);
		cursor.insertAfter("failedList", failedList);
		cursor.destroy();
	}

	public static final void deleteSingle(IData pipeline) 
        throws ServiceException
    {
		IDataCursor cursor = pipeline.getCursor();

		// fullName
		if(!cursor.first("fullName")) {
			String exMsg = SAPAdapter.getMessage(
				WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING, "\"fullName\"");
			throw new ServiceException(exMsg);
		}
		String fullName = (String)cursor.getValue();
		if(fullName == null) {
			String exMsg = SAPAdapter.getMessage(
				WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING, "\"fullName\"");
			throw new ServiceException(exMsg);
		}
		String name = null;
		File traceFile = null;

		name = fullName;
		// The name is resolved inside the trace directory, and the check compares against that
		// directory's canonical form, obtained through the "." child.
		traceFile = new File(jcoTraceDirectory, fullName);
		if (!isInDirectory(new File(jcoTraceDirectory, "."), traceFile)) {
			String exMsg = SAPAdapter.getMessage(
				WmSAPResourceBundle.WMSAP_INVALID__LOG_FILE_PATH);
			throw new ServiceException(exMsg);
		}
		// A missing file and a failed delete are both reported through "RFCmessage" rather than
		// thrown.
		if (!traceFile.exists()) {
			String RFCmessage = SAPAdapter.getMessage(
									WmSAPResourceBundle.WMSAP_TRACE_FILE_DOES_NOT_EXIST, name);
			cursor.insertAfter("RFCmessage", RFCmessage);
		}
		else {
			String RFCmessage = 
				(traceFile.delete()) ? "Ok" :
				SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_TRACE_FILE_STILL_OPEN, name);
			cursor.insertAfter("RFCmessage", RFCmessage);
		}
		cursor.destroy();
	}

	public static final void display(IData pipeline)  
        throws ServiceException
    {

		IDataCursor cursor = pipeline.getCursor();

		// fullName
		if(!cursor.first("fullName")) {
			String exMsg = SAPAdapter.getMessage(
				WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING, "\"fullName\"");
			throw new ServiceException(exMsg);
		}
		String fullName = (String)cursor.getValue();
		if(fullName == null) {
			String exMsg = SAPAdapter.getMessage(
				WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING, "\"fullName\"");
			throw new ServiceException(exMsg);
		}
		// begin
		if(!cursor.first("begin")) {
			String exMsg = SAPAdapter.getMessage(
				WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING, "\"begin\"");
			throw new ServiceException(exMsg);
		}
		String begin = (String)cursor.getValue();
		// end
		if(!cursor.first("end")) {
			String exMsg = SAPAdapter.getMessage(
				WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING, "\"end\"");
			throw new ServiceException(exMsg);
		}
		String end = (String)cursor.getValue();

		// Any directory part of fullName is dropped and the rest trimmed, so only a bare file name
		// inside one of the two known directories can be read.
		String name = fullName.substring(fullName.lastIndexOf(File.separator)+1).trim();
		String type = null;
		File traceFile = null;

		// Names beginning with "jco_" or "dev_jco" and ending in "trc" are treated as RFC traces
		// in the trace directory, e.g. "dev_jco_rfc.trc"; any other name must appear in the server
		// log list and is read from the log directory.
		if ( !(name.startsWith("jco_") || name.startsWith("dev_jco")) || !name.endsWith("trc")) {
			if ( !isPartOfServerLogList( name) ) {
				String exMsg = SAPAdapter.getMessage(
					WmSAPResourceBundle.WMSAP_INVALID__LOG_FILE_PATH);
				throw new ServiceException(exMsg);
			}
			type = "SAP";
			traceFile = new File(Log.getLogDir(), name);
		}
		else {
			type = "RFC";
			traceFile = new File(jcoTraceDirectory, name);
		}

		int beginInt;
		try {
			beginInt = Integer.parseInt(begin);
		}
		catch (NumberFormatException nfe) {
			String exMsg = SAPAdapter.getMessage(
				WmSAPResourceBundle.WMSAP_INPUT_PARM_NOT_A_NUMBER, "\"begin\"");
			throw new ServiceException(exMsg);
		}
		int endInt;
		try {
			endInt = Integer.parseInt(end);
		}
		catch (NumberFormatException nfe) {
			String exMsg = SAPAdapter.getMessage(
				WmSAPResourceBundle.WMSAP_INPUT_PARM_NOT_A_NUMBER, "\"end\"");
			throw new ServiceException(exMsg);
		}
		String message;
		if (!traceFile.exists()) {
			if (type.equals("RFC")) {
				message = SAPAdapter.getMessage(
								WmSAPResourceBundle.WMSAP_TRACE_FILE_DOES_NOT_EXIST, name);
			}
			else {
				message = SAPAdapter.getMessage(
								WmSAPResourceBundle.WMSAP_LOG_FILE_DOES_NOT_EXIST, name);
			}
		}
		else {
			FileInputStream fis = null;
			BufferedReader br = null;
			try {
				// The range counts decoded UTF-8 characters, not bytes: begin 100 and end 600 skip
				// 100 characters, then read up to 500 into the buffer.
				int len = endInt - beginInt;
				char[] data = new char[len];
				fis = new FileInputStream(traceFile);
				br = new BufferedReader(
									  new InputStreamReader(fis, "UTF-8"));
				br.skip(beginInt);
				br.read(data);
				String traceData = new String(data);
				message = "Ok";
				cursor.insertAfter("traceData", traceData);
			}
			catch (IOException ioe) {
				message = SAPAdapter.getMessage(
								WmSAPResourceBundle.WMSAP_TRACE_FILE_CANNOT_BE_READ, name);
			}
			finally {
				// Both streams go through closeStream, so a null or already closed stream is
				// tolerated whichever step failed.
				closeStream(fis);
				closeStream(br);
			}
		}
		cursor.insertAfter("message", message);
		cursor.insertAfter("name", name);
		cursor.insertAfter("type", type);
		cursor.destroy();
	}   // display

	/**
	 * Canonical paths resolve "." and ".." segments before the prefix test, and appending a
	 * separator stops "/logs" from matching "/logs2/x"; an IOException while resolving counts as
	 * outside.
	 */
	private static boolean isInDirectory(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			if (!dirPath.endsWith(File.separator)) {
				dirPath += File.separator;
			}
			return file.getCanonicalPath().startsWith(dirPath);
		}
		catch (IOException e) {
			return false;
		}
	}

	/**
	 * Closes a stream when it is non-null and swallows any IOException, so cleanup never masks the
	 * method's own result.
	 */
	private static void closeStream(Closeable stream) {
        if (null != stream) {
            try {
                stream.close();
            } catch (java.io.IOException e) {
                // nothing we can do: ignore exception and continue
            }
        }		
	}

	/**
	 * Matches the exact file name against column 0 of the server log table; no table means no
	 * match.
	 */
	private static final boolean isPartOfServerLogList(String fullname) {
		boolean retVal = false;
		String[][] logPropertyTable = getServerLogList();
		if (logPropertyTable != null) {
			for (int i = 0; i < logPropertyTable.length; i++) {
				String logfileName = logPropertyTable[i][0];
				if (fullname.equals(logfileName)) {
					retVal = true;
					break;
				}
			}
		}
		return retVal;
	}

	/**
	 * Two passes over the log directory: the first counts names starting with the log file prefix,
	 * so the table can be sized exactly, and the second fills it.
	 */
	private static final String[][] getServerLogList() {
        int count = 0;
		String path = Log.getLogDir();
		File sapLogs = new File(path);
		String[] logDirContent = sapLogs.list();
		String logPrefix = Log.getLogFile();
		if (logDirContent != null) {
			for (int i = 0; i < logDirContent.length; i++) {
				if (logDirContent[i].startsWith(logPrefix)) {
					count++;
				}
			}
		}

		// Stays null when the directory is unreadable or has no matching names, which callers test
		// for before using it.
		String[][] logPropertyTable = (String[][]) null;
		if (count > 0) {
			logPropertyTable = new String[count][3];
			int j = 0;
			for (int i = 0; i < logDirContent.length; i++) {
				if (logDirContent[i].startsWith(logPrefix)) {
					// Each row holds the name, the length in bytes and the last-modified time as a
					// Date string; the path is joined by plain string concatenation.
					File traceFile = new File( path + logDirContent[i]);
					logPropertyTable[j][0] = logDirContent[i];
					logPropertyTable[j][1] = String.valueOf(traceFile.length());
					logPropertyTable[j][2] = new Date(traceFile.lastModified()).toString();
					j++;
				}
			}
		}
		return logPropertyTable;
	}   // getServerLogList

	public static final void getList(IData pipeline)
        throws ServiceException 
    {
        File logDir = new File(jcoTraceDirectory);
        TraceFilter traceFilter = new TraceFilter();
        String[] dirContent = logDir.list(traceFilter);
        // An unreadable trace directory yields only "invalidDir", and the server log table is not
        // built in that case.
        if (dirContent == null) {
            Log.log(34, 112, jcoTraceDirectory);
            IDataCursor cursor = pipeline.getCursor();
            cursor.insertAfter("invalidDir", jcoTraceDirectory);
            cursor.destroy();
            return ;
        }
        int length = dirContent.length;
        String[][] propertyTable = new String[length][3];
        for (int i = 0; i < length; i++) {
            File traceFile = new File(logDir, dirContent[i]);
            propertyTable[i][0] = dirContent[i];
            propertyTable[i][1] = String.valueOf(traceFile.length());
            propertyTable[i][2] = new Date(traceFile.lastModified()).toString();
        }
        String[][] logPropertyTable = getServerLogList();

        IDataCursor cursor = pipeline.getCursor();
        // Each table is added only when it has content, so callers must handle either key being
        // absent.
        if (length > 0) {
            cursor.insertAfter("propertyTable", propertyTable);
        }
        if (logPropertyTable != null) {
            cursor.insertAfter("logPropertyTable", logPropertyTable);
        }
        cursor.destroy();
    }

	public static final void parseFile(IData pipeline)  
        throws ServiceException
    {
		IDataCursor cursor = pipeline.getCursor();

		// name
		if(!cursor.first("name")) {
			String exMsg = SAPAdapter.getMessage(
				WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING, "\"name\"");
			throw new ServiceException(exMsg);
		}
		String name = (String)cursor.getValue();
		if(name == null) {
			String exMsg = SAPAdapter.getMessage(
				WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING, "\"name\"");
			throw new ServiceException(exMsg);
		}

		// The trace directory is tried first; if the file is not there, the working directory is
		// used, and the containment check runs against whichever directory was chosen.
		File traceDir = new File(jcoTraceDirectory, ".");
		File traceFile = new File(jcoTraceDirectory, name);
		if (!traceFile.exists()) {
			traceDir = new File(".");
			traceFile = new File(".", name);
		}
		if (!isInDirectory(traceDir, traceFile)) {
			String exMsg = SAPAdapter.getMessage(
				WmSAPResourceBundle.WMSAP_INVALID__LOG_FILE_PATH);
			throw new ServiceException(exMsg);
		}
		String message;
		if (!traceFile.exists()) {
			message = SAPAdapter.getMessage(
								WmSAPResourceBundle.WMSAP_TRACE_FILE_DOES_NOT_EXIST, name);
		}
		else {
			try {
				FileInputStream fis = new FileInputStream(traceFile);
				// available() is taken as the file size; it bounds the scan and becomes the end
				// offset of the last entry.
				int size = fis.available();
				BufferedInputStream bis = new BufferedInputStream(fis);

				int n = 0;
				Vector<String> collectDates = new Vector<String>(10);
				Vector<String> collectPosit = new Vector<String>(10);
				long skipped;
				int nextStart = 0;
				byte nextByte;
				byte[] timeStamp;

				// A byte-level state machine finds entry headers of the form "**** E" or "**** T";
				// any byte that breaks the pattern returns the state to MESSAGE.
				byte state = MESSAGE;

				// The loop stops three bytes before the end, so a header that starts in the last
				// three bytes is never counted.
				for (int i = 0; i < size - 3; i++) {
					nextByte = (byte) bis.read();
					switch (state) {
						case MESSAGE: {
							if (nextByte == STAR) {
								// The offset of the first star of a candidate header becomes that
								// entry's start offset.
								nextStart = i;
								state = ONE_STAR;
								break;
							}
							state = MESSAGE;
							break;
						}
						case ONE_STAR: {
							if (nextByte == STAR) {
								state = TWO_STARS;
								break;
							}
							state = MESSAGE;
							break;
						}
						case TWO_STARS: {
							if (nextByte == STAR) {
								state = THREE_STARS;
								break;
							}
							state = MESSAGE;
							break;
						}
						case THREE_STARS: {
							if (nextByte == STAR) {
								state = FOUR_STARS;
								break;
							}
							state = MESSAGE;
							break;
						}
						case FOUR_STARS: {
							if (nextByte == SPACE) {
								state = FOUR_STARS_SPACE;
								break;
							}
							state = MESSAGE;
							break;
						}
						case FOUR_STARS_SPACE: {
							if (nextByte == CAP_E || nextByte == CAP_T) {
								state = NEXT_ENTRY;
								break;
							}
							state = MESSAGE;
							break;
						}
						// This case runs on the byte after the E or T, which is already consumed;
						// skipping 19 more bytes and reading 15 timestamp bytes gives 35 bytes in
						// all, matched by i += 34 plus the loop's own increment.
						case NEXT_ENTRY: {
							n++;
							skipped = bis.skip(19);
							if (skipped < 19) {  // skip may return fewer bytes than requested
								bis.skip(19 - skipped);
							}
							timeStamp = new byte[19];
							for (int j = 0; j < 19; j++) {
								// Positions 4 and 7 are set to '/' and 13 and 16 to ':', while the
								// other 15 positions take the next bytes read, giving a
								// 19-character stamp.
								switch (j) {
									case 4:
									case 7:
										timeStamp[j] = 47;    // '/'
										break;
									case 13:
									case 16:
										timeStamp[j] = 58;    // ':'
										break;
									default:
										timeStamp[j] = (byte) bis.read();
										break;
								}
							}
							collectDates.addElement(new String(timeStamp));
							collectPosit.addElement(String.valueOf(nextStart));
							state = MESSAGE;
							i += 34;
							break;
						}
						default: {
							state = MESSAGE;
						}
					}
				}
				bis.close();
				fis.close();
				message = "Ok";

				String numOfParts = String.valueOf(n);
				cursor.insertAfter("numOfParts", numOfParts);
				if (n > 0) {
					// Rows are the entry dates, their start offsets, and their end offsets: each
					// next start, with the file size after the last.
					String[][] parts = new String[3][n];
					collectDates.copyInto(parts[0]);
					collectPosit.copyInto(parts[1]);
					collectPosit.removeElementAt(0);
					collectPosit.addElement(String.valueOf(size));  // end offset of the last entry
					collectPosit.copyInto(parts[2]);
					cursor.insertAfter("parts", parts);
				}
				else {
					// A readable file with no headers gives "numOfParts" of "0", no "parts", and a
					// no-entries message.
					message = SAPAdapter.getMessage(
									WmSAPResourceBundle.WMSAP_TRACE_FILE_HAS_NO_ENTRIES);
				}
			}
			catch (IOException ioe) {
				message = SAPAdapter.getMessage(
								WmSAPResourceBundle.WMSAP_ERROR_READING_TRACE_FILE, name);
			}
		}
		cursor.insertAfter("message", message);
		cursor.destroy();
	}

    private static final byte STAR              = 42; // '*'
    private static final byte SPACE             = 32;
    private static final byte CAP_E             = 69;
    private static final byte CAP_T             = 84;
    
    /**
     * Parser states, one for each prefix length of the header pattern matched so far, plus
     * NEXT_ENTRY once a full header has been seen.
     */
    private static final byte MESSAGE           = 0;
    private static final byte ONE_STAR          = 1;
    private static final byte TWO_STARS         = 2;
    private static final byte THREE_STARS       = 3;
    private static final byte FOUR_STARS        = 4;
    private static final byte FOUR_STARS_SPACE  = 5;
    private static final byte NEXT_ENTRY        = 6;
    
    /**
     * Read once from SAPConfig when the class is initialized and shared by every trace operation
     * in this class.
     */
    private static final String jcoTraceDirectory = 
        SAPConfig.getProperty(
            WMSAP_DIR_LOGS,
            "watt.sap.jco.trace.dir"
        );

    static final Monitor _instance = new Monitor();

    static Monitor _newInstance() { 
        return new Monitor(); 
    }

    static Monitor _cast(Object o) { 
        return (Monitor)o; 
    }

}
