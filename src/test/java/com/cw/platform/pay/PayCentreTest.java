/*
 * Robolectric tests of the pay centre, driven as the game drives it. startGame launches
 * ActivityMain against the stub server, initialises the SDK with a JSON config, and can log
 * cwplayer in through the login page. pay() then calls sdk.pay with an ORDER JSON and opens the
 * activity the game starts. Each test selects a payment row, fills fields and submits through the
 * purchase dialog. It then checks the result codes recorded by a wrapper around the game's pay
 * listener and the OnPay lines logged under the RelayNative tag. Static state is cleared before
 * and after every test, because static fields outlive a single test in the same JVM.
 */
package com.cw.platform.pay;

import static com.cw.platform.Screens.await;
import static com.cw.platform.Screens.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.alvelor.base.ISdkPlatform;
import com.alvelor.game.ActivityMain;
import com.cw.platform.activity.LoginActivity;
import com.cw.platform.activity.LoginAndRegisterActivity;
import com.cw.platform.activity.Mo9PayActivity;
import com.cw.platform.activity.PayCenterActivity;
import com.cw.platform.activity.PayCenterWithNoSelectActivity;
import com.cw.platform.activity.PayMyCardActivity;
import com.cw.platform.activity.TenpayActivity;
import com.cw.platform.base.ActivityTracker;
import com.cw.platform.model.PayType;
import com.cw.platform.open.CwCallbackListener;
import com.cw.platform.open.CwErrorCode;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.session.AccountCache;
import com.cw.platform.ui.LoginNavBar;
import com.cw.platform.ui.LoginView;
import com.cw.platform.util.AppConfig;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.ResourceIds.IdRes;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;
import com.unionpay.uppay.PayActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.GatewayHandler;
import stubserver.PlatformHandler;
import stubserver.StubServer;

/** The pay centre as the game opens it: pay(json) on the SDK platform, as cwplayer logged in through the login page. */
@RunWith(RobolectricTestRunner.class)
public class PayCentreTest {
	/**
	 * goodsPrice is in hundredths of a yuan: "1000" and "1050" both give a 10-yuan charge, and
	 * "50" gives 0, which is raised to 1. accountId and orderId come back joined as custom_info
	 * "acc1:order9", and serverId as server_id.
	 */
	private static final String ORDER = "{\"goodsPrice\":\"%s\",\"accountId\":\"acc1\",\"orderId\":\"order9\",\"serverId\":\"3\",\"goodName\":\"100元宝\"}";
	/** PCA rows for a charge up to the init's spmaxbill (stand-in list; savecard and ctcc are not listed, cmcc and cucc share one row). */
	private static final int PHONE_CARD = 2, JCARD = 3, UNIONPAY = 4, SMS = 6, MO9 = 7, MANUAL = 8;
	/** Codes that reached the pay result listener. */
	private final List<Integer> codes = new CopyOnWriteArrayList<Integer>();
	private ActivityMain game;
	private ISdkPlatform sdk;

	/**
	 * Runs both before and after each test, so a test starts clean even if the previous one failed
	 * part-way.
	 */
	@Before
	@After
	public void reset() {
		ActivityTracker.finishAll();
		// Without this, getInstance would return the previous test's platform with its wrapped pay
		// listener still attached.
		ReflectionHelpers.setStaticField(CwPlatform.class, "instance", null);
		ReflectionHelpers.setStaticField(ActivityMain.class, "sdkPlatform", null);
		ReflectionHelpers.setStaticField(AccountCache.class, "loginInfo", null);
		// -1000 makes the first tap fall outside the 500 ms throttle window.
		ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", -1000L);
		// Only the MyCard test sets a preset; zero leaves the other screens at their default
		// choice.
		AppConfig.presetCharge = 0;
		// The SMS test puts a subscription-1 manager in this field; resetting it here keeps that
		// choice from reaching other tests.
		ReflectionHelpers.setStaticField(SmsManager.class, "DEFAULT_INSTANCE", SmsManager.getSmsManagerForSubscriptionId(Integer.MAX_VALUE));
	}

