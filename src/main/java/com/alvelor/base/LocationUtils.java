package com.alvelor.base;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Resource extraction and file helpers of the game.
 */
public class LocationUtils {
	private static final String TAG = "LocationUtils";
	private static final String VERSION_FILE = ".version";

	public interface CopyStatus {
		/** nProgress in percent, called on the copying thread. */
		void OnCopyProgressChanged(int nProgress);
	}

	/**
	 * Extracts the APK's asset folders named in assetDirs (e.g. "ini" for assets/ini/...) to strDestPath,
	 * once per versionCode: a later call with the same versionCode copies nothing. False on any failure.
	 */
	public static boolean CopyAssets(String strApkPath, String strDestPath, String[] assetDirs, int versionCode, CopyStatus status) {
		File versionFile = new File(strDestPath, VERSION_FILE);
		if (String.valueOf(versionCode).equals(getStringFromFile(versionFile.getPath()))) {
			status.OnCopyProgressChanged(100);
			return true;
		}
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(strApkPath);
			List<ZipEntry> entries = new ArrayList<ZipEntry>();
			for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				for (String assetDir : assetDirs) {
					if (!entry.isDirectory() && assetDir.trim().length() > 0 && entry.getName().startsWith("assets/" + assetDir.trim() + "/")) {
						entries.add(entry);
						break;
					}
				}
			}
			for (int i = 0; i < entries.size(); i++) {
				ZipEntry entry = entries.get(i);
				File outFile = new File(strDestPath, entry.getName().substring("assets/".length()));
				if (!outFile.getParentFile().isDirectory() && !outFile.getParentFile().mkdirs()) {
					Log.e(TAG, "can't create " + outFile.getParent());
					return false;
				}
				InputStream in = zipFile.getInputStream(entry);
				try {
					copy(in, new FileOutputStream(outFile));
				} finally {
					in.close();
				}
				status.OnCopyProgressChanged((i + 1) * 100 / entries.size());
			}
			versionFile.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(versionFile);
			try {
				out.write(String.valueOf(versionCode).getBytes("UTF-8"));
			} finally {
				out.close();
			}
			if (entries.isEmpty()) {
				status.OnCopyProgressChanged(100);
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "CopyAssets " + strApkPath, e);
			return false;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** The file's text (UTF-8), or null when it can't be read. */
	public static String getStringFromFile(String strPath) {
		try {
			return readText(new FileInputStream(strPath));
		} catch (IOException e) {
			return null;
		}
	}

	/** The asset's text (UTF-8), or null when it can't be read. */
	public static String getStringFromAssetFile(String strName, Context context) {
		try {
			return readText(context.getAssets().open(strName));
		} catch (IOException e) {
			return null;
		}
	}

	/** Free bytes on external storage, 0 when it isn't mounted. */
	public static long getAvailableExternalMemorySize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		return getAvailableSize(Environment.getExternalStorageDirectory());
	}

	/** Free bytes on internal storage. */
	public static long getAvailableInternalMemorySize() {
		return getAvailableSize(Environment.getDataDirectory());
	}

	@SuppressWarnings("deprecation")
	private static long getAvailableSize(File path) {
		StatFs stat = new StatFs(path.getPath());
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	private static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}
}
