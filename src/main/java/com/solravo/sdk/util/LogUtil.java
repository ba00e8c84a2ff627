/*
 * Writes messages to the Android log, at debug level under a fixed tag or at info level under the
 * caller's tag.
 */
package com.solravo.sdk.util;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "AdsSdk";

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
