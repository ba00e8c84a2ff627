/*
 * Robolectric tests for the platform centre's content pages, run against StubServer. setUp clears
 * static state and singletons, starts the stub and makes the SDK init call. That call leaves
 * AccountCache with init info whose content is the key that CryptoUtils.encode and sign use in the
 * URL checks. Pages are reached by tapping PlatformActivity's tabs through tab, or by building the
 * activity directly. content, web, texts, cell and row then read their views. call blocks on one
 * ApiClient request, and tap advances the main looper before each click.
 */
package com.cw.platform.content;

import static com.cw.platform.Screens.await;
import static com.cw.platform.Screens.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alvelor.game.ActivityMain;
import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponseLogin;
import com.cw.platform.activity.AboutActivity;
import com.cw.platform.activity.AccountManagementActivity;
import com.cw.platform.activity.BindPhoneActivity;
import com.cw.platform.activity.ForumActivity;
import com.cw.platform.activity.HelpActivity;
import com.cw.platform.activity.LoginAndRegisterActivity;
import com.cw.platform.activity.MessageActivity;
import com.cw.platform.activity.PacketCopyActivity;
import com.cw.platform.activity.PlForumActivity;
import com.cw.platform.activity.PlHelpActivity;
import com.cw.platform.activity.PlPacketActivity;
import com.cw.platform.activity.PlPacketDefaultActivity;
import com.cw.platform.activity.PlatformActivity;
import com.cw.platform.activity.RecommendActivity;
import com.cw.platform.activity.UpdateActivity;
import com.cw.platform.adapter.DownloadAdapter;
import com.cw.platform.db.DatabaseManager;
import com.cw.platform.db.DownloadDao;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.login2.AboutView;
import com.cw.platform.login2.AppItemView;
import com.cw.platform.login2.DownloadItemLayout;
import com.cw.platform.login2.FloatToolBarLayout;
import com.cw.platform.login2.RecommendListView;
import com.cw.platform.login2.UpdateDialogView;
import com.cw.platform.model.DownLoad;
import com.cw.platform.model.DownloadGroup;
import com.cw.platform.open.CwCallbackListener;
import com.cw.platform.open.CwLogin;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.widget.CustomDialog;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.session.DownloadManager;
import com.cw.platform.session.DownloadRepository;
import com.cw.platform.session.ImageLoader;
import com.cw.platform.session.RefreshDispatcher;
import com.cw.platform.ui.GiftCodeDialogView;
import com.cw.platform.ui.WebPageLayout;
import com.cw.platform.ui.WebPageView;
import com.cw.platform.util.AppConfig;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.CryptoUtils;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.widget.FloatWindowManager;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import stubserver.PlatformHandler;
import stubserver.StubServer;

