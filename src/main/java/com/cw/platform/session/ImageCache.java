/*
 * Disk cache of bitmaps on the SD card, with one JPEG file per URL named from a hash of the URL
 * plus ".cache". Construction trims the directory when the cache files exceed 10 MB or free space
 * is under 10 MB, deleting the oldest files first. loadBitmap refreshes a file's modified time on
 * each hit, so images in frequent use survive trimming. When no SD card is mounted, getDirectory
 * returns an empty string and paths are built from the bare file name.
 */
package com.cw.platform.session;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.cw.platform.util.AppConfig;
import com.cw.platform.util.Digest;
import com.cw.platform.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class ImageCache {
    private static final String TAG = ImageCache.class.getSimpleName();
    private static final String CACHE_DIR_NAME = "/data/imgCache/";
    private static final String CACHE_SUFFIX = ".cache";
    private static final int BYTES_PER_MB = 1024 * 1024;
    private static final int CLEAR_SPACE_MB = 10;
    private static final int LOW_SPACE_MB = 10;
    private static final long MAX_AGE_MS = 7 * 24 * 60 * 60 * 1000L;

    public ImageCache() {
        /**
         * 进入时清理下过期文件
         */
        trimCache(getDirectory());
    }

    /**
     * A file that exists but fails to decode is deleted, so the next call falls through to a fresh
     * download; RGB_565 uses two bytes per pixel and drops alpha.
     */
    public Bitmap loadBitmap(String url) {
        String filename = getDirectory() + urlToFileName(url);
        File file = new File(filename);
        if (!file.exists())
            return null;
        Logger.d(TAG, "从文件里拿图片=" + url);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bmp = BitmapFactory.decodeFile(filename, options);
        if (bmp != null) {
            touchFile(filename);
            return bmp;
        } else {
            file.delete();
            return null;
        }
    }

    public void saveBitmap(Bitmap bm, String url) {
        if (bm == null) {
            Logger.e(TAG, " trying to save null bitmap");
            return;
        }
        // Saving is skipped under 10 MB free. An existing file for the URL is left untouched, so a
        // changed image at the same URL is not rewritten.
        if (LOW_SPACE_MB > getFreeSpaceMb()) {
            Logger.e(TAG, "Low free space on sd, do not cache");
            return;
        }
        String filename = urlToFileName(url);
        File file = new File(getDirectory() + filename);
        if (!file.exists()) {
            try {
                file.createNewFile();
                OutputStream outStream = new FileOutputStream(file);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();
                Logger.i(TAG, "Image saved to sd success");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Logger.e(TAG, "FileNotFoundException");
            } catch (IOException e) {
                e.printStackTrace();
                Logger.e(TAG, "IOException");
            }
        }
    }

    private int getFreeSpaceMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Available blocks times block size, divided by 1,048,576 and truncated; for example,
        // 5,000 blocks of 4,096 bytes give 19 MB.
        double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / BYTES_PER_MB;
        return (int) sdFreeMB;
    }

    private boolean touchFile(String filename) {
        File file = new File(filename);
        long newModifiedTime = System.currentTimeMillis();
        return file.setLastModified(newModifiedTime);
    }

    private synchronized void trimCache(String dirPath) {
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if (files == null || files.length < 1) {
            return;
        }
        // Only names containing ".cache" count toward the 10,485,760-byte limit.
        int dirSize = 0;
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().contains(CACHE_SUFFIX)) {
                dirSize = (int) (dirSize + files[i].length());
            }
        }
        if (dirSize > CLEAR_SPACE_MB * BYTES_PER_MB || LOW_SPACE_MB > getFreeSpaceMb()) {
            // About 40% of the entries plus one are visited, counted over every entry in the
            // directory. With 20 entries the 9 oldest are visited, and only those named .cache are
            // deleted.
            int removeFactor = (int) ((0.4 * files.length) + 1);
            Arrays.sort(files, new FileAgeComparator());
            Logger.i(TAG, "Clear some expiredcache files ");
            for (int i = 0; i < removeFactor; i++) {
                if (files[i].getName().contains(CACHE_SUFFIX)) {
                    files[i].delete();
                }
            }
        }
    }

    public void deleteIfExpired(String dirPath, String filename) {
        File file = new File(dirPath, filename);
        // Deletes the file when its modified time is more than seven days old. A missing file
        // reports lastModified 0, so it always counts as expired and the delete does nothing.
        if (System.currentTimeMillis() - file.lastModified() > MAX_AGE_MS) {
            Logger.i(TAG, "Clear some expiredcache files ");
            file.delete();
        }
    }

    public static String urlToFileName(String url) {
        String key = String.valueOf(Digest.hash(url.getBytes()));
        return key + CACHE_SUFFIX;
    }

    private String getDirectory() {
        String dir = "";
        if (!isSdCardMounted()) {
            return dir;
        }
        dir = AppConfig.sdRootPath + CACHE_DIR_NAME;
        // Drops the /mnt prefix, e.g. /mnt/sdcard/data/imgCache/ becomes /sdcard/data/imgCache/;
        // replace removes every occurrence of /mnt, not only the first.
        if (dir.substring(0, 4).equals("/mnt")) {
            dir = dir.replace("/mnt", "");
        }
        File defaultDir = new File(dir);
        if (!defaultDir.exists()) {
            defaultDir.mkdirs();
        }
        return dir;
    }

    class FileAgeComparator implements Comparator<File> {
        public int compare(File file1, File file2) {
            // Orders by modified time ascending, so the oldest files come first.
            return file1.lastModified() > file2.lastModified() ? 1 : (file1.lastModified() == file2
                    .lastModified() ? 0 : -1);
        }
    }

    public static boolean isSdCardMounted() {
        boolean bRet = true;
        if (!android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Logger.e(TAG, "没有加载的SD卡");
            bRet = false;
        }
        return bRet;
    }
}
