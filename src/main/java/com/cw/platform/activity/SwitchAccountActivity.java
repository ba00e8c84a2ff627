/*
 * Shows a sign-in screen for switching to another account. It builds a SwitchAccountView, shortens
 * its popup on short screens, and shows the support number as an underlined, coloured link that
 * opens the dialer. One onClick handles every tap. The back button returns to
 * LoginAndRegisterActivity, the register button validates the input and calls ApiClient.login, and
 * the forget link opens ForgetPwdActivity. A successful login writes the username to Prefs, and
 * the password too when "isSave" is set. It then re-saves the cached login and passes openid,
 * token and username to the platform login listener, which closes the screen.
 */
package com.cw.platform.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponseLogin;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.open.CwLogin;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.ui.SwitchAccountView;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Logger;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ScreenUtil;
import com.cw.platform.util.StringUtils;

public class SwitchAccountActivity extends BaseActivity implements View.OnClickListener {

	// 保存用户名的key
	public static final String SAVE_USERNAME_KEY = "save_username";
	// 保存密码的key
	public static final String SAVE_PWD_KEY = "save_pwd";

	private SwitchAccountView switchAccountView;

	private LinearLayout popUpLayout;

	// 用户名
	private String savedUsername;

	// 密码
	private String password;

	private String serviceTel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// On a first launch the bundle is null, so both fields stay null.
		if (savedInstanceState != null) {
			savedUsername = savedInstanceState
					.getString(SwitchAccountActivity.SAVE_USERNAME_KEY);
			password = savedInstanceState
					.getString(SwitchAccountActivity.SAVE_PWD_KEY);
		}
		
		switchAccountView = new SwitchAccountView(this);
		setContentView(switchAccountView);
		// 小分辨率手机
		if (ScreenUtil.getScreenHeight(this) <= 480) {
			popUpLayout = switchAccountView.getPopUpLayout();
			ViewGroup.LayoutParams linearParams = popUpLayout
					.getLayoutParams();
			if (ScreenUtil.getScreenHeight(this) <= 320) {
				linearParams.height = ScreenUtil.getScreenHeight(this) - 60;
			} else {
				linearParams.height = ScreenUtil.getScreenHeight(this) - 180;
			}
			popUpLayout.setLayoutParams(linearParams);
		}
		serviceTel = AccountCache.getInitInfo(this).getServicePhone();
		// An empty or missing service phone is replaced by the fixed default, so the span and dial
		// code below always have text.
		if (StringUtils.isEmpty(serviceTel)) {
			serviceTel = "000-00000000";
		}

