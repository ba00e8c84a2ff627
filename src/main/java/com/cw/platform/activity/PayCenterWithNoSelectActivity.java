/*
 * Runs an in-game recharge screen: a list of payment types on the left, and on the right a panel
 * that swaps between an online-pay form, a prepaid-card form or an embedded recharge web page.
 * onCreate copies the preset charge and product title from the Intent into AppConfig, and
 * initPayInfo stores the server id in AccountCache and parses custom order info; the views are
 * built before the forms are filled and before listeners are bound. Confirming a purchase calls
 * ApiClient.requestPay, then passes the returned order to a card-channel client, a browser-style
 * activity or the UnionPay plugin. Outcomes go back to the server and to CwPlatform's pay result
 * listener, and ActivityTracker lets finishAll close this screen along with the rest of the flow.
 */
package com.cw.platform.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponsePay;
import com.cw.platform.adapter.PayTypeAdapter;
import com.cw.platform.base.ActivityTracker;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.model.PayChannel;
import com.cw.platform.model.PayType;
import com.cw.platform.model.PayTypeItem;
import com.cw.platform.open.CwErrorCode;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.pay.PayCallback;
import com.cw.platform.pay.PayResultCodes;
import com.cw.platform.pay.ShenzhoufuClient;
import com.cw.platform.pay.SubmitResult;
import com.cw.platform.pay.YeepayClient;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.ui.LoginNavBar;
import com.cw.platform.ui.WebPageBodyView;
import com.cw.platform.util.AppConfig;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.StringUtils;
import com.unionpay.UPPayAssistEx;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that every button wired in bindListeners goes through the
 * single onClick dispatcher, which tells them apart by comparing the view against the stored
 * fields.
 */
public class PayCenterWithNoSelectActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Intent extra keys supplied by the game. initPayInfo reads "server_id" and "custom_info" as
	 * literal strings equal to these constants, so changing a constant's value alone does not
	 * change what is read.
	 */
	public static final String customInfoKey = "custom_info";
	public static final String serverIdKey = "server_id";
	public static final String chargeKey = "charge";
	private static final int invalidPayTypeId = -1;
	private static final int defaultPayTypeId = 2;
	public static final String productTitleKey = "product_title";

	protected static final String TAG = PayCenterWithNoSelectActivity.class
			.getSimpleName();

	/**
	 * Bundle keys that onCreate reads back when the activity is recreated: the pay type id, card
	 * number and password, order id and list position.
	 */
	private static String savePayTypeKey = "save_pay_type";
	private static String savePayBillKey = "save_pay_bill";
	private static String saveCardNoKey = "save_card_no";
	private static String saveCardPwdKey = "save_card_pwd";
	private static String savePayPositionKey = "save_pay_position";

	/**
	 * Face-value tables checked against AppConfig.presetCharge, and used only to decide whether
	 * the other operator's tab button is shown on the card form.
	 */
	public static final Integer[] cmccAmounts = { 10, 30, 50, 100, 300, 500 };// 移动充值卡面额
	public static final Integer[] cuccAmounts = { 20, 30, 50, 100, 300, 500 }; // 联通充值卡面额
	public static final Integer[]  smallAmounts = {50, 100 };
	public static final Integer[]  allAmounts = {5,10,20,30,50, 100,200,300 ,500,1000,1500, 2000};
	/**
	 * Created lazily, together with webContainer, by loadPayWebPage the first time the
	 * manualcharge type is shown.
	 */
	private WebView webView;
	// view components
	private Button leftButton, rightButton;
	private TextView titleView;
	ListView payTypeList;
	PayTypeAdapter payTypeAdapter;

	// card form confirm hint
	private TextView cardConfirmHintView;

	// right content container
	private LinearLayout contentContainer;
	private ScrollView onlineFormScroll, cardFormScroll;

	// card view components
	private EditText cardNoInput;
	private EditText cardPwdInput;
	private Button cardConfirmButton;
	private Button cmccButton, cuccButton;
	private Button nextButton;

	/**
	 * Queue of order names split from the custom_info JSON; popOrderName removes one from the
	 * front for each pay request.
	 */
	private ArrayList<String> orderList;

	// online pay form confirm hint
	private TextView onlineConfirmHintView;
	private TextView netCallView;
	private TextView callTipView;
	private TextView introView;

	private EditText unusedCardInput;

	// trans objects
	private String chargeAmount = "0";
	/**
	 * The pay type currently selected; it drives switchPayLayout, the confirm dialog's routing and
	 * the branch taken after a standard pay request succeeds.
	 */
	PayType payType = PayType.cmcc;

	/**
	 * Index of the selected list row, compared on each item click so that tapping the row already
	 * selected does nothing. It starts at 0, which matches syncPayType choosing the adapter's
	 * first entry.
	 */
	int position = 0;

	// order name temporary holder
	private String currentOrder = "";
	/**
	 * Multiplier applied to chargeAmount when computing cardSum; at 1 the sum equals the charge.
	 */
	private float exchangeRate = 1;
	RadioButton[] payTypeRadios = null;

	private TextView unusedHintViewA;

	private TextView unusedHintViewB;
	private int unusedCounterA = 1;

	private int unusedCounterB = 0;

	/**
	 * Main-thread handler: message 1 shows msg.obj, cast to String, in a non-cancelable alert
	 * whose OK button only closes it, and message 2 passes msg.obj to handleResult.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				String msgError = (String) msg.obj;
				new AlertDialog.Builder(PayCenterWithNoSelectActivity.this)
						.setTitle("提示")
						.setMessage(msgError)
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create().show();
				break;
			}
			case 2: {
				handleResult(msg.obj);
				break;
			}
			default:
				break;
			}
		}
	};
	/**
	 * Card number and password that switchPayLayout writes into the card inputs each time a card
	 * type is shown; switching operator tabs or list rows resets them to empty strings.
	 */
	String savedCardNo;
	String savedCardPwd;
	private String savedPayBill;
	private WebPageBodyView webContainer;
	private TextView unusedTipView;
	private LinearLayout unusedLayout;

	private TextView alipayAmountView;

	private TextView alipayItemView;

	private TextView alipayFeeView;

	private TextView cardInfoHintView;

	private TextView cardAmountView;

	private TextView cardItemView;

	private TextView cardFeeView;

	private ListView unusedPayList;

	/**
	 * Service phone shown as a tappable link in two hint texts; initViews sets it to a fixed
	 * fallback when init info has none, because the span offsets are computed from its length.
	 */
	private String serviceTel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// When init info has no content, a dialog is shown whose button finishes the activity, but
		// setup still continues below, so the rest of onCreate must tolerate empty init info.
		if (StringUtils
				.isEmpty(AccountCache.getInitInfo(this).getContent())) {
			showAlertDialog(false, 0,
					"提示",
					"充值中心初始化失败,请重新登录游戏.", "确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}, "", null);
		}
		if (this.getIntent() != null) {
			// 读取游戏给的金额
			AppConfig.presetCharge = getIntent().getIntExtra(chargeKey, 0);
			// 读取游戏传递的道具名称
			AppConfig.productTitle = getIntent().getStringExtra(productTitleKey);
			// Set before the clamp below, so it holds the raw extra value as text; the default
			// extra value of 0 gives "0".
			this.chargeAmount = AppConfig.presetCharge + "";
		}
		// Negative preset charges are raised to 0 so the amount labels never show a value below
		// zero.
		if (AppConfig.presetCharge <= 0) {
			AppConfig.presetCharge = 0;
		}
		if (savedInstanceState != null) {
			// 恢复选定支付方式
			int curType = savedInstanceState.getInt(savePayTypeKey, 0);
			payType = PayType.fromType(curType);
			// 恢复卡号密码
			savedCardNo = savedInstanceState.getString(saveCardNoKey);
			savedCardPwd = savedInstanceState.getString(saveCardPwdKey);
			// 恢复订单编号
			savedPayBill = savedInstanceState.getString(savePayBillKey);
			position = savedInstanceState.getInt(savePayPositionKey, 0);
		}
		// Order matters: initViews creates the forms and the adapter, initPayInfo then fills and
		// switches them, and bindListeners needs every button field to be non-null.
		LinearLayout activity_pay_center = (LinearLayout) LayoutInflater.from(this).inflate(
				ResourceIds.LayoutRes.payCenter, null, false);
		setContentView(activity_pay_center);
		initViews();
		initPayInfo();
		bindListeners();
		// Registering lets ActivityTracker.finishAll close this activity when a payment completes
		// or is confirmed.
		ActivityTracker.register(this);
	}

	/**
	 * Unregisters on destroy so the tracker does not keep finished activities.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityTracker.unregister(this);
	}

	private void initViews() {
		LinearLayout titleLayout = (LinearLayout) this
				.findViewById(ResourceIds.IdRes.titleLayout);
		LoginNavBar barView = new LoginNavBar(this);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 40));
		barView.setLayoutParams(titleParams);
		titleLayout.addView(barView);
		// When the phone is empty, a fallback is used so that the span ranges in the hint texts
		// below still point at real characters.
		serviceTel = AccountCache.getInitInfo(this).getServicePhone();
		Logger.i(TAG, "account call=" + AccountCache.getInitInfo(this).getServicePhone());
		if (StringUtils.isEmpty(serviceTel)) {
			serviceTel = "000-00000000";
		}

		// The title bar comes from LoginNavBar: the left button is hidden, and the right one
		// serves as the close/cancel control that onClick handles.
		this.titleView = barView.getTitleTv();
		this.leftButton = barView.getLeftBtn();
		this.rightButton = barView.getRightBtn();
		this.titleView.setText("充值中心");
		this.leftButton.setText("关闭");
		this.leftButton.setVisibility(View.GONE);
		this.titleView.setVisibility(View.VISIBLE);
		this.rightButton.setVisibility(View.VISIBLE);

		this.contentContainer = (LinearLayout) this
				.findViewById(ResourceIds.IdRes.contentLayout);

		// online pay form (alipay, tenpay, unionpay ...)
		onlineFormScroll = (ScrollView) LayoutInflater.from(this).inflate(
				ResourceIds.LayoutRes.pcOnlineForm, null, false);
		nextButton = (Button) onlineFormScroll.findViewById(ResourceIds.IdRes.pcNextButton);
		onlineConfirmHintView = (TextView) onlineFormScroll.findViewById(ResourceIds.IdRes.pcOnlineConfirmHint);
		alipayAmountView = (TextView) onlineFormScroll.findViewById(ResourceIds.IdRes.pcOnlineAmount);
		alipayItemView = (TextView) onlineFormScroll.findViewById(ResourceIds.IdRes.pcOnlineItem);
		alipayFeeView = (TextView) onlineFormScroll.findViewById(ResourceIds.IdRes.pcOnlineFee);
		netCallView = (TextView) onlineFormScroll.findViewById(ResourceIds.IdRes.pcOnlineCallHint);
		// The prefix before the phone number is 24 characters long: 5 for the greeting and colon,
		// 2 newlines, "1." and 15 more. That is why every span below starts at index 24 and ends
		// at 24 + serviceTel.length().
		SpannableString netCallSS = new SpannableString("温馨提示：\n\n1.如有任何问题，可拨打客服电话："
				+ serviceTel + ".");
		netCallSS.setSpan(new UnderlineSpan(), 24, 24 + serviceTel.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		netCallSS.setSpan(new ForegroundColorSpan(0xFFD6D1A7), 24, 24
				+ serviceTel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The URLSpan with a tel: URI, together with LinkMovementMethod, makes the phone text open
		// the dialer when tapped.
		netCallSS.setSpan(new URLSpan("tel:" + serviceTel), 24,
				24 + serviceTel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		netCallView.setTextSize(13);
		netCallView.setText(netCallSS);
		// support click
		netCallView.setMovementMethod(LinkMovementMethod.getInstance());

		// card pay form
		cardFormScroll = (ScrollView) LayoutInflater.from(this).inflate(
				ResourceIds.LayoutRes.pcCardForm, null, false);
		cardConfirmButton = (Button) cardFormScroll.findViewById(ResourceIds.IdRes.pcCardConfirm);
		cmccButton = (Button) cardFormScroll.findViewById(ResourceIds.IdRes.pcCmccButton);
		cuccButton = (Button) cardFormScroll.findViewById(ResourceIds.IdRes.pcCuccButton);
		cardConfirmHintView = (TextView) cardFormScroll.findViewById(ResourceIds.IdRes.pcConfirmHint);
		cardAmountView = (TextView) cardFormScroll.findViewById(ResourceIds.IdRes.pcCardAmount);
		cardItemView = (TextView) cardFormScroll.findViewById(ResourceIds.IdRes.pcCardItem);
		cardFeeView = (TextView) cardFormScroll.findViewById(ResourceIds.IdRes.pcCardFee);
		cardInfoHintView = (TextView) cardFormScroll.findViewById(ResourceIds.IdRes.pcCardHint);
		cardNoInput = (EditText) cardFormScroll.findViewById(ResourceIds.IdRes.pcCardNo);
		cardPwdInput = (EditText) cardFormScroll.findViewById(ResourceIds.IdRes.pcCardPassword);

		introView = (TextView) cardFormScroll.findViewById(ResourceIds.IdRes.pcCmccInstroduce);
		callTipView = (TextView) cardFormScroll.findViewById(ResourceIds.IdRes.pcCmccHint);
		// The spans from 11 to 16 cover the last five characters, the four-character instruction
		// phrase and the trailing period, which are drawn red and underlined. A tap on the whole
		// view opens the help dialog through onClick.
		SpannableString introSS = new SpannableString("温馨提示：\n\n1.详细充值说明.");
		introSS.setSpan(new UnderlineSpan(), 11, 16,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		introSS.setSpan(new ForegroundColorSpan(Color.RED), 11, 16,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		introView.setTextSize(13);
		introView.setText(introSS);
		// Here the prefix is 17 characters ("2." plus 15), so the phone spans start at index 17.
		SpannableString callSS = new SpannableString("2.如有任何问题，可拨打客服电话："
				+ serviceTel + ".");
		callSS.setSpan(new UnderlineSpan(), 17, 17 + serviceTel.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		callSS.setSpan(new ForegroundColorSpan(0xFFD6D1A7), 17, 17
				+ serviceTel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		callSS.setSpan(new URLSpan("tel:" + serviceTel), 17,
				17 + serviceTel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		callTipView.setTextSize(13);
		callTipView.setText(callSS);
		// support click
		callTipView.setMovementMethod(LinkMovementMethod.getInstance());
		// The adapter supplies the list of pay types; syncPayType then selects its first entry as
		// payType.
		payTypeList = (ListView) findViewById(ResourceIds.IdRes.payTypeList);
		payTypeAdapter = new PayTypeAdapter(this);
		payTypeList.setAdapter(payTypeAdapter);
		syncPayType();
	}

	// 默认选中列表第一项的支付方式
	private void syncPayType() {
		// If the adapter has no rows, what getPayType(0) returns depends on PayTypeAdapter.
		this.payType = payTypeAdapter.getPayType(0);
	}

	private void initPayInfo() {
		// The queue is cleared before parseCustomInfo, so orders from an earlier Intent are not
		// reused.
		this.orderList = null;
		// Swaps in the panel for payType before the amount labels are filled; both form views
		// already exist from initViews.
		switchPayLayout();
		// The card and online forms show the same three lines: amount, item and a fee line
		// "<charge>元可兑换<title>". Each value part is coloured red by setColoredText.
		setColoredText(this.cardAmountView, "充值金额:  ", AppConfig.presetCharge + "元",Color.RED);
		setColoredText(this.cardItemView, "道具数量:  ", AppConfig.productTitle,Color.RED);
		setColoredText(this.cardFeeView, "资费说明:  ",AppConfig.presetCharge + "元可兑换" +AppConfig.productTitle,Color.RED);
		cardInfoHintView.setText("请输入您的充值卡信息");
		setColoredText(this.alipayAmountView, "充值金额:  ", AppConfig.presetCharge + "元",Color.RED);
		setColoredText(this.alipayItemView, "道具数量:  ", AppConfig.productTitle,Color.RED);
		setColoredText(this.alipayFeeView, "资费说明:  ",AppConfig.presetCharge + "元可兑换" +AppConfig.productTitle,Color.RED);
		if (getIntent() != null) {
			String serverId = getIntent().getStringExtra("server_id");
			// An empty server id shows a dialog that finishes the activity, yet the id is still
			// stored and custom info parsed right after.
			if (StringUtils.isEmpty(serverId)) {
				showAlertDialog(false, 0,
						"提示",
						"服务器标识不能为空.", "确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}, "", null);
			}
			// set server id
			AccountCache.setServerId(serverId);
			String customStr = getIntent().getStringExtra("custom_info");
			// Either fills orderList from a JSON "custominfo" field or keeps the raw string as the
			// single order name.
			parseCustomInfo(customStr);
		}
	}

	/**
	 * Replaces the right-hand panel for the current payType. Card types reuse cardFormScroll,
	 * restore the saved card fields and adjust the operator tabs. Online types reuse
	 * onlineFormScroll. Types without a case, such as savecard, fall to default and leave the
	 * current panel in place.
	 */
	final void switchPayLayout() {
		switch (payType) {
		case alipay:
			this.contentContainer.removeAllViews();
			this.contentContainer.addView(onlineFormScroll);
			onlineFormScroll.smoothScrollTo(0, 0);
			showAlipayHint();
			break;
		case tenpay:
			this.contentContainer.removeAllViews();
			this.contentContainer.addView(onlineFormScroll);
			onlineFormScroll.smoothScrollTo(0, 0);
			showTenpayHint();
			break;
		case cmcc:
			this.contentContainer.removeAllViews();
			this.contentContainer.addView(cardFormScroll);
			cardFormScroll.smoothScrollTo(0, 0);
			this.introView.setVisibility(View.VISIBLE);
			setupCmccForm();
			// 恢复卡号密码
			this.cardNoInput.setText(savedCardNo);
			this.cardPwdInput.setText(savedCardPwd);
			break;
		case ctcc:
			this.contentContainer.removeAllViews();
			this.contentContainer.addView(cardFormScroll);
			cardFormScroll.smoothScrollTo(0, 0);
			this.introView.setVisibility(View.VISIBLE);
			setupCtccForm();
			// 恢复卡号密码
			this.cardNoInput.setText(savedCardNo);
			this.cardPwdInput.setText(savedCardPwd);
			break;
		case cucc:
			this.contentContainer.removeAllViews();
			this.contentContainer.addView(cardFormScroll);
			cardFormScroll.smoothScrollTo(0, 0);
			this.introView.setVisibility(View.VISIBLE);
			setupCuccForm();
			// 恢复卡号密码
			this.cardNoInput.setText(savedCardNo);
			this.cardPwdInput.setText(savedCardPwd);
			break;
		case jcard:
			this.contentContainer.removeAllViews();
			this.contentContainer.addView(cardFormScroll);
			cardFormScroll.smoothScrollTo(0, 0);
			this.introView.setVisibility(View.VISIBLE);
			setupJcardForm();
			this.cardNoInput.setText(savedCardNo);
			this.cardPwdInput.setText(savedCardPwd);
			break;
		case unionpay:
			this.contentContainer.removeAllViews();
			this.contentContainer.addView(onlineFormScroll);
			onlineFormScroll.smoothScrollTo(0, 0);
			showUnionpayHint();
			break;
		case creditcard:
			this.contentContainer.removeAllViews();
			this.contentContainer.addView(onlineFormScroll);
			onlineFormScroll.smoothScrollTo(0, 0);
			showCreditHint();
			break;
		case msgPaycharge:
			this.contentContainer.removeAllViews();
			this.contentContainer.addView(onlineFormScroll);
			onlineFormScroll.smoothScrollTo(0, 0);
			showCreditHint();
			break;
		case mo9:
			this.contentContainer.removeAllViews();
			this.contentContainer.addView(onlineFormScroll);
			onlineFormScroll.smoothScrollTo(0, 0);
			showMo9Hint();
			break;
		case manualcharge:
			// loadPayWebPage must run before addView, because it is what creates webContainer on
			// first use.
			loadPayWebPage();
			this.contentContainer.removeAllViews();
			this.contentContainer.addView(webContainer);//容器替换
			break;
		default:
			break;
		}
	}

	@Deprecated
	private void clearHint() {
	}

	private void setCardConfirmHint(String selPayType) {
		this.cardConfirmHintView.setText("请确认充值信息：");
	}

	/**
	 * Colours only msg inside title + msg, found with indexOf, so the first occurrence is
	 * coloured. Example: title "充值金额:  " (7 characters) and msg "30元" give start 7 and end 10. msg
	 * must not be null: concatenation would yield "null" and indexOf(null) throws
	 * NullPointerException.
	 */
	private void setColoredText(TextView tv,String title,String msg,int color){
		String intro = title+msg;
		int start = intro.indexOf(msg);
		int end = start+msg.length();
		Spannable rateSp = new SpannableString(intro);
		rateSp.setSpan(new ForegroundColorSpan(color), start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(rateSp);
	}

	/**
	 * Shows the card form for the cmcc type with the cmcc tab highlighted. The cucc tab stays
	 * visible only if init info lists cucc and presetCharge is a cucc face value. Example: a
	 * charge of 10 is not in cuccAmounts, so the tab is hidden; a charge of 30 keeps it.
	 */
	private void setupCmccForm() {
		clearHint();
		boolean isVisible = false;
		String selPayType = getResources().getString(ResourceIds.StringRes.payTypeCmcc);
		setCardConfirmHint(selPayType);

		this.cardNoInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.cardPwdInput.setInputType(InputType.TYPE_CLASS_NUMBER);

		this.cmccButton.setVisibility(View.VISIBLE);
		this.cuccButton.setVisibility(View.VISIBLE);
		this.cmccButton.setBackgroundResource(ResourceIds.DrawableIds.tab_selected);
		this.cuccButton.setBackgroundResource(ResourceIds.DrawableIds.tab_normal);

		// 当前金额是联通卡面额且联通卡可用时才显示联通按钮
		for (int money : cuccAmounts) {
			if (money == AppConfig.presetCharge) {
				isVisible = true;
			}
		}
		// Two conditions must both hold to keep the button: cucc is available and the amount
		// matches. The loop sets isVisible on any match and does not stop early.
		if (!isPayTypeAvailable(PayType.cucc) || !isVisible) {
			this.cuccButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Mirror of setupCmccForm: cucc is highlighted, and the cmcc tab is hidden unless cmcc is
	 * available and presetCharge is one of the cmccAmounts.
	 */
	private void setupCuccForm() {
		clearHint();
		boolean isVisible = false;
		String selPayType = getResources().getString(ResourceIds.StringRes.payTypeCucc);
		setCardConfirmHint(selPayType);

		this.cardNoInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.cardPwdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.cmccButton.setVisibility(View.VISIBLE);
		this.cuccButton.setVisibility(View.VISIBLE);
		this.cuccButton.setBackgroundResource(ResourceIds.DrawableIds.tab_selected);
		this.cmccButton.setBackgroundResource(ResourceIds.DrawableIds.tab_normal);

		// 当前金额是移动卡面额且移动卡可用时才显示移动按钮
		for (int money : cmccAmounts) {
			if (money == AppConfig.presetCharge) {
				isVisible = true;
			}
		}
		if (!isPayTypeAvailable(PayType.cmcc) || !isVisible) {
			this.cmccButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Only sets numeric input for the card fields; the tab buttons keep whatever visibility the
	 * previous setup gave them.
	 */
	private void setupCtccForm() {
		clearHint();
		String selPayType = getResources().getString(ResourceIds.StringRes.payTypeCtcc);
		setCardConfirmHint(selPayType);
		this.cardNoInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.cardPwdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	/**
	 * Hides both operator tabs, because switching between cmcc and cucc does not apply to jcard.
	 */
	private void setupJcardForm() {
		clearHint();
		String selPayType = getResources().getString(ResourceIds.StringRes.payTypeJcard);
		setCardConfirmHint(selPayType);
		this.cardNoInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.cardPwdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.cmccButton.setVisibility(View.GONE);
		this.cuccButton.setVisibility(View.GONE);
	}

	private void clearPending() {
	}

	private void setOnlineConfirmHint(String selPayType) {
		this.onlineConfirmHintView.setText("请确认充值信息：");
	}

	private void showAlipayHint() {
		clearHint();
		String selPayType = getResources().getString(ResourceIds.StringRes.payTypeAlipay);
		setOnlineConfirmHint(selPayType);
	}

	private void showMo9Hint() {
		clearHint();
		String selPayType = getResources().getString(
				ResourceIds.StringRes.payTypeMo9);
		setOnlineConfirmHint(selPayType);
	}

	private void showTenpayHint() {
		clearHint();
		String selPayType = getResources().getString(ResourceIds.StringRes.payTypeTenpay);
		setOnlineConfirmHint(selPayType);
	}

	private void showCreditHint() {
		clearHint();
		String selPayType = getResources().getString(
				ResourceIds.StringRes.payTypeCreditcard);
		setOnlineConfirmHint(selPayType);
	}

	private void showUnionpayHint() {
		clearHint();
		String selPayType = getResources().getString(
				ResourceIds.StringRes.payTypeUnionpay);
		setOnlineConfirmHint(selPayType);
	}

	private void bindListeners() {
		rightButton.setOnClickListener(this);
		cardConfirmButton.setOnClickListener(this);
		introView.setOnClickListener(this);
		cmccButton.setOnClickListener(this);
		cuccButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		this.leftButton.setOnClickListener(this);
		// Maps the tapped row to payType and redraws the panel. The three mobile-operator card
		// types clear the saved card number and password, while jcard keeps them.
		payTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				// 没有变化则不处理
				if (PayCenterWithNoSelectActivity.this.position != position) {
					payTypeAdapter.setSelectedPosition(position);
					// For rows beyond index 4 the list is put in always-scroll transcript mode,
					// which keeps it scrolled to the bottom; lower rows turn this off.
					if (position > 4) {
						payTypeList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					} else {
						payTypeList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
					}
					PayCenterWithNoSelectActivity.this.position = position;
					// Each case copies the adapter's type into payType. A type not listed here,
					// such as msgPaycharge, leaves payType unchanged, but switchPayLayout below
					// still runs.
					switch (payTypeAdapter.getPayType(position)) {
					case alipay:
						payType = PayType.alipay;
						break;
					case tenpay:
						payType = PayType.tenpay;
						break;
					case cmcc:
						payType = PayType.cmcc;
						// 移动切换密码框清掉卡号密码
						savedCardNo = "";
						savedCardPwd = "";
						break;
					case ctcc:
						payType = PayType.ctcc;
						// 电信切换密码框清掉卡号密码
						savedCardNo = "";
						savedCardPwd = "";
						break;
					case cucc:
						payType = PayType.cucc;
						// 联通切换密码框清掉卡号密码
						savedCardNo = "";
						savedCardPwd = "";
						break;
					case jcard:
						payType = PayType.jcard;
						break;
					case unionpay:
						payType = PayType.unionpay;
						break;
					case savecard:
						payType = PayType.savecard;
						break;
					case creditcard:
						payType = PayType.creditcard;
						break;
					case mo9:
						payType = PayType.mo9;
						break;
					case manualcharge:
						payType = PayType.manualcharge;
						break;
					default:
						break;
					}
					switchPayLayout();

				}
			}
		});
	}

	private void handleResponse(BaseResponse response) {
	}

	private void handleResult(Object object) {
	}

	/**
	 * Central click dispatcher. Buttons are matched with equals against the fields set in
	 * initViews, so a view that is not bound in bindListeners never gets here.
	 */
	@Override
	public void onClick(View v) {
		// Drops taps that ClickUtil judges too fast, so a double tap cannot open two confirm
		// dialogs or send two pay requests.
		if (ClickUtil.isFastClick()) {
			return;
		}
		// Both confirm buttons share one confirmation dialog; only the card button checks its
		// inputs and the login session first.
		if (v.equals(cardConfirmButton) || v.equals(nextButton)) {
			// 充值卡提交前的输入校验
			if (v.equals(cardConfirmButton)) {
				String cardNo = cardNoInput.getText().toString();
				String cardPwd = cardPwdInput.getText().toString();
				if (StringUtils.isEmpty(cardNo)) {
					showToast("请输入卡号.");
					return;
				}
				if (StringUtils.isEmpty(cardPwd)) {
					showToast("请输入密码.");
					return;
				}
				// Requires a session id from the cached login info before a card payment is
				// attempted; otherwise only a toast is shown.
				String sessionId = AccountCache.getLoginInfo(this).getSessionId();
				if (StringUtils.isEmpty(sessionId)) {
					showToast("请先登录游戏再操作.");
					return;
				}
			}
			// The dialog text comes from a format resource filled with the preset charge and the
			// product title. On OK the request is routed by payType at the moment of the tap.
			showAlertDialog(0,
					"确认您的购买",
					getResources().getString(
							ResourceIds.StringRes.pcPayConfirmHintFmt,
							Integer.valueOf(AppConfig.presetCharge), AppConfig.productTitle), "确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (payType) {
							case alipay:
							case tenpay:
							case unionpay:
							case savecard:
							case creditcard:
							case mo9:
								submitStandardPay();
								break;
							case cmcc:
							case ctcc:
							case cucc:
							case jcard:
								submitCardPay();
								break;
							// msgPaycharge and manualcharge land here, so confirming with either
							// of them sends no request.
							default:
								break;
							}
						}
					}, "取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		} else if (v.equals(cmccButton)) {
			// Operator tab tap: cmcc is selected and the saved card fields are emptied, so
			// switchPayLayout shows empty inputs.
			payType = PayType.cmcc;
			// 移动切换密码框清掉卡号密码
			savedCardNo = "";
			savedCardPwd = "";
			switchPayLayout();
		} else if (v.equals(cuccButton)) {
			payType = PayType.cucc;
			// 联通切换密码框清掉卡号密码
			savedCardNo = "";
			savedCardPwd = "";
			switchPayLayout();
		} else if (v.equals(rightButton)) {
			// Close button: reports CW_CANCEL_PAY to the game's listener, if one is set, and then
			// finishes only this activity.
			if (CwPlatform.getInstance().getPayResultListener() != null) {
				CwPlatform.getInstance().getPayResultListener().callback(CwErrorCode.CW_CANCEL_PAY);
			}
			finish();
		} else if (v.equals(introView)) {
			// Help dialog contents depend on payType. unionpay, savecard and creditcard set only a
			// title, and any other type leaves both title and text empty.
			String title = "";
			String text = "";
			switch (payType) {
			case cmcc:
				title = "中国移动充值卡";
				text = "（1）支持使用序列号为17位、密码18位阿拉伯数字的“中国移动”充值卡充值\n"
						+ "（2）目前只支持10元、30元、50元、100元、300元以及500元面额的移动充值卡\n"
						+ "（3）同时支持【浙江：卡号10位密码8位】【福建：卡号16位密码17位】【广东：卡号17位密码18位】【辽宁：卡号16位密码21位】四省地方中国移动充值卡充值，其他暂不支持\n"
						+ "（4）卡内金额将一次全额扣除，请务必使用与您持有面额相同的移动充值卡，否则可能会导致支付不成功或支付金额丢失，我们无法帮您找回\n"
						+ "（5）请仔细核对您的充值卡序列号和密码，如因为错误输入而导致您充值卡失效，我们会尽力帮您找回，但仍存在无法找回的可能\n"
						+ "（6）请您注意，系统目前不支持任何面额的彩铃充值卡和短信充值卡，请您切勿使用相关卡片充值，以免给您带来损失\n"
						+ "（7）由于网络情况，您的充值可能有些许延迟，一般将于1-30分钟内兑换成功，如超过30分钟仍然未兑换成功，请您联系在线客服。感谢您对我们的支持和理解。";
				break;
			case ctcc:
				title = "中国电信充值卡";
				text = "（1）支持使用序列号为19位、密码18位阿拉伯数字，卡号第四位为1（全国卡）或2（广东卡）的中国电信11888充值卡\n"
						+ "（2）目前只支持50元和100元面额的电信充值卡\n"
						+ "（3）卡内金额将一次全额扣除，请务必使用与您持有面额相同的移动充值卡，否则可能会导致支付不成功或支付金额丢失，我们无法帮您找回\n"
						+ "（4）请仔细核对您的充值卡序列号和密码，如因为错误输入而导致您充值卡失效，我们会尽力帮您找回，但仍存在无法找回的可能\n"
						+ "（5）请您注意，系统目前不支持任何面额的彩铃充值卡和短信充值卡，请您切勿使用相关卡片充值，以免给您带来损失\n"
						+ "（6）由于网络情况，您的充值可能有些许延迟，一般将于1-30分钟内兑换成功，如超过30分钟仍然未兑换成功，请您联系在线客服。感谢您对我们的支持和理解。";
				break;
			case cucc:
				title = "中国联通一卡付";
				text = "（1）支持使用序列号为15位、密码19位阿拉伯数字的“中国联通”全国充值卡\n"
						+ "（2）目前只支持20元、30元、50元、100元、300元以及500元面额的联通一卡付\n"
						+ "（3）卡内金额将一次全额扣除，请务必使用与您持有面额相同的充值卡，否则可能会导致支付不成功或支付金额丢失，我们无法帮您找回\n"
						+ "（4）请仔细核对您的充值卡序列号和密码，如因为错误输入而导致您充值卡失效，我们会尽力帮您找回，但仍存在无法找回的可能\n"
						+ "（5）请您注意，系统目前不支持任何面额的彩铃充值卡和短信充值卡，请您切勿使用相关卡片充值，以免给您带来损失\n"
						+ "（6）由于网络情况，您的充值可能有些许延迟，一般将于1-30分钟内兑换成功，如超过30分钟仍然未兑换成功，请您联系在线客服。感谢您对我们的支持和理解。";
				break;
			case jcard:
				title = "骏网一卡通";
				text = "（1）本充值仅支持官方正式的骏网卡。\n"
						+ "（2）卡号、密码都是16位的阿拉伯数字。\n"
						+ "（3）充值金额必须与卡面金额保持一致，否则可能导致支付失败及财产损失。\n"
						+ "（4）不能使用特定游戏专属充值卡支付。 特定游戏包括大唐风云、传说、蜗牛、猫扑一卡通、九鼎、雅典娜、山河等游戏。";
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
			showAlertDialog(
					0,
					title,
					text, "确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, "", null);
		}
	}

	// 依次取出游戏传入的订单自定义字段
	private String popOrderName() {
		// Removes from the front, so orders are used in the order given. Example: custominfo "a,b"
		// yields "a", then "b", and later calls keep returning "b". With no list, it returns
		// whatever currentOrder holds, initially an empty string.
		if (orderList != null && !orderList.isEmpty()) {
			currentOrder = orderList.remove(0);
			Logger.i(TAG, "获得游戏定单=" + currentOrder);
		}
		return currentOrder;
	}

	/**
	 * A null or empty string leaves both orderList and currentOrder unchanged.
	 */
	private void parseCustomInfo(String customStr) {
		if (!StringUtils.isEmpty(customStr)) {
			try {
				JSONObject customJson = new JSONObject(customStr);
				// getString throws JSONException when the key is missing, and the constructor
				// throws when the text is not JSON. Both cases end in the catch, which keeps the
				// whole string as one order.
				String bodys = customJson.getString("custominfo");
				String[] customArr = bodys.split(",");
				List<String> customs = Arrays.asList(customArr);
				orderList = new ArrayList<String>();
				orderList.addAll(customs);
				// 多个游戏定单
				Logger.i(TAG, "定单个数=" + orderList.size());
			} catch (JSONException e) {
				// 单个游戏定单
				Logger.i(TAG, "充值自定义字段=" + customStr);
				// The raw custom string becomes the single order name returned by popOrderName.
				currentOrder = customStr;
			}
		}
	}

	/**
	 * Sends the card number and password together with the charge and the next order name. The
	 * channel named in the response then decides which client submits the card.
	 */
	final void submitCardPay() {
		String cardNo = this.cardNoInput.getText().toString();
		String cardPwd = this.cardPwdInput.getText().toString();
		// The loading indicator stays up until a channel client reports back, or until the
		// branches below hide it on an error or an unknown channel.
		showLoading("支付请求中...");
		// Truncating cast: with exchangeRate 1 and chargeAmount "30" this gives 30 followed by the
		// currency from init info.
		String cardSum = (int) (Float.parseFloat(chargeAmount) * exchangeRate)
				+ AccountCache.getInitInfo(this).getCurrency();
		ApiClient.requestPay(this,
				AccountCache.getLoginInfo(this).getUserId(),
				AccountCache.getLoginInfo(this).getToken(),
				payType, AppConfig.productTitle, AccountCache
						.getServerId(), chargeAmount, cardNo,
				cardPwd, popOrderName(), new ResultCallback() {
					@Override
					public void onSuccess(BaseResponse response) {
						if (response instanceof ResponsePay) {
							ResponsePay pay = (ResponsePay) response;
							// shenzhoufu goes to submitThirdPay and yeepay to submitPay; any other
							// partner code only hides the loading indicator.
							switch (PayChannel.fromCode(pay.getPayPartner())) {
							case shenzhoufu:
								submitThirdPay(pay);
								break;

							case yeepay:
								submitPay(pay);
								break;

							default:
								hideLoading();
								break;
							}
						}
					}

					@Override
					public void onError(int code, String desc) {
						// Server error codes are turned into a localized message through
						// ErrorCodes.getMessageId.
						hideLoading();
						showToast(getString(ErrorCodes.getMessageId(code)).toString());
					}
				});
	}

	/**
	 * Submits a yeepay-channel card order. On a SubmitResult it shows the order-submitted dialog
	 * and reports the result to the server.
	 */
	private void submitPay(ResponsePay pay) {
		YeepayClient.submit(PayCenterWithNoSelectActivity.this, pay,
				new PayCallback() {
					@Override
					public void onResult(Object object) {
						hideLoading();
						if (object instanceof SubmitResult) {
							String result;
							SubmitResult submitRet = (SubmitResult) object;
							PayCenterWithNoSelectActivity.this
									.showOrderSubmitted();
							submitRet.toString();
							// The result text is URL-encoded as UTF-8 before it is reported; the
							// catch falls back to the raw text.
							try {
								result = URLEncoder.encode(
										submitRet.toString(), "UTF-8");
							} catch (UnsupportedEncodingException e) {
								result = submitRet.toString();
							}
							// Reporting does not wait for a result: both callbacks are empty, so a
							// failed report is not shown to the user.
							ApiClient.reportPayResult(
									PayCenterWithNoSelectActivity.this,
									AccountCache.getLoginInfo(
											PayCenterWithNoSelectActivity.this)
											.getUserId(),
									AccountCache.getLoginInfo(
											PayCenterWithNoSelectActivity.this)
											.getToken(),
									AccountCache.getServerId(), submitRet.getOrderNum(),
									result, new ResultCallback() {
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

					@Override
					public void onError(int code, String desc) {
						hideLoading();
						showToast(getString(ErrorCodes.getMessageId(code)).toString());
					}
				});
	}

	/**
	 * Submits a shenzhoufu-channel card order. The client answers with an Integer code, where 200
	 * means submitted; any other code is shown as a failure. Either way the code is reported to
	 * the server as text.
	 */
	private void submitThirdPay(final ResponsePay pay) {
		ShenzhoufuClient.submit(PayCenterWithNoSelectActivity.this, pay,
				new PayCallback() {
					@Override
					public void onResult(Object object) {
						if (object instanceof Integer) {
							hideLoading();
							Integer ret = (Integer) object;
							if (200 == ret) {
								PayCenterWithNoSelectActivity.this
										.showOrderSubmitted();
							} else if ("-1".equals(PayResultCodes
									.getReason(ret))) {
								showToast("支付失败,请稍后重试.");
							} else {
								showToast("支付失败(原因:" + PayResultCodes.getReason(ret)
										+ ").");
							}
							// Reported for every Integer result, success or not, under the order
							// number from the pay response.
							ApiClient.reportPayResult(
									PayCenterWithNoSelectActivity.this,
									AccountCache.getLoginInfo(
											PayCenterWithNoSelectActivity.this)
											.getUserId(),
									AccountCache.getLoginInfo(
											PayCenterWithNoSelectActivity.this)
											.getToken(),
									AccountCache.getServerId(), pay.getOrderNum(), ret
											+ "", new ResultCallback() {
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

					@Override
					public void onError(int code, String desc) {
						hideLoading();
						showToast(getString(ErrorCodes.getMessageId(code)).toString());
					}
				});
	}

	/**
	 * Posts to the UI thread so it can be called from any pay callback. The dialog cannot be
	 * cancelled, so the user must press OK, which reports CW_PAY_FINISH and closes every tracked
	 * activity.
	 */
	private void showOrderSubmitted() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showAlertDialog(false, 0, "订单已提交", "若1-5分钟内没到账，请致电客服"
						+ AccountCache
								.getInitInfo(PayCenterWithNoSelectActivity.this).getServicePhone(),
						"确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (CwPlatform.getInstance().getPayResultListener() != null) {
									CwPlatform.getInstance()
											.getPayResultListener()
											.callback(CwErrorCode.CW_PAY_FINISH);
								}
								dialog.dismiss();
								ActivityTracker.finishAll();
							}
						}, "", null);
			}
		});
	}

	/**
	 * Handles the online types. It requests an order without card data, then opens a page activity
	 * or the UnionPay plugin based on payType.
	 */
	final void submitStandardPay() {
		showLoading("支付请求中...");
		// This rounds down even for negative values. A plain int cast truncates toward zero, e.g.
		// -2.5 becomes -2, which is greater than -2.5, so it is lowered to -3. For 30 × 1 = 30.0
		// the value stays 30.
		float fRealResult = Float.parseFloat(chargeAmount)* exchangeRate;
		int iRateResult = (int) fRealResult;
		if (iRateResult > fRealResult) {
			iRateResult--;
		}
		String cardSum = iRateResult + AccountCache.getInitInfo(this).getCurrency();
		// Card number and password are sent as empty strings, and one order name is taken from the
		// queue.
		ApiClient.requestPay(this,
				AccountCache.getLoginInfo(this).getUserId(),
				AccountCache.getLoginInfo(this).getToken(),
				payType, AppConfig.productTitle, AccountCache
						.getServerId(), chargeAmount, "", "",
				popOrderName(), new ResultCallback() {
					@Override
					public void onSuccess(BaseResponse response) {
						// For most types every tracked activity is closed as soon as the order is
						// created. unionpay, creditcard and msgPaycharge keep this activity open,
						// as does AppConfig.keepPayCenterOpen, because the plugin result comes
						// back through onActivityResult here.
						hideLoading();
						// 非银联和信用卡支付流程关闭所有页面
						if (!PayType.unionpay.equals(payType)
								&& !PayType.creditcard.equals(payType)
								&& !PayType.msgPaycharge.equals(payType)
								&& !AppConfig.keepPayCenterOpen) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ActivityTracker.finishAll();
								}
							});
						}
						// The extras carry the gateway URL, parameters, callback, order number and
						// HTTP method to the page that finishes the payment.
						if (response instanceof ResponsePay) {
							ResponsePay pay = (ResponsePay) response;
							Intent urlIntent = new Intent();
							urlIntent.putExtra("url", pay.getUrl());
							urlIntent.putExtra("param", pay.getParameter());
							urlIntent.putExtra("callback", pay.getCallback());
							urlIntent.putExtra("orderno", pay.getOrderNum());
							urlIntent.putExtra("method", pay.getMethod());
							// alipay, tenpay and savecard all open TenpayActivity; only mo9 uses
							// Mo9PayActivity.
							if (PayType.alipay.equals(payType)) {
								urlIntent.setClass(PayCenterWithNoSelectActivity.this, TenpayActivity.class);
								startActivity(urlIntent);
							} else if (PayType.tenpay.equals(payType)) {
								urlIntent.setClass(PayCenterWithNoSelectActivity.this,
										TenpayActivity.class);
								startActivity(urlIntent);
							} else if (PayType.savecard.equals(payType)) {
								urlIntent.setClass(PayCenterWithNoSelectActivity.this,
										TenpayActivity.class);
								startActivity(urlIntent);
							} else if (PayType.creditcard.equals(payType)) {
								// For unionpay and creditcard, the order number from the response
								// is passed to the plugin.
								Logger.i(TAG,"creditcard="+pay.getOrderNum());
								startUnionPayPlugin(pay.getOrderNum());
							} else if (PayType.unionpay.equals(payType)) {
								Logger.i(TAG,"unionpay="+pay.getOrderNum());
								startUnionPayPlugin(pay.getOrderNum());
							}else if (PayType.mo9.equals(payType)) {
								urlIntent.setClass(PayCenterWithNoSelectActivity.this,
										Mo9PayActivity.class);
								startActivity(urlIntent);
							}
						}
					}

					@Override
					public void onError(int code, String desc) {
						hideLoading();
						// A pay-type error message is a format string, filled with the display
						// name of the rejected type.
						if (ErrorCodes.PAY_TYPE_ERROR == code) {
							showToast(String.format(
									getString(ErrorCodes.getMessageId(
											ErrorCodes.PAY_TYPE_ERROR))
											.toString(),
									PayType.getDisplayName((payType))));
						} else {
							showToast(getString(ErrorCodes.getMessageId(code)).toString());
						}
					}
				});
	}

	/**
	 * Starts the UnionPay plugin on the UI thread for the given order number; the plugin's outcome
	 * comes back in onActivityResult.
	 */
	private void startUnionPayPlugin(final String orderNum) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int ret = UPPayAssistEx.startPay(PayCenterWithNoSelectActivity.this,
						null, null, orderNum, "00");
				// 银联支付控件未安装或需要升级
				if (ret == 2 || ret == -1) {
					Log.e(TAG, " plugin not found or need upgrade!!!");
					AlertDialog.Builder builder = new AlertDialog.Builder(
							PayCenterWithNoSelectActivity.this);
					builder.setTitle("提示");
					builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
					// The negative button, labelled OK, installs the plugin. The positive button,
					// labelled cancel, reports CW_CANCEL_PAY, so the labels and roles are crossed
					// on purpose.
					builder.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									UPPayAssistEx.installUPPayPlugin(
											PayCenterWithNoSelectActivity.this);
									dialog.dismiss();
								}
							});
					builder.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (CwPlatform.getInstance().getPayResultListener() != null) {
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
	 * Linear scan of the pay types in init info, comparing each typeId through PayType.fromType.
	 * It returns false for an empty list or when nothing matches.
	 */
	private boolean isPayTypeAvailable(PayType curPayType) {
		final List<PayTypeItem> records = AccountCache.getInitInfo(this)
				.getPayTypes();
		for (int i = 0; i < records.size(); i++) {
			PayTypeItem record = records.get(i);
			if (curPayType == PayType.fromType(record.getTypeId())) {
				return true;
			}
		}
		return false;
	}


	private void loadPayWebPage() {
		// The container and WebView are built once and reused. The client is set again and the
		// recharge URL reloaded each time manualcharge is shown.
		if (webContainer==null || webView==null) {
			webContainer = new WebPageBodyView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			webContainer.setLayoutParams(params );
			webView = webContainer.getWebView();
		}
		String payUrl = AccountCache.getInitInfo(this).getRechargeUrl();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.i(TAG, "shouldOverrideUrlLoading="+url);
				// tel: links are passed to the system through ACTION_VIEW so the dialer opens. All
				// other links load in this same WebView.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(url));
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				// Returning true tells the WebView that the URL has been handled here, so it does
				// not load it a second time.
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				Log.i(TAG, "error=" + error.toString());
				// Any SSL error cancels the request, so a page with a bad certificate does not
				// load.
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logger.i(TAG, "onPageStarted="+url);
				super.onPageStarted(view, url, favicon);
			}
		});
		webView.loadUrl(payUrl);
	}

	/**
	 * Receives the UnionPay plugin result in the "pay_result" extra. success reports CW_PAY_FINISH
	 * and cancel reports CW_CANCEL_PAY; fail reports nothing to the listener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (data != null) {
			// A value other than the three listed leaves msg empty, so the toast shows blank text.
			String msg = "";
			// pay_result的值分别为"success","fail","cancel"
			String str = data.getExtras().getString("pay_result");
			// 支付成功
			if (str.equalsIgnoreCase("success")) {
				msg = "支付成功！";
				if (CwPlatform.getInstance().getPayResultListener() != null) {
					CwPlatform.getInstance().getPayResultListener()
							.callback(CwErrorCode.CW_PAY_FINISH);
				}
			}
			// 支付失败
			else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
			}
			// 支付取消
			else if (str.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
				if (CwPlatform.getInstance().getPayResultListener() != null) {
					CwPlatform.getInstance().getPayResultListener()
							.callback(CwErrorCode.CW_CANCEL_PAY);
				}
			}
			showToast(msg);
			// Whatever the outcome, all tracked activities are closed once a result with data
			// arrives; a null Intent leaves everything open.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ActivityTracker.finishAll();
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed: it reports CW_CANCEL_PAY like the close button and finishes this
		// activity only.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			if (CwPlatform.getInstance().getPayResultListener() != null) {
				CwPlatform.getInstance().getPayResultListener()
						.callback(CwErrorCode.CW_CANCEL_PAY);
			}
			finish();
			return true;
		}
		// Other keys keep their default handling.
		return super.onKeyDown(keyCode, event);
	}

}
