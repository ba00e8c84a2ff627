/*
 * Lets the user pick a charge amount from up to twelve preset radio buttons filled from cached pay
 * points, shows what that amount is converted to, asks for confirmation, and then requests a
 * payment through ApiClient for the PayType passed in the intent. onCreate runs initViews, then
 * initDefaults, then bindListeners. That order matters because initDefaults needs the labelled
 * buttons and tvRate, and the listeners need every view in place. The radio listener, the text
 * watcher and initDefaults all write the shared fields amount and selectedIndex. buildRateText,
 * the submit handler and startPayment read amount and rate back. On success the response goes
 * either to TenpayActivity or to the UnionPay plugin, whose result returns through
 * onActivityResult.
 */
package com.cw.platform.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponsePay;
import com.cw.platform.account.ResponsePayPoints;
import com.cw.platform.base.ActivityTracker;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.session.PayPointParser;
import com.cw.platform.util.AppConfig;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds.IdRes;
import com.cw.platform.util.ResourceIds.LayoutRes;
import com.cw.platform.util.ResourceIds.StringRes;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.model.Billing;
import com.cw.platform.model.PayType;
import com.cw.platform.model.PayTypeItem;
import com.unionpay.UPPayAssistEx;

import java.util.List;

/**
 * 充值页面（支付宝，财付通，银联支付公用，mycard）
 */
