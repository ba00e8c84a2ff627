package com.solravo.sdk.image.loader;

import android.graphics.Bitmap;

/**
 * Result of ImageLoader.load; bitmap is null when the image could not be had.
 */
public interface ImageLoadCallback {
	void onLoad(String tag, String url, Bitmap bitmap);
}
