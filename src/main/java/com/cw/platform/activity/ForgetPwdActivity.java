/*
 * Runs the phone step of password recovery. The user enters a number, and the code button calls
 * sendCode, which requests an SMS code, stores the returned code in Prefs and starts a 60-second
 * CountdownTask on a background thread. The sure button calls verifyCode, which checks the input
 * locally and with ApiClient.verifyResetCode and then opens ResetPwdActivity with the phone, code
 * and activeType. The countdown thread and task are static, so onCreate can reattach a new handler
 * after the screen is recreated, and onDestroy detaches it. activeType decides whether back goes
 * to the login or the switch-account screen.
 */
package com.cw.platform.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponseBindCodeV2;
import com.cw.platform.account.ResponseBindCodeV2.BindActionV2;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.session.ApiClient;
import com.cw.platform.session.CountdownTask;
import com.cw.platform.ui.RetrievePasswordView;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds.DrawableIds;
import com.cw.platform.util.ResourceIds.StringRes;
import com.cw.platform.util.ScreenUtil;
import com.cw.platform.util.StringUtils;

/**
 * 忘记密码手机验证界面
 *
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

	public static final String INTENT_ACTIVE = "intent_active";

	/**
	 * Static so that a running countdown outlives this activity instance; onCreate checks isAlive
	 * to resume the disabled button state.
	 */
	private static Thread countdownThread;
	private static CountdownTask countdownTask;

	private RetrievePasswordView layout;
	private Intent backIntent;
	private String activeType; //用于区分返回的界面
	private int countdownSeconds = 0;
	private LinearLayout popUpLayout;
	private String phone, code;

	private static final int MSG_COUNTDOWN = 0x90;

	/**
	 * Receives MSG_COUNTDOWN from CountdownTask and redraws the code button from the seconds left
	 * in msg.arg1.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_COUNTDOWN:
				countdownSeconds = msg.arg1;

				// While seconds remain, the button cannot be clicked and shows the countdown text.
				// At zero it returns to the normal "get code" look, so a new code can be
				// requested.
				if (countdownSeconds > 0) {
					layout.getCodeBtn().setClickable(false);
					layout.getCodeBtn().setTextColor(0xFF2364A5);
					layout.getCodeBtn().setBackgroundResource(DrawableIds.codeBtnDisabledBg);
					layout.getCodeBtn().setText(getResources().getString(StringRes.countdownText, String.valueOf(countdownSeconds)));
				} else {
					layout.getCodeBtn().setClickable(true);
					layout.getCodeBtn().setTextColor(Color.WHITE);
					layout.getCodeBtn().setBackgroundResource(DrawableIds.codeButtonNormal);
					layout.getCodeBtn().setText(getResources().getString(StringRes.getCodeText));
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		layout = new RetrievePasswordView(this);
		setContentView(layout);
		bindListeners();

		//屏幕高度不超过480时调整弹出布局的高度
		if (ScreenUtil.getScreenHeight(this) <= 480) {
			popUpLayout = layout.getPopUpLayout();
			ViewGroup.LayoutParams layoutParams;
			
			layoutParams = popUpLayout.getLayoutParams();
			
			if(ScreenUtil.getScreenHeight(this) <= 320) {
				layoutParams.height = ScreenUtil.getScreenHeight(this) - 60;
			} else {
				layoutParams.height = ScreenUtil.getScreenHeight(this) - 180;
			}
			
			popUpLayout.setLayoutParams(layoutParams);
		}

		// The countdown is still running from an earlier instance, so the button starts disabled
		// and the task is pointed at this instance's handler for its next ticks.
		if (countdownThread != null && countdownThread.isAlive()) {
			layout.getCodeBtn().setClickable(false);
			layout.getCodeBtn().setTextColor(0xFF2364A5);
			layout.getCodeBtn().setBackgroundResource(DrawableIds.codeBtnDisabledBg);
			countdownTask.setHandler(handler);
		}
		// 初始化activeType
		Intent it = getIntent();
		if (it != null) {
			activeType = it.getStringExtra(INTENT_ACTIVE);
			// Only "account" returns to LoginAndRegisterActivity; any other value, including null,
			// returns to SwitchAccountActivity.
			if ("account".equals(activeType)) {
				backIntent = new Intent(this, LoginAndRegisterActivity.class);
			} else {
				backIntent = new Intent(this, SwitchAccountActivity.class);
			}
		}
	}

	private void bindListeners() {
		layout.getLeftBtn().setOnClickListener(this);
		layout.getSureBtn().setOnClickListener(this);
		layout.getCodeBtn().setOnClickListener(this);
		layout.getOtherTv().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (ClickUtil.isFastClick()) return;
		hideSoftInput ();

		if (v.equals(layout.getLeftBtn())) {
			startActivity(backIntent);
			finish();
		} else if (v.equals(layout.getCodeBtn())) {
			sendCode();
		} else if (v.equals(layout.getSureBtn())) {
			verifyCode();
		}else if (v.equals(layout.getOtherTv())) {
			Bundle bundle = new Bundle();
			bundle.putString(INTENT_ACTIVE, activeType);
			Intent intent = new Intent(this, FindPwdOtherMethodActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	}

	private void sendCode() {
		showLoading (null);

		if (!checkInput(false)) {
			hideLoading ();
			return;
		}

		// The phone was checked without the code (checkInput(false)), since no code exists before
		// this request.
		layout.getPwdErrorTv().setVisibility(View.INVISIBLE);
		ApiClient.requestPhoneCode(this, 0L, "", "", phone, BindActionV2.forget, new ResultCallback() {

			@Override
			public void onSuccess(BaseResponse response) {
				hideLoading ();
				// Only a ResponseBindCodeV2 stores a code and starts the countdown; any other
				// success type just hides the loading indicator.
				if (response instanceof ResponseBindCodeV2) {
					ResponseBindCodeV2 resp = (ResponseBindCodeV2) response;
					// The stored value is what checkInput(true) later compares against the user's
					// entry.
					Prefs.getInstance(ForgetPwdActivity.this).putString("phone_pwd_code", resp.getValidateCode());
					showToast(getString(StringRes.codeSent).toString());
					// A new task and thread replace the static references each time a code is
					// sent, and the handler is given 60 seconds and the MSG_COUNTDOWN code.
					countdownTask = new CountdownTask(handler, 60, MSG_COUNTDOWN);
					countdownThread = new Thread(countdownTask);
					countdownThread.start();
				}
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				hideLoading ();
				String prompt;
				if (StringUtils.isEmpty(errorMsg)) prompt = getString(ErrorCodes.getMessageId(errorCode));
				else prompt = errorMsg;
				showToast (prompt);
			}

		});
	}

	private void verifyCode() {
		if (!checkInput(true)) {
			return;
		}

		layout.getPwdErrorTv().setVisibility(View.INVISIBLE);
		// Unlike sendCode, no loading indicator is shown around this request.
		ApiClient.verifyResetCode (this, "", phone, code, new ResultCallback() {

			@Override
			public void onSuccess(BaseResponse response) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						//跳转到重置密码界面
						Bundle bundle = new Bundle();
				        // These keys are read by ResetPwdActivity. The username is sent empty
				        // because this flow knows the user only by phone.
				        bundle.putString("intent_username", "");
				        bundle.putString("intent_phone", phone);
				        bundle.putString("intent_validatecode", code);
				        bundle.putString("intent_active", activeType);
				        
						Intent intent = new Intent(ForgetPwdActivity.this, ResetPwdActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				});
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				String prompt;
				if (StringUtils.isEmpty(errorMsg)) prompt = getString(ErrorCodes.getMessageId(errorCode));
				else prompt = errorMsg;
				showToast (prompt);
			}

		});
	}

	/**
	 * Reads both fields into phone and code on every call, so later requests use the latest text.
	 * Phone rules run first, and code rules run only when verifyCodeCheck is true.
	 */
	private boolean checkInput(boolean verifyCodeCheck) {
		phone = layout.getPhoneEt().getText().toString();
		code = layout.getCodeEt().getText().toString();
		
		if (StringUtils.isEmpty(phone)) {
			layout.getPwdErrorTv().setVisibility(View.VISIBLE);
			layout.getPwdErrorTv().setText(StringRes.phoneHint);
			return false;
		} else if (11 != phone.length() || !TextUtils.isDigitsOnly(phone)) {
			layout.getPwdErrorTv().setVisibility(View.VISIBLE);
			layout.getPwdErrorTv().setText(StringRes.phoneFormatError);
			return false;
		} else if (verifyCodeCheck) {
			if (StringUtils.isEmpty(code)) {
				layout.getPwdErrorTv().setVisibility(View.VISIBLE);
				layout.getPwdErrorTv().setText(StringRes.codeEmpty);
				return false;
			} else {
				// With no stored code the default is "", so any non-empty entry fails the match
				// and shows codeError.
				String validateCode = Prefs.getInstance(this).getString("phone_pwd_code", "");
				if (!validateCode.equals(code)) {
					layout.getPwdErrorTv().setVisibility(View.VISIBLE);
					layout.getPwdErrorTv().setText(StringRes.codeError);
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the left button, opening backIntent and finishing. Only the first
		// key-down of a press is handled.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			// 按返回按钮，还是回到原页面
			startActivity(backIntent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		hideSoftInput ();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		// Pending ticks are dropped and the task is detached from this handler, so a countdown
		// that keeps running does not update a destroyed view.
		handler.removeMessages(MSG_COUNTDOWN);
		if (countdownTask != null) {
			countdownTask.detach(handler);
		}
		super.onDestroy();
	}

}