		// The prefix "客服：" is three characters, so both spans run from index 3 to 3 + length and
		// cover only the number. For example, a 12-character number spans 3 to 15.
		SpannableString ss = new SpannableString("客服：" + serviceTel);
		// 下划线
		ss.setSpan(new UnderlineSpan(), 3, serviceTel.length() + 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 颜色
		ss.setSpan(new ForegroundColorSpan(0xFFFEEA11), 3,serviceTel.length() + 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		switchAccountView.getCallServiceTv().setText(ss);
		
		// 绑定监听器
		bindListeners();
	}

	/**
	 * All four views share this activity as listener; onClick tells them apart by comparing the
	 * clicked view with each getter's result.
	 */
	private void bindListeners() {
		switchAccountView.getBackBtn().setOnClickListener(this);
		switchAccountView.getRegisterBtn().setOnClickListener(this);
		switchAccountView.getForgetTv().setOnClickListener(this);
		switchAccountView.getCallServiceTv().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Taps that ClickUtil judges too fast are dropped entirely, including the keyboard hiding.
		if (!ClickUtil.isFastClick()) {
			hideSoftInput();
			if (v.equals(switchAccountView.getBackBtn())) {
				// Same navigation as the back key in onKeyDown: it opens the login/register screen
				// and finishes this one.
				Intent it = new Intent(this, LoginAndRegisterActivity.class);
				startActivity(it);
				this.finish();
			} else if (v.equals(switchAccountView.getRegisterBtn())) {
				attemptLogin();
			} else if (v.equals(switchAccountView.getCallServiceTv())) {
				// ACTION_DIAL only opens the dialer with the number filled in; it does not place
				// the call.
				String tel = "tel:" + serviceTel;
				Uri telUri = Uri.parse(tel);
				Intent call = new Intent(Intent.ACTION_DIAL, telUri);
				startActivity(call);
			} else if (v.equals(switchAccountView.getForgetTv())) {
				// Passes intent_active = "switchAccount" to ForgetPwdActivity, then finishes this
				// screen.
				Bundle bundle = new Bundle();
				bundle.putString("intent_active", "switchAccount");
				Intent intent = new Intent(this, ForgetPwdActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				this.finish();
			}
		}
	}

	// 执行登录
	private void attemptLogin() {
		final String username = switchAccountView.getAccountEt().getText()
				.toString();
		final String pwd = switchAccountView.getPwdEt().getText().toString();

		// validateInput shows its own error text and returns false, so invalid input never reaches
		// the network.
		if (validateInput(username, pwd)) {
			switchAccountView.getPwdErrorTv().setVisibility(View.INVISIBLE);
			showLoading(getResources().getString(
					ResourceIds.StringRes.loggingIn).toString());
			
			// The server id is fixed at "0" for this login.
			String serverId = "0"; // 区服ID默认为0
			ApiClient.login(SwitchAccountActivity.this, username, pwd,
					serverId, 1, new ResultCallback() {
						@Override
						public void onSuccess(BaseResponse response) {
							hideLoading();
							// Stores the typed username first; for a ResponseLogin it is
							// overwritten below with the cached login's username.
							Prefs.getInstance(SwitchAccountActivity.this)
									.putString("username", username);

							// "isSave" defaults to false, so the password is stored only when that
							// flag was set earlier.
							boolean isSaved = Prefs.getInstance(SwitchAccountActivity.this)
									.getBoolean("isSave", new Boolean[]{false});
							if (isSaved) {
								Prefs.getInstance(SwitchAccountActivity.this)
								.putString("password", pwd);
							}
							
							// A success that is not a ResponseLogin only updates Prefs; the
							// listener is not called and the screen stays open.
							if (response instanceof ResponseLogin) {
							ResponseLogin login = (ResponseLogin) response;
							// Username and saved data come from AccountCache's login record, while
							// the response object itself goes to onLoginResponse.
							ResponseLogin wePlayLogin = AccountCache
									.getLoginInfo(SwitchAccountActivity.this);
							Prefs.getInstance(SwitchAccountActivity.this)
									.putString("username", wePlayLogin.getUsername());
							wePlayLogin.setUsername(wePlayLogin.getUsername());
							AccountCache.saveLogin(SwitchAccountActivity.this,
									wePlayLogin);

							Logger.i("SwitchAccountActivity",
									"登录数据=" + wePlayLogin.toString());
							onLoginResponse(login);
							}
						}

						@Override
						public void onError(int errorCode, String msg) {
							hideLoading();
							// Only a wrong-password error clears the password field, on the UI
							// thread. showErrorCode runs for every error code.
							if (ErrorCodes.WRONG_PASSWORD == errorCode) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									switchAccountView.getPwdEt().setText("");
								}
							});

							}
							showErrorCode(errorCode);
						}
					});

		}
	}

	// 校验输入框用户名和密码
	private boolean validateInput(String username, String password) {
		// Checks run in order and stop at the first failure. For example, username "abc" fails on
		// length, so the password is never checked.
		boolean validate = true;
		String tip = "";
		if (StringUtils.isEmpty(username)) {
			tip = "账号不能为空.";
			validate = false;
		} else if (username.length() < 6) {
			tip = "账号不能小于6位.";
			validate = false;
		} else if (StringUtils.isEmpty(password)) {
			tip = "密码不能为空.";
			validate = false;
		} else if (password.length() < 6) {
			tip = "密码不能小于6位.";
			validate = false;
		}
		
		// Runs only after the length checks pass; any character above 255, such as a Chinese
		// character, rejects the password.
		if(validate) {
			char[] pwds = password.toCharArray();
			for(char c : pwds) {
				if(c > 255) {
					tip = "密码格式错误.";
					validate = false;
					break;
				}
			}
		}
		

		// Username and password failures both show their text in the password error view.
		if (!validate) {
			switchAccountView.getPwdErrorTv().setVisibility(View.VISIBLE);
			switchAccountView.getPwdErrorTv().setText(tip);
		}
		return validate;

	}

	private void onLoginResponse(BaseResponse response) {

		// With no login listener registered nothing is reported and the activity stays open.
		if (response instanceof ResponseLogin) {
			ResponseLogin login = (ResponseLogin) response;

			// 回调通知应用登录处理结果
			if (CwPlatform.getInstance().getLoginListener() != null) {
				CwLogin cwLogin = new CwLogin();
				cwLogin.setOpenId(login.getOpenid());
				cwLogin.setToken(login.getToken());
				cwLogin.setUsername(login.getUsername());
				CwPlatform.getInstance().getLoginListener().callback(cwLogin);
				finish();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the two fields under the keys that onCreate restores.
		outState.putString(SwitchAccountActivity.SAVE_USERNAME_KEY, savedUsername);
		outState.putString(SwitchAccountActivity.SAVE_PWD_KEY, password);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) navigates and consumes the event; repeats and
		// other keys go to the default handling.
		if ((KeyEvent.KEYCODE_BACK == keyCode) && (event.getRepeatCount() == 0)) {
			Intent it = new Intent(this, LoginAndRegisterActivity.class);
			startActivity(it);
			this.finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Any touch that reaches the activity hides the keyboard before the default handling runs.
		hideSoftInput();
		return super.onTouchEvent(ev);
	}

}
