/*
 * Runs a recharge screen. The user picks a pay type from a list, picks or types an amount and
 * confirms in a dialog. The activity then requests an order from the server and hands it to the
 * flow that matches payType: a checkout activity, a prepaid card submit, the UnionPay plugin, an
 * SMS send, or a recharge web page. refreshPayLayout swaps one of three panels (network amounts,
 * prepaid cards, SMS bills) or a web view into contentContainer. Every amount choice goes through
 * onAmountSelected, which stores chargeAmount and redraws that panel's rate hint as chargeAmount
 * times rateFactor. The static game order queue, SMS bill list and SMS radio array, plus
 * AppConfig.presetCharge, are shared across instances and reset in onCreate and initFromIntent;
 * results reach CwPlatform's pay result listener as finish or cancel codes, and
 * ActivityTracker.finishAll closes the tracked activities afterwards.
 */
package com.cw.platform.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cw.platform.adapter.PayTypeAdapter;
import com.cw.platform.base.ActivityTracker;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.open.CwErrorCode;
import com.cw.platform.pay.PayCallback;
import com.cw.platform.pay.PayResultCodes;
import com.cw.platform.pay.ShenzhoufuClient;
import com.cw.platform.pay.YeepayClient;
import com.cw.platform.pay.SubmitResult;
import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponseMsgBills;
import com.cw.platform.account.ResponsePay;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.util.AppConfig;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.StringUtils;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.ui.LoginNavBar;
import com.cw.platform.ui.WebPageBodyView;
import com.cw.platform.model.MsgBillList;
import com.cw.platform.model.PayType;
import com.cw.platform.model.PayTypeItem;
import com.cw.platform.open.CwPlatform;
import com.unionpay.UPPayAssistEx;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCenterActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = PayCenterActivity.class.getSimpleName();
	
	private static final int invalidCode = -1;
	private static final int secondCode = 2;
	
	public static final String serverIdKey = "server_id";
	public static final String chargeKey ="charge";
	public static final String customInfoKey = "custom_info";
	/**
	 * Game order number sent with each pay request. It is static, so it outlives this instance
	 * until initFromIntent clears it or parseCustomInfo or takeGameOrder replace it.
	 */
	private static String gameOrder = "";
	
	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreate; a key must not change
	 * on only one side, or the saved value is silently lost.
	 */
	private static String payTypeKey = "save_pay_type";
	private static String payBillKey = "save_pay_bill";
	private static String cardNoKey = "save_card_no";
	private static String cardPwdKey = "save_card_pwd";
	private static String payPositionKey = "save_pay_position";
	
	public static boolean payEnabled;
	public static final Integer[] chargeAmountsTen = new Integer[]{10,30,50,100,300,500};
	public static final Integer[] chargeAmountsTwenty = new Integer[]{20,30,50,100,300,500};
	public static final Integer[] chargeAmountsFifty = new Integer[]{50,100};
	public static final Integer[] chargeAmountsAll = new Integer[]{5,10,20,30,50,100,200,300,500,1000,1500,2000};
	
	/**
	 * Bills offered for SMS payment, replaced by fetchMsgBills on success. The msgPaycharge panel
	 * fetches only while this list is empty, so a filled list is reused until initFromIntent
	 * replaces it with a new empty one.
	 */
	private static List<MsgBillList> msgBillList;
	/**
	 * Queue of game order numbers split from the custom info; takeGameOrder removes one per pay
	 * request. It stays null when the custom info is absent or is not JSON with a custominfo key.
	 */
	private static ArrayList<String> pendingOrderNos;
	
	private WebView webView;
	private WebPageBodyView payWebHolder;
	private Button leftButton;
	private RadioButton amountRadio1;
	private RadioButton amountRadio2;
	private RadioButton amountRadio3;
	private RadioButton amountRadio4;
	private RadioButton amountRadio5;
	private RadioButton amountRadio6;
	private RadioButton amountRadio7;
	private RadioButton amountRadio8;
	private RadioButton amountRadio9;
	private RadioButton amountRadio10;
	private RadioButton amountRadio11;
	private RadioButton msgRadio0;
	private RadioButton msgRadio1;
	private RadioButton msgRadio2;
	private RadioButton msgRadio3;
	private RadioButton msgRadio4;
	private RadioButton msgRadio5;
	private RadioButton msgRadio6;
	private RadioButton msgRadio7;
	private RadioButton msgRadio8;
	private RadioButton msgRadio9;
	private RadioButton msgRadio10;
	private RadioButton msgRadio11;
	/**
	 * The twelve SMS amount radios in display order. Index i shows msgBillList entry i in
	 * refreshMsgBills and setMsgRates, so the array and the list must keep the same order.
	 */
	private static RadioButton[] chargeRadios;
	
	/**
	 * Pay type list; the row the user taps is kept in position and becomes the highlighted row
	 * again in onResume.
	 */
	ListView orderList;
	PayTypeAdapter orderAdapter;
	
	private TextView titleText;
	private TextView selectHintB;
	private Button rightButton;
	
	private LinearLayout contentContainer;
	private ScrollView noticeScroll;
	private ScrollView cardScroll;
	private ScrollView msgScroll;
	
	private EditText cardNoInput;
	private EditText cardPwdInput;
	
	private Button submitCardButton;
	private Button cmccButton;
	private Button cuccButton;
	private Button confirmButton;
	private Button msgPayButton;
	
	private TextView rateHintA;
	private TextView rateHintB;
	private TextView rateHintC;
	
	private RadioButton rateRadio0;
	private RadioButton rateRadio1;
	private RadioButton rateRadio2;
	private RadioButton rateRadio3;
	private RadioButton rateRadio4;
	private RadioButton rateRadio5;
	private RadioButton rateRadio6;
	private RadioButton rateRadio7;
	private RadioButton rateRadio8;
	private RadioButton amountRadio0;
	
	private TextView selectHintA;
	private TextView callHintA;
	private TextView callHintB;
	private TextView selectHintC;
	private TextView callHintC;
	private TextView infoButton;
	
	private EditText amountInput;

	/**
	 * Service phone shown in the three hint texts. It is never empty after initViews, because the
	 * span offsets there need a number to cover.
	 */
	private String serviceTel;
	
	/**
	 * Selected amount as a whole-number string. "0" means no valid amount, and onClick refuses to
	 * confirm it. buildRateSpan parses it with Integer.parseInt, so anything written here must be
	 * a plain integer string.
	 */
	private String chargeAmount = "0";
	/**
	 * Replaced in onCreate by loadDefaultPayType and then by any restored type. Every panel, hint
	 * and submit branch switches on it.
	 */
	PayType payType = PayType.cmcc;
	/**
	 * Row index in orderList of the current pay type; saved in the bundle and reapplied to the
	 * adapter and the list in onResume.
	 */
	int position = 0;
	/**
	 * Multiplier from getChargeRate for the current payType; 1.0 when the server lists no rate for
	 * it. It is recomputed wherever payType changes through the list or the operator tabs, before
	 * the panel is redrawn.
	 */
	float rateFactor = 1.0f;

	/**
	 * Card number and password that refreshPayLayout writes back into the card panel. They are
	 * restored from the bundle and cleared by the cmcc and cucc tabs.
	 */
	String savedCardNo;
	String savedCardPwd;
	/**
	 * Amount restored from the bundle; initFromIntent reapplies it after the first layout so that
	 * the preselection does not overwrite it.
	 */
	private String savedBill;

	/**
	 * Created and registered on the first SMS send, and unregistered in onDestroy.
	 */
	private smsReceiver smsReceiverInstance = null;
	/**
	 * 130 random bits written in base 32. The value goes into the send-result PendingIntent, and
	 * smsReceiver drops any broadcast that does not carry this instance's token.
	 */
	private final String smsSendToken = new BigInteger(130, new SecureRandom()).toString(32);
	
	/**
	 * Setup order matters here: the default pay type and rate come first, then the restored state,
	 * then the layout, the views that read that state, and finally the listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, which runs further down in
		// this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//确保有必需的参数，
		if (StringUtils.isEmpty(AccountCache.getLoginInfo(this).getSessionId())) {
			// The dialog does not stop onCreate. Setup still runs to the end, and only the
			// dialog's button finishes the activity.
			showAlertDialog(false, 0,"提示","请先登录账号再操作.", "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PayCenterActivity.this.finish();
						}
					}, "", null);
		}
		// 接收预设金额
		if (getIntent() != null) {
			// A preset amount from the caller drives which radio is preselected in every panel; it
			// is stored in AppConfig, so it is shared process-wide.
			AppConfig.presetCharge = getIntent().getIntExtra(
					PayCenterActivity.chargeKey, 0);
		}
		// Negative presets are treated like no preset. A preset of 0 preselects the first radio in
		// each panel.
		if ( AppConfig.presetCharge <= 0) {
			AppConfig.presetCharge = 0;
		}
		AppConfig.launchToken = readLaunchToken();
		// Registered so that ActivityTracker.finishAll can close this activity; onDestroy
		// unregisters it.
		ActivityTracker.register(this);
		// Runs before the restore below, so a saved pay type replaces the default.
		loadDefaultPayType();
		// 恢复保存的状态
		if (savedInstanceState != null) {
			// PayType.fromType maps the saved type id back to the enum; it is the inverse of the
			// getType call in onSaveInstanceState.
			int curType = savedInstanceState.getInt(payTypeKey, 0);
			payType = PayType.fromType(curType);
			savedCardNo = savedInstanceState
					.getString(PayCenterActivity.cardNoKey);
			savedCardPwd = savedInstanceState
					.getString(PayCenterActivity.cardPwdKey);
			savedBill = savedInstanceState
					.getString(PayCenterActivity.payBillKey);
			// The restored row is applied to the adapter and the list in onResume, after the list
			// has its adapter.
			position = savedInstanceState.getInt(PayCenterActivity.payPositionKey, 0);
		}
		LinearLayout activity_pay_center = (LinearLayout) LayoutInflater.from(this).inflate(ResourceIds.LayoutRes.payCenter, null, false);
		// initViews must run before initFromIntent, which fills chargeRadios from the inflated
		// radios and calls refreshPayLayout on them. bindListeners runs last, so none of the setup
		// above fires a click handler.
		setContentView(activity_pay_center);
		initViews();
		initFromIntent();
		bindListeners();
	}

	/**
	 * Builds the nav bar and inflates the network, card and SMS panels once. Each panel is held in
	 * a field, and refreshPayLayout later puts one of them into contentContainer without inflating
	 * again.
	 */
	protected void initViews() {
		LinearLayout titleLayout = (LinearLayout) findViewById(ResourceIds.IdRes.titleLayout);
		LoginNavBar barView = new LoginNavBar(this);
		android.widget.LinearLayout.LayoutParams navParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 40.0F));
		barView.setLayoutParams(navParams);
		titleLayout.addView(barView);
		PayCenterActivity.this.serviceTel = AccountCache.getInitInfo(
				PayCenterActivity.this).getServicePhone();
		Logger.i(TAG,
				"account call="
						+ AccountCache.getInitInfo(PayCenterActivity.this)
								.getServicePhone());
		// Falls back to a fixed number when the init info has none, so every tel: span below
		// covers a non-empty range.
		if (StringUtils.isEmpty(PayCenterActivity.this.serviceTel)) {
			PayCenterActivity.this.serviceTel = "000-00000000";
		}
		this.titleText  = barView.getTitleTv();
		this.leftButton = barView.getLeftBtn();
		this.rightButton= barView.getRightBtn();
		
		// The left button is hidden; leaving the screen goes through the right button or the back
		// key, and both report a cancel.
		this.titleText.setText("充值中心");
		this.leftButton.setVisibility(View.GONE);
		this.titleText.setVisibility(View.VISIBLE);
		this.rightButton.setVisibility(View.VISIBLE);

		contentContainer = (LinearLayout) findViewById(ResourceIds.IdRes.contentLayout);

		noticeScroll = (ScrollView) LayoutInflater.from(this).inflate(ResourceIds.LayoutRes.payNetPanel, null, false);
		confirmButton = (Button) noticeScroll
				.findViewById(ResourceIds.IdRes.netConfirmBtn);
		this.selectHintA = (TextView) noticeScroll
				.findViewById(ResourceIds.IdRes.netSelectHint);
		this.callHintA = (TextView) noticeScroll
				.findViewById(ResourceIds.IdRes.netCallHint);
		// The phone number starts at index 24: five characters for the heading and its colon, two
		// newlines, "1." and fifteen characters of text before it. The underline, the colour and
		// the tel: link therefore cover exactly serviceTel; changing the text in front of it means
		// changing that 24.
		SpannableString netCallS = new SpannableString(
				"温馨提示：\n\n1.如有任何问题，可拨打客服电话：" + PayCenterActivity.this.serviceTel
						+ ".");
		netCallS.setSpan(new UnderlineSpan(), 24,
				24 + PayCenterActivity.this.serviceTel.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		netCallS.setSpan(new ForegroundColorSpan(0xFFD6D1A7), 24,
				24 + PayCenterActivity.this.serviceTel.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		netCallS.setSpan(new URLSpan("tel:" + PayCenterActivity.this.serviceTel),
				24, 24 + PayCenterActivity.this.serviceTel.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.callHintA.setTextSize(13);
		this.callHintA.setText(netCallS);
		// LinkMovementMethod makes the URLSpan clickable, so tapping the number opens a tel: link.
		this.callHintA.setMovementMethod(LinkMovementMethod.getInstance());
		this.amountRadio0 = (RadioButton) noticeScroll
				.findViewById(ResourceIds.IdRes.netAmount0);
		this.amountRadio1 = (RadioButton) noticeScroll
				.findViewById(ResourceIds.IdRes.netAmount1);
		this.amountRadio2 = (RadioButton) noticeScroll
				.findViewById(ResourceIds.IdRes.netAmount2);
		this.amountRadio3 = (RadioButton) noticeScroll
				.findViewById(ResourceIds.IdRes.netAmount3);
		this.amountRadio4 = (RadioButton) noticeScroll
				.findViewById(ResourceIds.IdRes.netAmount4);
		this.amountRadio5 = (RadioButton) noticeScroll
				.findViewById(ResourceIds.IdRes.netAmount5);
		this.amountRadio6 = (RadioButton) noticeScroll
				.findViewById(ResourceIds.IdRes.netAmount6);
		this.amountRadio7 = (RadioButton) noticeScroll
				.findViewById(ResourceIds.IdRes.netAmount7);
		this.amountRadio8 = (RadioButton) noticeScroll
				.findViewById(ResourceIds.IdRes.netAmount8);
		this.amountRadio9 = (RadioButton) noticeScroll
				.findViewById(ResourceIds.IdRes.netAmount9);
		this.amountRadio10 = (RadioButton) noticeScroll
				.findViewById(ResourceIds.IdRes.netAmount10);
		this.amountRadio11 = (RadioButton) noticeScroll
				.findViewById(ResourceIds.IdRes.netAmount11);
		this.rateHintB = (TextView) noticeScroll
				.findViewById(ResourceIds.IdRes.netRateHint);
		this.amountInput = (EditText) noticeScroll
				.findViewById(ResourceIds.IdRes.netAmountInput);

		cardScroll = (ScrollView) LayoutInflater.from(this).inflate(ResourceIds.LayoutRes.payCardPanel, null, false);
		this.cardNoInput = (EditText) cardScroll
				.findViewById(ResourceIds.IdRes.cardNoInput);
		this.cardPwdInput = (EditText) cardScroll
				.findViewById(ResourceIds.IdRes.cardPwdInput);
		this.submitCardButton = (Button) cardScroll
				.findViewById(ResourceIds.IdRes.cardSubmitBtn);
		this.cmccButton = (Button) cardScroll
				.findViewById(ResourceIds.IdRes.cmccBtn);
		this.cuccButton = (Button) cardScroll
				.findViewById(ResourceIds.IdRes.cuccBtn);
		this.rateRadio0 = (RadioButton) cardScroll
				.findViewById(ResourceIds.IdRes.cardAmount0);
		this.rateRadio1 = (RadioButton) cardScroll
				.findViewById(ResourceIds.IdRes.cardAmount1);
		this.rateRadio2 = (RadioButton) cardScroll
				.findViewById(ResourceIds.IdRes.cardAmount2);
		this.rateRadio3 = (RadioButton) cardScroll
				.findViewById(ResourceIds.IdRes.cardAmount3);
		this.rateRadio4 = (RadioButton) cardScroll
				.findViewById(ResourceIds.IdRes.cardAmount4);
		this.rateRadio5 = (RadioButton) cardScroll
				.findViewById(ResourceIds.IdRes.cardAmount5);
		this.rateRadio6 = (RadioButton) cardScroll
				.findViewById(ResourceIds.IdRes.cardAmount6);
		this.rateRadio7 = (RadioButton) cardScroll
				.findViewById(ResourceIds.IdRes.cardAmount7);
		this.rateRadio8 = (RadioButton) cardScroll
				.findViewById(ResourceIds.IdRes.cardAmount8);
		this.callHintB = (TextView) cardScroll
				.findViewById(ResourceIds.IdRes.cardCallHint);
		this.selectHintB = (TextView) cardScroll
				.findViewById(ResourceIds.IdRes.cardSelectHint);
		this.infoButton = (TextView) cardScroll
				.findViewById(ResourceIds.IdRes.cardIntroHint);
		// Indices 11 to 16 cover the four characters just before the final period. The span is
		// only styling; the click itself goes to onClick through infoButton.
		SpannableString introSS = new SpannableString("温馨提示：\n\n1.详细充值说明.");
		introSS.setSpan(new UnderlineSpan(), 11, 16,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		introSS.setSpan(new ForegroundColorSpan(0xFFFF0000), 11, 16,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.infoButton.setTextSize(13);
		this.infoButton.setText(introSS);
		// In this line the prefix "2." and fifteen characters of text put the number at index 17,
		// which all three spans use.
		SpannableString callSS = new SpannableString(
				"2.如有任何问题，可拨打客服电话：" + PayCenterActivity.this.serviceTel
						+ ".");
		callSS.setSpan(new UnderlineSpan(), 17,
				17 + PayCenterActivity.this.serviceTel.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		callSS.setSpan(new ForegroundColorSpan(0xFFD6D1A7), 17,
				17 + PayCenterActivity.this.serviceTel.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		callSS.setSpan(new URLSpan("tel:" + PayCenterActivity.this.serviceTel),
				17, 17 + PayCenterActivity.this.serviceTel.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.callHintB.setTextSize(13);
		this.callHintB.setText(callSS);
		this.callHintB.setMovementMethod(LinkMovementMethod.getInstance());
		this.rateHintA = (TextView) cardScroll
				.findViewById(ResourceIds.IdRes.cardRateHint);

		msgScroll = (ScrollView) LayoutInflater.from(this).inflate(ResourceIds.LayoutRes.payMsgPanel, null, false);
		this.msgPayButton = (Button) msgScroll
				.findViewById(ResourceIds.IdRes.msgPayBtn);
		this.selectHintC = (TextView) msgScroll
				.findViewById(ResourceIds.IdRes.msgSelectHint);
		this.callHintC = (TextView) msgScroll
				.findViewById(ResourceIds.IdRes.msgCallHint);
		this.msgRadio0 = (RadioButton) msgScroll
				.findViewById(ResourceIds.IdRes.msgAmount0);
		this.msgRadio1 = (RadioButton) msgScroll
				.findViewById(ResourceIds.IdRes.msgAmount1);
		this.msgRadio2 = (RadioButton) msgScroll
				.findViewById(ResourceIds.IdRes.msgAmount2);
		this.msgRadio3 = (RadioButton) msgScroll
				.findViewById(ResourceIds.IdRes.msgAmount3);
		this.msgRadio4 = (RadioButton) msgScroll
				.findViewById(ResourceIds.IdRes.msgAmount4);
		this.msgRadio5 = (RadioButton) msgScroll
				.findViewById(ResourceIds.IdRes.msgAmount5);
		this.msgRadio6 = (RadioButton) msgScroll
				.findViewById(ResourceIds.IdRes.msgAmount6);
		this.msgRadio7 = (RadioButton) msgScroll
				.findViewById(ResourceIds.IdRes.msgAmount7);
		this.msgRadio8 = (RadioButton) msgScroll
				.findViewById(ResourceIds.IdRes.msgAmount8);
		this.msgRadio9 = (RadioButton) msgScroll
				.findViewById(ResourceIds.IdRes.msgAmount9);
		this.msgRadio10 = (RadioButton) msgScroll
				.findViewById(ResourceIds.IdRes.msgAmount10);
		this.msgRadio11 = (RadioButton) msgScroll
				.findViewById(ResourceIds.IdRes.msgAmount11);
		this.rateHintC = (TextView) msgScroll
				.findViewById(ResourceIds.IdRes.msgRateHint);
		
		orderList = (ListView) findViewById(ResourceIds.IdRes.payTypeList);
		// The adapter decides which pay types are listed and in what order; onItemClick and
		// loadDefaultPayType map rows to types through getPayType.
		orderAdapter = new PayTypeAdapter(this);
		orderList.setAdapter(orderAdapter);
	}

	/**
	 * Resets the static order state and reads the intent extras. It builds the SMS radio array and
	 * lays out the first panel, then reapplies a restored amount.
	 */
	private void initFromIntent() {
		// 清空
		pendingOrderNos = null;
		// Clearing the statics here keeps game orders from an earlier launch out of this one's pay
		// requests.
		gameOrder = "";
		if (getIntent() != null) {
			String serverId = getIntent().getStringExtra(
					PayCenterActivity.serverIdKey);
			// An empty server id opens a dialog whose button finishes the activity, but the empty
			// id is still stored below and setup continues.
			if (StringUtils.isEmpty(serverId)) {
				showAlertDialog(false, 0,"提示","服务器标识不能为空.", "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								PayCenterActivity.this.finish();
							}
						}, "", null);
			}
			AccountCache.setServerId(serverId);
			String customStr = getIntent().getStringExtra(
					PayCenterActivity.customInfoKey);
			parseCustomInfo(customStr);
			// 短信充值的金额按钮
			chargeRadios = new RadioButton[12];
			// Index order matches msgRadio0 to msgRadio11, which refreshMsgBills pairs with
			// msgBillList by position.
			chargeRadios[0] = msgRadio0;
			chargeRadios[1] = msgRadio1;
			chargeRadios[2] = msgRadio2;
			chargeRadios[3] = msgRadio3;
			chargeRadios[4] = msgRadio4;
			chargeRadios[5] = msgRadio5;
			chargeRadios[6] = msgRadio6;
			chargeRadios[7] = msgRadio7;
			chargeRadios[8] = msgRadio8;
			chargeRadios[9] = msgRadio9;
			chargeRadios[10] = msgRadio10;
			chargeRadios[11] = msgRadio11;

			// A new empty list makes the SMS panel fetch bills again the first time it is shown in
			// this launch.
			msgBillList = new ArrayList<MsgBillList>();
		}
		// Lays out the panel for the default or restored payType; it must come after chargeRadios
		// and msgBillList are set, because the SMS branch reads both.
		refreshPayLayout();

		// A restored amount is reapplied after refreshPayLayout, so the refresh does not
		// overwrite it and the rate hint for the restored type shows it.
		if (!StringUtils.isEmpty(savedBill)) {
			chargeAmount = savedBill;
			switch (payType) {
			case cmcc:
			case ctcc:
			case cucc:
			case jcard:
				rateHintA.setText(buildRateSpan());
				break;
			case alipay:
			case tenpay:
			case unionpay:
			case savecard:
			case creditcard:
			case mycard:
			case mycardPayCard:
			case mo9:
				rateHintB.setText(buildRateSpan());
				break;
			case msgPaycharge:
				rateHintC.setText(buildRateSpan());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Wires the submit and tab buttons to onClick, and each radio group to its own listener, which
	 * unchecks the group and checks the tapped radio.
	 */
	private void bindListeners() {
		this.rightButton.setOnClickListener(this);
		this.submitCardButton.setOnClickListener(this);
		this.cmccButton.setOnClickListener(this);
		this.cuccButton.setOnClickListener(this);
		this.infoButton.setOnClickListener(this);
		this.confirmButton.setOnClickListener(this);
		this.msgPayButton.setOnClickListener(this);

		rateRadio0.setOnClickListener(rateClickListener);
		rateRadio1.setOnClickListener(rateClickListener);
		rateRadio2.setOnClickListener(rateClickListener);
		rateRadio3.setOnClickListener(rateClickListener);
		rateRadio4.setOnClickListener(rateClickListener);
		rateRadio5.setOnClickListener(rateClickListener);
		rateRadio6.setOnClickListener(rateClickListener);
		rateRadio7.setOnClickListener(rateClickListener);
		rateRadio8.setOnClickListener(rateClickListener);

		amountRadio0.setOnClickListener(amountClickListener);
		amountRadio1.setOnClickListener(amountClickListener);
		amountRadio2.setOnClickListener(amountClickListener);
		amountRadio3.setOnClickListener(amountClickListener);
		amountRadio4.setOnClickListener(amountClickListener);
		amountRadio5.setOnClickListener(amountClickListener);
		amountRadio6.setOnClickListener(amountClickListener);
		amountRadio7.setOnClickListener(amountClickListener);
		amountRadio8.setOnClickListener(amountClickListener);
		amountRadio9.setOnClickListener(amountClickListener);
		amountRadio10.setOnClickListener(amountClickListener);
		amountRadio11.setOnClickListener(amountClickListener);

		msgRadio0.setOnClickListener(msgClickListener);
		msgRadio1.setOnClickListener(msgClickListener);
		msgRadio2.setOnClickListener(msgClickListener);
		msgRadio3.setOnClickListener(msgClickListener);
		msgRadio4.setOnClickListener(msgClickListener);
		msgRadio5.setOnClickListener(msgClickListener);
		msgRadio6.setOnClickListener(msgClickListener);
		msgRadio7.setOnClickListener(msgClickListener);
		msgRadio8.setOnClickListener(msgClickListener);
		msgRadio9.setOnClickListener(msgClickListener);
		msgRadio10.setOnClickListener(msgClickListener);
		msgRadio11.setOnClickListener(msgClickListener);
		
		orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int itemPosition, long id) {
				// Tapping the current type again does nothing, except for manualcharge, where
				// refreshPayLayout reloads the recharge page.
				PayType type = orderAdapter.getPayType(itemPosition);
				if (payType == type && type != PayType.manualcharge) {
					return;
				}
				payType = type;
				// rateFactor must be updated before refreshPayLayout, because the preselection
				// inside it redraws the rate hint with the new factor.
				rateFactor = getChargeRate();
				position = itemPosition;
				refreshPayLayout();
				// The adapter highlight follows position, which is also saved in the bundle.
				orderAdapter.setSelectedPosition(position);
			}
			
		});
	}
	
	/**
	 * The watcher is added only here, so setText calls made during onCreate's first layout do not
	 * reach it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		this.amountInput.addTextChangedListener(amountWatcher);
		orderAdapter.setSelectedPosition(position);
		orderList.setSelection(position);
	}

	/**
	 * Handles the three submit buttons through one confirmation dialog, plus the operator tabs,
	 * the close button and the card info text.
	 */
	@Override
	public void onClick(View v) {
		// A second tap within ClickUtil's interval is ignored, so one tap cannot open two
		// confirmation dialogs.
		if ( ClickUtil.isFastClick()) {
			return;
		}
		if ( v.equals(submitCardButton) || v.equals(confirmButton) || v.equals(msgPayButton)) {
			if ( v.equals(submitCardButton)) {
				// Card payments need a number, a password and a logged-in session; any missing one
				// shows a toast and no dialog.
				String cardNo = cardNoInput.getText().toString();
				String cardPwd = cardPwdInput.getText().toString();
				if ( StringUtils.isEmpty(cardNo)) {
					showToast("请输入卡号.");
					return;
				}
				if ( StringUtils.isEmpty(cardPwd)) {
					showToast("请输入密码.");
					return;
				}
				String sessionId  = AccountCache.getLoginInfo(this).getSessionId();
				if ( StringUtils.isEmpty(sessionId)) {
					showToast("请先登录游戏再操作.");
					return;
				}
			}else if ( v.equals(confirmButton)) {//计算金额,
				amountInput.clearFocus();// 提交时候取消文本焦点.
				// The watcher sets "0" for empty, non-numeric, too large or leading-zero input, so
				// this toast covers all of those cases.
				if ( "0".equals(chargeAmount) ) {
					showToast("请输入有效金额（1-99999）！");
					return;
				}
				// The minimum comes from the init info and is compared as a float; for example,
				// with a minimum of 10 an amount of 5 is refused.
				if ( Float.parseFloat(chargeAmount) < AccountCache.getInitInfo(this).getLeastCustomBill() ) {
					showToast("最小金额为" + AccountCache.getInitInfo(this).getLeastCustomBill() + "元！");
					return;
				}
			}
			// 显示提示框.
			float fRealResult = Float.parseFloat(chargeAmount)* rateFactor;
			int iRateResult = (int)fRealResult;
			if ( iRateResult > fRealResult) {
				iRateResult--;
			}
			String subjectTip = new StringBuilder().append(iRateResult).append(AccountCache.getInitInfo(PayCenterActivity.this).getCurrency()).toString();
			// confirmPurchase is formatted with the raw amount and the credit text built above;
			// nothing is sent until the positive button is pressed.
			showAlertDialog(0, "确认您的购买", this.getResources().getString(ResourceIds.StringRes.confirmPurchase, chargeAmount,subjectTip), 
					"确定", 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 充值卡需要提交卡号和密码
							switch (payType) {
							case cmcc:
							case ctcc:
							case cucc:
							case jcard:
								submitCardPay();
								break;
							default:
								submitPayRequest();
								break;
							}
						}
					}, 
					"取消", 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		} else if (v.equals(cmccButton)) {
			// Switching operator tab clears the stored card number and password, so
			// refreshPayLayout writes empty fields for the new operator.
			payType = PayType.cmcc;
			savedCardNo = "";
			savedCardPwd = "";
			rateFactor = getChargeRate();
			refreshPayLayout();
		} else if (v.equals(cuccButton)) {
			payType = PayType.cucc;
			savedCardNo = "";
			savedCardPwd = "";
			rateFactor = getChargeRate();
			refreshPayLayout();
		} else if (v.equals(rightButton)) {
			// CW_CANCEL_PAY is also sent for the back key and for a cancel result in onActivityResult;
			// success sends CW_PAY_FINISH.
			if (CwPlatform.getInstance().getPayResultListener() != null) {
				CwPlatform.getInstance().getPayResultListener()
						.callback(CwErrorCode.CW_CANCEL_PAY);
			}
			this.finish();
		} else if (v.equals(infoButton)) {
			// Only the four prepaid card types have explanatory text. unionpay, savecard and
			// creditcard get just a title, and any other type shows a dialog with an empty title
			// and message.
			String title = "";
			String text = "";
			switch (payType) {
			case cmcc:
				title = "中国移动充值卡";
				text = "（1）支持使用序列号为17位、密码18位阿拉伯数字的“中国移动”充值卡充值\n（2）目前只支持10元、30元、50元、100元、300元以及500元面额的移动充值卡\n（3）同时支持【浙江：卡号10位密码8位】【福建：卡号16位密码17位】【广东：卡号17位密码18位】【辽宁：卡号16位密码21位】四省地方中国移动充值卡充值，其他暂不支持\n（4）卡内金额将一次全额扣除，请务必使用与您持有面额相同的移动充值卡，否则可能会导致支付不成功或支付金额丢失，我们无法帮您找回\n（5）请仔细核对您的充值卡序列号和密码，如因为错误输入而导致您充值卡失效，我们会尽力帮您找回，但仍存在无法找回的可能\n（6）请您注意，系统目前不支持任何面额的彩铃充值卡和短信充值卡，请您切勿使用相关卡片充值，以免给您带来损失\n（7）由于网络情况，您的充值可能有些许延迟，一般将于1-30分钟内兑换成功，如超过30分钟仍然未兑换成功，请您联系在线客服。感谢您对我们的支持和理解。";
				break;
			case ctcc:
				title = "中国电信充值卡";
				text = "（1）支持使用序列号为19位、密码18位阿拉伯数字，卡号第四位为1（全国卡）或2（广东卡）的中国电信11888充值卡\n（2）目前只支持50元和100元面额的电信充值卡\n（3）卡内金额将一次全额扣除，请务必使用与您持有面额相同的移动充值卡，否则可能会导致支付不成功或支付金额丢失，我们无法帮您找回\n（4）请仔细核对您的充值卡序列号和密码，如因为错误输入而导致您充值卡失效，我们会尽力帮您找回，但仍存在无法找回的可能\n（5）请您注意，系统目前不支持任何面额的彩铃充值卡和短信充值卡，请您切勿使用相关卡片充值，以免给您带来损失\n（6）由于网络情况，您的充值可能有些许延迟，一般将于1-30分钟内兑换成功，如超过30分钟仍然未兑换成功，请您联系在线客服。感谢您对我们的支持和理解。";
				break;
			case cucc:
				title = "中国联通一卡付";
				text = "（1）支持使用序列号为15位、密码19位阿拉伯数字的“中国联通”全国充值卡\n（2）目前只支持20元、30元、50元、100元、300元以及500元面额的联通一卡付\n（3）卡内金额将一次全额扣除，请务必使用与您持有面额相同的充值卡，否则可能会导致支付不成功或支付金额丢失，我们无法帮您找回\n（4）请仔细核对您的充值卡序列号和密码，如因为错误输入而导致您充值卡失效，我们会尽力帮您找回，但仍存在无法找回的可能\n（5）请您注意，系统目前不支持任何面额的彩铃充值卡和短信充值卡，请您切勿使用相关卡片充值，以免给您带来损失\n（6）由于网络情况，您的充值可能有些许延迟，一般将于1-30分钟内兑换成功，如超过30分钟仍然未兑换成功，请您联系在线客服。感谢您对我们的支持和理解。";
				break;
			case jcard:
				title = "骏网一卡通";
				text = "（1）本充值仅支持官方正式的骏网卡。\n（2）卡号、密码都是16位的阿拉伯数字。\n（3）充值金额必须与卡面金额保持一致，否则可能导致支付失败及财产损失。\n（4）不能使用特定游戏专属充值卡支付。 特定游戏包括大唐风云、传说、蜗牛、猫扑一卡通、九鼎、雅典娜、山河等游戏。";
				break;
			case unionpay:
				title = "银联卡";
				break;
			case savecard:
				title = "储蓄卡";
				break;
			case creditcard:
				title = "信用卡";
				break;
			default:
				break;
			}
			showAlertDialog(0, title, text, "确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					}, "", null);
		}
	}

	/**
	 * Each show*Info method sets the network panel's heading and preselects an amount from
	 * AppConfig.presetCharge through selectAmountByCharge.
	 */
	private void showTenpayInfo() {
		this.reserved();
		String selPayType = getResources().getString(
				ResourceIds.StringRes.payTypeTenpay);
		setSelectHintA(selPayType);
		selectAmountByCharge();
	}

	private void showAlipayInfo() {
		this.reserved();
		String selPayType = getResources().getString(
				ResourceIds.StringRes.payTypeAlipay);
		setSelectHintA(selPayType);
		selectAmountByCharge();
	}
	
	private void showSaveCardInfo() {
		this.reserved();
		String selPayType = getResources().getString(
				ResourceIds.StringRes.payTypeSavecard);
		setSelectHintA(selPayType);
		selectAmountByCharge();
	}
	
	private void showMo9Info() {
		this.reserved();
		String selPayType = getResources().getString(
				ResourceIds.StringRes.payTypeMo9);
		setSelectHintA(selPayType);
		selectAmountByCharge();
	}

	private void showCreditCardInfo() {
		this.reserved();
		String selPayType = getResources().getString(
				ResourceIds.StringRes.payTypeCreditcard);
		setSelectHintA(selPayType);
		selectAmountByCharge();
	}

	private void showUnionPayInfo() {
		this.reserved();
		String selPayType = getResources().getString(
				ResourceIds.StringRes.payTypeUnionpay);
		setSelectHintA(selPayType);
		selectAmountByCharge();
	}

	/**
	 * The heading text is fixed; selPayType does not appear in it.
	 */
	private void setSelectHintA(String selPayType) {
		this.selectHintA.setText("请选择充值金额：");
	}

	/**
	 * 根据提供的金额选择单位
	 */
	private boolean selectAmountByCharge() {
		// Looks for a network radio whose label equals the preset exactly. A preset of 0, or one
		// equal to the first label, checks the first radio and returns at once. If no label
		// matches, the preset goes into the free amount field; for example, a preset of 200 with
		// no radio labelled 200 writes "200" there and shows 200 times rateFactor in the hint.
		this.resetAmountRadios(false);
		if (AppConfig.presetCharge == 0 || AppConfig.presetCharge == parseChargeAmount(this.amountRadio0)) {
			// The field is cleared before the radio is checked. Once the watcher is attached,
			// clearing unchecks every radio and sets chargeAmount to "0", and that has to happen
			// before the selection, not after it.
			this.amountInput.setText("");
			this.amountRadio0.setChecked(true);
			this.amountRadio0.setTextColor(Color.WHITE);
			this.onAmountSelected(this.amountRadio0);
			return true;
		}
		if (AppConfig.presetCharge == parseChargeAmount(this.amountRadio1)) {
			this.amountInput.setText("");
			this.amountRadio1.setChecked(true);
			this.amountRadio1.setTextColor(Color.WHITE);
			this.onAmountSelected(this.amountRadio1);
		} else if (AppConfig.presetCharge == parseChargeAmount(this.amountRadio2)) {
			this.amountInput.setText("");
			this.amountRadio2.setChecked(true);
			this.amountRadio2.setTextColor(Color.WHITE);
			this.onAmountSelected(this.amountRadio2);
		} else if (AppConfig.presetCharge == parseChargeAmount(this.amountRadio3)) {
			this.amountInput.setText("");
			this.amountRadio3.setChecked(true);
			this.amountRadio3.setTextColor(Color.WHITE);
			this.onAmountSelected(this.amountRadio3);
		} else if (AppConfig.presetCharge == parseChargeAmount(this.amountRadio4)) {
			this.amountInput.setText("");
			this.amountRadio4.setChecked(true);
			this.amountRadio4.setTextColor(Color.WHITE);
			this.onAmountSelected(this.amountRadio4);
		} else if (AppConfig.presetCharge == parseChargeAmount(this.amountRadio5)) {
			this.amountInput.setText("");
			this.amountRadio5.setChecked(true);
			this.amountRadio5.setTextColor(Color.WHITE);
			this.onAmountSelected(this.amountRadio5);
		} else if (AppConfig.presetCharge == parseChargeAmount(this.amountRadio6)) {
			this.amountInput.setText("");
			this.amountRadio6.setChecked(true);
			this.amountRadio6.setTextColor(Color.WHITE);
			this.onAmountSelected(this.amountRadio6);
		} else if (AppConfig.presetCharge == parseChargeAmount(this.amountRadio7)) {
			this.amountInput.setText("");
			this.amountRadio7.setChecked(true);
			this.amountRadio7.setTextColor(Color.WHITE);
			this.onAmountSelected(this.amountRadio7);
		} else if (AppConfig.presetCharge == parseChargeAmount(this.amountRadio8)) {
			this.amountInput.setText("");
			this.amountRadio8.setChecked(true);
			this.amountRadio8.setTextColor(Color.WHITE);
			this.onAmountSelected(this.amountRadio8);
		} else if (AppConfig.presetCharge == parseChargeAmount(this.amountRadio9)) {
			this.amountInput.setText("");
			this.amountRadio9.setChecked(true);
			this.amountRadio9.setTextColor(Color.WHITE);
			this.onAmountSelected(this.amountRadio9);
		} else if (AppConfig.presetCharge == parseChargeAmount(this.amountRadio10)) {
			this.amountInput.setText("");
			this.amountRadio10.setChecked(true);
			this.amountRadio10.setTextColor(Color.WHITE);
			this.onAmountSelected(this.amountRadio10);
		} else if (AppConfig.presetCharge == parseChargeAmount(this.amountRadio11)) {
			this.amountInput.setText("");
			this.amountRadio11.setChecked(true);
			this.amountRadio11.setTextColor(Color.WHITE);
			this.onAmountSelected(this.amountRadio11);
		} else {
			this.amountInput.setText(String.valueOf(AppConfig.presetCharge));
			// chargeAmount is set directly as well, because the watcher is not yet attached during
			// the first layout and would not pick up the setText above.
			this.chargeAmount = String.valueOf(AppConfig.presetCharge);
			rateHintB.setText(buildRateSpan());
		}
		return true;
	}

	/**
	 * Shows two denominations. Radios 2 to 5 become INVISIBLE, so the grid keeps its shape, and
	 * radios 6 to 8 become GONE. selectAmountRadio then preselects one of the two.
	 */
	private void showCtccAmounts() {
		this.reserved();
		String selPayType = getResources().getString(
				ResourceIds.StringRes.payTypeCtcc);
		setSelectHintB(selPayType);
		this.rateRadio0.setText("50元");
		this.rateRadio1.setText("100元");
		this.rateRadio2.setVisibility(View.INVISIBLE);
		this.rateRadio3.setVisibility(View.INVISIBLE);
		this.rateRadio4.setVisibility(View.INVISIBLE);
		this.rateRadio5.setVisibility(View.INVISIBLE);
		this.rateRadio6.setVisibility(View.GONE);
		this.rateRadio7.setVisibility(View.GONE);
		this.rateRadio8.setVisibility(View.GONE);
		this.selectAmountRadio();
	}

	private void setSelectHintB(String selPayType) {
		this.selectHintB.setText("请选择充值金额：");
	}

	/**
	 * Six denominations with the cucc tab highlighted. The cmcc tab stays visible only when the
	 * server's pay type list contains cmcc, checked through hasPayType.
	 */
	private void showCuccAmounts() {
		this.reserved();
		String selPayType = getResources().getString(
				ResourceIds.StringRes.payTypeCucc);
		setSelectHintB(selPayType);
		this.rateRadio0.setText("20元");
		this.rateRadio1.setText("30元");
		this.rateRadio2.setText("50元");
		this.rateRadio3.setText("100元");
		this.rateRadio4.setText("300元");
		this.rateRadio5.setText("500元");
		this.rateRadio2.setVisibility(View.VISIBLE);
		this.rateRadio3.setVisibility(View.VISIBLE);
		this.rateRadio4.setVisibility(View.VISIBLE);
		this.rateRadio5.setVisibility(View.VISIBLE);
		this.rateRadio6.setVisibility(View.GONE);
		this.rateRadio7.setVisibility(View.GONE);
		this.rateRadio8.setVisibility(View.GONE);
		this.cmccButton.setVisibility(View.VISIBLE);
		this.cuccButton.setVisibility(View.VISIBLE);
		this.cuccButton.setBackgroundResource(ResourceIds.DrawableIds.tab_selected);
		this.cmccButton.setBackgroundResource(ResourceIds.DrawableIds.tab_normal);
		if (!this.hasPayType(PayType.cmcc)) {
			this.cmccButton.setVisibility(View.GONE);
		}
		this.selectAmountRadio();
	}

	/**
	 * Same layout as the cucc case with the roles reversed: the cmcc tab is highlighted, and the
	 * cucc tab is hidden when the server does not offer cucc.
	 */
	private void showCmccAmounts() {
		this.reserved();
		String selPayType = getResources().getString(
				ResourceIds.StringRes.payTypeCmcc);
		setSelectHintB(selPayType);
		this.rateRadio0.setText("10元");
		this.rateRadio1.setText("30元");
		this.rateRadio2.setText("50元");
		this.rateRadio3.setText("100元");
		this.rateRadio4.setText("300元");
		this.rateRadio5.setText("500元");
		this.rateRadio2.setVisibility(View.VISIBLE);
		this.rateRadio3.setVisibility(View.VISIBLE);
		this.rateRadio4.setVisibility(View.VISIBLE);
		this.rateRadio5.setVisibility(View.VISIBLE);
		this.rateRadio6.setVisibility(View.GONE);
		this.rateRadio7.setVisibility(View.GONE);
		this.rateRadio8.setVisibility(View.GONE);
		this.cmccButton.setVisibility(View.VISIBLE);
		this.cuccButton.setVisibility(View.VISIBLE);
		this.cmccButton.setBackgroundResource(ResourceIds.DrawableIds.tab_selected);
		this.cuccButton.setBackgroundResource(ResourceIds.DrawableIds.tab_normal);
		if (!this.hasPayType(PayType.cucc)) {
			this.cuccButton.setVisibility(View.GONE);
		}
		this.selectAmountRadio();
	}

	/**
	 * Seven denominations up to 1000; radios 7 and 8 keep their space as INVISIBLE, and both
	 * operator tabs are hidden.
	 */
	private void showJcardAmounts() {
		this.reserved();
		String selPayType = getResources().getString(
				ResourceIds.StringRes.payTypeJcard);
		setSelectHintB(selPayType);
		this.rateRadio0.setText("10元");
		this.rateRadio1.setText("20元");
		this.rateRadio2.setText("30元");
		this.rateRadio3.setText("50元");
		this.rateRadio4.setText("100元");
		this.rateRadio5.setText("500元");
		this.rateRadio6.setText("1000元");
		this.rateRadio2.setVisibility(View.VISIBLE);
		this.rateRadio3.setVisibility(View.VISIBLE);
		this.rateRadio4.setVisibility(View.VISIBLE);
		this.rateRadio5.setVisibility(View.VISIBLE);
		this.rateRadio6.setVisibility(View.VISIBLE);
		this.rateRadio7.setVisibility(View.INVISIBLE);
		this.rateRadio8.setVisibility(View.INVISIBLE);
		this.cmccButton.setVisibility(View.GONE);
		this.cuccButton.setVisibility(View.GONE);
		this.selectAmountRadio();
	}

	/**
	 * Shows up to twelve bills from msgBillList as radios and then preselects one through
	 * setMsgRates. With an empty list it switches the panel to a red "not supported" message and
	 * hides the radios and the pay button.
	 */
	private void refreshMsgBills() {
		// 有数据的话，支持短信.
		if (msgBillList.size() > 0) {
			// No-op call, placed first in each panel setup method.
			this.reserved();
			this.selectHintC.setText("请选择充值金额：");
			// 按照列表已经有的显示。 不能超过12个
			for (int i = 0; i < 12; i++) {
				// With three bills, radios 0 to 2 get labels such as "5元" for a bill point of 5,
				// and radios 3 to 11 become INVISIBLE. Bills past the twelfth are never shown.
				if (i > msgBillList.size() - 1) {
					chargeRadios[i].setVisibility(View.INVISIBLE);
				} else {
					chargeRadios[i].setVisibility(View.VISIBLE);
					chargeRadios[i].setText(new StringBuilder().append(
							msgBillList.get(i).getBillPoint()).append("元")
							.toString());
				}
			}
			this.setMsgRates();
			
			return;
		}
		// 不支持短信的就.
		for (int i = 0; i < 12; i++) {
			// GONE here removes the radios from the layout entirely, unlike the INVISIBLE used
			// above for unused slots.
			chargeRadios[i].setVisibility(View.GONE);
		}
		this.msgPayButton.setVisibility(View.GONE);
		this.callHintC.setVisibility(View.GONE);
		this.selectHintC.setText("亲，此手机卡暂不支持短信支付！");
		this.selectHintC.setTextColor(Color.RED);
		this.selectHintC.setTextSize(16);
	}

	// 联网获取短信可用的面额套餐
	private void fetchMsgBills() {
		// Asks the server for SMS bills for the logged-in user and shows a loading indicator until
		// the answer arrives. On error the list is still empty, so refreshMsgBills shows the
		// not-supported state. On success the static list is replaced only when the response is a
		// ResponseMsgBills.
		showLoading(null);
		ApiClient.getMsgBills(this,
				AccountCache.getLoginInfo(this).getUserId(),
				new ResultCallback() {
					@Override
					public void onError(int errorCode, String msg) {
						PayCenterActivity.this.hideLoading();
						PayCenterActivity.this.refreshMsgBills();
					}

					@Override
					public void onSuccess(BaseResponse response) {
						PayCenterActivity.this.hideLoading();
						if (response instanceof ResponseMsgBills) {
							ResponseMsgBills billsResponse = (ResponseMsgBills) response;
							Logger.i(TAG, "billsResponse.getMsgBillLists() ="
									+ billsResponse.getMsgBillLists().size());
							PayCenterActivity.msgBillList = billsResponse
									.getMsgBillLists();
						}
						PayCenterActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Redrawing is posted to the UI thread because it changes views
								// from inside the network callback.
								PayCenterActivity.this.refreshMsgBills();
							}
						});
					}
				});
	}

	/**
	 * 根据提供的金额选择单位
	 */
	private boolean setMsgRates() {
		// Sets up the SMS panel's rate hint, fee notice and preselected bill.
		this.resetMsgRadios(false);
		// chargeAmount starts as the preset. If a bill matches the preset it stays that way;
		// otherwise the first radio's amount replaces it through onAmountSelected.
		this.chargeAmount = String.valueOf(AppConfig.presetCharge);
		rateHintC.setText(buildRateSpan());
		Logger.i("11111","fChargeRate=="+rateFactor);	
		StringBuilder sb = new StringBuilder();
		sb.append("温馨提示：\n\n1.仅限使用本机号码充值。\n\n2.短信充值运营商会收取");
		// The fee shown is the share that rateFactor withholds: a rate of 0.6 rounds to 60 and
		// prints 40%. A rate of 1.0 prints 0%.
		sb.append(100 - Math.round(rateFactor * 100));
		sb.append("%的手续费及短信费，大额充值建议使用其它充值方式。");

		// Index 9 starts the first numbered point, and 9 to 21 colours its whole sentence, full
		// stop included. The phone number starts at sb.length() + 19: two newlines, "3." and
		// fifteen characters of text.
		SpannableString netMsgS = new SpannableString(sb + "\n\n3.如有任何问题，可拨打客服电话："
				+ PayCenterActivity.this.serviceTel + ".");
		netMsgS.setSpan(new ForegroundColorSpan(0xFFFF0000), 9, 21,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		netMsgS.setSpan(new UnderlineSpan(), sb.length() + 19, sb.length()
				+ 19 + PayCenterActivity.this.serviceTel.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		netMsgS.setSpan(new ForegroundColorSpan(0xFFD6D1A7),
				sb.length() + 19, sb.length() + 19
						+ PayCenterActivity.this.serviceTel.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		netMsgS.setSpan(
				new URLSpan("tel:" + PayCenterActivity.this.serviceTel),
				sb.length() + 19, sb.length() + 19
						+ PayCenterActivity.this.serviceTel.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.callHintC.setTextSize(13);
		this.callHintC.setText(netMsgS);
		this.callHintC.setMovementMethod(LinkMovementMethod.getInstance());
		// Only the first 12 bills have radios. A matching bill is checked without updating
		// chargeAmount; with no match, the first radio is checked and its amount taken.
		for (int i = 0; i < 12 && i < msgBillList.size(); i++) {
			if (msgBillList.get(i).getBillPoint() == AppConfig.presetCharge) {
				chargeRadios[i].setChecked(true);
				chargeRadios[i].setTextColor(Color.WHITE);
				return true;
			}
		}
		// With no bill equal to the preset (including a preset of 0 when no bill is 0), the first
		// radio is selected and its label becomes chargeAmount.
		chargeRadios[0].setChecked(true);
		chargeRadios[0].setTextColor(Color.WHITE);
		onAmountSelected(chargeRadios[0]);
		return true;
	}
	
	/**
	 * 根据提供的金额选择单位
	 */
	private boolean selectAmountRadio() {
		// Picks the smallest shown denomination not below the preset. With cmcc labels 10, 30, 50,
		// 100, 300, 500 a preset of 40 selects 50, and a preset of 0 selects 10. ctcc goes to its
		// second radio once the preset exceeds the first. cmcc and cucc stop at the sixth radio
		// for any preset above 300. jcard falls through to the 1000 radio for anything above 500.
		if (AppConfig.presetCharge <= this.parseChargeAmount(this.rateRadio0)) {
			this.resetRateRadios(false);
			this.rateRadio0.setChecked(true);
			this.rateRadio0.setTextColor(Color.WHITE);
			this.onAmountSelected(this.rateRadio0);
		} else if (PayType.ctcc.equals(payType)
				|| AppConfig.presetCharge <= this.parseChargeAmount(this.rateRadio1)) {
			this.resetRateRadios(false);
			this.rateRadio1.setChecked(true);
			this.rateRadio1.setTextColor(Color.WHITE);
			this.onAmountSelected(this.rateRadio1);
		} else if (AppConfig.presetCharge <= this.parseChargeAmount(this.rateRadio2)) {
			this.resetRateRadios(false);
			this.rateRadio2.setChecked(true);
			this.rateRadio2.setTextColor(Color.WHITE);
			this.onAmountSelected(this.rateRadio2);
		} else if (AppConfig.presetCharge <= this.parseChargeAmount(this.rateRadio3)) {
			this.resetRateRadios(false);
			this.rateRadio3.setChecked(true);
			this.rateRadio3.setTextColor(Color.WHITE);
			this.onAmountSelected(this.rateRadio3);
		} else if (AppConfig.presetCharge <= this.parseChargeAmount(this.rateRadio4)) {
			this.resetRateRadios(false);
			this.rateRadio4.setChecked(true);
			this.rateRadio4.setTextColor(Color.WHITE);
			this.onAmountSelected(this.rateRadio4);
		} else if (PayType.cmcc.equals(payType)
				|| PayType.cucc.equals(payType)
				|| AppConfig.presetCharge <= this.parseChargeAmount(this.rateRadio5)) {
			this.resetRateRadios(false);
			this.rateRadio5.setChecked(true);
			this.rateRadio5.setTextColor(Color.WHITE);
			this.onAmountSelected(this.rateRadio5);
		} else {
			this.resetRateRadios(false);
			this.rateRadio6.setChecked(true);
			this.rateRadio6.setTextColor(Color.WHITE);
			this.onAmountSelected(this.rateRadio6);
		}
		return true;
	}

	/**
	 * Requests an order for non-card types and routes the server's answer to the checkout
	 * activity, the UnionPay plugin or the SMS send for the current payType.
	 */
	final void submitPayRequest() {
		PayCenterActivity.this
				.showLoading("支付请求中...");
		float fRealResult = Float.parseFloat(chargeAmount)* rateFactor;
		int iRateResult = (int)fRealResult;
		if ( iRateResult > fRealResult) {
			iRateResult--;
		}
		String subject = new StringBuilder().append(iRateResult).append(AccountCache.getInitInfo(PayCenterActivity.this).getCurrency()).toString();
		// Each request takes the next game order through takeGameOrder, which also notifies the
		// pay listener. Card number and password are sent empty for these types.
		ApiClient.requestPay(PayCenterActivity.this,
				AccountCache.getLoginInfo(PayCenterActivity.this)
						.getUserId(),// user id
				AccountCache.getLoginInfo(PayCenterActivity.this)
						.getSessionId(),// session
				payType, // pay type
				subject, // pay point
				AccountCache.getServerId(), // server id
				chargeAmount, // pay money
				"", // card no or mycard pay card no
				"", // card pwd or my card mac pwd
				takeGameOrder(),// game ordernum
				new ResultCallback() {
					@Override
					public void onError(int errorCode, String msg) {
						PayCenterActivity.this.hideLoading();
						// PAY_TYPE_ERROR gets a message formatted with the current type's display
						// name; other codes show their mapped message as is.
						if (ErrorCodes.PAY_TYPE_ERROR == errorCode) {
							PayCenterActivity.this
									.showToast(String.format(
											PayCenterActivity.this.getString(
													ErrorCodes.getMessageId(
															ErrorCodes.PAY_TYPE_ERROR))
													.toString(),
											PayType.getDisplayName(PayCenterActivity.this.payType)));
						} else {
							PayCenterActivity.this.showToast(PayCenterActivity.this
									.getString(
											ErrorCodes.getMessageId(errorCode)).toString());
						}
					}

					@Override
					public void onSuccess(BaseResponse response) {
						PayCenterActivity.this.hideLoading();
						// Closes every tracked activity at once, except for unionpay, creditcard
						// and msgPaycharge, whose next steps (the plugin start, and the SMS send
						// with its receiver) run inside this activity. In sdk entry mode nothing
						// is closed here.
						if (!PayType.unionpay.equals(payType)
								&& !PayType.creditcard.equals(payType)
								&& !PayType.msgPaycharge.equals(payType)
								&& !AppConfig.sdkEntryMode) {
							PayCenterActivity.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ActivityTracker.finishAll();
										}
									});
						}
						// request success, handle request's result
						if (response instanceof ResponsePay) {
							ResponsePay pay = (ResponsePay) response;
							// The same five extras go to whichever activity is started below.
							Intent intent = new Intent();
							intent.putExtra("url", pay.getUrl());
							intent.putExtra("param", pay.getParameter());
							intent.putExtra("callback", pay.getCallback());
							intent.putExtra("orderno", pay.getOrderNum());
							intent.putExtra("method", pay.getMethod());
							// alipay, tenpay and savecard all open TenpayActivity with the order's
							// url and parameters.
							if (PayType.alipay.equals(payType)) {
								intent.setClass(PayCenterActivity.this,
										TenpayActivity.class);
								startActivity(intent);
							} else if (PayType.tenpay.equals(payType)) {
								intent.setClass(PayCenterActivity.this,
										TenpayActivity.class);
								startActivity(intent);
							} else if (PayType.savecard.equals(payType)) {
								intent.setClass(PayCenterActivity.this,
										TenpayActivity.class);
								startActivity(intent);
							} else if (PayType.creditcard.equals(payType)) {
								Logger.i(TAG,
										"creditcard=" + pay.getOrderNum());
								startUnionPay(pay.getOrderNum());
							} else if (PayType.unionpay.equals(payType)) {
								Logger.i(TAG, "unionpay=" + pay.getOrderNum());
								startUnionPay(pay.getOrderNum());
							} else if (PayType.msgPaycharge.equals(payType)) {
								Logger.i(TAG,
										"msgPaycharge=" + pay.getOrderNum());
								// For SMS the response's url field is used as the destination
								// number and its parameter as the message text.
								startMsgPayment(pay.getOrderNum(),
										pay.getUrl(),
										pay.getParameter());
							}
							
							// mo9 is checked on its own and gets the same extras. Types not named
							// in these branches start no follow-up activity.
							if (PayType.mo9.equals(payType)) {
								intent.setClass(PayCenterActivity.this,
										Mo9PayActivity.class);
								startActivity(intent);
							}
						}
					}
				});
	}

	/**
	 * Sends the prepaid card number and password with the order request and passes a ResponsePay
	 * answer to PayResponseCallback.
	 */
	final void submitCardPay() {
		String cardNo = cardNoInput.getText().toString();// 卡号
		String cardPwd = cardPwdInput.getText().toString();// 密码
		PayCenterActivity.this
				.showLoading("支付请求中...");
		// Here the credit is only truncated by the cast, for example 100 at 0.85 gives 85.
		String subject = new StringBuilder().append((int) (Float.parseFloat(chargeAmount) * rateFactor)).append(AccountCache.getInitInfo(PayCenterActivity.this).getCurrency()).toString();
		ApiClient.requestPay(PayCenterActivity.this, 
				AccountCache.getLoginInfo(PayCenterActivity.this).getUserId(),// user
				AccountCache.getLoginInfo(PayCenterActivity.this).getSessionId(),// session
				payType, // pay type
				subject, // pay point
				AccountCache.getServerId(), // server id
				chargeAmount, // pay money
				cardNo, // card no or mycard pay card no
				cardPwd, // card pwd or my card mac pwd
				takeGameOrder(),// game ordernum
				new ResultCallback() {
					@Override
					public void onError(int errorCode, String msg) {
						PayCenterActivity.this.hideLoading();
						PayCenterActivity.this.showToast(PayCenterActivity.this
								.getString(
										ErrorCodes.getMessageId(errorCode)).toString());
					}

					@Override
					public void onSuccess(BaseResponse response) {
						PayCenterActivity.this.hideLoading();
						// Outside sdk entry mode every tracked activity is closed as soon as the
						// request succeeds, before the response is handled.
						if (!AppConfig.sdkEntryMode) {
							PayCenterActivity.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ActivityTracker.finishAll();
										}
									});
						}
						// request success, handle request's result
						if (response instanceof ResponsePay) {
							ResponsePay pay = (ResponsePay) response;
							new PayResponseCallback(PayCenterActivity.this).onSuccess(pay);
						}
					}
				});
	}

	/**
	 * Submits a card order through ShenzhoufuClient. An Integer result of 200 shows the submitted
	 * dialog; any other code shows a toast with PayResultCodes' reason, or a generic text when
	 * that reason is "-1". The code is reported to the server either way, and the report's outcome
	 * is ignored.
	 */
	void startPayRequest(final ResponsePay pay) {
		ShenzhoufuClient.submit(this, pay,
				new PayCallback() {
					@Override
					public void onError(int errorCode, String msg) {
						PayCenterActivity.this.hideLoading();
						PayCenterActivity.this.showToast(PayCenterActivity.this
								.getString(
										ErrorCodes.getMessageId(errorCode)).toString());
					}

					@Override
					public void onResult(Object result) {
						if (result instanceof Integer) {
							PayCenterActivity.this.hideLoading();
							Integer ret = (Integer) result;
							if (200 == ret.intValue()) {
								showOrderSubmitted();
							} else {
								if ("-1".equals(PayResultCodes.getReason(ret))) {
									showToast("支付失败,请稍后重试.");
								} else {
									showToast("支付失败(原因:" + PayResultCodes.getReason(ret.intValue())
											+ ").");
								}
							}
							// 把支付结果告知服务器
							ApiClient.reportPayResult(
									PayCenterActivity.this,
									AccountCache.getLoginInfo(
											PayCenterActivity.this).getUserId(),
									AccountCache.getLoginInfo(
											PayCenterActivity.this)
											.getSessionId(), AccountCache
											.getServerId(),
									pay.getOrderNum(),
									String.valueOf(ret),
									new ResultCallback() {

										@Override
										public void onSuccess(
												BaseResponse response) {
										}

										@Override
										public void onError(int errorCode,
												String msg) {
										}
									});
						}
					}
				});
	}

	/**
	 * Submits an order through YeepayClient. A SubmitResult shows the submitted dialog and is
	 * reported to the server, URL-encoded as UTF-8, with its order number; the report's outcome is
	 * ignored.
	 */
	void startAltPayRequest(final ResponsePay pay) {
		YeepayClient.submit(this, pay, new PayCallback() {
			@Override
			public void onError(int errorCode, String msg) {
				PayCenterActivity.this.hideLoading();
				PayCenterActivity.this.showToast(PayCenterActivity.this
						.getString(ErrorCodes.getMessageId(errorCode)).toString());
			}

			@Override
			public void onResult(Object result) {
				PayCenterActivity.this.hideLoading();
				if (result instanceof SubmitResult) {
					SubmitResult submitRet = (SubmitResult)result;
					showOrderSubmitted();
					submitRet.toString();
					String encoded;
					try {
						encoded = URLEncoder.encode(submitRet.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						// If the encoding is refused, the raw text is reported instead.
						encoded = submitRet.toString();
					}
					ApiClient.reportPayResult(
							PayCenterActivity.this,
							AccountCache.getLoginInfo(PayCenterActivity.this).getUserId(),
							AccountCache.getLoginInfo(PayCenterActivity.this).getSessionId(),
							AccountCache.getServerId(),
							submitRet.getOrderNum(),
							encoded,
							new ResultCallback() {

								@Override
								public void onSuccess(BaseResponse response) {
								}

								@Override
								public void onError(int errorCode, String msg) {
								}
							});
				}
			}
		});
	}
	
	@Deprecated
	private void reserved() {
		// do nothing
	}
	
	
	/**
	 * Tracks the free amount field in the network panel and keeps chargeAmount and rateHintB in
	 * step with it.
	 */
	private TextWatcher amountWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String amount = PayCenterActivity.this.amountInput.getText()
					.toString();
			// A leading zero clears the field, so "05" becomes empty. The onTextChanged that
			// follows for "" unchecks every radio and sets chargeAmount to "0".
			if (amount.startsWith("0")) {
				PayCenterActivity.this.amountInput.setText("");
			} else {
				PayCenterActivity.this.resetAmountRadios(false);
				int money = 0;
				try {
					// Empty, non-numeric or out-of-range text leaves money at 0; for example,
					// 99999999999 does not fit in an int and gives "0".
					money = Integer.parseInt(amount);
				} catch (Exception e) {
				}
				PayCenterActivity.this.chargeAmount = String.valueOf(money);
				Spannable rateSp = PayCenterActivity.this.buildRateSpan();
				// Only rateHintB, the network panel's hint, is updated, because this field exists
				// only in that panel.
				PayCenterActivity.this.rateHintB.setText(rateSp);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Unchecks every card radio, checks the tapped one and reads its amount from the label through
	 * onAmountSelected.
	 */
	private View.OnClickListener rateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PayCenterActivity.this.resetRateRadios(false);
			if (v.equals(PayCenterActivity.this.rateRadio0)) {
				PayCenterActivity.this.rateRadio0.setChecked(true);
				PayCenterActivity.this.rateRadio0.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.rateRadio0);
			} else if (v.equals(PayCenterActivity.this.rateRadio1)) {
				PayCenterActivity.this.rateRadio1.setChecked(true);
				PayCenterActivity.this.rateRadio1.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.rateRadio1);
			} else if (v.equals(PayCenterActivity.this.rateRadio2)) {
				PayCenterActivity.this.rateRadio2.setChecked(true);
				PayCenterActivity.this.rateRadio2.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.rateRadio2);
			} else if (v.equals(PayCenterActivity.this.rateRadio3)) {
				PayCenterActivity.this.rateRadio3.setChecked(true);
				PayCenterActivity.this.rateRadio3.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.rateRadio3);
			} else if (v.equals(PayCenterActivity.this.rateRadio4)) {
				PayCenterActivity.this.rateRadio4.setChecked(true);
				PayCenterActivity.this.rateRadio4.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.rateRadio4);
			} else if (v.equals(PayCenterActivity.this.rateRadio5)) {
				PayCenterActivity.this.rateRadio5.setChecked(true);
				PayCenterActivity.this.rateRadio5.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.rateRadio5);
			} else if (v.equals(PayCenterActivity.this.rateRadio6)) {
				PayCenterActivity.this.rateRadio6.setChecked(true);
				PayCenterActivity.this.rateRadio6.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.rateRadio6);
			} else if (v.equals(PayCenterActivity.this.rateRadio7)) {
				PayCenterActivity.this.rateRadio7.setChecked(true);
				PayCenterActivity.this.rateRadio7.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.rateRadio7);
			} else if (v.equals(PayCenterActivity.this.rateRadio8)) {
				PayCenterActivity.this.rateRadio8.setChecked(true);
				PayCenterActivity.this.rateRadio8.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.rateRadio8);
			}

		}
	};

	/**
	 * Tapping a network amount clears the free amount field first. The watcher's reaction
	 * (unchecking all radios and setting "0") then happens before the tapped radio is checked, so
	 * it cannot undo the selection.
	 */
	private View.OnClickListener amountClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PayCenterActivity.this.amountInput.setText("");
			// 取消焦点
			PayCenterActivity.this.amountInput.clearFocus();
			PayCenterActivity.this.resetAmountRadios(false);
			if (v.equals(PayCenterActivity.this.amountRadio0)) {
				PayCenterActivity.this.amountRadio0.setChecked(true);
				PayCenterActivity.this.amountRadio0.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.amountRadio0);
			} else if (v.equals(PayCenterActivity.this.amountRadio1)) {
				PayCenterActivity.this.amountRadio1.setChecked(true);
				PayCenterActivity.this.amountRadio1.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.amountRadio1);
			} else if (v.equals(PayCenterActivity.this.amountRadio2)) {
				PayCenterActivity.this.amountRadio2.setChecked(true);
				PayCenterActivity.this.amountRadio2.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.amountRadio2);
			} else if (v.equals(PayCenterActivity.this.amountRadio3)) {
				PayCenterActivity.this.amountRadio3.setChecked(true);
				PayCenterActivity.this.amountRadio3.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.amountRadio3);
			} else if (v.equals(PayCenterActivity.this.amountRadio4)) {
				PayCenterActivity.this.amountRadio4.setChecked(true);
				PayCenterActivity.this.amountRadio4.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.amountRadio4);
			} else if (v.equals(PayCenterActivity.this.amountRadio5)) {
				PayCenterActivity.this.amountRadio5.setChecked(true);
				PayCenterActivity.this.amountRadio5.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.amountRadio5);
			} else if (v.equals(PayCenterActivity.this.amountRadio6)) {
				PayCenterActivity.this.amountRadio6.setChecked(true);
				PayCenterActivity.this.amountRadio6.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.amountRadio6);
			} else if (v.equals(PayCenterActivity.this.amountRadio7)) {
				PayCenterActivity.this.amountRadio7.setChecked(true);
				PayCenterActivity.this.amountRadio7.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.amountRadio7);
			} else if (v.equals(PayCenterActivity.this.amountRadio8)) {
				PayCenterActivity.this.amountRadio8.setChecked(true);
				PayCenterActivity.this.amountRadio8.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.amountRadio8);
			} else if (v.equals(PayCenterActivity.this.amountRadio9)) {
				PayCenterActivity.this.amountRadio9.setChecked(true);
				PayCenterActivity.this.amountRadio9.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.amountRadio9);
			} else if (v.equals(PayCenterActivity.this.amountRadio10)) {
				PayCenterActivity.this.amountRadio10.setChecked(true);
				PayCenterActivity.this.amountRadio10.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.amountRadio10);
			} else if (v.equals(PayCenterActivity.this.amountRadio11)) {
				PayCenterActivity.this.amountRadio11.setChecked(true);
				PayCenterActivity.this.amountRadio11.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.amountRadio11);
			}

		}
	};

	/**
	 * Same handling for the SMS radios; the tapped label becomes chargeAmount and rateHintC is
	 * redrawn.
	 */
	private View.OnClickListener msgClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PayCenterActivity.this.resetMsgRadios(false);
			if (v.equals(PayCenterActivity.this.msgRadio0)) {
				PayCenterActivity.this.msgRadio0.setChecked(true);
				PayCenterActivity.this.msgRadio0.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.msgRadio0);
			} else if (v.equals(PayCenterActivity.this.msgRadio1)) {
				PayCenterActivity.this.msgRadio1.setChecked(true);
				PayCenterActivity.this.msgRadio1.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.msgRadio1);
			} else if (v.equals(PayCenterActivity.this.msgRadio2)) {
				PayCenterActivity.this.msgRadio2.setChecked(true);
				PayCenterActivity.this.msgRadio2.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.msgRadio2);
			} else if (v.equals(PayCenterActivity.this.msgRadio3)) {
				PayCenterActivity.this.msgRadio3.setChecked(true);
				PayCenterActivity.this.msgRadio3.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.msgRadio3);
			} else if (v.equals(PayCenterActivity.this.msgRadio4)) {
				PayCenterActivity.this.msgRadio4.setChecked(true);
				PayCenterActivity.this.msgRadio4.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.msgRadio4);
			} else if (v.equals(PayCenterActivity.this.msgRadio5)) {
				PayCenterActivity.this.msgRadio5.setChecked(true);
				PayCenterActivity.this.msgRadio5.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.msgRadio5);
			} else if (v.equals(PayCenterActivity.this.msgRadio6)) {
				PayCenterActivity.this.msgRadio6.setChecked(true);
				PayCenterActivity.this.msgRadio6.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.msgRadio6);
			} else if (v.equals(PayCenterActivity.this.msgRadio7)) {
				PayCenterActivity.this.msgRadio7.setChecked(true);
				PayCenterActivity.this.msgRadio7.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.msgRadio7);
			} else if (v.equals(PayCenterActivity.this.msgRadio8)) {
				PayCenterActivity.this.msgRadio8.setChecked(true);
				PayCenterActivity.this.msgRadio8.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.msgRadio8);
			} else if (v.equals(PayCenterActivity.this.msgRadio9)) {
				PayCenterActivity.this.msgRadio9.setChecked(true);
				PayCenterActivity.this.msgRadio9.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.msgRadio9);
			} else if (v.equals(PayCenterActivity.this.msgRadio10)) {
				PayCenterActivity.this.msgRadio10.setChecked(true);
				PayCenterActivity.this.msgRadio10.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.msgRadio10);
			} else if (v.equals(PayCenterActivity.this.msgRadio11)) {
				PayCenterActivity.this.msgRadio11.setChecked(true);
				PayCenterActivity.this.msgRadio11.setTextColor(Color.WHITE);
				PayCenterActivity.this
						.onAmountSelected(PayCenterActivity.this.msgRadio11);
			}

		}
	};

	/**
	 * 把所有选项的背景颜色都恢复为默认的 True->第一个网络充值按钮也恢复
	 */
	private void resetAmountRadios(boolean firstChecked) {
		// A checked radio shows white text and the rest black; this restores the black state, so
		// only the radio checked next turns white.
		if (firstChecked) {
			this.amountRadio0.setChecked(true);
			this.amountRadio0.setTextColor(Color.WHITE);
		} else {
			this.amountRadio0.setChecked(false);
			this.amountRadio0.setTextColor(Color.BLACK);
		}
		this.amountRadio1.setChecked(false);
		this.amountRadio2.setChecked(false);
		this.amountRadio3.setChecked(false);
		this.amountRadio4.setChecked(false);
		this.amountRadio5.setChecked(false);
		this.amountRadio6.setChecked(false);
		this.amountRadio7.setChecked(false);
		this.amountRadio8.setChecked(false);
		this.amountRadio9.setChecked(false);
		this.amountRadio10.setChecked(false);
		this.amountRadio11.setChecked(false);

		this.amountRadio1.setTextColor(Color.BLACK);
		this.amountRadio2.setTextColor(Color.BLACK);
		this.amountRadio3.setTextColor(Color.BLACK);
		this.amountRadio4.setTextColor(Color.BLACK);
		this.amountRadio5.setTextColor(Color.BLACK);
		this.amountRadio6.setTextColor(Color.BLACK);
		this.amountRadio7.setTextColor(Color.BLACK);
		this.amountRadio8.setTextColor(Color.BLACK);
		this.amountRadio9.setTextColor(Color.BLACK);
		this.amountRadio10.setTextColor(Color.BLACK);
		this.amountRadio11.setTextColor(Color.BLACK);
	}

	private void resetMsgRadios(boolean firstChecked) {
		if (firstChecked) {
			this.msgRadio0.setChecked(true);
			this.msgRadio0.setTextColor(Color.WHITE);
		} else {
			this.msgRadio0.setChecked(false);
			this.msgRadio0.setTextColor(Color.BLACK);
		}
		this.msgRadio1.setChecked(false);
		this.msgRadio2.setChecked(false);
		this.msgRadio3.setChecked(false);
		this.msgRadio4.setChecked(false);
		this.msgRadio5.setChecked(false);
		this.msgRadio6.setChecked(false);
		this.msgRadio7.setChecked(false);
		this.msgRadio8.setChecked(false);
		this.msgRadio9.setChecked(false);
		this.msgRadio10.setChecked(false);
		this.msgRadio11.setChecked(false);

		this.msgRadio1.setTextColor(Color.BLACK);
		this.msgRadio2.setTextColor(Color.BLACK);
		this.msgRadio3.setTextColor(Color.BLACK);
		this.msgRadio4.setTextColor(Color.BLACK);
		this.msgRadio5.setTextColor(Color.BLACK);
		this.msgRadio6.setTextColor(Color.BLACK);
		this.msgRadio7.setTextColor(Color.BLACK);
		this.msgRadio8.setTextColor(Color.BLACK);
		this.msgRadio9.setTextColor(Color.BLACK);
		this.msgRadio10.setTextColor(Color.BLACK);
		this.msgRadio11.setTextColor(Color.BLACK);
	}

	/**
	 * 根据当前的payType，刷新货币选择区域 切换到当前的布局
	 */
	final void refreshPayLayout() {
		// Each branch replaces the container's only child with the panel for payType, then sets up
		// that panel's amounts.
		// 增加部分子控件
		switch (this.payType) {
		// Every panel branch removes the container's children before adding its panel, because the
		// container holds only one panel at a time.
		case alipay:
			contentContainer.removeAllViews();
			contentContainer.addView(noticeScroll);
			noticeScroll.smoothScrollTo(0, 0);
			showAlipayInfo();
			break;
		case tenpay:
			contentContainer.removeAllViews();
			contentContainer.addView(noticeScroll);
			noticeScroll.smoothScrollTo(0, 0);
			showTenpayInfo();
			break;
		case cmcc:
			contentContainer.removeAllViews();
			contentContainer.addView(cardScroll);
			cardScroll.smoothScrollTo(0, 0);
			showCmccAmounts();
			// The card fields are refilled from the saved values, which the operator tabs clear,
			// so a restored or unchanged type keeps what was typed.
			cardNoInput.setText(savedCardNo);
			cardPwdInput.setText(savedCardPwd);
			break;
		case savecard:
			contentContainer.removeAllViews();
			contentContainer.addView(noticeScroll);
			noticeScroll.smoothScrollTo(0, 0);
			showSaveCardInfo();
			break;
			
		case ctcc:
			contentContainer.removeAllViews();
			contentContainer.addView(cardScroll);
			showCtccAmounts();
			cardNoInput.setText(savedCardNo);
			cardPwdInput.setText(savedCardPwd);
			break;
		case cucc:
			contentContainer.removeAllViews();
			contentContainer.addView(cardScroll);
			cardScroll.smoothScrollTo(0, 0);
			showCuccAmounts();
			cardNoInput.setText(savedCardNo);
			cardPwdInput.setText(savedCardPwd);
			break;
		case jcard:
			contentContainer.removeAllViews();
			contentContainer.addView(cardScroll);
			cardScroll.smoothScrollTo(0, 0);
			showJcardAmounts();
			cardNoInput.setText(savedCardNo);
			cardPwdInput.setText(savedCardPwd);
			break;
		case unionpay:
			contentContainer.removeAllViews();
			contentContainer.addView(noticeScroll);
			noticeScroll.smoothScrollTo(0, 0);
			showUnionPayInfo();
			break;
		case creditcard:
			contentContainer.removeAllViews();
			contentContainer.addView(noticeScroll);
			noticeScroll.smoothScrollTo(0, 0);
			showCreditCardInfo();
			break;
		case msgPaycharge:
			contentContainer.removeAllViews();
			contentContainer.addView(msgScroll);
			msgScroll.smoothScrollTo(0, 0);
			// 没有面额数据时联网获取。
			if (msgBillList.size() <= 0) {
				// The fetch redraws the panel when its answer arrives; until then the panel stays
				// as it was before the fetch.
				fetchMsgBills();
			} else {
				refreshMsgBills();
			}
			break;
		case mo9:
			contentContainer.removeAllViews();
			contentContainer.addView(noticeScroll);
			noticeScroll.smoothScrollTo(0, 0);
			showMo9Info();
			break;
		case manualcharge:
			// loadPayWebPage creates payWebHolder on first use, so it must run before the holder
			// is added.
			loadPayWebPage();
			contentContainer.removeAllViews();
			contentContainer.addView(payWebHolder);
			break;
		// Types without their own branch, such as mycard and mycardPayCard, get the card panel
		// with cmcc denominations.
		default:
			contentContainer.removeAllViews();
			contentContainer.addView(cardScroll);
			cardScroll.smoothScrollTo(0, 0);
			showCmccAmounts();
			break;
		}
	}
	
	/**
	 * 把所有选项的背景颜色都恢复为默认的 True->第一个网络充值按钮也恢复
	 */
	private void resetRateRadios(boolean firstChecked) {
		// Same black and white reset as for the network radios, applied to the nine card radios.
		if (firstChecked) {
			this.rateRadio0.setChecked(true);
			this.rateRadio0.setTextColor(Color.WHITE);
		} else {
			this.rateRadio0.setChecked(false);
			this.rateRadio0.setTextColor(Color.BLACK);
		}
		this.rateRadio1.setChecked(false);
		this.rateRadio2.setChecked(false);
		this.rateRadio3.setChecked(false);
		this.rateRadio4.setChecked(false);
		this.rateRadio5.setChecked(false);
		this.rateRadio6.setChecked(false);
		this.rateRadio7.setChecked(false);
		this.rateRadio8.setChecked(false);

		this.rateRadio1.setTextColor(Color.BLACK);
		this.rateRadio2.setTextColor(Color.BLACK);
		this.rateRadio3.setTextColor(Color.BLACK);
		this.rateRadio4.setTextColor(Color.BLACK);
		this.rateRadio5.setTextColor(Color.BLACK);
		this.rateRadio6.setTextColor(Color.BLACK);
		this.rateRadio7.setTextColor(Color.BLACK);
		this.rateRadio8.setTextColor(Color.BLACK);
	}
	
	/**
	 * Takes the text before "元" as the amount, so "50元" gives "50". Each type then redraws the
	 * hint of its own panel; types in the default branch redraw nothing.
	 */
	private void onAmountSelected(RadioButton checkRb) {
		String[] strs = checkRb.getText().toString().split("元");
		if ( strs != null && strs.length > 0) {
			chargeAmount = strs[0];
		} else {
			chargeAmount = "0";
		}
		switch (payType) {
		case cmcc:
		case ctcc:
		case cucc:
		case jcard:
			rateHintA.setText(buildRateSpan());
			break;
		case alipay:
		case tenpay:
		case unionpay:
		case savecard:
		case creditcard:
		case mo9:
			rateHintB.setText(buildRateSpan());
			break;
		case msgPaycharge:
			rateHintC.setText(buildRateSpan());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Saves type, card fields, amount and list row. onCreate reads them back, and initFromIntent
	 * reapplies the amount after the first layout.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(PayCenterActivity.payTypeKey, payType.getType());
		String cardNo = cardNoInput.getText().toString();
		String cardPwd = cardPwdInput.getText().toString();
		outState.putString(PayCenterActivity.cardNoKey, cardNo);
		outState.putString(PayCenterActivity.cardPwdKey, cardPwd);
		outState.putString(PayCenterActivity.payBillKey, chargeAmount);
		outState.putInt(PayCenterActivity.payPositionKey, position);
	}

	/**
	 * Strips "元" and parses the rest, so "100元" gives 100. A label that is not a number logs and
	 * gives 0, which selectAmountByCharge compares against the preset.
	 */
	private int parseChargeAmount(RadioButton radioButton) {
		String text = radioButton.getText().toString();
		int charge = 0;
		try {
			charge = Integer.parseInt(text.replace("元", ""));
		} catch (Exception e) {
			Logger.i(TAG, "按钮获取金额失败。");
		}
		return charge;
	}
	
	/**
	 * 带颜色的设置
	 */
	private Spannable buildRateSpan() {
		// Computes the credit as in onClick, for example 100 at 0.9 gives 90. It formats
		// chargeRate with amount, credit and currency, and colours red the first place where the
		// credit's digits occur in that text.
		int iRateResult = (int) (Integer.parseInt(PayCenterActivity.this.chargeAmount) * rateFactor);
		if ( iRateResult > Integer.parseInt(PayCenterActivity.this.chargeAmount)* rateFactor) {
			iRateResult--;
		}
		String rate = String.valueOf(iRateResult);
		String text = this.getResources().getString(
				ResourceIds.StringRes.chargeRate, chargeAmount, rate, AccountCache.getInitInfo(PayCenterActivity.this).getCurrency());
		int start = text.indexOf(rate);
		Spannable rateSp = new SpannableString(text);
		rateSp.setSpan(new ForegroundColorSpan(0xFFFF0000), start, start
				+ rate.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return rateSp;
	}

	/**
	 * Removes the first pending order and remembers it in gameOrder. When the queue is empty, the
	 * last value is returned again. For custominfo "a,b", successive calls return "a", "b", "b".
	 * Each call also passes the order to the pay listener.
	 */
	static String takeGameOrder() {
		if (pendingOrderNos != null && !pendingOrderNos.isEmpty()) {
			gameOrder = pendingOrderNos.remove(0);
			Logger.i(TAG, "获得游戏定单=" + gameOrder);
		}
		if (CwPlatform.getInstance().getPayListener() != null) {
			CwPlatform.getInstance().getPayListener().callback(gameOrder);
		}
		return gameOrder;
	}

	/**
	 * Reads a JSON object whose custominfo value is a comma-separated list of orders, for example
	 * {"custominfo":"a,b"}. Text that is not JSON, or JSON without that key, throws JSONException
	 * and is used whole as the single game order.
	 */
	private void parseCustomInfo(String customStr) {
		if (StringUtils.isEmpty(customStr)) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(customStr);
			String custominfo = obj.getString("custominfo");
			List<String> orderNos = Arrays.asList(custominfo.split(","));
			pendingOrderNos = new ArrayList<String>();
			pendingOrderNos.addAll(orderNos);
			Logger.i(TAG, "定单个数=" + pendingOrderNos.size());
		} catch (JSONException e) {
			Logger.i(TAG, "充值自定义字段=" + customStr);
			// 不是JSON时整个字符串作为单个自定义字段
			gameOrder = customStr;
		}
	}

	/**
	 * Any result data with a pay_result extra ends the flow: a toast, then finishAll. A null
	 * intent does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String msg = "";
		if (data != null) {
			String str = data.getExtras().getString("pay_result");
			// pay_result is matched against success, fail and cancel. Only success (CW_PAY_FINISH) and
			// cancel (CW_CANCEL_PAY) notify the listener; any other value shows an empty message.
			if (str.equalsIgnoreCase("success")) {
				// Only success and cancel reach the pay result listener; fail just shows its
				// toast.
				msg = "支付成功！";
				if (CwPlatform.getInstance().getPayResultListener() != null) {
					CwPlatform.getInstance().getPayResultListener()
							.callback(CwErrorCode.CW_PAY_FINISH);
				}

			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
				if (CwPlatform.getInstance().getPayResultListener() != null) {
					CwPlatform.getInstance().getPayResultListener()
							.callback(CwErrorCode.CW_CANCEL_PAY);
				}
			}
			showToast(msg);
			//退出
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ActivityTracker.finishAll();
				}
			});
			}
		}

	/**
	 * Posted to the UI thread so that it can be called from result callbacks whose thread is not
	 * fixed here.
	 */
	private void showOrderSubmitted() {
		// 显示订单已提交的提示
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showAlertDialog(false, 0,"订单已提交","若1-5分钟内没到账，请致电客服" + AccountCache.getInitInfo(PayCenterActivity.this).getServicePhone(), "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (CwPlatform.getInstance()
										.getPayResultListener() != null) {
									CwPlatform.getInstance()
											.getPayResultListener()
											.callback(CwErrorCode.CW_PAY_FINISH);
								}
								dialog.dismiss();
								// Confirming reports success (CW_PAY_FINISH) and closes every tracked
								// activity, including this one.
								ActivityTracker.finishAll();
							}
						}, "", null);
			}
		});
	}

	/**
	 * Starts the UnionPay plugin with this activity, the order number and the mode string "00" on
	 * the UI thread. A return of 2 or -1 means the plugin is missing or needs an upgrade, and a
	 * prompt offers to install it.
	 */
	private void startUnionPay(final String ordernum) {
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// 通过银联工具类启动支付插件
				int ret = UPPayAssistEx.startPay(PayCenterActivity.this, null, null,ordernum, "00");
				// 插件未安装或需要升级
				if (ret == 2 || ret == -1) {
					Log.e(TAG, " plugin not found or need upgrade!!!");

					AlertDialog.Builder builder = new AlertDialog.Builder(PayCenterActivity.this);
					builder.setTitle("提示");
					builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

					// The button labelled confirm starts the plugin install; the one labelled
					// cancel reports CW_CANCEL_PAY and leaves the activity open.
					builder.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									UPPayAssistEx.installUPPayPlugin(PayCenterActivity.this);

									dialog.dismiss();
								}
							});

					builder.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (CwPlatform.getInstance()
											.getPayResultListener() != null) {
										CwPlatform.getInstance()
												.getPayResultListener()
												.callback(CwErrorCode.CW_CANCEL_PAY);
									}
									dialog.dismiss();

								}
							});
					builder.create().show();
				}
			}
		});
	}

	/**
	 * Posts one empty message to a main-looper handler, so the SMS is sent on the main thread
	 * after the current callback returns. With no number or no text it shows a toast and finishes
	 * instead.
	 */
	private void startMsgPayment(final String ordernum, final String phonenum,
			final String content) {
		showLoading("正在支付中...");

		Handler mHandler = new Handler(this.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if ((null != phonenum) && (null != content)) {

					sendPaymentSms(phonenum, content,ordernum);
				} else {
					PayCenterActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(PayCenterActivity.this,
									"支付失败，没有获取到相关的短信信息！", Toast.LENGTH_LONG)
									.show();
							PayCenterActivity.this.finish();
						}
					});
				}

			}
		};
		Message message = new Message();
		mHandler.sendMessage(message);
	}

	/**
	 * Sends the order's text to the given number and asks for a result broadcast that smsReceiver
	 * handles.
	 */
	private void sendPaymentSms(String phone, String message,String orderNum) {
		IntentFilter sendResultFilter = new IntentFilter("SMS_SEND_ACTION_FOR_CW");
		// The receiver is registered once per instance and unregistered in onDestroy; later sends
		// reuse it.
		if (smsReceiverInstance == null) {		
			smsReceiverInstance = new smsReceiver();
			this.registerReceiver(smsReceiverInstance, sendResultFilter);
		}
		Intent sendIntent = new Intent();
		sendIntent.setAction("SMS_SEND_ACTION_FOR_CW");
		// The package restricts the broadcast to this app, and the token ties the result to this
		// instance.
		sendIntent.setPackage(getPackageName());
		sendIntent.putExtra("sendNumber", phone);
		sendIntent.putExtra("sendMessage", message);
		sendIntent.putExtra("orderNum", orderNum);
		sendIntent.putExtra("sendToken", smsSendToken);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so a later send carries its own order number.
		PendingIntent mSendPI = PendingIntent.getBroadcast(
				this, 0, sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// divideMessage splits text too long for one SMS into parts, sent in order to the same
		// number.
		SmsManager smsManager = SmsManager.getDefault();
		// 拆分长短信
		List<String> smsBodyList = smsManager.divideMessage(message);

		Iterator<String> iterator = smsBodyList.iterator();
		String curText = "";
		// Only the last part carries mSendPI, so a split message produces one result broadcast,
		// which shows the submitted dialog and reports the order once.
		while (iterator.hasNext()) {
			curText = iterator.next();
			smsManager.sendTextMessage(
					phone, 
					null,
					curText,
					iterator.hasNext() ? null : mSendPI,//发送状态
					null
					);
		}
	}

	/**
	 * 获取充值的费率。
	 */
	final float getChargeRate() {
		// Returns the rate of the first configured pay type that maps to payType, or 1.0 if none
		// does. A listed rate of 0.9 makes 100 show as 90 in the hints and dialogs.
		List<PayTypeItem> records = AccountCache.getInitInfo(this).getPayTypes();
		float fRate = 1.0f;
		for (int i = 0; i < records.size(); i++) {
			PayTypeItem record = records.get(i);
			if (payType == PayType.fromType(record.getTypeId())) {
				fRate = record.getRate();
				break;
			}
		}
		return fRate;
	}
	
	/**
	 * True when the server's pay type list has an entry that maps to curPayType; the operator tabs
	 * use it to hide a missing operator.
	 */
	private boolean hasPayType(PayType curPayType) {
		boolean found = false;
		List<PayTypeItem> records = AccountCache.getInitInfo(this).getPayTypes();
		for (int i = 0; i < records.size(); i++) {
			PayTypeItem record = records.get(i);
			if (curPayType == PayType.fromType(record.getTypeId())) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	private void loadDefaultPayType() {
		// The list must show at least one row. Its first row (the one highlighted) is the default type.
		payType = new PayTypeAdapter(this).getPayType(0);
		// rateFactor follows the default type, like every other change of payType.
		rateFactor = getChargeRate();
	}
	
	/**
	 * Shows the recharge URL from the init info in a web view for manualcharge; the holder view is
	 * created once and reused.
	 */
	private void loadPayWebPage() {
		if (payWebHolder == null || webView == null) {
			payWebHolder = new WebPageBodyView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			payWebHolder.setLayoutParams(params);
			webView = payWebHolder.getWebView();
		}
		String payUrl = AccountCache.getInitInfo(this).getRechargeUrl();
		// The client is set again on each call; it handles links and SSL errors for every page in
		// this web view.
		webView.setWebViewClient(new WebViewClient(){
			@Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
               Logger.i(TAG, "shouldOverrideUrlLoading="+url);
               // tel: links open through ACTION_VIEW. Every other URL loads in the same web view,
               // and returning true tells WebView that the app has handled the navigation.
               if(url.startsWith("tel:")) {
            	   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
            	   PayCenterActivity.this.startActivity(intent);  
               } else {  
                     view.loadUrl(url);  
               }
               return true;  
           }

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				Log.i(TAG, "error="+error.toString());
				// Cancelling stops loading on a certificate error rather than going on.
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logger.i(TAG, "onPageStarted="+url);
				super.onPageStarted(view, url, favicon);
			} 
		});
		// Loaded on every call, so selecting manualcharge again reloads the page.
		webView.loadUrl(payUrl);
	}
	
	/**
	 * Every exit path (close button, back key, SMS failure, the login and server id dialogs) ends
	 * here. In sdk entry mode the app's AppEntry activity in this package is started before this
	 * one finishes.
	 */
	@Override
	public void finish() {
		if ( AppConfig.sdkEntryMode) {
			Intent intent = new Intent();  
			intent.setAction(Intent.ACTION_MAIN);
			ComponentName cn = new ComponentName(getPackageName(), getPackageName()+".AppEntry");
			intent.setComponent(cn);
			startActivity(intent);
		}
		super.finish();
	}
	
	/**
	 * Balances register in onCreate and the receiver registration in sendPaymentSms.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityTracker.unregister(this);
		Logger.i(TAG,"================onDestroy111111111111");	
		
		if (smsReceiverInstance != null) {
			this.unregisterReceiver(smsReceiverInstance);
			smsReceiverInstance = null;
		}
	}
	
	/**
	 * Handles the send-result broadcast for the last part of an SMS payment.
	 */
	public class smsReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(final Context ctx, final Intent intent) {
			// A broadcast without this instance's token is ignored, and the loading indicator
			// stays up.
			if (!smsSendToken.equals(intent.getStringExtra("sendToken"))) {
				return;
			}
			// Ends the loading indicator that startMsgPayment showed.
			PayCenterActivity.this.hideLoading();
			Logger.i(TAG,"================onReceive1111111111");	
			
			// 短信发送结果广播
			if ("SMS_SEND_ACTION_FOR_CW".equals(intent.getAction())) {
				Logger.i("CheckPayActivity","==========>number = "+ intent.getStringExtra("sendNumber"));
				Logger.i("CheckPayActivity","==========>msg = "+ intent.getStringExtra("sendMessage"));	
				Logger.i("CheckPayActivity","==========>orderNum = "+ intent.getStringExtra("orderNum"));	
				// Only a successful send shows the submitted dialog and is reported to the server.
				// Any other result code shows a toast and finishes.
				if (getResultCode() == Activity.RESULT_OK) {
					// The dialog's confirm reports CW_PAY_FINISH and closes all tracked
					// activities; the server report runs independently, and its result is only
					// logged.
					showOrderSubmitted();
					PayCenterActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ApiClient.reportPayResult(ctx,
									AccountCache.getLoginInfo(PayCenterActivity.this).getUserId(),
									AccountCache.getLoginInfo(PayCenterActivity.this).getSessionId(),
									AccountCache.getServerId(),
									intent.getStringExtra("orderNum"),
									"send msg success",
									new ResultCallback() {

										@Override
										public void onSuccess(BaseResponse response) {
											Logger.i(TAG, "================>Order submitted successfully!");
										}

										@Override
										public void onError(int errorCode, String msg) {
											Logger.i(TAG, "================>Order submitted failed!");
										}
									});
						}
					});

				} else {
					Logger.i(TAG,"================onReceive2222222222222");	
					PayCenterActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(PayCenterActivity.this, "短信请求发送失败",
									Toast.LENGTH_LONG).show();
							PayCenterActivity.this.finish();
						}
					});
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
        // Back reports cancel (CW_CANCEL_PAY) and finishes. The event is consumed, so the default back
        // handling never runs.
        if  (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (CwPlatform.getInstance().getPayResultListener() != null) {
				CwPlatform.getInstance().getPayResultListener()
						.callback(CwErrorCode.CW_CANCEL_PAY);
			}
			finish();
            return true;
        } else {
        	return super.onKeyDown(keyCode, event);
        }
    }

}
