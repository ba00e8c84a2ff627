/*
 * Process-wide image loader that answers from an in-memory soft-reference map first and otherwise
 * fetches in the background. On a miss, loadImage returns null at once and queues work on a
 * five-thread pool. That work tries the ImageCache disk files, then ImageDownloader, stores any
 * result in the memory map and passes it to the ImageCallback through a Handler. The callback
 * therefore runs on the thread that called loadImage, which needs a Looper, and it is not called
 * when both the disk and network lookups fail.
 */
package com.cw.platform.session;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.cw.platform.listener.ImageCallback;
import com.cw.platform.net.ImageDownloader;
import com.cw.platform.util.Logger;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载器
 */
public class ImageLoader {

    protected static final String TAG = (ImageDownloader.class.getSimpleName());

    /**
     * A random string created once per process and used only as the monitor around the memory map
     * in this class.
     */
    private static final Object LOCK = generateLockToken();

    private static ImageLoader instance;

    /**
     * Memory cache keyed by URL. Values are soft references, so the VM may drop bitmaps under
     * memory pressure; clearCache() empties it.
     */
    private Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

    private ExecutorService threadPool = Executors.newFixedThreadPool(5);

    private ImageCache imageCache;

    public ImageLoader() {
        imageCache = new ImageCache();
    }

    /** The loader the pages and adapters share, so clearCache() drops what they loaded. */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public Map<String, SoftReference<Bitmap>> getMemoryCache() {
        return bitmapCache;
    }

    public void clearCache() {
        synchronized (LOCK) {
            bitmapCache.clear();
        }
    }

    private Bitmap getMemoryBitmap(String photoUrl) {
        SoftReference<Bitmap> ref = bitmapCache.get(photoUrl);
        // Null both when the URL was never cached and when the VM has reclaimed its bitmap.
        return ref == null ? null : ref.get();
    }

    public static synchronized Object generateLockToken() {
        return UUID.randomUUID().toString();
    }

    public Bitmap getCachedBitmap(String photoUrl) {
        return getMemoryBitmap(photoUrl);
    }

    public Bitmap loadImage(final ImageView imageView, final String photoUrl, final long id,
            final ImageCallback imageCallback) {
        return loadImage(imageView, photoUrl, id, true, imageCallback);
    }

    /**
     * As above; saveToDisk false keeps a network result in memory only (the adapters' list icons),
     * true also writes it to the disk cache.
     */
    public Bitmap loadImage(final ImageView imageView, final String photoUrl, final long id,
            final boolean saveToDisk, final ImageCallback imageCallback) {
        // Only the memory lookup and task submission run under the lock, while the pool threads
        // put into the map outside it. A hit returns the bitmap directly and posts nothing to the
        // callback.
        synchronized (LOCK) {
            Bitmap avatarBmp = getMemoryBitmap(photoUrl);
            if (avatarBmp == null) {
                try {
                    // Created on the calling thread, so its messages are delivered to that
                    // thread's Looper.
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
                                bitmapCache.put(photoUrl, new SoftReference<Bitmap>(tempBmp));
                                Message message = handler.obtainMessage(0, tempBmp);
                                handler.sendMessage(message);
                            } else {
                                tempBmp = ImageDownloader.getInstance().downloadBitmap(photoUrl);
                                if (tempBmp != null) {
                                    Logger.i(TAG, "查找到网络图片");
                                    bitmapCache.put(photoUrl, new SoftReference<Bitmap>(tempBmp));
                                    // Only network results are written to disk, and only when
                                    // saveToDisk is true; disk hits are not rewritten.
                                    if (saveToDisk) {
                                        imageCache.saveBitmap(tempBmp, photoUrl);
                                    }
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
