// Stand-in for UMeng analytics (the jar-era MobclickAgent): sessions, events and crashes are logged
// with android.util.Log, tag "MobclickAgent", instead of being sent to UMeng.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static long sResumeTime = 0;
	private static boolean sCatchErrors = false;

	public static void updateOnlineConfig(Context context) {
		Log.i(TAG, "updateOnlineConfig " + context.getPackageName());
	}

	/** Reports uncaught exceptions, then hands them on. */
	public static synchronized void onError(Context context) {
		if (sCatchErrors) {
			return;
		}
		sCatchErrors = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.e(TAG, "error in " + thread.getName(), ex);
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}

	public static void onResume(Context context) {
		sResumeTime = SystemClock.elapsedRealtime();
		Log.i(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getName() + " after " + (SystemClock.elapsedRealtime() - sResumeTime) + " ms");
	}

	public static void onEvent(Context context, String strEventId) {
		Log.i(TAG, "onEvent " + strEventId);
	}
}
