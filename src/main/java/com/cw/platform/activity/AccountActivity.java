/*
 * Shows the signed-in account screen by loading the cached username, unread message count and
 * service phone into AccountView. Taps on that view lead to switching account, resetting the
 * password, the platform page, phone binding, dialling, or confirming the login. Confirming builds
 * a CwLogin from the cached login, gives it to the platform's login listener and closes the
 * screen. Third-party sign-in starts in onActivityResult, which receives a token from the IAround,
 * Weibo or QQ page. The matching loginWith method then fetches the profile and logs in through
 * ApiClient, and handleLoginResponse hands the result to the same listener. Back reports a
 * cancelled login instead.
 */
package com.cw.platform.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cw.platform.base.BaseActivity;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponseChannels;
import com.cw.platform.account.ResponseLogin;
import com.cw.platform.widget.FloatWindowManager;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.session.RefreshDispatcher;
import com.cw.platform.session.ServerIdProvider;
import com.cw.platform.model.IAround;
import com.cw.platform.model.QQ;
import com.cw.platform.model.Weibo;
import com.cw.platform.login.IAroundApi;
import com.cw.platform.login.LoginCallback;
import com.cw.platform.login.QQApi;
import com.cw.platform.login.QQInfo;
import com.cw.platform.login.WeiboApi;
import com.cw.platform.login.WeiboInfo;
import com.cw.platform.open.CwLogin;
import com.cw.platform.open.CwErrorCode;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.Logger;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.StringUtils;
import com.cw.platform.ui.AccountView;

