/*
 * Wraps the four android.util.Log levels in one static flag, so setLogEnabled(false) mutes every
 * call at once.
 */
package com.cw.platform.util;

import android.util.Log;

/**
 * android.util.Log behind one switch; the init answer's logflag turns it on or off.
 */
public class Logger {
    /**
     * Logging is on until setLogEnabled changes it.
     */
    private static boolean logEnabled = true;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void i(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null" rather than handing null to Log.
        if (logEnabled) Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (logEnabled) Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (logEnabled) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (logEnabled) Log.e(tag, String.valueOf(msg));
    }
}
