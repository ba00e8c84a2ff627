package com.solravo.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ads SDK's own SharedPreferences; values keep the type they were put with.
 */
public class PrefsUtil {

	private static PrefsUtil instance;
	private final SharedPreferences prefs;

	public static synchronized PrefsUtil getInstance(Context context) {
		if (instance == null) {
			instance = new PrefsUtil(context.getApplicationContext());
		}
		return instance;
	}

	private PrefsUtil(Context context) {
		prefs = context.getSharedPreferences("ads_sdk_prefs", Context.MODE_PRIVATE);
	}

	/**
	 * The stored value, or def[0] (null without a default) when the key is absent.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key, T... def) {
		Object value = prefs.getAll().get(key);
		if (value == null) {
			return def != null && def.length > 0 ? def[0] : null;
		}
		return (T) value;
	}

	public void put(String key, Object value) {
		SharedPreferences.Editor editor = prefs.edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, value.toString());
		}
		editor.commit();
	}
}
