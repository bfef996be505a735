/*
 * Static facade that turns tag, message and throwable calls into single strings and hands them to
 * the shared Logger singleton, which writes them to its log file and to the Android log. Null tags
 * and messages become the text "null", and the three-argument forms add a stack trace after a
 * newline. Logger.instance(Context, boolean) must have run before any of these calls, because each
 * one dereferences the instance that Logger.instance() returns.
 */
package wj.app.lib.logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class Log {

	public static void v(String tag, String msg) {
		msg = null == msg ? "null" : msg;
		Logger.instance().d(tag + " " + msg);
	}

	public static void v(String tag, String msg, Throwable tr) {
		msg = null == msg ? "null" : msg;
		tag = null == tag ? "null" : tag;
		// A null throwable is replaced with a fresh Exception, so the appended trace shows the
		// stack of this call instead of being empty.
		tr = null == tr ? new Exception() : tr;

		Logger.instance().d(tag + " " + msg + "\n" + getStackTraceString(tr));
	}

	public static void d(String tag, String msg) {
		msg = null == msg ? "null" : msg;
		tag = null == tag ? "null" : tag;
		Logger.instance().d(tag + " " + msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		msg = null == msg ? "null" : msg;
		tag = null == tag ? "null" : tag;
		tr = null == tr ? new Exception() : tr;

		Logger.instance().d(tag + " " + msg + "\n" + getStackTraceString(tr));
	}

	public static void i(String tag, String msg) {
		msg = null == msg ? "null" : msg;
		tag = null == tag ? "null" : tag;
		Logger.instance().i(tag + " " + msg);
	}

	public static void i(String tag, String msg, Throwable tr) {
		msg = null == msg ? "null" : msg;
		tag = null == tag ? "null" : tag;
		tr = null == tr ? new Exception() : tr;

		Logger.instance().i(tag + " " + msg + "\n" + getStackTraceString(tr));
	}

	public static void w(String tag, String msg) {
		msg = null == msg ? "null" : msg;
		tag = null == tag ? "null" : tag;
		Logger.instance().d(tag + " " + msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		msg = null == msg ? "null" : msg;
		tag = null == tag ? "null" : tag;
		tr = null == tr ? new Exception() : tr;

		Logger.instance().w(tag + " " + msg + "\n" + getStackTraceString(tr));
	}

	public static void e(String tag, String msg) {
		msg = null == msg ? "null" : msg;
		tag = null == tag ? "null" : tag;
		Logger.instance().e(tag + " " + msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		msg = null == msg ? "null" : msg;
		tag = null == tag ? "null" : tag;
		tr = null == tr ? new Exception() : tr;

		Logger.instance().e(tag + " " + msg + "\n" + getStackTraceString(tr));
	}

	/**
	 * The tagless forms pass the message through unchanged. Logger itself prefixes the caller's
	 * location, the thread name and the thread id.
	 */
	public static void v(String msg) {
		msg = null == msg ? "null" : msg;
		Logger.instance().d(msg);
	}

	public static void d(String msg) {
		msg = null == msg ? "null" : msg;
		Logger.instance().d(msg);
	}

	public static void i(String msg) {
		msg = null == msg ? "null" : msg;
		Logger.instance().i(msg);
	}

	public static void w(String msg) {
		msg = null == msg ? "null" : msg;
		Logger.instance().d(msg);
	}

	public static void e(String msg) {
		msg = null == msg ? "null" : msg;
		Logger.instance().e(msg);
	}

	/**
	 * Returns "" for null, and also when any throwable in the cause chain is an
	 * UnknownHostException, so those failures are logged as the message alone. Otherwise it
	 * returns the full printStackTrace output, causes included.
	 */
	public static String getStackTraceString(Throwable tr) {
		if (tr != null) {
			Throwable t = tr;
			while (t != null) {
				if (t instanceof UnknownHostException) {
					return "";
				}
				t = t.getCause();
			}

			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			tr.printStackTrace(pw);
			return sw.toString();
		}
		return "";
	}
}
