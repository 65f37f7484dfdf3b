/*
 * Records the application name, working directory, OS name, Java version and default locale when
 * constructed, and writes optional timestamped trace lines to a file. enableTracing opens the file
 * and sets the tracing flag. Each trace overload checks that flag without locking, then writes and
 * flushes under the object's lock. disableTracing clears the flag before closing the stream under
 * the same lock, so trace calls made before enabling or after disabling write nothing.
 */
package com.garderen.common.client.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds common application information (client side)
 */

public class AppInfo {

// public members

	public String appName = null;

// private members

	private String osType = null;
	private String javaVer = null;
	private String workingDir;

	private final String traceFile = "java_api.log";

	private boolean tracing = false;
	private PrintStream traceOut = null;
	/**
	 * SimpleDateFormat keeps mutable state, so it is only used inside the synchronized(this)
	 * blocks of the trace methods.
	 */
	private final DateFormat traceDateFormat;
	private final String traceDateString = "MM/dd/yyyy HH:mm:ss";

// private debug flags
	
	final private static boolean debug = false;
	final private static boolean enablePrettyTrace = false;

	private Locale locale = null;

	/**
	 * Class Constructor
	 * 
	 * @param apiName a string to identify the API
	 */
	public AppInfo(String apiName) {

		appName = apiName;
		workingDir = System.getProperty("user.dir");

		osType = System.getProperty("os.name");
		javaVer = System.getProperty("java.version");

// Set up the date format for trace output
		traceDateFormat = new SimpleDateFormat(traceDateString);
		traceDateFormat.setTimeZone(TimeZone.getDefault());
// get the default locale
		locale = Locale.getDefault();
	}

	public void disableTracing() {
		// Clearing the flag first makes new trace calls return early; a call already past its flag
		// check rechecks traceOut under the lock, so it cannot write to the closed stream.
		tracing = false;
		if (traceOut == null) {
			return; // tracing was never enabled
		}
		synchronized(this) {
			if (traceOut != null) {
				traceOut.flush();
				traceOut.close();
				traceOut = null;
			}
		}
	}

	public void enableTracing(String fileName) {
		if (tracing) {
			return; // tracing is already enabled
		}

		String path = null;
		if (fileName == null) {
			fileName = traceFile;
		}
		try {
			File file = new VFile(fileName);
			path = file.getAbsolutePath();
			// The stream is buffered and does not autoflush; each trace method flushes after
			// writing its entry.
			traceOut = new PrintStream(
				new BufferedOutputStream(new FileOutputStream(file)), false);
		} catch (Exception e) {
			// Any failure becomes an Error naming the absolute path if it was computed, otherwise
			// the given name (java_api.log when null was passed); tracing stays off.
			if (path == null) {
				path = fileName;
			}
			throw new Error("Could not create trace file: " + path);
		}
		tracing = (traceOut != null) ? true : false;
	}

	public void trace(int sid, int tid, Exception e) {
		if (!tracing) {
			return;
		}
		synchronized(this) {
			if (traceOut != null) {
				traceOut.print(traceDateFormat.format(
					new VDate(System.currentTimeMillis()).toDate()));
				traceOut.print("" + sid + "" + tid + ") "); 
				e.printStackTrace(traceOut);
				traceOut.flush();
			}
		}
	}

	public void trace(int sid, int tid, String s) {
		if (!tracing) {
			return;
		}
		synchronized(this) {
			if (traceOut != null) {
				traceOut.print(traceDateFormat.format(
					new VDate(System.currentTimeMillis()).toDate()));
				traceOut.print("" + sid + "" + tid + ") ");
				traceOut.println(s);
				traceOut.flush();
			}
		}
	}

	public void trace(int sid, int tid, String s, BobAttr ba) {
		if (tracing) {
			// The concatenation calls ba.toString(), which BobAttr turns into toString(true), its
			// wire form; a null ba appends "null".
			trace(sid, tid, s + " " + ba);
		}
	}

	/**
	 * Trace a message if tracing is enabled to the details file.
	 *
	 * @param s trace message
	 */
	public void trace(String s) {
		if (!tracing) {
			return;
		}
		synchronized(this) {
			if (traceOut != null) {
				traceOut.print(traceDateFormat.format(
					new VDate(System.currentTimeMillis()).toDate()));
				traceOut.println(" " + s);
				traceOut.flush();
			}
		}
	}
}