/**
 * 账号界面，已登入，显示用户名等信息
 * 
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener,
		RefreshDispatcher.RefreshListener {
	/** 主要的view信息 */
	private AccountView accountView;

	/** 是否手机绑定标志位 */
	private boolean isPhoneBound;

	/** 客服电话 */
	private String serviceNumber;

	/** 全局登入信息 */
	private ResponseLogin loginInfo;

	private static final String TAG = AccountActivity.class.getSimpleName();

	private boolean loginFlag;

	/**
	 * The dialog title and confirm label are filled in onCreate and reused by the alerts this
	 * screen shows.
	 */
	private String dialogTitle;

	private String confirmText;

	private String cancelText;

	/**
	 * Extra key telling ForgetPwdActivity which screen opened it; this screen sends the value
	 * "account".
	 */
	public static final String INTENT_ACTIVE = "intent_active";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The view must be set before loadAccountInfo and bindClickListeners, which both reach
		// widgets through accountView's getters.
		accountView = new AccountView(this);
		setContentView(accountView);
		loadAccountInfo();
		bindClickListeners();
		dialogTitle = getString(ResourceIds.StringRes.tip_title);
		confirmText = getString(ResourceIds.StringRes.confirm);
		// If platform init did not succeed, an alert is shown whose confirm button dismisses it
		// and closes this screen.
		if(!CwPlatform.getInstance().isInitSuc())
		{
			showAlertDialog(false, 0, dialogTitle, getString(ResourceIds.StringRes.init_failed).toString(), confirmText, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					  finish();
					
				}
			}, "",null);
		}

	}

	@Override
	protected void onDestroy() {
		// Drops the auto-login listener held by RefreshDispatcher when this screen is destroyed.
		RefreshDispatcher.clearAutoLogListener();
		super.onDestroy();
	}

	private void loadAccountInfo() {
		// The username comes from preferences, empty if never saved, while the message count and
		// phone binding come from the cached login.
		String username = Prefs.getInstance(this).getString("username", "");
		loginInfo = AccountCache.getLoginInfo(this);

		Logger.i(TAG, "account info");
		int msgNum = loginInfo.getMsgNum();
		Logger.i(TAG, "msgNum=" + msgNum);
		SpannableString styledUsername = new SpannableString(username);
		// Colours the whole username; with an empty name the span covers 0..0.
		styledUsername.setSpan(new ForegroundColorSpan(0xfffeea11), 0,
				username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		accountView.getAccountTv().setText(styledUsername);
		// Unread badge: zero or negative hides it, above 99 it is capped, e.g. 150 shows "99+" and
		// 7 shows "7".
		if (msgNum <= 0) {
			accountView.getMessageTv().setVisibility(View.GONE);
		} else if(msgNum>99){
			accountView.getMessageTv().setText("99+");
		}else {
			accountView.getMessageTv().setText(msgNum + "");
		}
		// Whether the account already has a bound phone; it is checked against the login's binding
		// requirement when the register button is tapped.
		isPhoneBound = AccountCache.getLoginInfo(this).isBandPhoneFlag();
		serviceNumber =AccountCache.getInitInfo(this).getServicePhone();
		Logger.i(TAG, "account call="+AccountCache.getInitInfo(this).getServicePhone());
		// An empty service phone in the init info falls back to a fixed number, so the label and
		// the dial intent always have digits.
		if(StringUtils.isEmpty(serviceNumber))
		{
			serviceNumber="020-12345678";
		}
		// The prefix "客服：" is three characters, so offsets 3 to 3+length cover exactly the number;
		// e.g. a 12-character number gets underline and colour on 3..15.
		SpannableString serviceText = new SpannableString("客服："+serviceNumber);
		serviceText.setSpan(new UnderlineSpan(), 3, 3+serviceNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		serviceText.setSpan(new ForegroundColorSpan(0xfffeea11), 3, 3+serviceNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		accountView.getCallServiceTv().setText(serviceText);
	}

	private void bindClickListeners() {
		accountView.getChangeTv().setOnClickListener(this);
		accountView.getForgetTv().setOnClickListener(this);
		accountView.getLogoIv().setOnClickListener(this);
		accountView.getRegisterBtn().setOnClickListener(this);
		accountView.getCallServiceTv().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Taps that ClickUtil reports as too fast are dropped; everything below runs only for an
		// accepted tap.
		if (!ClickUtil.isFastClick()) {
			hideSoftInput();

			if (v.equals(accountView.getChangeTv())) {
				startActivity(new Intent(this, SwitchAccountActivity.class));
				// Switching or resetting starts the next screen and finishes this one, so back
				// from there does not return here.
				finish();

			} else if (v.equals(accountView.getForgetTv())) {
				Bundle extras = new Bundle();
				extras.putString(INTENT_ACTIVE, "account");
				Intent resetIntent = new Intent(this, ForgetPwdActivity.class);
				resetIntent.putExtras(extras);
				startActivity(resetIntent);
				finish();
			} else if (v.equals(accountView.getLogoIv())) {
				hideSoftInput();
				// Opening the platform page counts as reading messages: the cached count is set to
				// 0 and the badge hidden, while this screen stays open.
				loginInfo.setMsgNum(0);
				accountView.getMessageTv().setVisibility(View.INVISIBLE);
				startActivity(new Intent(this, PlatformActivity.class));

			} else if (v.equals(accountView.getRegisterBtn())) {
				// Phone binding is demanded only when the login requires it and the account has
				// none; otherwise the cached login goes to the login listener. With no listener
				// registered nothing happens and the screen stays open.
				if (loginInfo.isBindPhoneFlag() && !isPhoneBound) {
					startActivity(new Intent(this, BindPhoneActivity.class));
					finish();
				} else {
					if (null != CwPlatform.getInstance().getLoginListener()) {
						CwLogin cwLogin = new CwLogin();
						cwLogin.setOpenId(loginInfo.getOpenid());
						cwLogin.setToken(loginInfo.getToken());
						cwLogin.setUsername(loginInfo.getUsername());
						CwPlatform.getInstance().getLoginListener()
								.callback(cwLogin);
						finish();
					}
				}

			} else if (v.equals(accountView.getCallServiceTv())) {
				// ACTION_DIAL opens the dialler prefilled with the number; it does not place the
				// call.
				Uri uri = Uri.parse("tel:" + serviceNumber);
				Intent call = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(call);
			}
		}
	}

	/**
	 * 不做任何处理
	 */
	private void noOp() {
	};

	/**
	 * 遇见登录
	 * 
	 * @param iAround
	 */
	private void loginWithIAround(final IAround iAround) {
		// An empty token ends the sign-in with a toast before any request is made.
		if (StringUtils.isEmpty(iAround.getToken())) {
			showToast(getString(ResourceIds.StringRes.token_empty).toString());
			return;
		}

		// The cached login is set to null before the profile fetch starts.
		AccountCache.saveLogin(this, null);

		showLoading(getString(ResourceIds.StringRes.fetchingInfo).toString());
		IAroundApi.fetchUserInfo(this, iAround, new LoginCallback() {

			@Override
			public void onSuccess(Object obj) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showLoading(getString(ResourceIds.StringRes.loggingIn).toString());
					}
				});

				// Server id is the current server from channel config, else its default, else the
				// provider's id; it is saved as "appserver_id" before the login call.
				ResponseChannels channelConfig = AccountCache
						.getChannelConfig();
				String savedServerId;
				if (channelConfig != null
						&& channelConfig.getCurrentServer() != null) {

					savedServerId = channelConfig.getCurrentServer().getId();

				} else {
					savedServerId = channelConfig != null ? channelConfig
							.getDefaultServerId() : ServerIdProvider.getInstance()
							.getServerId(AccountActivity.this);
				}
				// String.valueOf on a null String id yields the text "null" rather than throwing,
				// so that text would be stored and sent.
				Prefs.getInstance(AccountActivity.this).putString("appserver_id",
						String.valueOf(savedServerId));

				ApiClient.loginByIAround(AccountActivity.this, iAround.getOpenid(),
						iAround.getToken(), String.valueOf(savedServerId), 1, new ResultCallback() {

							@Override
							public void onSuccess(BaseResponse response) {
								hideLoading();
								// Only a ResponseLogin reaches handleLoginResponse; any other
								// response just clears the loading indicator.
								if (response instanceof ResponseLogin) {
									handleLoginResponse(response);
								}
							}

							@Override
							public void onError(int code, String msg) {
								Logger.i(TAG, "遇见登录失败");
								// A failed login clears the account cache, as a failed profile
								// fetch does below.
								AccountCache.clearCache(AccountActivity.this);
								hideLoading();
								showErrorCode(code);
							}
						});


			}

			@Override
			public void onFailure(int code, String error) {
				Logger.i(TAG, "获取个人信息失败" + code);
				AccountCache.clearCache(AccountActivity.this);
				hideLoading();
				// TOKEN_INVALID sends the user straight to reauthorization, without checking the
				// saved token's age.
				if (IAroundApi.TOKEN_INVALID == code) {
					checkIAroundAuth(false);
				} else {
					// Other failures prefer the server's error text and fall back to the message
					// for the code.
					if (!StringUtils.isEmpty(error)) {
						showToast(error);
					} else {
						showErrorCode(code);
					}

				}
			}
		});
	}

	/**
	 * With checkExpires false, authorization always restarts in IAroundActivity.
	 */
	private void checkIAroundAuth(boolean checkExpires) {
		Logger.i(TAG, "进入遇见授权");
		// With checkExpires true, the saved IAround string is rebuilt and the user may reuse it if
		// enough lifetime remains.
		if (checkExpires) {
			/** 指定了需要检测Token是否合法时 检测Token是否合法 */

			final String iaroundStr = Prefs.getInstance(this).getString("login_iaround", "");
			if (StringUtils.isEmpty(iaroundStr)) {
				/** 未成功获取过Token则按未登入状态处理 跳转登入页面 */
				openActivity(this, IAroundActivity.class);
			} else {
				final IAround iAround = new IAround(iaroundStr);
				// Remaining lifetime is the saved timestamp plus expires minus now; reuse is
				// offered only above 43200000, e.g. 50000000 left shows the reuse dialog, while
				// 40000000 goes straight to IAroundActivity.
				long expiresTime = iAround.getTimestamp()
						+ iAround.getExpires() - System.currentTimeMillis();
				if (expiresTime > 43200000) {
					showAlertDialog(0, dialogTitle, getString(ResourceIds.StringRes.reuseAuthTip)
							.toString(), getString(ResourceIds.StringRes.reuseAuth)
							.toString(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reusing the token skips authorization and goes straight to the
							// profile fetch and login.
							loginWithIAround(iAround);
						}
					}, getString(ResourceIds.StringRes.reauthorize).toString(),

					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							openActivity(AccountActivity.this, IAroundActivity.class);
						}
					});
				} else {
					openActivity(this, IAroundActivity.class);
				}
			}
		} else {
			openActivity(this, IAroundActivity.class);
		}
	}

	/**
	 * 新浪登录
	 * 
	 * @param weibo
	 */
	private void loginWithWeibo(final Weibo weibo) {
		if (StringUtils.isEmpty(weibo.getToken())) {
			showToast(getString(ResourceIds.StringRes.token_empty).toString());
			return;
		}

		AccountCache.saveLogin(this, null);

		showLoading(getString(ResourceIds.StringRes.fetchingWeiboInfo).toString());
		WeiboApi.fetchUserInfo(this, weibo, new LoginCallback() {

			@Override
			public void onSuccess(Object obj) {
				if (obj instanceof WeiboInfo) {
					WeiboInfo info = (WeiboInfo) obj;
					// A positive id means the profile was found; otherwise the Weibo error text,
					// or a generic failure message, is shown.
					if (info.getId() > 0) {
						showLoading(getString(ResourceIds.StringRes.loggingIn)
								.toString());
						// Weibo and QQ take the server id from ServerIdProvider alone, unlike the
						// IAround path, which looks at the channel config first.
						String serverId = ServerIdProvider.getInstance()
								.getServerId(AccountActivity.this);
						ApiClient.loginByWeibo(AccountActivity.this,
								weibo.getUid(), weibo.getToken(), serverId, 1,
								new ResultCallback() {

									@Override
									public void onSuccess(BaseResponse response) {
										hideLoading();
										// Success broadcasts a login change and, as for the other
										// sign-ins, passes the login on to the login listener.
										notifyLoginChanged();
										handleLoginResponse(response);
									}

									@Override
									public void onError(int code, String message) {
										hideLoading();
										showErrorCode(code);
									}
								});
					} else if (!StringUtils.isEmpty(info.getError())) {
						hideLoading();
						showToast(info.getError());
					} else {
						hideLoading();
						showToast(getString(ResourceIds.StringRes.weiboInfoFailed).toString());
					}
				}
			}

			@Override
			public void onFailure(int code, String error) {
				Logger.i(TAG, "获取个人信息失败" + code);
				hideLoading();
				showErrorCode(code);
			}

		});
	}

	private void checkWeiboAuth(boolean checkExpires) {
		Logger.i(TAG, "进入新浪授权");
		if (checkExpires) {
			/** 指定了需要检测Token是否合法时 检测Token是否合法 */
			final String savedWeibo = Prefs.getInstance(this).getString("login_weibo", "");
			if (StringUtils.isEmpty(savedWeibo)) {
				/** 未成功获取过Token则按未登入状态处理 跳转登入页面 */
				openActivity(this, WeiboActivity.class);
			} else {
				final Weibo weibo = new Weibo(savedWeibo);
				// Same reuse check as checkIAroundAuth, but any remaining lifetime above zero
				// offers reuse.
				long expiresTime = weibo.getTimestamp()
						+ weibo.getExpiresIn() - System.currentTimeMillis();
				if (expiresTime > 0) {
					showAlertDialog(0, dialogTitle, getString(ResourceIds.StringRes.reuseAuthTip)
							.toString(), getString(ResourceIds.StringRes.reuseAuth)
							.toString(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loginWithWeibo(weibo);

						}
					}, getString(ResourceIds.StringRes.reauthorize).toString(),

					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openActivity(AccountActivity.this, WeiboActivity.class);
						}
					});
				} else {
					openActivity(this, WeiboActivity.class);
				}
			}
		}
	}

	/**
	 * QQ登录
	 */

	private void loginWithQQ(final QQ qq) {
		if (StringUtils.isEmpty(qq.getAccessToken())) {
			showToast(getString(ResourceIds.StringRes.token_empty).toString());
			return;
		}
		AccountCache.saveLogin(this, null);
		showLoading(getString(ResourceIds.StringRes.fetchingInfo).toString());
		QQApi.fetchUserInfo(this, qq, new LoginCallback() {
			@Override
			public void onSuccess(Object obj) {
				showLoading(getString(ResourceIds.StringRes.loggingIn).toString());
				if (obj instanceof QQInfo) {
					String serverId = ServerIdProvider.getInstance()
							.getServerId(AccountActivity.this);

					// QQ login sends the openid and access token from the authorization result,
					// not data from the fetched profile.
					ApiClient.loginByQQ(AccountActivity.this, qq.getOpenid(),
							qq.getAccessToken(), serverId, 1,
							new ResultCallback() {

								@Override
								public void onSuccess(BaseResponse response) {
									hideLoading();
									handleLoginResponse(response);
								}

								@Override
								public void onError(int code, String message) {
									hideLoading();
									showErrorCode(code);
								}
							});
				}
			}

			@Override
			public void onFailure(int code, String error) {
				Logger.i(TAG, "获取QQ个人信息失败" + code);
				AccountCache.clearCache(AccountActivity.this);
				hideLoading();
				showErrorCode(code);
			}
		});
	}

	/**
	 * Tells RefreshDispatcher listeners that the login changed; only the Weibo path calls it.
	 */
	private void notifyLoginChanged() {
		RefreshDispatcher.notifyTab(RefreshDispatcher.RefreshType.tab_log_change);
	}

	/**
	 * Finishes the screen only when a login listener exists; responses that are not ResponseLogin
	 * are ignored.
	 */
	private void handleLoginResponse(BaseResponse response) {
		if (response instanceof ResponseLogin) {
			ResponseLogin login = (ResponseLogin) response;
			if (null != CwPlatform.getInstance().getLoginListener()) {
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Dispatch is on resultCode, not requestCode: each sign-in page's RESULT_CODE_LOGIN
		// carries its "iaround", "weibo" or "qq" extra.
		switch (resultCode) {
		case IAroundActivity.RESULT_CODE_LOGIN: {
			IAround iAround = data.getParcelableExtra("iaround");
			if (!StringUtils.isEmpty(iAround.getToken())) {
				// The token is saved in string form under "login_iaround" so checkIAroundAuth can
				// rebuild it later; Weibo is saved the same way under "login_weibo", QQ is not
				// saved.
				Prefs.getInstance(AccountActivity.this).putString("login_iaround",
						iAround.toString());

				loginWithIAround(iAround);
			} else {
				String tip = getResources()
						.getString(ResourceIds.StringRes.iaroundAuthFailed);
				// The detailed message is used only when both error and description are present;
				// the description fills the format argument.
				if (!StringUtils.isEmpty(iAround.getError())
						&& !StringUtils.isEmpty(iAround.getErrorDesc())) {
					tip = getResources().getString(
							ResourceIds.StringRes.iaroundAuthError, iAround.getErrorDesc());
				}
				showToast(tip);
			}
			break;
		}

		case WeiboActivity.RESULT_CODE_LOGIN: {
			final Weibo weibo = data.getParcelableExtra("weibo");
			if (weibo != null && !StringUtils.isEmpty(weibo.getToken())) {
				Prefs.getInstance(AccountActivity.this).putString("login_weibo",
						weibo.toString());
				loginWithWeibo(weibo);
			} else {
				showToast(getString(ResourceIds.StringRes.weiboAuthFailed).toString());
			}
			break;
		}

		case QQActivity.RESULT_CODE_LOGIN: {
			final QQ qq = data.getParcelableExtra("qq");
			if (qq != null && !StringUtils.isEmpty(qq.getAccessToken())) {
				loginWithQQ(qq);
			} else {
				showToast(getString(ResourceIds.StringRes.qqAuthFailed).toString());
			}
			break;
		}
		}
	}

	private boolean validateCredentials(String username, String pwd) {
		return true;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean handled = false;// 是否本函数处理了此事件,就不使用基函数的处理
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 返回键
			// Repeated back events fall through to the base handler; only the first press cancels.
			if (0 != event.getRepeatCount())
				break;
			// Back sends CW_CANCEL_LOGIN to the cancel listener, hides the float window if enabled, then
			// closes.
			if (null != CwPlatform.getInstance().getCancelLogListener()) {
				CwPlatform.getInstance().getCancelLogListener().callback(CwErrorCode.CW_CANCEL_LOGIN);
			}
			if (AccountCache.getInitInfo(this).isBuoyFlag()) {
				FloatWindowManager.getInstance(this).hide();
			}
			finish();
			handled = true;
			break;
		}
		if (handled)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefresh(RefreshDispatcher.RefreshType refreshType) {
		// Every refresh notification, whatever its type, clears the password field on the UI
		// thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				accountView.getPwdEt().setText("");
			}
		});
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity hide the soft keyboard before the usual handling.
		hideSoftInput();
		return super.onTouchEvent(event);
	}

}
