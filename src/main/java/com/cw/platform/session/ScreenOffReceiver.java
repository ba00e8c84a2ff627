/*
 * When the screen turns off, stops download tasks and then clears the download records on a
 * background thread, keeping that work out of the receiver's callback.
 */
package com.cw.platform.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cw.platform.util.Logger;

public class ScreenOffReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			Logger.i("ScreenReceiver", "屏幕关闭");
			// 停止下载
			new Thread() {
				@Override
				public void run() {
					super.run();
					DownloadManager.getInstance().stopTask(null);
					DownloadRepository.getInstance(context).clearRecords();
				}

			}.start();
		}
	}

}
