/*
 * Records debug messages and crashes to a log file in the external storage root, mirrors each
 * message to logcat, and uploads saved crash logs to a server. A single instance is built by
 * instance(Context, boolean), whose first call fixes the debug flag; when that flag is false
 * nothing is written or sent. Every logging method passes through printLine, which tags the line
 * with the calling location and thread, and then through info, which rotates the file past its
 * size limit, writes a device header once per file and appends a timestamped line. On an uncaught
 * exception the file is renamed with a UTC timestamp and the previous handler is called. A
 * background thread started by the constructor posts these renamed files and deletes the ones the
 * server accepts.
 */
package wj.app.lib.logger;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class Logger implements Thread.UncaughtExceptionHandler {
	/**
	 * Stays null until the first instance(Context, boolean) call, which sets it once; later calls
	 * cannot change it.
	 */
	private static Boolean isDebug = null;

	private static Logger self;

	private static final String MESSAGE_FORMAT = "[%s; %s(%s)]: %s";
	private static final String CLASS_LOCATION_FORMAT = "%s.%s:%s";
	public static final String EMPTY_STRING = "";

	/**
	 * Class-name prefixes that getLocation uses to skip logging frames when it looks for the real
	 * caller.
	 */
	private static final String THIS_NAME = Logger.class.getName();
	private static final String THAT_NAME = Log.class.getName();

	public static String TAG;

	/**
	 * True while the current file still lacks the device header; info sets it again whenever it
	 * recreates the file.
	 */
	private boolean needToHead = true;
	/**
	 * Size in bytes, about 1 MB, past which info deletes the log and starts a new one.
	 */
	private static final int SIZE_LIMIT = 1000000;
	/**
	 * The live log file, TAG.log in the external storage root; uncaughtException repoints it to
	 * the renamed crash file.
	 */
	private File LOGFILE;

	Context context = null;
	/**
	 * Append-mode writer on LOGFILE, opened lazily by info and reset to null when the file is
	 * recreated.
	 */
	BufferedWriter bw = null;

	/**
	 * Does nothing unless debug is on. It names the file after the package, makes sure the file
	 * exists, saves the current default handler for chaining and starts the upload thread. The
	 * instanceof check stops a second Logger from registering over the first and then chaining
	 * into it.
	 */
	protected Logger(Context c) {
		if (isDebug) {
			context = c;
			TAG = context.getPackageName();
			LOGFILE = new File(Environment.getExternalStorageDirectory() + File.separator + TAG + ".log");
			try {
				if (!LOGFILE.exists()) {
					LOGFILE.createNewFile();
				}
			} catch (IOException e) {
				android.util.Log.e("LOGGER", "Log file create error: " + e.getLocalizedMessage());
			}
			defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
			if (defaultExceptionHandler != null)
				info("current handler class = " + defaultExceptionHandler.getClass().getName());

			if (!(defaultExceptionHandler instanceof Logger)) {
				Thread.setDefaultUncaughtExceptionHandler(this);
				info("handler registered\n");
			}
			new Thread() {
				public void run() {
					sendLogs();
				};
			}.start();
		}
	}

	private static String URL = "https://logs.example/";

	/**
	 * Creates the singleton on the first call. Later calls return it and ignore both arguments, so
	 * the first caller decides the context and the debug flag.
	 */
	public static synchronized Logger instance(Context c, boolean debug) {
		if (isDebug == null)
			isDebug = debug;
		if (self == null)
			self = new Logger(c);
		if (isDebug) {
			android.util.Log.d("LOGGER", "THIS_NAME " + THIS_NAME);
			android.util.Log.d("LOGGER", "THAT_NAME " + THAT_NAME);
		}

		return self;
	}

	/**
	 * Returns the existing instance, which is null if the two-argument overload has not run yet.
	 */
	public static Logger instance() {
		if (self == null || isDebug == null) {
			if (isDebug)
				android.util.Log.d("LOGGER", "can not create Logger instance without context or isDebug flag");
		}

		return self;
	}

	/**
	 * Shared formatter for each entry's timestamp; it is only used inside the synchronized info.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

	/**
	 * Synchronized so that rotation, header and entry are written as one unit across threads. I/O
	 * errors are dropped silently, so a failed write loses the line without affecting the caller.
	 */
	private synchronized void info(String desc) {
		try {
			boolean canRecord = true;
			// If the file is gone or larger than SIZE_LIMIT, it is deleted and recreated, and the
			// header is written again. If recreation fails, canRecord becomes false and this entry
			// is lost.
			if (!LOGFILE.exists() || LOGFILE.length() > SIZE_LIMIT) {
				boolean resDeleteFile = true;
				boolean resCreateFile = false;
				bw = null;
				if (LOGFILE.exists()) {
					resDeleteFile = LOGFILE.delete();
				}
				if (resDeleteFile) {
					resCreateFile = LOGFILE.createNewFile();
				}
				if (resCreateFile) {
					canRecord = true;
					needToHead = true;
				} else {
					canRecord = needToHead = false;
				}
			}
			// Opening in append mode keeps earlier entries when the writer is reopened, for
			// example after a restart.
			if (bw == null && LOGFILE.exists())
				bw = new BufferedWriter(new FileWriter(LOGFILE, true));
			if (canRecord) {
				if (bw != null) {
					if (needToHead) {
						try {
							bw.write(String.format("%1$tF %1$tT --------------------------------------------------\n",
									Calendar.getInstance()));

							PackageManager pm = context.getPackageManager();
							PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
							bw.write("APP_VERSION: " + pi.versionName + "\n");
							bw.write("APP_PACKAGE: " + pi.packageName + "\n");
							bw.write("FILES_PATH: " + context.getFilesDir().getAbsolutePath() + "\n");

							// The device-id lookup can throw, so a failure is written as not
							// available and the rest of the header continues.
							try {
								TelephonyManager tm = (TelephonyManager) context
										.getSystemService(Context.TELEPHONY_SERVICE);
								bw.write("IMEI: " + tm.getDeviceId() + "\n");
							} catch (Exception e2) {
								bw.write("IMEI: not available\n");
							}

							bw.write("BOARD: " + Build.BOARD + "\n");
							bw.write("BOOTLOADER: " + Build.BOOTLOADER + "\n");
							bw.write("BRAND: " + Build.BRAND + "\n");
							bw.write("CPU_ABI: " + Build.CPU_ABI + "\n");
							bw.write("CPU_ABI2: " + Build.CPU_ABI2 + "\n");
							bw.write("DEVICE: " + Build.DEVICE + "\n");
							bw.write("DISPLAY: " + Build.DISPLAY + "\n");
							bw.write("FINGERPRINT: " + Build.FINGERPRINT + "\n");
							bw.write("HARDWARE: " + Build.HARDWARE + "\n");
							bw.write("HOST: " + Build.HOST + "\n");
							bw.write("ID: " + Build.ID + "\n");
							bw.write("MANUFACTURER: " + Build.MANUFACTURER + "\n");
							bw.write("MODEL: " + Build.MODEL + "\n");
							bw.write("PRODUCT: " + Build.PRODUCT + "\n");
							bw.write("SERIAL: " + Build.SERIAL + "\n");
							bw.write("TAGS: " + Build.TAGS + "\n");
							bw.write("TIME: " + Build.TIME + "\n");
							bw.write("TYPE: " + Build.TYPE + "\n");
							bw.write("USER: " + Build.USER + "\n");

							bw.write("VERSOIN_CODENAME: " + Build.VERSION.CODENAME + "\n");
							bw.write("VERSION_INCREMENTAL: " + Build.VERSION.INCREMENTAL + "\n");
							bw.write("VERSION_RELEASE: " + Build.VERSION.RELEASE + "\n");
							bw.write("VERSION_SDK_INT: " + Build.VERSION.SDK_INT + "\n");

							bw.write("RADIO_VERSION: " + Build.getRadioVersion() + "\n");

						} catch (PackageManager.NameNotFoundException e1) {
							// The header stops at the failing package lookup; the stack trace is
							// written in its place and the entry still follows.
							StringWriter sw = new StringWriter();
							PrintWriter pw = new PrintWriter(sw);
							e1.printStackTrace(pw);
							bw.write("NameNotFoundException: " + sw.toString() + "\n");
						} catch (Exception e1) {
							bw.write("Ups..." + "\n");
						}

						bw.write("\n");

						needToHead = false;
					}
					bw.write(sdf.format(Calendar.getInstance().getTime()));
					bw.write(" ");
					bw.write(desc);
					bw.write("\n");
					// Flushing after every entry keeps the file complete if the process dies right
					// afterwards.
					bw.flush();
				}
			}
		} catch (IOException e) {
		}

	}

	/**
	 * Builds "[location; thread name(thread id)]: message", e.g. "[MainActivity.onCreate:42;
	 * main(1)]: started", and sends it to both the file and logcat.
	 */
	private void printLine(int priority, String msg) {
		String line = String.format("[%s; %s(%s)]: %s", new Object[] { getLocation(),
				Thread.currentThread().getName(), Long.valueOf(Thread.currentThread().getId()), msg });
		info(line);
		android.util.Log.println(priority, TAG, line);
	}

	/**
	 * Same as the message form, but the full stack trace of e serves as the message.
	 */
	private void printLine(int priority, Exception e) {
		String line = String.format("[%s; %s(%s)]: %s", new Object[] { getLocation(),
				Thread.currentThread().getName(), Long.valueOf(Thread.currentThread().getId()),
				android.util.Log.getStackTraceString(e) });
		info(line);
		android.util.Log.println(priority, TAG, line);
	}

	/**
	 * Uses String.format, so a bad pattern or mismatched arguments throw in the caller's thread.
	 */
	public void printLine(int priority, String format, Object... args) {
		if (isDebug)
			printLine(priority, String.format(format, args));
	}

	/**
	 * Priority 3 is android.util.Log.DEBUG, the same level d uses; 5 below is WARN and 6 is ERROR.
	 */
	public void i(String message) {
		if (isDebug)
			printLine(3, message);
	}

	public void i(String format, Object... args) {
		if (isDebug)
			printLine(3, format, args);
	}

	public void d(String message) {
		if (isDebug)
			printLine(3, message);
	}

	public void d(String format, Object... args) {
		if (isDebug)
			printLine(3, format, args);
	}

	public void w(String message) {
		if (isDebug)
			printLine(5, message);
	}

	public void w(String format, Object... args) {
		if (isDebug)
			printLine(5, format, args);
	}

	public void e(String message) {
		if (isDebug)
			printLine(6, message);
	}

	public void e(Exception e) {
		if (isDebug)
			printLine(6, e);
	}

	public void e(String format, Object... args) {
		if (isDebug)
			printLine(6, format, args);
	}

	/**
	 * Skips frames until it reaches the first frame from this class, matching by prefix so nested
	 * classes count too. It then returns the next frame that is from neither this class nor
	 * THAT_NAME. If no such frame exists it returns null, which String.format prints as "null".
	 * Frames whose class cannot be loaded are skipped.
	 */
	private static String getLocation() {
		StackTraceElement[] traces = Thread.currentThread().getStackTrace();
		String location = null;
		boolean isNextTraceElement = false;
		for (StackTraceElement trace : traces) {
			try {
				if (!isNextTraceElement) {
					if (trace.getClassName().startsWith(THIS_NAME)) {
						isNextTraceElement = true;
					}
				} else {
					if (!trace.getClassName().startsWith(THIS_NAME)
							&& !trace.getClassName().startsWith(THAT_NAME)) {
						Class<?> clazz = Class.forName(trace.getClassName());
						location = String.format(CLASS_LOCATION_FORMAT,
								new Object[] { getClassName(clazz), trace.getMethodName(),
										Integer.valueOf(trace.getLineNumber()) });
						break;
					}
				}
			} catch (ClassNotFoundException ignored) {
			}
		}
		return location;
	}

	/**
	 * Recurses outward through enclosing classes: for MainActivity$1 the simple name is empty, so
	 * MainActivity is used. A null class gives the empty string.
	 */
	private static String getClassName(Class<?> c) {
		if (c == null) {
			return EMPTY_STRING;
		}

		String name = c.getSimpleName();

		// anonymous classes have no simple name, use the enclosing one
		if (TextUtils.isEmpty(name)) {
			name = getClassName(c.getEnclosingClass());
		}

		return name;
	}

	/**
	 * The handler that was the default before registration; uncaughtException passes each crash on
	 * to it.
	 */
	Thread.UncaughtExceptionHandler defaultExceptionHandler;

	/**
	 * Writes the trace to the file and logcat, then renames the log so a later upload scan will
	 * find it. Finally it hands the crash to the previous handler so normal crash handling still
	 * happens.
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		if (isDebug) {
			Writer result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			ex.printStackTrace(printWriter);
			info("!!!!!!! uncaughtException");
			info(result.toString());
			info("!!!!!!!!!!!!!!!!!!!!!!!!!");
			android.util.Log.e(TAG, "!!!!!!! uncaughtException\n" + result.toString());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdHHmmss",Locale.US);

			File SAVEDLOGFILE = new File(Environment.getExternalStorageDirectory() + File.separator + TAG + "_"
					+ sdf.format(Calendar.getInstance(TimeZone.getTimeZone("GMT+00")).getTime()) + ".log");
			if (LOGFILE.exists()) {
				if (!SAVEDLOGFILE.equals(LOGFILE)) {
					LOGFILE.renameTo(SAVEDLOGFILE);
					// Later info calls append to the renamed file, since it still exists.
					LOGFILE = SAVEDLOGFILE;
				}
			}
			if (defaultExceptionHandler != null)
				defaultExceptionHandler.uncaughtException(thread, ex);
		}

	}

	/**
	 * Matches only TAG_*.log, so the live TAG.log is never uploaded, only files renamed after
	 * crashes. file.list can return null if the directory cannot be read.
	 */
	private static String[] serchLogs() {
		File file = new File(Environment.getExternalStorageDirectory() + File.separator);
		if (!file.exists()) {
			android.util.Log.e(TAG, "there is no directory " + File.separator);
			return new String[0];
		}

		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.startsWith(TAG + "_") && name.endsWith(".log");
			}
		};

		return file.list(filter);
	}

	/**
	 * Runs on the thread started by the constructor. BufferedHttpEntity reads each file fully into
	 * memory before it is posted over HTTP/1.1. The file is deleted only on status 200, so a
	 * failed upload is retried on a later scan.
	 */
	private void sendLogs() {
		String[] filenames = serchLogs();
		if (filenames == null)
			return;

		try {
			while (filenames != null && filenames.length > 0) {
				// The for loop keeps iterating the array it started with. The rescan after each
				// file only takes effect when the while condition is checked again, and the loop
				// ends once a scan finds nothing.
				for (String filename : filenames) {
					try {
						android.util.Log.d(TAG, "log to send " + filename);

						// Create a new HttpClient and Post Header
						File file = new File(Environment.getExternalStorageDirectory() + File.separator + filename);
						HttpParams params = new BasicHttpParams();
						params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

						HttpClient httpclient = new DefaultHttpClient(params);
						HttpPost httppost = new HttpPost(URL);
						InputStreamEntity reqEntity = new InputStreamEntity(new FileInputStream(file), -1);
						BufferedHttpEntity myEntity = new BufferedHttpEntity(reqEntity);
						httppost.setEntity(myEntity);

						HttpResponse httpResponse = httpclient.execute(httppost);
						int imgHttpStatus = httpResponse.getStatusLine().getStatusCode();
						android.util.Log.d(TAG, "log to send - response - " + imgHttpStatus);
						if (imgHttpStatus == 200) {
							file.delete();
							android.util.Log.d(TAG, "log to send - removed " + file.getAbsolutePath());
						}

					} catch (FileNotFoundException e) {
						if (e != null) {
							android.util.Log.d(TAG, "log to send - FileNotFoundException - " + e.getMessage());
							e.printStackTrace();
						}

					} catch (IOException e) {
						if (e != null) {
							android.util.Log.d(TAG, "log to send - IOException - " + e.getMessage());
							e.printStackTrace();
						}
					} catch (Exception e) {
						if (e != null) {
							android.util.Log.d(TAG, "log to send - Exception - " + e.getMessage());
							e.printStackTrace();
						}
					}

					// Waits 600,000 ms, ten minutes, after each file; an interrupt ends the thread
					// through the outer catch.
					Thread.sleep(10 * 60 * 1000);
					filenames = serchLogs();
				}
			}
		} catch (Exception e) {
		}

	}

}
