// Stand-in for the Tencent Weibo Android SDK (not obtainable; service closed): its stored
// authorisation (ACCESS_TOKEN, OPEN_ID, CLIENT_ID) in SharedPreferences.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

public class Util {
    public static final String PREFS_NAME = "tencent_weibo_sdk";

    public static String getSharePersistent(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
