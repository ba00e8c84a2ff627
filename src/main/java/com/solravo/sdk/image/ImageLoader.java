package com.solravo.sdk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.solravo.sdk.cache.Cache;
import com.solravo.sdk.cache.CacheManager;
import com.solravo.sdk.image.loader.ImageLoadCallback;
import com.solravo.sdk.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images (app logos) by URL through the disk cache of CacheManager.
 */
public class ImageLoader {

	/**
	 * A cached image is handed to the callback at once, on the caller's thread; otherwise it is
	 * downloaded on a worker thread and handed over on the main thread.
	 */
	public static void load(final Context context, final String tag, final String url, final ImageLoadCallback callback) {
		Bitmap cached = decode(url == null ? null : CacheManager.getInstance(context).getCache().get(url));
		if (cached != null || url == null || url.length() == 0) {
			callback.onLoad(tag, url, cached);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = get(context, url);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onLoad(tag, url, bitmap);
					}
				});
			}
		}.start();
	}

	/**
	 * Blocking: the cached image, or else the downloaded one, which is then cached. Null on failure.
	 */
	public static Bitmap get(Context context, String url) {
		if (url == null || url.length() == 0)
			return null;
		Cache cache = CacheManager.getInstance(context).getCache();
		Bitmap bitmap = decode(cache.get(url));
		if (bitmap != null)
			return bitmap;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			try {
				for (int n; (n = in.read(buffer)) != -1;) {
					bos.write(buffer, 0, n);
				}
			} finally {
				in.close();
				conn.disconnect();
			}
			byte[] data = bos.toByteArray();
			bitmap = decode(data);
			if (bitmap != null)
				cache.put(url, data);
		} catch (Exception e) {
			LogUtil.debug("image load failed: " + url + " " + e);
		}
		return bitmap;
	}

	private static Bitmap decode(byte[] data) {
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
