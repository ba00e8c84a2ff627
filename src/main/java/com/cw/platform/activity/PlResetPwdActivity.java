/*
 * Last step of a password reset. It reads a username, phone and validate code from the Intent
 * extras, asks for the new password twice, and sends all four to ApiClient.resetPassword. On
 * success it clears the stored "phone_pwd_code", and clears the saved password when the saved
 * username matches. It then shows a dialog whose confirm button opens PlLoginActivity. The back
 * button and back key return to PlForgetPwdActivity.
 */
package com.cw.platform.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.ui.ResetPwdView;
import com.cw.platform.session.ApiClient;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.StringUtils;

/**
 * 重置密码
 */
public class PlResetPwdActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The caller must supply all three extras; if any one is empty, readIntentExtras finishes the
	 * activity.
	 */
	public static final String INTENT_USERNAME_KEY = "intent_username";
	public static final String INTENT_VALIDATECODE_KEY = "intent_validatecode";
	public static final String INTENT_PHONE_KEY = "intent_phone";
	
	private String username;
	private String validateCode;
	private String phone;
	private ResetPwdView resetPwdView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		resetPwdView = new ResetPwdView(this);
		setContentView(resetPwdView);
		resetPwdView.getLeftBtn().setOnClickListener(this);
		resetPwdView.getSureBtn().setOnClickListener(this);
		// Listeners are bound before the extras are read, so the view is fully set up even when
		// the extras are rejected.
		readIntentExtras();
	}
	
	private void readIntentExtras() {
		Intent intent = getIntent();
		if (null == intent) {
			finish();
		}
		
		username = intent.getStringExtra(INTENT_USERNAME_KEY);
		phone = intent.getStringExtra(INTENT_PHONE_KEY);
		validateCode = intent.getStringExtra(INTENT_VALIDATECODE_KEY);
		
		// resetPassword sends all three values, so an empty one ends the screen.
		if (StringUtils.isEmpty(username) || StringUtils.isEmpty(phone) || StringUtils.isEmpty(validateCode)) {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		if (ClickUtil.isFastClick()) {
			return;
		}
		hideSoftInput();
		if (v.equals(resetPwdView.getLeftBtn())) { // 返回
			openActivity(this, PlForgetPwdActivity.class);
		} else if (v.equals(resetPwdView.getSureBtn())) { // 确认密码
			resetPassword();
		}
	}

	/**
	 * 重置密码
	 */
	private void resetPassword() {
		// Checks run in order and stop at the first failure with a toast, where "." is appended to
		// each message except the invalid-char one: empty, shorter than 6 chars, empty repeat,
		// mismatch, then characters.
		final String newpassword = resetPwdView.getNewPwdEt().getText().toString();
		String renewpassword = resetPwdView.getRenewPwdEt().getText().toString();

		if (StringUtils.isEmpty(newpassword)) {
			showToast(getString(ResourceIds.StringRes.passwordEmpty).toString() + ".");
			return;
		}
		if (newpassword.length() < 6) {
			showToast(getString(ResourceIds.StringRes.passwordTooShort).toString()
					+ ".");
			return;
		}
		if (StringUtils.isEmpty(renewpassword)) {
			showToast(getString(ResourceIds.StringRes.renewPwdEmpty).toString()
					+ ".");
			return;
		}
		if (!newpassword.equals(renewpassword)) {
			showToast(getString(ResourceIds.StringRes.pwdMismatch).toString()
					+ ".");
			return;
		}
		// Same rule as registration: a char above U+00FF such as '中' is rejected, while Latin-1
		// chars such as 'é' pass.
		char[] pwds = newpassword.toCharArray();
		for (char c : pwds) {
			if (c > '\u00ff') {
				showToast(getString(ResourceIds.StringRes.passwordInvalidChar).toString());
				return;
			}
		}

		// 发送请求重置密码
		showLoading(null);

		ApiClient.resetPassword(PlResetPwdActivity.this, username, phone,
				validateCode, newpassword, new ResultCallback() {

					@Override
					public void onSuccess(BaseResponse response) {
						hideLoading();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// 清除验证码
								Prefs.getInstance(PlResetPwdActivity.this).putString(
										"phone_pwd_code", "");
								// 清除保存的密码
								String saveAccount = Prefs.getInstance(PlResetPwdActivity.this).getString(
										"username", "");
								// The match ignores case, so a saved "Player01" matches a reset of
								// "player01" and its saved password is cleared.
								if (saveAccount.equalsIgnoreCase(username)) {
									Prefs.getInstance(PlResetPwdActivity.this).putString(
											"password", "");
								}
								showAlertDialog(getString(ResourceIds.StringRes.tip_title).toString(),
										getString(ResourceIds.StringRes.resetPwdSuccess).toString(),
										getString(ResourceIds.StringRes.confirm).toString(),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												// Confirming the success dialog opens the login
												// screen.
												openActivity(
														PlResetPwdActivity.this,
														PlLoginActivity.class);
											}
										});
							}
						});
					}

					@Override
					public void onError(int errorCode, String msg) {
						hideLoading();
						showErrorCode(errorCode);
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// The first back press returns to the forgot-password screen instead of just closing this
		// one.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			openActivity(this, PlForgetPwdActivity.class);
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		hideSoftInput();
		return super.onTouchEvent(event);
	}

}
