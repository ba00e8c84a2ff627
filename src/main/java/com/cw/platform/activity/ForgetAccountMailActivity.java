/*
 * Finds a forgotten account from a bound email address. RegisterFormView is reused with only its
 * account field shown, and that field takes the mail address. The confirm button runs submit,
 * which checks the address with checkMail and then calls ApiClient.findAccountByMail. On success a
 * dialog sends the user back to the login screen, and on error a toast shows the server text or a
 * mapped message.
 */
package com.cw.platform.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.login2.RegisterFormView;
import com.cw.platform.session.ApiClient;
import com.cw.platform.session.CountdownTask;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.ResourceIds.DrawableIds;
import com.cw.platform.util.ResourceIds.StringRes;
import com.cw.platform.util.StringUtils;

/**
 * 找回帐号界面
 *
 */
public class ForgetAccountMailActivity extends BaseActivity implements View.OnClickListener {
	private RegisterFormView layout;
	private int countdownSeconds = 0;
	private String mail;
	private String validateCode, savedText;
	private static Thread countdownThread;
	private static CountdownTask countdownTask;

	private static final int MSG_COUNTDOWN = 0x90;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The account field of the registration form takes the address, so the separate mail field
		// and the code views are hidden below.
		layout = new RegisterFormView(this);
		layout.getMailTipTv().setText(StringRes.find_account_mail_tip);
		layout.getTitleTv().setText(StringRes.find_account_title);
		layout.getAccountEt().setCompoundDrawablesWithIntrinsicBounds(DrawableIds.accountIcon, 0, 0, 0);
		layout.getAccountEt().setHint(StringRes.mailHint);
		layout.getAccountEt().setInputType(InputType.TYPE_CLASS_TEXT);
		layout.getAccountEt().setTextSize(14);
		layout.getAccountEt().setPadding(DensityUtil.dip2px(this, 6), 0, 0, 0);
		layout.getAccountEt().setSingleLine(true);
		layout.getAccountEt().setTextColor(Color.BLACK);
		// The address is capped at 60 characters while typing; checkMail judges its format only at
		// submit time.
		layout.getAccountEt().setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
		
		// 设置不需要显示的布局
		layout.getMailEt().setVisibility(View.GONE);
		layout.getcodeTv().setVisibility(View.GONE);
		layout.getTickTv().setVisibility(View.GONE);
		layout.getCodeEt().setVisibility(View.GONE);
		layout.getcodeErrorTv().setVisibility(View.GONE);
		layout.getmailErrorTv().setVisibility(View.GONE);

		setContentView(layout);
		bindListeners();
	}

	private void bindListeners() {
		layout.getLeftBtn().setOnClickListener(this);
		layout.getSureBtn().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Taps that isFastClick rejects do nothing at all, which keeps a double tap from sending
		// two lookups.
		if (ClickUtil.isFastClick()) return;
		hideSoftInput ();

		if (v.equals(layout.getLeftBtn())) {
			finish();
		} else if (v.equals(layout.getSureBtn())) {
			submit();
		}
	}

	private void submit() {
		// Loading is shown first, so the failed-validation path must hide it again before
		// returning.
		showLoading (null);

		if (!checkMail(false)) {
			hideLoading ();
			return;
		}

		// Clearing the error line here means a message from an earlier failed check does not stay
		// on screen during the request.
		layout.getaccountErrorTv().setVisibility(View.INVISIBLE);
		ApiClient.findAccountByMail (this, mail, new ResultCallback() {

			@Override
			public void onSuccess(BaseResponse response) {
				hideLoading ();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The success text is formatted with the address that was submitted, so
						// the user sees which mailbox the result refers to.
						String msg = getResources().getString(StringRes.find_account_mail_success, mail).toString();
						String btnTxt = getString(StringRes.confirm).toString();
						showAlertDialog(msg, btnTxt, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								// NEW_TASK together with CLEAR_TOP returns to an existing login
								// screen and drops the screens above it. This screen also finishes
								// itself after dismissing the dialog.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setClass(ForgetAccountMailActivity.this, LoginAndRegisterActivity.class);
								startActivity(intent);
								dialog.dismiss();
								finish();
							}
						});
					}
				});
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				hideLoading ();
				String prompt;
				// A server message wins when it is non-empty; otherwise ErrorCodes turns errorCode
				// into a string resource id.
				if (StringUtils.isEmpty(errorMsg)) prompt = getString(ErrorCodes.getMessageId(errorCode));
				else prompt = errorMsg;
				showToast (prompt);
			}

		});
	}

	private boolean checkMail(boolean verifyCodeCheck) {
		mail = layout.getAccountEt().getText().toString();
		
		// An empty field gets mailEmpty, and text that StringUtils.isEmail rejects gets
		// mailFormatError. Both show in accountErrorTv and stop the submit.
		if (StringUtils.isEmpty(mail)) {
			layout.getaccountErrorTv().setVisibility(View.VISIBLE);
			layout.getaccountErrorTv().setText(StringRes.mailEmpty);
			return false;
		} else if (!StringUtils.isEmail(mail)) {
			layout.getaccountErrorTv().setVisibility(View.VISIBLE);
			layout.getaccountErrorTv().setText(StringRes.mailFormatError);
			return false;
		}
		return true;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		hideSoftInput ();
		return super.onTouchEvent(event);
	}

}
