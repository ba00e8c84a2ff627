/*
 * Tests the account centre screens on top of AccountTestBase, which starts the stub servers,
 * initialises the SDK with recording listeners and registers a fresh account. Screens are opened
 * by building the activity each intent names, because Robolectric starts neither activities nor
 * tab pages. Taps go through click so that ClickUtil accepts them. Results are checked in three
 * places: the game list the listeners fill, the RelayNative log of native calls, and the session
 * state in AccountCache, Prefs and the stub server. resetGame also clears ActivityMain's static
 * SDK platform so the next test builds its own.
 */
package com.cw.platform.account;

import static com.cw.platform.Screens.await;
import static com.cw.platform.Screens.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import com.alvelor.base.ISdkPlatform;
import com.alvelor.game.ActivityMain;
import com.cw.platform.activity.AccountActivity;
import com.cw.platform.activity.BindPhoneActivity;
import com.cw.platform.activity.ChangePwdActivity;
import com.cw.platform.activity.LoginAndRegisterActivity;
import com.cw.platform.activity.PlAccountManagementActivity;
import com.cw.platform.activity.PlLoginActivity;
import com.cw.platform.activity.PlatformActivity;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.session.RefreshDispatcher;
import com.cw.platform.ui.AccountManageView;
import com.cw.platform.ui.AccountView;
import com.cw.platform.ui.BindPhoneView;
import com.cw.platform.ui.ChangePwdView;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ResourceIds.StringRes;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.PlatformHandler;
import stubserver.StubServer;

/** The logged-in account page, the platform centre and its account tab: enter the game, logout, change password. */
@RunWith(RobolectricTestRunner.class)
public class PlatformCentreTest extends AccountTestBase {

	@After
	public void resetGame() {
		ReflectionHelpers.setStaticField(ActivityMain.class, "sdkPlatform", null);
	}

