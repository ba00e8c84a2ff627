package com.solravo.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.solravo.sdk.image.ImageLoader;
import com.solravo.sdk.json.MapperRegistry;
import com.solravo.sdk.json.annotation.JsonField;
import com.solravo.sdk.open.AdvertiseItem;
import com.solravo.sdk.push.PushItem;
import com.solravo.sdk.push.PushListener;
import com.solravo.sdk.util.HashUtil;
import com.solravo.sdk.util.LogUtil;
import com.solravo.sdk.util.PrefsUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Talks to the ads server. Every call carries the app credentials and a sign: the MD5 of the
 * parameters as "k=v&k=v" sorted by key, followed by the sign key. Answers are
 * {"status":200,"msg":..,"data":{..}}; data is mapped with the @JsonField beans.
 */
public class SdkManager {

	/** The ads server. */
	public static final String SERVER_URL = "http://ads.sdk.platform.example/";

	public enum State {
		IDLE, INITIALIZING, INITIALIZED
	}

	public interface InitCallback {
		void onInit(boolean success);
	}

	/** The init answer: feature flags (bit n = feature n) and the apps of the exit popup. */
	public static class Config {
		@JsonField("features")
		private int features;
		@JsonField("ads")
		private List<AdvertiseItem> ads;

		public boolean isFeatureEnabled(int feature) {
			return (features & (1 << feature)) != 0;
		}

		public List<AdvertiseItem> getAds() {
			return ads == null ? new ArrayList<AdvertiseItem>() : ads;
		}
	}

	public static volatile State state = State.IDLE;

	private static Context context;
	private static Config config;
	private static long appId;
	private static String signKey;
	private static String appVersion;
	private static boolean devMode;

	/**
	 * Keeps the application context and reloads the credentials of the last init, so that runs
	 * started by the alarm (whose Intent has no extras) use them.
	 */
	public static synchronized void setContext(Context ctx) {
		context = ctx.getApplicationContext();
		if (appId == 0) {
			PrefsUtil prefs = PrefsUtil.getInstance(context);
			appId = prefs.get("sdk_app_id", new Long[]{0L});
			signKey = prefs.get("sdk_sign_key", new String[]{null});
			appVersion = prefs.get("sdk_app_version", new String[]{null});
			devMode = prefs.get("sdk_dev_mode", new Boolean[]{false});
		}
	}

	public static Config getConfig() {
		return config;
	}

	/**
	 * Asks the server for the app's config; empty credentials fall back to the kept ones. The
	 * callback runs on the main thread.
	 */
	public static void init(Context ctx, long id, String key, String version, boolean dev, final InitCallback callback) {
		setContext(ctx);
		if (id != 0 && key != null && key.length() > 0) {
			synchronized (SdkManager.class) {
				appId = id;
				signKey = key;
				appVersion = version;
				devMode = dev;
			}
			PrefsUtil prefs = PrefsUtil.getInstance(context);
			prefs.put("sdk_app_id", id);
			prefs.put("sdk_sign_key", key);
			prefs.put("sdk_app_version", version);
			prefs.put("sdk_dev_mode", dev);
		}
		state = State.INITIALIZING;
		new Thread() {
			@Override
			public void run() {
				JSONObject data = call("api/init", new TreeMap<String, String>());
				Config c = data == null ? null : (Config) MapperRegistry.getInstance().getMapper(Config.class).getObject(data.toString());
				if (c != null)
					config = c;
				state = c != null ? SdkManager.State.INITIALIZED : SdkManager.State.IDLE;
				final boolean ok = c != null;
				onMain(new Runnable() {
					@Override
					public void run() {
						callback.onInit(ok);
					}
				});
			}
		}.start();
	}

	/**
	 * Asks for the next push; its logo is fetched into the image cache before the listener gets
	 * it (on the main thread). Null when there is nothing to push or the call failed.
	 */
	public static void requestPush(final Context ctx, final PushListener listener) {
		new Thread() {
			@Override
			public void run() {
				JSONObject data = call("api/push", new TreeMap<String, String>());
				final PushItem push = data == null || !data.has("id") ? null : (PushItem) MapperRegistry.getInstance().getMapper(PushItem.class).getObject(data.toString());
				if (push != null)
					ImageLoader.get(ctx, push.getAppLogoUrl());
				onMain(new Runnable() {
					@Override
					public void run() {
						listener.onPush(push);
					}
				});
			}
		}.start();
	}

	public static void reportPushShown(Context ctx, AdvertiseItem item) {
		report("show", item);
	}

	public static void reportClick(Context ctx, AdvertiseItem item) {
		report("click", item);
	}

	private static void report(final String event, final AdvertiseItem item) {
		new Thread() {
			@Override
			public void run() {
				TreeMap<String, String> params = new TreeMap<String, String>();
				params.put("event", event);
				params.put("ad_id", String.valueOf(item.getId()));
				call("api/report", params);
			}
		}.start();
	}

	private static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * Signed POST; the "data" object of a status 200 answer ({} when absent), else null.
	 */
	private static JSONObject call(String path, TreeMap<String, String> params) {
		try {
			String key;
			synchronized (SdkManager.class) {
				if (context == null || appId == 0 || signKey == null)
					return null;
				key = signKey;
				params.put("app_id", String.valueOf(appId));
				params.put("app_version", String.valueOf(appVersion));
				params.put("dev_mode", devMode ? "1" : "0");
			}
			String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			params.put("device", device == null ? "" : device);
			params.put("package", context.getPackageName());
			params.put("ts", String.valueOf(System.currentTimeMillis()));
			StringBuilder plain = new StringBuilder();
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				plain.append(plain.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
				body.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
			}
			body.append("sign=").append(HashUtil.hash(plain + key));

			HttpURLConnection conn = (HttpURLConnection) new URL(SERVER_URL + path).openConnection();
			InputStream in = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(body.toString().getBytes("UTF-8"));
				os.close();
				in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
				byte[] buffer = new byte[1024];
				for (int n; in != null && (n = in.read(buffer)) != -1;) {
					bos.write(buffer, 0, n);
				}
			} finally {
				if (in != null)
					in.close();
				conn.disconnect();
			}
			JSONObject answer = new JSONObject(bos.toString("UTF-8"));
			LogUtil.debug(path + " -> " + answer);
			if (answer.optInt("status") != 200)
				return null;
			JSONObject data = answer.optJSONObject("data");
			return data == null ? new JSONObject() : data;
		} catch (Exception e) {
			LogUtil.debug(path + " failed: " + e);
			return null;
		}
	}
}