	/** Launches the game and initialises the SDK as native code does; login as well unless told not to. */
	private void startGame(boolean login) throws Exception {
		StubServer.start();
		game = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// The init threads are found by class name and joined for up to 20 s each, so the game's
		// startup work has finished before initSDK.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith("ActivityMain$InitThread")) t.join(20000);
		}
		sdk = game.GetSdkPlatform();
		sdk.initSDK(game, "{\"appId\":\"1001\",\"appKey\":\"cwappkey1001\",\"signKey\":\"cwsignkey1001\",\"packetId\":\"1\"}", null);
		// initSDK completes asynchronously; mbUpdate is read by reflection and turns true when it
		// is done.
		await(() -> Boolean.TRUE.equals(ReflectionHelpers.getField(sdk, "mbUpdate")));
		// The wrapper records each code and then forwards it, so the game still sees every pay
		// result.
		final CwCallbackListener gameListener = CwPlatform.getInstance().getPayResultListener();
		CwPlatform.getInstance().setPayResultListener(new CwCallbackListener() {
			@Override
			public void callback(int code) {
				codes.add(code);
				gameListener.callback(code);
			}
		});
		if (!login) return;
		sdk.login("");
		idle();
		// Tab 0 is the login tab, and its content Intent is opened as LoginActivity so that the
		// real login form is used.
		TabHost tabs = open(shadowOf(game).getNextStartedActivity(), LoginAndRegisterActivity.class).findViewById(IdRes.tab_host);
		tabs.setCurrentTab(0);
		LoginActivity page = open(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent(), LoginActivity.class);
		LoginView form = (LoginView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		form.getAccountEt().setText("cwplayer");
		form.getPwdEt().setText("123456");
		// The form's register button is its login button.
		form.getRegisterBtn().performClick();
		// Login counts as done when the relay logs OnLogin with a leading 0.
		await(() -> relayLog().stream().anyMatch(l -> l.startsWith("OnLogin(0")));
	}

