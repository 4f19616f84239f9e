/*
 * Thin wrappers over android.util.Log that tag every message with CS.APP_TAG and turn messages
 * into text by concatenation, so null prints as "null".
 */
package cc.util;

import android.util.Log;

import cc.CS;

public class ALog {

	public static void w(Object msg, Object... formats) {
		Log.w(CS.APP_TAG, String.format("" + msg, formats));
	}

	public static void i(Object msg) {
		Log.i(CS.APP_TAG, msg + "");
	}

	public static void d(Object msg) {
		Log.d(CS.APP_TAG, msg + "");
	}

	public static void w(Object msg) {
		Log.w(CS.APP_TAG, msg + "");
	}

	public static void e(Object msg) {
		Log.e(CS.APP_TAG, msg + "");
	}

	/**
	 * Passing the exception as well also logs its stack trace.
	 */
	public static void e(Exception e) {
		Log.e(CS.APP_TAG, e.getMessage(), e);
	}

}