public class PayMyCardActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = PayMyCardActivity.class.getSimpleName();

	// 顶部控件
	private Button btnBack;
	private TextView tvTitle;
	private Button btnExtra;

	// 中间控件
	private RadioButton radioAmount1;
	private RadioButton radioAmount2;
	private RadioButton radioAmount3;
	private RadioButton radioAmount4;

	private RadioButton radioAmount5;
	private RadioButton radioAmount6;
	private RadioButton radioAmount7;
	private RadioButton radioAmount8;
	private RadioButton radioAmount9;
	private RadioButton radioAmount10;
	private RadioButton radioAmount11;
	private RadioButton radioAmount12;
	private TextView tvRate;
	private EditText etAmount;

	private Button btnSubmit;// 确认充值按钮

	/**
	 * Intent extra key under which the caller must pass a serialized PayType.
	 */
	public static final String INTENT_NET_TYPE = "intent_net_type";

	/**
	 * Read once in onCreate. initDefaults switches on it and the callbacks compare against it, so
	 * the extra must be present when this activity starts.
	 */
	private PayType payType;

	/**
	 * Charge amount as a digit string, parsed with Float.parseFloat when the amount is submitted.
	 * The value "0" means nothing usable is chosen, and submit refuses it.
	 */
	private String amount = "0";
	/**
	 * Conversion factor for the current pay type, looked up by findRate. It defaults to 1 when no
	 * pay type entry matches.
	 */
	private float rate = 1;

	private static final int INVALID_INDEX = -1;
	
	/**
	 * Holds the same twelve buttons in display order, so code can reach a button by its pay point
	 * index.
	 */
	RadioButton radioButtons[]=null;

	private static final int MAX_INDEX = 2;

	/**
	 * Parsed pay points. Button i shows entry i, and startPayment indexes this list with
	 * selectedIndex.
	 */
	ResponsePayPoints payConfig;

	/**
	 * Number of parsed pay points. Buttons past this count stay hidden.
	 */
	private int recordCount = 1;

	/**
	 * Index of the checked preset button. The text watcher does not change it, so typing a custom
	 * amount keeps the last preset index.
	 */
	private int selectedIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 修改模式为全屏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// With no intent, payType stays null.
		if (getIntent() != null) {
			payType = (PayType) getIntent().getSerializableExtra(INTENT_NET_TYPE);
		}

		setContentView(LayoutRes.pay_my_card);
		initViews();
		initDefaults();

		bindListeners();

		Log.i("PayMyCardActivity", "oncreate");
	}

	private void initViews() {
		Log.i("PayMyCardActivity", "init1111111111111111");
		// 获取页面顶部组件
		tvTitle = (TextView) findViewById(IdRes.tv_title);
		btnBack = (Button) findViewById(IdRes.btn_back);
		btnExtra = (Button) findViewById(IdRes.btn_right);
		
		// 页面显示调整。
		btnExtra.setVisibility(View.INVISIBLE);
		btnBack.setText(StringRes.back);
		Log.i("PayMyCardActivity", "init22222222222222222222222222");
		// 中间控件的显示和初始化。
		radioAmount1 = (RadioButton) findViewById(IdRes.rb_amount1);
		radioAmount2 = (RadioButton) findViewById(IdRes.rb_amount2);
		radioAmount3 = (RadioButton) findViewById(IdRes.rb_amount3);
		radioAmount4 = (RadioButton) findViewById(IdRes.rb_amount4);
		radioAmount5 = (RadioButton) findViewById(IdRes.rb_amount5);
		radioAmount6 = (RadioButton) findViewById(IdRes.rb_amount6);
		radioAmount7 = (RadioButton) findViewById(IdRes.rb_amount7);
		radioAmount8 = (RadioButton) findViewById(IdRes.rb_amount8);
		radioAmount9 = (RadioButton) findViewById(IdRes.rb_amount9);
		radioAmount10 = (RadioButton) findViewById(IdRes.rb_amount10);
		radioAmount11 = (RadioButton) findViewById(IdRes.rb_amount11);
		radioAmount12 = (RadioButton) findViewById(IdRes.rb_amount12);
		Log.i("PayMyCardActivity", "init33333333333333333333333333333");
	    // Every amount button starts hidden. The loop below shows only the ones that get a pay
	    // point.
	    radioAmount1.setVisibility(View.INVISIBLE);

		radioAmount2.setVisibility(View.INVISIBLE);
		radioAmount3.setVisibility(View.INVISIBLE);
		radioAmount4.setVisibility(View.INVISIBLE);
		radioAmount5.setVisibility(View.INVISIBLE);
		radioAmount6.setVisibility(View.INVISIBLE);
		radioAmount7.setVisibility(View.INVISIBLE);
		radioAmount8.setVisibility(View.INVISIBLE);
		radioAmount9.setVisibility(View.INVISIBLE);
		radioAmount10.setVisibility(View.INVISIBLE);
		radioAmount11.setVisibility(View.INVISIBLE);
		radioAmount12.setVisibility(View.INVISIBLE);

		Log.i("PayMyCardActivity", "init4444444444444444444444444444444444");

		// The cached pay point string is parsed here, so the cache must already hold it when this
		// screen opens.
		String PayPoint = AccountCache.getPayPoint(PayMyCardActivity.this);
		payConfig = PayPointParser.parsePayPoints(PayPoint);
	    recordCount=payConfig.getPayPoints().size();
		 radioButtons=new RadioButton[]{radioAmount1,radioAmount2,radioAmount3,radioAmount4,radioAmount5,radioAmount6,radioAmount7,radioAmount8,radioAmount9,radioAmount10,radioAmount11,radioAmount12};
		// Both bounds apply. With 15 pay points only 12 buttons are filled, and with 3 pay points
		// buttons 4 to 12 stay hidden. Each label is the amount followed by the unit string, which
		// updateAmountFromRadio and parseRadioAmount later strip off again.
		for (int i = 0; i < recordCount && i<radioButtons.length; i++) {
			Billing record = payConfig.getPayPoints().get(i);
		    radioButtons[i].setText(record.getAmount()+ getString(StringRes.amount_unit) + "");
		    radioButtons[i].setVisibility(View.VISIBLE);
		}

		tvRate = (TextView) findViewById(IdRes.tv_rate);
		etAmount = (EditText) findViewById(IdRes.et_amount);
		// The custom amount field is hidden, but bindListeners still attaches its text watcher.
		etAmount.setVisibility(View.INVISIBLE);
		btnSubmit = (Button) findViewById(IdRes.btn_submit);

	}

	private void initDefaults() {
		// Only the four listed types set a title. Any other type keeps the title text from the
		// layout.
		switch (payType) {
		case alipay:
			tvTitle.setText(StringRes.pay_title_alipay);
			break;
		case tenpay:
			tvTitle.setText(StringRes.pay_title_tenpay);
			break;
		case unionpay:
			tvTitle.setText(StringRes.pay_title_unionpay);
			break;
		case mycard:
			tvTitle.setText(StringRes.pay_title_mycard);
			break;
		default:
			break;
		}

		// rate has to be set before updateAmountFromRadio runs, because buildRateText multiplies
		// by it.
		rate = findRate();

		// By default the first button is checked and its label becomes the amount, with
		// selectedIndex left at 0.
		resetRadioChecks(true);
		updateAmountFromRadio(radioAmount1);

		// The first button whose amount is at least the preset is selected. With buttons 10, 30
		// and 50 and a preset of 25, the second button is picked. If none matches, the last shown
		// pay point is used, so at least one pay point must exist.
		if (AppConfig.presetCharge > 0) {
			// Clears the default check, so only the matched button ends up checked.
			resetRadioChecks(false);
			if (AppConfig.presetCharge <= parseRadioAmount(radioAmount1)) {
				radioAmount1.setChecked(true);
				updateAmountFromRadio(radioAmount1);
				selectedIndex = 0;
			} else if (AppConfig.presetCharge <= parseRadioAmount(radioAmount2)) {
				radioAmount2.setChecked(true);
				updateAmountFromRadio(radioAmount2);
				selectedIndex = 1;
			} else if (AppConfig.presetCharge <= parseRadioAmount(radioAmount3)) {
				radioAmount3.setChecked(true);
				updateAmountFromRadio(radioAmount3);
				selectedIndex = 2;
			} else if (AppConfig.presetCharge <= parseRadioAmount(radioAmount4)) {
				radioAmount4.setChecked(true);
				updateAmountFromRadio(radioAmount4);
				selectedIndex = 3;
			} else if (AppConfig.presetCharge <= parseRadioAmount(radioAmount5)) {
				radioAmount5.setChecked(true);
				updateAmountFromRadio(radioAmount5);
				selectedIndex = 4;
			} else if (AppConfig.presetCharge <= parseRadioAmount(radioAmount6)) {
				radioAmount6.setChecked(true);
				updateAmountFromRadio(radioAmount6);
				selectedIndex = 5;
			} else if (AppConfig.presetCharge <= parseRadioAmount(radioAmount7)) {
				radioAmount7.setChecked(true);
				updateAmountFromRadio(radioAmount7);
				selectedIndex = 6;
			} else if (AppConfig.presetCharge <= parseRadioAmount(radioAmount8)) {
				radioAmount8.setChecked(true);
				updateAmountFromRadio(radioAmount8);
				selectedIndex = 7;
			} else if (AppConfig.presetCharge <= parseRadioAmount(radioAmount9)) {
				radioAmount9.setChecked(true);
				updateAmountFromRadio(radioAmount9);
				selectedIndex = 8;
			} else if (AppConfig.presetCharge <= parseRadioAmount(radioAmount10)) {
				radioAmount10.setChecked(true);
				updateAmountFromRadio(radioAmount10);
				selectedIndex = 9;
			} else if (AppConfig.presetCharge <= parseRadioAmount(radioAmount11)) {
				radioAmount11.setChecked(true);
				updateAmountFromRadio(radioAmount11);
				selectedIndex = 10;
			} else if (AppConfig.presetCharge <= parseRadioAmount(radioAmount12)) {
				radioAmount12.setChecked(true);
				updateAmountFromRadio(radioAmount12);
				selectedIndex = 11;
			}else {
				// For example, with 5 pay points lastIndex is min(5, 12) - 1 = 4, which is the
				// fifth and last visible button.
				int lastIndex = Math.min(recordCount, radioButtons.length) - 1;
				radioButtons[lastIndex].setChecked(true);
				updateAmountFromRadio(radioButtons[lastIndex]);
				selectedIndex = lastIndex;
			}
		}
	}

	private void bindListeners() {
		btnBack.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);

		// All twelve buttons share one listener, which tells them apart by view identity.
		radioAmount1.setOnClickListener(radioClickListener);
		radioAmount2.setOnClickListener(radioClickListener);
		radioAmount3.setOnClickListener(radioClickListener);
		radioAmount4.setOnClickListener(radioClickListener);
		radioAmount5.setOnClickListener(radioClickListener);
		radioAmount6.setOnClickListener(radioClickListener);
		radioAmount7.setOnClickListener(radioClickListener);
		radioAmount8.setOnClickListener(radioClickListener);
		radioAmount9.setOnClickListener(radioClickListener);
		radioAmount10.setOnClickListener(radioClickListener);
		radioAmount11.setOnClickListener(radioClickListener);
		radioAmount12.setOnClickListener(radioClickListener);

		etAmount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String amountStr = etAmount.getText().toString();
				// A leading zero empties the field. That setText fires this watcher again with
				// empty text, which takes the else branch and sets amount to "0".
				if (amountStr.startsWith("0")) {
					etAmount.setText("");
				} else {
					// Typing a custom amount unchecks every preset button.
					resetRadioChecks(false);
					int amountInt = 0;
					try {
						// Text that is not an integer, such as "12a" or a number too large for an
						// int, leaves amountInt at 0. amount then becomes "0", which submit
						// rejects.
						amountInt = Integer.parseInt(amountStr);
					} catch (Exception e) {

					}
					amount = String.valueOf(amountInt);
					tvRate.setText(buildRateText());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		// The soft keyboard is hidden for every click, including back.
		hideSoftInput();
		if (v.equals(btnBack)) {
			finish();
		} else if (v.equals(btnSubmit)) {// 确定按钮逻辑
			etAmount.clearFocus();
			if ("0".equals(amount)) {
				showToast(getString(StringRes.tip_amount_empty).toString());
			}
			// 如果金额小于配置表中最低充值金额，就报错。 如果大于最低充值金额，就调起确认充值对话框
			else if (Float.parseFloat(amount) < AccountCache
					.getInitInfo(PayMyCardActivity.this).getLeastCustomBill()) {
				showToast(getString(StringRes.tip_min_charge).toString()
						+ AccountCache.getInitInfo(PayMyCardActivity.this)
								.getLeastCustomBill()
						+ getString(StringRes.amount_unit).toString() + "！");
			}
			// 调起确认界面
			else {
				// Same conversion as buildRateText. Java's (int) cast truncates toward zero, so
				// the check below only lowers negative results, flooring them. The result is then
				// scaled by the init rate and truncated again before the currency is appended.
				float fRealResult = Float.parseFloat(amount) * rate;
				int iRateResult = (int) fRealResult;
				if (iRateResult > fRealResult) {
					iRateResult = iRateResult - 1;
				}
				fRealResult = iRateResult
						* AccountCache.getInitInfo(PayMyCardActivity.this)
								.getRate();
				String subjectTip = String.valueOf((int) fRealResult)
						+ AccountCache.getInitInfo(PayMyCardActivity.this)
								.getCurrency();

				// The dialog shows the amount and the converted text. Confirm runs startPayment,
				// and cancel only dismisses the dialog.
				showAlertDialog(0,
						getString(StringRes.confirm_pay_title).toString(), this
								.getResources().getString(StringRes.confirmPurchase, amount,
										subjectTip),
						getString(StringRes.confirm).toString(),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 确认后启动支付
								startPayment();
							}
						}, getString(StringRes.cancel).toString(),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
			}
		}
	}

	/**
	 * 启动支付
	 */
	private void startPayment() {
		// The loading indicator stays up until one of the two callbacks hides it.
		showLoading(getString(StringRes.paying).toString());
		float fRealResult = Float.parseFloat(amount) * rate;
		int iRateResult = (int) fRealResult;
		if (iRateResult > fRealResult) {
			iRateResult = iRateResult - 1;
		}
		fRealResult = iRateResult
				* AccountCache.getInitInfo(PayMyCardActivity.this)
						.getRate();
		// The subject sent to the server is the same converted text the dialog showed.
		String subject = String.valueOf((int) fRealResult)
				+ AccountCache.getInitInfo(PayMyCardActivity.this)
						.getCurrency();

		Billing billing = payConfig.getPayPoints().get(selectedIndex);

		// User id and token come from the cached login info. The server id and the game order from
		// PayCenterActivity are passed along with the amount string.
		ApiClient.requestPay(PayMyCardActivity.this,
				AccountCache.getLoginInfo(PayMyCardActivity.this).getUserId(),
				AccountCache.getLoginInfo(PayMyCardActivity.this).getToken(),
				payType, subject,AccountCache.getServerId(),
				amount, "", "", PayCenterActivity.takeGameOrder(),
				new ResultCallback() {
					@Override
					public void onSuccess(BaseResponse response) {
						hideLoading();
						// For every type except UnionPay, all tracked activities are finished.
						// UnionPay keeps this activity alive because the plugin reports its result
						// back to onActivityResult here.
						if (!PayType.unionpay.equals(payType)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ActivityTracker.finishAll();
								}
							});
						}
						// A success response that is not a ResponsePay opens nothing.
						if (response instanceof ResponsePay) {
							ResponsePay payResponse = (ResponsePay) response;
							Intent payIntent = new Intent();
							payIntent.putExtra("url", payResponse.getUrl());
							payIntent.putExtra("param",
									payResponse.getParameter());
							payIntent.putExtra("callback",
									payResponse.getCallback());
							payIntent.putExtra("orderno",
									payResponse.getOrderNum());
							payIntent.putExtra("method",
									payResponse.getMethod());
							// Alipay, Tenpay and MyCard all use TenpayActivity with the same
							// extras. Alipay is the only one that passes no titlename.
							if (PayType.alipay.equals(payType)) {

								payIntent.setClass(PayMyCardActivity.this,
										TenpayActivity.class);
								startActivity(payIntent);
							} else if (PayType.tenpay.equals(payType)) {
								payIntent.putExtra("titlename", getString(
										StringRes.pay_title_tenpay).toString());
								payIntent.setClass(PayMyCardActivity.this,
										TenpayActivity.class);
								startActivity(payIntent);
							}else if (PayType.mycard.equals(payType)) {
								payIntent.putExtra("titlename", "MyCard");
								payIntent.setClass(PayMyCardActivity.this,
										TenpayActivity.class);
								startActivity(payIntent);
							}

							else if (PayType.unionpay.equals(payType)) {
								// For UnionPay, the server order number is handed to the plugin
								// instead of opening a page.
								Logger.i(TAG, "unionpay="
										+ payResponse.getOrderNum());
								startUnionPay(payResponse.getOrderNum());
							}
						}

					}

					@Override
					public void onError(int errorCode, String msg) {
						hideLoading();
						// A pay type error message is formatted with the pay type's display name.
						// Other codes show only the message mapped to that code.
						if (ErrorCodes.PAY_TYPE_ERROR == errorCode) {
							showToast(getString(
									ErrorCodes
											.getMessageId(ErrorCodes.PAY_TYPE_ERROR),
									PayType.getDisplayName(payType)).toString());
						} else {
							showToast(getString(
									ErrorCodes.getMessageId(errorCode))
									.toString());
						}
					}
				});
	}

	/**
	 * With true, the first button is checked and the rest are cleared. With false, all twelve are
	 * cleared. Neither amount nor selectedIndex changes here.
	 */
	private void resetRadioChecks(boolean firstChecked) {
		if (firstChecked) {
			radioAmount1.setChecked(true);
		} else {
			radioAmount1.setChecked(false);
		}
		radioAmount2.setChecked(false);
		radioAmount3.setChecked(false);
		radioAmount4.setChecked(false);
		radioAmount5.setChecked(false);
		radioAmount6.setChecked(false);
		radioAmount7.setChecked(false);
		radioAmount8.setChecked(false);
		radioAmount9.setChecked(false);
		radioAmount10.setChecked(false);
		radioAmount11.setChecked(false);
		radioAmount12.setChecked(false);
	}

	/**
	 * amount becomes the label text before the first match of the unit string. String.split treats
	 * that string as a regular expression. For example, a label of "30" plus the unit gives "30".
	 * The rate label is refreshed afterwards.
	 */
	private void updateAmountFromRadio(RadioButton checkRb) {
		String bill = checkRb.getText().toString();
		String strs[] = bill.split(getString(StringRes.amount_unit).toString());
		if (strs != null && strs.length > 0) {
			amount = strs[0];
		} else {
			amount = "0";
		}
		Logger.i(TAG, "选择金额=" + amount);
		tvRate.setText(buildRateText());
	}

	/**
	 * Unlike updateAmountFromRadio, this removes every literal occurrence of the unit before
	 * parsing to an int.
	 */
	private int parseRadioAmount(RadioButton radioButton) {
		String text = radioButton.getText().toString();
		int charge = 0;
		try {
			// Text that still fails to parse after removing the unit yields 0. Such a button is
			// never chosen by the preset match below, because presetCharge is above 0 there.
			charge = Integer.parseInt(text.replace(getString(StringRes.amount_unit)
					.toString(), ""));
		} catch (Exception e) {
			Logger.i(TAG, "按钮获取金额失败。");
		}
		return charge;
	}

	private Spannable buildRateText() {
		// Worked example: with amount "10", rate 1.5 and an init rate of 10, the product is 15.0,
		// the floor is 15, and 15 × 10 gives a credited amount of "150".
		float fRealResult = Float.parseFloat(amount) * rate;
		int iRateResult = (int) fRealResult;
		if (iRateResult > fRealResult) {
			iRateResult = iRateResult - 1;
		}
		String creditedAmount = String.valueOf((int) (iRateResult * AccountCache
				.getInitInfo(PayMyCardActivity.this).getRate()));
		String rateText = getResources().getString(StringRes.chargeRate, amount, creditedAmount,
				AccountCache.getInitInfo(PayMyCardActivity.this)
						.getCurrency());
		// The red span covers the first place where the credited amount's text appears in the
		// formatted string.
		int start = rateText.indexOf(creditedAmount);
		Spannable rateSp = new SpannableString(rateText);
		rateSp.setSpan(new ForegroundColorSpan(Color.RED), start, start
				+ creditedAmount.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return rateSp;
	}

	private View.OnClickListener radioClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The field is cleared first because that fires its text watcher, which sets amount to
			// "0" and unchecks everything. Only after that does this listener set the real amount
			// and check one button, so the watcher cannot overwrite the choice.
			etAmount.setText("");
			etAmount.clearFocus();
			hideSoftInput();
			resetRadioChecks(false);

			if (v.equals(radioAmount1)) {
				radioAmount1.setChecked(true);
				updateAmountFromRadio(radioAmount1);
				selectedIndex = 0;
			} else if (v.equals(radioAmount2)) {
				radioAmount2.setChecked(true);
				updateAmountFromRadio(radioAmount2);
				selectedIndex = 1;
			} else if (v.equals(radioAmount3)) {
				radioAmount3.setChecked(true);
				updateAmountFromRadio(radioAmount3);
				selectedIndex = 2;
			} else if (v.equals(radioAmount4)) {
				radioAmount4.setChecked(true);
				updateAmountFromRadio(radioAmount4);
				selectedIndex = 3;
			} else if (v.equals(radioAmount5)) {
				radioAmount5.setChecked(true);
				updateAmountFromRadio(radioAmount5);
				selectedIndex = 4;
			} else if (v.equals(radioAmount6)) {
				radioAmount6.setChecked(true);
				updateAmountFromRadio(radioAmount6);
				selectedIndex = 5;
			} else if (v.equals(radioAmount7)) {
				radioAmount7.setChecked(true);
				updateAmountFromRadio(radioAmount7);
				selectedIndex = 6;
			} else if (v.equals(radioAmount8)) {
				radioAmount8.setChecked(true);
				updateAmountFromRadio(radioAmount8);
				selectedIndex = 7;
			} else if (v.equals(radioAmount9)) {
				radioAmount9.setChecked(true);
				updateAmountFromRadio(radioAmount9);
				selectedIndex = 8;
			} else if (v.equals(radioAmount10)) {
				radioAmount10.setChecked(true);
				updateAmountFromRadio(radioAmount10);
				selectedIndex = 9;
			} else if (v.equals(radioAmount11)) {
				radioAmount11.setChecked(true);
				updateAmountFromRadio(radioAmount11);
				selectedIndex = 10;
			} else if (v.equals(radioAmount12)) {
				radioAmount12.setChecked(true);
				updateAmountFromRadio(radioAmount12);
				selectedIndex = 11;
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		hideSoftInput();
		return super.onTouchEvent(event);
	}

	/**
	 * 
	 * 处理银联支付结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are not checked, so any returning activity that carries data
		// is treated as a UnionPay result. A pay_result other than the three listed values shows
		// an empty toast.
		if (data != null) {
			String msg = "";
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				msg = getString(StringRes.pay_success).toString();
			} else if (str.equalsIgnoreCase("fail")) {
				msg = getString(StringRes.pay_fail).toString();
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = getString(StringRes.pay_cancel).toString();
			}
			showToast(msg);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// After any handled result, every tracked activity is finished, including this
					// one.
					ActivityTracker.finishAll();
				}
			});
		}
	}

	/**
	 * The plugin call and the install dialog are posted to the UI thread, since this method is
	 * called from the pay callback.
	 */
	private void startUnionPay(final String ordernum) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int ret = UPPayAssistEx.startPay(PayMyCardActivity.this, null,
						null, ordernum, "00");
				// 控件未安装或需要升级
				if (ret == 2
						|| ret == -1) {
					Log.e(TAG, " plugin not found or need upgrade!!!");
					// 需要重新安装控件
					AlertDialog.Builder builder = new AlertDialog.Builder(
							PayMyCardActivity.this);
					builder.setTitle(StringRes.tip_title);
					builder.setMessage(getString(StringRes.unionpay_plugin_install).toString());
					// The negative button carries the confirm label and starts the plugin install.
					// The positive button carries the cancel label and only dismisses.
					builder.setNegativeButton(getString(StringRes.confirm)
							.toString(), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							UPPayAssistEx
									.installUPPayPlugin(PayMyCardActivity.this);
							dialog.dismiss();
						}
					});
					builder.setPositiveButton(
							getString(StringRes.cancel).toString(),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();

				}
			}
		});
	}

	/**
	 * Scans the init pay types in order and returns the rate of the first one whose type id maps
	 * to payType, or 1 if none does. For example, with entries for alipay at 1.0 and mycard at
	 * 0.8, a mycard screen gets 0.8.
	 */
	private float findRate() {
		List<PayTypeItem> records = AccountCache.getInitInfo(
				PayMyCardActivity.this).getPayTypes();
		float fRate = 1;
		for (int i = 0; i < records.size(); i++) {
			PayTypeItem record = records.get(i);
			if (payType == PayType.fromType(record.getTypeId())) {
				fRate = record.getRate();
				break;
			}
		}
		return fRate;
	}
}
