/*
 * Receives the loaded bitmap, the target view and the caller's id, so the caller can compare the
 * id before setting the image.
 */
package com.cw.platform.listener;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片异步加载完成的回调；id 是调用方给的标识，用于丢弃已被复用的视图的结果。
 */
public interface ImageCallback {

    void onImageLoaded(Bitmap bitmap, ImageView imageView, long id);

}
