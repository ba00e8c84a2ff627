package com.solravo.sdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solravo.sdk.ad_push.PushLauncher;
import com.solravo.sdk.core.SdkManager;
import com.solravo.sdk.download.DownloadManager;
import com.solravo.sdk.image.ImageLoader;
import com.solravo.sdk.image.loader.ImageLoadCallback;

import java.util.List;

/**
 * Entry points of the ads SDK for the host app.
 */
public class CwAdsSdkApi {

	/** The popup was closed (or there was nothing to show). */
	private static final int RESULT_CLOSED = 0;
	/** The popup could not be shown. */
	private static final int RESULT_ERROR = -1;

	/**
	 * Starts the push component; its service initialises the SDK, which also loads the popup's apps.
	 */
	public static void init(Context context, long appId, String signKey, String appVersion, boolean devMode) {
		PushLauncher.launch(context, appId, signKey, appVersion, devMode);
	}

	/**
	 * Shows the exit popup of advertised apps; a tap on an app reports the click and downloads it.
	 * The listener is called exactly once: when the popup closes, or at once when the activity is
	 * finishing or destroyed, nothing is to be shown, or the popup fails. Never throws.
	 */
	public static void showPopup(final Activity activity, final CallbackListener listener) {
		final CallbackListener once = new CallbackListener() {
			private boolean called;

			@Override
			public synchronized void callback(int resultCode, String resultMsg) {
				if (!called) {
					called = true;
					if (listener != null)
						listener.callback(resultCode, resultMsg);
				}
			}
		};
		int result = RESULT_CLOSED;
		String msg = null;
		try {
			SdkManager.Config config = SdkManager.getConfig();
			final List<AdvertiseItem> ads = config == null ? null : config.getAds();
			if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
				msg = "activity closed";
			} else if (ads == null || ads.isEmpty()) {
				msg = "no ads";
			} else {
				AlertDialog dialog = new AlertDialog.Builder(activity)
						.setTitle("精彩推荐")
						.setAdapter(new AdsAdapter(activity, ads), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								AdvertiseItem item = ads.get(which);
								SdkManager.reportClick(activity, item);
								DownloadManager.getInstance(activity).download(item, true);
							}
						})
						.setPositiveButton("退出", null)
						.create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						once.callback(RESULT_CLOSED, "closed");
					}
				});
				dialog.show();
				return;
			}
		} catch (Throwable t) {
			result = RESULT_ERROR;
			msg = String.valueOf(t);
		}
		once.callback(result, msg);
	}

	/** One row per app: logo, name and description. */
	private static class AdsAdapter extends ArrayAdapter<AdvertiseItem> {

		AdsAdapter(Context context, List<AdvertiseItem> ads) {
			super(context, 0, ads);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context ctx = getContext();
			float density = ctx.getResources().getDisplayMetrics().density;
			AdvertiseItem item = getItem(position);
			LinearLayout row = new LinearLayout(ctx);
			row.setPadding((int) (10 * density), (int) (8 * density), (int) (10 * density), (int) (8 * density));
			final ImageView logo = new ImageView(ctx);
			final String tag = String.valueOf(item.getId());
			logo.setTag(tag);
			row.addView(logo, new LinearLayout.LayoutParams((int) (48 * density), (int) (48 * density)));
			LinearLayout texts = new LinearLayout(ctx);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding((int) (10 * density), 0, 0, 0);
			TextView name = new TextView(ctx);
			name.setText(item.getAppName());
			name.setTextSize(16);
			TextView describe = new TextView(ctx);
			describe.setText(item.getAppDescribe());
			describe.setTextSize(13);
			texts.addView(name);
			texts.addView(describe);
			row.addView(texts);
			ImageLoader.load(ctx, tag, item.getAppLogoUrl(), new ImageLoadCallback() {
				@Override
				public void onLoad(String t, String url, Bitmap bitmap) {
					if (bitmap != null && t.equals(logo.getTag()))
						logo.setImageBitmap(bitmap);
				}
			});
			return row;
		}
	}
}
