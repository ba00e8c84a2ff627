package com.cw.platform.util;

import android.os.SystemClock;

/** Guard against double taps: a click within INTERVAL ms after the last accepted one is fast. */
public class ClickUtil {
    private static final long INTERVAL = 500;
    private static long lastClickTime = -INTERVAL;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // A clock that has not moved on since the last click (or was reset) starts afresh.
        if (now > lastClickTime && now - lastClickTime < INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
