/*
 * Process-wide singleton that hands out FileCache instances rooted at the file_cache folder of the
 * app's cache directory.
 */
package com.solravo.sdk.cache;

import android.content.Context;

import java.io.File;

public class CacheManager {

	private static CacheManager instance;

	private Context context;

	/**
	 * 获取CacheManager对象
	 * 
	 * @param context
	 * @return
	 */
	public static CacheManager getInstance(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context can not be null!");
		}
		if (instance == null) {
			// Keeps the application context. The first caller's context is used, and later
			// callers' contexts are ignored.
			instance = new CacheManager(context.getApplicationContext());
		}
		return instance;
	}

	private CacheManager(Context context) {
		this.context = context;
	}

	/**
	 * 获取FileCache实例
	 * 
	 * @return
	 */
	public Cache getCache() {
		// Each call returns a new FileCache over the same directory, so all of them share the same
		// files.
		File cacheDir = new File(context.getCacheDir(), "file_cache");
		return new FileCache(cacheDir);
	}
}