	@Test
	public void accountPageEntersTheGameAndUserCenterOpensTheAccountTab() throws Exception {
		StubServer.start();
		// ActivityMain is started and its init thread joined, as StartGame.launch does, before the
		// SDK init that the game would call.
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith("ActivityMain$InitThread")) t.join(20000);
		}
		JSONObject info = new JSONObject();
		for (String key : new String[] {"appId", "appKey", "signKey", "packetId"}) info.put(key, main.GetItemFromSdkConfig(key));
		ISdkPlatform sdk = main.GetSdkPlatform();
		sdk.initSDK(main, info.toString(), null);
		// The login listener is set once init has run, so its presence marks init as done.
		await(() -> CwPlatform.getInstance().getLoginListener() != null);
		assertEquals(-1, sdk.enter("userCenter")); // not logged in yet
		logIn();

		// A saved login: the login dialog's first tab is the account page.
		sdk.login("");
		shadowOf(Looper.getMainLooper()).idle();
		LoginAndRegisterActivity dialog = next(main, LoginAndRegisterActivity.class);
		// The tab host starts no page, so the intent of the first tab is built into an activity
		// here.
		TabHost tabs = dialog.findViewById(ResourceIds.IdRes.tab_host);
		tabs.setCurrentTab(0);
		AccountActivity account = open(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent(), AccountActivity.class);
		AccountView view = content(account);
		assertEquals(username, view.getAccountTv().getText().toString());
		assertEquals("客服：400-000-1001", view.getCallServiceTv().getText().toString());
		assertEquals(View.GONE, view.getMessageTv().getVisibility());
		click(view.getRegisterBtn()); // 进入游戏
		assertTrue(account.isFinishing());
		String openid = AccountCache.getLoginInfo(app).getOpenid();
		// The expected relay line carries JSON with the openid as userId and the username as
		// userName, in that key order.
		String onLogin = "OnLogin(0, " + new JSONObject().put("userId", openid).put("userName", username) + ")";
		assertTrue(ShadowLog.getLogsForTag("RelayNative").stream().anyMatch(call -> call.msg.equals(onLogin)));

		// Once logged in, entering the user centre returns 0 and starts the platform centre, which
		// opens on the account management tab.
		assertEquals(0, sdk.enter("userCenter"));
		shadowOf(Looper.getMainLooper()).idle();
		PlatformActivity centre = next(main, PlatformActivity.class);
		assertTrue(PlatformActivity.loggedIn);
		currentTab(centre, PlAccountManagementActivity.class);
	}

	@Test
	public void accountPageBadgeLogoRequiredBindAndBack() throws Exception {
		initAndLogIn();
		// A count of 150 shows as "99+" on the badge.
		AccountCache.getLoginInfo(app).setMsgNum(150);
		AccountCache.getLoginInfo(app).setBindPhoneFlag(true); // the server asks this account to bind a phone
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		AccountView view = content(account);
		assertEquals("99+", view.getMessageTv().getText().toString());
		click(view.getLogoIv());
		next(account, PlatformActivity.class);
		// Opening the centre from the logo clears the count and hides the badge.
		assertEquals(0, AccountCache.getLoginInfo(app).getMsgNum());
		assertEquals(View.INVISIBLE, view.getMessageTv().getVisibility());

		click(view.getRegisterBtn()); // no phone bound yet: bind first, the game hears nothing
		BindPhoneActivity bind = next(account, BindPhoneActivity.class);
		assertEquals(Collections.emptyList(), game);
		click(((BindPhoneView) content(bind)).getRightBtn()); // "later": the game is logged in all the same
		assertEquals(Arrays.asList("login:" + username), game);
		assertTrue(bind.isFinishing());

		AccountActivity again = Robolectric.buildActivity(AccountActivity.class).setup().get();
		// Back on the account page, instead of entering, reports a cancel with code 103 after the
		// earlier login.
		back(again);
		assertEquals(Arrays.asList("login:" + username, "cancel:103"), game);
		assertTrue(again.isFinishing());
	}

	@Test
	public void accountPageAfterAFailedInitCanOnlyBeClosed() throws Exception {
		// No SDK init runs in this test; ResourceIds is initialised directly before StringRes
		// values are read.
		ResourceIds.init(app);
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		android.app.AlertDialog dialog = awaitDialog(account.getString(StringRes.init_failed));
		assertEquals(account.getString(StringRes.confirm), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(account.isFinishing());
	}

	@Test
	public void accountTabIsTheLoginPageUntilALoginChangesIt() throws Exception {
		initSdk();
		// The centre is started from the application context, so its intent is taken from the
		// application's shadow.
		CwPlatform.getInstance().enterCwPlatformView(app);
		PlatformActivity centre = open(shadowOf(app).getNextStartedActivity(), PlatformActivity.class);
		TabHost tabs = centre.findViewById(android.R.id.tabhost);
		// Before any login, the account tab holds the login page.
		assertEquals(PlLoginActivity.class.getName(), shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
		assertFalse(PlatformActivity.loggedIn);

		logIn();
		RefreshDispatcher.notifyTab(RefreshDispatcher.RefreshType.tab_log_change); // as the login page does
		// The tab change is handled asynchronously; waiting on loggedIn lets the current tab
		// switch before it is opened.
		await(() -> PlatformActivity.loggedIn);
		currentTab(centre, PlAccountManagementActivity.class);
	}

	/**
	 * Set by accountTab so that tests can check the centre is finishing after a logout.
	 */
	private PlatformActivity centre;

	/** The platform centre as the SDK opens it, and its account tab. */
	private PlAccountManagementActivity accountTab() throws Exception {
		CwPlatform.getInstance().enterCwPlatformView(app);
		centre = open(shadowOf(app).getNextStartedActivity(), PlatformActivity.class);
		return currentTab(centre, PlAccountManagementActivity.class);
	}

	@Test
	public void logoutEndsTheSessionTellsTheGameAndClosesThePlatform() throws Exception {
		initAndLogIn();
		String openid = AccountCache.getLoginInfo(app).getOpenid();
		PlAccountManagementActivity tab = accountTab();
		click(((AccountManageView) content(tab)).getLogoutBtn());
		awaitDialog(tab.getString(StringRes.logoutConfirm)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		android.app.AlertDialog done = awaitDialog(tab.getString(StringRes.logoutSuccess));
		// The stub server no longer holds the session, and both the cached login and the centre's
		// flag are cleared.
		assertFalse(PlatformHandler.hasSession(openid));
		assertFalse(AccountCache.isLoggedIn(app));
		assertFalse(PlatformActivity.loggedIn);
		// Only dismissing the success dialog tells the game, with code 104, and closes the centre.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("logout:104"), game);
		assertTrue(centre.isFinishing());
	}

	@Test
	public void logoutRefusedByTheServerShowsItsMessageAndKeepsTheLogin() throws Exception {
		initAndLogIn();
		ResponseLogin login = AccountCache.getLoginInfo(app);
		Result elsewhere = new Result(); // the session ends elsewhere
		// Ending the session through the API first makes the server refuse the later logout from
		// the page.
		ApiClient.logout(app, login.getUserId(), login.getSessionId(), elsewhere);
		assertNull(elsewhere.await().message);
		PlAccountManagementActivity tab = accountTab();
		click(((AccountManageView) content(tab)).getLogoutBtn());
		awaitDialog(tab.getString(StringRes.logoutConfirm)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast("登录已失效，请重新登录");
		assertTrue(AccountCache.isLoggedIn(app));
		// The refusal keeps the local login, and the game hears nothing.
		assertEquals(Collections.emptyList(), game);
	}

	@Test
	public void changePasswordChecksTheFormThenTheServerChangesItAndTheSavedOne() throws Exception {
		initAndLogIn();
		PlAccountManagementActivity tab = accountTab();
		click(((AccountManageView) content(tab)).getChangPwdBtn());
		ChangePwdActivity page = next(tab, ChangePwdActivity.class);
		ChangePwdView form = content(page);
		// Mismatched new passwords are rejected on the form itself with a tip.
		fill(form, "123456", "abcdef", "abcdeg");
		assertEquals("两次输入的新密码不一致", form.getAccountTipTv().getText().toString());
		// A wrong old password is checked by the server, whose answer arrives later, so the tip is
		// awaited.
		fill(form, "654321", "abcdef", "abcdef");
		await(() -> "原密码错误".equals(form.getAccountTipTv().getText().toString()));
		assertEquals(View.VISIBLE, form.getAccountTipTv().getVisibility());

		fill(form, "123456", "abcdef", "abcdef");
		awaitDialog("密码修改成功，请牢记新密码").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isFinishing());
		// Success also replaces the saved password, and a fresh login with the new one is accepted
		// by the server.
		assertEquals("abcdef", Prefs.getInstance(app).getString("password", ""));
		Result relogin = new Result();
		ApiClient.login(app, username, "abcdef", "0", 1, relogin);
		assertNull(relogin.await().message);
	}

	private static void fill(ChangePwdView form, String old, String pwd, String again) {
		// Sets all three fields, then taps confirm through click, which lets enough time pass for
		// ClickUtil to accept the tap.
		form.getOldPwdEt().setText(old);
		form.getNewPwdEt().setText(pwd);
		form.getRenewPwdEt().setText(again);
		click(form.getSureBtn());
	}
}
