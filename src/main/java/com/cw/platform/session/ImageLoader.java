package com.cw.platform.session;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.cw.platform.listener.ImageCallback;
import com.cw.platform.net.ImageDownloader;
import com.cw.platform.util.Logger;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载器
 */
public class ImageLoader {

    protected static final String TAG = (ImageDownloader.class.getSimpleName());

    /**
     * One lock shared by every ImageLoader instance. Only its identity matters, not the UUID text.
     */
    private static final Object LOCK = generateLockToken();

    /**
     * Memory cache keyed by URL. Entries are never removed here, so it holds every bitmap loaded
     * for the life of the loader.
     */
    private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    /**
     * At most five loads run at once; further requests wait in the queue.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(5);

    private ImageCache imageCache;

    public ImageLoader() {
        imageCache = new ImageCache();
    }

    public static synchronized Object generateLockToken() {
        return UUID.randomUUID().toString();
    }

    /**
     * Looks only in memory and never touches disk or network.
     */
    public Bitmap getCachedBitmap(String photoUrl) {
        Bitmap avatarBmp = null;
        if (bitmapCache.get(photoUrl) != null) {
            avatarBmp = bitmapCache.get(photoUrl);
        }
        return avatarBmp;
    }

    /**
     * Returns the bitmap at once if it is in memory. Otherwise it returns null and delivers the
     * result later through imageCallback on the calling thread. If both disk and network give
     * null, the callback is never called.
     */
    public Bitmap loadImage(final ImageView imageView, final String photoUrl, final long id,
            final ImageCallback imageCallback) {
        synchronized (LOCK) {
            Bitmap avatarBmp = null;
            if (bitmapCache.get(photoUrl) != null) {
                avatarBmp = bitmapCache.get(photoUrl);
            }
            if (avatarBmp == null) {
                try {
                    // A Handler built without a Looper binds to the current thread's Looper.
                    // loadImage must therefore be called from a thread that has one, such as the
                    // main thread.
                    final Handler handler = new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            imageCallback.onImageLoaded((Bitmap) msg.obj, imageView, id);
                        }
                    };
                    threadPool.execute(new Runnable() {

                        @Override
                        public void run() {
                            Bitmap tempBmp = imageCache.loadBitmap(photoUrl);
                            if (tempBmp != null) {
                                Logger.i(TAG, "查找到本地图片");
                                bitmapCache.put(photoUrl, tempBmp);
                                Message message = handler.obtainMessage(0, tempBmp);
                                handler.sendMessage(message);
                            } else {
                                // Only a network result is written to disk; a disk hit is not
                                // rewritten.
                                tempBmp = ImageDownloader.getInstance().downloadBitmap(photoUrl);
                                if (tempBmp != null) {
                                    Logger.i(TAG, "查找到网络图片");
                                    bitmapCache.put(photoUrl, tempBmp);
                                    imageCache.saveBitmap(tempBmp, photoUrl);
                                    Message message = handler.obtainMessage(0, tempBmp);
                                    handler.sendMessage(message);
                                }
                            }
                        }
                    });
                } catch (Exception localException) {
                    avatarBmp = null;
                }
            }
            return avatarBmp;
        }
    }
}
