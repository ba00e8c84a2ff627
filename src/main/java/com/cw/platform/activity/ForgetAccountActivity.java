/*
 * Finds a forgotten account from a bound phone number. The user types a number, and the confirm
 * button runs submit, which validates it with checkAccount and then sends it to
 * ApiClient.findAccountByPhone. On success a dialog shows the result message. Its confirm button
 * returns to the login screen, while an error produces a toast. The view is RetrievePasswordView
 * reused with only the account field and its tip shown.
 */
package com.cw.platform.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.session.ApiClient;
import com.cw.platform.session.CountdownTask;
import com.cw.platform.ui.MaxLengthInputFilter;
import com.cw.platform.ui.RetrievePasswordView;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.ResourceIds.DrawableIds;
import com.cw.platform.util.ResourceIds.StringRes;
import com.cw.platform.util.StringUtils;

/**
 * 找回账号界面
 */
public class ForgetAccountActivity extends BaseActivity implements View.OnClickListener {

	private static Thread countdownThread;
	private static CountdownTask countdownTask;

	private RetrievePasswordView layout;
	private int countdownSeconds = 0;
	private String validateCode, savedText;
	private String account;

	private static final int MSG_COUNTDOWN = 0x90;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		layout = new RetrievePasswordView(this);
		layout.getphoneTipTv().setText(StringRes.find_account_phone_tip);
		layout.getTitleTv().setText(StringRes.find_account_title);
		layout.getAccountEt().setCompoundDrawablesWithIntrinsicBounds(DrawableIds.accountIcon, 0, 0, 0);
		layout.getAccountEt().setHint(StringRes.phoneHint);
		layout.getAccountEt().setInputType(InputType.TYPE_CLASS_PHONE);  //设置输入类型为电话号码
		// The 20-character input limit is looser than checkAccount, which accepts exactly 11
		// digits, so longer entries are typed but rejected on submit.
		layout.getAccountEt().setFilters(new InputFilter[]{new MaxLengthInputFilter(20)}); //设置输入最大长度为20位
		layout.getAccountEt().setTextSize(14);
		layout.getAccountEt().setPadding(DensityUtil.dip2px(this, 6), 0, 0, 0);
		layout.getAccountEt().setSingleLine(true);
		layout.getphoneTipTv().setVisibility(View.VISIBLE);
		layout.getAccountEt().setVisibility(View.VISIBLE);

		// 设置不需要展示的布局
		layout.getPhoneEt().setVisibility(View.INVISIBLE);
		layout.getPhoneErrorTv().setVisibility(View.INVISIBLE);
		layout.getTickTv().setVisibility(View.GONE);
		layout.getCodeEt().setVisibility(View.GONE);
		layout.getcodeErrorTv().setVisibility(View.GONE);

		setContentView(layout);
		bindListeners();
	}

	private void bindListeners() {
		layout.getLeftBtn().setOnClickListener(this);
		layout.getSureBtn().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Clicks flagged by isFastClick are dropped before the keyboard is hidden or any request
		// is sent, so a double tap cannot submit twice.
		if (ClickUtil.isFastClick()) return;
		hideSoftInput ();

		if (v.equals(layout.getLeftBtn())) {
			finish();
		} else if (v.equals(layout.getSureBtn())) {
			submit();
		}

	}

	private void submit() {
		// Loading is shown before validation, so every early return has to call hideLoading to
		// avoid leaving the indicator up.
		showLoading (null);

		if (!checkAccount(false)) {
			hideLoading ();
			return;
		}

		layout.getAccountErrorTv().setVisibility(View.INVISIBLE);
		// account is the field that checkAccount just read from the input, so the request always
		// uses the text that was validated.
		ApiClient.findAccountByPhone (this, account, new ResultCallback() {
			@Override
			public void onSuccess(BaseResponse response) {
				hideLoading ();
				// The dialog is built inside runOnUiThread so the callback can show it whatever
				// thread delivers the result.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						String msg = getResources().getString(StringRes.find_account_phone_success, account).toString();
						String btnTxt = getString(StringRes.confirm).toString();
						showAlertDialog(msg, btnTxt, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								// NEW_TASK with CLEAR_TOP brings back an existing
								// LoginAndRegisterActivity and clears the screens above it;
								// finish() then removes this screen.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setClass(ForgetAccountActivity.this, LoginAndRegisterActivity.class);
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
				// A non-empty server message is shown as it is; otherwise errorCode is mapped to a
				// local string through ErrorCodes.
				if (StringUtils.isEmpty(errorMsg)) prompt = getString(ErrorCodes.getMessageId(errorCode));
				else prompt = errorMsg;
				showToast (prompt);
			}
		});
	}

	private boolean checkAccount(boolean verifyCodeCheck) {
		account = layout.getAccountEt().getText().toString();
		
		if (StringUtils.isEmpty(account)) {
			layout.getAccountErrorTv().setVisibility(View.VISIBLE);
			layout.getAccountErrorTv().setText(StringRes.phoneHint);
			return false;
		} else if (11 != account.length() || !TextUtils.isDigitsOnly(account)) {
			layout.getAccountErrorTv().setVisibility(View.VISIBLE);
			layout.getAccountErrorTv().setText(StringRes.phoneFormatError);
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
