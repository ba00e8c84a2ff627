/*
 * Registers an account in one of two ways: a typed username and password, or a one-tap quick
 * registration where the server returns generated credentials. Both paths store the username in
 * Prefs, and store the password only when the "isSave" preference is true. The typed path
 * validates input, then on success renames the cached login and sends a tab refresh. The quick
 * path shows the credentials in a dialog; confirming builds a full ResponseLogin from the
 * QuickRegisterInfo, caches it, reports it to the platform login listener if one is set, and
 * finishes. The back button and back key open PlLoginActivity.
 */
package com.cw.platform.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.QuickRegisterInfo;
import com.cw.platform.account.ResponseLogin;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.login2.RegisterView;
import com.cw.platform.open.CwLogin;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.session.RefreshDispatcher;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.StringUtils;

/**
 * 注册
 */
public class PlRegisterActivity extends BaseActivity implements View.OnClickListener {
	public static final String SAVE_USERNAME_KEY = "save_username";
	public static final String SAVE_PWD_KEY = "save_pwd";

	/**
	 * Credentials from the last quick registration; they are saved in onSaveInstanceState and
	 * restored in onCreate.
	 */
	private String savedUsername;
	private String password;
	private RegisterView registerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// savedInstanceState is null on first launch, so both fields stay null until quickRegister
		// fills them.
		if (savedInstanceState != null) {
			savedUsername = savedInstanceState.getString(SAVE_USERNAME_KEY);
			password = savedInstanceState.getString(SAVE_PWD_KEY);
		}
		registerView = new RegisterView(this);
		setContentView(registerView);
		bindListeners();
	}
	
	private void bindListeners(){
		registerView.getBackBtn().setOnClickListener(this);
		registerView.getRegisterBtn().setOnClickListener(this);
		registerView.getLoginBtn().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		hideSoftInput();
		// By the code, getRegisterBtn runs quickRegister and getLoginBtn runs doRegister.
		if (v.equals(registerView.getBackBtn())) {
			openActivity(this, PlLoginActivity.class);
		} else if (v.equals(registerView.getRegisterBtn())) {
			// 一键注册
			quickRegister();
		} else if (v.equals(registerView.getLoginBtn())) {
			// 注册
			doRegister();
		}

	}

	/**
	 * 注册
	 */
	private void doRegister() {
		// 获取用户名和密码
		final String username = registerView.getAccountEt().getText().toString();
		// Both values are final so the callback stores exactly the strings that were sent to the
		// server.
		final String pwd = registerView.getPwdEt().getText().toString();
		String repwd = registerView.getRepwdEt().getText().toString();

		// 验证输入
		if (validateInput(username, pwd, repwd)) {
			// When validateInput returns false it has already shown its toast, so no request is
			// made and nothing more is shown.
			showLoading(getString(ResourceIds.StringRes.registering).toString());
			ApiClient.register(PlRegisterActivity.this, username, pwd,
					new ResultCallback() {

						@Override
						public void onSuccess(BaseResponse response) {
							hideLoading();
							// Only a ResponseLogin counts as success; any other response type just
							// hides the loading indicator.
							if (response instanceof ResponseLogin) {
								// Sets tip_bind_phone to false and stores the new username as the
								// one kept in Prefs.
								Prefs.getInstance(PlRegisterActivity.this).putBoolean("tip_bind_phone", false);
								Prefs.getInstance(PlRegisterActivity.this).putString(
										"username", username);
								// The password is written only if isSave is already true; the
								// default is false, so with no such preference it is not stored.
								if (Prefs.getInstance(PlRegisterActivity.this).getBoolean("isSave", false)){
									Prefs.getInstance(PlRegisterActivity.this).putString(
											"password", pwd);
								}
								// 更新 session 缓存
								ResponseLogin wePlayLogin = AccountCache.getLoginInfo(PlRegisterActivity.this);
								// Only the username of the cached login is changed; every other
								// field of the cached ResponseLogin stays as it was.
								wePlayLogin.setUsername(username);
								AccountCache.saveLogin(PlRegisterActivity.this, wePlayLogin);
								RefreshDispatcher.notifyTab(RefreshDispatcher.RefreshType.tab_log_change);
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

	/**
	 * 一键注册.
	 */
	private void quickRegister() {
		showLoading(null);

		ApiClient.quickRegister(PlRegisterActivity.this, new ResultCallback() {

			@Override
			public void onSuccess(BaseResponse response) {
				hideLoading();
				if (response instanceof QuickRegisterInfo) {
					final QuickRegisterInfo quickRegister = (QuickRegisterInfo) response;
					// Kept in fields so the dialog Runnable and onSaveInstanceState can read them
					// after this callback returns.
					savedUsername = quickRegister.getUsername();
					password = quickRegister.getPassword();
					// 记录用户名和密码
					Prefs.getInstance(PlRegisterActivity.this).putBoolean("tip_bind_phone", false);
					Prefs.getInstance(PlRegisterActivity.this).putString(
							"username", savedUsername);
					if (Prefs.getInstance(PlRegisterActivity.this).getBoolean("isSave", false)){
						Prefs.getInstance(PlRegisterActivity.this).putString(
								"password", password);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String showMsg = "你的账号为：" + savedUsername + "\n你的密码为："
									+ password + "\n\n请保存好您的账号和密码";
							// The confirm handler is the only place that logs in with the new
							// account, so the login is cached only after the user has seen the
							// credentials.
							showAlertDialog(false, 0, getString(ResourceIds.StringRes.tip_title).toString(), showMsg,
											getString(ResourceIds.StringRes.quickRegisterOk).toString(),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											loginWithQuickRegister(quickRegister);
										}
									}, "", null);
						}
					});
				}}

			@Override
			public void onError(int errorCode, String msg) {
				hideLoading();
				showErrorCode(errorCode);
			}
		});

	}

	private void loginWithQuickRegister(QuickRegisterInfo quickRegister) {
		// Copies the session fields from the QuickRegisterInfo into a new ResponseLogin with type
		// chuangwan and saves it, which replaces the cached login as a whole. Phone and mail
		// binding flags are forced to false.
		ResponseLogin responseWePlayLogin = new ResponseLogin();
		responseWePlayLogin.setUserId(quickRegister.getUserId());
		responseWePlayLogin.setAppServer(quickRegister.getAppServer());
		responseWePlayLogin.setAppPort(quickRegister.getAppPort());
		responseWePlayLogin.setSessionId(quickRegister.getSessionId());
		responseWePlayLogin.setBandPhoneFlag(false);// 使用一键注册时，手机号和邮箱是没有绑定的
		responseWePlayLogin.setBandMailFlag(false);
		responseWePlayLogin.setIconUrl(quickRegister.getIconUrl());
		responseWePlayLogin.setPhone(quickRegister.getPhone());
		responseWePlayLogin.setEmail(quickRegister.getEmail());
		responseWePlayLogin.setOpenid(quickRegister.getOpenid());
		responseWePlayLogin.setTimestamp(quickRegister.getTimestamp());
		responseWePlayLogin.setSign(quickRegister.getSign());
		responseWePlayLogin.setToken(quickRegister.getToken());
		responseWePlayLogin.setUsername(quickRegister.getUsername());
		responseWePlayLogin.setLoginType(ResponseLogin.LoginType.chuangwan);
		AccountCache.saveLogin(this, responseWePlayLogin);


		// The login listener is optional; without one the login is only cached and the activity
		// still finishes.
		if (null != CwPlatform.getInstance().getLoginListener()) {
			CwLogin cwLogin = new CwLogin();
			cwLogin.setOpenId(responseWePlayLogin.getOpenid());
			cwLogin.setToken(responseWePlayLogin.getToken());
			cwLogin.setUsername(responseWePlayLogin.getUsername());
			CwPlatform.getInstance().getLoginListener().callback(cwLogin);
		}

		finish();
	}

	/**
	 * 验证输入
	 */
	private boolean validateInput(String username, String pwd,
			String repeatedPwd) {
		// Checks run in a fixed order and the first failure sets the message. For example,
		// username "abc" gives the too-short message without any password check. Lengths count
		// chars, and 6 is the minimum for both the username and the password.
		boolean result = true;
		String msg = "";
		if (StringUtils.isEmpty(username)) {
			msg = "账号不能为空.";
			result = false;
		} else if (username.length() < 6) {
			msg = "账号不能小于6位.";
			result = false;
		} else if (StringUtils.isEmpty(pwd)) {
			msg = "密码不能为空.";
			result = false;
		} else if (pwd.length() < 6) {
			msg = "密码不能小于6位.";
			result = false;
		} else if (StringUtils.isEmpty(repeatedPwd)) {
			msg = "请重复输入密码.";
			result = false;
		} else if (!pwd.equals(repeatedPwd)) {
			msg = "重复密码不一致.";
			result = false;
		}

		// The character check runs only after every earlier check passes. Any char above U+00FF
		// fails, so 'é' (U+00E9) is allowed but '中' (U+4E2D) is rejected.
		if (result) {
			char[] pwds = pwd.toCharArray();
			for (char c : pwds) {
				if (c > '\u00ff') {
					msg = "密码格式错误.";
					result = false;
					break;
				}
			}
		}

		// At most one toast is shown, carrying the first failure found.
		if (!result) {
			showToast(msg);
		}

		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(SAVE_USERNAME_KEY, savedUsername);
		outState.putString(SAVE_PWD_KEY, password);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// The first back press opens the login screen instead of just closing this one.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			openActivity(this, PlLoginActivity.class);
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
