/*
 * First step of a password reset. The user enters an account, a phone and an SMS code. requestCode
 * asks for a "forget" code with user id 0 and an empty session, stores the returned code in Prefs
 * under "phone_pwd_code", and starts a static 60-count CountdownTask. submitReset checks the typed
 * code against that stored copy, confirms it with ApiClient.verifyResetCode, and then opens
 * PlResetPwdActivity carrying the username, phone and code. checkInput reads all three fields and
 * reports the first problem as a toast. While the countdown runs, the code button is locked and
 * the remaining count is shown in the tick text view.
 */
package com.cw.platform.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponseBindCodeV2;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.login2.PhoneRegisterView;
import com.cw.platform.session.ApiClient;
import com.cw.platform.session.CountdownTask;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.StringUtils;

public class PlForgetPwdActivity extends BaseActivity implements
		View.OnClickListener{

	private PhoneRegisterView layout;
	/**
	 * Filled by checkInput; the server callbacks and the extras for PlResetPwdActivity read these
	 * values.
	 */
	private String username, phone, code;
	private int countdown = 0;
	private static final int MSG_COUNTDOWN = 0x90;
	/**
	 * Static so a running countdown survives the activity being recreated; onCreate checks the
	 * thread and reattaches.
	 */
	private static CountdownTask countdownTask;
	private static Thread countdownThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		layout = new PhoneRegisterView(this);
		setContentView(layout);
		bindListeners();

		// A countdown from an earlier instance is still running: keep the button locked and reattach it
		if (countdownThread != null && countdownThread.isAlive()) {
			layout.getCodeBtn().setClickable(false);
            layout.getCodeBtn().setBackgroundResource(ResourceIds.DrawableIds.codeBtnDisabledBg);
			// Sends the remaining ticks to this instance's handler.
			countdownTask.setHandler(handler);
		}
	}

	private void bindListeners() {
		layout.getLeftBtn().setOnClickListener(this);
		layout.getSureBtn().setOnClickListener(this);
		layout.getCodeBtn().setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// The handler is detached before removeCallbacksAndMessages(null) clears every queued
		// tick, so no pending message reaches views of a destroyed screen.
		if (countdownTask != null) {
			countdownTask.detach(handler);
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (!ClickUtil.isFastClick()) {
			hideSoftInput();
			if (v.equals(layout.getLeftBtn())) {
				// The left button and the back key both return to PlLoginActivity.
				openActivity(this, PlLoginActivity.class);
			} else if (v.equals(layout.getCodeBtn())) {
				requestCode();
			} else if (v.equals(layout.getSureBtn())) {
				submitReset();
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_COUNTDOWN:
				countdown = msg.arg1;
				// A positive count keeps the button locked and shows the tick view; zero hides the
				// tick view and unlocks the button.
				if (countdown > 0) {
					layout.getCodeBtn().setClickable(false);
                    layout.getCodeBtn().setBackgroundResource(ResourceIds.DrawableIds.codeBtnDisabledBg);
					layout.getTickTv().setVisibility(View.VISIBLE);
					layout.getTickTv().setText(
							getResources().getString(
									ResourceIds.StringRes.countdownText,
									String.valueOf(countdown)));
				} else {
					layout.getCodeBtn().setClickable(true);
                    layout.getCodeBtn().setBackgroundResource(ResourceIds.DrawableIds.codeButtonNormal);
					layout.getTickTv().setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
	};
	
	private void requestCode() {
		// Unlike the bind screen, the code button is not locked before the request; only
		// ClickUtil's fast-click check limits repeats.
		showLoading(null);
		boolean validateCode = checkInput(false);
		if (!validateCode) {
			hideLoading();
		} else if (validateCode) {
			// The user is not logged in here, so user id 0 and an empty session are passed; the
			// username and phone identify the account.
			ApiClient.requestPhoneCode(this, 0, "",
					username, phone, ResponseBindCodeV2.BindActionV2.forget,
					new ResultCallback() {

						@Override
						public void onSuccess(BaseResponse response) {
							hideLoading();
							if (response instanceof ResponseBindCodeV2) {
								ResponseBindCodeV2 phoneCode = (ResponseBindCodeV2) response;
								// checkInput(true) compares the typed code against this stored
								// copy before the server is asked.
								Prefs.getInstance(PlForgetPwdActivity.this).putString(
										"phone_pwd_code",
										 phoneCode.getValidateCode());
								showToast(getString(ResourceIds.StringRes.codeSent).toString());
								// Replaces the static task and thread, so a screen created later
								// reattaches to this newest countdown.
								countdownTask = new CountdownTask(handler,
										 60, MSG_COUNTDOWN);
								countdownThread = new Thread(countdownTask);
								countdownThread.start();
							}
						}

						@Override
						public void onError(int errorCode, String msg) {
							hideLoading();
							showErrorCode(errorCode);
						}
					});
		}
	}

	private void submitReset() {
		// No loading indicator is shown here. The local code match must pass before
		// verifyResetCode is called.
		boolean validateCode = checkInput(true);
		if (validateCode) {
			ApiClient.verifyResetCode(this, username, phone, code,
					new ResultCallback() {

						@Override
						public void onSuccess(BaseResponse response) {
							// Opening the next screen is moved onto the UI thread whatever thread
							// delivers the callback.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Bundle extras = new Bundle();
									extras.putString(
											"intent_username",
											username);
									extras.putString(
											"intent_phone", phone);
									extras.putString(
											"intent_validatecode",
											code);
									openActivity(PlForgetPwdActivity.this,
											PlResetPwdActivity.class, extras);
								}

							});
						}

						@Override
						public void onError(int errorCode, String msg) {
							showErrorCode(errorCode);
						}
					});
		}
	}

	private boolean checkInput(boolean checkCode) {
		// Returns false at the first failed rule, after a toast with "." appended. Rules, in
		// order: the account is non-empty, the phone is non-empty and exactly 11 digits, and with
		// checkCode the code is non-empty and equal to the stored copy.
		boolean checkResult = false;
		username = layout.getAccountEt().getText().toString();
		phone = layout.getPhoneEt().getText().toString();
		code = layout.getCodeEt().getText().toString();

		if (StringUtils.isEmpty(username)) {
			showToast(getString(ResourceIds.StringRes.accountEmpty).toString() + ".");
			return checkResult;
		} else if (StringUtils.isEmpty(phone)) {
			showToast(getString(ResourceIds.StringRes.phoneEmpty).toString() + ".");
			return checkResult;
        }else if (11 == phone.length() && TextUtils.isDigitsOnly(phone)) {
			// valid phone number, go on with the code check
        } else {
            showToast(getString(ResourceIds.StringRes.phoneFormatError).toString() + ".");
            return checkResult;
        }
		if (checkCode) {
			if (StringUtils.isEmpty(code)) {
				showToast(getString(ResourceIds.StringRes.codeEmpty).toString() + ".");
				return checkResult;
			} else {
				// An empty stored copy matches nothing here, because an empty typed code is
				// rejected just above.
				String localCode = Prefs.getInstance(this).getString(
						"phone_pwd_code", "");
				if (!localCode.equals(code)) {
					showToast(getString(ResourceIds.StringRes.codeError).toString() + ".");
					return checkResult;
				}
			}
		}
		checkResult = true;
		return checkResult;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Back is replaced by a jump to the login screen; held-key repeats fall through to the
			// default handling.
			openActivity(this, PlLoginActivity.class);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that no child view consumes hides the soft keyboard.
		hideSoftInput();
		return super.onTouchEvent(event);
	}
	
}
