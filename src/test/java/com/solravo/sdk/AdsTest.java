/*
 * Runs the ads SDK as the platform SDK starts it: initSDK starts PushService, and the tests then
 * drive that service with ServiceController.startCommand. Because the clock is real, the stored
 * last push time is moved back an hour by hand before each alarm-driven start. The tests check
 * notifications, PushService log lines, the events AdsHandler records and started activities.
 * reset runs before and after every test, clearing static state of both SDKs and the records
 * AdsHandler keeps between requests.
 */
package com.solravo.sdk;

import static com.cw.platform.Screens.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.cw.platform.open.CwErrorCode;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.session.AccountCache;
import com.solravo.sdk.ad_push.PushService;
import com.solravo.sdk.cache.Cache;
import com.solravo.sdk.cache.CacheManager;
import com.solravo.sdk.core.SdkManager;
import com.solravo.sdk.download.DownloadManager;
import com.solravo.sdk.json.MapperRegistry;
import com.solravo.sdk.push.PushItem;
import com.solravo.sdk.util.PrefsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AdsHandler;
import stubserver.StubServer;

/** The ads SDK as the platform SDK starts it: push service, notification, tap, and the exit popup. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the init listener in initSdk and checked there to hold exactly one success code.
	 */
	private final List<Integer> codes = new CopyOnWriteArrayList<Integer>();
	private Activity host;

	@Before
	@After
	public void reset() {
		ReflectionHelpers.setStaticField(CwPlatform.class, "instance", null);
		ReflectionHelpers.setStaticField(AccountCache.class, "initInfo", null);
		// Reference fields go to null; appId is a primitive long, so it is set to 0L instead.
		for (String f : new String[] {"config", "context", "signKey", "appVersion"}) ReflectionHelpers.setStaticField(SdkManager.class, f, null);
		ReflectionHelpers.setStaticField(SdkManager.class, "appId", 0L);
		// IDLE, so the next init runs again rather than being skipped as already done.
		SdkManager.state = SdkManager.State.IDLE;
		ReflectionHelpers.setStaticField(PushService.class, "retryCount", 0);
		for (Class<?> c : new Class<?>[] {PrefsUtil.class, CacheManager.class, DownloadManager.class}) ReflectionHelpers.setStaticField(c, "instance", null);
		((Map<?, ?>) ReflectionHelpers.getStaticField(AdsHandler.class, "SHOWN")).clear();
		AdsHandler.REPORTS.clear();
	}

	/** Platform SDK init (the init answer has ap/ak/es=1): returns the Intent it sent to start the push service. */
	private Intent initSdk() throws Exception {
		StubServer.start();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		CwPlatform.getInstance().initSDK(host, "1001", "cwsignkey1001", 1, "1", codes::add);
		await(() -> !codes.isEmpty());
		assertEquals(Arrays.asList(CwErrorCode.CW_SUCCESS), codes);
		// The init's side effect checked here is the service Intent the SDK started, taken from
		// the application's queue.
		return shadowOf(app).getNextStartedService();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Counts PushService-tagged log lines whose message contains msg. Callers pass the message
	 * with its double space as logged.
	 */
	private static int logged(String msg) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushService")) if (item.msg.contains(msg)) n++;
		return n;
	}

	private static boolean reported(String event) {
		// Locked because reports are added from the server's threads while this reads them.
		synchronized (AdsHandler.REPORTS) {
			// Matches on the suffix with a leading space: "show 1" matches an entry ending " show
			// 1" but not one ending " show 11".
			return AdsHandler.REPORTS.stream().anyMatch(r -> r.endsWith(" " + event));
		}
	}

	/** The alarm's "start" Intent, once its interval has passed: it brings no credentials. */
	private Intent alarmAfterInterval() throws InterruptedException {
		PrefsUtil prefs = PrefsUtil.getInstance(app); // the clock is real: move the last push back an hour
		// Waits until a push time has been stored before shifting it.
		await(() -> prefs.get("last_push_time", new Long[] {0L}) != 0);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		// The alarm repeats hourly.
		assertEquals(60 * 60 * 1000L, alarm.getIntervalMs());
		// Moving the stored time back one hour makes the next start see the interval as passed.
		// Each call moves it from its current value.
		prefs.put("last_push_time", prefs.get("last_push_time", new Long[] {0L}) - TimeUnit.HOURS.toMillis(1));
		// The Intent inside the alarm's PendingIntent is what the alarm would deliver to the
		// service.
		return shadowOf(alarm.operation).getSavedIntent();
	}

	@Test
	public void sdkInitStartsPushWhoseNotificationTapReportsAndDownloads() throws Exception {
		Intent start = initSdk();
		assertEquals(PushService.class.getName(), start.getComponent().getClassName());
		assertEquals(1001L, start.getLongExtra("app_id", 0));
		assertEquals("cwadskey1001", start.getStringExtra("sign_key"));
		// The first start carries the credentials but only initialises and records the time; no
		// notification comes yet.
		ServiceController<PushService> service = Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
		// The first push comes with the alarm, one interval after the first start.
		service.withIntent(alarmAfterInterval()).startCommand(0, 2);
		await(() -> notifications().size() == 1);
		Notification n = notifications().get(0);
		assertEquals("星际战场", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("热血星际策略对战", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// largeIcon is set only when the ad's logo was loaded.
		assertNotNull("logo", n.largeIcon);
		await(() -> reported("show 1"));

		// Delivers the notification's tap Intent to the running service, as the system would.
		service.withIntent(shadowOf(n.contentIntent).getSavedIntent()).startCommand(0, 3);
		await(() -> reported("click 1") && shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		// The download ends in an install Intent with the APK MIME type.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("com.example.ads.starwar.apk"));
	}

	@Test
	public void pushesWaitTheIntervalAndStopWhenNothingIsLeft() throws Exception {
		ServiceController<PushService> service = Robolectric.buildService(PushService.class, initSdk()).create().startCommand(0, 1);
		service.withIntent(alarmAfterInterval()).startCommand(0, 2);
		await(() -> reported("show 1"));
		// Within the interval: init again, but no push.
		service.withIntent(new Intent(app, PushService.class).setAction("start")).startCommand(0, 3);
		// Three "init  success" lines, one for each start so far, while the notification count
		// stays at one.
		await(() -> logged("init  success") == 3);
		assertEquals(1, notifications().size());
		// The interval has passed: the next ad; then nothing is left, and the alarm and the service stop.
		service.withIntent(alarmAfterInterval()).startCommand(0, 4);
		await(() -> reported("show 2"));
		// After the second ad nothing is left, so this start cancels the alarm and stops the
		// service. The count of two shows no third notification was posted.
		service.withIntent(alarmAfterInterval()).startCommand(0, 5);
		await(() -> shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm() == null);
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(2, notifications().size());
	}

	@Test
	public void refusedInitIsRetriedAfterAMinute() throws Exception {
		StubServer.start();
		// The key does not match, so the init is refused.
		Intent start = new Intent(app, PushService.class).setAction("start").putExtra("app_id", 1001L).putExtra("sign_key", "wrongkey");
		Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
		await(() -> logged("init  failed") == 1);
		// The retry is posted on the main looper one minute ahead, so advancing the looper clock
		// by a minute makes it run and fail a second time.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);
		await(() -> logged("init  failed") == 2);
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void exitPopupListsTheAdsAndCallsBackOnceClosed() throws Exception {
		Robolectric.buildService(PushService.class, initSdk()).create().startCommand(0, 1);
		// The popup needs the ads that come with init, so releaseRes waits for INITIALIZED.
		await(() -> SdkManager.state == SdkManager.State.INITIALIZED);
		final List<Integer> released = new ArrayList<Integer>();
		// With a live host the popup is shown, and the listener is held back until it is closed.
		CwPlatform.getInstance().releaseRes(host, released::add);
		AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = popup.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(released.isEmpty());
		// Tapping the second row is reported as "click 2".
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		await(() -> reported("click 2"));
		// Idling lets the dismissal and the listener call run, which must give exactly one
		// success.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(popup.isShowing());
		assertEquals(Arrays.asList(CwErrorCode.CW_SUCCESS), released);

		// As the game calls it, from its onDestroy: no popup, the listener is called at once.
		Activity gone = Robolectric.buildActivity(Activity.class).setup().destroy().get();
		// A destroyed activity gets no popup: the listener is called at once, and the latest
		// dialog is still the earlier one.
		CwPlatform.getInstance().releaseRes(gone, released::add);
		assertEquals(Arrays.asList(CwErrorCode.CW_SUCCESS, CwErrorCode.CW_SUCCESS), released);
		assertSame(popup, ShadowDialog.getLatestDialog());
	}

	@Test
	public void mapperFillsInheritedFieldsAndDefaultsAndCacheKeepsEntries() {
		// id is filled though it is inherited, and a missing app_logo_url gives "" rather than
		// null.
		PushItem push = (PushItem) MapperRegistry.getInstance().getMapper(PushItem.class)
				.getObject("{\"id\":7,\"app_name\":\"A\",\"notify_interval\":30}");
		assertEquals(7, push.getId());
		assertEquals("A", push.getAppName());
		assertEquals("", push.getAppLogoUrl());
		assertEquals(30, push.getNotifyInterval());
		// The PushItem is turned back into JSON as the ads array. features 64 is 1 << 6, so bit 6
		// is on and bit 5 is off.
		SdkManager.Config config = (SdkManager.Config) MapperRegistry.getInstance().getMapper(SdkManager.Config.class)
				.getObject("{\"features\":64,\"ads\":[" + MapperRegistry.getInstance().getMapper(PushItem.class).toJson(push) + "]}");
		assertTrue(config.isFeatureEnabled(6));
		assertFalse(config.isFeatureEnabled(5));
		assertEquals("A", config.getAds().get(0).getAppName());

		Cache cache = CacheManager.getInstance(app).getCache();
		assertTrue(cache.put("http://x/logo.png", new byte[] {1, 2}));
		// Reading through a second getInstance call gives back the bytes stored through the first.
		assertArrayEquals(new byte[] {1, 2}, CacheManager.getInstance(app).getCache().get("http://x/logo.png"));
		// remove reports true for a present key, after which get gives null.
		assertTrue(cache.remove("http://x/logo.png"));
		assertNull(cache.get("http://x/logo.png"));
	}
}
