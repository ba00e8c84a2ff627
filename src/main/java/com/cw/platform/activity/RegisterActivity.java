/*
 * Collects an account name and password, checks them locally and registers through
 * ApiClient.register. A successful ResponseLogin is written to Prefs and AccountCache, and then
 * the user is sent to BindPhoneActivity. The agreement checkbox feeds agreedToTerms, which
 * validateInput reads, and the prompt text carries a tappable span that shows the agreement in a
 * dialog. completeQuickRegister turns a QuickRegisterInfo into a cached chuangwan login and
 * reports it to the platform's login listener. Back reports a cancelled login to the platform
 * before closing.
 */
package com.cw.platform.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.QuickRegisterInfo;
import com.cw.platform.account.ResponseLogin;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.open.CwLogin;
import com.cw.platform.open.CwErrorCode;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.ui.LoginView2;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.StringUtils;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private LoginView2 registerView;
	/**
	 * Restored from and saved to the instance-state bundle under SAVE_USERNAME_KEY and
	 * SAVE_PWD_KEY; submitRegister reads the form fields instead.
	 */
	private String username;
	private String password;
	/**
	 * 是否同意用户协议
	 */
	private Boolean agreedToTerms;

	public static final String SAVE_USERNAME_KEY = "save_username";
	public static final String SAVE_PWD_KEY = "save_pwd";
	/**
	 * 是否已经绑定手机
	 */
	private boolean phoneBound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (savedInstanceState != null) {
			username = savedInstanceState.getString(SAVE_USERNAME_KEY);
			password = savedInstanceState.getString(SAVE_PWD_KEY);
		}

		registerView = new LoginView2(RegisterActivity.this);
		setContentView(registerView);
		agreedToTerms = true;
		phoneBound = AccountCache.getLoginInfo(RegisterActivity.this).isBandPhoneFlag();
		bindListeners();
	}

	/**
	 * 事件绑定
	 */
	private void bindListeners() {

		registerView.getRegisterBtn().setOnClickListener(this);
		// 点击跳转到快速注册
		registerView.getQuickRegTv().setOnClickListener(this);
		// Tapping the linked words shows the agreement title and text with one confirm button; the
		// empty second label and null listener give no second action.
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {

				showAlertDialog(0, getResources().getString(ResourceIds.StringRes.agreementTitle), getResources().getString(ResourceIds.StringRes.agreementContent), "确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				}, "", null);
			}

		};

		SpannableString spanableInfoFlag = new SpannableString(getResources().getString(ResourceIds.StringRes.agreementPrompt));

		// Characters 11 to 14 of the prompt get the colour, underline and click handler, because
		// the end index 15 is exclusive; setSpan throws if the prompt is shorter than 15
		// characters.
		spanableInfoFlag.setSpan(new ForegroundColorSpan(0xfffeea11), 11, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfoFlag.setSpan(new UnderlineSpan(), 11, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfoFlag.setSpan(clickableSpan, 11, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		registerView.getRememberTv().setText(spanableInfoFlag);
		// LinkMovementMethod is what delivers taps to the ClickableSpan.
		registerView.getRememberTv().setMovementMethod(LinkMovementMethod.getInstance());
		// These are set after setMovementMethod, which can switch them on, so that only the span
		// reacts and not the whole text view.
		registerView.getRememberTv().setFocusable(false);
		registerView.getRememberTv().setClickable(false);
		registerView.getRememberTv().setLongClickable(false);

		registerView.getAccountCb().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (!isChecked) {
					agreedToTerms = false;
				} else {
					agreedToTerms = true;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		// Drops a tap that comes too soon after the last one, so one press cannot submit twice.
		if (ClickUtil.isFastClick()) {
			return;
		}
		hideSoftInput();

		if (v.equals(registerView.getRegisterBtn())) {

			submitRegister();
		} else if (v.equals(registerView.getQuickRegTv())) {

			// Finishing here keeps this screen out of the back stack behind quick registration.
			startActivity(new Intent(RegisterActivity.this, QuickRegisterActivity.class));
			finish();
		}
	}

	private void submitRegister() {
		final String username = registerView.getAccountEt().getText().toString();
		final String pwd = registerView.getPwdEt().getText().toString();

		// When validation fails, validateInput has already shown the message and nothing else
		// happens.
		if (validateInput(username, pwd)) {

			registerView.getPwdErrorTv().setVisibility(View.INVISIBLE);
			showLoading(getString(ResourceIds.StringRes.registering).toString());
			ApiClient.register(RegisterActivity.this, username, pwd, new ResultCallback() {

				@Override
				public void onSuccess(BaseResponse response) {

					hideLoading();
					// A successful response of any other type just hides the loading indicator and
					// leaves the screen open.
					if (response instanceof ResponseLogin) {
						ResponseLogin responseWePlayLogin = (ResponseLogin) response;

						// 设置显示绑定手机的提示
						Prefs.getInstance(RegisterActivity.this).putBoolean("tip_bind_phone", false);

						// 保存当前登录用户
						Prefs.getInstance(RegisterActivity.this).putString("username", username);

						// 记住了密码
						if (Prefs.getInstance(RegisterActivity.this).getBoolean("isSave", false)) {
							Prefs.getInstance(RegisterActivity.this).putString("password", pwd);
						}

						// The cached login is fetched, given the new username and saved back, so
						// other screens see the registered name.
						ResponseLogin u = AccountCache.getLoginInfo(RegisterActivity.this);
						u.setUsername(username);
						AccountCache.saveLogin(RegisterActivity.this, u);

						// 跳转到绑定手机界面
						startActivity(new Intent(RegisterActivity.this, BindPhoneActivity.class));
						// Finishing means back from phone binding does not return to the filled
						// form.
						finish();
					}
				}

				@Override
				public void onError(int errorCode, String msg) {

					hideLoading();
					// The server's message is shown as given, and the form stays open for another
					// try.
					showToast(msg);

				}
			});
		}
	}

	/**
	 * 注册完成
	 */
	private void completeQuickRegister(final QuickRegisterInfo result) {

		// Phone and mail are marked unbound, and the login type is fixed to chuangwan, which
		// RecommendActivity's bind-phone tip checks.
		ResponseLogin responseWePlayLogin = new ResponseLogin();
		responseWePlayLogin.setUserId(result.getUserId());
		responseWePlayLogin.setAppServer(result.getAppServer());
		responseWePlayLogin.setAppPort(result.getAppPort());
		responseWePlayLogin.setSessionId(result.getSessionId());
		responseWePlayLogin.setBandPhoneFlag(false);
		responseWePlayLogin.setBandMailFlag(false);
		responseWePlayLogin.setIconUrl(result.getIconUrl());
		responseWePlayLogin.setPhone(result.getPhone());
		responseWePlayLogin.setEmail(result.getEmail());
		responseWePlayLogin.setOpenid(result.getOpenid());
		responseWePlayLogin.setTimestamp(result.getTimestamp());
		responseWePlayLogin.setSign(result.getSign());
		responseWePlayLogin.setUsername(result.getUsername());
		responseWePlayLogin.setLoginType(ResponseLogin.LoginType.chuangwan);

		AccountCache.saveLogin(RegisterActivity.this, responseWePlayLogin);

		// The listener is optional; without one the login is only cached.
		if (CwPlatform.getInstance().getLoginListener() != null) {
			CwLogin cwLogin = new CwLogin();
			cwLogin.setOpenId(responseWePlayLogin.getOpenid());
			cwLogin.setToken(responseWePlayLogin.getToken());
			cwLogin.setUsername(responseWePlayLogin.getUsername());// 账号数据回调
			CwPlatform.getInstance().getLoginListener().callback(cwLogin);
		}
		finish();
	}

	/**
	 * 校验用户输入
	 */
	private boolean validateInput(String account, String pwd) {
		boolean valid = true;
		String info = "";

		// Each failing check overwrites info, so the last failure wins: with the agreement
		// unchecked and the account "abc", the account-length message is shown, not the agreement
		// one.
		if (!agreedToTerms) {
			info = "注册必须同意用户协议";
			valid = false;
		}
		// 用户名
		if (StringUtils.isEmpty(account)) {
			info = "账号不能为空.";
			valid = false;
		} else if (account.length() < 6) {
			info = "账号不能小于6位.";
			valid = false;
		} else if (StringUtils.isEmpty(pwd)) { // 密码
			info = "密码不能为空.";
			valid = false;
		} else if (pwd.length() < 6) {
			info = "密码不能小于6位.";
			valid = false;
		}
		// 密码是否含有非单字节字符
		if (valid) {
			// This check runs only once the earlier checks pass, and any char above 255 fails it:
			// "abc12中" fails on its last character, while "abc123" passes.
			char[] pwds = pwd.toCharArray();
			for (char c : pwds) {
				if (c > 255) {
					info = "密码格式错误.";
					valid = false;
					break;
				}
			}
		}
		// The message goes into the password error view whichever field failed.
		if (!valid) {
			registerView.getPwdErrorTv().setVisibility(View.VISIBLE);
			registerView.getPwdErrorTv().setText(info);
		}
		return valid;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString(SAVE_USERNAME_KEY, username);
		outState.putString(SAVE_PWD_KEY, password);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if ((KeyEvent.KEYCODE_BACK == keyCode) && (event.getRepeatCount() == 0)) {
			// The cancel callback is optional and fires before the screen closes.
			if (CwPlatform.getInstance().getCancelLogListener() != null) {
				CwPlatform.getInstance().getCancelLogListener().callback(CwErrorCode.CW_CANCEL_LOGIN);
			}

			RegisterActivity.this.finish();
			// Returning true keeps the default back handling from also running.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch outside the input fields closes the keyboard before normal handling.
		hideSoftInput();
		return super.onTouchEvent(event);
	}

}
