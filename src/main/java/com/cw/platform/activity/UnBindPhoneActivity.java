/*
 * Lets a logged-in user unbind the phone number on their account in two steps: request an SMS
 * verification code, then submit that code. A successful code request stores the server's code in
 * Prefs under "phone_bind_code" and starts a countdown thread that posts ticks to the handler.
 * submitUnbind only calls the server after validateCode(true) matches the typed code against that
 * stored value. On success the cached login is updated to have no phone, a dialog is shown, and
 * the user is sent to PlAccountSecurityActivity. The countdown task and thread are static so that
 * a recreated instance can take over a countdown that is still running.
 */
package com.cw.platform.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponseBindCodeV2;
import com.cw.platform.account.ResponseBindCodeV2.BindActionV2;
import com.cw.platform.account.ResponseLogin;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.widget.FloatWindowManager;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds.StringRes;
import com.cw.platform.util.StringUtils;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.session.CountdownTask;
import com.cw.platform.ui.VerifyCodeView;

public class UnBindPhoneActivity extends BaseActivity implements
		View.OnClickListener {
	protected final static String TAG = UnBindPhoneActivity.class
			.getSimpleName();

	public static final String INTENT_PAGE_KEY = "intent_page";
	private static final int MSG_COUNTDOWN_TICK = 128;
	private static final int MSG_UNBIND = 129;
	public static final int MSG_CODE_RESULT = 130;

	private VerifyCodeView unbindView;
	/**
	 * Static so the countdown outlives this instance; onCreate hands it the new handler and
	 * onDestroy detaches the old one.
	 */
	private static CountdownTask countdownTask;
	private static Thread countdownThread;
	private int countdownSeconds = 0;
	/**
	 * Not read or changed anywhere in this class.
	 */
	protected int retryCount = 0;

	private boolean phoneBound;

	private String phoneNumber;
	private String inputCode;

	protected String preActivity;

	/**
	 * Runs on the thread that created the activity, so the countdown thread can drive these view
	 * updates through posted messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_COUNTDOWN_TICK:
					// arg1 is the number of seconds left; any value above zero keeps the code
					// button disabled and greyed, and zero restores it.
					countdownSeconds = msg.arg1;
					if (countdownSeconds > 0) {
						unbindView.getCodeTv().setClickable(false);
						unbindView.getCodeTv().setTextColor(0xffcecece);
						unbindView.getTickTv().setVisibility(View.VISIBLE);

						unbindView.getTickTv().setText(
								getResources().getString(StringRes.countdownText, String.valueOf(countdownSeconds)));
					} else {
						unbindView.getCodeTv().setClickable(true);
						unbindView.getCodeTv().setTextColor(0xff2364a5);
						unbindView.getTickTv().setVisibility(View.INVISIBLE);
					}
					break;

				case MSG_UNBIND:
					showPhoneTip();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (getIntent() != null) {
			preActivity = getIntent().getStringExtra("preActivity");
		}
		unbindView = new VerifyCodeView(this);
		setContentView(unbindView);
		// Reads the phone number into phoneNumber, which both server calls later send.
		showPhoneTip();
		setListeners();

		// 倒计时仍在进行时，重新接管倒计时消息
		if (countdownThread != null && countdownThread.isAlive()) {
			unbindView.getCodeTv().setClickable(false);
			unbindView.getCodeTv().setTextColor(0xffcecece);
			countdownTask.setHandler(handler);
		}

	}

	private void showPhoneTip() {
		unbindView.getTitleTv()
				.setText(StringRes.unbind_phone_title);
		phoneNumber = AccountCache.getLoginInfo(UnBindPhoneActivity.this)
					.getPhone();
		// The user sees the prompt text followed by the number as formatted by
		// StringUtils.maskMiddle with 4 and 4.
		unbindView.getPhoneTipTv().setText(new StringBuilder(getString(StringRes.bound_phone_tip).toString())
									.append(StringUtils.maskMiddle(phoneNumber, 4, 4)).toString());
		
	}

	private void setListeners() {
		unbindView.getSureBtn().setOnClickListener(this);
		unbindView.getBackIv().setOnClickListener(this);
		unbindView.getCodeTv().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A call inside the ClickUtil.isFastClick window is ignored entirely, so double taps
		// cannot send two requests.
		if (!ClickUtil.isFastClick()) {
			hideSoftInput();
			if (v.equals(unbindView.getBackIv())) {
				finish();
			} else if (v.equals(unbindView.getCodeTv())) {
				sendVerifyCode();
			} else if (v.equals(unbindView.getSureBtn())) {
				submitUnbind();
			}
		}
	}

	private void sendVerifyCode() {
		// The spinner is shown before validation, so every exit path below has to call
		// hideLoading.
		showLoading(null);
		// With false, validateCode only copies the input into inputCode and always returns true,
		// so a code can be requested with the field empty.
		boolean canSendMsg = validateCode(false);
		if (!canSendMsg) {
			hideLoading();
		} else {
			unbindView.getCodeErrorTv().setVisibility(View.INVISIBLE);

			final BindActionV2 type = BindActionV2.unbind;

			// The stored code is cleared before the request, so a code from an earlier request
			// cannot pass validateCode while this one is pending or after it fails.
			Prefs.getInstance(UnBindPhoneActivity.this).putString("phone_bind_code", "");
			ApiClient.requestPhoneCode(UnBindPhoneActivity.this, 
					AccountCache.getLoginInfo(UnBindPhoneActivity.this).getUserId(), 
					AccountCache.getLoginInfo(UnBindPhoneActivity.this).getSessionId(),
					AccountCache.getLoginInfo(UnBindPhoneActivity.this).getUsername(),
					phoneNumber, type, new ResultCallback() {
						@Override
						public void onSuccess(
								BaseResponse baseResponse) {
							hideLoading();
							// Any other response type hides the spinner but neither stores a code
							// nor starts the countdown.
							if (baseResponse instanceof ResponseBindCodeV2) {
								ResponseBindCodeV2 phoneCode = (ResponseBindCodeV2) baseResponse;
								Prefs.getInstance(UnBindPhoneActivity.this).putString("phone_bind_code",
												phoneCode.getValidateCode());
								showToast(
										getResources()
												.getString(StringRes.codeSentToPhone,
														StringUtils.maskMiddle(phoneNumber, 4, 4))
												.toString());

								// The task gets the handler, the value 60 and the tick message id;
								// ticks reach the handler as MSG_COUNTDOWN_TICK with the seconds
								// left in arg1.
								countdownTask = new CountdownTask(handler, 60, MSG_COUNTDOWN_TICK);
								countdownThread = new Thread(countdownTask);
								countdownThread.start();
							}
						}

						@Override
						public void onError(int errorCode,
								String errorMessage) {
							hideLoading();
							// SILENT_ERROR produces no toast. Other errors show the server
							// message, or, if that is empty, the string that ErrorCodes maps to
							// the code.
							if (ErrorCodes.SILENT_ERROR != errorCode) {
								String tip = errorMessage;
								if (StringUtils.isEmpty(tip)) {
									tip = getString(
											ErrorCodes.getMessageId(errorCode))
											.toString();
								}
								showToast(tip);
							}
						}
					});

		}

	}

	private void submitUnbind() {
		showLoading(null);

		// With true, validateCode rejects an empty input or one that differs from the code stored
		// by sendVerifyCode, and it shows the matching error text.
		boolean canUnbind = validateCode(true);
		if (!canUnbind) {
			hideLoading();
		} else {
			unbindView.getCodeErrorTv().setVisibility(View.INVISIBLE);
			final BindActionV2 type = BindActionV2.unbind;
			ApiClient.bindPhone(UnBindPhoneActivity.this, 
					AccountCache.getLoginInfo(UnBindPhoneActivity.this).getUserId(), 
					AccountCache.getLoginInfo(UnBindPhoneActivity.this).getSessionId(),
					AccountCache.getLoginInfo(UnBindPhoneActivity.this).getUsername(),
					phoneNumber, type, inputCode,
					new ResultCallback() {
						@Override
						public void onSuccess(final BaseResponse baseResponse) {
							hideLoading();

							ResponseLogin wePlayLogin = AccountCache.getLoginInfo(UnBindPhoneActivity.this);
							// The stored code is cleared after a successful unbind, so it cannot
							// be reused for a second submit.
							Prefs.getInstance(UnBindPhoneActivity.this).putString("phone_bind_code", "");
							phoneBound = false;
							wePlayLogin.setBandPhoneFlag(phoneBound);
							
							final String msg = getString(StringRes.unbind_success).toString();
							// phoneBound was set to false just above, so this takes the else
							// branch and the cached phone becomes "".
							if (phoneBound) {
								wePlayLogin.setPhone(phoneNumber);
							} else {
								wePlayLogin.setPhone("");
							}
							
							AccountCache.saveLogin(UnBindPhoneActivity.this, wePlayLogin);
							// The dialog is posted with runOnUiThread, so it opens on the main
							// thread whichever thread delivers the callback.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showAlertDialog(getString(StringRes.tip_title).toString(),
											msg, getString(StringRes.confirm).toString(),
											new android.content.DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog,int which) {
													 
												if (preActivity
														.equals("AccountSecurityActivity")) {
													Intent intent = new Intent();
													// CLEAR_TOP brings back an existing
													// PlAccountSecurityActivity in the task and removes
													// the activities above it; both branches start the
													// same screen.
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
															| Intent.FLAG_ACTIVITY_NEW_TASK);
													intent.setClass(UnBindPhoneActivity.this,
															PlAccountSecurityActivity.class);
													startActivity(intent);
												} else {
													Intent intent = new Intent();
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
															| Intent.FLAG_ACTIVITY_NEW_TASK);
													intent.setClass(UnBindPhoneActivity.this,
															PlAccountSecurityActivity.class);
													startActivity(intent);
												}
												// If the init info has the buoy flag set, the
												// floating window's popup is turned off before this
												// screen closes.
												if (AccountCache.getInitInfo(UnBindPhoneActivity.this)
														.isBuoyFlag()) {
													FloatWindowManager.getInstance(
																	UnBindPhoneActivity.this)
															.setPopupEnabled(false);
												}

												dialog.dismiss();
												finish();

											}
										});
								}
							});
						}

						@Override
						public void onError(int errorCode,
								String errorMessage) {
							// Unlike sendVerifyCode, every unbind error shows a toast,
							// SILENT_ERROR included.
							hideLoading();
							String tip = errorMessage;
							if (StringUtils.isEmpty(tip)) {
								tip = getString(
										ErrorCodes.getMessageId(errorCode))
										.toString();
							}
							showToast(tip);

						}

					});

		}

	}

	private boolean validateCode(boolean checkCode) {
		boolean isValid = false;
		// inputCode is refreshed on every call, including the false case, and submitUnbind then
		// sends it to the server.
		inputCode = unbindView.getCodeEt().getText().toString();

		if (checkCode) {
			if (StringUtils.isEmpty(inputCode)) {
				unbindView.getCodeErrorTv().setVisibility(View.VISIBLE);
				unbindView.getCodeErrorTv().setText(
						StringRes.codeEmpty);
				return isValid;
			}
			// The default "" can never match here, because an empty input has already returned on
			// the check above.
			String localCode = Prefs.getInstance(UnBindPhoneActivity.this).getString("phone_bind_code", "");
			if (!localCode.equals(inputCode)) {
				unbindView.getCodeErrorTv().setVisibility(View.VISIBLE);
				unbindView.getCodeErrorTv().setText(
						StringRes.codeError);
				return isValid;
			}
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isProcessed = false;

		// Only the first back event is handled: it returns to PlAccountSecurityActivity the same
		// way the success dialog does and consumes the key. Auto-repeats and other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(preActivity.equals("AccountSecurityActivity")) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(this, PlAccountSecurityActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(this, PlAccountSecurityActivity.class);
				startActivity(intent);
			}
			finish();
			isProcessed = true;
		} else {
			isProcessed = super.onKeyDown(keyCode, event);
		}

		return isProcessed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity instead of a child view closes the soft keyboard.
		hideSoftInput();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		if (countdownTask != null) {
			// The static task is detached from this handler but its thread reference is kept, so a
			// later instance can reattach to it in onCreate while the thread is alive.
			countdownTask.detach(handler);
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
