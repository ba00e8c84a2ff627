/*
 * Fetches an advertised app's APK over HTTP on a worker thread and, when asked, opens the system
 * installer on the saved file. One process-wide instance keeps the ids of items now downloading in
 * a synchronized set, so a second request for an id that is still running is dropped. The id is
 * removed when the thread ends, whether the fetch succeeded, returned null or threw. The fetch
 * writes to a .tmp file and renames it to .apk only after the byte count matches any declared
 * length.
 */
package com.solravo.sdk.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solravo.sdk.open.AdvertiseItem;
import com.solravo.sdk.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads the APK of an advertised app, one download per app at a time.
 */
public class DownloadManager {

	/**
	 * Created lazily by getInstance, which is synchronized so two threads cannot each build one.
	 */
	private static DownloadManager instance;
	private final Context context;
	/**
	 * Ids of items being downloaded; add returns false for an id already present, and download
	 * uses that as its gate.
	 */
	private final Set<Integer> running = Collections.synchronizedSet(new HashSet<Integer>());

	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			// The application context is kept because the single instance lives as long as the
			// process and must not hold on to an Activity.
			instance = new DownloadManager(context.getApplicationContext());
		}
		return instance;
	}

	private DownloadManager(Context context) {
		this.context = context;
	}

	/**
	 * Downloads on a worker thread to <files>/download/<package>.apk; a file whose size differs
	 * from Content-Length is dropped. With install true the package installer is opened after.
	 */
	public void download(final AdvertiseItem item, final boolean install) {
		// The null and empty checks come before add, so an id is only marked running when a thread
		// will start and its finally will unmark it.
		if (item == null || item.getDownloadUrl() == null || item.getDownloadUrl().length() == 0 || !running.add(item.getId()))
			return;
		new Thread() {
			@Override
			public void run() {
				try {
					File apk = fetch(item);
					LogUtil.debug("download " + item.getDownloadUrl() + " -> " + apk);
					// fetch gives null on a non-200 answer, a size mismatch or a failed rename,
					// and no installer is opened then.
					if (apk != null && install) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						// Needed because the context is the application context, not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				} catch (Exception e) {
					LogUtil.debug("download failed: " + e);
				} finally {
					// Freeing the id here lets a later call retry after any outcome, including an
					// exception.
					running.remove(item.getId());
				}
			}
		}.start();
	}

	private File fetch(AdvertiseItem item) throws Exception {
		// getExternalFilesDir gives null when external storage is unavailable, so the internal
		// files directory is used instead.
		File dir = context.getExternalFilesDir("download");
		if (dir == null)
			dir = new File(context.getFilesDir(), "download");
		dir.mkdirs();
		// With no package name the id names the file, e.g. id 42 becomes 42.apk.
		String name = item.getPackageName() == null || item.getPackageName().length() == 0 ? String.valueOf(item.getId()) : item.getPackageName();
		File apk = new File(dir, name + ".apk");
		File tmp = new File(dir, name + ".tmp");
		HttpURLConnection conn = (HttpURLConnection) new URL(item.getDownloadUrl()).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			return null;
		// This is -1 when the server sends no length, and the size check below is then skipped.
		long length = conn.getContentLength();
		InputStream in = conn.getInputStream();
		byte[] buffer = new byte[8192];
		long total = 0;
		try {
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				for (int n; (n = in.read(buffer)) != -1; total += n) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		// For example, a declared length of 1000 with a stream that ended at 800 bytes deletes the
		// partial file and gives null.
		if (length >= 0 && total != length) {
			tmp.delete();
			return null;
		}
		// Any older APK is removed first, since renameTo onto an existing file can fail on some
		// file systems.
		apk.delete();
		return tmp.renameTo(apk) ? apk : null;
	}
}
