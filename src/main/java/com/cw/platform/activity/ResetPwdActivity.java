/*
 * Lets the user set a new password at the last step of a phone-based password reset. The username,
 * phone and validate code come from the launching intent and are sent unchanged with the new
 * password through ApiClient.resetPassword. Input is checked locally first, and the first failed
 * check shows its message in the shared error text view. On success the stored login preferences
 * are rewritten and a dialog leads to LoginAndRegisterActivity. Both the left button and the back
 * key return to ForgetPwdActivity, carrying only the active flag.
 */
package com.cw.platform.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.session.ApiClient;
import com.cw.platform.ui.ResetPwdView;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ScreenUtil;
import com.cw.platform.util.StringUtils;

/**
 * 设置密码页
 * 
 */
public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {

	/** 账号名 */
	public static final String EXTRA_USERNAME = "intent_username";
	/** 手机号 */
	public static final String EXTRA_PHONE = "intent_phone";
	/** 验证码  */
	public static final String EXTRA_VALIDATE_CODE = "intent_validatecode";
	/** 是否激活 */
	public static final String EXTRA_ACTIVE = "intent_active";

	/**
	 * Built in onCreate; every button, input field and error text lookup goes through this view.
	 */
	private ResetPwdView layout;

	/**
	 * Read from the launching intent in loadIntentData and forwarded as is to
	 * ApiClient.resetPassword.
	 */
	private String username;
	private String phone;
	private String validateCode;
	/** 是否激活 */
	private String activeFlag;

	/**
	 * Assigned only when the screen height is 480 or less.
	 */
	private LinearLayout popUpLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置为全屏模式
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		layout = new ResetPwdView(this);
		setContentView(layout);

		// 屏幕高度较小时调整弹出布局的高度
		if (ScreenUtil.getScreenHeight(this) <= 480) {
			popUpLayout = layout.getPopUpLayout();
			ViewGroup.LayoutParams linearParams = popUpLayout
					.getLayoutParams();
			// Two tiers: a screen height of 320 or less gives the popup height minus 60 (320 →
			// 260), and a height from 321 to 480 gives height minus 180 (480 → 300).
			if (ScreenUtil.getScreenHeight(this) <= 320) {
				linearParams.height = ScreenUtil.getScreenHeight(this) - 60;
			} else {
				linearParams.height = ScreenUtil.getScreenHeight(this) - 180;
			}
			popUpLayout.setLayoutParams(linearParams);
		}

		// Listeners are set before loadIntentData runs; onClick reads the fields that method
		// fills.
		layout.getLeftBtn().setOnClickListener(this);
		layout.getSureBtn().setOnClickListener(this);
		loadIntentData();
	}

	/**
	 * 加载页面之间传递的数据
	 */
	private void loadIntentData() {
		Intent intent = this.getIntent();
		if (intent == null) {
			this.finish();
		}
		username = intent.getStringExtra(EXTRA_USERNAME);
		phone = intent.getStringExtra(EXTRA_PHONE);
		validateCode = intent.getStringExtra(EXTRA_VALIDATE_CODE);
		activeFlag = intent.getStringExtra(EXTRA_ACTIVE);
		// Phone and validate code are required and the page closes without them; username and the
		// active flag may be missing and are then passed on as null.
		if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(validateCode)) {
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Repeated fast taps are dropped, which keeps a double tap on the confirm button from
		// sending two reset requests.
		if (ClickUtil.isFastClick()) {
			return;
		}
		hideSoftInput();
		if (v.equals(layout.getLeftBtn())) {
			// 上一步
			Bundle extras = new Bundle();
			// Only the active flag goes back to ForgetPwdActivity; the phone and validate code are
			// not handed back.
			extras.putString(EXTRA_ACTIVE, activeFlag);
			Intent resetIntent = new Intent(ResetPwdActivity.this,
					ForgetPwdActivity.class);
			resetIntent.putExtras(extras);
			startActivity(resetIntent);
			finish();
		} else if (v.equals(layout.getSureBtn())) {
			// 重置密码
			resetPassword();
		}
	}

	/**
	 * 提交重置密码数据
	 */
	private void resetPassword() {
		// Checks run in this order: new password empty, new password under 6 chars, confirmation
		// empty, mismatch, a char above 255; the first failure wins. For example "abc" reports
		// passwordTooShort, and "abcdef" with "abcdeg" reports pwdMismatch.
		String newpassword = layout.getNewPwdEt().getText().toString();
		String renewpassword = layout.getRenewPwdEt().getText().toString();
		// 校验新密码格式
		if (StringUtils.isEmpty(newpassword)) {
			layout.getpwdErrorTv().setVisibility(View.VISIBLE);
			layout.getpwdErrorTv().setText(
					ResourceIds.StringRes.passwordEmpty);
		} else if (newpassword.length() < 6) {
			layout.getpwdErrorTv().setVisibility(View.VISIBLE);
			layout.getpwdErrorTv().setText(
					ResourceIds.StringRes.passwordTooShort);
		} else {
			// 校验确认密码格式
			if (StringUtils.isEmpty(renewpassword)) {
				layout.getpwdErrorTv().setVisibility(View.VISIBLE);
				layout.getpwdErrorTv()
						.setText(ResourceIds.StringRes.renewPwdEmpty);
			} else if (newpassword.equals(renewpassword)) {
				// 是否存在超出单字节范围的字符
				char[] pwds = newpassword.toCharArray();
				for (char ch : pwds) {
					// Any char above 255 (for example a Chinese character) rejects the password;
					// the return keeps the error visible and sends nothing. This check runs only
					// after the two entries match.
					if (ch > 255) {
						layout.getpwdErrorTv().setVisibility(View.VISIBLE);
						layout.getpwdErrorTv().setText(
								ResourceIds.StringRes.passwordInvalidChar);
						return;
					}
				}
				// 校验都通过
				layout.getpwdErrorTv().setVisibility(View.INVISIBLE);
				// Both callbacks below call hideLoading, so the indicator is cleared on success
				// and on error.
				showLoading(null);
				// Only the first entry is sent; the confirmation serves only for the local
				// comparison.
				ApiClient.resetPassword(this, username, phone, validateCode,
						newpassword, new ResultCallback() {

							@Override
							public void onSuccess(BaseResponse response) {
								hideLoading();
								// The preference writes and the dialog are posted with
								// runOnUiThread.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// The saved code is blanked, the phone number becomes the
										// saved username, and the saved password is blanked, so
										// the old password is not kept.
										Prefs.getInstance(ResetPwdActivity.this).putString("phone_pwd_code", "");
										Prefs.getInstance(ResetPwdActivity.this).putString("username", phone);
										Prefs.getInstance(ResetPwdActivity.this).putString("password", "");
										showAlertDialog("提示", "重置密码成功.", "确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														// After the user confirms, login/register opens and
														// this page closes.
														startActivity(new Intent(
																ResetPwdActivity.this,
																LoginAndRegisterActivity.class));
														finish();
													}
												});
									}
								});

							}

							@Override
							public void onError(int error_code, String responseString) {
								hideLoading();
								// The page stays open on error, so the user can correct the input
								// and submit again.
								showErrorCode(error_code);
							}
						});
			} else {
				layout.getpwdErrorTv().setVisibility(View.VISIBLE);
				layout.getpwdErrorTv().setText(
						ResourceIds.StringRes.pwdMismatch);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press acts; held-key repeats fall through to the
		// default handling. Returning true consumes the key, so the only route back is the one to
		// ForgetPwdActivity.
		if ((KeyEvent.KEYCODE_BACK == keyCode) && (event.getRepeatCount() == 0)) {
			// 上一步
			Bundle extras = new Bundle();
			extras.putString(EXTRA_ACTIVE, activeFlag);
			Intent resetIntent = new Intent(ResetPwdActivity.this,
					ForgetPwdActivity.class);
			resetIntent.putExtras(extras);
			startActivity(resetIntent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch outside the inputs dismisses the soft keyboard.
		hideSoftInput();
		return super.onTouchEvent(event);
	}

}