/** The platform centre's content pages: gift packets, web pages, recommended apps and downloads, update, toolbar. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ContentTest.PostingWebView.class)
public class ContentTest {
	/** Robolectric's WebView records no POST: this one records the last. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Both stay null until the WebView is asked to POST, and each POST overwrites them.
		 */
		String postedUrl;
		String postedBody;

		@Implementation
		protected void postUrl(String url, byte[] body) {
			postedUrl = url;
			// The body is decoded with the platform's default charset, so the forum check compares
			// it as text.
			postedBody = new String(body);
		}
	}

	/** The view a page set as its content. */
	@SuppressWarnings("unchecked")
	static <T extends View> T content(Activity page) {
		// The first child of android.R.id.content is the view the page passed to setContentView;
		// the cast is unchecked, so a wrong type fails with ClassCastException where the caller
		// assigns it.
		return (T) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The web view of a page built on WebPageView or WebPageLayout. */
	static WebView web(Activity page) {
		View root = content(page);
		// Any root that is not a WebPageView is cast to WebPageLayout.
		return root instanceof WebPageView ? ((WebPageView) root).getWebView() : ((WebPageLayout) root).getWebView();
	}

	/**
	 * The application context, set by initSdk before any test body runs.
	 */
	private Context app;

	@After
	public void reset() {
		// Statics outlive a test within one JVM, so cached init and login, the stub's update type,
		// the auto-login flag and the last click time are all reset here.
		ReflectionHelpers.setStaticField(AccountCache.class, "initInfo", null);
		ReflectionHelpers.setStaticField(AccountCache.class, "loginInfo", null);
		PlatformHandler.setUpdateType(0);
		LoginAndRegisterActivity.autoLoginDone = false;
		ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", -1000L);
		ReflectionHelpers.setStaticField(CwPlatform.class, "instance", null);
		ReflectionHelpers.setStaticField(ActivityMain.class, "sdkPlatform", null);
		RefreshDispatcher.clearTabListener();
		RefreshDispatcher.clearDownloadListener();
		DownloadManager downloads = ReflectionHelpers.getStaticField(DownloadManager.class, "instance");
		// Running download tasks are stopped before the manager instance is dropped below.
		if (downloads != null) downloads.stopTask(null);
		for (Class<?> single : new Class<?>[] {DownloadManager.class, DownloadRepository.class, DownloadDao.class,
				DatabaseManager.class, ImageLoader.class, FloatWindowManager.class}) {
			// Each listed class keeps its singleton in a static field named instance; nulling it
			// makes the next getInstance build a new one.
			ReflectionHelpers.setStaticField(single, "instance", null);
		}
	}

	@Before
	public void setUp() throws Exception {
		// Reset runs before as well as after, so a test starts from cleared statics even if an
		// earlier test class left some.
		reset();
		initSdk();
	}

	/** The SDK's init call, as CwPlatform makes it. */
	private void initSdk() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		ResourceIds.init(app);
		AppConfig.appId = "1001";
		AppConfig.signKey = "cwsignkey1001";
		AppConfig.packetId = "1";
		AppConfig.serverUrl = "http://sdk.platform.example/weplay";
		// The sign is the MD5 of "appId|signKey" in UTF-8, as 32 lowercase hex digits; BigInteger
		// drops leading zero bytes and %032x pads them back.
		String sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("1001|cwsignkey1001".getBytes("UTF-8"))));
		// Blocks until init answers, so AccountCache holds the init info before any test starts.
		call(cb -> ApiClient.requestInitInfo(app, sign, cb));
	}

	interface Call {
		void run(ResultCallback cb);
	}

	/** Makes one ApiClient call and waits (bounded) for its answer. */
	static BaseResponse call(Call call) throws InterruptedException {
		// The one-element array and the latch let the callback hand its result back to the waiting
		// thread.
		final BaseResponse[] result = new BaseResponse[1];
		final CountDownLatch done = new CountDownLatch(1);
		call.run(new ResultCallback() {
			public void onSuccess(BaseResponse response) {
				result[0] = response;
				done.countDown();
			}

			// An error releases the latch without a result, so call returns null.
			public void onError(int code, String msg) {
				done.countDown();
			}
		});
		// Fails the test if neither callback arrives within 10 seconds.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return result[0];
	}

	private ResponseLogin logIn() throws InterruptedException {
		return (ResponseLogin) call(cb -> ApiClient.login(app, "cwplayer", "123456", "0", 1, cb));
	}

	/** A tap a second after the last one (the SDK drops taps closer than half a second). */
	static void tap(View view) {
		// Idling a second passes the SDK's half-second tap filter and also runs delayed tasks that
		// fall due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// performClick returns true only when a click listener ran, so a view without one fails
		// here.
		assertTrue(view.performClick());
		// Runs the work the click posted to the main thread before the test checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The platform centre as the game's enter("userCenter") opens it. */
	private static TabHost platformTabs() {
		// Each call builds a new centre, so every tab lookup starts from the initial tab state.
		PlatformActivity centre = Robolectric.buildActivity(PlatformActivity.class).setup().get();
		return centre.findViewById(android.R.id.tabhost);
	}

	/** Taps the centre's tab for this page: a launch tab opens it, an embedded tab holds its Intent. */
	private static Intent tab(Class<? extends Activity> page) {
		TabHost tabs = platformTabs();
		// Embedded pages sit under tab_forum or tab_help and launch tabs under their class's
		// simple name. Whichever spec's content Intent names this page's class is returned as it
		// is.
		for (String tag : new String[] {page.getSimpleName(), "tab_forum", "tab_help"}) {
			TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag(tag);
			Intent content = spec == null ? null : shadowOf(spec).getContentAsIntent();
			if (content != null && content.getComponent().getClassName().equals(page.getName())) return content;
		}
		// No spec holds the page as content, so the indicator view of the page's own tag is
		// clicked and the Intent that click started is returned.
		shadowOf(shadowOf(tabs).getSpecByTag(page.getSimpleName())).getIndicatorAsView().performClick();
		return shadowOf((Activity) tabs.getContext()).getNextStartedActivity();
	}

	/** The texts of the shown text views below view. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// Views that are INVISIBLE or GONE are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) return out;
		// Buttons are TextViews too, so their labels appear in the list in depth-first order.
		if (view instanceof TextView) out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out;
	}

	private static View cell(GridView grid, int position) {
		// Asks the adapter for a new view with no view to recycle, so a cell reflects the current
		// data.
		return grid.getAdapter().getView(position, null, grid);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T row(ListView list, int position) {
		return (T) list.getAdapter().getView(position, null, list);
	}

	/** Records what the game's listeners are told. */
	private final List<String> told = new CopyOnWriteArrayList<String>();

	private void listen() {
		CwPlatform.getInstance().setLoginListener(login -> told.add("login " + login.getUsername()));
		// The init listener has no setter, so the field is written by reflection.
		ReflectionHelpers.setField(CwPlatform.getInstance(), "initListener", (CwCallbackListener) code -> told.add("init " + code));
	}

	/** The game started and its SDK initialised as native code asks (initSDK with the SDK config). */
	private static ActivityMain gameWithSdk() throws Exception {
		ActivityMain game = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// The game's InitThread is found by class name among all live threads and joined for up to
		// 20 seconds, so its work is done before the SDK config is read.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().equals(ActivityMain.class.getName() + "$InitThread")) t.join(20000);
		}
		JSONObject info = new JSONObject();
		// The four config values the game holds are passed to initSDK as one JSON string.
		for (String key : new String[] {"appId", "appKey", "signKey", "packetId"}) info.put(key, game.GetItemFromSdkConfig(key));
		game.GetSdkPlatform().initSDK(game, info.toString(), game.mSavedInstanceState);
		// Waits until init has set the login listener that toolbarAfterLogin calls.
		await(() -> CwPlatform.getInstance().getLoginListener() != null);
		return game;
	}

	/** The floating toolbars on screen. */
	private static List<FloatToolBarLayout> toolbars() {
		List<FloatToolBarLayout> bars = new ArrayList<FloatToolBarLayout>();
		// Every view added through the window manager is scanned and only floating toolbars are
		// kept.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(
				RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (v instanceof FloatToolBarLayout) bars.add((FloatToolBarLayout) v);
		}
		return bars;
	}

	/** The game logged in with this account, as a login screen tells it. */
	private static FloatToolBarLayout toolbarAfterLogin(ResponseLogin login) {
		CwLogin cwLogin = new CwLogin();
		cwLogin.setOpenId(login.getOpenid());
		cwLogin.setToken(login.getToken());
		cwLogin.setUsername(login.getUsername());
		// Calls the game's login listener with a CwLogin built from the login response, which is
		// how the toolbar comes to be shown.
		CwPlatform.getInstance().getLoginListener().callback(cwLogin);
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one toolbar must be on screen after a single login.
		assertEquals(1, toolbars().size());
		return toolbars().get(0);
	}

	@Test
	public void giftCentreListsPacketsAndCopiesAClaimedCode() throws Exception {
		logIn();
		PlPacketActivity packets = open(tab(PlPacketActivity.class), PlPacketActivity.class);
		GridView grid = packets.findViewById(ResourceIds.IdRes.packetGrid);
		// Waits for the packets loaded in the background: three cells.
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		// The first cell shows name, contents and a claim button; the other two show only their
		// state on the same button.
		assertEquals("[新手礼包, 金币×1000，体力药水×5, 领取]", texts(cell(grid, 0)).toString());
		assertEquals("已领完", ((Button) cell(grid, 1).findViewById(ResourceIds.IdRes.actionIdView)).getText().toString());
		assertEquals("已过期", ((Button) cell(grid, 2).findViewById(ResourceIds.IdRes.actionIdView)).getText().toString());

		// Claiming the first packet opens the copy page once the server answers.
		tap(cell(grid, 0).findViewById(ResourceIds.IdRes.actionIdView));
		await(() -> shadowOf(packets).peekNextStartedActivity() != null);
		PacketCopyActivity copy = open(shadowOf(packets).getNextStartedActivity(), PacketCopyActivity.class);
		GiftCodeDialogView view = content(copy);
		String code = view.getCodeEt().getText().toString();
		// The claimed code comes from the server and carries the NEW prefix.
		assertTrue(code.startsWith("NEW"));
		tap(view.getCopyBtn());
		// The copy button puts exactly the shown code on the clipboard.
		assertEquals(code, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void giftCentreAsksForALoginAndARefusedClaimShowsItsError() throws Exception {
		// Without a login: only a tip whose button closes the centre; no packets are asked for.
		PlPacketActivity packets = open(tab(PlPacketActivity.class), PlPacketActivity.class);
		// Without a login the first shown dialog is the login tip.
		AlertDialog tip = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals(packets.getString(ResourceIds.StringRes.loginRequired), shadowOf(tip).getMessage().toString());
		// No loading dialog appears, as the page never asks the server for packets.
		assertEquals(1, ShadowDialog.getShownDialogs().size()); // no loading one
		tap(tip.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(packets.isFinishing());
		// Closing the tip finishes the page and starts nothing else.
		assertNull(shadowOf(packets).getNextStartedActivity());

		// A session whose user the server doesn't know: the page without packets.
		logIn().setUserId(999999);
		// The unknown user id is set on the cached login that logIn returns, and the page opens
		// with it.
		PlPacketActivity unknown = open(tab(PlPacketActivity.class), PlPacketActivity.class);
		await(() -> shadowOf(unknown).peekNextStartedActivity() != null);
		PlPacketDefaultActivity none = open(shadowOf(unknown).getNextStartedActivity(), PlPacketDefaultActivity.class);
		// An empty packet list is answered by starting the default page with its empty-day
		// message.
		assertTrue(texts(none.findViewById(android.R.id.content)).contains("亲，今天的礼包已领取完了！"));

		// Logged in, a packet that is gone by the time it is claimed: the server's refusal as a toast.
		logIn();
		PlPacketActivity again = open(tab(PlPacketActivity.class), PlPacketActivity.class);
		GridView grid = again.findViewById(ResourceIds.IdRes.packetGrid);
		await(() -> grid.getAdapter() != null);
		cell(grid, 1).findViewById(ResourceIds.IdRes.actionIdView).performClick(); // "已领完" takes no tap: as if just claimed out
		// The server's refusal of the claim shows the errorServer text as a toast, and no copy
		// page starts.
		await(() -> again.getString(ResourceIds.StringRes.errorServer).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void toolbarShowsOverTheGameOnLoginAndOpensForumHelpAndAccount() throws Exception {
		ActivityMain game = gameWithSdk();
		final ResponseLogin login = logIn();
		Prefs.getInstance(app).putString("password", "123456"); // saved by a login that keeps it
		FloatToolBarLayout bar = toolbarAfterLogin(login);
		assertEquals(View.GONE, bar.getPopupLayout().getVisibility()); // its phone is bound

		tap(bar.getLogoLayout()); // the icon counts as docked right at first: the tools open to its left
		assertEquals(View.VISIBLE, bar.getLeftToolLayout().getVisibility());
		tap(bar.getLLogoForumIv());
		assertForumSignOn(open(shadowOf(game).getNextStartedActivity(), ForumActivity.class));
		tap(bar.getLLogoHelpIv());
		HelpActivity help = open(shadowOf(game).getNextStartedActivity(), HelpActivity.class);
		// The help URL is the query encrypted with the init key, and it carries the user id of
		// this login.
		String query = "protocol=10003&appid=1001&userid=" + login.getUserId() + "&screenOrientation=1&AppStore=0";
		assertEquals("http://www.sdk.platform.example/help?" + CryptoUtils.encode(query, key()), shadowOf(web(help)).getLastLoadedUrl());
		shadowOf(web(help)).getWebViewClient().shouldOverrideUrlLoading(web(help), "tel:4000001001"); // a phone link opens the dialer
		assertEquals(Intent.ACTION_VIEW, shadowOf(help).getNextStartedActivity().getAction());
		tap(bar.getLLogoAccountIv());
		// The account icon starts the toolbar's account management screen.
		open(shadowOf(game).getNextStartedActivity(), AccountManagementActivity.class);
		// Logging out there hides the toolbar, though a page was opened from it.
		FloatWindowManager.getInstance(game).hide();
		// Hiding through FloatWindowManager removes the toolbar from the window manager.
		assertEquals(0, toolbars().size());
	}

	@Test
	public void toolbarAsksAnAccountWithoutPhoneOnceToBindOne() throws Exception {
		ActivityMain game = gameWithSdk();
		// A quick-registered account has no phone, so the toolbar is made to offer a bind.
		FloatToolBarLayout bar = toolbarAfterLogin((ResponseLogin) call(cb -> ApiClient.quickRegister(app, cb)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the toolbar's first tick
		assertEquals(View.VISIBLE, bar.getPopupLayout().getVisibility());
		tap(bar.getBindTv());
		Intent bind = shadowOf(game).getNextStartedActivity();
		// The bind link starts BindPhoneActivity and tells it which kind of screen it came from.
		assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals("Activity", bind.getStringExtra("preActivity"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Three seconds later the prompt is hidden again.
		assertEquals(View.GONE, bar.getPopupLayout().getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// A further three seconds do not bring the prompt back.
		assertEquals(View.GONE, bar.getPopupLayout().getVisibility()); // only once
	}

	private String key() {
		// The init answer's content is the key that CryptoUtils.encode and sign use in every URL
		// and post checked here.
		return AccountCache.getInitInfo(app).getContent();
	}

	/** The forum pages sign on by posting the saved account, encrypted, to the init's forum address. */
	private void assertForumSignOn(Activity forum) throws Exception {
		// The shadow of this page's WebView is the PostingWebView that recorded the sign-on POST.
		PostingWebView web = Shadow.extract(web(forum));
		// The signed-on account is the saved username and password and the init's sync-login URL,
		// joined with |.
		String account = Prefs.getInstance(app).getString("username", "") + "|" + Prefs.getInstance(app).getString("password", "")
				+ "|" + AccountCache.getInitInfo(app).getSyncLoginUrl();
		assertEquals("http://www.sdk.platform.example/bbs", web.postedUrl);
		// The body is a single content field holding that account, encrypted with the init key.
		assertEquals("content=" + CryptoUtils.encode(account, key()), web.postedBody);
	}

	@Test
	public void platformTabsShowForumHelpAndMessages() throws Exception {
		ResponseLogin login = logIn();
		// The forum sign-on reads the saved username, so it is stored as a login that keeps it
		// would store it.
		Prefs.getInstance(app).putString("username", "cwplayer");
		assertForumSignOn(open(tab(PlForumActivity.class), PlForumActivity.class));

		PlHelpActivity help = open(tab(PlHelpActivity.class), PlHelpActivity.class);
		// The embedded help page loads the plain help URL, without the query the toolbar's help
		// page adds.
		assertEquals("http://www.sdk.platform.example/help", shadowOf(web(help)).getLastLoadedUrl());
		Button call = ((WebPageLayout) content(help)).getCallBtn();
		tap(call);
		// Without the telephony feature the call button only shows the callUnavailable toast.
		assertEquals(help.getString(ResourceIds.StringRes.callUnavailable), ShadowToast.getTextOfLatestToast());
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		tap(call);
		// Once telephony is reported, the same button starts the dialer.
		assertEquals(Intent.ACTION_DIAL, shadowOf(help).getNextStartedActivity().getAction());

		MessageActivity messages = open(tab(MessageActivity.class), MessageActivity.class);
		String query = "protocol=10000&appid=1001&userid=" + login.getUserId() + "&screenOrientation=1";
		// Messages are loaded from the pay host with the query signed by the init key rather than
		// encrypted.
		assertEquals("http://pay.sdk.platform.example/pay?" + CryptoUtils.sign(query, key()), shadowOf(web(messages)).getLastLoadedUrl());
		assertEquals("消息", ((WebPageView) content(messages)).getContentTv().getText().toString());
	}

	@Test
	public void recommendedAppsPageAndDownloadToTheInstaller() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // downloads go to the SD card
		RecommendActivity page = open(tab(RecommendActivity.class), RecommendActivity.class);
		RecommendListView view = content(page);
		ListView list = view.getRecommendLv();
		// The list's adapter counts a footer after the four apps.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4 + 1); // and the footer
		// The footer is the "more" button at the position just after the last app.
		Button more = (Button) list.getAdapter().getView(4, null, list);
		// Each tap loads more apps: 4 grow to 8, then to 10, and each count includes the footer.
		for (int shown : new int[] {8, 10}) {
			assertEquals(View.VISIBLE, more.getVisibility());
			tap(more);
			await(() -> list.getAdapter().getCount() == shown + 1);
		}
		// Once 10 apps are shown, no more are offered and the button is hidden.
		assertEquals(View.GONE, more.getVisibility());
		assertEquals("[推荐游戏1, 版本1.0.1, 第1款推荐游戏]", texts(row(list, 0)).toString());

		AppItemView first = row(list, 0);
		tap(first.getDownIv());
		// Without a login the download is refused with a toast.
		assertEquals("请登录后下载.", ShadowToast.getTextOfLatestToast());
		logIn();
		tap(first.getDownIv());
		// The first tap after logging in starts the download.
		await(() -> "下载中...".equals(ShadowToast.getTextOfLatestToast()));
		tap(first.getDownIv());
		// A second tap on the same app while it downloads is refused as an existing task.
		await(() -> "任务已存在.".equals(ShadowToast.getTextOfLatestToast()));
		await(() -> DownloadRepository.getInstance(app).getDownloadCount() == 0); // the download ran to its end

		// The download list: the finished app in the second group, its icon installs the file.
		List<DownloadGroup> groups = DownloadRepository.getInstance(app).getDownloadItems();
		DownloadAdapter downloads = new DownloadAdapter(page, new Handler(), groups);
		// The first group of the download list is empty once the download has ended.
		assertEquals(0, downloads.getChildrenCount(0));
		// The finished app is the first child of the second group.
		DownloadItemLayout item = (DownloadItemLayout) downloads.getChildView(1, 0, true, null, list);
		assertEquals("推荐游戏1", item.getNameTv().getText().toString());
		tap(item.getDownTypeIv());
		Intent install = shadowOf(page).getNextStartedActivity();
		// Its icon starts the package installer with the apk MIME type.
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file is whole: 200 KiB.
		assertEquals(200 * 1024, new File(install.getData().getPath()).length());
	}

	/** A stopped download in the list resumes where its file ends, and the file comes out whole. */
	@Test
	public void stoppedDownloadResumesFromItsFileEnd() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int size = 200 * 1024, seed = "/apk/app2.apk".hashCode(); // the stand-in's file
		byte[] head = new byte[1000];
		// The check at the end expects every byte i of the finished file to equal (byte)(i * 31 +
		// seed), so the 1000 bytes written here follow the same rule.
		for (int i = 0; i < head.length; i++) head[i] = (byte) (i * 31 + seed);
		File file = new File(AppConfig.downloadDir, "app2.apk");
		file.getParentFile().mkdirs();
		java.nio.file.Files.write(file.toPath(), head);
		DownLoad stopped = new DownLoad();
		stopped.setAppId(2);
		stopped.setName("推荐游戏2");
		stopped.setDownUrl("http://dl.sdk.platform.example/apk/app2.apk");
		// The stored progress equals the file's length, so the download resumes from byte 1000.
		stopped.setCurDown(head.length);
		stopped.setTotalSize(size);
		stopped.setDownType(DownLoad.DownStatus.stop);
		DownloadRepository.getInstance(app).getDownloadCount(); // opens the database, as the list's host does
		// The id the insert returns is set on the item, so later updates reach the same row.
		stopped.setId(DownloadRepository.getInstance(app).insert(stopped));

		List<Integer> told = new CopyOnWriteArrayList<Integer>();
		// Records each message code the adapter sends its host.
		Handler host = new Handler(Looper.getMainLooper(), msg -> told.add(msg.what));
		DownloadAdapter downloads = new DownloadAdapter(app, host, DownloadRepository.getInstance(app).getDownloadItems());
		// The stopped item is the first child of the first group; tapping its icon resumes it.
		tap(((DownloadItemLayout) downloads.getChildView(0, 0, true, null, null)).getDownTypeIv());
		await(() -> told.contains(50));
		assertEquals(55, (int) told.get(0));
		byte[] whole = java.nio.file.Files.readAllBytes(file.toPath());
		assertEquals(size, whole.length);
		// Every byte is checked against the rule, so the resumed part must continue the head at
		// the right offset.
		for (int i = 0; i < size; i++) assertEquals("byte " + i, (byte) (i * 31 + seed), whole[i]);
		// After finishing, the item sits in the second group with the finish state.
		assertEquals(DownLoad.DownStatus.finish, DownloadRepository.getInstance(app).getDownloadItems().get(1).getDownLoads().get(0).getDownType());
	}

	@Test
	public void aboutPageShowsTheAppAndBackLogsInAgain() throws Exception {
		logIn();
		listen();
		// Built from an explicit Intent, as the about page is started.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();
		List<String> shown = texts(about.findViewById(android.R.id.content));
		assertTrue(shown.toString(), shown.contains("客服电话：400-000-1001"));
		// Back finishes the about page and tells the game's login listener about the cached login.
		about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(about.isFinishing());
		// The listener was told exactly once, with the logged-in username.
		assertEquals(Arrays.asList("login cwplayer"), told);

		// The recommended apps' "关于" shows the same page, whose back button returns to the list.
		RecommendActivity page = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		RecommendListView list = content(page);
		// The right button of the list's bar swaps the page's content to AboutView within the same
		// activity.
		tap(list.getBarView().getRightBtn());
		AboutView aboutView = content(page);
		tap(aboutView.getBarView().getLeftBtn());
		// The left button of the about bar puts back the same list view instance, not a new one.
		assertSame(list, content(page));
	}

	/** The forced update screen as init opens it; "立即更新" downloads the new version to the installer. */
	@Test
	public void updateDownloadsTheNewVersionToTheInstallerOrLaterGoesOn() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PlatformHandler.setUpdateType(1);
		// Init runs again so that its answer carries update type 1.
		initSdk();
		final UpdateActivity forced = Robolectric.buildActivity(UpdateActivity.class, new Intent(app, UpdateActivity.class)).setup().get();
		UpdateDialogView view = content(forced);
		// The forced update offers exit or update now, with no "later".
		assertEquals("[更新, 发现新版本，请更新后继续游戏。, 退出游戏, 立即更新]", texts(view).toString());
		tap(view.getRightBtn());
		await(() -> shadowOf(forced).peekNextStartedActivity() != null);
		Intent install = shadowOf(forced).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// After the download the view shows an exit notice with a single confirm button.
		assertEquals("[更新, 点击确认后将会退出游戏。, 确认]", texts(view).toString());

		// An optional update can wait: init goes on.
		PlatformHandler.setUpdateType(2);
		// Init runs again with update type 2, and listen then records its result.
		initSdk();
		listen();
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, new Intent(app, UpdateActivity.class)).setup().get();
		view = content(update);
		assertEquals("稍后更新", view.getLeftBtn().getText().toString());
		tap(view.getLeftBtn());
		assertTrue(update.isFinishing());
		// Choosing later finishes the update screen and tells the game's init listener code 200.
		assertEquals(Arrays.asList("init 200"), told);
	}

	/** The SDK's own dialog, as the login screen shows a failed auto-login: only its button closes it. */
	@Test
	public void loginScreenAlertIsClosedByItsButtonOnly() throws Exception {
		LoginAndRegisterActivity screen = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
		screen.showAlert("提示", "网络连接失败", "确定", (dialog, which) -> dialog.dismiss());
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("[提示, 网络连接失败, 确定]", texts(alert.getWindow().getDecorView()).toString());
		alert.onBackPressed();
		// The back key leaves this dialog showing.
		assertTrue(alert.isShowing());
		tap(alert.findViewById(ResourceIds.IdRes.dialogPositiveButton));
		// Only its positive button closes it.
		assertFalse(alert.isShowing());

		// A negative button shows its text and calls its listener.
		alert = new CustomDialog.Builder(screen).setMessage("网络连接失败").setNegativeButton("取消", (dialog, which) -> dialog.dismiss()).create();
		alert.show();
		// With no title set, the title view is visible with an empty text.
		assertEquals("[, 网络连接失败, 取消]", texts(alert.getWindow().getDecorView()).toString());
		tap(alert.findViewById(ResourceIds.IdRes.dialogNegativeButton));
		assertFalse(alert.isShowing());
	}
}
