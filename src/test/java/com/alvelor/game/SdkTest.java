/*
 * Tests the SDK platform that ActivityMain creates, against a local StubServer: the init outcomes
 * (success, forced update, optional update, wrong sign key), login, and release in onDestroy. Each
 * test resets the static singletons before and after, so no state crosses tests. The init helper
 * launches the game once per test, triggers initSDK, and replaces the platform's init listener
 * with a wrapper that forwards each code to the game's listener and then records it. Init and HTTP
 * work run on other threads, so the tests poll with await rather than asserting at once.
 */
package com.alvelor.game;

import static com.cw.platform.Screens.await;
import static com.cw.platform.Screens.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.TabHost;

import com.alvelor.base.ISdkPlatform;
import com.cw.platform.activity.LoginActivity;
import com.cw.platform.activity.LoginAndRegisterActivity;
import com.cw.platform.activity.PlatformActivity;
import com.cw.platform.activity.UpdateActivity;
import com.cw.platform.open.CwCallbackListener;
import com.cw.platform.open.CwErrorCode;
import com.cw.platform.open.CwLogin;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.session.AccountCache;
import com.cw.platform.ui.LoginView;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.ResourceIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubserver.PlatformHandler;
import stubserver.StubServer;

/** SDK init and release, started from the game: ChangwanSdkPlatform as ActivityMain creates it. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
	/** Codes that reached the game's init listener. */
	private final List<Integer> initCodes = new CopyOnWriteArrayList<Integer>();
	/**
	 * Created by the first init call of a test and reused by any later call, so a second init runs
	 * in the same activity.
	 */
	private ActivityMain activity;

	/** Static state outlives a test (and a test class): start and end each test afresh. */
	@Before
	@After
	public void reset() {
		// Update type 0 is what the tests without an update rely on; the update tests set 1 or 2
		// themselves.
		PlatformHandler.setUpdateType(0);
		// Clearing the singleton makes the next getInstance build a fresh platform.
		ReflectionHelpers.setStaticField(CwPlatform.class, "instance", null);
		ReflectionHelpers.setStaticField(ActivityMain.class, "sdkPlatform", null);
		ReflectionHelpers.setStaticField(AccountCache.class, "loginInfo", null);
		// Starts every test from the same click time rather than one left by an earlier test.
		ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", -1000L);
	}

	/** Launches the game and calls initSDK as native code does; the game's init listener is wrapped to record its codes. */
	private ISdkPlatform init() throws Exception {
		StubServer.start();
		if (activity == null) activity = StartGame.launch();
		ISdkPlatform sdk;
		synchronized (PlatformHandler.class) { // the stand-in answers no call until the recorder is in place
			sdk = StartGame.callInitSdk(activity);
			// The game's listener is read after callInitSdk, so the wrapper forwards to the
			// listener this init call installed.
			final CwCallbackListener game = CwPlatform.getInstance().getInitListener();
			ReflectionHelpers.setField(CwPlatform.getInstance(), "initListener", new CwCallbackListener() {
				@Override
				public void callback(int code) {
					// Forwarding comes before recording, so once a code shows up in initCodes the
					// game has already handled it.
					game.callback(code);
					initCodes.add(code);
				}
			});
		}
		return sdk;
	}

	/** The SDK shows its update dialogs from the init worker's looper: the click runs there. */
	private static void click(AlertDialog dialog, int which) {
		final Button button = dialog.getButton(which);
		// The button's handler gives the looper of the thread on which the dialog was built.
		Looper looper = button.getHandler().getLooper();
		assertNotSame(Looper.getMainLooper(), looper);
		// The click is posted to that looper so its listener runs on the dialog's own thread.
		new Handler(looper).post(new Runnable() {
			@Override
			public void run() {
				button.performClick();
			}
		});
		// Idling that looper runs the posted click before click returns, so assertions after it
		// see its effects.
		shadowOf(looper).idle();
	}

	/** The latest dialog once it is shown and laid out (its buttons attached to their window). */
	private static AlertDialog shownDialog() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// isShowing is checked before getButton, and a dialog whose buttons are not yet attached
		// gives null, so await keeps polling until the dialog is usable.
		return dialog != null && dialog.isShowing() && dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isAttachedToWindow() ? dialog : null;
	}

	@Test
	public void initWithoutUpdateSetsListenersAndLoginOpensTheLoginScreen() throws Exception {
		ISdkPlatform sdk = init();
		// Init answers on another thread, so the test waits until a code arrives.
		await(() -> !initCodes.isEmpty());
		assertEquals(Arrays.asList(CwErrorCode.CW_SUCCESS), initCodes);
		CwPlatform platform = CwPlatform.getInstance();
		assertNotNull(platform.getLoginListener());
		assertNotNull(platform.getPayResultListener());
		assertNotNull(platform.getLogoutListener());
		sdk.login("");
		// login posts its work to the main looper; idling runs it so the started activity can be
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginAndRegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The game asks again before loginComplete (its server connect failed): the next login is passed on.
		CwLogin player = new CwLogin();
		player.setOpenId("1");
		// Two login callbacks with a login request between them should each reach the game as an
		// OnLogin relay.
		platform.getLoginListener().callback(player);
		sdk.login("");
		platform.getLoginListener().callback(player);
		assertEquals(2, onLogin().size());
	}

	@Test
	public void forcedUpdateOpensUpdateActivity() throws Exception {
		PlatformHandler.setUpdateType(1);
		init();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(UpdateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// With a forced update no init code reaches the game's listener.
		assertEquals(Collections.emptyList(), initCodes);
	}

	@Test
	public void optionalUpdateDialogLaterEndsIn200AndNowStartsTheDownload() throws Exception {
		PlatformHandler.setUpdateType(2);
		// A connected Wi-Fi network is set so the update path sees a connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the download goes to the SD card
		ISdkPlatform sdk = init();
		await(() -> shownDialog() != null);
		AlertDialog update = shownDialog();
		assertEquals(activity.getString(ResourceIds.StringRes.updateLater), update.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Choosing later on the optional update lets init finish with the success code.
		click(update, DialogInterface.BUTTON_POSITIVE);
		await(() -> !initCodes.isEmpty());
		assertEquals(Arrays.asList(CwErrorCode.CW_SUCCESS), initCodes);
		assertTrue(StartGame.sdkReady(sdk));

		init();
		// The first update dialog is excluded so the wait ends only when the second init shows a
		// new dialog.
		await(() -> shownDialog() != null && shownDialog() != update);
		AlertDialog again = shownDialog();
		assertEquals(activity.getString(ResourceIds.StringRes.updateNow), again.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The negative button, labelled update now, is expected to open the download dialog.
		click(again, DialogInterface.BUTTON_NEGATIVE);
		await(() -> shownDialog() != null && shownDialog() != again);
		AlertDialog download = shownDialog();
		assertEquals(activity.getString(ResourceIds.StringRes.downloadTitle), shadowOf(download).getTitle().toString());
		// The download runs to its end, and the finished file goes to the installer.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// After the first success code, the update-now path adds no further init code.
		assertEquals(Collections.emptyList(), initCodes.subList(1, initCodes.size()));
	}

	@Test
	public void wrongSignKeyGivesAuthFailAndLoginOnlyLogs() throws Exception {
		StubServer.start();
		activity = StartGame.launch();
		activity.GetItemFromSdkConfig("signKey"); // the config is read and kept: give it a wrong key
		ReflectionHelpers.<JSONObject>getField(activity, "jsonSdkConfig").put("signKey", "wrongkey");
		ISdkPlatform sdk = init();
		await(() -> !initCodes.isEmpty());
		// The wrong key gives the auth-fail code instead of success.
		assertEquals(Arrays.asList(CwErrorCode.CW_OAUTH_FAIL), initCodes);
		// Remembers the log size so only the entries added by this login are compared.
		int logged = StartGame.relayLog().size();
		sdk.login("");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("LogMsg(Not Init SDK)"), StartGame.relayLog().subList(logged, StartGame.relayLog().size()));
		// A login before init has succeeded opens no screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void onDestroyReleasesTheSdk() throws Exception {
		// Logged in through the login screen, with the platform centre open.
		ISdkPlatform sdk = init();
		await(() -> StartGame.sdkReady(sdk));
		sdk.login("");
		shadowOf(Looper.getMainLooper()).idle();
		// open brings up the activity from the started intent so its views can be used.
		LoginAndRegisterActivity loginScreen = open(shadowOf(activity).getNextStartedActivity(), LoginAndRegisterActivity.class);
		TabHost tabs = loginScreen.findViewById(ResourceIds.IdRes.tab_host);
		tabs.setCurrentTab(0);
		// The first tab's content intent is opened to reach the login form.
		LoginActivity login = open(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent(), LoginActivity.class);
		LoginView form = (LoginView) ((android.view.ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		form.getAccountEt().setText("cwplayer");
		form.getPwdEt().setText("123456");
		form.getRegisterBtn().performClick(); // the form's login button
		await(() -> !onLogin().isEmpty());
		// Strips the prefix "OnLogin(0, " and the closing parenthesis to leave the JSON; for
		// example OnLogin(0, {"userId":"5"}) gives {"userId":"5"}.
		String openid = new JSONObject(onLogin().get(0).substring("OnLogin(0, ".length(), onLogin().get(0).length() - 1)).getString("userId");
		// The stub server holds a session for the logged-in user until release ends it.
		assertTrue(PlatformHandler.hasSession(openid));
		sdk.enter("userCenter");
		shadowOf(Looper.getMainLooper()).idle();
		PlatformActivity centre = open(shadowOf(activity).getNextStartedActivity(), PlatformActivity.class);

		sdk.onDestroy();
		// Release reaches the server asynchronously, so the test waits for the session to
		// disappear.
		await(() -> !PlatformHandler.hasSession(openid));
		assertTrue(centre.isFinishing());
		// Release closes the SDK's own screens, such as the platform centre, but not the game's
		// activity.
		assertFalse(activity.isFinishing());
		sdk.login("");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("LogMsg(Not Init SDK)", StartGame.relayLog().get(StartGame.relayLog().size() - 1));
		// What onDestroy's listener is told: 200 once the SDK is released.
		final List<Integer> released = new ArrayList<Integer>();
		CwPlatform.getInstance().releaseRes(activity, new CwCallbackListener() {
			@Override
			public void callback(int code) {
				released.add(code);
			}
		});
		// This is asserted straight after the call with no await, so the test expects the code to
		// be delivered within releaseRes.
		assertEquals(Arrays.asList(CwErrorCode.CW_SUCCESS), released);
	}

	/**
	 * Collects the relayed login results in the order they were logged.
	 */
	private static List<String> onLogin() {
		List<String> calls = new ArrayList<String>();
		for (String line : StartGame.relayLog()) if (line.startsWith("OnLogin(")) calls.add(line);
		return calls;
	}
}
