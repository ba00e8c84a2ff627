/*
 * Stores bitmaps as files on external storage and reads them back, naming each file by a hash of
 * the image URL. getCachePath joins getCacheDir(type) and buildFileName(url). saveBitmap writes a
 * PNG to that path unless a file is already there. loadBitmap always reads from the type 3
 * directory, so it finds only bitmaps saved with cacheId 3. The singleton holds no state, and its
 * path helpers are static.
 */
package com.cw.platform.session;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.cw.platform.util.AppConfig;
import com.cw.platform.util.Digest;
import com.cw.platform.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片缓存类
 * 
 * 
 */

public class BitmapCache {
	
	private static BitmapCache instance;
	
	private static final String TAG = BitmapCache.class.getSimpleName();
	
	private BitmapCache() {}
	
	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		
		return instance;
	}
	
	/**
	 * Try to look up a bitmap from files, given its url.
	 * @param url bitmap url
	 * @return bitmap, null if the file is missing or cannot be decoded
	 */
	public Bitmap loadBitmap(String url) {
		// 3 为分享目录
		String path = getCachePath(url, 3);
		
		// When external storage is not mounted, getCacheDir returns "" and this path becomes "/"
		// followed by the file name.
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		
		Bitmap bmp = null;
		BitmapFactory.Options options = null;
		
		Logger.d(TAG, "从文件里拿图片=" + url);
		options = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, which halves the
		// memory a decode needs. An OutOfMemoryError during decode is caught and turned into a
		// null result.
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
		try {
            bmp = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e){
            Logger.d(TAG, e.getMessage());
            return null;
        }
		
		// A file that exists but cannot be decoded is removed. saveBitmap skips any path that
		// already exists, so this lets the next save write the file again.
		if (bmp == null) {
			// 图片无法解码时，删除图片
			file.delete();
		}
		
		return bmp;
	}
	
	public static String getCachePath(String url, int type) {
		return new StringBuilder(getCacheDir(type))
		.append("/")
		.append(buildFileName(url)).toString();
	}
	
	/**
     * 保存 bitmap 到file。
     * 
     * @param bm bitmap对象
     * @param url 图片地址
     * @return 文件路径
     */
    public String saveBitmap(Bitmap bm, String url, int cacheId) {
        String filePath = null;
        
        if (bm == null) {
            Logger.w(TAG, " trying to save null bitmap");
            return filePath;
        }
        
        // 判断文件是否存在
        File file = new File(getCachePath(url, cacheId));
        // An existing file is returned as it is, so saving a different bitmap for the same URL and
        // cacheId does not replace the old image.
        if (file.exists()) {
            return file.getPath();
        }
        Log.i("", "---保存图片文件路径:" + file.getPath());
        OutputStream outStream = null;
        try {
			// filePath is set only after compress, flush and close all succeed, so any IOException
			// makes the method return null. The finally block closes the stream when an exception
			// happened before the close.
			file.createNewFile();
			outStream = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
			outStream.close();
			
			filePath = file.getPath();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Logger.w(TAG, "FileNotFoundException");
		} catch (IOException e) {
			e.printStackTrace();
			Logger.w(TAG, "IOException");
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					Logger.w(TAG, "IOException");
				}
			}
		}
		
		return filePath;
    }
	
	/**
     * 删除本地文件。
     * 
     * @param localfile 本地文件路径
     * @return 是否删除成功
     */
    private boolean deleteFile(String localfile) {
        File ff = new File(localfile);
        // Returns false for a path that does not exist or is a directory.
        if (ff.exists() && ff.isFile()) {
            return ff.delete();
        } else {
            return false;
        }
    }
    
    public static String buildFileName(String imageUrl) {
		int dot = imageUrl.lastIndexOf(".");
		String imageType = dot > imageUrl.lastIndexOf("/") ? imageUrl.substring(dot, imageUrl.length()) : "";
		String imgName = String.valueOf(Digest.hash(imageUrl.getBytes()));
		return new StringBuilder(imgName).append(imageType).toString();
	}
    
    public static String getCacheDir(int type) {
		String path = "";
		
		if (!isSdCardMounted()) {
			return path;
		}
		
		path = AppConfig.CACHE_DIR;
		// substring(0, 4) requires a path of at least four characters. replace removes every
		// "/mnt", so "/mnt/sdcard/x" becomes "/sdcard/x".
		if(path.substring(0, 4).equals("/mnt")){
			path = path.replace("/mnt", "");
		}
		
		Log.i("", "緩存目錄文件夾："+path);
		
		// 2 为小图目录，3 为分享目录
		if (type == 2) {
			// Type 2 adds "/small" and type 3 adds "/share"; any other type uses the base
			// directory. The result of mkdirs is ignored.
			path = new StringBuilder(path).append("/small").toString();
		}
		if (type == 3) {
			path = new StringBuilder(path).append("/share").toString();
		}
		
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		
		return path;
	}
    
    public static boolean isSdCardMounted() {
		boolean flag = false;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			flag = true;
		}else{
			Logger.w(TAG, "没有加载的SD卡");
		}
		
		return flag;
	}
	
}