	/** pay(json) as the game calls it, and the pay centre it opens. */
	private <T extends Activity> T pay(String price, Class<T> screen) {
		// 0 means sdk.pay accepted the order; the started activity is opened as the screen the
		// caller expects.
		assertEquals(0, sdk.pay(String.format(ORDER, price)));
		idle();
		return open(shadowOf(game).getNextStartedActivity(), screen);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap a moment after the last one (the SDK drops taps within 500 ms). */
	private static void tap(View view) {
		// Advancing the looper clock by 1 s moves past the 500 ms throttle before the click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.performClick();
		idle();
	}

	/** The latest dialog's positive button (AlertDialog runs its listeners through the looper). */
	private static void confirm() {
		// The looper is idled afterwards because the dialog runs its listener through it.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static List<String> relayLog() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RelayNative")) lines.add(item.msg);
		return lines;
	}

	private static long onPayCount() {
		// Counts only exact successful OnPay lines, so a test can assert that a cancel or refusal
		// paid nothing.
		return relayLog().stream().filter(l -> l.equals("OnPay({\"ret\":true})")).count();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void selectRow(Activity centre, int row) {
		ListView list = centre.findViewById(IdRes.payTypeList);
		// No row view is passed; the row number serves as both position and id.
		list.performItemClick(null, row, row);
	}

	/** Taps a submit button, confirms the purchase dialog and waits for what follows it. */
	private static void submit(Activity centre, int button, BooleanSupplier then) throws InterruptedException {
		tap(centre.findViewById(button));
		// Checking the title before confirming makes an unexpected dialog, such as an error, fail
		// here instead of being confirmed.
		assertEquals("确认您的购买", shadowOf(dialog()).getTitle().toString());
		confirm();
		await(then);
	}

	private static void card(Activity centre, int noId, int pwdId, String no, String pwd) {
		((EditText) centre.findViewById(noId)).setText(no);
		((EditText) centre.findViewById(pwdId)).setText(pwd);
	}

	private static boolean orderSubmittedShown() {
		// True only while the order-submitted dialog is showing; a dismissed one no longer counts.
		return dialog() != null && dialog().isShowing() && "订单已提交".equals(shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void gamePayOpensThePayCentreWithChargeServerAndOrder() throws Exception {
		startGame(true);
		// A price with no order fields is refused with -1, and nothing is started.
		assertEquals(-1, sdk.pay("{\"goodsPrice\":\"1000\"}"));
		idle();
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals(0, sdk.pay(String.format(ORDER, "1050")));
		idle();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(PayCenterActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("3", intent.getStringExtra("server_id"));
		assertEquals("acc1:order9", intent.getStringExtra("custom_info"));
		assertEquals(10, intent.getIntExtra("charge", 0));
		// 50 hundredths is under one yuan, so the charge goes up to 1.
		sdk.pay(String.format(ORDER, "50")); // under one yuan is raised to 1
		idle();
		assertEquals(1, shadowOf(game).getNextStartedActivity().getIntExtra("charge", 0));
	}

	@Test
	public void payCentresNeedALogin() throws Exception {
		startGame(false);
		PayCenterActivity centre = pay("1000", PayCenterActivity.class);
		// Without a login the selectable centre refuses at once with a dialog, and confirming it
		// finishes the centre.
		assertEquals("请先登录账号再操作.", shadowOf(dialog()).getMessage().toString());
		confirm();
		assertTrue(centre.isFinishing());
		// With amount selection off, pay opens the fixed-amount centre, which checks the login
		// only at the card submit and refuses with a toast.
		AppConfig.paySelectEnabled = false; // the fixed-amount centre asks for it at the card submit
		PayCenterWithNoSelectActivity fixed = pay("1000", PayCenterWithNoSelectActivity.class);
		selectRow(fixed, JCARD);
		card(fixed, IdRes.pcCardNo, IdRes.pcCardPassword, "jcard-1", "pw");
		tap(fixed.findViewById(IdRes.pcCardConfirm));
		assertEquals("请先登录游戏再操作.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alipayOrderOpensItsPageWhoseCallbackPaysTheGame() throws Exception {
		startGame(true);
		PayCenterActivity centre = pay("1000", PayCenterActivity.class);
		// The first online row is preselected with the 10-yuan charge.
		assertEquals("10元", text(centre, IdRes.netAmount0));
		assertTrue(((RadioButton) centre.findViewById(IdRes.netAmount0)).isChecked());
		submit(centre, IdRes.netConfirmBtn, () -> shadowOf(centre).peekNextStartedActivity() != null);
		// Submitting finishes the centre and starts the web pay page with the url, param and
		// callback extras.
		assertTrue(centre.isFinishing());
		Intent page = shadowOf(centre).getNextStartedActivity();
		assertEquals("http://pay.sdk.platform.example/web", page.getStringExtra("url"));
		assertTrue(page.getStringExtra("param").contains("&amount=10&"));
		TenpayActivity payPage = open(page, TenpayActivity.class);
		WebView web = findWebView(payPage.getWindow().getDecorView());
		assertEquals(page.getStringExtra("url") + "?" + page.getStringExtra("param"), shadowOf(web).getLastLoadedUrl());
		// The stand-in page never pays; a paid page would go on to the callback URL.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://pay.sdk.platform.example/web?step=2");
		assertEquals(0, codes.size());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getStringExtra("callback"));
		// The callback gives exactly one CW_PAY_FINISH and one OnPay line, and it closes the page.
		assertEquals(Arrays.asList(CwErrorCode.CW_PAY_FINISH), codes);
		assertEquals(1, onPayCount());
		assertTrue(payPage.isFinishing());
	}

	@Test
	public void closingThePayCentreOrItsPageCancelsAndTheGameGetsNothing() throws Exception {
		startGame(true);
		PayCenterActivity centre = pay("1000", PayCenterActivity.class);
		// Three ways out of the payment (the title bar's right button, back on the centre, back on
		// the web page) each report CW_CANCEL_PAY, three codes in all, and none logs OnPay.
		tap(((LoginNavBar) ((LinearLayout) centre.findViewById(IdRes.titleLayout)).getChildAt(0)).getRightBtn());
		assertTrue(centre.isFinishing());
		centre = pay("1000", PayCenterActivity.class);
		centre.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(centre.isFinishing());
		TenpayActivity page = open(new Intent(centre, TenpayActivity.class).putExtra("url", "http://pay.sdk.platform.example/web")
				.putExtra("param", "a=1").putExtra("method", "get").putExtra("callback", "http://pay.sdk.platform.example/paid"), TenpayActivity.class);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
		assertEquals(Arrays.asList(CwErrorCode.CW_CANCEL_PAY, CwErrorCode.CW_CANCEL_PAY, CwErrorCode.CW_CANCEL_PAY), codes);
		assertEquals(0, onPayCount());
	}

	@Test
	public void placedCardOrderClosesTheCentreAndItsPartnersGatewayRefusesIt() throws Exception {
		startGame(true);
		String[] refusals = {"支付失败(原因:卡号或密码错误).", "操作失败，请稍后再试"}; // Shenzhoufu's reason, Yeepay's error
		// Pass 0 uses the phone card row, and pass 1 the JCARD row.
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			PayCenterActivity centre = pay("1000", PayCenterActivity.class);
			selectRow(centre, i == 0 ? PHONE_CARD : JCARD);
			assertEquals(i == 0 ? "500元" : "1000元", text(centre, i == 0 ? IdRes.cardAmount5 : IdRes.cardAmount6)); // the largest face value shown
			card(centre, IdRes.cardNoInput, IdRes.cardPwdInput, "11112222", "3333");
			// Placing the card order finishes the centre; the gateway's refusal then arrives as a
			// toast, and no code reaches the game.
			submit(centre, IdRes.cardSubmitBtn, () -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			assertTrue(centre.isFinishing());
		}
		assertEquals(0, codes.size());
	}

	@Test
	public void fixedAmountCentreShowsChargeAndItemAndPaysByGameCardOrOnline() throws Exception {
		startGame(true);
		AppConfig.paySelectEnabled = false; // a server that offers no amount choice
		PayCenterWithNoSelectActivity centre = pay("1000", PayCenterWithNoSelectActivity.class);
		// The fixed-amount centre shows the charge and the goodName from ORDER.
		assertEquals("充值金额:  10元", text(centre, IdRes.pcOnlineAmount));
		assertEquals("道具数量:  100元宝", text(centre, IdRes.pcOnlineItem));
		selectRow(centre, JCARD);
		card(centre, IdRes.pcCardNo, IdRes.pcCardPassword, "jcard-x", "bad");
		submit(centre, IdRes.pcCardConfirm, () -> ShadowToast.getTextOfLatestToast() != null);
		// The bad card is refused with a toast and no order-submitted dialog.
		assertFalse(orderSubmittedShown());
		HttpServer server = ReflectionHelpers.getStaticField(StubServer.class, "server");
		// Requests carrying the Yeepay host get a {"code":1} acceptance, and all others go to
		// PlatformHandler so that order placement still works.
		HttpContext paying = server.createContext("/pay", ex -> { // a Yeepay gateway that accepts the card; orders go on to the platform
			if (!GatewayHandler.YEEPAY_HOST.equals(ex.getRequestHeaders().getFirst("Host"))) {
				new PlatformHandler().handle(ex);
				return;
			}
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write("{\"code\":1}".getBytes());
			ex.close();
		});
		try {
			submit(centre, IdRes.pcCardConfirm, PayCentreTest::orderSubmittedShown);
		} finally {
			// Removed in finally so that the accepting gateway does not stay registered on the
			// shared server, even when the wait fails.
			server.removeContext(paying);
		}
		// Confirming the order-submitted dialog finishes the centre and pays the game once.
		confirm();
		assertTrue(centre.isFinishing());
		assertEquals(Arrays.asList(CwErrorCode.CW_PAY_FINISH), codes);
		assertEquals(1, onPayCount());
		PayCenterWithNoSelectActivity online = pay("1000", PayCenterWithNoSelectActivity.class); // first row: alipay
		submit(online, IdRes.pcNextButton, () -> shadowOf(online).peekNextStartedActivity() != null);
		Intent page = shadowOf(online).getNextStartedActivity();
		assertEquals(TenpayActivity.class.getName(), page.getComponent().getClassName());
		// subject is the percent-encoded UTF-8 form of the goodName from ORDER.
		assertTrue(page.getStringExtra("param").endsWith("&amount=10&subject=100%E5%85%83%E5%AE%9D"));
	}

	@Test
	public void unionPayPluginFailureGivesNoCodeAndItsCancelGives105() throws Exception {
		startGame(true);
		// Pass 1 keeps the tn extra, so the plugin answers with a failure; pass 2 removes it, so
		// the plugin answers with a cancel.
		for (boolean cancel : new boolean[] {false, true}) {
			PayCenterActivity centre = pay("1000", PayCenterActivity.class);
			selectRow(centre, UNIONPAY);
			submit(centre, IdRes.netConfirmBtn, () -> shadowOf(centre).peekNextStartedActivity() != null);
			Intent plugin = shadowOf(centre).getNextStartedActivity();
			assertTrue(plugin.getStringExtra("tn").startsWith("CW"));
			if (cancel) plugin.removeExtra("tn");
			PayActivity answer = open(plugin, PayActivity.class);
			// The plugin's result is fed back to the centre by hand, since Robolectric does not
			// deliver it on its own.
			shadowOf(centre).receiveResult(plugin, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
			idle();
			assertEquals(cancel ? "用户取消了支付" : "支付失败！", ShadowToast.getTextOfLatestToast());
			assertTrue(centre.isFinishing());
		}
		// The failure toast sends no code, so only the cancel adds one.
		assertEquals(Arrays.asList(CwErrorCode.CW_CANCEL_PAY), codes);
		assertEquals(0, onPayCount());
	}

	@Test
	public void smsChargeSendsTheOrderTextAndOnlyASentTextConfirmsIt() throws Exception {
		startGame(true);
		ReflectionHelpers.setStaticField(SmsManager.class, "DEFAULT_INSTANCE", SmsManager.getSmsManagerForSubscriptionId(1)); // a SIM (Robolectric has no SMS service)
		// For price 300 the 3-yuan charge has no bill point, and the dialog offers 1 yuan; 3000
		// matches the 30-yuan point.
		for (String price : new String[] {"300", "3000"}) { // 3 has no bill point, 30 (the spmaxbill) has
			PayCenterActivity centre = pay(price, PayCenterActivity.class);
			selectRow(centre, SMS);
			// The bill points load asynchronously; the 30-yuan entry showing means the row is
			// ready.
			await(() -> ((TextView) centre.findViewById(IdRes.msgAmount6)).getText().toString().equals("30元"));
			tap(centre.findViewById(IdRes.msgPayBtn));
			String amount = price.equals("300") ? "1" : "30";
			// The item amount is the charge followed by a 0: 1 gives 10 and 30 gives 300.
			assertEquals("您将支付" + amount + "元，购买" + amount + "0元宝", shadowOf(dialog()).getMessage().toString());
			confirm();
			await(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
			ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
			assertEquals("10690001001", sms.getDestinationAddress());
			assertTrue(sms.getText().startsWith("CZCW"));
			// Clearing the last message lets the next pass's wait see only its own SMS.
			shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
			boolean sent = price.equals("3000");
			// The SMS's sent PendingIntent is replayed with a result code; only RESULT_OK shows
			// the order-submitted dialog.
			centre.sendOrderedBroadcast(shadowOf(sms.getSentIntent()).getSavedIntent(), null, null, null,
					sent ? Activity.RESULT_OK : SmsManager.RESULT_ERROR_GENERIC_FAILURE, null, null);
			idle();
			assertEquals(sent, orderSubmittedShown());
			if (sent) confirm();
			else assertEquals("短信请求发送失败", ShadowToast.getTextOfLatestToast());
			assertTrue(centre.isFinishing());
		}
		// Only the sent message pays, so there is one finish code and one OnPay line in all.
		assertEquals(Arrays.asList(CwErrorCode.CW_PAY_FINISH), codes);
		assertEquals(1, onPayCount());
	}

	@Test
	public void manualChargeShowsTheRechargePageAndItsPhoneLinksDial() throws Exception {
		startGame(true);
		PayCenterActivity centre = pay("1000", PayCenterActivity.class);
		selectRow(centre, MANUAL);
		// The manual row shows a WebView inside the centre itself rather than starting a page.
		WebView web = findWebView(centre.findViewById(IdRes.contentLayout));
		assertEquals("http://pay.sdk.platform.example/recharge", shadowOf(web).getLastLoadedUrl());
		// tel: links inside the recharge page are started as ACTION_VIEW Intents that dial the
		// number.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:400-000-1001");
		Intent dial = shadowOf(centre).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:400-000-1001", dial.getDataString());
	}

	@Test
	public void mo9IsOfferedAndItsPageFromThePayCentrePaysOnItsCallback() throws Exception {
		startGame(true);
		PayCenterActivity centre = pay("1000", PayCenterActivity.class);
		selectRow(centre, MO9);
		submit(centre, IdRes.netConfirmBtn, () -> shadowOf(centre).peekNextStartedActivity() != null);
		Intent intent = shadowOf(centre).getNextStartedActivity();
		Mo9PayActivity page = open(intent, Mo9PayActivity.class);
		WebView web = findWebView(page.getWindow().getDecorView());
		// The Mo9 page loads the url with param appended after a ?.
		assertEquals("http://pay.sdk.platform.example/web?" + intent.getStringExtra("param"), shadowOf(web).getLastLoadedUrl());
		// The callback URL reports CW_PAY_FINISH and closes the page; the idle lets posted work
		// run before the checks.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, intent.getStringExtra("callback"));
		idle();
		assertEquals(Arrays.asList(CwErrorCode.CW_PAY_FINISH), codes);
		assertTrue(page.isFinishing());
	}

	@Test
	public void myCardScreenFromItsIntentOrdersThePayPointForThePreset() throws Exception {
		startGame(true);
		// 13 points priced i × 10 yuan, in the status-200 shape that savePayPoint stores.
		JSONArray points = new JSONArray(); // 13 saved pay points of 10..130 yuan, as the billing answer is kept
		for (int i = 1; i <= 13; i++) points.put(new JSONObject().put("code", "p" + i).put("price", String.valueOf(i * 10)).put("name", "点" + i));
		AccountCache.savePayPoint(game, new JSONObject().put("status", 200).put("billing", points).toString());
		// 115 lies between point 11 (110) and point 12 (120); the screen checks rb_amount12 and
		// orders amount=120, so the preset is rounded up to the next point.
		AppConfig.presetCharge = 115;
		PayMyCardActivity screen = open(new Intent(game, PayMyCardActivity.class).putExtra(PayMyCardActivity.INTENT_NET_TYPE, PayType.tenpay), PayMyCardActivity.class);
		assertEquals("财付通充值", text(screen, IdRes.tv_title));
		assertTrue(((RadioButton) screen.findViewById(IdRes.rb_amount12)).isChecked());
		submit(screen, IdRes.btn_submit, () -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(TenpayActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("财付通充值", page.getStringExtra("titlename"));
		assertTrue(page.getStringExtra("param").contains("&amount=120&"));
	}

	/**
	 * Depth-first search that returns the first WebView in child order, or null when the tree has
	 * none.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) return (WebView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView w = findWebView(((ViewGroup) view).getChildAt(i));
				if (w != null) return w;
			}
		}
		return null;
	}
}
