/*
 * Reads the screen size in pixels from the display metrics and the type of the network that is
 * currently connected.
 */
package com.cw.platform.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** ConnectivityManager.TYPE_* of the active network, -1 when there is none. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the connectivity service is missing or there is no active network, info is null and
        // the result is -1.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is active but not yet connected also gives -1.
        return info == null || !info.isConnected() ? -1 : info.getType();
    }
}
