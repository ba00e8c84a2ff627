package com.cw.platform.account;

import static com.cw.platform.Screens.await;
import static com.cw.platform.Screens.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.cw.platform.activity.BindMailActivity;
import com.cw.platform.activity.BindPhoneActivity;
import com.cw.platform.activity.PlBindPhoneActivity;
import com.cw.platform.activity.PlatformActivity;
import com.cw.platform.activity.UnBindMailActivity;
import com.cw.platform.activity.UnBindPhoneActivity;
import com.cw.platform.base.ActivityTracker;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.open.CwErrorCode;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.session.RefreshDispatcher;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.Prefs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The account centre's ground: the stand-in servers, the SDK initialised with listeners that record what the game gets, a fresh account. */
abstract class AccountTestBase {
	private static final AtomicInteger accounts = new AtomicInteger();
	final Application app = RuntimeEnvironment.getApplication();
	/** What reached the game's listeners: "login:NAME", "logout:104", "cancel:103". */
	final List<String> game = new CopyOnWriteArrayList<String>();
	String username;

	@Before
	@After
	public void reset() {
		ReflectionHelpers.setStaticField(CwPlatform.class, "instance", null);
		ReflectionHelpers.setStaticField(AccountCache.class, "loginInfo", null);
		ReflectionHelpers.setStaticField(AccountCache.class, "initInfo", null);
		ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", -1000L);
		PlatformActivity.loggedIn = false;
		RefreshDispatcher.setTabListener(null);
		ActivityTracker.finishAll();
		for (Class<?> page : new Class<?>[] {BindPhoneActivity.class, UnBindPhoneActivity.class, BindMailActivity.class,
				UnBindMailActivity.class, PlBindPhoneActivity.class}) {
			Thread countdown = ReflectionHelpers.getStaticField(page, "countdownThread");
			if (countdown != null) countdown.interrupt();
			ReflectionHelpers.setStaticField(page, "countdownThread", null);
		}
	}

	/** The SDK's init as the game calls it (answers 200), with the game's listeners in place. */
	void initSdk() throws Exception {
		StubServer.start();
		final List<Integer> init = new CopyOnWriteArrayList<Integer>();
		CwPlatform platform = CwPlatform.getInstance();
		platform.initSDK(app, "1001", "cwsignkey1001", 1, "1", code -> init.add(code));
		await(() -> !init.isEmpty());
		assertEquals(CwErrorCode.CW_SUCCESS, (int) init.get(0));
		platform.setForceExit(false); // the default ends the process after a logout
		platform.setLoginListener(login -> game.add("login:" + login.getUsername()));
		platform.setLogoutListener(code -> game.add("logout:" + code));
		platform.setCancelLogListener(code -> game.add("cancel:" + code));
	}

	void initAndLogIn() throws Exception {
		initSdk();
		logIn();
	}

	/** A new account registered and logged in (the login is cached), saved as the login page saves it. */
	void logIn() throws Exception {
		StubServer.start();
		username = "acct" + System.nanoTime() % 100000000 + accounts.incrementAndGet();
		Result r = new Result();
		ApiClient.register(app, username, "123456", r);
		assertNull(r.await().message, r.message);
		Prefs.getInstance(app).putString("username", username);
		Prefs.getInstance(app).putString("password", "123456");
		assertTrue(AccountCache.isLoggedIn(app));
	}

	static String uniquePhone() {
		return String.format("139%08d", (System.nanoTime() / 1000 + accounts.incrementAndGet()) % 100000000);
	}

	/** The screen that `from` started last, built as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		return open(shadowOf(from).getNextStartedActivity(), type);
	}

	/** The platform centre's current tab page (Robolectric's TabHost does not start it). */
	static <T extends Activity> T currentTab(PlatformActivity centre, Class<T> type) {
		TabHost tabs = centre.findViewById(android.R.id.tabhost);
		return open(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent(), type);
	}

	/** A tap, a while after the last one (ClickUtil drops taps that come too soon). */
	static void click(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void back(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a shown dialog with this message. */
	static AlertDialog awaitDialog(final String message) throws InterruptedException {
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void awaitToast(String text) throws InterruptedException {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The content view of an activity (every SDK screen builds its one view in code). */
	@SuppressWarnings("unchecked")
	static <V extends View> V content(Activity activity) {
		return (V) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Waits (bounded) for the one callback that ApiClient makes on its worker thread. */
	static class Result implements ResultCallback {
		final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		BaseResponse response;
		String message;

		public void onSuccess(BaseResponse result) {
			response = result;
			done.countDown();
		}

		public void onError(int code, String message) {
			this.message = code + " " + message;
			done.countDown();
		}

		Result await() throws InterruptedException {
			assertTrue("no callback within 10 s", done.await(10, java.util.concurrent.TimeUnit.SECONDS));
			return this;
		}
	}
}
