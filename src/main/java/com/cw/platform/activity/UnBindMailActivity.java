/*
 * Removes the email bound to the logged-in account after checking a code. It shows the email
 * masked, requests a code with ApiClient.requestMailCode and stores the reply in Prefs under
 * "mail_bind_code". It then runs a 60-second CountdownTask thread whose MSG_TICK messages disable
 * the code link. Confirming compares the typed code with the stored one locally before calling
 * ApiClient.bindMail with BindAction.unbind. On success the cached login loses its email and bind
 * flag, and a dialog returns to PlAccountSecurityActivity. The countdown thread and task are
 * static so they outlive a recreated activity. onCreate re-attaches the handler and onDestroy
 * detaches it.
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
import com.cw.platform.account.ResponseBindCode;
import com.cw.platform.account.ResponseBindCode.BindAction;
import com.cw.platform.account.ResponseLogin;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.session.CountdownTask;
import com.cw.platform.ui.VerifyCodeView;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.StringUtils;

public class UnBindMailActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String INTENT_PAGE_KEY = "intent_page";
	/**
	 * MSG_TICK carries the remaining seconds in arg1.
	 */
	private static final int MSG_TICK = 0x80; // 更新剩余时间
	private static final int MSG_COUNTDOWN_DONE = 0x81; // 刷新邮箱提示
	public static final int REQUEST_CODE = 130;
	private VerifyCodeView unBindMailView;
	private int remainingSeconds = 0;
	protected int count = 0;
	/**
	 * Static, so a new instance finds a countdown still running from an earlier one and takes it
	 * over in onCreate.
	 */
	private static Thread countdownThread;
	private static CountdownTask countdownTask;
	protected static final String TAG = UnBindMailActivity.class
			.getSimpleName();
	private String inputCode;
	private boolean mailBound;
	protected String preActivity;
	private String mailAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (getIntent() != null) {
			// Later code calls equals on preActivity, so callers must pass the "preActivity"
			// extra.
			preActivity = getIntent().getStringExtra("preActivity");
		}

		unBindMailView = new VerifyCodeView(this);
		setContentView(unBindMailView);
		showMaskedMail();
		bindListeners();

		// A countdown still running keeps the code link disabled and grey, and its task is pointed
		// at this instance's handler so ticks update this view.
		if (countdownThread != null && countdownThread.isAlive()) {
			unBindMailView.getCodeTv().setClickable(false);
			unBindMailView.getCodeTv().setTextColor(0xFFCECECE);
			countdownTask.setHandler(handler);
		}

	}

	// 显示打码后的邮箱
	private void showMaskedMail() {
		// The cached email must contain "@", since index 1 of the split is read. The local part
		// goes to StringUtils.mask with 2 and length minus 2; for "abcdef" those are 2 and 4.
		mailAddress = AccountCache.getLoginInfo(this).getEmail();
		String[] strarray = mailAddress.split("@");

		unBindMailView.getTitleTv().setText(ResourceIds.StringRes.unbindMailTitle);
		unBindMailView.getPhoneTipTv().setText(
				getString(ResourceIds.StringRes.unbindMailTip) + ""
						+ StringUtils.mask(strarray[0], 2, strarray[0].length() - 2) + "@"
						+ strarray[1]);
	}

	private void bindListeners() {
		unBindMailView.getSureBtn().setOnClickListener(this);
		unBindMailView.getBackIv().setOnClickListener(this);
		unBindMailView.getCodeTv().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Same fast-tap guard as the other screens: taps judged too fast are ignored.
		if (!ClickUtil.isFastClick()) {
			hideSoftInput();
			if (v.equals(unBindMailView.getBackIv())) {
				finish();
			} else if (v.equals(unBindMailView.getCodeTv())) {
				requestCode();
			} else if (v.equals(unBindMailView.getSureBtn())) {
				confirmUnbind();
			}
		}
	}

	// 请求验证码
	private void requestCode() {
		showLoading(null);
		// With false, validateCode only reads the input field and returns true, so this request
		// always proceeds.
		if (!validateCode(false)) {
			hideLoading();
		} else {
			unBindMailView.getCodeErrorTv().setVisibility(View.INVISIBLE);
			BindAction type = BindAction.unbind;

			// 重新申请验证码前清空之前的验证码
			Prefs.getInstance(UnBindMailActivity.this).putString("mail_bind_code", "");
			
			ApiClient.requestMailCode(UnBindMailActivity.this, AccountCache
					.getLoginInfo(UnBindMailActivity.this).getUserId(), AccountCache
					.getLoginInfo(UnBindMailActivity.this).getSessionId(),
					AccountCache.getLoginInfo(UnBindMailActivity.this).getUsername(),
					mailAddress, type,
					new ResultCallback() {
						@Override
						public void onSuccess(BaseResponse response) {
							hideLoading();
							if (response instanceof ResponseBindCode) {
								ResponseBindCode mailCode = (ResponseBindCode) response;

								// The server's code is kept locally; confirmUnbind compares
								// against it before contacting the server.
								Prefs.getInstance(UnBindMailActivity.this)
										.putString("mail_bind_code", mailCode
												.getValidateCode());
								String[] strTemp = mailAddress
										.split("@");
								showToast(getResources().getString(
												ResourceIds.StringRes.mailCodeSent,
												StringUtils.mask(strTemp[0], 2,
												strTemp[0].length() - 2)
														+ "@" + strTemp[1])
										.toString());
								// Starts a 60-second countdown reporting through MSG_TICK,
								// replacing the static task and thread references.
								countdownTask = new CountdownTask(handler, 60, MSG_TICK);
								countdownThread = new Thread(countdownTask);
								countdownThread.start();
							}
						}

						@Override
						public void onError(int errorCode, String msg) {
							hideLoading();
							// SILENT_ERROR shows nothing. Otherwise an empty message is replaced
							// by the localized text for the error code.
							if (ErrorCodes.SILENT_ERROR == errorCode) {
								return;
							}
							if (StringUtils.isEmpty(msg)) {
								msg = UnBindMailActivity.this
										.getString(
												ErrorCodes
														.getMessageId(errorCode))
												.toString();
							}
							showToast(msg);
						}
					});
		}
	}

	// 确认解绑
	private void confirmUnbind() {
		showLoading(null);
		// With true, the code must be non-empty and equal to the stored one before bindMail is
		// called.
		if (!validateCode(true)) {
			hideLoading();
		} else {
			unBindMailView.getCodeErrorTv().setVisibility(View.INVISIBLE);
			BindAction type = BindAction.unbind;
			ApiClient.bindMail(UnBindMailActivity.this, AccountCache
					.getLoginInfo(UnBindMailActivity.this).getUserId(), AccountCache
					.getLoginInfo(UnBindMailActivity.this).getSessionId(), AccountCache
					.getLoginInfo(UnBindMailActivity.this).getUsername(), mailAddress,
					type, inputCode, new ResultCallback() {
						@Override
						public void onSuccess(BaseResponse response) {
							hideLoading();
							final ResponseLogin wePlayLogin = AccountCache
									.getLoginInfo(UnBindMailActivity.this);

							Prefs.getInstance(UnBindMailActivity.this).getString(
									"mail_bind_code", "");

							// Clears the bind flag and email in the cached login, then persists it
							// with saveLogin.
							mailBound = false;
							wePlayLogin.setBandMailFlag(mailBound);
							final String msg = getString(ResourceIds.StringRes.unbindMailSuccess).toString();
							wePlayLogin.setEmail("");
							AccountCache.saveLogin(UnBindMailActivity.this,
									wePlayLogin);
							// The dialog is built on the UI thread. Both branches open
							// PlAccountSecurityActivity with CLEAR_TOP|NEW_TASK before dismissing
							// and finishing.
							runOnUiThread(new Runnable() {
								public void run() {
									showAlertDialog(
											getString(ResourceIds.StringRes.tip_title).toString(),
											msg,
											getString(ResourceIds.StringRes.confirm).toString(),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													if (preActivity
															.equals("AccountSecurityActivity")) {
														Intent intent = new Intent();
														intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
																| Intent.FLAG_ACTIVITY_NEW_TASK);
														intent.setClass(UnBindMailActivity.this,
																PlAccountSecurityActivity.class);
														startActivity(intent);
													} else {
														Intent intent = new Intent();
														intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
																| Intent.FLAG_ACTIVITY_NEW_TASK);
														intent.setClass(UnBindMailActivity.this,
																PlAccountSecurityActivity.class);
														startActivity(intent);
													}
													dialog.dismiss();
													finish();
												}
											});
								}
							});
						}

						@Override
						public void onError(int errorCode, String msg) {
							hideLoading();
							if (StringUtils.isEmpty(msg)) {
								msg = UnBindMailActivity.this
										.getString(
												ErrorCodes.getMessageId(errorCode))
												.toString();
							}
							showToast(msg);
						}
					});
		}
	}

	private boolean validateCode(boolean checkCode) {
		// Sets inputCode, which confirmUnbind then sends to bindMail, so validation must run
		// before the request.
		inputCode = unBindMailView.getCodeEt()
				.getText().toString();

		if (checkCode) {
			if (StringUtils.isEmpty(inputCode)) {
				unBindMailView.getCodeErrorTv().setVisibility(View.VISIBLE);
				unBindMailView.getCodeErrorTv().setText(
						ResourceIds.StringRes.codeEmpty);
				return false;
			}

			String localCode = Prefs.getInstance(UnBindMailActivity.this)
					.getString("mail_bind_code", "");

			// For example, a stored "" after a failed request and input "1234" do not match, so
			// codeError is shown.
			if (!localCode.equals(inputCode)) {
				unBindMailView.getCodeErrorTv().setVisibility(View.VISIBLE);
				unBindMailView.getCodeErrorTv().setText(
						ResourceIds.StringRes.codeError);
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The first back press returns to PlAccountSecurityActivity with CLEAR_TOP|NEW_TASK and
		// finishes; repeats and other keys go to the default handling.
		if ((KeyEvent.KEYCODE_BACK == keyCode) && (event.getRepeatCount() == 0)) {

			if (preActivity.equals("AccountSecurityActivity")) {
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
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		hideSoftInput();
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		// Detaching stops the static task posting to this destroyed screen's handler, and
		// removeCallbacksAndMessages(null) drops anything already queued.
		if (countdownTask != null) {
			countdownTask.detach(handler);
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_TICK:
				// While seconds remain the link stays disabled and grey and the countdown text
				// shows the number. At 0 or below the link is re-enabled and blue, and the text is
				// hidden.
				remainingSeconds = msg.arg1;
				if (remainingSeconds > 0) {
					unBindMailView.getCodeTv().setClickable(
							false);
					unBindMailView.getCodeTv().setTextColor(
							0xFFCECECE);

					unBindMailView.getTickTv().setVisibility(
							View.VISIBLE);
					unBindMailView.getTickTv().setText(
							getResources().getString(
									ResourceIds.StringRes.countdownText,
									String.valueOf(remainingSeconds)));
				} else {
					unBindMailView.getCodeTv().setClickable(
							true);
					unBindMailView.getCodeTv().setTextColor(
							0xFF2364A5);
					unBindMailView.getTickTv().setVisibility(
							View.INVISIBLE);
				}
				break;

			case MSG_COUNTDOWN_DONE:
				// Re-reads the email from the cache and refreshes the masked tip.
				showMaskedMail();
				break;
			default:
				break;
			}
		}
	};

}
