/*
 * Keeps a single Prefs object bound to the application context and reads and writes one private
 * SharedPreferences file through it.
 */
package com.cw.platform.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's saved settings (account, password, flags, codes), over one SharedPreferences file. */
public class Prefs {
    private static final String NAME = "cw_sdk_prefs";
    private static Prefs instance;

    private final Context appContext;
    private final SharedPreferences sp;

    private Prefs(Context appContext) {
        this.appContext = appContext;
        this.sp = appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized Prefs getInstance(Context context) {
        // If getApplicationContext returns null, the given context is used instead.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A call with a different application context replaces the cached instance.
        if (instance == null || instance.appContext != app) {
            instance = new Prefs(app);
        }
        return instance;
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes them to disk in the background, so
        // a later get already sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    /** The default is the first of defValue, or false. */
    public boolean getBoolean(String key, Boolean... defValue) {
        // getBoolean("k") and getBoolean("k", (Boolean) null) both default to false, and
        // getBoolean("k", true) defaults to true; any extra arguments after the first are ignored.
        boolean def = defValue != null && defValue.length > 0 && defValue[0] != null && defValue[0];
        return sp.getBoolean(key, def);
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }
}
