/*
 * Funnels every v, d, i, w and e call into print, which forwards to android.util.Log at the
 * matching level and writes nothing while the static isDebug flag is false. A missing or blank tag
 * falls back to the shared default set by initTAG.
 */
package com.mivovel.utils;

/**
 * 统一控制项目中的日志输出
 */
public class Log {
	private static String TAG;
	private static final String VERBOSE = "v";
	private static final String DEBUG = "d";
	private static final String INFO = "i";
	private static final String WARN = "w";
	private static final String ERROR = "e";

	/** 是否打印输出 */
	private static boolean isDebug = true;

	/**
	 * 调试环境关闭日志输出，正式输出开启日志输出
	 * */
	public static final void setDebug(boolean isDebug) {
		// Stores the inverse of the argument, so setDebug(true) turns output off and
		// setDebug(false) turns it on.
		Log.isDebug = !isDebug;
	}

	/**
	 * 初始化TAG
	 * */
	public static void initTAG(String TAG) {
		Log.TAG = TAG;
	}

	public static final void v(Object msg) {
		v(null, msg);
	}

	public static final void v(String tag, Object msg) {
		print(Log.VERBOSE, tag, msg);
	}

	public static final void d(Object msg) {
		d(null, msg);
	}

	public static final void d(String tag, Object msg) {
		print(Log.DEBUG, tag, msg);
	}

	public static final void i(Object msg) {
		i(null, msg);
	}

	public static final void i(String tag, Object msg) {
		print(Log.INFO, tag, msg);
	}

	public static final void w(Object msg) {
		w(null, msg);
	}

	public static final void w(String tag, Object msg) {
		print(Log.WARN, tag, msg);
	}

	public static final void e(Object msg) {
		e(null, msg);
	}

	public static final void e(String tag, Object msg) {
		print(Log.ERROR, tag, msg);
	}

	private static final void print(String type, String tag, Object msg) {
		if (isDebug) {
			if (tag == null || tag.trim().equals("")) {
				// TAG stays null until initTAG has been called.
				tag = TAG;
			}
			// Concatenation turns a null msg into the text "null" instead of failing.
			String text = msg + "";
			switch (type) {
			case VERBOSE:
				android.util.Log.v(tag, text);
				break;
			case DEBUG:
				android.util.Log.d(tag, text);
				break;
			case INFO:
				android.util.Log.i(tag, text);
				break;
			case WARN:
				android.util.Log.w(tag, text);
				break;
			case ERROR:
				android.util.Log.e(tag, text);
				break;
			}
		}
	}

	/**
	 * 获取行号
	 */
	public static int getLineNumber() {
		// Frame 0 is this method, so frame 1 is the caller whose line is returned.
		return new Throwable().getStackTrace()[1].getLineNumber();
	}
}
