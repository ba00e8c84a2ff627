/*
 * Background service that initializes the SDK, asks for a push ad at a throttled interval, shows
 * it as a notification, and starts a download when that notification is tapped. A "start" intent
 * comes from PushLauncher or from the repeating alarm that onCreate registers. It runs
 * SdkManager.init on a Handler, retries failed init after delays taken from RETRY_DELAYS, and then
 * calls pushAds. pushAds reads the last_push_time and push_notifyinterval preferences and writes
 * them again after each push. A tap sends a "download" intent back here. devMode, retryCount and
 * logoBitmap are static, so every command in the process shares them.
 */
package com.solravo.sdk.ad_push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.solravo.sdk.core.SdkManager;
import com.solravo.sdk.download.DownloadManager;
import com.solravo.sdk.image.ImageLoader;
import com.solravo.sdk.image.loader.ImageLoadCallback;
import com.solravo.sdk.open.AdvertiseItem;
import com.solravo.sdk.push.PushItem;
import com.solravo.sdk.push.PushListener;
import com.solravo.sdk.util.LogUtil;
import com.solravo.sdk.util.PrefsUtil;

public class PushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is driven only through
		// startService intents.
		return null;
	}
	/**
	 * Set by the ImageLoader callback in pushAds. The notification uses whatever value it holds
	 * when it is built.
	 */
	private static Bitmap logoBitmap; //图标显示
	private static final int MAX_RETRIES = 5; //重试次数
	private static boolean devMode = false;
	/**
	 * Indexed by retryCount, so the nth failed init waits RETRY_DELAYS[n] minutes. Its five
	 * entries match MAX_RETRIES, which keeps the index in range.
	 */
	private static final int[] RETRY_DELAYS = {1, 2, 5, 10, 30}; //分钟
    /**
     * Static, so the retry budget is shared by all start commands in the process.
     */
    private static int retryCount = 0;
    
    
    @Override
    public void onCreate() {
		super.onCreate();
		// Gives SdkManager this service as its context before any start command runs init.
		SdkManager.setContext(this);
		LogUtil.log("PushService","=============>PushService onCreate......");
		// Each creation re-registers the repeating alarm that keeps sending "start" intents here.
		startAlarm(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		long appId;
		String signKey;
		String appVersion;
		if(intent != null) {
			if("start".equals(intent.getAction())) {
				// Missing extras fall back to 0, null and false. The alarm's intent from
				// startAlarm carries no extras, so alarm-triggered starts use these defaults.
				appId = intent.getLongExtra("app_id", 0);
				signKey = intent.getStringExtra("sign_key");
				appVersion = intent.getStringExtra("app_version");
				// Static, so this value also picks the 5-minute default interval in pushAds.
				devMode = intent.getBooleanExtra("dev_mode", false);

				// Bound to the looper of the thread running onStartCommand, which for a service is
				// the main thread, so init and its retries run there.
				final Handler handler = new Handler();
				final Runnable initTask = new Runnable() {
					
				@Override
				public void run() {
					// Lets the callback post or remove this same Runnable when retrying.
					final Runnable self = this;
					SdkManager.init(PushService.this, appId, signKey, appVersion, devMode, new SdkManager.InitCallback() {

						@Override
						public void onInit(boolean success) {
							if(success){
								LogUtil.log("PushService","PushService================>init  success");
								// Drops any pending retry once init succeeds.
								handler.removeCallbacks(self);
								if(SdkManager.getConfig().isFeatureEnabled(6)){ //推送功能是否开启
									pushAds();
								}
							}else{
								LogUtil.log("PushService","PushService================>init  failed");
						    	if(retryCount < MAX_RETRIES){
									// For the first failure retryCount is 0, so the delay is
									// 1*60*1000 = 60000 ms. The fifth failure waits 30 minutes.
									handler.postDelayed(self, RETRY_DELAYS[retryCount]*60*1000);
									retryCount++;
								}else{
									// Once retryCount reaches MAX_RETRIES, no further retry is
									// scheduled.
									handler.removeCallbacks(self);
								}
							}						
						}
					});
				}
			};
			handler.post(initTask);
			} else if("download".equals(intent.getAction())) {
				// Put into the intent by the notification's PendingIntent in pushAds.
				AdvertiseItem item = (AdvertiseItem)intent.getSerializableExtra("item");
				LogUtil.debug("service download: " + item);
				if(item != null) {
					// The click is reported before the download starts.
					SdkManager.reportClick(this, item);
					DownloadManager.getInstance(this).download(item, true);
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	/**
	 * Runs only when the SDK is INITIALIZED. Saves the first run time as last_push_time if none is
	 * stored; once the interval since it has passed, requests one push and shows it (then
	 * last_push_time is that time); a null push cancels the alarm and stops the service.
	 */
	private void pushAds() {
		LogUtil.debug("pushAds SDK.State:" + SdkManager.state);
		if(SdkManager.state == SdkManager.State.INITIALIZED) {
			LogUtil.debug("SDK ready,get push...");
			Long lastPushTime = PrefsUtil.getInstance(this).get("last_push_time", new Long[]{Long.valueOf(0)});
			LogUtil.debug("last time push ads=" + lastPushTime);
			if(lastPushTime == 0) {
				lastPushTime = System.currentTimeMillis();
				PrefsUtil.getInstance(this).put("last_push_time",lastPushTime);
			}
			// Measured in minutes, as the multiplication below shows. A stored 0 falls back to 5
			// minutes in dev mode and 60 otherwise.
			int interval = PrefsUtil.getInstance(this).get("push_notifyinterval", new Integer[]{0});
			if(interval == 0)
				interval = devMode ? 5 : 60;
			// For 60 minutes: 60*60*1000 - 30000 = 3570000 ms.
			interval = interval * 60 * 1000 - (30*1000); //提前30秒
			LogUtil.debug("pushAds interval=" + interval);
			if(lastPushTime + interval > System.currentTimeMillis()) {
				LogUtil.debug("还不符合请求推送");
			}
			else {
				// Cleared so the previous push's logo is not reused for this one.
				logoBitmap = null;
				SdkManager.requestPush(this, new PushListener() {
					
					@Override
					public void onPush(PushItem push) {
						if(push != null) {
							// The server's interval becomes the next throttle window and, the next
							// time startAlarm runs, the alarm period.
							PrefsUtil.getInstance(PushService.this).put("push_notifyinterval", push.getNotifyInterval());
							PrefsUtil.getInstance(PushService.this).put("last_push_time", System.currentTimeMillis());
							// The tag is the push id as text. The notification below is built
							// without waiting for this load.
							ImageLoader.load(PushService.this, push.getId()+"", push.getAppLogoUrl(), new ImageLoadCallback() {
								
								@Override
								public void onLoad(String tag, String url,
										Bitmap bitmap) {
									logoBitmap = bitmap;
								}
							});
							SdkManager.reportPushShown(PushService.this, push);
							Notification downNotification = new Notification(android.R.drawable.ic_dialog_email, push.getAppName(), System.currentTimeMillis());
							// The push id is both the notification id and the PendingIntent
							// request code. Each push therefore gets its own entry, and a repeated
							// id replaces the earlier notification and its extras.
							int notifId = push.getId();
							Intent intent = new Intent(PushService.this, PushService.class);
							intent.setAction("download");
							intent.putExtra("item", push);
							PendingIntent contentIntent = PendingIntent.getService(PushService.this, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			                downNotification.flags = Notification.FLAG_AUTO_CANCEL;
			                downNotification.contentIntent = contentIntent;
			                // SDK is the API level as a string, parsed so it can be compared with
			                // version codes.
			                int sdkVer = Integer.parseInt(Build.VERSION.SDK);
			                // From Honeycomb on, the platform layout and a large icon are used,
			                // with the icon skipped on ICE_CREAM_SANDWICH_MR1. Older versions
			                // build a RemoteViews layout instead.
			                if(sdkVer >= Build.VERSION_CODES.HONEYCOMB) {
			                	if(sdkVer != Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			                		downNotification.largeIcon = logoBitmap;
			                	downNotification.setLatestEventInfo(PushService.this, push.getAppName(), push.getAppDescribe(), contentIntent);
			                }
			                else {
			                	//通知栏显示所用到的布局文件
			                	int _RESID_cw_ads_push_view = getResources().getIdentifier("cw_ads_push_view", "layout", getPackageName());
			        			// Resolved by name at runtime, so the host app must ship these
			        			// resources. getIdentifier returns 0 for any that are missing.
			        			int _RESID_cw_ads_push_image = getResources().getIdentifier("cw_ads_push_image", "id", getPackageName());
			        			int _RESID_cw_ads_push_title = getResources().getIdentifier("cw_ads_push_title", "id", getPackageName());
			        			int _RESID_cw_ads_push_text = getResources().getIdentifier("cw_ads_push_text", "id", getPackageName());
			        			RemoteViews contentView = new RemoteViews(getPackageName(), _RESID_cw_ads_push_view);
			        			contentView.setTextViewText(_RESID_cw_ads_push_title, push.getAppName());
			        			contentView.setTextViewText(_RESID_cw_ads_push_text, push.getAppDescribe());
			        			contentView.setImageViewBitmap(_RESID_cw_ads_push_image, logoBitmap);
			        			downNotification.contentView = contentView;
			                }
				            NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				            notificationManager.notify(notifId, downNotification);
						}
						else
							stopAlarm(PushService.this);
					}
				});
			}
		}
	}
	
	/**
	 * Registers a repeating RTC_WAKEUP alarm that sends "start" here every push_notifyinterval
	 * minutes, or 60 if unset; 60 becomes 3600000 ms, first firing one interval from now. Unlike
	 * pushAds, it uses no dev-mode default and no 30 s margin. FLAG_CANCEL_CURRENT with request
	 * code 0 replaces any earlier alarm intent.
	 */
	private	static void startAlarm(Context context) {
		LogUtil.debug("startAlarmManager");
        int interval = PrefsUtil.getInstance(context).get("push_notifyinterval", new Integer[]{0});
		if(interval == 0)
			interval = 60;
		interval = interval * 60 * 1000;
		LogUtil.debug("alarm interval="+interval);
		LogUtil.debug("--重新注册闹钟 推送广告");
        Intent intent = new Intent(context,PushService.class);
        intent.setAction("start");
        PendingIntent pendingIntent=PendingIntent.getService(context, 0,intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + interval), interval, pendingIntent);
	}
	
	/**
	 * Rebuilds a PendingIntent that matches startAlarm's: same component, "start" action and
	 * request code 0. AlarmManager.cancel can then find the registered alarm before the service is
	 * stopped.
	 */
	public static void stopAlarm(Context context) {
		LogUtil.debug("stopAlarm and service");
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE); 
	    Intent startIntent = new Intent(context, PushService.class); 
	    startIntent.setAction("start");
		PendingIntent pendingStart = PendingIntent.getService(context, 0, startIntent, PendingIntent.FLAG_CANCEL_CURRENT); 
		am.cancel(pendingStart);
		context.stopService(new Intent(context,PushService.class));
	}
}
